/*
 * Part of the local replacement of the app's backend (see ApiServer): accounts, profiles, album, coins
 * and daily tasks, invites, block list, complaints, feedback, config, version and the upload token.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AccountRoutes {

    private final Store s;

    AccountRoutes(Store store) {
        s = store;
    }

    private JSONObject loggedIn(Req r, Store.User u) {
        String token = s.newSession(u);
        r.extra.put("delStep", 0);
        r.extra.put("tradeCharge", 0);
        return s.userItem(u, token);
    }

    private Store.User inviter(Req r) {
        if (!r.has("inviteCode")) {
            return null;
        }
        Store.User inviter = s.byInviteCode(r.p("inviteCode"));
        if (inviter == null || inviter.closed) {
            throw Req.err(20008, "邀请码错误");
        }
        return inviter;
    }

    private static void checkMobile(Req r) {
        if (!r.need("mobile").matches("1\\d{10}")) {
            throw Req.err(20000, "手机号格式错误");
        }
    }

    void register(ApiServer api) {
        // ---- A. account ----
        api.route("user/checkMobile", ApiServer.OBJ, r -> {
            checkMobile(r);
            if (s.byMobile(r.p("mobile")) != null) {
                throw Req.err(20007, "手机号已注册");
            }
            return null;
        });
        api.route("user/register", ApiServer.OBJ, r -> {
            checkMobile(r);
            if (s.byMobile(r.p("mobile")) != null) {
                throw Req.err(20007, "手机号已注册");
            }
            Store.User u = s.createUser(r.p("mobile"), r.need("password"), inviter(r));
            return loggedIn(r, u);
        });
        api.route("user/loginByPassword", ApiServer.OBJ, r -> {
            Store.User u = s.byMobile(r.need("mobile"));
            if (u == null) {
                throw Req.err(20001, "用户不存在");
            }
            if (u.passHash.isEmpty() || !u.passHash.equals(s.passHash(u, r.p("password")))) {
                throw Req.err(20005, "登录密码错误");
            }
            if (u.banned) {
                throw Req.err(20009, "用户被封号");
            }
            u.closed = false;
            return loggedIn(r, u);
        });
        // the SMS code was checked in the app by the SMS service: the mobile logs in, or registers if new
        api.route("user/loginByCode", ApiServer.OBJ, r -> {
            checkMobile(r);
            Store.User u = s.byMobile(r.p("mobile"));
            if (u == null) {
                u = s.createUser(r.p("mobile"), null, inviter(r));
            } else if (u.banned) {
                throw Req.err(20009, "用户被封号");
            }
            u.closed = false;
            return loggedIn(r, u);
        });
        api.route("user/logout", ApiServer.OBJ, r -> {
            s.sessions.remove(r.p("token"));
            Store.User u = s.user(r.p("token"));
            if (u != null) {
                s.endSessions(u);
            }
            return null;
        });
        api.route("user/modifyPassword", ApiServer.OBJ, r -> {
            Store.User u = r.me();
            String password = r.need("password");
            if (password.length() < 6) {
                throw Req.err(20000, "密码至少6位");
            }
            u.passHash = s.passHash(u, password);
            String token = r.p("token");
            return s.userItem(u, s.sessions.containsKey(token) ? token : "");
        });
        api.route("user/modifyUserInfo", ApiServer.OBJ, r -> {
            Store.User u = r.me();
            String name = r.need("userName");
            if (name.length() < 2 || name.length() > 16) {
                throw Req.err(20000, "昵称长度为2-16个字");
            }
            u.p.put("nickName", name);
            return null;
        });
        api.route("user/closeInfo", ApiServer.OBJ, r -> {
            Store.User u = r.me();
            u.closed = true;
            u.closeReason = r.p("closeInfoReason");
            s.endSessions(u);
            return null;
        });

        // ---- B. profiles, album, WeChat ----
        api.route("user/userDetail", ApiServer.OBJ, r -> {
            Store.User viewer = r.meOrNull();
            Store.User u = r.has("userId") ? r.other("userId") : r.me();
            if (u.closed && viewer != u) {
                throw Req.err(20012, "用户已经找到心仪的对象了");
            }
            return s.detail(viewer, u);
        });
        api.route("user/getUserList", ApiServer.ARR, r -> {
            Store.User me = r.me();
            JSONArray list = new JSONArray();
            for (String id : r.p("userIds").replace("[", "").replace("]", "").split(",")) {
                Store.User u = s.user(id.trim());
                if (u != null) {
                    JSONObject o = s.card(me, u);
                    list.add(o);
                }
            }
            return list;
        });
        api.route("user/updateUserBaseInfo", ApiServer.OBJ, r -> {
            Store.User u = r.me();
            boolean hadWechat = !u.p.getString("wechat").isEmpty();
            int sex = r.i("sex", 0);
            if (sex > 0 && u.p.getIntValue("sex") == 0) {
                u.p.put("sex", sex);
            }
            update(r, u.p, "nickName", "birthday", "constellation", "height", "yearIncome", "liveCityId",
                    "expectMarryTime", "wechat");
            if (r.has("birthday")) {
                u.p.put("constellation", Store.constellation(r.p("birthday")));
            }
            int reward = s.config().getIntValue("wechatRewardCoin");
            if (!hadWechat && !u.p.getString("wechat").isEmpty() && reward > 0) {
                s.addCoins(u, reward, 1, "wechat", "设置微信奖励");
            }
            return null;
        });
        api.route("user/updateUserDetailInfo", ApiServer.OBJ, r -> {
            update(r, r.me().p, "marryStatus", "hasChildren", "nation", "drinkWine", "smoke", "idCardCityId",
                    "weight", "occupation");
            return null;
        });
        api.route("user/updateMateSelection", ApiServer.OBJ, r -> {
            Store.User u = r.me();
            for (String k : Store.MATE_KEYS) {
                if (r.params.containsKey(k)) {
                    if (k.endsWith("CityId")) {
                        u.mate.put(k, "-1".equals(r.p(k)) ? "0" : r.p(k));
                    } else {
                        u.mate.put(k, Math.max(0, r.i(k, 0)));
                    }
                }
            }
            return null;
        });
        api.route("user/updateIntroduction", ApiServer.OBJ, r -> {
            Store.User u = r.me();
            if (r.params.containsKey("introduction")) {
                if (r.p("introduction").length() > 200) {
                    throw Req.err(20000, "自我介绍不能超过200字");
                }
                u.p.put("introduction", r.p("introduction"));
            }
            if (r.has("nickName")) {
                if (r.p("nickName").length() > 16) {
                    throw Req.err(20000, "昵称不能超过16字");
                }
                u.p.put("nickName", r.p("nickName"));
            }
            return null;
        });
        api.route("user/getUserWeixin", ApiServer.STR, r -> {
            Store.User me = r.me();
            Store.User u = r.has("userId") ? r.other("userId") : me;
            if (u == me) {
                return me.p.getString("wechat");
            }
            if (u.closed) {
                throw Req.err(20012, "用户已经找到心仪的对象了");
            }
            if (me.vipType() != 2) {
                throw Req.err(20014, "用户不是vip或已过期");
            }
            if (me.realName == 0) {
                throw Req.err(20004, "请先完成实名认证");
            }
            if (u.p.getString("wechat").isEmpty()) {
                throw Req.err(20016, "用户没有设置微信");
            }
            if (me.daily("weixin") >= s.config().getIntValue("weixinDailyLimit")) {
                throw Req.err(20015, "vip查看微信次数达到今日上限");
            }
            me.dailyAdd("weixin", 1);
            return u.p.getString("wechat");
        });
        api.route("userAlbum/userAlbumList", ApiServer.ARR, r -> {
            Store.User u = r.me();
            JSONArray list = new JSONArray();
            for (Store.Auth a : s.albumOf(u)) {
                JSONObject o = new JSONObject(true);
                o.put("albumId", String.valueOf(a.id));
                o.put("userId", a.userId);
                o.put("photoUrl", a.pictureUrl);
                o.put("pictureUrl", a.pictureUrl);
                o.put("url", a.pictureUrl);
                o.put("status", a.status);
                o.put("addTime", Store.time(a.addTime));
                list.add(o);
            }
            return list;
        });
        api.route("userAlbum/addUserAlbum", ApiServer.OBJ, r -> {
            Store.User u = r.me();
            List<String> urls = new ArrayList<>();
            for (String url : r.need("pictureUrl").split("\\|")) {
                if (!url.trim().isEmpty()) {
                    urls.add(url.trim());
                }
            }
            if (s.albumOf(u).size() + urls.size() > 9) {
                throw Req.err(20013, "用户相册图片数量达到上限");
            }
            for (String url : urls) {
                Store.Auth a = s.newAuth(u, 0);
                a.pictureUrl = url;
                a.status = 1;
            }
            return null;
        });
        api.route("userAlbum/deleteUserAlbum", ApiServer.OBJ, r -> {
            Store.User u = r.me();
            for (Store.Auth a : s.albumOf(u)) {
                if (String.valueOf(a.id).equals(r.p("albumId"))) {
                    s.auths.remove(a);
                    return null;
                }
            }
            throw Req.err(20004, "操作无权限");
        });

        // ---- K. coins and daily tasks ----
        api.route("user/getUserCoins", ApiServer.NUM, r -> r.me().coins);
        api.route("user/userCoinLog", ApiServer.ARR, r -> {
            Store.User u = r.me();
            long cursor = r.has("minLogId") ? Long.parseLong(r.p("minLogId")) : 0;
            JSONArray list = new JSONArray();
            for (int i = s.ledger.size() - 1; i >= 0 && list.size() < 20; i--) {
                Store.Ledger l = s.ledger.get(i);
                if (l.userId.equals(u.userId) && (cursor <= 0 || l.id < cursor)) {
                    list.add(ledgerJson(l));
                }
            }
            return list;
        });
        api.route("user/userTodayTask", ApiServer.ARR, r -> {
            Store.User u = r.me();
            JSONArray list = new JSONArray();
            JSONArray defs = s.data.getJSONArray("tasks");
            for (int i = 0; i < defs.size(); i++) {
                JSONObject def = defs.getJSONObject(i);
                int[] row = s.taskRow(u, def.getIntValue("taskType"));
                JSONObject o = new JSONObject(true);
                o.put("id", i + 1);
                o.put("userId", u.userId);
                o.put("day", Integer.parseInt(Store.today().replace("-", "")));
                o.put("taskType", def.getIntValue("taskType"));
                o.put("num", def.getIntValue("num"));
                o.put("finishNum", Math.min(row[0], def.getIntValue("num")));
                o.put("coins", def.getIntValue("coins"));
                o.put("prizeCoin", row[1]);
                o.put("addTime", Store.today() + " 00:00:00");
                o.put("updateTime", Store.time(System.currentTimeMillis()));
                list.add(o);
            }
            return list;
        });
        api.route("user/getTaskCoin", ApiServer.OBJ, r -> {
            Store.User u = r.me();
            int type = r.i("taskType", 0);
            JSONArray defs = s.data.getJSONArray("tasks");
            for (int i = 0; i < defs.size(); i++) {
                JSONObject def = defs.getJSONObject(i);
                if (def.getIntValue("taskType") == type) {
                    int[] row = s.taskRow(u, type);
                    if (row[1] > 0 || row[0] < def.getIntValue("num")) {
                        throw Req.err(20004, "任务未完成或奖励已领取");
                    }
                    row[1] = def.getIntValue("coins");
                    s.addCoins(u, row[1], 1, "task", "完成任务奖励");
                    return null;
                }
            }
            throw Req.err(20000, "参数错误");
        });

        // ---- L. invites, M. trade ----
        api.route("user/checkInviteCode", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            Store.User owner = s.byInviteCode(r.need("inviteCode"));
            if (owner == null || owner == me || owner.closed || owner.banned) {
                throw Req.err(20008, "邀请码错误");
            }
            return null;
        });
        api.route("user/getInviteUserList", ApiServer.ARR, r -> {
            Store.User me = r.me();
            long cursor = r.has("inviteId") ? Long.parseLong(r.p("inviteId")) : 0;
            int size = r.i("pageSize", 20);
            JSONArray list = new JSONArray();
            for (int i = s.invites.size() - 1; i >= 0 && list.size() < size; i--) {
                Store.Invite in = s.invites.get(i);
                if (in.fromUserId.equals(me.userId) && (cursor <= 0 || in.id < cursor)
                        && (!r.has("month") || Store.time(in.time).startsWith(r.p("month")))) {
                    Store.User to = s.user(in.toUserId);
                    JSONObject o = new JSONObject(true);
                    o.put("inviteId", String.valueOf(in.id));
                    o.put("fromUserId", in.fromUserId);
                    o.put("toUserId", in.toUserId);
                    o.put("toUserName", to.nick());
                    o.put("userName", to.nick());
                    o.put("toUserHeadPhoto", to.headPhoto);
                    o.put("headPhoto", to.headPhoto);
                    o.put("toUserVipType", to.vipType());
                    o.put("orderId", in.orderId);
                    o.put("inviteType", in.memo);
                    o.put("status", 1);
                    o.put("memo", in.memo);
                    o.put("addTime", Store.time(in.time));
                    o.put("time", Store.time(in.time));
                    list.add(o);
                }
            }
            return list;
        });
        api.route("user/myInvite", ApiServer.ARR, r -> {
            Store.User me = r.me();
            JSONArray list = new JSONArray();
            for (Store.User u : s.users.values()) {
                if (u.invitedBy.equals(me.userId)) {
                    JSONObject o = new JSONObject(true);
                    o.put("userId", u.userId);
                    o.put("headPhoto", u.headPhoto);
                    o.put("userName", u.nick());
                    o.put("level", u.levelNum);
                    o.put("phone", mask(u.mobile));
                    list.add(o);
                }
            }
            return list;
        });
        api.route("user/userInviteData", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            JSONObject o = new JSONObject(true);
            int registered = 0, checked = 0;
            JSONArray users = new JSONArray();
            for (Store.User u : s.users.values()) {
                if (u.invitedBy.equals(me.userId)) {
                    registered++;
                    boolean auth = u.realName > 0;
                    checked += auth ? 1 : 0;
                    JSONObject item = new JSONObject(true);
                    item.put("mobile", mask(u.mobile));
                    item.put("status", auth ? "已认证" : "已注册");
                    users.add(item);
                }
            }
            o.put("inviteReact", registered);
            o.put("inviteTarget", s.config().getIntValue("inviteTarget"));
            o.put("checkReact", checked);
            o.put("checkTarget", s.config().getIntValue("checkTarget"));
            o.put("userList", users);
            return o;
        });
        api.route("user/myTransfer", ApiServer.ARR, r -> {
            Store.User me = r.me();
            JSONArray list = new JSONArray();
            for (int i = s.ledger.size() - 1; i >= 0; i--) {
                Store.Ledger l = s.ledger.get(i);
                if (l.userId.equals(me.userId) && "transfer".equals(l.source)) {
                    list.add(ledgerJson(l));
                }
            }
            r.extra.put("candy", (double) me.coins);
            r.extra.put("scroll", 0);
            return list;
        });

        // ---- N. complaint, block list, feedback ----
        api.route("user/userComplaint", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            Store.User u = r.other("userId");
            if (me.realName == 0) {
                throw Req.err(20004, "请先完成实名认证");
            }
            JSONObject c = new JSONObject(true);
            c.put("id", s.nextId());
            c.put("reporterId", me.userId);
            c.put("reportedUserId", u.userId);
            c.put("reason", r.p("reason"));
            c.put("memo", r.p("memo"));
            c.put("picture", r.p("picture"));
            c.put("status", "pending");
            c.put("addTime", Store.time(System.currentTimeMillis()));
            s.complaints.add(c);
            return null;
        });
        api.route("user/addBlackList", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            Store.User u = r.other("userId");
            if (r.i("status", 1) == 1) {
                if (u != me) {
                    s.blocks.add(me.userId + "|" + u.userId);
                }
            } else {
                s.blocks.remove(me.userId + "|" + u.userId);
            }
            return null;
        });
        api.route("user/userBlackList", ApiServer.ARR, r -> {
            Store.User me = r.me();
            List<Store.User> blocked = new ArrayList<>();
            for (String b : s.blocks) {
                if (b.startsWith(me.userId + "|")) {
                    blocked.add(s.user(b.substring(b.indexOf('|') + 1)));
                }
            }
            Collections.reverse(blocked);
            return page(me, blocked, r.i("pageNum", 1), 20);
        });
        api.route("user/userFeedback", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            JSONObject f = new JSONObject(true);
            f.put("userId", me.userId);
            f.put("content", r.need("content"));
            f.put("channel", r.p("channel"));
            f.put("version", r.p("version"));
            f.put("addTime", Store.time(System.currentTimeMillis()));
            s.feedbacks.add(f);
            return null;
        });

        // ---- O. config, version, upload token ----
        api.route("user/getConfig", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            if (r.has("longitude")) {
                me.longitude = r.p("longitude");
                me.latitude = r.p("latitude");
            }
            if (r.has("clientInfo")) {
                me.clientInfo = r.p("clientInfo");
            }
            JSONObject o = new JSONObject(true);
            for (String k : s.config().keySet()) {
                Object v = s.config().get(k);
                o.put(k, v instanceof String ? s.hosted((String) v) : v);
            }
            o.put("powerOn", s.powerOn(me));
            o.put("inviteUrl", s.hosted(s.config().getString("inviteUrl")) + me.inviteCode);
            o.put("userPolicyUrl", s.host() + "/html/userPolicy.html");
            o.put("privacyPolicyUrl", s.host() + "/html/privacyPolicy.html");
            int claimable = 0;
            JSONArray defs = s.data.getJSONArray("tasks");
            for (int i = 0; i < defs.size(); i++) {
                int[] row = s.taskRow(me, defs.getJSONObject(i).getIntValue("taskType"));
                if (row[1] == 0 && row[0] >= defs.getJSONObject(i).getIntValue("num")) {
                    claimable++;
                }
            }
            o.put("todayTaskNum", claimable);
            // the names some screens read the same values under
            o.put("viewCoinCost", o.get("exchangeMatchUserCoin"));
            o.put("systemUserId", o.get("customerUserId"));
            o.put("serviceUserId", o.get("customerUserId"));
            o.put("customerServiceId", o.get("customerUserId"));
            o.put("matchmakerId", o.get("matchMakerUserId"));
            o.put("antiFraudGuideUrl", o.get("cheatGuideUrl"));
            o.put("inviteBgUrl", o.get("userInvitePicture"));
            o.put("serviceWeChat", o.get("serviceWechat"));
            o.put("authUserCount", o.get("authUserNum"));
            o.put("featureSwitch", o.get("switches"));
            o.put("features", o.get("switches"));
            o.put("featureFlags", o.get("switches"));
            JSONArray pops = new JSONArray();
            JSONArray popList = s.config().getJSONArray("popList");
            for (int i = 0; popList != null && i < popList.size(); i++) {
                JSONObject pop = popList.getJSONObject(i).clone();
                pop.put("type", pop.get("popType"));
                pop.put("picture", s.hosted(pop.getString("picture")));
                pop.put("url", s.hosted(pop.getString("url")));
                pops.add(pop);
            }
            o.put("popList", pops);
            o.put("activityList", pops);
            return o;
        });
        api.route("version/getVersion", ApiServer.OBJ, r -> {
            JSONObject v = s.data.getJSONObject("version");
            JSONObject o = new JSONObject(true);
            for (String k : v.keySet()) {
                o.put(k, v.get(k) instanceof String ? s.hosted(v.getString(k)) : v.get(k));
            }
            return o;
        });
        api.route("base/getQiniuToken", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            long deadline = System.currentTimeMillis() / 1000 + 3600;
            JSONObject o = new JSONObject(true);
            o.put("token", s.uploadToken(me, deadline));
            o.put("expiredTimeStamp", deadline);
            o.put("domainName", s.host() + "/files");
            o.put("uploadUrl", s.host() + "/upload");
            o.put("upHost", s.host().substring("http://".length()));
            return o;
        });
    }

    /** Partial update: only the keys sent (and not empty) change. */
    private static void update(Req r, JSONObject profile, String... keys) {
        for (String k : keys) {
            if (!r.has(k)) {
                continue;
            }
            if (profile.get(k) instanceof Integer) {
                int v = r.i(k, 0);
                if (v > 0) {
                    profile.put(k, v);
                }
            } else {
                profile.put(k, r.p(k));
            }
        }
    }

    static String mask(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    private static JSONObject ledgerJson(Store.Ledger l) {
        JSONObject o = new JSONObject(true);
        o.put("logId", String.valueOf(l.id));
        o.put("userId", l.userId);
        o.put("amount", l.amount);
        o.put("coin", l.balance);
        o.put("memo", l.memo);
        o.put("source", l.source);
        o.put("actType", l.actType);
        o.put("status", 1);
        o.put("addTime", Store.time(l.time));
        return o;
    }

    /** A 1-based page of user cards. */
    JSONArray page(Store.User viewer, List<Store.User> users, int pageNum, int pageSize) {
        JSONArray list = new JSONArray();
        for (int i = Math.max(0, pageNum - 1) * pageSize; i < users.size() && list.size() < pageSize; i++) {
            list.add(s.card(viewer, users.get(i)));
        }
        return list;
    }
}
