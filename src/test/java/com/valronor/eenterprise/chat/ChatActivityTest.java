/*
 * Exercises the group chat screen against the backend's groupMessages array, which the test reads
 * to see what was stored and appends to directly to play another member. The first test follows
 * one session: three existing messages load, a text is sent, two picked images upload in turn, a
 * message arriving while scrolled up raises a popup, a task card returns from MyOrderActivity, and
 * the members menu opens GroupManageActivity. The second checks that scrolling back down still
 * works after a poll removed a rejected row. Helpers read row texts, tell confirmed server rows
 * apart from pending ones, and wait until no OkHttp call is outstanding.
 */
package com.valronor.eenterprise.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import stubs.server.Backend;

public class ChatActivityTest extends AppTestBase {

    @Test
    public void chatsWithTextImagesAndATaskCard() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("name", "星辰家居安装群").putExtra("groupId", "1").putExtra("userId", "1")
                .putExtra("ownerId", "1").putExtra("userType", "1");
        // setup() runs the activity through resume, which starts the first load; the controller is
        // kept so the test can destroy the activity at the end.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Live array behind the stub server: index 3 is the first message after the three
        // fixtures, and indices 4 to 7 follow in send order.
        JSONArray messages = backend.list("groupMessages");

        // 群里已有三条消息（他人的文字和图片）
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("赵师傅", text(list.getChildAt(0), R.id.text_name));
        assertEquals("人民路店的门头明天上午安装。", text(list.getChildAt(0), R.id.text_content));

        // 发文字
        ((EditText) activity.findViewById(R.id.edit_text)).setText("今天下午到店");
        activity.findViewById(R.id.button_send).performClick();
        // A hidden text_state means the sent row has been confirmed and is no longer shown as
        // sending.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && last(list).findViewById(R.id.text_state).getVisibility() == View.GONE);
        assertEquals("今天下午到店", text(last(list), R.id.text_content));
        assertEquals("今天下午到店", messages.getJSONObject(3).getString("message"));

