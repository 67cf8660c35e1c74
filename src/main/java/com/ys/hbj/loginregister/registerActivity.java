/*
 * Registers a new account from a phone number, an SMS code and a password typed twice, then signs
 * the user in. A click on the send button checks the phone, starts the count-down at once and
 * posts a code request with type "1". A click on register runs the empty-field checks, then the
 * format, match and agreement checks, and posts the registration. A true Data reply triggers a
 * login with the same phone and password, and a non-empty user id from that login is stored under
 * "userId" before MainActivity opens. onSuccess routes each reply by the endpoint string it was
 * posted to, and server errors pass through onCancel to a Handler that shows them.
 */
package com.ys.hbj.loginregister;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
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
 * desc   : 注册界面
 */

public class registerActivity extends Base_Activity implements View.OnClickListener {
    private ImageView tvBack;
    private TextView tvTitle, tvRight;
    private ContainsEmojiEditText etTellphone;
    private ContainsEmojiEditText tvSmscode;
    private TextView tvSmssend;
    private ContainsEmojiEditText etLoginpassword;
    private ContainsEmojiEditText etLoginpasswordAgin;
    private TextView tvRegister;
    private CheckBox cbAgreement;
    private TextView tvAgreeMent;
    MyCountDownTimer countDownTimer;

    public registerActivity() {
        super(R.layout.activity_register);
    }

    @Override
    protected void getData() {
    }

    /**
     * Called at the end of findView, because it uses tvTitle, tvRight and tvSmssend, which are
     * null until findViewById has assigned them.
     */
    private void initView() {
        tvTitle.setText(getString(R.string.l_newuser_register));
        tvRight.setText(getString(R.string.l_login_account));
        getSetOnchangeLister();
        // The timer gets 60 * 1000 = 60000 and 1000 plus this activity, drawing on tvSmssend; here
        // it is started on the click, not on the server reply.
        countDownTimer = new MyCountDownTimer(60 * 1000, 1000, this);
        countDownTimer.setTextView(tvSmssend);
    }

    /**
     * Resets the send button to its idle background and text.
     */
    public void getSetOnchangeLister() {
        tvSmssend.setBackgroundResource(R.drawable.rect_sendsms_normal);
        tvSmssend.setText("" + getString(R.string.login_send_code));
    }

    public void getSmsCode(String type, String phone) {
        JsonObject params = new JsonObject();
        params.addProperty("type", type);
        params.addProperty("phone", phone);
        Http.requestPost(this, "GetMessages?GetMMS=", params);
    }

    /**
     * The phone number is sent as "name"; onSuccess handles the reply under
     * "UserRegister?URInfo=".
     */
    public void register(String name, String pwd, String code) {
        JsonObject params = new JsonObject();
        params.addProperty("name", name);
        params.addProperty("pwd", pwd);
        params.addProperty("code", code);
        Http.requestPost(this, "UserRegister?URInfo=", params);
    }

    /**
     * Uses the same login endpoint as the SMS screen, but with type "1" and the password as
     * value2; it is called only after a true registration reply.
     */
    public void Login(String type, String phone, String password) {
        JsonObject params = new JsonObject();
        params.addProperty("type", type);
        params.addProperty("value1", phone);
        params.addProperty("value2", password);
        Http.requestPost(this, "UserLogin?ULogin=", params);
    }

