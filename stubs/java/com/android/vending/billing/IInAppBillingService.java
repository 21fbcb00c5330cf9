package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Stand-in for the Play store's billing service interface. The store serves it across processes;
 * here only a binder in this process, such as PlayBillingService, is reached through it.
 * Each Bundle carries RESPONSE_CODE, 0 for success.
 */
public interface IInAppBillingService extends IInterface {
    /**
     * Unlike the Play billing AIDL, these methods take no API version or package name first.
     * getPurchases takes no continuation token, and isBillingSupported is absent.
     */
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    // DETAILS_LIST: the JSON details of the asked skus (ITEM_ID_LIST) of that type
    Bundle getSkuDetails(String type, Bundle skusBundle) throws RemoteException;

    // BUY_INTENT: the purchase screen's Intent; oldSkus are the subscriptions it replaces
    Bundle getBuyIntent(String sku, String type, List<String> oldSkus, String developerPayload) throws RemoteException;

    // INAPP_PURCHASE_DATA_LIST: the JSON of the owned purchases of that type
    Bundle getPurchases(String type) throws RemoteException;

    int consumePurchase(String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            return (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
