/*
 * Lets the user gather photos for an order from the camera or a multi-select gallery picker, shows
 * them in a three-column grid, sends one to EditPhotoActivity to replace or delete it, and uploads
 * them all to a server. The list data backs the grid adapter and is also the upload queue;
 * onActivityResult adds, replaces or removes its entries depending on which screen returned. The
 * upload button posts one task per photo to a single-thread pool. Each task's HTTP callback sends
 * a message to a main-thread Handler, which counts replies against data.size() to tell when the
 * batch is over. After a batch with failures the uploaded photos are removed, so the failed ones
 * stay in the grid for another try.
 */
package com.valronor.eenterprise.activity.publishtask;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.activity.myinstallation.EditPhotoActivity;
import com.valronor.eenterprise.adpters.GridImageAdapter;
import com.valronor.eenterprise.beans.GridImage;
import com.valronor.eenterprise.utils.Constants;
import com.valronor.eenterprise.utils.HttpUtils;
import com.valronor.eenterprise.utils.PictureUtils;
import com.valronor.eenterprise.utils.ProgressRequestBody;
import com.valronor.eenterprise.utils.StringUtils;
import com.valronor.eenterprise.widget.image.GlideEngine;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Response;

public class UploadPhotoActivity extends BaseActivity {
    /**
     * Bundle keys exchanged with EditPhotoActivity, which reads FILE_PATH and POSITION and sends
     * results back under these same keys.
     */
    public static final String COMMENT = "comment";
    public static final String FILE_PATH = "filepath";

    /**
     * Result codes returned by EditPhotoActivity; they differ from RESULT_OK (-1) and
     * RESULT_CANCELED (0) because onActivityResult switches on the result code before it looks at
     * the request code.
     */
    public static final int SUCCESS_CODE = 17;
    public static final int ERROR_CODE = 18;
    public static final int DELETE_CODE = 19;

    public static final String POSITION = "position";
    public static final String ERROR_INFO = "error";

    private String userId;
    private String orderNo;
    private String tagUserWater;

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private GridImageAdapter adapter;
    private String cameraPicPath;
    private AMapLocationClient locationClient;
    private TextView textTip;

