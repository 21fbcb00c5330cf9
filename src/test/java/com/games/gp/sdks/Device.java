/*
 * Stands in for the device around the SDK under Robolectric: the SDK's server, the store's billing
 * service, an ANDROID_ID and the game's launch. launch must run before any test code; waitFor
 * moves the main looper on and also lets background threads run, and received and
 * answerPurchaseScreen build on it. Static fields live on between tests of a run, as they do in
 * the game's process, so the ad pool and the promotion list load at the first launch.
 */
package com.games.gp.sdks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.PlayBillingService;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import sdkserver.SdkServer;

/**
 * Plays the device around the SDK under Robolectric: the SDK's server, the Play store's billing
 * service, an ANDROID_ID, and the game's launch. Static fields live on between tests of a run, as
 * they do in the game's process, so the ad pool and the promotion list load at the first launch.
 */
public class Device {
    /**
     * Null only before the first launch of the run, which relaunch checks.
     */
    public static SDKMainActivity activity;
    public static PlayBillingService store;

    public static SDKMainActivity launch() throws Exception {
        SdkServer.start();
        // Each launch gets a new store with two in-app products and two subscriptions, given as
        // the JSON the store returns for product details.
        store = new PlayBillingService(
                "{\"productId\":\"coins_100\",\"type\":\"inapp\",\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\",\"title\":\"100 Coins\",\"description\":\"A bag of coins\"}",
                "{\"productId\":\"coins_500\",\"type\":\"inapp\",\"price\":\"$4.99\",\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\",\"title\":\"500 Coins\",\"description\":\"A chest of coins\"}",
                "{\"productId\":\"vip_month\",\"type\":\"subs\",\"price\":\"$9.99\",\"price_amount_micros\":9990000,\"price_currency_code\":\"USD\",\"title\":\"VIP\",\"description\":\"No ads for a month\"}",
                "{\"productId\":\"vip_month_plus\",\"type\":\"subs\",\"price\":\"$19.99\",\"price_amount_micros\":19990000,\"price_currency_code\":\"USD\",\"title\":\"VIP Plus\",\"description\":\"No ads and more for a month\"}");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Registers the store for the same action and package that IabHelper.startSetup binds, so
        // the SDK's bindService connects to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
        // This ANDROID_ID comes back as the uid in the server's logs.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        return relaunch();
    }

    // launches the game again with the store as it is
    public static SDKMainActivity relaunch() {
        // Cleared so that received matches only messages sent after this launch.
        UnityPlayer.messages.clear();
        if (activity == null) {
            AdSDKApi.needSendShellShowLog = true; // the game asks for it before its first initAd
        }
        activity = Robolectric.setupActivity(SDKMainActivity.class);
        // Blocks until the ad pool has an AD item ready and the push data has loaded; a timeout is
        // ignored here.
        waitFor(() -> PushPoolManager.checkIsPushTypeHasReady(PushType.AD) && !AdSDKApi.getAllPushDatas().isEmpty());
        return activity;
    }

    // runs the main looper, moving its clock on, until the condition holds (10 s at most)
    public static boolean waitFor(BooleanSupplier condition) {
        // 1000 rounds of 10 ms of looper time make the 10 s limit; the real 10 ms sleep gives
        // background threads, such as the server and IabHelper's workers, time to run.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early with false.
                return false;
            }
        }
        return false;
    }

    // waits for a message to the game, as "object.method(message)"
    public static boolean received(String message) {
        // The message must match a recorded entry exactly.
        return waitFor(() -> UnityPlayer.messages.contains(message));
    }

    // the player closes the purchase screen; the store answers it
    public static void answerPurchaseScreen() throws Exception {
        // Takes the screen that IabHelper.launchPurchaseFlow started with startActivityForResult.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // When store.pay is false the screen is cancelled, and IabHelper then reports a user
        // cancel whatever data the store returns.
        int resultCode = store.pay ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        shadowOf(activity).receiveResult(screen.intent, resultCode, store.answer(screen.intent));
    }
}
