/*
 * Outcomes that a position check can end with, one constant per case.
 */
package com.games.gp.sdks.ad.models;

// 按位置筛选广告的结果
public enum FilterFlag {
    可以展示广告, VIP用户, 缺少高级选项配置, 达到播放上限, 在CD等待中, 概率跳过, 无广告配置数据, 没有准备好的广告, 有同类型广告在播放中
}
