/*
 * Shows a published task's details and a pull-to-refresh list of masters who can be assigned to
 * it, and posts the chosen master back to the server. onCreate reads the task fields from the
 * launching Intent, builds the views, then requests the candidate list. Every network callback
 * only posts a message code to the handler, which does all the UI work: 0 delivers a loaded list,
 * 1 and 2 report an assignment result, and -1 reports a failed connection. The list field is
 * shared with the adapter and is refilled in place.
 */
package com.valronor.eenterprise.activity.publishtask;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.adpters.AssignMasterAdapter;
import com.valronor.eenterprise.beans.Master;
import com.valronor.eenterprise.utils.HttpUtils;
import com.valronor.eenterprise.utils.JsonUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HistoryPublishedAssignActivity extends BaseActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    private TextView textTip;
    private TextView name,installType,brand,address;

    /**
     * Shared by reference with the adapter, so the handler clears and refills this same list
     * rather than replacing it.
     */
    private List<Master> data = new ArrayList<>();
    private AssignMasterAdapter adapter;

    /**
     * Both come from the Intent; orderNo goes with the list request and with every assignment
     * request.
     */
    private String taskId;
    private String orderNo;

    /**
     *任务发布后进入的界面
     */
    private String textName;//任务的名称
    private String textType;//任务的类型
    private String textBrand;//任务的品牌
    private String textAddress;//任务的地址


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_published_assign);
        initToolbar();
        initView();
        getDataFromServer();
    }

    private void initView() {
        //从上一个界面获取数据
        Intent intent = getIntent();
        // A missing extra gives null, and string concatenation below then shows the text "null" in
        // that label.
        taskId = intent.getStringExtra("id");
        textName = intent.getStringExtra("name");
        textType = intent.getStringExtra("type");
        textBrand = intent.getStringExtra("brand");
        textAddress = intent.getStringExtra("address");
        orderNo = intent.getStringExtra("orderno");

        name = findViewById(R.id.text_task_name);
        name.setText("任务名称："+ textName);
        installType = findViewById(R.id.text_install_type);
        installType.setText("安装类型："+ textType);
        brand = findViewById(R.id.text_brand);
        brand.setText("品牌名称："+ textBrand);
        address = findViewById(R.id.text_address);
        address.setText("安装地址："+textAddress);

        textTip = findViewById(R.id.text_tip);
        // The list is still empty here, so the empty-list tip always starts visible until the
        // first load arrives.
        if (data.size() == 0){
            textTip.setVisibility(View.VISIBLE);
        }else {
            textTip.setVisibility(View.GONE);
        }
        smartRefreshLayout = findViewById(R.id.smart_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AssignMasterAdapter(this,data);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        // Only pull-to-refresh is enabled, and each refresh reloads the whole list through
        // getDataFromServer.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getDataFromServer();
            }
        });
        // Tapping a master's button assigns that master to this order: it posts the master id with
        // orderNo, and a response body of exactly "ok" sends code 1; any other body sends 2.
        adapter.setButtonClickListener(new AssignMasterAdapter.ButtonClickListener() {
            @Override
            public void onButtonClick(Master master) {
                final String url = "http://www.service.example/enterprise_android/Assign.asp";
                Map<String,String> params = new HashMap<String, String>();
                params.put("id",master.getId());
                params.put("orderno",orderNo);
                String requestUrl = HttpUtils.sendPostRequest(url, params, new Callback() {
                   @Override
                   public void onFailure(Call call, IOException e) {
                    handler.sendEmptyMessage(-1);
                   }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = JsonUtils.getResponse(response);
                        if ("ok".equals(result)){
                            handler.sendEmptyMessage(1);
                        }else {
                            handler.sendEmptyMessage(2);
                        }
                    }
                });
                // Logs the string returned by sendPostRequest.
                Log.e("指派师傅", requestUrl);
            }
        });
    }

    /**
     * Requests the masters available for this task and order, parses them and hands the list to
     * the handler as the object of message 0.
     */
    private void getDataFromServer(){
        //从本界面获取数据后进行指派
        final String url = "http://www.service.example/enterprise_android/TaskAssign.asp";
        Map<String,String> params = new HashMap<String, String>();
        params.put("id",taskId);
        params.put("orderno",orderNo);
        String requestUrl = HttpUtils.sendPostRequest(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = JsonUtils.getResponse(response);
                List<Master> masters = JsonUtils.parseMasterList(responseText);
                // Message.obtain reuses a pooled message instead of allocating one.
                Message message = Message.obtain();
                message.what = 0;
                message.obj = masters;
                handler.sendMessage(message);
            }
        });
        Log.e("可指派列表",requestUrl);
    }
    private void initToolbar() {
        toolbar  = findViewById(R.id.toolbar);
        toolbar.setTitle("");//标题必须是空字符串，否则显示的是ActivityLabel
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true); //添加返回箭头
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow enabled in initToolbar arrives as android.R.id.home and closes the
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Built during field initialisation on the thread that creates the activity, so messages
     * posted from network callbacks are handled on that thread's looper, where views may be
     * touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                // Ends the refresh as successful, swaps in the new masters, redraws, and shows the
                // tip only when the list came back empty.
                case 0:
                    if (smartRefreshLayout != null){
                        smartRefreshLayout.finishRefresh(true);
                    }
                    List<Master> masters = (List<Master>) msg.obj;
                    data.clear();
                    data.addAll(masters);
                    adapter.notifyDataSetChanged();
                    if (data.size() == 0){
                        textTip.setVisibility(View.VISIBLE);
                    }else {
                        textTip.setVisibility(View.GONE);
                    }
                    break;

                // A successful assignment shows a toast and closes the screen.
                case 1:
                    Toast.makeText(HistoryPublishedAssignActivity.this, "指派成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                case 2:
                    Toast.makeText(HistoryPublishedAssignActivity.this, "指派失败", Toast.LENGTH_SHORT).show();
                    break;

                // Code -1 comes from either request, so an assignment that fails to connect also
                // ends a refresh, as a failure.
                case -1:
                    if (smartRefreshLayout != null){
                        smartRefreshLayout.finishRefresh(false);
                    }
                    Toast.makeText(HistoryPublishedAssignActivity.this, "连接到服务器失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            return true;
        }
    });
}
