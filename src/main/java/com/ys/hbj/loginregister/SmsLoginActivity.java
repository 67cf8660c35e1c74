/*
 * Signs a user in with a phone number and an SMS code. A click on the send button checks the phone
 * and posts a code request, and the count-down on that button starts only when the server answers
 * that request with a true Data value. A click on login checks both fields and posts the phone and
 * code. A non-empty user id in the reply is stored under "userId" before MainActivity opens and
 * this screen closes. Both replies come back through onSuccess, keyed by the endpoint string each
 * request was posted to, while server errors reach onCancel, which hands them to a Handler for
 * display.
 */
package com.ys.hbj.loginregister;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ys.hbj.Base_Activity;
import com.ys.hbj.MainActivity;
import com.ys.hbj.R;
import com.ys.hbj.https.Http;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.https.Tool;
import com.ys.hbj.widget.ContainsEmojiEditText;
import com.ys.hbj.widget.MyCountDownTimer;

import java.util.Map;

import y.com.mylibrary.utils.ActivityUtils;

/**
 * desc   : 短信登录界面
 */
public class SmsLoginActivity extends Base_Activity implements View.OnClickListener {

    ImageView tvBack;
    TextView tvTitle;
    ContainsEmojiEditText etTellphone;
    ContainsEmojiEditText etSmscode;
    TextView tvSmssend;
    TextView tvLogin;
    TextView tvAccountlogin;
    MyCountDownTimer countDownTimer;

    public SmsLoginActivity() {
        super(R.layout.activity_smslogin);
    }

    @Override
    protected void getData() {

    }

    /**
     * Posts login type "2" with the phone as value1 and the code as value2; onSuccess matches the
     * reply by this exact endpoint string, so the two must stay identical.
     */
    public void SmsLogin(String type, String phone, String smsCode) {
        JsonObject params = new JsonObject();
        params.addProperty("type", type);
        params.addProperty("value1", phone);
        params.addProperty("value2", smsCode);
        Http.requestPost(this, "UserLogin?ULogin=", params);
    }

    /**
     * Asks the server to send a code to the phone; onSuccess handles the reply under
     * "GetMessages?GetMMS=", where it decides whether the count-down starts.
     */
    public void getSmsCode(String type, String phone) {
        JsonObject params = new JsonObject();
        params.addProperty("type", type);
        params.addProperty("phone", phone);
        Http.requestPost(this, "GetMessages?GetMMS=", params);
    }

    @Override
    protected void findView() {
        tv_back.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.l_sms_login));
        etTellphone = (ContainsEmojiEditText) findViewById(R.id.et_tellphone);
        etSmscode = (ContainsEmojiEditText) findViewById(R.id.et_smscode);
        tvSmssend = (TextView) findViewById(R.id.tv_smssend);
        tvSmssend.setOnClickListener(this);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(this);
        tvAccountlogin = (TextView) findViewById(R.id.tv_accountlogin);
        tvAccountlogin.setOnClickListener(this);

        // Puts the send button in its idle look and text before the timer is bound to it.
        tvSmssend.setBackgroundResource(R.drawable.rect_sendsms_normal);
        tvSmssend.setText("" + getString(R.string.login_send_code));
        // The timer gets 60 * 1000 = 60000 and 1000 plus this activity, and is tied to tvSmssend;
        // on this screen it is started only from onSuccess.
        countDownTimer = new MyCountDownTimer(60 * 1000, 1000, this);
        countDownTimer.setTextView(tvSmssend);
    }

    /**
     * 服务器  成功 接口返回
     *
     * @param map
     */
    @Override
    public void onSuccess(Map<String, Object> map, String url) {
        switch (url) {
            case "UserLogin?ULogin=":
                // Data must be the user id as a String; a null or empty id leaves the user on this
                // screen with no message.
                String userId = (String) map.get("Data");
                if (!TextUtils.isEmpty(userId)) {
                    SPUtils.put(this, "userId", userId);
                    ActivityUtils.startActivity(this, MainActivity.class);
                    finish();
                }
                break;
            case "GetMessages?GetMMS=":
                // Data must be a Boolean here, because the unboxing cast throws if it is null. A
                // false value leaves the button idle, so the user can ask again.
                boolean isSuccess = (boolean) map.get("Data");
                if (isSuccess && null != countDownTimer) {
                    countDownTimer.start();
                }
                break;
        }

    }

    /**
     * Built together with the activity, so handleMessage runs on the looper of the thread that
     * created it; a message with what 1 carries an error text to toast.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Tool.Toast(SmsLoginActivity.this, msg.obj.toString());
            }
        }
    };

    /**
     * 服务器  错误 接口返回
     *
     * @param error
     */
    @Override
    public void onCancel(String error) {
        // Passes the error through myHandler so the toast is shown on the handler's thread rather
        // than on whichever thread called onCancel.
        Message m = new Message();
        m.what = 1;
        m.obj = error;
        myHandler.sendMessage(m);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_smssend:
                if (TextUtils.isEmpty(etTellphone.getText().toString())) {
                    Tool.Toast(this, getString(R.string.Empty_tellphone));
                } else if (!Tool.isMobileNO(etTellphone.getText().toString())) {
                    Tool.Toast(this, getString(R.string.Tosat_tellphone));
                } else {
                    // Focus moves to the code field as soon as the request is posted, without
                    // waiting for the reply.
                    getSmsCode("2", etTellphone.getText().toString());
                    Tool.setEditTextFocus(etSmscode);
                }
                break;
            case R.id.tv_login:
                // An empty field shows isEmpty's message and sends nothing; then the phone check
                // decides whether the login request is sent.
                if (isEmpty()) {
                    break;
                }
                if (!Tool.isMobileNO(etTellphone.getText().toString())) {
                    Tool.Toast(this, getString(R.string.Tosat_tellphone));
                } else {
                    SmsLogin("2", etTellphone.getText().toString(), etSmscode.getText().toString());
                }
                break;
            case R.id.tv_accountlogin:
                // Switches to the password login screen and finishes this one so it leaves the
                // back stack.
                ActivityUtils.startActivity(this, LoginActivity.class);
                finish();
                break;
        }
    }

    /**
     * Shows a message for the first empty field, checking the phone before the code. Returns true
     * when a field is empty.
     */
    public boolean isEmpty() {
        if (TextUtils.isEmpty(etTellphone.getText().toString())) {
            Tool.Toast(this, getString(R.string.Empty_tellphone));
        } else if (TextUtils.isEmpty(etSmscode.getText().toString())) {
            Tool.Toast(this, getString(R.string.Empty_password));
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }
}
