/*
 * Loads the signed-in user's profile from the server and fills the form, sends an SMS verification
 * code with a 60-second countdown on its button, and submits the edited profile together with that
 * code. onCreate reads userID from shared preferences before onResume first calls getPerson, and
 * all three requests post that same userID. Each request is enqueued on the shared OkHttp client;
 * its callbacks run off the main thread, so every view, toast and progress-dialog change is posted
 * back with runOnUiThread. The TimeCount instance is shared by getCode, its callbacks and
 * onDestroy.
 */
package com.valronor.eenterprise.activity.person;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.activity.picture.PictureUploadActivity;
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.utils.StringUtils;
import com.valronor.eenterprise.widget.SuccinctProgress;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPersonActivity extends BaseActivity {
    private EditText edit_company_num,edit_phone,edit_name,edit_company_name,edit_code,edit_account;
    private Button btUpload,btModify,bt_code;
    /**
     * Countdown that locks the code button after a send; created once in onCreate and restarted by
     * each getCode call.
     */
    private TimeCount time;
    private LinearLayoutCompat linear_back;
    /**
     * Set false when a code request starts and back to true on every failure or reply.
     */
    private boolean mCanGetCode = true;
    private String userID;
    private Context currentContext;
    private SharedPreferences sharedPreferences;
    /**
     * Starts empty and is replaced by the BusinessLicenseImg value from a successful getPerson
     * reply.
     */
    private String businessLicenseURL = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_person);
        currentContext = this;
        // 初始化控件
        initView();
        // Runs for 60000 ms and ticks every 1000 ms, giving roughly sixty label updates.
        time = new TimeCount(60000, 1000);
        sharedPreferences = ActivityUtils.getSharedPreferences(this);
        // Must be read here, before onResume runs getPerson, because every request posts it as
        // "userid".
        userID = sharedPreferences.getString("userID","");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after the upload screen closes, so unsaved
        // typing in the fields is replaced by the server's values.
        getPerson();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开页面时停止倒计时
        time.cancel();
    }
    //初始化控件
    private void initView(){
        //公司营业执照号码
        edit_company_num = findViewById(R.id.edit_company_num);
        //公司名称
        edit_company_name = findViewById(R.id.edit_company_name);
        //验证码
        edit_code = findViewById(R.id.edit_code);
        //手机号码
        edit_phone = findViewById(R.id.edit_phone);
        //姓名
        edit_name = findViewById(R.id.edit_name);
        //账号
        edit_account = findViewById(R.id.edit_account);
        //执照上传
        btUpload = findViewById(R.id.btUpload);
        //获取验证码
        bt_code = findViewById(R.id.bt_code);
        //返回
        linear_back = findViewById(R.id.linear_back);
        //修改个人信息
        btModify = findViewById(R.id.btModify);
        // 获取验证码
        bt_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        // 点击上传图片
        btUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current license image address under "pictureURL"; it is still empty
                // if getPerson has not yet succeeded.
                ActivityUtils.toNewActivity(currentContext, PictureUploadActivity.class, "pictureURL",businessLicenseURL);
            }
        });


        // 返回按钮
        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 点击修改个人信息
        btModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modify();
            }
        });

    }


    // 修改个人信息
    private void modify(){
        // 获取 输入
        // 账号
        String strAccount = edit_account.getText().toString();
        // 姓名
        String strName= edit_name.getText().toString();
        // 公司名称
        String strCompanyName = edit_company_name.getText().toString();
        // 营业执照号码
        String strCompanyID = edit_company_num.getText().toString();
        // 手机号码
        String phone = edit_phone.getText().toString();
        // 验证码
        String code = edit_code.getText().toString();
        // Checks run in this order; the first one that fails shows its toast and returns before
        // any progress dialog or request.
        if (strAccount.length()< 1){
            Toast.makeText(EditPersonActivity.this, "登录名不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if(strName.length() < 1){
            Toast.makeText(EditPersonActivity.this, "姓名不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if(strCompanyID.length() < 1){
            Toast.makeText(EditPersonActivity.this, "营业执照号码不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (strCompanyName.length()<1){
            Toast.makeText(EditPersonActivity.this, "企业名称不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the length is checked: it must be exactly 11 characters, and the content is not
        // inspected.
        if (phone.length()!= 11){
            Toast.makeText(EditPersonActivity.this, "亲，您的手机号码似乎不正确哦，我们没法给您发送短信", Toast.LENGTH_SHORT).show();
            return;
        }
        // The code must be exactly 4 characters, the length of the code sent by SMS.
        if (code.length()!= 4){
            Toast.makeText(EditPersonActivity.this, "亲，请输入服务器给您发送的四位数验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // 开启进度圈
        SuccinctProgress.SystemProgressDialog(currentContext,"请稍后...",true);
        // 添加 URL 接口数据
        RequestBody requestBody = null;
        try {
            // Only the two free-text fields, name and company name, are percent-encoded as GBK
            // before going into the form; the other fields are sent as typed.
            requestBody = new FormBody.Builder()
                    .add("userid", userID)
                    .add("phone", phone)
                    .add("loginname", strAccount)
                    .add("username", URLEncoder.encode(strName,"GBK"))
                    .add("companyname",URLEncoder.encode(strCompanyName,"GBK"))
                    .add("BusinessLicense", strCompanyID)
                    .add("code",code)
                    .build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .url("https://www.app-server.example/api/personaldatachange1.asp")
                .post(requestBody)
                .build();
        // 创建 Call
        Call call = MainApplication.okHttpClient.newCall(request);
        // 开启请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EditPersonActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 关闭进度圈
                        SuccinctProgress.SystemDismiss();
                        // Any IOException, not only a missing connection, ends up showing this
                        // message.
                        Toast.makeText(currentContext,"亲，当前无网络，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() == null){
                    throw new AssertionError();
                }else{
                    // The body can be read only once, so it is read here on the background thread
                    // and the string is handed to the UI runnable.
                    final String result = response.body().string();
                    Log.e("result",result);
                    EditPersonActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Closed before parsing, so the dialog still goes away if the
                                // reply is not valid JSON.
                                SuccinctProgress.SystemDismiss();
                                JSONObject jObject = new JSONObject(result);
                                // 截取  json 数据
                                String message = jObject.getString("msg");
                                // Reading "code" makes a reply without that key throw into the
                                // catch, and then no toast is shown.
                                jObject.getString("code");
                                // Whatever the server's result, only its msg text is shown and the
                                // form stays as it is.
                                Toast.makeText(currentContext, message, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mCanGetCode = true;
                        }
                    });
                }
            }
        });
    }
    // 获取验证码
    public void getCode() {
        // 手机号码
        String phone = edit_phone.getText().toString();

        if (phone.length()!= 11){
            Toast.makeText(EditPersonActivity.this, "亲，您的手机号码似乎不正确哦，我们没法给您发送短信", Toast.LENGTH_SHORT).show();
            return;
        }
        // 开启进度圈
        SuccinctProgress.SystemProgressDialog(currentContext,"请稍后...",true);
        // Disabled at once so repeated taps during the request cannot send more SMS;
        // TimeCount.onFinish turns it back on.
        bt_code.setClickable(false);
        // 添加 URL 接口数据
        RequestBody requestBody = new FormBody.Builder()
                .add("userid", userID)
                .add("phoneNo", phone)
                .build();

        Request request = new Request.Builder()
                .url("https://www.app-server.example/api/code.asp")
                .post(requestBody)
                .build();
        // 创建 Call
        Call call = MainApplication.okHttpClient.newCall(request);
        // The countdown starts before the reply arrives, so the button stays locked while waiting;
        // the failure and rejection paths below undo this.
        mCanGetCode = false;
        time.start();
        // 开启请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EditPersonActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 关闭进度圈
                        SuccinctProgress.SystemDismiss();
                        bt_code.setClickable(true);
                        mCanGetCode = true;
                        // 停止倒计时并恢复按钮
                        time.cancel();
                        time.onFinish();
                        Toast.makeText(currentContext,"亲，当前无网络，请稍后再试！", Toast.LENGTH_SHORT).show();

                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() == null){
                    throw new AssertionError();
                }else{
                    final String result = response.body().string();
                    Log.e("result",result);
                    EditPersonActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SuccinctProgress.SystemDismiss();
                                JSONObject jObject = new JSONObject(result);
                                // 截取  json 数据
                                String message = jObject.getString("msg");
                                // A "1" means the SMS was sent and the countdown keeps running;
                                // any other value unlocks the button at once. The server's msg is
                                // shown in both cases.
                                String code = jObject.getString("code");

                                // 返回码为1 代表发送短信成功
                                if (code.equals("1")) {
                                }else {
                                    mCanGetCode = true;
                                    time.cancel();
                                    time.onFinish();
                                }
                                Toast.makeText(currentContext, message, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mCanGetCode = true;
                        }
                    });
                }
            }
        });
    }
    //定义一个倒计时的内部类
    class TimeCount extends CountDownTimer {
        /**
         * Private, so only this activity builds it, with the 60000/1000 values from onCreate.
         */
        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // Restores the button's resting look and the original label from
            // R.string.bt_login_code.
            bt_code.setBackground(getResources().getDrawable(
                    R.drawable.radius_grey_solid));
            bt_code.setText(getResources().getString(R.string.bt_login_code));
            bt_code.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Keeps the grey background on every tick while the button is locked.
            bt_code.setBackgroundResource(R.drawable.radius_grey_solid);
            // Integer division drops the fraction; for example 42500 ms left becomes 42 and the
            // label reads "42秒后可重发".
            bt_code.setText((millisUntilFinished / 1000) + "秒后可重发");
        }
    }
    // 获取用户信息
    public void getPerson() {
        // 添加 URL 接口数据
        RequestBody requestBody = new FormBody.Builder()
                .add("userid", userID)
                .build();

        Request request = new Request.Builder()
                .url("https://www.app-server.example/api/personaldata1.asp")
                .post(requestBody)
                .build();
        // 创建 Call
        Call call = MainApplication.okHttpClient.newCall(request);
        // 开启请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed load shows nothing, and the fields keep whatever they held before.
                EditPersonActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() == null){
                    throw new AssertionError();
                }else{
                    final String result = response.body().string();
                    // The raw reply is written to the log under "returnData" before parsing.
                    Log.e("returnData",result);
                    EditPersonActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jObject = new JSONObject(result);
                                // 截取  json 数据
                                String code = jObject.getString("code");
                                String msg = jObject.getString("msg");
                                // 返回码为1 代表获取信息成功
                                if (code.equals("1")) {
                                    String companyNum,companyName,name,account,phone;
                                    JSONObject jsonObject = jObject.getJSONObject("data");
                                    //用户名
                                    name = StringUtils.JsonCheck(jsonObject,"username");
                                    //公司名称
                                    companyName = StringUtils.JsonCheck(jsonObject,"companyname");
                                    //登录名
                                    account = StringUtils.JsonCheck(jsonObject,"loginname");
                                    //营业执照号
                                    companyNum = StringUtils.JsonCheck(jsonObject,"BusinessLicense");
                                    //营业执照地址
                                    businessLicenseURL = StringUtils.JsonCheck(jsonObject,"BusinessLicenseImg");
                                    //用户电话号码
                                    phone = StringUtils.JsonCheck(jsonObject,"phone");
                                    // Overwrites any text the user had typed; the verification
                                    // code field is never filled from the server.
                                    edit_account.setText(account);
                                    edit_company_name.setText(companyName);
                                    edit_name.setText(name);
                                    edit_company_num.setText(companyNum);
                                    edit_phone.setText(phone);
                                } else {
                                    // For any other code the server's msg is shown and the form is
                                    // left unchanged.
                                    Toast.makeText(currentContext,msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A malformed reply or a missing key lands here and is only
                                // printed, so the form stays unchanged.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }
}
