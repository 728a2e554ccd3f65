/*
 * Tests the pay screen for task record 2001. It shows the amount and the order lines, and a first
 * tap on pay stores a prepay id and sends a payment request to the SDK. A second tap is refused
 * with a duplicate order toast, while both the order and the task stay unpaid.
 */
package com.valronor.eenterprise.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTestBase {

    @Test
    public void showsOrderAndPayAsksPrepayOnceThroughTheStandIn() throws Exception {
        logIn("1", "1", "0");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("recordID", "2001").putExtra("masterID", "501");
        PayActivity a = Robolectric.buildActivity(PayActivity.class, i).setup().get();
        TextView money = a.findViewById(R.id.tvMoney);
        // The amount is shown with the 元 suffix once the order reply is handled.
        waitFor(() -> money.getText().toString().equals("780元"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.parent).getVisibility());
        // The backend's first pay order holds the trade number that the screen must show.
        JSONObject order = backend.list("payOrders").getJSONObject(0);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 3000);
        // At 1080 by 3000 pixels the rows are attached children; row 1 holds the trade number and
        // row 5 the install time.
        assertEquals("交易单号：" + order.getString("outTradeNo"), ((TextView) rv.getChildAt(1)).getText().toString());
        assertTrue(((TextView) rv.getChildAt(5)).getText().toString().startsWith("安装时间："));

        // pay.php is reached through MainApplication.okHttpClient: the stand-in opens the prepay order
        Button pay = a.findViewById(R.id.btPay);
        pay.performClick();
        // Waiting for the enabled button as well as the stored prepay id makes sure the tap's
        // handling has finished.
        waitFor(() -> order.optString("prepayID").length() > 0 && pay.isEnabled());
        // the PayReq went to the WeChat OpenSDK, which finds no WeChat app and pays nothing
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.equals("sendReq, req type = 5")));
        pay.performClick();
        waitFor(() -> "重复下单".equals(ShadowToast.getTextOfLatestToast()));
        // Neither the order nor the task is marked as paid.
        assertEquals("0", order.getString("paid"));
        assertEquals("0", backend.find("tasks", "recordID", "2001").getString("paymentState"));
    }
}
