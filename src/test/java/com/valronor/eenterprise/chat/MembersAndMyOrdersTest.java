/*
 * Checks the two screens the chat opens. GroupManageActivity lists the group's three members in
 * fixture order, and MyOrderActivity lists user 1's orders. Pressing send on the first order
 * finishes that activity with RESULT_OK and a result intent carrying the task card fields: task
 * name, brand, shop name, address and a detail url. ChatActivityTest feeds the same kind of result
 * intent back to the chat, which posts it as a task card.
 */
package com.valronor.eenterprise.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MembersAndMyOrdersTest extends AppTestBase {

    @Test
    public void listsTheGroupsMembersAndSendsOneOfTheUsersOrders() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupManageActivity.class)
                .putExtra("groupId", "1").putExtra("ownerId", "1").putExtra("userType", "1").putExtra("userId", "1");
        GroupManageActivity group = Robolectric.buildActivity(GroupManageActivity.class, intent).setup().get();
        RecyclerView members = group.findViewById(R.id.recycler_view);
        // The members load asynchronously, so the test waits for three bound rows before reading
        // the first and the third.
        waitFor(() -> members.getChildCount() == 3);
        assertEquals("王经理", ((TextView) members.getChildAt(0).findViewById(R.id.text_friend)).getText().toString());
        assertEquals("赵师傅", ((TextView) members.getChildAt(2).findViewById(R.id.text_friend)).getText().toString());

        intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("userId", "1");
        MyOrderActivity myOrder = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
        RecyclerView orders = myOrder.findViewById(R.id.recycler_view);
        waitFor(() -> orders.getChildCount() > 0);
        assertEquals("门头安装", ((TextView) orders.getChildAt(0).findViewById(R.id.item_text_view_task)).getText().toString());

        // Sending needs no network round trip here: the activity is already finishing when the
        // click returns.
        orders.getChildAt(0).findViewById(R.id.button_send).performClick();
        assertTrue(myOrder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(myOrder).getResultCode());
        Intent card = shadowOf(myOrder).getResultIntent();
        assertEquals("门头安装", card.getStringExtra("taskName"));
        assertEquals("星辰家居", card.getStringExtra("brand"));
        assertEquals("星辰家居滨江店", card.getStringExtra("shopName"));
        assertEquals("上海市黄浦区人民路 88 号", card.getStringExtra("address"));
        // The first row is order 1009, and the card's url ends with that record's p_id.
        assertTrue(card.getStringExtra("url").endsWith("p_id=1009"));
    }
}
