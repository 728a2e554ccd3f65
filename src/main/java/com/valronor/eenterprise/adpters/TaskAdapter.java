/*
 * Binds each Order to a card holding a nested vertical list of its key-value rows and three
 * buttons. The order state sets the buttons' text, background and visibility. Button taps go to
 * the listener set by setOnItemClickListener as the row position plus a button type: 0 for cancel,
 * 1 for the state button, 3 for edit. A listener must be set before any tap, because each handler
 * calls it directly.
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

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ViewHolder> implements View.OnClickListener{
    Context context;
    /**
     * The list shown; setData replaces it and redraws all rows.
     */
    List<Order> data;
    private OnItemClickListener mOnItemClickListener;

    public TaskAdapter(Context context,List<Order> data){
        this.context=context;
        this.data=data;
    }

    public void setData( List<Order> data){
        this.data=data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout= LayoutInflater.from(context).inflate(R.layout.item_order_release,parent,false);

        ViewHolder holder=new ViewHolder(layout);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Order order= data.get(position);
        //绑定ItemOrderAdapter
        ItemOrderAdapter adapter=new ItemOrderAdapter(context,order.getResultarr());
        holder.recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        //修改按钮
        holder.btEdit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v,position,3);
            }
        });

        String orderState=order.getOrderState();
        // 复用的行可能带着别的状态的点击事件，先清掉
        holder.btState.setOnClickListener(null);
        //根据不同的状态显示不同的列表样式
        switch(orderState){
            case "0":
                //0待指派，显示【取消】【指派师傅】按钮
                holder.btState.setText("指派师傅");
                holder.btState.setBackground(context.getResources().getDrawable(R.drawable.radius_blue_solid_8));
                holder.btCancel.setVisibility(View.VISIBLE);
                holder.btEdit.setVisibility(View.VISIBLE);
                // In state 0 the state button reports type 1 and the cancel button reports type 0;
                // the task list screen turns these into opening the master list and asking to
                // confirm the cancel.
                holder.btState.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // position is captured when the row is bound and passed on unchanged.
                        mOnItemClickListener.onItemClick(v,position,1);
                    }
                });
                holder.btCancel.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(v,position,0);
                    }
                });
                break;
            case "1":
                //1已取消
                holder.btState.setText("已取消");
                holder.btState.setBackground(context.getResources().getDrawable(R.drawable.radius_grey_solid));
                // Cancelled orders hide both cancel and edit, and after the reset above the state
                // button has no listener.
                holder.btCancel.setVisibility(View.GONE);
                holder.btEdit.setVisibility(View.GONE);
                break;
            case "2":
                //2已指派
                holder.btState.setText("已指派");
                holder.btState.setBackground(context.getResources().getDrawable(R.drawable.radius_red_solid_8));
                holder.btCancel.setVisibility(View.GONE);
                holder.btEdit.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Each holder gives its nested list a vertical layout manager once, so a bind only has to swap
     * the adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private RecyclerView recyclerView;
        private Button btCancel;
        private Button btEdit;
        private Button btState;

        public ViewHolder(View itemView){
            super(itemView);
            recyclerView=(RecyclerView) itemView.findViewById(R.id.recyclerView);
            //设置recyclerView
            LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
            //纵向
            manager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(manager);

            btState=itemView.findViewById(R.id.btState);
            btCancel=itemView.findViewById(R.id.btCancel);
            btEdit=itemView.findViewById(R.id.btEdit);
        }
    }

    @Override
    public void onClick(View v) {

    }
    /**
     * onBindViewHolder sends btType values 0, 1 and 3 through this interface.
     */
    public static interface OnItemClickListener {
        //将index传出以便确定点击位置
        void onItemClick(View view, int position, int btType);
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

}
