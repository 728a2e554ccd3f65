/*
 * Shows a bitmap scaled to fit and centred, and records finger strokes on it in bitmap
 * coordinates, so the strokes stay lined up with the image at any view size. Touch points are
 * mapped back through the inverse of the display matrix. onDraw draws the bitmap and the strokes
 * through the forward matrix, and getBitmap draws the same strokes onto a full-size copy. The
 * static index is shared by every instance and picks the color of the next stroke.
 */
package com.valronor.eenterprise.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 在图片上用手指涂画：红、蓝、绿三种颜色（index 0/1/2）
 */
public class EditImageView extends View {
    /**
     * 当前画笔颜色：0红色，1蓝色，2绿色
     */
    public static int index = 0;
    /**
     * Looked up with index. A value outside 0..2 makes ACTION_DOWN throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN};

    private Bitmap bitmap;//底图
    /**
     * paths and colors are parallel lists: colors.get(i) is the color of paths.get(i). They are
     * added to together on ACTION_DOWN and emptied together in clear().
     */
    private final List<Path> paths = new ArrayList<>();//笔画（底图坐标）
    private final List<Integer> colors = new ArrayList<>();//每一笔的颜色
    private Path currentPath;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();//底图坐标→视图坐标
    private final Matrix inverse = new Matrix();//视图坐标→底图坐标

    public EditImageView(Context context) {
        this(context, null);
    }

    public EditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * 清除所有笔画
     */
    public void clear() {
        paths.clear();
        colors.clear();
        currentPath = null;
        invalidate();
    }

    /**
     * 返回底图加笔画的新图片，由调用者回收
     */
    public Bitmap getBitmap() {
        // setBitmap must have been called first. The copy keeps the bitmap's own size, so strokes
        // stored in bitmap coordinates land where they were drawn on screen.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawPaths(new Canvas(result));
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // Worked out again on every draw and touch, because the view's size can change after
        // setBitmap.
        updateMatrix();
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, null);
        drawPaths(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        updateMatrix();
        float[] point = {event.getX(), event.getY()};
        // Example: a 1000x500 bitmap in a 500x500 view is scaled by 0.5 and moved down by 125, so
        // a touch at (250,250) maps to (500,250).
        inverse.mapPoints(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The path is added at once, so the stroke shows while the finger moves; a plain
                // tap leaves a path with only a moveTo.
                currentPath = new Path();
                currentPath.moveTo(point[0], point[1]);
                paths.add(currentPath);
                colors.add(COLORS[index]);
                break;
            case MotionEvent.ACTION_MOVE:
            // UP adds the last point and then ends the stroke. MOVE or UP with no stroke in
            // progress adds nothing.
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    currentPath.lineTo(point[0], point[1]);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    currentPath = null;
                }
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the following MOVE and UP events also come to this
        // view.
        return true;
    }

    private void drawPaths(Canvas canvas) {
        // The width follows the bitmap's size because strokes are drawn in bitmap coordinates: a
        // 3000 px image gets 20 px, and anything up to 600 px gets the minimum of 4.
        paint.setStrokeWidth(Math.max(4f, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 150f));
        for (int i = 0; i < paths.size(); i++) {
            paint.setColor(colors.get(i));
            canvas.drawPath(paths.get(i), paint);
        }
    }

    /**
     * 底图按比例缩放居中显示
     */
    private void updateMatrix() {
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.invert(inverse);
    }
}
