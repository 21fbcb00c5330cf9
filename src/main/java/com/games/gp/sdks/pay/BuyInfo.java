/*
 * One purchasable product: its charge id, index, price, subscription flag and result callback.
 */
package com.games.gp.sdks.pay;

// 一个商品，来自 cha.chg
public class BuyInfo {
    public String chargeId;
    public int chargeIndex;
    public String chargePrice;
    // 是否为订阅
    public boolean isMonth;
    public PayCallback callback;
}
