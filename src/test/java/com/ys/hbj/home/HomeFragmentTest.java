/*
 * Tests the home tab of MainActivity under Robolectric against the backend that setUp starts,
 * usually through AppHost.startMain with a fix. The helpers read the next started activity, build
 * it after checking its class, read a WebView's last URL, log in as the data user, read SPUtils
 * values, and switch to Mine and back so the home page refreshes. Tests check stored coordinates,
 * markers, banners, products, the message dot, ordering, scanning and the greeting, from the
 * views, the toasts and the started intents.
 */
package com.ys.hbj.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bertsir.zbar.QrManager;

import com.baidu.location.BDLocation;
import com.ys.hbj.AppHost;
import com.ys.hbj.MainActivity;
import com.ys.hbj.R;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.loginregister.LoginActivity;
import com.ys.hbj.message.MessageActivity;
import com.ys.hbj.qrcode.qrCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** 首页页签：定位与最近的机器、轮播、新品、消息、下单、扫码、问候语。 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void setUp() {
        AppHost.startBackend();
    }

    @After
    public void tearDown() {
        AppHost.stopBackend();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Fails first if the intent targets a different class, then builds and settles the activity.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        AppHost.settle();
        return a;
    }

    private static String url(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** 在登录页用数据里的用户登录。 */
    private static void login(LoginActivity login) {
        ((EditText) login.findViewById(R.id.et_tellphone)).setText("13800138000");
        ((EditText) login.findViewById(R.id.et_password)).setText("abc123");
        login.findViewById(R.id.tv_login).performClick();
        AppHost.settle();
    }

    /**
     * Returns the empty string for a key that was never saved, which the failed-fix test relies
     * on.
     */
    private static String pref(String key) {
        return (String) SPUtils.get(RuntimeEnvironment.getApplication(), key, "");
    }

    /**
     * Leaving for Mine and coming back is what makes the home page show the new message state and
     * greeting in the tests below.
     */
    private static void reshowHome(MainActivity main) {
        main.findViewById(R.id.rlMine).performClick();
        AppHost.settle();
        main.findViewById(R.id.rlHome).performClick();
        AppHost.settle();
    }

    private static int markers(MainActivity main) {
        ViewGroup map = main.findViewById(R.id.mapView);
        return map.getChildCount();
    }

    @Test
    public void firstFixIsStoredAndTheNearestMachineGetsAMarkerUnlessOffline() {
        // 购物公园店离线（MiNoline 0）：名字和地址照样显示，地图上没有标注
        MainActivity main = AppHost.startMain(22.5395, 114.0614).get();
        assertEquals("购物公园店", ((TextView) main.findViewById(R.id.tv_nearby_unman_shop)).getText().toString());
        assertEquals(0, markers(main));
        // The fix is saved as the string forms of both coordinates.
        assertEquals("22.5395", pref("latitude"));
        assertEquals("114.0614", pref("longitude"));

        // 换一台设备（没有上次的定位）在市民中心旁启动：它在线，有标注
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Clearing every provider's last known location makes the second start depend only on its
        // own fix.
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setLastKnownLocation(provider, null);
        }
        MainActivity online = AppHost.startMain(AppHost.LAT, AppHost.LNG).get();
        assertEquals("市民中心店", ((TextView) online.findViewById(R.id.tv_nearby_unman_shop)).getText().toString());
        assertEquals(1, markers(online));
        // 地图以定位为中心（市民中心店在 300 米内，标注就在中心旁边）
        ViewGroup map = online.findViewById(R.id.mapView);
        View marker = map.getChildAt(0);
        // The marker's horizontal centre and its bottom edge must each be within 30 pixels of the
        // map's centre.
        assertTrue(Math.abs(marker.getLeft() + marker.getWidth() / 2 - map.getWidth() / 2) < 30);
        assertTrue(Math.abs(marker.getBottom() - map.getHeight() / 2) < 30);
    }

    @Test
    public void aFailedFixIsNotStoredAndTheNextFixStillFindsTheMachine() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.allowPermissions(main);
        // 定位 SDK 先报一次失败的定位（经纬度为 Double.MIN_VALUE）
        java.lang.reflect.Constructor<BDLocation> failed = BDLocation.class.getDeclaredConstructor();
        // The no-argument BDLocation is built by reflection and passed straight to HomeFragment's
        // myListener, without going through AppHost.locate.
        failed.setAccessible(true);
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                ((HomeFragment) f).myListener.onReceiveLocation(failed.newInstance());
            }
        }
        AppHost.settle();
        // A failed fix shows home_location_error and leaves latitude unsaved.
        assertEquals(main.getString(R.string.home_location_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", pref("latitude"));
        // A good fix after the failure is still saved and still finds the nearest machine.
        AppHost.locate(AppHost.LAT, AppHost.LNG);
        assertEquals(String.valueOf(AppHost.LAT), pref("latitude"));
        assertEquals("市民中心店", ((TextView) main.findViewById(R.id.tv_nearby_unman_shop)).getText().toString());
    }

    @Test
    public void anErrorReplyAfterTheUserLeftIsDropped() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.allowPermissions(c.get());
        // 附近没有机器，后台答“暂无数据”；答复到时用户已经离开了主界面
        synchronized (AppHost.server) {
            // locate and destroy both run while the lock on AppHost.server is held; after settle,
            // a null latest toast shows that the reply produced no toast.
            AppHost.locate(23.5, 113.0);
            c.pause().stop().destroy();
        }
        AppHost.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannersShowInSPOrderWithoutHiddenOnesAndATapOpensTheLink() {
        MainActivity main = AppHost.startMain(AppHost.LAT, AppHost.LNG).get();
        ViewGroup banner = main.findViewById(R.id.banner);
        assertEquals(3, banner.getChildCount()); // 两张图（SPState 1 的不显示）和指示点
        // 第一张是 SPOrder 1 的，LinkMode -1：什么也不打开
        banner.getChildAt(0).performClick();
        assertNull(next(main));
        // The second banner saves its link as linkUrl and opens BannerWebViewActivity on that same
        // URL.
        banner.getChildAt(1).performClick();
        assertEquals("http://admin.shop.example/hamburger/index?url=Activity", pref("linkUrl"));
        assertEquals("http://admin.shop.example/hamburger/index?url=Activity", url(open(BannerWebViewActivity.class, next(main))));
    }

    @Test
    public void newProductsShowAndATapOpensTheirDetailsWithTheStoredLocation() throws Exception {
        // Restarts the backend with P002's PrID entry paired with an empty string, so the second
        // product reaches the list without an id.
        AppHost.startBackend("\"PrID\": \"P002\", ", "");
        MainActivity main = AppHost.startMain(AppHost.LAT, AppHost.LNG).get();
        RecyclerView list = main.findViewById(R.id.recycler_fresh_taste);
        assertEquals(2, list.getChildCount());
        // The expected text puts each product's name and price on separate lines, in list order.
        assertEquals("经典汉堡\n¥12.50\n鸡腿汉堡\n¥13.00\n", AppHost.texts(list));
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.iv_goods_img)).getDrawable());

        // The first product opens its details page, whose getClientAddr returns the longitude, a
        // bar, then the latitude.
        list.getChildAt(0).performClick();
        ProductDetailsActivity details = open(ProductDetailsActivity.class, next(main));
        assertEquals("http://admin.shop.example/hamburger/index?url=ProductDetails&prid=P001", url(details));
        assertEquals(AppHost.LNG + "|" + AppHost.LAT,
                AppHost.injs(details.findViewById(R.id.web_view), "getClientAddr", ""));

        // With no id, the second product only shows home_goods_id_null and starts no activity.
        list.getChildAt(1).performClick();
        assertEquals(main.getString(R.string.home_goods_id_null), ShadowToast.getTextOfLatestToast());
        assertNull(next(main));
    }

    @Test
    public void messageDotFollowsUnreadMessagesAndTheIconOpensMessagesAfterLogin() {
        MainActivity main = AppHost.startMain(AppHost.LAT, AppHost.LNG).get();
        View dot = main.findViewById(R.id.iv_message_circle);
        // With no user logged in, the dot is hidden and the icon leads to the login screen.
        assertEquals(View.GONE, dot.getVisibility());
        main.findViewById(R.id.iv_message).performClick();
        LoginActivity login = open(LoginActivity.class, next(main));
        login(login);
        // After login, the login screen itself opens MessageActivity on the news list.
        assertEquals("http://admin.app.example/hamburger/index?url=NewsList", url(open(MessageActivity.class, next(login))));

        // 登录后回到首页（切走再切回来）：用户 10001 有未读消息，红点显示；消息图标直接打开消息页
        reshowHome(main);
        assertEquals(View.VISIBLE, dot.getVisibility());
        main.findViewById(R.id.iv_message).performClick();
        assertEquals(MessageActivity.class.getName(), next(main).getComponent().getClassName());

        // 消息都读过了：红点隐藏
        AppHost.startBackend("\"unread\": 2", "\"unread\": 0");
        reshowHome(main);
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void orderWaitsForAFixThenOpensWithLatLon() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.allowPermissions(main);
        // Before any fix, ordering only shows the first_location_success toast and starts nothing.
        main.findViewById(R.id.ll_order_area).performClick();
        assertEquals(main.getString(R.string.first_location_success), ShadowToast.getTextOfLatestToast());
        assertNull(next(main));

        AppHost.locate(AppHost.LAT, AppHost.LNG);
        main.findViewById(R.id.ll_order_area).performClick();
        Intent intent = next(main);
        // lat and lon are passed as the string forms of the fix.
        assertEquals(String.valueOf(AppHost.LAT), intent.getStringExtra("lat"));
        assertEquals(String.valueOf(AppHost.LNG), intent.getStringExtra("lon"));
        assertEquals("http://admin.shop.example/hamburger/index?url=OrderDrink", url(open(OrderActivity.class, intent)));
    }

    @Test
    public void scanToPayAsksForLoginFirstThenScansAndOpensTheCodePage() {
        MainActivity main = AppHost.startMain(AppHost.LAT, AppHost.LNG).get();
        main.findViewById(R.id.ll_scavenging_pay_area).performClick();
        LoginActivity login = open(LoginActivity.class, next(main));
        login(login);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());

        // Once the user is logged in, the tap starts no activity by itself; the scan result given
        // to QrManager opens qrCodeActivity with that code as result.
        main.findViewById(R.id.ll_scavenging_pay_area).performClick();
        assertNull(next(main));
        QrManager.getInstance().onScanResult("HBJ-CODE-1");
        Intent intent = next(main);
        assertEquals(qrCodeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("HBJ-CODE-1", intent.getStringExtra("result"));
    }

    @Test
    public void greetingFollowsTheHour() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // 选一个此刻正是上午 9 点的时区，再选一个正是晚上 9 点的
            long hourNow = System.currentTimeMillis() / 3600000 % 24;
            TimeZone.setDefault(new SimpleTimeZone((int) ((9 - hourNow + 36) % 24 - 12) * 3600000, "AM"));
            MainActivity main = AppHost.startMain(AppHost.LAT, AppHost.LNG).get();
            TextView greeting = main.findViewById(R.id.tv_home_time);
            assertEquals(main.getString(R.string.AM), greeting.getText().toString());
            TimeZone.setDefault(new SimpleTimeZone((int) ((21 - hourNow + 36) % 24 - 12) * 3600000, "PM"));
            reshowHome(main);
            assertEquals(main.getString(R.string.PM), greeting.getText().toString());
        } finally {
            // Restores the saved default zone even if an assertion fails, so later tests see the
            // real one.
            TimeZone.setDefault(saved);
        }
    }
}
