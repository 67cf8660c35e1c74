/*
 * Runs the login screen, which has three ways in: phone number and password, WeChat, and an alipay
 * flow. The password login posts through Http.requestPost, and its reply comes back in onSuccess,
 * keyed by the request path. The two third-party flows start elsewhere and report back to
 * MyReceiver through app-local broadcasts. MyReceiver then asks the server whether the returned id
 * is already bound to a phone. A bound id logs in at once; an unbound id first opens a dialog that
 * binds a phone by SMS code. The network callbacks reach the UI through mHandler message codes,
 * and every successful path saves "userId" in SPUtils before leaving for a screen chosen from the
 * launcher's "data" extra.
 */
package com.ys.hbj.loginregister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.ys.hbj.Base_Activity;
import com.ys.hbj.Log.Log;
import com.ys.hbj.MainActivity;
import com.ys.hbj.MyApplication;
import com.ys.hbj.R;
import com.ys.hbj.biologic.BiologicActivity;
import com.ys.hbj.category.CategoryActivity;
import com.ys.hbj.dialog.MyAlertDialog;
import com.ys.hbj.dialog.MyDialogUtils;
import com.ys.hbj.home.BannerWebViewActivity;
import com.ys.hbj.home.CouponActivity;
import com.ys.hbj.home.OrderActivity;
import com.ys.hbj.home.ProductDetailsActivity;
import com.ys.hbj.https.Http;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.https.Tool;
import com.ys.hbj.https.http.HttpUtils;
import com.ys.hbj.https.http.model.HttpCallBack;
import com.ys.hbj.message.MessageActivity;
import com.ys.hbj.obj.AilPayLoginBean;
import com.ys.hbj.obj.ThreeBDCodeBean;
import com.ys.hbj.obj.WXLoginBean;
import com.ys.hbj.obj.WXorALIPayBindBean;
import com.ys.hbj.pay.PayDemoActivity;
import com.ys.hbj.widget.ContainsEmojiEditText;
import com.ys.hbj.widget.MyCountDownTimer;

import java.util.HashMap;
import java.util.Map;

import y.com.mylibrary.utils.ActivityUtils;

/**
 * 登录界面
 */
public class LoginActivity extends Base_Activity implements View.OnClickListener {
    private ImageView tvBack;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivLine;
    private ContainsEmojiEditText etPassword;
    private ContainsEmojiEditText etTellphone;
    private TextView tvLogin;
    private TextView tvSmslogin;
    private TextView tvForget;
    /**
     * Tag naming the screen that sent the user here, read from the "data" extra in getData. Jump
     * and mHandler case 1 use it to choose the next screen, and null or empty means MainActivity.
     */
    private String type;
    private LinearLayout ll_weixin;
    private LinearLayout ll_zfb;

    /**
     * nickname and openid are filled by MyReceiver from the WeChat broadcast. They are read again
     * when the bind check answers in mHandler case 2, so they must outlive the broadcast callback.
     */
    private String nickname;
    private String openid;
    /**
     * Filled from the alipay broadcast and read later in mHandler case 3, once the bind check has
     * answered.
     */
    private String alipid;
    private String userId;

    //广播 1 tag = com.hbj.weixin.login    为微信登录发送的广播
    //广播 2 tag = com.hbj.alipay.login    为ailpay登录发送的广播
    //静态变量
    private static final int TAG = 2;

    /**
     * One receiver instance serves both broadcast actions. It is registered in getData and
     * unregistered in onDestroy, where the null check covers a destroy before getData ran.
     */
    private MyReceiver myReceiver;

    /**
     * Hands the layout resource to Base_Activity; getData and findView below override its hooks.
     */
    public LoginActivity() {
        super(R.layout.activity_login);
    }


