/*
 * Tests the order tab inside MainActivity. rows() lays the list out at a fixed size so every row
 * is bound, then reads the last four characters of each order number, which equal the recordID.
 * orderPage() switches to the tab and finds the Order fragment's view. One test covers paging, the
 * two filter rows, search and opening an order; the other changes the filter while a load-more
 * reply is held back and checks that the stale page is dropped.
 */
package com.valronor.eenterprise.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.MainActivity;
import com.valronor.eenterprise.activity.order.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class OrderTest extends AppTestBase {

    /** 列表各行的订单号末四位（即 recordID） */
    public static List<String> rows(RecyclerView rv) {
        // Measuring and laying out forces rows to bind; the 3000 px height must fit every expected
        // row, since a position that is not laid out has no holder and the next line would throw.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            String no = ((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_value)).getText().toString();
            // The last four characters of the number, so a number ending in 1009 yields "1009"; a
            // number shorter than four characters would throw.
            out.add(no.substring(no.length() - 4));
        }
        return out;
    }

    /** 登录后打开订单页 */
    private static View orderPage(MainActivity main) {
        main.findViewById(R.id.bottom_nav_03).performClick();
        // Idling runs the pending fragment transaction so the Order fragment exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Stays null if no Order fragment is attached; otherwise the last one found is returned.
        View page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Order) {
                page = f.getView();
            }
        }
        return page;
    }

    @Test
    public void filtersPagesAndOpensAnOrder() {
        logIn("1", "1", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = orderPage(main);
        RecyclerView rv = page.findViewById(R.id.recyclerView);
        View refresh = page.findViewById(R.id.refreshLayout);
        ViewGroup tag = page.findViewById(R.id.tag);
        ViewGroup tag1 = page.findViewById(R.id.tag1);
        View nothing = page.findViewById(R.id.nothing);

        // 全部未完成的订单，一页五条；上拉加载下一页，下拉刷新回到第一页
        waitFor(() -> rows(rv).equals(asList("1009", "1008", "1007", "1006", "1005")));
        // Dragging the refresh layout from y 500 up to 100 loads the next page, adding 1004 and
        // 1003; dragging down refreshes back to five rows.
        drag(refresh, 500, 100);
        waitFor(() -> rows(rv).equals(asList("1009", "1008", "1007", "1006", "1005", "1004", "1003")));
        drag(refresh, 100, 500);
        waitFor(() -> rows(rv).size() == 5);

        // 待审核 + 已过期；再选三天内则没有订单
        tag.getChildAt(2).performClick();
        waitFor(() -> rows(rv).equals(asList("1009", "1004")));
        tag1.getChildAt(1).performClick();
        waitFor(() -> rows(rv).equals(asList("1004")));
        tag1.getChildAt(3).performClick();
        // The empty result must also show the nothing view.
        waitFor(() -> rows(rv).isEmpty() && nothing.getVisibility() == View.VISIBLE);

        // 全部 + 所有任务，搜索门店名
        tag.getChildAt(0).performClick();
        tag1.getChildAt(0).performClick();
        EditText search = page.findViewById(R.id.et_search);
        search.setText("滨江");
        // The search runs through the keyboard's search action, not a button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(rv).equals(asList("1009", "1004")) && nothing.getVisibility() == View.GONE);

        // Position 1 is order 1004, and its id goes to the detail screen as the recordID extra.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1004", next.getStringExtra("recordID"));
    }

    /** 上拉加载还没回来时换筛选：刷新中不留旧行，旧的一页也不混进新的列表 */
    @Test
    public void aFilterChangeDropsTheEarlierList() {
        logIn("1", "1", "0");
        View page = orderPage(Robolectric.buildActivity(MainActivity.class).setup().get());
        RecyclerView rv = page.findViewById(R.id.recyclerView);
        waitFor(() -> rows(rv).size() == 5);
        // Holding the backend's lock holds back the load-more reply while the filter changes, and
        // the rows are expected to be cleared at once.
        synchronized (backend) {
            drag(page.findViewById(R.id.refreshLayout), 500, 100);
            ((ViewGroup) page.findViewById(R.id.tag)).getChildAt(2).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(asList(), rows(rv));
        }
        // Once the lock is released, both replies arrive; only the filtered rows may remain, with
        // nothing from the earlier page.
        waitFor(() -> MainApplication.okHttpClient.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("1009", "1004"), rows(rv));
    }
}
