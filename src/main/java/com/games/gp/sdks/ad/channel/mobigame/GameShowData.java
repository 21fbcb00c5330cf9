/*
 * One promoted game parsed from the server list. MobiGame fills iconPath and IsLogoReady after it
 * downloads the icon, and toJson hands the result to the game.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import com.games.gp.sdks.Logger;

import org.json.JSONException;
import org.json.JSONObject;

// 服务器列出的一个内推游戏
public class GameShowData {
    public int id;
    public String name;
    // 可能带有 & 开头的 referrer
    public String packageName;
    // http(s) 网页地址，或商店中的包名
    public String downloadUrl;
    // 图标地址
    public String icon;
    public boolean IsLogoReady = false;
    // 下载到本地的图标
    public String iconPath = "";

    public GameShowData(JSONObject json) {
        // A missing key gives 0 or an empty string instead of failing, so an incomplete entry
        // still yields an object.
        id = json.optInt("id");
        name = json.optString("name");
        packageName = json.optString("packageName");
        downloadUrl = json.optString("downloadUrl");
        icon = json.optString("icon");
    }

    // 游戏绘制和上报需要的数据
    public JSONObject toJson() {
        // Only the fields the game needs go out; downloadUrl and the remote icon address stay out.
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("packageName", packageName);
            json.put("iconPath", iconPath);
        } catch (JSONException e) {
            Logger.printStackTrace(e);
        }
        return json;
    }
}
