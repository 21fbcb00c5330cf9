/*
 * Single client for the SDK server. It resolves every path against serverUrl from cha.chg,
 * downloads files with get and uploads JSON with post. SendAdResult wraps an ad event and the
 * device uid into one record for the log path. Every call blocks.
 */
package com.games.gp.sdks.ad.net;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.util.DataCenter;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Client of the SDK's server, whose address is serverUrl in cha.chg. Every call blocks: callers
 * run it off the main thread.
 */
public class ADNet {
    private static ADNet instance = null;

    public static ADNet getInstance() {
        if (instance == null) {
            instance = new ADNet();
        }
        return instance;
    }

    // path 为相对服务器地址的路径或完整地址
    private HttpURLConnection open(String path) throws IOException {
        // Read on every call through DataCenter, which caches the file. An empty or missing
        // serverUrl makes new URL throw MalformedURLException, which is an IOException.
        URL server = new URL(DataCenter.GetStringFromConfig("serverUrl", ""));
        // A relative path resolves against the server address, while a full address such as an
        // icon URL replaces it.
        return (HttpURLConnection) new URL(server, path).openConnection();
    }

    // 拉取服务器上的文件：广告配置、内推游戏列表、图标
    public byte[] get(String path) throws IOException {
        HttpURLConnection conn = open(path);
        // disconnect runs in finally, so the connection is released whether the read succeeds or
        // throws; an error status makes getInputStream throw.
        try {
            return Tools.readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    // 上传日志，isSendLog 为 false 时不发
    public void post(String path, String body) {
        // Checked before any network work, so turning logs off costs nothing.
        if (!AdSDKApi.isSendLog) {
            return;
        }
        try {
            HttpURLConnection conn = open(path);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Reading the response code is what completes the request; the code itself is only
            // logged.
            Logger.d("post " + path + ": " + conn.getResponseCode());
            conn.disconnect();
        } catch (IOException e) {
            Logger.e("post " + path + " failed: " + e);
        }
    }

    // 广告日志，带上 uid
    public void SendAdResult(String event, PushType type, int position, String extra) {
        try {
            JSONObject log = new JSONObject();
            log.put("uid", GPSDK.getUid());
            log.put("event", event);
            log.put("type", type.value);
            log.put("position", position);
            log.put("extra", extra);
            post("log", log.toString());
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }
}
