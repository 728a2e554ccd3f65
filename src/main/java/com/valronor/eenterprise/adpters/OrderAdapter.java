/*
 * Shows a list of Order objects in item_order rows, each holding a nested vertical RecyclerView
 * that lists the order's resultarr through its own ItemOrderAdapter. A single click handler per
 * bind serves both the whole row and its action button, so the listener can tell them apart only
 * by the View it receives. Subclasses change only the button label, through the protected
 * constructor.
 */
package com.valronor.eenterprise.adpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.model.Order;

import java.util.List;

/**
 * 工单列表：每个Order一行，行内用ItemOrderAdapter显示它的resultarr。
 * 点击该行或行内按钮（默认【查看详情】）交给监听器。
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {
    Context context;
    List<Order> data;
    private OnItemClickListener mOnItemClickListener;
    // 行内按钮的文字
    private String buttonText = "查看详情";

    public OrderAdapter(Context context, List<Order> data) {
        this.context = context;
        this.data = data;
    }

    protected OrderAdapter(Context context, List<Order> data, String buttonText) {
        this(context, data);
        this.buttonText = buttonText;
    }

    /**
     * Replaces the list and rebinds every row, creating new inner adapters for all of them.
     */
    public void setData(List<Order> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Order order = data.get(position);
        //绑定ItemOrderAdapter
        ItemOrderAdapter adapter = new ItemOrderAdapter(context, order.getResultarr());
        holder.recyclerView.setAdapter(adapter);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // position is captured at bind time, so it matches data again after setData's
                    // full refresh.
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        };
        holder.itemView.setOnClickListener(listener);
        holder.btAction.setText(buttonText);
        holder.btAction.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private Button btAction;

        public ViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            //纵向
            LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
            manager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(manager);
            btAction = itemView.findViewById(R.id.btAction);
        }
    }

    public static interface OnItemClickListener {
        //将index传出以便确定点击位置
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
