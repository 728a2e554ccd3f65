/*
 * Shows a paged, searchable list of tasks, filtered by the user, month, status, parent id, browse
 * type and brand taken from the launching Intent. getDataFromServer posts those filters together
 * with the current lastId cursor, city and search text. The response callback decodes the GBK body
 * and sends a result code to a Handler, which updates the views on the main thread and appends
 * tasks to the data list shared with OrderTasksAdapter. Refresh and search clear that list and
 * reset lastId to "0" before fetching again, while load-more keeps the cursor saved from the
 * previous page. Tapping a task opens OrderDetailActivity.
 */
package com.valronor.eenterprise.activity.installtionstatistic;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.activity.order.OrderDetailActivity;
import com.valronor.eenterprise.adpters.OrderTasksAdapter;
import com.valronor.eenterprise.beans.Task;
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.utils.CityPickerUtils;
import com.valronor.eenterprise.utils.HttpUtils;
import com.valronor.eenterprise.utils.JsonUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class AllTaskActivity extends BaseActivity {

    private String userId;
    private String month;
    private String status;
    private String parentId;
    private List<Task> data = new ArrayList<>(); //中间存储数据的列表
    private String browseType;
    private String brand;
    /**
     * Set only by the city picker. Changing it does not fetch anything by itself; the next search,
     * refresh or load-more sends the new city.
     */
    private String location = "";        //访问地址
    private String searchStr = "";  //搜索地址

    private Handler handler;
    private Toolbar toolbar;
    private Button buttonChooseCity;
    private EditText editText;
    private ImageView imageSearch;
    private RelativeLayout layoutNoData;
    private LinearLayout loadingLayout;
    private LinearLayout searchLayout;
    private RecyclerView recyclerView;
    private OrderTasksAdapter adapter;

    private SmartRefreshLayout refreshLayout;
    /**
     * Written by the response callback and read when the next request is built, so each load-more
     * continues from the last page received.
     */
    private String lastId = "0";        //获取下一页数据的ID,首次为0

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_task);

        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        month = intent.getStringExtra("month");
        status = intent.getStringExtra("status");
        parentId = intent.getStringExtra("parentId");
        browseType = intent.getStringExtra("browseType");
        brand = intent.getStringExtra("brand");

        initToolbar();

        // Created on the main thread without an explicit Looper, so the messages that the network
        // callback posts are handled on the main thread, where views may be touched.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The response callback chooses the code: 0 carries a page of tasks, 1 means the
                // server body was "-1" (no data), 2 means it was "-2" (no more pages), and -1
                // means the request itself failed.
                switch (msg.what) {
                    case 0:
                        recyclerView.setVisibility(View.VISIBLE);
                        layoutNoData.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadMore(true);
                        List<Task> tasks = (List<Task>) msg.obj;
                        // Appends rather than replaces, so any action that should start a fresh
                        // list must clear data first, as refresh and search do.
                        data.addAll(tasks);
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        searchLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        layoutNoData.setVisibility(View.VISIBLE);
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadMore();
                        Toast.makeText(AllTaskActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // Only stops the refresh layout from offering further load-more; the
                        // visibility of the other layouts is left unchanged.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                        Toast.makeText(AllTaskActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
                        break;
                    case -1:
                        // On failure, rows already loaded stay in the list and the no-data layout
                        // is not shown.
                        loadingLayout.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.GONE);
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                        Toast.makeText(AllTaskActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                        break;
                }
                return true;
            }
        });

        initView();
    }

    private void initView() {
        buttonChooseCity = findViewById(R.id.button_city_select);
        buttonChooseCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CityPickerUtils.showCityPicker(AllTaskActivity.this, new CityPickerUtils.SelectChangeListener() {
                    @Override
                    public void onSelectChange(String selectedAddress) {
                        buttonChooseCity.setText(selectedAddress);
                        location = selectedAddress;
                    }
                });
            }
        });
        editText = findViewById(R.id.edit_text_city);
        imageSearch = findViewById(R.id.image_view_search);
        imageSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击启动搜索
                layoutNoData.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);

                // Clearing data and resetting lastId together make the search start from the first
                // page. The new searchStr is also sent by later refreshes and load-mores until the
                // next search.
                searchStr = editText.getText().toString();
                lastId = "0";
                data.clear();
                adapter.notifyDataSetChanged();
                getDataFromServer();
            }
        });

        // These views are assigned after the click listeners above. The listeners only read them
        // when tapped, and by then initView has finished.
        searchLayout = findViewById(R.id.searching_layout);
        searchLayout.setVisibility(View.GONE);
        layoutNoData = findViewById(R.id.layout_no_data);
        layoutNoData.setVisibility(View.GONE);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);

        refreshLayout = findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Leaves lastId unchanged, so the server is asked for the page after the last task
                // already shown.
                getDataFromServer();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //刷新，将lastId设置为0再次加载数据
                data.clear();
                // The adapter is notified right after the clear, so the RecyclerView does not keep
                // showing rows from the emptied list while the request is pending.
                adapter.notifyDataSetChanged();
                lastId = "0";
                getDataFromServer();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shares the data list itself, so data must be changed in place and never
        // reassigned, or new rows would not appear.
        adapter = new OrderTasksAdapter(this, data, OrderTasksAdapter.RECEIVE_ORDER);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);

        adapter.setClickListener(new OrderTasksAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Task task) {
                // Passes the tapped task's id under the key recordID, together with the userId
                // from the launching Intent.
                ActivityUtils.toNewActivity(AllTaskActivity.this, OrderDetailActivity.class,
                        "userId", userId, "recordID", task.getTaskId());
            }
        });

        // The first load runs last, so every view and the adapter that the handler uses are
        // assigned before any response can arrive.
        getDataFromServer();

    }


    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * 通过Post方式封装数据
     */
    private void getDataFromServer() {

        // Overwrites the field itself, so the button still shows 全国 while this and every later
        // request send an empty city.
        if ("全国".equals(location)) {
            //访问所有数据
            location = "";
        }
        //封装参数
        Map<String, String> param = new HashMap<>();
        // Parameter keys are sent exactly as written, and their spelling and case vary (lastid,
        // Browsetype, ParentID, Brand).
        param.put("userId", userId);
        param.put("time", month);
        param.put("status", status);
        param.put("lastid", lastId);
        param.put("city", location);
        param.put("Browsetype", browseType);
        param.put("ParentID", parentId);
        param.put("Brand", brand);
        param.put("searchStr", searchStr);

        //发起请求获取数据
        String requestUrl = HttpUtils.sendPostRequest("http://www.app-server.example/enterprise_android/orderUnfinishedDetail1.asp",
                param, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body bytes are decoded as GBK before being compared with the "-1" and "-2"
                // markers or parsed as JSON.
                byte[] bytes = response.body().bytes();
                String text = new String(bytes, "gbk");
                if ("-1".equals(text)) {
                    handler.sendEmptyMessage(1);
                } else if ("-2".equals(text)) {
                    handler.sendEmptyMessage(2);
                } else {
                    List<Task> tasks = JsonUtils.parseToTaskList(text);
                    //获取下一次加载数据使用的lastId
                    lastId = tasks.get(tasks.size() - 1).getTaskId();
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = tasks;
                    handler.sendMessage(msg);
                }
            }
        });
        // The returned string is only logged; the data itself arrives later through the callback.
        Log.e("任务统计的任务列表", requestUrl);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the activity handles all menu selections itself, but
        // only the home arrow closes it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

}
