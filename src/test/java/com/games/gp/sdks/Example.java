/*
 * Runs the game's script against the simulated device, then prints every message the game
 * received. The script goes in order: ad calls, then promotion queries, then payment calls.
 * Replies arrive apart from the calls, so each stage waits on a count of the shared
 * UnityPlayer.messages list before the next stage starts.
 */
package com.games.gp.sdks;

import android.graphics.Color;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.pay.Payment;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: `mvn -q test -Dtest=Example`. Device plays the device; this plays
 * the game's script, then prints every message that the game received. Not in the default run.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * The argument is a running total for the whole list, not a count for one step. So 5, 7 and 8
     * below each include all earlier replies, and a new call that messages the game shifts every
     * later total.
     */
    private static void await(int messages) {
        Device.waitFor(() -> UnityPlayer.messages.size() >= messages);
    }

    @Test
    public void play() throws Exception {
        Device.launch();
        System.out.println("== ads");
        AdSDKApi.isVideoReadyT("Game");
        AdSDKApi.isAdReadyT(1, "Game");
        AdSDKApi.ShowWithCallbackName(1, "Game");
        // In the AdNetwork stub, a loaded unit shows a dialog, and only dismissing it reports the
        // ad as completed. The wait comes first because getLatestDialog may still be null right
        // after the call.
        Device.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss(); // the player closes the ad
        AdSDKApi.ShowBanner(0, false, "Game");
        AdSDKApi.ShowNative(20, 200, 120, Color.rgb(0, 121, 107), "Game");
        await(5);
        System.out.println("HasBannerShow() = " + AdSDKApi.HasBannerShow() + ", getBannerHeight() = " + AdSDKApi.getBannerHeight());

        System.out.println("== promotion");
        System.out.println("GetPushDataJson(true, 1) = " + AdSDKApi.GetPushDataJson(true, 1));
        System.out.println("canAppWallShow() = " + AdSDKApi.canAppWallShow());

        System.out.println("== payments");
        Payment.GetChargesDetail("Shop");
        Payment.CheckMonthValidate("Shop");
        await(7);
        Payment.Buy(0, "Shop");
        Device.answerPurchaseScreen(); // the store answers unpaid
        await(8);

        System.out.println("== the game received");
        // toArray takes a copy in one step: iterating a synchronized list directly is not guarded,
        // and replies may still be added from other threads.
        for (String message : UnityPlayer.messages.toArray(new String[0])) {
            System.out.println("  " + message);
        }
    }
}
