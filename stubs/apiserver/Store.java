/*
 * Part of the local replacement of the app's backend (see ApiServer): the server's own data, kept in
 * memory, and the JSON shapes the app's beans read (user item, user card, user detail, dynamic, review).
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the whole server state in memory: users, sessions, likes, dynamics, reviews, coins,
 * orders, authentications, notices and uploads, with nothing written back, so a new Store starts
 * empty apart from the data.json read in the constructor. Ids come from one shared counter, and
 * the upload secret is drawn at random for each Store. Request code reads and changes these
 * collections through the lookup, JSON-building and bookkeeping methods. The gate methods for
 * orders, real-name checks and reviews are opened only by a test that stands in for the operator
 * or payment provider.
 */
class Store {

    static final String[] INT_KEYS = {"sex", "height", "weight", "yearIncome", "expectMarryTime", "marryStatus",
            "hasChildren", "drinkWine", "smoke", "constellation"};
    static final String[] MATE_KEYS = {"startAge", "endAge", "startHeight", "endHeight", "startWeight", "endWeight",
            "yearIncome", "marryStatus", "hasChildren", "drinkWine", "smoke", "idCardCityId", "liveCityId", "constellation"};
    static final String ALL_POWERS = "pubDynamic,reviewDynamic,likeUser,sayHello,zanDynamic,sendGift";

    static class User {
        String userId, mobile, passHash = "", inviteCode, invitedBy = "", channel = "", version = "", clientInfo = "";
        String headPhoto = "", closeReason = "", longitude = "", latitude = "";
        long createdAt, lastActive, vipExpire;
        boolean banned, closed, authPaid;
        int realName, levelNum = 1, charm, coins, headStatus, topLeftDays;
        Set<String> topDates = new TreeSet<>();
        JSONObject p = new JSONObject(true);
        JSONObject mate = new JSONObject(true);
        String dailyDay = "";
        Map<String, Integer> daily = new HashMap<>();

        int vipType() {
            return vipExpire > System.currentTimeMillis() ? 2 : authPaid ? 1 : 0;
        }

        String nick() {
            return p.getString("nickName");
        }

        int daily(String name) {
            if (!today().equals(dailyDay)) {
                daily.clear();
                dailyDay = today();
            }
            Integer n = daily.get(name);
            return n == null ? 0 : n;
        }

        void dailyAdd(String name, int n) {
            daily.put(name, daily(name) + n);
        }
    }

    static class Like {
        String from, to;
        long time;
        boolean seen;
    }

    static class Visit {
        String visitor, visited, day;
        long time;
        boolean seen;
    }

    static class Dynamic {
        long id;
        String userId, text = "", picture = "", video = "", audio = "", position = "";
        int type, isPublic = 1;
        long duration, time;
        boolean deleted;
        Set<String> praises = new LinkedHashSet<>();
        Set<String> reports = new HashSet<>();
    }

    static class Review {
        long id;
        String target; // "dynamic" or "article"
        String targetId, userId, content, replyReviewId = "", replyUserId = "";
        long time;
        boolean deleted;
    }

    static class DynNotice {
        long id;
        String toUserId, fromUserId, dynamicId, content;
        long time;
        boolean read;
    }

    static class Ledger {
        long id;
        String userId, source, memo;
        int amount, balance, actType;
        long time;
    }

    static class Order {
        String orderId, userId, inviteCode, status = "CREATED";
        int productId, productType, payChannel;
        double amount;
        long time;
    }

    static class Auth {
        long id;
        String userId, pictureUrl = "", videoUrl = "", fullName = "", idCardNo = "", carBrand = "", school = "",
                houseCityId = "", reason = "";
        int type, status, education;
        long addTime, updateTime;
    }

    static class Certify {
        String certifyId, userId, certName, certNo, status = "init";
        long time;
    }

    static class Invite {
        long id;
        String fromUserId, toUserId, orderId = "", memo = "";
        int type; // 1 register, 2 auth, 3 vip
        long time;
    }

    static class Notice {
        long id;
        String userId; // null = everyone
        int messageType;
        String message = "", audioUrl = "", pictureUrl = "", videoUrl = "";
        long time;
    }

    static class ImMessage {
        long seq;
        String uid, senderUserId, targetId, objectName, content;
        int conversationType;
        long sentTime;
    }

