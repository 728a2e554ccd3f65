// Stand-in for the FlowLayout library (com.zhy.view.flowlayout), written for this app: only the
// members the app calls, doing the work in a plain way.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 标签流式布局：标签由 TagAdapter 生成，点击某个标签即选中它（同一时间只选中一个），
 * 并回调 adapter 的 unSelected（原选中的）与 onSelected（新选中的）。
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {
    private TagAdapter<?> mTagAdapter;
    private int mSelectedPos = -1;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        mTagAdapter = adapter;
        mTagAdapter.setOnDataChangedListener(this);
        changeAdapter();
    }

    @Override
    public void onChanged() {
        changeAdapter();
    }

    private void changeAdapter() {
        removeAllViews();
        mSelectedPos = -1;
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            View tagView = createTagView(mTagAdapter, i);
            addView(tagView);
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSelect(position);
                }
            });
            if (i == mTagAdapter.getCheckedPos()) {
                mSelectedPos = i;
                tagView.setSelected(true);
                mTagAdapter.onSelected(i, tagView);
            }
        }
    }

    private <T> View createTagView(TagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }

    private void doSelect(int position) {
        // Tapping the selected tag does nothing here, and at most one tag is ever selected. In the
        // library's TagFlowLayout, tapping a selected tag unselects it, and max_select can allow
        // more than one.
        if (position == mSelectedPos) {
            return;
        }
        if (mSelectedPos >= 0) {
            View pre = getChildAt(mSelectedPos);
            pre.setSelected(false);
            mTagAdapter.unSelected(mSelectedPos, pre);
        }
        mSelectedPos = position;
        View child = getChildAt(position);
        child.setSelected(true);
        mTagAdapter.onSelected(position, child);
    }
}
