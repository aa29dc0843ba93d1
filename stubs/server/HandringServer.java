package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server (JDK HttpServer, no framework). It keeps accounts, SMS
 * codes (printed on its console, as the SMS gateway is outside), tokens, band bindings, the step
 * and sleep records the app uploads, and computes the home data, history and duels from them. It
 * serves the band-style files too: a skin APK per style (built by aapt from stubs/server/skin),
 * a start image and a firmware file. Replies are {"code":0,"msg":"...","data":...}.
 */
public class HandringServer implements HttpHandler {
    static final int EXPIRED = 401;
    static final String[] LEVELS = {"下忍", "中忍", "上忍", "暗部", "影"};
    static final String[][] REGIONS = {
            {"China", "中国", "CN", "+86"}, {"Hong Kong", "中国香港", "HK", "+852"}, {"Macao", "中国澳门", "MO", "+853"},
            {"Taiwan", "中国台湾", "TW", "+886"}, {"Japan", "日本", "JP", "+81"}, {"Korea", "韩国", "KR", "+82"},
            {"Singapore", "新加坡", "SG", "+65"}, {"United Kingdom", "英国", "UK", "+44"}, {"United States", "美国", "US", "+1"}};

    static class Account {
        long id;
        String region = "";
        String mobile;
        String password;
        Map<String, Object> profile = new TreeMap<String, Object>();
        Map<String, Object> band = new TreeMap<String, Object>();
        List<Map<String, Object>> steps = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> sleeps = new ArrayList<Map<String, Object>>();
        int victory, flat, lose;
        long fightScore;
    }

    private final HttpServer http;
    private final File files;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Set<String> verified = new HashSet<String>();
    private final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
    private String appVersion = "1.0";
    private String skinVersion = "1";
    private final String hardwareVersion = "1.0.1";
    private long nextId = 1;

    public static void main(String[] args) throws Exception {
        HandringServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("server stand-in on " + server.baseUrl());
    }

    /** Starts on the given port of 127.0.0.1 (0: any free one). */
    public static HandringServer start(int port) throws Exception {
        return new HandringServer(port);
    }

    HandringServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        files = Files.createTempDirectory("handring-server").toFile();
        buildStyleFiles();
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The newest app version the server offers. */
    public synchronized void setAppVersion(String version) {
        appVersion = version;
    }

    /** The version of the band styles' skins (and the start images) the server offers. */
    public synchronized void setSkinVersion(String version) {
        skinVersion = version;
    }

