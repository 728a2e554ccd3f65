/*
 * Login screen that sends the entered account and password to the server and, on success, saves
 * the returned user data and opens MainActivity. initView wires the views: a back row that
 * finishes this screen, a login button that checks that both fields are filled before calling
 * loginSubmit, and a register button that opens RegisterActivity. loginSubmit shows a progress
 * dialog, posts a form through the shared OkHttp client, and handles the reply on the UI thread.
 * onBackPressed needs two presses within two seconds before it exits.
 */
package com.valronor.eenterprise.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.bumptech.glide.Glide;
import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.utils.ActivityCollector;
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.utils.StringUtils;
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

public class LoginActivity extends BaseActivity {
    // 上下文对象
    private Context currentContext;

    private EditText account;
    private EditText password;
    private Button login;
    private Button register;
    private LinearLayoutCompat linear_back;
    private ImageView ivPicture;
    private SharedPreferences sharedPreferences;
    /**
     * Time in milliseconds of the last Back press that only showed the warning. It starts at 0, so
     * the first press always takes the warning branch.
     */
    private long lastClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Stored so the anonymous listeners and callbacks below can use it for Glide, Toasts and
        // starting activities.
        currentContext = LoginActivity.this;
        initView();
    }

    private void initView() {
        account = (EditText) findViewById(R.id.edit_account);
        password = (EditText) findViewById(R.id.edit_password);
        login = (Button) findViewById(R.id.button_login);
        register = (Button) findViewById(R.id.button_register);
        linear_back = (LinearLayoutCompat) findViewById(R.id.linear_back);
        ivPicture = (ImageView) findViewById(R.id.ivPicture);

        Glide.with(currentContext)
                .load(R.drawable.people_01)
                .fitCenter()
                .into(ivPicture);

        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();
            }
        });

        // Loaded once here; the login response handler later writes userID, browseType and
        // parentID through this object.
        sharedPreferences=ActivityUtils.getSharedPreferences(this);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account_id=account.getText().toString();
                String password_id=password.getText().toString();
                // Both fields must be non-empty; a blank field only shows a Toast and sends
                // nothing. Input made only of spaces still counts as non-empty.
                if(!TextUtils.isEmpty(account_id)&&!TextUtils.isEmpty(password_id))
                    loginSubmit(account_id,password_id);
                else
                    Toast.makeText(LoginActivity.this,"请输入账号和密码！",Toast.LENGTH_SHORT).show();
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Example: the first press at t=5000 ms finds 5000 - 0 >= 2000, so it shows the Toast and
        // sets lastClick to 5000. A second press at t=6500 gives 1500 < 2000, so the activity
        // exits. A press at t=8000 instead would only warn again.
        if(System.currentTimeMillis()-lastClick<2000){
            super.onBackPressed();


            // Besides the default Back handling, ActivityCollector.finishAll is called on the
            // confirmed press.
            ActivityCollector.finishAll();

        }else{
            Toast.makeText(this,"再次点击退出",Toast.LENGTH_SHORT).show();
            lastClick=System.currentTimeMillis();

        }
    }

    /**
     * 登录提交的方法
     */
    public void loginSubmit(String username, String password) {

        // The dialog opened here is closed by SystemDismiss, both in onFailure and in the
        // UI-thread part of onResponse.
        SuccinctProgress.SystemProgressDialog(currentContext, "请稍后...", true);

        // 创建自定义请求体
        RequestBody requestBody = new FormBody.Builder()
                .add("username", username)
                .add("password", StringUtils.MD5Encode(password))
                .build();
        // 创建自定义请求对象
        Request request = new Request.Builder()
                .url("https://www.vendor.example/interface/logincheck1.asp")
                .post(requestBody)
                .build();
        // 调用新连接获取返回数据
        Call call = MainApplication.okHttpClient.newCall(request);
        // enqueue returns at once, and OkHttp calls back on a background thread. That is why each
        // callback switches to runOnUiThread before it touches dialogs or Toasts.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败，关闭进度框并提示
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SuccinctProgress.SystemDismiss();
                        Toast.makeText(currentContext, "亲，当前无网络，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 获取返回的数据
                if (response.body() == null) {
                    throw new AssertionError();
                }
                // The body is read here, off the main thread, because string() does I/O and a body
                // can be read only once. The final String is what the UI-thread Runnable parses.
                final String result = response.body().string();
                Log.e("returnData", result);

                // 在主线程解析返回数据
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SuccinctProgress.SystemDismiss();
                        try {
                            // A reply that is not JSON, or that lacks code or msg, throws
                            // JSONException and ends in the parse-error Toast below.
                            JSONObject jObject = new JSONObject(result);
                            String code = jObject.getString("code");
                            String msg = jObject.getString("msg");
                            // Only the code string "1" counts as success; any other code shows the
                            // server's msg text.
                            if (code.equals("1")) {
                                // data must be a JSON object, or getJSONObject throws into the
                                // same catch.
                                JSONObject jsonObject = jObject.getJSONObject("data");
                                String browseType = StringUtils.JsonCheck(jsonObject, "Browsetype");
                                String parentID = StringUtils.JsonCheck(jsonObject, "ParentID");
                                String userID = StringUtils.JsonCheck(jsonObject, "userid");
                                SharedPreferences.Editor edit= sharedPreferences.edit();
                                edit.putString("userID",userID);
                                edit.putString("browseType",browseType);
                                edit.putString("parentID",parentID);
                                // commit writes synchronously, so the saved user ID is already
                                // stored when MainActivity is started on the next line.
                                edit.commit();
                                ActivityUtils.toNewActivity(currentContext, MainActivity.class);
                            }else {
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
}
