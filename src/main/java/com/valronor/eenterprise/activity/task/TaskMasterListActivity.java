/*
 * Lists the masters that can be assigned to the record passed in as "recordID" and forwards the
 * chosen one to payment. Each resume and each pull-to-refresh or load-more gesture calls
 * getMaster, which posts the record ID, builds Order rows from the reply on the main thread and
 * hands them to the adapter. Tapping a row saves its position in currentIndex and shows a confirm
 * dialog wired to the handler. Message 1 reads the master ID at that position and opens
 * PayActivity. commitMaster posts the user, record and master IDs and parses its reply into rows
 * the same way.
 */
package com.valronor.eenterprise.activity.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.activity.pay.PayActivity;
import com.valronor.eenterprise.adpters.MasterAdapter;
import com.valronor.eenterprise.model.KeyValue;
import com.valronor.eenterprise.model.Order;
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.utils.StringUtils;
import com.valronor.eenterprise.widget.dialog.TwoButtonDialog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指派师傅列表
 */

public class TaskMasterListActivity extends BaseActivity {
    /**
     * Record whose masters are listed; read once from the launching intent and sent with every
     * list request and passed on to PayActivity.
     */
    private String recordID;
    /**
     * Empty string when no "userID" is stored; only commitMaster sends it.
     */
    private String userID; //用户ID
    private LinearLayoutCompat linear_back;
    private Context currentContext; //当前上下文环境
    private RecyclerView recyclerView; //列表
    private MasterAdapter adapter; //列表适配器
    private TwinklingRefreshLayout refreshLayout; //刷新
    /**
     * Replaced by a new list on each successful parse rather than cleared, so the adapter must be
     * given the new reference through setData each time.
     */
    private List<Order> orderList = new ArrayList<>(); //列表数据
    private static SharedPreferences sharedPreferences;
    /**
     * Empty-state view, made visible only when the list reply carries zero entries.
     */
    private LinearLayoutCompat nothing;
    private TwoButtonDialog dialog; //双按钮对话框
    /**
     * Position of the last tapped row; the handler indexes orderList with it after the dialog
     * closes.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_task_master_list);

        //传递值
        recordID = getIntent().getStringExtra("recordID");

        // recordID is read before this, so it may be null if the launching intent did not carry
        // the extra.
        sharedPreferences = ActivityUtils.getSharedPreferences(this);
        userID = sharedPreferences.getString("userID", "");
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        nothing = findViewById(R.id.nothing);
        linear_back = findViewById(R.id.linear_back);
        currentContext = this;

        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //创建默认的线性LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(currentContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        SinaRefreshView headerView = new SinaRefreshView(currentContext);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // A pull-down re-fetches the whole list for recordID.
                getMaster();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // Load-more sends the same request as a refresh, with no page or offset, so it
                // reloads the full list instead of appending.
                getMaster();
            }
        });
        // The adapter starts on the empty list; rows arrive only after the first getMaster reply.
        adapter = new MasterAdapter(currentContext, orderList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(new MasterAdapter.OnItemClickListener() {
            // 列表项点击事件
            public void onItemClick(View view, int position) {
                // The dialog is asynchronous, so the position must be stored here for the handler
                // to use once the user answers.
                currentIndex = position;
                dialog = new TwoButtonDialog();
                // Passing the handler lets the dialog report its answer as a Message whose what
                // code is handled below.
                dialog.show(getSupportFragmentManager(), currentContext, handler, "是否确认指派该师傅？", "是", "否");
            }
        });
    }

    /**
     * 对话框按钮的消息处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 0 only closes the dialog; nothing is sent or opened.
                case 0:
                    if (dialog != null) {
                        dialog.dismissAllowingStateLoss();
                    }
                    break;

                // Code 1 is the only path that leaves this screen for payment.
                case 1:
                    if (dialog != null) {
                        dialog.dismissAllowingStateLoss();
                    }
                    // currentIndex must still be in range of orderList: a refresh that lands
                    // between the tap and this message replaces the list the index reads from.
                    ActivityUtils.toNewActivity(currentContext, PayActivity.class
                            , "recordID", recordID
                            , "masterID", orderList.get(currentIndex).getMasterid()
                    );
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Starting a refresh here runs the onRefresh listener, so the list is fetched on the first
        // show and again each time the screen returns to the foreground.
        refreshLayout.startRefresh();
    }

    /**
     * 获取师傅列表
     */
    public void getMaster() {
        // Only recordID is posted, so every call returns the same full list for the record.
        RequestBody requestBody = new FormBody.Builder()
                .add("recordID", recordID)
                .build();
        Request request = new Request.Builder()
                .url("https://www.service-api.example/Interface_Service/" + "FastOrderApplyList1.asp")
                .post(requestBody)
                .build();
        Call call = MainApplication.okHttpClient.newCall(request);
        // enqueue runs the callbacks on an OkHttp worker thread, so every view change below is
        // posted to the main thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On network failure the spinners stop but the current rows stay and no message is
                // shown.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() == null) {
                    throw new AssertionError();
                }
                // The body is read on the worker thread, because string() does blocking I/O and
                // can be consumed only once.
                final String result = response.body().string();
                Log.e("returnData", result);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both spinners are stopped because the same call serves refresh and
                        // load-more and either may be running.
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                        try {
                            JSONObject jObject = new JSONObject(result);
                            // getString throws when "code" or "msg" is absent, which lands in the
                            // catch and shows the parse-error toast.
                            String code = jObject.getString("code");
                            String msg = jObject.getString("msg");
                            // Only code "1" counts as success; any other value shows the server's
                            // msg and leaves the list unchanged.
                            if (code.equals("1")) {
                                JSONArray jsonArray = StringUtils.JsonArrayCheck(jObject, "data");
                                // Rows are rebuilt from scratch, so a reply with 3 entries after
                                // one with 5 leaves exactly 3 rows.
                                orderList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    List<KeyValue> keyValueList = new ArrayList<>();
                                    // Each entry in "data" becomes one Order, and its "resultarr"
                                    // array becomes that order's KeyValue list.
                                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                    JSONArray jsonArray1 = StringUtils.JsonArrayCheck(jsonObject1, "resultarr");
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        JSONObject jsonObject = (JSONObject) jsonArray1.get(j);
                                        // "title" is passed for both of the first two arguments;
                                        // "color" and "icon" fill two more and the rest stay empty
                                        // strings.
                                        KeyValue keyValue = new KeyValue(
                                                StringUtils.JsonCheck(jsonObject, "title"),
                                                StringUtils.JsonCheck(jsonObject, "title"),
                                                "",
                                                StringUtils.JsonCheck(jsonObject, "color"),
                                                "",
                                                StringUtils.JsonCheck(jsonObject, "icon"),
                                                "",
                                                "");
                                        keyValueList.add(keyValue);
                                    }
                                    // "masterid" is stored on the Order, and the handler later
                                    // reads it back through getMasterid when forwarding to
                                    // PayActivity.
                                    Order order = new Order(
                                            StringUtils.JsonCheck(jsonObject1, "recordID"),
                                            StringUtils.JsonCheck(jsonObject1, "OrderState"),
                                            "",
                                            "",
                                            "",
                                            "",
                                            StringUtils.JsonCheck(jsonObject1, "masterid"),
                                            keyValueList
                                    );
                                    orderList.add(order);
                                }

