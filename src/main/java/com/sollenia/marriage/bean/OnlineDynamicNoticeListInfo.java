/*
 * Response type for dynamic notices: parse wraps each element of the data array in an
 * OnlineDynamicNoticeInfo appended to notices. Each notice reads the same JSON object twice, once
 * whole as the dynamic item and once for the review fields whose keys start with review.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineDynamicNoticeListInfo extends BaseObject {

    public List<OnlineDynamicNoticeInfo> notices = new ArrayList<>();

    public static class OnlineDynamicNoticeInfo {
        public String noticeId;
        public OnlineDynamicItemInfo item;
        public OnlineDynamicReviewInfo review;

        public void fillFromJson(JSONObject data) {
            noticeId = data.optString("noticeId");
            // The item is parsed from the notice object itself, so its fields come from the
            // notice's own top-level keys, such as id and text.
            item = new OnlineDynamicItemInfo();
            item.fillFromJson(data);
            // The review is assembled from flat reviewUser* and reviewContent keys rather than
            // from a nested object.
            review = new OnlineDynamicReviewInfo();
            review.userId = data.optString("reviewUserId");
            review.userName = data.optString("reviewUserName");
            review.headPhoto = data.optString("reviewUserHeadPhoto");
            review.content = data.optString("reviewContent");
        }
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        JSONArray array = data.optJSONArray("data");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                OnlineDynamicNoticeInfo info = new OnlineDynamicNoticeInfo();
                info.fillFromJson(array.optJSONObject(i));
                notices.add(info);
            }
        }
    }
}
