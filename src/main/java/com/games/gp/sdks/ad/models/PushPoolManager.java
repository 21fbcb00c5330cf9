/*
 * Holds the ad items and position configs, which AdController.loadNetData replaces wholesale. It
 * answers whether a pool has items, which item is ready to play, which config belongs to a
 * position, and whether a type can still play today.
 */
package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;

import java.util.ArrayList;
import java.util.List;

// 广告池和各位置的高级选项配置
public class PushPoolManager {
    public static List<PushItem> items = new ArrayList<PushItem>();
    public static List<ADAdvanceConfig> configs = new ArrayList<ADAdvanceConfig>();

    // 广告池中是否有该类型的广告，Null 为任意类型
    public static boolean checkHasData(PushType type) {
        for (PushItem item : items) {
            // A Null type matches any item, so the question becomes whether the list is non-empty.
            if (type == PushType.Null || item.mPoolType == type) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkIsPushTypeHasReady(PushType type) {
        // Channel Null here means any channel.
        return findNextPushItem(type, ChannelType.Null).mPushItem != null;
    }

    public static boolean checkChannelCanPlay(ChannelType channel, PushType type) {
        return findNextPushItem(type, channel).mPushItem != null;
    }

    // 该广告池中第一个加载好的广告，channel 不为 Null 时只找该渠道
    public static PushSelectResult findNextPushItem(PushType type, ChannelType channel) {
        PushSelectResult result = new PushSelectResult();
        for (PushItem item : items) {
            // A Null type never matches, unlike in checkHasData. The first loaded item in list
            // order wins, so the order in the config sets the priority.
            if (type != PushType.Null && item.mPoolType == type && item.isLoaded && (channel == ChannelType.Null || item.mChannel == channel)) {
                result.mPushItem = item;
                break;
            }
        }
        return result;
    }

    public static ADAdvanceConfig findAdvanceConfig(int position) {
        for (ADAdvanceConfig config : configs) {
            if (config.position == position) {
                return config;
            }
        }
        // Never returns null; an unknown position gets the shared NOT_FOUND object.
        return ADAdvanceConfig.NOT_FOUND;
    }

    // 有该类型的广告，且今天还有该类型的位置可以播放（不限次、未到上限或没有配置该类型的位置）
    public static boolean checkTodayHasAdToPlayForType(PushType type) {
        if (!checkHasData(type)) {
            return false;
        }
        boolean configured = false;
        for (ADAdvanceConfig config : configs) {
            if (config.getPushType() == type) {
                configured = true;
                // Example: with a limit of 5 and 4 plays today this returns true; with 5 plays the
                // loop moves on to other positions of the same type.
                if (config.maxPlayTimeOneDay <= 0 || PushController.getAdPlayedTimesToDayAtPosition(config.position) < config.maxPlayTimeOneDay) {
                    return true;
                }
            }
        }
        // If no position is configured for the type, there is no limit to hit, so the result is
        // true.
        return !configured;
    }
}
