/*
 * Shows a paged list of orders for the user passed in the arguments, filtered by two tag rows
 * (construction state and date window) and an optional search text. Filter taps, the search action
 * and resume call refreshLayout.startRefresh, and the refresh listener calls getOrder. getOrder
 * posts the filters, user, parent ID, browse type and paging cursor as a form and appends the
 * parsed rows to orderList. lastID is the cursor shared by the refresh, load-more and filter
 * handlers. getOrder captures the list it was started for, so a reply that arrives after the list
 * was replaced is discarded.
 */
package com.valronor.eenterprise.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.order.OrderDetailActivity;
import com.valronor.eenterprise.adpters.OrderAdapter;
import com.valronor.eenterprise.model.KeyValue;
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.utils.StringUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

public class Order extends Fragment {
    /**
     * 筛选条件（0:全部 1：施工中 2、待审核3、不通过）
     */
    private String installState = "0";

    /**
     * 施工日期（0:全部，1:已过期，2：三天外 3：三天内）
     */
    private String dateType = "0";

    /**
     * Read in onCreate, which runs before onCreateView, so browseType and parentID are loaded
     * before any request is built.
     */
    private SharedPreferences sharedPreferences;

    private EditText et_search;
    private TagFlowLayout tag;
    private TagFlowLayout tag1;
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private LinearLayoutCompat nothing;

    /**
     * The list the adapter shows and getOrder appends to; refreshes and filter changes replace it
     * with a new object instead of clearing it, which lets getOrder detect stale replies by
     * identity.
     */
    private List<com.valronor.eenterprise.model.Order> orderList = new ArrayList<>();
    /**
     * Built in onCreateView around orderList and handed the list again after every successful
     * page.
     */
    private OrderAdapter adapter2;

    /**
     * Labels for the first tag row, in the order of the installState codes 0 to 3.
     */
    private List<String> btList01;
    /**
     * Labels for the second tag row, in the order of the dateType codes 0 to 3.
     */
    private List<String> btList02;


    /**
     * An empty value suppresses the automatic refreshes after filter changes and in onResume,
     * though a search still refreshes.
     */
    private String userID;
    /**
     * Read from shared preferences with "" as the default and sent unchanged with every request.
     */
    private String parentID;
    private String browseType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // newInstance stores this value in the arguments under the same key.
        userID = getArguments().getString("userID");

        View view = inflater.inflate(R.layout.fragment_order, container, false);
        et_search = view.findViewById(R.id.et_search);
        tag = view.findViewById(R.id.tag);
        tag1 = view.findViewById(R.id.tag1);
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        nothing = view.findViewById(R.id.nothing);

        //选择状态
        btList01 = new ArrayList<>();
        btList01.add("全部");
        btList01.add("施工中");
        btList01.add("待审核");
        btList01.add("不通过");

        btList02 = new ArrayList<>();
        btList02.add("所有任务");
        btList02.add("已过期");
        btList02.add("三天外");
        btList02.add("三天内");

