/*
 * Handles WeChat payment callbacks without a UI. Only a COMMAND_PAY_BY_WX response is broadcast,
 * with its errCode as a string, and the activity finishes after every request or response. If the
 * SDK rejects the launch intent, it finishes at once.
 */
package com.ys.hbj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.ys.hbj.Log.Log;
import com.ys.hbj.MyApplication;

/**
 * 微信支付回调（无界面）：广播 com.hbj.wechatpay.success，result 为 errCode（0 成功，-1 错误，-2 取消），
 * 页面以 receivePayResult(result) 接收
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the intent is not accepted, no callback will arrive, so the activity finishes here.
        if (!MyApplication.mWxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        MyApplication.mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e(TAG, "onResp type=" + baseResp.getType() + " errCode=" + baseResp.errCode);
        // Any other response type is only logged before the activity finishes.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("com.hbj.wechatpay.success");
            // The code is sent as text, for example "0", "-1" or "-2", so the receiver must parse
            // a String extra.
            intent.putExtra("result", String.valueOf(baseResp.errCode));
            sendBroadcast(intent);
        }
        finish();
    }
}
