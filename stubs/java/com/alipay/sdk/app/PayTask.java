// Stand-in for the Alipay SDK's PayTask: no wallet app here, so every payment comes back cancelled (6001) and unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** 原 SDK 在此阻塞到支付结束；这里没有钱包，立即答复“用户取消” */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "操作已经取消。");
        return result;
    }
}
