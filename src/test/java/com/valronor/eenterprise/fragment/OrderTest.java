package com.valronor.eenterprise.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.MainActivity;
import com.valronor.eenterprise.activity.order.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class OrderTest extends AppTestBase {

    /** 列表各行的订单号末四位（即 recordID） */
    static List<String> rows(RecyclerView rv) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            String no = ((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_value)).getText().toString();
            out.add(no.substring(no.length() - 4));
        }
        return out;
    }

    /** 手指在 v 上从 fromY 拖到 toY 后松开 */
    static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {fromY, (fromY + toY) / 2, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        }
    }

    static void dump(View v, String ind) {
        System.out.println("DBG " + ind + v + " h=" + v.getHeight() + " mh=" + v.getMeasuredHeight() + " cs=" + v.canScrollVertically(1));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void filtersPagesAndOpensAnOrder() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        logIn("1", "1", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_nav_03).performClick();
        waitFor(() -> true);
        View page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Order) {
                page = f.getView();
            }
        }
        RecyclerView rv = page.findViewById(R.id.recyclerView);
        View refresh = page.findViewById(R.id.refreshLayout);
        ViewGroup tag = page.findViewById(R.id.tag);
        ViewGroup tag1 = page.findViewById(R.id.tag1);
        View nothing = page.findViewById(R.id.nothing);

        waitFor(() -> true);
        System.out.println("DBG count=" + rv.getAdapter().getItemCount() + " " + rv.getAdapter());
        System.out.println("DBG rows=" + rows(rv));
        // 全部未完成的订单，一页五条；上拉加载下一页，下拉刷新回到第一页
        waitFor(() -> rows(rv).equals(asList("1009", "1008", "1007", "1006", "1005")));
        System.out.println("DBG canScroll=" + rv.canScrollVertically(1) + " h=" + rv.getHeight() + " child0=" + ((ViewGroup) refresh).getChildAt(0) + " slop=" + android.view.ViewConfiguration.get(main).getScaledTouchSlop());
        try { for (String n : new String[]{"refreshing","loadingMore","refreshPending","pullMode"}) { java.lang.reflect.Field f = refresh.getClass().getDeclaredField(n); f.setAccessible(true); System.out.println("DBG " + n + "=" + f.get(refresh)); } } catch (Exception e) { throw new RuntimeException(e); }
        try { java.lang.reflect.Method m = refresh.getClass().getDeclaredMethod("canScroll", View.class, int.class); m.setAccessible(true); System.out.println("DBG canScrollDeep=" + m.invoke(null, rv, 1)); java.lang.reflect.Field f = refresh.getClass().getDeclaredField("childView"); f.setAccessible(true); System.out.println("DBG childView=" + f.get(refresh)); } catch (Exception e) { throw new RuntimeException(e); }
        System.out.println("DBG intercept=" + ((ViewGroup) refresh).onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0)) + " " + ((ViewGroup) refresh).onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 300, 0)));
        dump(rv, "");
        drag(refresh, 500, 100);
        System.out.println("DBG after drag ty=" + rv.getTranslationY());
        waitFor(() -> rows(rv).equals(asList("1009", "1008", "1007", "1006", "1005", "1004", "1003")));
        drag(refresh, 100, 500);
        waitFor(() -> rows(rv).size() == 5);

        // 待审核 + 已过期；再选三天内则没有订单
        tag.getChildAt(2).performClick();
        waitFor(() -> rows(rv).equals(asList("1009", "1004")));
        tag1.getChildAt(1).performClick();
        waitFor(() -> rows(rv).equals(asList("1004")));
        tag1.getChildAt(3).performClick();
        waitFor(() -> rows(rv).isEmpty() && nothing.getVisibility() == View.VISIBLE);

        // 全部 + 所有任务，搜索门店名
        tag.getChildAt(0).performClick();
        tag1.getChildAt(0).performClick();
        EditText search = page.findViewById(R.id.et_search);
        search.setText("滨江");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(rv).equals(asList("1009", "1004")) && nothing.getVisibility() == View.GONE);

        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1004", next.getStringExtra("recordID"));
    }
}