    /**
     * Registers for both third-party login results and reads the caller tag that later drives
     * navigation.
     */
    @Override
    protected void getData() {

        myReceiver = new MyReceiver();
        //实例化过滤器并设置要过滤的广播
        IntentFilter wxLoginFilter = new IntentFilter("com.hbj.weixin.login");
        IntentFilter aliLoginFilter = new IntentFilter("com.hbj.alipay.login");

        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions, so the WeChat and
        // alipay results must be broadcast from inside this app.
        ContextCompat.registerReceiver(this, myReceiver, wxLoginFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, myReceiver, aliLoginFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The extra is cast to String, and a missing extra yields null, which Jump and mHandler
        // treat the same as an empty tag.
        type = (String) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void findView() {
        // Every clickable view registers this activity as its listener, so all taps meet in
        // onClick, which switches on the view id.
        tvBack = (ImageView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.l_user_login));
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setText(getString(R.string.l_register_user));
        tvRight.setOnClickListener(this);
        etTellphone = (ContainsEmojiEditText) findViewById(R.id.et_tellphone);
        ivLine = (ImageView) findViewById(R.id.iv_line);
        etPassword = (ContainsEmojiEditText) findViewById(R.id.et_password);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(this);
        tvSmslogin = (TextView) findViewById(R.id.tv_smslogin);
        tvSmslogin.setOnClickListener(this);
        tvForget = (TextView) findViewById(R.id.tv_forget);
        tvForget.setOnClickListener(this);
        //微信入口
        ll_weixin = (LinearLayout) findViewById(R.id.wx_ll);
        ll_weixin.setOnClickListener(this);
        //支付宝入口
        ll_zfb = (LinearLayout) findViewById(R.id.ll_zfb);
        ll_zfb.setOnClickListener(this);

    }

    /**
     * @param ULogin 登录类型，1代表密码登录
     * @param phone 用户电话号码
     * @param password 密码
     */
    public void Login(String ULogin, String phone, String password) {
        JsonObject object = new JsonObject();
        object.addProperty("type", ULogin);
        object.addProperty("value1", phone);
        object.addProperty("value2", password);
        // This path string is also the case label in onSuccess, so renaming one without the other
        // silently drops the login reply.
        Http.requestPost(this, "UserLogin?ULogin=", object);
    }

    /**
     * 判断输入框是否为空，为空时提示并返回 true
     */
    public boolean isEmpty() {
        // The phone is checked before the password, so one tap shows at most one toast; for
        // example, with both fields blank only the phone message appears.
        if (TextUtils.isEmpty(etTellphone.getText().toString())) {
            Tool.Toast(LoginActivity.this, getString(R.string.Empty_tellphone));
            return true;
        }
        if (TextUtils.isEmpty(etPassword.getText().toString())) {
            Tool.Toast(LoginActivity.this, getString(R.string.Empty_password));
            return true;
        }
        return false;
    }

    /**
     * Receives replies from Http.requestPost keyed by the request path, and only the
     * password-login path is handled.
     */
    @Override
    public void onSuccess(Map<String, Object> map, String type) {
        switch (type) {
            case "UserLogin?ULogin=":
                // "Data" carries the user id. An empty or missing value leaves the user on this
                // screen with no message.
                String Data = (String) map.get("Data");
                Log.e("tag", "denglu=>data=" + Data);
                if (!TextUtils.isEmpty(Data)) {
                    // Same "userId" key that the WeChat and alipay login callbacks write, so later
                    // screens read one value whichever way the user logged in.
                    SPUtils.put(this, "userId", Data);
                    Jump();
                }
                break;
        }
    }

    /**
     * Turns a failure message into a toast by posting it to myHandler. The HttpCallBack error
     * branches below funnel through here as well.
     */
    @Override
    public void onCancel(String message) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = message;
        myHandler.sendMessage(msg);
    }

