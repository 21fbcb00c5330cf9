/*
 * Shows a single native ad view at a configured spot and replaces any earlier one. HideNative
 * detaches the view, and ShowNative calls it first, so at most one native view is ever attached.
 */
package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adnetwork.AdNetwork;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.PushType;

// 原生广告，左下角位于 (x, y)，y 从屏幕底部算起
public class NativeManager {
    private static View nativeView = null;

    public static void ShowNative(PushAdConfig config) {
        HideNative();
        Activity activity = AdSDKApi.GetContext();
        nativeView = AdNetwork.createView(activity, "Native " + config.mItem.mUnitId, config.bgColor);
        // The view takes the full width and the configured height and is anchored bottom-left, so
        // the margins move it right and up from that corner.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, config.height, Gravity.LEFT | Gravity.BOTTOM);
        params.leftMargin = config.xOfLeftBottom;
        // Example: xOfLeftBottom 20 and yOfLeftBottom 100 put the left edge 20 px from the left
        // side and the bottom edge 100 px above the screen bottom.
        params.bottomMargin = config.yOfLeftBottom;
        activity.addContentView(nativeView, params);
        if (config.callback != null) {
            // Success is reported as soon as the view is attached.
            config.callback.OnSuccess(PushType.Native.value);
        }
    }

    public static void HideNative() {
        if (nativeView != null) {
            ((ViewGroup) nativeView.getParent()).removeView(nativeView);
            nativeView = null;
        }
    }
}
