// Stand-in for the afinal library's AjaxCallBack: the results of one FinalHttp request, called on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** 下载进度：count 为总字节数，current 为已得字节数 */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** errorNo 为 HTTP 状态码，网络异常时为 0 */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
