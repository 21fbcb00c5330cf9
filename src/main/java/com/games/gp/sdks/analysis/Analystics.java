/*
 * Logs an event with action and label parameters to logcat and Firebase Analytics;
 * Global.gameContext must be set before the first call.
 */
package com.games.gp.sdks.analysis;

import android.os.Bundle;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Global;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analystics {
    // 带动作和标签的事件，同样上报到 Firebase
    public static void Send(String event, String action, String label) {
        Logger.d("Analystics " + event + ": " + action + ", " + label);
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        FirebaseAnalytics.getInstance(Global.gameContext).logEvent(event, params);
    }
}
