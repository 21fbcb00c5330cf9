/*
 * Fetches the promoted-games list on a background thread and saves each icon in the cache
 * directory. The list then goes to AdSDKApi, first as a whole and then one entry at a time.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.net.ADNet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MobiGame {
    // 后台拉取内推游戏列表，下载图标到缓存目录后交给 AdSDKApi
    public static void LoadGameInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the request or the JSON parsing fails, nothing is passed on and the error
                    // is logged.
                    JSONArray array = new JSONArray(new String(ADNet.getInstance().get("games.json"), "UTF-8"));
                    List<GameShowData> dataList = new ArrayList<GameShowData>();
                    for (int i = 0; i < array.length(); i++) {
                        GameShowData data = new GameShowData(array.getJSONObject(i));
                        try {
                            // File names use the game id, so entries that share an id write to the
                            // same icon file.
                            File file = new File(Global.gameContext.getCacheDir(), "gp_icon_" + data.id + ".png");
                            FileOutputStream out = new FileOutputStream(file);
                            out.write(ADNet.getInstance().get(data.icon));
                            out.close();
                            // These are set only after the write finishes, so IsLogoReady true
                            // means the file is complete.
                            data.iconPath = file.getAbsolutePath();
                            data.IsLogoReady = true;
                        } catch (Exception e) {
                            Logger.e("icon of " + data.id + " failed: " + e);
                        }
                        // A game whose icon failed is still listed, with IsLogoReady false and an
                        // empty iconPath.
                        dataList.add(data);
                    }
                    // SetInnerPushDatas receives the full list before addPushData runs for each
                    // entry.
                    AdSDKApi.SetInnerPushDatas(dataList);
                    for (GameShowData data : dataList) {
                        AdSDKApi.addPushData(data);
                    }
                } catch (Exception e) {
                    Logger.e("LoadGameInfo failed: " + e);
                }
            }
        }).start();
    }
}
