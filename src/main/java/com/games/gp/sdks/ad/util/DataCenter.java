/*
 * Process-wide state and storage: in-memory flags for whether an interstitial or a video is
 * playing, int and long values in the gp_sdks SharedPreferences, and read-only settings from the
 * cha.chg asset. Everything goes through Global.gameContext, so it must be set before the first
 * call.
 */
package com.games.gp.sdks.ad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.Tools;

import java.util.Date;

import org.json.JSONObject;

public class DataCenter {
    /**
     * AdController sets this true when a show starts.
     */
    private static boolean isADPlaying = false;
    private static boolean isVideoPlaying = false;

    public static boolean getIsADPlaying() {
        return isADPlaying;
    }

    public static void setIsADPlaying(boolean playing) {
        isADPlaying = playing;
    }

    public static boolean getIsVideoPlaying() {
        return isVideoPlaying;
    }

    public static void setIsVideoPlaying(boolean playing) {
        isVideoPlaying = playing;
    }

    private static SharedPreferences GetSp() {
        return Global.gameContext.getSharedPreferences("gp_sdks", Context.MODE_PRIVATE);
    }

    public static int GetIntFromSp(String key, int defValue) {
        return GetSp().getInt(key, defValue);
    }

    public static void SetIntToSp(String key, int value) {
        // apply writes asynchronously, but a read right after still sees the new value in memory.
        GetSp().edit().putInt(key, value).apply();
    }

    // assets/cha.chg，第一次读取后保留
    private static JSONObject config = null;

    // 读取 assets/cha.chg 中的配置项
    public static String GetStringFromConfig(String key, String defValue) {
        try {
            // Parsed once and cached. A failed read leaves config null, so the next call tries
            // again, and every failure returns defValue.
            if (config == null) {
                config = new JSONObject(new String(Tools.readAll(Global.gameContext.getAssets().open("cha.chg")), "UTF-8"));
            }
            // optString also returns defValue when the key is absent.
            return config.optString(key, defValue);
        } catch (Exception e) {
            Logger.e("cha.chg read failed: " + e);
            return defValue;
        }
    }

    // 首次进入的时间，第一次调用时记录
    public static Date getFirstEnterTime() {
        long time = GetSp().getLong("first_enter_time", 0);
        // 0 means nothing stored yet; the first call stores the current time, and later calls
        // return that same time.
        if (time == 0) {
            time = System.currentTimeMillis();
            GetSp().edit().putLong("first_enter_time", time).apply();
        }
        return new Date(time);
    }
}
