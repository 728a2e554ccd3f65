/*
 * Writes a bitmap as a full-quality JPEG to a named file, creating the folder first. It then asks
 * the media scanner to index the file so that it appears in the gallery.
 */
package com.valronor.eenterprise.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureUtils {

    /**
     * 把图片保存到目录，并加入相册
     */
    public static void savePhoto(Bitmap bitmap, String dir, String name, Context context) {
        File folder = new File(dir);
        // The return value is ignored; if creation fails, opening the stream throws and the
        // failure toast is shown.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // Must be called on a thread with a Looper, normally the main thread, because it shows
            // toasts.
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        addImageToGallery(context, file.getAbsolutePath());
        Toast.makeText(context, "已保存到" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
    }

    /**
     * 把图片文件登记到系统相册
     */
    public static void addImageToGallery(Context context, String filePath) {
        MediaScannerConnection.scanFile(context, new String[]{filePath}, new String[]{"image/jpeg"}, null);
    }
}
