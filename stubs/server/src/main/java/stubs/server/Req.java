package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 后台服务替身的一次请求：查询串、表单（application/x-www-form-urlencoded），以及不是表单的
 * 原始请求体（当作一个上传文件，utils.HttpUtils.postFile），并提供回复方法。
 */
public class Req {

    /** 一个上传的文件 */
    public static class Upload {
        public final String contentType;
        public final byte[] data;

        Upload(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final HttpExchange exchange;
    private final Map<String, String> params = new LinkedHashMap<>();
    /** 未解码的查询串和表单值 */
    private final Map<String, String> rawParams = new LinkedHashMap<>();
    private Upload upload;
    private boolean replied;

    Req(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = header("Content-Type").toLowerCase(Locale.ROOT);
        if (body.length > 0) {
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.ISO_8859_1));
            } else {
                upload = new Upload(type, body);
            }
        }
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    /** 请求头，没有时空串 */
    public String header(String name) {
        String v = exchange.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    // ---------------------------------------------------------------- 参数

    /** 参数值（查询串或表单，按 UTF-8 解码一次），没有时空串 */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /**
     * 查询串或表单值按给定字符集解码（不是 UTF-8 的表单，如 HttpUtils.sendPostRequest 的
     * new FormBody.Builder(Charset.forName("GBK"))：param(name, "GBK")）。
     */
    public String param(String name, String charset) {
        String v = rawParams.get(name);
        return v == null ? param(name) : decode(v, charset);
    }

    /**
     * 调用方先 URLEncoder.encode(x, "GBK") 再放进 FormBody 的字段：在 param 之上再按 GBK 解码一次。
     */
    public String gbk(String name) {
        String v = param(name);
        try {
            return URLDecoder.decode(v, "GBK");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return v;
        }
    }

    /** 上传的文件（非表单的请求体），没有时 null */
    public Upload upload() {
        return upload;
    }

    // ---------------------------------------------------------------- 回复

    /** {"code":"1","msg":msg,"data":data}（data 为 null 时不带），UTF-8 */
    public void ok(String msg, Object data) throws IOException {
        JSONObject o = Backend.json("code", "1", "msg", msg);
        if (data != null) {
            Backend.put(o, "data", data);
        }
        json(o);
    }

    /** {"code":"0","msg":msg}，UTF-8 */
    public void fail(String msg) throws IOException {
        json(Backend.json("code", "0", "msg", msg));
    }

    /** JSON 文本，UTF-8（调用方用 response.body().string() 读的都按 Content-Type 的字符集解码） */
    public void json(JSONObject o) throws IOException {
        json(o, "UTF-8");
    }

    /** JSON 文本，按给定字符集编码并写进 Content-Type（调用方 new String(bytes, "GBK") 时用 "GBK"） */
    public void json(JSONObject o, String charset) throws IOException {
        text(o.toString(), "application/json; charset=" + charset, Charset.forName(charset));
    }

    /** 一页 HTML（UTF-8） */
    public void html(String html) throws IOException {
        text(html, "text/html; charset=utf-8", StandardCharsets.UTF_8);
    }

    /** GBK 纯文本（调用方 new String(bytes, "gbk") 读） */
    public void gbkText(String text) throws IOException {
        text(text, "text/plain; charset=GBK", Charset.forName("GBK"));
    }

    private void text(String text, String contentType, Charset charset) throws IOException {
        bytes(text.getBytes(charset), contentType);
    }

    public void bytes(byte[] data, String contentType) throws IOException {
        send(200, data, contentType);
    }

    /** 出错等非 200 回复，纯文本 */
    public void status(int code, String text) throws IOException {
        send(code, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    boolean replied() {
        return replied;
    }

    private void send(int code, byte[] data, String contentType) throws IOException {
        if (replied) {
            return;
        }
        replied = true;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equalsIgnoreCase(method());
        exchange.sendResponseHeaders(code, head ? -1 : data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    // ---------------------------------------------------------------- 解析

    private void parseQuery(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k, "UTF-8"), decode(v, "UTF-8"));
            rawParams.put(decode(k, "UTF-8"), v);
        }
    }

    private static String decode(String s, String charset) {
        try {
            return URLDecoder.decode(s, charset);
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }
}
