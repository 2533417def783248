/*
 * Response type for the article category screen: parse reads the data object's categoryList into
 * categories and its bannerList into banners. The two arrays are handled independently, so either
 * list can end up empty while the other is filled.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineArticalCategoryList extends BaseObject {

    public List<ArticalCategory> categories = new ArrayList<>();

    public List<BannerItem> banners = new ArrayList<>();

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        JSONObject result = data.optJSONObject("data");
        if (result != null) {
            JSONArray articals = result.optJSONArray("categoryList");
            if (articals != null) {
                // The fixed entry with id "0" goes first, but only when categoryList exists;
                // ArticalItemFragment's categoryId also defaults to "0". Server categories follow
                // in array order.
                categories.add(new ArticalCategory("0","推荐"));
                for (int i = 0; i < articals.length(); i++) {
                    JSONObject artical = articals.optJSONObject(i);
                    ArticalCategory category = new ArticalCategory(artical.optString("categoryId"), (artical.optString("categoryName")));
                    categories.add(category);
                }
            }

            JSONArray banners = result.optJSONArray("bannerList");
            if (banners != null) {
                for (int i = 0; i < banners.length(); i++) {
                    JSONObject banner = banners.optJSONObject(i);
                    this.banners.add(new BannerItem(banner));
                }
            }
        }
    }

    /**
     * Static nested class, so parse and callers can create categories without an enclosing list.
     * Its constructor takes the id first and the name second.
     */
    public static class ArticalCategory {
        public String categoryName;
        public String categoryId;

        public ArticalCategory(String categoryId, String categoryName) {
            this.categoryName = categoryName;
            this.categoryId = categoryId;
        }
    }
}
