/*
 * Parses one purchase record from the store's JSON and keeps the raw text for toString. Fields are
 * read with opt methods, so absent ones get defaults rather than an exception, and a record
 * without purchaseState reads as 0. Only malformed JSON throws.
 */
package com.games.gp.sdks.pay.util;

import org.json.JSONException;
import org.json.JSONObject;

// 商店返回的一个购买项目
public class Purchase {
    public String mItemType;
    public String mOriginalJson;
    public String mOrderId;
    public String mSku;
    public int mPurchaseState;
    public String mToken;

    public Purchase(String itemType, String json) throws JSONException {
        mItemType = itemType;
        mOriginalJson = json;
        JSONObject o = new JSONObject(json);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mPurchaseState = o.optInt("purchaseState");
        // The token is what IabHelper.consumeAsync sends to the store to consume this purchase.
        mToken = o.optString("purchaseToken");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    // 0 为已购买
    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + mItemType + "): " + mOriginalJson;
    }
}
