/*
 * Pays through WeChat in two halves: pay fills a PayReq from the server's JSON order and hands it
 * to the WeChat app, and payResult later turns the error code of WeChat's answer into a result.
 * Failures found before the request leaves (bad JSON, no WeChat app, a refused send) are reported
 * at once through postResult, and then no answer follows.
 */
package com.telvolio.webapp.pay.wx;

import android.content.Context;

import com.telvolio.webapp.pay.BasePay;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付
 */
public class WXPay extends BasePay {

    public WXPay(Context context) {
        super(context);
    }

    /**
     * @param orderInfo 服务端下单后返回的 JSON：appid, partnerid, prepayid, package, noncestr, timestamp, sign
     */
    @Override
    public void pay(String orderInfo) {
        PayReq req = new PayReq();
        try {
            // getString throws JSONException for any absent key, so a single missing field ends
            // the payment as a format failure before the WeChat API is created.
            JSONObject json = new JSONObject(orderInfo);
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
        } catch (JSONException e) {
            postResult(FAILURE, "支付数据格式错误");
            return;
        }
        // The API is created and registered with the appid taken from the order itself, so
        // registration is repeated on every payment.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, req.appId, true);
        api.registerApp(req.appId);
        if (!api.isWXAppInstalled()) {
            postResult(FAILURE, "未安装微信");
        } else if (!api.sendReq(req)) {
            postResult(FAILURE, "微信支付请求失败");
        }
        // Once WeChat took the request, its answer comes through WXPayEntryActivity.
    }

    /**
     * WeChat's answer to the request, handed on by WXPayEntryActivity.
     */
    public void payResult(int errCode) {
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            postResult(SUCCESS, "支付成功");
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            postResult(CANCEL, "支付取消");
        } else {
            postResult(FAILURE, "支付失败");
        }
    }
}
