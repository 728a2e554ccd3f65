/*
 * Abstract base for adapter rows; none of the subclasses shown override the default view type 0.
 */
package com.valronor.eenterprise.chat.beans;

/**
 * IMListRecyclerAdapter的列表条目：消息、联系人、群组
 */
public abstract class RecyclerBean {

    /**
     * 条目的布局类型，默认0
     */
    public int getViewType() {
        return 0;
    }
}