                                // For example a "data" array of length 0 shows the empty view,
                                // while length 2 hides it.
                                if (jsonArray.length() < 1) {
                                    nothing.setVisibility(View.VISIBLE);
                                } else {
                                    nothing.setVisibility(View.GONE);
                                }
                                // The empty list is also handed over, so rows from the previous
                                // reply disappear when the server returns none.
                                adapter.setData(orderList);
                                adapter.notifyDataSetChanged();
                            } else {
                                // A non-success reply leaves the list and the empty view as they
                                // were.
                                Toast.makeText(currentContext, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(currentContext, "数据解析错误", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 提交指派师傅
     */
    public void commitMaster(String recordID, String masterID) {
        // Unlike getMaster this also posts the stored userID and the given masterID; the recordID
        // parameter shadows the field.
        RequestBody requestBody = new FormBody.Builder()
                .add("userid", userID)
                .add("recordID", recordID)
                .add("masterid", masterID)
                .build();
        Request request = new Request.Builder()
                .url("https://www.service-api.example/Interface_Service/" + "FastOrderAssignSubmit.asp")
                .post(requestBody)
                .build();
        Call call = MainApplication.okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure handling matches getMaster: spinners stop and nothing is shown.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() == null) {
                    throw new AssertionError();
                }
                final String result = response.body().string();
                Log.e("returnData", result);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                        try {
                            JSONObject jObject = new JSONObject(result);
                            String code = jObject.getString("code");
                            String msg = jObject.getString("msg");
                            if (code.equals("1")) {
                                JSONArray jsonArray = StringUtils.JsonArrayCheck(jObject, "data");
                                // The reply is parsed into rows exactly like the list request.
                                orderList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    List<KeyValue> keyValueList = new ArrayList<>();
                                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                    JSONArray jsonArray1 = StringUtils.JsonArrayCheck(jsonObject1, "resultarr");
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        JSONObject jsonObject = (JSONObject) jsonArray1.get(j);
                                        KeyValue keyValue = new KeyValue(
                                                StringUtils.JsonCheck(jsonObject, "title"),
                                                StringUtils.JsonCheck(jsonObject, "title"),
                                                "",
                                                StringUtils.JsonCheck(jsonObject, "color"),
                                                "",
                                                StringUtils.JsonCheck(jsonObject, "icon"),
                                                "",
                                                "");
                                        keyValueList.add(keyValue);
                                    }
                                    Order order = new Order(
                                            StringUtils.JsonCheck(jsonObject1, "recordID"),
                                            StringUtils.JsonCheck(jsonObject1, "OrderState"),
                                            "",
                                            "",
                                            "",
                                            "",
                                            StringUtils.JsonCheck(jsonObject1, "masterid"),
                                            keyValueList
                                    );
                                    orderList.add(order);
                                }

                                // Here an empty "data" array leaves the adapter showing its
                                // previous rows and does not touch the empty view.
                                if (jsonArray.length() >= 1) {
                                    adapter.setData(orderList);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                Toast.makeText(currentContext, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A parse failure here is only printed, with no toast, unlike
                            // getMaster.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

}
