package com.valronor.eenterprise.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
    public void shortcutsOpenTheOrderTabBrandsAndRelease() {
        logIn("1", "1", "0");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.pager);

        // v_01、v_03、v_circle_02 以 pageType 再开 MainActivity（singleTask），onNewIntent 切到订单页
        for (int id : new int[]{R.id.v_01, R.id.v_03, R.id.v_circle_02}) {
            pager.setCurrentItem(0);
            main.findViewById(id).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            controller.newIntent(intent);
            assertEquals(2, pager.getCurrentItem());
        }

        pager.setCurrentItem(0);
        main.findViewById(R.id.v_circle_03).performClick();
        assertEquals(BrandListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.v_circle_01).performClick();
        assertEquals(TaskReleaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
