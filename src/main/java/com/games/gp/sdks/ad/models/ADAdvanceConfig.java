/*
 * Per-position ad options parsed from the positions array of the ad configuration. PushPoolManager
 * looks them up by position and falls back to NOT_FOUND, whose fields all hold defaults.
 */
package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.biz.AdLogManager;
import com.games.gp.sdks.ad.channel.ChannelType;

import org.json.JSONObject;

// 一个广告位置的高级选项配置
public class ADAdvanceConfig {
    /**
     * Built from empty JSON: position 0, types and channels Null, no daily limit, no cooldown,
     * rate 1000.
     */
    public static final ADAdvanceConfig NOT_FOUND = new ADAdvanceConfig(new JSONObject());

    public int position;
    private PushType pushType;
    private ChannelType signChannel;
    // 服务器要统计的转换目标，没有时为 Null
    private PushType realPushType;
    private ChannelType realSignChannel;
    // 每天的播放上限，0 为不限
    public int maxPlayTimeOneDay;
    public boolean useCd;
    // 展示概率，千分制
    public int mPushRate;

    public ADAdvanceConfig(JSONObject json) {
        position = json.optInt("position");
        // valueOf throws on an unknown name, so a bad type or channel aborts
        // AdController.loadNetData.
        pushType = PushType.valueOf(json.optString("type", "Null"));
        signChannel = ChannelType.valueOf(json.optString("channel", "Null"));
        realPushType = PushType.valueOf(json.optString("realType", "Null"));
        realSignChannel = ChannelType.valueOf(json.optString("realChannel", "Null"));
        // Compared with today's count from PushController; 0 or less counts as unlimited in
        // checkTodayHasAdToPlayForType.
        maxPlayTimeOneDay = json.optInt("maxPlayTimeOneDay");
        useCd = json.optBoolean("useCd");
        // Defaults to 1000, the full per-mille scale, when the key is absent.
        mPushRate = json.optInt("rate", 1000);
    }

    public PushType getPushType() {
        return pushType;
    }

    public ChannelType getSignChannel() {
        return signChannel;
    }

    public PushType getRealPushType() {
        return realPushType;
    }

    public ChannelType getRealSignChannel() {
        return realSignChannel;
    }

    // 上报转换成功
    public void setConvertSuccess() {
        // extra joins the two enum names, for example Video_AdNetwork, and is sent on a background
        // thread.
        AdLogManager.sendNotAdLog("convert_success", position, realPushType + "_" + realSignChannel);
    }
}
