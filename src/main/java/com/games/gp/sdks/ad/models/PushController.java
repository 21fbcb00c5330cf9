/*
 * Stores today's completed plays for each position in SharedPreferences and keeps the timers for
 * turning videos into interstitials. Counts are keyed by the local date, so they reset at midnight
 * without any cleanup. The timers live only in memory.
 */
package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.util.DataCenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// 各位置今天的播放次数，以及视频转插屏的 CD 和间隔
public class PushController {
    // 以下来自广告配置，单位毫秒
    public static long videoToAdCd = 0;
    public static boolean autoConvertVideoToAd = false;
    public static long autoConvertInterval = 0;
    private static long lastVideoToAdTime = 0;
    private static long lastVideoAutoConvertToADTime = 0;

    private static String GetPlayedKey(int position) {
        // The key is ad_played_, then the yyyyMMdd date, an underscore and the position; Locale.US
        // keeps ASCII digits whatever the device locale is.
        return "ad_played_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "_" + position;
    }

    public static int getAdPlayedTimesToDayAtPosition(int position) {
        return DataCenter.GetIntFromSp(GetPlayedKey(position), 0);
    }

    // 该位置的广告播放完成时加一
    public static void addAdPlayedTimesToDayAtPosition(int position) {
        // The value is stored through apply, so the write reaches disk asynchronously.
        DataCenter.SetIntToSp(GetPlayedKey(position), getAdPlayedTimesToDayAtPosition(position) + 1);
    }

    public static void setLastVideoToAdTime() {
        lastVideoToAdTime = System.currentTimeMillis();
    }

    // 视频转插屏 CD 的剩余毫秒
    public static long getNextRevert2AdTimeRemain() {
        // Example: last conversion at t, cooldown 30000 ms and now t+10000 give 20000; past the
        // cooldown the result clamps to 0. lastVideoToAdTime starts at 0, so before any conversion
        // the result is 0.
        return Math.max(0, lastVideoToAdTime + videoToAdCd - System.currentTimeMillis());
    }

    public static void setLastVideoAutoConvertToADTime() {
        lastVideoAutoConvertToADTime = System.currentTimeMillis();
    }

    // 配置允许且距上次自动转换已过间隔
    public static boolean canAutoConvertVideoToAD() {
        // With interval 0 this is true whenever the feature is enabled; the first call is also
        // true because the last time starts at 0.
        return autoConvertVideoToAd && System.currentTimeMillis() - lastVideoAutoConvertToADTime >= autoConvertInterval;
    }
}
