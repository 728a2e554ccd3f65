/*
 * Shows the contact-support screen: one button passes this activity's context to
 * ToolUtils.callPhone, and the back control only closes the screen.
 */
package com.valronor.eenterprise.activity.result;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.utils.ToolUtils;

/**
 * 联系客服
 */
public class ResultCallActivity extends BaseActivity {
    private Button btCall;
    private LinearLayoutCompat linear_back;
    /**
     * Kept so the anonymous click listeners can pass the activity where a Context is needed.
     */
    private Context currentContext; //当前上下文环境

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_call);
        currentContext = this;
        btCall = findViewById(R.id.bt_call);
        linear_back = findViewById(R.id.linear_back);
        btCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToolUtils.callPhone(currentContext);
            }
        });
        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts nothing, so the user returns to whichever screen launched this one.
                finish();
            }
        });
    }
}
