// Stand-in for the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout), written for this
// app: only the members the app calls, doing the work in a plain way.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

/**
 * 包裹布局里唯一的子 View（列表）。列表在顶部时下拉并超过刷新头高度后松手即刷新，
 * 列表到底时上拉超过底部高度后松手即加载更多；startRefresh 直接进入刷新并回调 onRefresh。
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private View childView;
    private SinaRefreshView headerView;
    private final TextView footerView;
    private RefreshListenerAdapter refreshListener;

    private final int headHeight;
    private final int bottomHeight;
    private final int touchSlop;

    private boolean refreshing;
    private boolean loadingMore;
    private boolean refreshPending;

    /**
     * 0：未拖动，1：下拉，-1：上拉
     */
    private int pullMode;
    private float downY;
    private float offset;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        headHeight = (int) (60 * density);
        bottomHeight = (int) (50 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        footerView = new TextView(context);
        footerView.setText("正在加载...");
        footerView.setTextColor(Color.DKGRAY);
        footerView.setGravity(Gravity.CENTER);
        footerView.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            childView = getChildAt(0);
        }
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, bottomHeight, Gravity.BOTTOM));
    }

    public void setHeaderView(SinaRefreshView header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headHeight, Gravity.TOP));
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 主动刷新：显示刷新头并回调 onRefresh。同一轮消息里多次调用只刷新一次。
     */
    public void startRefresh() {
        if (refreshPending) {
            return;
        }
        refreshPending = true;
        post(new Runnable() {
            @Override
            public void run() {
                refreshPending = false;
                beginRefresh();
            }
        });
    }

    public void finishRefreshing() {
        refreshing = false;
        if (!loadingMore) {
            resetOffset();
        }
    }

    public void finishLoadmore() {
        loadingMore = false;
        if (!refreshing) {
            resetOffset();
        }
    }

    private void beginRefresh() {
        refreshing = true;
        loadingMore = false;
        setOffset(headHeight);
        if (headerView != null) {
            headerView.startAnim();
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void beginLoadMore() {
        loadingMore = true;
        setOffset(-bottomHeight);
        if (refreshListener != null) {
            refreshListener.onLoadMore(this);
        }
    }

    /**
     * The list and the header jump straight back to offset 0. The library's TwinklingRefreshLayout
     * animates them back.
     */
    private void resetOffset() {
        pullMode = 0;
        setOffset(0);
        if (headerView != null) {
            headerView.reset();
        }
    }

    /**
     * 正数为下拉距离，负数为上拉距离：列表随之移动，刷新头/底部跟着露出
     */
    private void setOffset(float value) {
        offset = value;
        if (childView != null) {
            childView.setTranslationY(value);
        }
        if (headerView != null) {
            headerView.setVisibility(value > 0 ? VISIBLE : GONE);
            headerView.setTranslationY(value - headHeight);
            if (value > 0 && !refreshing) {
                headerView.onPullingDown(value / headHeight);
            }
        }
        footerView.setVisibility(value < 0 ? VISIBLE : GONE);
        footerView.setTranslationY(bottomHeight + value);
    }

    private boolean busy() {
        return refreshing || loadingMore || childView == null;
    }

    /**
     * 判断列表能否继续向 direction 方向滚动，-1 向上，1 向下（只看列表本身：行内放不下的文字不算）
     */
    private static boolean canScroll(View view, int direction) {
        return view.getVisibility() == VISIBLE && view.canScrollVertically(direction);
    }

    /**
     * 根据拖动距离决定是否开始下拉或上拉，返回是否已开始
     */
    private boolean checkPullStart(float dy) {
        if (dy > touchSlop && !canScroll(childView, -1)) {
            pullMode = 1;
        } else if (dy < -touchSlop && !canScroll(childView, 1)) {
            pullMode = -1;
        }
        return pullMode != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (busy()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullMode == 0) {
                    return checkPullStart(ev.getY() - downY);
                }
                return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (busy()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullMode = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (pullMode == 0 && !checkPullStart(dy)) {
                    return true;
                }
                // 阻尼：拖动距离的一半，最多两倍刷新头高度
                if (pullMode == 1) {
                    setOffset(Math.min(Math.max(dy, 0) / 2, headHeight * 2));
                } else {
                    setOffset(Math.max(Math.min(dy, 0) / 2, -bottomHeight * 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pullMode == 1 && offset >= headHeight) {
                    beginRefresh();
                } else if (pullMode == -1 && -offset >= bottomHeight) {
                    beginLoadMore();
                } else {
                    resetOffset();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                resetOffset();
                return true;
        }
        return true;
    }
}
