/*
 * Handles WeChat SDK callbacks without a UI. A successful SendAuth response has its code posted to
 * the backend, and every other response, including cancelled or denied ones, just finishes the
 * activity. The backend reply arrives on a network thread through onSuccess or onCancel, which
 * switch to the UI thread to broadcast or toast and then finish. onResp sets isLogin before the
 * request is sent, and onSuccess reads it later to choose the broadcast action.
 */
package com.ys.hbj.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.ys.hbj.Log.Log;
import com.ys.hbj.MyApplication;
import com.ys.hbj.https.Http;
import com.ys.hbj.https.Tool;

import java.util.HashMap;
import java.util.Map;

import y.com.mylibrary.ui.BaseActivity;

/**
 * 微信授权回调（无界面）
 * 登录页发起的授权（state 为 LOGIN_STATE）：用 code 换取 openid、nickname，广播 com.hbj.weixin.login
 * 其它（个人中心绑定微信）：广播 com.hbj.weixin.login_info，result 为 openid
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    /** 登录页 SendAuth.Req 的 state */
    private static final String LOGIN_STATE = "diandi_wx_login_test";

    /** 后台：code 换取 openid、nickname */
    private static final String WX_USER_INFO = "http://server.example/hamburger/GetWxUserInfo";

    /**
     * Shared between onResp and the later onSuccess; the most recent authorization response
     * decides its value.
     */
    private boolean isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the SDK does not accept the launch intent, no callback will follow, so the activity
        // closes itself.
        if (!MyApplication.mWxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest WeChat delivery when this instance is
        // reused.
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
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            // Only an exact state match counts as login; a null or different state selects the
            // bind-WeChat broadcast.
            isLogin = LOGIN_STATE.equals(resp.state);
            Map<String, Object> map = new HashMap<>();
            map.put("code", resp.code);
            // The reply comes back through this BaseActivity's onSuccess or onCancel, not as a
            // return value.
            Http.requestWXPost(this, WX_USER_INFO, map);
        } else {
            // 用户取消或拒绝
            finish();
        }
    }

    /**
     * requestWXPost 在网络线程回调
     */
    @Override
    public void onSuccess(Map<String, Object> map, String url) {
        final String openid = (String) map.get("openid");
        final String nickname = (String) map.get("nickname");
        // Broadcasting and finishing are moved onto the UI thread; a key missing from the reply
        // produces a null extra.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                if (isLogin) {
                    intent = new Intent("com.hbj.weixin.login");
                    intent.putExtra("openid", openid);
                    intent.putExtra("nickname", nickname);
                } else {
                    intent = new Intent("com.hbj.weixin.login_info");
                    intent.putExtra("result", openid);
                }
                sendBroadcast(intent);
                finish();
            }
        });
    }

    @Override
    public void onCancel(final String message) {
        // The failure message is shown on the UI thread, and the activity finishes right after it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Tool.Toast(WXEntryActivity.this, message);
                finish();
            }
        });
    }
}
