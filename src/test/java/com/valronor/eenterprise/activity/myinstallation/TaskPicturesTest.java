package com.valronor.eenterprise.activity.myinstallation;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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

import stubs.server.Backend;

public class TaskPicturesTest extends AppTestBase {

    @Test
    public void showsEffectAndFinishedPicturesOfATask() {
        JSONArray finished = new JSONArray().put(Backend.json("file", "p1001_c1.png", "text", "门头"))
                .put(Backend.json("file", "p1001_c2.png", "text", "侧面"));
        backend.list("publishedTasks").put(Backend.json("id", "8", "userid", "1", "orderNo", "EO8", "finishedPictures", finished));
        backend.list("publishedTasks").put(Backend.json("id", "9", "userid", "1", "orderNo", "EO9", "finishedPictures", new JSONArray()));
        backend.list("effectPictures").put(Backend.json("orderNo", "EO8", "userid", "1", "file", "p1001_a1.png"));

        // 效果图：一张，点开全屏查看
        EffectPictureActivity effect = start(EffectPictureActivity.class, "8");
        RecyclerView effectGrid = effect.findViewById(R.id.recycler_view);
        waitFor(() -> effectGrid.getChildCount() == 1);
        effectGrid.getChildAt(0).findViewById(R.id.iv_grid).performClick();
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
        assertEquals(1, pager(done).getCurrentItem());
    }

    private static <T extends BaseActivity> T start(Class<T> type, String taskId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("userId", "1").putExtra("taskId", taskId).putExtra("title", "完工图");
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ViewPager pager(BaseActivity activity) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(PictureFullScreen.TAG_NAME) != null);
        DialogFragment full = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PictureFullScreen.TAG_NAME);
        return full.getView().findViewById(R.id.vp_picture);
    }
}
