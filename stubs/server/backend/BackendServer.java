// Stand-in for the app's backend (its server is not available): one small HTTP server on the JDK's
// com.sun.net.httpserver that answers every path the app posts to, whatever the host, from its own
// in-memory state and the content in data.json beside it (images in img/, fonts in fonts/).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The backend stand-in. Users log in by phone and SMS code (codes are 4 digits, printed to the
 * console as they are "sent"; from the {@code smsLimit}+1-th request for a phone on, an image code
 * must come with the request: status 3 asks for it, 4 says it was wrong) or by WeChat (status 1001
 * while the account has no phone, then bindphone). A session is a token, sent back by the app with
 * each form. Nothing here makes a user VIP: only a test may, through {@link #setVip}.
 * <p>
 * Seeded: user 10001 with phone 13800000001 (WeChat openid "wx_bound_openid", collections 101 and
 * 105) and user 10002 with no phone (openid "wx_nophone_openid"). A new phone or openid makes a new
 * user.
 */
public class BackendServer {

    private static final int PAGE_SIZE = 10;
    private static final int TOPIC_PAGE_SIZE = 3;
    private static final long SMS_VALID_MS = 5 * 60 * 1000;

    private static class User {
        String userId;
        String phone = "";
        String username = "";
        String headimgurl = "";
        String openid = "";
        String vipExpiration = "";
        String jgId = "";
        String keywordId = "";
        List<String> collections = new ArrayList<>();
    }

    private static class SmsCode {
        String code;
        long sentAt;
    }

    private final Gson mGson = new Gson();
    private final Random mRandom = new Random();
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private String mBase;
    private JsonObject mData;
    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, SmsCode> mSmsCodes = new HashMap<>();
    private final Map<String, Integer> mSmsCount = new HashMap<>();
    private final Map<String, String> mPicCodes = new HashMap<>();
    private final Map<String, String> mUploadTokens = new HashMap<>();
    private final Map<String, byte[]> mUploads = new HashMap<>();
    private final Map<String, Integer> mCounters = new HashMap<>();
    private final List<String> mRequests = new ArrayList<>();
    private final List<String> mSubmissions = new ArrayList<>();
    private int mSmsLimit = 3;
    private boolean mUploadRefused;
    private int mNextUserId = 10003;

    // ------------------------------------------------------------------ life cycle and test API

    /**
     * Binds 127.0.0.1 on a free port and loads the content, its URLs pointing at this server.
     */
    public synchronized void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        String text = new String(readResource("data.json"), StandardCharsets.UTF_8).replace("{base}", mBase);
        mData = JsonParser.parseString(text).getAsJsonObject();
        for (JsonElement element : mData.getAsJsonArray("users")) {
            JsonObject u = element.getAsJsonObject();
            User user = new User();
            user.userId = u.get("user_id").getAsString();
            user.phone = u.get("phone").getAsString();
            user.username = u.get("username").getAsString();
            user.headimgurl = u.get("headimgurl").getAsString();
            user.openid = u.get("openid").getAsString();
            for (JsonElement tid : u.getAsJsonArray("collections")) {
                user.collections.add(tid.getAsString());
            }
            mUsers.put(user.userId, user);
        }
        mExecutor = Executors.newFixedThreadPool(4);
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
        System.out.println("[backend] serving on " + mBase);
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** e.g. "http://127.0.0.1:54321", the value for the app's "api.base" property. */
    public String baseUrl() {
        return mBase;
    }

    /** The last SMS code sent to the phone and not yet used, or null. */
    public synchronized String smsCode(String phone) {
        SmsCode sms = mSmsCodes.get(phone);
        return sms == null ? null : sms.code;
    }

    /** The image code the phone must type now, or null when none is asked for. */
    public synchronized String picCode(String phone) {
        return mPicCodes.get(phone);
    }

    /** How many codes a phone gets before an image code is needed (3 at start). */
    public synchronized void setSmsLimit(int limit) {
        mSmsLimit = limit;
    }

    /** Makes the user VIP until the date given ("2099-12-31"), or no VIP with null or "". */
    public synchronized void setVip(String userId, String expiration) {
        mUsers.get(userId).vipExpiration = expiration == null ? "" : expiration;
    }

    public synchronized void setUserPhone(String userId, String phone) {
        mUsers.get(userId).phone = phone == null ? "" : phone;
    }

    public synchronized void setLatestVersion(String version) {
        mData.getAsJsonObject("config").addProperty("latest_version", version);
    }

    public synchronized void setUpdateLevel(String level) {
        mData.getAsJsonObject("config").addProperty("update_level", level);
    }

    /** Sets a key of the config the app reads ("drafts_mode" "2", "kf_config" a map), or removes it with null. */
    public synchronized void setConfig(String key, Object value) {
        JsonObject config = mData.getAsJsonObject("config");
        if (value == null) config.remove(key);
        else config.add(key, mGson.toJsonTree(value));
    }

    public synchronized void addCollection(String userId, String tid) {
        mUsers.get(userId).collections.add(tid);
    }

    /** The user id of the account with that phone, or null. */
    public synchronized String userIdForPhone(String phone) {
        User user = userByPhone(phone);
        return user == null ? null : user.userId;
    }

    /** A new session token for the user, as a login would give (to seed the app's preferences). */
    public synchronized String login(String userId) {
        return newToken(mUsers.get(userId));
    }

    /** How many requests reached a path (compared without case), e.g. "/api/tem/useStat". */
    public synchronized int requestCount(String path) {
        int count = 0;
        for (String p : mRequests) {
            if (p.equalsIgnoreCase(path)) count++;
        }
        return count;
    }

    /** A counter the server keeps: "useStat:101", "startup", "bannerClick:1", "banner:1" (is_first). */
    public synchronized int counter(String name) {
        Integer value = mCounters.get(name);
        return value == null ? 0 : value;
    }

    /** The forms sent from the feedback and designer upload pages, as "page: text". */
    public synchronized List<String> submissions() {
        return new ArrayList<>(mSubmissions);
    }

    /** Makes the head image's cloud refuse uploads (401, as for a bad token), or take them again. */
    public synchronized void setUploadRefused(boolean refused) {
        mUploadRefused = refused;
    }

    /** The bytes uploaded under a key (head images), or null. */
    public synchronized byte[] upload(String key) {
        return mUploads.get(key);
    }

    public static void main(String[] args) throws Exception {
        new BackendServer().start();
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String lower = path.toLowerCase(Locale.ROOT);
            synchronized (this) {
                mRequests.add(path);
            }
            if (lower.startsWith("/img/") || lower.startsWith("/fonts/")) {
                byte[] bytes = readResource(path.substring(1));
                send(exchange, bytes == null ? 404 : 200, contentType(lower), bytes == null ? new byte[0] : bytes);
                return;
            }
            if (lower.equals("/download/poster.apk")) {
                send(exchange, 200, "application/vnd.android.package-archive", "not a real apk".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (lower.equals("/") && "POST".equals(exchange.getRequestMethod())) {
                upload(exchange);
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> p = params(exchange, body);
            if (lower.startsWith("/head/")) {
                byte[] bytes = upload(path.substring(1));
                send(exchange, bytes == null ? 404 : 200, "image/png", bytes == null ? new byte[0] : bytes);
            } else if (lower.equals("/api/service/piccode")) {
                send(exchange, 200, "image/png", picture(picCode(p.get("phone"))));
            } else if (lower.startsWith("/api") || lower.startsWith("/apiv2")) {
                String json;
                synchronized (this) {
                    json = api(lower, p).toString();
                }
                send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else {
                String html;
                synchronized (this) {
                    html = page(lower, p, "POST".equals(exchange.getRequestMethod()));
                }
                send(exchange, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "<html><body>404</body></html>" : html).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject api(String path, Map<String, String> p) {
        switch (path) {
            case "/apiv2/config":
                return reply("1", "ok", mData.get("config"));
            case "/apiv2/config/startup":
                count("startup");
                return reply("1", "ok", null);
            case "/api/service/sendsmscode":
                return sendSmsCode(p);
            case "/api/service/loginwithphone":
                return loginWithPhone(p);
            case "/api/service/loginwithwechat":
                return loginWithWechat(p);
            case "/api/service/bindphone":
                return bindPhone(p);
            case "/apiv2/banner": {
                count("banner:" + p.get("is_first"));
                JsonObject data = new JsonObject();
                data.add("b", mData.get("banners"));
                data.add("t", mData.get("popups"));
                return reply(1, "ok", data);
            }
            case "/api/banner/clickstat":
                count("bannerClick:" + p.get("banner_id"));
                return reply(1, "ok", null);
            case "/api/tem/classbanner":
                return reply("1", "ok", mData.get("class_banners"));
            case "/apiv2/special/hotscene":
                return reply(1, "ok", mData.get("hot_scenes"));
            case "/apiv2/special/speciallist":
                return reply(1, "ok", topics(pageNumber(p)));
            case "/apiv2/special/templates":
                return templateList(p, "topic", p.get("title"));
            case "/api/search":
                return templateList(p, "word", p.get("search_word"));
            case "/api/designer/templates":
                return templateList(p, "designer", p.get("designer_id"));
            case "/api/tem/classtemplates":
                return templateList(p, "all", "");
            case "/api/tem/detail":
                return detail(p.get("tid"));
            case "/api/tem/gettmpviewsv2": {
                JsonObject template = template(p.get("tid"));
                if (template == null) return reply("0", "模板不存在", null);
                String json = editorTemplate(template).toString();
                String encoded = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
                return reply("1", "ok", mGson.toJsonTree(encoded));
            }
            case "/api/tem/usestat":
                count("useStat:" + p.get("tid"));
                return reply("1", "ok", null);
            case "/api/tem/getfonts":
                return reply("1", "ok", mData.get("fonts"));
            case "/api/keyword/setkw": {
                User user = user(p);
                if (user == null) return notLoggedIn();
                user.keywordId = p.get("keyword_id");
                return reply("1", "ok", null);
            }
            case "/api/user/bindjgid": {
                User user = user(p);
                if (user == null) return notLoggedIn();
                user.jgId = p.get("regID");
                return reply("1", "ok", null);
            }
            case "/api/user/info": {
                User user = user(p);
                if (user == null) return notLoggedIn();
                JsonObject data = session(user, null);
                data.remove("token");
                data.addProperty("phone", user.phone);
                return reply("1", "ok", data);
            }
            case "/api/user/modify":
                return modify(p);
            case "/api/user/temcollection": {
                User user = user(p);
                if (user == null) return notLoggedIn();
                JsonArray list = new JsonArray();
                for (String tid : user.collections) {
                    JsonObject template = template(tid);
                    if (template != null) list.add(preview(template));
                }
                return reply("1", "ok", list);
            }
            case "/api/user/getheadimgtoken": {
                User user = user(p);
                if (user == null) return notLoggedIn();
                String key = "head/" + user.userId + "_" + System.currentTimeMillis() + ".png";
                // an upload token as the SDK reads it: access key, signature, URL-safe Base64 of the policy
                String policy = "{\"scope\":\"velnovio:" + key + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
                String token = "velnovio:" + randomHex() + ":"
                        + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
                mUploadTokens.put(token, key);
                JsonObject data = new JsonObject();
                data.addProperty("qnToken", token);
                data.addProperty("key", key);
                data.addProperty("baseurl", mBase + "/");
                return reply("1", "ok", data);
            }
            default:
                return reply("0", "接口不存在: " + path, null);
        }
    }

    // ------------------------------------------------------------------ users and login

    private JsonObject sendSmsCode(Map<String, String> p) {
        String phone = p.get("phone");
        if (!phone.matches("1\\d{10}")) {
            return reply("0", "请输入正确的手机号", null);
        }
        Integer sent = mSmsCount.get(phone);
        if (sent != null && sent >= mSmsLimit) {
            String piccode = p.get("piccode");
            if (piccode.isEmpty() || !mPicCodes.containsKey(phone)) {
                return picCodeReply("3", "请输入图形验证码", phone);
            }
            if (!piccode.equals(mPicCodes.get(phone))) {
                return picCodeReply("4", "图形验证码错误", phone);
            }
            mPicCodes.remove(phone);
        }
        SmsCode sms = new SmsCode();
        sms.code = String.format(Locale.ROOT, "%04d", mRandom.nextInt(10000));
        sms.sentAt = System.currentTimeMillis();
        mSmsCodes.put(phone, sms);
        mSmsCount.put(phone, sent == null ? 1 : sent + 1);
        System.out.println("[backend] SMS code for " + phone + " (" + p.get("action") + "): " + sms.code);
        return reply("1", "验证码已发送", null);
    }

    /** A new image code for the phone; the picture's address stays the same. */
    private JsonObject picCodeReply(String status, String info, String phone) {
        mPicCodes.put(phone, String.format(Locale.ROOT, "%04d", mRandom.nextInt(10000)));
        System.out.println("[backend] image code for " + phone + ": " + mPicCodes.get(phone));
        JsonObject data = new JsonObject();
        data.addProperty("picValidUrl", mBase + "/api/service/piccode?phone=" + phone);
        return reply(status, info, data);
    }

    /** True (and the code used up) when the code is the phone's last one and still valid. */
    private boolean useSmsCode(String phone, String code) {
        SmsCode sms = mSmsCodes.get(phone);
        if (sms == null || !sms.code.equals(code) || System.currentTimeMillis() - sms.sentAt > SMS_VALID_MS) {
            return false;
        }
        mSmsCodes.remove(phone);
        return true;
    }

    private JsonObject loginWithPhone(Map<String, String> p) {
        String phone = p.get("phone");
        if (!useSmsCode(phone, p.get("smscode"))) {
            return reply("0", "验证码错误或已过期", null);
        }
        User user = userByPhone(phone);
        if (user == null) {
            user = newUser();
            user.phone = phone;
            user.username = "用户" + phone.substring(phone.length() - 4);
        }
        return reply("1", "登录成功", session(user, newToken(user)));
    }

    private JsonObject loginWithWechat(Map<String, String> p) {
        String openid = p.get("openid");
        if (openid.isEmpty()) {
            return reply("0", "微信授权信息不完整", null);
        }
        User user = wechatUser(p);
        if (user.phone.isEmpty()) {
            return reply("1001", "请先绑定手机号", null);
        }
        return reply("1", "登录成功", session(user, newToken(user)));
    }

    private JsonObject bindPhone(Map<String, String> p) {
        String phone = p.get("phone");
        if (!phone.matches("1\\d{10}")) {
            return reply("0", "请输入正确的手机号", null);
        }
        boolean wechat = "wx".equals(p.get("type"));
        User user = wechat ? null : user(p);
        if (wechat && p.get("openid").isEmpty()) {
            return reply("0", "微信授权信息不完整", null);
        }
        if (!wechat && user == null) {
            return notLoggedIn();
        }
        User owner = userByPhone(phone);
        if (!wechat && owner != null && owner != user) {
            return reply("0", "该手机号已绑定其他账号", null);
        }
        if (!useSmsCode(phone, p.get("smscode"))) {
            return reply("0", "验证码错误或已过期", null);
        }
        if (wechat) {
            User wechatUser = wechatUser(p);
            if (owner != null && owner != wechatUser) {
                // The phone's account takes the WeChat login over; the empty WeChat account goes.
                owner.openid = wechatUser.openid;
                if (owner.headimgurl.isEmpty()) owner.headimgurl = wechatUser.headimgurl;
                mUsers.remove(wechatUser.userId);
                user = owner;
            } else {
                user = wechatUser;
            }
            user.phone = phone;
            return reply("1", "绑定成功", session(user, newToken(user)));
        }
        user.phone = phone;
        return reply("1", "绑定成功", session(user, p.get("token")));
    }

    private JsonObject modify(Map<String, String> p) {
        User user = user(p);
        if (user == null) return notLoggedIn();
        String name = p.get("username").trim();
        if (name.isEmpty()) {
            return reply("0", "昵称不能为空", null);
        }
        if (name.length() > 20) {
            return reply("0", "昵称不能超过20个字", null);
        }
        user.username = name;
        if (!p.get("headimgurl").isEmpty()) {
            user.headimgurl = p.get("headimgurl");
        }
        return reply("1", "修改成功", null);
    }

    /** The account of the WeChat openid, made (with the WeChat name and picture) when new. */
    private User wechatUser(Map<String, String> p) {
        for (User user : mUsers.values()) {
            if (user.openid.equals(p.get("openid"))) return user;
        }
        User user = newUser();
        user.openid = p.get("openid");
        user.username = p.get("name").isEmpty() ? "微信用户" : p.get("name");
        user.headimgurl = p.get("iconurl");
        return user;
    }

    private User newUser() {
        User user = new User();
        user.userId = String.valueOf(mNextUserId++);
        mUsers.put(user.userId, user);
        return user;
    }

    private User userByPhone(String phone) {
        for (User user : mUsers.values()) {
            if (!phone.isEmpty() && user.phone.equals(phone)) return user;
        }
        return null;
    }

    /** The user of the form's token (and user_id, when sent), or null. */
    private User user(Map<String, String> p) {
        String userId = mTokens.get(p.get("token"));
        if (userId == null || (!p.get("user_id").isEmpty() && !p.get("user_id").equals(userId))) {
            return null;
        }
        return mUsers.get(userId);
    }

    private String newToken(User user) {
        String token = "tk_" + randomHex();
        mTokens.put(token, user.userId);
        return token;
    }

    private JsonObject session(User user, String token) {
        JsonObject data = new JsonObject();
        data.addProperty("user_id", user.userId);
        data.addProperty("username", user.username);
        data.addProperty("token", token);
        data.addProperty("headimgurl", user.headimgurl);
        data.addProperty("vip_status", user.vipExpiration.isEmpty() ? "0" : "1");
        data.addProperty("vip_expiration", user.vipExpiration);
        return data;
    }

    private JsonObject notLoggedIn() {
        return reply("-1", "请先登录", null);
    }

    // ------------------------------------------------------------------ templates

    private JsonObject template(String tid) {
        for (JsonElement element : mData.getAsJsonArray("templates")) {
            if (element.getAsJsonObject().get("tid").getAsString().equals(tid)) return element.getAsJsonObject();
        }
        return null;
    }

    private JsonObject preview(JsonObject template) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"tid", "t_name", "preview_url", "is_free", "is_ad"}) {
            item.add(key, template.get(key));
        }
        JsonObject size = new JsonObject();
        size.add("width", template.get("width"));
        size.add("height", template.get("height"));
        item.add("preview_size", size);
        return item;
    }

    /** What the editor reads: the template without the server's own keys. */
    private JsonObject editorTemplate(JsonObject template) {
        JsonObject body = new JsonObject();
        for (String key : new String[]{"tid", "t_name", "preview_url", "width", "height", "is_free", "views"}) {
            body.add(key, template.get(key));
        }
        return body;
    }

    /** One page of templates: all, of a topic, of a designer, or matching a search word. */
    private JsonObject templateList(Map<String, String> p, String by, String value) {
        String word = value.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : mData.getAsJsonArray("templates")) {
            JsonObject t = element.getAsJsonObject();
            boolean match;
            switch (by) {
                case "topic":
                    match = t.getAsJsonArray("topics").contains(mGson.toJsonTree(value));
                    break;
                case "designer":
                    match = !value.isEmpty() && t.get("designer_id").getAsString().equals(value);
                    break;
                case "word":
                    match = (t.get("t_name").getAsString() + " " + t.get("tags").getAsString())
                            .toLowerCase(Locale.ROOT).contains(word);
                    break;
                default:
                    match = true;
            }
            if (match) found.add(t);
        }
        int from = (pageNumber(p) - 1) * PAGE_SIZE;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(from + PAGE_SIZE, found.size()); i++) {
            list.add(preview(found.get(i)));
        }
        if (by.equals("word") && list.size() == 0) {
            return reply("0", pageNumber(p) == 1 ? "没有找到相关模板" : "没有更多了", list);
        }
        return reply("1", "ok", list);
    }

    private JsonArray topics(int page) {
        JsonArray topics = mData.getAsJsonArray("topics");
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * TOPIC_PAGE_SIZE; i < Math.min(page * TOPIC_PAGE_SIZE, topics.size()); i++) {
            JsonObject topic = topics.get(i).getAsJsonObject().deepCopy();
            JsonArray templates = new JsonArray();
            for (JsonElement element : mData.getAsJsonArray("templates")) {
                JsonObject t = element.getAsJsonObject();
                if (t.getAsJsonArray("topics").contains(topic.get("title")) && templates.size() < 6) {
                    templates.add(preview(t));
                }
            }
            topic.add("templates", templates);
            list.add(topic);
        }
        return list;
    }

    private JsonObject detail(String tid) {
        JsonObject template = template(tid);
        if (template == null) return reply("0", "模板不存在", null);
        JsonObject data = preview(template);
        for (JsonElement element : mData.getAsJsonArray("designers")) {
            JsonObject designer = element.getAsJsonObject();
            if (designer.get("designer_id").getAsString().equals(template.get("designer_id").getAsString())) {
                for (Map.Entry<String, JsonElement> entry : designer.entrySet()) {
                    data.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return reply("1", "ok", data);
    }

    // ------------------------------------------------------------------ pages, uploads, pictures

    private String page(String path, Map<String, String> p, boolean post) {
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
        if (name.equals("display") && "term".equals(p.get("subject"))) name = "agreement";
        switch (name) {
            case "about":
                return html("关于我们", "<p>海报工厂：模板海报，一键编辑，随手分享。</p><p>版本 1.0.0</p>");
            case "agreement":
                return html("用户协议", "<p>欢迎使用本应用。使用前请阅读本协议：您上传的内容由您负责；"
                        + "模板仅供个人使用；会员权益以会员页说明为准。</p>");
            case "app_privacy":
            case "vivo_privacy":
                return html("隐私政策", "<p>我们只收集登录所需的手机号与微信资料，用于识别您的账号，"
                        + "不会提供给第三方。您可以在设置中注销账号。</p>");
            case "qa":
                return html("常见问题", "<p>问：如何去掉水印？<br>答：开通会员后导出的海报不带水印。</p>"
                        + "<p>问：草稿在哪里？<br>答：我的 - 我的草稿。</p>");
            case "invite":
                return html("邀请好友", "<p>把应用分享给好友，一起做海报。</p>");
            case "feedback":
            case "designer_upload":
                String title = name.equals("feedback") ? "意见反馈" : "设计师投稿";
                if (post && !p.get("content").trim().isEmpty()) {
                    mSubmissions.add(name + ": " + p.get("content").trim());
                    return html(title, "<p>已收到，谢谢！</p>");
                }
                return html(title, "<form method='post'><textarea name='content'></textarea>"
                        + "<button type='submit'>提交</button></form>");
            case "vip":
                if (post) {
                    return html("开通会员", "<p>支付通道暂不可用，会员未开通。</p>");
                }
                return html("开通会员", "<p>会员特权：去水印、全部模板、高清导出。</p><p>月卡 ¥18 · 年卡 ¥98</p>"
                        + "<form method='post'><button type='submit'>立即开通</button></form>");
            default:
                return null;
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h2>"
                + title + "</h2>" + body + "</body></html>";
    }

    /** Form upload as the head image's cloud takes it: multipart token, key and file, posted to its root "/". */
    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = type != null && type.contains("boundary=")
                ? multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "")) : new HashMap<>();
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : "";
        JsonObject answer = new JsonObject();
        int code;
        synchronized (this) {
            // A token is accepted only if getheadimgtoken issued it for exactly this key. Its
            // middle part is random, and nothing checks it as a signature or checks the policy's
            // deadline, whereas the cloud rejects a token whose signature fails or whose deadline
            // has passed.
            if (mUploadRefused || key.isEmpty() || !key.equals(mUploadTokens.get(token)) || !parts.containsKey("file")) {
                code = 401;
                answer.addProperty("error", "bad token or no file");
            } else {
                mUploadTokens.remove(token);
                mUploads.put(key, parts.get("file"));
                code = 200;
                // Success answers with the key alone, while the cloud's default answer also
                // carries the stored file's hash.
                answer.addProperty("key", key);
            }
        }
        send(exchange, code, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    /** The image code drawn as seven-segment digits (no font needed), or a blank picture. */
    private static byte[] picture(String code) throws IOException {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0x37474F));
        // segments a..g of each digit 0-9
        int[] masks = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        for (int i = 0; code != null && i < code.length(); i++) {
            int m = masks[code.charAt(i) - '0'];
            int x = 10 + i * 22;
            int y = 6;
            if ((m & 0x01) != 0) g.fillRect(x, y, 14, 3);
            if ((m & 0x02) != 0) g.fillRect(x + 12, y, 3, 14);
            if ((m & 0x04) != 0) g.fillRect(x + 12, y + 13, 3, 15);
            if ((m & 0x08) != 0) g.fillRect(x, y + 25, 14, 3);
            if ((m & 0x10) != 0) g.fillRect(x, y + 13, 3, 15);
            if ((m & 0x20) != 0) g.fillRect(x, y, 3, 14);
            if ((m & 0x40) != 0) g.fillRect(x, y + 12, 14, 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ plumbing

    private JsonObject reply(Object status, String info, JsonElement data) {
        JsonObject json = new JsonObject();
        if (status instanceof Number) {
            json.addProperty("status", (Number) status);
        } else {
            json.addProperty("status", (String) status);
        }
        json.addProperty("info", info);
        if (data != null) json.add("data", data);
        return json;
    }

    private void count(String name) {
        mCounters.put(name, counter(name) + 1);
    }

    private static int pageNumber(Map<String, String> p) {
        try {
            return Math.max(1, Integer.parseInt(p.get("page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private String randomHex() {
        return Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE);
    }

    /** Query and form fields; a missing field reads as "". */
    private static Map<String, String> params(HttpExchange exchange, byte[] body) throws IOException {
        Map<String, String> params = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                String value = super.get(key);
                return value == null ? "" : value;
            }
        };
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        List<String> sources = new ArrayList<>();
        sources.add(exchange.getRequestURI().getRawQuery());
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            sources.add(new String(body, StandardCharsets.UTF_8));
        }
        for (String source : sources) {
            if (source == null || source.isEmpty()) continue;
            for (String pair : source.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** A file of the data beside this class: from the test classpath, else from the source tree. */
    private static byte[] readResource(String name) throws IOException {
        if (name.contains("..")) return null;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name)) {
            if (in != null) return readAll(in);
        }
        File file = new File("stubs/server/backend", name);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".ttf")) return "font/ttf";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
