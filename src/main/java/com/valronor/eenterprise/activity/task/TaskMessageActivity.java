/*
 * Lets the user send one of three SMS types for the record passed in as "recordID" and then go on
 * to payment. On creation messageInfo fetches the button labels, and each button calls submit with
 * its own type "1", "2" or "3". submit shows a progress dialog, posts the user, record and type,
 * and on a success code opens PayActivity with an empty master ID. Both requests run on OkHttp
 * worker threads and move all view work onto the UI thread.
 */
package com.valronor.eenterprise.activity.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.activity.pay.PayActivity;
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.widget.SuccinctProgress;

import java.io.IOException;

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
 * 发送短信
 */

public class TaskMessageActivity extends BaseActivity {
    /**
     * Read from the launching intent and sent with every SMS submit and passed on to PayActivity.
     */
    private String recordID;
    private Button bt01, bt02, bt03;
    private LinearLayoutCompat linear_back;
    private Context currentContext; //当前上下文环境
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_message);
        currentContext = this;
        // Must be set before initView wires the buttons, because each submit reads it.
        recordID = getIntent().getStringExtra("recordID");
        initView();
        // Labels load asynchronously; until the reply arrives the buttons keep the text from the
        // layout and are already clickable.
        messageInfo();
    }


    private void initView() {
        bt01 = findViewById(R.id.bt01);
        bt02 = findViewById(R.id.bt02);
        bt03 = findViewById(R.id.bt03);
        linear_back = findViewById(R.id.linear_back);
        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button maps to a fixed type string, so the label fetched by messageInfo
                // never changes what is sent.
                submit("1");
            }
        });
        bt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit("2");
            }
        });
        bt03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit("3");
            }
        });
    }

    /**
     * 发送短信
     */
    public void submit(String smsType) {
        // Every path of the callback below dismisses this dialog, on failure and on any parsed
        // reply.
        SuccinctProgress.SystemProgressDialog(currentContext, "请稍后...", true);
        RequestBody requestBody = new FormBody.Builder()
                .add("userid", getUserID())
                .add("recordID", recordID)
                .add("smsType", smsType)
                .build();
        Request request = new Request.Builder()
                .url("https://www.service-api.example/Interface_Service/" + "FastOrderSms.asp")
                .post(requestBody)
                .build();
        Call call = MainApplication.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SuccinctProgress.SystemDismiss();
                        Toast.makeText(currentContext, "亲，当前无网络，请稍后再试！", Toast.LENGTH_SHORT).show();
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
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SuccinctProgress.SystemDismiss();
                        try {
                            JSONObject jObject = new JSONObject(result);
                            String code = jObject.getString("code");
                            String msg = jObject.getString("msg");
                            if (code.equals("1")) {
                                // A success opens payment with an empty masterID, as no master is
                                // chosen on this screen; this activity stays open underneath.
                                ActivityUtils.toNewActivity(currentContext, PayActivity.class, "recordID", recordID, "masterID", "");
                            } else {
                                // Any code other than "1" shows the server's msg and keeps the
                                // user here to retry.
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
     * 短信信息
     */
    public void messageInfo() {
        // Only the user ID is posted; the reply supplies the three button labels.
        RequestBody requestBody = new FormBody.Builder()
                .add("userid", getUserID())
                .build();
        Request request = new Request.Builder()
                .url("https://www.service-api.example/interface_Service/" + "smsType.asp")
                .post(requestBody)
                .build();
        Call call = MainApplication.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jObject = new JSONObject(result);
                            String code = jObject.getString("code");
                            String msg = jObject.getString("msg");
                            if (code.equals("1")) {
                                // getJSONArray throws when "data" is missing or not an array,
                                // which is caught and only printed, so the labels stay unchanged.
                                JSONArray jsonArray = jObject.getJSONArray("data");
                                // At least three labels are required: a "data" array of length 3
                                // relabels all buttons, while length 2 relabels none, and entries
                                // past the third are ignored.
                                if (jsonArray.length() > 2) {
                                    bt01.setText(jsonArray.getString(0));
                                    bt02.setText(jsonArray.getString(1));
                                    bt03.setText(jsonArray.getString(2));
                                }
                            } else {
                                // A non-success reply shows msg and leaves the default labels in
                                // place.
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

}
