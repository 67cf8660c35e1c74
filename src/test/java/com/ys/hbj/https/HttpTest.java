/*
 * Points the JVM's HTTP proxy at a local HttpServer that answers every request with whatever is in
 * body, then clicks send-code on the SMS sign-in screen and checks the toast. An HTML error page
 * must give the generic server-error string. JSON that carries only Message must surface that
 * message. sendCode swaps the body, clears toasts and polls AppHost.settle until a toast shows.
 */
package com.ys.hbj.https;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.ys.hbj.AppHost;
import com.ys.hbj.R;
import com.ys.hbj.loginregister.SmsLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** 网络层：服务器回的不是约定的 JSON（或缺 Code）时，页面得到失败回调，而不是网络线程崩溃。 */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    /**
     * Created inside the test and stopped in tearDown, along with the backend.
     */
    private HttpServer gateway;
    /**
     * Read by the handler on the server's thread for each request, so sendCode sets it before
     * clicking.
     */
    private String body;

    @After
    public void tearDown() {
        gateway.stop(0);
        AppHost.stopBackend();
    }

    @Test
    public void aReplyThatIsNotTheApiJsonReachesThePageAsAFailure() throws Exception {
        // 代理指向一个只回固定正文的网关（比如服务器前面出错的那一层）
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", ex -> {
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            // For HttpServer, -1 means no body and 0 would mean chunked encoding, so an empty
            // reply is sent as -1.
            ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        gateway.start();
        // Plain-http requests that use the default proxy selection now reach the gateway whatever
        // host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
        SmsLoginActivity a = Robolectric.buildActivity(SmsLoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_tellphone)).setText("13800138000");

        assertEquals(a.getString(R.string.rq_server_exception), sendCode(a, "<!DOCTYPE html><html>502 Bad Gateway</html>"));
        assertEquals("服务维护中", sendCode(a, "{\"Message\":\"服务维护中\"}"));
    }

    /** 点“发送验证码”，网关回 reply，等页面给出提示。 */
    private String sendCode(SmsLoginActivity a, String reply) {
        body = reply;
        ShadowToast.reset();
        a.findViewById(R.id.tv_smssend).performClick();
        // Runs at most ten settle rounds and stops at the first toast; if none appears the method
        // returns null and the assertion fails.
        for (int i = 0; i < 10 && ShadowToast.getTextOfLatestToast() == null; i++) {
            AppHost.settle();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
