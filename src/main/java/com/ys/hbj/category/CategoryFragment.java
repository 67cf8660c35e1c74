/*
 * Fragment form of the category web page: it shows a WebView, feeds payment results from two
 * in-app broadcasts into the page's JavaScript, and loads the page again each time it is shown.
 * MyReceiver maps the alipay payinfo action to code 5 and the wechatpay success action to code 4,
 * then sends a Message to mHandler. mHandler posts a Runnable that calls receiveAliPayResult or
 * receivePayResult through evaluateJavascript. findView builds the location from coordinates
 * stored in SPUtils instead of an Intent. onHiddenChanged passes that location, with a freshly
 * read user id, to webViewAll.initWebView.
 */
package com.ys.hbj.category;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.ys.hbj.Base_Fragment;
import com.ys.hbj.Log.Log;
import com.ys.hbj.R;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.view.webViewAll;

import java.util.Map;

public class CategoryFragment extends Base_Fragment implements View.OnClickListener {

    private WebView webView;
    private String userId, location;
    private MyReceiver myReceiver;

    public CategoryFragment() {
        super(R.layout.activity_category, false);
    }

    @Override
    protected void getData() {
        // The receiver is registered on the host activity's context, so onDestroyView has to
        // unregister it through getActivity() as well.
        myReceiver = new MyReceiver();
        IntentFilter alipayInfoIntentFilter = new IntentFilter("com.hbj.alipay.payinfo");
        IntentFilter wechatPaySuccessIntentFilter = new IntentFilter("com.hbj.wechatpay.success");
        ContextCompat.registerReceiver(getActivity(), myReceiver, alipayInfoIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), myReceiver, wechatPaySuccessIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void findView() {
        webView = (WebView) findViewById(R.id.web_view);
        String latitude = (String) SPUtils.get(getActivity(), "latitude", "");
        String longitude = (String) SPUtils.get(getActivity(), "longitude", "");
        // Uses the same longitude|latitude format as the activity; with nothing stored, both parts
        // are empty and the result is just "|".
        location = longitude + "|" + latitude;
    }

    @Override
    public void onSuccess(Map<String, Object> map, String Message) {

    }

    @Override
    public void onCancel(String Message) {

    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // One call removes the receiver from both filters.
        if (myReceiver != null)
            getActivity().unregisterReceiver(myReceiver);
    }

    /**
     * Main-looper handler as in CategoryActivity, but with no code 3 branch; any other code
     * reaches default and is dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4: {
                    final String info = msg.obj.toString();
                    webView.post(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void run() {
                            // info is inserted unquoted, so it must be valid JavaScript text such
                            // as JSON; for example, {"status":1} yields
                            // receivePayResult({"status":1}).
                            String javascript = "receivePayResult(" + info + ")";
                            webView.evaluateJavascript(javascript, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String data) {
                                    if (!TextUtils.isEmpty(data)) {
                                        Log.e("返回微信支付结果给H5：", "成功！");
                                    }
                                }
                            });
                        }
                    });
                    break;
                }
                case 5: {
                    final String info = msg.obj.toString();
                    webView.post(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void run() {
                            String javascript = "receiveAliPayResult(" + info + ")";
                            webView.evaluateJavascript(javascript, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String data) {
                                    if (!TextUtils.isEmpty(data)) {
                                        Log.e("返回支付宝信息给H5：", "成功！");
                                    }
                                }
                            });
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible. The user id is read again each time, so a
        // value stored since the last show is used. The page is then loaded again with an empty
        // item tag.
        if (hidden == false) {
            userId = (String) SPUtils.get(getActivity(), "userId", "");
            webViewAll.initWebView(getActivity(), webView, "http://admin.shop.example/hamburger/index?url=Category", userId, location, "");
        }
    }

    /**
     * Returns null until findView has run.
     */
    public WebView getWebView() {
        return webView;
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.hbj.alipay.payinfo".equals(intent.getAction())) {
                String infoMsg = (String) intent.getSerializableExtra("result");
                Log.e("HBJ", "支付宝支付成功返回", "" + infoMsg);
                Message msg = new Message();
                msg.what = 5;
                msg.obj = infoMsg;
                mHandler.sendMessage(msg);
            } else if ("com.hbj.wechatpay.success".equals(intent.getAction())) {
                String infoMsg = (String) intent.getSerializableExtra("result");
                Log.e("HBJ", "微信支付成功返回", "" + infoMsg);
                Message msg = new Message();
                msg.what = 4;
                msg.obj = infoMsg;
                mHandler.sendMessage(msg);
            }
        }

    }
}
