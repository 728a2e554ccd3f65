/*
 * Drives the update prompt that MainActivity shows when the backend reports a newer latestVersion,
 * and the popup that turns a push message into a notification. Each test builds activities with
 * Robolectric and finds the TwoButtonDialog fragment by scanning the fragment manager. It then
 * clicks one of the dialog's buttons and idles the main looper so the click's work runs. Finally
 * it reads the next started intent and each activity's finishing flag.
 */
package com.valronor.eenterprise.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.widget.dialog.TwoButtonDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestBase {

    /** 服务器有新版本时弹出更新对话框，返回其视图 */
    private View updateDialog(MainActivity main) {
        // The dialog may not be there right after setup, so poll until the fragment exists and its
        // view is inflated; calling getView on a null fragment would throw.
        waitFor(() -> dialogOf(main) != null && dialogOf(main).getView() != null);
        View view = dialogOf(main).getView();
        assertEquals("发现更新版本程序，是否更新?", ((TextView) view.findViewById(R.id.tv_message)).getText().toString());
        return view;
    }

    private static Fragment dialogOf(MainActivity main) {
        // Returns the first TwoButtonDialog among the attached fragments, or null when there is
        // none; laterGoesHome relies on the null to show that the dialog was dismissed.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TwoButtonDialog) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void updateNowOpensTheDownloadAndFinishesEveryScreen() throws Exception {
        backend.obj("app").put("latestVersion", "1.2.0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second screen is started so the test can check that updating finishes every open
        // activity, not only the one showing the dialog.
        LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View dialog = updateDialog(main);
        assertEquals("现在更新", ((TextView) dialog.findViewById(R.id.bt_positive)).getText().toString());
        dialog.findViewById(R.id.bt_positive).performClick();
        // Idling runs the work the click posted, so the started intent and the finishing flags can
        // be read afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the path suffix is checked, so the assertion does not depend on the backend's host
        // or port.
        assertTrue(view.getDataString().endsWith("/enterprise_android/apk.asp"));
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void laterGoesHome() throws Exception {
        backend.obj("app").put("latestVersion", "1.2.0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        updateDialog(main).findViewById(R.id.bt_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing later starts a CATEGORY_HOME intent, removes the dialog fragment and leaves
        // MainActivity running.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertNull(dialogOf(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void openedPushPostsItsNotificationAndOpensMain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupPushActivity.class)
                .putExtra("title", "新订单").putExtra("summary", "您有一个新的安装订单");
        PopupPushActivity popup = Robolectric.buildActivity(PopupPushActivity.class, intent).setup().get();
        NotificationManager manager = (NotificationManager) popup.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) throws if nothing was posted, so the popup has to post its notification during
        // setup.
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("新订单", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您有一个新的安装订单", n.extras.getString(Notification.EXTRA_TEXT));
        // After posting, the popup starts MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }
}
