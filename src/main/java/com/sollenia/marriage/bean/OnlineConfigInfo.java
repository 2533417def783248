/*
 * Holds the app-wide configuration reply. parse copies scalar settings from the data object into
 * public fields and builds greetings and popActivities from its greetings and popList arrays. The
 * is*Blocked methods read powerOn, the permission string that parse sets, so they only carry
 * meaning after parse has run. Before that, powerOn is null and each check returns false, because
 * TextUtils.isEmpty treats null as empty.
 */
package com.sollenia.marriage.bean;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineConfigInfo extends BaseObject {
    /**
     * popList entries are stored as OnlineActivityInfo in popActivities, not as this class.
     */
    public static class PopActivity {
    }

    // each check is true only when powerOn is set and does not list the given power
    public boolean isPubDynamicBlocked() {
        // Matches substrings anywhere in powerOn. E.g. "likeUser,sendGift" makes isLikeUserBlocked
        // false and isPubDynamicBlocked true. An empty powerOn makes every check false.
        return !TextUtils.isEmpty(powerOn) && !powerOn.contains("pubDynamic");
    }

    /**
     * Same test for "reviewDynamic"; because contains matches substrings, any powerOn text that
     * includes "reviewDynamic" inside a longer word also counts as listing it.
     */
    public boolean isReviewDynamicBlocked() {
        return !TextUtils.isEmpty(powerOn) && !powerOn.contains("reviewDynamic");
    }

    public boolean isLikeUserBlocked() {
        return !TextUtils.isEmpty(powerOn) && !powerOn.contains("likeUser");
    }

    public boolean isSayHelloBlocked() {
        return !TextUtils.isEmpty(powerOn) && !powerOn.contains("sayHello");
    }

    public boolean isZanDynamicBlocked() {
        return !TextUtils.isEmpty(powerOn) && !powerOn.contains("zanDynamic");
    }

    public boolean isSendGiftBlocked() {
        return !TextUtils.isEmpty(powerOn) && !powerOn.contains("sendGift");
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        JSONObject result = data.optJSONObject("data");
        if (result != null) {
            String realNamePower = result.optString("realNamePower");
            String authPower = result.optString("authPower");
            // optDouble gives NaN when the key is missing, so inviteDiscount is then NaN rather
            // than 0.
            inviteDiscount = result.optDouble("inviteDiscount");
            int maxAuth = result.optInt("maxAuthUserMessageCount");
            // A missing key gives an empty string, which turns every is*Blocked check false.
            powerOn = result.optString("powerOn");
            inviteUrl = result.optString("inviteUrl");
            serviceWechat = result.optString("serviceWechat");
            userInvitePicture = result.optString("userInvitePicture");
            authUserNum = result.optInt("authUserNum");
            customerUserId = result.optString("customerUserId");
            // True only for exactly 1; a 0, a 2 or a missing key all give false.
            openCustomer = result.optInt("openCustomer") == 1;
            matchMakerUserId = result.optString("matchMakerUserId");
            todayTaskNum = result.optInt("todayTaskNum");
            cheatGuideUrl = result.optString("cheatGuideUrl");
            switches = result.optString("switches");
            systemUserId = result.optString("systemUserId");
            // optBoolean gives false for a missing key and also accepts the strings "true" and
            // "false".
            hideMatchmakerProfile = result.optBoolean("hideMatchmakerProfile");
            String userPolicyUrl = result.optString("userPolicyUrl");
            String privacyPolicyUrl = result.optString("privacyPolicyUrl");
            // Replaces the default of 90; a missing key gives 0 here, since optInt's fallback is
            // 0.
            exchangeMatchUserCoin = result.optInt("exchangeMatchUserCoin");
            // Greetings are appended to the existing list, so parsing twice into the same object
            // repeats them; only the message text is kept on each GreetingInfo.
            JSONArray messages = result.optJSONArray("greetings");
            if (messages != null) {
                for (int i = 0; i < messages.length(); i++) {
                    GreetingInfo greeting = new GreetingInfo();
                    greeting.message = messages.optJSONObject(i).optString("message");
                    int timeType = messages.optJSONObject(i).optInt("timeType");
                    greetings.add(greeting);
                }
            }
            JSONArray activities = result.optJSONArray("popList");
            if (activities != null) {
                // Each popList element is read field by field into a new OnlineActivityInfo,
                // taking its id, picture, url and popType.
                for (int i = 0; i < activities.length(); i++) {
                    OnlineActivityInfo info = new OnlineActivityInfo();
                    info.id = activities.optJSONObject(i).optInt("id");
                    String title = activities.optJSONObject(i).optString("title");
                    info.picture = activities.optJSONObject(i).optString("picture");
                    info.url = activities.optJSONObject(i).optString("url");
                    info.popType = activities.optJSONObject(i).optInt("popType");
                    popActivities.add(info);
                }
            }
        }
    }

    /**
     * Null until parse reaches a data object; after that it is the string the is*Blocked checks
     * search.
     */
    public String powerOn;
    public String inviteUrl;
    public String serviceWechat;
    public String userInvitePicture;
    public String customerUserId;
    public boolean openCustomer;
    public String matchMakerUserId;
    public String cheatGuideUrl;
    /**
     * Feature switches, e.g. "showCity" shows the users' cities.
     */
    public String switches;
    public String systemUserId;
    public boolean hideMatchmakerProfile;

    public int authUserNum;
    public int todayTaskNum;
    /**
     * The 90 survives only when parse does not reach a data object.
     */
    public int exchangeMatchUserCoin = 90;

    public static class GreetingInfo {
        public String message;
    }


    /**
     * Both lists start empty and only grow in parse.
     */
    public List<GreetingInfo> greetings = new ArrayList<>();
    public List<OnlineActivityInfo> popActivities = new ArrayList<>();

    public double inviteDiscount;


}
