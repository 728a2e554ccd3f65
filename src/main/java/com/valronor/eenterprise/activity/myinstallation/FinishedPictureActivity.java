/*
 * Shows a task's finished pictures in a three-column grid under a title taken from the intent.
 * After the toolbar and a main-thread handler are set up, initView starts a POST to
 * orderPicture.asp with the user and task ids. The reply's finishedPicSrc, finishedPicSrc1 and
 * finishedDescription fields are split into parallel lists. Grid cells get the thumbnails, and
 * bean_img gets the full entries that the full-screen viewer opens at the tapped position. Network
 * or JSON errors hide the loading view and show a toast.
 */
package com.valronor.eenterprise.activity.myinstallation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.adpters.GridImageAdapter;
import com.valronor.eenterprise.beans.GridImage;
import com.valronor.eenterprise.utils.HttpUtils;
import com.valronor.eenterprise.fragment.PictureFullScreen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishedPictureActivity extends BaseActivity {
    /**
     * This activity itself, handed to the full-screen viewer as its context.
     */
    Activity Currentcontext;
    private Handler handler;
    private RecyclerView recyclerView;

    private LinearLayout layoutLoading;
    private RelativeLayout layoutNoData;
    private Toolbar toolbar;

    /**
     * Backing list shared with the adapter; filled only by the handler's what 1 case.
     */
    private List<GridImage> data = new ArrayList<>();
    private GridImageAdapter adapter;
    private String userId;
    private String taskId;

    private TextView title;
    /**
     * Text from the "title" extra, shown in text_name by initToolbar.
     */
    private String textTitle;
    /**
     * Full entries with picture URL, description and thumbnail; set on the HTTP callback only when
     * there are pictures, and read when a cell is tapped.
     */
    List<GridImage> bean_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finished_picture);
        Currentcontext=this;
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        taskId = intent.getStringExtra("taskId");
        textTitle= intent.getStringExtra("title");
        initToolbar();
        // The HTTP callbacks may arrive off the main thread, so view changes go through this
        // handler. what 0 means the request failed; what 1 carries the grid items.
        handler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        layoutLoading.setVisibility(View.GONE);
                        Toast.makeText(FinishedPictureActivity.this,"网络错误！",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 1: {
                        layoutLoading.setVisibility(View.GONE);
                        // The list comes from onResponse; since data starts empty and is filled
                        // once, cell positions line up with bean_img.
                        data.addAll((List<GridImage>) msg.obj);
                        // An empty finishedPicSrc gives an empty list here and shows the
                        // no-picture layout.
                        if (data.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            layoutNoData.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            layoutNoData.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    default: {

                        break;
                    }
                }
                return true;
            }
        });

        initView();
    }

    private void initView() {
        layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
        layoutNoData = (RelativeLayout) findViewById(R.id.layout_no_pic);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        //设置每行放置的图片数
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The request starts before the adapter exists. The adapter wraps the same list object, so
        // items the handler adds appear on notifyDataSetChanged.
        initData();
        adapter = new GridImageAdapter(this, data,false);
        recyclerView.setAdapter(adapter);

        //设置图片点击监听
        adapter.setImageClickListener(new GridImageAdapter.ImageClickListener() {
            @Override
            public void onImageClick(GridImage imageItem, int position) {
                // The adapter's position indexes bean_img directly, as both lists are built in the
                // same loop order.
                PictureFullScreen.newInstance(Currentcontext,bean_img,position).show(getSupportFragmentManager(), PictureFullScreen.TAG_NAME);

            }
        });
    }

    private void initData() {

        Map<String, String> userInfo = new HashMap<>();
        userInfo.put("userid", userId);
        userInfo.put("p_id", taskId);
        String url = "http://www.app.example/enterprise_android/orderPicture.asp";
        // Reply handling runs in the callback; any UI change is posted to the handler.
        HttpUtils.sendPostRequest(url, userInfo, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(0);

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData=response.body().string();
                Log.e("jsonData",jsonData);
                try {
                    JSONObject object=new JSONObject(jsonData);
                    List<GridImage> items = new ArrayList<>();
                    // A missing key throws here, so no list is filled and the catch sends what=0
                    // instead.
                    String finishedPicSrc=object.getString("finishedPicSrc");
                    String thumbPicSrc=object.getString("finishedPicSrc1");
                    String finishedPicDesc=object.getString("finishedDescription");
                    // bean_img is assigned only inside this branch, so a reply with no pictures
                    // leaves it as it was.
                    if(!"".equals(finishedPicSrc)) {
                        String[] finishedPicArr = finishedPicSrc.split(",");
                         bean_img=new ArrayList<>();
                        String[] thumbPicArr = thumbPicSrc.split(",");
                        // Descriptions are split on ",:" rather than ",", so a single description
                        // may contain plain commas; e.g. "old, worn,:new" gives "old, worn" and
                        // "new".
                        String[] finishedDescArr = finishedPicDesc.split(",:");
                        // The loop runs once per full picture URL; missing thumbnails or
                        // descriptions become "" through itemAt.
                        for (int i = 0, size = finishedPicArr.length; i < size; i++) {
                            GridImage bean_item=new GridImage(finishedPicArr[i],itemAt(finishedDescArr, i),itemAt(thumbPicArr, i));

                            GridImage item = new GridImage();
                            String imgsrc=itemAt(thumbPicArr, i);
                            // Grid cells carry only the thumbnail URL; the full picture is kept in
                            // bean_img.
                            item.setUrl(imgsrc);
                            items.add(item);
                            bean_img.add(bean_item);
                        }

                    }
                    // Also sent for an empty list, so the loading view is hidden and the no-data
                    // layout shown.
                    handler.obtainMessage(1, items).sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });

    }

    /**
     * Guards index i against arrays shorter than the picture list; e.g. a thumbnail array of
     * length 1 gives "" for i=1.
     */
    private static String itemAt(String[] arr, int i) {
        return i < arr.length ? arr[i] : "";
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own title is blanked, because the title text goes into the separate
        // text_name view below.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        title=(TextView) findViewById(R.id.text_name);
        // A missing "title" extra passes null here.
        title.setText(textTitle);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen; every item is reported as handled by returning true.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
