// Stand-in for the cn.bertsir zbar scanner's QrManager: there is no camera, so the host hands in the scanned text through onScanResult.
package cn.bertsir.zbar;

import android.app.Activity;

public class QrManager {

    private static final QrManager INSTANCE = new QrManager();
    private QrConfig config;
    private OnScanResultCallback callback;

    public interface OnScanResultCallback {
        void onScanSuccess(String result);
    }

    private QrManager() {
    }

    public static QrManager getInstance() {
        return INSTANCE;
    }

    public QrManager init(QrConfig config) {
        this.config = config;
        return this;
    }

    /** 开始一次扫码：等宿主经 onScanResult 交来结果 */
    public void startScan(Activity activity, OnScanResultCallback callback) {
        this.callback = callback;
    }

    /** 宿主（在主线程）交入扫到的文字，交给正在等待的那次扫码；没有在等的扫码则不做事 */
    public void onScanResult(String result) {
        OnScanResultCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onScanSuccess(result);
        }
    }
}
