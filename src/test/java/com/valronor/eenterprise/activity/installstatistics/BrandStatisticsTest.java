/*
 * Walks the brand statistics screens in order: the brand list filtered by month and search text,
 * one brand's order counts per construction state, a paged list of one state's orders, and an
 * order's detail. The helpers lay out a RecyclerView at a fixed size so each row gets a view
 * holder, read one text view per row, and click a row to build the activity its intent names. A
 * second test first lets each of the three screens load rows. It then makes the screen's refresh
 * fail with a server error and taps the rows still shown, passing if nothing throws.
 */
package com.valronor.eenterprise.activity.installstatistics;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.order.OrderDetailActivity;
import com.valronor.eenterprise.fragment.OrderTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.server.Backend;

public class BrandStatisticsTest extends AppTestBase {

    /** 各行 id 为 textId 的文字 */
    private static List<String> texts(RecyclerView rv, int textId) {
        // Measuring and laying out at 1000 by 3000 pixels binds view holders for the rows; without
        // it findViewHolderForAdapterPosition returns null and the cast below throws.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** 点第 row 行，返回打开的页面 */
    private static <T extends Activity> T open(Activity from, RecyclerView rv, int row, Class<T> expected) {
        // The row must already be laid out, as texts does; the started intent is checked by class
        // name and then replayed to build and set up the next screen.
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static void views(View v, Class<?> type, List<View> out) {
        // Collects visible views of the type depth first, in child order, so callers can index the
        // picker wheels by position.
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            out.add(v);
        }
        // The ViewGroup check sits in the loop condition, so a leaf view ends the recursion
        // without a bad cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    @Test
    public void brandsByMonthThenStatesThenOrders() {
        logIn("1", "1", "0");
        for (String id : new String[]{"1001", "1002", "1004", "1009"}) {
            // Four orders are moved into May 2023 so the month filter below has known orders; the
            // expected result for that month is two brands.
            Backend.put(backend.find("orders", "recordID", id), "CreateDate", "2023-05-10");
        }
        BrandListActivity list = Robolectric.buildActivity(BrandListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Before any month is chosen the list shows these four brands in this order.
        waitFor(() -> texts(rv, R.id.tv_title).equals(asList("星辰家居", "蓝海电器", "青松地板", "云朵寝具")));

        // 选 2023 年 5 月
        list.findViewById(R.id.tv_date).performClick();
        // The date picker opens as a dialog, and its decor view is searched for the NumberPicker
        // wheels: index 0 is set as the year and index 1 as the month.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> wheels = new ArrayList<>();
        views(picker, NumberPicker.class, wheels);
        ((NumberPicker) wheels.get(0)).setValue(2023 - 1900);
        ((NumberPicker) wheels.get(1)).setValue(4);
        List<View> buttons = new ArrayList<>();
        views(picker, Button.class, buttons);
        // Every visible button labelled 确定 is clicked; the loop does not stop at the first match.
        for (View b : buttons) {
            if (((Button) b).getText().toString().equals("确定")) {
                b.performClick();
            }
        }
        waitFor(() -> texts(rv, R.id.tv_title).equals(asList("星辰家居", "蓝海电器")));
        // The chosen month is shown zero padded, as 2023年05月.
        assertEquals("2023年05月", ((TextView) list.findViewById(R.id.tv_date)).getText().toString());

        EditText search = list.findViewById(R.id.et_search);
        search.setText("星辰");
        // The search runs from the keyboard's search action on the field, not from a button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> texts(rv, R.id.tv_title).equals(asList("星辰家居")));

        // 品牌详情：该月各施工状态的订单数
        BrandDetailActivity detail = open(list, rv, 0, BrandDetailActivity.class);
        assertEquals("星辰家居2023年5月", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView states = detail.findViewById(R.id.recyclerView);
        // The detail shows one count per state; row 1, with 2 orders, is the pending review state
        // opened next.
        waitFor(() -> texts(states, R.id.tv_num).equals(asList("0", "2", "0", "1")));

        // 待审核的订单，一页一条，上拉加载下一页
        Backend.put(backend.state(), "pageSize", 1);
        BrandOrderListActivity orders = open(detail, states, 1, BrandOrderListActivity.class);
        RecyclerView rows = orders.findViewById(R.id.recyclerView);
        waitFor(() -> OrderTest.rows(rows).equals(asList("1009")));
        // The drag on the refresh layout loads the next page, and the new order is appended after
        // 1009.
        drag(orders.findViewById(R.id.refreshLayout), 500, 100);
        waitFor(() -> OrderTest.rows(rows).equals(asList("1009", "1004")));
        // Opening the second row checks that its recordID is passed on to OrderDetailActivity.
        assertEquals("1004", open(orders, rows, 1, OrderDetailActivity.class).getIntent().getStringExtra("recordID"));
    }

    @Test
    public void rowsLeftAfterAFailedRefreshOpenWithoutACrash() {
        logIn("1", "1", "0");
        // Year and month come from today's date; Calendar.MONTH is zero based, hence the plus one.
        Calendar now = Calendar.getInstance();
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), BrandDetailActivity.class).putExtra("brand", "星辰家居")
                .putExtra("selectedYear", "" + now.get(Calendar.YEAR)).putExtra("selectedMonth", "" + (now.get(Calendar.MONTH) + 1));
        // The order list intent copies the detail intent's extras and adds a state, so all three
        // screens query the same brand and month.
        Intent orders = new Intent(detail).setClass(RuntimeEnvironment.getApplication(), BrandOrderListActivity.class).putExtra("installState", "0");
        // Each screen is paired with the endpoint it loads from, and that endpoint is failed only
        // after the screen's first load succeeded.
        failRefreshThenTapRows(Robolectric.buildActivity(BrandListActivity.class).setup(), "/Interface/brand.asp");
        failRefreshThenTapRows(Robolectric.buildActivity(BrandDetailActivity.class, detail).setup(), "/Interface/BrandProject.asp");
        failRefreshThenTapRows(Robolectric.buildActivity(BrandOrderListActivity.class, orders).setup(), "/Interface/orderUnfinishedDetail1.asp");
    }

    /** 有行之后回到页面，刷新失败，再点还显示着的每一行 */
    private void failRefreshThenTapRows(ActivityController<?> page, String path) {
        RecyclerView rv = page.get().findViewById(R.id.recyclerView);
        // Rows must exist before the failure, because the point is to tap rows left over from the
        // earlier successful load.
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        // From here on, this path answers with status 500.
        backend.on(r -> r.status(500, "x"), path);
        // Pause then resume re-enters the screen, and the refresh on return meets the failing
        // path.
        page.pause().resume();
        // Waiting until translationY is back at zero lets the refresh movement settle before rows
        // are tapped.
        waitFor(() -> rv.getTranslationY() == 0);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        // Clicks go to attached child views rather than adapter positions, so only rows still on
        // screen are tapped; an exception in any click handler fails the test.
        for (int i = 0; i < rv.getChildCount(); i++) {
            rv.getChildAt(i).performClick();
        }
    }
}
