/*
 * Holds process-wide state: the Application instance, one shared OkHttpClient and a notification
 * counter. Every request sent through okHttpClient passes an interceptor that, when the
 * eenterprise.baseUrl system property is non-empty, swaps the request's scheme, host and port for
 * those of that URL. notification() reads context from the instance stored in onCreate, so it may
 * only be called after the Application has been created.
 */
package com.valronor.eenterprise;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.valronor.eenterprise.activity.MainActivity;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MainApplication extends Application {

    // 通知渠道
    private static final String CHANNEL_ID = "push";
    // 系统属性：设置后所有请求都发往这个地址（保留路径和参数），例如本机的后台替身
    private static final String BASE_URL_PROPERTY = "eenterprise.baseUrl";

    private static MainApplication instance;
    /**
     * Starts at 0 and is pre-incremented for each notification, so ids start at 1 and each call
     * posts a separate notification instead of replacing the previous one.
     */
    private static int notificationId;

    // 全局网络请求对象
    public static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                Request request = chain.request();
                // Read on every request rather than once when the client is built, so setting or
                // clearing the property affects later calls.
                String baseUrl = System.getProperty(BASE_URL_PROPERTY);
                if (baseUrl != null && !baseUrl.isEmpty()) {
                    HttpUrl base = HttpUrl.get(baseUrl);
                    // Path and query of the original request are kept; only scheme, host and port
                    // come from the base, and HttpUrl.port() gives the scheme's default port (80
                    // or 443) when the base names none.
                    HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            })
            .build();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here for the static notification() helper, which has no context of its own.
        instance = this;
    }

    /**
     * 发出一条系统通知，点开后进入主页面
     */
    public static void notification(String title, String summary) {
        NotificationManager manager = (NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26; creating one with an id that already exists does
            // not add a second channel, so doing it on every call is enough to keep it present.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(instance, MainActivity.class);
        // Request code 0 with the same intent gives one shared PendingIntent for all
        // notifications, each of which opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(instance, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(instance, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                .setContentTitle(title)
                .setContentText(summary)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(++notificationId, builder.build());
    }
}
