/*
 * Holds one picker entry built from JSON: a named top-level region whose cityList array becomes
 * CityBean children. Each CityBean may in turn hold its own areaList of nested CityBean entries.
 * parseJson fills the whole tree in one pass and links each city back to this object as its
 * parent, and the picker shows the entry by its name.
 */
package com.sollenia.marriage.utils;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonBean implements IPickerViewData {

    private List<CityBean> cityList;
    private String name;

    public JsonBean() {
        cityList = new ArrayList<>();
    }

    /**
     * Appends to the existing list, so calling it twice on one object keeps the cities from both
     * calls.
     */
    public void parseJson(JSONObject jsonObject) {
        JSONObject json = jsonObject;
        json.optString("code");
        name = json.optString("name");
        if (json.has("cityList")) {
            JSONArray cityList = json.optJSONArray("cityList");
            if (cityList != null) {
                for (int i = 0; i < cityList.length(); i++) {
                    CityBean cityBean = new CityBean();
                    cityBean.parseJson(cityList.optJSONObject(i));
                    // Only direct children of a JsonBean get a parent; area entries built inside
                    // CityBean keep parent null.
                    cityBean.parent = this;
                    this.cityList.add(cityBean);
                }
            }
        }
    }

    public List<CityBean> getCityList() {
        return cityList;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {
        private String code;
        private String name;//城市

        private JsonBean parent;
        private List<CityBean> areas;

        public CityBean() {
            areas = new ArrayList<>();
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public List<CityBean> getAreas() {
            return areas;
        }

        /**
         * A missing code or name becomes an empty string through optString, and a missing or
         * non-array areaList leaves areas empty.
         */
        public void parseJson(JSONObject jsonObject) {
            JSONObject json = jsonObject;
            code = json.optString("code");
            name = json.optString("name");
            if (json.has("areaList")) {
                JSONArray areaList = json.optJSONArray("areaList");
                if (areaList != null) {
                    for (int i = 0; i < areaList.length(); i++) {
                        CityBean cityBean = new CityBean();
                        cityBean.parseJson(areaList.optJSONObject(i));
                        areas.add(cityBean);
                    }
                }

            }
        }
    }
}
