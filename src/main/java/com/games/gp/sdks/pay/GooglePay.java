/*
 * Runs Google Play billing for the game through IabHelper, using a key read from config. dealInit
 * creates the helper and starts its setup. When setup succeeds, it queries the inventory for all
 * configured normal and subscription products, so that one-time purchases left unconsumed are
 * consumed and reported to Unity. dealBuy then splits into a one-time flow (purchase, consume,
 * then callback) and a subscription flow (callback straight after purchase). Further entry points
 * check subscription states on a worker thread, fetch store prices as JSON, and upgrade a
 * subscription. All of them share mHelper and mAct, and each step writes an entry through
 * PayLogManager.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.Intent;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks._Callback;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.pay.util.IabHelper;
import com.games.gp.sdks.pay.util.IabResult;
import com.games.gp.sdks.pay.util.Inventory;
import com.games.gp.sdks.pay.util.Purchase;
import com.games.gp.sdks.pay.util.SkuDetails;
import com.games.gp.sdks.share.FacebookShareManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class GooglePay extends PayBase{

    /**
     * Null until dealInit builds it, and set back to null if startSetup throws. The purchase,
     * validation and detail entry points check it and report an init failure instead of calling
     * into billing.
     */
    private IabHelper mHelper;
    /**
     * The activity captured by dealInit. Every purchase flow is launched from it, so dealInit must
     * run before any buy or upgrade call.
     */
    private Activity mAct;

    /**
     * Returns before setup completes: startSetup reports through a listener, and only a successful
     * result goes on to the missed-order inventory query. When the config key is empty, nothing is
     * created and no callback fires, so later calls see a null helper.
     */
    @Override
    protected void dealInit(Activity act) {
        Logger.e("GooglePay dealInit");
        this.mAct = act;
        // 初始化google pay
        String googlePayId = DataCenter.GetStringFromConfig("googlePayId", "");
        // A blank or missing googlePayId leaves mHelper null. Every later buy or query then fails
        // at once with the init-failure message.
        if("".equals(googlePayId)) {
            Logger.e("你需要在cha.chg中配置谷歌计费的ID----googlePayId");
        }else {
            Logger.d("Creating IAB helper.");
            mHelper = new IabHelper(mAct, googlePayId);

            if(mHelper == null) {
                //计费sdk初始化失败,不进行回调
            }else {
                //debug模式
                mHelper.enableDebugLogging(true);

                Logger.d("Starting setup.");

                try {
                    // Setup is asynchronous, so the listener below runs later. A buy issued before
                    // it finishes still finds a non-null mHelper.
                    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        public void onIabSetupFinished(IabResult result) {

                            Logger.d("Setup finished. isSuccess=" + result.isSuccess() + ", msg=" + result.getMessage());

                            try {
                                // mHelper is checked again because the catch below may have
                                // cleared it between starting setup and this callback.
                                if(result.isSuccess() && mHelper != null) {
                                    Logger.d("Setup successful. Querying inventory.");

                                    // Either product list may be null. A null array just leaves
                                    // its list empty, so the query still runs with whatever IDs
                                    // exist.
                                    String[] normalGoods = Payment.getAllNormalProducts();
                                    String[] monthGoods = Payment.getAllMonthProducts();

                                    List<String> productNormalIDs = new ArrayList<String>();
                                    List<String> productMonthIDs = new ArrayList<String>();

                                    if (normalGoods != null)
                                    {
                                        for(int i = 0; i < normalGoods.length ; i++)
                                        {
                                            productNormalIDs.add(normalGoods[i]);
                                        }
                                    }
                                    // Monthly IDs go to the query as the second list. The listener
                                    // below only examines normal products, so they are fetched but
                                    // not checked for missed orders.
                                    if (monthGoods != null)
                                    {
                                        for(int i = 0; i < monthGoods.length ; i++)
                                        {
                                            productMonthIDs.add(monthGoods[i]);
                                        }
                                    }

                                    /** 执行异步查询 获取谷歌计费返回的查询map **/
                                    mHelper.queryInventoryAsync(true, productNormalIDs, productMonthIDs, mGotInventoryListener);
                                }
                            } catch (Exception e) {
                                // Any error here is only printed. The missed-order check is then
                                // skipped for this session and no caller is told.
                                e.printStackTrace();
                            }
                        }
                    });
                }
                catch (Exception ex)
                {
                    mHelper = null;
                    Logger.printStackTrace(ex);
                }
            }

        }
    }

    /**
     * google pay 查询数据返回完成回调方法
     **/
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        // Recovers missed orders: it walks the normal product IDs and consumes every
        // non-subscription purchase still present in the inventory. Each consume result goes to
        // Unity and the pay log on success, or only to the pay log on failure.
        public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {

            try
            {
                Logger.d("Query inventory finished.");

                // The helper may have been cleared after the query started. In that case the
                // inventory is ignored.
                if (mHelper == null) {
                    return;
                }

                if (result.isFailure()) {
                    Logger.e("Query Fail>>>" + result.getMessage());
                    return;
                }
                else
                {
                    Logger.d("Query inventory was successful.");

                    // The product list is read again from Payment rather than from the inventory.
                    // Only IDs listed there are examined, even if the inventory holds others.
                    String[] allGoods = Payment.getAllNormalProducts();
                    Logger.d("Query allGoods>>>" + (allGoods == null ? 0 : allGoods.length));
                    if (allGoods != null && allGoods.length != 0) {
                        for (int i = 0; i < allGoods.length; i++)
                        {
                            // IDs are trimmed before lookup, so " a " is looked up as "a". An
                            // entry that is empty after trimming is skipped.
                            final String goodsId = allGoods[i].trim();
                            Logger.d(i + " >>> " + goodsId);
                            if(!"".equals(goodsId)) {
                                /** 如果有商品存在缺单的list就处理 **/
                                final Purchase purchase = inventory.getPurchase(goodsId);
                                Logger.d(goodsId + " >>> " + purchase);
                                // Purchases of type "subs" are left alone, because only one-time
                                // items are consumed here.
                                if(purchase != null &&  !"subs".equals(purchase.getItemType()) )
                                {
                                    Logger.e("Check MissOrder>>>" + goodsId + " , " + purchase.getItemType());
                                    try
                                    {
                                        // One consume is issued per matching product. Each
                                        // listener captures its own final goodsId, so results
                                        // report the right ID even though they arrive
                                        // asynchronously.
                                        mHelper.consumeAsync(inventory.getPurchase(goodsId),
                                                new IabHelper.OnConsumeFinishedListener() {
                                                    @Override
                                                    public void onConsumeFinished(Purchase info ,IabResult result) {
                                                        // A success goes to dealMissOrder, which notifies
                                                        // Unity. A failure or a null result is only written
                                                        // to the pay log with code "0", and the game is not
                                                        // told.
                                                        if (result != null && result.isSuccess()) {
                                                            dealMissOrder(goodsId ,result.getMessage(), info == null ? "nil" : info.getOriginalJson());

                                                        }else
                                                        {
                                                            try
                                                            {
                                                                // A failure record in the same shape as
                                                                // dealMissOrder's success record, but with code "0"
                                                                // instead of "1". Missing result or purchase data is
                                                                // written as "nil".
                                                                JSONObject resultJJ = new JSONObject();
                                                                resultJJ.put("code", "0");
                                                                resultJJ.put("result", result == null ? "nil" : result.getMessage());
                                                                resultJJ.put("payInfo", info == null ? "nil" : info.getOriginalJson());
                                                                resultJJ.put("missOrderId", goodsId);
                                                                PayLogManager.flush(resultJJ);
                                                            }catch (Exception ex)
                                                            {
                                                                ex.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }
                                        );
                                    }catch (Exception ex){
                                        // A consume that throws while being issued is only
                                        // printed, and the loop goes on to the next product.
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }catch (Exception ex){
                Logger.e("onQueryInventoryFinished Error>>>>" + ex.getMessage());
                ex.printStackTrace();
            }
        }
    };

    /**
     * Tells the Unity object "SDKLinkUI" (method "GMGMissionOrders") which product was recovered,
     * then logs a code "1" record. If the Unity message throws, the log record is skipped too,
     * because both share one try.
     */
    private void dealMissOrder(String missOrderId ,String message, String payInfo)
    {
        try
        {
            UnityPlayer.UnitySendMessage("SDKLinkUI", "GMGMissionOrders", missOrderId);

            JSONObject successJJ = new JSONObject();
            successJJ.put("code", "1");
            successJJ.put("result", message);
            successJJ.put("payInfo",payInfo);
            successJJ.put("missOrderId",missOrderId);
            PayLogManager.flush(successJJ);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fails at once through the optional callback when setup never produced a helper. Otherwise
     * isMonth picks the subscription or the one-time flow.
     */
    @Override
    protected void dealBuy(final BuyInfo data) {
        if( mHelper == null) {
            Logger.i("计费模块初始化失败");
            if(data.callback != null)data.callback.OnFail(data.chargeId, "初始化失败");
            return;
        }

        if(data.isMonth) {
            DoBuyMonth(data);
        }else
        {
            DoBuy(data);
        }
    }

    /**
     * One-time purchase. The caller gets OnSuccess only after both the purchase and the consume
     * succeed, so a paid item whose consume fails is reported through OnFail.
     */
    private void DoBuy(final BuyInfo data)
    {
        try
        {
            // A fresh random ID per attempt labels this purchase in PayLogManager. The same value
            // is passed as the last argument to launchPurchaseFlow.
            String subLogInfo = UUID.randomUUID().toString();
            PayLogManager.startPay(data.chargeId, subLogInfo);

            // The three launch calls all use request code 7901. onHandleActivityResult passes
            // every result to mHelper whatever its code.
            mHelper.launchPurchaseFlow(mAct, data.chargeId, 7901, new IabHelper.OnIabPurchaseFinishedListener() {

                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {

                    if (result != null) {
                        Logger.d("onIabPurchaseFinished:" + result.isSuccess());
                    } else {
                        Logger.d("onIabPurchaseFinished result null");
                    }

                    try
                    {
                        // The raw result and purchase JSON are logged before any branching, with
                        // "null" written for missing values.
                        PayLogManager.onPayResult(result == null ? "null" : result.getMessage());
                        PayLogManager.onPayInfo(info == null ? "null" : info.getOriginalJson());
                        // 如果回调业务为空就记录后返回
                        if(data.callback == null) {
                            PayLogManager.onCallbackNull();
                            return;
                        }
                        //购买成功
                        if (result.isSuccess()) {

                            //fb
                            try
                            {
                                // chargePrice must parse as a float, for example "0.99" gives
                                // 0.99f. An unparseable price only skips the Facebook event and
                                // does not stop the purchase.
                                FacebookShareManager.logPurchaseEvent(Float.parseFloat(data.chargePrice));
                            }catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }

                            // The purchase is logged as a success before the consume starts. The
                            // game callback waits for the consume result below.
                            PayLogManager.onBuySuccess();
                            // 充值成功后进行消耗操作，是充值成功后必调操作。
                            mHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
                                @Override
                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                    try
                                    {
                                        if (result != null) {
                                            Logger.e("onConsumeFinished>>>" + result.isSuccess());
                                        }
                                        // The consume result and purchase JSON are logged before
                                        // the decision, again with "null" for missing values.
                                        PayLogManager.onConsumeResult(result == null ? "null" : result.getMessage());
                                        PayLogManager.onConsumeInfo(purchase == null ? "null" : purchase.getOriginalJson());

                                        // Only a successful consume leads to OnSuccess. The
                                        // reported ID is the SKU from the original purchase info,
                                        // or chargeId when that info is null.
                                        if (result != null && result.isSuccess()) {
                                            Logger.e("consume " + data.chargeId + " finished after buy success");
                                            PayLogManager.onConsumeSuccess();
                                            try {
                                                // 成功回调
                                                data.callback.OnSuccess(info == null ? data.chargeId : info.getSku());
                                            } catch (Exception e) {
                                                // An exception thrown by the game's success handler
                                                // is caught here, so it is not logged as a consume
                                                // error.
                                                e.printStackTrace();
                                            }

                                        } else {
                                            //失败回调
                                            PayLogManager.onConsumeFail();
                                            Logger.e("consume " + data.chargeId + " finished after buy fail");
                                            data.callback.OnFail(info == null ? data.chargeId : info.getSku(), result.getMessage());
                                        }
                                    }catch (Exception ex){
                                        // An exception in this block is only logged. The caller
                                        // may get no callback at all for this purchase.
                                        PayLogManager.onConsumeError(ex == null ? "nil" : ex.getMessage());
                                    }
                                }
                            });
                        } else {
                            // A failed purchase is logged and reported with the billing message.
                            // No consume is attempted.
                            PayLogManager.onBuyFail();
                            //失败回调
                            data.callback.OnFail(info == null ? data.chargeId : info.getSku(), result.getMessage());
                        }
                    }catch (Exception ex)
                    {
                        ex.printStackTrace();
                        // Errors in the purchase callback are logged but do not reach
                        // data.callback.
                        PayLogManager.onBuyError(ex == null ? "ex null" : ex.getMessage());
                    }
                }
            }, subLogInfo);
        }catch (Exception ex)
        {
            // Launch failures are reported to the caller with a fixed message. chargeId is used
            // because no purchase info exists yet.
            PayLogManager.onError(ex == null ? "nil" : ex.getMessage());
            if(data.callback != null)data.callback.OnFail(data != null ? data.chargeId : "", "调用计费发生异常");
        }
    }

    /**
     * Subscription purchase. There is no consume step, so OnSuccess follows the purchase result
     * directly, and no sub-log ID is generated or passed to the flow.
     */
    private void DoBuyMonth(final BuyInfo data)
    {
        Logger.d("Buy:" + data.chargeId);

        try
        {
            PayLogManager.startPay(data.chargeId, "");

            mHelper.launchSubscriptionPurchaseFlow(mAct, data.chargeId, 7901, new IabHelper.OnIabPurchaseFinishedListener() {

                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {

                    if (result != null) {
                        Logger.d("onIabPurchaseFinished:" + result.isSuccess());
                    } else {
                        Logger.d("onIabPurchaseFinished result null");
                    }
                    PayLogManager.onPayResult(result == null ? "null" : result.getMessage());
                    PayLogManager.onPayInfo(info == null ? "null" : info.getOriginalJson());

                    // 如果回调业务为空就记录后返回
                    if (data.callback == null) {
                        PayLogManager.onCallbackNull();
                        return;
                    }

                    if (result.isSuccess()) {
                        // fb
                        try
                        {
                            // The Facebook subscription event carries the purchase order ID and
                            // the parsed price. Any failure to read either only skips the event.
                            FacebookShareManager.logSubscribeEvent(info.getOrderId(), Float.parseFloat(data.chargePrice));
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        // Unlike DoBuy, success is reported here with no consume step in between.
                        PayLogManager.onBuySuccess();
                        // 成功回调
                        data.callback.OnSuccess(info == null ? data.chargeId : info.getSku());

                    } else {
                        PayLogManager.onBuyFail();
                        //失败回调
                        data.callback.OnFail(info == null ? data.chargeId : info.getSku(), result.getMessage());
                    }
                }
            });
        }catch (Exception ex)
        {
            // Same launch-failure handling as DoBuy: log the error, then call OnFail with
            // chargeId.
            PayLogManager.onError(ex == null ? "nil" : ex.getMessage());
            if(data.callback != null)data.callback.OnFail(data != null ? data.chargeId : "", "调用计费发生异常");
        }
    }

    /**
     * Checks which subscriptions are active and reports their chargeIndex values. queryInventory
     * returns the inventory directly, so the work runs on a new thread, and the callback is
     * invoked from that thread.
     */
    @Override
    protected void doCheckMulMonthValidate(final List<BuyInfo> datas, final PayCallback callback) {
        for( int i = 0 ; i < datas.size() ; i++)
        {
            Logger.e("doCheckMonthValidate " + datas.get(i).chargeId);
        }

        if( mHelper == null) {
            Logger.i("计费模块初始化失败");
            // The callback is used without a null check here, unlike in dealBuy.
            callback.OnFail("" , "初始化失败");
        }
        else
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Integer> validateList = new ArrayList<Integer>();
                    String validateStr = "";
                    // A value of -1 marks a product with no purchase in the inventory. It is also
                    // the text sent with OnFail when the inventory is null.
                    int validateState = -1;
                    // 已回调 OnFail 时不再回调 OnSuccess
                    boolean isFail = false;
                    // isFail records that OnFail was already sent, so the finally block cannot
                    // report success as well.
                    try
                    {
                        List<String> listproductIds = new ArrayList<String>();
                        for(int i = 0 ; i < datas.size() ; i++)
                        {
                            listproductIds.add(datas.get(i).chargeId);
                        }
                        // 利用临时存储的product ID列表向google服务器去获取回调
                        Inventory inv = mHelper.queryInventory(true, null, listproductIds);
                        // A null inventory fails the whole batch. The finally block still runs,
                        // but isFail suppresses OnSuccess.
                        if(inv == null) {
                            Logger.e("inventory null");
                            isFail = true;
                            callback.OnFail("" , validateState + "");
                            return;
                        }

                        Purchase purchase = null;
                        for(int i = 0 ; i < datas.size() ; i++)
                        {
                            BuyInfo info = datas.get(i);
                            // The state is reset for each product, so a missing purchase never
                            // inherits the previous product's state.
                            validateState = -1;
                            purchase = inv.getPurchase(info.chargeId);
                            if(purchase != null)
                            {
                                validateState = purchase.getPurchaseState();
                            }else
                            {
                                Logger.e(info.chargeId + " purchase null");
                            }

                            Logger.e(info.chargeId + " checkMonthValidate state : " + validateState);

                            // 只有是正常可用状态才加入列表
                            if(validateState == 0) {
                                // chargeIndex is collected, not chargeId, so the caller gets back
                                // its own indices. Only purchase state 0 counts.
                                validateList.add(info.chargeIndex);
                            }
                        }
                    } catch (Exception e) {
                        isFail = true;
                        callback.OnFail("" , "调用计费发生异常");
                        e.printStackTrace();
                    } finally {

                        // 回调
                        for( int i = 0 ; i< validateList.size() ; i++ ) {
                            // Joins the indices with "|" and no trailing separator, so [2, 5, 7]
                            // becomes "2|5|7". When no product is active, OnSuccess receives an
                            // empty string.
                            if( i == validateList.size() - 1)
                            {
                                validateStr += validateList.get(i);
                            }else
                            {
                                validateStr += validateList.get(i) + "|";
                            }
                        }
                        // Success is sent even when validateList is empty, as long as no failure
                        // was reported.
                        if (!isFail) {
                            callback.OnSuccess(validateStr);
                        }
                    }
                }
            }).start();
        }
    }


    /**
     * Fetches store details for the given products and returns them as one JSON string keyed by
     * chargeId. An empty string stands for init or query failure.
     */
    @Override
    public void doGetChargesDetailLogic(final List<BuyInfo> infos, final _Callback callback) {
        Logger.printSku("doGetChargesDetailLogic");
        if( mHelper == null) {
            Logger.i("计费模块初始化失败");
            // The empty string signals the failure. The callback may be null in every path of this
            // method.
            if(callback != null) callback.OnResult("");
        }else
        {

            List<String> productNormalIDs = new ArrayList<String>();
            List<String> productMonthIDs = new ArrayList<String>();

            for (int i = 0; i < infos.size(); i++) {
                BuyInfo buyInfo = infos.get(i);
                // Null entries are skipped. isMonth decides which of the two query lists an ID
                // joins.
                if (buyInfo != null) {
                    if(buyInfo.isMonth) {
                        productMonthIDs.add(buyInfo.chargeId);
                    }else {
                        productNormalIDs.add(buyInfo.chargeId);
                    }
                }
            }

            try {
                Logger.printSku("queryInventoryAsync");
                /** 执行异步查询 获取谷歌计费返回的查询map **/
                mHelper.queryInventoryAsync(true, productNormalIDs, productMonthIDs, new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                        try {
                            Logger.d("Query charge details finished.");

                            // A cleared helper or a failed query returns an empty string.
                            if (mHelper == null || result.isFailure()) {
                                Logger.e("Query Fail>>>" + result.getMessage());
                                if(callback != null) callback.OnResult("");
                                return;
                            }
                            else {
                                Logger.d("Query inventory was successful.");

                                JSONObject jsonObject = new JSONObject();
                                for (int i = 0; i < infos.size(); i++) {
                                    BuyInfo info = infos.get(i);
                                    if (info != null) {
                                        Logger.d(i + " >>> " + info.chargeId);
                                        SkuDetails details = inventory.getSkuDetails(info.chargeId);
                                        // Products without details are simply left out, so the
                                        // JSON can hold fewer keys than infos has entries.
                                        if (details == null) {
                                            Logger.e(info.chargeId + " skuDetails is null");
                                        }else {
                                            Logger.d(info.chargeId + " >>> " + details.toString());
                                            // Each entry carries the caller's cIndex, the store's
                                            // SKU, price, currency, title and description,
                                            // price_amount_micros, and is_sub set to 1 for
                                            // subscriptions.
                                            JSONObject subJJ = new JSONObject();
                                            try {
                                                subJJ.put("cIndex", info.chargeIndex);
                                                subJJ.put("productId", details.getSku());
                                                subJJ.put("price_currency_code", details.getPriceCurrencyCode());
                                                subJJ.put("price", details.getPrice());
                                                subJJ.put("is_sub", info.isMonth ? 1 : 0);
                                                subJJ.put("title", details.getTitle());
                                                subJJ.put("description", details.getDescription());
                                                subJJ.put("price_amount_micros", details.getPriceAmountMicros());
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                            // The entry is stored even if one of the puts above
                                            // threw, so it may be missing later fields.
                                            jsonObject.put(info.chargeId, subJJ);
                                        }
                                    }
                                }
                                // A result looks like {"a":{"cIndex":3,"productId":"a",...}}, with
                                // one key per product that had details.
                                if(callback != null) callback.OnResult(jsonObject.toString());
                            }
                        }catch (Exception ex)
                        {
                            // An exception here is logged only, and the callback is not invoked.
                            Logger.e("doGetChargeDetails inner Error>>>>" + ex.getMessage());
                            ex.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {
                Logger.e("doGetChargeDetails outter Error>>>>" + ex.getMessage());
                // An exception while starting the query returns null rather than the empty string
                // the other failure paths use.
                if(callback != null) callback.OnResult(null);
                ex.printStackTrace();
            }

        }
    }

    /**
     * Replaces the subscription in data with the one in newData. It launches a "subs" purchase
     * flow for the new ID, passes the old ID as the only entry of oldSkus, and gives
     * GPSDK.getUid() as the last argument.
     */
    @Override
    protected void doUpgradeMonthCharge(final BuyInfo data ,final BuyInfo newData, final PayCallback callback) {
        List<String> oldSkus = new ArrayList<String>();
        try
        {
            PayLogManager.startPay(newData.chargeId, "");

            oldSkus.add(data.chargeId);
            mHelper.launchPurchaseFlow(mAct, newData.chargeId, "subs", oldSkus, 7901, new IabHelper.OnIabPurchaseFinishedListener() {

                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {

                    if (result != null) {
                        Logger.d("onIabPurchaseFinished:" + result.isSuccess() + " >> " + result.toString());
                    } else {
                        Logger.d("onIabPurchaseFinished result null");
                    }

                    if (info != null) {
                        Logger.d("onIabPurchaseFinished:" + info.toString());
                    } else {
                        Logger.d("onIabPurchaseFinished result null");
                    }

                    PayLogManager.onPayResult(result == null ? "null" : result.getMessage());
                    PayLogManager.onPayInfo(info == null ? "null" : info.getOriginalJson());

                    //购买成功
                    if (result.isSuccess()) {
                        //成功回调业务
                        PayLogManager.onBuySuccess();
                        // The callback is optional. The reported ID is the purchase SKU when
                        // present, otherwise newData.chargeId.
                        if(callback != null) callback.OnSuccess(info == null ? newData.chargeId : info.getSku());
                    } else {
                        //失败回调
                        PayLogManager.onBuyFail();
                        if(callback != null) callback.OnFail(info == null ? newData.chargeId : info.getSku(), result.getMessage());
                    }
                }
            },GPSDK.getUid());
        }catch (Exception ex)
        {
            PayLogManager.onError(ex == null ? "nil" : ex.getMessage());
            // A launch failure is reported with newData's ID and a fixed message.
            if(callback != null) callback.OnFail(newData != null ? newData.chargeId : "", "调用升级包月计费发生异常");
        }
    }

    /**
     * Passes every activity result to mHelper and returns its answer, so the caller knows whether
     * billing consumed the result.
     */
    @Override
    public boolean onHandleActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);

        boolean handled = false;

        if( mHelper != null)
        {
            try{
                // An exception from the helper is swallowed and leaves handled false.
                handled = mHelper.handleActivityResult(requestCode, resultCode, data);
            }catch(Exception e){

            }
        }

        // Returns false when setup never produced a helper.
        return handled;
    }

}
