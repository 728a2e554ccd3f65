/*
 * Seeds one published task for user 1 and opens OrderDeliveriedActivity with that user, user type
 * 1 and order EO1, then expects the orderdeliveried2 text to read 2.
 */
package com.valronor.eenterprise.activity.publishtask;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Backend;

public class OrderDeliveriedTest extends AppTestBase {

    @Test
    public void showsHowManyMastersWereTold() {
        // 用户1刚在上海市发布了任务，上海市有两位师傅
        backend.list("publishedTasks").put(Backend.json("id", "1", "userid", "1", "orderNo", "EO1", "city", "上海市", "masterid", ""));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDeliveriedActivity.class)
                .putExtra("userId", "1").putExtra("userIdType", "1").putExtra("orderNo", "EO1");
        OrderDeliveriedActivity activity = Robolectric.buildActivity(OrderDeliveriedActivity.class, intent).setup().get();
        TextView num = activity.findViewById(R.id.orderdeliveried2);

        // The number arrives only after a request, so the test waits for it; the assert after it
        // repeats the same check once the wait has returned.
        waitFor(() -> "2".equals(num.getText().toString()));
        assertEquals("2", num.getText().toString());
    }
}
