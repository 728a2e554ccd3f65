package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 后台服务替身：代替应用访问的 .asp 接口后台（各个主机名只是同一个后台，按路径区分接口）。
 * 只用于测试和启动命令，不打进应用。状态每次启动时从 stubs/server/data.json 重新读入内存，
 * 每个回复都由状态和请求算出。
 *
 * 接口组：每组一个类，带 static void register(Backend b)，在 registerGroups() 里各加一行。
 */
public class Backend {

    /** 路径（小写）到接口的登记表 */
    private final Map<String, Handler> handlers = new HashMap<>();
    /** 上传和种子图片：存名到内容 */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, byte[]> thumbs = new ConcurrentHashMap<>();
    /** 手机号到最近一次发出的验证码 */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private HttpServer server;
    private ExecutorService executor;
    private JSONObject state;
    private String baseUrl;
    private int fileSeq = 0;

    /** 一个接口：读 Req 的参数，用 Req 的方法回复 */
    public interface Handler {
        void handle(Req r) throws Exception;
    }

    /**
     * 接口组登记表：每个组一行。
     */
    private void registerGroups() {
        AccountApi.register(this);
        OrderApi.register(this);
        TaskApi.register(this);
        PublishApi.register(this);
        ChatApi.register(this);
    }

    /**
     * 在本机回环地址上启动，port 为 0 时取空闲端口。状态从数据文件重新读入。
     */
    public static Backend start(int port) throws IOException {
        return start(port, dataFile());
    }

    public static Backend start(int port, File data) throws IOException {
        Backend b = new Backend();
        b.state = load(data);
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        b.baseUrl = "http://127.0.0.1:" + b.server.getAddress().getPort();
        b.seedFiles();
        b.registerGroups();
        b.server.createContext("/", b::dispatch);
        b.executor = Executors.newFixedThreadPool(4);
        b.server.setExecutor(b.executor);
        b.server.start();
        return b;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** 例如 http://127.0.0.1:12345（末尾无斜杠） */
    public String baseUrl() {
        return baseUrl;
    }

    // ---------------------------------------------------------------- 登记与分派

    /** 把接口登记在代码里写的各个路径下（大小写不同的写法自动都能匹配） */
    public void on(Handler handler, String... paths) {
        for (String path : paths) {
            handlers.put(path.toLowerCase(Locale.ROOT), handler);
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Req r = new Req(exchange);
            try {
                if (path.startsWith("/files/")) {
                    serveFile(r, path.substring("/files/".length()));
                    return;
                }
                Handler handler = handlers.get(path.toLowerCase(Locale.ROOT));
                if (handler == null) {
                    System.out.println("[server] no endpoint: " + exchange.getRequestMethod() + " " + path);
                    r.status(404, "no endpoint: " + path);
                    return;
                }
                synchronized (this) {
                    handler.handle(r);
                }
                if (!r.replied()) {
                    r.status(500, "no reply from " + path);
                }
            } catch (Exception e) {
                e.printStackTrace();
                r.status(500, "error: " + e);
            }
        } finally {
            exchange.close();
        }
    }

    private void serveFile(Req r, String rest) throws IOException {
        boolean thumb = rest.startsWith("thumb/");
        String name = thumb ? rest.substring("thumb/".length()) : rest;
        byte[] data = thumb && thumbs.containsKey(name) ? thumbs.get(name) : files.get(name);
        if (data == null) {
            r.status(404, "no file: " + name);
            return;
        }
        r.bytes(data, contentType(name));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".amr")) return "audio/amr";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- 状态

    /** 整个 data.json（内存中的，可直接读改；测试也可用它改状态） */
    public JSONObject state() {
        return state;
    }

    /** 状态中的一个数组段，没有时建一个空的 */
    public JSONArray list(String section) {
        JSONArray a = state.optJSONArray(section);
        if (a == null) {
            a = new JSONArray();
            put(state, section, a);
        }
        return a;
    }

    /** 状态中的一个对象段，没有时建一个空的 */
    public JSONObject obj(String section) {
        JSONObject o = state.optJSONObject(section);
        if (o == null) {
            o = new JSONObject();
            put(state, section, o);
        }
        return o;
    }

