/*
 * Startup screen that either asks for consent or waits briefly, then goes on to MainActivity.
 * onCreate builds a Handler whose message codes can send the user to the launcher, go on to
 * MainActivity, or open the user agreement or privacy policy in WebViewActivity. When getUserID
 * returns an empty string, the agreement text is collected into contentList and shown through
 * ProtocolFragment together with that handler. Otherwise a two-second CountDownTimer moves on by
 * itself. Moving on always goes through toNextActivity.
 */
package com.valronor.eenterprise.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.activity.webview.WebViewActivity;
import com.valronor.eenterprise.fragment.ProtocolFragment;
import com.valronor.eenterprise.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class LoadingActivity extends BaseActivity {

    // Handler处理消息
    private Handler handler;
    // 第一次启动
    private boolean isFirst;
    // Fragment
    private ProtocolFragment protocolFragment;
    // 内容列表
    private List<String> contentList = new ArrayList<>();
    // 应用对象
    private MainApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        application = (MainApplication) getApplication();

        // 获取Preferences对象
        SharedPreferences sharedPreferences = ActivityUtils.getSharedPreferences(this);
        // 获取是否是第一次启动
        isFirst = sharedPreferences.getBoolean("isFirst", true);

        // Handler处理消息
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.what selects the action; any code other than 0 to 3 matches no case and does
                // nothing.
                switch (msg.what) {
                    // Code 0 sends an ACTION_MAIN intent with CATEGORY_HOME to bring up the
                    // launcher, finishes this screen, and then calls the application's
                    // onTerminate.
                    case 0:
                        // 返回主页面
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        startActivity(intent);
                        finish();
                        application.onTerminate();
                        break;
                    case 1:
                        // 前往主页面
                        toNextActivity();
                        break;
                    // Codes 2 and 3 open WebViewActivity without finishing this screen; the array
                    // gives title and webURL, each followed by its value.
                    case 2:
                        // 查看App用户协议
                        ActivityUtils.toNewActivity(LoadingActivity.this, WebViewActivity.class, new String[]{"title", "用户协议", "webURL", "http://www.vendor.example/interface/law.asp"});
                        break;
                    case 3:
                        // 查看App隐私政策
                        ActivityUtils.toNewActivity(LoadingActivity.this, WebViewActivity.class, new String[]{"title", "隐私政策", "webURL", "http://www.vendor.example/android/privacy_policy_02.html"});
                        break;
                }
            }
        };

        // A user ID of length 0 leads to the consent dialog; any non-empty ID skips it and takes
        // the timed path.
        if (getUserID().length() < 1) {
            // Entries are kept in the order they are added, and that order is the order of the
            // list handed to ProtocolFragment.
            contentList.add("用户您好，感谢您对E安装平台的信任和支持");
            contentList.add("您在使用本APP时，请认真阅读并充分理解相关用户协议和隐私政策。当您点击同意条款，并开始使用产品服务时，即代表您已理解并同意该条款，该条款将构成对您具有法律约束力的文件。");
            contentList.add("用户隐私政策主要包含：");
            contentList.add("1、个人信息（包括手机号码、位置、行程信息、设备编码等）的收集，使用规则和设备权限调用情况。");
            contentList.add("2、您确认当前页面并不会直接开启相关权限，我们会在具体权限开启时另行征得您的同意。");
            contentList.add("用户协议主要包含");
            contentList.add("1、本协议由用户与e安装平台（中文域名：示例平台.example；英文域名：www.vendor.example）的所有权人——某某科技有限公司共同缔结，本协议具有合同效力。");
            contentList.add("2、本协议内容包括协议正文、法律声明、《e安装规则》及所有e安装平台已经发布或将来可能发布的各类规则、公告或通知（以下合称“e安装规则”或“规则”）。所有规则为本协议不可分割的组成部分，与协议正文具有同等法律效力。除另行明确声明外，e安装平台服务包含任何e安装及其关联公司提供的基于互联网以及移动网的相关服务，且均受本协议约束。您承诺接受并遵守本协议约定。如果您不同意本协议的约定，您应立即停止注册程序或停止使用e安装平台服务。");
            contentList.add("3、本网站有权根据国家法律法规的更新、产品和服务规则的调整需要不时地制订、修改本协议及/或各类规则，并以网站公示的方式进行公示，无需另行单独通知您。变更后的协议和规则一经在网站公布后，立即或在公告明确的特定时间自动生效。如您不同意对协议的修改，您可选择中止、终止使用e安装平台服务或注销用户；如您继续使用e安装平台服务的，即表示您接受经修订的协议和规则。");
            contentList.add("4、您应当在注册或使用e安装平台服务之前认真阅读本协议内容，对于协议中以加粗字体显示的内容，用户应重点阅读。如您对协议有任何疑问的，可向某某科技有限公司咨询。但无论您事实上是否在使用平台服务之前认真阅读了本协议内容，只要您注册并使用e安装平台服务，则本协议即对您产生约束，届时您不应以未阅读本协议的内容或者未获得e安装平台对您问询的解答等理由，主张本协议无效，或要求撤销本协议。");

            protocolFragment = new ProtocolFragment();
            // The dialog gets this handler, so the user's choices can come back as the message
            // codes handled above.
            protocolFragment.show(getSupportFragmentManager(), this, handler, contentList);

        } else {
            // 等待2秒
            CountDownTimer countDownTimer = new CountDownTimer(2000, 1000) {
                // No per-tick work is done; only onFinish matters, and it runs 2000 ms after
                // start.
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    toNextActivity();
                }
            };
            // Until start is called the timer never fires, and the screen would stay on the
            // loading layout.
            countDownTimer.start();
        }
    }

    // 跳转到下一页面的方法
    private void toNextActivity() {
        Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing here removes the loading screen, so Back from MainActivity does not return to
        // it.
        LoadingActivity.this.finish();
    }
}
