/*
 * Shows the current user's released tasks in a pull-to-refresh list and lets the user cancel, edit
 * or open each task. The list is fetched from the server by userid and an optional search string.
 * Every refresh, whether from onResume, the search key, pull-down or load-more, runs getOrder. Its
 * callback rebuilds orderList from the JSON reply and hands it to the adapter on the UI thread.
 * Row buttons report a button type through TaskAdapter's listener. Cancel first opens a two-button
 * dialog whose answer comes back as a Message to the handler, which then calls cancelOrder for the
 * row saved in currentIndex.
 */
package com.valronor.eenterprise.activity.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.adpters.TaskAdapter;
import com.valronor.eenterprise.model.KeyValue;
import com.valronor.eenterprise.model.Order;
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.utils.StringUtils;
import com.valronor.eenterprise.widget.dialog.TwoButtonDialog;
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

public class TaskReleaseListActivity extends BaseActivity{
    /**
     * Static, so every instance of this activity shares it; each onCreate reassigns it, and it is
     * read there only to get the user ID.
     */
    private static SharedPreferences sharedPreferences;
    private RecyclerView recyclerView;
    private TaskAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;
    private EditText et_search;
    /**
     * Rows shown by the adapter. getOrder builds a new list on each successful reply instead of
     * clearing this one, so the adapter gets the new reference through setData.
     */
    private List<Order> orderList = new ArrayList<>();
    private Context currentContext;
    /**
     * Read from preferences once in onCreate and sent as the userid form field; it is an empty
     * string if no user ID was stored.
     */
    private String userID;
    /**
     * The cancel-confirmation dialog shown last; the handler dismisses it when an answer arrives.
     */
    private TwoButtonDialog dialog;
    private LinearLayoutCompat linear_back;
    private LinearLayoutCompat nothing;
    /**
     * Position of the row whose button was tapped last. The handler reads it after the dialog
     * answers, so it must be set before the dialog is shown.
     */
    private int currentIndex=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_release_list);

        sharedPreferences = ActivityUtils.getSharedPreferences(this);
        userID = sharedPreferences.getString("userID", "");

        recyclerView=findViewById(R.id.recyclerView);
        refreshLayout=findViewById(R.id.refreshLayout);
        et_search=findViewById(R.id.et_search);
        linear_back=findViewById(R.id.linear_back);
        nothing=findViewById(R.id.nothing);

        currentContext=this;

        linear_back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                finish();
            }
        });

        //设置适配器
        LinearLayoutManager manager = new LinearLayoutManager(currentContext);
        //纵向
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // The pull-down header view; the listener below fetches the list again for both pull-down
        // and load-more.
        SinaRefreshView headerView = new SinaRefreshView(currentContext);
        refreshLayout.setHeaderView(headerView);
        // Pull-down and load-more both fetch the whole list again, so load-more never appends a
        // page. The rows shown stay in orderList until the new list arrives.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                getOrder();
            }
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                getOrder();
            }
        });

        // The adapter starts with the same, still empty, list object; later lists reach it through
        // setData.
        adapter = new TaskAdapter(currentContext,orderList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();//刷新
        adapter.setOnItemClickListener(new TaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int btType) {
                // Saved before branching because the cancel answer arrives later through the
                // handler and needs this position.
                currentIndex=position;
                // Type codes come from TaskAdapter: 0 is the cancel button and 3 the edit button.
                // The state button of a pending task sends 1 and falls to the last branch, which
                // opens the master list; 2 does nothing.
                if(btType==0){//点击取消订单按钮
                    dialog = new TwoButtonDialog();
                    // handler treats message 0 as no and message 1 as yes.
                    dialog.show(getSupportFragmentManager(), currentContext, handler, "是否确认取消该任务？", "是", "否");
                }else if(btType==2){
                    //不做处理
                }else if(btType==3){//点击修改按钮
                    // Passes the order's recordID under the key recordID to the edit screen.
                    ActivityUtils.toNewActivity(currentContext, TaskReleaseEditActivity.class, "recordID", orderList.get(position).getRecordID());
                }else{//其他点击跳转到师傅列表
                    ActivityUtils.toNewActivity(currentContext, TaskMasterListActivity.class, "recordID", orderList.get(position).getRecordID());
                }
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action key is consumed; other actions return false so their
                // default handling runs.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软件盘
                    // An empty search box starts no refresh, so clearing the text takes effect
                    // only at the next refresh from another trigger, such as onResume or
                    // pull-down.
                    if(et_search.getText().toString().length()>0){
                        refreshLayout.startRefresh();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 用户弹框点击消息传递
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://否
                    if(dialog!=null){
                        dialog.dismissAllowingStateLoss();
                    }
                    break;
                case 1://是
                    if(dialog!=null){
                        dialog.dismissAllowingStateLoss();
                    }
                    //调用取消订单方法，传入订单号
                    cancelOrder(orderList.get(currentIndex).getRecordID());
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every return to this screen, so changes made in the edit or master-list
        // screens appear without a manual pull.
        refreshLayout.startRefresh();
    }

    /**
     * 获取订单列表
     */
    public void getOrder(){
        //生成一个请求体，里面封装用户ID和搜索内容
        RequestBody requestBody = null;
        try {
            requestBody = new FormBody.Builder()
                    .add("userid", userID)
                    .add("searchStr", URLEncoder.encode(et_search.getText().toString(), "GBK"))
                    .build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .url("https://www.orders.example/Interface/FastOrderList1.asp")
                .post(requestBody)
                .build();
        //创建一个Call对象,参数就是Request请求对象
        Call call = MainApplication.okHttpClient.newCall(request);
        //请求加入调度，重写回调方法
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        //结束刷新和加载
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                /*
                 请求成功
                 获取服务器返回过来的json,判断状态码
                 为1：显示返回的信息
                 其他：显示错误信息
                 */
                if (response.body() == null)
                    throw new AssertionError();
                // A response body can be read only once, so it is kept in result before the post
                // to the UI thread.
                final String result = response.body().string();
                Log.e("returnData",result);
                // Views and the adapter must be updated on the UI thread, which recyclerView.post
                // reaches.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        //结束刷新和加载
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                        //解析Json
                        try {
                            JSONObject jObject = new JSONObject(result);
                            // getString throws JSONException if code or msg is missing, which
                            // jumps to the catch and leaves the rows unchanged.
                            String code = jObject.getString("code");//状态码
                            String msg = jObject.getString("msg");
                            if (code.equals("1")) {
                                //请求成功
                                JSONArray jsonArray = StringUtils.JsonArrayCheck(jObject, "data");
                                //清空list
                                orderList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    //创建一个工单实体类
                                    List<KeyValue> keyValueList = new ArrayList<>();
                                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                    JSONArray jsonArray1 = StringUtils.JsonArrayCheck(jsonObject1, "resultarr");
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        JSONObject jsonObject = (JSONObject) jsonArray1.get(j);
                                        // Each resultarr entry becomes one KeyValue: title fills
                                        // the first two arguments, color and icon follow, and the
                                        // other fields are left empty.
                                        KeyValue keyValue = new KeyValue(StringUtils.JsonCheck(jsonObject, "title"), StringUtils.JsonCheck(jsonObject, "title"), "", StringUtils.JsonCheck(jsonObject, "color"), "", StringUtils.JsonCheck(jsonObject, "icon"), "", "");
                                        keyValueList.add(keyValue);
                                    }
                                    // One Order for each data entry, carrying recordID, OrderState
                                    // and paymentState; TaskAdapter chooses the row style from
                                    // OrderState.
                                    Order order = new Order(StringUtils.JsonCheck(jsonObject1, "recordID"), StringUtils.JsonCheck(jsonObject1, "OrderState"), StringUtils.JsonCheck(jsonObject1,"paymentState"), "", "", "", "", "", keyValueList);
                                    orderList.add(order);
                                }
                                // The empty-state view is shown when data has no entries, for
                                // example a search with no matches.
                                if(jsonArray.length()<1){
                                    nothing.setVisibility(View.VISIBLE);
                                }else{
                                    nothing.setVisibility(View.GONE);
                                }
                                //刷新数据
                                adapter.setData(orderList);
                                adapter.notifyDataSetChanged();
                            } else {
                                //显示错误信息
                                Toast.makeText(currentContext, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 取消订单
     */
    public void cancelOrder(String recordID){

        //生成一个请求体，里面封装用户ID和订单号
        RequestBody requestBody = new FormBody.Builder()
                .add("userid", userID)
                .add("recordID", recordID)
                .build();
        Request request = new Request.Builder()
                .url("https://www.orders.example/Interface/FastOrderCancelSubmit.asp")
                .post(requestBody)
                .build();
        //创建一个Call对象,参数就是Request请求对象
        Call call = MainApplication.okHttpClient.newCall(request);
        //请求加入调度，重写回调方法
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(currentContext, "亲，当前无网络，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                /*
                 请求成功
                 获取服务器返回过来的json,显示返回的信息
                 */
                if (response.body() == null)
                    throw new AssertionError();
                final String result = response.body().string();
                Log.e("returnData",result);

                // The JSON is parsed on the UI thread after the body has been read on the callback
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //解析Json
                        try {
                            JSONObject jObject = new JSONObject(result);
                            String code = jObject.getString("code");//状态码
                            String msg = jObject.getString("msg");
                            if (code.equals("1")) {
                                //取消成功
                            } else {
                                //取消失败
                            }
                            Toast.makeText(currentContext, msg, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
