/*
 * Shows a list of GridImage items as a full-screen dialog that the user swipes through page by
 * page. newInstance puts the context, the list and the starting index straight into fields.
 * onStart stretches the dialog window over the screen. onCreateView inflates the pager and calls
 * initViewPager, which builds one page per image. It then opens the pager at the tapped index.
 * Each page first loads the image's path through Glide, and a toggle button swaps between path and
 * URL. A save button downloads the URL as a bitmap and writes it to Constants.SAVE_DIR.
 */
package com.valronor.eenterprise.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.adpters.PicturePagerAdapter;
import com.valronor.eenterprise.beans.GridImage;
import com.valronor.eenterprise.utils.Constants;
import com.valronor.eenterprise.utils.PictureUtils;
import com.valronor.eenterprise.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看
 */
public class PictureFullScreen extends DialogFragment
        implements View.OnClickListener {
    public static final String TAG_NAME = PictureFullScreen.class.getName();

    private ViewPager mViewPager;
    private Context mContext;
    private Dialog mDialog;
    private List<GridImage> imgs;
    RequestOptions options;
    private int mClickItem;

    /**
     * The argument bundle stays empty and the three values live only in fields, so a fragment
     * rebuilt by the system has a null context and list; onCreateView relies on that null to
     * dismiss itself.
     */
    public static PictureFullScreen newInstance(Context mContext, List<GridImage> list, int mClickItem) {
        Bundle args = new Bundle();
        PictureFullScreen fragment = new PictureFullScreen();
        fragment.setArguments(args);
        fragment.mContext = mContext;
        fragment.imgs = list;
        fragment.mClickItem = mClickItem;
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() can be null when the fragment is not shown as a dialog, so the window is
        // only touched inside the check.
        mDialog = getDialog();
        if (mDialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // MATCH_PARENT on both sides makes the window full-screen, and the transparent
            // background hides the default dialog frame so only the layout's own drawing shows.
            mDialog.getWindow().setLayout(width, height);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 旋转或进程恢复时重建的查看框没有图片和 context：关掉它
        if (mContext == null) {
            dismissAllowingStateLoss();
            return null;
        }
        // With a null container the two-argument inflate returns the inflated layout root; with a
        // non-null one it attaches to and returns the container.
        View view = inflater.inflate(R.layout.fragment_picture, container);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_picture);
        initViewPager();
        return view;
    }


    /**
     * Does nothing for a null or empty list, leaving the pager with no adapter and so an empty
     * dialog.
     */
    private void initViewPager() {
        if (imgs != null && imgs.size() > 0) {
            LayoutInflater li = getLayoutInflater();
            List<View> listImgs = new ArrayList<View>();
            for (int i = 0; i < imgs.size(); i++) {
                // Final copy of the loop index so the click listeners of this page keep pointing
                // at their own image.
                final int position = i;
                final View view = li.inflate(R.layout.item_picture_show, null, false);
                ImageView ivPicture = view.findViewById(R.id.iv_picture);
                TextView tvDesc = view.findViewById(R.id.tv_desc);
                TextView tv_position = view.findViewById(R.id.tv_position);
                // Shows a 1-based counter, e.g. the third of five images reads "3/5".
                tv_position.setText((i + 1) + "/" + imgs.size());

                Button bt_change = view.findViewById(R.id.bt_change);
                Button bt_save = view.findViewById(R.id.bt_save);
                final PhotoView photoView = view.findViewById(R.id.img);
                // Turns on PhotoView's zoom and pan gestures, with zoom capped at four times the
                // fitted size.
                photoView.enable();
                photoView.setMaxScale(4.0f);
                bt_change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button's label is the only record of which version is showing: while
                        // it holds its first text the URL is loaded and the label switches,
                        // otherwise the path is loaded and the label switches back.
                        if (bt_change.getText().toString().equals("查看原图")) {
                            Glide.with(mContext)
                                    .load(imgs.get(position).getUrl())
                                    .apply(options)
                                    .into(photoView);
                            bt_change.setText("查看缩略图");
                        } else {
                            Glide.with(mContext)
                                    .load(imgs.get(position).getPath())
                                    .apply(options)
                                    .into(photoView);
                            bt_change.setText("查看原图");
                        }
                    }
                });
                bt_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Always saves the URL version, whichever version is on screen; the file
                        // gets a random name with a ".jpg" suffix.
                        Glide.with(mContext)
                                .asBitmap()
                                .load(imgs.get(position).getUrl())
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        PictureUtils.savePhoto(resource, Constants.SAVE_DIR, StringUtils.getRandomName() + ".jpg", mContext);
                                    }
                                });


                    }
                });
                // The field is rebuilt on each pass, and the click handlers read it when clicked,
                // so they use the last one built; every copy carries the same placeholder.
                options = new RequestOptions()
                        .placeholder(R.drawable.order_occupy);
                // The first load uses the path, which matches the toggle button's starting label.
                Glide
                        .with(mContext)
                        .load(imgs.get(i).getPath())
                        .apply(options)
                        .into(photoView);


                listImgs.add(view);

            }
            if (listImgs.size() > 0) {
                PagerAdapter pageAdapter = new PicturePagerAdapter(listImgs);
                mViewPager.setAdapter(pageAdapter);
                // ViewPager clamps the index into the adapter's range, so an index past the end
                // opens the last page.
                mViewPager.setCurrentItem(mClickItem);
            }
        }
    }
}
