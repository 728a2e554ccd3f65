/*
 * Registration screen that collects an account, password, enterprise name, phone number, SMS code
 * and a locally drawn picture captcha. register checks the fields in a fixed order and, only if
 * all pass, posts them as a form through the shared OkHttp client. getCode posts the phone number
 * to request an SMS code and starts the TimeCount countdown, which disables and relabels the code
 * button. Both requests run asynchronously and hop back to the UI thread to dismiss the progress
 * dialog and read a JSON reply with msg and code fields. onDestroy cancels the countdown so it
 * stops touching the button.
 */
package com.valronor.eenterprise.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.activity.webview.WebViewActivity;
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.utils.StringUtils;
import com.valronor.eenterprise.utils.ToolUtils;
import com.valronor.eenterprise.widget.Captcha;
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

public class RegisterActivity extends BaseActivity {

    /**
     * Kept so the anonymous listeners and network callbacks can reach the activity, because inside
     * them `this` is the inner object.
     */
    private Context      currentContext;
    private CheckBox     isAgree;//同意协议
    private EditText     edit_account;//账号
    private EditText     edit_password;//密码
    private EditText     edit_enterprise;//企业名称
    private EditText     edit_phone;//手机号
    private EditText     edit_code;//验证码
    private EditText     edit_picture_code;//图形验证码
    private ImageView    iv_picture_code;
    private TextView     tv_user_protocol;
    private Button       button_register;//注册
    private Button       button_login;//已经有帐户了
    private Button       bt_code;//获取验证码
    /**
     * Holds the generator whose getCode is compared with the typed text in register, so
     * regenerating the image also changes the expected answer.
     */
    private Captcha      mCaptcha;
    private boolean      mCanGetCode = true;
    /**
     * One timer instance is reused for every code request; start restarts it and cancel plus
     * onFinish resets it early.
     */
    private TimeCount    time;
    private LinearLayoutCompat linear_back;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        currentContext = this;
        initView();

