/*
 * Robolectric tests of the web-backed screens, driven through the injs bridge of each screen's
 * WebView. Helpers open activities, call bridge methods on a separate thread, answer the page's
 * evaluateJavascript callbacks, feed camera, album and crop results, and build WeChat response
 * intents and AES payloads. setUp stores user 10001 and grants storage permissions, so every
 * screen starts signed in unless a test clears userId. Tests cover image upload, WeChat and Alipay
 * binding and payment, and results reaching every open page. They also cover the order and
 * category bridges, QR scanning, the back key walking the history, and the error view.
 * AppHost.settle runs after each step, so work posted to the main looper has finished before
 * assertions.
 */
package com.ys.hbj.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.utils.ILog;
import com.ys.hbj.AppHost;
import com.ys.hbj.MainActivity;
import com.ys.hbj.MyApplication;
import com.ys.hbj.R;
import com.ys.hbj.biologic.MaterialTrackActivity;
import com.ys.hbj.category.CategoryActivity;
import com.ys.hbj.discovery.DiscoveryMap;
import com.ys.hbj.home.BannerWebViewActivity;
import com.ys.hbj.home.CouponActivity;
import com.ys.hbj.home.OrderActivity;
import com.ys.hbj.home.ProductDetailsActivity;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.loginregister.ForgetPasswordActivity;
import com.ys.hbj.loginregister.LoginActivity;
import com.ys.hbj.loginregister.RegisterAgreeMentActivity;
import com.ys.hbj.message.MessageActivity;
import com.ys.hbj.mine.ReMakeMineActivity;
import com.ys.hbj.pay.PayDemoActivity;
import com.ys.hbj.qrcode.qrCodeActivity;
import com.ys.hbj.utils.FileAES;
import com.ys.hbj.wxapi.WXEntryActivity;
import com.ys.hbj.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cn.bertsir.zbar.QrManager;

