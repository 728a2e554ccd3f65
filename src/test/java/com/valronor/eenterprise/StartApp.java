/*
 * Renders the app's first screen into a PNG under Robolectric's native graphics. LoadingActivity
 * is started with a launcher intent. Its window's decor view is drawn first, then each showing
 * dialog is drawn on top, centred over a dimmed layer, and the bitmap is written as start.png.
 */
package com.valronor.eenterprise;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.valronor.eenterprise.activity.LoadingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches LoadingActivity as the launcher would, with the backend
 * stand-in running, and writes a PNG of what the screen shows to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        // The condition is true at once, so this idles the main looper once; work posted during
        // startup, such as showing a dialog, is done before drawing.
        waitFor(() -> true);
        View decor = activity.getWindow().getDecorView();
        // The size comes from the qualifiers: 360x640 dp at xhdpi is 2 px per dp, so about
        // 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // A dialog has its own window, so it is not part of the activity's decor view and has
            // to be drawn separately.
            Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                View dialogView = dialog.getWindow().getDecorView();
                canvas.save();
                // The translation centres the dialog. drawColor fills the whole clip whatever the
                // translation, so the dim covers the full screen; alpha 0x99 is 153/255, about
                // 60%.
                canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
                canvas.drawColor(0x99000000);
                dialogView.draw(canvas);
                canvas.restore();
            }
        }
        // The screensDir system property can change the output folder; mkdirs leaves an existing
        // folder as it is.
        File dir = new File(System.getProperty("screensDir", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
