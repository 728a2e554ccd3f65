/*
 * Loads one order's amount and list of entries, then starts a WeChat app payment for it. onCreate
 * reads the record and master IDs from the launching intent and wires the list to a PayAdapter and
 * the two buttons. onResume calls orderInfo, which posts those IDs and fills installPrice,
 * outTradeNo and the list from the reply. wechatPay then posts installPrice and outTradeNo to the
 * pay endpoint and hands the signed fields it gets back to the SDK's sendReq. Both requests run on
 * the shared OkHttp client and apply their results on the main thread through runOnUiThread.
 */
package com.valronor.eenterprise.activity.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.adpters.PayAdapter;
import com.valronor.eenterprise.utils.StringUtils;
import com.valronor.eenterprise.widget.SuccinctProgress;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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

public class PayActivity extends BaseActivity{
    private RecyclerView recyclerView;
    private TextView tvMoney;
    private LinearLayoutCompat parent,linear_back;
    private Button btPay;
    private Context currentContext;
    private String userID,recordID,masterID;
    private long lastClick=0;
    private SharedPreferences sharedPreferences;
    /**
     * Starts as "0" and is overwritten by orderInfo's reply; a tap on pay before that reply
     * arrives posts this default.
     */
    private String installPrice = "0";
    /**
     * Trade number taken from orderInfo's reply; it stays empty until that reply is parsed, and
     * wechatPay sends it unchanged.
     */
    private String outTradeNo = "";
    private PayAdapter adapter;
    /**
     * Created anew by wechatPay on each tap, then used from the response runnable to register and
     * send the payment request.
     */
    private IWXAPI api;
    /**
     * Empty list given to the adapter at construction; orderInfo builds a new list and passes it
     * in through setData instead of adding to this one.
     */
    private List<String> data=new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        currentContext=this;
        // Both IDs come straight from the intent extras and are posted unchanged by orderInfo.
        recordID = getIntent().getStringExtra("recordID");
        masterID = getIntent().getStringExtra("masterID");
        userID=getUserID();
        tvMoney=findViewById(R.id.tvMoney);
        recyclerView=findViewById(R.id.recyclerView);
        parent=findViewById(R.id.parent);
        btPay=findViewById(R.id.btPay);
        linear_back = findViewById(R.id.linear_back);

