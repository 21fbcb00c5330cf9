/*
 * Builds one JSON record per payment attempt and uploads the whole record after every step, so the
 * server gets growing snapshots of the same attempt. startPay must come first: it replaces the
 * record and adds uid and chargeId, and later steps add or overwrite keys. Each upload goes
 * through ADNet.post on a new thread.
 */
package com.games.gp.sdks.pay;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.net.ADNet;

import org.json.JSONException;
import org.json.JSONObject;

// 支付日志：每次支付一条记录，每一步都记入并发送
public class PayLogManager {
    private static JSONObject record = new JSONObject();

    public static void startPay(String chargeId, String logId) {
        // A new object drops the keys left by the previous attempt.
        record = new JSONObject();
        try {
            record.put("uid", GPSDK.getUid());
            record.put("chargeId", chargeId);
        } catch (JSONException e) {
            Logger.printStackTrace(e);
        }
        step("logId", logId);
    }

    public static void onPayResult(String result) {
        step("payResult", result);
    }

    public static void onPayInfo(String info) {
        step("payInfo", info);
    }

    public static void onCallbackNull() {
        step("callbackNull", "1");
    }

    public static void onBuySuccess() {
        step("buy", "success");
    }

    public static void onBuyFail() {
        step("buy", "fail");
    }

    public static void onBuyError(String msg) {
        step("buyError", msg);
    }

    public static void onConsumeResult(String result) {
        step("consumeResult", result);
    }

    public static void onConsumeInfo(String info) {
        step("consumeInfo", info);
    }

    public static void onConsumeSuccess() {
        step("consume", "success");
    }

    public static void onConsumeFail() {
        step("consume", "fail");
    }

    public static void onConsumeError(String msg) {
        step("consumeError", msg);
    }

    public static void onError(String msg) {
        step("error", msg);
    }

    // 记入一步并发送整条记录
    private static void step(String name, String value) {
        try {
            // Repeating a step overwrites its key: buy fail followed by buy success leaves only
            // success.
            record.put(name, value);
        } catch (JSONException e) {
            Logger.printStackTrace(e);
        }
        flush(record);
    }

    // 在后台线程发送一条记录
    public static void flush(JSONObject log) {
        // The record is serialized on the calling thread, so later steps cannot change a snapshot
        // that is already queued.
        final String body = log.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // post sends nothing when AdSDKApi.isSendLog is false.
                ADNet.getInstance().post("paylog", body);
            }
        }).start();
    }
}
