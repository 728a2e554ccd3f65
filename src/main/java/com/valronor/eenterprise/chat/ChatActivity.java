/*
 * Runs one group chat screen that shows the group's messages and sends text, picked images and
 * order summaries to a chat server. While the screen is in front, a background task polls the
 * server every three seconds, and each reply is handed to a main-thread Handler through numbered
 * message codes. The Handler replaces the shared message list and either scrolls to the newest
 * item or, if the user has scrolled away, shows a popup with the count of unseen messages. Sends
 * first add a placeholder item to the list. They then post to the server and report back through
 * the same Handler, which triggers a fresh poll. Picked images upload one at a time in a chain
 * driven by the Handler.
 */
package com.valronor.eenterprise.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.chat.adpters.ChatMessageRecyclerAdapter;
import com.valronor.eenterprise.chat.beans.ChatMessage;
import com.valronor.eenterprise.utils.HttpUtils;
import com.valronor.eenterprise.utils.JsonUtils;
import com.valronor.eenterprise.widget.image.GlideEngine;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity {

    /**
     * Group and user identity values read from the launching Intent; they are sent as request
     * parameters and passed on to the member and order screens.
     */
    private String groupId;
    private String ownerId;
    private String userId;
    private String userType;
    private String name;
    private int dataPosition;

    /**
     * Created in onResume and shut down in onPause, so polling only runs while the screen is in
     * front.
     */
    private ScheduledExecutorService scheduledExecutorService;

    private Toolbar toolbar;
    private TextView textView;

    private LinearLayout rootView;
    private LinearLayout myOrder;
    private EditText editText;
    private Button buttonSend;
    private RecyclerView recyclerView;

    private LinearLayout layoutEdit;
    private LinearLayout layoutTool;
    private LinearLayout sendImage;
    private PopupWindow popupWindow;
    private ImageView add;

    private TextView textCount;

    private ChatMessageRecyclerAdapter adapter;

    /**
     * Images returned by the picker; SendPic walks through this list by index.
     */
    List<LocalMedia> listdata = new ArrayList<>();

    /**
     * Index of the next picked image to upload, counted from 0. It is reset when a new selection
     * arrives and moved on after each upload result.
     */
    int postion = 0;
    /**
     * Backing list shared with the adapter. Polls replace its contents and sends append
     * placeholder items to it.
     */
    private List<ChatMessage> data = new ArrayList<>();
    /**
     * When true, each poll scrolls to the newest message. When false, new messages only raise the
     * count popup. Scrolling, opening the image picker and opening the order screen set it to
     * false.
     */
    private boolean doRefresh = true;
    /**
     * Item count the user is taken to have already seen; new-message counts are measured against
     * it.
     */
    private int lastSize = 0;
    /**
     * Network callbacks post numbered codes here so that every list and view change runs on the
     * main thread. The codes are 0 for a loaded list, 1 for a dismissed group, 2 for a sent
     * message, 3 for a failed image, 4 for a sent image and -1 for a network error.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //初始化消息列表
                    data.clear();
                    @SuppressWarnings("unchecked")
                    List<ChatMessage> list = (List<ChatMessage>) msg.obj;
                    data.addAll(list);
                    adapter.notifyDataSetChanged();
                    // With auto refresh on, the new count becomes the seen count and any open
                    // popup is closed because there is nothing unseen.
                    if (doRefresh) {
                        lastSize = adapter.getItemCount();
                        moveToNewMessage();
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    } else {
                        // Example: lastSize is 20 and the poll returns 23 items, so the popup
                        // shows 3. lastSize stays 20, so later polls keep counting from the same
                        // point.
                        if (adapter.getItemCount() > lastSize) {
                            //显示有新信息了
                            int count = adapter.getItemCount() - lastSize;
                            showPopWindow(count);
                        }
                    }
                    break;
                case 1:
                    //解散该群
                    Toast.makeText(ChatActivity.this, "解散成功！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                case 2:
                    //消息发送成功
                    adapter.notifyDataSetChanged();
                    postion++;
                    moveToNewMessage();
                    // A successful send turns auto refresh back on and polls at once, so the
                    // server's copy replaces the local placeholder.
                    doRefresh = true;
                    getMessageFromServer();
                    break;
                // An image upload failed: move past it and go on with the next picked image rather
                // than stopping the chain.
                case 3:
                    adapter.notifyDataSetChanged();
                    postion++;
                    SendPic();
                    break;
                // An image upload succeeded: go on with the next image and poll with auto refresh
                // on.
                case 4:
                    postion++;
                    SendPic();
                    moveToNewMessage();
                    doRefresh = true;
                    getMessageFromServer();

                    break;
                case -1:
                    Toast.makeText(ChatActivity.this, "网络出错！", Toast.LENGTH_SHORT).show();
                    break;

            }
            return true;
        }
    });

    /**
     * Starts the upload of the image at index postion and adds a placeholder item for it. Codes 3
     * and 4 each raise postion and call back here, so images go up one after another. Example:
     * with three picked images, indexes 0, 1 and 2 are sent in turn, and the call made when
     * postion reaches 3 does nothing.
     */
    public void SendPic() {
        Log.e("postion", postion + "");
        if (listdata.size() > 0) {
            if (postion < listdata.size()) {
                String path = listdata.get(postion).getPath();
                final ChatMessage chatMessage = new ChatMessage();
                chatMessage.setLayoutType("22");

                chatMessage.setSending(true);
                chatMessage.setImagePath(path);
                chatMessage.setUserType(userType);

                data.add(chatMessage);
                moveToNewMessage();

                SendImageMessage(chatMessage);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // The popup is built before initView so that the list callbacks always find it created.
        initPopupWindow();
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        groupId = intent.getStringExtra("groupId");
        userId = intent.getStringExtra("userId");
        ownerId = intent.getStringExtra("ownerId");
        userType = intent.getStringExtra("userType");
        // Falls back to 0 when the launching Intent carries no position extra.
        dataPosition = intent.getIntExtra("position", 0);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen restarts the image index at 0.
        postion = 0;

        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // Polls at once and then every three seconds on the executor's single thread. The network
        // calls made from there report back through the handler.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                getMessageFromServer();
            }
        }, 0, 3, TimeUnit.SECONDS);
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // The overflow menu icon is replaced; the menu itself comes from onCreateOptionsMenu.
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.user_manage));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        textView = (TextView) findViewById(R.id.toolbar_title);
        textView.setText(name);

        layoutEdit = (LinearLayout) findViewById(R.id.layout_edit);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ChatMessageRecyclerAdapter(this, data);
        recyclerView.setAdapter(adapter);

        // Initial load; when the list is still empty, the scroll call that follows leaves the view
        // where it is.
        getMessageFromServer();
        moveToNewMessage();

        // Touching the list closes the tool panel and the keyboard. Returning false lets the touch
        // still reach the list so scrolling works.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layoutTool.setVisibility(View.GONE);
                hideSoftInput(v);
                return false;
            }
        });

        editText = (EditText) findViewById(R.id.edit_text);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                layoutTool.setVisibility(View.GONE);
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutTool.setVisibility(View.GONE);
            }
        });
        // Toggles the send button against the add button by whether the box is empty, so an empty
        // text can't be sent from the button. buttonSend and add are assigned further down. That
        // works because this callback only runs on later text changes.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    buttonSend.setVisibility(View.GONE);
                    add.setVisibility(View.VISIBLE);
                } else {
                    buttonSend.setVisibility(View.VISIBLE);
                    add.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        buttonSend = (Button) findViewById(R.id.button_send);
        buttonSend.setVisibility(View.GONE);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // Sends whatever the box holds; sendTextMessage clears the box after adding the
                // placeholder.
                sendTextMessage(text);
            }
        });


        layoutTool = (LinearLayout) findViewById(R.id.layout_tool);
        add = (ImageView) findViewById(R.id.image_add);
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before toggling the tool panel so the two don't show at the
                // same time; opening the panel also scrolls to the newest message.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (layoutTool.getVisibility() == View.GONE) {
                    layoutTool.setVisibility(View.VISIBLE);
                    moveToNewMessage();
                } else {
                    layoutTool.setVisibility(View.GONE);
                }
            }
        });

        sendImage = (LinearLayout) findViewById(R.id.button_image);
        sendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto refresh is switched off while the picker is open, so new messages are
                // counted instead of scrolling the list.
                doRefresh = false;
                // Opens the gallery for up to three images without the camera. The result comes
                // back to onActivityResult under request code 1.
                PictureSelector.create(ChatActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .isCamera(false)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .maxSelectNum(3)
                        .forResult(1);

            }
        });

        myOrder = (LinearLayout) findViewById(R.id.button_order);
        // The order button is shown and wired only when userType is "1"; its result returns under
        // request code 2.
        if ("1".equals(userType)) {
            myOrder.setVisibility(View.VISIBLE);
            myOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doRefresh = false;
                    Intent intent = new Intent(ChatActivity.this, MyOrderActivity.class);
                    intent.putExtra("userId", userId);
                    startActivityForResult(intent, 2);
                }
            });
        } else {
            myOrder.setVisibility(View.GONE);
        }

        rootView = (LinearLayout) findViewById(R.id.layout_main);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Compares the window's root height with this layout's height. A gap of more than
                // 250 pixels is taken as the soft keyboard covering part of the screen, and the
                // list scrolls to keep the newest message in view.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > 250) {
                    moveToNewMessage();
                }

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change of scroll state first turns auto refresh off; the idle check below
                // decides whether to turn it back on.
                doRefresh = false;

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Example: with lastSize 20, a last visible position of 18 means the user is
                    // reading older items and stays in counting mode. A last visible position of
                    // 19 means the bottom is reached, so auto refresh returns, the seen count
                    // catches up and the popup closes.
                    if (lastVisibleItem < lastSize - 1) {
                        doRefresh = false;
                    } else {
                        doRefresh = true;
                        adapter.notifyDataSetChanged();
                        lastSize = adapter.getItemCount();
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the group's full message list by group ID. The reply is decoded as GBK text, its
     * "result" field is parsed into messages for this user, and the list goes to the handler as
     * code 0. A transport failure posts -1. A JSON error is only logged, so that poll changes
     * nothing.
     */
    private void getMessageFromServer() {
        String url = "http://www.chatserver.example/enterprise_android/GroupMessageList.asp";
        Map<String, String> params = new HashMap<>();
        params.put("GroupID", groupId);
        String requestUrl = HttpUtils.sendPostRequest(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] responseContent = response.body().bytes();
                String responseData = new String(responseContent, "gbk");

                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    String result = jsonObject.getString("result");
                    List<ChatMessage> messageList = JsonUtils.parseToMessageList(result, userId, userType);
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = messageList;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        Log.e("消息记录", requestUrl);
    }

    private void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Scrolls only when the last item is not already visible. Example: with 30 items and position
     * 25 last visible, it jumps to 29. With an empty list both sides are -1, so nothing happens.
     */
    private void moveToNewMessage() {
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            if (lastVisibleItem < adapter.getItemCount() - 1) {
                layoutManager.scrollToPosition(adapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Every menu choice is reported as handled by returning true. The members entry opens group
     * management with this chat's identity values, and the up button closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.members:
                Intent intent = new Intent(this, GroupManageActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("ownerId", ownerId);
                intent.putExtra("userType", userType);
                intent.putExtra("userId", userId);
                startActivity(intent);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_chat, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results returned with RESULT_OK are used; a cancelled picker or order screen
        // changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // 图片选择结果回调
                    listdata = PictureSelector.obtainMultipleResult(data);
                    postion = 0;
                    SendPic();
                    break;

                case 2:
                    String url = data.getStringExtra("url");
                    String taskName = data.getStringExtra("taskName");
                    String brand = data.getStringExtra("brand");
                    String shopName = data.getStringExtra("shopName");
                    String address = data.getStringExtra("address");
                    // Joins the order fields in a fixed order separated by commas. Example: task
                    // T, brand B, shop S, address A and url U give "T,B,S,A,U". A missing extra is
                    // appended as the text "null".
                    StringBuffer sb = new StringBuffer();
                    sb.append(taskName);
                    sb.append(",");
                    sb.append(brand);
                    sb.append(",");
                    sb.append(shopName);
                    sb.append(",");
                    sb.append(address);
                    sb.append(",");
                    sb.append(url);
                    sendTaskMessage(sb.toString());

                    break;
            }
        }
    }

    /**
     * Adds an order placeholder marked as sending, then posts it with messageType "2". Only a JSON
     * reply whose result is "ok" clears the sending flag and posts code 2. Any other result or a
     * parse error posts -1, which leaves the item marked as sending.
     */
    private void sendTaskMessage(String message) {
        final ChatMessage chatMessage = new ChatMessage();
        chatMessage.setLayoutType("23");
        chatMessage.setMessageContent(message);
        chatMessage.setSending(true);
        chatMessage.setUserType(userType);

        data.add(chatMessage);
        adapter.notifyItemInserted(data.size() - 1);
        moveToNewMessage();

        String url = "http://www.chatserver.example/enterprise_android/GroupMessage.asp";
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("groupId", groupId);
        params.put("type", userType);
        params.put("message", message);
        params.put("messageType", "2");
        HttpUtils.sendPostRequest(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] responseContent = response.body().bytes();
                String responseData = new String(responseContent, "gbk");
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    String result = jsonObject.getString("result");
                    if ("ok".equals(result)) {
                        chatMessage.setSending(false);
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                }
            }
        });
    }

    /**
     * The user, group and type values travel as URL query parameters and the image file is posted
     * as the body. A result of "ok" posts code 4. A different result or a parse error posts code 3
     * so that the chain moves on. A transport failure posts only -1, so the remaining images are
     * not started.
     */
    private void SendImageMessage(final ChatMessage chatMessage) {
        String url = "http://www.chatserver.example/enterprise_android/GroupMessageImg.asp?" +
                "userId=" + userId + "&groupId=" + groupId + "&type=" + userType + "&messageType=1";

        File file = new File(chatMessage.getImagePath());
        HttpUtils.postFile(url, file, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] responseContent = response.body().bytes();
                String responseData = new String(responseContent, "gbk");
                Log.e("发送图片响应", responseData);
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    String result = jsonObject.getString("result");
                    if ("ok".equals(result)) {
                        chatMessage.setSending(false);
                        handler.sendEmptyMessage(4);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        });
        Log.e("发送图片", url);
    }

    /**
     * Adds the text as a placeholder marked as sending and clears the input, then posts it with
     * messageType "0". The reply is handled like an order send: "ok" clears the flag and posts 2,
     * anything else posts -1.
     */
    private void sendTextMessage(String message) {
        final ChatMessage chatMessage = new ChatMessage();
        chatMessage.setMessageContent(message);
        chatMessage.setLayoutType("21");
        chatMessage.setName("");
        chatMessage.setSending(true);
        chatMessage.setUserType(userType);

        data.add(chatMessage);
        adapter.notifyItemInserted(data.size() - 1);
        editText.setText("");
        moveToNewMessage();

        String url = "http://www.chatserver.example/enterprise_android/GroupMessage.asp";

        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("groupId", groupId);
        params.put("type", userType);
        params.put("message", message);
        params.put("messageType", "0");
        String requestUrl = HttpUtils.sendPostRequest(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] responseContent = response.body().bytes();
                String responseData = new String(responseContent, "gbk");
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    String result = jsonObject.getString("result");
                    if ("ok".equals(result)) {
                        chatMessage.setSending(false);
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                }
            }
        });
        Log.e("发送文字消息", requestUrl);
    }

    private void initPopupWindow() {
        // Measuring with zero specs lets the popup take its content's natural size, which becomes
        // the window size.
        View popView = LayoutInflater.from(this).inflate(R.layout.popwindow_message_count, null);
        popView.measure(0, 0);
        popupWindow = new PopupWindow(popView, popView.getMeasuredWidth(), popView.getMeasuredHeight());
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setTouchable(true);
        // Tapping the count popup jumps to the newest message, turns auto refresh back on and
        // marks the current count as seen.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.notifyDataSetChanged();
                moveToNewMessage();
                popupWindow.dismiss();
                doRefresh = true;
                adapter.notifyDataSetChanged();
                lastSize = adapter.getItemCount();
            }
        });
    }

    private void showPopWindow(int messageCount) {
        if (popupWindow != null) {
            // Writes the unseen count into the popup and shows it just below the input layout,
            // offset 100 pixels to the right.
            textCount = (TextView) popupWindow.getContentView().findViewById(R.id.text_count);
            textCount.setText(String.valueOf(messageCount));
            popupWindow.showAsDropDown(layoutEdit, 100, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the polling started in onResume; onResume creates a new executor the next time the
        // screen returns.
        scheduledExecutorService.shutdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scheduledExecutorService.shutdown();
    }
}