    static class Upload {
        String key, owner, mime, sha1;
        byte[] bytes;
    }

    final ApiServer server;
    final JSONObject data;
    final SecureRandom random = new SecureRandom();
    private final byte[] uploadSecret = new byte[20];
    private long nextId = 1000;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final List<Like> likes = new ArrayList<>();
    final List<Visit> visits = new ArrayList<>();
    final Set<String> blocks = new LinkedHashSet<>();
    final List<String[]> greetings = new ArrayList<>();
    final List<Dynamic> dynamics = new ArrayList<>();
    final List<Review> reviews = new ArrayList<>();
    final List<DynNotice> dynNotices = new ArrayList<>();
    final List<Ledger> ledger = new ArrayList<>();
    final List<String[]> giftSends = new ArrayList<>(); // from, to, giftId, coin, time
    final Map<String, int[]> tasks = new HashMap<>(); // userId|day|type -> finishNum, prizeCoin
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Auth> auths = new ArrayList<>();
    final Map<String, Certify> certifies = new LinkedHashMap<>();
    final List<Invite> invites = new ArrayList<>();
    final List<JSONObject> complaints = new ArrayList<>();
    final List<JSONObject> feedbacks = new ArrayList<>();
    final List<JSONObject> messageLog = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final Set<String> noticeReads = new HashSet<>();
    final Map<String, String> rcTokens = new HashMap<>(); // rc token -> userId
    final List<ImMessage> imMessages = new ArrayList<>();
    final Map<String, Upload> uploads = new HashMap<>();