        // Runs 60000 ms with a tick every 1000 ms, so the code button stays locked for about a
        // minute unless a failure resets it early.
        time = new TimeCount(60000, 1000);
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // 离开页面时停止倒计时
        time.cancel();
    }

    private void initView () {
        edit_picture_code = findViewById(R.id.edit_picture_code);
        edit_code = findViewById(R.id.edit_code);
        edit_phone = findViewById(R.id.edit_phone);
        edit_enterprise = findViewById(R.id.edit_enterprise);
        edit_password = findViewById(R.id.edit_password);
        edit_account = findViewById(R.id.edit_account);
        button_register = findViewById(R.id.button_register);
        button_login = findViewById(R.id.button_login);
        bt_code = findViewById(R.id.bt_code);
        isAgree = findViewById(R.id.isAgree);
        tv_user_protocol = findViewById(R.id.tv_user_protocol);
        linear_back = findViewById(R.id.linear_back);
        iv_picture_code = findViewById(R.id.iv_picture_code);

        // Opening the protocol page also ticks the agreement box, so the agreement check in
        // register passes after the user has viewed the terms.
        tv_user_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                isAgree.setChecked(true);
                String[] keyValues = {"webURL", "http://www.register-service.example/interface/law.asp"};
                ActivityUtils.toNewActivity(RegisterActivity.this, WebViewActivity.class, keyValues);
            }
        });
        bt_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                getCode();
            }
        });

        button_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                register();
            }
        });

        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                ToolUtils.startActivity(currentContext, LoginActivity.class);
            }
        });

        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                finish();
            }
        });


        mCaptcha = Captcha.getInstance().setType(Captcha.TYPE.CHARS)
                          .setSize(200, 80).setBackgroundColor(Color.WHITE).setLength(4).setLineNumber(2)
                          .setFontSize(50).setFontPadding(20, 20, 45, 15);
        // Each create call draws a fresh image, and tapping the image below redraws it, replacing
        // the code that register expects.
        iv_picture_code.setImageBitmap(mCaptcha.create());
        iv_picture_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                iv_picture_code.setImageBitmap(mCaptcha.create());
            }
        });

    }

    /**
     * Each check stops at the first failure with a toast, so the progress dialog and request only
     * happen once every field passes.
     */
    private void register () {
        String nameData = edit_account.getText().toString();
        if (nameData.length() < 1) {
            Toast.makeText(this, "账号不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String passwordData = edit_password.getText().toString();
        if (passwordData.length() < 1) {
            Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        String companynameData = edit_enterprise.getText().toString();
        if (companynameData.length() < 1) {
            Toast.makeText(this, "请输入企业名称！", Toast.LENGTH_SHORT).show();
            return;
        }

        String cellphoneData = edit_phone.getText().toString();
        // Only the length is checked, with no digit test: a 12-digit number is rejected, while any
        // 11 characters are accepted.
        if ((cellphoneData == null) || (cellphoneData.length() != 11)) {
            Toast.makeText(this, "亲，请填入正确的手机号并获取验证码哦", Toast.LENGTH_SHORT).show();
            return;
        }

        String userNameData = edit_account.getText().toString();
        if ((userNameData == null) || (userNameData.length() < 1)) {
            Toast.makeText(this, "亲，您的名字可是非常重要哦，否则企业没法给您发送订单", Toast.LENGTH_SHORT).show();
            return;
        }

        String codeData = edit_code.getText().toString();
        // The SMS code must be exactly four characters; for example "123" or "12345" stops here.
        if ((codeData == null) || (codeData.length() != 4)) {
            Toast.makeText(this, "亲，请输入服务器给您发送的四位数验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        String pictureCodeData = edit_picture_code.getText().toString();
        // Plain equals, so case and surrounding spaces must match the generated code exactly.
        if (!pictureCodeData.equals(mCaptcha.getCode())) {
            Toast.makeText(this, "亲，图形验证码输入错误", Toast.LENGTH_SHORT).show();
            return;
        }


        // The agreement check comes last, so field errors are reported before the user is asked to
        // accept the terms.
        if (!isAgree.isChecked()) {
            Toast.makeText(this, "亲，如果您不同意我们的《E用户服务协议》，我们是没法为您服务的",
                           Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is shown before the request is built and is dismissed in both callbacks, on
        // failure as well as on any response.
        SuccinctProgress.SystemProgressDialog(currentContext, "请稍后...", true);
        RequestBody requestBody = null;
        try {
            // Username and company name are URL-encoded as GBK, the password is sent as the MD5
            // result of the typed text, and the phone number and code are sent as typed.
            requestBody = new FormBody.Builder().add("username", URLEncoder.encode(nameData, "GBK"))
                                                .add("password", StringUtils.MD5Encode(passwordData))
                                                .add("companyname", URLEncoder.encode(companynameData, "GBK"))
                                                .add("phoneNo", cellphoneData).add("code", codeData).build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .url("https://www.register-service.example/interface/register1.asp")
                .post(requestBody).build();
        // The client is shared through MainApplication; enqueue runs the call off the main thread,
        // which is why both callbacks switch back with runOnUiThread before touching views or
        // toasts.
        Call      call      = MainApplication.okHttpClient.newCall(request);
        mCanGetCode = false;
        call.enqueue(new Callback() {
            @Override
            public void onFailure (Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run () {
                        SuccinctProgress.SystemDismiss();
                        Toast.makeText(currentContext, "亲，当前无网络，请稍后再试！",
                                       Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse (final Call call, Response response) throws IOException {
                if (response.body() == null) {
                    throw new AssertionError();
                }
                // The body is read here on the callback thread, because string() does blocking
                // reads and the body can be consumed only once.
                final String result = response.body().string();
                Log.e("result", result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run () {
                        try {
                            SuccinctProgress.SystemDismiss();
                            // msg is shown whatever the outcome; only code "1" closes the screen,
                            // and any other value leaves the form filled in for correction. A
                            // missing key or text that is not JSON goes to the catch branch, which
                            // shows a generic parse-error toast.
                            JSONObject jObject = new JSONObject(result);
                            String     msg     = jObject.getString("msg");
                            String     code    = jObject.getString("code");
                            Toast.makeText(currentContext, msg, Toast.LENGTH_SHORT)
                                 .show();
                            if (code.equals("1")) {
                                finish();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(currentContext, "数据解析错误", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        mCanGetCode = true;
                    }
                });
            }
        });
    }

    /**
     * Requests an SMS code for the entered phone number, using the same 11-character length rule
     * as register.
     */
    public void getCode () {
        String phonenumber = edit_phone.getText().toString();
        if (phonenumber.length() != 11) {
            Toast.makeText(currentContext, "亲，您的手机号码似乎不正确哦，我们没法给您发送短信",
                           Toast.LENGTH_SHORT).show();
            return;
        }
        SuccinctProgress.SystemProgressDialog(currentContext, "请稍后...", true);
        // The button is disabled and the countdown started before the reply arrives, so repeated
        // taps while the call is in flight send no second request.
        bt_code.setClickable(false);
        RequestBody requestBody = new FormBody.Builder()
                .add("phoneNo", phonenumber).build();
        Request request = new Request.Builder()
                .url("https://www.register-service.example/interface/code.asp")
                .post(requestBody).build();
        Call      call      = MainApplication.okHttpClient.newCall(request);
        mCanGetCode = false;
        time.start();
        call.enqueue(new Callback() {
            @Override
            public void onFailure (Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run () {
                        SuccinctProgress.SystemDismiss();
                        bt_code.setClickable(true);
                        mCanGetCode = true;
                        time.cancel();
                        // Calling onFinish directly after cancel restores the button's background,
                        // label and clickability immediately instead of leaving it locked for the
                        // rest of the minute.
                        time.onFinish();
                        Toast.makeText(currentContext, "亲，当前无网络，请稍后再试！",
                                       Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse (final Call call, Response response) throws IOException {
                if (response.body() == null) {
                    throw new AssertionError();
                }
                final String result = response.body().string();
                Log.e("result", result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run () {
                        try {
                            SuccinctProgress.SystemDismiss();
                            JSONObject jObject = new JSONObject(result);
                            String     msg     = jObject.getString("msg");
                            String     code    = jObject.getString("code");
                            // Any code other than "1" resets the countdown so the user can retry
                            // at once; on "1" the countdown keeps running until its full minute is
                            // up.
                            if (!code.equals("1")) {
                                mCanGetCode = true;
                                time.cancel();
                                time.onFinish();
                            }
                            Toast.makeText(currentContext, msg, Toast.LENGTH_SHORT)
                                 .show();
                        } catch (JSONException e) {
                            // On a parse error no toast is shown and the countdown is left
                            // running, so the button unlocks only when the timer ends.
                            e.printStackTrace();
                        }
                        mCanGetCode = true;
                    }
                });
            }
        });
    }

    /**
     * Declared as an inner class so its callbacks can reach bt_code and the activity's resources
     * directly.
     */
    class TimeCount extends CountDownTimer {


        private TimeCount (long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish () {
            // Runs at the natural end of the countdown and also when called by hand after cancel
            // in getCode, so this is the only place the button's background, label and
            // clickability are put back.
            bt_code.setBackground(getResources().getDrawable(R.drawable.radius_blue_selector));
            bt_code.setText(getResources().getString(R.string.bt_login_code));
            bt_code.setClickable(true);
        }

        @Override
        public void onTick (long millisUntilFinished) {
            // Background and text color are set again on every tick, so the button shows the
            // countdown look for the whole minute.
            bt_code.setBackgroundResource(R.drawable.bg_bt_code);
            bt_code.setTextColor(getResources().getColor(R.color.colorAccent));
            // Integer division drops the remainder; for example, 45500 ms left gives 45, and the
            // label reads 45 followed by the resend text.
            bt_code.setText(millisUntilFinished / 1000 + "秒后可重发");
        }
    }
}
