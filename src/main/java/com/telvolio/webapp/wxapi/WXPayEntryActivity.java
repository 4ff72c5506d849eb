/*
 * Receives WeChat's answers. onCreate builds the SDK handle from the app id resource and gives it
 * the launching intent, and onNewIntent does the same for intents that reach a running instance.
 * The SDK then calls onResp, which forwards a pay result to the pending WXPay and closes the
 * screen.
 */
package com.telvolio.webapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.pay.wx.WXPay;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives the WeChat SDK's pay result and hands it to the waiting WXPay, then closes itself.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    IWXAPI mIWXAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIWXAPI = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.WX_APP_ID), false);
        mIWXAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent on the newest answer. The handle built in onCreate is reused
        // here, so onCreate must already have run.
        setIntent(intent);
        mIWXAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // A result is forwarded only when it is a pay answer and the shared pending pay is a
        // WXPay; any other answer just finishes the screen.
        if (baseResp instanceof PayResp && OverrideUrlUtils.mPay instanceof WXPay) {
            ((WXPay) OverrideUrlUtils.mPay).payResult(baseResp.errCode);
        }
        finish();
    }
}
