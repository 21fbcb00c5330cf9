package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play store's billing service, which the example or a test, playing the device,
 * registers for the billing Intent. It sells the products whose JSON details it is given, keeps the
 * purchases it makes, each owned until consumed by its token, and answers the purchase screen:
 * canceled, unless a test's own call has set pay.
 */
public class PlayBillingService extends IInAppBillingService.Stub {
    // only a test sets it
    public boolean pay = false;
    private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
    // purchaseToken -> purchase
    private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();

    public PlayBillingService(String... skuDetails) throws JSONException {
        for (String json : skuDetails) {
            JSONObject product = new JSONObject(json);
            products.put(product.getString("productId"), product);
        }
    }

    private static Bundle answer(int response, String key, ArrayList<String> list) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", response);
        bundle.putStringArrayList(key, list);
        return bundle;
    }

    private boolean isOfType(String sku, String type) {
        return products.containsKey(sku) && type.equals(products.get(sku).optString("type"));
    }

    private String ownedToken(String sku) {
        for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
            if (sku.equals(entry.getValue().optString("productId"))) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public synchronized Bundle getSkuDetails(String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (isOfType(sku, type)) {
                details.add(products.get(sku).toString());
            }
        }
        return answer(0, "DETAILS_LIST", details);
    }

    @Override
    public synchronized Bundle getPurchases(String type) {
        ArrayList<String> purchases = new ArrayList<String>();
        for (JSONObject purchase : owned.values()) {
            if (isOfType(purchase.optString("productId"), type)) {
                purchases.add(purchase.toString());
            }
        }
        // Only the data list is given; the store's answer also carries the item list, the
        // signature list and a continuation token.
        return answer(0, "INAPP_PURCHASE_DATA_LIST", purchases);
    }

    @Override
    public synchronized Bundle getBuyIntent(String sku, String type, List<String> oldSkus, String developerPayload) {
        Bundle bundle = new Bundle();
        if (!isOfType(sku, type)) {
            bundle.putInt("RESPONSE_CODE", 4); // item unavailable
        } else if (ownedToken(sku) != null) {
            bundle.putInt("RESPONSE_CODE", 7); // item already owned
        } else {
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
            screen.putExtra("sku", sku).putExtra("payload", developerPayload);
            if (oldSkus != null) {
                screen.putStringArrayListExtra("oldSkus", new ArrayList<String>(oldSkus));
            }
            bundle.putInt("RESPONSE_CODE", 0);
            // A plain Intent in this stub, where the Play store puts a PendingIntent under
            // BUY_INTENT.
            bundle.putParcelable("BUY_INTENT", screen);
        }
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
    }

    // The purchase screen's result data. When paid, the purchase is kept and replaces oldSkus.
    public synchronized Intent answer(Intent screen) throws JSONException {
        Intent result = new Intent();
        if (!pay) {
            return result.putExtra("RESPONSE_CODE", 1); // user canceled
        }
        ArrayList<String> oldSkus = screen.getStringArrayListExtra("oldSkus");
        if (oldSkus != null) {
            for (String old : oldSkus) {
                owned.remove(ownedToken(old));
            }
        }
        String token = UUID.randomUUID().toString();
        JSONObject purchase = new JSONObject();
        purchase.put("orderId", "GPA." + token).put("productId", screen.getStringExtra("sku"));
        purchase.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0);
        purchase.put("developerPayload", screen.getStringExtra("payload")).put("purchaseToken", token);
        owned.put(token, purchase);
        // No INAPP_DATA_SIGNATURE is added, unlike the store's result, which carries it beside
        // INAPP_PURCHASE_DATA.
        return result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase.toString());
    }
}
