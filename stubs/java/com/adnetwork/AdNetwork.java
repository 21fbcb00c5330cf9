package com.adnetwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ad network's SDK: nothing is fetched. A unit loads at once; a full-screen unit
 * is a plain dialog that reports completed when it is closed, or failed when the unit is not
 * loaded, and a unit must load again after each show; banner and native units are plain views.
 */
public class AdNetwork {
    public interface Listener {
        void onResult(boolean ok);
    }

    private static final Set<String> loaded = new HashSet<String>();

    // reports on the main thread, as an ad SDK does
    public static void load(final String unitId, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded.add(unitId);
                listener.onResult(true);
            }
        });
    }

    public static void show(Activity activity, String unitId, final Listener listener) {
        if (!loaded.remove(unitId)) {
            listener.onResult(false);
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = createView(activity, "Ad " + unitId + " - tap to close", Color.rgb(66, 66, 66));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onResult(true);
            }
        });
        dialog.show();
    }

    // a solid block of the given colour with the word on it in white
    public static TextView createView(Context context, String word, int color) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        return view;
    }
}
