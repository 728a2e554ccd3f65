package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 后台服务替身的一次请求：查询串、表单（application/x-www-form-urlencoded）和
 * multipart 上传（OkHttp MultipartBody），以及不是表单的原始请求体（当作一个上传文件），
 * 并提供回复方法。
 */
public class Req {

    /** 一个上传的文件 */
    public static class Upload {
        public final String field;
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Upload(String field, String filename, String contentType, byte[] data) {
            this.field = field;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final Backend backend;
    private final HttpExchange exchange;
    private final Map<String, String> params = new LinkedHashMap<>();
    /** 未解码的查询串和表单值 */
    private final Map<String, String> rawParams = new LinkedHashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private boolean replied;

    Req(Backend backend, HttpExchange exchange) throws IOException {
        this.backend = backend;
        this.exchange = exchange;
        parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = header("Content-Type").toLowerCase(Locale.ROOT);
        if (body.length > 0) {
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.ISO_8859_1));
            } else if (type.startsWith("multipart/")) {
                parseMultipart(body, boundary(header("Content-Type")));
            } else {
                uploads.add(new Upload("file", "", type, body));
            }
        }
    }

    public Backend backend() {
        return backend;
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    /** 请求路径，原样大小写 */
    public String path() {
        return exchange.getRequestURI().getPath();
    }

    /** 请求头，没有时空串 */
    public String header(String name) {
        String v = exchange.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    // ---------------------------------------------------------------- 参数

    /** 参数值（查询串、表单或 multipart 文字字段，按 UTF-8 解码一次），没有时空串 */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /**
     * 查询串或表单值按给定字符集解码（不是 UTF-8 的表单，如 HttpUtils.sendPostRequest 的
     * new FormBody.Builder(Charset.forName("GBK"))：param(name, "GBK")）；multipart 文字字段同 param。
     */
    public String param(String name, String charset) {
        String v = rawParams.get(name);
        return v == null ? param(name) : decode(v, charset);
    }

    public boolean has(String name) {
        return params.containsKey(name);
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

    /** 整数参数，没有或不是数时给 def */
    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public Map<String, String> params() {
        return params;
    }

    /** 字段名为 field 的上传文件，没有时 null */
    public Upload file(String field) {
        for (Upload u : uploads) {
            if (u.field.equals(field)) {
                return u;
            }
        }
        return null;
    }

    /** 所有上传文件（multipart 的文件部分；或非表单请求体，字段名 "file"） */
    public List<Upload> files() {
        return uploads;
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

    public void text(String text, String contentType, Charset charset) throws IOException {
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

    private static String boundary(String contentType) {
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return "";
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlfDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        if (pos < 0) {
            return;
        }
        pos += delim.length;
        while (pos + 2 <= body.length) {
            if (body[pos] == '-' && body[pos + 1] == '-') {
                break;
            }
            // 跳过分隔行末的 CRLF
            int lineEnd = indexOf(body, new byte[]{'\r', '\n'}, pos);
            if (lineEnd < 0) {
                break;
            }
            int headStart = lineEnd + 2;
            int headEnd = indexOf(body, new byte[]{'\r', '\n', '\r', '\n'}, headStart);
            if (headEnd < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int next = indexOf(body, crlfDelim, dataStart);
            if (next < 0) {
                break;
            }
            byte[] data = new byte[next - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            addPart(head, data);
            pos = next + crlfDelim.length;
        }
    }

    private void addPart(String head, byte[] data) {
        String name = "";
        String filename = null;
        String type = "";
        for (String line : head.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String h = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String v = line.substring(colon + 1).trim();
            if (h.equals("content-type")) {
                type = v;
            } else if (h.equals("content-disposition")) {
                String n = attr(v, "name");
                if (n != null) {
                    name = n;
                }
                filename = attr(v, "filename");
            }
        }
        if (filename == null) {
            params.put(name, new String(data, StandardCharsets.UTF_8));
        } else {
            uploads.add(new Upload(name, filename, type, data));
        }
    }

    /** Content-Disposition 中 key="value" 的值 */
    private static String attr(String disposition, String key) {
        for (String part : disposition.split(";")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = p.substring(eq + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                    v = v.substring(1, v.length() - 1).replace("\\\"", "\"");
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
