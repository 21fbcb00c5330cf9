/*
 * Pairs a store or helper code with a message; only code 0 counts as success, so a user cancel (1)
 * and a helper error (-1000) are both failures.
 */
package com.games.gp.sdks.pay.util;

// 计费操作的结果，response 为商店的应答码，0 为成功
public class IabResult {
    public int mResponse;
    public String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
