/*
 * Part of the local replacement of the app's backend (see ApiServer): recommendations, swipe matching,
 * say-hi, index-top days, likes and visits, dynamics with their reviews and notices, and articles.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Answers the social endpoints from the shared Store. register binds each route name to a handler,
 * which usually resolves the caller with Req.me, reads or changes the Store's lists in place, and
 * returns JSON, a number or null, or throws Req.err to refuse. Candidate users pinned for today
 * come ahead of the rest and are turned into paged cards. Like, visit, dynamic, review, notice and
 * article lists run newest first and page by a cursor: a userId for like and visit lists, a
 * strictly smaller numeric id elsewhere. Listing likes, visits or notices marks them seen, and the
 * count endpoints read that flag. Deleted dynamics and reviews are flagged rather than removed,
 * and lookups by id skip them.
 */
class SocialRoutes {

    private final Store s;

    SocialRoutes(Store store) {
        s = store;
    }

    /** Users {@code viewer} may see, opposite sex first-class: pinned-for-today users lead. */
    private List<Store.User> candidates(Store.User viewer, boolean vipOnly) {
        List<Store.User> pinned = new ArrayList<>(), rest = new ArrayList<>();
        for (Store.User u : s.users.values()) {
            if (s.listable(viewer, u) && s.oppositeSex(viewer, u) && (!vipOnly || u.vipType() == 2)) {
                (u.topDates.contains(Store.today()) ? pinned : rest).add(u);
            }
        }
        pinned.addAll(rest);
        return pinned;
    }

    private JSONArray cards(Store.User viewer, List<Store.User> users, int from, int max) {
        JSONArray list = new JSONArray();
        for (int i = Math.max(0, from); i < users.size() && list.size() < max; i++) {
            list.add(s.card(viewer, users.get(i)));
        }
        return list;
    }

    private static Set<String> ids(String joined) {
        return new HashSet<>(Arrays.asList(joined.replace("[", "").replace("]", "").replace(" ", "").split(",")));
    }

    /** Creates the like if new; true when it was created. */
    private boolean like(Store.User me, Store.User u) {
        if (u == me) {
            throw Req.err(20004, "操作无权限");
        }
        if (u.closed) {
            throw Req.err(20012, "用户已经找到心仪的对象了");
        }
        if (s.likes(me, u)) {
            return false;
        }
        Store.Like l = new Store.Like();
        l.from = me.userId;
        l.to = u.userId;
        l.time = System.currentTimeMillis();
        s.likes.add(l);
        s.task(me, 2, 1);
        return true;
    }

