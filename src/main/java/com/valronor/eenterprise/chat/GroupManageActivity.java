/*
 * Shows the members of one group. It builds a contacts-style list, then posts the group id taken
 * from the launching intent to a member-list endpoint. It decodes the GBK reply and appends the
 * parsed members on the UI thread. The data list is changed only inside runOnUiThread, followed by
 * notifyDataSetChanged, so the adapter never sees it change off the main thread.
 */
package com.valronor.eenterprise.chat;

import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.chat.adpters.IMListRecyclerAdapter;
import com.valronor.eenterprise.chat.beans.RecyclerBean;
import com.valronor.eenterprise.utils.HttpUtils;
import com.valronor.eenterprise.utils.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 群成员：列出群组的成员
 */
public class GroupManageActivity extends BaseActivity {

    private List<RecyclerBean> data = new ArrayList<>();
    private IMListRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manage);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //类型2：联系人
        adapter = new IMListRecyclerAdapter(data, this, 2);
        recyclerView.setAdapter(adapter);

        Map<String, String> params = new HashMap<>();
        // If the intent carries no groupId, the value is null, and sendPostRequest sends it as an
        // empty string.
        params.put("GroupID", getIntent().getStringExtra("groupId"));
        HttpUtils.sendPostRequest("http://www.chatserver.example/enterprise_android/GroupMemberList.asp", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp delivers callbacks on a background thread, so the toast is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GroupManageActivity.this, "网络出错！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read and decoded as GBK here, off the main thread, because the
                // body can be read only once and a network read must not block the UI.
                final String text = new String(response.body().bytes(), "gbk");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Appending keeps any earlier rows; the JSON parsing itself runs on the UI
                        // thread here.
                        data.addAll(JsonUtils.parseToGroupMemberList(text));
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
