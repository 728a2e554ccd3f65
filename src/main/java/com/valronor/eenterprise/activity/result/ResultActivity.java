/*
 * Shows the task-completed screen, whose back control opens TaskReleaseListActivity and then
 * closes this screen so it does not stay on the back stack.
 */
package com.valronor.eenterprise.activity.result;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.activity.task.TaskReleaseListActivity;
import com.valronor.eenterprise.utils.ActivityUtils;

/**
 * 完成任务
 */

public class ResultActivity extends BaseActivity {
    private LinearLayoutCompat linear_back;
    private Context currentContext; //当前上下文环境


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_success);
        currentContext = this;

        //返回
        linear_back = findViewById(R.id.linear_back);
        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.toNewActivity(currentContext, TaskReleaseListActivity.class);
                // Finishing after the start means Back from the release list skips this result
                // screen.
                finish();
            }
        });
    }
}
