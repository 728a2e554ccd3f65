/*
 * Binds a list of GridImage items to image cells. Glide loads each cell from the item's path, or
 * from its URL when the path is null or empty, and shows one placeholder while loading and on
 * error. The owner may turn on a progress bar in every cell and may set a click listener that
 * receives the item and its position.
 */
package com.valronor.eenterprise.adpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.beans.GridImage;

import java.util.List;

public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder>{
    Context context;
    List<GridImage> data;
    public GridImageAdapter(Context context, List<GridImage> data){
        this.context=context;
        this.data=data;
    }

    /**
     * showProgress为true时每个条目显示上传进度条
     */
    boolean showProgress;
    public GridImageAdapter(Context context, List<GridImage> data, boolean showProgress){
        this(context,data);
        this.showProgress=showProgress;
    }

    /**
     * Replaces the list reference and redraws every cell.
     */
    public void setData(List<GridImage> data){
        this.data=data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout= LayoutInflater.from(context).inflate(R.layout.item_picture,parent,false);
        ViewHolder holder=new ViewHolder(layout);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final GridImage gridImage= data.get(position);

        String url=gridImage.getPath();
        // Example: an item with an empty path and a URL loads the URL, while an item with a path
        // loads the path even if it also has a URL.
        if (url == null || url.isEmpty()) {
            //只有原图地址的条目显示原图
            url=gridImage.getUrl();
        }
        holder.progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        //设置加载中和加载失败时显示的占位图
        RequestOptions requestOptions=new RequestOptions().placeholder(R.drawable.order_occupy)
                .error(R.drawable.order_occupy);
        Glide.with(context).load(url).apply(requestOptions).into(holder.imageView);

        // The listener is attached only if it was set before this cell was bound; cells bound
        // earlier get none until they are bound again.
        if (imageClickListener != null) {
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClickListener.onImageClick(gridImage,position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        ProgressBar progressBar;
        public ViewHolder(View itemView){
            super(itemView);
            imageView=itemView.findViewById(R.id.iv_grid);
            progressBar=itemView.findViewById(R.id.progressbar);
        }
    }

    public interface ImageClickListener {
        void onImageClick(GridImage gridImage,int position);
    }

    ImageClickListener imageClickListener;

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

}