    /**
     * Created on the main thread with the activity, so handleMessage runs there. Only what == 1 is
     * acted on, and other codes are ignored.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Tool.Toast(LoginActivity.this, "" + msg.obj.toString());
            }
        }
    };

    /**
     * Results from the SMS-login and forgot-password screens, launched with request code TAG (2),
     * only reach the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Chooses the next screen from type after a password login. Every branch finishes this
     * activity except the Order and Category branches when no location is stored.
     */
    public void Jump() {
        Log.e("tag", "denglu=>type=" + type);
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("BiologicActivity")) {//首页扫码跳转过来的获取用户Code
                // CLEAR_TOP with SINGLE_TOP brings an existing BiologicActivity to the front and
                // closes the activities above it, instead of stacking a second instance.
                startActivity(new Intent(this, BiologicActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                finish();
            } else if (type.equals("MineActivity")) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else if (type.equals("OrderActivity")) {//订单跳转过来的
                // Coordinates stored earlier under "latitude" and "longitude" are forwarded as
                // extras. For example, stored "30.1" and "120.2" open OrderActivity with lat =
                // "30.1", lon = "120.2" and itemTag = "OrderActivity".
                String latitude = (String) SPUtils.get(this, "latitude", "");
                String longitude = (String) SPUtils.get(this, "longitude", "");
                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                    Intent userInfoIntent = new Intent();
                    // A bare com.hbj.send.userinfo broadcast is sent before opening the screen.
                    // Only the Order, Coupon, ProductDetails and Category branches send it.
                    userInfoIntent.setAction("com.hbj.send.userinfo");
                    sendBroadcast(userInfoIntent);
                    Intent intent = new Intent(this, OrderActivity.class);
                    intent.putExtra("lat", latitude);
                    intent.putExtra("lon", longitude);
                    intent.putExtra("itemTag", type);
                    startActivity(intent);
                    finish();
                } else {
                    // No finish here, so the user stays on the login screen even though onSuccess
                    // has already saved userId.
                    Tool.Toast(this, "" + getString(R.string.login_succee_position));
                }
            } else if (type.equals("CouponActivity")) { //优惠券跳转
                Intent userInfoIntent = new Intent();
                userInfoIntent.setAction("com.hbj.send.userinfo");
                sendBroadcast(userInfoIntent);
                startActivity(new Intent(this, CouponActivity.class));
                finish();
            } else if (type.equals("MessageActivity")) {//消息跳转
                startActivity(new Intent(this, MessageActivity.class));
                finish();
            } else if (type.equals("ProductDetailsActivity")) {//商品订单页面跳转
                Intent userInfoIntent = new Intent();
                userInfoIntent.setAction("com.hbj.send.userinfo");
                sendBroadcast(userInfoIntent);
                startActivity(new Intent(this, ProductDetailsActivity.class));
                finish();
            } else if (type.equals("qrCodeActivity")) {//二维码跳转
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else if (type.equals("CategoryActivity")) {  //门店界面跳转
                // Same location requirement as the order branch, but the extras are named
                // "latitude" and "longitude" instead of "lat" and "lon".
                String latitude = (String) SPUtils.get(this, "latitude", "");
                String longitude = (String) SPUtils.get(this, "longitude", "");
                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                    Intent userInfoIntent = new Intent();
                    userInfoIntent.setAction("com.hbj.send.userinfo");
                    sendBroadcast(userInfoIntent);
                    Intent intent = new Intent(this, CategoryActivity.class);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("itemTag", type);
                    startActivity(intent);
                    finish();
                } else {
                    Tool.Toast(this, getString(R.string.first_location_success));
                }
            } else if (type.equals("DiscoveryFragment")) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else if (type.equals("BannerWebViewActivity")) {
                startActivity(new Intent(this, BannerWebViewActivity.class));
                finish();
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * The receiver was registered twice with different filters. unregisterReceiver removes every
     * filter registered for that receiver, so one call is enough.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁广播接收器
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
        Log.e("hbj", "onDestroy");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_right:
                ActivityUtils.startActivity(this, registerActivity.class);
                break;
            case R.id.tv_login:
                // Validation runs in order: empty fields, then phone format, then the password
                // rule. The request is sent only after all three pass, with login type "1".
                if (isEmpty()) {
                    return;
                }
                if (!Tool.isMobileNO(etTellphone.getText().toString())) {
                    Tool.Toast(LoginActivity.this, getString(R.string.Tosat_tellphone));
                    return;
                }
                if (!Tool.checkPassword(etPassword.getText().toString())) {
                    Tool.Toast(LoginActivity.this, getString(R.string.Tosat_password));
                    return;
                }
                Login("1", etTellphone.getText().toString(), etPassword.getText().toString());
                break;
            case R.id.tv_smslogin:
                // SMS login and password recovery open as separate screens with request code TAG;
                // this activity stays below them.
                startActivityForResult(new Intent(this, SmsLoginActivity.class), TAG);
                break;
            case R.id.tv_forget:
                startActivityForResult(new Intent(this, ForgetPasswordActivity.class), TAG);
                break;
            case R.id.wx_ll:
                //登录成功区分是微信还是支付宝
                SPUtils.put(this, "wechat", "Login_wechat");
                // The rest of the WeChat path continues in MyReceiver when the
                // com.hbj.weixin.login broadcast arrives.
                wxLogin();
                break;
            case R.id.ll_zfb:
                //登录成功区分是微信还是支付宝
                SPUtils.put(this, "alipay", "Login_alipay");
                // The alipay path runs in PayDemoActivity with "data" set to "login". MyReceiver
                // picks it up again on the com.hbj.alipay.login action.
                Intent intent = new Intent(LoginActivity.this, PayDemoActivity.class);
                intent.putExtra("data", "login");
                startActivity(intent);
                break;
        }
    }


