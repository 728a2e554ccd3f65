/*
 * Covers the effect picture and finished picture screens of a task. It checks which pictures each
 * screen shows, that the full screen pager opens at the tapped picture, and the empty state. It
 * also checks how a delayed or broken backend reply is handled. Fixture tasks and pictures are
 * added to the backend lists, and then start launches a screen with a user, a task id and a title.
 * pager waits for the full screen dialog fragment and returns its ViewPager.
 */
package com.valronor.eenterprise.activity.myinstallation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.fragment.PictureFullScreen;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import stubs.server.Backend;

public class TaskPicturesTest extends AppTestBase {

    @Test
    public void showsEffectAndFinishedPicturesOfATask() {
        JSONArray finished = new JSONArray().put(Backend.json("file", "p1001_c1.png", "text", "门头"))
                .put(Backend.json("file", "p1001_c2.png", "text", "侧面"));
        // Task 8 has two finished pictures and one effect picture, linked by orderNo EO8; task 9
        // has neither.
        backend.list("publishedTasks").put(Backend.json("id", "8", "userid", "1", "orderNo", "EO8", "finishedPictures", finished));
        backend.list("publishedTasks").put(Backend.json("id", "9", "userid", "1", "orderNo", "EO9", "finishedPictures", new JSONArray()));
        backend.list("effectPictures").put(Backend.json("orderNo", "EO8", "userid", "1", "file", "p1001_a1.png"));

        // 效果图：一张，点开全屏查看
        EffectPictureActivity effect = start(EffectPictureActivity.class, "8");
        RecyclerView effectGrid = effect.findViewById(R.id.recycler_view);
        waitFor(() -> effectGrid.getChildCount() == 1);
        effectGrid.getChildAt(0).findViewById(R.id.iv_grid).performClick();
        // The pager's page count equals the number of effect pictures, which is one here.
        assertEquals(1, pager(effect).getAdapter().getCount());

        // 没有效果图的任务显示无图片
        EffectPictureActivity none = start(EffectPictureActivity.class, "9");
        waitFor(() -> none.findViewById(R.id.layout_no_pic).getVisibility() == View.VISIBLE);

        // 完工图：标题由调用方给出，点第二张从第二页开始
        FinishedPictureActivity done = start(FinishedPictureActivity.class, "8");
        assertEquals("完工图", ((TextView) done.findViewById(R.id.text_name)).getText().toString());
        RecyclerView doneGrid = done.findViewById(R.id.recycler_view);
        waitFor(() -> doneGrid.getChildCount() == 2);
        doneGrid.getChildAt(1).findViewById(R.id.iv_grid).performClick();
        // Tapping the second grid cell opens the pager at index 1.
        assertEquals(1, pager(done).getCurrentItem());
    }

    @Test
    public void picturesJoinTheGridOnTheMainThreadAndABrokenReplyEndsTheLoading() throws Exception {
        CountDownLatch reply = new CountDownLatch(1);
        // The handler blocks on the latch, so the reply is held back until the test counts it
        // down.
        backend.on(r -> {
            reply.await();
            // Both picture fields name a.png, yet the grid is expected to show a single cell.
            r.json(Backend.json("effectPicSrc", "a.png", "effectPicSrc1", "a.png", "effectDescription", ""));
        }, "/enterprise_android/orderPicture.asp");
        EffectPictureActivity effect = start(EffectPictureActivity.class, "8");
        RecyclerView grid = effect.findViewById(R.id.recycler_view);
        // 回复已到、主线程还没处理时，网格的列表不变
        reply.countDown();
        // Sleeps in 10 ms steps, for up to ten seconds, until the reply's work is queued and the
        // main looper stops being idle.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // The queued work has not run yet, so the adapter must still be empty; adding items from
        // the network thread would make this count nonzero.
        assertEquals(0, grid.getAdapter().getItemCount());
        waitFor(() -> grid.getChildCount() == 1);

        // 回复不是JSON：结束加载并提示
        backend.on(r -> r.status(500, "x"), "/enterprise_android/orderPicture.asp");
        EffectPictureActivity broken = start(EffectPictureActivity.class, "8");
        // The loading layout must be hidden even though parsing failed.
        waitFor(() -> broken.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals("网络错误！", ShadowToast.getTextOfLatestToast());
    }

    private static <T extends BaseActivity> T start(Class<T> type, String taskId) {
        // The title extra is always 完工图, and the finished screen shows it as given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("userId", "1").putExtra("taskId", taskId).putExtra("title", "完工图");
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ViewPager pager(BaseActivity activity) {
        // The full screen viewer is added as a fragment after the click, so the test waits for its
        // tag before reading the pager.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(PictureFullScreen.TAG_NAME) != null);
        DialogFragment full = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PictureFullScreen.TAG_NAME);
        return full.getView().findViewById(R.id.vp_picture);
    }
}