    /** The last SMS code sent to a number, as its console shows it. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(number(mobile));
    }

    public synchronized List<Map<String, Object>> steps(String mobile) {
        return new ArrayList<Map<String, Object>>(accounts.get(number(mobile)).steps);
    }

    public synchronized List<Map<String, Object>> sleeps(String mobile) {
        return new ArrayList<Map<String, Object>>(accounts.get(number(mobile)).sleeps);
    }

    // ---- files of the band styles ----

    private void buildStyleFiles() throws Exception {
        for (String style : new String[]{"NarutoBand", "OPBand"}) {
            File src = new File("stubs/server/skin/" + style);
            Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", new File(src, "AndroidManifest.xml").getPath(),
                    "-S", new File(src, "res").getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                    "-F", new File(files, style + ".skin").getPath()).inheritIO().start();
            if (aapt.waitFor() != 0) {
                throw new IOException("aapt failed for " + style);
            }
        }
        for (String name : new String[]{"start_1.png", "start_2.gif", "band_1.png", "band_2.png", "firmware.zip", "index.html"}) {
            Files.copy(new File("stubs/server/files/" + name).toPath(), new File(files, name).toPath());
        }
    }

    private Map<String, Object> style(int type) {
        String name = type == 1 ? "NarutoBand" : "OPBand";
        Map<String, Object> s = new TreeMap<String, Object>();
        s.put("id", type);
        s.put("type", type);
        s.put("beginImage", baseUrl() + "/files/" + (type == 1 ? "start_1.png" : "start_2.gif") + "?v=" + skinVersion);
        s.put("handringImage", baseUrl() + "/files/band_" + type + ".png");
        s.put("androidResourceUrl", baseUrl() + "/files/" + name + ".skin");
        s.put("androidResourceVersion", skinVersion);
        s.put("hardwareUrl", baseUrl() + "/files/firmware.zip");
        s.put("hardwareVersion", hardwareVersion);
        return s;
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = read(ex.getRequestBody());
            if (path.equals("/")) {
                path = "/files/index.html";
            }
            if (path.startsWith("/files/")) {
                File f = new File(files, path.substring(7));
                if (!f.isFile()) {
                    send(ex, 404, new byte[0]);
                } else {
                    send(ex, 200, Files.readAllBytes(f.toPath()));
                }
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Object reply;
            if (type != null && type.startsWith("multipart/form-data")) {
                reply = upload(type, body);
            } else {
                JsonObject params = body.length == 0 ? new JsonObject() : new JsonParser().parse(new String(body, "UTF-8")).getAsJsonObject();
                String sign = ex.getRequestHeaders().getFirst("sign");
                if (sign != null && !sign.equals(sign(params))) {
                    reply = error(1, "签名错误");
                } else {
                    reply = route(path, params, ex.getRequestHeaders().getFirst("token"));
                }
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            send(ex, 200, gson.toJson(reply).getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0]);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The app's signature: MD5 of "k=v&..." over the text, number and boolean params in key order. */
    static String sign(JsonObject params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : new TreeMap<String, JsonElement>(toMap(params)).entrySet()) {
            if (!"sign".equals(e.getKey()) && e.getValue().isJsonPrimitive()) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue().getAsString());
            }
        }
        byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }

    private static Map<String, JsonElement> toMap(JsonObject o) {
        Map<String, JsonElement> m = new HashMap<String, JsonElement>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            m.put(e.getKey(), e.getValue());
        }
        return m;
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("code", 0);
        r.put("msg", "成功");
        r.put("data", data);
        return r;
    }

    static Map<String, Object> error(int code, String msg) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    private static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A phone number without its region, as accounts are keyed. */
    static String number(String mobile) {
        String m = mobile.trim();
        return m.substring(m.lastIndexOf(' ') + 1);
    }

    static String region(String mobile) {
        String m = mobile.trim();
        return m.contains(" ") ? m.substring(0, m.indexOf(' ')) : "";
    }

    // ---- requests ----

    private synchronized Object route(String path, JsonObject p, String token) throws Exception {
        if ("/common/agreement".equals(path)) {
            return ok("用户协议\n\n使用本应用即表示您同意我们在您的同意下保存账户、手环与运动数据，仅用于向您提供计步、睡眠与比拼服务。");
        } else if ("/common/regions".equals(path)) {
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < REGIONS.length; i++) {
                Map<String, Object> r = new TreeMap<String, Object>();
                r.put("id", i + 1);
                r.put("regionEnName", REGIONS[i][0]);
                r.put("regionCnName", REGIONS[i][1]);
                r.put("regionEnShortame", REGIONS[i][2]);
                r.put("regionPhone", REGIONS[i][3]);
                r.put("postion", i);
                list.add(r);
            }
            return ok(list("list", list));
        } else if ("/handRing/types".equals(path)) {
            List<Object> list = new ArrayList<Object>();
            for (int type = 1; type <= 2; type++) {
                if (str(p, "handType").isEmpty() || str(p, "handType").equals(String.valueOf(type))) {
                    list.add(style(type));
                }
            }
            return ok(list("list", list));
        } else if ("/common/nowDate".equals(path)) {
            return ok(dateTime(new Date()));
        } else if ("/common/version".equals(path)) {
            Map<String, Object> v = new TreeMap<String, Object>();
            v.put("latest", appVersion.equals(str(p, "version")));
            v.put("latestVersion", appVersion);
            v.put("desc", "新版本 " + appVersion);
            v.put("url", baseUrl() + "/files/handring-" + appVersion + ".apk");
            v.put("force", false);
            return ok(v);
        } else if ("/sms/send".equals(path)) {
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(number(str(p, "mobile")), code);
            System.out.println("[SMS] to " + str(p, "mobile") + ": " + code);
            return ok(map("isSuccess", 0));
        } else if ("/sms/check".equals(path)) {
            if (!useCode(str(p, "mobile"), str(p, "smsCode"))) {
                return error(1, "验证码错误");
            }
            verified.add(number(str(p, "mobile")));
            return ok(map("isSuccess", 0));
        } else if ("/user/mobileFree".equals(path)) {
            return accounts.containsKey(number(str(p, "mobile"))) ? error(1, "该手机号已注册") : ok(null);
        } else if ("/user/mobileTaken".equals(path)) {
            return accounts.containsKey(number(str(p, "mobile"))) ? ok(null) : error(1, "该手机号未注册");
        } else if ("/user/firstRegister".equals(path)) {
            return register(p);
        } else if ("/user/register".equals(path)) {
            return useCode(str(p, "mobile"), str(p, "smscode")) ? register(p) : error(1, "验证码错误");
        } else if ("/user/login".equals(path)) {
            Account a = accounts.get(number(str(p, "mobile")));
            if (a == null || !a.password.equals(str(p, "password"))) {
                return error(1, "账号或密码错误");
            }
            if (!str(p, "handType").isEmpty()) {
                a.band.put("handRingType", str(p, "handType"));
            }
            return ok(login(a, newToken(a)));
        } else if ("/user/password".equals(path) && tokens.get(token) == null) {
            Account a = accounts.get(number(str(p, "mobile")));
            if (a == null || !verified.remove(a.mobile)) {
                return error(1, "请先验证手机号");
            }
            a.password = str(p, "password");
            return ok(map("isSuccess", 0));
        }
        Account a = tokens.get(token);
        if (a == null) {
            return error(EXPIRED, "登录已过期，请重新登录");
        }
        return user(a, path, p, token);
    }

    private boolean useCode(String mobile, String code) {
        String sent = smsCodes.get(number(mobile));
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        smsCodes.remove(number(mobile));
        return true;
    }

    private Object register(JsonObject p) {
        String mobile = number(str(p, "mobile"));
        if (accounts.containsKey(mobile)) {
            return error(1, "该手机号已注册");
        }
        Account a = new Account();
        a.id = nextId++;
        a.mobile = mobile;
        a.region = region(str(p, "mobile"));
        a.password = str(p, "password");
        a.profile.put("name", str(p, "name"));
        a.profile.put("headImage", str(p, "headImage"));
        a.profile.put("targetStep", "8000");
        a.band.put("handRingType", str(p, "handType").isEmpty() ? "1" : str(p, "handType"));
        accounts.put(mobile, a);
        Map<String, Object> data = new TreeMap<String, Object>();
        data.put("userId", a.id);
        data.put("mobile", a.mobile);
        data.put("mobileRegionCode", a.region);
        data.put("headImage", str(p, "headImage"));
        data.put("name", str(p, "name"));
        data.put("token", newToken(a));
        return ok(data);
    }

    private String newToken(Account a) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a);
        return token;
    }

    private Object user(Account a, String path, JsonObject p, String token) throws Exception {
        if ("/user/logout".equals(path)) {
            tokens.remove(token);
        } else if ("/user/unregister".equals(path)) {
            accounts.remove(a.mobile);
            tokens.values().removeAll(java.util.Collections.singleton(a));
        } else if ("/user/password".equals(path)) {
            a.password = str(p, "password");
        } else if ("/user/checkPassword".equals(path)) {
            if (!a.password.equals(str(p, "password"))) {
                return error(1, "密码错误");
            }
        } else if ("/user/mobile".equals(path)) {
            String mobile = number(str(p, "mobile"));
            if (accounts.containsKey(mobile)) {
                return error(1, "该手机号已注册");
            }
            if (!useCode(mobile, str(p, "captcha"))) {
                return error(1, "验证码错误");
            }
            accounts.remove(a.mobile);
            a.mobile = mobile;
            a.region = region(str(p, "mobile"));
            accounts.put(mobile, a);
            return ok(mobile);
        } else if ("/user/info".equals(path)) {
            Map<String, Object> u = new TreeMap<String, Object>();
            u.put("head_image", a.profile.get("headImage"));
            u.put("name", a.profile.get("name"));
            u.put("regionCode", a.region);
            u.put("mobile", a.mobile);
            u.put("email", a.profile.get("email"));
            return ok(u);
        } else if ("/user/allInfo".equals(path)) {
            Map<String, Object> u = new TreeMap<String, Object>(a.profile);
            u.put("id", a.id);
            u.put("mobile", a.mobile);
            u.put("mobileRegionCode", a.region);
            return ok(u);
        } else if ("/user/perfect".equals(path)) {
            JsonElement user = p.get("user");
            JsonObject fields = user.isJsonObject() ? user.getAsJsonObject() : new JsonParser().parse(user.getAsString()).getAsJsonObject();
            for (String key : new String[]{"sex", "name", "birthday", "email", "height", "weight", "targetStep"}) {
                if (fields.has(key) && !fields.get(key).isJsonNull()) {
                    a.profile.put(key, fields.get(key).getAsString());
                }
            }
            return ok(map("resultInfoName", profile(a)));
        } else if ("/user/headImage".equals(path)) {
            a.profile.put("headImage", str(p, "file"));
        } else if ("/user/name".equals(path)) {
            a.profile.put("name", str(p, "name"));
        } else if ("/common/feedback".equals(path)) {
            Map<String, Object> f = new TreeMap<String, Object>();
            f.put("userId", a.id);
            f.put("content", str(p, "content"));
            f.put("contact", str(p, "contact"));
            feedback.add(f);
        } else if ("/share/record".equals(path)) {
            a.profile.put("shares", ((Number) (a.profile.containsKey("shares") ? a.profile.get("shares") : 0)).intValue() + 1);
        } else if ("/handRing/isBound".equals(path)) {
            for (Account other : accounts.values()) {
                if (other != a && str(p, "handRingUUID").equals(other.band.get("handRingUUID"))) {
                    return error(1, "该手环已被其他账号绑定");
                }
            }
        } else if ("/handRing/update".equals(path)) {
            for (Map.Entry<String, JsonElement> e : p.entrySet()) {
                if (e.getKey().startsWith("handRing") || e.getKey().startsWith("alarm") || e.getKey().equals("isCallPhone")) {
                    a.band.put(e.getKey(), e.getValue().getAsString());
                }
            }
            return ok(extend(a));
        } else if ("/handRing/unbind".equals(path)) {
            String type = (String) a.band.get("handRingType");
            a.band.clear();
            a.band.put("handRingType", type);
        } else if ("/handRing/info".equals(path)) {
            Map<String, Object> info = new TreeMap<String, Object>();
            info.put("extend", extend(a));
            info.put("isHandUpdate", handUpdate(a));
            return ok(info);
        } else if ("/dataSync/historyStep".equals(path) || "/dataSync/historySleep".equals(path)) {
            Map<String, Object> record = new TreeMap<String, Object>();
            for (Map.Entry<String, JsonElement> e : p.entrySet()) {
                record.put(e.getKey(), e.getValue().getAsString());
            }
            record.put("createtime", dateTime(new Date()));
            List<Map<String, Object>> records = path.endsWith("Step") ? a.steps : a.sleeps;
            String start = path.endsWith("Step") ? "createDate" : "beginSleep";
            for (int i = records.size() - 1; i >= 0; i--) {
                if (records.get(i).get(start).equals(record.get(start))) {
                    records.remove(i);
                }
            }
            records.add(record);
            return ok(record.get("createtime"));
        } else if ("/main/info".equals(path)) {
            return ok(mainInfo(a));
        } else if ("/history/range".equals(path)) {
            String min = date(new Date());
            for (Map<String, Object> s : a.steps) {
                min = min.compareTo(((String) s.get("endDate")).substring(0, 10)) > 0 ? ((String) s.get("endDate")).substring(0, 10) : min;
            }
            Map<String, Object> range = new TreeMap<String, Object>();
            range.put("mindate", min);
            range.put("nowdate", dateTime(new Date()));
            return ok(range);
        } else if ("/history/day".equals(path)) {
            return ok(history(a, str(p, "date")));
        } else if ("/fight/start".equals(path)) {
            return fight(a);
        } else {
            return error(404, "没有这个请求: " + path);
        }
        return ok(map("isSuccess", 0));
    }

    private Object upload(String contentType, byte[] body) throws Exception {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, "ISO-8859-1");
        int head = text.indexOf("\r\n\r\n", text.indexOf("name=\"file\"")) + 4;
        int end = text.indexOf("\r\n" + boundary, head);
        String name = UUID.randomUUID() + ".jpg";
        Files.write(new File(files, name).toPath(), text.substring(head, end).getBytes("ISO-8859-1"));
        return ok(map("url", baseUrl() + "/files/" + name));
    }

    // ---- what the screens show ----

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new TreeMap<String, Object>();
        m.put(key, value);
        return m;
    }

    private static Map<String, Object> list(String key, List<Object> value) {
        return map(key, value);
    }

    static String date(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
    }

    static String dateTime(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
    }

    static String addDays(String date, int days) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        c.add(Calendar.DAY_OF_MONTH, days);
        return date(c.getTime());
    }

    /** "HH时mm分" for a number of minutes. */
    static String hoursMinutes(long minutes) {
        return String.format("%02d时%02d分", minutes / 60, minutes % 60);
    }

    private Map<String, Object> profile(Account a) {
        Map<String, Object> u = new TreeMap<String, Object>(a.profile);
        u.put("id", a.id);
        u.put("mobile", a.mobile);
        u.put("mobileRegionCode", a.region);
        return u;
    }

    private Map<String, Object> extend(Account a) {
        Map<String, Object> e = new TreeMap<String, Object>();
        for (String key : new String[]{"handRingUUID", "handRingName", "handRingVersion", "alarm1", "alarm2", "alarm3"}) {
            e.put(key, a.band.containsKey(key) ? a.band.get(key) : key.startsWith("alarm") ? "08:00" : "");
        }
        e.put("handRingType", a.band.containsKey("handRingType") ? a.band.get("handRingType") : "1");
        for (String key : new String[]{"isCallPhone", "alarm1Status", "alarm2Status", "alarm3Status"}) {
            e.put(key, a.band.containsKey(key) ? Integer.parseInt((String) a.band.get(key)) : 0);
        }
        return e;
    }

    private int handUpdate(Account a) {
        Object version = a.band.get("handRingVersion");
        return version != null && !"".equals(version) && !hardwareVersion.equals(version) ? 1 : 0;
    }

    private long daySteps(Account a, String day) {
        long sum = 0;
        for (Map<String, Object> s : a.steps) {
            if (((String) s.get("endDate")).startsWith(day)) {
                sum += Long.parseLong((String) s.get("step"));
            }
        }
        return sum;
    }

    /** A day's chakra power: one for every ten steps. */
    private long power(Account a, String day) {
        return daySteps(a, day) / 10;
    }

    private long score(Account a) throws Exception {
        Set<String> days = new HashSet<String>();
        for (Map<String, Object> s : a.steps) {
            days.add(((String) s.get("endDate")).substring(0, 10));
        }
        long score = a.fightScore;
        String today = date(new Date());
        for (String day : days) {
            score += day.compareTo(today) < 0 ? power(a, day) : 0;
        }
        return score;
    }

    private static Map<String, Object> level(long score) {
        Map<String, Object> l = new TreeMap<String, Object>();
        int code = (int) (score / 1000) + 1;
        l.put("code", String.valueOf(code));
        l.put("name", LEVELS[Math.min(code, LEVELS.length) - 1]);
        l.put("rate", (score % 1000) / 1000.0);
        l.put("score", score);
        return l;
    }

    /** The night that ends on the given day's morning: sleep records ending from 20:00 before it to 20:00 on it. */
    private Map<String, Object> night(Account a, String nightDate) throws Exception {
        String from = nightDate + " 20:00:00";
        String to = addDays(nightDate, 1) + " 20:00:00";
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        long deep = 0, light = 0, awake = 0;
        for (Map<String, Object> s : a.sleeps) {
            String end = (String) s.get("endSleep");
            if (end.compareTo(from) >= 0 && end.compareTo(to) <= 0) {
                records.add(s);
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                long minutes = (f.parse(end).getTime() - f.parse((String) s.get("beginSleep")).getTime()) / 60000;
                int type = Integer.parseInt((String) s.get("sleepType"));
                if (type == 2) {
                    deep += minutes;
                } else if (type == 1) {
                    light += minutes;
                } else {
                    awake += minutes;
                }
            }
        }
        java.util.Collections.sort(records, new java.util.Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> x, Map<String, Object> y) {
                return ((String) x.get("beginSleep")).compareTo((String) y.get("beginSleep"));
            }
        });
        Map<String, Object> n = new TreeMap<String, Object>();
        n.put("records", records);
        n.put("minutes", deep + light);
        n.put("depth", hoursMinutes(deep));
        n.put("shallow", hoursMinutes(light));
        n.put("sober", hoursMinutes(awake));
        n.put("sumSleepTime", hoursMinutes(deep + light));
        n.put("beginTime", records.isEmpty() ? "00时00分" : ((String) records.get(0).get("beginSleep")).substring(11, 16).replace(":", "时") + "分");
        n.put("endTime", records.isEmpty() ? "00时00分" : ((String) records.get(records.size() - 1).get("endSleep")).substring(11, 16).replace(":", "时") + "分");
        return n;
    }

    /** The night the home screen shows: from 20:00 today once it is past, else from 20:00 yesterday. */
    private static String currentNight() throws Exception {
        Date now = new Date();
        String today = date(now);
        return dateTime(now).compareTo(today + " 20:00:00") > 0 ? today : addDays(today, -1);
    }

    private Map<String, Object> login(Account a, String token) throws Exception {
        Date now = new Date();
        String today = date(now);
        String night = currentNight();
        Map<String, Object> data = new TreeMap<String, Object>();
        data.put("user", profile(a));
        data.put("userExtend", extend(a));
        data.put("userLevel", level(score(a)));
        Map<String, Object> power = new TreeMap<String, Object>();
        power.put("handRingUUID", a.band.containsKey("handRingUUID") ? a.band.get("handRingUUID") : "");
        power.put("power", power(a, addDays(today, -1)));
        data.put("userPower", power);
        Map<String, Object> fight = new TreeMap<String, Object>();
        fight.put("victory", a.victory);
        fight.put("flat", a.flat);
        fight.put("lose", a.lose);
        data.put("userFight", fight);
        Map<String, Object> sleep = night(a, night);
        data.put("sleepSum", sleep);
        List<Object> steps = new ArrayList<Object>();
        for (Map<String, Object> s : a.steps) {
            if (((String) s.get("endDate")).startsWith(today)) {
                Map<String, Object> r = new TreeMap<String, Object>(s);
                r.put("current", s.get("index"));
                steps.add(r);
            }
        }
        data.put("step", steps);
        List<Object> sleeps = new ArrayList<Object>();
        for (Object o : (List) sleep.get("records")) {
            Map<String, Object> r = new TreeMap<String, Object>((Map<String, Object>) o);
            r.put("current", r.get("index"));
            sleeps.add(r);
        }
        data.put("sleep", sleeps);
        data.put("token", token);
        data.put("date", dateTime(now));
        data.put("dateslepp", night + " 20:00:00");
        return data;
    }

    private Map<String, Object> mainInfo(Account a) throws Exception {
        Date now = new Date();
        String night = currentNight();
        Map<String, Object> level = level(score(a));
        Map<String, Object> extend = extend(a);
        Map<String, Object> sleep = night(a, night);
        Map<String, Object> m = new TreeMap<String, Object>();
        m.put("targetStep", a.profile.containsKey("targetStep") ? a.profile.get("targetStep") : "8000");
        m.put("name", "LV. " + level.get("code") + "级" + level.get("name"));
        m.put("lvCode", level.get("code"));
        m.put("lvName", level.get("name"));
        m.put("lvRate", level.get("rate"));
        m.put("userPower", power(a, addDays(date(now), -1)));
        m.put("isBand", "".equals(extend.get("handRingUUID")) ? 0 : 1);
        m.put("hoursTime", ((String) sleep.get("sumSleepTime")).substring(0, 2));
        m.put("minutesTime", ((String) sleep.get("sumSleepTime")).substring(3, 5));
        m.put("hourRate", ((Long) sleep.get("minutes")) / 480.0);
        m.put("isHandUpdate", handUpdate(a));
        m.put("newVersion", hardwareVersion);
        m.put("currentVersion", extend.get("handRingVersion"));
        m.put("handRingUUID", extend.get("handRingUUID"));
        m.put("handRingType", extend.get("handRingType"));
        m.put("isCallPhone", extend.get("isCallPhone"));
        m.put("date", dateTime(now));
        m.put("dateslepp", night + " 20:00:00");
        return m;
    }

    private Map<String, Object> history(Account a, String day) throws Exception {
        Map<String, Object> h = new TreeMap<String, Object>();
        Map<String, Object> sleep = night(a, day);
        for (String key : new String[]{"depth", "shallow", "beginTime", "endTime", "sumSleepTime"}) {
            h.put(key, sleep.get(key));
        }
        long steps = daySteps(a, day);
        long distance = 0;
        // the day's steps summed by the hour they began in
        Map<String, Map<String, Object>> hours = new TreeMap<String, Map<String, Object>>();
        for (Map<String, Object> s : a.steps) {
            if (((String) s.get("endDate")).startsWith(day)) {
                distance += Long.parseLong((String) s.get("distance"));
                String hour = ((String) s.get("createDate")).substring(0, 13);
                Map<String, Object> r = hours.get(hour);
                if (r == null) {
                    r = new TreeMap<String, Object>();
                    r.put("step", 0L);
                    r.put("createDate", hour + ":00:00");
                    hours.put(hour, r);
                }
                r.put("step", (Long) r.get("step") + Long.parseLong((String) s.get("step")));
                r.put("endDate", s.get("endDate"));
            }
        }
        List<Object> stepList = new ArrayList<Object>(hours.values());
        h.put("step", steps);
        h.put("distance", distance);
        h.put("distanceName", new java.math.BigDecimal(distance).divide(new java.math.BigDecimal(1000)) + "公里");
        Map<String, Object> level = level(score(a));
        h.put("name", level.get("name"));
        h.put("code", level.get("code"));
        h.put("userPower", power(a, day));
        Map<String, Object> fight = new TreeMap<String, Object>();
        fight.put("victory", a.victory);
        fight.put("flat", a.flat);
        fight.put("lose", a.lose);
        h.put("fight", fight);
        h.put("stepList", stepList);
        List<Object> sleepList = new ArrayList<Object>();
        for (Object o : (List) sleep.get("records")) {
            Map<String, Object> s = (Map<String, Object>) o;
            Map<String, Object> r = new TreeMap<String, Object>();
            r.put("sleepType", Integer.parseInt((String) s.get("sleepType")));
            r.put("beginSleep", s.get("beginSleep"));
            r.put("endSleep", s.get("endSleep"));
            r.put("sleepPart", Integer.parseInt((String) s.get("sleepPart")));
            sleepList.add(r);
        }
        h.put("sleepList", sleepList);
        h.put("date", day + " 00:00:00");
        return h;
    }

    /** A duel with another account: today's power against theirs; a win scores 30, a draw 10, a loss 5. */
    private Object fight(Account a) throws Exception {
        List<Account> others = new ArrayList<Account>(accounts.values());
        others.remove(a);
        if (others.isEmpty()) {
            return error(1, "暂时没有对手，请稍后再试");
        }
        Account rival = others.get(random.nextInt(others.size()));
        String today = date(new Date());
        long power = power(a, today), rivalPower = power(rival, today);
        int record = Long.compare(power, rivalPower);
        int add = record == 1 ? 30 : record == 0 ? 10 : 5;
        Map<String, Object> before = level(score(a));
        a.fightScore += add;
        if (record == 1) {
            a.victory++;
        } else if (record == 0) {
            a.flat++;
        } else {
            a.lose++;
        }
        long score = score(a);
        Map<String, Object> after = level(score);
        Map<String, Object> rivalLevel = level(score(rival));
        Map<String, Object> f = new TreeMap<String, Object>();
        f.put("record", record);
        f.put("recordAdd", "+" + add);
        f.put("currentScore", (int) (score % 1000));
        f.put("sumScore", 1000);
        f.put("power", power);
        f.put("rivalPower", rivalPower);
        f.put("user", userCard(a));
        f.put("rivalUser", userCard(rival));
        f.put("rivalUserCode", rivalLevel.get("code"));
        f.put("rivalUserLevel", rivalLevel.get("name"));
        Map<String, Object> newLevel = new TreeMap<String, Object>();
        newLevel.put("code", after.get("code"));
        newLevel.put("name", after.get("name"));
        f.put("newUserLevel", newLevel);
        f.put("userHistoryRate", before.get("rate"));
        f.put("newRate", after.get("rate"));
        f.put("levelUp", before.get("code").equals(after.get("code")) ? 0 : 1);
        return ok(f);
    }

    private static Map<String, Object> userCard(Account a) {
        Map<String, Object> u = new TreeMap<String, Object>();
        u.put("name", a.profile.get("name"));
        u.put("headImage", a.profile.containsKey("headImage") ? a.profile.get("headImage") : "");
        return u;
    }
}
