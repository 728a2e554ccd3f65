/*
 * Drives PictureOrderActivity for one record. It checks how many cells each of the three picture
 * grids shows, then opens the full-screen viewer from a grid cell and switches that page between
 * original and thumbnail. It then saves the picture to Constants.SAVE_DIR and recreates the
 * activity. The helper cell forces a layout pass on a RecyclerView so that view holders exist
 * before a position is looked up. The test calls it only after waitFor has seen the expected
 * adapter counts, because a layout before the data arrives would leave no holder for that
 * position.
 */
package com.valronor.eenterprise.activity.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.fragment.PictureFullScreen;
import com.valronor.eenterprise.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

public class PictureOrderTest extends AppTestBase {

    /**
     * Returns the image view of the cell at adapter position i. RecyclerView creates holders only
     * during layout, so measure and layout run first, with a 1000 by 1000 box as room for the
     * positions used here. A position with no laid-out holder makes
     * findViewHolderForAdapterPosition return null, and the chained call then throws.
     */
    private static View cell(RecyclerView rv, int i) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        return rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_grid);
    }

    @Test
    public void showsTheGroupsAndSavesAPicture() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureOrderActivity.class).putExtra("recordID", "1003");
        ActivityController<PictureOrderActivity> controller = Robolectric.buildActivity(PictureOrderActivity.class, intent).setup();
        PictureOrderActivity activity = controller.get();
        RecyclerView rv1 = activity.findViewById(R.id.rv_01);
        RecyclerView rv2 = activity.findViewById(R.id.rv_02);
        RecyclerView rv3 = activity.findViewById(R.id.rv_03);

        // 1003 有一张效果图、两张施工照片，没有完工照片：第三组只有一个占位格
        waitFor(() -> rv1.getAdapter().getItemCount() == 1 && rv2.getAdapter().getItemCount() == 2 && rv3.getAdapter().getItemCount() == 1);
        ImageView empty = (ImageView) cell(rv3, 0);
        // The placeholder cell must show the drawable created from R.drawable.order_occupy rather
        // than a loaded picture.
        assertEquals(R.drawable.order_occupy, shadowOf(empty.getDrawable()).getCreatedFromResId());

        // 点第二组的第二张：全屏查看从它开始
        cell(rv2, 1).performClick();
        // The viewer is a dialog fragment added under PictureFullScreen.TAG_NAME, so the test
        // waits until the fragment manager can find that tag before reading it.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(PictureFullScreen.TAG_NAME) != null);
        DialogFragment full = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PictureFullScreen.TAG_NAME);
        ViewPager pager = full.getView().findViewById(R.id.vp_picture);
        // The pager is given an exact 320 by 470 size and laid out so it attaches its page views;
        // without this pass getChildCount below would find no pages to search.
        pager.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 320, 470);
        // The click was on index 1 of the second group, so the pager must open on item 1.
        assertEquals(1, pager.getCurrentItem());
        View page = null;
        // A ViewPager's child order need not match its page order, so the page is found by its
        // position label, which reads 2/2 on the second of two pictures. If no child matches, page
        // stays null and the next findViewById throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((TextView) pager.getChildAt(i).findViewById(R.id.tv_position)).getText().toString().equals("2/2")) {
                page = pager.getChildAt(i);
            }
        }
        // Each click flips the button's label: the first shows the thumbnail label, the second
        // brings back the original label, so two clicks return to the starting state.
        TextView change = page.findViewById(R.id.bt_change);
        change.performClick();
        assertEquals("查看缩略图", change.getText().toString());
        change.performClick();
        assertEquals("查看原图", change.getText().toString());

        // 保存：原图写进 Constants.SAVE_DIR
        page.findViewById(R.id.bt_save).performClick();
        File dir = new File(Constants.SAVE_DIR);
        // The wait ends only when the directory holds exactly one file and that file ends in .jpg,
        // so any file left there by another test keeps the condition false.
        waitFor(() -> dir.list() != null && dir.list().length == 1 && dir.list()[0].endsWith(".jpg"));

        // 旋转后重建的查看框没有图片：不留在屏幕上
        controller.recreate();
        // recreate rebuilds the activity along with its saved fragments; idling the main looper
        // runs the queued work before the fragment manager is asked for the viewer's tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(PictureFullScreen.TAG_NAME));
    }
}
