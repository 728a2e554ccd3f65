/*
 * Robolectric tests of the account flows against the local backend that AppTestBase starts fresh
 * for each test: registering with SMS and picture codes, logging in from the 我的 tab and returning
 * to MainActivity, and code requests that fail. Server replies arrive on OkHttp threads, so
 * clickFor clicks and then runs the main looper until a given toast appears. The backend's
 * recorded SMS codes and stored rows let the tests check what the app sent.
 */
package com.valronor.eenterprise.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.person.EditPassWordActivity;
import com.valronor.eenterprise.activity.webview.WebViewActivity;
import com.valronor.eenterprise.fragment.PerSon;
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.widget.Captcha;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.Backend;

public class AccountTest extends AppTestBase {

    /**
     * Sets the text directly, with no key events or input method involved.
     */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** 点击后等到出现这条提示 */
    public static void clickFor(Activity a, int id, String toast) {
        // Clearing the toasts first means a toast with the same text from an earlier step cannot
        // satisfy the wait.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registersWithTheCodeSentToThatPhone() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.edit_account, "wangwu");
        type(a, R.id.edit_password, "abc123");
        type(a, R.id.edit_enterprise, "新达广告");
        type(a, R.id.edit_phone, "1390000000");
        // A ten-digit number is refused with this toast; the eleven-digit number below gets a
        // code.
        clickFor(a, R.id.bt_code, "亲，您的手机号码似乎不正确哦，我们没法给您发送短信");
        type(a, R.id.edit_phone, "13900000009");
        clickFor(a, R.id.bt_code, "验证码已发送，请注意查收");
        // Reads the code the backend recorded for that number, as a user would read it from the
        // SMS.
        String code = backend.smsCode("13900000009");

        // 协议链接勾上同意并打开协议页
        a.findViewById(R.id.tv_user_protocol).performClick();
        assertTrue(((CheckBox) a.findViewById(R.id.isAgree)).isChecked());
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("webURL").endsWith("/interface/law.asp"));

        type(a, R.id.edit_code, code);
        // "????" can never match, because the picture code only uses letters and digits.
        type(a, R.id.edit_picture_code, "????");
        clickFor(a, R.id.button_register, "亲，图形验证码输入错误");
        // Reads the shared Captcha object, which holds the text of the last image the activity
        // created.
        type(a, R.id.edit_picture_code, Captcha.getInstance().getCode());
        // Picks a wrong SMS code that differs from the real one whatever the real one is.
        type(a, R.id.edit_code, code.equals("0000") ? "1111" : "0000");
        clickFor(a, R.id.button_register, "验证码错误");
        type(a, R.id.edit_code, code);
        clickFor(a, R.id.button_register, "注册成功");

        JSONObject user = backend.find("users", "loginname", "wangwu");
        // The backend stores the MD5 of the password, so the same plain text is hashed for the
        // comparison.
        assertEquals(Backend.md5("abc123"), user.getString("password"));
        assertEquals("新达广告", user.getString("companyname"));
        assertEquals("13900000009", user.getString("phone"));
        // 同名再注册被拒
        type(a, R.id.edit_phone, "13900000008");
        clickFor(a, R.id.bt_code, "验证码已发送，请注意查收");
        type(a, R.id.edit_code, backend.smsCode("13900000008"));
        clickFor(a, R.id.button_register, "该账号已被注册");
    }

    /**
     * Returns the view of the 我的 fragment among MainActivity's fragments, and fails the test if
     * there is none.
     */
    private static View personPage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PerSon) {
                return f.getView();
            }
        }
        throw new AssertionError("no 我的 page");
    }

    /** 我的页点登录，登录后按清单声明的启动模式回到主页面，我的页显示刚登录的用户 */
    @Test
    public void logsInFromThePersonTabAndMainShowsThatUser() throws Exception {
        // The first MainActivity is kept as a controller so that, in the singleTask case, the
        // login result can be delivered to it.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        first.get().findViewById(R.id.bottom_nav_04).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops activities started so far, so the next intent read is the one from the login
        // button.
        shadowOf(first.get()).clearNextStartedActivities();
        personPage(first.get()).findViewById(R.id.button3).performClick();
        Intent login = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Pausing and stopping models LoginActivity covering MainActivity.
        first.pause().stop();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // Empty fields are refused without any dialog, as the assertNull below checks.
        clickFor(a, R.id.button_login, "请输入账号和密码！");
        assertNull(ShadowDialog.getLatestDialog());
        type(a, R.id.edit_account, "lisi");
        type(a, R.id.edit_password, "wrong");
        clickFor(a, R.id.button_login, "账号或密码错误");
        // A wrong password starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());

        type(a, R.id.edit_password, "654321");
        // 连点两下：两次登录都回来后没有留下进度框
        a.findViewById(R.id.button_login).performClick();
        a.findViewById(R.id.button_login).performClick();
        // Waits until MainActivity has been started and every OkHttp call has finished, because
        // the reply to the second click can come after the first one has already succeeded.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null && MainApplication.okHttpClient.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Every dialog shown during the two logins must be closed once both replies are handled.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = ActivityUtils.getSharedPreferences(a);
        // Login saves the same three keys that AppTestBase.logIn writes.
        assertEquals("3", prefs.getString("userID", ""));
        assertEquals("1", prefs.getString("browseType", ""));
        assertEquals("0", prefs.getString("parentID", ""));

        // 按清单的启动模式交付：singleTask 交给下面运行中的主页面，singleTop（登录页在上）新建一个
        int mode = a.getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode;
        MainActivity main;
        if (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            // newIntent followed by restart and resume models the running MainActivity receiving
            // onNewIntent and coming back to the front.
            main = first.newIntent(next).restart().resume().get();
        } else {
            main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        }
        main.findViewById(R.id.bottom_nav_04).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View person = personPage(main);
        // The name shown on the 我的 page loads from the backend, so the test waits for it.
        waitFor(() -> "李四".equals(((TextView) person.findViewById(R.id.textView)).getText().toString()));
    }

    /** 验证码请求被拒或无网络后按钮恢复可点，倒计时不再改回“N秒后可重发” */
    @Test
    public void failedCodeRequestStopsTheCountdown() {
        // Stores a logged-in user before either activity opens.
        logIn("1", "1", "0");
        // In the first round the backend refuses the number. backend.stop() at the end of that
        // round leaves no server, so the second round gets the no-network toast.
        for (String toast : new String[] {"手机号码不正确", "亲，当前无网络，请稍后再试！"}) {
            for (Class<? extends Activity> c : java.util.Arrays.asList(RegisterActivity.class, EditPassWordActivity.class)) {
                Activity a = Robolectric.buildActivity(c).setup().get();
                type(a, R.id.edit_phone, "1380000000x");
                clickFor(a, R.id.bt_code, toast);
                // Moves the clock on 3 s, so a countdown still running would have changed the
                // button text.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                Button bt = a.findViewById(R.id.bt_code);
                assertEquals("获取验证码", bt.getText().toString());
                assertTrue(bt.isClickable());
            }
            // Stopping here makes every request in the next round fail to connect.
            backend.stop();
        }
    }
}
