// Stands in for the vendor's server, which cannot be had: a small working replacement for the
// app's backend (api, user centre, video, sign-in and update hosts) on 127.0.0.1. The app reaches
// it through the JVM settings http.proxyHost / http.proxyPort, so every request arrives with its
// absolute URL; it dispatches on the path's last segment. Its data is data.json beside this file,
// read fresh at each start.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {

    /** 空结果的提示，须与 app 的 R.string.req_null_data 完全相同（HomeFragment 不弹出它）。 */
    static final String NULL_DATA = "暂无数据";

    private final HttpServer server;
    private final Map<String, Object> db;
    /** 新版本：versionCode、versionName、content、apk（文件名）。 */
    private final Map<String, Object> update;
    private final Path tempDir;
    /** 图片名（数据里出现过的），按名字生成小 PNG。 */
    private final Set<String> images = new HashSet<>();
    /** 短信验证码：类型 + 手机号 -> 最后一次发出的码。 */
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private int uploads;
    /** 最后一次回复的时刻，测试据此等到请求都有了回答。 */
    private volatile long lastReply;

    /** Starts on stubs/server/backend/data.json, relative to the working directory. */
    public static BackendServer start() throws IOException {
        return start(new File("stubs/server/backend/data.json"));
    }

    public static BackendServer start(File dataFile) throws IOException {
        return new BackendServer(dataFile);
    }

    @SuppressWarnings("unchecked")
    private BackendServer(File dataFile) throws IOException {
        db = (Map<String, Object>) parse(Files.readString(dataFile.toPath(), StandardCharsets.UTF_8));
        update = (Map<String, Object>) db.get("update");
        for (Map<String, Object> b : list("banners")) images.add(lastSegment(s(b, "SPImgUrl")));
        for (Map<String, Object> p : list("products")) images.add(lastSegment(s(p, "PrImgUrl")));
        for (Map<String, Object> v : list("videos")) images.add(s(v, "VImage"));
        for (Map<String, Object> u : list("users")) images.add(s(u, "avatar"));
        tempDir = Files.createTempDirectory("backend");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("backend: serving " + dataFile + " on 127.0.0.1:" + port());
    }

    public long lastRequestMillis() {
        return lastReply;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        try (var files = Files.walk(tempDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        String name = lastSegment(path);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Path uploaded = tempDir.resolve(path.substring(1));
        try {
            if (path.startsWith("/Upload/") && Files.isRegularFile(uploaded)) {
                reply(ex, 200, "image/jpeg", Files.readAllBytes(uploaded), null);
            } else if (path.startsWith("/Upload/") && images.contains(name)) {
                reply(ex, 200, "image/png", png(name), null);
            } else if (name.equals(s(update, "apk"))) {
                reply(ex, 200, "application/vnd.android.package-archive", apk(), null);
            } else {
                boolean xml = name.equals("update.xml");
                String text = path.contains("/HBWebApi/") ? api(name, uri.getRawQuery(), body)
                        : xml ? updateXml(ex.getRequestHeaders().getFirst("Host"), path)
                        : path.startsWith("/Upload/") ? null
                        : plain(name, form(ex.getRequestHeaders().getFirst("Content-Type"), body, uri.getRawQuery()));
                int status = text == null ? 404 : 200;
                text = text == null ? "<html>404 Not Found</html>" : text;
                reply(ex, status, status == 404 ? "text/html; charset=utf-8" : xml ? "text/xml; charset=utf-8"
                        : "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), text);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            String text = "<html>500 " + e + "</html>";
            reply(ex, 500, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), text);
        }
    }

    /** 回复并打印一行：方法、主机与路径、状态、回复的开头（二进制只说字节数）。 */
    private void reply(HttpExchange ex, int status, String type, byte[] out, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
        lastReply = System.currentTimeMillis();
        String shown = text == null ? out.length + " bytes" : text.replaceAll("\\s*\n\\s*", " ");
        String query = ex.getRequestURI().getRawQuery();
        System.out.println("backend: " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                + ex.getRequestURI().getRawPath() + (query == null ? "" : "?" + query) + " -> " + status + " "
                + (shown.length() > 160 ? shown.substring(0, 160) + "..." : shown));
    }

    // ---------------------------------------------------------------- /api/HBWebApi/<Name>?<q>=<sig>

    @SuppressWarnings("unchecked")
    private String api(String name, String query, String body) {
        // 签名：请求体 JSON 转大写后的 md5（十六进制），是查询串唯一参数的值；请求体为 {} 时不签名
        if (!"{}".equals(body)) {
            String sig = query == null ? "" : query.substring(query.indexOf('=') + 1);
            if (!md5(body.toUpperCase()).equalsIgnoreCase(sig)) {
                return result("0", "签名错误", null);
            }
        }
        Map<String, Object> q = (Map<String, Object>) parse(body);
        double lat = num(q.get("Lat"));
        double lng = num(q.get("Lng"));
        List<Map<String, Object>> found = new ArrayList<>();
        switch (name) {
            case "GetShufflingPhoto":
                return list("banners").isEmpty() ? none() : ok(list("banners"));
            case "GetMachineInfo":
            case "GetAllMachineInfo":
            case "SelectMInfo": {
                // 前两个：Distance（米）以内的机器；搜索：别名、地址或城市含 Value 的机器。由近到远
                String value = s(q, "Value");
                for (Map<String, Object> m : list("machines")) {
                    boolean hit = name.equals("SelectMInfo")
                            ? s(m, "MiAlias").contains(value) || s(m, "MiAddress").contains(value) || s(m, "city").contains(value)
                            : km(lat, lng, m) * 1000 <= num(q.get("Distance"));
                    if (hit) {
                        found.add(withDistance(m, lat, lng));
                    }
                }
                found.sort(Comparator.comparingDouble(m -> km(lat, lng, m)));
                return found.isEmpty() ? none() : ok(name.equals("GetMachineInfo") ? found.get(0) : found);
            }
            case "GetMachineAllInfo": {
                Map<String, Object> m = find("machines", "Mid", s(q, "MID"));
                if (m == null) {
                    return none();
                }
                Map<String, Object> u = find("users", "id", s(q, "UserID"));
                Map<String, Object> info = withDistance(m, lat, lng);
                info.put("AttentionState", u != null && ids(u, "collect").contains(s(m, "Mid")) ? 1 : 0);
                return ok(info);
            }
            case "SetIsCollect": {
                Map<String, Object> u = find("users", "id", s(q, "UserID"));
                Map<String, Object> m = find("machines", "Mid", s(q, "MID"));
                if (u == null || m == null) {
                    return result("0", u == null ? "用户不存在" : "机器不存在", null);
                }
                ids(u, "collect").remove(s(m, "Mid"));
                if ("0".equals(s(q, "State"))) {
                    ids(u, "collect").add(s(m, "Mid"));
                }
                return ok(true);
            }
            case "GetMessages":
                sms(s(q, "type"), s(q, "phone"));
                return ok(true);
            case "UserLogin": {
                String phone = s(q, "value1");
                Map<String, Object> u = find("users", "phone", phone);
                // type 1：手机号 + 密码；type 2：手机号 + 最后发给它的登录验证码
                boolean byPassword = "1".equals(s(q, "type"));
                if (byPassword ? u == null || !s(u, "pwd").equals(s(q, "value2")) : !s(q, "value2").equals(codes.get("2" + phone))) {
                    return result("0", byPassword ? "手机号或密码错误" : "验证码错误", null);
                }
                if (u == null) {
                    return result("0", "该手机号未注册", null);
                }
                if (!byPassword) {
                    codes.remove("2" + phone);
                }
                return ok(s(u, "id"));
            }
            case "UserRegister": {
                String phone = s(q, "name");
                if (find("users", "phone", phone) != null) {
                    return result("0", "该手机号已注册", null);
                }
                if (!s(q, "code").equals(codes.get("1" + phone))) {
                    return result("0", "验证码错误", null);
                }
                codes.remove("1" + phone);
                newUser(phone, phone).put("pwd", s(q, "pwd"));
                return ok(true);
            }
            case "UserAvatarInfo":
            case "UploadPictures": {
                // 存下解码后的图片；头像还记为该用户的 avatar（FaceImg 下的文件名）
                Map<String, Object> u = find("users", "id", s(q, "id"));
                if (u == null) {
                    return result("0", "用户不存在", null);
                }
                String img = s(q, "img");
                String dir = name.equals("UserAvatarInfo") ? "FaceImg" : "UserImg";
                String file = s(u, "id") + "_" + (++uploads) + ".jpg";
                Path p = tempDir.resolve("Upload").resolve(dir).resolve(file);
                try {
                    Files.createDirectories(p.getParent());
                    Files.write(p, Base64.getMimeDecoder().decode(img.substring(img.indexOf(',') + 1)));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                if (dir.equals("FaceImg")) {
                    u.put("avatar", file);
                }
                return ok("Upload/" + dir + "/" + file);
            }
            case "SetVideoLikeNum": {
                Map<String, Object> v = find("videos", "VId", s(q, "VId"));
                if (v == null) {
                    return none();
                }
                v.put("PlayNum", String.valueOf(Integer.parseInt(s(v, "PlayNum")) + 1));
                return ok(true);
            }
            default:
                return null;
        }
    }

    private static String result(String code, String message, Object data) {
        return json(obj("Code", code, "Message", message, "Data", data));
    }

    private static String ok(Object data) {
        return result("1", "", data);
    }

    private static String none() {
        return result("0", NULL_DATA, null);
    }

    // ---------------------------------------------------------------- /hamburger/<Name> (form or query)

    private String plain(String name, Map<String, String> f) {
        switch (name) {
            case "UserCenterGetNewsNumIs": {
                Map<String, Object> u = find("users", "id", f.get("userid"));
                return u != null && num(u.get("unread")) > 0 ? "1" : "0";
            }
            case "GetUserInfoByID": {
                Map<String, Object> u = find("users", "id", f.get("uid"));
                return u == null ? "0" : json(obj("nickname", s(u, "nickname"), "bonus", s(u, "bonus"),
                        "avatar", s(u, "avatar"), "couponcount", s(u, "couponcount")));
            }
            case "GetNewProduct": {
                List<Object> found = new ArrayList<>();
                for (Map<String, Object> p : list("products")) {
                    if ("1".equals(s(p, "IsNew"))) {
                        found.add(p);
                    }
                }
                return found.isEmpty() ? none() : ok(found);
            }
            case "GetVideoList": {
                List<Object> found = new ArrayList<>();
                // 全部行都给出（带 IsShow），由 app 隐藏 IsShow 为 "1" 的行
                for (Map<String, Object> v : list("videos")) {
                    Map<String, Object> o = new LinkedHashMap<>(v);
                    o.remove("likes");
                    o.put("IsLike", ids(v, "likes").contains(f.get("uid")) ? "1" : "0");
                    found.add(o);
                }
                return json(obj("result_code", "T", "return_data", found));
            }
            case "SetVideoLike": {
                // 切换该用户对该视频的赞
                Map<String, Object> u = find("users", "id", f.get("uid"));
                Map<String, Object> v = find("videos", "VId", f.get("vid"));
                if (u == null || v == null) {
                    return fail(u == null ? "用户不存在" : "视频不存在");
                }
                boolean liked = ids(v, "likes").remove(s(u, "id"));
                if (!liked) {
                    ids(v, "likes").add(s(u, "id"));
                }
                v.put("LikeNum", String.valueOf(Integer.parseInt(s(v, "LikeNum")) + (liked ? -1 : 1)));
                return json(obj("result_code", "T", "return_type", liked ? "cancellike" : "setlike"));
            }
            case "SendBDPhoneCode":
                return json(obj("result_code", "200", "phone_code", sms("3", f.getOrDefault("phoneNum", ""))));
            case "UserLoginIsBind": {
                Map<String, Object> u = find("users", "wxid", f.get("bindid"));
                u = u != null ? u : find("users", "aliid", f.get("bindid"));
                return json(obj("result_code", "T", "isbind", u == null ? "nobind" : "isbind", "phone", u == null ? "" : s(u, "phone")));
            }
            case "UserLoginByWx":
                return bind("wxid", f.get("openid"), f.getOrDefault("nickname", ""), f.getOrDefault("phone", ""));
            case "UserLoginByAli":
                return bind("aliid", f.get("alipid"), f.getOrDefault("nickname", ""), f.getOrDefault("phone", ""));
            case "GetWxUserInfo": {
                // 微信登录：code 换 openid 与昵称（由 code 算出）
                String code = f.getOrDefault("code", "");
                String h = md5(code);
                return code.isEmpty() ? fail("code为空")
                        : json(obj("result_code", "T", "openid", "wx_" + h.substring(0, 16), "nickname", "微信用户" + h.substring(16, 20)));
            }
            default:
                return null;
        }
    }

    /** 把第三方 id 绑到该手机号的用户（没有就新建）。 */
    private String bind(String field, String id, String nickname, String phone) {
        if (id == null || id.isEmpty() || phone.isEmpty()) {
            return fail(phone.isEmpty() ? "手机号为空" : "缺少绑定id");
        }
        Map<String, Object> u = find("users", "phone", phone);
        if (u == null) {
            u = newUser(phone, nickname.isEmpty() ? phone : nickname);
        }
        u.put(field, id);
        return json(obj("result_code", "T", "userid", s(u, "id")));
    }

    private static String fail(String msg) {
        return json(obj("result_code", "F", "error_msg", msg));
    }

    // ---------------------------------------------------------------- update

    private String updateXml(String host, String path) {
        String dir = path.substring(0, path.lastIndexOf('/') + 1);
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n"
                + "    <versionCode>" + json(update.get("versionCode")) + "</versionCode>\n"
                + "    <versionName>" + s(update, "versionName") + "</versionName>\n"
                + "    <content>" + s(update, "content") + "</content>\n"
                + "    <url>http://" + host + dir + s(update, "apk") + "</url>\n"
                + "</update>\n";
    }

    /** 一个很小的 apk（zip），只装着版本号。 */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(s(update, "versionName").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** 32x32 的 PNG，颜色由图片名算出。 */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 32, 32);
        g.setColor(Color.WHITE);
        g.fillRect(8, 8, 16, 16);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- data helpers

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) db.get(key);
    }

    private Map<String, Object> find(String key, String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (Map<String, Object> m : list(key)) {
            if (value.equals(s(m, field))) {
                return m;
            }
        }
        return null;
    }

    private Map<String, Object> newUser(String phone, String nickname) {
        Map<String, Object> u = obj("id", String.valueOf(10001 + list("users").size()), "phone", phone, "pwd", "",
                "nickname", nickname, "bonus", "0", "avatar", "", "couponcount", "0", "unread", 0, "collect", new ArrayList<>());
        list("users").add(u);
        return u;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** 用户收藏的机器号 / 视频点赞的用户号。 */
    @SuppressWarnings("unchecked")
    private static List<Object> ids(Map<String, Object> m, String key) {
        return (List<Object>) m.computeIfAbsent(key, k -> new ArrayList<>());
    }

    /** 发（打印）一个 6 位验证码，记为该类型该手机号最后一次的码。 */
    private String sms(String type, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(type + phone, code);
        System.out.println("backend: SMS to " + phone + " (type " + type + "): 验证码 " + code);
        return code;
    }

    private static Map<String, Object> withDistance(Map<String, Object> m, double lat, double lng) {
        Map<String, Object> o = new LinkedHashMap<>(m);
        o.put("Distance", String.format(Locale.ROOT, "%.2f", km(lat, lng, m)));
        return o;
    }

    /** 两点间球面距离（haversine），千米。 */
    private static double km(double lat, double lng, Map<String, Object> m) {
        double p1 = Math.toRadians(lat);
        double p2 = Math.toRadians(num(m.get("MiLlatitude")));
        double dp = p2 - p1;
        double dl = Math.toRadians(num(m.get("MILongitude")) - lng);
        double h = Math.pow(Math.sin(dp / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    static String s(Map<String, ?> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    static double num(Object o) {
        try {
            return Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** md5 的 32 位小写十六进制（UTF-8 字节）。 */
    static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** 查询串加上表单（urlencoded 或 multipart）里的字段。 */
    private static Map<String, String> form(String contentType, String body, String query) {
        Map<String, String> f = new HashMap<>();
        String type = contentType == null ? "" : contentType;
        String pairs = (query == null ? "" : query) + "&" + (type.startsWith("application/x-www-form-urlencoded") ? body : "");
        for (String pair : pairs.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : body.split(Pattern.quote(boundary))) {
                int n = part.indexOf("name=\"");
                int start = part.indexOf("\r\n\r\n");
                if (n >= 0 && start > n) {
                    String key = part.substring(n + 6, part.indexOf('"', n + 6));
                    f.put(key, part.substring(start + 4, part.lastIndexOf("\r\n")));
                }
            }
        }
        return f;
    }

    // ---------------------------------------------------------------- JSON（数据文件与请求体都不大）

    static Object parse(String s) {
        return value(s, new int[]{0});
    }

    private static Object value(String s, int[] i) {
        skip(s, i);
        char c = s.charAt(i[0]);
        if (c == '{' || c == '[') {
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            i[0]++;
            skip(s, i);
            if (s.charAt(i[0]) == '}' || s.charAt(i[0]) == ']') {
                i[0]++;
            } else {
                do {
                    if (c == '{') {
                        skip(s, i);
                        String key = string(s, i);
                        skip(s, i);
                        i[0]++; // ':'
                        m.put(key, value(s, i));
                    } else {
                        l.add(value(s, i));
                    }
                    skip(s, i);
                } while (s.charAt(i[0]++) == ',');
            }
            return c == '{' ? m : l;
        }
        if (c == '"') {
            return string(s, i);
        }
        for (String word : new String[]{"true", "false", "null"}) {
            if (s.startsWith(word, i[0])) {
                i[0] += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = i[0];
        while (i[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(i[0])) >= 0) {
            i[0]++;
        }
        return Double.parseDouble(s.substring(start, i[0]));
    }

    private static String string(String s, int[] i) {
        StringBuilder b = new StringBuilder();
        for (char c = s.charAt(++i[0]); c != '"'; c = s.charAt(++i[0])) {
            if (c == '\\') {
                c = s.charAt(++i[0]);
                if (c == 'u') {
                    b.append((char) Integer.parseInt(s.substring(i[0] + 1, i[0] + 5), 16));
                    i[0] += 4;
                } else {
                    b.append("\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(c)));
                }
            } else {
                b.append(c);
            }
        }
        i[0]++;
        return b.toString();
    }

    private static void skip(String s, int[] i) {
        while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) {
            i[0]++;
        }
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map<?, ?> m) {
            m.forEach((k, v) -> b.append(b.length() == 0 ? "{" : ",").append(json(String.valueOf(k))).append(':').append(json(v)));
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List<?> l) {
            l.forEach(v -> b.append(b.length() == 0 ? "[" : ",").append(json(v)));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        if (o instanceof String str) {
            b.append('"');
            for (char c : str.toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return b.append('"').toString();
        }
        if (o instanceof Double d && d == Math.rint(d) && !d.isInfinite()) {
            return String.valueOf(d.longValue());
        }
        return String.valueOf(o);
    }
}
