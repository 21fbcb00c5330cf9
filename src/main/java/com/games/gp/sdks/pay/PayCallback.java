/*
 * Purchase outcome: a result string on success, or the failed charge id and a message.
 */
package com.games.gp.sdks.pay;

public interface PayCallback {
    void OnSuccess(String result);

    void OnFail(String chargeId, String msg);
}
