package com.valronor.eenterprise.activity.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.picture.PictureOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OrderDetailTest extends AppTestBase {

    private static String text(RecyclerView rv, int row, int id) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOrderAndOpensItsPictures() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        logIn("1", "1", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("recordID", "1003");
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        RecyclerView head = activity.findViewById(R.id.rv_01);
        RecyclerView require = activity.findViewById(R.id.rv_02);
        ImageView icon = activity.findViewById(R.id.iv_icon);

        try { waitFor(() -> { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); return require.getAdapter().getItemCount() == 9 && icon.getDrawable() != null; }); } finally { System.out.println("DBG decor=" + activity.getWindow().getDecorView().getWidth() + "x" + activity.getWindow().getDecorView().getHeight() + " rv1=" + head.getWidth() + "x" + head.getHeight() + " parent=" + ((android.view.View) icon.getParent()).getWidth() + " lr=" + icon.isLayoutRequested() + " att=" + icon.isAttachedToWindow() + " ");System.out.println("DBG " + require.getAdapter().getItemCount() + " " + icon.getDrawable() + " " + icon.getWidth() + "x" + icon.getHeight()); }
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
}
