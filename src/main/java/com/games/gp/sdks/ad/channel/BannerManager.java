/*
 * Keeps at most one banner view pinned to the bottom of the activity content and tracks whether it
 * is visible. ShowBanner creates or reuses the view and reports success, HideBanner only hides it,
 * and ResumeBanner shows it again. All of these touch views, so they belong on the main thread.
 */
package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adnetwork.AdNetwork;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.PushType;

// 屏幕底部的横幅广告
public class BannerManager {
    /**
     * True only while a banner view exists and is visible; HideBanner clears it even when no view
     * exists.
     */
    public static boolean isBannerShown = false;
    // 横幅高度，像素
    public static int bannerHeight = 0;
    private static View bannerView = null;

    public static boolean isBannerShown() {
        return isBannerShown;
    }

    // flag(keepLast) 为 true 时保留已展示的横幅，否则换成新的
    public static void ShowBanner(PushAdConfig config) {
        // A new view is built when keeping is not requested or no view exists yet; the old view is
        // removed first, so only one banner is ever attached.
        if (!config.flag || bannerView == null) {
            removeBanner();
            Activity activity = AdSDKApi.GetContext();
            // 50 density-independent pixels converted to pixels: at density 2.0 the height is 100.
            bannerHeight = (int) (50 * activity.getResources().getDisplayMetrics().density);
            bannerView = AdNetwork.createView(activity, "Banner " + config.mItem.mUnitId, Color.rgb(21, 101, 192));
            activity.addContentView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight, Gravity.BOTTOM));
        }
        // Runs in both branches, so reusing a hidden banner makes it visible again.
        ResumeBanner();
        if (config.callback != null) {
            // Success is reported without waiting for any load result.
            config.callback.OnSuccess(PushType.Banner.value);
        }
    }

    private static void removeBanner() {
        // Detaching the view from its parent frees the slot for the next banner.
        if (bannerView != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            bannerView = null;
        }
    }

    public static void HideBanner() {
        // GONE keeps the view attached, so ResumeBanner can show it again without rebuilding it.
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
        isBannerShown = false;
    }

    public static void ResumeBanner() {
        if (bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
            isBannerShown = true;
        }
    }
}
