/*
 * Makes a random code from letters and digits and draws it into a bitmap. Each character gets its
 * own random color, boldness, skew and offset, and random lines are drawn over the text. Callers
 * set options with the chained setters on the shared object from getInstance, then call create().
 * getCode() gives the text of the most recent image, so read it after create(); each later
 * create() replaces it. All settings live on that one shared object, so a setter called anywhere
 * changes the next image everywhere.
 */
package com.valronor.eenterprise.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：生成随机字符并画成带干扰线的图片，getCode()返回最近一次生成的验证码。
 */
public class Captcha {

    /**
     * 验证码类型：CHARS为数字和字母混合
     */
    public enum TYPE {
        CHARS
    }

    /**
     * 62 symbols: 10 digits, 26 lower-case and 26 upper-case letters, each picked with equal
     * chance.
     */
    private static final char[] CHARS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
            'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
    };

    private static Captcha captcha;

    private int width;
    private int height;
    private int backgroundColor;
    private int length;
    private int lineNumber;
    private int fontSize;
    // 每个字符的左边距 = basePaddingLeft + 随机(0~rangePaddingLeft)，基线高度同理
    private int basePaddingLeft;
    private int rangePaddingLeft;
    private int basePaddingTop;
    private int rangePaddingTop;

    private String code;
    private Random random = new Random();

    /**
     * The object is made on the first call and reused afterwards, together with whatever settings
     * earlier callers left on it.
     */
    public static Captcha getInstance() {
        if (captcha == null) {
            captcha = new Captcha();
        }
        return captcha;
    }

    /**
     * CHARS是唯一的类型，create()总是用数字和字母
     */
    public Captcha setType(TYPE type) {
        return this;
    }

    public Captcha setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Captcha setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public Captcha setLength(int length) {
        this.length = length;
        return this;
    }

    public Captcha setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
        return this;
    }

    public Captcha setFontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public Captcha setFontPadding(int basePaddingLeft, int rangePaddingLeft, int basePaddingTop, int rangePaddingTop) {
        this.basePaddingLeft = basePaddingLeft;
        this.rangePaddingLeft = rangePaddingLeft;
        this.basePaddingTop = basePaddingTop;
        this.rangePaddingTop = rangePaddingTop;
        return this;
    }

    /**
     * 生成新的验证码并画成图片
     */
    public Bitmap create() {
        StringBuilder builder = new StringBuilder();
        // A length of 0 gives an empty code and an image with only the lines.
        for (int i = 0; i < length; i++) {
            builder.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = builder.toString();

        // Width and height must be positive: createBitmap rejects zero sizes, and
        // random.nextInt(width) below throws for 0.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        // left adds up from one character to the next. Each character starts basePaddingLeft plus
        // 0..rangePaddingLeft to the right of the one before. For example, base 20 and range 10
        // put the first character at 20..30 and the second at 40..60.
        int left = 0;
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(randomColor());
            paint.setFakeBoldText(random.nextBoolean());
            // nextInt(11) gives 0..10, so the skew runs from -0.5 to 0.5 in steps of 0.1; for
            // example, 3 gives -0.2.
            paint.setTextSkewX(random.nextInt(11) / 10f - 0.5f);
            // The +1 makes the range inclusive and lets a range of 0 mean no jitter. A negative
            // range makes nextInt throw.
            left += basePaddingLeft + random.nextInt(rangePaddingLeft + 1);
            // drawText takes y as the text baseline, so top is where the glyphs sit, not their
            // upper edge; basePaddingTop therefore needs to be about fontSize for whole glyphs to
            // show.
            int top = basePaddingTop + random.nextInt(rangePaddingTop + 1);
            canvas.drawText(String.valueOf(code.charAt(i)), left, top, paint);
        }

        // 干扰线
        paint.setFakeBoldText(false);
        paint.setStrokeWidth(3);
        for (int i = 0; i < lineNumber; i++) {
            paint.setColor(randomColor());
            // Both endpoints fall anywhere inside the bitmap. The lines are drawn after the text,
            // so they cross the characters.
            canvas.drawLine(random.nextInt(width), random.nextInt(height),
                    random.nextInt(width), random.nextInt(height), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }

    /**
     * 深色随机颜色，在浅色背景上清晰可读
     */
    private int randomColor() {
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
