/*
 * Exercises the task list opened for user 1 and the current month: paging through a
 * SmartRefreshLayout, opening a task, and filtering by a province and city chosen in a
 * NumberPicker dialog. It also checks how a refresh ends when the backend returns no data or
 * cannot be reached. thisMonth builds the launch intent that both tests use, and pullUpUntil
 * repeats load-more calls until a condition holds. find and clickButton walk a dialog's view tree,
 * matching by type or by button text.
 */
package com.valronor.eenterprise.activity.installtionstatistic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.order.OrderDetailActivity;
import com.valronor.eenterprise.utils.DBManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

public class AllTaskActivityTest extends AppTestBase {

    @Test
    public void pagesTasksFiltersByCityAndOpensATask() {
        AllTaskActivity activity = Robolectric.buildActivity(AllTaskActivity.class, thisMonth()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        SmartRefreshLayout refresh = activity.findViewById(R.id.smart_refresh_layout);

        // 本月用户1能看到8个任务，每页5个
        waitFor(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() > 0);
        // The first row opens order 1010, so that record is first in the list.
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1010", detail.getStringExtra("recordID"));

        // 上拉加载下一页，再上拉没有更多
        pullUpUntil(refresh, () -> list.getAdapter().getItemCount() == 8);
        // A further load finds nothing more, and the end condition is the toast rather than the
        // item count.
        pullUpUntil(refresh, () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));

        // 选广东省广州市再搜索：没有数据
        Button city = activity.findViewById(R.id.button_city_select);
        city.performClick();
        // The city picker is a plain dialog; find returns its first NumberPicker in depth-first
        // order, which is the province wheel.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) find(picker.getWindow().getDecorView(), NumberPicker.class)).setValue(4);
        clickButton(picker.getWindow().getDecorView(), "确定");
        // The button shows the province and the city joined by a comma.
        assertEquals("广东省,广州市", city.getText().toString());
        activity.findViewById(R.id.image_view_search).performClick();
        // No tasks match this city, so the empty layout is shown together with a 没有数据 toast.
        waitFor(() -> activity.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefreshWithoutDataOrNetworkEndsAndAProvinceWithoutCitiesCanBeChosen() throws Exception {
        AllTaskActivity activity = Robolectric.buildActivity(AllTaskActivity.class, thisMonth()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        SmartRefreshLayout refresh = activity.findViewById(R.id.smart_refresh_layout);
        waitFor(() -> list.getChildCount() > 0);

        // 下拉刷新没有数据：旧行不再显示
        backend.on(r -> r.gbkText("-1"), "/enterprise_android/orderUnfinishedDetail1.asp");
        refresh.autoRefresh();
        waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        // Two seconds of idle time let the refresh and its animation finish before the rows are
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Zero children shows that the rows from the first load were cleared, not kept.
        assertEquals(0, list.getChildCount());

        // 断网时下拉刷新：刷新结束，还能再拉
        backend.stop();
        refresh.autoRefresh();
        waitFor(() -> "网络连接失败！".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // State None means the refresh has ended, so another pull can start.
        assertEquals(RefreshState.None, refresh.getState());

        // 选一个没有城市的省份
        new DBManager(activity).getDataBase().execSQL("insert into province(code, name) values(?, ?)",
                new Object[]{"990000", "测试省".getBytes("gbk")});
        // The province inserted above has no cities; the wheel's highest value is expected to
        // select it.
        Button city = activity.findViewById(R.id.button_city_select);
        city.performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker provinces = (NumberPicker) find(picker, NumberPicker.class);
        provinces.setValue(provinces.getMaxValue());
        clickButton(picker, "确定");
        // With no city, the text ends in a bare comma.
        assertEquals("测试省,", city.getText().toString());
    }

    private static Intent thisMonth() {
        // The month extra uses the yyyy年M月 pattern, so single-digit months have no leading zero
        // and match the screen's format for the current month.
        return new Intent(RuntimeEnvironment.getApplication(), AllTaskActivity.class)
                .putExtra("userId", "1").putExtra("browseType", "1").putExtra("parentId", "0")
                .putExtra("month", new SimpleDateFormat("yyyy年M月").format(new Date())).putExtra("brand", "");
    }

    /** 上拉加载（上一次加载的动画结束前拉不动），直到条件成立 */
    private static void pullUpUntil(SmartRefreshLayout refresh, BooleanSupplier condition) {
        // Calling autoLoadMore inside the polled condition retries the load on every pass, with
        // 100 milliseconds of looper time each, until the condition holds.
        waitFor(() -> {
            refresh.autoLoadMore();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static View find(View root, Class<?> type) {
        // Returns the root itself if it matches, otherwise the first match in depth-first child
        // order, or null when nothing matches.
        if (type.isInstance(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void clickButton(View root, String text) {
        // Unlike find, this clicks every matching button in the tree, not just the first.
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            clickButton(((ViewGroup) root).getChildAt(i), text);
        }
    }
}
