/*
 * Holds the one shared context; SDKMainActivity.onCreate sets it, and the storage, network and UI
 * helpers read it.
 */
package com.games.gp.sdks.account;

import android.content.Context;

public class Global {
    public static Context gameContext;
}