/**
 * 网页页面：页面本身是服务器的，这里像页面一样调 WebView 上的 JS 接口 injs，读 WebView 被要求加载、执行的内容。
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * SHOP is the base of most expected page URLs; a test appends the page name, for example SHOP
     * + "OrderDrink".
     */
    private static final String SHOP = "http://admin.shop.example/hamburger/index?url=";
    /**
     * MACHINE is the plain machine code that tests encrypt with aes. The scan page turns m = M001
     * into csmid=M001 and joins c and p of the first g entry as ecode=3|P001.
     */
    private static final String MACHINE = "{\"m\":\"M001\",\"g\":[{\"c\":\"3\",\"p\":\"P001\"}]}";

    @Before
    public void setUp() {
        AppHost.startBackend();
        // Storing userId 10001 here is what makes getUserid answer "10001" and names uploads like
        // 10001_1.jpg.
        SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "10001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        AppHost.stopBackend();
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.web_view);
    }

    /** 页面调用 injs.method(args)：和 WebView 一样在 JavaBridge 线程上调，返回接口的回答。 */
    private static Object call(Activity a, String method, String... args) throws Exception {
        // Only the object registered under the name "injs" is reachable, so a screen that
        // registers its bridge under another name cannot be driven.
        Object bridge = shadowOf(web(a)).getJavascriptInterface("injs");
        for (Method m : bridge.getClass().getMethods()) {
            // The method is chosen by name and argument count only, and every argument goes in as
            // a String. Among overloads with the same count, the first one getMethods returns
            // wins.
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                Object[] answer = new Object[2];
                // answer[0] holds the return value and answer[1] holds a reflection failure. The
                // thread name mirrors the thread a real WebView uses for bridge calls.
                Thread t = new Thread(() -> {
                    try {
                        answer[0] = m.invoke(bridge, (Object[]) args);
                    } catch (ReflectiveOperationException e) {
                        answer[1] = e;
                    }
                }, "JavaBridge");
                t.start();
                // join makes the call synchronous: the test waits until the bridge method has
                // returned before settling the main looper.
                t.join();
                if (answer[1] != null) {
                    // A bridge method that throws arrives here wrapped in
                    // InvocationTargetException and fails the test.
                    throw (Exception) answer[1];
                }
                // Bridge methods often post UI work to the main thread. Settling here lets it run
                // before the caller checks URLs, scripts or intents.
                AppHost.settle();
                return answer[0];
            }
        }
        // No method matches both the name and the number of arguments.
        throw new IllegalArgumentException(method);
    }

    private static String url(Activity a) {
        // Only the most recent load is kept, so checks must come right after the step that loads.
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    private static String js(Activity a) {
        // Likewise, only the latest evaluateJavascript script is visible; an earlier one is
        // overwritten by the next.
        return shadowOf(web(a)).getLastEvaluatedJavascript();
    }

    /** 页面对最近一次 evaluateJavascript 的回答。 */
    private static void answer(Activity a) {
        // The value is passed JSON-encoded, as a WebView passes a page's string result, so "ok"
        // arrives with its quotes.
        shadowOf(web(a)).getLastEvaluatedJavascriptCallback().onReceiveValue("\"ok\"");
        AppHost.settle();
    }

    private static Intent next(Activity a) {
        // Each call takes one intent off the queue; a second call returns the next one, or null
        // when none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        // setup drives the activity through create, start and resume, so its WebView has loaded
        // its first page on return.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static ReMakeMineActivity userCentre(String tag) {
        // The item_tag extra picks which user-centre page the activity loads, such as PersonInfo
        // or MyOrder.
        return open(ReMakeMineActivity.class, new Intent().putExtra("item_tag", tag));
    }

    /** 在登录页（login 为别的页面打开它的意图）用账号密码登录，返回登录页接着打开的页面。 */
    private static Intent signIn(Intent login) {
        LoginActivity a = open(LoginActivity.class, login);
        ((EditText) a.findViewById(R.id.et_tellphone)).setText("13800138000");
        ((EditText) a.findViewById(R.id.et_password)).setText("abc123");
        // After a successful sign-in the login page starts the page that sent the user there.
        // settle lets that happen before next reads it.
        a.findViewById(R.id.tv_login).performClick();
        AppHost.settle();
        return next(a);
    }

    /** 微信把回答交给本应用 entry 页面时的意图，带微信 SDK 核对的记号与校验和。 */
    private static Intent fromWeChat(Class<? extends Activity> entry, BaseResp resp) {
        Bundle b = new Bundle();
        // toBundle writes the response's own fields. The extras added below carry the message
        // envelope that the SDK checks on the entry page.
        resp.toBundle(b);
        // The three arguments of the checksum call repeat the content, sdkVersion and appPackage
        // extras put beside it, so they must change together.
        return new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", "resp")
                .putExtra("_mmessage_sdkVersion", 0).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("resp", 0, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", resp.getType());
    }

    /** 售货机二维码与后台支付参数的加密：AES/ECB/PKCS5Padding，Base64。 */
    private static String aes(String text, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes are the AES key, so it must be 16, 24 or 32 bytes long or init
        // throws.
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        // NO_WRAP keeps the Base64 text on one line, as one scanned or passed string.
        return Base64.encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    private static MainActivity main() {
        // The intents started during startup are drained right after, so next(main) later returns
        // only what the test's own clicks started.
        MainActivity main = AppHost.startMain(AppHost.LAT, AppHost.LNG).get();
        while (next(main) != null) ;
        return main;
    }

    /** 相机或裁剪程序把一张图写到给它的地址。 */
    private static void writeJpeg(Uri uri) throws Exception {
        // uri.getPath is opened as a file, so only file-path URIs such as the page's own image and
        // crop outputs can be written.
        try (FileOutputStream out = new FileOutputStream(uri.getPath())) {
            // Any valid JPEG will do; an 8×8 bitmap at quality 90 keeps it small.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** 程序 req 答 RESULT_OK（带 data），返回本页随后要求启动的下一个程序。 */
    private static IntentForResult reply(Activity page, IntentForResult req, Intent data) {
        // receiveResult finds the request code from req.intent, so the page's onActivityResult
        // sees the same code it asked with.
        shadowOf(page).receiveResult(req.intent, Activity.RESULT_OK, data);
        AppHost.settle();
        // This is null when the page starts nothing more, for example after the crop step ends the
        // chain.
        return shadowOf(page).getNextStartedActivityForResult();
    }

    @Test
    public void photoFromTheUserCentreGoesUpAndBackToThePage() throws Exception {
        ReMakeMineActivity page = userCentre("PersonInfo");
        // The two arguments are the purpose and the element id. The id comes back at the front of
        // receiveFile, as in "img7|…".
        call(page, "openCamera", "personinfo", "img7");
        IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        // The camera is told to write to the shared image URI, and the crop step below must read
        // that same URI.
        assertEquals(webViewAll.getImage_uri(), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        writeJpeg(webViewAll.getImage_uri());
        // The camera answers without data, since its image is already at the URI. The page then
        // asks for the crop.
        IntentForResult crop = reply(page, camera, null);
        assertEquals(webViewAll.getImage_uri(), crop.intent.getData());
        writeJpeg((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        reply(page, crop, null);
        // A personinfo upload is stored under FaceImg. The suffix counts uploads in this test:
        // 10001_1, then _2 and _3 for the album picks.
        assertEquals("javascript:receiveFile(\"img7|Upload/FaceImg/10001_1.jpg\")", js(page));
        answer(page);
        // The success toast appears only after the page answers the receiveFile script.
        assertEquals(page.getString(R.string.app_image_up_success), ShadowToast.getTextOfLatestToast());

        // An album pick skips the camera: the album's reply carries the chosen content URI, and
        // that goes straight to crop.
        call(page, "openAlbum", "goods", "img8");
        IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        crop = reply(page, album, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        writeJpeg((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        reply(page, crop, null);
        // The purpose "goods" lands under UserImg, not FaceImg.
        assertEquals("javascript:receiveFile(\"img8|Upload/UserImg/10001_2.jpg\")", js(page));

        // 页面没说用途：通用图片，不是头像
        call(page, "openAlbum", "", "img9");
        crop = reply(page, shadowOf(page).getNextStartedActivityForResult(), new Intent().setData(Uri.parse("content://media/external/images/media/6")));
        writeJpeg((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        reply(page, crop, null);
        assertEquals("javascript:receiveFile(\"img9|Upload/UserImg/10001_3.jpg\")", js(page));
        // 拍照程序（请求 8）被取消，不带结果：不再上传上一张图
        shadowOf(page).callOnActivityResult(8, Activity.RESULT_CANCELED, null);
        AppHost.settle();
        // The script is still the img9 one, so the cancelled camera caused no new receiveFile.
        assertEquals("javascript:receiveFile(\"img9|Upload/UserImg/10001_3.jpg\")", js(page));
    }

    @Test
    public void bindingWeChatOrAlipayAnswersThePageAndIsStored() throws Exception {
        ReMakeMineActivity page = userCentre("PersonInfo");
        call(page, "bindWechat", "");
        // No WeChat package is installed here, so a toast appears; the bind still finishes when a
        // response reaches WXEntryActivity.
        assertEquals(page.getString(R.string.app_uninstall_wx_app), ShadowToast.getTextOfLatestToast());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxcode1";
        resp.state = "bind";
        // The auth response carries state "bind" and a code. Opening WXEntryActivity with it leads
        // to the openid checked below.
        open(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, resp));
        AppHost.settle();
        // 后台由这个 code 换得的 openid
        assertEquals("javascript:receiveWechatBindID(\"wx_9e47c5f58da0de76\")", js(page));
        answer(page);
        // The bound openid is kept under the key "wechatbanding".
        assertEquals("wx_9e47c5f58da0de76", SPUtils.get(page, "wechatbanding", ""));

        // The property is set only for this bind and cleared in finally, so other tests never see
        // it.
        System.setProperty("alipay.user_id", "2088001");
        try {
            call(page, "bindAlipay", "");
            // bindAlipay starts PayDemoActivity. Opening that intent completes the bind, and
            // 2088001 comes back to the page.
            open(PayDemoActivity.class, next(page));
            AppHost.settle();
        } finally {
            System.clearProperty("alipay.user_id");
        }
        assertEquals("javascript:receiveAlipayBindID(\"2088001\")", js(page));
        answer(page);
        // The Alipay id is kept under the key "paybanding".
        assertEquals("2088001", SPUtils.get(page, "paybanding", ""));
    }

    @Test
    public void paymentsReachWeChatOrAlipayAndEveryOpenPageGetsTheAnswer() throws Exception {
        // Four different screens are open at once, to show that payment results reach every open
        // page, not just the one that paid.
        Activity[] pages = {
                open(OrderActivity.class, new Intent().putExtra("lat", "22.5431").putExtra("lon", "114.0579")),
                open(CategoryActivity.class, new Intent().putExtra("latitude", "22.5431").putExtra("longitude", "114.0579")),
                open(qrCodeActivity.class, new Intent().putExtra("result", aes(MACHINE, "REPLACE_WITH_KEY"))),
                userCentre("MyOrder")};
        List<String> sdkLog = new ArrayList<>();
        // The proxy records the message argument of every SDK log call, so the WeChat send failure
        // below can be seen without a real WeChat app.
        MyApplication.mWxApi.setLogImpl((ILog) Proxy.newProxyInstance(ILog.class.getClassLoader(),
                new Class<?>[]{ILog.class}, (proxy, method, args) -> sdkLog.add((String) args[1])));
        while (next(pages[0]) != null) ;

        // 后台用登录用户的密钥加密的微信支付参数；订单页与用户中心的接口都把它交给微信 SDK，没装微信时 SDK 拒绝
        String payload = aes("{\"partnerid\":\"1900000109\",\"prepayid\":\"wx2019102720093955\",\"noncestr\":\"5K8264ILT\","
                + "\"timestamp\":\"1571000000\",\"sign\":\"C380BEC2BFD727A4\"}", FileAES.getMiKey("10001"));
        // Only the order page and the user centre start a WeChat payment here, but the result
        // check below covers all four pages.
        for (Activity page : new Activity[]{pages[0], pages[3]}) {
            sdkLog.clear();
            call(page, "PayDeskForAndroid", "wechat", payload);
            assertTrue(sdkLog.toString(), sdkLog.contains("sendReq failed for wechat app signature check failed"));
        }
        // The WeChat payment opens no activity; it goes through the SDK, which refuses it.
        assertNull(next(pages[0]));
        // A fresh PayResp has error code 0, which the pages receive as receivePayResult(0).
        open(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, new PayResp()));
        AppHost.settle();
        for (Activity page : pages) {
            assertEquals("receivePayResult(0)", js(page));
        }

        // An Alipay payment takes the order string as given and opens PayDemoActivity. Its result,
        // 6001 with a cancel memo, reaches all four pages.
        call(pages[0], "PayDeskForAndroid", "alipay", "app_id=2015052600090779&total_amount=12.50");
        open(PayDemoActivity.class, next(pages[0]));
        AppHost.settle();
        for (Activity page : pages) {
            assertEquals("receiveAliPayResult({\"resultStatus\":\"6001\",\"result\":\"\",\"memo\":\"操作已经取消。\"})", js(page));
        }
    }

    /** 装上一个能分享文字的程序。 */
    private static void install(String pkg, String activity) throws Exception {
        ComponentName c = new ComponentName(pkg, activity);
        // The filter matches ACTION_SEND with text/plain in the default category, so the app shows
        // up when a text share is resolved.
        IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, f);
    }

    @Test
    public void orderPageBridgeAnswersSignsInAgainMapsSharesAndLogsOut() throws Exception {
        MainActivity main = main();
        // userId is cleared after MainActivity has started, so the order page opens signed out and
        // getUserid answers "".
        SPUtils.put(main, "userId", ""); // 还没登录
        main.findViewById(R.id.ll_order_area).performClick();
        Intent fromHome = next(main);
        OrderActivity order = open(OrderActivity.class, fromHome);
        assertEquals(SHOP + "OrderDrink", url(order));
        assertEquals("", call(order, "getUserid", ""));
        // getClientAddr puts the longitude first and the latitude second, joined by "|".
        assertEquals("114.0579|22.5431", call(order, "getClientAddr", ""));
        // 用户点了页面里的链接：在本页打开
        shadowOf(web(order)).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_ANCHOR_TYPE, SHOP + "Cart"));
        shadowOf(web(order)).getWebViewClient().shouldOverrideUrlLoading(web(order), SHOP + "Cart");
        assertEquals(SHOP + "Cart", url(order));

        call(order, "reLogin", "");
        // reLogin starts the login page. After sign-in it must return to OrderActivity with the
        // same extras the home screen gave.
        Intent back = signIn(next(order));
        assertEquals(OrderActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(fromHome.getExtras().toString(), back.getExtras().toString());
        // 登录的广播让页面刷新，页面再要用户 id
        assertEquals("OpreaCookie ()", js(order));
        assertEquals("10001", call(order, "getUserid", ""));

        call(order, "openMap", "http://admin.shop.example/hamburger/map?mid=M001");
        Intent map = next(order);
        assertEquals(DiscoveryMap.class.getName(), map.getComponent().getClassName());
        assertEquals("http://admin.shop.example/hamburger/map?mid=M001", map.getStringExtra("url"));

        call(order, "shareOnline", "goods?id=1", "1");
        // With no app able to share text installed, shareOnline starts nothing.
        assertNull(next(order));
        install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        install("com.sina.weibo", "com.sina.weibo.weiyou.share.WeiyouShareDispatcher");
        install("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        // Four apps can share text, but the chooser offers only three of them: the notes app is
        // left out.
        install("com.example.notes", "com.example.notes.ShareActivity");
        call(order, "shareOnline", "goods?id=1", "1");
        Intent chooser = next(order);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Set<String> apps = new TreeSet<>();
        // The chooser's main intent and its initial intents are gathered into one sorted set, so
        // the check ignores their order.
        apps.add(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            apps.add(((Intent) p).getPackage());
        }
        assertEquals("[com.sina.weibo, com.tencent.mm, com.tencent.mobileqq]", apps.toString());

        // BackToAndroid finishes the page itself.
        call(order, "BackToAndroid", "");
        assertTrue(order.isFinishing());
        OrderActivity again = open(OrderActivity.class, fromHome);
        // LogOut clears the stored userId and finishes both the home screen and the page.
        call(again, "LogOut", "");
        assertEquals("", SPUtils.get(main, "userId", ""));
        assertTrue(main.isFinishing() && again.isFinishing());
    }

    @Test
    public void categoryPageGetsTheLocationAndAfterSignInOpreaCookie() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.rlCategory).performClick();
        CategoryActivity category = open(CategoryActivity.class, next(main));
        assertEquals(SHOP + "Category", url(category));
        assertEquals("114.0579|22.5431", call(category, "getClientAddr", ""));

        call(category, "reLogin", "");
        Intent back = signIn(next(category));
        assertEquals(CategoryActivity.class.getName(), back.getComponent().getClassName());
        // The category page reacts to sign-in the same way as the order page: it runs OpreaCookie.
        assertEquals("OpreaCookie ()", js(category));
    }

    /** 首页点“扫码支付”，扫到 text，打开扫码页。 */
    private static qrCodeActivity scan(MainActivity main, String text) {
        main.findViewById(R.id.ll_scavenging_pay_area).performClick();
        // The click started a scan, and onScanResult hands the text to that waiting scan. A scan
        // that is not waiting ignores it.
        QrManager.getInstance().onScanResult(text);
        AppHost.settle();
        // The scan page is opened from whatever intent the home screen started after the result.
        return open(qrCodeActivity.class, next(main));
    }

    @Test
    public void machineCodeOpensItsPageAndOtherTextIsRefused() throws Exception {
        MainActivity main = main();
        qrCodeActivity qr = scan(main, aes(MACHINE, "REPLACE_WITH_KEY"));
        // Decrypting MACHINE gives ecode=3|P001 and csmid=M001 on the vendor page.
        assertEquals("http://admin.vendor.example/hamburger/index?ecode=3|P001&csmid=M001", url(qr));
        assertNull(ShadowToast.getTextOfLatestToast());
        // Plain text that does not decrypt to a machine code is refused with the ok_er_encode
        // toast.
        scan(main, "http://example.com/not-a-machine");
        assertEquals(main.getString(R.string.ok_er_encode), ShadowToast.getTextOfLatestToast());
    }

    private static void back(Activity a) {
        // A down and an up event make one full back press, as the hardware key sends it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.settle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void webScreensLoadTheirPageAndBackWalksTheHistoryFirst() throws Exception {
        // The banner page takes its link from "linkUrl" and the product page takes its id from
        // "prID". Both are read from storage, not from intent extras.
        SPUtils.put(RuntimeEnvironment.getApplication(), "linkUrl", SHOP + "Activity"); // 首页轮播图的链接
        SPUtils.put(RuntimeEnvironment.getApplication(), "prID", "P001"); // 首页点的新品
        // Each row pairs a screen with the URL it must load first.
        Object[][] screens = {{MessageActivity.class, "http://admin.app.example/hamburger/index?url=NewsList"},
                {BannerWebViewActivity.class, SHOP + "Activity"}, {ProductDetailsActivity.class, SHOP + "ProductDetails&prid=P001"},
                {CouponActivity.class, SHOP + "CouponList"}, {MaterialTrackActivity.class, "http://admin.service.example/hamburger/index?url=BioteChain"},
                {ForgetPasswordActivity.class, SHOP + "ForgetPassword"}, {RegisterAgreeMentActivity.class, SHOP + "RegisterAgreement"}};
        for (Object[] screen : screens) {
            // Each screen is opened with no intent, so everything it needs must come from stored
            // values.
            Activity a = open((Class<Activity>) screen[0], null);
            String start = (String) screen[1];
            assertEquals(start, url(a));
            assertEquals("10001", call(a, "getUserid", ""));
            // 页面从入口页点进了一个详情页
            shadowOf(web(a)).pushEntryToHistory(start);
            // The history now holds the entry page and then a detail page, so a back press has one
            // step to go back.
            shadowOf(web(a)).pushEntryToHistory("http://admin.shop.example/hamburger/detail?id=1");
            back(a);
            if (a instanceof MessageActivity) { // 没有自己的 onKeyDown：返回即关闭
                assertTrue(a.isFinishing());
                continue;
            }
            assertFalse(a.isFinishing());
            // After one back press the WebView has returned to the entry page. Only a second
            // press, with no history left, closes the screen.
            assertEquals(start, web(a).copyBackForwardList().getCurrentItem().getUrl());
            back(a);
            assertTrue(a.isFinishing());
        }

        MaterialTrackActivity track = open(MaterialTrackActivity.class, null);
        // Every method of this request answers false, for instance whether it is for the main
        // frame.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, args) -> false);
        // A failed host lookup makes the page show its error view in place of the web content.
        shadowOf(web(track)).getWebViewClient().onReceivedError(web(track), request, new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        // The error view is the first child of the WebView's parent. Its text is the rq_error
        // string followed by a newline.
        ViewGroup error = (ViewGroup) ((ViewGroup) web(track).getParent()).getChildAt(0);
        assertEquals(track.getString(R.string.rq_error) + "\n", AppHost.texts(error));
        // The error view's back button closes the screen.
        error.findViewById(R.id.tv_back).performClick();
        assertTrue(track.isFinishing());
    }
}
