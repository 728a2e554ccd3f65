/*
 * Drives the task-release screen and its SMS-notice follow-up against the stub backend, checking
 * results through both the views and the backend's stored task records. Every release test starts
 * with open(), which logs in, builds the activity and waits for the screen's loaders before
 * checking the prefilled contact fields. pick() works the screen's wheel dialogs: it taps a field,
 * sets the NumberPicker wheels that all() finds, and presses the confirm button. The tests cover
 * the order of the release checks, draft saving, the SMS release path, an empty install-type list,
 * and the notice screen leading to payment.
 */
package com.valronor.eenterprise.activity.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.pay.PayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskReleaseTest extends AppTestBase {

    /**
     * Activity under test, assigned by open(); text() and pick() read it, so open() must run first
     * in every release test.
     */
    private TaskReleaseActivity a;

    @Test
    public void releaseChecksFieldsInOrderAndOpensReleasedList() throws Exception {
        open();
        // Both prefilled fields are cleared so the first press fails on the name check rather than
        // further along.
        text(R.id.edit_username).setText("");
        text(R.id.edit_phone).setText("");
        // Expected toasts in the order the release button checks its fields; toasts[i] pairs with
        // fills[i], which supplies exactly the field that toast complains about.
        String[] toasts = {"请输入您的名字！", "请输入您的电话", "请先选择城市", "请选择安装类型！",
                "请输入安装详细地址！", "请输入安装价格（元）！", "请选择安装时间！", "请同意协议！"};
        // Wheel values are indices: the city dialog has three wheels, the install type one, and
        // the date dialog is confirmed with its wheels untouched.
        Runnable[] fills = {
                () -> text(R.id.edit_username).setText("李 经理"),
                () -> text(R.id.edit_phone).setText("13900000009"),
                () -> pick(R.id.tv_city, 1, 1, 1),
                () -> pick(R.id.tv_install_type, 1),
                () -> text(R.id.edit_detail).setText("观前街5号 2楼"),
                () -> text(R.id.edit_money).setText("450"),
                () -> pick(R.id.tv_install_date),
                () -> a.findViewById(R.id.isCheck).performClick()};
        // Each pass presses release, expects the next missing-field toast, then fills that field,
        // so after eight passes every check is met and the press after the loop goes through.
        for (int i = 0; i < toasts.length; i++) {
            a.findViewById(R.id.bt_02).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            fills[i].run();
        }
        // The date dialog was confirmed without moving its wheels, so the field is expected to
        // hold today's date in this format.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("江苏省 苏州市 工业园区", text(R.id.tv_city).getText().toString());
        assertEquals("灯箱广告", text(R.id.tv_install_type).getText().toString());
        assertEquals(today, text(R.id.tv_install_date).getText().toString());
        a.findViewById(R.id.bt_02).performClick();
        // The release reaches the backend before navigating, so the test waits until a start
        // request is queued.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(TaskReleaseListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The fixture list grows to six, and the new record is 2006; Fasttype 2 marks this normal
        // release, against 0 for the draft in the next test.
        assertEquals(6, backend.list("tasks").length());
        JSONObject t = backend.find("tasks", "recordID", "2006");
        assertEquals("李 经理|13900000009|江苏省|苏州市|工业园区|灯箱广告|观前街5号 2楼|450|" + today + "|2",
                String.join("|", t.getString("name"), t.getString("phone"), t.getString("province"), t.getString("city"),
                        t.getString("Region"), t.getString("installtype"), t.getString("ShopAddress"),
                        t.getString("InstallPrice"), t.getString("InstallDate"), t.getString("Fasttype")));
    }

    @Test
    public void draftSavesAsIsAndSmsReleaseSkipsAddressPriceDate() throws Exception {
        open();
        // bt_01 saves a draft without any field checks, so the record keeps the prefilled name and
        // empty type, province and date, with Fasttype 0.
        a.findViewById(R.id.bt_01).performClick();
        waitFor(() -> "草稿已保存".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject draft = backend.find("tasks", "recordID", "2006");
        assertEquals("王经理||||0", String.join("|", draft.getString("name"), draft.getString("installtype"),
                draft.getString("province"), draft.getString("InstallDate"), draft.getString("Fasttype")));

        pick(R.id.tv_city, 0, 0, 2);
        pick(R.id.tv_install_type, 3);
        // The SMS release still requires the agreement, but only city and type were set here, so
        // address, price and date are not checked on this path.
        a.findViewById(R.id.bt_03).performClick();
        assertEquals("请同意协议！", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.isCheck).performClick();
        a.findViewById(R.id.bt_03).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TaskMessageActivity.class.getName(), next.getComponent().getClassName());
        // The SMS release creates a new record, 2007, instead of updating draft 2006, and hands
        // its id to the message screen.
        assertEquals("2007", next.getStringExtra("recordID"));
        assertEquals("浦东新区", backend.find("tasks", "recordID", "2007").getString("Region"));
    }

    @Test
    public void installTypePickerWithNoTypesLoadedPicksNothing() {
        // The install-type loader answers HTTP 500, so the dialog has no entries and confirming it
        // must leave the field empty.
        backend.on(r -> r.status(500, "x"), "/Interface/installTypeSelect.asp");
        open();
        pick(R.id.tv_install_type);
        assertEquals("", text(R.id.tv_install_type).getText().toString());
    }

    @Test
    public void smsNoticeRecordsChoiceAndOpensPay() throws Exception {
        logIn("1", "1", "0");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TaskMessageActivity.class).putExtra("recordID", "2001");
        TaskMessageActivity m = Robolectric.buildActivity(TaskMessageActivity.class, i).setup().get();
        Button bt03 = m.findViewById(R.id.bt03);
        // The button labels, prices included, come from the backend, so the test waits for bt03's
        // label before reading bt01's.
        waitFor(() -> bt03.getText().toString().equals("通知全城师傅（20元）"));
        assertEquals("通知附近10位师傅（5元）", ((Button) m.findViewById(R.id.bt01)).getText().toString());
        bt03.performClick();
        waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2001", next.getStringExtra("recordID"));
        // The broadcast choice carries an empty masterID, and the backend records smsType 3 for
        // bt03.
        assertEquals("", next.getStringExtra("masterID"));
        assertEquals("3", backend.find("tasks", "recordID", "2001").getString("smsType"));
    }

    /**
     * Logs in as user 1 and builds the activity through resume, which starts the loaders.
     */
    private void open() {
        logIn("1", "1", "0");
        a = Robolectric.buildActivity(TaskReleaseActivity.class).setup().get();
        // the three loaders have answered and their replies have been handled
        waitFor(() -> MainApplication.okHttpClient.dispatcher().runningCallsCount() == 0 && a.findViewById(R.id.tv_city).hasOnClickListeners());
        waitFor(() -> true);
        assertEquals("13800000001", text(R.id.edit_phone).getText().toString());
        assertEquals("王经理", text(R.id.edit_username).getText().toString());
    }

    private TextView text(int id) {
        return a.findViewById(id);
    }

    /** Taps the field, sets the picker's wheels in order and confirms. */
    private void pick(int field, int... values) {
        a.findViewById(field).performClick();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Wheels come back in layout order, and values[i] goes to the i-th one; with no values
        // every wheel keeps its initial position.
        List<View> wheels = all(root, NumberPicker.class);
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) wheels.get(i)).setValue(values[i]);
        }
        // Clicks every button labelled with the confirm text; if none matches, the dialog stays
        // open.
        for (View b : all(root, Button.class)) {
            if (((Button) b).getText().toString().equals("确定")) {
                b.performClick();
            }
        }
    }

    /**
     * Depth-first pre-order walk: the view itself first, then each child's subtree in turn. A view
     * that is not a ViewGroup ends the loop at once.
     */
    private static List<View> all(View v, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(v)) {
            found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }
}
