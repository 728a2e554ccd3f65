// Stand-in for the FlowLayout library (com.zhy.view.flowlayout), written for this app: only the
// members the app calls.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout 的数据源：getView 生成每个标签，onSelected/unSelected 在标签选中/取消时回调。
 */
public abstract class TagAdapter<T> {
    private final List<T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;
    /**
     * 预选中的位置，-1 表示没有
     */
    private int mCheckedPos = -1;

    interface OnDataChangedListener {
        void onChanged();
    }

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    /**
     * 设置选中的标签（同一时间只选中一个，取第一个位置），并让布局重新生成标签
     */
    public void setSelectedList(int... poses) {
        // Only the first position is kept. The library's TagAdapter keeps a set of every given
        // position, because its TagFlowLayout can select several tags.
        mCheckedPos = poses.length > 0 ? poses[0] : -1;
        notifyDataChanged();
    }

    int getCheckedPos() {
        return mCheckedPos;
    }

    void notifyDataChanged() {
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void onSelected(int position, View view) {
    }

    public void unSelected(int position, View view) {
    }
}