        LinearLayoutManager manager = new LinearLayoutManager(currentContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The adapter starts with the empty list, so the screen shows no rows until orderInfo's
        // reply fills it.
        adapter = new PayAdapter(currentContext,data);
        recyclerView.setAdapter(adapter);

        btPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatPay();
            }
        });

        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the amount and list each time the screen
        // comes back to the foreground, e.g. after the user returns from the payment app.
        orderInfo();
    }

    public void wechatPay(){
        // The button stays disabled while the request is in flight; the failure path, the
        // parsed-reply path and the parse-error path each enable it again.
        btPay.setEnabled(false);
        // The API object is built before the request so the response runnable can register the app
        // ID and send through it.
        api = WXAPIFactory.createWXAPI(currentContext, "WECHAT_APP_ID", false);
        //构建参数，将数据拼接
        RequestBody postBodyPay =new FormBody.Builder()
                .add("userid",getUserID())  //用户ID
                .add("InstallPrice",installPrice)
                .add("outTradeNo",outTradeNo)
                .build();
        //创建一个Request
        Request request = new Request.Builder()
                .url("http://203.0.113.10:8001/wechatpay/src/pay.php")
                .post(postBodyPay)
                .build();
        //创建一个call
        Call call = MainApplication.okHttpClient.newCall(request);
        // OkHttp calls this callback on a background thread, so every view change inside it is
        // posted with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btPay.setEnabled(true);
                        // Closes the shared progress dialog only when one is up; wechatPay does
                        // not open one itself.
                        if(SuccinctProgress.isSystemShowing()){
                            SuccinctProgress.SystemDismiss();
                        }
                        Toast.makeText(currentContext,"网络请求出错！",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() == null){
                    throw new AssertionError();
                }
                // string() reads the whole body here on the background thread, so the UI runnable
                // only parses an already-read String.
                final String result = response.body().string();
                Log.e("jObjectstr",result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            btPay.setEnabled(true);
                            JSONObject jObject = new JSONObject(result);
                            String msg = jObject.getString("msg");
                            String code = jObject.getString("code");
                            // A code of "1" means the server prepared the payment; any other code
                            // shows the server's msg and sends nothing to the SDK.
                            if(code.equals("1")){
                                // All six keys must be present in "data"; getString throws
                                // JSONException for a missing one, which lands in the catch below
                                // and shows the parse-error toast without sending.
                                JSONObject jChild = jObject.getJSONObject("data");
                                final PayReq req = new PayReq();
                                req.appId			= "WECHAT_APP_ID";
                                req.partnerId		= jChild.getString("partnerID");
                                req.prepayId		= jChild.getString("prepayID");
                                req.nonceStr		= jChild.getString("nonceStr");
                                req.timeStamp		= jChild.getString("timestamp");
                                req.packageValue	= jChild.getString("package");
                                req.sign			= jChild.getString("sign");
                                // The app ID is registered just before sendReq on every successful
                                // reply, so the request goes out through a registered API object.
                                api.registerApp("WECHAT_APP_ID");
                                api.sendReq(req);

                            }else{
                                Toast.makeText(currentContext, msg, Toast.LENGTH_SHORT).show();
                            }
                        }catch(JSONException e){
                            btPay.setEnabled(true);

                            Toast.makeText(currentContext, "数据解析错误", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                });

            }
        });
    }

    /**
     * Posts the user ID with the record and master IDs from the intent; on code "1" it stores the
     * amount and trade number that wechatPay later posts and replaces the list rows.
     */
    public void orderInfo(){
        //构建参数，将数据拼接
        RequestBody postBodyPay =new FormBody.Builder()
                .add("userid",getUserID())  //用户ID
                .add("recordID",recordID)
                .add("masterid",masterID)
                .build();
        //创建一个Request
        Request request = new Request.Builder()
                .url("https://www.app-host.example/interface/FastOrderPey.asp")
                .post(postBodyPay)
                .build();
        //创建一个call
        Call call = MainApplication.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(SuccinctProgress.isSystemShowing()){
                            SuccinctProgress.SystemDismiss();
                        }
                        Toast.makeText(currentContext,"网络请求出错！",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() == null){
                    throw new AssertionError();
                }
                final String result = response.body().string();
                Log.e("TAG",result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // The dialog is closed before parsing, so a malformed reply still
                            // clears it before the parse-error toast.
                            if(SuccinctProgress.isSystemShowing()){
                                SuccinctProgress.SystemDismiss();
                            }
                            JSONObject jObject = new JSONObject(result);
                            String msg = jObject.getString("msg");
                            String code = jObject.getString("code");
                            if(code.equals("1")){
                                // The parent layout is made visible only after a successful reply.
                                parent.setVisibility(View.VISIBLE);
                                JSONObject jsonObject = jObject.getJSONObject("data");
                                // The same key is read twice, once into installPrice for the
                                // payment request and once for the label with the yuan suffix.
                                installPrice = StringUtils.JsonCheck(jsonObject,"InstallPrice");
                                tvMoney.setText(StringUtils.JsonCheck(jsonObject,"InstallPrice")+"元");
                                outTradeNo = StringUtils.JsonCheck(jsonObject,"outTradeNo");
                                // A missing "datelist" throws here and shows the parse-error
                                // toast, but installPrice and outTradeNo have already been
                                // updated.
                                JSONArray jsonArray = jsonObject.getJSONArray("datelist");
                                // An empty array leaves whatever rows were shown before.
                                if(jsonArray.length()>0){
                                    // A fresh list on each reply keeps repeated onResume loads
                                    // from piling up: two loads of 3 entries show 3 rows, not 6.
                                    data = new ArrayList<>();
                                    for (int i = 0 ; i < jsonArray.length() ; i++){
                                        data.add(jsonArray.getString(i));
                                    }
                                    // The adapter gets the new list first and then redraws every
                                    // row.
                                    adapter.setData(data);
                                    adapter.notifyDataSetChanged();
                                }
                            }else{
                                Toast.makeText(currentContext, msg, Toast.LENGTH_SHORT).show();
                            }
                        }catch(JSONException e){
                            Toast.makeText(currentContext, "数据解析错误", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                });

            }
        });
    }
}
