/*
 * Base for the payment channels: a subclass starts a payment in pay and reports its outcome
 * through postResult with one of the result codes, which the base turns into the matching
 * PayResultListener call on the main thread.
 */
package com.telvolio.webapp.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

/**
 * 支付基类。结果总是之后在主线程送出，所以在 pay 之后再设置监听也能收到。
 */
public abstract class BasePay {
    /**
     * Values 0, 1 and 3 have their own listener call; FAILURE and every other value go to
     * payResultFild.
     */
    protected static final int SUCCESS = 0;
    protected static final int CANCEL = 1;
    protected static final int FAILURE = 2;
    protected static final int PROCESSING = 3;

    protected final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read only when the posted runnable runs, not when postResult is called.
     */
    private PayResultListener mListener;

    public BasePay(Context context) {
        mContext = context;
    }

    /**
     * 发起支付
     *
     * @param orderInfo 平台的订单数据
     */
    public abstract void pay(String orderInfo) throws JSONException;

    public void setResultListener(PayResultListener listener) {
        mListener = listener;
    }

    /**
     * Posts the result to the main thread; the listener set by then hears it.
     */
    protected void postResult(final int result, final String msg) {
        // Even a call made on the main thread is queued rather than run inline.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A result with no listener set by then is dropped.
                if (mListener == null) {
                    return;
                }
                switch (result) {
                    case SUCCESS:
                        mListener.payResultSuccess(msg);
                        break;
                    case CANCEL:
                        mListener.payResultCancle(msg);
                        break;
                    case PROCESSING:
                        mListener.payResultLoding(msg);
                        break;
                    // For example, result 2 or an unknown value 5 both land here.
                    default:
                        mListener.payResultFild(msg);
                        break;
                }
            }
        });
    }
}
