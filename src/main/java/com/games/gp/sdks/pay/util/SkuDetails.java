/*
 * Parses one product's details from the store's JSON and keeps the raw text for toString. Fields
 * are read with opt methods, so absent ones get defaults instead of an exception; only malformed
 * JSON throws.
 */
package com.games.gp.sdks.pay.util;

import org.json.JSONException;
import org.json.JSONObject;

// 商店返回的商品详情
public class SkuDetails {
    public String mItemType;
    public String mJson;
    public String mSku;
    public String mPrice;
    public String mPriceCurrencyCode;
    public long mPriceAmountMicros;
    public String mTitle;
    public String mDescription;

    public SkuDetails(String itemType, String json) throws JSONException {
        mItemType = itemType;
        mJson = json;
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        mPriceCurrencyCode = o.optString("price_currency_code");
        // Price in millionths of the currency unit: 990000 with currency code USD is the $0.99
        // product in the test store.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
