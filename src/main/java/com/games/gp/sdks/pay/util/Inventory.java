/*
 * Filled by IabHelper.queryInventory with product details and purchases keyed by product id, both
 * item types in the same maps; lookups of unknown ids return null.
 */
package com.games.gp.sdks.pay.util;

import java.util.HashMap;
import java.util.Map;

// 查询到的商品详情和已购项目，按 sku
public class Inventory {
    public Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    public Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
