/*
 * Converts feeding-plan rows into the JSON message with code 252, reports the device's current UTC
 * offset in whole hours, and shifts seven-character weekday masks by one day in either direction.
 * The methods share no state.
 */
package com.syrerix.home.common.util;

import android.util.Log;

import com.syrerix.home.bean.WebSocketBean;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedingPlanUtils {
    /**
     * Entries whose date contains a "1" go into PlanFeed.plantable along with their date mask; all
     * other entries go into PlanFeed.once. Returns null if any put throws.
     */
    public JSONObject formatPlanData(List<WebSocketBean.PlanFeedBean.PlantableBean> planAdapterList) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("code", 252);
            JSONObject planFeed = new JSONObject();
            JSONArray plantable = new JSONArray();
            JSONArray once = new JSONArray();
            planFeed.put("plantable", plantable);
            planFeed.put("once", once);
            jsonObject.put("PlanFeed", planFeed);
            for (WebSocketBean.PlanFeedBean.PlantableBean bean : planAdapterList) {
                JSONObject data = new JSONObject();
                data.put("time", bean.getTime());
                data.put("sta", bean.getSta());
                data.put("measure", bean.getMeasure());
                if (bean.getDate() != null && bean.getDate().contains("1")) {
                    // The object is added to the array before "date" is set. The array holds the
                    // same reference, so the later put still appears in the output.
                    plantable.put(data);
                    data.put("date", bean.getDate());
                } else {
                    once.put(data);
                    // In org.json, putting a null value removes the key, so entries in "once"
                    // carry no "date" field at all.
                    data.put("date", null);
                }
            }
        } catch (JSONException ignored) {
            jsonObject = null;
            ignored.printStackTrace();
        }
        return jsonObject;
    }

    public int getTimeZone() {
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        Log.i("TimeZone", timeZone.getID());
        // Uses the offset at the current instant, so daylight saving time is included. Integer
        // division truncates toward zero: +5:30 gives 5 and -3:30 gives -3.
        int offsetInHours = TimeZone.getDefault().getOffset(Calendar.getInstance().getTimeInMillis()) / (1000 * 60 * 60); // 毫秒转换为小时
        switch (offsetInHours) {
            case 0:
                Log.d("TimeZone", "零时区 (格林尼治标准时间)");
                break;
            case 8:
                Log.d("TimeZone", "东八区 (中国标准时间)");
                break;
            case 9:
                Log.d("TimeZone", "东九区 (日本标准时间)");
                break;
            case -5:
                Log.d("TimeZone", "西五区 (美国东部标准时间)");
                break;
            default:
                Log.d("TimeZone", "其他时区，UTC偏移: " + offsetInHours + " 小时");
                break;
        }
        return offsetInHours;
    }

    public String nextWeeks(String weeks) {
        // Characters other than "1" count as unset days.
        String[] weekList = {"0", "0", "0", "0", "0", "0", "0"};
        String sb;
        for (int i = 0; i < weeks.length(); i++) {
            String week = weeks.substring(i, i + 1);
            // Each set day moves one slot later, and index 6 wraps to index 0: "1000001" becomes
            // "1100000".
            if (week.equals("1")) {
                if (i < 6) {
                    weekList[i + 1] = "1";
                } else {
                    weekList[0] = "1";
                }
            }
        }
        StringBuilder sb1 = new StringBuilder();
        for (String s : weekList) {
            sb1.append(s);
        }
        sb = sb1.toString();
        return sb;
    }


    public String previousWeeks(String weeks) {
        String[] weekList = {"0", "0", "0", "0", "0", "0", "0"};
        String sb;
        for (int i = 0; i < weeks.length(); i++) {
            String week = weeks.substring(i, i + 1);
            if (week.equals("1")) {
                // Each set day moves one slot earlier, and index 0 wraps to index 6: "1000001"
                // becomes "0000011".
                if (i > 0) {
                    weekList[i - 1] = "1";
                } else {
                    weekList[6] = "1";
                }
            }
        }
        StringBuilder sb1 = new StringBuilder();
        for (String s : weekList) {
            sb1.append(s);
        }
        sb = sb1.toString();
        return sb;
    }

}
