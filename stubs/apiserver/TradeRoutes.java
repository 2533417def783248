/*
 * Part of the local replacement of the app's backend (see ApiServer): gifts, the IM token, the message
 * log and the IM relay, system notices, certifications and real-name records, products and orders.
 * Orders stay unpaid and certifications pending: only a test's call on ApiServer changes them.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TradeRoutes {

    private final Store s;

    TradeRoutes(Store store) {
        s = store;
    }

    static JSONObject logMessage(Store s, Store.User from, Store.User to, int type, String message, long duration) {
        JSONObject m = new JSONObject(true);
        m.put("id", s.nextId());
        m.put("fromUserId", from.userId);
        m.put("toUserId", to.userId);
        m.put("messageType", type);
        m.put("message", message);
        m.put("duration", duration);
        m.put("addTime", Store.time(System.currentTimeMillis()));
        s.messageLog.add(m);
        s.task(from, 3, 1);
        return m;
    }

    static Store.ImMessage relay(Store s, Store.User from, String targetId, int conversationType, String objectName,
                                 String content) {
        Store.ImMessage m = new Store.ImMessage();
        m.seq = s.imMessages.size() + 1;
        m.uid = s.randomHex(12);
        m.senderUserId = from.userId;
        m.targetId = targetId;
        m.conversationType = conversationType;
        m.objectName = objectName;
        m.content = content;
        m.sentTime = System.currentTimeMillis();
        s.imMessages.add(m);
        return m;
    }

    private Store.User imUser(Req r) {
        Store.User u = s.user(s.rcTokens.get(r.p("token")));
        if (u == null || u.closed) {
            throw Req.err(10003, "IM token 无效");
        }
        return u;
    }

    private JSONObject noticeJson(Store.User me, Store.Notice n) {
        JSONObject o = new JSONObject(true);
        boolean isNew = !s.noticeReads.contains(n.id + "|" + me.userId);
        o.put("noticeId", String.valueOf(n.id));
        o.put("messageType", n.messageType);
        o.put("message", n.message);
        o.put("content", n.message);
        o.put("audioUrl", n.audioUrl);
        o.put("pictureUrl", n.pictureUrl);
        o.put("videoUrl", n.videoUrl);
        o.put("addTime", Store.time(n.time));
        o.put("time", Store.time(n.time));
        o.put("isNew", isNew ? 1 : 0);
        return o;
    }

    private List<Store.Notice> noticesOf(Store.User me) {
        List<Store.Notice> list = new ArrayList<>();
        for (Store.Notice n : s.notices) {
            if (n.userId == null || n.userId.equals(me.userId)) {
                list.add(n);
            }
        }
        return list;
    }

    private JSONObject productJson(JSONObject p) {
        JSONObject o = p.clone();
        for (String k : new String[]{"price", "originalPrice", "coinPrice"}) {
            if (!o.containsKey(k)) {
                o.put(k, 0);
            }
        }
        return o;
    }

    private JSONObject order(Req r, Store.User me, JSONObject product, int wantedType) {
        if (product == null || product.getIntValue("productType") != wantedType || product.getIntValue("status") != 1) {
            throw Req.err(20000, "商品不存在");
        }
        Store.Order o = new Store.Order();
        o.orderId = Store.today().replace("-", "") + s.randomDigits(10);
        o.userId = me.userId;
        o.productId = product.getIntValue("productId");
        o.productType = wantedType;
        o.payChannel = r.i("payChannel", 2);
        o.amount = product.getDoubleValue("price");
        o.inviteCode = "";
        if (r.has("inviteCode") && wantedType != 3) {
            Store.User owner = s.byInviteCode(r.p("inviteCode"));
            if (owner == null || owner == me) {
                throw Req.err(20008, "邀请码错误");
            }
            o.inviteCode = owner.inviteCode;
            double discount = s.config().getDoubleValue("inviteDiscount");
            o.amount = Math.round(o.amount * (discount > 0 ? discount : 1) * 100) / 100.0;
        }
        o.time = System.currentTimeMillis();
        s.orders.put(o.orderId, o);
        // there is no merchant account here: the pay request carries the order, and the pay services
        // answer unpaid; the order stays CREATED
        JSONObject d = new JSONObject(true);
        d.put("orderId", o.orderId);
        d.put("appId", "");
        d.put("partnerId", "");
        // The prepay ID here is the order ID itself, and appId, partnerId and every signature
        // field are empty. A real app pay request instead needs a prepay ID issued by the pay
        // service and fields signed with a merchant key, so no pay client can complete an order
        // started from this response.
        d.put("prepayId", o.orderId);
        d.put("package", "Sign=WXPay");
        d.put("nonceStr", s.randomHex(8));
        d.put("timeStamp", String.valueOf(o.time / 1000));
        d.put("paySign", "");
        d.put("sign", "");
        d.put("signType", "");
        // payParam is only a bare query of order number, amount and product name, with no app ID,
        // method or signature. A real pay order string carries these, so a pay service could not
        // verify or accept this one.
        String payParam = "out_trade_no=" + o.orderId + "&total_amount=" + o.amount + "&subject="
                + product.getString("productName");
        d.put("payParam", payParam);
        d.put("orderString", payParam);
        return d;
    }

    void register(ApiServer api) {
        // ---- G. gifts ----
        api.route("gift/giftList", ApiServer.ARR, r -> {
            List<JSONObject> gifts = new ArrayList<>();
            JSONArray all = s.data.getJSONArray("gifts");
            for (int i = 0; i < all.size(); i++) {
                if (all.getJSONObject(i).getIntValue("status") == 1) {
                    gifts.add(s.giftJson(all.getJSONObject(i)));
                }
            }
            gifts.sort((a, b) -> Integer.compare(a.getIntValue("orderNum"), b.getIntValue("orderNum")));
            return new JSONArray(new ArrayList<Object>(gifts));
        });
        api.route("gift/sendGift", ApiServer.NUM, r -> {
            Store.User me = r.me();
            Store.User to = r.other("toUserId");
            JSONObject gift = s.gift(r.i("giftId", -1));
            if (gift == null) {
                throw Req.err(20000, "礼物不存在");
            }
            if (to == me || s.blocked(me, to)) {
                throw Req.err(20004, "操作无权限");
            }
            if (to.closed) {
                throw Req.err(20012, "用户已经找到心仪的对象了");
            }
            s.needPower(me, "sendGift");
            int coin = gift.getIntValue("coin");
            s.addCoins(me, -coin, 2, "gift", "赠送礼物 " + gift.getString("giftName"));
            s.giftSends.add(new String[]{me.userId, to.userId, gift.getString("giftId"), String.valueOf(coin),
                    String.valueOf(System.currentTimeMillis())});
            to.charm += coin;
            s.task(me, 4, 1);
            return (double) coin;
        });
        api.route("gift/giftRank", ApiServer.OBJ, r -> {
            Store.User u = r.other("userId");
            Map<String, Integer> bySender = new LinkedHashMap<>();
            int total = 0;
            for (String[] g : s.giftSends) {
                if (g[1].equals(u.userId)) {
                    int coin = Integer.parseInt(g[3]);
                    bySender.put(g[0], (bySender.containsKey(g[0]) ? bySender.get(g[0]) : 0) + coin);
                    total += coin;
                }
            }
            List<Map.Entry<String, Integer>> ranked = new ArrayList<>(bySender.entrySet());
            ranked.sort((a, b) -> b.getValue() - a.getValue());
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Integer> e : ranked) {
                Store.User from = s.user(e.getKey());
                JSONObject o = new JSONObject(true);
                o.put("fromUserId", from.userId);
                o.put("fromUserName", from.nick());
                o.put("fromUserHead", from.headPhoto);
                o.put("coin", e.getValue());
                list.add(o);
            }
            JSONObject o = new JSONObject(true);
            o.put("userCount", bySender.size());
            o.put("totalCoin", total);
            o.put("giftRankList", list);
            return o;
        });

        // ---- H. IM token, message log, chat gate, system notices ----
        api.route("message/getRcToken", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            String token = null;
            for (Map.Entry<String, String> e : s.rcTokens.entrySet()) {
                if (e.getValue().equals(me.userId)) {
                    token = e.getKey();
                }
            }
            if (token == null) {
                token = "rc" + s.randomHex(16);
                s.rcTokens.put(token, me.userId);
            }
            JSONObject o = new JSONObject(true);
            o.put("token", token);
            o.put("userId", me.userId);
            return o;
        });
        api.route("message/sendMessage", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            Store.User to = r.other("toUserId");
            long duration = r.has("duration") ? Long.parseLong(r.p("duration")) : 0;
            logMessage(s, me, to, r.i("messageType", 0), r.p("message"), duration);
            return null;
        });
        api.route("message/getUserMsgStatus", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            Store.User u = r.other("userId");
            JSONObject o = new JSONObject(true);
            String service = s.config().getString("customerUserId"), matchmaker = s.config().getString("matchMakerUserId");
            boolean staff = u.userId.equals(service) || u.userId.equals(matchmaker);
            if (!staff && me.headStatus != 1 && s.config().getBooleanValue("chatNeedHeadPhoto")) {
                throw Req.err(10002, "请您先上传真实清晰的头像并通过审核才能继续操作！");
            }
            Set<String> talkedTo = new LinkedHashSet<>();
            for (JSONObject m : s.messageLog) {
                if (m.getString("fromUserId").equals(me.userId)) {
                    talkedTo.add(m.getString("toUserId"));
                }
            }
            int msgStatus = 0;
            String msg = "";
            if (!staff && me.realName == 0 && !talkedTo.contains(u.userId)
                    && talkedTo.size() >= s.config().getIntValue("maxAuthUserMessageCount")) {
                msgStatus = 1;
                msg = "未实名认证的用户最多与" + s.config().getIntValue("maxAuthUserMessageCount") + "位用户聊天，请先完成实名认证";
            } else if (!staff && me.vipType() != 2 && s.config().getBooleanValue("chatNeedVip")) {
                msgStatus = 2;
                msg = "开通VIP会员后才能聊天";
            }
            int isBlack = staff ? 0 : s.blocks.contains(me.userId + "|" + u.userId) ? 1
                    : s.blocks.contains(u.userId + "|" + me.userId) ? 2 : 0;
            o.put("msgStatus", msgStatus);
            o.put("complaintStatus", !staff && u.banned ? 1 : 0);
            o.put("isBlack", isBlack);
            o.put("matchScore", s.matchScore(me, u));
            o.put("msg", isBlack == 1 ? "您已将对方拉黑" : isBlack == 2 ? "对方已将您拉黑" : msg);
            return o;
        });
        api.route("user/getNewNotice", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            List<Store.Notice> list = noticesOf(me);
            int unread = 0;
            for (Store.Notice n : list) {
                unread += s.noticeReads.contains(n.id + "|" + me.userId) ? 0 : 1;
            }
            JSONObject o = list.isEmpty() ? new JSONObject(true) : noticeJson(me, list.get(list.size() - 1));
            o.put("newNum", unread);
            o.put("unreadCount", unread);
            return o;
        });
        api.route("user/getNoticeList", ApiServer.ARR, r -> {
            Store.User me = r.me();
            long cursor = r.has("noticeId") ? Long.parseLong(r.p("noticeId")) : 0;
            int size = r.i("pageSize", 20);
            List<Store.Notice> all = noticesOf(me);
            JSONArray list = new JSONArray();
            for (int i = all.size() - 1; i >= 0 && list.size() < size; i--) {
                Store.Notice n = all.get(i);
                if (cursor <= 0 || n.id < cursor) {
                    list.add(noticeJson(me, n));
                    s.noticeReads.add(n.id + "|" + me.userId);
                }
            }
            return list;
        });

        // ---- the IM relay of the chat client in stubs/ ----
        api.route("im/connect", ApiServer.OBJ, r -> {
            JSONObject o = new JSONObject(true);
            o.put("userId", imUser(r).userId);
            return o;
        });
        api.route("im/send", ApiServer.OBJ, r -> {
            Store.User me = imUser(r);
            Store.User to = r.other("targetId");
            if (s.blocked(me, to)) {
                throw Req.err(20004, "对方已将您拉黑");
            }
            Store.ImMessage m = relay(s, me, to.userId, r.i("conversationType", 1), r.need("objectName"), r.p("content"));
            JSONObject o = new JSONObject(true);
            o.put("uid", m.uid);
            o.put("sentTime", m.sentTime);
            o.put("senderUserId", m.senderUserId);
            return o;
        });
        api.route("im/fetch", ApiServer.ARR, r -> {
            Store.User me = imUser(r);
            long since = r.has("since") ? Long.parseLong(r.p("since")) : 0;
            JSONArray list = new JSONArray();
            for (Store.ImMessage m : s.imMessages) {
                if (m.seq > since && m.targetId.equals(me.userId)) {
                    JSONObject o = new JSONObject(true);
                    o.put("seq", m.seq);
                    o.put("uid", m.uid);
                    o.put("senderUserId", m.senderUserId);
                    o.put("targetId", m.targetId);
                    o.put("conversationType", m.conversationType);
                    o.put("objectName", m.objectName);
                    o.put("content", m.content);
                    o.put("sentTime", m.sentTime);
                    list.add(o);
                }
            }
            return list;
        });

        // ---- I. head photo, certificates, real name ----
        api.route("user/headPhotoAuthentication", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            Store.Auth a = s.latestAuth(me, 7);
            if (a == null || a.status != 0) {
                a = s.newAuth(me, 7);
            }
            a.pictureUrl = r.need("pictureUrl");
            a.status = 0;
            a.updateTime = System.currentTimeMillis();
            return null;
        });
        api.route("user/userAuthenticationStatus", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            Store.Auth a = s.latestAuth(me, r.i("authenticationType", 7));
            return a == null ? new JSONObject() : s.authJson(a, true);
        });
        api.route("user/userAuthentication", ApiServer.ARR, r -> {
            Store.User me = r.me();
            JSONArray list = new JSONArray();
            for (int type : new int[]{1, 2, 3, 4, 5, 7}) {
                Store.Auth a = s.latestAuth(me, type);
                if (a != null) {
                    list.add(s.authJson(a, true));
                }
            }
            return list;
        });
        api.route("user/addAuthentication", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            int type = r.i("authType", 0);
            if (me.realName == 0) {
                throw Req.err(20004, "请先完成实名认证");
            }
            if (type < 2 || type > 5) {
                throw Req.err(20000, "参数错误");
            }
            Store.Auth a = s.latestAuth(me, type);
            if (a != null && a.status == 1) {
                throw Req.err(20004, "已认证");
            }
            if (a == null || a.status != 0) {
                a = s.newAuth(me, type);
            }
            a.pictureUrl = r.need("pictureUrl");
            a.carBrand = r.p("carBrand");
            a.school = r.p("school");
            a.education = r.i("education", 0);
            a.houseCityId = r.p("houseCityId");
            a.updateTime = System.currentTimeMillis();
            return null;
        });
        api.route("realAuth/certifyInitialize", ApiServer.STR, r -> {
            Store.User me = r.me();
            String name = r.p("certName"), no = r.p("certNo").toUpperCase();
            Store.Auth id = s.latestAuth(me, 1);
            if (!r.has("certNo") && id != null) {
                name = id.fullName;
                no = id.idCardNo;
            }
            if (name.isEmpty() || !validIdNumber(no)) {
                throw Req.err(20022, "您的名字和身份证号错误");
            }
            for (Store.Certify c : s.certifies.values()) {
                if (c.certNo.equals(no) && !c.userId.equals(me.userId) && "passed".equals(c.status)) {
                    throw Req.err(20021, "身份证已被使用");
                }
            }
            if (me.daily("certify") >= s.config().getIntValue("certifyDailyLimit")) {
                throw Req.err(20019, "当天身份证实名认证次数超过次数");
            }
            me.dailyAdd("certify", 1);
            Store.Certify c = new Store.Certify();
            c.certifyId = s.randomHex(16);
            c.userId = me.userId;
            c.certName = name;
            c.certNo = no;
            c.time = System.currentTimeMillis();
            s.certifies.put(c.certifyId, c);
            return c.certifyId;
        });
        api.route("realAuth/certifyOpen", ApiServer.STR, r -> {
            Store.Certify c = certify(r);
            if ("init".equals(c.status)) {
                c.status = "opened";
            }
            return s.host() + "/certify/" + c.certifyId;
        });
        api.route("realAuth/certifyOpenQuery", ApiServer.STR, r -> {
            Store.Certify c = certify(r);
            if (!"passed".equals(c.status)) {
                throw Req.err(20020, "实名认证未通过，请重试");
            }
            return c.status;
        });

        // ---- J. products and orders ----
        api.route("product/productList", ApiServer.ARR, r -> {
            int type = r.i("productType", 0);
            JSONArray all = s.data.getJSONArray("products");
            JSONArray list = new JSONArray();
            for (int i = 0; i < all.size(); i++) {
                JSONObject p = all.getJSONObject(i);
                if (p.getIntValue("productType") == type && p.getIntValue("status") == 1) {
                    list.add(productJson(p));
                }
            }
            return list;
        });
        api.route("product/coinProductList", ApiServer.ARR, r -> {
            r.me();
            JSONArray all = s.data.getJSONArray("coinProducts");
            JSONArray list = new JSONArray();
            for (int i = 0; i < all.size(); i++) {
                if (all.getJSONObject(i).getIntValue("status") == 1) {
                    list.add(productJson(all.getJSONObject(i)));
                }
            }
            return list;
        });
        api.route("product/vipOrder", ApiServer.OBJ, r -> order(r, r.me(), s.product(r.i("productId", -1)), 2));
        api.route("product/coinOrder", ApiServer.OBJ, r -> order(r, r.me(), s.product(r.i("productId", -1)), 3));
        api.route("product/indexTopOrder", ApiServer.OBJ, r -> order(r, r.me(), s.product(r.i("productId", -1)), 4));
        api.route("product/authOrder", ApiServer.OBJ, r -> {
            JSONObject product = null;
            JSONArray all = s.data.getJSONArray("products");
            for (int i = 0; i < all.size() && product == null; i++) {
                JSONObject p = all.getJSONObject(i);
                if (p.getIntValue("productType") == 1 && p.getIntValue("status") == 1) {
                    product = p;
                }
            }
            return order(r, r.me(), product, 1);
        });
        api.route("product/orderPayInfo", ApiServer.NUM, r -> {
            Store.User me = r.me();
            Store.Order o = s.orders.get(r.need("orderId"));
            if (o == null || !o.userId.equals(me.userId)) {
                throw Req.err(20004, "操作无权限");
            }
            return "PAID".equals(o.status) ? 1 : 0;
        });
        api.route("product/coinChangeOrder", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            JSONObject product = null;
            JSONArray all = s.data.getJSONArray("coinProducts");
            for (int i = 0; i < all.size(); i++) {
                if (all.getJSONObject(i).getIntValue("productId") == r.i("productId", -1)) {
                    product = all.getJSONObject(i);
                }
            }
            if (product == null || product.getIntValue("status") != 1) {
                throw Req.err(20000, "商品不存在");
            }
            if (product.getIntValue("productType") == 2 && me.realName == 0) {
                throw Req.err(20004, "请先完成实名认证");
            }
            s.addCoins(me, -product.getIntValue("coinPrice"), 2, "exchange", "兑换" + product.getString("productName"));
            s.fulfil(me, product);
            return null;
        });
    }

    private Store.Certify certify(Req r) {
        Store.User me = r.me();
        Store.Certify c = s.certifies.get(r.need("certifyId"));
        if (c == null || !c.userId.equals(me.userId)) {
            throw Req.err(20004, "操作无权限");
        }
        return c;
    }

    /** An 18-character resident ID number with its check character. */
    static boolean validIdNumber(String no) {
        if (!no.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (no.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == no.charAt(17);
    }
}
