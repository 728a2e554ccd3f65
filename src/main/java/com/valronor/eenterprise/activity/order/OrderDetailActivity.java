/*
 * Shows one order's details, identified by the recordID passed in the Intent. onCreate binds the
 * views and two adapters over empty lists, then getOrderDetail posts the ID once as p_id. On a
 * success code, data.listDetail fills the first list with title rows and
 * data.listRequire.orderRequire fills the second with title/value rows. listRequire's icon is
 * loaded into the header image, and the picture button opens PictureOrderActivity with the same
 * recordID.
 */
package com.valronor.eenterprise.activity.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.activity.picture.PictureOrderActivity;
import com.valronor.eenterprise.adpters.ItemOrderAdapter;
import com.valronor.eenterprise.adpters.ItemOrderClaimAdapter;
import com.valronor.eenterprise.model.KeyValue;
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.utils.StringUtils;

import java.io.IOException;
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
 * 订单详情
 * 显示头标，和详细信息
 */
public class OrderDetailActivity extends BaseActivity {

    /**
     * rv_01 shows the detail titles through adapter01, and rv_02 shows the requirement rows
     * through adapter02.
     */
    private RecyclerView rv_01,rv_02;
    private ImageView iv_icon;
    private SharedPreferences sharedPreferences;
    private Context currentContext;
    /**
     * Read only in onCreate; it is both the request's p_id and the extra passed on to the picture
     * page.
     */
    private String recordID;
    private String userID;
    private Button btPicture;
    private LinearLayoutCompat linear_back;
    /**
     * Both lists start empty so the adapters have lists before the response arrives. Each
     * successful response replaces both with new instances, handed over through setData.
     */
    private List<KeyValue> keyValueList = new ArrayList<>(),keyValueClaimList = new ArrayList<>();
    private ItemOrderAdapter adapter01;
    private ItemOrderClaimAdapter adapter02;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        //Activity传参数
        recordID = getIntent().getStringExtra("recordID");
        //保存Context
        currentContext = this;
        //initView
        initView();
        //getOrderDetail
        getOrderDetail();
    }

    private void initView(){
        rv_01 = (RecyclerView)findViewById(R.id.rv_01);
        rv_02 = (RecyclerView)findViewById(R.id.rv_02);
        btPicture = (Button)findViewById(R.id.bt_picture);
        iv_icon = (ImageView)findViewById(R.id.iv_icon);
        linear_back = (LinearLayoutCompat)findViewById(R.id.linear_back);
        //初始化SharedPreferences
        sharedPreferences = ActivityUtils.getSharedPreferences(this);
        userID = sharedPreferences.getString("userID", "");

        //查看订单图片
        btPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将数据传递给下一个页面
               ActivityUtils.toNewActivity(currentContext, PictureOrderActivity.class,"recordID",recordID);
            }
        });

        //LiearLayoutManager
        LinearLayoutManager manager = new LinearLayoutManager(currentContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_01.setLayoutManager(manager);

        // A second manager is needed because a LayoutManager can be attached to only one
        // RecyclerView at a time; reusing the first would throw.
        manager = new LinearLayoutManager(currentContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_02.setLayoutManager(manager);

        adapter01 = new ItemOrderAdapter(currentContext,keyValueList);
        rv_01.setAdapter(adapter01);
        adapter01.notifyDataSetChanged();

        adapter02 = new ItemOrderClaimAdapter(currentContext,keyValueClaimList);
        rv_02.setAdapter(adapter02);
        adapter02.notifyDataSetChanged();

        // Both lists stop dispatching nested scroll events, so a scroll gesture on either is not
        // passed on to an enclosing scrolling parent.
        rv_01.setNestedScrollingEnabled(false);
        rv_02.setNestedScrollingEnabled(false);

        //左上角的返回键
        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    //获取订单详情
    public void getOrderDetail() {
        // 传入参数
        RequestBody formBody = new FormBody.Builder()
                .add("p_id", recordID)
                .build();
        //url后面接参数 再接post请求 build请求
        Request request = new Request.Builder()
                .url("https://www.service.example/Interface/orderTaskUnfinishedDetail1.asp")
                .post(formBody)
                .build();
        //调用call方法 response服务器返回的值
        Call call = MainApplication.okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back off the main thread, so the toast is posted with
                // runOnUiThread; after a failure both lists stay empty.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(currentContext, "亲，当前无网络，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                assert response.body() != null;
                final String result = response.body().string();
                Log.e("returnData", result);
                // The body is read on the background thread, while parsing and view updates run
                // here on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 页面已关闭就不再填充，Glide 不能给已销毁的页面加载图片
                        if (isDestroyed()) {
                            return;
                        }
                        try {
                            JSONObject jObject = new JSONObject(result);
                            String code = jObject.getString("code");
                            String msg = jObject.getString("msg");

                            //添加标题
                            if(code.equals("1")){
                                // data and, further down, data.listRequire are required objects.
                                // If either is missing, a JSONException stops parsing at that
                                // point and the user is told. A missing listRequire therefore
                                // leaves rv_01 updated but rv_02 and the image unchanged.
                                JSONObject jsonObject = jObject.getJSONObject("data");
                                JSONArray jsonArray = StringUtils.JsonArrayCheck(jsonObject,"listDetail");
                                // New lists are created rather than cleared, so the adapters keep
                                // showing their old lists until setData is called below.
                                keyValueList = new ArrayList<>();
                                keyValueClaimList = new ArrayList<>();
                            //标题
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject1 = (JSONObject)jsonArray.get(i);
                                //组装到KeyValue里
                                KeyValue keyValue = new KeyValue(
                                        StringUtils.JsonCheck(jsonObject1,"title"),
                                        StringUtils.JsonCheck(jsonObject1,"title"),
                                        "",
                                        StringUtils.JsonCheck(jsonObject1,"color"),
                                        "",
                                        StringUtils.JsonCheck(jsonObject1,"icon"),
                                        "",
                                        "");
                                //添加进KeyValueList里
                                keyValueList.add(keyValue);
                            }
                            //数据设置到adapter里
                            adapter01.setData(keyValueList);
                            //刷新适配器
                            adapter01.notifyDataSetChanged();
                            //添加内容
                            JSONObject jsonObject1 = jsonObject.getJSONObject("listRequire");
                            JSONArray jsonArray1 = StringUtils.JsonArrayCheck(jsonObject1,"orderRequire");
                            for (int i=0;i<jsonArray1.length();i++){
                                JSONObject jsonObject2 = (JSONObject)jsonArray1.get(i);
                                //组装到KeyValue里
                                KeyValue keyValue = new KeyValue(
                                        StringUtils.JsonCheck(jsonObject2,"title"),
                                        StringUtils.JsonCheck(jsonObject2,"value"),
                                        "",
                                        StringUtils.JsonCheck(jsonObject2,"color"),
                                        "",
                                        StringUtils.JsonCheck(jsonObject2,"icon"),
                                        "",
                                        "");
                                //添加进KeyValueList里
                                keyValueClaimList.add(keyValue);
                            }
                            // The image URL comes from the listRequire object itself, not from any
                            // orderRequire entry. It is loaded only after every requirement row
                            // has parsed, so an error in that loop leaves the image unchanged.
                            String pictureURL = StringUtils.JsonCheck(jsonObject1,"icon");
                            //设置图片
                            Glide.with(currentContext)
                                    .load(pictureURL)
                                    .into(iv_icon);
                            //数据设置到adapter里
                            adapter02.setData(keyValueClaimList);
                            //刷新适配器
                            adapter02.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // Covers both malformed JSON and missing required fields; any rows
                            // already handed to adapter01 before the failure stay on screen.
                            Toast.makeText(currentContext, "数据解析错误", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
