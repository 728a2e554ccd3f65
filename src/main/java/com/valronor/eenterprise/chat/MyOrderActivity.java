/*
 * Lists the current user's orders. It posts the userId from the launching intent to an order-list
 * endpoint. It then decodes the GBK reply into Task objects on the callback thread and appends
 * them to the adapter's list on the UI thread.
 */
package com.valronor.eenterprise.chat;

import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.beans.Task;
import com.valronor.eenterprise.chat.adpters.MyOrderAdapter;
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
 * 我的订单：列出用户的订单，点“发送”把该订单作为任务卡片返回聊天界面
 */
public class MyOrderActivity extends BaseActivity {

    private List<Task> data = new ArrayList<>();
    private MyOrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyOrderAdapter(this, data);
        recyclerView.setAdapter(adapter);

        Map<String, String> params = new HashMap<>();
        // A missing userId extra gives null, which sendPostRequest turns into an empty form value.
        params.put("userId", getIntent().getStringExtra("userId"));
        HttpUtils.sendPostRequest("http://www.chatserver.example/enterprise_android/MyOrderList.asp", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The failure callback runs on an OkHttp background thread, so the toast must be
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyOrderActivity.this, "网络出错！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parsing happens on the background callback thread, unlike GroupManageActivity,
                // so only the append and refresh run on the UI thread; the result is held in a
                // final local so the Runnable can capture it.
                final List<Task> list = JsonUtils.parseToMyOrderList(new String(response.body().bytes(), "gbk"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rows are appended, so a second response would add to the list rather
                        // than replace it.
                        data.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
