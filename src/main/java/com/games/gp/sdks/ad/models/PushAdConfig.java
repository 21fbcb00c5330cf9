/*
 * Parameters for one ad show, filled in by the caller. Each ad type reads only some fields, and
 * callback may be null.
 */
package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.inf.AdResultCallback;

// 一次展示的参数
public class PushAdConfig {
    public AdResultCallback callback;
    public int position;
    public PushItem mItem;
    public PushType realAdType;
    // Banner: 保留已展示的横幅
    public boolean flag;
    // Native: 背景色、左下角坐标和高度
    public int bgColor;
    public int xOfLeftBottom;
    public int yOfLeftBottom;
    public int height;
}
