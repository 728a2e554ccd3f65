/*
 * Shows the picture from the pictureURL intent extra, lets the user replace it with one image
 * picked from the gallery, and uploads the picked file. Tapping the image opens the picker.
 * onActivityResult stores the chosen path, previews it and sets btUpLoadState, and only after that
 * does the upload button call uploadPhoto. The upload posts the file with the user ID in the query
 * string and reports the server's answer in a toast on the UI thread.
 */
package com.valronor.eenterprise.activity.picture;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.bumptech.glide.Glide;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.utils.HttpUtils;
import com.valronor.eenterprise.utils.ProgressRequestBody;
import com.valronor.eenterprise.utils.ToolUtils;
import com.valronor.eenterprise.widget.image.GlideEngine;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureUploadActivity extends BaseActivity {
    private Context currentContext;
    /**
     * Set once a picture has been picked; until then the upload button does nothing.
     */
    private boolean btUpLoadState = false;
    private ImageView ivPicture;
    /**
     * Path of the picked picture as the picker returns it; on Android Q and later uploadPhoto
     * parses it as a URI.
     */
    private String path = "";
    private String pictureURL = "";
    private Button btUpLoad;
    private LinearLayoutCompat linear_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_upload);
        currentContext = this;
        Intent intent = getIntent();
        pictureURL = intent.getStringExtra("pictureURL");
        ivPicture = findViewById(R.id.ivPicture);
        linear_back = findViewById(R.id.linear_back);
        btUpLoad = findViewById(R.id.btUpLoad);

        // The placeholder drawable is shown while the current picture loads.
        Glide.with(currentContext)
                .load(pictureURL)
                .placeholder(R.drawable.order_occupy)
                .into(ivPicture);

        //返回
        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With single selection and isSingleDirectReturn, the picker returns as soon as
                // one image is tapped; the result arrives in onActivityResult under
                // CHOOSE_REQUEST.
                PictureSelector.create(PictureUploadActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .selectionMode(PictureConfig.SINGLE)
                        .isSingleDirectReturn(true)
                        .isPreviewImage(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });

        btUpLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btUpLoadState){
                    uploadPhoto(path);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other result that is not RESULT_OK, keeps the previous path and
        // button state.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);
                    // Only the first entry is used; an empty result changes nothing.
                    if(localMedia.size() > 0){
                        path = localMedia.get(0).getPath();
                        btUpLoadState = true;
                        Glide.with(currentContext).load(path).into(ivPicture);
                    }
                    break;
            }
        }
    }

    private void uploadPhoto(String path){
        File file = null;
        // From Android Q on, the picker path is parsed as a URI and resolved to a file path
        // through ToolUtils.getRealPathFromURI; on older versions it is used as a file path
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String realPath = ToolUtils.getRealPathFromURI(this, Uri.parse(path));
            file = new File(realPath);
        } else {
            file = new File(path);
        }
        String url = "https://service.example/Interface/uppic1.asp?userid=" + getUserID();
        // The progress listener is empty, so no progress is shown while the file is sent.
        HttpUtils.postFile(url, file, new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(long currentBytes, long totalBytes) {
            }
        }, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shown on a transport failure. The path and btUpLoadState stay set, so
                        // pressing the button again retries the same file.
                        Toast.makeText(currentContext, "上传失败", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final byte[] bytes = response.body().bytes();
                // The reply is decoded as GBK. Only a JSON reply with code "1" counts as success;
                // any other reply shows its msg, and one that is not JSON (an error page) a failure.
                final String result = new String(bytes, "gbk");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jObject = new JSONObject(result);
                            String msg = jObject.getString("code").equals("1") ? "上传成功" : jObject.getString("msg");
                            Toast.makeText(currentContext, msg, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            Toast.makeText(currentContext, "上传失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
