/*
 * Binds to the store's billing service asynchronously and keeps it in mService once it connects;
 * all query, consume and purchase calls go through mService, so they need setup to have finished.
 * Inventory queries and consumes run on a new thread and post their listener to the main looper. A
 * purchase keeps its request code, item type and listener in fields until handleActivityResult
 * reads them and clears the listener, so only one purchase is pending at a time, and a new launch
 * replaces the stored listener.
 */
package com.games.gp.sdks.pay.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.games.gp.sdks.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Client of the Play store's billing service: binds to it, queries products and purchases, opens
 * the store's purchase screen and consumes purchases. Async answers reach the listeners on the
 * main thread.
 */
public class IabHelper {
    /**
     * Store answer codes; IABHELPER_ERROR is used by this class itself for exceptions and
     * unparseable data, never by the store.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_ERROR = -1000;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private Activity mContext;
    // 计费公钥，保存备用
    private String mSignatureBase64;
    private boolean mDebugLog = false;
    private IInAppBillingService mService = null;
    /**
     * Bound to the main looper, so async listeners run on the main thread whatever thread did the
     * work.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    // 正在等待结果的购买界面
    private int mRequestCode;
    /**
     * The type of the pending purchase, used to build the Purchase when the screen's result
     * arrives.
     */
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener = null;

    public IabHelper(Activity ctx, String base64PublicKey) {
        mContext = ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Logger.d("IabHelper: " + msg);
        }
    }

    // 绑定商店的计费服务，连上后即设置完成
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limits the bind to the store's own package.
        intent.setPackage("com.android.vending");
        boolean bound = mContext.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(service);
                // Android delivers onServiceConnected on the main thread, so setup success also
                // reaches the listener there.
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // From here on, calls that use mService throw; the async methods report that as
                // IABHELPER_ERROR, while the synchronous ones pass the exception to their caller.
                mService = null;
            }
        }, Context.BIND_AUTO_CREATE);
        if (!bound) {
            // When bindService fails, the listener is called at once, on the caller's thread, and
            // onServiceConnected never runs.
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    // 已购项目；querySkuDetails 时再查这些商品的详情
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws RemoteException, JSONException {
        Inventory inv = new Inventory();
        // Purchases of both types are always queried; product details only when querySkuDetails is
        // true.
        queryPurchases(inv, ITEM_TYPE_INAPP);
        queryPurchases(inv, ITEM_TYPE_SUBS);
        if (querySkuDetails) {
            querySkuDetails(inv, ITEM_TYPE_INAPP, moreItemSkus);
            querySkuDetails(inv, ITEM_TYPE_SUBS, moreSubsSkus);
        }
        return inv;
    }

    private void queryPurchases(Inventory inv, String itemType) throws RemoteException, JSONException {
        for (String json : mService.getPurchases(itemType).getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
            Purchase purchase = new Purchase(itemType, json);
            // Keyed by product id, and both item types share one map, so a later record with the
            // same id replaces the earlier one.
            inv.mPurchaseMap.put(purchase.getSku(), purchase);
        }
    }

    private void querySkuDetails(Inventory inv, String itemType, List<String> skus) throws RemoteException, JSONException {
        // A null or empty list skips the remote call, so that type gets no details.
        if (skus == null || skus.isEmpty()) {
            return;
        }
        Bundle query = new Bundle();
        // A copy is made because putStringArrayList takes an ArrayList and the caller may pass any
        // List.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        for (String json : mService.getSkuDetails(itemType, query).getStringArrayList("DETAILS_LIST")) {
            SkuDetails details = new SkuDetails(itemType, json);
            inv.mSkuMap.put(details.getSku(), details);
        }
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as success and is replaced on any exception, in which case the listener
                // gets a null inventory.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_ERROR, "Error refreshing inventory: " + e);
                }
                final IabResult finalResult = result;
                final Inventory finalInv = inv;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInv);
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // The store's code goes into the result unchanged, so any nonzero answer makes
                    // isFailure true.
                    int response = mService.consumePurchase(purchase.getToken());
                    result = new IabResult(response, "Consume " + purchase.getSku() + ": response " + response);
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_ERROR, "Consume " + purchase.getSku() + ": " + e);
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws RemoteException {
        // In-app purchase without replaced products; the subscription variant below passes an
        // empty extraData instead.
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, null, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) throws RemoteException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, null, requestCode, listener, "");
    }

    // 打开商店的购买界面，oldSkus 为被替换的订阅；界面的结果由 handleActivityResult 交给 listener
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws RemoteException {
        logDebug("Buy " + sku + " (" + itemType + ")");
        // A null oldSkus makes a plain purchase; a list names the subscriptions that the new one
        // replaces.
        Bundle buyIntentBundle = mService.getBuyIntent(sku, itemType, oldSkus, extraData);
        int response = buyIntentBundle.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            // On a refused buy intent the listener is called synchronously and nothing is stored
            // as pending, so a later result with this request code is ignored.
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item, response " + response), null);
            return;
        }
        // Stored before the screen starts so that handleActivityResult can match its result.
        mRequestCode = requestCode;
        mPurchasingItemType = itemType;
        mPurchaseListener = listener;
        act.startActivityForResult((Intent) buyIntentBundle.getParcelable("BUY_INTENT"), requestCode);
    }

    // 购买界面的结果，不是等待中的请求时返回 false
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Because the listener is cleared below, a second result for the same request code returns
        // false.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a listener that starts another purchase keeps the
        // new pending state.
        mPurchaseListener = null;
        // 界面没有返回 RESULT_OK 或数据时按用户取消处理
        int response = resultCode != Activity.RESULT_OK || data == null ? BILLING_RESPONSE_RESULT_USER_CANCELED : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        logDebug("Purchase result " + resultCode + ", response " + response);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_USER_CANCELED ? "User canceled." : "Purchase failed, response " + response), null);
            return true;
        }
        try {
            // The Purchase gets the stored item type, because the screen's data alone doesn't say
            // whether it was inapp or subs.
            listener.onIabPurchaseFinished(new IabResult(response, "Success"), new Purchase(mPurchasingItemType, data.getStringExtra("INAPP_PURCHASE_DATA")));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Failed to parse purchase data."), null);
        }
        return true;
    }
}
