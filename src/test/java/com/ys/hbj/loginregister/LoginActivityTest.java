/*
 * Drives the password, WeChat and Alipay sign-in flows of the login screen against a backend
 * started through AppHost, and provides helpers that the register and SMS tests reuse.
 * startBackend copies System.out into a buffer, and smsCode reads the last code for a phone back
 * out of it so forms and dialogs can be completed. Each flow types or clicks, settles, then checks
 * the toast, the next started activity, the stored userId and whether the screen is finishing. The
 * WeChat test builds the SDK's result intent for WXEntryActivity. The Alipay test relaunches
 * PayDemoActivity with and without the alipay.user_id property.
 */
package com.ys.hbj.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.ys.hbj.AppHost;
import com.ys.hbj.MainActivity;
import com.ys.hbj.R;
import com.ys.hbj.biologic.BiologicActivity;
import com.ys.hbj.category.CategoryActivity;
import com.ys.hbj.home.BannerWebViewActivity;
import com.ys.hbj.home.CouponActivity;
import com.ys.hbj.home.OrderActivity;
import com.ys.hbj.home.ProductDetailsActivity;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.message.MessageActivity;
import com.ys.hbj.pay.PayDemoActivity;
import com.ys.hbj.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Static, so the copy is installed only on the first call; later calls just clear the buffer.
     */
    private static ByteArrayOutputStream log;

    /** 起后端，并把控制台抄一份：后端“发出”的短信验证码只在它的日志里。 */
    static void startBackend() {
        if (log == null) {
            log = new ByteArrayOutputStream();
            // The current stream is kept before it is replaced, so every byte still reaches the
            // real console as well as the buffer.
            final PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    log.write(b);
                }

                // Forwards whole slices at once; without it OutputStream's default would push them
                // one byte at a time through write(int), with the same result.
                @Override
                public void write(byte[] b, int off, int len) {
                    out.write(b, off, len);
                    log.write(b, off, len);
                }
            }, true));
        }
        // Cleared on every call, so log and smsCode see only output from the current test.
        log.reset();
        AppHost.startBackend();
    }

    static String log() {
        return new String(log.toByteArray(), StandardCharsets.UTF_8);
    }

    /** 最后一条发给该手机号的短信验证码。 */
    static String smsCode(String phone) {
        // A log line such as "SMS to 13800138000 (type 2): 验证码 123456" yields 123456 for that
        // phone. The phone is inserted without quoting, which works because digits carry no regex
        // meaning.
        Matcher m = Pattern.compile("SMS to " + phone + " \\(type \\d\\): 验证码 (\\d{6})").matcher(log());
        String code = null;
        // Keeps the last match, so after a resend the newest code wins; returns null if that phone
        // got no code.
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Toasts are cleared first so the latest toast belongs to this click, and AppHost.settle runs
     * so the click's results are in place when callers assert.
     */
    static void click(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        AppHost.settle();
    }

    @Before
    public void setUp() {
        startBackend();
    }

    @After
    public void tearDown() {
        AppHost.stopBackend();
        // Clears the property the Alipay test sets so it cannot leak into later tests.
        System.clearProperty("alipay.user_id");
    }

    /**
     * With null data the extra is left out; otherwise the tag names the screen that sign-in should
     * lead to.
     */
    private static ActivityController<LoginActivity> open(String data) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        if (data != null) {
            i.putExtra("data", data);
        }
        return Robolectric.buildActivity(LoginActivity.class, i).setup();
    }

    private static void signIn(LoginActivity a, String phone, String password) {
        type(a, R.id.et_tellphone, phone);
        type(a, R.id.et_password, password);
        click(a, R.id.tv_login);
    }

    @Test
    public void passwordSignInChecksInputThenReturnsToTheScreenNamedByData() {
        LoginActivity a = open(null).get();
        // The local checks run in turn: empty phone, a ten-digit phone, then a three-character
        // password. None of them may reach the backend, which the missing UserLogin entry in the
        // log proves.
        signIn(a, "", "abc123");
        assertTrue(ShadowToast.showedToast(a.getString(R.string.Empty_tellphone)));
        signIn(a, "1380013800", "abc123");
        assertEquals(a.getString(R.string.Tosat_tellphone), ShadowToast.getTextOfLatestToast());
        signIn(a, "13800138000", "abc");
        assertEquals(a.getString(R.string.Tosat_password), ShadowToast.getTextOfLatestToast());
        assertFalse(log().contains("UserLogin"));
        // A wrong password for an existing number is refused by the backend and leaves userId
        // empty.
        signIn(a, "13800138000", "abc999");
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", SPUtils.get(a, "userId", ""));

        // Stored coordinates are passed on as extras; they are checked for the order screen (lat)
        // and the category screen (longitude).
        SPUtils.put(a, "latitude", "22.5431");
        SPUtils.put(a, "longitude", "114.0579");
        // tags[i] pairs with screens[i]; null and DiscoveryFragment both lead to MainActivity.
        String[] tags = {null, "BiologicActivity", "OrderActivity", "CouponActivity", "MessageActivity",
                "ProductDetailsActivity", "CategoryActivity", "BannerWebViewActivity", "DiscoveryFragment"};
        Class<?>[] screens = {MainActivity.class, BiologicActivity.class, OrderActivity.class, CouponActivity.class,
                MessageActivity.class, ProductDetailsActivity.class, CategoryActivity.class, BannerWebViewActivity.class,
                MainActivity.class};
        for (int i = 0; i < tags.length; i++) {
            LoginActivity b = open(tags[i]).get();
            signIn(b, "13800138000", "abc123");
            Intent next = shadowOf(b).getNextStartedActivity();
            // The tag is the failure message, so a broken pair names its data value.
            assertEquals(tags[i], screens[i].getName(), next.getComponent().getClassName());
            assertTrue(b.isFinishing());
            // Index 2 is OrderActivity and index 6 is CategoryActivity, the two intents that carry
            // location extras.
            if (i == 2) {
                assertEquals("22.5431", next.getStringExtra("lat"));
            } else if (i == 6) {
                assertEquals("114.0579", next.getStringExtra("longitude"));
            }
        }
        // Read through the first screen, showing that the sign-ins stored user 10001.
        assertEquals("10001", SPUtils.get(a, "userId", ""));
    }

    /** 回调在网络线程：没有定位时 Jump 的提示曾在那里抛出（进程崩溃），现在由主线程显示。 */
    @Test
    public void signInForAnOrderOrStoreWithoutALocationToastsAndStays() {
        // This test stores no coordinates, so both location-dependent targets must toast, start
        // nothing and leave the login screen open.
        String[] tags = {"OrderActivity", "CategoryActivity"};
        int[] toasts = {R.string.login_succee_position, R.string.first_location_success};
        for (int i = 0; i < tags.length; i++) {
            LoginActivity a = open(tags[i]).get();
            signIn(a, "13800138000", "abc123");
            assertEquals(a.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void forgottenPasswordOpensTheForgetPasswordPage() {
        LoginActivity a = open(null).get();
        a.findViewById(R.id.tv_forget).performClick();
        // The forgot-password link is started for a result, so its intent comes from the
        // for-result queue.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        ForgetPasswordActivity f = Robolectric.buildActivity(ForgetPasswordActivity.class, i).setup().get();
        String url = shadowOf((WebView) f.findViewById(R.id.web_view)).getLastLoadedUrl();
        // Only the end of the URL is checked, so the base address may differ.
        assertTrue(url, url.endsWith("/hamburger/index?url=ForgetPassword"));
    }

    /** 绑定手机号对话框：发验证码（先查手机号），错码被拒，对的码以该手机号登录。 */
    private static void bindInDialog(LoginActivity a, String phone) {
        // Takes the most recent dialog, so callers must have just brought up the bind prompt.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        TextView send = d.findViewById(R.id.tv_smssend);
        // With an empty phone the first send only toasts; the second send disables the button and
        // shows 60s.
        click(send);
        assertEquals(a.getString(R.string.Empty_tellphone), ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.et_bandphone)).setText(phone);
        click(send);
        assertEquals(a.getString(R.string.login_send_mss_code), ShadowToast.getTextOfLatestToast());
        assertFalse(send.isEnabled());
        assertEquals("60s", send.getText().toString());
        ((EditText) d.findViewById(R.id.et_smscode)).setText("000000");
        // A wrong code keeps the dialog open; the code read back from the log closes it.
        click(d.findViewById(R.id.btn_ok));
        assertEquals(a.getString(R.string.Verificationcode_error), ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.et_smscode)).setText(smsCode(phone));
        click(d.findViewById(R.id.btn_ok));
        assertFalse(d.isShowing());
    }

    /**
     * Overload for views inside a dialog, which the id-based click cannot reach because it
     * searches the activity.
     */
    private static void click(android.view.View v) {
        ShadowToast.reset();
        v.performClick();
        AppHost.settle();
    }

    /** 进入主界面，存下了该用户号；这个登录页关掉（像系统那样销毁它，注销广播）。 */
    private static void assertSignedIn(ActivityController<LoginActivity> c, String userId) {
        LoginActivity a = c.get();
        assertEquals(a.getString(R.string.user_login_success), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(userId, SPUtils.get(a, "userId", ""));
        assertTrue(a.isFinishing());
        // Destroying runs onDestroy as the system would; clearing userId afterwards makes the next
        // sign-in in the same test prove it stores the id again.
        c.destroy();
        SPUtils.put(a, "userId", "");
    }

    /** 微信按 SDK 的方式把授权结果交给 WXEntryActivity：SendAuth.Resp 的 Bundle 加上 handleIntent 检查的字段。 */
    private static void weChatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "diandi_wx_login_test";
        Bundle b = new Bundle();
        resp.toBundle(b);
        // The same content, SDK version and package string feed the checksum extra, so they must
        // stay consistent with it.
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
        // Settling lets the work started by WXEntryActivity finish before its finishing state is
        // checked.
        AppHost.settle();
        assertTrue(wx.isFinishing());
    }

    @Test
    public void weChatSignInBindsAPhoneOnceThenSignsInDirectly() {
        ActivityController<LoginActivity> c = open(null);
        // No WeChat app is installed under Robolectric, so the button only toasts; the flow goes
        // on by delivering the result directly.
        click(c.get(), R.id.wx_ll);
        assertEquals(c.get().getString(R.string.app_uninstall_wx_app), ShadowToast.getTextOfLatestToast());

        weChatAnswers("wxcode1");
        // The first broadcast in this test is the login broadcast carrying openid and nickname.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.hbj.weixin.login", sent.getAction());
        assertTrue(sent.getStringExtra("openid").startsWith("wx_"));
        assertTrue(sent.getStringExtra("nickname").startsWith("微信用户"));
        // The first time, the backend reports nobind, so the bind dialog opens; binding
        // 13700000000 signs in as user 10002.
        assertTrue(log().contains("\"isbind\":\"nobind\""));
        bindInDialog(c.get(), "13700000000");
        assertSignedIn(c, "10002");

        // A fresh login screen with the same code: the backend now reports the bound phone, and
        // sign-in completes directly.
        c = open(null);
        weChatAnswers("wxcode1");
        assertTrue(log().contains("\"isbind\":\"isbind\",\"phone\":\"13700000000\""));
        assertSignedIn(c, "10002");
    }

    /** 两个绑定手机号对话框先后弹出：点第一个的关闭图标，关掉的是第一个，第二个还在。 */
    @Test
    public void closeIconDismissesItsOwnDialog() {
        // Only a live login screen is needed to receive both results, so its controller is not
        // kept.
        open(null);
        weChatAnswers("wxcode3");
        Dialog first = ShadowDialog.getLatestDialog();
        weChatAnswers("wxcode4");
        Dialog second = ShadowDialog.getLatestDialog();
        // Two different codes give two separate dialogs, both showing, so the close icon must
        // dismiss only the dialog it belongs to.
        assertTrue(first != second && first.isShowing() && second.isShowing());
        first.findViewById(R.id.iv_dialog_close).performClick();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
    }

    @Test
    public void alipaySignInBindsAPhoneOnceThenSignsInDirectly() {
        ActivityController<LoginActivity> c = open(null);
        c.get().findViewById(R.id.ll_zfb).performClick();
        Intent i = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(PayDemoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("login", i.getStringExtra("data"));
        // Without alipay.user_id, launching gives no dialog, no finish and no UserLoginIsBind
        // call.
        Robolectric.buildActivity(PayDemoActivity.class, i).setup();
        AppHost.settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(c.get().isFinishing());
        assertFalse(log().contains("UserLoginIsBind"));

        // With the property set, the same intent leads to the bind dialog and UserLoginByAli,
        // ending as user 10001.
        System.setProperty("alipay.user_id", "2088102000000001");
        Robolectric.buildActivity(PayDemoActivity.class, i).setup();
        AppHost.settle();
        bindInDialog(c.get(), "13800138000");
        assertTrue(log().contains("UserLoginByAli"));
        assertSignedIn(c, "10001");

        // The property is still set, so a second launch finds the phone bound and signs in
        // directly.
        c = open(null);
        Robolectric.buildActivity(PayDemoActivity.class, i).setup();
        AppHost.settle();
        assertTrue(log().contains("\"isbind\":\"isbind\",\"phone\":\"13800138000\""));
        assertSignedIn(c, "10001");
    }
}
