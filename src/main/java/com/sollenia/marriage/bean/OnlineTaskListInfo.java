/*
 * Parses a task list whose "data" is a JSON array. Each element becomes a TaskInfo through its
 * JSONObject constructor and is appended to taskList, which starts empty in the constructor.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务列表
 */
public class OnlineTaskListInfo extends BaseObject {
    public List<TaskInfo> taskList;

    public OnlineTaskListInfo() {
        taskList = new ArrayList<TaskInfo>();
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject.has("data")) {
            JSONArray tasksArray = jsonObject.optJSONArray("data");
            if (tasksArray != null) {
                for (int i = 0; i < tasksArray.length(); i++) {
                    taskList.add(new TaskInfo(tasksArray.optJSONObject(i)));
                }
            }
        }
    }


    /**
     * Can be built empty and filled later by parseFields, or built straight from JSON; either way,
     * any counter whose key is missing stays 0.
     */
    public static class TaskInfo {
        public int finishNum, num, prizeCoin, taskType, coins;//已完成的数量,完成数量,完成奖励,任务类型,获取糖果数

        public TaskInfo() {

        }

        /**
         * A null json, which comes from a non-object array element, throws on the first read.
         */
        public TaskInfo(JSONObject json) {
            parseFields(json);
        }

        public void parseFields(JSONObject json) {
            json.optString("addTime");
            json.optString("updateTime");
            json.optString("userId");
            json.optInt("day");
            json.optInt("id");
            finishNum = json.optInt("finishNum");
            num = json.optInt("num");
            prizeCoin = json.optInt("prizeCoin");
            taskType = json.optInt("taskType");
            coins = json.optInt("coins");
        }
    }
}
