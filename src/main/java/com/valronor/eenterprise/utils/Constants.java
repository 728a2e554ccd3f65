/*
 * Builds two image directory paths under external storage once, when the class loads, and reads
 * the app's version name.
 */
package com.valronor.eenterprise.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

public class Constants {

    // 保存图片的目录
    public static final String SAVE_DIR = Environment.getExternalStorageDirectory() + "/eenterprise/save";
    // 拍照图片的目录
    public static final String CAMERA_DIR = Environment.getExternalStorageDirectory() + "/eenterprise/camera";

    /**
     * 应用的版本名
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string when the package cannot be found, so callers never see this
            // exception.
            return "";
        }
    }
}
