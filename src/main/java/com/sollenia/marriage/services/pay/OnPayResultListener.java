/*
 * Callback pair for payments: numbered progress steps, then one final success flag.
 */
package com.sollenia.marriage.services.pay;

public interface OnPayResultListener {
    /**
     * @param isSuccess 是否支付成功
     */
    void onPayFinished(boolean isSuccess);
    void onStatusChanged(int status);
}
