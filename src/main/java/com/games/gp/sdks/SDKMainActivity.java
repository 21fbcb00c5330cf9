/*
 * Unity entry activity that, on creation, publishes itself as the shared context and starts the ad
 * and payment layers; purchase screen results go to Payment first and reach the Unity activity
 * only when Payment does not claim them.
 */
package com.games.gp.sdks;

import android.content.Intent;
import android.os.Bundle;

import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.pay.Payment;
import com.unity3d.player.UnityPlayerActivity;

// 游戏的主 Activity：启动广告和计费
public class SDKMainActivity extends UnityPlayerActivity {
    public static SDKMainActivity mainAct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both statics are set before the init calls, so code that reads mainAct or
        // Global.gameContext during init sees this activity.
        mainAct = this;
        Global.gameContext = this;
        AdSDKApi.initAd(this);
        Payment.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 购买界面的结果先交给计费
        if (!Payment.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
