/*
 * Tests UploadPhotoActivity and EditPhotoActivity together. Pictures are added from a gallery
 * result and a camera capture, one is edited with strokes, a colour change and a comment, another
 * is deleted, and the grid is then uploaded to the stub backend. The test builds each
 * EditPhotoActivity itself from the intent UploadPhotoActivity started, and passes its result back
 * by hand with receiveResult. The second test turns the editor's target path into a non-empty
 * directory so that saving fails.
 */
package com.valronor.eenterprise.activity.publishtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.myinstallation.EditPhotoActivity;
import com.valronor.eenterprise.utils.Constants;
import com.valronor.eenterprise.widget.EditImageView;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Constants 的目录在第一次用到时定在当时测试的外部存储下，拍照的 FileProvider 却看当前测试的，所以拍照的测试要先跑
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UploadPhotoTest extends AppTestBase {

    /**
     * Robolectric's native graphics look up their NIO buffer classes once, on first use. Done here
     * on the test thread, before Glide's threads decode the grid's pictures: left to the grid, the
     * lookup now and then failed and aborted the test JVM ("Class not found: java/nio/FloatBuffer").
     */
    @Before
    public void loadNativeBufferClasses() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    @Test
    public void addsEditsAndUploadsEffectPictures() throws Exception {
        // Both permissions are granted before the activity is built, so its camera and storage
        // permission checks succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UploadPhotoActivity.class)
                .putExtra("userId", "1").putExtra("orderNo", "EO9");
        ActivityController<UploadPhotoActivity> controller = Robolectric.buildActivity(UploadPhotoActivity.class, start).setup();
        UploadPhotoActivity activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);

        // 本地（多图）：一张图片和一个不是图片的文件
        chooseAddItem(activity, 1);
        // The gallery intent is consumed only so it can be paired with the result delivered below.
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        LocalMedia picture = new LocalMedia();
        picture.setPath(png("a.png", 40, 30).getPath());
        LocalMedia broken = new LocalMedia();
        // An empty file under a .jpg name, so its name looks like a picture but it holds no image
        // data.
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.jpg");
        new FileOutputStream(text).close();
        broken.setPath(text.getPath());
        // PictureSelector.putIntentResult packs both entries into a result intent in the gallery's
        // format.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(picture, broken))));

        // 拍照：相机把照片写进给它的地址
        chooseAddItem(activity, 0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent carries its output Uri; the test writes a 30 by 40 JPEG under
        // Constants.CAMERA_DIR with the Uri's last path segment as the file name.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(Constants.CAMERA_DIR, output.getLastPathSegment()))) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        controller.pause().resume();
        // The grid then holds three cells in this order: the picture, the empty file and the
        // camera photo.
        waitFor(() -> grid.getChildCount() == 3);
        // The first cell's progress bar is already visible before any upload is started.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.progressbar).getVisibility());

        // 编辑第一张：画一笔，换蓝色，清除，再画，加备注保存
        grid.getChildAt(0).findViewById(R.id.iv_grid).performClick();
        // Clicking a cell starts EditPhotoActivity; the test builds that activity from the same
        // intent and drives it directly.
        Intent editIntent = shadowOf(activity).getNextStartedActivity();
        EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class, editIntent).setup().get();
        EditImageView image = edit.findViewById(R.id.iv_image);
        draw(image);
        edit.findViewById(R.id.bt_set).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(1, EditImageView.index);
        edit.findViewById(R.id.bt_clear).performClick();
        draw(image);
        edit.findViewById(R.id.bt_save).performClick();
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) save.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("门头左侧");
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(edit::isFinishing);
        assertEquals(UploadPhotoActivity.SUCCESS_CODE, shadowOf(edit).getResultCode());
        Intent saved = shadowOf(edit).getResultIntent();
        // The saved file is named after the source with an edit_ prefix: a.png becomes edit_a.png.
        assertTrue(saved.getStringExtra("filepath").endsWith("/edit_a.png"));
        assertEquals("门头左侧", saved.getStringExtra("comment"));
        // The result goes back with the original edit intent as the request, so
        // UploadPhotoActivity can match it.
        shadowOf(activity).receiveResult(editIntent, UploadPhotoActivity.SUCCESS_CODE, saved);

        // 删除拍的那张
        grid.getChildAt(2).findViewById(R.id.iv_grid).performClick();
        Intent deleteIntent = shadowOf(activity).getNextStartedActivity();
        EditPhotoActivity delete = Robolectric.buildActivity(EditPhotoActivity.class, deleteIntent).setup().get();
        delete.findViewById(R.id.bt_delete).performClick();
        // The delete result is forwarded the same way, and the grid shrinks from three cells to
        // two.
        shadowOf(activity).receiveResult(deleteIntent, UploadPhotoActivity.DELETE_CODE, shadowOf(delete).getResultIntent());
        waitFor(() -> grid.getChildCount() == 2);

        // 上传：图片存下，不是图片的留在网格里；没传完时再点一下不再上传
        View upload = activity.findViewById(R.id.button_show_problem);
        upload.performClick();
        // The drag sends a second touch to the button while the first upload is still running; one
        // backend record below shows it started no second upload.
        drag(upload, 10, 10);
        waitFor(() -> "有图片上传失败，请重新尝试".equals(ShadowToast.getTextOfLatestToast()));
        // Waiting until OkHttp has no running calls makes sure every request has finished before
        // the backend records and the button state are read.
        waitFor(() -> grid.getChildCount() == 1 && MainApplication.okHttpClient.dispatcher().runningCallsCount() == 0);
        assertTrue(upload.isEnabled());
        // One record means the edited picture was stored once; the empty file sent nothing.
        assertEquals(1, backend.list("effectPictures").length());
        assertEquals("EO9", backend.list("effectPictures").getJSONObject(0).getString("orderNo"));
    }

    @Test
    public void failedSaveReturnsNoEditedPicture() throws Exception {
        // 要写的文件名被一个非空目录占着，写不进去
        File blocked = new File(Constants.SAVE_DIR, "edit_c.png");
        new File(blocked, "x").mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPhotoActivity.class)
                .putExtra("filepath", png("c.png", 40, 30).getPath()).putExtra("position", 0);
        EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
        edit.findViewById(R.id.bt_save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(edit::isFinishing);
        assertEquals("保存图片失败", ShadowToast.getTextOfLatestToast());
        // On failure the editor finishes with RESULT_CANCELED, so no edited path is returned to
        // the grid.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        // The child is deleted first, because File.delete does not remove a directory that still
        // has entries.
        new File(blocked, "x").delete();
        blocked.delete();
    }

    /**
     * Opens the add menu and taps list item item; the calls above use 0 for the camera and 1 for
     * the gallery.
     */
    private static void chooseAddItem(UploadPhotoActivity activity, int item) {
        shadowOf(activity).clickMenuItem(R.id.add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    /**
     * Writes a blank width by height PNG into the app cache directory and returns its file.
     */
    private static File png(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** 手指在图上划一笔 */
    private static void draw(View view) {
        // All three events share down time t and arrive 10 ms apart, in the order a stroke needs:
        // down at (20,20), one move to (120,150), then up at (200,220).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 220, 0));
    }
}
