/*
 * Tests LoadingActivity's launch paths. On first launch it shows the protocol dialog, whose links
 * open WebViewActivity and whose confirm button goes on to MainActivity's four tabs. After a
 * rotation there is still one dialog. A stored user skips the dialog and moves on after a delay.
 * The exit button sends the user to the home screen. Robolectric resets app state between tests,
 * so every test except the stored-user one starts as a first launch.
 */
package com.valronor.eenterprise.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class LoadingActivityTest extends AppTestBase {

    /**
     * Idles the main looper so work posted at startup, such as showing the dialog, has happened.
     */
    private LoadingActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View dialogView(LoadingActivity activity) {
        // The protocol dialog is expected to be the only fragment, at index 0; the test fails if
        // it is not showing.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).getDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void firstLaunchShowsProtocolAndConfirmOpensTheTabs() {
        LoadingActivity activity = launch();
        View dialog = dialogView(activity);
        RecyclerView content = dialog.findViewById(R.id.rv_content);
        assertEquals(10, content.getAdapter().getItemCount());
        // The RecyclerView gets no real layout pass here, so it is measured and laid out by hand
        // to create view holders; 4000 px is tall enough for position 0 to be bound.
        content.measure(0, 0);
        content.layout(0, 0, 1000, 4000);
        TextView first = (TextView) content.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_content);
        assertEquals("用户您好，感谢您对E安装平台的信任和支持", first.getText().toString());

        // 《用户协议》《隐私政策》打开各自的页面
        dialog.findViewById(R.id.tv_agreement).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so the read after the next click
        // gets the following activity.
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("用户协议", agreement.getStringExtra("title"));
        dialog.findViewById(R.id.tv_privacy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        assertTrue(privacy.getStringExtra("webURL").endsWith("/android/privacy_policy_02.html"));

        dialog.findViewById(R.id.bt_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirm starts MainActivity and finishes LoadingActivity, as the isFinishing check
        // shows.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Robolectric does not start the next activity by itself, so MainActivity is built from
        // the recorded intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        main.findViewById(R.id.bottom_nav_04).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // bottom_nav_04 selects the fourth page, index 3.
        assertEquals(3, pager.getCurrentItem());
        View person = main.getSupportFragmentManager().getFragments().get(3).getView();
        assertNotNull(person);
        assertTrue(person.isShown());
    }

    /** 协议框显示时旋转：重建后只有一个协议框，同意后进主页面 */
    @Test
    public void protocolAfterARotation() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class, intent).setup();
        // recreate models a configuration change. The fragment manager restores the dialog
        // fragment, so a second dialog added by onCreate would make the count 2.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        LoadingActivity activity = controller.get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        dialogView(activity).findViewById(R.id.bt_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedUserGoesOnToMainByItself() {
        // With a stored user the protocol dialog is not shown, so the fragment list stays empty.
        logIn("1", "1", "0");
        LoadingActivity activity = launch();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        // Moves main-looper time on 2 s, which runs the delayed start of MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitLeavesWithoutError() {
        LoadingActivity activity = launch();
        dialogView(activity).findViewById(R.id.bt_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(activity).getNextStartedActivity();
        // Exit starts the home screen with CATEGORY_HOME and finishes the activity.
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }
}
