/*
 * Logs an event with a single value parameter to logcat and Firebase Analytics, using
 * Global.gameContext.
 */
package com.games.gp.sdks.analysis;

import android.os.Bundle;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Global;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalystics {
    // 上报事件到 Firebase
    public static void Send(String event, String value) {
        Logger.d("FirebaseAnalystics " + event + ": " + value);
        Bundle params = new Bundle();
        params.putString("value", value);
        FirebaseAnalytics.getInstance(Global.gameContext).logEvent(event, params);
    }
}
