/*
 * Every value goes through prefs(), which opens the file kwai_opensdk_ plus the channel. So one
 * user id under two channels keeps separate state. Writes use apply, which saves in the
 * background. The game token is stored as one JSON string and rebuilt on each read. The per-user
 * values sit under a fixed prefix joined to the user id: user 42's adult record is adult_42.
 */
package com.kwai.opensdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.kwai.opensdk.common.data.GameToken;

import org.json.JSONObject;

/**
 * SharedPreferences storage of the SDK: one file per channel, keys suffixed with the user (game)
 * id where one is given.
 */
public class AppUtils {

    private static final String PREFS_PREFIX = "kwai_opensdk_";
    private static final String KEY_GAME_TOKEN = "game_token";
    private static final String KEY_OPEN_SERVICE_TOKEN = "open_service_token";
    private static final String KEY_OPEN_TOKEN_EXTRA = "open_token_extra";
    private static final String KEY_VERIFIED = "verified_";
    private static final String KEY_ADULT = "adult_";
    private static final String KEY_ALLOWED = "allowed_";
    private static final String KEY_LEVEL = "level_";
    private static final String KEY_LOGOUT_TIME = "logout_time_";
    private static final String KEY_OFFLINE_TIME = "offline_time_";
    /**
     * Unlike the other per-user prefixes this one has no trailing underscore, so user 42's date is
     * stored under last_date42.
     */
    private static final String KEY_LAST_DATE = "last_date";
    private static final String KEY_RECORD = "record_";

    /**
     * The channel is joined by plain concatenation, so a null channel opens the file
     * kwai_opensdk_null.
     */
    private static SharedPreferences prefs(Context context, String channel) {
        return context.getSharedPreferences(PREFS_PREFIX + channel, Context.MODE_PRIVATE);
    }

    // ---- login

    public static void saveGameToken(Context context, GameToken token, String channel) {
        // A null token is ignored and leaves any stored one in place. Only clearLoginInfo removes
        // it.
        if (token == null) {
            return;
        }
        // JSONObject.put can throw a checked JSONException. On any failure the error is logged and
        // nothing is written.
        try {
            JSONObject json = new JSONObject();
            json.put("game_id", token.getGameId());
            json.put("game_token", token.getGameToken());
            json.put("token_sign", token.getTokenSign());
            // The flag keys here are camelCase, unlike the server's snake_case ones. getGameToken
            // reads these same names, so the two must change together.
            json.put("isTourist", token.isTourist());
            json.put("isStandAlone", token.isStandAlone());
            json.put("loginByRefreshToken", token.isLoginByRefreshToken());
            prefs(context, channel).edit().putString(KEY_GAME_TOKEN, json.toString()).apply();
        } catch (Exception e) {
            Logger.e("AppUtils", "saveGameToken " + e.toString());
        }
    }

    /**
     * The stored token, or null when none was saved (or it was cleared).
     */
    public static GameToken getGameToken(Context context, String channel) {
        String stored = prefs(context, channel).getString(KEY_GAME_TOKEN, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            // Missing strings come back null and missing flags come back false, so a partly
            // written entry still yields a token.
            return new GameToken(json.optString("game_id", null), json.optString("game_token", null),
                    json.optString("token_sign", null), json.optBoolean("isTourist"),
                    json.optBoolean("isStandAlone"), json.optBoolean("loginByRefreshToken"));
        } catch (Exception e) {
            // Text that fails to parse gives null, the same as having no token. The bad entry
            // stays stored until it is overwritten or cleared.
            Logger.e("AppUtils", "getGameToken " + e.toString());
            return null;
        }
    }

    /**
     * The game token string of the stored token (what a refresh sends back), or null.
     */
    public static String getStoredGameToken(Context context, String channel) {
        // Parses the whole stored JSON to pick out one field. It returns null when nothing is
        // stored, the text fails to parse, or the field is missing.
        GameToken token = getGameToken(context, channel);
        return token != null ? token.getGameToken() : null;
    }

    public static void saveOpenServiceToken(Context context, String channel, String token, String extra) {
        // The token and its extra go in one edit, so they are applied together.
        prefs(context, channel).edit().putString(KEY_OPEN_SERVICE_TOKEN, token)
                .putString(KEY_OPEN_TOKEN_EXTRA, extra).apply();
    }

