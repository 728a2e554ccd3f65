/*
 * Small static helpers: opening an activity through ActivityUtils, opening the dialer with the
 * service number, and turning a URI into a file path.
 */
package com.valronor.eenterprise.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ToolUtils {

    // 客服电话
    public static final String SERVICE_PHONE = "4000000000";

    public static void startActivity(Context context, Class<?> cls) {
        ActivityUtils.toNewActivity(context, cls);
    }

    /**
     * 拨打客服电话
     */
    public static void callPhone(Context context) {
        // ACTION_DIAL only puts the number into the dialer, and the user still has to press call,
        // so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SERVICE_PHONE));
        context.startActivity(intent);
    }

    /**
     * 由内容URI取得文件路径，不是内容URI时取其路径
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only the DATA column is asked for. The result is null when the resolver returns no
        // cursor or the cursor has no row.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
