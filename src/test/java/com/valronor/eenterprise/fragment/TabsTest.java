/*
 * Tests MainActivity's four bottom tabs. open() builds the activity, taps a tab, runs the fragment
 * transaction and returns the matching fragment's view, keeping the controller so tests can replay
 * pause and resume after logging in or out. started() asserts which screen was launched next, and
 * pull() scrolls a list to one end and drags its parent refresh layout. The tests cover the home
 * page before and after login, a failed home request, a profile reply handled after the activity
 * is destroyed, paging and refreshing notices, and the profile page's rows and logout.
 */
package com.valronor.eenterprise.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.LoginActivity;
import com.valronor.eenterprise.activity.MainActivity;
import com.valronor.eenterprise.activity.RegisterActivity;
import com.valronor.eenterprise.activity.person.EditPassWordActivity;
import com.valronor.eenterprise.activity.result.ResultCallActivity;
import com.valronor.eenterprise.activity.webview.WebViewActivity;
import com.valronor.eenterprise.utils.ActivityUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TabsTest extends AppTestBase {

    /**
     * Set by open(); pause().resume() on it makes the pages redo their resume work after the login
     * state changes.
     */
    private ActivityController<MainActivity> controller;

    /** 打开主页面并点底部的一个标签，返回该页 */
    private View open(int tab, Class<? extends Fragment> page) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + page);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity a, Class<?> screen) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** 把列表滚到一端，在外面的刷新布局上拖动 dy 后松手：正数到顶下拉刷新，负数到底上拉加载更多 */
    private static void pull(RecyclerView list, float dy) {
        // A positive dy goes to the first row so the drag refreshes; a negative dy goes to the
        // last row so it loads more.
        list.scrollToPosition(dy > 0 ? 0 : list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The list's parent is taken to be the refresh layout, and the drag starts from its
        // vertical middle.
        View layout = (View) list.getParent();
        float y = layout.getHeight() / 2f;
        drag(layout, y, y + dy);
    }

    @Test
    public void homeShowsCountersAndNewestNotices() throws Exception {
        // The page is opened before any login, so the counters and notices are not loaded yet.
        View page = open(R.id.bottom_nav_01, Main.class);
        assertEquals("暂无信息", text(page, R.id.textView7));
        page.findViewById(R.id.v_circle_02).performClick();
        assertEquals("您还未登录，请先登录！", ShadowToast.getTextOfLatestToast());
        started(controller.get(), LoginActivity.class);

        // 登录后回到首页：最新两条公告，第二条没有详情页
        backend.find("notices", "recordID", "6").put("url", "");
        logIn("1", "1", "0");
        // Logging in does not touch the open page; the pause and resume makes it load the counters
        // and notices.
        controller.pause().resume();
        waitFor(() -> text(page, R.id.tv_num_01).equals("4"));
        assertEquals("2", text(page, R.id.tv_num_02));
        assertEquals("客服电话变更", text(page, R.id.textView7));
        assertEquals("安全施工提醒", text(page, R.id.textView9));
        page.findViewById(R.id.v_new_01).performClick();
        Intent web = started(controller.get(), WebViewActivity.class);
        assertEquals(backend.url("/Interface/NoticeDetail.asp?recordID=7"), web.getStringExtra("webURL"));
        page.findViewById(R.id.v_new_02).performClick();
        assertEquals("暂无信息！", ShadowToast.getTextOfLatestToast());
    }

    /** 登录后首页的请求出错：两个公告位仍提示暂无信息 */
    @Test
    public void homeSlotsAfterAFailedRequest() {
        // The home request fails with HTTP 500, so both notice slots must still answer with the
        // no-data toast.
        backend.on(r -> r.status(500, "x"), "/Interface/mainview1.asp");
        logIn("1", "1", "0");
        View page = open(R.id.bottom_nav_01, Main.class);
        waitFor(() -> MainApplication.okHttpClient.dispatcher().runningCallsCount() == 0);
        // Idling after the call finishes makes the failure reply handled before the slots are
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.v_new_01, R.id.v_new_02}) {
            page.findViewById(id).performClick();
            assertEquals("暂无信息！", ShadowToast.getTextOfLatestToast());
        }
    }

    /** 我的页的回复在主页面关掉后才处理：不提示也不崩 */
    @Test
    public void profileReplyAfterTheTabsAreGone() throws Exception {
        // The stub delays 300 ms and then fails, so the reply is still waiting on the main looper
        // when the activity is destroyed.
        backend.on(r -> {
            Thread.sleep(300);
            r.fail("用户不存在");
        }, "/Interface_App/personaldata1.asp");
        logIn("1", "1", "0");
        open(R.id.bottom_nav_04, PerSon.class);
        // Sleeping instead of idling lets the call finish without running its callback on the main
        // thread.
        while (MainApplication.okHttpClient.dispatcher().runningCallsCount() > 0) {
            Thread.sleep(10);
        }
        controller.pause().stop().destroy();
        // Running the callback only after destroy checks that it neither toasts nor throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noticesPageRefreshAndOpen() throws Exception {
        View page = open(R.id.bottom_nav_02, Notice.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The first page holds five notices; loading more gives seven, and refreshing returns to
        // five.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        pull(list, -300);
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        pull(list, 300);
        waitFor(() -> list.getAdapter().getItemCount() == 5);

        // Lays the list out so positions 0 and 1 have bound holders.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("客服电话变更", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_title));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent web = started(controller.get(), WebViewActivity.class);
        assertEquals(backend.url("/Interface/NoticeDetail.asp?recordID=6"), web.getStringExtra("webURL"));
        // 下拉刷新还没回来时点同一行：仍打开它
        synchronized (backend) {
            pull(list, 300);
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
        }
        assertEquals(web.getStringExtra("webURL"), started(controller.get(), WebViewActivity.class).getStringExtra("webURL"));
        waitFor(() -> MainApplication.okHttpClient.dispatcher().runningCallsCount() == 0);

        // An empty notices array makes the next refresh show the nothing view with zero items.
        backend.state().put("notices", new JSONArray());
        pull(list, 300);
        waitFor(() -> page.findViewById(R.id.nothing).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void profileShowsTheUserAndItsRows() {
        logIn("1", "1", "0");
        View page = open(R.id.bottom_nav_04, PerSon.class);
        waitFor(() -> text(page, R.id.textView).equals("王经理"));
        assertEquals("华东装饰工程有限公司", text(page, R.id.textView3));
        MainActivity main = controller.get();
        page.findViewById(R.id.view5).performClick();
        started(main, EditPassWordActivity.class);

        page.findViewById(R.id.view7).performClick();
        Intent agreement = started(main, WebViewActivity.class);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, agreement).setup().get();
        assertEquals("用户协议", text(web.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("http://www.app.example/interface_App/law.asp", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        page.findViewById(R.id.view9).performClick();
        ResultCallActivity call = Robolectric.buildActivity(ResultCallActivity.class, started(main, ResultCallActivity.class)).setup().get();
        call.findViewById(R.id.bt_call).performClick();
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // 退出登录：清空 userID，打开登录页；回来时显示登录、注册
        page.findViewById(R.id.button).performClick();
        // The default "x" tells an emptied userID apart from a missing key.
        assertEquals("", ActivityUtils.getSharedPreferences(main).getString("userID", "x"));
        started(main, LoginActivity.class);
        controller.pause().resume();
        // After logout the resumed page shows button3, hides button2, and button4 opens
        // registration.
        assertEquals(View.VISIBLE, page.findViewById(R.id.button3).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.button2).getVisibility());
        page.findViewById(R.id.button4).performClick();
        started(main, RegisterActivity.class);

        // 在别的页面以另一个用户登录，回到我的页：显示这个用户
        logIn("3", "1", "0");
        controller.pause().resume();
        waitFor(() -> text(page, R.id.textView).equals("李四"));
    }
}
