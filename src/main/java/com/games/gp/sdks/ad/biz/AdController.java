/*
 * Drives ads through one shared instance. loadNetData downloads the ad configuration, fills
 * PushController's timing settings and PushPoolManager's position configs and items, then asks
 * AdNetwork to load every item. Each load result sets the item's isLoaded flag, and
 * PushPoolManager.findNextPushItem relies on that flag to pick a playable ad. A full-screen show
 * clears the flag, counts completed plays per position for today, reports to the caller's callback
 * and reloads the same unit. Banners and natives go to their managers.
 */
package com.games.gp.sdks.ad.biz;

import com.adnetwork.AdNetwork;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.channel.NativeManager;
import com.games.gp.sdks.ad.models.ADAdvanceConfig;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.PushController;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;
import com.games.gp.sdks.ad.util.DataCenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdController {
    private static AdController instance = null;

    public static AdController getInstance() {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    // 拉取广告配置，填充广告池和位置配置，再加载每个广告
    public void loadNetData() {
        try {
            // ADNet.get blocks on the network, so this method must run off the main thread. Any
            // failure, including a missing positions or items array, lands in the catch and leaves
            // the previous pools unchanged.
            JSONObject json = new JSONObject(new String(ADNet.getInstance().get("adconfig.json"), "UTF-8"));
            // The config gives seconds and these fields hold milliseconds: videoToAdCd 30 becomes
            // 30000. A missing key gives 0, which means no cooldown.
            PushController.videoToAdCd = json.optLong("videoToAdCd") * 1000;
            PushController.autoConvertVideoToAd = json.optBoolean("autoConvertVideoToAd");
            PushController.autoConvertInterval = json.optLong("autoConvertInterval") * 1000;

            List<ADAdvanceConfig> configs = new ArrayList<ADAdvanceConfig>();
            JSONArray positions = json.getJSONArray("positions");
            for (int i = 0; i < positions.length(); i++) {
                configs.add(new ADAdvanceConfig(positions.getJSONObject(i)));
            }
            List<PushItem> items = new ArrayList<PushItem>();
            JSONArray units = json.getJSONArray("items");
            for (int i = 0; i < units.length(); i++) {
                items.add(new PushItem(units.getJSONObject(i)));
            }
            // The pools are swapped only after both arrays parse fully, so one bad entry never
            // leaves half-filled lists.
            PushPoolManager.configs = configs;
            PushPoolManager.items = items;
            Logger.d("loadNetData: " + items.size() + " items, " + configs.size() + " positions");
            // Loads start after the lists are published, so each load callback updates an item
            // that PushPoolManager already holds.
            for (PushItem item : items) {
                load(item);
            }
        } catch (Exception e) {
            Logger.e("loadNetData failed: " + e);
        }
    }

    private void load(final PushItem item) {
        AdNetwork.load(item.mUnitId, new AdNetwork.Listener() {
            @Override
            public void onResult(boolean ok) {
                Logger.d("load " + item.mUnitId + ": " + ok);
                item.isLoaded = ok;
            }
        });
    }

    public void showAd(PushAdConfig config) {
        DataCenter.setIsADPlaying(true);
        showFullScreen(config);
    }

    public void showVideo(PushAdConfig config) {
        DataCenter.setIsVideoPlaying(true);
        showFullScreen(config);
    }

    // 展示后广告需要重新加载；播放完成时记入该位置今天的次数
    private void showFullScreen(final PushAdConfig config) {
        final PushItem item = config.mItem;
        // The flag is cleared before the show, so this unit is not picked again while it is on
        // screen; the callback reloads it afterwards.
        item.isLoaded = false;
        AdNetwork.show(AdSDKApi.GetContext(), item.mUnitId, new AdNetwork.Listener() {
            @Override
            public void onResult(boolean completed) {
                Logger.d("show " + item.mUnitId + " at " + config.position + ": " + completed);
                if (completed) {
                    // Only completed plays count toward the position's daily limit, which
                    // PushPoolManager.checkTodayHasAdToPlayForType checks.
                    PushController.addAdPlayedTimesToDayAtPosition(config.position);
                }
                if (config.callback != null) {
                    if (completed) {
                        // The game receives the value of realAdType, not the pool type of the
                        // item.
                        config.callback.OnSuccess(config.realAdType.value);
                    } else {
                        config.callback.OnFail(config.realAdType.value);
                    }
                }
                // The unit is reloaded whatever the outcome, so it can become ready for the next
                // show.
                load(item);
            }
        });
    }

    public void showBanner(PushAdConfig config) {
        BannerManager.ShowBanner(config);
    }

    public void showNative(PushAdConfig config) {
        NativeManager.ShowNative(config);
    }
}
