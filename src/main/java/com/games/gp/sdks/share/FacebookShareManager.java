/*
 * Reports purchase and subscription events to the app events logger. Each call makes a new logger
 * on Global.gameContext and fixes the currency to USD, so callers must pass amounts in dollars.
 */
package com.games.gp.sdks.share;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Global;

public class FacebookShareManager {
    // 购买事件，价格为美元
    public static void logPurchaseEvent(float price) {
        Logger.d("logPurchaseEvent " + price);
        Bundle params = new Bundle();
        params.putString("fb_currency", "USD");
        AppEventsLogger.newLogger(Global.gameContext).logEvent("fb_mobile_purchase", price, params);
    }

    // 订阅事件
    public static void logSubscribeEvent(String orderId, float price) {
        Logger.d("logSubscribeEvent " + orderId + ", " + price);
        Bundle params = new Bundle();
        params.putString("fb_currency", "USD");
        // Only the subscribe event carries an order id.
        params.putString("fb_order_id", orderId);
        AppEventsLogger.newLogger(Global.gameContext).logEvent("Subscribe", price, params);
    }
}
