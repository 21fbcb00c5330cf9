/*
 * Reads the device identifier and shows toasts; both read Global.gameContext, so it must be set
 * first.
 */
package com.games.gp.sdks.account;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

public class GPSDK {
    // 设备的 ANDROID_ID，还没有时为 ""
    public static String getUid() {
        String id = Settings.Secure.getString(Global.gameContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    // 在主线程弹出提示
    public static void showToastT(final String msg) {
        // Posting to the main looper lets callers on background threads show a toast, which needs
        // a thread with a looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Global.gameContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
