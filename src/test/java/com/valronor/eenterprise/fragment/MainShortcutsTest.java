/*
 * Checks the home page's shortcut views. Three of them relaunch MainActivity with a pageType
 * extra, and delivering that intent back through newIntent must switch the pager to the order tab.
 * The two remaining circles open BrandListActivity and TaskReleaseActivity.
 */
package com.valronor.eenterprise.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.viewpager.widget.ViewPager;

import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.MainActivity;
import com.valronor.eenterprise.activity.installstatistics.BrandListActivity;
import com.valronor.eenterprise.activity.task.TaskReleaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainShortcutsTest extends AppTestBase {

    @Test
    public void shortcutsOpenTheOrderTabBrandsAndRelease() throws Exception {
        logIn("1", "1", "0");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.pager);

        // v_01、v_03、v_circle_02 以 pageType 再开 MainActivity；它在最上面，清单的启动模式把 intent
        // 交给运行中的这个（onNewIntent），切到订单页
        assertNotEquals(ActivityInfo.LAUNCH_MULTIPLE, main.getPackageManager()
                .getActivityInfo(new ComponentName(main, MainActivity.class), 0).launchMode);
        for (int id : new int[]{R.id.v_01, R.id.v_03, R.id.v_circle_02}) {
            // The pager is reset to the first page before each shortcut, so landing on index 2
            // shows the shortcut did the switch.
            pager.setCurrentItem(0);
            main.findViewById(id).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            // Robolectric does not route the relaunch itself, so the captured intent is delivered
            // to the running activity by hand, which is what the launch mode checked above leads
            // to on a device.
            controller.newIntent(intent);
            assertEquals(2, pager.getCurrentItem());
        }

        // Returns to the first page before the two shortcuts that open other screens.
        pager.setCurrentItem(0);
        main.findViewById(R.id.v_circle_03).performClick();
        assertEquals(BrandListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.v_circle_01).performClick();
        assertEquals(TaskReleaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
