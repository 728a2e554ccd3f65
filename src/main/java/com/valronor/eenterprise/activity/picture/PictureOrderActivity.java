/*
 * Shows the pictures of one record, named by the recordID intent extra, in three three-column
 * image grids, and opens a full-screen viewer when a picture is tapped. initView builds the three
 * empty lists, their adapters and the click listeners once. Each onResume then posts recordID to
 * the server. The reply is parsed on the UI thread into three fresh lists, one per image array,
 * which are handed to the adapters. The back row finishes the activity.
 */
package com.valronor.eenterprise.activity.picture;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.adpters.GridImageAdapter;
import com.valronor.eenterprise.beans.GridImage;
import com.valronor.eenterprise.fragment.PictureFullScreen;
import com.valronor.eenterprise.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureOrderActivity extends BaseActivity {
    private Context currentContext;
    private LinearLayoutCompat linear_back;

    /**
     * Lists behind grids 1, 2 and 3; getPictureDetail replaces these objects on each load and
     * points the adapters at the new ones through setData.
     */
    private List<GridImage> listPicture01;
    private List<GridImage> listPicture02;
    private List<GridImage> listPicture03;
    private GridImageAdapter adapter01;
    private GridImageAdapter adapter02;
    private GridImageAdapter adapter03;
    private RecyclerView recyclerView01;
    private RecyclerView recyclerView02;
    private RecyclerView recyclerView03;

    /**
     * Record whose pictures are requested; read from the intent in onCreate, before any load, and
     * posted as the form field of the same name.
     */
    private String recordID;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_order);

        Intent intent = getIntent();
        recordID = intent.getStringExtra("recordID");
        currentContext = this;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the grids every time the activity comes
        // back to the foreground, including the first start, since onResume follows onCreate.
        getPictureDetail();
    }

    private void initView() {
        listPicture01 = new ArrayList<>();
        listPicture02 = new ArrayList<>();
        listPicture03 = new ArrayList<>();
        recyclerView01 = (RecyclerView)findViewById(R.id.rv_01);
        recyclerView02 = findViewById(R.id.rv_02);
        recyclerView03 = findViewById(R.id.rv_03);
        linear_back = findViewById(R.id.linear_back);

        // Each RecyclerView gets its own GridLayoutManager with 3 columns, because a layout
        // manager can be attached to only one RecyclerView; that is why grids two and three get
        // new instances.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3);
        recyclerView01.setLayoutManager(gridLayoutManager);
        adapter01 = new GridImageAdapter(this,listPicture01);
        recyclerView01.setAdapter(adapter01);
        adapter01.setImageClickListener(new GridImageAdapter.ImageClickListener() {
            @Override
            public void onImageClick(GridImage gridImage, int position) {
                // listPicture01 is read from the field at tap time, so the viewer gets the list
                // from the latest load, with the tapped position inside it.
                PictureFullScreen.newInstance(currentContext, listPicture01, position).show(getSupportFragmentManager(), PictureFullScreen.TAG_NAME);
            }
        });

        gridLayoutManager = new GridLayoutManager(this,3);
        recyclerView02.setLayoutManager(gridLayoutManager);
        adapter02 = new GridImageAdapter(this,listPicture02);
        recyclerView02.setAdapter(adapter02);
        adapter02.setImageClickListener(new GridImageAdapter.ImageClickListener() {
            @Override
            public void onImageClick(GridImage gridImage, int position) {
                PictureFullScreen.newInstance(currentContext, listPicture02, position).show(getSupportFragmentManager(), PictureFullScreen.TAG_NAME);
            }
        });

        gridLayoutManager = new GridLayoutManager(this,3);
        recyclerView03.setLayoutManager(gridLayoutManager);
        adapter03 = new GridImageAdapter(this,listPicture03);
        recyclerView03.setAdapter(adapter03);
        adapter03.setImageClickListener(new GridImageAdapter.ImageClickListener() {
            @Override
            public void onImageClick(GridImage gridImage, int position) {
                PictureFullScreen.newInstance(currentContext, listPicture03, position)
                        .show(getSupportFragmentManager(), PictureFullScreen.TAG_NAME);
            }
        });

        //返回
        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts recordID as a form field and fills the three grids from the reply. The call is
     * enqueued, so its callbacks run on an OkHttp worker thread, and every toast and adapter
     * update is moved to the UI thread with runOnUiThread.
     */
    public void getPictureDetail(){
        RequestBody requestBody = new FormBody.Builder()
                .add("recordID",recordID)
                .build();
        final Request request = new Request.Builder()
                .url("https://service.example/Interface/orderPicture.asp")
                .post(requestBody)
                .build();
        final Call call = MainApplication.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PictureOrderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any I/O failure, not only a missing connection, shows this no-network
                        // toast; the grids keep what they showed before.
                        Toast.makeText(currentContext, "亲，当前无网络，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                assert response.body() != null;
                // The body can be read only once; the text is kept in a final local so the
                // UI-thread Runnable can parse it.
                final String result = response.body().string();
                Log.e("returnData",result);
                PictureOrderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jObject = new JSONObject(result);
                            // code and msg are both read with getString, which throws
                            // JSONException when a key is missing, so such a reply goes to the
                            // catch and leaves the grids unchanged; a code other than "1" is
                            // ignored the same way.
                            String code =  jObject.getString("code");
                            String msg = jObject.getString("msg");
                            if(code.equals("1")){
                                JSONObject jsonObject = jObject.getJSONObject("data");
                                // The arrays map in order: imagsarr to grid 1, imagsarr1 to grid 2
                                // and imagsarr2 to grid 3.
                                JSONArray jsonArray1 = StringUtils.JsonArrayCheck(jsonObject,"imagsarr");
                                JSONArray jsonArray2 = StringUtils.JsonArrayCheck(jsonObject,"imagsarr1");
                                JSONArray jsonArray3 = StringUtils.JsonArrayCheck(jsonObject,"imagsarr2");
                                // New lists are built instead of clearing the old ones, because
                                // the adapters keep the old lists until setData below.
                                listPicture01 = new ArrayList<>();
                                listPicture02 = new ArrayList<>();
                                listPicture03 = new ArrayList<>();
                                for(int i = 0; i < jsonArray1.length(); i++){
                                    JSONObject jsonObject1 = (JSONObject) jsonArray1.get(i);
                                    // The images, text and thumbnail fields are passed to
                                    // GridImage in that argument order, each read through
                                    // StringUtils.JsonCheck.
                                    GridImage gridImage = new GridImage(StringUtils.JsonCheck(jsonObject1, "images"),
                                            StringUtils.JsonCheck(jsonObject1, "text"),
                                            StringUtils.JsonCheck(jsonObject1, "thumbnail"));
                                    listPicture01.add(gridImage);
                                }
                                for(int i = 0; i < jsonArray2.length(); i++){
                                    JSONObject jsonObject1 = (JSONObject) jsonArray2.get(i);
                                    GridImage gridImage = new GridImage(StringUtils.JsonCheck(jsonObject1,"images"),
                                            StringUtils.JsonCheck(jsonObject1, "text"),
                                            StringUtils.JsonCheck(jsonObject1, "thumbnail"));
                                    listPicture02.add(gridImage);
                                }
                                for(int i = 0; i < jsonArray3.length(); i++){
                                    JSONObject jsonObject1 = (JSONObject) jsonArray3.get(i);
                                    GridImage gridImage = new GridImage(StringUtils.JsonCheck(jsonObject1, "images"),
                                            StringUtils.JsonCheck(jsonObject1, "text"),
                                            StringUtils.JsonCheck(jsonObject1, "thumbnail"));
                                    listPicture03.add(gridImage);
                                }
                                // An empty array still yields one GridImage of three empty
                                // strings, so every grid has at least one item. For example, two
                                // entries in imagsarr and an empty imagsarr1 give grid 1 two cells
                                // and grid 2 one cell.
                                if(listPicture01.size() == 0){
                                    GridImage gridImage = new GridImage("", "", "");
                                    listPicture01.add(gridImage);
                                }
                                if(listPicture02.size() == 0){
                                    GridImage gridImage = new GridImage("", "", "");
                                    listPicture02.add(gridImage);
                                }
                                if(listPicture03.size() == 0){
                                    GridImage gridImage = new GridImage("", "", "");
                                    listPicture03.add(gridImage);
                                }
                                // setData points each adapter at its new list, and
                                // notifyDataSetChanged redraws the whole grid.
                                adapter01.setData(listPicture01);
                                adapter01.notifyDataSetChanged();
                                adapter02.setData(listPicture02);
                                adapter02.notifyDataSetChanged();
                                adapter03.setData(listPicture03);
                                adapter03.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only printed; no toast is shown and the grids
                            // stay as they were.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

}
