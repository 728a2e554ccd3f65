/*
 * Hosts the app's four main screens in a swipeable pager with a four-item bottom bar, and checks
 * on start whether the installed build needs an update. onCreate reads the stored user, parent and
 * browse-type values, builds the fragment list in tab order, and wires the pager and bar so that
 * taps and swipes both end in onPageSelected for highlighting. It then requests runtime
 * permissions and calls getMain. getMain posts the stored values and the app version from an
 * OkHttp worker thread and, back on the UI thread, may show an update dialog whose result returns
 * through the handler.
 */
package com.valronor.eenterprise.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.fragment.Main;
import com.valronor.eenterprise.fragment.Notice;
import com.valronor.eenterprise.fragment.Order;
import com.valronor.eenterprise.fragment.PerSon;
import com.valronor.eenterprise.utils.ActivityCollector;
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.utils.Constants;
import com.valronor.eenterprise.utils.StringUtils;
import com.valronor.eenterprise.widget.SuccinctProgress;
import com.valronor.eenterprise.widget.dialog.TwoButtonDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements PermissionCallbacks so EasyPermissions can report grants and denials back to this
 * activity.
 */
public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private ViewPager viewPager;
    private LinearLayoutCompat bottom_nav_01, bottom_nav_02, bottom_nav_03, bottom_nav_04;
    private ImageView iv_bottom_nav_01, iv_bottom_nav_02, iv_bottom_nav_03, iv_bottom_nav_04;
    private TextView tv_bottom_nav_01, tv_bottom_nav_02, tv_bottom_nav_03, tv_bottom_nav_04;
    /**
     * Fragments in tab order: entry i is pager page i and bottom item i+1, so this list, the click
     * listeners and the onPageSelected cases must stay in step.
     */
    private List<Fragment> mFragments;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private MainFragmentPagerAdapter adapter;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press always shows the hint.
     */
    private long mBackTime = 0;
    /**
     * Overwritten by the pageType extra of each new intent; only whether it is null is ever
     * checked.
     */
    private String pageType = "0";
    private String userID, phone, parentID, browseType, version;
    private Context currentContext;
    private SuccinctProgress succinctprogress = new SuccinctProgress();
    /**
     * Static, so one instance is shared by every MainActivity; onCreate reassigns it each time.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Update prompt, created only when the server reports the running version as old.
     */
    private TwoButtonDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_main);
        currentContext = this;
        // Stored values default to an empty string when absent, so the form body in getMain always
        // gets a non-null value for these fields.
        sharedPreferences = ActivityUtils.getSharedPreferences(this);
        browseType = sharedPreferences.getString("browseType", "");
        parentID = sharedPreferences.getString("parentID", "");

        viewPager = (ViewPager) findViewById(R.id.pager);
        bottom_nav_01 = (LinearLayoutCompat) findViewById(R.id.bottom_nav_01);
        bottom_nav_02 = (LinearLayoutCompat) findViewById(R.id.bottom_nav_02);
        bottom_nav_03 = (LinearLayoutCompat) findViewById(R.id.bottom_nav_03);
        bottom_nav_04 = (LinearLayoutCompat) findViewById(R.id.bottom_nav_04);

        iv_bottom_nav_01 = (ImageView) findViewById(R.id.iv_bottom_nav_01);
        iv_bottom_nav_02 = (ImageView) findViewById(R.id.iv_bottom_nav_02);
        iv_bottom_nav_03 = (ImageView) findViewById(R.id.iv_bottom_nav_03);
        iv_bottom_nav_04 = (ImageView) findViewById(R.id.iv_bottom_nav_04);

        tv_bottom_nav_01 = (TextView) findViewById(R.id.tv_bottom_nav_01);
        tv_bottom_nav_02 = (TextView) findViewById(R.id.tv_bottom_nav_02);
        tv_bottom_nav_03 = (TextView) findViewById(R.id.tv_bottom_nav_03);
        tv_bottom_nav_04 = (TextView) findViewById(R.id.tv_bottom_nav_04);

        sharedPreferences = ActivityUtils.getSharedPreferences(this);

        // The same empty-string default applies here; userID goes both to every fragment and to
        // the update request.
        userID = sharedPreferences.getString("userID", "");

        // The insertion order fixes page indices 0 to 3, which the bar listeners, onPageSelected
        // and onNewIntent rely on.
        mFragments = new ArrayList<>();
        mFragments.add(Main.newInstance(userID, phone));
        mFragments.add(Notice.newInstance(userID, phone));
        mFragments.add(Order.newInstance(userID, phone));
        mFragments.add(PerSon.newInstance(userID, phone));

        adapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
        viewPager.setAdapter(adapter);
        // Paint tab 0 as active by hand, using the same scheme as case 0 below, so the bar matches
        // page 0 before any page change is reported.
        iv_bottom_nav_01.setBackground(getResources().getDrawable(R.drawable.bottom_nav_01_true));
        iv_bottom_nav_02.setBackground(getResources().getDrawable(R.drawable.bottom_nav_02_false));
        iv_bottom_nav_03.setBackground(getResources().getDrawable(R.drawable.bottom_nav_03_false));
        iv_bottom_nav_04.setBackground(getResources().getDrawable(R.drawable.bottom_nav_04_false));

        tv_bottom_nav_01.setTextColor(getResources().getColor(R.color.colorPrimary));
        tv_bottom_nav_02.setTextColor(getResources().getColor(R.color.white));
        tv_bottom_nav_03.setTextColor(getResources().getColor(R.color.white));
        tv_bottom_nav_04.setTextColor(getResources().getColor(R.color.white));

        /**
         * 动态获取权限，Android 6.0 新特性
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Uses request code 1. EasyPermissions shows the rationale text when needed, and the
            // outcome arrives in onRequestPermissionsResult, which forwards it to
            // onPermissionsGranted or onPermissionsDenied.
            EasyPermissions.requestPermissions(this, "是否允许设备获取权限已提供服务？",
                    1, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);
        }

        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                switch (position) {
                    case 0:
                        iv_bottom_nav_01.setBackground(getResources().getDrawable(R.drawable.bottom_nav_01_true));
                        iv_bottom_nav_02.setBackground(getResources().getDrawable(R.drawable.bottom_nav_02_false));
                        iv_bottom_nav_03.setBackground(getResources().getDrawable(R.drawable.bottom_nav_03_false));
                        iv_bottom_nav_04.setBackground(getResources().getDrawable(R.drawable.bottom_nav_04_false));

                        tv_bottom_nav_01.setTextColor(getResources().getColor(R.color.colorPrimary));
                        tv_bottom_nav_02.setTextColor(getResources().getColor(R.color.white));
                        tv_bottom_nav_03.setTextColor(getResources().getColor(R.color.white));
                        tv_bottom_nav_04.setTextColor(getResources().getColor(R.color.white));
                        break;

                    case 1:
                        iv_bottom_nav_01.setBackground(getResources().getDrawable(R.drawable.bottom_nav_01_false));
                        iv_bottom_nav_02.setBackground(getResources().getDrawable(R.drawable.bottom_nav_02_true));
                        iv_bottom_nav_03.setBackground(getResources().getDrawable(R.drawable.bottom_nav_03_false));
                        iv_bottom_nav_04.setBackground(getResources().getDrawable(R.drawable.bottom_nav_04_false));

                        tv_bottom_nav_01.setTextColor(getResources().getColor(R.color.white));
                        tv_bottom_nav_02.setTextColor(getResources().getColor(R.color.colorPrimary));
                        tv_bottom_nav_03.setTextColor(getResources().getColor(R.color.white));
                        tv_bottom_nav_04.setTextColor(getResources().getColor(R.color.white));
                        break;

                    case 2:
                        iv_bottom_nav_01.setBackground(getResources().getDrawable(R.drawable.bottom_nav_01_false));
                        iv_bottom_nav_02.setBackground(getResources().getDrawable(R.drawable.bottom_nav_02_false));
                        iv_bottom_nav_03.setBackground(getResources().getDrawable(R.drawable.bottom_nav_03_true));
                        iv_bottom_nav_04.setBackground(getResources().getDrawable(R.drawable.bottom_nav_04_false));

                        tv_bottom_nav_01.setTextColor(getResources().getColor(R.color.white));
                        tv_bottom_nav_02.setTextColor(getResources().getColor(R.color.white));
                        tv_bottom_nav_03.setTextColor(getResources().getColor(R.color.colorPrimary));
                        tv_bottom_nav_04.setTextColor(getResources().getColor(R.color.white));
                        break;

                    case 3:
                        iv_bottom_nav_01.setBackground(getResources().getDrawable(R.drawable.bottom_nav_01_false));
                        iv_bottom_nav_02.setBackground(getResources().getDrawable(R.drawable.bottom_nav_02_false));
                        iv_bottom_nav_03.setBackground(getResources().getDrawable(R.drawable.bottom_nav_03_false));
                        iv_bottom_nav_04.setBackground(getResources().getDrawable(R.drawable.bottom_nav_04_true));

                        tv_bottom_nav_01.setTextColor(getResources().getColor(R.color.white));
                        tv_bottom_nav_02.setTextColor(getResources().getColor(R.color.white));
                        tv_bottom_nav_03.setTextColor(getResources().getColor(R.color.white));
                        tv_bottom_nav_04.setTextColor(getResources().getColor(R.color.colorPrimary));
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        // The listener is registered before any page change, so every later selection restyles the
        // bar.
        viewPager.addOnPageChangeListener(mPageChangeListener);
        viewPager.setCurrentItem(0);


        // Each bar item only moves the pager to its fixed index; the icon and text colours follow
        // from onPageSelected.
        bottom_nav_01.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);

            }
        }));

        bottom_nav_02.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        }));

        bottom_nav_03.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        }));

        bottom_nav_04.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(3);
            }
        }));

        // Runs once per creation of the activity; neither onResume nor onNewIntent repeats the
        // update check.
        getMain();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        pageType = getIntent().getStringExtra("pageType");
        if (pageType != null) {
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - mBackTime > 2000)// System.currentTimeMillis()无论何时调用，肯定大于2000
            {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.notify_exit), Toast.LENGTH_SHORT).show();
                mBackTime = System.currentTimeMillis();
            } else// 两次点击间隔不超过2秒时回到主页
            {
                // Brings up the launcher rather than finishing, so this activity stays alive in
                // its task.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
            // Returning true consumes the press, so the default back handling never runs for it.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        StringBuffer sb = new StringBuffer();
        for (String permission : perms) {
            if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                sb.append("位置权限").append("\n");
            } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                sb.append("存储读写权限").append("\n");
            } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                sb.append("麦克风权限").append("\n");
            }
        }

        // True only when at least one label was added, since each label plus its newline is at
        // least two characters. The final newline is then cut off before the toast. If only
        // unlisted permissions were denied, no toast appears.
        if (sb.length() - 1 > 0) {
            sb.replace(sb.length() - 1, sb.length(), "");
            Toast.makeText(this, "用户拒绝使用以下权限！部分功能将无法使用\n" + sb, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the raw result to EasyPermissions, which sorts it into granted and denied lists
        // and calls back into this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void getMain() {
        // The app version, refreshed on each call, is sent so the server can judge whether this
        // build is current.
        version = Constants.getVersion(currentContext);

        // The form field names and their capitalisation are what the server endpoint reads.
        RequestBody requestBody = new FormBody.Builder()
                .add("userid", userID)
                .add("ParentID", parentID)
                .add("Browsetype", browseType)
                .add("version", version)
                .build();

        Request request = new Request.Builder()
                .url("https://www.vendor.example/Interface_App/mainview1.asp")
                .post(requestBody)
                .build();

        Call call = MainApplication.okHttpClient.newCall(request);
        // enqueue returns at once and runs the callback on an OkHttp worker thread, so any view or
        // dialog work must go through runOnUiThread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure posts an empty runnable, so nothing changes on screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Stops with an AssertionError on the worker thread when there is no body to read.
                if (response.body() == null) {
                    throw new AssertionError();
                }

                // string() consumes the whole body in one read, and the result is captured as a
                // final value for the UI runnable.
                final String returnData = response.body().string();
                Log.e("returnData", returnData);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Expects an object with string keys code and msg. A missing key or
                            // malformed text throws a JSONException, which is caught below, so no
                            // dialog is shown.
                            JSONObject jObject = new JSONObject(returnData);
                            String code = jObject.getString("code");
                            String msg = jObject.getString("msg");

                            String versionnum;
                            // Only code "1" leads to the data object, and only a versionnum of
                            // "old" triggers the prompt.
                            if (code.equals("1")) {
                                JSONObject mainDataObject = jObject.getJSONObject("data");//data
                                versionnum = StringUtils.JsonCheck(mainDataObject, "versionnum");
                                //更新版本
                                if (versionnum.equals("old")) {
                                    dialog = new TwoButtonDialog();
                                    // The dialog receives the handler, whose message codes 0 and 1
                                    // decide what happens after the prompt.
                                    dialog.show(getSupportFragmentManager(), currentContext, handler, "发现更新版本程序，是否更新?", "现在更新", "下次再说");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * main thread's looper. Code 0 goes to the home screen, like the double back press. Code 1
     * opens the download page in a browser and then finishes every activity tracked by
     * ActivityCollector. Other codes are ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                    break;
                case 1:
                    Uri uri = Uri.parse("https://www.vendor.example/enterprise_android/apk.asp");
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent1);
                    ActivityCollector.finishAll();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Static, so it keeps no reference to the activity. It serves the pre-built fragments from the
     * list it is given, storing that same list rather than a copy.
     */
    static class MainFragmentPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mList;

        public MainFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            mList = list;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for a position only when its fragment is not already held
            // by the FragmentManager. The position must lie within the list, or get throws.
            return mList.get(position);
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of failing.
            return mList == null ? 0 : mList.size();
        }
    }

}