        // 发两张图片，一张接一张
        activity.findViewById(R.id.image_add).performClick();
        activity.findViewById(R.id.button_image).performClick();
        // The image picker is started for a result, so the test builds the reply itself as a
        // LocalMedia list pointing at two temporary PNGs.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        // Two bitmap configs give two files with different bytes, so the byte comparison below can
        // tell which upload is which.
        File[] files = {picture(Bitmap.Config.ARGB_8888), picture(Bitmap.Config.RGB_565)};
        for (File file : files) {
            LocalMedia media = new LocalMedia();
            media.setPath(file.getPath());
            chosen.add(media);
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, chosen));
        // 等最后一张图片之后的刷新回来：没有进行中的请求，两行图片都不再“发送中”，且是服务器的行（带发送人名字）
        waitFor(() -> noRequestsOut() && messages.length() == 6 && list.getAdapter().getItemCount() == 6
                && fromServer(list, 4) && fromServer(list, 5));
        for (int i = 0; i < 2; i++) {
            JSONObject image = messages.getJSONObject(4 + i);
            assertEquals("1", image.getString("messageType"));
            // Each stored message's file bytes must equal the matching picked file, which shows
            // the uploads kept selection order.
            assertArrayEquals(Files.readAllBytes(files[i].toPath()), backend.file(image.getString("message")));
        }

        // 往上翻看时别人发来一条消息：提示一条新消息
        activity.findViewById(R.id.button_order).performClick();
        ShadowActivity.IntentForResult order = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyOrderActivity.class.getName(), order.intent.getComponent().getClassName());
        long t = SystemClock.uptimeMillis();
        // Dragging from y 50 down to y 400 moves the content down, scrolling away from the newest
        // rows.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 400, 0));
        // The message is appended while holding the backend's lock, so the change cannot
        // interleave with a request the stub is serving.
        synchronized (backend) {
            messages.put(Backend.json("id", "7", "GroupID", "1", "userId", "501", "type", "2",
                    "messageType", "0", "message", "收到"));
        }
        // The next poll sees message 7 while the list is not at the bottom, so a popup should
        // count one new message.
        waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing()
                    && "1".equals(text(popup.getContentView(), R.id.text_count));
        });

        // 在我的订单里发送一个任务：群里出现任务卡片
        MyOrderActivity myOrder = Robolectric.buildActivity(MyOrderActivity.class, order.intent).setup().get();
        RecyclerView orders = myOrder.findViewById(R.id.recycler_view);
        waitFor(() -> orders.getChildCount() > 0);
        String task = text(orders.getChildAt(0), R.id.item_text_view_task);
        orders.getChildAt(0).findViewById(R.id.button_send).performClick();
        shadowOf(activity).receiveResult(order.intent, Activity.RESULT_OK, shadowOf(myOrder).getResultIntent());
        waitFor(() -> messages.length() == 8 && list.getAdapter().getItemCount() == 8);
        assertEquals("2", messages.getJSONObject(7).getString("messageType"));
        assertEquals(task, text(last(list), R.id.text_task_name));

        // 菜单“群成员”打开群成员页
        shadowOf(activity).clickMenuItem(R.id.members);
        Intent members = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupManageActivity.class.getName(), members.getComponent().getClassName());
        assertEquals("1", members.getStringExtra("groupId"));
        // The activity is torn down so nothing keeps running after the test.
        controller.pause().stop().destroy();
    }

    /** 发出的文字被拒后往上翻，轮询去掉了这一行，再翻回底部：不崩 */
    @Test
    public void scrollsBackDownAfterAPollWhileScrolledUp() {
        // Sends to GroupMessage.asp get HTTP 500, so the text below is rejected; the 20 extra
        // messages plus 3 fixtures give 23 rows, enough to scroll.
        backend.on(r -> r.status(500, "x"), "/enterprise_android/GroupMessage.asp");
        JSONArray messages = backend.list("groupMessages");
        for (int i = 0; i < 20; i++) {
            messages.put(Backend.json("id", String.valueOf(10 + i), "GroupID", "1", "userId", "501", "type", "2",
                    "messageType", "0", "message", "第" + i + "条"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("name", "星辰家居安装群").putExtra("groupId", "1").putExtra("userId", "1")
                .putExtra("ownerId", "1").putExtra("userType", "1");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 23 && list.getChildCount() > 0);
        ((EditText) controller.get().findViewById(R.id.edit_text)).setText("今天下午到店");
        controller.get().findViewById(R.id.button_send).performClick();
        // After sending there are 24 rows; the test scrolls up and waits until a poll brings the
        // count back to 23, the rejected row gone.
        drag(list, 50, 400);
        waitFor(() -> list.getAdapter().getItemCount() == 23);
        // A very large scroll reaches the bottom of the now shorter list, the step that must not
        // fail.
        list.scrollBy(0, 100000);
        controller.pause().stop().destroy();
    }

    private static View last(RecyclerView list) {
        return list.getChildAt(list.getChildCount() - 1);
    }

    /** 没有进行中的请求，已到的回复也都处理完（处理时又发出的请求也算进行中） */
    private static boolean noRequestsOut() {
        if (MainApplication.okHttpClient.dispatcher().runningCallsCount() > 0) {
            return false;
        }
        shadowOf(Looper.getMainLooper()).idle();
        return MainApplication.okHttpClient.dispatcher().runningCallsCount() == 0;
    }

    private static boolean fromServer(RecyclerView list, int position) {
        // Returns false for a position that is not laid out, because it has no view holder.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row != null && row.itemView.findViewById(R.id.text_state).getVisibility() == View.GONE
                && !text(row.itemView, R.id.text_name).isEmpty();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static File picture(Bitmap.Config config) throws Exception {
        File file = File.createTempFile("chat", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 bitmap written as PNG at quality 100.
            Bitmap.createBitmap(8, 8, config).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