    /** 数组段中 field 等于 value 的第一项，没有时 null */
    public JSONObject find(String section, String field, String value) {
        JSONArray a = list(section);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optString(field).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** 数组段中 field 的最大数值加一 */
    public String nextId(String section, String field) {
        JSONArray a = list(section);
        long max = 0;
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) {
                try {
                    max = Math.max(max, Long.parseLong(o.optString(field)));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return String.valueOf(max + 1);
    }

    /** 按 userid 找用户（users 段），找不到时 null */
    public JSONObject user(String userid) {
        if (userid == null || userid.isEmpty()) {
            return null;
        }
        return find("users", "userid", userid);
    }

    /**
     * 按参数 userid 找用户；userid 为空时回复 code 0「请先登录」，找不到时回复「用户不存在」，都返回 null。
     */
    public JSONObject needUser(Req r) throws IOException {
        String userid = r.param("userid");
        if (userid.isEmpty()) {
            r.fail("请先登录");
            return null;
        }
        JSONObject user = user(userid);
        if (user == null) {
            r.fail("用户不存在");
        }
        return user;
    }

    /** 不抛受检异常的 put */
    public static JSONObject put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    /** 由键值对建对象：obj("a", 1, "b", "x") */
    public static JSONObject json(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(o, (String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    // ---------------------------------------------------------------- 文件

    /** 以 / 开头的路径补成本服务的绝对地址；空串不变；已是绝对地址的不变 */
    public String url(String pathOrUrl) {
        if (pathOrUrl == null || pathOrUrl.isEmpty()) {
            return "";
        }
        if (pathOrUrl.startsWith("/")) {
            return baseUrl + pathOrUrl;
        }
        return pathOrUrl;
    }

    /** 存下的文件的地址；空名给空串 */
    public String fileUrl(String name) {
        return name == null || name.isEmpty() ? "" : baseUrl + "/files/" + name;
    }

    /** 存下的文件的缩略图地址（种子图片有小图，上传的图片给原图内容） */
    public String thumbUrl(String name) {
        return name == null || name.isEmpty() ? "" : baseUrl + "/files/thumb/" + name;
    }

    /**
     * 存一个上传的文件，返回存名（可放进状态，用 fileUrl 取地址）；扩展名按内容（PNG、JPEG、GIF、WebP
     * 的文件头）或 Content-Type 定，都不是时没有扩展名
     */
    public synchronized String store(Req.Upload up) {
        fileSeq++;
        String name = "up" + System.currentTimeMillis() + "_" + fileSeq + extension(up.data, up.contentType);
        files.put(name, up.data);
        return name;
    }

    private static String extension(byte[] d, String contentType) {
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return ".png";
        if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return ".jpg";
        if (d.length > 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return ".gif";
        if (d.length > 12 && d[0] == 'R' && d[1] == 'I' && d[8] == 'W' && d[9] == 'E' && d[10] == 'B') return ".webp";
        String t = contentType.toLowerCase(Locale.ROOT);
        return t.contains("png") ? ".png" : t.contains("jpeg") || t.contains("jpg") ? ".jpg"
                : t.contains("gif") ? ".gif" : t.contains("webp") ? ".webp" : "";
    }

    /** 存下的文件内容，没有时 null */
    public byte[] file(String name) {
        return files.get(name);
    }

    /** data.json 的 files 段：图片名到颜色，启动时生成单色 PNG（原图 240px，缩略图 60px） */
    private void seedFiles() {
        JSONObject seeds = state.optJSONObject("files");
        if (seeds == null) {
            return;
        }
        Iterator<String> keys = seeds.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            int rgb = Integer.parseInt(seeds.optString(name).replace("#", ""), 16);
            files.put(name, Png.solid(240, 240, rgb));
            thumbs.put(name, Png.solid(60, 60, rgb));
        }
    }

    // ---------------------------------------------------------------- 短信验证码

    /** 给手机号发一个 4 位验证码（记下并写进日志），返回该码 */
    public String sendCode(String phone) {
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    /** 该手机号最近收到的码，没有时 null（测试用来读码） */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** 码与发给该手机号的一致时为 true */
    public boolean checkCode(String phone, String code) {
        String sent = smsCodes.get(phone);
        return sent != null && sent.equals(code);
    }

    /** 用掉一个码（成功使用后调用，之后不能再用） */
    public void useCode(String phone) {
        smsCodes.remove(phone);
    }

    // ---------------------------------------------------------------- 工具

    /** 小写十六进制 MD5（UTF-8），与应用的 StringUtils.MD5Encode 一致 */
    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 今天加 days 天，格式 yyyy-MM-dd */
    public static String today(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime());
    }

    /** 现在，格式 yyyy-MM-dd HH:mm:ss */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** 版本号逐段按数比较：a<b 为负 */
    public static int compareVersion(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0;
            int q = i < y.length ? num(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- 数据文件

    /** 系统属性 eenterprise.serverData，否则从当前目录向上找 stubs/server/data.json */
    static File dataFile() {
        String p = System.getProperty("eenterprise.serverData");
        if (p != null && !p.isEmpty()) {
            return new File(p);
        }
        File dir = new File("").getAbsoluteFile();
        while (dir != null) {
            File f = new File(dir, "stubs/server/data.json");
            if (f.isFile()) {
                return f;
            }
            dir = dir.getParentFile();
        }
        return new File("stubs/server/data.json");
    }

    private static final Pattern TODAY = Pattern.compile("today(?:([+-])(\\d+))?");

    /** 读入数据文件；字符串值 "today"、"today+N"、"today-N" 换成相对今天的日期 */
    static JSONObject load(File data) throws IOException {
        String text = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        try {
            JSONObject o = new JSONObject(text);
            resolveDates(o);
            return o;
        } catch (JSONException e) {
            throw new IOException("bad " + data + ": " + e.getMessage(), e);
        }
    }

    private static Object resolve(Object v) throws JSONException {
        if (v instanceof JSONObject) {
            resolveDates((JSONObject) v);
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) {
                a.put(i, resolve(a.get(i)));
            }
        } else if (v instanceof String) {
            Matcher m = TODAY.matcher((String) v);
            if (m.matches()) {
                int days = m.group(1) == null ? 0 : Integer.parseInt(m.group(2));
                return today("-".equals(m.group(1)) ? -days : days);
            }
        }
        return v;
    }

    private static void resolveDates(JSONObject o) throws JSONException {
        Iterator<String> keys = o.keys();
        java.util.List<String> names = new java.util.ArrayList<>();
        while (keys.hasNext()) {
            names.add(keys.next());
        }
        for (String k : names) {
            o.put(k, resolve(o.get(k)));
        }
    }
}
