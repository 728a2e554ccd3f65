/*
 * Checks the brand statistic screen for user 1 in the current month. It lists four brands and
 * keeps one row per brand when search is pressed twice in a row. It narrows the list to one brand
 * by keyword, and that row opens BrandDetailActivity with the current year, month and brand as
 * string extras.
 */
package com.valronor.eenterprise.activity.installtionstatistic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.installstatistics.BrandDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class InstallationBrandStatisticActivityTest extends AppTestBase {

    @Test
    public void listsTheMonthsBrandsSearchesAndOpensABrand() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstallationBrandStatisticActivity.class)
                .putExtra("userId", "1").putExtra("browseType", "1").putExtra("parentId", "0");
        InstallationBrandStatisticActivity activity =
                Robolectric.buildActivity(InstallationBrandStatisticActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        // 本月用户1的订单有四个品牌
        waitFor(() -> list.getAdapter().getItemCount() == 4);

        // 连按两次查询：每个品牌只列一次
        activity.findViewById(R.id.button_search).performClick();
        activity.findViewById(R.id.button_search).performClick();
        // Both requests have finished before counting, so any rows a second reply added would
        // already be present.
        waitFor(() -> MainApplication.okHttpClient.dispatcher().runningCallsCount() == 0);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(4, list.getAdapter().getItemCount());

        ((EditText) activity.findViewById(R.id.edit_key)).setText("星辰");
        activity.findViewById(R.id.button_search).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        // Each row is itself a TextView, so the child can be cast directly.
        TextView row = (TextView) list.getChildAt(0);
        assertEquals("星辰家居", row.getText().toString());

        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrandDetailActivity.class.getName(), next.getComponent().getClassName());
        Calendar now = Calendar.getInstance();
        // The year and month are compared as strings.
        assertEquals(String.valueOf(now.get(Calendar.YEAR)), next.getStringExtra("selectedYear"));
        // Calendar months are zero based, so one is added to match the extra.
        assertEquals(String.valueOf(now.get(Calendar.MONTH) + 1), next.getStringExtra("selectedMonth"));
        assertEquals("星辰家居", next.getStringExtra("brand"));
    }
}
