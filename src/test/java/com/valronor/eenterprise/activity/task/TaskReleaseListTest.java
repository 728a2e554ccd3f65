/*
 * Tests the released-task screens: the rows of TaskReleaseListActivity together with cancel,
 * search, edit and assign, then TaskMasterListActivity leading to PayActivity, and the back row of
 * ResultActivity. The fields c, a and rv hold the controller, activity and list of whatever screen
 * the current test opened. open fills all three, and row and layout read rv, so a test must set rv
 * before it calls them. layout forces a tall layout so the rows under test have holders, answer
 * taps a button in the TwoButtonDialog, and assertNext checks the next started intent and returns
 * it.
 */
package com.valronor.eenterprise.activity.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.pay.PayActivity;
import com.valronor.eenterprise.activity.result.ResultActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TaskReleaseListTest extends AppTestBase {

    private ActivityController<TaskReleaseListActivity> c;
    private TaskReleaseListActivity a;
    private RecyclerView rv;

    @Test
    public void listShowsStatesAndCancelAsksFirst() throws Exception {
        open();
        // The expected state labels for rows 0 to 3 in list order are assign master, assigned,
        // cancelled, then assign master again.
        String[] states = {"指派师傅", "已指派", "已取消", "指派师傅"};
        for (int i = 0; i < states.length; i++) {
            assertEquals(states[i], ((Button) row(i).findViewById(R.id.btState)).getText().toString());
        }
        // Cancel shows on a row awaiting assignment and is gone on an assigned one.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.btCancel).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.btCancel).getVisibility());
        // Each row nests a RecyclerView of label-value lines; for row 0 the first line carries
        // task number 2004.
        RecyclerView lines = row(0).findViewById(R.id.recyclerView);
        assertEquals("任务编号：2004", ((TextView) lines.getChildAt(0).findViewById(R.id.tv_value)).getText().toString());

        // With the list request failing on resume, the cancel below acts on the rows already
        // shown, not on reloaded ones.
        resumeWithFailedRefresh(c, "/Interface/FastOrderList1.asp");
        row(0).findViewById(R.id.btCancel).performClick();
        answer(a, "是否确认取消该任务？", R.id.bt_positive);
        waitFor(() -> "任务已取消".equals(ShadowToast.getTextOfLatestToast()));
        // Cancelling sets OrderState to 1 on the backend record 2004.
        assertEquals("1", backend.find("tasks", "recordID", "2004").getString("OrderState"));
    }

    @Test
    public void searchNarrowsListAndRecycledRowOfAnotherStateOpensNoTask() {
        open();
        // The holder at position 0 is kept so the test can check that RecyclerView reuses it after
        // the search swaps the data.
        RecyclerView.ViewHolder first = rv.findViewHolderForAdapterPosition(0);
        EditText search = a.findViewById(R.id.et_search);
        // The search text is the Xuhui district name, and IME_ACTION_SEARCH runs the search the
        // way the keyboard's search key does; only one task matches.
        search.setText("徐汇");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        layout();
        // the holder of the "0" row now shows 2003 (assigned): its state button opens nothing
        assertSame(first, rv.findViewHolderForAdapterPosition(0));
        assertEquals("已指派", ((Button) row(0).findViewById(R.id.btState)).getText().toString());
        row(0).findViewById(R.id.btState).performClick();
        // An assigned row's state button must start nothing, even though the same holder showed an
        // unassigned row before the search.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void editSavesTaskAndAssignOpensMasters() throws Exception {
        open();
        // Row 3 is task 2001, awaiting assignment: its state button opens the master list and its
        // edit button opens the edit screen, both with recordID 2001.
        row(3).findViewById(R.id.btState).performClick();
        assertNext(a, TaskMasterListActivity.class, "recordID", "2001");
        row(3).findViewById(R.id.btEdit).performClick();
        Intent edit = assertNext(a, TaskReleaseEditActivity.class, "recordID", "2001");
        TaskReleaseEditActivity e = Robolectric.buildActivity(TaskReleaseEditActivity.class, edit).setup().get();
        EditText detail = e.findViewById(R.id.edit_detail);
        // The edit screen loads the task first, so the test waits for the detail field before
        // reading the region text.
        waitFor(() -> detail.getText().toString().equals("世纪大道100号"));
        assertEquals("上海市 上海市 浦东新区", ((TextView) e.findViewById(R.id.tv_city)).getText().toString());
        detail.setText("世纪大道200号 3楼");
        ((EditText) e.findViewById(R.id.edit_money)).setText("900");
        // bt_01 submits the form; afterwards the record holds the new address and price while
        // install type and region keep their loaded values.
        e.findViewById(R.id.bt_01).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject t = backend.find("tasks", "recordID", "2001");
        assertEquals("世纪大道200号 3楼|900|门头招牌|浦东新区", String.join("|", t.getString("ShopAddress"),
                t.getString("InstallPrice"), t.getString("installtype"), t.getString("Region")));
        // The edit updates the record in place, so the tasks list keeps its five records instead
        // of gaining one.
        assertEquals(5, backend.list("tasks").length());
    }

    @Test
    public void chosenMasterOpensPay() {
        logIn("1", "1", "0");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TaskMasterListActivity.class).putExtra("recordID", "2001");
        ActivityController<TaskMasterListActivity> mc = Robolectric.buildActivity(TaskMasterListActivity.class, i).setup();
        TaskMasterListActivity m = mc.get();
        rv = m.findViewById(R.id.recyclerView);
        // Task 2001 has two applicants, and the first line of row 1 names its master.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        layout();
        RecyclerView lines = row(1).findViewById(R.id.recyclerView);
        assertEquals("师傅：钱师傅", ((TextView) lines.getChildAt(0).findViewById(R.id.tv_value)).getText().toString());
        // As in the cancel test, the list request fails on resume, so the rows acted on are the
        // ones already shown.
        resumeWithFailedRefresh(mc, "/Interface_Service/FastOrderApplyList1.asp");
        row(1).findViewById(R.id.btAction).performClick();
        answer(m, "是否确认指派该师傅？", R.id.bt_positive);
        // Confirming opens PayActivity for task 2001 with masterID 502, the applicant of row 1.
        assertEquals("502", assertNext(m, PayActivity.class, "recordID", "2001").getStringExtra("masterID"));
    }

    @Test
    public void resultBackRowOpensReleasedList() {
        // Built without an intent, so ResultActivity starts without extras.
        ResultActivity r = Robolectric.buildActivity(ResultActivity.class).setup().get();
        r.findViewById(R.id.linear_back).performClick();
        // A null key makes assertNext check only the target class.
        assertNext(r, TaskReleaseListActivity.class, null, null);
        assertTrue(r.isFinishing());
    }

    /**
     * Logs in, opens the list and waits for its four tasks before laying them out, so row can
     * reach positions 0 to 3.
     */
    private void open() {
        logIn("1", "1", "0");
        c = Robolectric.buildActivity(TaskReleaseListActivity.class).setup();
        a = c.get();
        rv = a.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        layout();
    }

    /** Brings the screen back to the front with its list request failing; the rows shown stay usable. */
    private void resumeWithFailedRefresh(ActivityController<?> controller, String path) {
        // Until this handler is replaced, requests to path answer 500. Waiting for zero running
        // calls lets the failed refresh finish before the test goes on.
        backend.on(r -> r.status(500, "x"), path);
        controller.pause().resume();
        waitFor(() -> MainApplication.okHttpClient.dispatcher().runningCallsCount() == 0);
        waitFor(() -> true);
    }

    private void layout() {
        // An exact 1080 by 8000 size leaves room for every row of these short lists, so each
        // position gets a holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
    }

    private View row(int position) {
        // Throws NullPointerException when position has no laid-out holder.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Checks the TwoButtonDialog's message and taps one of its buttons. */
    private static void answer(FragmentActivity host, String message, int button) {
        // The first fragment of the host is taken to be the dialog, so the host must hold no other
        // fragment.
        waitFor(() -> !host.getSupportFragmentManager().getFragments().isEmpty());
        View v = host.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(message, ((TextView) v.findViewById(R.id.tv_message)).getText().toString());
        v.findViewById(button).performClick();
        waitFor(() -> true);
    }

    /**
     * Takes the next started intent, checks its target class and, when key is non-null, one string
     * extra, then returns the intent for further checks. If no activity was started, next is null
     * and the class check throws NullPointerException.
     */
    private static Intent assertNext(Activity from, Class<?> to, String key, String value) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        if (key != null) {
            assertEquals(value, next.getStringExtra(key));
        }
        return next;
    }
}
