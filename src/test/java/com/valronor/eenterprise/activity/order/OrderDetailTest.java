/*
 * Tests the order detail screen for record 1003: its header and requirement lists, the brand icon,
 * and the button that opens the order's pictures. It also covers leaving the screen before the
 * backend replies. text lays a list out at a fixed size and reads one text view from a given row.
 */
package com.valronor.eenterprise.activity.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.picture.PictureOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import stubs.server.Backend;

public class OrderDetailTest extends AppTestBase {

    private static String text(RecyclerView rv, int row, int id) {
        // Layout binds the view holders; without it findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOrderAndOpensItsPictures() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("recordID", "1003");
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        RecyclerView head = activity.findViewById(R.id.rv_01);
        RecyclerView require = activity.findViewById(R.id.rv_02);
        // The icon is found by position, as the second child of the header list's parent.
        ImageView icon = (ImageView) ((ViewGroup) head.getParent()).getChildAt(1);

        // Waits for the nine requirement rows and the loaded icon together, since both depend on
        // the reply.
        waitFor(() -> require.getAdapter().getItemCount() == 9 && icon.getDrawable() != null);
        assertEquals(4, head.getAdapter().getItemCount());
        assertEquals("订单号：AZ20241003", text(head, 0, R.id.tv_value));
        assertEquals("状态：不通过", text(head, 3, R.id.tv_value));
        assertEquals("安装类型", text(require, 0, R.id.tv_key));
        assertEquals("门头", text(require, 0, R.id.tv_value));

        activity.findViewById(R.id.bt_picture).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1003", next.getStringExtra("recordID"));
    }

    /** 回复到达前就离开页面：不再给已销毁的页面加载图片 */
    @Test
    public void leavingBeforeTheReplyArrives() {
        CountDownLatch left = new CountDownLatch(1);
        // The reply is held on the latch until the activity is destroyed, and is then sent with an
        // icon URL that would trigger an image load.
        backend.on(r -> {
            left.await();
            r.ok("", Backend.json("listRequire", Backend.json("icon", backend.fileUrl("brand_1.png"))));
        }, "/Interface/orderTaskUnfinishedDetail1.asp");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("recordID", "1003");
        // The screen is set up and destroyed at once, while its request is still waiting.
        Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().destroy();
        left.countDown();
        // Once no calls are running, idling runs whatever the reply posted; the test passes if
        // that work does not throw on the destroyed screen.
        waitFor(() -> MainApplication.okHttpClient.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
