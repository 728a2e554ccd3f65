/*
 * Stamps a caption onto a photo and saves it as a JPEG copy under the camera directory.
 * addTextToRightBottom derives the output name from the source file name, reuses a copy that
 * already exists, and otherwise decodes the source, passes it to addText and compresses the
 * result. addText enlarges an editable copy to the screen width so the sp-sized text looks as it
 * would on screen. It then draws a translucent white box, a fixed marker string and the caption,
 * each outlined in white by drawStroke first, and finally scales the image back down by the
 * inverse factor.
 */
package com.valronor.eenterprise.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 给图片添加文字水印
 *
 */
public class WaterMarkerUtils {


    /**
     * 在右下角添加文字水印，保存为新图片并返回其路径，写不出时返回null
     */
    public static String addTextToRightBottom(Context context, String bitmapUrlPath, String content) {


        // The output is "water_" plus the last path segment, so ".../DCIM/a.jpg" becomes
        // CAMERA_DIR + "/water_a.jpg" and two sources with the same file name share one output.
        String newFilePath = Constants.CAMERA_DIR + "/water_" + bitmapUrlPath.split("/")[bitmapUrlPath.split("/").length - 1];
        File file = new File(newFilePath);
        // An existing output is returned without redrawing, so a different caption never replaces
        // an earlier watermark with the same name.
        if (file.exists()) {
            return newFilePath;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(bitmapUrlPath);
        // Black text, with the box lifted 30 pixels above the bottom edge of the enlarged image.
        bitmap = addText(context, bitmap, content, Color.BLACK, 30, 10);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(newFilePath);
            //将图片压缩到输出流中，100表示不压缩   png无效
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
            // Any failure while opening, writing or closing the file gives null instead of a path.
            return null;
        }

        return newFilePath;
    }

    /**
     * 复制图片，按屏幕宽度放大后将文字添加到图片上，再缩回原尺寸
     */
    public static Bitmap addText(Context context, Bitmap src, String title, int color, int addY, int smallMarkerSize) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap.Config config = src.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        //1、复制到可编辑的bitmap
        Bitmap temp = src.copy(config, true);

        //2、放大
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        // A 1080-pixel screen and a 540-pixel-wide photo give 2.0; a photo wider than the screen
        // gives a factor below 1 and is shrunk.
        float scaleWidht = ((float) widthPixels) / w;    //*1.0,保留小数位精度
        //不需要修改的高度
        float notModifyHeight = 45 * displayMetrics.density;
        float scaleHeight = (heightPixels - notModifyHeight) * 1.0f / h;
        Matrix matrix = new Matrix(); // 创建操作图片用的matrix对象
        // Both axes use the width factor, so the aspect ratio is kept.
        matrix.postScale(scaleWidht, scaleWidht);   // 设置缩放比例

        // 创建新的图片
        temp = Bitmap.createBitmap(temp, 0, 0, w, h, matrix, true);

        //更新大小
        w = temp.getWidth();
        // From here on w and h are the enlarged size, which every position below and the final
        // createBitmap rely on.
        h = temp.getHeight();

        //bitmap负责承载视图
        Canvas canvas = new Canvas(temp);
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(color);
        textPaint.setTextSize(sp2px(context, 12));
        //最小的间距
        int margin = 10;
        // The caption wraps at five sixths of the enlarged width, while the marker layout is
        // exactly as wide as its single line.
        StaticLayout titleLayout = new StaticLayout(title, textPaint, w * 5 / 6, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        StaticLayout smallMarkerLayout = new StaticLayout("E安装", textPaint, (int) Math.ceil(StaticLayout.getDesiredWidth("E安装", textPaint)), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        Paint paint = new Paint();
        paint.setAntiAlias(true);       // 消除锯齿
        paint.setColor(Color.WHITE);    // 背景色
        paint.setAlpha(70);            // 透明度  	   0-255

        // With w = 1080 and a caption 900 wide, the box starts at x = 170, 10 pixels left of the
        // caption, and its bottom sits addY above the image edge.
        Rect src1 = new Rect(w - titleLayout.getWidth() - margin, h - titleLayout.getHeight() - smallMarkerLayout.getHeight() - margin - addY, w, h - addY);
        // 在新画布上画背景
        canvas.drawRect(src1, paint);

        //5、移动视图位置 并且绘制小标志
        canvas.translate(w - titleLayout.getWidth() / 2 - smallMarkerLayout.getWidth() / 2, h - titleLayout.getHeight() - addY - smallMarkerLayout.getHeight());  //小标志
        // The origin is now centred over a caption-wide strip at the right edge, one marker height
        // above the caption, and the outline is drawn before the fill so the fill sits on top.
        drawStroke(context, smallMarkerLayout, canvas);
        smallMarkerLayout.draw(canvas);
        //绘制文字
        canvas.translate((smallMarkerLayout.getWidth() - titleLayout.getWidth()) / 2, smallMarkerLayout.getHeight());
        // The translate is relative: shifting by half the width difference puts the caption's left
        // edge at w minus its width, just inside the box.
        drawStroke(context, titleLayout, canvas);
        titleLayout.draw(canvas);
        canvas.save();
        //缩小
        matrix = new Matrix(); // 创建操作图片用的matrix对象
        float scale = scaleWidht;     //获得图片的缩放比例
        // A factor of 2.0 gives 0.5 here, bringing the image back to roughly its decoded size.
        matrix.postScale(1 / scale, 1 / scale);   // 设置缩放比例
        return Bitmap.createBitmap(temp, 0, 0, w, h, matrix, true);
    }

    /**
     * 画描边
     */
    private static void drawStroke(Context context, StaticLayout layout, Canvas canvas) {
        //勾边，加边框
        TextPaint borderPaint = layout.getPaint();
        // The layout's paint is the TextPaint that addText gave both layouts, so its colour is
        // saved before white overwrites it.
        int textColor = borderPaint.getColor();
        borderPaint.setStyle(Paint.Style.STROKE); // 描边样式
        borderPaint.setTextSize(sp2px(context, 12));
        // A 2sp stroke plus fake bold widens the white outline around each glyph.
        borderPaint.setStrokeWidth(sp2px(context, 2));
        borderPaint.setFakeBoldText(true);    //加粗
        borderPaint.setColor(Color.WHITE); // 描边颜色
        layout.draw(canvas);


        // This restores the caller's text colour as fill, which the caller's following draw then uses.
        borderPaint.setColor(textColor); // 恢复文字颜色
        borderPaint.setStyle(Paint.Style.FILL); // 恢复填充样式
    }


    public static int sp2px(Context mContext, float spValue) {
        // The value is truncated, so 12sp at a scaled density of 3 gives 36.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, mContext.getResources().getDisplayMetrics());
    }
}
