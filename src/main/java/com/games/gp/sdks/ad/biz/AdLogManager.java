/*
 * Sends non-ad events to the server log with type Null. Each call starts a new thread because
 * ADNet calls block.
 */
package com.games.gp.sdks.ad.biz;

import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;

public class AdLogManager {
    // 非广告展示的日志（内推、转换等），在后台线程发送
    public static void sendNotAdLog(final String event, final int position, final String extra) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ADNet.getInstance().SendAdResult(event, PushType.Null, position, extra);
            }
        }).start();
    }
}
