/*
 * Exercises HistoryPublishedAssignActivity against the stub Backend. Each test seeds a published
 * task with id 7 and order number EO7, and open starts the screen with matching extras. The master
 * list is then checked, refreshed with a pull gesture and used to assign the task. The task
 * JSONObject put into the backend list is the same instance the test keeps, so editing it between
 * clicks changes the record the next request sees. The second test stops the backend and checks
 * that a failed refresh leaves the rows already loaded.
 */
package com.valronor.eenterprise.activity.publishtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.Backend;

public class HistoryPublishedAssignTest extends AppTestBase {

    @Test
    public void listsMastersRefreshesAndAssigns() throws Exception {
        // Kept in a local so the test can change masterid later and read back the id the backend
        // writes into this same object.
        JSONObject task = Backend.json("id", "7", "userid", "1", "orderNo", "EO7", "city", "上海市", "masterid", "");
        backend.list("publishedTasks").put(task);
        HistoryPublishedAssignActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The title line comes from the name extra passed by open, behind a task-name prefix.
        assertEquals("任务名称：门头安装", ((TextView) activity.findViewById(R.id.text_task_name)).getText().toString());

        // 上海市的两位师傅
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("赵师傅", ((TextView) list.getChildAt(0).findViewById(R.id.text_master_name)).getText().toString());

        // 新来一位上海的师傅，下拉刷新后出现
        backend.list("masters").put(Backend.json("masterid", "504", "name", "李师傅", "phone", "13900000504", "city", "上海市 静安区"));
        // The new master's city carries a district after the city name, yet the refresh must still
        // list the master, raising the row count from 2 to 3.
        pullDown(activity.findViewById(R.id.smart_refresh_layout));
        waitFor(() -> list.getChildCount() == 3);

        // 任务已被别人指派时失败，留在本页
        task.put("masterid", "501");
        list.getChildAt(2).findViewById(R.id.button_assign).performClick();
        waitFor(() -> "指派失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!activity.isFinishing());

        // Clearing masterid lets the same row's assign succeed: the activity finishes and the
        // backend records 504, the id of the master in row 2.
        task.put("masterid", "");
        list.getChildAt(2).findViewById(R.id.button_assign).performClick();
        waitFor(activity::isFinishing);
        assertEquals("504", task.getString("masterid"));
    }

    @Test
    public void rowsStayAfterAFailedRefresh() {
        backend.list("publishedTasks").put(Backend.json("id", "7", "userid", "1", "orderNo", "EO7", "city", "上海市", "masterid", ""));
        // Twenty masters, numbered 10 through 29, make the list longer than the screen, so the
        // last row appears only after scrolling.
        for (int i = 10; i < 30; i++) {
            backend.list("masters").put(Backend.json("masterid", "6" + i, "name", "师傅" + i, "phone", "139000006" + i, "city", "上海市"));
        }
        HistoryPublishedAssignActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0);
        // With the backend stopped, the refresh request cannot connect and the connection-failure
        // toast is shown.
        backend.stop();
        pullDown(activity.findViewById(R.id.smart_refresh_layout));
        waitFor(() -> "连接到服务器失败".equals(ShadowToast.getTextOfLatestToast()));
        // Scrolling 5000 pixels down brings the end of the list into view; a last child showing
        // master 29 proves the failed refresh did not clear the earlier rows.
        list.scrollBy(0, 5000);
        assertEquals("师傅29", ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.text_master_name)).getText().toString());
    }

    /**
     * Starts the activity with id and order number matching the seeded task, plus the name, type,
     * brand and address extras. setup carries it through create, start and resume.
     */
    private static HistoryPublishedAssignActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryPublishedAssignActivity.class)
                .putExtra("id", "7").putExtra("orderno", "EO7").putExtra("name", "门头安装")
                .putExtra("type", "户外广告类").putExtra("brand", "好味道").putExtra("address", "上海市世纪大道100号");
        return Robolectric.buildActivity(HistoryPublishedAssignActivity.class, intent).setup().get();
    }

    /** 手指在列表上向下拉再松开 */
    private static void pullDown(View view) {
        // drag is given a start of 100 and an end of 700 on the view. The main looper is then run
        // forward two seconds of simulated time so that work posted with delays during the gesture
        // gets to run.
        drag(view, 100, 700);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
