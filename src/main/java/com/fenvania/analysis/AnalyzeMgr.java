/*
 * Gathers device fields once and logs analytics events to the Android log. init stores the
 * context, fills userData, logs the app-start event and starts two TimeTask timers: one logs the
 * user event with userData, the other logs an app-alive event. Every LogEvent overload funnels
 * into the Map version. That version copies each entry as strings into a JSONObject and writes all
 * key:value pairs on one log line. sendData is the static entry point for callers holding JSON
 * text.
 */
package com.fenvania.analysis;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvania.utils.TimeTask;
import com.fenvania.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyzeMgr {

    private static final String Tag = "AnalyzeMgr";

    private static Context mContext;

    /**
     * 5 minutes, 300000 ms, given to the user-event timer.
     */
    private final int delayTime = 5 * 60 * 1000; //unit is ms

    /**
     * Captured when the class is first initialized, not when init runs.
     */
    private static long enterTime = Utils.getCurrentTimes();
    static Map<String, Object> userData;

    /**
     * Starts at 0. The first alive run logs live 0 and then sets it to 1, so any later run logs 1.
     */
    private static int index;
    private static TimeTask appLiveTask;
    /**
     * 30 minutes, 1800000 ms, given to the app-alive timer.
     */
    private static int appLiveDelayTime = 30 * 60 * 1000; //unit is ms

    private TimeTask task;

    private static volatile AnalyzeMgr singleton;
    private AnalyzeMgr() {
    }

    /**
     * Double-checked locking. The volatile field ensures other threads see a fully built instance.
     */
    public static AnalyzeMgr getSingleton() {
        if (singleton == null) {
            synchronized(AnalyzeMgr.class) {
                if (singleton == null) {
                    singleton = new AnalyzeMgr();
                }
            }
        }
        return singleton;
    }

    /**
     * Must run before the user-event timer fires, since that event sends userData.
     */
    public static void init(Context act) {
        mContext = act;

        userData = new HashMap<>();
        userData.put("androidID", Utils.getAndroidId(mContext));
        int[] window = Utils.getWindow(act);
        // A window of {1080, 1920} gives "1080x1920".
        String resolution = window[0] + "x"+window[1];
        userData.put("resolution", resolution);
        userData.put("models", Utils.getModel());
        userData.put("osVersion", Utils.getVersion());

        AnalyzeMgr.getSingleton().startTimer();
        AnalyzeMgr.getSingleton().LogEvent(EventName._App_Start);
        startAppLiveTimer();
    }

    private void startTimer() {
        task = new TimeTask(delayTime, new TimerTask() {
            @Override
            public void run() {
                AnalyzeMgr.getSingleton().LogEvent(EventName._User, userData);
            }
        });
        task.start();
    }

    private static void startAppLiveTimer(){
        appLiveTask = new TimeTask(appLiveDelayTime, new TimerTask() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("live", "" + index);
                index = 1;
                AnalyzeMgr.getSingleton().LogEvent(EventName._App_Alive, map);
            }
        });

        appLiveTask.start();
    }

    public static void onAppQuit() {
    }

    public static void onAppResume() {
    }

    public static void onAppPause() {
    }

    /**
     * Gson parses value as a JSON object into Map<String,Object>. JSON numbers become Double, so
     * {"n":3} logs n:3.0. A null value skips parsing and passes a null map on.
     */
    public void LogEvent(String eventName, String value) {
        Map map = null;

        if (value != null) {
            Gson gson = new Gson();
            map = gson.fromJson(value, new TypeToken<Map<String, Object>>() {}.getType());
        } else {
            Log.e(Tag, "eventName"+eventName);
        }

        LogEvent(eventName, map);
    }

    /**
     * Takes a raw Map so both Map<String,String> callers and Gson's parsed map fit. Keys and
     * values are converted with toString, so a null key or value throws NullPointerException.
     */
    public void LogEvent(String eventName, Map map) {
        JSONObject ob = new JSONObject();

        if(map != null) {
            String log = eventName + "   ";
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                log += entry.getKey() + ":" + entry.getValue() + "   ";

                try {
                    ob.put(entry.getKey().toString(), entry.getValue().toString());
                }catch (JSONException error){
                    Log.e(Tag, log);
                }
            }

            Log.e(Tag, log);
        }else {
            Log.e(Tag, "eventName  "+eventName);
        }
    }

    public void LogEvent(String eventName) {
        // The cast selects the Map overload; a bare null would be ambiguous between String and
        // Map.
        LogEvent(eventName, (Map)null);
    }

    public static void sendData(String eventName, String data) {
        getSingleton().LogEvent(eventName, data);
    }

    public static void sendData(String eventName) {
        getSingleton().LogEvent(eventName);
    }
}
