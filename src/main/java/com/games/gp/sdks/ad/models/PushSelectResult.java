/*
 * Wraps the item that PushPoolManager.findNextPushItem chose; a null item means that no loaded
 * item matched.
 */
package com.games.gp.sdks.ad.models;

public class PushSelectResult {
    // 没有合适的广告时为 null
    public PushItem mPushItem = null;
}
