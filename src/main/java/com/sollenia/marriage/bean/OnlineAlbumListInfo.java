/*
 * Response type that turns the data array of an album list reply into AlbumInfo objects held in
 * albums. parse appends one AlbumInfo per array element in array order, and leaves albums empty
 * when data is absent or not an array.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineAlbumListInfo extends BaseObject {

    public List<AlbumInfo> albums = new ArrayList<>();

    /**
     * Non-static inner class, so each AlbumInfo needs an enclosing OnlineAlbumListInfo, which
     * parse supplies.
     */
    public class AlbumInfo {

        public String albumId;
        public String photoUrl;

        public void fillFromJson(JSONObject item) {
            String addTime = item.optString("addTime");
            this.albumId = item.optString("albumId");
            this.photoUrl = item.optString("photoUrl");
            String userId = item.optString("userId");
            int status = item.optInt("status");
        }
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        JSONArray result = data.optJSONArray("data");
        if (result != null) {
            for (int i = 0; i < result.length(); i++) {
                AlbumInfo info = new AlbumInfo();
                info.fillFromJson(result.optJSONObject(i));
                albums.add(info);
            }
        }
    }
}
