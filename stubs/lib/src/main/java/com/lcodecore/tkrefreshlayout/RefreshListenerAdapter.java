// Stand-in for the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout), written for this
// app: only the members the app calls.
package com.lcodecore.tkrefreshlayout;

/**
 * 刷新监听：下拉刷新时回调 onRefresh，上拉加载更多时回调 onLoadMore，按需覆写。
 */
public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
