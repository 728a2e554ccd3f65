/*
 * Sends requests asynchronously through the shared client held by the application class. One
 * method uploads a file as a raw byte stream with optional progress reporting. The other posts
 * GBK-encoded form fields.
 */
package com.valronor.eenterprise.utils;

import com.valronor.eenterprise.MainApplication;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtils {

    /**
     * 以请求体上传文件，progressListener可为空
     */
    public static void postFile(String url, File file, ProgressRequestBody.ProgressListener progressListener, Callback callback) {
        RequestBody body = new ProgressRequestBody(RequestBody.create(MediaType.parse("application/octet-stream"), file), progressListener);
        Request request = new Request.Builder().url(url).post(body).build();
        MainApplication.okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * 以表单提交参数（GBK编码），返回请求的地址和参数，供日志使用
     */
    public static String sendPostRequest(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder builder = new FormBody.Builder(Charset.forName("GBK"));
        StringBuilder query = new StringBuilder(url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values become empty strings in both the form body and the returned log text.
            String value = entry.getValue() == null ? "" : entry.getValue();
            builder.add(entry.getKey(), value);
            // The log string is not URL-encoded; for example, params a=1 and b=2 on a url without
            // ? yield url?a=1&b=2, in the map's iteration order.
            query.append(query.indexOf("?") < 0 ? "?" : "&").append(entry.getKey()).append("=").append(value);
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        MainApplication.okHttpClient.newCall(request).enqueue(callback);
        return query.toString();
    }
}
