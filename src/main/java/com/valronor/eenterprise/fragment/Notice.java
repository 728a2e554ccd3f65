/*
 * Pull-to-refresh fragment that lists notices page by page and opens a tapped notice's url in a
 * web view. onResume starts a refresh, and the refresh listener resets noticeList and lastID
 * before calling getNotice, while load-more calls getNotice with the current state. getNotice
 * posts lastID, appends the reply's notices to noticeList on the main thread, advances lastID to
 * the last appended record id and hands the list to the adapter. noticeList and lastID are shared
 * by the listener and every pending reply, and a reply is dropped when a refresh has replaced the
 * list it was requested for.
 */
package com.valronor.eenterprise.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.webview.WebViewActivity;
import com.valronor.eenterprise.adpters.NoticeAdapter;
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.utils.StringUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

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

public class Notice extends Fragment {

    private String userID;
    /**
     * Record id of the last appended notice; empty asks for the first page, and onRefresh resets
     * it to that.
     */
    private String lastID = "";

    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private LinearLayoutCompat nothing;
    /**
     * Replaced, not cleared, on each refresh; getNotice relies on that change of instance to spot
     * stale replies.
     */
    private List<com.valronor.eenterprise.model.Notice> noticeList = new ArrayList<>();

    private NoticeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the layout's refresh so the list reloads each time the fragment resumes; the
        // listener's onRefresh resets the paging state.
        refreshLayout.startRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userID = getArguments().getString("userID");
        View view = inflater.inflate(R.layout.fragment_notice, container, false);

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        refreshLayout = (TwinklingRefreshLayout)view.findViewById(R.id.refreshLayout);
        nothing = (LinearLayoutCompat)view.findViewById(R.id.nothing);

        // A new list for each created view, so a recreated view starts empty; the adapter below is
        // built on this same instance.
        noticeList = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        //设置RecyclerView 布局
        recyclerView.setLayoutManager(manager);
        //设置刷新header
        SinaRefreshView headerView = new SinaRefreshView(getActivity());
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                //加载数据
                noticeList = new ArrayList<>();
                lastID = "";
                getNotice();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // Load-more keeps noticeList and lastID, so the next page is requested after the
                // last record already shown.
                getNotice();
            }
        });
        //绑定适配器
        adapter = new NoticeAdapter(getActivity(), noticeList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setClickListener(new NoticeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String item, int position) {
                // item is the url of the tapped row, so it holds while a refresh has already
                // replaced noticeList.
                ActivityUtils.toNewActivity(getActivity(), WebViewActivity.class,"webURL",item,"title","公告详情");
            }
        });
        return view;
    }

    public static Fragment newInstance(String userID, String phone) {
        Fragment fragment = new Notice();
        Bundle bundle = new Bundle();
        bundle.putString("userID", userID);
        bundle.putString("phone", phone);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void getNotice() {
        // 刷新换了列表后，这次请求的回复作废
        final List<com.valronor.eenterprise.model.Notice> list = noticeList;
        RequestBody requestBody = new FormBody.Builder()
                .add("type", "0")
                .add("lastid", lastID)
                .build();
        Request request = new Request.Builder().url("https://www.app-host.example/Interface/NoticeList.asp")
                .post(requestBody)
                .build();

        Call call = MainApplication.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures finish both indicators because the same request serves refresh and
                // load-more; no toast is shown and the list and lastID stay as they were.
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
                if (response.body() != null) {
                    final String result = response.body().string();
                    Log.e("returnData",result);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // A stale reply returns before finishing the indicators, leaving that
                            // to the reply for the current list.
                            if (list != noticeList) {
                                return;
                            }
                            // Indicators are finished before parsing so they stop even when the
                            // reply cannot be parsed.
                            refreshLayout.finishRefreshing();
                            refreshLayout.finishLoadmore();
                            try {
                                JSONObject jObject = new JSONObject(result);
                                String code = jObject.getString("code");
                                String msg = jObject.getString("msg");
                                if (code.equals("1")) {
                                    // Notices are appended to the current list; after a refresh it
                                    // is empty, so the first page becomes the whole list.
                                    JSONArray dataArray = StringUtils.JsonArrayCheck(jObject, "data");
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject subObject = (JSONObject) dataArray.get(i);
                                        com.valronor.eenterprise.model.Notice notice = new com.valronor.eenterprise.model.Notice(StringUtils.JsonCheck(subObject, "recordID"),
                                                StringUtils.JsonCheck(subObject, "title"),
                                                StringUtils.JsonCheck(subObject, "profile"),
                                                StringUtils.JsonCheck(subObject, "date"),
                                                StringUtils.JsonCheck(subObject, "url")
                                        );
                                        noticeList.add(notice);
                                        // 下次加载更多从这一条之后开始
                                        lastID = notice.getRecordID();
                                    }
                                    // The empty view appears only when nothing has been loaded at
                                    // all; an empty load-more page leaves it hidden because
                                    // earlier items remain.
                                    if(noticeList.size()<1){
                                        nothing.setVisibility(View.VISIBLE);
                                    }else{
                                        nothing.setVisibility(View.GONE);
                                    }
                                    // Needed after a refresh, when the adapter still holds the
                                    // instance it was built on rather than the current noticeList.
                                    adapter.setData(noticeList);
                                    adapter.notifyDataSetChanged();
                                } else if (getActivity() != null) {
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "数据解析错误", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                } else {
                    throw new AssertionError();
                }
            }
        });
    }


}
