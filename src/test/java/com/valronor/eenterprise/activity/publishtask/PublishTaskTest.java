/*
 * Tests PublishTaskFragment hosted in a bare AppCompatActivity. add attaches the fragment with
 * user arguments, and fill drives the date, address, type, price and shop fields, some through
 * dialogs, before submit is pressed. The first test follows a successful publish through to the
 * stored task, the push record and the next activity. The second fails the prefill request and
 * holds back the publish reply until the fragment has been removed, then checks that nothing was
 * started. click, find and findAll walk a dialog's view tree by type, because the dialog buttons
 * are located by their label.
 */
package com.valronor.eenterprise.activity.publishtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

public class PublishTaskTest extends AppTestBase {

    @Test
    public void publishesATaskAndOpensTheDeliveredScreen() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // add commits with commitNow, so getView already returns the fragment's view here.
        View view = add(host).getView();

        // 联系人、电话由服务器预填
        EditText contact = view.findViewById(R.id.onecontact_et_in_orderdelivery);
        EditText phone = view.findViewById(R.id.twophone_et_in_orderdelivery);
        // Contact and phone are filled from a server response, so the test waits on the contact
        // field before reading the phone.
        waitFor(() -> "王经理".equals(contact.getText().toString()));
        assertEquals("13800000001", phone.getText().toString());
        fill(view);

        // 电话格式不对时不提交
        phone.setText("12345");
        view.findViewById(R.id.submit_bt_in_orderdelivery).performClick();
        assertEquals("请输入11位正确电话", ShadowToast.getTextOfLatestToast());

        phone.setText("13800000001");
        view.findViewById(R.id.submit_bt_in_orderdelivery).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);

        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(OrderDeliveriedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("userId"));
        assertEquals("1", next.getStringExtra("userIdType"));
        // After starting the next screen the host itself must be finishing.
        assertTrue(host.isFinishing());
        // The stored task carries the city, install type and shop name from fill; the install type
        // checked here follows from spinner selection 1.
        JSONObject task = backend.list("publishedTasks").getJSONObject(0);
        assertEquals("上海市", task.getString("city"));
        assertEquals("POP安装", task.getString("installtype"));
        assertEquals("南京路店", task.getString("ShopName"));
        // The push record is written separately from the task, so it gets its own wait before its
        // count field is checked for 2.
        waitFor(() -> backend.list("pushes").length() == 1);
        assertEquals("2", backend.list("pushes").getJSONObject(0).getString("count"));
    }

    @Test
    public void failedPrefillIsToldAndASubmitAnsweredAfterLeavingOpensNothing() throws Exception {
        // Until this handler is replaced, OrderDelivery.asp answers 500, so the prefill fails with
        // the server-failure toast and contact and phone are typed by hand below.
        backend.on(r -> r.status(500, "x"), "/enterprise_android/OrderDelivery.asp");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PublishTaskFragment fragment = add(host);
        View view = fragment.getView();
        waitFor(() -> "请求服务器失败".equals(ShadowToast.getTextOfLatestToast()));
        fill(view);
        ((EditText) view.findViewById(R.id.onecontact_et_in_orderdelivery)).setText("王经理");
        ((EditText) view.findViewById(R.id.twophone_et_in_orderdelivery)).setText("19900000001");

        // 发布的回复在用户离开本页后才到
        CountDownLatch left = new CountDownLatch(1);
        // This handler blocks on the latch, so the publish reply can be sent only after countDown
        // below, which runs once the fragment has been removed; the reply is then the GBK text ok.
        backend.on(r -> { left.await(); r.gbkText("ok"); }, "/enterprise_android/OrderDelivery.asp");
        view.findViewById(R.id.submit_bt_in_orderdelivery).performClick();
        // commitNow removes the fragment while its publish request is still waiting on the latch.
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        left.countDown();
        // The push record shows the work after the reply still ran; the checks after it confirm
        // that this work neither started an activity nor finished the host.
        waitFor(() -> backend.list("pushes").length() == 1);
        waitFor(() -> true);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertFalse(host.isFinishing());
    }

    /**
     * Creates the fragment with userid 1, useridtype 1 and masterType 0 and attaches it to the
     * host's content view.
     */
    private static PublishTaskFragment add(AppCompatActivity host) {
        PublishTaskFragment fragment = new PublishTaskFragment();
        Bundle args = new Bundle();
        args.putString("userid", "1");
        args.putString("useridtype", "1");
        args.putString("masterType", "0");
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** 填好日期、地址、类型、价格和补充信息 */
    private static void fill(View view) {
        // 日期：选择器里按确定
        TextView date = view.findViewById(R.id.threedate_tv_in_orderdelivery);
        // The date dialog is confirmed with its default value, so only the format is checked
        // (four-digit year, then two-digit month and day), not a particular date.
        date.performClick();
        click(ShadowDialog.getLatestDialog(), "确定");
        assertTrue(date.getText().toString().matches("\\d{4}年\\d{2}月\\d{2}日"));

        // 地址：选上海市，不填详细地址不能确定
        Button address = view.findViewById(R.id.fiveaddress_bt_in_orderdelivery);
        address.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The first NumberPicker in depth-first order is set to 2; the assert further down shows
        // that this selects Shanghai for both region names.
        find(picker.getWindow().getDecorView(), NumberPicker.class).setValue(2);
        click(picker, "确定");
        // Confirming with no detail address shows the prompt toast and keeps the dialog open, so
        // the same picker is filled in and confirmed again.
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        ((EditText) picker.findViewById(R.id.editText)).setText("世纪大道100号");
        click(picker, "确定");
        // The button text joins the two region names and the detail address with commas.
        assertEquals("上海市,上海市,世纪大道100号", address.getText().toString());

        ((Spinner) view.findViewById(R.id.fourtype_sp_in_orderdelivery)).setSelection(1);
        ((EditText) view.findViewById(R.id.sixmoney_et_in_orderdelivery)).setText("500");
        ((EditText) view.findViewById(R.id.company)).setText("华东装饰");
        ((EditText) view.findViewById(R.id.brandName)).setText("好味道");
        ((EditText) view.findViewById(R.id.shopName)).setText("南京路店");
    }

    /**
     * Clicks the first button, in depth-first order under the decor view, whose text equals text.
     * If no button matches, it fails the test with an AssertionError naming the label.
     */
    private static void click(Dialog dialog, String text) {
        for (Button button : findAll(dialog.getWindow().getDecorView(), Button.class)) {
            if (text.equals(button.getText().toString())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Returns the first match in findAll's order; when nothing matches, get(0) throws
     * IndexOutOfBoundsException.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        return findAll(root, type).get(0);
    }

    /**
     * Collects root and every descendant that is an instance of type in pre-order: each node comes
     * before its children, and children come in index order.
     */
    private static <T extends View> java.util.List<T> findAll(View root, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
