package y.com.mylibrary.ui;

import android.app.Activity;

import java.util.Map;

/**
 * 接收 Http.requestWXPost 结果的页面基类（回调在网络线程）
 */
public abstract class BaseActivity extends Activity {

    /**
     * 请求成功，map 为返回的 JSON，url 为请求地址
     */
    public abstract void onSuccess(Map<String, Object> map, String url);

    /**
     * 请求失败，参数为提示信息
     */
    public abstract void onCancel(String message);
}
