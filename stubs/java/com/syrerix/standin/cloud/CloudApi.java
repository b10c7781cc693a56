/*
 * Stand-in: the state and the endpoints of the cloud server replacement (see CloudServer). All in
 * memory: accounts with verification codes (printed on the console in place of SMS and mail),
 * tokens, devices and their settings, sharing, device commands relayed through ApiMqtt/sendSetting
 * and answered on the WebSocket, alert messages, feeding and lamp records, feedback, uploads,
 * cloud-storage products and orders (a billing stand-in: orders stay unpaid), app version, ad
 * batches, push client ids, stats and the error log. Replies are {"code":200,"message":"","data":...};
 * a missing or unknown token gets code 1200.
 */
package com.syrerix.standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

public final class CloudApi {
    static final String SUCCESS_MSG = "操作成功";
    static final String MSG_BAD_CODE = "验证码错误或过期";
    static final String MSG_NOT_LOGGED_IN = "未登录或登录已过期";
    static final long CODE_LIFETIME_MS = 5 * 60_000L;
    static final long UNPAID_ORDER_LIFETIME_MS = 30 * 60_000L;
    static final long DAY_MS = 86_400_000L;

    private static final Gson GSON = new Gson();
    static final int SIGN_IN_POINTS = 10;
    /** Items points buy for a device: item id -> {points needed, days of cloud storage}. */
    static final Map<String, Integer[]> POINT_ITEMS = Collections.singletonMap("2", new Integer[]{10, 3});
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(10000);
    private final CloudServer server;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "cloud-timer");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    // ---- state ----
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();               // token -> user id
    final Map<String, String[]> codes = new HashMap<>();              // account -> {code, expiry ms}
    final Map<String, String> bindKeys = new HashMap<>();             // unionIdKey -> user id
    final Map<String, Device> devices = new LinkedHashMap<>();        // devicesCode -> device
    final List<JsonObject> settings = new ArrayList<>();
    final List<JsonObject> shares = new ArrayList<>();
    final Map<String, String[]> shareCodes = new HashMap<>();         // code -> {devicesCode, owner, isMdf, expiry}
    final List<JsonObject> records = new ArrayList<>();               // alert and share messages
    final List<JsonObject> feedRecords = new ArrayList<>();
    final List<JsonObject> lampRecords = new ArrayList<>();
    final List<JsonObject> products = new ArrayList<>();
    final List<JsonObject> orders = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<JsonObject> errorLogs = new ArrayList<>();
    final List<JsonObject> payNotifications = new ArrayList<>();
    final List<JsonObject> helpMenus = new ArrayList<>();
    final List<JsonObject> helpCourses = new ArrayList<>();
    final List<JsonObject> notices = new ArrayList<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();
    final Map<String, Integer> adCounters = new TreeMap<>();
    final List<String> unShowAdBatches = new ArrayList<>();
    final Map<String, String> firmware = new HashMap<>();             // devicesType (upper case) -> newest version
    private String relayHost = "127.0.0.1";
    private int relayTcpPort = 6123;
    private int relayManagePort = 6124;
    private long adRefreshMs = 600_000L;
    private String appVersion;                                        // newest release, none until set
    private String appRemark = "";
    private String appPkgUrl = "";
    private boolean appForced = false;
    private String lastCode;

    static final class User {
        String id, phone, email, userName, userPortrait = "", sex = "0", language, cid;
        String wxOpenId, wxUnionId, wxName, googleId, facebookId;
        boolean guest;
        int timeZone;
        int openCount;
        int points;
        String signInDay;
        long createTime = System.currentTimeMillis();
    }

    static final class Device {
        String id, code, type, name, pwd, ownerId, batch = "", img = "", ip = "", createTime, bindTime;
        boolean online = true;
        int battery = 100;
        long cloudEnd;
        int serviceDays;
        boolean serviceSub;
        long spaceTotal;
        String pendingVersion;
        ScheduledFuture<?> update;
        String callUser;
        long lampOnAt;
        final JsonObject state = new JsonObject();    // what the device reports (remark)
        final JsonObject voice = new JsonObject();    // 256 call voice {url, enable, volume}
        final JsonObject night = new JsonObject();    // 257 night mode {enable, time}
        final JsonObject lamp = new JsonObject();     // 258 desk lamp {enable, level, mode}
        JsonObject plan;                               // 252 PlanFeed
        final Map<String, Long> devTime = new HashMap<>();
        final List<JsonObject> commands = new ArrayList<>();
    }

    /** An uploaded file, served back at /files/<id> and /<id>; the id ends in the name's extension. */
    public static final class StoredFile {
        public final String id, name, contentType;
        public final byte[] bytes;

        StoredFile(String id, String name, String contentType, byte[] bytes) {
            this.id = id;
            this.name = name;
            this.contentType = contentType == null || contentType.isEmpty() ? "application/octet-stream" : contentType;
            this.bytes = bytes;
        }
    }

    /** An error reply ({"code": code, "message": message}). */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A whole reply whose fields sit beside "code" rather than under "data". */
    static final class Whole {
        final JsonObject json;

        Whole(JsonObject json) {
            this.json = json;
        }
    }

    interface Endpoint {
        Object handle(CloudServer.Req r) throws Exception;
    }

    CloudApi(CloudServer server) {
        this.server = server;
        seed();
        seedAgreements();
        routes();
    }

    void shutdown() {
        timer.shutdownNow();
    }

    // ---------------------------------------------------------------------------------------
    // settings and accessors (for the main, the README's start and tests)

    /** The device stand-in's relay, handed out by getTarConf/getLiveViewCfg. */
    public synchronized void setRelay(String host, int tcpPort, int managePort) {
        relayHost = host;
        relayTcpPort = tcpPort;
        relayManagePort = managePort;
    }

    public synchronized void setAppVersion(String version, String pkgUrl, String remark, boolean forced) {
        appVersion = version;
        appPkgUrl = pkgUrl;
        appRemark = remark;
        appForced = forced;
    }

    public synchronized void setFirmware(String devicesType, String version) {
        firmware.put(devicesType.toUpperCase(), version);
    }

    public synchronized void setAdRefreshMs(long ms) {
        adRefreshMs = ms;
    }

    public synchronized void addUnShowAdBatch(String batch) {
        unShowAdBatches.add(batch);
    }

    /** The last verification code sent (also printed on the console). */
    public synchronized String lastCode() {
        return lastCode;
    }

    public synchronized String codeFor(String account) {
        String[] c = codes.get(account);
        return c == null ? null : c[0];
    }

    public synchronized String userIdByToken(String token) {
        User u = userByToken(token);
        return u == null ? null : u.id;
    }

    public synchronized String userIdByAccount(String phoneOrEmail) {
        User u = findUser(x -> phoneOrEmail.equals(x.phone) || phoneOrEmail.equals(x.email));
        return u == null ? null : u.id;
    }

    /** A user's name, language, time zone and push client id, as a JSON object. */
    public synchronized JsonObject user(String userId) {
        User u = users.get(userId);
        if (u == null) return null;
        JsonObject o = loginData(u, null);
        o.addProperty("language", u.language);
        o.addProperty("timeZone", u.timeZone);
        o.addProperty("cid", u.cid);
        o.addProperty("email", u.email);
        o.addProperty("openCount", u.openCount);
        o.addProperty("points", u.points);
        o.addProperty("googleId", u.googleId);
        o.addProperty("wxUnionId", u.wxUnionId);
        return o;
    }

    /** A device as the owner's device list shows it, with its reported state and call-voice, night, lamp and plan. */
    public synchronized JsonObject device(String devicesCode) {
        Device d = devices.get(devicesCode);
        if (d == null) return null;
        JsonObject o = deviceJson(d, d.ownerId);
        o.add("state", d.state.deepCopy());
        o.add("voice", d.voice.deepCopy());
        o.add("night", d.night.deepCopy());
        o.add("lamp", d.lamp.deepCopy());
        o.add("plan", d.plan == null ? JsonNull.INSTANCE : d.plan.deepCopy());
        o.addProperty("cloudEnd", d.cloudEnd);
        o.addProperty("owner", d.ownerId);
        return o;
    }

    /** The commands relayed to a device through ApiMqtt/sendSetting, oldest first. */
    public synchronized List<JsonObject> commands(String devicesCode) {
        Device d = devices.get(devicesCode);
        return d == null ? Collections.emptyList() : copies(d.commands);
    }

    public synchronized List<JsonObject> settings(String devicesCode) {
        return copies(filter(settings, s -> devicesCode.equals(str(s, "devicesCode"))));
    }

    public synchronized List<JsonObject> shares() {
        return copies(shares);
    }

    public synchronized List<JsonObject> records() {
        return copies(records);
    }

    public synchronized List<JsonObject> feedRecords() {
        return copies(feedRecords);
    }

    public synchronized List<JsonObject> orders() {
        return copies(orders);
    }

    public synchronized List<JsonObject> feedback() {
        return copies(feedback);
    }

    public synchronized List<JsonObject> errorLogs() {
        return copies(errorLogs);
    }

    public synchronized Map<String, Integer> adCounters() {
        return new TreeMap<>(adCounters);
    }

    public synchronized List<StoredFile> files() {
        return new ArrayList<>(files.values());
    }

    /**
     * Billing: orders are created unpaid and no endpoint pays them. Only test code calls this, to
     * set an order to paid ("1"), which opens the device's cloud storage for the product's days.
     */
    public synchronized void setOrderPaidForTest(String orderId) {
        JsonObject o = find(orders, x -> orderId.equals(str(x, "id")));
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        o.addProperty("state", "1");
        o.addProperty("payTime", System.currentTimeMillis());
        Device d = devices.get(str(o, "devicesCode"));
        JsonObject info = JsonParser.parseString(str(o, "productInfo")).getAsJsonObject();
        int days = info.get("days").getAsInt();
        if (d != null) {
            long from = Math.max(System.currentTimeMillis(), d.cloudEnd);
            d.cloudEnd = from + days * DAY_MS;
            d.serviceDays = days;
            d.serviceSub = "1".equals(str(o, "isSub"));
            d.spaceTotal = days * 1024L;
        }
    }

    // ---------------------------------------------------------------------------------------
    // the device's side: binding, reports, online state, alerts (for the device stand-in and tests;
    // also reachable over HTTP under dev/)

    /**
     * A device provisioned with user id u (BLE or AP) announces itself: it is bound to that user
     * and the user hears wsDevicesBind (wsDevicesBindExists when it was already theirs,
     * wsDevicesBindFiall when it belongs to someone else).
     */
    public synchronized String bindDevice(String devicesCode, String devicesType, String userId) {
        User u = users.get(userId);
        if (u == null) throw new Fail(500, "no such user");
        Device d = devices.get(devicesCode);
        String wsType;
        if (d != null && d.ownerId != null) {
            wsType = d.ownerId.equals(userId) ? "wsDevicesBindExists" : "wsDevicesBindFiall";
        } else {
            if (d == null) {
                d = new Device();
                d.id = devicesCode; // the app takes a device's id as its P2P target (the code the device registers with)
                d.code = devicesCode;
                d.pwd = randomDigits(6);
                d.createTime = String.valueOf(System.currentTimeMillis());
                // Factory settings the device reports: meal call on at half volume, night mode off.
                d.voice.addProperty("enable", 1);
                d.voice.addProperty("volume", 50);
                d.night.addProperty("enable", 0);
                devices.put(devicesCode, d);
            }
            d.type = devicesType == null || devicesType.isEmpty() ? "W1" : devicesType;
            d.name = d.type;
            d.ownerId = userId;
            d.bindTime = now();
            d.online = true;
            addDeviceSettings(d);
            wsType = "wsDevicesBind";
        }
        JsonObject data = new JsonObject();
        data.addProperty("devicesCode", devicesCode);
        JsonObject msg = new JsonObject();
        msg.addProperty("wsType", wsType);
        msg.addProperty("devicesCode", devicesCode);
        msg.add("data", data);
        server.push(userId, msg);
        System.out.println("[cloud] " + wsType + " " + devicesCode + " -> user " + userId);
        return wsType;
    }

    /** A status report from the device: merged into its state and pushed as mqttUpdateDevInfo. */
    public synchronized void deviceReport(String devicesCode, JsonObject report) {
        Device d = requireDevice(devicesCode);
        d.online = true;
        for (Map.Entry<String, JsonElement> e : report.entrySet()) {
            if (e.getKey().equals("code")) continue;
            d.state.add(e.getKey(), e.getValue());
        }
        if (report.has("devPower")) d.battery = report.get("devPower").getAsInt();
        if (d.pendingVersion != null && report.has("version") && d.pendingVersion.equals(report.get("version").getAsString())) {
            finishUpdate(d);
        }
        int code = report.has("code") ? report.get("code").getAsInt() : 0;
        pushDevice(d, devInfo(d, code, null));
    }

    /** The device went on- or offline: pushed as mqttUpdateDevStatus {device, status}. */
    public synchronized void setDeviceOnline(String devicesCode, boolean online) {
        Device d = requireDevice(devicesCode);
        d.online = online;
        pushDevice(d, devStatus(d));
    }

    /**
     * An alert raised by the device (a doorbell press, motion, "food low"...): one message for each
     * user of the device, pushed as DoorBellAlert. content is the JSON text of the message
     * (images, video), may be null.
     */
    public synchronized JsonObject deviceAlert(String devicesCode, String alertType, String title, String content) {
        Device d = requireDevice(devicesCode);
        JsonObject first = null;
        for (String userId : deviceUsers(d)) {
            JsonObject rec = addRecord(userId, d, alertType, title, content);
            if (first == null) first = rec;
            JsonObject data = new JsonObject();
            for (String k : new String[]{"title", "content", "createTime", "devicesCode", "devicesName", "id"}) data.add(k, rec.get(k));
            JsonObject msg = new JsonObject();
            msg.addProperty("wsType", "DoorBellAlert");
            msg.addProperty("devType", d.type);
            msg.addProperty("devicesCode", d.code);
            msg.addProperty("devicesName", d.name);
            msg.addProperty("title", title);
            msg.addProperty("createTime", rec.get("createTime").getAsLong());
            msg.add("data", data);
            server.push(userId, msg);
        }
        return first;
    }

    /**
     * A picture or clip the device keeps with an alert: stored and served back; the alert's content
     * names it by id (img) or by url (mp4FileUrl, thumbnailFileUrl).
     */
    public synchronized JsonObject deviceUpload(String name, String contentType, byte[] bytes) {
        StoredFile f = keep(new StoredFile(null, name, contentType, bytes));
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("url", server.baseUrl() + "files/" + f.id);
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // dispatch

    synchronized User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        String id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    synchronized boolean hasUser(String userId) {
        return userId != null && users.containsKey(userId);
    }

    synchronized StoredFile file(String path) {
        String id = path.startsWith("files/") ? path.substring(6) : path;
        return files.get(id);
    }

    /** The web page of a Lakala payment (payUrl): shows the order, which stays unpaid. */
    synchronized String page(CloudServer.Req r) {
        if (!r.path.startsWith("pay/")) return null;
        JsonObject o = find(orders, x -> r.path.substring(4).equals(str(x, "id")));
        if (o == null) return "<html><body><p>No such order.</p></body></html>";
        expireOrder(o);
        return "<html><body><h1>Order " + str(o, "id") + "</h1><p>" + str(o, "productName") + "</p><p>state "
                + str(o, "state") + ": not paid (this billing stand-in takes no payments)</p></body></html>";
    }

    synchronized JsonObject handle(CloudServer.Req r) {
        Endpoint e = endpoints.get(r.path);
        if (e == null) return null;
        r.user = userByToken(r.token);
        try {
            Object out = e.handle(r);
            if (out instanceof Whole) {
                JsonObject o = ((Whole) out).json;
                o.addProperty("code", 200);
                o.addProperty("msg", SUCCESS_MSG);
                o.addProperty("message", SUCCESS_MSG);
                return o;
            }
            return reply(200, SUCCESS_MSG, out instanceof JsonElement ? (JsonElement) out : GSON.toJsonTree(out));
        } catch (Fail f) {
            return reply(f.code, f.getMessage(), JsonNull.INSTANCE);
        } catch (Exception ex) {
            System.out.println("[cloud] " + r.path + ": " + ex);
            return reply(500, "服务器错误: " + ex.getMessage(), JsonNull.INSTANCE);
        }
    }

    private static JsonObject reply(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", message);
        o.addProperty("message", message);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private void on(String path, Endpoint e) {
        endpoints.put("app/api/" + path, e);
    }

    /** An endpoint that needs a logged-in user (code 1200 otherwise). */
    private void auth(String path, Endpoint e) {
        endpoints.put("app/api/" + path, r -> {
            if (r.user == null) throw new Fail(1200, MSG_NOT_LOGGED_IN);
            return e.handle(r);
        });
    }

    private void routes() {
        accountRoutes();
        deviceRoutes();
        shareRoutes();
        recordRoutes();
        storageRoutes();
        payRoutes();
        miscRoutes();
    }

    // ---------------------------------------------------------------------------------------
    // accounts

    private void accountRoutes() {
        on("ApiAppUser/sendMsgCode", r -> sendCode(need(r, "phone"), r.q("msgCodeType")));
        on("ApiAppUser/sendEmailCode", r -> sendCode(need(r, "email"), r.q("msgCodeType")));
        on("ApiAppUser/touristRegister", r -> {
            User u = newUser();
            u.guest = true;
            u.phone = "tourist" + u.id;
            u.userName = "游客" + u.id;
            return login(u);
        });
        on("ApiAppUser/touristLogin", r -> {
            User u = r.user;
            if (u == null) throw new Fail(1200, MSG_NOT_LOGGED_IN);
            return loginData(u, r.token);
        });
        on("ApiAppUser/phoneMsgCodeLogin", r -> {
            String phone = need(r, "phone");
            checkCode(phone, r.q("msgCode"));
            User u = findUser(x -> phone.equals(x.phone));
            if (u == null) {
                u = newUser();
                u.phone = phone;
                u.userName = phone;
            }
            return login(u);
        });
        on("ApiAppUser/emailMsgCodeLogin", r -> {
            String email = need(r, "email");
            checkCode(email, r.q("msgCode"));
            User u = findUser(x -> email.equals(x.email));
            if (u == null) {
                u = newUser();
                u.email = email;
                u.phone = email;
                u.userName = email;
            }
            return login(u);
        });
        on("ApiAppUser/wxAuthorizeLogin", r -> socialLogin(need(r, "unionId"), r.q("openId"), "wx", null));
        on("ApiAppUser/googleLogin", r -> socialLogin(need(r, "unionId"), r.q("openId"), "google", r.q("account")));
        on("ApiAppUser/faceBookLogin", r -> socialLogin(need(r, "unionId"), r.q("openId"), "facebook", r.q("account")));
        on("ApiAppUser/bindPhone", r -> bindAccount(r, need(r, "phone"), false));
        on("ApiAppUser/wxbindEmail", r -> bindAccount(r, need(r, "email"), true));
        on("ApiAppUser/offAccount", r -> {
            String phone = need(r, "phone");
            checkCode(phone, r.q("msgCode"));
            User u = findUser(x -> phone.equals(x.phone));
            if (u == null) throw new Fail(500, "账号不存在");
            deleteUser(u);
            return null;
        });
        on("ApiAppUser/offEmailAccount", r -> {
            String email = need(r, "email");
            checkCode(email, r.q("msgCode"));
            User u = findUser(x -> email.equals(x.email));
            if (u == null) throw new Fail(500, "账号不存在");
            deleteUser(u);
            return null;
        });
        auth("ApiAppUser/touristoffAccount", r -> {
            if (!r.user.guest || !Objects.equals(r.user.phone, r.q("account"))) throw new Fail(500, "不是游客账号");
            deleteUser(r.user);
            return null;
        });
        auth("ApiAppUser/authorizeBindStatus", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("wx", r.user.wxUnionId != null);
            o.addProperty("google", r.user.googleId != null);
            o.addProperty("apple", false);
            o.addProperty("facebook", r.user.facebookId != null);
            return o;
        });
        auth("ApiAppUser/bindWx", r -> bindSocial(r, "wx"));
        auth("ApiAppUser/bindGoogle", r -> bindSocial(r, "google"));
        auth("ApiAppUser/bindFaceBook", r -> bindSocial(r, "facebook"));
        auth("ApiAppUser/unBindWx", r -> unbindSocial(r.user, "wx"));
        auth("ApiAppUser/unBindGoogle", r -> unbindSocial(r.user, "google"));
        auth("ApiAppUser/unBindFaceBook", r -> unbindSocial(r.user, "facebook"));
        auth("ApiAppUser/reName", r -> {
            String name = need(r, "newName").trim();
            if (name.isEmpty()) throw new Fail(500, "名称不能为空");
            r.user.userName = name;
            return name;
        });
        auth("ApiAppUser/setTimeZone", r -> {
            r.user.timeZone = Integer.parseInt(need(r, "clientTiem"));
            return r.user.timeZone;
        });
        auth("ApiAppUser/setLangage", r -> {
            r.user.language = need(r, "langage");
            return r.user.language;
        });
        on("ApiAppUser/getCurDate", r -> System.currentTimeMillis());
        auth("ApiAppUser/getRefreshDate", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("refreshDate", String.valueOf(adRefreshMs));
            return o;
        });
        auth("ApiAppUser/getAllVersion", r -> {
            JsonArray a = new JsonArray();
            a.add(versionInfo("android", null));
            return a;
        });
        auth("ApiAppUser/getSysNotice", r -> GSON.toJsonTree(notices));
        auth("UniPush/setCID", r -> {
            r.user.cid = need(r, "cid");
            return null;
        });
        auth("UniPush/delCID", r -> {
            if (Objects.equals(r.user.cid, r.q("cid")) || r.q("cid") == null) r.user.cid = null;
            return null;
        });
    }

    private Object sendCode(String account, String type) {
        String code = randomDigits(6);
        codes.put(account, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_LIFETIME_MS)});
        lastCode = code;
        System.out.println("[cloud] verification code for " + account + " (" + type + "): " + code);
        return null;
    }

    private void checkCode(String account, String code) {
        String[] c = codes.get(account);
        if (c == null || code == null || !c[0].equals(code) || Long.parseLong(c[1]) < System.currentTimeMillis()) {
            throw new Fail(500, MSG_BAD_CODE);
        }
        codes.remove(account);
    }

    private User newUser() {
        User u = new User();
        u.id = nextId();
        users.put(u.id, u);
        return u;
    }

    private JsonObject login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return loginData(u, token);
    }

    private JsonObject loginData(User u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("token", token);
        o.addProperty("phone", u.phone);
        o.addProperty("userName", u.userName);
        o.addProperty("userPortrait", u.userPortrait);
        o.addProperty("wxName", u.wxName);
        o.addProperty("isBindWx", u.wxUnionId != null ? "1" : "0");
        o.addProperty("sex", u.sex);
        // "0": signed in through WeChat/Google/Facebook only, no phone or e-mail bound yet.
        o.addProperty("flag", u.phone != null || u.email != null ? "1" : "0");
        if (u.phone == null && u.email == null) {
            String key = UUID.randomUUID().toString().replace("-", "");
            bindKeys.put(key, u.id);
            o.addProperty("unionIdKey", key);
            o.addProperty("openIdKey", key);
        }
        return o;
    }

    private JsonObject socialLogin(String unionId, String openId, String kind, String name) {
        User u = findUser(x -> unionId.equals(socialId(x, kind)));
        if (u == null) {
            u = newUser();
            setSocial(u, kind, unionId, openId, name);
            u.userName = name == null || name.isEmpty() ? "用户" + u.id : name;
        }
        return login(u);
    }

    private Object bindAccount(CloudServer.Req r, String account, boolean email) {
        checkCode(account, r.q("msgCode"));
        String socialUserId = bindKeys.remove(need(r, "unionIdKey"));
        User social = socialUserId == null ? null : users.get(socialUserId);
        if (social == null) throw new Fail(500, "绑定已过期, 请重新登录");
        User existing = findUser(x -> email ? account.equals(x.email) : account.equals(x.phone));
        if (existing != null && existing != social) {
            // The social sign-in joins the account that already has this phone or e-mail.
            for (String kind : new String[]{"wx", "google", "facebook"}) {
                if (socialId(social, kind) != null) setSocial(existing, kind, socialId(social, kind), social.wxOpenId, social.wxName);
            }
            users.remove(social.id);
            tokens.values().removeIf(social.id::equals);
            return login(existing);
        }
        if (email) social.email = account;
        social.phone = account;
        return login(social);
    }

    private Object bindSocial(CloudServer.Req r, String kind) {
        String unionId = need(r, "unionId");
        User other = findUser(x -> unionId.equals(socialId(x, kind)));
        if (other != null && other != r.user) throw new Fail(500, "该账号已绑定其他用户");
        setSocial(r.user, kind, unionId, r.q("openId"), r.q("accessToken"));
        return loginData(r.user, r.token);
    }

    private Object unbindSocial(User u, String kind) {
        if (socialId(u, kind) == null) throw new Fail(500, "未绑定");
        setSocial(u, kind, null, null, null);
        return null;
    }

    private static String socialId(User u, String kind) {
        return kind.equals("wx") ? u.wxUnionId : kind.equals("google") ? u.googleId : u.facebookId;
    }

    private static void setSocial(User u, String kind, String id, String openId, String name) {
        if (kind.equals("wx")) {
            u.wxUnionId = id;
            u.wxOpenId = openId;
            u.wxName = id == null ? null : name;
        } else if (kind.equals("google")) {
            u.googleId = id;
        } else {
            u.facebookId = id;
        }
    }

    private void deleteUser(User u) {
        for (Device d : new ArrayList<>(devices.values())) {
            if (u.id.equals(d.ownerId)) unbind(d);
        }
        shares.removeIf(s -> u.id.equals(str(s, "acceptUserId")));
        settings.removeIf(s -> u.id.equals(str(s, "appUserId")));
        records.removeIf(x -> u.id.equals(str(x, "userId")));
        tokens.values().removeIf(u.id::equals);
        users.remove(u.id);
    }

    // ---------------------------------------------------------------------------------------
    // devices

    private void deviceRoutes() {
        auth("ApiSysDevices/getDevicesList", r -> {
            JsonArray a = new JsonArray();
            List<Device> list = new ArrayList<>();
            for (Device d : devices.values()) if (canSee(r.user, d)) list.add(d);
            list.sort(Comparator.comparing((Device d) -> d.createTime).reversed());
            String type = r.q("devicesType");
            for (Device d : list) {
                if (type == null || type.isEmpty() || type.equalsIgnoreCase(d.type)) a.add(deviceJson(d, r.user.id));
            }
            return a;
        });
        auth("ApiSysDevices/getDeviceByCode", r -> {
            Device d = visibleDevice(r.user, need(r, "devicesCode"));
            return deviceJson(d, r.user.id);
        });
        auth("ApiSysDevices/unbindDevices", r -> {
            Device d = deviceById(need(r, "devicesId"));
            if (d == null || !canSee(r.user, d)) throw new Fail(500, "设备不存在");
            if (r.user.id.equals(d.ownerId)) {
                unbind(d);
            } else {
                shares.removeIf(s -> d.code.equals(str(s, "devicesCode")) && r.user.id.equals(str(s, "acceptUserId")));
                settings.removeIf(s -> d.code.equals(str(s, "devicesCode")) && r.user.id.equals(str(s, "appUserId")));
            }
            return null;
        });
        auth("ApiSysDevices/reNameDevice", r -> {
            Device d = ownedDevice(r.user, need(r, "devicesCode"));
            String name = need(r, "newName").trim();
            if (name.isEmpty()) throw new Fail(500, "名称不能为空");
            d.name = name;
            return name;
        });
        auth("ApiSysDevices/getDevRemoteVersion", r -> currentVersion(visibleDevice(r.user, need(r, "devicesCode"))));
        auth("SysDevicesVersion/getNewVersion", r -> {
            Device d = visibleDevice(r.user, need(r, "devicesCode"));
            String newest = firmware.get(d.type.toUpperCase());
            JsonObject o = new JsonObject();
            o.addProperty("update", newest != null && compareVersions(newest, currentVersion(d)) > 0);
            o.addProperty("versionId", newest);
            o.addProperty("isOpen", d.pendingVersion != null ? "1" : "0");
            o.addProperty("refreshDate", String.valueOf(adRefreshMs));
            return o;
        });
        auth("SysDevicesVersion/mdfDevVersion", r -> {
            Device d = ownedDevice(r.user, need(r, "devicesCode"));
            String version = need(r, "versionId");
            if (!version.equals(firmware.get(d.type.toUpperCase()))) throw new Fail(500, "版本不存在");
            if (!d.online) throw new Fail(500, "设备不在线");
            d.pendingVersion = version;
            // The device downloads and installs, then reports its new version.
            d.update = timer.schedule(() -> {
                synchronized (CloudApi.this) {
                    if (d.pendingVersion == null) return;
                    JsonObject report = new JsonObject();
                    report.addProperty("version", d.pendingVersion);
                    deviceReport(d.code, report);
                }
            }, 3, TimeUnit.SECONDS);
            return null;
        });
        auth("SysDevicesVersion/cancelUpdate", r -> {
            Device d = ownedDevice(r.user, need(r, "devicesCode"));
            if (d.pendingVersion == null) throw new Fail(500, "没有进行中的升级");
            d.pendingVersion = null;
            if (d.update != null) d.update.cancel(false);
            return null;
        });
        auth("ApiSysDevices/setDevTime", r -> {
            visibleDevice(r.user, need(r, "devicesCode")).devTime.put(r.user.id, System.currentTimeMillis());
            return null;
        });
        auth("ApiSysDevices/getDevTime", r -> {
            Long t = visibleDevice(r.user, need(r, "devicesCode")).devTime.get(r.user.id);
            if (t == null) throw new Fail(500, "无记录");
            return t;
        });
        auth("ApiSysDevices/delDevTime", r -> {
            visibleDevice(r.user, need(r, "devicesCode")).devTime.remove(r.user.id);
            return null;
        });
        auth("ApiSysDevicesAlertSetting/getSettingList", r -> {
            Device d = visibleDevice(r.user, need(r, "devicesCode"));
            return GSON.toJsonTree(userSettings(d, r.user.id, null));
        });
        auth("ApiSysDevicesAlertSetting/getSettingListByType", r -> {
            Device d = visibleDevice(r.user, need(r, "devicesCode"));
            List<String> types = r.params.getOrDefault("list", Collections.emptyList());
            return GSON.toJsonTree(userSettings(d, r.user.id, types.isEmpty() ? null : types));
        });
        auth("ApiSysDevicesAlertSetting/getSetting", r -> {
            Device d = visibleDevice(r.user, need(r, "devicesCode"));
            List<JsonObject> list = userSettings(d, r.user.id, Collections.singletonList(need(r, "settingType")));
            if (list.isEmpty()) throw new Fail(500, "没有该设置");
            JsonObject o = deviceJson(d, r.user.id);
            JsonObject s = list.get(0);
            o.addProperty("id", str(s, "id"));
            o.addProperty("settingParam", str(s, "settingParam"));
            o.addProperty("isAlert", String.valueOf(s.get("isAlert").getAsBoolean()));
            return o;
        });
        auth("ApiSysDevicesAlertSetting/modify", r -> {
            JsonObject s = find(settings, x -> Objects.equals(r.q("id"), str(x, "id")));
            if (s == null) throw new Fail(500, "设置不存在");
            Device d = visibleDevice(r.user, str(s, "devicesCode"));
            String appUser = str(s, "appUserId");
            if (appUser == null ? !r.user.id.equals(d.ownerId) && !mayModify(r.user, d) : !appUser.equals(r.user.id)) {
                throw new Fail(500, "没有修改权限");
            }
            // WeChat pushes go through the official account, which no one here follows.
            if ("微信推送".equals(str(s, "settingType")) && truthy(r.q("isAlert"))) throw new Fail(500, "未关注公众号");
            if (r.q("isAlert") != null) s.addProperty("isAlert", truthy(r.q("isAlert")));
            if (r.q("isEnable") != null) s.addProperty("isEnable", truthy(r.q("isEnable")));
            if (r.q("settingQuency") != null && !r.q("settingQuency").isEmpty()) s.addProperty("settingQuency", Integer.parseInt(r.q("settingQuency")));
            if (r.q("settingUnit") != null) s.addProperty("settingUnit", r.q("settingUnit"));
            if (r.q("settingParam") != null) s.addProperty("settingParam", r.q("settingParam"));
            return s.deepCopy();
        });
        auth("ApiSysDevicesAlertSetting/checkSubCgi", r -> {
            // Following the WeChat official account can't happen here: no one follows it.
            throw new Fail(500, "未关注公众号");
        });
        auth("ApiMqtt/sendSetting", r -> {
            Device d = visibleDevice(r.user, need(r, "devicesCode"));
            JsonObject cmd = JsonParser.parseString(r.q("json") == null || r.q("json").isEmpty() ? "{}" : r.q("json")).getAsJsonObject();
            return relay(r.user, d, cmd);
        });
        auth("ApiMqtt/mqttIsOnline", r -> {
            Device d = visibleDevice(r.user, need(r, "devicesCode"));
            return d.online;
        });
        auth("ApiServer/getLiveViewCfg", r -> liveConfig(visibleDevice(r.user, need(r, "devicesCode"))));
        auth("ApiServer/getTarConf", r -> liveConfig(visibleDevice(r.user, need(r, "target"))));
        auth("ApiServer/getA9VideoConf", r -> liveConfig(visibleDevice(r.user, need(r, "devicesCode"))));
        auth("ApiServer/watching", r -> {
            Device d = visibleDevice(r.user, need(r, "devicesCode"));
            JsonObject conf = liveConfig(d);
            JsonObject o = new JsonObject();
            o.addProperty("update", r.q("pwd") == null || !r.q("pwd").equals(d.pwd));
            o.add("serConf", conf);
            return o;
        });

        // the device's side over HTTP (the device stand-in)
        endpoints.put("dev/bind", r -> bindDevice(need(r, "devicesCode"), r.q("devicesType"), need(r, "userId")));
        endpoints.put("dev/report", r -> {
            deviceReport(need(r, "devicesCode"), r.json());
            return null;
        });
        endpoints.put("dev/online", r -> {
            setDeviceOnline(need(r, "devicesCode"), truthy(need(r, "status")));
            return null;
        });
        endpoints.put("dev/alert", r -> deviceAlert(need(r, "devicesCode"), need(r, "alertType"), need(r, "title"),
                r.body == null ? null : r.body.toString()));
        endpoints.put("dev/commands", r -> GSON.toJsonTree(commands(need(r, "devicesCode"))));
        endpoints.put("dev/upload", r -> {
            if (r.files.isEmpty()) throw new Fail(500, "没有文件");
            return deviceUpload(r.files.get(0).name, r.files.get(0).contentType, r.files.get(0).bytes);
        });
    }

    private Device requireDevice(String code) {
        Device d = devices.get(code);
        if (d == null || d.ownerId == null) throw new Fail(500, "设备不存在");
        return d;
    }

    private Device deviceById(String idOrCode) {
        for (Device d : devices.values()) if (d.ownerId != null && (d.id.equals(idOrCode) || d.code.equalsIgnoreCase(idOrCode))) return d;
        return null;
    }

    private boolean canSee(User u, Device d) {
        return d.ownerId != null && (u.id.equals(d.ownerId) || share(d, u.id) != null);
    }

    private boolean mayModify(User u, Device d) {
        JsonObject s = share(d, u.id);
        return u.id.equals(d.ownerId) || (s != null && "1".equals(str(s, "isMdf")));
    }

    private JsonObject share(Device d, String userId) {
        return find(shares, s -> d.code.equals(str(s, "devicesCode")) && userId.equals(str(s, "acceptUserId")));
    }

    private Device visibleDevice(User u, String idOrCode) {
        Device d = deviceById(idOrCode);
        if (d == null || !canSee(u, d)) throw new Fail(500, "设备不存在");
        return d;
    }

    private Device ownedDevice(User u, String code) {
        Device d = visibleDevice(u, code);
        if (!mayModify(u, d)) throw new Fail(500, "没有操作权限");
        return d;
    }

    private List<String> deviceUsers(Device d) {
        List<String> list = new ArrayList<>();
        list.add(d.ownerId);
        for (JsonObject s : shares) if (d.code.equals(str(s, "devicesCode"))) list.add(str(s, "acceptUserId"));
        return list;
    }

    private void unbind(Device d) {
        String code = d.code;
        shares.removeIf(s -> code.equals(str(s, "devicesCode")));
        shareCodes.values().removeIf(c -> code.equals(c[0]));
        settings.removeIf(s -> code.equals(str(s, "devicesCode")));
        records.removeIf(x -> code.equals(str(x, "devicesCode")));
        d.ownerId = null;
        d.plan = null;
        d.devTime.clear();
    }

    private JsonObject deviceJson(Device d, String forUser) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("devicesCode", d.code);
        o.addProperty("devicesName", d.name);
        o.addProperty("devicesType", d.type);
        o.addProperty("devicesManageId", d.ownerId);
        o.addProperty("createTime", d.createTime);
        o.addProperty("bindTime", d.bindTime);
        o.addProperty("deleteFlag", "0");
        o.addProperty("devicesBatch", d.batch);
        o.addProperty("devicesImg", d.img);
        o.addProperty("devicesIp", d.ip);
        o.addProperty("devicesState", d.online ? "1" : "0");
        o.addProperty("isOnline", d.online ? "1" : "0");
        o.addProperty("lastConnTime", d.bindTime);
        o.addProperty("battery", d.battery);
        o.addProperty("remark", d.state.toString());
        o.addProperty("serverType", "tcp");
        o.add("serverInfo", serverInfo(d));
        for (String k : new String[]{"camPixelX", "camPixelY", "instLed", "irLed", "mirrorFlip", "moveAlert", "moveGrade", "speedGrade",
                "motorStatus", "interStatus", "sdDevStatus"}) {
            JsonElement v = d.state.get(k);
            o.addProperty(k, v != null && v.isJsonPrimitive() && isInt(v.getAsString()) ? Integer.parseInt(v.getAsString()) : 0);
        }
        for (String k : new String[]{"lightGrade", "fixedOptLight"}) {
            if (d.state.has(k)) o.add(k, d.state.get(k));
        }
        o.addProperty("is_rf433_exist", d.state.has("rf433Dev"));
        JsonObject unread = new JsonObject();
        unread.addProperty("alert", count(records, x -> d.code.equals(str(x, "devicesCode")) && forUser != null
                && forUser.equals(str(x, "userId")) && "alert".equals(str(x, "recordType")) && "0".equals(str(x, "isRead"))));
        o.add("unReadNum", unread);
        return o;
    }

    private JsonObject serverInfo(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("domain", relayHost);
        o.addProperty("host", relayHost);
        o.addProperty("tcpPort", relayTcpPort);
        o.addProperty("managePort", relayManagePort);
        o.addProperty("uid", d.code);
        o.addProperty("pwd", d.pwd);
        o.addProperty("tarPwd", d.pwd);
        return o;
    }

    /** Where to reach the device: the device stand-in's relay, a fresh session token each time. */
    private JsonObject liveConfig(Device d) {
        if (!d.online) throw new Fail(500, "设备不在线");
        JsonObject o = serverInfo(d);
        o.addProperty("tarPwd", randomDigits(8));
        o.addProperty("servType", "tcp");
        o.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return o;
    }

    private String currentVersion(Device d) {
        return d.state.has("version") ? d.state.get("version").getAsString() : "000001";
    }

    private void finishUpdate(Device d) {
        String version = d.pendingVersion;
        d.pendingVersion = null;
        d.state.addProperty("version", version);
        JsonObject msg = new JsonObject();
        msg.addProperty("wsType", "wsDevUpdateSuccess");
        msg.addProperty("devicesCode", d.code);
        msg.addProperty("version", version);
        pushDevice(d, msg);
    }

    private static final String[][] DEVICE_SETTINGS = {
            // settingType, settingParam, isAlert, per user
            {"app推送", null, "true", "user"},
            {"微信推送", null, "false", "user"},
            {"低电提醒", null, "true", null},
            {"实时查看", "0", "false", null},
            {"红外补光", null, "true", null},
            {"移动预测", null, "true", null},
            {"脱落通知", null, "true", null},
            {"云储开关", "{}", "false", null},
            {"防盗锁", null, "false", null},
            {"呼唤语音", "[]", "false", null},
    };

    private void addDeviceSettings(Device d) {
        int sort = 0;
        for (String[] t : DEVICE_SETTINGS) {
            settings.add(setting(d, t, t[3] == null ? null : d.ownerId, sort++));
        }
    }

    private void addUserSettings(Device d, String userId) {
        int sort = 0;
        for (String[] t : DEVICE_SETTINGS) {
            if (t[3] != null) settings.add(setting(d, t, userId, sort));
            sort++;
        }
    }

    private JsonObject setting(Device d, String[] t, String userId, int sort) {
        JsonObject s = new JsonObject();
        s.addProperty("id", nextId());
        s.addProperty("appUserId", userId);
        s.addProperty("devicesCode", d.code);
        s.addProperty("devicesId", d.id);
        s.addProperty("devicesType", d.type);
        s.addProperty("settingType", t[0]);
        s.addProperty("settingParam", t[1]);
        s.addProperty("settingQuency", 0);
        s.addProperty("settingUnit", "");
        s.addProperty("isAlert", Boolean.parseBoolean(t[2]));
        s.addProperty("isEnable", true);
        s.addProperty("isOpen", true);
        s.addProperty("isShare", userId != null && !userId.equals(d.ownerId));
        s.addProperty("deleteFlag", 0);
        s.addProperty("sortNum", sort);
        return s;
    }

    private List<JsonObject> userSettings(Device d, String userId, List<String> types) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : settings) {
            if (!d.code.equals(str(s, "devicesCode"))) continue;
            String owner = str(s, "appUserId");
            if (owner != null && !owner.equals(userId)) continue;
            if (types != null && !types.contains(str(s, "settingType"))) continue;
            list.add(s.deepCopy());
        }
        return list;
    }

    // ---- device commands ("MQTT" relayed by the server) ----

    /**
     * The command goes to the device; while the device is online it carries it out here (its state
     * changes) and its answer is pushed on the WebSocket to every user of the device. An offline
     * device keeps it queued and answers nothing.
     */
    private Object relay(User u, Device d, JsonObject cmd) {
        int code = cmd.has("code") ? cmd.get("code").getAsInt() : 0;
        JsonObject queued = cmd.deepCopy();
        queued.addProperty("from", u.id);
        queued.addProperty("time", System.currentTimeMillis());
        d.commands.add(queued);
        if (!d.online) return "queued";
        JsonObject extra = new JsonObject();
        switch (code) {
            case 204:   // Wi-Fi change
                d.state.addProperty("wifiName", str(cmd, "s"));
                break;
            case 217:   // hang up, back to sleep
                if (u.id.equals(d.callUser)) d.callUser = null;
                break;
            case 248: { // call status
                int status = cmd.has("callStatus") ? cmd.get("callStatus").getAsInt() : 0;
                if (status == 1 && d.callUser != null && !d.callUser.equals(u.id)) {
                    JsonObject busy = new JsonObject();
                    busy.addProperty("wsType", "mqttUpdateDevInfo");
                    busy.addProperty("devicesCode", d.code);
                    busy.addProperty("code", 241);
                    busy.addProperty("errStatus", 1);
                    server.push(u.id, busy);
                    return "busy";
                }
                d.callUser = status == 1 ? u.id : null;
                extra.addProperty("callStatus", status);
                break;
            }
            case 249:   // online query
                pushDevice(d, devStatus(d));
                break;
            case 251: { // feed now
                int portions = cmd.has("feed") ? cmd.get("feed").getAsInt() : 1;
                JsonObject rec = new JsonObject();
                rec.addProperty("createTime", System.currentTimeMillis());
                rec.addProperty("point", portions);
                rec.addProperty("devicesCode", d.code);
                feedRecords.add(rec);
                extra.addProperty("feed", portions);
                break;
            }
            case 252:   // feeding plan
                if (cmd.has("PlanFeed")) d.plan = cmd.getAsJsonObject("PlanFeed").deepCopy();
                break;
            case 253:
                merge(d.state, cmd);
                break;
            case 256:
                merge(d.voice, cmd);
                extra = d.voice.deepCopy();
                break;
            case 257:
                merge(d.night, cmd);
                extra = d.night.deepCopy();
                break;
            case 258:
                lampCommand(d, cmd);
                extra = d.lamp.deepCopy();
                break;
            case 299: { // reboot: the device answers with 299 when it is back
                JsonObject back = new JsonObject();
                back.addProperty("wsType", "mqttUpdateDevInfo");
                back.addProperty("devicesCode", d.code);
                back.addProperty("code", 299);
                timer.schedule(() -> {
                    synchronized (CloudApi.this) {
                        pushDevice(d, back);
                    }
                }, 100, TimeUnit.MILLISECONDS);
                return "rebooting";
            }
            case 255:   // plan query: a feeder with no plan reports an empty one
                if (d.plan == null) d.plan = JsonParser.parseString("{\"plantable\":[],\"once\":[]}").getAsJsonObject();
                break;
            case 207:
            case 233:
            case 244:
                break;  // queries: the answer is the state below
            default:
                merge(d.state, cmd);    // 202, 203, 205, 206, 209, 212, 213, 215, 221, 225 ... set keys
                break;
        }
        // The device answers over its own link a moment after the server has taken the command.
        JsonObject answer = devInfo(d, code, extra);
        timer.schedule(() -> {
            synchronized (CloudApi.this) {
                pushDevice(d, answer);
            }
        }, 300, TimeUnit.MILLISECONDS);
        return "ok";
    }

    private void lampCommand(Device d, JsonObject cmd) {
        boolean wasOn = d.lamp.has("enable") && truthy(d.lamp.get("enable").getAsString());
        merge(d.lamp, cmd);
        boolean on = d.lamp.has("enable") && truthy(d.lamp.get("enable").getAsString());
        long now = System.currentTimeMillis();
        if (on && !wasOn) d.lampOnAt = now;
        if (!on && wasOn && d.lampOnAt > 0) {
            lampUse(d.code, d.lampOnAt, (now - d.lampOnAt) / 1000);
            d.lampOnAt = 0;
        }
    }

    /** The desk lamp's record of one time it was on (from its switching on, for that many seconds). */
    public synchronized void lampUse(String devicesCode, long onAt, long seconds) {
        JsonObject rec = new JsonObject();
        rec.addProperty("createTime", onAt);
        rec.addProperty("useTime", seconds);
        rec.addProperty("powerFlag", 1);
        rec.addProperty("devicesCode", devicesCode);
        lampRecords.add(rec);
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (!e.getKey().equals("code")) into.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    private JsonObject devInfo(Device d, int code, JsonObject extra) {
        JsonObject o = d.state.deepCopy();
        if (extra != null) merge(o, extra);
        o.addProperty("wsType", "mqttUpdateDevInfo");
        o.addProperty("devicesCode", d.code);
        o.addProperty("devicesName", d.name);
        o.addProperty("devType", d.type);
        o.addProperty("code", code);
        o.addProperty("devPower", d.battery);
        if (d.plan != null) o.add("PlanFeed", d.plan.deepCopy());
        return o;
    }

    private JsonObject devStatus(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("wsType", "mqttUpdateDevStatus");
        o.addProperty("device", d.code);
        o.addProperty("devicesCode", d.code);
        o.addProperty("status", d.online ? 1 : 0);
        return o;
    }

    private void pushDevice(Device d, JsonObject msg) {
        for (String userId : deviceUsers(d)) server.push(userId, msg);
    }

    // ---------------------------------------------------------------------------------------
    // sharing

    private void shareRoutes() {
        auth("ApiSysDevices/getShareCodeByMag", r -> {
            Device d = visibleDevice(r.user, need(r, "devicesId"));
            if (!r.user.id.equals(d.ownerId)) throw new Fail(500, "只有设备管理员可以分享");
            return shareCode(d, r.q("isMdf"));
        });
        Endpoint byCode = r -> {
            String code = need(r, "shareCode").trim();
            String[] c = shareCodes.get(code);
            if (c == null || Long.parseLong(c[3]) < System.currentTimeMillis()) throw new Fail(500, "该分享已失效");
            Device d = requireDevice(c[0]);
            addShare(d, r.user, c[2]);
            // the invitation that carried the code is answered
            for (JsonObject x : filter(records, x -> r.user.id.equals(str(x, "userId")) && "share".equals(str(x, "recordType"))
                    && str(x, "content").contains("\"" + code + "\""))) x.addProperty("isRead", "1");
            return null;
        };
        auth("ApiSysDevices/shareDevices", byCode);
        auth("ApiSysDevices/shareDevicesByMag", byCode);
        auth("ApiSysDevices/shareDevicesByAccountByMag", r -> {
            Device d = visibleDevice(r.user, need(r, "devicesId"));
            if (!r.user.id.equals(d.ownerId)) throw new Fail(500, "只有设备管理员可以分享");
            String account = need(r, "phone").trim();
            User to = findUser(x -> account.equals(x.phone) || account.equals(x.email));
            if (to == null) throw new Fail(500, "该账号不存在");
            if (to.id.equals(d.ownerId) || share(d, to.id) != null) throw new Fail(500, "设备已存在");
            // an invitation: the share is made when the user accepts it with its code
            JsonObject content = new JsonObject();
            content.addProperty("userName", r.user.userName);
            content.addProperty("content", r.user.userName + " 分享了设备 " + d.name);
            content.addProperty("shareCode", shareCode(d, r.q("isMdf")));
            content.addProperty("devicesType", d.type);
            addRecord(to.id, d, "分享消息", r.user.userName + " 分享了设备给你", content.toString());
            return null;
        });
        auth("ApiSysDevices/getShareListByCode", r -> {
            Device d = visibleDevice(r.user, need(r, "devicesCode"));
            return GSON.toJsonTree(copies(filter(shares, s -> d.code.equals(str(s, "devicesCode")))));
        });
        auth("ApiSysDevices/getShareList", r -> GSON.toJsonTree(copies(filter(shares,
                s -> r.user.id.equals(str(s, "shareUserId")) || r.user.id.equals(str(s, "acceptUserId"))))));
        auth("ApiSysDevices/cancelShare", r -> {
            JsonObject s = find(shares, x -> Objects.equals(r.q("id"), str(x, "id")));
            if (s == null || !(r.user.id.equals(str(s, "shareUserId")) || r.user.id.equals(str(s, "acceptUserId")))) {
                throw new Fail(500, "分享不存在");
            }
            shares.remove(s);
            settings.removeIf(x -> str(s, "devicesCode").equals(str(x, "devicesCode")) && str(s, "acceptUserId").equals(str(x, "appUserId")));
            return null;
        });
    }

    private String shareCode(Device d, String isMdf) {
        String code = randomDigits(8);
        shareCodes.put(code, new String[]{d.code, d.ownerId, "1".equals(isMdf) ? "1" : "0",
                String.valueOf(System.currentTimeMillis() + DAY_MS)});
        return code;
    }

    private void addShare(Device d, User to, String isMdf) {
        if (to.id.equals(d.ownerId) || share(d, to.id) != null) throw new Fail(500, "设备已存在");
        User owner = users.get(d.ownerId);
        JsonObject s = new JsonObject();
        s.addProperty("id", nextId());
        s.addProperty("createTime", System.currentTimeMillis());
        s.addProperty("shareUserId", d.ownerId);
        s.addProperty("shareUserName", owner == null ? null : owner.userName);
        s.addProperty("acceptUserId", to.id);
        s.addProperty("acceptUserName", to.userName);
        s.addProperty("acceptPortrait", to.userPortrait);
        s.addProperty("devicesId", d.id);
        s.addProperty("devicesCode", d.code);
        s.addProperty("devicesName", d.name);
        s.addProperty("isOpen", true);
        s.addProperty("isMdf", isMdf);
        shares.add(s);
        addUserSettings(d, to.id);
    }

    // ---------------------------------------------------------------------------------------
    // messages, alarms, feeding and lamp records

    private void recordRoutes() {
        Endpoint search = r -> searchRecords(r, null);
        auth("ApiAlertRecord/search", search);
        auth("ApiAlertRecord/searchA9", search);
        auth("ApiUnifiedMessage/unifiedList", search);
        auth("ApiAlertRecord/searchUnRead", r -> searchRecords(r, "0"));
        auth("ApiAlertRecord/allRead", r -> {
            List<JsonObject> hit = matchRecords(r, null);
            for (JsonObject x : hit) x.addProperty("isRead", "1");
            return page(copies(hit), 1, 0);
        });
        auth("ApiAlertRecord/readRecord", r -> {
            ownRecord(r).addProperty("isRead", "1");
            return null;
        });
        auth("ApiAlertRecord/answerRecord", r -> {
            JsonObject x = ownRecord(r);
            x.addProperty("isRead", "1");
            x.addProperty("isAnswer", "1");
            return null;
        });
        Endpoint remove = r -> {
            records.remove(ownRecord(r));
            return null;
        };
        auth("ApiAlertRecord/removeAlert", remove);
        auth("ApiAlertRecord/getDevUnReadNum", r -> unread(r.user, need(r, "devicesCode")));
        auth("ApiAlertRecord/getUnReadNum", r -> unread(r.user, null));
        auth("ApiAlertRecord/getAllUnReadNum", r -> {
            JsonObject o = new JsonObject();
            for (Device d : devices.values()) if (canSee(r.user, d)) o.addProperty(d.code, unread(r.user, d.code));
            return o;
        });
        auth("ApiAlertRecord/readBydev", r -> {
            String code = need(r, "devicesCode");
            for (JsonObject x : records) {
                if (r.user.id.equals(str(x, "userId")) && code.equals(str(x, "devicesCode"))) x.addProperty("isRead", "1");
            }
            return null;
        });
        auth("ApiVideoFile/search", r -> {
            List<JsonObject> hit = filter(matchRecords(r, null), x -> videoOf(x) != null);
            JsonObject body = r.json();
            return page(copies(hit), intOf(body, "pageNum"), intOf(body, "pageSize"));
        });
        auth("ApiVideoFile/del", r -> {
            String uuid = need(r, "uuid");
            int n = 0;
            for (JsonObject x : records) {
                if (r.user.id.equals(str(x, "userId")) && uuid.equals(str(x, "uuid")) && videoOf(x) != null) {
                    JsonObject content = JsonParser.parseString(str(x, "content")).getAsJsonObject();
                    content.remove("mp4FileUrl");
                    content.addProperty("isCloud", "0");
                    x.addProperty("content", content.toString());
                    n++;
                }
            }
            if (n == 0) throw new Fail(500, "视频不存在");
            return n;
        });
        auth("ApiVideoFile/getViewDate", r -> {
            String code = need(r, "devicesCode");
            Set<String> days = new java.util.TreeSet<>();
            for (JsonObject x : records) {
                if (r.user.id.equals(str(x, "userId")) && code.equals(str(x, "devicesCode")) && videoOf(x) != null) {
                    days.add(day(x.get("createTime").getAsLong()));
                }
            }
            return GSON.toJsonTree(days);
        });
        auth("ApiVideoFileSpace/getUseSize", r -> {
            Device d = visibleDevice(r.user, need(r, "devicesCode"));
            long size = 0;
            for (JsonObject x : records) {
                String url = d.code.equals(str(x, "devicesCode")) && d.ownerId.equals(str(x, "userId")) ? videoOf(x) : null;
                StoredFile f = url == null ? null : files.get(url.substring(url.lastIndexOf('/') + 1));
                if (f != null) size += f.bytes.length;
            }
            return size;
        });

        auth("ApiFeederfRecord/search", r -> {
            JsonObject body = r.json();
            List<JsonObject> hit = inRange(feedRecords, body);
            return page(copies(hit), intOf(body, "pageNum"), intOf(body, "pageSize"));
        });
        auth("ApiT1UseRecord/search", r -> {
            JsonObject body = r.json();
            List<JsonObject> hit = inRange(lampRecords, body);
            return page(copies(hit), intOf(body, "pageNum"), intOf(body, "pageSize"));
        });
        auth("ApiFeederfRecord/getPointNumByDays", r -> {
            JsonObject body = r.json();
            Device d = visibleDevice(r.user, str(body, "devicesCode"));
            JsonArray out = new JsonArray();
            JsonElement dates = body.get("date");
            List<String> days = new ArrayList<>();
            if (dates != null && dates.isJsonArray()) for (JsonElement e : dates.getAsJsonArray()) days.add(e.getAsString());
            else if (dates != null && !dates.isJsonNull()) days.add(dates.getAsString());
            for (String day : days) out.add(dayTotal(d.code, day, day));
            return out;
        });
        auth("ApiFeederfRecord/getUploadNum", r -> {
            Device d = visibleDevice(r.user, need(r, "devicesCode"));
            String month = need(r, "date");
            Map<String, JsonObject> perDay = new TreeMap<>();
            for (JsonObject x : feedRecords) {
                String day = day(x.get("createTime").getAsLong());
                if (d.code.equals(str(x, "devicesCode")) && day.startsWith(month)) perDay.computeIfAbsent(day, k -> dayTotal(d.code, k, k));
            }
            return GSON.toJsonTree(perDay.values());
        });
        auth("ApiAppFeedback/sendFeedback", r -> {
            JsonObject body = r.json();
            if (str(body, "content") == null || str(body, "content").trim().isEmpty()) throw new Fail(500, "内容不能为空");
            JsonObject f = body.deepCopy();
            f.addProperty("id", nextId());
            f.addProperty("userId", r.user.id);
            f.addProperty("createTime", System.currentTimeMillis());
            feedback.add(f);
            return f.get("id").getAsString();
        });
    }

    private JsonObject addRecord(String userId, Device d, String alertType, String title, String content) {
        JsonObject x = new JsonObject();
        x.addProperty("id", nextId());
        x.addProperty("uuid", UUID.randomUUID().toString());
        x.addProperty("userId", userId);
        x.addProperty("title", title);
        x.addProperty("alertType", alertType);
        x.addProperty("recordType", "分享消息".equals(alertType) ? "share" : "alert");
        x.addProperty("content", content == null ? "{}" : content);
        x.addProperty("createTime", System.currentTimeMillis());
        x.addProperty("devicesCode", d.code);
        x.addProperty("devicesName", d.name);
        x.addProperty("devicesType", d.type);
        x.addProperty("isRead", "0");
        x.addProperty("isAnswer", "0");
        records.add(x);
        return x;
    }

    private JsonObject ownRecord(CloudServer.Req r) {
        JsonObject x = find(records, y -> Objects.equals(r.q("id"), str(y, "id")) && r.user.id.equals(str(y, "userId")));
        if (x == null) throw new Fail(500, "记录不存在");
        return x;
    }

    private int unread(User u, String code) {
        return count(records, x -> u.id.equals(str(x, "userId")) && "0".equals(str(x, "isRead"))
                && (code == null || code.equals(str(x, "devicesCode"))));
    }

    private String videoOf(JsonObject record) {
        try {
            JsonObject c = JsonParser.parseString(str(record, "content")).getAsJsonObject();
            return c.has("mp4FileUrl") && !c.get("mp4FileUrl").isJsonNull() ? c.get("mp4FileUrl").getAsString() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private Object searchRecords(CloudServer.Req r, String isRead) {
        JsonObject body = r.json();
        List<JsonObject> hit = matchRecords(r, isRead);
        return page(copies(hit), intOf(body, "pageNum"), intOf(body, "pageSize"));
    }

    /** The user's records that the VideoFileSearchBean body selects, newest first. */
    private List<JsonObject> matchRecords(CloudServer.Req r, String isRead) {
        JsonObject body = r.json();
        JsonObject c = body.has("condition") && body.get("condition").isJsonObject() ? body.getAsJsonObject("condition") : new JsonObject();
        String code = str(c, "devicesCode") != null ? str(c, "devicesCode") : str(c, "devCode");
        String read = isRead != null ? isRead : str(c, "isRead");
        long start = longOf(body, "startDate");
        long end = longOf(body, "endDate");
        List<JsonObject> hit = new ArrayList<>();
        for (JsonObject x : records) {
            long t = x.get("createTime").getAsLong();
            if (!r.user.id.equals(str(x, "userId"))) continue;
            if (notEmpty(code) && !code.equals(str(x, "devicesCode"))) continue;
            if (notEmpty(str(c, "alertType")) && !str(c, "alertType").equals(str(x, "alertType"))) continue;
            if (notEmpty(str(c, "recordType")) && !str(c, "recordType").equals(str(x, "recordType"))) continue;
            if (notEmpty(read) && !read.equals(str(x, "isRead"))) continue;
            if (notEmpty(str(c, "id")) && !str(c, "id").equals(str(x, "id"))) continue;
            if (start > 0 && t < start) continue;
            if (end > 0 && t > end) continue;
            hit.add(x);
        }
        hit.sort(Comparator.comparingLong((JsonObject x) -> x.get("createTime").getAsLong()).reversed());
        return hit;
    }

    private List<JsonObject> inRange(List<JsonObject> all, JsonObject body) {
        JsonObject c = body.has("condition") && body.get("condition").isJsonObject() ? body.getAsJsonObject("condition") : new JsonObject();
        String code = str(c, "devicesCode") != null ? str(c, "devicesCode") : str(c, "devCode");
        long start = longOf(body, "startDate");
        long end = longOf(body, "endDate");
        List<JsonObject> hit = new ArrayList<>();
        for (JsonObject x : all) {
            long t = x.get("createTime").getAsLong();
            if (notEmpty(code) && !code.equals(str(x, "devicesCode"))) continue;
            if (start > 0 && t < start) continue;
            if (end > 0 && t > end) continue;
            hit.add(x);
        }
        hit.sort(Comparator.comparingLong((JsonObject x) -> x.get("createTime").getAsLong()).reversed());
        return hit;
    }

    private JsonObject dayTotal(String code, String fromDay, String toDay) {
        int points = 0, count = 0;
        for (JsonObject x : feedRecords) {
            String day = day(x.get("createTime").getAsLong());
            if (code.equals(str(x, "devicesCode")) && day.compareTo(fromDay) >= 0 && day.compareTo(toDay) <= 0) {
                points += x.get("point").getAsInt();
                count++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("days", fromDay);
        o.addProperty("point", points);
        o.addProperty("count", count);
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // cloud storage and service days

    private void storageRoutes() {
        // Reached with Host: app.vendor.example and the device's DB id, or with the device code.
        auth("ApiCloudStorageServer/getDevCloudStorage", r -> cloud(visibleDevice(r.user, need(r, "devicesCode"))));
        auth("ApiSysDevicesService/getDevServiceDays", r -> serviceDays(visibleDevice(r.user, need(r, "devicesCode"))));
        auth("ApiSysDevicesService/getUserService", r -> {
            String code = r.q("devicesCode");
            if (notEmpty(code)) return serviceDays(visibleDevice(r.user, code));
            int days = 0;
            for (Device d : devices.values()) if (canSee(r.user, d) && d.cloudEnd > System.currentTimeMillis()) days = Math.max(days, d.serviceDays);
            JsonObject o = new JsonObject();
            o.addProperty("data", days);
            return new Whole(o);
        });
        auth("ApiSysDevicesService/getUserDevService", r -> {
            JsonArray a = new JsonArray();
            for (Device d : devices.values()) {
                if (!canSee(r.user, d)) continue;
                JsonObject o = cloud(d);
                o.addProperty("devicesCode", d.code);
                o.addProperty("days", active(d) ? d.serviceDays : 0);
                a.add(o);
            }
            return a;
        });
        auth("ApiSysDevicesService/getDevSerList", r -> {
            Device d = visibleDevice(r.user, need(r, "devicesCode"));
            return GSON.toJsonTree(copies(filter(orders, o -> d.code.equals(str(o, "devicesCode")) && isPaid(o))));
        });
    }

    private boolean active(Device d) {
        return d.cloudEnd > System.currentTimeMillis();
    }

    private JsonObject cloud(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("isOpen", active(d) ? 1 : 0);
        o.addProperty("endTime", d.cloudEnd);
        o.addProperty("spaceTotal", active(d) ? d.spaceTotal : 0);
        return o;
    }

    private Whole serviceDays(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("data", active(d) ? d.serviceDays : 0);
        o.addProperty("payType", active(d) && d.serviceSub ? "1" : "0");
        o.add("cloudStorage", cloud(d));
        return new Whole(o);
    }

    // ---------------------------------------------------------------------------------------
    // products, orders, payments (a billing stand-in: every order stays unpaid)

    private void payRoutes() {
        auth("ApiProductInfo/search", r -> {
            JsonObject body = r.json();
            JsonObject c = body.has("condition") ? body.getAsJsonObject("condition") : new JsonObject();
            List<JsonObject> hit = filter(products, p -> (!notEmpty(str(c, "app")) || str(c, "app").equals(str(p, "app")))
                    && (!notEmpty(str(c, "shelfState")) || str(c, "shelfState").equals(str(p, "shelfState")))
                    && (!notEmpty(str(c, "productName")) || str(c, "productName").equals(str(p, "productName"))));
            return page(copies(hit), intOf(body, "pageNum"), intOf(body, "pageSize"));
        });
        auth("ApiSysOrder/search", r -> {
            JsonObject body = r.json();
            JsonObject c = body.has("condition") ? body.getAsJsonObject("condition") : new JsonObject();
            List<JsonObject> hit = new ArrayList<>();
            for (JsonObject o : orders) {
                expireOrder(o);
                if (!r.user.id.equals(str(o, "userId"))) continue;
                if (notEmpty(str(c, "state")) && !str(c, "state").equals(str(o, "state"))) continue;
                if (notEmpty(str(c, "devicesCode")) && !str(c, "devicesCode").equals(str(o, "devicesCode"))) continue;
                if (notEmpty(str(c, "id")) && !str(c, "id").equals(str(o, "id"))) continue;
                if (notEmpty(str(c, "orderType")) && !str(c, "orderType").equals(str(o, "orderType"))) continue;
                hit.add(o);
            }
            hit.sort(Comparator.comparingLong((JsonObject o) -> o.get("createTime").getAsLong()).reversed());
            return page(copies(hit), intOf(body, "pageNum"), intOf(body, "pageSize"));
        });
        auth("payApi/createGoogleOrder", r -> str(newOrder(r, "googlePlay"), "id"));
        auth("payApi/getPayPalInfo", r -> str(newOrder(r, "payPal"), "id"));
        auth("payApi/getAliPayInfo", r -> aliPayInfo(newOrder(r, "aliPay")));
        auth("payApi/getWxPayInfo", r -> wxPayInfo(newOrder(r, "wxPay")));
        auth("payApi/reGetAlPayInfo", r -> aliPayInfo(unpaidOrder(r)));
        auth("payApi/reGetWxPayInfo", r -> wxPayInfo(unpaidOrder(r)));
        auth("payApi/reGetPayPalInfo", r -> str(unpaidOrder(r), "id"));
        auth("payApi/lakalaCreateOrder", r -> {
            JsonObject o = newOrder(r, "lakala");
            JsonObject data = new JsonObject();
            data.addProperty("orderId", str(o, "id"));
            data.addProperty("payUrl", server.baseUrl() + "pay/" + str(o, "id"));
            return data;
        });
        // Notifications of the payment services: recorded; this billing stand-in credits nothing.
        Endpoint notify = r -> {
            JsonObject n = r.json().deepCopy();
            n.addProperty("path", r.path);
            n.addProperty("time", System.currentTimeMillis());
            payNotifications.add(n);
            return null;
        };
        auth("payApi/googlePalyNotify", notify);
        auth("payApi/lakalaNotify", notify);
        Endpoint purchases = r -> {
            JsonArray a = new JsonArray();
            for (JsonObject o : orders) {
                if (!r.user.id.equals(str(o, "userId")) || !"googlePlay".equals(str(o, "orderType"))) continue;
                expireOrder(o);
                JsonObject p = new JsonObject();
                p.addProperty("obfuscatedExternalAccountId", str(o, "id"));
                p.addProperty("state", str(o, "state"));
                p.addProperty("paid", isPaid(o));
                a.add(p);
            }
            return a;
        };
        auth("payApi/purchasesSubscriptionsGet", purchases);
        auth("payApi/purchasesProductsGet", purchases);
    }

    private JsonObject newOrder(CloudServer.Req r, String orderType) {
        JsonObject p = find(products, x -> Objects.equals(r.q("productId"), str(x, "id")));
        if (p == null) throw new Fail(500, "商品不存在");
        Device d = visibleDevice(r.user, need(r, "devicesCode"));
        JsonObject o = new JsonObject();
        o.addProperty("id", "SO" + System.currentTimeMillis() + nextId());
        o.addProperty("userId", r.user.id);
        o.addProperty("state", "0");
        o.addProperty("createTime", System.currentTimeMillis());
        o.addProperty("devicesCode", d.code);
        o.addProperty("devicesId", d.id);
        o.addProperty("productId", str(p, "id"));
        o.addProperty("productInfo", str(p, "productInfo"));
        o.addProperty("productName", str(p, "productName"));
        o.addProperty("language", str(p, "language"));
        o.addProperty("isSub", str(p, "isSub"));
        o.addProperty("isPeriod", r.q("isPeriod"));
        o.addProperty("orderType", orderType);
        o.add("orderAmount", p.get("price"));
        o.add("orderAmountUsd", p.get("price"));
        o.add("orderAmountApple", p.get("price"));
        orders.add(o);
        return o;
    }

    private JsonObject unpaidOrder(CloudServer.Req r) {
        JsonObject o = find(orders, x -> Objects.equals(r.q("orderId"), str(x, "id")) && r.user.id.equals(str(x, "userId")));
        if (o == null) throw new Fail(500, "订单不存在");
        expireOrder(o);
        if (!"0".equals(str(o, "state"))) throw new Fail(500, "订单已关闭");
        return o;
    }

    /** An unpaid order closes ("3") 30 minutes after it was made. */
    private void expireOrder(JsonObject o) {
        if ("0".equals(str(o, "state")) && o.get("createTime").getAsLong() + UNPAID_ORDER_LIFETIME_MS < System.currentTimeMillis()) {
            o.addProperty("state", "3");
        }
    }

    private static boolean isPaid(JsonObject o) {
        String s = str(o, "state");
        return "1".equals(s) || "2".equals(s) || "6".equals(s);
    }

    private String aliPayInfo(JsonObject o) {
        // Alipay's app-payment order string puts out_trade_no, total_amount and subject inside a
        // biz_content JSON, next to charset, sign_type, timestamp and version, and ends with an
        // RSA signature. Here they are plain, unsigned and unencoded parameters. total_amount is
        // orderAmount divided by 100000, so a product priced 990000 gives 9.9.
        return "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + str(o, "id") + "&total_amount="
                + o.get("orderAmount").getAsDouble() / 100000d + "&subject=" + str(o, "productName");
    }

    private JsonObject wxPayInfo(JsonObject o) {
        JsonObject w = new JsonObject();
        w.addProperty("appid", "standin");
        w.addProperty("partnerid", "standin");
        w.addProperty("prepayid", str(o, "id"));
        w.addProperty("package", "Sign=WXPay");
        w.addProperty("noncestr", randomDigits(16));
        w.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // WeChat Pay signs the app-payment fields with the merchant's key (MD5 or HMAC-SHA256 over
        // the sorted fields in API v2, RSA in v3). This sign is only the hex of the Java hash of
        // the order id joined to noncestr, and appid and partnerid are fixed.
        w.addProperty("sign", Integer.toHexString((str(o, "id") + w.get("noncestr").getAsString()).hashCode()));
        return w;
    }

    // ---------------------------------------------------------------------------------------
    // uploads, app version, ads, help, stats, error log

    private void miscRoutes() {
        // points: earned by signing in once a day, spent on an item for a device (cloud storage days)
        auth("ApiAppUserPoints/signIn", r -> {
            if (day(System.currentTimeMillis()).equals(r.user.signInDay)) throw new Fail(500, "今日已签到");
            r.user.signInDay = day(System.currentTimeMillis());
            r.user.points += SIGN_IN_POINTS;
            return r.user.points;
        });
        auth("ApiAppUserPointsItem/usePoint", r -> {
            Integer[] item = POINT_ITEMS.get(need(r, "itemId"));
            if (item == null) throw new Fail(500, "兑换项目不存在");
            Device d = visibleDevice(r.user, need(r, "devId"));
            if (r.user.points < item[0]) throw new Fail(500, "积分不足");
            r.user.points -= item[0];
            d.cloudEnd = Math.max(System.currentTimeMillis(), d.cloudEnd) + item[1] * DAY_MS;
            d.serviceDays = Math.max(d.serviceDays, item[1]);
            return r.user.points;
        });
        Endpoint upload = r -> {
            if (r.files.isEmpty()) throw new Fail(500, "没有文件");
            StoredFile f = keep(r.files.get(0));
            return server.baseUrl() + "files/" + f.id;
        };
        auth("DFSFdfsFile/uploadFile", upload);
        auth("ossFile/uploadAudio", r -> {
            if (r.files.isEmpty()) throw new Fail(500, "没有文件");
            StoredFile f = keep(r.files.get(0));
            JsonObject o = new JsonObject();
            o.addProperty("id", f.id);
            o.addProperty("url", server.baseUrl() + f.id);
            return o;
        });
        on("ApiAppVersion/getNewVersion", r -> versionInfo(r.q("platform"), r.q("version")));
        auth("ApiAgentHaveBatch/getUnShowAdBatch", r -> GSON.toJsonTree(unShowAdBatches));
        auth("ApiProblemMenu/getMenuByLanguageName", r -> {
            String lang = r.q("languageName");
            String app = r.q("app");
            List<JsonObject> ofApp = filter(helpMenus, m -> !notEmpty(app) || app.equals(str(m, "app")));
            List<JsonObject> hit = filter(ofApp, m -> !notEmpty(lang) || lang.equals(str(m, "languageName")));
            if (hit.isEmpty()) hit = filter(ofApp, m -> "en".equals(str(m, "languageName")));
            return GSON.toJsonTree(copies(hit));
        });
        auth("ApiProblemCourse/getById", r -> {
            JsonObject c = find(helpCourses, x -> Objects.equals(r.q("id"), str(x, "id")));
            if (c == null) throw new Fail(500, "内容不存在");
            return c.deepCopy();
        });
        endpoints.put("bg/Ad/AppOpenRecord", r -> {
            if (r.user != null) r.user.openCount++;
            return adCount("AppOpenRecord");
        });
        endpoints.put("bg/Ad/AdReq", r -> adCount("AdReq:" + r.q("adId") + ":" + r.q("platform")));
        endpoints.put("bg/Ad/AdShow", r -> adCount("AdShow:" + r.q("adId") + ":" + r.q("platform")));
        endpoints.put("err/api/ApiAppErrLog/save", r -> {
            JsonObject e = r.json().deepCopy();
            e.addProperty("time", System.currentTimeMillis());
            errorLogs.add(e);
            System.out.println("[cloud] app error from user " + str(e, "UserId") + " (" + str(e, "appVersion") + "): " + str(e, "errName"));
            return null;
        });
    }

    /** The id keeps the uploaded name's extension, so the address of a.mp4 ends in .mp4. */
    private StoredFile keep(StoredFile upload) {
        String name = upload.name == null ? "" : upload.name;
        String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
        StoredFile f = new StoredFile(UUID.randomUUID().toString().replace("-", "") + ext, upload.name, upload.contentType, upload.bytes);
        files.put(f.id, f);
        return f;
    }

    private int adCount(String key) {
        return adCounters.merge(key, 1, Integer::sum);
    }

    private JsonObject versionInfo(String platform, String clientVersion) {
        JsonObject o = new JsonObject();
        o.addProperty("update", appVersion != null && clientVersion != null && compareVersions(appVersion, clientVersion) > 0);
        o.addProperty("platform", platform == null ? "android" : platform);
        o.addProperty("version", appVersion == null ? clientVersion : appVersion);
        // "true": the main screen offers the release too (not only the About screen)
        o.addProperty("wgtUrl", String.valueOf(appVersion != null));
        o.addProperty("pkgUrl", appPkgUrl);
        o.addProperty("remark", appRemark);
        o.addProperty("forcedUpdate", appForced ? "1" : "0");
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // the server's own data: products and help pages

    private void seed() {
        String[][] plans = {
                // goodsID, productName, days, months, subscription, price (1/100000 of the currency unit)
                {"cloud_7d_month", "7天滚动存储", "7", "1", "1", "990000"},
                {"cloud_7d_year", "7天滚动存储", "7", "12", "0", "9900000"},
                {"cloud_30d_month", "30天滚动存储", "30", "1", "1", "1990000"},
                {"cloud_30d_year", "30天滚动存储", "30", "12", "0", "19900000"},
        };
        for (String app : new String[]{"android", "google"}) {
            for (String[] p : plans) {
                JsonObject info = new JsonObject();
                info.addProperty("goodsID", p[0]);
                info.addProperty("days", Integer.parseInt(p[2]));
                info.addProperty("months", Integer.parseInt(p[3]));
                JsonObject lang = new JsonObject();
                lang.add("productNameZh", productName(p[1], p[3].equals("1") ? "月度" : "年度", p[2], "云存储录像保存" + p[2] + "天"));
                lang.add("productNameEn", productName(p[2] + "-day rolling storage", p[3].equals("1") ? "Monthly" : "Yearly", p[2],
                        "Cloud videos are kept for " + p[2] + " days"));
                JsonObject o = new JsonObject();
                o.addProperty("id", nextId());
                o.addProperty("app", app);
                o.addProperty("devicesType", "");
                o.addProperty("productInfo", info.toString());
                o.addProperty("productName", p[1]);
                // the older purchase screen shows this field in place of language, and reads it as language
                JsonObject en = new JsonObject();
                en.add("productNameEn", lang.get("productNameEn"));
                o.addProperty("productNameEn", en.toString());
                o.addProperty("shelfState", "1");
                o.addProperty("createTime", System.currentTimeMillis());
                o.addProperty("price", Long.parseLong(p[5]));
                o.addProperty("origPrice", Long.parseLong(p[5]) * 2);
                o.addProperty("firstSubPrice", Long.parseLong(p[5]) / 2d);
                o.addProperty("isSub", p[4]);
                o.addProperty("moneySymbol", app.equals("android") ? "￥" : "$");
                o.addProperty("language", lang.toString());
                products.add(o);
            }
        }
        // app (the menu tree the app asks for), language, question, answer
        String[][] help = {
                {"芯动智家", "zh", "设备无法连接", "请确认设备已通电, 手机连接 2.4G Wi-Fi, 然后重新添加设备。"},
                {"芯动智家", "zh", "收不到消息通知", "请在设置中打开 app 推送, 并允许本应用的通知权限。"},
                {"芯动智家", "en", "The device does not connect", "Check that the device has power and the phone is on 2.4 GHz Wi-Fi, then add the device again."},
                {"芯动智家", "en", "No notifications arrive", "Turn on app push in the device settings and allow this app's notifications."},
                {"云储常见问题", "zh", "云存储何时生效", "购买后设备开始将录像上传到云端, 服务天数从购买时算起。"},
                {"云储常见问题", "en", "When does cloud storage start", "Once bought, the device uploads its recordings to the cloud; the days count from the purchase."},
        };
        for (String[] appLang : new String[][]{{"芯动智家", "zh"}, {"芯动智家", "en"}, {"云储常见问题", "zh"}, {"云储常见问题", "en"}}) {
            String app = appLang[0], lang = appLang[1];
            JsonObject menu = new JsonObject();
            String menuId = nextId();
            menu.addProperty("id", menuId);
            menu.addProperty("app", app);
            // the menu's language under the name the app asks with (SysLanguageHelper)
            menu.addProperty("languageName", lang.equals("zh") ? "简体中文" : lang);
            menu.addProperty("menuName", lang.equals("zh") ? "常见问题" : "Common questions");
            menu.addProperty("menuLevel", "1");
            menu.addProperty("menuNum", 1);
            menu.addProperty("createTime", System.currentTimeMillis());
            menu.addProperty("routerLink", "");
            JsonArray children = new JsonArray();
            int n = 0;
            for (String[] row : help) {
                if (!row[0].equals(app) || !row[1].equals(lang)) continue;
                String[] h = {row[1], row[2], row[3]};
                JsonObject course = new JsonObject();
                course.addProperty("id", nextId());
                course.addProperty("menuId", menuId);
                course.addProperty("title", h[1]);
                course.addProperty("content", h[2]);
                course.addProperty("languageName", lang);
                helpCourses.add(course);
                JsonObject child = new JsonObject();
                child.addProperty("id", str(course, "id"));
                child.addProperty("languageName", lang);
                child.addProperty("menuName", h[1]);
                child.addProperty("menuId", str(course, "id"));
                child.addProperty("superId", menuId);
                child.addProperty("menuLevel", "2");
                child.addProperty("menuNum", ++n);
                child.addProperty("createTime", System.currentTimeMillis());
                child.addProperty("routerLink", "");
                children.add(child);
            }
            menu.add("children", children);
            helpMenus.add(menu);
        }
    }

    /** The cloud-storage user and service agreements, as plain articles under the ids the app asks for. */
    private void seedAgreements() {
        String zhUser = "购买云存储后, 设备把检测到的录像上传到云端, 按所选套餐的滚动天数保存; 服务期满后录像不再保存。";
        String zhService = "云存储服务按所购天数提供, 自付款成功起计算; 未付款的订单 30 分钟后关闭。";
        String enUser = "With cloud storage, the device uploads the recordings it detects; they are kept for the rolling days of the plan bought and no longer once the service ends.";
        String enService = "The service runs for the days bought, counted from the payment; an unpaid order closes after 30 minutes.";
        String[][] rows = {
                {"云存储用户协议", zhUser, "d172d44e693c1b3a662a5d3c8c532a7c", "dd26ad39c4123257a36169959b88651e"},
                {"云存储服务协议", zhService, "53c11bc5530505e7c7c74eb054095df4", "552faa2d33903f1b7c09ba4649dbe34e"},
                {"Cloud storage user agreement", enUser, "d39dcd5cb4ca8316c737035eb2ee450e", "38ef7e15855e169aae282f9ed54c0720",
                        "6e1e8102ac211eed9eab5177a15d1702", "fef4bc21ef2478a402d62122d5267e75", "c457307d3788ea715a8f143ab3fb31bd",
                        "3098b79acf7ec760ded3e9724b35cacc", "6efcc3b030051b9bf1d3727041ccaa8b", "d3d14a95055e714e7047ae702592bac1",
                        "4389b41e08d53aa26d2f59ac23b93889", "49e83574f403b76f823cfcbad6dfc66f", "589efa3fc6cc4e0b22ac40f3fab3d363"},
                {"Cloud storage service agreement", enService, "971880d627adf066cd7d0bd0326dcf77", "0abce4d9e36347fa847683ed1624701d",
                        "c588cceaba73776e4862733fb13691d4", "871de5af498ab1d8576576348cd0fba9", "1913f4c8b32b95684c6ca55948cd8b5a",
                        "1b8e24bb8145b06ea22a9aa1b448fd45", "6b98ef361583f0fe63fdd0ccbc4ee4fa", "adb3bf9003e3b11edfabf9da497542cf",
                        "12de7479cb92c9d0bd1e01c6411d135e", "6913a50dec9d7928188ce8d85d008719", "1a3803bb76830ecf2af14ded2df9cc47"},
        };
        for (String[] row : rows) {
            for (int i = 2; i < row.length; i++) {
                JsonObject course = new JsonObject();
                course.addProperty("id", row[i]);
                course.addProperty("title", row[0]);
                course.addProperty("content", row[1]);
                helpCourses.add(course);
            }
        }
    }

    private static JsonObject productName(String name, String title, String days, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("titleText", title);
        o.addProperty("days", Integer.parseInt(days));
        o.addProperty("desc", desc);
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // helpers

    private String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    private String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private User findUser(Predicate<User> p) {
        for (User u : users.values()) if (p.test(u)) return u;
        return null;
    }

    private static String need(CloudServer.Req r, String name) {
        String v = r.q(name);
        if (v == null || v.isEmpty()) throw new Fail(500, "缺少参数 " + name);
        return v;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int intOf(JsonObject o, String key) {
        String s = str(o, key);
        return s == null || !isInt(s) ? 0 : Integer.parseInt(s);
    }

    private static long longOf(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s == null ? 0 : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isInt(String s) {
        return s.matches("-?\\d{1,9}");
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    private static boolean truthy(String s) {
        return s != null && (s.equals("1") || s.equalsIgnoreCase("true"));
    }

    private static JsonObject find(List<JsonObject> list, Predicate<JsonObject> p) {
        for (JsonObject o : list) if (p.test(o)) return o;
        return null;
    }

    private static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (p.test(o)) out.add(o);
        return out;
    }

    private static int count(List<JsonObject> list, Predicate<JsonObject> p) {
        int n = 0;
        for (JsonObject o : list) if (p.test(o)) n++;
        return n;
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) out.add(o.deepCopy());
        return out;
    }

    /** A page as the app reads it (PageHelper's names); pageSize 0 means all. */
    private static JsonObject page(List<JsonObject> all, int pageNum, int pageSize) {
        int total = all.size();
        int num = Math.max(pageNum, 1);
        int size = pageSize <= 0 ? Math.max(total, 1) : pageSize;
        int from = Math.min((num - 1) * size, total);
        int to = Math.min(from + size, total);
        int pages = (total + size - 1) / size;
        JsonObject o = new JsonObject();
        o.addProperty("total", total);
        o.addProperty("pageNum", num);
        o.addProperty("pageSize", size);
        o.addProperty("size", to - from);
        o.addProperty("pages", pages);
        o.addProperty("isFirstPage", num == 1);
        o.addProperty("isLastPage", num >= pages);
        o.addProperty("hasPreviousPage", num > 1);
        o.addProperty("hasNextPage", num < pages);
        o.add("list", GSON.toJsonTree(all.subList(from, to)));
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }
}
