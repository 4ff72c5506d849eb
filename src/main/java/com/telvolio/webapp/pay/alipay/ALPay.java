/*
 * Pays a signed order string through the Alipay SDK on a new thread and turns the returned
 * resultStatus into one of four result kinds, each handed to postResult with a message.
 */
package com.telvolio.webapp.pay.alipay;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.telvolio.webapp.pay.BasePay;

import java.util.Map;

/**
 * 支付宝支付
 */
public class ALPay extends BasePay {

    public ALPay(Context context) {
        super(context);
    }

    /**
     * @param orderInfo 服务端签好的订单串
     */
    @Override
    public void pay(final String orderInfo) {
        // payV2 blocks until Alipay answers, so it runs on a worker thread.
        new Thread() {
            @Override
            public void run() {
                // The cast needs the context given to the constructor to be an Activity; any other
                // context throws ClassCastException and ends this thread with no result posted.
                PayTask payTask = new PayTask((Activity) mContext);
                Map<String, String> result = payTask.payV2(orderInfo, true);
                String status = result.get("resultStatus");
                String memo = result.get("memo");
                if ("9000".equals(status)) {
                    postResult(SUCCESS, "支付成功");
                } else if ("6001".equals(status)) {
                    postResult(CANCEL, "支付取消");
                } else if ("8000".equals(status) || "6004".equals(status)) {
                    // Alipay has not confirmed the outcome yet.
                    postResult(PROCESSING, "支付结果确认中");
                } else {
                    // Any other status, a missing one included, counts as failure, and Alipay's
                    // memo is appended to the message.
                    postResult(FAILURE, "支付失败：" + memo);
                }
            }
        }.start();
    }
}
