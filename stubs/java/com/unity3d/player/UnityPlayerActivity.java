package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the game's Unity activity: a plain Activity with no player in it.
 */
public class UnityPlayerActivity extends Activity {
}