    public static String getOpenServiceToken(Context context, String channel) {
        return prefs(context, channel).getString(KEY_OPEN_SERVICE_TOKEN, null);
    }

    /**
     * Removes only the three login keys. Per-user real-name and anti-addiction values survive this
     * clear.
     */
    public static void clearLoginInfo(Context context, String channel) {
        prefs(context, channel).edit().remove(KEY_GAME_TOKEN).remove(KEY_OPEN_SERVICE_TOKEN)
                .remove(KEY_OPEN_TOKEN_EXTRA).apply();
    }

    // ---- real-name state per user

    public static void markVerified(Context context, String userId, String channel) {
        prefs(context, channel).edit().putBoolean(KEY_VERIFIED + userId, true).apply();
    }

    /**
     * Whether the user was marked real-name verified.
     */
    public static boolean isVerified(Context context, String userId, String channel) {
        // Defaults to false for a user never marked. No method in this class removes the flag.
        return prefs(context, channel).getBoolean(KEY_VERIFIED + userId, false);
    }

    public static void saveCertificationState(Context context, String userId, boolean adult, String channel) {
        prefs(context, channel).edit().putBoolean(KEY_ADULT + userId, adult).apply();
    }

    public static boolean hasRecord(Context context, String userId, String channel) {
        // This is true once saveCertificationState has run for the user, whatever adult value it
        // stored. isAdultRecord alone can't tell a stored false from no record.
        return prefs(context, channel).contains(KEY_ADULT + userId);
    }

    public static boolean isAdultRecord(Context context, String userId, String channel) {
        return prefs(context, channel).getBoolean(KEY_ADULT + userId, false);
    }

    // ---- anti-addiction state per user

    public static void saveAllowedFlag(Context context, String userId, boolean allowed, String channel) {
        prefs(context, channel).edit().putBoolean(KEY_ALLOWED + userId, allowed).apply();
    }

    public static boolean getAllowedFlag(Context context, String userId, String channel) {
        // Defaults to true, so a user with no stored flag counts as allowed.
        return prefs(context, channel).getBoolean(KEY_ALLOWED + userId, true);
    }

    public static void saveLevel(Context context, String userId, String level, String channel) {
        prefs(context, channel).edit().putString(KEY_LEVEL + userId, level).apply();
    }

    public static String getLevel(Context context, String userId, String channel) {
        // Null when no level was ever saved for this user.
        return prefs(context, channel).getString(KEY_LEVEL + userId, null);
    }

    public static void saveLogoutTime(Context context, String userId, long time, String channel) {
        prefs(context, channel).edit().putLong(KEY_LOGOUT_TIME + userId, time).apply();
    }

    public static long getLogoutTime(Context context, String userId, String channel) {
        // 0 means never saved, and callers can't tell that apart from a stored 0. The same holds
        // for getOfflineTime.
        return prefs(context, channel).getLong(KEY_LOGOUT_TIME + userId, 0L);
    }

    public static void saveOfflineTime(Context context, String userId, long time, String channel) {
        prefs(context, channel).edit().putLong(KEY_OFFLINE_TIME + userId, time).apply();
    }

    public static long getOfflineTime(Context context, String userId, String channel) {
        return prefs(context, channel).getLong(KEY_OFFLINE_TIME + userId, 0L);
    }

    public static void saveLastDate(Context context, String userId, String date, String channel) {
        prefs(context, channel).edit().putString(KEY_LAST_DATE + userId, date).apply();
    }

    public static String getLastDate(Context context, String userId, String channel) {
        return prefs(context, channel).getString(KEY_LAST_DATE + userId, null);
    }

    public static void saveRecordJson(Context context, String recordKey, String json, String channel) {
        // The key is whatever record key the caller passes, not necessarily a user id, placed
        // after the record_ prefix. The JSON is stored as text and not checked.
        prefs(context, channel).edit().putString(KEY_RECORD + recordKey, json).apply();
    }

    public static String getRecordJson(Context context, String recordKey, String channel) {
        return prefs(context, channel).getString(KEY_RECORD + recordKey, null);
    }
}
