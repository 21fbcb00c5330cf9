/*
 * Contract for a billing channel. It starts with the activity, buys products, checks subscriptions
 * and store details, and upgrades a subscription. onHandleActivityResult returns true for the
 * activity results of its own purchase screens.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.Intent;

import com.games.gp.sdks._Callback;

import java.util.List;

// 计费渠道
public abstract class PayBase {
    protected abstract void dealInit(Activity act);

    protected abstract void dealBuy(BuyInfo data);

    // 回调成功时为有效订阅的 chargeIndex，以 | 分隔
    protected abstract void doCheckMulMonthValidate(List<BuyInfo> datas, PayCallback callback);

    // 回调各商品在商店中的详情 JSON
    public abstract void doGetChargesDetailLogic(List<BuyInfo> infos, _Callback callback);

    protected abstract void doUpgradeMonthCharge(BuyInfo data, BuyInfo newData, PayCallback callback);

    public abstract boolean onHandleActivityResult(int requestCode, int resultCode, Intent data);
}
