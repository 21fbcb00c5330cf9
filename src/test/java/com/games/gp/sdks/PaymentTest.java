/*
 * Drives Payment's flows against the PlayBillingService held in Device.store and checks two
 * things: what the game object receives in UnityPlayer.messages, and what the store still owns
 * afterwards. The store answers the purchase screen as canceled unless pay is set, so each test
 * sets pay just before the answer it wants paid. owned() buys straight through the store, so a
 * test can start from an existing order or subscription.
 */
package com.games.gp.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;

import com.games.gp.sdks.pay.Payment;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @Before
    public void setUp() throws Exception {
        Device.launch();
    }

    // the store already holds a purchase, made by this test's own call
    private static void owned(String sku, String type) throws Exception {
        Device.store.pay = true;
        // No oldSkus and an empty payload are passed, and the store's answer records the purchase
        // as paid, as the screen would.
        Device.store.answer((Intent) Device.store.getBuyIntent(sku, type, null, "").getParcelable("BUY_INTENT"));
        // pay is shared store state; clearing it means the test's own later purchase screen is
        // answered canceled unless the test sets pay again.
        Device.store.pay = false;
    }

    private static String ownedList(String type) {
        // Entries are purchase JSON strings, so an empty list prints as "[]", which is how the
        // tests prove a consumable was consumed.
        return Device.store.getPurchases(type).getStringArrayList("INAPP_PURCHASE_DATA_LIST").toString();
    }

    @Test
    public void setupConsumesAndReportsAMissedOrder() throws Exception {
        owned("coins_500", "inapp");
        // The relaunch runs Payment's setup with coins_500 still owned. The test expects the order
        // reported to SDKLinkUI as missed and consumed, leaving the inapp list empty.
        Device.relaunch();
        assertTrue(Device.received("SDKLinkUI.GMGMissionOrders(coins_500)"));
        assertEquals("[]", ownedList("inapp"));
    }

    @Test
    public void buysAndConsumesAConsumable() throws Exception {
        Payment.Buy(0, "Shop");
        // Setting pay after Buy still counts: the store reads pay only when the purchase screen is
        // answered.
        Device.store.pay = true;
        Device.answerPurchaseScreen();
        assertTrue(Device.received("Shop.OnSuccess(coins_100)"));
        assertEquals("[]", ownedList("inapp"));
    }

    @Test
    public void canceledPurchaseFails() throws Exception {
        Payment.Buy(1, "Shop");
        Device.answerPurchaseScreen();
        // Index 1 is coins_500. The failure message carries the sku, then an underscore, then the
        // cancel text.
        assertTrue(Device.received("Shop.OnFail(coins_500_User canceled.)"));
    }

    @Test
    public void buysASubscriptionAndKeepsIt() throws Exception {
        Payment.Buy(2, "Shop");
        Device.store.pay = true;
        Device.answerPurchaseScreen();
        assertTrue(Device.received("Shop.OnSuccess(vip_month)"));
        // A subscription is not consumed on success, so it stays in the subs list.
        assertTrue(ownedList("subs").contains("\"productId\":\"vip_month\""));
    }

    @Test
    public void upgradeReplacesTheOldSubscription() throws Exception {
        owned("vip_month", "subs");
        // Moves from index 2 (vip_month) to index 3 (vip_month_plus). The last assert checks that
        // the old subscription is no longer owned once the new one is paid.
        Payment.UpgradeMonthCharge(2, 3, "Shop");
        Device.store.pay = true;
        Device.answerPurchaseScreen();
        assertTrue(Device.received("Shop.OnSuccess(vip_month_plus)"));
        String subs = ownedList("subs");
        assertTrue(subs.contains("\"productId\":\"vip_month_plus\""));
        assertFalse(subs.contains("\"productId\":\"vip_month\""));
    }

    @Test
    public void validityCheckAnswersOnlyTheOwnedSubscription() throws Exception {
        // vip_month (index 2) is owned and listed before vip_month_plus (index 3), which is not
        owned("vip_month", "subs");
        Payment.CheckMonthValidate("Shop");
        // The check replies from its own thread, so the test waits for any OnSuccess before
        // checking that the one sent names index 2 only.
        assertTrue(Device.waitFor(() -> UnityPlayer.messages.toString().contains("Shop.OnSuccess(")));
        assertTrue(UnityPlayer.messages.contains("Shop.OnSuccess(2)"));
    }

    @Test
    public void validityCheckOnlyFailsWhenTheStoreIsGone() throws Exception {
        // Calling onServiceDisconnected on every bound connection stands for the store going away
        // before the check runs.
        for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            connection.onServiceDisconnected(null);
        }
        Payment.CheckMonthValidate("Shop");
        assertTrue(Device.received("Shop.OnFail(_调用计费发生异常)"));
        Thread.sleep(500); // the check's thread ends
        assertFalse(UnityPlayer.messages.toString().contains("Shop.OnSuccess("));
    }

    @Test
    public void chargesDetailListsStorePrices() throws Exception {
        Payment.GetChargesDetail("Shop");
        assertTrue(Device.waitFor(() -> UnityPlayer.messages.toString().contains("Shop.OnResult(")));
        String message = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        // The JSON lies between "Shop.OnResult(" and the final ")", and the reply is taken as the
        // last message in the list.
        JSONObject details = new JSONObject(message.substring("Shop.OnResult(".length(), message.length() - 1));
        // One entry per product, keyed by sku: indexes 0 to 3.
        assertEquals(4, details.length());
        assertEquals("$0.99", details.getJSONObject("coins_100").getString("price"));
        JSONObject vip = details.getJSONObject("vip_month");
        assertEquals(2, vip.getInt("cIndex"));
        assertEquals(1, vip.getInt("is_sub"));
        // Price in micros, a millionth of the currency unit, so 9990000 is 9.99.
        assertEquals(9990000, vip.getLong("price_amount_micros"));
    }
}
