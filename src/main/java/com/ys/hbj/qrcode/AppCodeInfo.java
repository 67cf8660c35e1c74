package com.ys.hbj.qrcode;

import java.util.List;

/**
 * 二维码解密后的 JSON：{"m":"机器号","g":[{"c":"货道","p":"商品"}]}
 */
public class AppCodeInfo {

    private String m;
    private List<GBean> g;

    public String getM() {
        return m;
    }

    public List<GBean> getG() {
        return g;
    }

    public static class GBean {
        private String c;
        private String p;

        public String getC() {
            return c;
        }

        public String getP() {
            return p;
        }
    }
}