    Store(ApiServer server) {
        this.server = server;
        random.nextBytes(uploadSecret);
        try (InputStream in = Store.class.getResourceAsStream("data.json")) {
            data = JSON.parseObject(new String(ApiServer.readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException("apiserver/data.json", e);
        }
        JSONArray list = data.getJSONArray("systemNotices");
        for (int i = 0; i < list.size(); i++) {
            addNotice(null, list.getJSONObject(i).getIntValue("messageType"), list.getJSONObject(i).getString("message"));
        }
    }

    // ---- ids, times ----

    long nextId() {
        return ++nextId;
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + random.nextInt(9));
        while (sb.length() < n) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String hash(String algorithm, byte[] in) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(in)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    String host() {
        return server.getBaseUrl();
    }

    /** Operator text with "{host}" pointing at this server. */
    String hosted(String s) {
        return s == null ? "" : s.replace("{host}", host());
    }

    JSONObject config() {
        return data.getJSONObject("config");
    }

    // ---- users and sessions ----

    User user(String userId) {
        return userId == null ? null : users.get(userId);
    }

    User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    User byInviteCode(String code) {
        for (User u : users.values()) {
            if (u.inviteCode.equalsIgnoreCase(code)) {
                return u;
            }
        }
        return null;
    }

    User byToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        User u = user(sessions.get(token));
        if (u == null) {
            u = user(token);
        }
        return u == null || u.closed ? null : u;
    }

    String passHash(User u, String password) {
        return hash("SHA-256", (u.userId + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    User createUser(String mobile, String password, User inviter) {
        User u = new User();
        do {
            u.userId = randomDigits(9);
        } while (users.containsKey(u.userId));
        u.mobile = mobile;
        u.createdAt = u.lastActive = System.currentTimeMillis();
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(letters.charAt(random.nextInt(letters.length())));
            }
            u.inviteCode = sb.toString();
        } while (byInviteCode(u.inviteCode) != null);
        u.passHash = password == null || password.isEmpty() ? "" : passHash(u, password);
        for (String k : INT_KEYS) {
            u.p.put(k, 0);
        }
        for (String k : new String[]{"nickName", "birthday", "nation", "occupation", "introduction", "liveCityId",
                "idCardCityId", "wechat"}) {
            u.p.put(k, "");
        }
        users.put(u.userId, u);
        if (inviter != null) {
            u.invitedBy = inviter.userId;
            addInvite(inviter, u, 1, "");
            task(inviter, 7, 1);
        }
        return u;
    }

    String newSession(User u) {
        String token = randomHex(16);
        sessions.put(token, u.userId);
        u.lastActive = System.currentTimeMillis();
        task(u, 1, 1);
        return token;
    }

    void endSessions(User u) {
        sessions.values().removeIf(id -> id.equals(u.userId));
    }

    boolean blocked(User a, User b) {
        return blocks.contains(a.userId + "|" + b.userId) || blocks.contains(b.userId + "|" + a.userId);
    }

    /** Whether {@code u} may be shown in {@code viewer}'s lists. */
    boolean listable(User viewer, User u) {
        if (u.closed || u.banned || u.nick().isEmpty() || (viewer != null && (viewer == u || blocked(viewer, u)))) {
            return false;
        }
        return !config().getBooleanValue("listNeedHeadPhoto") || u.headStatus == 1;
    }

    boolean oppositeSex(User viewer, User u) {
        int sex = viewer == null ? 0 : viewer.p.getIntValue("sex");
        return sex == 0 || u.p.getIntValue("sex") == 3 - sex;
    }

    boolean likes(User from, User to) {
        for (Like l : likes) {
            if (l.from.equals(from.userId) && l.to.equals(to.userId)) {
                return true;
            }
        }
        return false;
    }

    int likeCount(User to) {
        int n = 0;
        for (Like l : likes) {
            if (l.to.equals(to.userId)) {
                n++;
            }
        }
        return n;
    }

    /** The head-photo gate: the powers a user may use (OnlineConfigInfo.powerOn). */
    String powerOn(User u) {
        return u.headStatus == 1 ? ALL_POWERS : config().getString("powerOnWithoutHeadPhoto");
    }

    void needPower(User u, String power) {
        String powers = powerOn(u);
        if (!powers.isEmpty() && !powers.contains(power)) {
            throw Req.err(10002, "请您先上传真实清晰的头像并通过审核才能继续操作！");
        }
    }

    static int age(String birthday) {
        if (birthday == null || birthday.length() < 10) {
            return 0;
        }
        try {
            Calendar now = Calendar.getInstance();
            int y = Integer.parseInt(birthday.substring(0, 4));
            int md = Integer.parseInt(birthday.substring(5, 7)) * 100 + Integer.parseInt(birthday.substring(8, 10));
            int age = now.get(Calendar.YEAR) - y;
            return (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < md ? age - 1 : age;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 1..12 = 白羊 .. 双鱼, from a yyyy-MM-dd birthday; 0 if unknown. */
    static int constellation(String birthday) {
        try {
            int md = Integer.parseInt(birthday.substring(5, 7)) * 100 + Integer.parseInt(birthday.substring(8, 10));
            int[] starts = {321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222, 120, 219};
            for (int i = 0; i < 12; i++) {
                int end = starts[(i + 1) % 12];
                boolean in = i == 9 ? (md >= starts[i] || md < end) : (md >= starts[i] && md < end);
                if (in) {
                    return i + 1;
                }
            }
        } catch (RuntimeException e) {
            // unknown
        }
        return 0;
    }

    /** 0..100: how well {@code u}'s profile meets {@code viewer}'s mate selection. */
    int matchScore(User viewer, User u) {
        if (viewer == null || viewer == u) {
            return 0;
        }
        JSONObject m = viewer.mate;
        int asked = 0, met = 0;
        int age = age(u.p.getString("birthday"));
        int[][] ranges = {{m.getIntValue("startAge"), m.getIntValue("endAge"), age},
                {m.getIntValue("startHeight"), m.getIntValue("endHeight"), u.p.getIntValue("height")},
                {m.getIntValue("startWeight"), m.getIntValue("endWeight"), u.p.getIntValue("weight")}};
        for (int[] r : ranges) {
            if (r[0] > 0 || r[1] > 0) {
                asked++;
                if (r[2] > 0 && (r[0] <= 0 || r[2] >= r[0]) && (r[1] <= 0 || r[2] <= r[1])) {
                    met++;
                }
            }
        }
        // mate-selection picks are 0-based with 0 = any; profile values are 1-based
        for (String k : new String[]{"yearIncome", "marryStatus", "hasChildren", "drinkWine", "smoke", "constellation"}) {
            if (m.getIntValue(k) > 0) {
                asked++;
                if (m.getIntValue(k) == u.p.getIntValue(k)) {
                    met++;
                }
            }
        }
        for (String k : new String[]{"liveCityId", "idCardCityId"}) {
            String want = m.getString(k);
            if (want != null && !want.isEmpty() && !"0".equals(want) && !"-1".equals(want)) {
                asked++;
                if (want.equals(u.p.getString(k))) {
                    met++;
                }
            }
        }
        return asked == 0 ? 80 : 60 + 40 * met / asked;
    }

    // ---- JSON shapes ----

    /** USER_ITEM: the login answer the app keeps as its session. */
    JSONObject userItem(User u, String token) {
        JSONObject o = new JSONObject(true);
        o.put("userId", u.userId);
        o.put("token", token);
        o.put("nickName", u.nick());
        o.put("userName", u.nick());
        o.put("headPhoto", u.headPhoto);
        o.put("sex", u.p.getIntValue("sex"));
        o.put("birthday", u.p.getString("birthday"));
        o.put("mobile", u.mobile);
        o.put("levelNum", u.levelNum);
        o.put("scroll", 0);
        o.put("status", u.headStatus);
        o.put("HeadPhotoStatus", u.headStatus);
        o.put("wechat", u.p.getString("wechat"));
        return o;
    }

    /** USER_CARD: one user of a list, as {@code viewer} sees it. */
    JSONObject card(User viewer, User u) {
        JSONObject o = new JSONObject(true);
        o.put("id", u.userId);
        o.put("userId", u.userId);
        o.put("nickName", u.nick());
        o.put("userName", u.nick());
        o.put("headPhoto", u.headPhoto);
        o.put("photoUrl", u.headPhoto);
        o.put("sex", u.p.getIntValue("sex"));
        o.put("age", age(u.p.getString("birthday")));
        for (String k : new String[]{"height", "weight", "constellation", "expectMarryTime"}) {
            o.put(k, u.p.getIntValue(k));
        }
        o.put("occupation", u.p.getString("occupation"));
        o.put("liveCity", cityName(u.p.getString("liveCityId")));
        o.put("introduction", u.p.getString("introduction"));
        o.put("charm", u.charm);
        o.put("levelNum", u.levelNum);
        o.put("vipType", u.vipType());
        o.put("isRealNameAuth", u.realName);
        o.put("pictureNum", albumOf(u).size());
        o.put("matchScore", matchScore(viewer, u));
        int each = viewer != null && likes(viewer, u) && likes(u, viewer) ? 1 : 0;
        o.put("likeEach", each);
        o.put("likeEachOther", each);
        o.put("inviteCode", "");
        o.put("authenticationList", authList(u, viewer == u));
        return o;
    }

    /** USER_DETAIL: the profile page of {@code u} as {@code viewer} (may be null) sees it. */
    JSONObject detail(User viewer, User u) {
        boolean own = viewer == u;
        JSONObject o = card(viewer, u);
        o.remove("id");
        o.put("birthday", u.p.getString("birthday"));
        for (String k : INT_KEYS) {
            if (!"sex".equals(k)) {
                o.put(k, u.p.getIntValue(k));
            }
        }
        o.put("nation", u.p.getString("nation"));
        o.put("idCardCity", cityName(u.p.getString("idCardCityId")));
        o.put("liveCityId", u.p.getString("liveCityId"));
        o.put("idCardCityId", u.p.getString("idCardCityId"));
        o.put("vipExpireTime", u.vipExpire > 0 ? time(u.vipExpire) : "");
        o.put("status", u.headStatus);
        o.put("onlineStatus", System.currentTimeMillis() - u.lastActive < 10 * 60 * 1000L ? 1 : 0);
        o.put("isLike", viewer != null && likes(viewer, u) ? 1 : 0);
        o.put("likeUserNum", likeCount(u));
        o.put("inviteCode", own ? u.inviteCode : "");
        o.put("mobile", own ? u.mobile : "");
        o.put("wechat", own ? u.p.getString("wechat") : "");
        JSONArray album = new JSONArray();
        for (Auth a : albumOf(u)) {
            album.add(a.pictureUrl);
        }
        o.put("albumList", album);
        o.put("giftList", receivedGifts(u));
        JSONObject mate = new JSONObject(true);
        for (String k : MATE_KEYS) {
            Object v = u.mate.get(k);
            mate.put(k, v == null ? (k.endsWith("CityId") ? "" : 0) : v);
        }
        mate.put("userId", u.userId);
        o.put("userMateSelection", mate);
        return o;
    }

    String cityName(String code) {
        JSONObject cities = data.getJSONObject("cities");
        String name = cities == null || code == null ? null : cities.getString(code);
        return name != null ? name : code == null || "0".equals(code) ? "" : code;
    }

    // the album is kept as Auth rows of type 0 (pictureUrl, status, addTime)
    List<Auth> albumOf(User u) {
        List<Auth> list = new ArrayList<>();
        for (Auth a : auths) {
            if (a.type == 0 && a.userId.equals(u.userId)) {
                list.add(a);
            }
        }
        return list;
    }

    JSONObject authJson(Auth a, boolean own) {
        JSONObject o = new JSONObject(true);
        o.put("id", a.id);
        o.put("userId", a.userId);
        o.put("authenticationType", a.type);
        o.put("status", a.status);
        o.put("pictureUrl", a.pictureUrl);
        o.put("videoUrl", a.videoUrl);
        o.put("fullName", own ? a.fullName : "");
        o.put("idCardNo", own ? a.idCardNo : "");
        o.put("carBrand", a.carBrand);
        o.put("education", a.education);
        o.put("school", a.school);
        o.put("houseCityId", a.houseCityId);
        o.put("reason", a.reason);
        o.put("addTime", a.addTime);
        o.put("updateTime", a.updateTime);
        return o;
    }

    JSONArray authList(User u, boolean own) {
        JSONArray list = new JSONArray();
        for (Auth a : auths) {
            if (a.type != 0 && a.userId.equals(u.userId) && (own || a.status == 1)) {
                list.add(authJson(a, own));
            }
        }
        return list;
    }

    Auth latestAuth(User u, int type) {
        Auth found = null;
        for (Auth a : auths) {
            if (a.type == type && a.userId.equals(u.userId)) {
                found = a;
            }
        }
        return found;
    }

    JSONObject gift(int giftId) {
        JSONArray gifts = data.getJSONArray("gifts");
        for (int i = 0; i < gifts.size(); i++) {
            if (gifts.getJSONObject(i).getIntValue("giftId") == giftId) {
                return gifts.getJSONObject(i);
            }
        }
        return null;
    }

    JSONArray receivedGifts(User u) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String[] s : giftSends) {
            if (s[1].equals(u.userId)) {
                counts.put(s[2], counts.containsKey(s[2]) ? counts.get(s[2]) + 1 : 1);
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JSONObject g = gift(Integer.parseInt(e.getKey()));
            if (g != null) {
                JSONObject o = giftJson(g);
                o.put("giftNum", e.getValue());
                list.add(o);
            }
        }
        return list;
    }

    JSONObject giftJson(JSONObject g) {
        JSONObject o = g.clone();
        o.put("giftIcon", hosted(g.getString("giftIcon")));
        return o;
    }

    JSONObject dynamicJson(User viewer, Dynamic d) {
        User u = user(d.userId);
        JSONObject o = new JSONObject(true);
        o.put("id", String.valueOf(d.id));
        o.put("dynamicId", String.valueOf(d.id));
        o.put("userId", u.userId);
        o.put("userName", u.nick());
        o.put("nickName", u.nick());
        o.put("headPhoto", u.headPhoto);
        o.put("sex", u.p.getIntValue("sex"));
        o.put("age", age(u.p.getString("birthday")));
        o.put("position", d.position);
        o.put("text", d.text);
        o.put("content", d.text);
        o.put("dynamicType", d.type);
        o.put("picture", d.picture);
        o.put("video", d.video);
        o.put("audio", d.audio);
        o.put("duration", d.duration);
        List<Review> revs = reviewsOf("dynamic", String.valueOf(d.id));
        o.put("reviewCount", revs.size());
        o.put("praiseCount", d.praises.size());
        o.put("isPraise", viewer != null && d.praises.contains(viewer.userId) ? 1 : 0);
        o.put("pubTime", time(d.time).substring(0, 16));
        o.put("addTime", time(d.time));
        o.put("updateTime", time(d.time));
        if (!revs.isEmpty()) {
            o.put("newestReview", reviewJson(revs.get(revs.size() - 1)));
        }
        JSONArray praisers = new JSONArray();
        for (String id : d.praises) {
            JSONObject p = new JSONObject(true);
            p.put("userId", id);
            p.put("nickName", user(id).nick());
            praisers.add(p);
        }
        o.put("praiseUserList", praisers);
        return o;
    }

    List<Review> reviewsOf(String target, String targetId) {
        List<Review> list = new ArrayList<>();
        for (Review r : reviews) {
            if (!r.deleted && r.target.equals(target) && r.targetId.equals(targetId)) {
                list.add(r);
            }
        }
        return list;
    }

    JSONObject reviewJson(Review r) {
        User u = user(r.userId);
        User to = user(r.replyUserId);
        JSONObject o = new JSONObject(true);
        o.put("reviewId", String.valueOf(r.id));
        o.put("dynamicId", r.targetId);
        o.put("userId", r.userId);
        o.put("userName", u.nick());
        o.put("headPhoto", u.headPhoto);
        o.put("sex", u.p.getIntValue("sex"));
        o.put("content", r.content);
        o.put("replyReviewId", r.replyReviewId);
        o.put("replyUserId", r.replyUserId);
        o.put("replyUserName", to == null ? "" : to.nick());
        o.put("replyUserSex", to == null ? 0 : to.p.getIntValue("sex"));
        o.put("status", 1);
        o.put("addTime", time(r.time));
        return o;
    }

    // ---- coins, tasks, invites, notices ----

    void addCoins(User u, int amount, int actType, String source, String memo) {
        if (u.coins + amount < 0) {
            throw Req.err(20011, "九九币不足");
        }
        u.coins += amount;
        Ledger l = new Ledger();
        l.id = nextId();
        l.userId = u.userId;
        l.amount = amount;
        l.balance = u.coins;
        l.actType = actType;
        l.source = source;
        l.memo = memo;
        l.time = System.currentTimeMillis();
        ledger.add(l);
    }

    int[] taskRow(User u, int type) {
        String key = u.userId + "|" + today() + "|" + type;
        int[] row = tasks.get(key);
        if (row == null) {
            row = new int[2];
            tasks.put(key, row);
        }
        return row;
    }

    void task(User u, int type, int n) {
        taskRow(u, type)[0] += n;
    }

    void addInvite(User from, User to, int type, String orderId) {
        Invite i = new Invite();
        i.id = nextId();
        i.fromUserId = from.userId;
        i.toUserId = to.userId;
        i.type = type;
        i.orderId = orderId;
        i.memo = type == 1 ? "注册" : type == 2 ? "认证" : "开通VIP";
        i.time = System.currentTimeMillis();
        invites.add(i);
    }

    void addNotice(String userId, int messageType, String message) {
        Notice n = new Notice();
        n.id = nextId();
        n.userId = userId;
        n.messageType = messageType;
        n.message = message;
        n.time = System.currentTimeMillis();
        notices.add(n);
    }

    JSONObject product(int productId) {
        for (String list : new String[]{"products", "coinProducts"}) {
            JSONArray products = data.getJSONArray(list);
            for (int i = 0; i < products.size(); i++) {
                if (products.getJSONObject(i).getIntValue("productId") == productId) {
                    return products.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** What a product gives once it is paid for (with money or coins). */
    void fulfil(User u, JSONObject product) {
        int num = product.getIntValue("num");
        switch (product.getIntValue("productType")) {
            case 1:
                u.authPaid = true;
                break;
            case 2:
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(Math.max(u.vipExpire, System.currentTimeMillis()));
                c.add(Calendar.MONTH, num);
                u.vipExpire = c.getTimeInMillis();
                break;
            case 3:
                addCoins(u, num + product.getIntValue("giveCoinNum"), 1, "recharge", "充值" + product.getString("productName"));
                break;
            case 4:
                u.topLeftDays += num;
                break;
            default:
                break;
        }
    }

    // ---- the gates only a test (standing in for an operator or a payment provider) opens ----

    void markOrderPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || "PAID".equals(o.status)) {
            return;
        }
        o.status = "PAID";
        User u = user(o.userId);
        JSONObject product = product(o.productId);
        fulfil(u, product);
        User inviter = o.inviteCode == null || o.inviteCode.isEmpty() ? null : byInviteCode(o.inviteCode);
        if (inviter != null && inviter != u) {
            int give = product.getIntValue("giveCoinNum");
            if (give > 0 && o.productType != 3) {
                addCoins(u, give, 1, "invite", "使用邀请码奖励");
                addCoins(inviter, give, 1, "invite", "邀请奖励");
            }
            addInvite(inviter, u, o.productType == 1 ? 2 : 3, o.orderId);
            task(inviter, 6, 1);
            task(u, 7, 1);
        }
        addNotice(u.userId, 0, "您购买的" + product.getString("productName") + "已支付成功");
    }

    void passRealName(String userId) {
        User u = user(userId);
        Certify last = null;
        for (Certify c : certifies.values()) {
            if (c.userId.equals(userId)) {
                last = c;
            }
        }
        if (u == null || last == null) {
            return;
        }
        last.status = "passed";
        u.realName = 2;
        Auth a = latestAuth(u, 1);
        if (a == null) {
            a = newAuth(u, 1);
        }
        a.fullName = last.certName;
        a.idCardNo = last.certNo;
        a.status = 1;
        a.updateTime = System.currentTimeMillis();
        addNotice(userId, 0, "恭喜您，实名认证已通过");
    }

    Auth newAuth(User u, int type) {
        Auth a = new Auth();
        a.id = nextId();
        a.userId = u.userId;
        a.type = type;
        a.addTime = a.updateTime = System.currentTimeMillis();
        auths.add(a);
        return a;
    }

    void reviewAuthentication(String userId, int type, boolean pass) {
        User u = user(userId);
        Auth a = u == null ? null : latestAuth(u, type);
        if (a == null || a.status != 0) {
            return;
        }
        a.status = pass ? 1 : 2;
        a.updateTime = System.currentTimeMillis();
        if (type == 7 && pass) {
            u.headPhoto = a.pictureUrl;
            u.headStatus = 1;
        }
        addNotice(userId, 0, (type == 7 ? "头像" : "认证资料") + (pass ? "审核已通过" : "审核未通过"));
    }

    // ---- uploads ----

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    private byte[] sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(uploadSecret, "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A Qiniu-shaped upload token "<accessKey>:<sign>:<policy>", policy = {"scope","deadline","endUser"}. */
    String uploadToken(User u, long deadline) {
        // Qiniu builds this token from the account's AccessKey and signs it with the account's
        // SecretKey. Here the first part is always the fixed text "local", and the HMAC-SHA1 key
        // is the random uploadSecret of this Store. Tokens issued by an earlier Store therefore
        // never verify.
        JSONObject policy = new JSONObject(true);
        // Qiniu reads scope as "bucket" or "bucket:key" and checks the upload against it. Here
        // scope is a fixed value that checkUploadToken never reads, so a token does not limit
        // which key storeUpload accepts.
        policy.put("scope", "marriage");
        policy.put("deadline", deadline);
        policy.put("endUser", u.userId);
        String encoded = b64(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        return "local:" + b64(sign(encoded)) + ":" + encoded;
    }

    /** The user id an upload token was given to, or null if it is forged or expired. */
    String checkUploadToken(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        // Only the signature over the encoded policy is compared. The first part, which Qiniu uses
        // to look up the signing account, is ignored, so any text before the first colon passes.
        if (parts.length != 3 || !parts[1].equals(b64(sign(parts[2])))) {
            return null;
        }
        JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
        if (policy.getLongValue("deadline") < System.currentTimeMillis() / 1000) {
            return null;
        }
        return policy.getString("endUser");
    }

    Upload storeUpload(String userId, String key, String fileName, String mime, byte[] bytes) {
        Upload up = new Upload();
        String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
        // When no key is sent, Qiniu names the file by its content hash. This stub builds
        // "u/<userId>/<yyyyMMdd>/<16 hex chars><ext>" instead, so the same bytes uploaded twice
        // get two keys. A key that is sent replaces any earlier upload under it, whoever owned it.
        up.key = key != null && !key.isEmpty() ? key : "u/" + userId + "/" + today().replace("-", "") + "/" + randomHex(8) + ext;
        up.owner = userId;
        up.bytes = bytes;
        // Qiniu reports a file's hash as its etag: a URL-safe Base64 value from a prefixed SHA-1
        // over 4 MB blocks. Here sha1 is the plain lowercase hex SHA-1 of all the bytes, so the
        // two values never match.
        up.sha1 = hash("SHA-1", bytes);
        String name = up.key.toLowerCase();
        up.mime = mime != null && !mime.startsWith("application/octet") ? mime
                : name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".mp3") ? "audio/mpeg"
                : name.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
        uploads.put(up.key, up);
        return up;
    }
}
