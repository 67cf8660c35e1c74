// Stand-in for the Alipay SDK's AuthTask: sign-in answers with the user id the host gives in the system property alipay.user_id, else cancelled (6001).
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        String userId = System.getProperty("alipay.user_id");
        Map<String, String> result = new HashMap<>();
        if (TextUtils.isEmpty(userId)) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "操作已经取消。");
        } else {
            result.put("resultStatus", "9000");
            result.put("result", "success=true&result_code=200&user_id=" + userId);
            result.put("memo", "处理成功");
        }
        return result;
    }
}