    @Override
    protected void findView() {
        tvBack = (ImageView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setOnClickListener(this);
        etTellphone = (ContainsEmojiEditText) findViewById(R.id.et_tellphone);
        tvSmscode = (ContainsEmojiEditText) findViewById(R.id.tv_smscode);
        tvSmssend = (TextView) findViewById(R.id.tv_smssend);
        tvSmssend.setOnClickListener(this);
        etLoginpassword = (ContainsEmojiEditText) findViewById(R.id.et_loginpassword);
        etLoginpasswordAgin = (ContainsEmojiEditText) findViewById(R.id.et_loginpassword_agin);
        tvRegister = (TextView) findViewById(R.id.tv_register);
        tvRegister.setOnClickListener(this);
        cbAgreement = (CheckBox) findViewById(R.id.cb_agreement);
        // The agreement box starts checked, so a user who never touches it passes the agreement
        // check in onClick.
        cbAgreement.setChecked(true);
        tvAgreeMent = (TextView) findViewById(R.id.tv_agreement);
        tvAgreeMent.setOnClickListener(this);
        // Renders the second resource string in green (#19BC47) right after the first, using HTML
        // font markup.
        tvAgreeMent.setText(Html.fromHtml(getString(R.string.hint_register_title) + "<font color=\"#19BC47\">" + getString(R.string.hint_register_content) + "</font>"));

        initView();
    }

    /**
     * 服务器  成功 接口返回
     *
     * @param map
     */
    @Override
    public void onSuccess(Map<String, Object> map, String url) {
        switch (url) {
            case "GetMessages?GetMMS=":
                // Data must be a Boolean here, because unboxing throws if it is null. Its value
                // does not affect the count-down, which began when the button was clicked.
                boolean isSuccess = (boolean) map.get("Data");
                break;
            case "UserRegister?URInfo=":
                boolean registered = (boolean) map.get("Data");
                if (registered) {
                    // Reads the phone and password from the fields at the time of the reply, not
                    // the values that were sent with register.
                    Login("1", etTellphone.getText().toString(), etLoginpassword.getText().toString());
                }
                break;
            case "UserLogin?ULogin=":
                // A null or empty id leaves the user on this screen with no message.
                String userId = (String) map.get("Data");
                if (!TextUtils.isEmpty(userId)) {
                    SPUtils.put(this, "userId", userId);
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
                break;
        }

    }

    /**
     * Built with the activity, so toasts run on the looper of the thread that created it; what 1
     * marks an error text.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Tool.Toast(registerActivity.this, msg.obj.toString());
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
        // Passes the error through myHandler so the toast appears on the handler's thread rather
        // than on the thread that called onCancel.
        Message m = new Message();
        m.what = 1;
        m.obj = error;
        myHandler.sendMessage(m);
    }

    /**
     * Shows one message for the first empty field. The order is phone, password, repeated
     * password, then SMS code. Returns true when a field is empty.
     */
    public boolean isEmpty() {
        if (TextUtils.isEmpty(etTellphone.getText().toString())) {
            Tool.Toast(this, getString(R.string.Empty_tellphone));
        } else if (TextUtils.isEmpty(etLoginpassword.getText().toString())) {
            Tool.Toast(this, getString(R.string.Empty_password));
        } else if (TextUtils.isEmpty(etLoginpasswordAgin.getText().toString())) {
            Tool.Toast(this, getString(R.string.Empty_password));
        } else if (TextUtils.isEmpty(tvSmscode.getText().toString())) {
            Tool.Toast(this, getString(R.string.Tosat_smsempty));
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                // Back and the right-hand title both open LoginActivity and then finish this
                // screen, instead of only closing it.
                ActivityUtils.startActivity(this, LoginActivity.class);
                finish();
                break;
            case R.id.tv_right:
                ActivityUtils.startActivity(this, LoginActivity.class);
                finish();
                break;
            case R.id.tv_smssend:
                if (TextUtils.isEmpty(etTellphone.getText().toString())) {
                    Tool.Toast(this, getString(R.string.Empty_tellphone));
                } else if (!Tool.isMobileNO(etTellphone.getText().toString())) {
                    Tool.Toast(this, getString(R.string.Tosat_tellphone));
                } else {
                    // The count-down starts before the request is posted, so it runs whatever the
                    // server answers; the SMS login screen instead waits for a true reply.
                    countDownTimer.start();
                    getSmsCode("1", etTellphone.getText().toString());
                    Tool.setEditTextFocus(tvSmscode);
                }
                break;
            case R.id.tv_agreement:
                // Opening the agreement also ticks the box, so the user need not tick it by hand
                // after reading.
                cbAgreement.setChecked(true);
                ActivityUtils.startActivity(this, RegisterAgreeMentActivity.class);
                break;
            case R.id.tv_register:
                // An empty field shows isEmpty's message and stops here. Then the order is
                // phone format, password rule for both entries, matching entries, then the
                // agreement box. The SMS code is not format-checked here.
                if (isEmpty()) {
                    break;
                }
                if (!Tool.isMobileNO(etTellphone.getText().toString())) {
                    Tool.Toast(this, getString(R.string.Tosat_tellphone));
                } else if (!Tool.checkPassword(etLoginpassword.getText().toString())) {
                    Tool.Toast(this, getString(R.string.Tosat_password));
                } else if (!Tool.checkPassword(etLoginpasswordAgin.getText().toString())) {
                    Tool.Toast(this, getString(R.string.Tosat_password));
                } else if (!etLoginpassword.getText().toString().equals(etLoginpasswordAgin.getText().toString())) {
                    Tool.Toast(this, getString(R.string.Tosat_password_not));
                } else if (!cbAgreement.isChecked()) {
                    Tool.Toast(this, getString(R.string.Tosat_registrer_agreement));
                } else {
                    // Sends the phone as the account name, together with the first password entry
                    // and the SMS code.
                    register(etTellphone.getText().toString(), etLoginpassword.getText().toString(), tvSmscode.getText().toString());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }
}