    /**
     * 微信登录
     */
    public void wxLogin() {
        // Stops with a toast when the WeChat app is absent, since the SDK request needs it.
        if (!MyApplication.mWxApi.isWXAppInstalled()) {
            Tool.Toast(this,"" +getString(R.string.app_uninstall_wx_app));
            return;
        }
        // Asks the SDK for user-info authorization, and this method returns before any answer
        // arrives.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login_test";
        MyApplication.mWxApi.sendReq(req);
    }

    //支付宝登录
    public void requestAlipayLogin(String alipid, String nickname, String phones) {
        String phone = "";
        // When the caller has no phone (Tool.isEmpty), the number saved under "wechatBandPhone" is
        // used. Both binding dialogs write that key, so a phone bound through either path can be
        // reused.
        if (Tool.isEmpty(phones)) {
            phone = (String) SPUtils.get(LoginActivity.this, "wechatBandPhone", "");
        } else {
            phone = phones;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("alipid", alipid);
        params.put("nickname", nickname);
        params.put("phone", phone);
        HttpUtils.with(this)
                .Url("http://admin.shop.example/hamburger/UserLoginByAli")
                .post()
                .addParam(params)
                .execute(new HttpCallBack<AilPayLoginBean>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    public void onSuccess(AilPayLoginBean obj) {
                        if ("T".equals(obj.getResult_code())) {
                            SPUtils.put(LoginActivity.this, "userId", obj.getUserid());
                            Message message = new Message();
                            message.what = 1;
                            mHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void OnError(Exception ex) {
                        onCancel(getString(R.string.rq_error));
                    }
                });
    }

    //微信登录
    public void requestWXLogin(String openid, String nickName, String phones) {
        String phone = "";
        if (Tool.isEmpty(phones)) {
            phone = (String) SPUtils.get(LoginActivity.this, "wechatBandPhone", "");
        } else {
            phone = phones;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("openid", openid);
        params.put("nickname", nickName);
        params.put("phone", phone);
        Log.e("wechat", "openid=>" + openid + "  nickName=" + nickName + " phone ==>" + phones + " wechatBandPhone=" + phone);
        HttpUtils.with(this)
                .Url("http://admin.shop.example/hamburger/UserLoginByWx")
                .post()
                .addParam(params)
                .execute(new HttpCallBack<WXLoginBean>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    public void onSuccess(WXLoginBean obj) {
                        android.util.Log.e("wechat","Success -- >userid=>"+obj.getUserid());
                        if ("T".equals(obj.getResult_code())) {
                            Log.e("wechat","微信后台登录成功 >>> \nuserid=>"+obj.getUserid());
                            SPUtils.put(LoginActivity.this, "userId", obj.getUserid());
                            Message message = new Message();
                            message.what = 1;
                            mHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void OnError(Exception ex) {
                        onCancel(getString(R.string.rq_error));
                    }
                });
    }

    /**
     * Inner class, so it writes the activity's nickname, openid and alipid fields directly. The
     * handler cases read those fields after the bind check returns.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.hbj.weixin.login".equals(intent.getAction())) {
                // WeChat extras are read as Serializable and cast to String, and the openid
                // becomes the bindid for the bind check.
                nickname = (String) intent.getSerializableExtra("nickname");
                openid = (String) intent.getSerializableExtra("openid");
                requestUserBindWXorALIPay(openid);
                Log.e("HBJ", "微信登录收到广播");
            } else if ("com.hbj.alipay.login".equals(intent.getAction())) {
                // The alipay id also arrives under the "openid" key, but it is stored in alipid
                // and sent through requestUserBindALIPay.
                alipid = intent.getStringExtra("openid");
                Log.e(TAG, "alipid >>>" + alipid);
                requestUserBindALIPay(alipid);

                Log.e("HBJ", "支付宝登录收到广播", "alipid》" + alipid);
            }
        }
    }

    //是否绑定微信（微信登录），已绑定时返回绑定的phone
    private void requestUserBindWXorALIPay(final String bindid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bindid", bindid);
        HttpUtils.with(this)
                .Url("http://admin.shop.example/hamburger/UserLoginIsBind")
                .post()
                .addParam(params)
                .execute(new HttpCallBack<WXorALIPayBindBean>() {
                    @Override
                    protected void onPreExecute() {

                    }

                    @Override
                    public void onSuccess(WXorALIPayBindBean obj) {

                        if ("T".equals(obj.getResult_code())) {
                            Message message = new Message();
                            message.what = 2;
                            message.obj = obj;
                            mHandler.sendMessage(message);

                        }
                    }

                    @Override
                    public void OnError(Exception ex) {
                        onCancel(getString(R.string.rq_error));
                    }
                });
    }

    /**
     * Sends the same bind-check request as above; only the message code differs. Code 3 makes
     * mHandler continue with the alipay login instead of the WeChat one.
     */
    private void requestUserBindALIPay(final String bindid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bindid", bindid);
        HttpUtils.with(this)
                .Url("http://admin.shop.example/hamburger/UserLoginIsBind")
                .post()
                .addParam(params)
                .execute(new HttpCallBack<WXorALIPayBindBean>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    public void onSuccess(WXorALIPayBindBean obj) {
                        if ("T".equals(obj.getResult_code())) {
                            Message message = new Message();
                            message.what = 3;
                            message.obj = obj;
                            mHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void OnError(Exception ex) {
                        onCancel(getString(R.string.rq_error));
                    }
                });
    }

    /**
     * Main-thread dispatcher for the network callbacks: 1 login finished, 2 WeChat bind reply, 3
     * alipay bind reply, 4 SMS code received, 401 SMS send failed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // After a third-party login, only BiologicActivity is distinguished from the other
                // tags. Every other tag goes to MainActivity, and this screen always finishes.
                case 1:
                    Tool.Toast(LoginActivity.this, getString(R.string.user_login_success));

                    if (!TextUtils.isEmpty(type)) {
                        if (type.equals("BiologicActivity")) {//首页扫码跳转过来的获取用户Code
                            startActivity(new Intent(LoginActivity.this, BiologicActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        } else {
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        }
                    } else {
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    }
                    finish();
                    break;
                case 2:
                    final WXorALIPayBindBean obj = (WXorALIPayBindBean) message.obj;
                    // Only the exact value "isbind" counts as bound and logs in with the returned
                    // phone. Any other value opens the phone-binding dialog.
                    if ("isbind".equals(obj.getIsbind())) {
                        //直接调用微信的自动登录接口
                        requestWXLogin(openid, nickname, obj.getPhone());
                    } else {
                        final MyAlertDialog mDialog = MyDialogUtils.initDialog(LoginActivity.this, "" + getString(R.string.user_login_bind_phone));
                        final ContainsEmojiEditText emojiEditText = (ContainsEmojiEditText) mDialog.getView(R.id.et_bandphone);
                        final ContainsEmojiEditText etSmscode = (ContainsEmojiEditText) mDialog.findViewById(R.id.et_smscode);
                        TextView view = mDialog.findViewById(R.id.tv_smssend);
                        view.setBackgroundResource(R.drawable.rect_sendsms_normal);
                        view.setText("" + getString(R.string.login_send_code));
                        // The countdown runs 60000 ms in 1000 ms ticks, so 60 ticks, and
                        // setTextView gives the timer the send button to update.
                        final MyCountDownTimer countDownTimer = new MyCountDownTimer(60000, 1000, LoginActivity.this);
                        countDownTimer.setTextView(view);

                        // (2)获取验证码
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (TextUtils.isEmpty(emojiEditText.getText().toString())) {
                                    Tool.Toast(LoginActivity.this, getString(R.string.Empty_tellphone));
                                    return;
                                }
                                if (!Tool.isMobileNO(emojiEditText.getText().toString())) {
                                    Tool.Toast(LoginActivity.this, getString(R.string.Tosat_tellphone));
                                    return;
                                }
                                // The countdown starts before the SMS request is sent, so it runs
                                // even if the send later fails with code 401.
                                countDownTimer.start();
                                getSmsCode("2", emojiEditText.getText().toString());
                                Tool.setEditTextFocus(etSmscode);
                            }
                        });

                        //(3)点击验证码发送成功，短信验证码以及电话匹配
                        mDialog.getView(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (TextUtils.isEmpty(emojiEditText.getText().toString())) {
                                    Tool.Toast(LoginActivity.this, getString(R.string.Empty_tellphone));
                                    return;
                                }
                                if (!Tool.isMobileNO(emojiEditText.getText().toString())) {
                                    Tool.Toast(LoginActivity.this, getString(R.string.Tosat_tellphone));
                                    return;
                                }
                                if (TextUtils.isEmpty(etSmscode.getText().toString())) {
                                    Tool.Toast(LoginActivity.this, getString(R.string.Empty_Verificationcode));
                                    return;
                                }
                                // isMsgCode is set only by case 4, and an empty entry is rejected
                                // above. So a match needs a code already returned by getSmsCode
                                // during this activity's life.
                                if (!isMsgCode.equals(etSmscode.getText().toString())) {
                                    Tool.Toast(LoginActivity.this, getString(R.string.Verificationcode_error));
                                    return;
                                }

                                // The bound phone is saved for later fallback, and then the login
                                // runs with the same number passed directly.
                                SPUtils.put(LoginActivity.this, "wechatBandPhone", "" + emojiEditText.getText().toString());
                                SPUtils.put(LoginActivity.this, "wechat", "Login_wechat");
                                requestWXLogin(openid, nickname, emojiEditText.getText().toString());
                                // The timer is cancelled before the dialog closes, so it stops
                                // updating the dismissed dialog's button.
                                countDownTimer.cancel();
                                mDialog.dismiss();
                            }
                        });
                    }
                    break;
                case 3:
                    final WXorALIPayBindBean aliBindBean = (WXorALIPayBindBean) message.obj;
                    if ("isbind".equals(aliBindBean.getIsbind())) {
                        //直接调用支付宝的自动登录接口
                        requestAlipayLogin(alipid, "", aliBindBean.getPhone());
                    } else {
                        final MyAlertDialog mAilDialog = MyDialogUtils.initDialog(LoginActivity.this, "" + getString(R.string.user_login_bind_phone));

                        final ContainsEmojiEditText etText = (ContainsEmojiEditText) mAilDialog.getView(R.id.et_bandphone);

                        final ContainsEmojiEditText etSmscode = (ContainsEmojiEditText) mAilDialog.findViewById(R.id.et_smscode);
                        TextView view = mAilDialog.findViewById(R.id.tv_smssend);
                        view.setBackgroundResource(R.drawable.rect_sendsms_normal);
                        view.setText("" + getString(R.string.login_send_code));
                        // A separate 60-tick countdown for this dialog's send button, set up the
                        // same way as in the WeChat dialog.
                        final MyCountDownTimer countDownTimer = new MyCountDownTimer(60000, 1000, LoginActivity.this);
                        countDownTimer.setTextView(view);

                        // (2)获取验证码
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (TextUtils.isEmpty(etText.getText().toString())) {
                                    Tool.Toast(LoginActivity.this, getString(R.string.Empty_tellphone));
                                    return;
                                }
                                if (!Tool.isMobileNO(etText.getText().toString())) {
                                    Tool.Toast(LoginActivity.this, getString(R.string.Tosat_tellphone));
                                    return;
                                }
                                // Validation and the send sequence mirror the WeChat dialog, and
                                // the received code lands in the same isMsgCode field.
                                countDownTimer.start();
                                getSmsCode("2", etText.getText().toString());
                                Tool.setEditTextFocus(etSmscode);
                            }
                        });

                        //(3)点击验证码发送成功，短信验证码以及电话匹配
                        mAilDialog.getView(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (TextUtils.isEmpty(etText.getText().toString())) {
                                    Tool.Toast(LoginActivity.this, getString(R.string.Empty_tellphone));
                                    return;
                                }
                                if (!Tool.isMobileNO(etText.getText().toString())) {
                                    Tool.Toast(LoginActivity.this, getString(R.string.Tosat_tellphone));
                                    return;
                                }
                                if (TextUtils.isEmpty(etSmscode.getText().toString())) {
                                    Tool.Toast(LoginActivity.this, getString(R.string.Empty_Verificationcode));
                                    return;
                                }
                                // The check is against the same shared isMsgCode, so whichever
                                // dialog requested the latest code defines the expected value.
                                if (!isMsgCode.equals(etSmscode.getText().toString())) {
                                    Tool.Toast(LoginActivity.this, getString(R.string.Verificationcode_error));
                                    return;
                                }

                                SPUtils.put(LoginActivity.this, "wechatBandPhone", "" + etText.getText().toString());
                                SPUtils.put(LoginActivity.this, "alipay", "Login_alipay");
                                requestAlipayLogin(alipid, "", etText.getText().toString());
                                countDownTimer.cancel();
                                mAilDialog.dismiss();
                            }
                        });

                    }
                    break;
                // Stores the server-returned code for the dialogs' confirm buttons, replacing any
                // earlier one. Only the latest code is accepted.
                case 4:
                    Tool.Toast(LoginActivity.this, "" + getString(R.string.login_send_mss_code));
                    ThreeBDCodeBean bean = (ThreeBDCodeBean) message.obj;
                    //用于保存返回的短信验证码对比
                    isMsgCode = bean.getPhone_code();
                    Log.e("isMsgCode", "isMsgCode received");
                    break;
                // Reached from both a non-"200" reply and a request exception in getSmsCode.
                case 401:
                    Tool.Toast(LoginActivity.this, "" + getString(R.string.login_send_mss_fails));
                    break;
            }
        }
    };

    /**
     * Holds the expected SMS code for both binding dialogs; it stays empty until the first
     * successful send.
     */
    private String isMsgCode = "";

    /**
     * Posts the phone number to the code-sending endpoint. Success here is result_code "200", not
     * the "T" used by the other endpoints, and it posts what = 4 with the reply. A null reply, any
     * other code or an exception posts 401.
     */
    public void getSmsCode(String code, String phone) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phoneNum", phone);
        HttpUtils.with(this)
                .Url("http://admin.shop.example/hamburger/SendBDPhoneCode")
                .post()
                .addParam(params)
                .execute(new HttpCallBack<ThreeBDCodeBean>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    public void onSuccess(ThreeBDCodeBean obj) {
                        if (obj != null && obj.getResult_code().equals("200")) {
                            Message message = new Message();
                            message.what = 4;
                            message.obj = obj;
                            mHandler.sendMessage(message);
                            Log.e("isMsgCode", "isMsgCode 200");
                        } else {
                            Log.e("isMsgCode", "isMsgCode null=> 短信发送失败");
                            Message message = new Message();
                            message.what = 401;
                            mHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void OnError(Exception ex) {
                        Log.e("isMsgCode", "Exception=>" + ex.getMessage());
                        mHandler.sendEmptyMessage(401);
                    }
                });
    }
}
