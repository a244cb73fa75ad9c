/*
 * Holds one day's accumulated play time tagged with a yyyyMMdd date string, converts it to and
 * from JSON, and tells whether it belongs to the current day as reported by TimeProvider.
 */
package com.kwai.opensdk.certification.antiaddiction.model;

import android.text.TextUtils;

import com.kwai.opensdk.common.TimeProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DailyPlayRecord {
    private String date;
    private long playTime;

    public DailyPlayRecord() {
    }

    /**
     * A null object leaves date null and playTime 0; missing keys give an empty date and 0, and
     * such a record never counts as today.
     */
    public DailyPlayRecord(JSONObject content) {
        if (content != null) {
            date = content.optString("date");
            playTime = content.optLong("play_time");
        }
    }

    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("date", date);
            jsonObject.put("play_time", playTime);
            return jsonObject;
        } catch (Throwable e) {
            // Returns null instead of throwing if building the JSON fails.
            return null;
        }
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public long getPlayTime() {
        return playTime;
    }

    public boolean isToday() {
        if (TextUtils.isEmpty(date)) {
            return false;
        }
        // Formats the provider's current time in the device's default time zone and compares
        // strings, so a record stamped before midnight stops matching after it.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String today = simpleDateFormat.format(new Date(TimeProvider.getInstance().getCurrentTime(false)));
        if (today.equals(date)) {
            return true;
        }
        return false;
    }

    /**
     * Stamps the record with the current date in the same format isToday compares against.
     */
    public void updateDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        date = simpleDateFormat.format(new Date(TimeProvider.getInstance().getCurrentTime(false)));
    }
}