    /**
     * One worker thread, so upload tasks are started one after another in the order they were
     * queued.
     */
    private ExecutorService fixedPool = Executors.newFixedThreadPool(1);
    /**
     * Shared by the adapter and the upload loop; every change must be followed by an adapter
     * notify call, or the grid shows stale items.
     */
    private List<GridImage> data = new ArrayList<>();
    /**
     * Gets each image whose upload succeeded, so that a batch with failures can strip those images
     * out of data.
     */
    private List<GridImage> successData = new ArrayList<>();
    private Button upload;
    String address = "";
    private Handler handler;
    /**
     * Number of upload replies in the current batch; it is reset on each button press and compared
     * with data.size() to detect the end of the batch.
     */
    private int dealCount = 0;
    private boolean hasFailed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_photo);
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        orderNo = intent.getStringExtra("orderNo");
        tagUserWater = intent.getStringExtra("useWater");
        initToolbar();
        initView();

        // Created in onCreate, so it is bound to the main looper and its callback may touch views
        // even when the upload callbacks run on another thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Every reply counts, success or not, so the batch always ends once each photo has
                // answered.
                dealCount++;
                switch (msg.what) {
                    case 0://没有错误，已经成功上传
                        break;
                    case 1://出现错误
                        hasFailed = true;
                        break;
                    case -1://连接失败
                        hasFailed = true;
                        break;
                }
                // With three photos, the third reply ends the batch whatever the order of replies;
                // the button is enabled again only at this point.
                if (dealCount == data.size()) {
                    upload.setEnabled(true);
                    if (hasFailed) {
                        // Keeps only the photos that did not upload, so pressing the button again
                        // resends just those.
                        data.removeAll(successData);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(UploadPhotoActivity.this, "有图片上传失败，请重新尝试", Toast.LENGTH_SHORT).show();
                        // The flag is a field shared across batches, so it is cleared here or the
                        // next batch would report failure even if every photo succeeded.
                        hasFailed = false;
                    } else {
                        data.clear();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(UploadPhotoActivity.this, "图片全部上传成功！", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GridImageAdapter(this, data, true);
        recyclerView.setAdapter(adapter);
        textTip = (TextView) findViewById(R.id.text_tip);
        // The list is always empty on first creation, so the hint text shows instead of the grid
        // until onResume finds photos.
        if (data.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            textTip.setVisibility(View.VISIBLE);
        }
        upload = (Button) findViewById(R.id.button_show_problem);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no photos no reply would ever come and the button would stay disabled, so
                // the press is refused up front.
                if (data.size() == 0) {
                    Toast.makeText(UploadPhotoActivity.this, "请先选择图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Starts counting the new batch from zero; hasFailed was already cleared when the
                // previous batch ended.
                dealCount = 0;
                upload.setEnabled(false);//上传完之前不能再点
                Toast.makeText(UploadPhotoActivity.this, "图片上传中···", Toast.LENGTH_SHORT).show();
                uploadPhoto();
            }
        });

        adapter.setImageClickListener(new GridImageAdapter.ImageClickListener() {
            @Override
            public void onImageClick(GridImage image, int position) {
                // Request code 2 with the image's path and grid position; the result is handled by
                // result code in onActivityResult.
                startEditPhotoActivity(image.getUrl(), position);
            }
        });
    }

    private void uploadPhoto() {
        // The query carries the userId and orderNo taken from the launching intent; every photo in
        // the batch goes to the same URL.
        final String address = "http://api.photo-upload.example/enterprise_android/UpEffectPic.asp?" + "userId=" + userId + "&orderNo=" + orderNo;
        Log.e("上传", address);
        for (int i = 0; i < data.size(); i++) {
            // Copied into final locals because the anonymous Runnable and callbacks capture them
            // after the loop has moved on.
            final GridImage gridImage = data.get(i);
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            // 不在屏幕上的条目没有视图，也就没有进度条
            final ProgressBar progressBar = holder == null ? null : (ProgressBar) holder.itemView.findViewById(R.id.progressbar);
            String path = gridImage.getUrl();
            final File file = new File(path);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    HttpUtils.postFile(address, file, new ProgressRequestBody.ProgressListener() {
                                @Override
                                public void onProgress(long bytesRead, long contentLength) {
                                    // Percent of the file sent, e.g. 512 of 2048 bytes gives 51200
                                    // / 2048 = 25; multiplying before dividing keeps the integer
                                    // result from dropping to zero.
                                    int progress = (int) ((bytesRead * 100) / contentLength);
                                    if (progressBar != null) {
                                        progressBar.setProgress(progress);
                                    }
                                }
                            },
                            new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // A transport-level failure counts as a reply too, so the
                                    // batch can still finish.
                                    handler.sendEmptyMessage(-1);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    byte[] buf = response.body().bytes();
                                    // The server body is decoded as GBK before the text check
                                    // below.
                                    String result = new String(buf, "gbk");
                                    // A non-2xx status, or a body containing the word meaning
                                    // "error", marks this photo as failed.
                                    if (!response.isSuccessful() || result.contains("错误")) {
                                        handler.sendEmptyMessage(1);
                                    } else {
                                        // Recorded before the message is sent, so the handler's
                                        // removeAll already sees this image when the batch ends.
                                        successData.add(gridImage);
                                        handler.sendEmptyMessage(0);
                                    }
                                }
                            });
                }
            };
            fixedPool.execute(runnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops new tasks from being accepted; tasks already queued still run.
        fixedPool.shutdown();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Cleared so the toolbar shows no title text; the up arrow below finishes the activity
        // through android.R.id.home.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so photos just added by the camera or gallery
        // make the grid visible here.
        if (data.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            textTip.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_pic, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.add:
                // Both spans start at index 2: the first two characters keep the default style,
                // and the rest of the camera option turns red at 12dp. The gallery option gets the
                // small size only.
                SpannableString photo = new SpannableString("拍照（图片3天后将会被清除，请及时上传）");
                SpannableString gallery = new SpannableString("本地（多图）");
                AbsoluteSizeSpan spAP = new AbsoluteSizeSpan(12, true);
                ForegroundColorSpan spAC = new ForegroundColorSpan(Color.RED);
                photo.setSpan(spAP, 2, photo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                photo.setSpan(spAC, 2, photo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                gallery.setSpan(spAP, 2, gallery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                CharSequence[] operType = new CharSequence[]{photo, gallery};
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("选择操作");
                builder.setItems(operType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Item 0 is the camera; when camera permission is missing, camera and
                        // storage are both requested with code 2, and onRequestPermissionsResult
                        // starts the camera once they are granted.
                        if (i == 0) {
                            if (ActivityCompat.checkSelfPermission(UploadPhotoActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(UploadPhotoActivity.this, new String[]
                                        {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            } else {
                                takePhoto();
                            }
                        } else if (i == 1) {
                            // Gallery multi-select without a camera tile; its result comes back
                            // with request code 1.
                            PictureSelector.create(UploadPhotoActivity.this)
                                    .openGallery(PictureMimeType.ofImage())
                                    .imageEngine(GlideEngine.createGlideEngine())
                                    .isCamera(false)
                                    .selectionMode(PictureConfig.MULTIPLE)
                                    .forResult(1);
                        }
                        dialogInterface.cancel();
                    }
                }).show();
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Outer switch on result code: RESULT_OK comes from the camera (request 0) or the gallery
        // (request 1), and the custom codes come from EditPhotoActivity. The parameter data is the
        // result intent; the photo list is this.data.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // The camera was given EXTRA_OUTPUT, so the image is read from cameraPicPath,
                    // which takePhoto set before launching.
                    case 0:
                        GridImage image = new GridImage();
                        image.setUrl(cameraPicPath);
                        // Registers the new file so it also shows up in the device gallery.
                        PictureUtils.addImageToGallery(this, cameraPicPath);
                        this.data.add(image);
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        // Each chosen picture becomes one grid item; the adapter is notified once
                        // after the whole loop.
                        List<LocalMedia> pictures = PictureSelector.obtainMultipleResult(data);
                        for (LocalMedia picture : pictures) {
                            GridImage _image = new GridImage();
                            _image.setUrl(picture.getPath());
                            this.data.add(_image);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                }
                break;
            case ERROR_CODE:
                // The editor reports its error message under ERROR_INFO, and it is only shown as a
                // toast.
                String info = data.getExtras().getString(ERROR_INFO);
                Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
                break;
            case SUCCESS_CODE:
                String filepath = data.getExtras().getString(FILE_PATH);
                String comment = data.getExtras().getString(COMMENT);
                int position = data.getExtras().getInt(POSITION);
                GridImage image = new GridImage();
                image.setUrl(filepath);
                // Replaces the entry at the position sent to the editor with the edited file, so
                // the grid order stays the same.
                this.data.set(position, image);
                updateData();
                break;
            case DELETE_CODE:
                int pos = data.getExtras().getInt(POSITION);
                // Removes the entry at the position sent to the editor; updateData then hides the
                // grid if it was the last one.
                this.data.remove(pos);
                updateData();
                break;
        }
    }

    private void startEditPhotoActivity(String filepath, int position) {
        Intent intent = new Intent(this, EditPhotoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(FILE_PATH, filepath);
        bundle.putInt(POSITION, position);
        intent.putExtras(bundle);
        // Uses request code 2 like the permission request, but the results come through different
        // callbacks, and onActivityResult switches on the result code.
        startActivityForResult(intent, 2);
    }

    private void takePhoto() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Constants.CAMERA_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The path is kept in a field because the camera result brings back no file path; the
        // random part gives each shot a new name in CAMERA_DIR.
        cameraPicPath = Constants.CAMERA_DIR + "/" + "POP" + StringUtils.getRandomName() + ".jpg";
        File image = new File(cameraPicPath);
        Uri picUri;
        // From API 24 on, file URIs cannot be given to another app, so a content URI from the
        // app's FileProvider authority is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            picUri = FileProvider.getUriForFile(UploadPhotoActivity.this, "com.valronor.eenterprise.fileprovider", image);
        } else {
            picUri = Uri.fromFile(image);
        }
        i.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        // Request code 0 sends the result to the camera branch of onActivityResult.
        startActivityForResult(i, 0);
    }

    private void updateData() {
        adapter.notifyDataSetChanged();
        // Only hides the grid when it is empty; making it visible again is left to onResume.
        if (data.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            textTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 is the camera-plus-storage request made from the add dialog.
        if (requestCode == 2) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    Toast.makeText(this, "用户拒绝使用相机权限！拍照功能将无法使用", Toast.LENGTH_SHORT).show();
                }
                // Results follow the order of the request array, so index 1 is the storage
                // permission.
                if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "拒绝存储权限将无法保存照片", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
