/*
 * Receives WeChat SDK callbacks for login and sharing. onCreate creates the IWXAPI with the app id
 * from resources, registers it and passes the starting intent to handleIntent, which calls back
 * onReq or onResp. onNewIntent does the same for a later intent. onResp shows a toast for the
 * result code, posts the login code on the default EventBus for auth responses, and closes the
 * activity after any response.
 */
package com.telvolio.webapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.telvolio.knhmkii.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private final static String TAG = "wxlogindemo";
    IWXAPI mIWXAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIWXAPI = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.WX_APP_ID), false);
        mIWXAPI.registerApp(getResources().getString(R.string.WX_APP_ID));
        mIWXAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the latest one from WeChat.
        setIntent(intent);
        mIWXAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            // The toast texts mean login cancelled, authorisation denied, authorisation succeeded,
            // and a generic return.
            String result = "";
            Log.d(TAG, "onResp: auth response received");
            String code = "";
            if (((SendAuth.Resp) baseResp).code != null) {
                code = ((SendAuth.Resp) baseResp).code;
            }
            // Logs only whether a code arrived, not the code itself.
            Log.d(TAG, "onResp: " + "code received = " + !code.isEmpty());
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "取消登录";
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = "授权被拒绝";
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    result = "授权成功";
                    break;
                default:
                    result = "返回";
                    break;
            }
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
            // Posted for every auth response, including cancel and denial, as a plain String, and
            // empty when the response carried no code; subscribers have to check it.
            EventBus.getDefault().post(code);
        } else if (baseResp instanceof SendMessageToWX.Resp) {
            String result = "";
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "取消分享";
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    // For sharing, ERR_AUTH_DENIED is reported with the share-failed message.
                    result = "分享失败";
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    result = "分享成功";
                    break;
                default:
                    result = "返回";
                    break;
            }
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        }

        // Runs for every response type, so the activity closes even when onResp does nothing else.
        finish();
    }
}
