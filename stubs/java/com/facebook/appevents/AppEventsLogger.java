package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Facebook's app events, whose SDK's dependencies are not served: it logs each event
 * it receives under the tag AppEventsLogger and sends nothing.
 */
public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String name, double valueToSum, Bundle params) {
        Log.i("AppEventsLogger", name + " " + valueToSum + " " + params);
    }
}