    /** A like list page after the card whose userId is {@code maxId}. */
    private JSONArray afterCursor(Store.User me, List<Store.User> users, String maxId) {
        int from = 0;
        if (!maxId.isEmpty() && !"0".equals(maxId)) {
            from = users.size();
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).userId.equals(maxId)) {
                    from = i + 1;
                }
            }
        }
        return cards(me, users, from, 20);
    }

    void register(ApiServer api) {
        // ---- C. recommendations, swipe, say-hi, index-top ----
        api.route("user/suggestUser", ApiServer.ARR, r -> {
            Store.User me = r.me();
            int size = r.i("pageSize", 20);
            return cards(me, candidates(me, r.i("userType", 0) == 1), (r.i("pageNum", 1) - 1) * size, size);
        });
        api.route("user/suggestUserNoLogin", ApiServer.ARR, r -> cards(null, candidates(null, false), 0, 20));
        api.route("user/topUserList", ApiServer.ARR, r -> {
            Store.User me = r.me();
            List<Store.User> pinned = new ArrayList<>();
            for (Store.User u : candidates(me, false)) {
                if (u.topDates.contains(Store.today())) {
                    pinned.add(u);
                }
            }
            return cards(me, pinned, 0, 20);
        });
        api.route("user/matchUserList", ApiServer.ARR, r -> {
            Store.User me = r.me();
            boolean vip = me.vipType() == 2;
            int quota = s.config().getIntValue("dailyMatchCount") + me.daily("matchUnlocked");
            int left = vip ? 999 : Math.max(0, quota - me.daily("matchShown"));
            if (left == 0) {
                Calendar midnight = Calendar.getInstance();
                midnight.add(Calendar.DAY_OF_MONTH, 1);
                midnight.set(Calendar.HOUR_OF_DAY, 0);
                midnight.set(Calendar.MINUTE, 0);
                midnight.set(Calendar.SECOND, 0);
                r.extra.put("leftCount", 0);
                r.extra.put("leftTime", (int) ((midnight.getTimeInMillis() - System.currentTimeMillis()) / 1000));
                return new JSONArray();
            }
            Set<String> shown = ids(r.p("userIds"));
            List<Store.User> list = new ArrayList<>();
            for (Store.User u : candidates(me, false)) {
                if (!shown.contains(u.userId) && !s.likes(me, u)) {
                    list.add(u);
                }
            }
            JSONArray page = cards(me, list, 0, Math.min(left, 10));
            if (!vip) {
                me.dailyAdd("matchShown", page.size());
            }
            r.extra.put("leftCount", vip ? left : left - page.size());
            r.extra.put("leftTime", 0);
            return page;
        });
        api.route("user/exchangeMatchUser", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            int cost = s.config().getIntValue("exchangeMatchUserCoin");
            s.addCoins(me, -cost, 2, "unlock", "解锁更多用户");
            me.dailyAdd("matchUnlocked", s.config().getIntValue("dailyMatchCount"));
            return null;
        });
        api.route("user/userIndexTopDate", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            JSONObject o = new JSONObject(true);
            o.put("leftDays", me.topLeftDays);
            o.put("setDays", new JSONArray(new ArrayList<Object>(me.topDates)));
            return o;
        });
        api.route("user/userIndexTop", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            List<String> dates = new ArrayList<>();
            for (String d : r.need("topDate").split(",")) {
                d = d.trim();
                if (!d.matches("\\d{4}-\\d{2}-\\d{2}") || d.compareTo(Store.today()) < 0 || me.topDates.contains(d)
                        || dates.contains(d)) {
                    throw Req.err(20000, "日期错误: " + d);
                }
                dates.add(d);
            }
            if (dates.size() > me.topLeftDays) {
                throw Req.err(20004, "剩余置顶天数不足");
            }
            me.topDates.addAll(dates);
            me.topLeftDays -= dates.size();
            return null;
        });
        api.route("user/sayHello", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            s.needPower(me, "sayHello");
            for (Store.User u : candidates(me, false).subList(0, Math.min(6, candidates(me, false).size()))) {
                greet(me, u, r.need("message"));
            }
            return null;
        });
        api.route("user/sayHelloUser", ApiServer.ARR, r -> {
            Store.User me = r.me();
            List<Store.User> list = new ArrayList<>();
            long since = System.currentTimeMillis() - 24 * 3600 * 1000L;
            for (Store.User u : candidates(me, false)) {
                boolean greeted = false;
                for (String[] g : s.greetings) {
                    greeted |= g[0].equals(me.userId) && g[1].equals(u.userId) && Long.parseLong(g[3]) > since;
                }
                if (!greeted) {
                    list.add(u);
                }
            }
            return cards(me, list, 0, 9);
        });
        api.route("user/sayHelloNew", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            s.needPower(me, "sayHello");
            String message = r.need("message");
            for (String id : ids(r.need("userIds"))) {
                Store.User u = s.user(id);
                if (u != null && u != me && !u.closed && !s.blocked(me, u)) {
                    greet(me, u, message);
                }
            }
            return null;
        });

        // ---- D. likes and visits ----
        api.route("userLike/userLike", ApiServer.NUM, r -> {
            Store.User me = r.me();
            Store.User u = r.other("userId");
            s.needPower(me, "likeUser");
            if (like(me, u)) {
                return 1;
            }
            for (Store.Like l : s.likes) {
                if (l.from.equals(me.userId) && l.to.equals(u.userId)) {
                    s.likes.remove(l);
                    break;
                }
            }
            return 0;
        });
        api.route("userLike/slideUserLike", ApiServer.NUM, r -> {
            Store.User me = r.me();
            Store.User u = r.other("userId");
            s.needPower(me, "likeUser");
            like(me, u);
            return s.likes(u, me) ? 2 : 1;
        });
        api.route("userLike/userLook", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            Store.User u = r.other("userId");
            if (u == me) {
                return null;
            }
            for (Store.Visit v : s.visits) {
                if (v.visitor.equals(me.userId) && v.visited.equals(u.userId) && v.day.equals(Store.today())) {
                    v.time = System.currentTimeMillis();
                    return null;
                }
            }
            Store.Visit v = new Store.Visit();
            v.visitor = me.userId;
            v.visited = u.userId;
            v.day = Store.today();
            v.time = System.currentTimeMillis();
            s.visits.add(v);
            return null;
        });
        api.route("userLike/likeMeList", ApiServer.ARR, r -> {
            Store.User me = r.me();
            List<Store.User> list = new ArrayList<>();
            for (int i = s.likes.size() - 1; i >= 0; i--) {
                Store.Like l = s.likes.get(i);
                if (l.to.equals(me.userId) && s.listable(me, s.user(l.from))) {
                    l.seen = true;
                    list.add(s.user(l.from));
                }
            }
            return afterCursor(me, list, r.p("maxId"));
        });
        api.route("userLike/myLikeList", ApiServer.ARR, r -> {
            Store.User me = r.me();
            List<Store.User> list = new ArrayList<>();
            for (int i = s.likes.size() - 1; i >= 0; i--) {
                Store.Like l = s.likes.get(i);
                if (l.from.equals(me.userId) && s.listable(me, s.user(l.to))) {
                    list.add(s.user(l.to));
                }
            }
            return afterCursor(me, list, r.p("maxId"));
        });
        api.route("userLike/lookMeList", ApiServer.ARR, r -> {
            Store.User me = r.me();
            List<Store.User> list = new ArrayList<>();
            List<Store.Visit> newest = new ArrayList<>(s.visits);
            newest.sort((a, b) -> Long.compare(b.time, a.time));
            for (Store.Visit v : newest) {
                Store.User u = s.user(v.visitor);
                if (v.visited.equals(me.userId) && s.listable(me, u)) {
                    v.seen = true;
                    if (!list.contains(u)) {
                        list.add(u);
                    }
                }
            }
            return afterCursor(me, list, r.p("maxId"));
        });
        api.route("userLike/likeUserCount", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            int mine = 0, newLikes = 0, newVisits = 0;
            for (Store.Like l : s.likes) {
                if (l.to.equals(me.userId)) {
                    newLikes += l.seen ? 0 : 1;
                }
                // the app shows likeMeCount on its my-like tab
                mine += l.from.equals(me.userId) ? 1 : 0;
            }
            for (Store.Visit v : s.visits) {
                newVisits += v.visited.equals(me.userId) && !v.seen ? 1 : 0;
            }
            JSONObject o = new JSONObject(true);
            o.put("likeMeCount", mine);
            o.put("likeMeNewCount", newLikes);
            o.put("lookMeNewCount", newVisits);
            return o;
        });

        // ---- E. dynamics ----
        api.route("dynamic/userDynamic", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            s.needPower(me, "pubDynamic");
            Store.Dynamic d = new Store.Dynamic();
            d.id = s.nextId();
            d.userId = me.userId;
            d.type = r.i("dynamicType", 1);
            d.isPublic = r.i("isPublic", 1);
            d.text = r.p("text");
            d.picture = r.p("picture");
            d.video = r.p("video");
            d.audio = r.p("audio");
            d.duration = r.has("duration") ? Long.parseLong(r.p("duration")) : 0;
            d.position = r.p("position");
            d.time = System.currentTimeMillis();
            if (d.text.isEmpty() && d.picture.isEmpty() && d.audio.isEmpty() && d.video.isEmpty()) {
                throw Req.err(20000, "内容不能为空");
            }
            if (d.picture.split("\\|").length > 9) {
                throw Req.err(20000, "最多9张图片");
            }
            s.dynamics.add(d);
            s.task(me, 5, 1);
            return null;
        });
        api.route("dynamic/userDynamicList", ApiServer.ARR, r -> feed(r, r.me(), null, false));
        api.route("dynamic/likeUserDynamicList", ApiServer.ARR, r -> feed(r, r.me(), null, true));
        api.route("dynamic/myDynamicList", ApiServer.ARR, r -> {
            Store.User me = r.me();
            Store.User owner = r.has("userId") ? r.other("userId") : me;
            int count = 0;
            for (Store.Dynamic d : s.dynamics) {
                count += !d.deleted && d.userId.equals(owner.userId) && (owner == me || d.isPublic == 1) ? 1 : 0;
            }
            r.extra.put("count", count);
            return feed(r, me, owner, false);
        });
        api.route("dynamic/deleteUserDynamic", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            Store.Dynamic d = dynamic(r.need("id"));
            if (!d.userId.equals(me.userId)) {
                throw Req.err(20004, "操作无权限");
            }
            d.deleted = true;
            for (Store.Review rv : s.reviewsOf("dynamic", String.valueOf(d.id))) {
                rv.deleted = true;
            }
            s.dynNotices.removeIf(n -> n.dynamicId.equals(String.valueOf(d.id)));
            return null;
        });
        api.route("dynamic/dynamicPraise", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            Store.Dynamic d = dynamic(r.need("dynamicId"));
            if (r.i("status", 1) == 1) {
                s.needPower(me, "zanDynamic");
                d.praises.add(me.userId);
            } else {
                d.praises.remove(me.userId);
            }
            return null;
        });
        api.route("dynamic/dynamicReview", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            Store.Dynamic d = dynamic(r.need("dynamicId"));
            s.needPower(me, "reviewDynamic");
            if (s.blocked(me, s.user(d.userId))) {
                throw Req.err(20004, "操作无权限");
            }
            Store.Review rv = review(me, "dynamic", String.valueOf(d.id), r);
            notice(d, me, d.userId, rv.content);
            if (!rv.replyUserId.isEmpty() && !rv.replyUserId.equals(d.userId)) {
                notice(d, me, rv.replyUserId, rv.content);
            }
            return s.reviewJson(rv);
        });
        api.route("dynamic/dynamicReviewList", ApiServer.ARR, r -> {
            r.me();
            return reviewPage(s.reviewsOf("dynamic", dynamic(r.need("dynamicId")).id + ""), r.p("reviewId"));
        });
        api.route("dynamic/deleteDynamicReview", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            Store.Review rv = review(r.need("reviewId"));
            Store.Dynamic d = "dynamic".equals(rv.target) ? dynamic(rv.targetId) : null;
            if (d == null || !(d.userId.equals(me.userId) || rv.userId.equals(me.userId))) {
                throw Req.err(20004, "操作无权限");
            }
            rv.deleted = true;
            return null;
        });
        api.route("dynamic/dynamicComplaint", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            dynamic(r.need("dynamicId")).reports.add(me.userId);
            return null;
        });
        api.route("dynamic/dynamicNotice", ApiServer.ARR, r -> {
            Store.User me = r.me();
            long cursor = r.has("id") ? Long.parseLong(r.p("id")) : 0;
            int size = r.i("pageSize", 20);
            JSONArray list = new JSONArray();
            for (int i = s.dynNotices.size() - 1; i >= 0 && list.size() < size; i--) {
                Store.DynNotice n = s.dynNotices.get(i);
                if (n.toUserId.equals(me.userId) && (cursor <= 0 || n.id < cursor)) {
                    n.read = true;
                    JSONObject o = s.dynamicJson(me, dynamic(n.dynamicId));
                    Store.User from = s.user(n.fromUserId);
                    o.put("noticeId", String.valueOf(n.id));
                    o.put("reviewUserId", from.userId);
                    o.put("reviewUserName", from.nick());
                    o.put("reviewUserHeadPhoto", from.headPhoto);
                    o.put("reviewContent", n.content);
                    list.add(o);
                }
            }
            return list;
        });
        api.route("dynamic/dynamicNoticeNewCount", ApiServer.NUM, r -> {
            Store.User me = r.me();
            int n = 0;
            for (Store.DynNotice dn : s.dynNotices) {
                n += dn.toUserId.equals(me.userId) && !dn.read ? 1 : 0;
            }
            return n;
        });

        // ---- F. articles ----
        api.route("article/articleCategory", ApiServer.OBJ, r -> {
            JSONObject o = new JSONObject(true);
            o.put("categoryList", s.data.getJSONArray("articleCategories"));
            JSONArray banners = new JSONArray();
            JSONArray list = s.data.getJSONArray("banners");
            for (int i = 0; i < list.size(); i++) {
                JSONObject b = list.getJSONObject(i).clone();
                b.put("imageUrl", s.hosted(b.getString("imageUrl")));
                b.put("linkUrl", s.hosted(b.getString("linkUrl")));
                banners.add(b);
            }
            o.put("bannerList", banners);
            return o;
        });
        api.route("article/articleList", ApiServer.ARR, r -> {
            long cursor = r.has("articleId") ? Long.parseLong(r.p("articleId")) : 0;
            int num = r.i("num", 20);
            boolean suggest = r.i("isSuggest", 0) == 1 || "0".equals(r.p("categoryId")) || !r.has("categoryId");
            JSONArray articles = s.data.getJSONArray("articles");
            JSONArray list = new JSONArray();
            for (int i = articles.size() - 1; i >= 0 && list.size() < num; i--) {
                JSONObject a = articles.getJSONObject(i);
                if ((cursor <= 0 || a.getLongValue("id") < cursor)
                        && (suggest ? a.getIntValue("isSuggest") == 1 : a.getString("categoryId").equals(r.p("categoryId")))) {
                    JSONObject o = article(a);
                    o.remove("content");
                    list.add(o);
                }
            }
            return list;
        });
        api.route("article/articleDetail", ApiServer.OBJ, r -> {
            JSONObject a = articleRow(r.need("articleId"));
            a.put("browseCount", a.getIntValue("browseCount") + 1);
            return article(a);
        });
        api.route("article/review", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            JSONObject a = articleRow(r.need("id"));
            return s.reviewJson(review(me, "article", a.getString("id"), r));
        });
        api.route("article/reviewList", ApiServer.ARR, r ->
                reviewPage(s.reviewsOf("article", articleRow(r.need("id")).getString("id")), r.p("reviewId")));
        api.route("article/deleteReview", ApiServer.OBJ, r -> {
            Store.User me = r.me();
            Store.Review rv = review(r.need("reviewId"));
            if (!rv.userId.equals(me.userId)) {
                throw Req.err(20004, "操作无权限");
            }
            rv.deleted = true;
            return null;
        });
    }

    private void greet(Store.User me, Store.User u, String message) {
        s.greetings.add(new String[]{me.userId, u.userId, message, String.valueOf(System.currentTimeMillis())});
        TradeRoutes.logMessage(s, me, u, 1, message, 0);
        TradeRoutes.relay(s, me, u.userId, 1, "RC:TxtMsg", textContent(message));
    }

    private static String textContent(String text) {
        JSONObject o = new JSONObject(true);
        o.put("content", text);
        return o.toJSONString();
    }

    private JSONArray feed(Req r, Store.User me, Store.User owner, boolean liked) {
        long cursor = r.has("id") ? Long.parseLong(r.p("id")) : 0;
        JSONArray list = new JSONArray();
        for (int i = s.dynamics.size() - 1; i >= 0 && list.size() < 20; i--) {
            Store.Dynamic d = s.dynamics.get(i);
            Store.User u = s.user(d.userId);
            if (d.deleted || (cursor > 0 && d.id >= cursor)) {
                continue;
            }
            boolean show = owner != null ? u == owner && (u == me || d.isPublic == 1)
                    : d.isPublic == 1 && (u == me || s.listable(me, u)) && (!liked || s.likes(me, u));
            if (show) {
                list.add(s.dynamicJson(me, d));
            }
        }
        return list;
    }

    private Store.Dynamic dynamic(String id) {
        for (Store.Dynamic d : s.dynamics) {
            if (String.valueOf(d.id).equals(id) && !d.deleted) {
                return d;
            }
        }
        throw Req.err(20000, "动态不存在");
    }

    private Store.Review review(String id) {
        for (Store.Review rv : s.reviews) {
            if (String.valueOf(rv.id).equals(id) && !rv.deleted) {
                return rv;
            }
        }
        throw Req.err(20000, "评论不存在");
    }

    private Store.Review review(Store.User me, String target, String targetId, Req r) {
        Store.Review rv = new Store.Review();
        rv.id = s.nextId();
        rv.target = target;
        rv.targetId = targetId;
        rv.userId = me.userId;
        rv.content = r.need("content");
        if (r.has("replyReviewId")) {
            Store.Review to = review(r.p("replyReviewId"));
            rv.replyReviewId = String.valueOf(to.id);
            rv.replyUserId = to.userId;
        }
        rv.time = System.currentTimeMillis();
        s.reviews.add(rv);
        return rv;
    }

    private void notice(Store.Dynamic d, Store.User from, String toUserId, String content) {
        if (toUserId.equals(from.userId)) {
            return;
        }
        Store.DynNotice n = new Store.DynNotice();
        n.id = s.nextId();
        n.toUserId = toUserId;
        n.fromUserId = from.userId;
        n.dynamicId = String.valueOf(d.id);
        n.content = content;
        n.time = System.currentTimeMillis();
        s.dynNotices.add(n);
    }

    /** Reviews newest first, strictly older than the cursor reviewId. */
    private JSONArray reviewPage(List<Store.Review> reviews, String cursor) {
        long before = cursor.isEmpty() ? 0 : Long.parseLong(cursor);
        JSONArray list = new JSONArray();
        for (int i = reviews.size() - 1; i >= 0 && list.size() < 20; i--) {
            if (before <= 0 || reviews.get(i).id < before) {
                list.add(s.reviewJson(reviews.get(i)));
            }
        }
        return list;
    }

    private JSONObject articleRow(String id) {
        JSONArray articles = s.data.getJSONArray("articles");
        for (int i = 0; i < articles.size(); i++) {
            if (articles.getJSONObject(i).getString("id").equals(id)) {
                return articles.getJSONObject(i);
            }
        }
        throw Req.err(20000, "文章不存在");
    }

    private JSONObject article(JSONObject row) {
        JSONObject o = row.clone();
        o.put("picture", s.hosted(row.getString("picture")));
        o.put("link", s.hosted(row.getString("link")));
        o.put("reviewCount", s.reviewsOf("article", row.getString("id")).size());
        return o;
    }
}
