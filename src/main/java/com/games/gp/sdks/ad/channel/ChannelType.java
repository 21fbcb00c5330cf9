/*
 * Ad channels. Config strings must match these names exactly because they are parsed with valueOf.
 */
package com.games.gp.sdks.ad.channel;

// 广告渠道，配置中按名字填写
public enum ChannelType {
    Null, AdNetwork
}
