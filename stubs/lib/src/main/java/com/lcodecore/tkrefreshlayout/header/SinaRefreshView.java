// Stand-in for the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout), written for this
// app: only the members the app calls.
package com.lcodecore.tkrefreshlayout.header;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 刷新头：一行文字提示下拉、释放、正在刷新三种状态。
 */
public class SinaRefreshView extends FrameLayout {
    private final TextView tvState;

    public SinaRefreshView(Context context) {
        this(context, null);
    }

    public SinaRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tvState = new TextView(context);
        tvState.setTextColor(Color.DKGRAY);
        tvState.setTextSize(14);
        tvState.setGravity(Gravity.CENTER);
        addView(tvState, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        reset();
    }

    /**
     * 下拉中：fraction 为下拉距离与刷新头高度之比，达到 1 即可释放刷新
     */
    public void onPullingDown(float fraction) {
        tvState.setText(fraction >= 1f ? "释放刷新" : "下拉刷新");
    }

    /**
     * Only the text changes here. The library's SinaRefreshView also hides its arrow and spins a
     * loading image.
     */
    public void startAnim() {
        tvState.setText("正在刷新...");
    }

    public void reset() {
        tvState.setText("下拉刷新");
    }
}
