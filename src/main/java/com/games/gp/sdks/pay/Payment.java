/*
 * Loads the product list from the "products" config entry again on every call, filters it by
 * subscription flag or by index, and hands BuyInfo objects to the GooglePay backend that init
 * creates. init must run first, because it sets both the activity and the backend that the other
 * methods use. Buy and UpgradeMonthCharge look products up on the calling thread and then run the
 * backend on the UI thread; the check and detail calls run the backend directly on the caller's
 * thread. Every call builds its own callback, which forwards results as Unity messages to the
 * named object.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.Intent;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks._Callback;
import com.games.gp.sdks.ad.util.DataCenter;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static entry point of payments for the game. Products come from "products" in cha.chg, and
 * results reach the game through UnityPlayer.UnitySendMessage to the object named by callbackName.
 */
public class Payment {
    /**
     * Shared by every static method and null until init runs; onActivityResult answers false while
     * it is null.
     */
    private static PayBase pay = null;
    private static Activity mAct = null;

    public static void init(Activity act) {
        Logger.i("Payment init");
        mAct = act;
        pay = new GooglePay();
        pay.dealInit(act);
    }

    // 购买界面的结果，计费处理了返回 true
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return pay != null && pay.onHandleActivityResult(requestCode, resultCode, data);
    }

    // cha.chg 中的全部商品
    private static List<BuyInfo> getProducts() {
        // Entries parsed before a failing one are kept: if the third entry has no "index", getInt
        // throws, the error is logged and the first two products are returned. A missing config
        // key falls back to "[]" and gives an empty list.
        List<BuyInfo> products = new ArrayList<BuyInfo>();
        try {
            JSONArray array = new JSONArray(DataCenter.GetStringFromConfig("products", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                BuyInfo info = new BuyInfo();
                info.chargeIndex = json.getInt("index");
                info.chargeId = json.getString("id");
                info.chargePrice = json.getString("price");
                // optBoolean gives false for an entry without "isMonth", so such an entry counts
                // as a normal product.
                info.isMonth = json.optBoolean("isMonth");
                products.add(info);
            }
        } catch (Exception e) {
            Logger.e("products in cha.chg: " + e);
        }
        return products;
    }

    /**
     * Keeps the config order, so ids from getIds come out in the order they are listed in the
     * config.
     */
    private static List<BuyInfo> getProducts(boolean isMonth) {
        List<BuyInfo> products = new ArrayList<BuyInfo>();
        for (BuyInfo info : getProducts()) {
            if (info.isMonth == isMonth) {
                products.add(info);
            }
        }
        return products;
    }

    private static String[] getIds(List<BuyInfo> products) {
        String[] ids = new String[products.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = products.get(i).chargeId;
        }
        return ids;
    }

    public static String[] getAllNormalProducts() {
        return getIds(getProducts(false));
    }

    public static String[] getAllMonthProducts() {
        return getIds(getProducts(true));
    }

    /**
     * Returns the first entry whose index matches when indexes repeat, and null when none matches.
     */
    private static BuyInfo getProduct(int chargeIndex) {
        for (BuyInfo info : getProducts()) {
            if (info.chargeIndex == chargeIndex) {
                return info;
            }
        }
        return null;
    }

    private static PayCallback CreatePayCallback(final String callbackName) {
        return new PayCallback() {
            @Override
            public void OnSuccess(String result) {
                UnityPlayer.UnitySendMessage(callbackName, "OnSuccess", result);
            }

            @Override
            public void OnFail(String chargeId, String msg) {
                // The id and the message are joined with one underscore, so id "coins_100" and
                // message "x" reach the game as "coins_100_x".
                UnityPlayer.UnitySendMessage(callbackName, "OnFail", chargeId + "_" + msg);
            }
        };
    }

    // 购买商品，消耗型或订阅由商品决定；购买界面在主线程打开
    public static void Buy(int chargeIndex, String callbackName) {
        Logger.i("Buy " + chargeIndex);
        // getProducts builds new BuyInfo objects on each call, so the callback set here belongs to
        // this purchase alone.
        final BuyInfo info = getProduct(chargeIndex);
        info.callback = CreatePayCallback(callbackName);
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pay.dealBuy(info);
            }
        });
    }

    // 把订阅 oldIndex 升级为 newIndex
    public static void UpgradeMonthCharge(int oldIndex, int newIndex, String callbackName) {
        Logger.i("UpgradeMonthCharge " + oldIndex + " -> " + newIndex);
        // Both lookups and the callback are done on the calling thread, before the switch to the
        // UI thread.
        final BuyInfo oldInfo = getProduct(oldIndex);
        final BuyInfo newInfo = getProduct(newIndex);
        final PayCallback callback = CreatePayCallback(callbackName);
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pay.doUpgradeMonthCharge(oldInfo, newInfo, callback);
            }
        });
    }

    // 检查全部订阅，OnSuccess 带有效订阅的 index，以 | 分隔
    public static void CheckMonthValidate(String callbackName) {
        // Only products flagged isMonth are checked, and the backend is called on the caller's
        // thread.
        pay.doCheckMulMonthValidate(getProducts(true), CreatePayCallback(callbackName));
    }

    // 全部商品在商店中的详情，OnResult 带 JSON
    public static void GetChargesDetail(final String callbackName) {
        // Passes every product, both normal and subscription.
        pay.doGetChargesDetailLogic(getProducts(), new _Callback() {
            @Override
            public void OnResult(String result) {
                UnityPlayer.UnitySendMessage(callbackName, "OnResult", result);
            }
        });
    }
}
