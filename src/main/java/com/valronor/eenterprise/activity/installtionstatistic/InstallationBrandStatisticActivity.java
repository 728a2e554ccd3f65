/*
 * Lists brand names for a chosen month, fetched with the user, browse type and parent id from the
 * launching Intent plus optional search text. initData posts those filters. Its callback decodes
 * the GBK body, parses it into a list of names and sends the list to a Handler, which swaps it
 * into the data list backing BrandListAdapter on the main thread. Choosing a month or pressing
 * search clears the list, shows the loading layout and fetches again. Tapping a brand opens
 * BrandDetailActivity with the year and month taken from the month label.
 */
package com.valronor.eenterprise.activity.installtionstatistic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.activity.installstatistics.BrandDetailActivity;
import com.valronor.eenterprise.adpters.BrandListAdapter;
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.utils.HttpUtils;
import com.valronor.eenterprise.utils.JsonUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class InstallationBrandStatisticActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView textDate;

    private TimePickerView timePicker;

    private String userId;
    private String userIdType;
    private String month;       //统计月份,默认当前月 yyyy年M月
    private String browseType;
    private String parentId;
    private String searchStr = "";  //搜索内容
    /**
     * Never reassigned in this activity, so every request sends an empty Brand.
     */
    private String brand = "";
    /**
     * The same list object is shared with BrandListAdapter, so it is changed only through clear
     * and addAll.
     */
    private List<String> data = new ArrayList<>();

    private Handler handler;

    private EditText editWord;
    private Button buttonSearch;
    private RecyclerView recyclerView;
    private BrandListAdapter adapter;
    private LinearLayout layoutLoading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation_statistic);
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        userIdType = intent.getStringExtra("userIdType");
        browseType = intent.getStringExtra("browseType");
        parentId = intent.getStringExtra("parentId");

        initToolbar();

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Code 0 carries the parsed brand list from the response callback; code -1 means
                // the request failed.
                switch (msg.what) {
                    case 0:
                        layoutLoading.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        //主线程换成最后返回的品牌列表
                        data.clear();
                        data.addAll((List<String>) msg.obj);
                        adapter.notifyDataSetChanged();
                        break;
                    case -1:
                        // Shows whatever the list holds. After a search or a month change that
                        // list is empty, because both clear data before sending the request.
                        layoutLoading.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        break;
                }
                return true;
            }
        });

        initView();
    }

    private void initView() {

        editWord = findViewById(R.id.edit_key);
        buttonSearch = findViewById(R.id.button_search);
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //查询
                data.clear();
                searchStr = editWord.getText().toString();

                //显示加载进度条
                layoutLoading.setVisibility(View.VISIBLE);
                // The list stays hidden while data is cleared without a notify. It becomes visible
                // again only when the handler has notified the adapter.
                recyclerView.setVisibility(View.GONE);

                initData();
            }
        });

        textDate = findViewById(R.id.text_view_date);
        // The picker listener below uses this same format, so every month label has the yyyy年M月
        // shape that the item click later splits by character position.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年M月");
        month = format.format(new Date());
        textDate.setText(month);

        // The setType flags turn on only the year and month columns, so a pick selects a whole
        // month.
        timePicker = new TimePickerBuilder(InstallationBrandStatisticActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                //选择时间后的逻辑
                //获取时间
                month = format.format(date);
                textDate.setText(month);
                //加载数据
                data.clear();

                //显示加载进度条
                layoutLoading.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                initData();
            }
        }).setType(new boolean[]{true, true, false, false, false, false})
                .isDialog(true)
                .setDate(Calendar.getInstance())
                .build();

        textDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        // Assigned after the listeners above, which read it only when tapped, after initView has
        // finished.
        layoutLoading = findViewById(R.id.layout_loading);
        layoutLoading.setVisibility(View.VISIBLE);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BrandListAdapter(this, data);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);

        // The request is sent after recyclerView and adapter exist, because the handler uses both
        // when the response arrives.
        initData();

        adapter.setClickListener(new BrandListAdapter.ItemClickListener() {
            // Splits the label by position: characters 0 to 3 are the year, index 4 is 年, and the
            // month runs from index 5 up to the final 月. For a label shaped YYYY年MM月 (length 8),
            // substring(5, 7) gives MM, and a one-digit month works as well.
            @Override
            public void onItemClick(String brandName) {
                //点击了项目名称
                ActivityUtils.toNewActivity(
                        InstallationBrandStatisticActivity.this,
                        BrandDetailActivity.class,
                        "userId", userId,
                        "browseType", browseType,
                        "parentId", parentId,
                        "selectedYear", month.substring(0, 4), "selectedMonth", month.substring(5, month.length() - 1),
                        "brand", brandName
                );
            }
        });
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();
        // The key is lowercase "userid" here, and it is sent exactly as written.
        params.put("userid", userId);
        params.put("time", month);
        params.put("Browsetype", browseType);
        params.put("ParentID", parentId);
        params.put("Brand", brand);
        params.put("searchStr", searchStr);

        String requestUrl = HttpUtils.sendPostRequest("http://www.app-server.example/enterprise_android/BrandProjectName.asp",
                params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Decoding and parsing happen on the callback thread, and only the finished list
                // is passed to the handler through obtainMessage.
                byte[] bytes = response.body().bytes();
                String text = new String(bytes, "gbk");
                List<String> list = JsonUtils.parseToBrandList(text);
                handler.obtainMessage(0, list).sendToTarget();
            }
        });
        // The returned string is only logged; the brand list arrives later through the callback.
        Log.e("安装统计", requestUrl);
    }


    private void showDatePicker() {
        timePicker.show();
    }


    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        //使左上角返回箭头显示
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection is treated as handled, but only the home arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
