/*
 * Lists a brand's orders for a chosen year, month and install state, and pages through them with a
 * cursor. onCreate reads the filters from the launching Intent and the user's identity fields from
 * SharedPreferences. It then wires a pull-to-refresh layout whose refresh and load-more both call
 * getBrandOrder. That method posts the filters plus lastID to the server. On the main thread it
 * appends each returned record to orderList, moves lastID to the last record's ID and redraws the
 * adapter; tapping a row opens the detail page with that row's recordID.
 */
package com.valronor.eenterprise.activity.installstatistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.activity.order.OrderDetailActivity;
import com.valronor.eenterprise.adpters.OrderAdapter;
import com.valronor.eenterprise.model.KeyValue;
import com.valronor.eenterprise.model.Order;
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.utils.StringUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安装统计-品牌订单列表页面
 */
public class BrandOrderListActivity extends BaseActivity {

    private Context currentContext;
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * The adapter holds this same list, so every append must be followed by setData and
     * notifyDataSetChanged, and onRefresh swaps in a new instance instead of clearing this one.
     */
    private List<Order> orderList = new ArrayList<>();
    private OrderAdapter adapter;
    private SharedPreferences sharedPreferences;
    /**
     * The three identity values default to "" when absent from preferences. lastID is the paging
     * cursor, with "" meaning start from the first page; the other four filters come from the
     * Intent unchanged.
     */
    private String userID,browseType,parentID,lastID = "",selectedYear,selectedMonth,brand,installState;
    private LinearLayoutCompat nothing,linear_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_order_list);
        //获取Context
        currentContext = this;
        //接收传参
        selectedYear = getIntent().getStringExtra("selectedYear");
        selectedMonth = getIntent().getStringExtra("selectedMonth");
        brand = getIntent().getStringExtra("brand");
        installState = getIntent().getStringExtra("installState");
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        linear_back = (LinearLayoutCompat)findViewById(R.id.linear_back);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        // These stored values are read only here, so a change to them takes effect only when the
        // page is recreated.
        sharedPreferences = ActivityUtils.getSharedPreferences(this);
        userID = sharedPreferences.getString("userID", "");
        browseType = sharedPreferences.getString("browseType", "");
        parentID = sharedPreferences.getString("parentID","");
        nothing = (LinearLayoutCompat)findViewById(R.id.nothing);
        //LiearLayoutManager
        LinearLayoutManager manager = new LinearLayoutManager(currentContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        //RefreshLayout
        SinaRefreshView headerView = new SinaRefreshView(currentContext);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // A fresh list and an empty cursor restart paging. The adapter is handed the
                // fresh list at once, so a tap never indexes a row the list no longer holds.
                orderList = new ArrayList<>();
                adapter.setData(orderList);
                lastID="";
                getBrandOrder();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // Load-more reuses the current lastID and orderList, so new rows are appended
                // after the ones already shown.
                getBrandOrder();
            }
        });
        //Adapter,层层传入Order对象-KeyValue对象
        adapter = new OrderAdapter(currentContext,orderList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        //跳转到订单详情页面
        adapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes orderList directly. It matches the adapter's rows only because
                // every change to orderList is handed to the adapter through setData.
                ActivityUtils.toNewActivity(currentContext, OrderDetailActivity.class, "recordID", orderList.get(position).getRecordID());
            }
        });
        //返回
        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the refresh layout to start a pull-down refresh, which drives onRefresh above. It
        // runs on every return to the page, including the first show after onCreate, so the list
        // is rebuilt from the first page each time.
        refreshLayout.startRefresh();
    }

    /**
     * Sends one page request and returns at once, because the call is asynchronous and results are
     * applied later in the callback. Both onRefresh and onLoadMore call it; only lastID and the
     * list being appended to tell a refresh from a load-more.
     */
    public void getBrandOrder(){

        String gbkBrand = "";
        // Brand is percent-encoded as GBK before it goes into the form. If GBK were unavailable,
        // the exception is only printed and an empty Brand is sent.
        try {
            gbkBrand = URLEncoder.encode(brand, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = new FormBody.Builder()
                .add("userid", userID)              //用户ID
                .add("lastid", lastID)              //最后一条记录ID
                .add("ParentID", parentID)
                .add("Browsetype", browseType)
                .add("CreateYear", selectedYear)    //年份
                .add("InstallState", installState) // 安装状态：
                .add("CreateMonth", selectedMonth)  // 月份：
                .add("Brand", gbkBrand)             // 品牌：
                .build();

        Request request = new Request.Builder()
                .url("https://www.service.example/Interface/orderUnfinishedDetail1.asp")
                .post(requestBody)
                .build();
        // Uses the application's shared OkHttp client. enqueue runs the call off the main thread
        // and invokes the callback on a background thread.
        Call call = MainApplication.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Posting to recyclerView moves the UI calls onto the main thread. On failure the
                // list is left as it was and only the refresh and load-more spinners stop.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        //关闭下拉刷新动画
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                assert response.body() != null;
                final String result = response.body().string();
                Log.e("returnData", result);
                // The body is read into a string on the background thread, and all parsing and
                // view updates happen inside this posted runnable on the main thread.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        //关闭下拉刷新动画
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                        try {
                            JSONObject jObject = new JSONObject(result);
                            String code = jObject.getString("code");
                            String msg = jObject.getString("msg");
                            // Only code "1" changes the list; any other code shows the server's
                            // msg as a toast and keeps the current rows. A missing code or msg, or
                            // malformed JSON, throws a JSONException, which is only printed.
                            if(code.equals("1")){
                                JSONArray jsonArray = StringUtils.JsonArrayCheck(jObject,"data");
                                for (int i=0;i<jsonArray.length();i++) {
                                    //二级循环
                                    List<KeyValue> keyValueList = new ArrayList<>();

                                    // Each data element becomes one Order. Its resultarr entries
                                    // become KeyValue rows: title fills both of the first two
                                    // slots, color and icon fill their own slots, and the
                                    // remaining slots stay empty.
                                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                        JSONArray jsonArray1 = StringUtils.JsonArrayCheck(jsonObject1,"resultarr");
                                            for (int j=0;j<jsonArray1.length();j++){
                                                JSONObject jsonObject = (JSONObject)jsonArray1.get(j);
                                                //组装到KeyValue里
                                                KeyValue keyValue = new KeyValue(
                                                        StringUtils.JsonCheck(jsonObject,"title"),
                                                        StringUtils.JsonCheck(jsonObject,"title"),
                                                        "",
                                                        StringUtils.JsonCheck(jsonObject,"color"),
                                                        "",
                                                        StringUtils.JsonCheck(jsonObject,"icon"),
                                                        "",
                                                        ""
                                                );
                                                //添加进KeyValueList里
                                                keyValueList.add(keyValue);
                                            }
                                        //组装到Order
                                        Order order = new Order(
                                                StringUtils.JsonCheck(jsonObject1,"recordID"),
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                keyValueList
                                        );
                                        orderList.add(order);
                                        // The cursor advances with each record. After a page with
                                        // IDs 101, 102 and 103, the next load-more sends lastid
                                        // 103; an empty data array leaves lastID unchanged.
                                        lastID = order.getRecordID();
                                }
                                //当数据列表长度小于1，显示没有订单
                                if(orderList.size()<1){
                                    nothing.setVisibility(View.VISIBLE);
                                }else{
                                    nothing.setVisibility(View.GONE);
                                }
                                //数据设置到adapter里
                                adapter.setData(orderList);
                                //刷新适配器
                                adapter.notifyDataSetChanged();
                            }else{
                                Toast.makeText(currentContext,msg,Toast.LENGTH_SHORT).show();
                            }
                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
