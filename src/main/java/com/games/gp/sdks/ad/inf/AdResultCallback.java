/*
 * Results of one ad request, reported to the game. Every method except the wall reward carries a
 * PushType value.
 */
package com.games.gp.sdks.ad.inf;

// 广告展示结果，type 为 PushType 的数值
public interface AdResultCallback {
    void OnSuccess(int type);

    void OnFail(int type);

    void OnNoData(int type);

    void OnLimit(int type);

    void OnCD(float value, int type);

    void OnPlaying(int type);

    void OnVIPSkip(int type);

    void OnSkip(int type);

    void OnGMGWallReward(float reward);
}
