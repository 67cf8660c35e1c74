/*
 * Turns a scanned code into a web page and passes payment results to that page. findView decrypts
 * the "result" extra with CodeDecrypt and parses it into AppCodeInfo. It builds an ecode from the
 * first goods entry's c and p values joined by "|", plus the m value, and loads the page through
 * webViewAll. If any of these steps fails, the activity finishes. Otherwise it registers
 * MyReceiver for two payment broadcasts, whose results travel through mHandler to JavaScript
 * functions in the page, and onDestroy removes that receiver.
 */
package com.ys.hbj.qrcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ys.hbj.Base_Activity;
import com.ys.hbj.Log.Log;
import com.ys.hbj.R;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.view.webViewAll;

import java.util.List;
import java.util.Map;

//首页扫码
public class qrCodeActivity extends Base_Activity {

    private WebView webView;

    /**
     * Holds the ecode value: c "A1" and p "3" give "A1|3". It stays null when decoding fails, and
     * findView uses that to stop before loading any page.
     */
    private String str_result;

    private String userId;

    /**
     * The m value of the decoded code, sent as the csmid query parameter.
     */
    private String mid;

    private MyReceiver myReceiver;
    private String mKey = "REPLACE_WITH_KEY";

    public qrCodeActivity() {
        super(R.layout.activity_qrcode, false);
    }

    @Override
    protected void getData() {
    }

    @Override
    protected void findView() {
        webView = findViewById(R.id.web_view);
        userId = (String) SPUtils.get(this, "userId", "");
        String result = (String) this.getIntent().getSerializableExtra("result");
        try {
            // The decrypted text is parsed as AppCodeInfo JSON. An empty result is only reported
            // with a toast and leaves str_result null.
            String decrypt = CodeDecrypt.decrypt(result, mKey);
            if (TextUtils.isEmpty(decrypt)) {
                Toast.makeText(this, getString(R.string.ok_er_encode), Toast.LENGTH_LONG).show();
            } else {
                Gson gson = new Gson();
                AppCodeInfo appCodeInfo = gson.fromJson(decrypt, AppCodeInfo.class);
                // Only the first goods entry is read. An empty list throws
                // IndexOutOfBoundsException, which the catch below turns into the same toast.
                List<AppCodeInfo.GBean> goodsBeans = appCodeInfo.getG();
                String s = goodsBeans.get(0).getC();
                String p = goodsBeans.get(0).getP();
                mid = appCodeInfo.getM();
                str_result = s + "|" + p;
                Log.e("str_result", str_result + " goodsBeans=>" + goodsBeans);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.ok_er_encode), Toast.LENGTH_LONG).show();
        }
        // 码无法识别：不打开带空参数的页面
        if (str_result == null) {
            // Reached after an empty decryption or any exception above, before the receiver is
            // registered.
            finish();
            return;
        }

        webViewAll.initWebView(this, webView, "http://admin.vendor.example/hamburger/index?ecode=" + str_result + "&csmid=" + mid, userId, "", "");

        myReceiver = new MyReceiver();
        IntentFilter aliPayFilter = new IntentFilter("com.hbj.alipay.payinfo");
        IntentFilter wechatPayFilter = new IntentFilter("com.hbj.wechatpay.success");
        // One receiver serves both actions. RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // sent from within this app.
        ContextCompat.registerReceiver(this, myReceiver, aliPayFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, myReceiver, wechatPayFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // myReceiver is null when findView returned early, so in that case there is nothing to
        // unregister.
        if (myReceiver != null) {
            // A single unregister call removes the receiver from both filters it was registered
            // with.
            this.unregisterReceiver(myReceiver);
        }
    }

    @Override
    public void onSuccess(Map<String, Object> map, String url) {

    }

    @Override
    public void onCancel(String error) {

    }

    /**
     * Created during activity construction, so its messages run on that thread's looper. what 4
     * and what 5 come from MyReceiver and select which page function receives the result.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final String payResult;
            switch (msg.what) {
                case 4://微信支付成功
                    payResult = msg.obj.toString();
                    webView.post(new Runnable() {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        public void run() {
                            // The page must define receivePayResult. The callback only logs, and
                            // only when the script returned a non-empty value.
                            webView.evaluateJavascript("receivePayResult(" + toJsonLiteral(payResult) + ")", new ValueCallback<String>() {

                                @Override
                                public void onReceiveValue(String value) {
                                    if (!TextUtils.isEmpty(value)) {
                                        Log.e("返回微信支付结果给H5：", "成功！");
                                    }
                                }
                            });
                        }
                    });
                    break;
                case 5://支付宝返回
                    final String aliPayResult = msg.obj.toString();
                    webView.post(new Runnable() {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        public void run() {
                            // Same path as case 4, but it calls receiveAliPayResult in the page.
                            webView.evaluateJavascript("receiveAliPayResult(" + toJsonLiteral(aliPayResult) + ")", new ValueCallback<String>() {

                                @Override
                                public void onReceiveValue(String value) {
                                    if (!TextUtils.isEmpty(value)) {
                                        Log.e("返回支付宝信息给H5：", "成功！");
                                    }
                                }
                            });
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Turns a payment result into a JavaScript argument. Text that parses as JSON, such as
     * {"status":1}, is re-serialized, so the page receives an object. Text that fails to parse is
     * emitted as a quoted, escaped string, so its quotes cannot end the call expression. A null
     * value makes fromJson return null, and the fallback then emits the literal null.
     */
    public static String toJsonLiteral(String value) {
        Gson gson = new Gson();
        try {
            JsonElement element = gson.fromJson(value, JsonElement.class);
            if (element != null) {
                return gson.toJson(element);
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        // Reached when parsing throws or yields null.
        return gson.toJson(value);
    }

    /**
     * Maps each payment broadcast to a handler message: the alipay action becomes what 5 and the
     * wechatpay action becomes what 4. Each message carries the "result" extra as obj.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String result;
            if ("com.hbj.alipay.payinfo".equals(intent.getAction())) {
                result = (String) intent.getSerializableExtra("result");
                Log.e("HBJ", "支付宝支付成功返回", result + "");

                Message message = new Message();
                message.what = 5;
                message.obj = result;
                mHandler.sendMessage(message);

            } else if ("com.hbj.wechatpay.success".equals(intent.getAction())) {
                result = (String) intent.getSerializableExtra("result");
                Log.e("HBJ", "微信支付成功返回", result + "");

                Message message = new Message();
                message.what = 4;
                message.obj = result;
                mHandler.sendMessage(message);

            }
        }

    }
}
