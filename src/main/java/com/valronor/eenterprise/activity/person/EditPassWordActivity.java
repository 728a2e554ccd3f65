/*
 * Changes the user's password in one of two ways: with the old password (type 0) or with the phone
 * number and a four-digit SMS code (type 1). getCode posts the phone number to ask for a code and
 * starts a 60-second TimeCount that greys the code button and counts down; a failed or refused
 * request cancels the timer and calls onFinish directly so the button is usable again at once.
 * modifyPassword checks the chosen form on the device, then posts all six fields with blanks for
 * the unused ones and shows the server's msg. The user ID read from shared preferences in onCreate
 * goes into the password request.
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
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.widget.SuccinctProgress;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPassWordActivity extends BaseActivity {
    private EditText edit_old_password, edit_new_password_01, edit_new_password_again_01;
    private EditText edit_new_password_02, edit_new_password_again_02;
    private EditText edit_phone, edit_code;
    private Button btEdit01, btEdit02;
    private Button bt_code;
    /**
     * One timer is created in onCreate and reused for every code request; getCode starts it, and
     * onDestroy and the failed-request paths cancel it.
     */
    private TimeCount time;
    private String userID;
    private Context currentContext;
    /**
     * Set false when getCode sends a request and back to true once a reply or failure has been
     * handled.
     */
    private boolean mCanGetCode = true;
    private SharedPreferences sharedPreferences;
    private LinearLayoutCompat linear_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
        currentContext = this;
        initView();
        // 60 000 ms in total with 1 000 ms ticks; onTick shows whole seconds by integer division,
        // so 59 999 ms remaining shows 59.
        time = new TimeCount(60 * 1000, 1000);
        sharedPreferences = ActivityUtils.getSharedPreferences(this);
        // Falls back to an empty string when no user ID was stored, and that value is posted
        // unchanged.
        userID = sharedPreferences.getString("userID", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开页面时停止倒计时
        time.cancel();
    }

    private void initView() {
        edit_new_password_again_01 = findViewById(R.id.edit_new_password_again_01);
        edit_new_password_again_02 = findViewById(R.id.edit_new_password_again_02);
        edit_code = findViewById(R.id.edit_code);
        edit_phone = findViewById(R.id.edit_phone);
        edit_new_password_02 = findViewById(R.id.edit_new_password_02);
        edit_new_password_01 = findViewById(R.id.edit_new_password_01);
        edit_old_password = findViewById(R.id.edit_old_password);
        btEdit01 = findViewById(R.id.bt_modify_01);
        btEdit02 = findViewById(R.id.bt_modify_02);
        bt_code = findViewById(R.id.bt_code);

        linear_back = findViewById(R.id.linear_back);


        bt_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked: exactly 11 characters asks for a code, so 10 digits
                // shows the toast; the characters themselves are not checked.
                if (edit_phone.getText() != null && edit_phone.getText().length() != 11) {
                    Toast.makeText(EditPassWordActivity.this, "亲，您的手机号码似乎不正确哦，我们没法给您发送短信", Toast.LENGTH_SHORT).show();
                } else {
                    getCode();
                }
            }
        });

        btEdit01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0: change with the old password.
                modifyPassword(0);
            }
        });

        btEdit02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1: change with the phone number and SMS code.
                modifyPassword(1);
            }
        });

        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * 修改密码
     *
     * @param modifyType 0 是用原密码来修改，1是用手机获取验证码来修改
     */
    private void modifyPassword(int modifyType) {
        final String oldpassword;
        final String newpassword;
        final String newpassword_again;
        // Phone and code start empty so a type 0 request posts blanks for them.
        String phoneNoTemp = "";
        String codeTemp = "";
        if (modifyType == 0) {
            oldpassword = edit_old_password.getText().toString();
            newpassword = edit_new_password_01.getText().toString();
            newpassword_again = edit_new_password_again_01.getText().toString();

            // Checks run in order and stop at the first failure: empty old password, then empty
            // new password, then the two new entries differing.
            if (oldpassword.length() < 1) {
                Toast.makeText(this, "原密码不能为空！", Toast.LENGTH_SHORT).show();
                return;
            } else if (newpassword.length() < 1) {
                Toast.makeText(this, "新密码不能为空！", Toast.LENGTH_SHORT).show();
                return;
            } else if (!newpassword.equals(newpassword_again)) {
                Toast.makeText(this, "两次密码输入不相同！", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // Type 1 sends an empty old password; the phone number and code take its place.
            oldpassword = "";
            newpassword = edit_new_password_02.getText().toString();
            newpassword_again = edit_new_password_again_02.getText().toString();
            phoneNoTemp = edit_phone.getText().toString();
            if (newpassword.length() < 1) {
                Toast.makeText(this, "新密码不能为空！", Toast.LENGTH_SHORT).show();
                return;
            } else if (!newpassword.equals(newpassword_again)) {
                Toast.makeText(this, "两次密码输入不相同！", Toast.LENGTH_SHORT).show();
                return;
            } else if (edit_phone.getText().length() != 11) {
                Toast.makeText(this, "亲，您的手机号码似乎不正确哦，我们没法给您发送短信", Toast.LENGTH_SHORT).show();
                return;
            } else {
                codeTemp = edit_code.getText().toString();
                // The code must be exactly 4 characters, e.g. "123" or "12345" is refused before
                // any request.
                if (codeTemp.length() != 4) {
                    Toast.makeText(this, "亲，请输入服务器给您发送的四位数验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        final String phoneNo = phoneNoTemp;
        final String code = codeTemp;
        // Shown before the request; both callbacks close it.
        SuccinctProgress.SystemProgressDialog(currentContext, "请稍后...", true);

        //构建参数，将数据拼接
        RequestBody postBody = new FormBody.Builder()
                .add("userid", userID)
                .add("type", "" + modifyType)
                .add("newpassword", newpassword)
                .add("oldpassword", oldpassword)
                .add("phoneNo", phoneNo)
                .add("code", code)
                .build();

        //创建一个Request
        Request request = new Request.Builder()
                .url("https://www.app-host.example/Interface/ChangePassword1.asp")
                .post(postBody)
                .build();

        //创建一个call
        Call call = MainApplication.okHttpClient.newCall(request);
        Log.e("CODE_URL", "https://www.app-host.example/Interface/code.asp");
        //执行异步请求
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
                Log.e("result", result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The dialog is closed before parsing so a malformed reply still
                            // clears it.
                            SuccinctProgress.SystemDismiss();
                            JSONObject jObject = new JSONObject(result);
                            String msg = jObject.getString("msg");
                            String code = jObject.getString("code");

                            // The server's msg is shown whatever the code is; the input fields are
                            // left as they are.
                            Toast.makeText(currentContext, msg, Toast.LENGTH_SHORT).show();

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
     * 获取验证码
     */
    public void getCode() {
        String phoneNo = edit_phone.getText().toString();
        SuccinctProgress.SystemProgressDialog(currentContext, "请稍后...", true);


        // The button stops taking taps at once; only TimeCount.onFinish makes it clickable again.
        bt_code.setClickable(false);

        //构建参数，将数据拼接
        RequestBody postBody = new FormBody.Builder()
                .add("phoneNo", phoneNo)
                .build();

        //创建一个Request
        Request request = new Request.Builder()
                .url("https://www.app-host.example/Interface/code.asp")
                .post(postBody)
                .build();


        //创建一个call
        Call call = MainApplication.okHttpClient.newCall(request);
        Log.e("CODE_URL", "https://www.app-host.example/Interface/code.asp");
        mCanGetCode = false;
        // The countdown starts when the request is sent, not when the reply arrives.
        time.start();
        //执行异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SuccinctProgress.SystemDismiss();

                        bt_code.setClickable(true);
                        mCanGetCode = true;
                        // cancel only stops the ticks and does not call onFinish, so onFinish is
                        // called directly to restore the blue background, the original label and
                        // clickability.
                        time.cancel();
                        time.onFinish();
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
                Log.e("result", result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SuccinctProgress.SystemDismiss();
                            JSONObject jObject = new JSONObject(result);
                            String msg = jObject.getString("msg");
                            String code = jObject.getString("code");
                            // Any code other than "1" restores the button at once; on "1" the
                            // countdown runs out the rest of its 60 seconds.
                            if (!code.equals("1")) {
                                mCanGetCode = true;
                                time.cancel();
                                time.onFinish();
                            }


                            Toast.makeText(currentContext, msg, Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            // A parse error is only printed: no toast is shown and the countdown
                            // keeps running.
                            e.printStackTrace();
                        }
                        mCanGetCode = true;
                    }
                });
            }
        });


    }

    /**
     * An inner class, not static, so it can reach bt_code and getResources of the enclosing
     * activity.
     */
    class TimeCount extends CountDownTimer {
        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Puts back the blue background and the original label from resources, ending the
            // disabled look set by onTick.
            bt_code.setBackgroundResource(R.drawable.radius_blue_solid_8);
            bt_code.setText(getResources().getString(R.string.bt_login_code));
            bt_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick sets the grey background and shows the seconds left before a new code can
            // be requested.
            bt_code.setBackgroundResource(R.drawable.radius_grey_solid);
            bt_code.setText(millisUntilFinished / 1000 + "秒后可重发");

        }

    }
}
