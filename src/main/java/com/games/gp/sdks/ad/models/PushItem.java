/*
 * One ad unit from the items array; AdController's load callbacks set isLoaded, and a show clears
 * it.
 */
package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;

import org.json.JSONObject;

// 广告池中的一个广告
public class PushItem {
    // 配置所在的广告池
    public PushType mPoolType;
    // 广告实际的类型
    public PushType mUnitType;
    public ChannelType mChannel;
    public String mUnitId;
    public boolean isLoaded = false;

    public PushItem(JSONObject json) {
        // valueOf throws on an unknown or missing pool or channel, which aborts loading the
        // configuration.
        mPoolType = PushType.valueOf(json.optString("pool"));
        // unit defaults to the pool type name, so an item plays as its pool's type unless unit
        // says otherwise.
        mUnitType = PushType.valueOf(json.optString("unit", mPoolType.name()));
        mChannel = ChannelType.valueOf(json.optString("channel"));
        mUnitId = json.optString("unitId");
    }
}