        // First tag row: picks the construction state filter.
        adapter = new TagAdapter<String>(btList01) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_order_tag, parent, false);
                tv.setText(o);
                return tv;
            }

            @Override
            public void onSelected(int position, View view) {
                // A fresh list and an empty cursor make the next request start again from the
                // first page under the new filter.
                orderList = new ArrayList<>();
                lastID = "";
                // Positions 0 to 3 map to the same digit; any other position leaves installState
                // as it was.
                switch (position) {
                    case 0:
                        installState = "0";
                        break;
                    case 1:
                        installState = "1";
                        break;
                    case 2:
                        installState = "2";
                        break;
                    case 3:
                        installState = "3";
                        break;
                }
                TextView tv = (TextView) view;
                // The selected tag turns red; unSelected below restores its blue background.
                tv.setBackground(getResources().getDrawable(R.drawable.radius_red_solid));

                if (userID.length() > 0) {
                    refreshLayout.startRefresh();
                }
            }

            @Override
            public void unSelected(int position, View view) {
                TextView tv = (TextView) view;
                tv.setBackground(getResources().getDrawable(R.drawable.radius_blue_solid_8));
            }
        };
        // Preselects "全部" so the row starts on the entry that matches the default installState
        // "0".
        adapter.setSelectedList(0);
        tag.setAdapter(adapter);


        // Second tag row: picks the date window filter; the tag position is used directly as the
        // code.
        adapter1 = new TagAdapter<String>(btList02) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_order_tag1, parent, false);
                tv.setText(o);
                return tv;
            }

            @Override
            public void onSelected(int position, View view) {
                orderList = new ArrayList<>();
                lastID = "";
                dateType = position + "";
                TextView tv = (TextView) view;
                tv.setBackground(getResources().getDrawable(R.drawable.radius_red_solid));

                if (userID.length() > 0) {
                    refreshLayout.startRefresh();
                }
            }

            @Override
            public void unSelected(int position, View view) {
                TextView tv = (TextView) view;
                tv.setBackground(getResources().getDrawable(R.drawable.radius_green_solid));
            }
        };
        // Preselects "所有任务", matching the default dateType "0".
        adapter1.setSelectedList(0);
        tag1.setAdapter(adapter1);


        // Replaces the list again just before adapter2 is built around it.
        orderList = new ArrayList<com.valronor.eenterprise.model.Order>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The SinaRefreshView becomes the pull-down header of the refresh layout.
        SinaRefreshView headerView = new SinaRefreshView(getActivity());
        //设置刷新控件
        refreshLayout.setHeaderView(headerView);
        //监听刷新、加载更多的事件
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            /**
             * 刷新时触发
             */
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Pull-to-refresh starts over from the first page. Load-more keeps lastID and
                // appends the next page after it. The adapter drops the old rows at once, so a tap
                // cannot reach past the new list.
                orderList = new ArrayList<com.valronor.eenterprise.model.Order>();
                adapter2.setData(orderList);
                lastID = "";
                getOrder();
            }

            /**
             * 加载更多时触发
             */
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                getOrder();
            }
        });
        // onRefresh calls adapter2.setData, so adapter2 must be assigned before that callback
        // first runs.
        adapter2 = new OrderAdapter(getActivity(), orderList);
        recyclerView.setAdapter(adapter2);
        adapter2.notifyDataSetChanged();

        adapter2.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Looks up the tapped row in the current orderList and opens OrderDetailActivity
                // with its recordID under the key "recordID".
                ActivityUtils.toNewActivity(getActivity(), OrderDetailActivity.class, "recordID", orderList.get(position).getRecordID());
            }
        });


        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning true consumes it, and
                // other actions return false so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 关闭软键盘
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    // Empty text does not trigger a refresh; getOrder reads the text when it
                    // builds each request, so clearing the box only takes effect on the next
                    // refresh.
                    if (et_search.getText().toString().length() > 0) {
                        refreshLayout.startRefresh();
                    }
                    return true;
                }
                return false;
            }
        });


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = ActivityUtils.getSharedPreferences(getActivity());
        browseType = sharedPreferences.getString("browseType","");
        parentID = sharedPreferences.getString("parentID", "");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the list whenever the fragment comes back to the foreground, for example after
        // returning from the detail screen.
        if (userID.length() > 0) {
            refreshLayout.startRefresh();
        }

        // These calls select the first entry of each tag row again. Its onSelected resets
        // installState or dateType and the list, and starts another refresh when logged in.
        adapter.setSelectedList(0);
        adapter1.setSelectedList(0);
    }

    /**
     * Packs userID and phone into the arguments that onCreateView reads.
     */
    public static Fragment newInstance(String userID, String phone) {
        Order order = new Order();
        Bundle bundle = new Bundle();
        bundle.putString("userID", userID);
        bundle.putString("phone", phone);
        order.setArguments(bundle);
        return order;
    }

    /**
     * Paging cursor: empty asks for the first page; otherwise it holds the recordID of the last
     * row appended. Filter changes and pull-to-refresh reset it, and load-more keeps it.
     */
    private String lastID = "";
    /**
     * 施工状态筛选条件
     */
    TagAdapter<String> adapter;
    /**
     * 施工日期筛选条件
     */
    TagAdapter<String> adapter1;

    /**
     * Builds the form from the current filters, search text and cursor and sends it
     * asynchronously. On a reply with code "1" it appends each row to orderList, advances lastID
     * and updates the empty view and the adapter.
     */
    public void getOrder() {

        // 刷新或换筛选后列表换了，这次请求的回复作废
        final List<com.valronor.eenterprise.model.Order> list = orderList;
        RequestBody requestBody = null;
        try {
            // The search text is percent-encoded in GBK here, and FormBody percent-encodes the
            // result again; a space becomes "+" here and "%2B" in the body.
            requestBody = new FormBody.Builder()
                    .add("userid", userID)
                    .add("lastid", lastID)
                    .add("ParentID", parentID)
                    .add("Browsetype", browseType)
                    .add("searchStr", URLEncoder.encode(et_search.getText().toString(), "GBK"))
                    .add("InstallState", installState)
                    .add("datetype", dateType)
                    .build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .url("https://www.app.example/Interface_App/orderUnfinishedDetail2.asp")
                .post(requestBody)
                .build();
        // The shared client runs the callbacks on a background thread, so every view change below
        // is posted to the main thread through recyclerView.
        Call call = MainApplication.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only stops both spinners; lastID is unchanged, so the next
                // load-more asks for the same page again.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() == null) {
                    throw new AssertionError();
                }
                // The body is read on the network thread before posting, because the posted
                // Runnable runs later on the main thread.
                final String result = response.body().string();
                Log.e("returnData", result);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Identity check, not equality: if a refresh or filter change replaced
                        // orderList while this request was in flight, the reply is dropped before
                        // any rows are added, so old-filter rows never enter the new list.
                        if (list != orderList) {
                            return;
                        }
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                        try {
                            JSONObject jObject = new JSONObject(result);
                            String code = jObject.getString("code");
                            String msg = jObject.getString("msg");
                            // Code "1" is success; any other code shows the server's msg as a
                            // toast while the fragment is attached.
                            if (code.equals("1")) {
                                JSONArray jsonArray = StringUtils.JsonArrayCheck(jObject, "data");

                                // Each entry becomes one Order built from recordID and
                                // InstallState, plus a KeyValue list from its resultarr array that
                                // takes title for the first two slots, color and icon.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    List<KeyValue> keyValueList = new ArrayList<>();
                                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                    JSONArray jsonArray1 = StringUtils.JsonArrayCheck(jsonObject1, "resultarr");
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        JSONObject jsonObject = (JSONObject) jsonArray1.get(j);
                                        KeyValue keyValue = new KeyValue(
                                                StringUtils.JsonCheck(jsonObject, "title"),
                                                StringUtils.JsonCheck(jsonObject, "title"),
                                                "",
                                                StringUtils.JsonCheck(jsonObject, "color"),
                                                "",
                                                StringUtils.JsonCheck(jsonObject, "icon"),
                                                "",
                                                ""
                                        );
                                        keyValueList.add(keyValue);
                                    }

                                    com.valronor.eenterprise.model.Order order = new com.valronor.eenterprise.model.Order(
                                            StringUtils.JsonCheck(jsonObject1, "recordID"),
                                            "",
                                            StringUtils.JsonCheck(jsonObject1, "InstallState"),
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            keyValueList
                                    );
                                    orderList.add(order);
                                    // Reassigned for every row, so it ends on the last row's
                                    // recordID; an empty page leaves it unchanged, and load-more
                                    // asks again from the same cursor.
                                    lastID = order.getRecordID();

                                }
                                // The empty-state view depends on the whole accumulated list, so a
                                // later page that adds nothing does not hide rows already shown.
                                if(orderList.size() < 1){
                                    nothing.setVisibility(View.VISIBLE);
                                }else {
                                    nothing.setVisibility(View.GONE);
                                }

                                adapter2.setData(orderList);
                                adapter2.notifyDataSetChanged();
                            } else if (getActivity() != null) {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON shows a parse-error toast only while the fragment is
                            // attached to an activity.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "数据解析错误", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });

            }
        });


    }


}
