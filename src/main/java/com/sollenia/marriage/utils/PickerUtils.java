/*
 * Supplies the fixed option lists for profile and filter pickers, a birthday-to-sign lookup, and a
 * lazily created singleton that holds a three-level region tree read from the BRCity.json asset.
 * loadCityDataAsync hands loadCityData to the app's IO handler service, which parses the asset
 * into cityBeans and then builds cityNames and districtNames. These two lists line up by index
 * with cityBeans: cityNames.get(p).get(c) and districtNames.get(p).get(c).get(d) name the entries
 * at those same positions in cityBeans. getFullCityName and findCityBean search cityBeans by code,
 * so until loading finishes they return their not-found values. Each static option method builds a
 * new list per call.
 */
package com.sollenia.marriage.utils;

import com.solsabex.framework.service.action.IOHandlerService;
import com.solsabex.framework.utils.BaseApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PickerUtils {
    /**
     * Created on the first getInstance call and kept after that, so every caller shares the city
     * lists it holds.
     */
    private static PickerUtils instance;

    /**
     * Top level of the region tree as parsed: each entry has a city list, and each city has an
     * area list. loadCityData replaces this list as a whole, so it stays empty until that runs.
     */
    private List<JsonBean> cityBeans = new ArrayList<>();

    /**
     * loadCityData adds one list of city names per top-level entry, in cityBeans order. The list
     * is never cleared, so a second load adds a second full set after the first.
     */
    private ArrayList<ArrayList<String>> cityNames = new ArrayList<>();

    /**
     * Area names, one level deeper than cityNames but indexed the same way at the outer levels.
     */
    private ArrayList<ArrayList<ArrayList<String>>> districtNames = new ArrayList<>();

    /**
     * When needAny is true, the no-preference entry takes index 0 and every bracket moves up by
     * one. A caller that maps a selected index back to a value has to account for the flag.
     */
    public static List<String> getIncomeOptions(boolean needAny) {
        List<String> options = new ArrayList<>();
        if (needAny) {
            options.add("不限");
        }
        options.add("5万以下");
        options.add("5-10万");
        options.add("10-20万");
        options.add("20-30万");
        options.add("30-50万");
        options.add("50-100万");
        options.add("100万以上");

        return options;
    }

    public static List<String> getEducationOptions() {
        List<String> options = new ArrayList<>();
        options.add("未知");
        options.add("专科");
        options.add("本科");
        options.add("硕士");
        options.add("博士");
        options.add("博士后");

        return options;
    }


    /**
     * Creates the shared instance on the first call. Construction only sets up empty lists;
     * loading the city data is a separate step.
     */
    public static PickerUtils getInstance() {
        if (instance == null) {
            instance = new PickerUtils();
        }

        return instance;
    }

    public static List<String> getGenderOptions() {
        List<String> options = new ArrayList<>();
        options.add("男");
        options.add("女");

        return options;
    }

    /**
     * Reads and parses the asset, then walks each entry's city list and each city's area list to
     * fill the two name lists. The parsed list is stored in the field before the walk, so
     * getFullCityName can already search it while the names are still being built.
     */
    private void loadCityData() {
        String json = StringUtils.readAssetFile("BRCity.json");
        List<JsonBean> cityBeans = parseCityBeans(json);
        this.cityBeans = cityBeans;
        for (int i = 0; i < cityBeans.size(); i++) {
            ArrayList<String> names = new ArrayList<>();
            ArrayList<ArrayList<String>> districtName = new ArrayList<>();
            for(int j = 0; j < cityBeans.get(i).getCityList().size(); j++) {
                names.add(cityBeans.get(i).getCityList().get(j).getName());

                // Makes one inner list per city holding its area names in order. A city with no
                // areas still adds an empty list, which keeps the indexes aligned with cityNames.
                ArrayList<String> dNames = new ArrayList<>();
                for (int k = 0; k < cityBeans.get(i).getCityList().get(j).getAreas().size(); k++) {
                    dNames.add(cityBeans.get(i).getCityList().get(j).getAreas().get(k).getName());
                }

                districtName.add(dNames);
            }

            // Both lists gain their entry for this top-level entry together, after the inner loops
            // finish.
            this.cityNames.add(names);
            this.districtNames.add(districtName);
        }
    }

    /**
     * Weights 40 to 99 as strings, 60 values, after the optional no-preference entry.
     */
    public static List<String> getWeightOptions(boolean needAny) {
        List<String> options = new ArrayList<>();
        if (needAny) {
            options.add("不限");
        }
        for (int i = 40; i < 100; i++) {
            options.add(String.valueOf(i));
        }

        return options;
    }

    public static List<String> getDrinkingOptions(boolean needAny) {
        List<String> options = new ArrayList<>();
        if (needAny) {
            options.add("不限");
        }
        options.add("从不");
        options.add("有时");
        options.add("经常");
        options.add("有应酬的时候");

        return options;
    }

    /**
     * Returns the live field itself, which is empty before loadCityData has run.
     */
    public List<JsonBean> getCityBeans() {
        return cityBeans;
    }

    public ArrayList<ArrayList<ArrayList<String>>> getDistrictNames() {
        return districtNames;
    }

    /**
     * Runs loadCityData on the service registered as the network IO handler and returns at once.
     * Nothing signals when it completes, so readers of the city lists may find them empty or
     * partly filled.
     */
    public void loadCityDataAsync() {
        IOHandlerService service = (IOHandlerService) BaseApp.getAppContext().getSystemService("srv_io_handler_network");
        service.execute(new Runnable() {
            @Override
            public void run() {
                loadCityData();
            }
        });
    }


    public static List<String> getChildrenOptions(boolean needAny) {
        List<String> options = new ArrayList<>();
        if (needAny) {
            options.add("不限");
        }
        options.add("没有");
        options.add("有");

        return options;
    }

    public ArrayList<ArrayList<String>> getCityNames() {
        return cityNames;
    }

    /**
     * Parses a JSON array into one JsonBean per element through its parseJson. Any exception,
     * including malformed JSON, is caught and printed, and the beans parsed up to that point are
     * returned. The result is therefore never null, but it may be empty or short.
     */
    public ArrayList<JsonBean> parseCityBeans(String json) {
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(json);
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.optJSONObject(i);

                JsonBean entity = new JsonBean();
                entity.parseJson(object);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }


    /**
     * Ages 18 to 60 inclusive, 43 values; the loop bound is exclusive.
     */
    public static List<String> getAgeOptions(boolean needAny) {
        List<String> options = new ArrayList<>();
        if (needAny) {
            options.add("不限");
        }
        for (int i = 18; i < 61; i++) {
            options.add(String.valueOf(i));
        }
        return options;
    }


    /**
     * Heights 140 to 199, 60 values.
     */
    public static List<String> getHeightOptions(boolean needAny) {
        List<String> options = new ArrayList<>();
        if (needAny) {
            options.add("不限");
        }
        for (int i = 140; i < 200; i++) {
            options.add(String.valueOf(i));
        }
        return options;
    }


    public static List<String> getWithinYearOptions(boolean needAny) {
        List<String> options = new ArrayList<>();
        if (needAny) {
            options.add("不限");
        }
        options.add("半年内");
        options.add("一年内");
        options.add("二年内");

        return options;
    }


    /**
     * Fifty-six named entries follow the optional no-preference entry, in a fixed display order.
     */
    public static List<String> getEthnicityOptions(boolean needAny) {
        List<String> options = new ArrayList<>();
        if (needAny) {
            options.add("不限");
        }

        options.add("汉族");
        options.add("满族");
        options.add("蒙古族");
        options.add("回族");
        options.add("藏族");
        options.add("维吾尔族");
        options.add("苗族");
        options.add("彝族");
        options.add("壮族");
        options.add("布依族");
        options.add("侗族");
        options.add("瑶族");
        options.add("白族");
        options.add("土家族");
        options.add("哈尼族");

        options.add("哈萨克族");
        options.add("傣族");
        options.add("黎族");
        options.add("傈僳族");
        options.add("佤族");
        options.add("畲族");
        options.add("高山族");
        options.add("拉祜族");
        options.add("水族");
        options.add("东乡族");
        options.add("纳西族");
        options.add("景颇族");
        options.add("柯尔克孜族");
        options.add("土族");
        options.add("达斡尔族");

        options.add("仫佬族");
        options.add("羌族");
        options.add("布朗族");
        options.add("撒拉族");
        options.add("毛南族");
        options.add("仡佬族");
        options.add("锡伯族");
        options.add("阿昌族");
        options.add("普米族");
        options.add("朝鲜族");
        options.add("塔吉克族");
        options.add("怒族");
        options.add("乌孜别克族");
        options.add("俄罗斯族");
        options.add("鄂温克族");

        options.add("德昂族");
        options.add("保安族");
        options.add("裕固族");
        options.add("京族");
        options.add("塔塔尔族");
        options.add("独龙族");
        options.add("鄂伦春族");
        options.add("赫哲族");
        options.add("门巴族");
        options.add("珞巴族");
        options.add("基诺族");

        return options;
    }


    /**
     * Maps the month and day of the birthday, in the default time zone, to a sign. Each month has
     * one cutoff day: days before it keep the sign that began in the previous month, and days from
     * it on get the next sign. For example, 20 January gives 摩羯座 and 21 January gives 水瓶座, and the
     * second half of December wraps back to 摩羯座.
     */
    public static String getConstellation(Date birthday) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthday);
        // Calendar counts months from zero, so one is added to match the case labels 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);

        String constellation = null;
        switch (month) {
            case 1: {
                if(day < 21) constellation = "摩羯座";
                else constellation = "水瓶座";
                break;
            }

            case 2: {
                if(day < 20) constellation = "水瓶座";
                else constellation = "双鱼座";
                break;
            }

            case 3: {
                if(day < 21) constellation = "双鱼座";
                else constellation = "白羊座";
                break;
            }

            case 4: {
                if(day < 21) constellation = "白羊座";
                else constellation = "金牛座";
                break;
            }

            case 5: {
                if(day < 22) constellation = "金牛座";
                else constellation = "双子座";
                break;
            }

            case 6: {
                if(day < 22) constellation = "双子座";
                else constellation = "巨蟹座";
                break;
            }

            case 7: {
                if(day < 23) constellation = "巨蟹座";
                else constellation = "狮子座";
                break;
            }

            case 8: {
                if(day < 24) constellation = "狮子座";
                else constellation = "处女座";
                break;
            }

            case 9: {
                if(day < 24) constellation = "处女座";
                else constellation = "天秤座";
                break;
            }

            case 10: {
                if(day < 24) constellation = "天秤座";
                else constellation = "天蝎座";
                break;
            }

            case 11: {
                if(day < 23) constellation = "天蝎座";

                else constellation = "射手座";

                break;
            }

            case 12: {
                if(day < 22) constellation = "射手座";

                else constellation = "摩羯座";

                break;
            }
        }
        return constellation;
    }


    /**
     * Searches every top-level entry, its cities and each city's areas for the code. An area match
     * returns the top-level, city and area names joined with no separator. When the top-level and
     * city names are equal, that name appears once: a top-level entry and city both named X with
     * area Y give XY, not XXY. Returns 未知 when nothing matches, including before the data has
     * loaded. cityCode must not be null.
     */
    public String getFullCityName(String cityCode) {
        List<JsonBean> cityBeans = getCityBeans();
        int i,j,k;
        for (i=0;i<cityBeans.size();i++) {
            List<JsonBean.CityBean> cityBeanList = cityBeans.get(i).getCityList();
            if (cityBeanList == null) continue;

            for (j=0;j<cityBeanList.size();j++) {
                List<JsonBean.CityBean> districts = cityBeanList.get(j).getAreas();

                // A city whose area list is null is skipped here, before its own code is checked
                // below, so that city's code is never matched.
                if (districts == null) continue;

                for (k=0;k<districts.size();k++) {
                    if (cityCode.equals(districts.get(k).getCode())) {
                        // Without this check, equal top-level and city names would repeat in the
                        // result.
                        if (cityBeans.get(i).getName().equals(cityBeanList.get(j).getName())) {
                            return cityBeanList.get(j).getName() + districts.get(k).getName();
                        } else {
                            return cityBeans.get(i).getName() + cityBeanList.get(j).getName() + districts.get(k).getName();
                        }
                    }
                }

                // Code names this city itself rather than one of its districts: use the city's name
                if (cityCode.equals(cityBeanList.get(j).getCode())) {
                    return cityBeanList.get(j).getName();
                }
            }
        }
        return "未知";
    }


    public static List<String> getMaritalStatusOptions(boolean needAny) {
        List<String> options = new ArrayList<>();
        if (needAny) {
            options.add("不限");
        }
        options.add("未婚");
        options.add("离异");

        return options;
    }


    /**
     * Signs in order starting from 白羊座; these are the same strings that getConstellation returns.
     */
    public static List<String> getConstellationOptions(boolean needAny) {
        List<String> options = new ArrayList<>();
        if (needAny) {
            options.add("不限");
        }
        options.add("白羊座");
        options.add("金牛座");
        options.add("双子座");
        options.add("巨蟹座");
        options.add("狮子座");
        options.add("处女座");
        options.add("天秤座");
        options.add("天蝎座");
        options.add("射手座");
        options.add("摩羯座");
        options.add("水瓶座");
        options.add("双鱼座");

        return options;
    }


    /**
     * This list has no no-preference option; the last entry is a catch-all.
     */
    public static List<String> getReportReasons() {
        List<String> options = new ArrayList<>();
        options.add("骚扰、广告");
        options.add("形象照、资料虚假或假冒");
        options.add("辱骂攻击");
        options.add("色情、暴力等");
        options.add("酒托、婚托、饭托");
        options.add("诈骗钱财");
        options.add("其他");

        return options;
    }


    /**
     * Returns the area-level bean whose code matches, searching in the same order as
     * getFullCityName, or null if none does. Unlike getFullCityName, it never matches a city-level
     * code. It also returns null while the data is not yet loaded.
     */
    public JsonBean.CityBean findCityBean(String cityCode) {

        List<JsonBean> cityBeans = getCityBeans();
        int i,j,k;
        for (i=0;i<cityBeans.size();i++) {
            List<JsonBean.CityBean> cityBeanList = cityBeans.get(i).getCityList();
            if (cityBeanList == null) continue;

            for (j=0;j<cityBeanList.size();j++) {
                List<JsonBean.CityBean> districts = cityBeanList.get(j).getAreas();

                if (districts == null) continue;

                for (k=0;k<districts.size();k++) {
                    if (cityCode.equals(districts.get(k).getCode())) {

                        return districts.get(k);
                    }
                }
            }
        }

        return null;
    }


    /**
     * Same entries in the same order as getDrinkingOptions.
     */
    public static List<String> getDrinkingFrequencyOptions(boolean needAny) {
        List<String> options = new ArrayList<>();
        if (needAny) {
            options.add("不限");
        }

        options.add("从不");
        options.add("有时");
        options.add("经常");
        options.add("有应酬的时候");

        return options;
    }
}
