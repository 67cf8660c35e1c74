/*
 * Drives MainActivity through the shared host against the local backend. The tests cover the tab
 * bar and back-to-exit dialog, the coupon, category and video buttons, the update offer at startup
 * including a pause from the permission prompt, and the nearest shop shown on the home tab. Each
 * test uses a backend loaded fresh from the data file, and shown and icon read the visible
 * fragment and the drawable resources after each click.
 */
package com.ys.hbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ys.hbj.biologic.BiologicActivity;
import com.ys.hbj.category.CategoryActivity;
import com.ys.hbj.discovery.DiscoveryFragment;
import com.ys.hbj.home.CouponActivity;
import com.ys.hbj.home.HomeFragment;
import com.ys.hbj.mine.ReMakeMineFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.zip.ZipFile;

/** 主界面：页签与退出、最近的门店、优惠券、门店与视频入口、启动时的版本检查。 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Each test starts from a freshly loaded backend; tearDown stops it and resets the shared
     * EventBus and FileProvider state.
     */
    @Before
    public void setUp() {
        AppHost.startBackend();
    }

    @After
    public void tearDown() {
        AppHost.stopBackend();
    }

    /**
     * Returns the fragment in the tab_main container that is not hidden, or null if every fragment
     * there is hidden.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f.getId() == R.id.tab_main && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /**
     * Returns the resource id that the ImageView's drawable was created from, which lets the test
     * compare it with the pressed and normal mipmaps.
     */
    private static int icon(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void goDiscoveryAndMapTapSwitchTabsAndBackAsksBeforeClosing() {
        MainActivity main = AppHost.startMain(AppHost.LAT, AppHost.LNG).get();
        // The home-page shortcut and the map view below should both land on the discovery tab,
        // just as the tab bar does.
        main.findViewById(R.id.tv_go_discovery).performClick();
        AppHost.settle();
        assertTrue(shown(main) instanceof DiscoveryFragment);
        assertEquals(main.getColor(R.color.main_color), ((TextView) main.findViewById(R.id.tvDiscovery)).getCurrentTextColor());
        assertEquals(R.mipmap.ic_discovery_press, icon(main, R.id.ivDiscovery));
        assertEquals(R.mipmap.ic_home_normal, icon(main, R.id.ivHome));

        main.findViewById(R.id.rlHome).performClick();
        AppHost.settle();
        assertTrue(shown(main) instanceof HomeFragment);
        main.findViewById(R.id.mapView).performClick();
        AppHost.settle();
        assertTrue(shown(main) instanceof DiscoveryFragment);

        // Back does not close the screen straight away; it first shows the exit confirmation.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals(main.getString(R.string.exit_messge_content), shadowOf(exit).getMessage().toString());
        assertFalse(main.isFinishing());
        // Only the positive button of that dialog finishes the main screen.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void couponOpens_categoryNeedsAFixThenOpensWithLongitudeBarLatitude_videoOpens() throws Exception {
        // This screen is built without startMain, so permissions are granted but no location has
        // been given; the first category tap depends on that.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.allowPermissions(main);
        main.findViewById(R.id.ll_coupon_area).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
        assertEquals("http://admin.shop.example/hamburger/index?url=CouponList",
                shadowOf((WebView) coupon.findViewById(R.id.web_view)).getLastLoadedUrl());

        main.findViewById(R.id.rlCategory).performClick();
        // With no location yet, the category button only shows a toast and starts nothing.
        assertEquals(main.getString(R.string.first_location_success), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once a location exists, the same tap opens the category page.
        AppHost.locate(AppHost.LAT, AppHost.LNG);
        main.findViewById(R.id.rlCategory).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        WebView web = category.findViewById(R.id.web_view);
        assertEquals("http://admin.shop.example/hamburger/index?url=Category", shadowOf(web).getLastLoadedUrl());
        // getClientAddr answers longitude, a bar, then latitude; with the defaults that is
        // 114.0579|22.5431.
        assertEquals(AppHost.LNG + "|" + AppHost.LAT, AppHost.injs(web, "getClientAddr", ""));

        main.findViewById(R.id.rlBiologic).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BiologicActivity.class.getName(), intent.getComponent().getClassName());
        BiologicActivity video = Robolectric.buildActivity(BiologicActivity.class, intent).setup().get();
        AppHost.settle();
        assertTrue(AppHost.texts(video.getWindow().getDecorView()).contains(video.getString(R.string.yan_xuan)));
    }

    @Test
    public void newerVersionOffersUpdateDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        // 更新文件里是本应用自己的版本：什么也不显示
        AppHost.startBackend("\"versionCode\": 5", "\"versionCode\": 1");
        // startBackend with replacements throws when the original text is missing, so this line
        // also confirms that the data still contains versionCode 5.
        AppHost.startMain(AppHost.LAT, AppHost.LNG);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The unchanged data file brings the newer version back, and the second main screen then
        // shows the offer.
        AppHost.startBackend();
        MainActivity main = AppHost.startMain(AppHost.LAT, AppHost.LNG).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.version_update_hint), shadowOf(dialog).getTitle().toString());
        assertEquals(main.getString(R.string.version_update_content) + "1.0.5\n修复已知问题，优化地图显示",
                shadowOf(dialog).getMessage().toString());
        // Positive and negative only dismiss the dialog; it is shown again after each so that the
        // next button can be pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertFalse(dialog.isShowing());
        dialog.show();

        // The neutral button downloads the package and then starts the installer.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.settle();
        // 下载时显示的进度框，下载完就关掉了
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is expected under files/update, the installer intent's URI must end with its
        // file name, and its version.txt holds 1.0.5.
        File apk = new File(new File(main.getFilesDir(), "update"), "botast-v1.0.4.apk");
        assertTrue(install.getData().toString().endsWith("/" + apk.getName()));
        try (ZipFile zip = new ZipFile(apk)) {
            assertEquals("1.0.5", new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void theUpdateOfferSurvivesThePermissionPromptPausingTheScreen() {
        ActivityController<MainActivity> c;
        // 版本检查还没有答复时，权限对话框把主界面暂停了
        synchronized (AppHost.server) {
            // Setup and pause run while this thread holds the server object's monitor; the offer
            // still has to appear after permission, resume and settle.
            c = Robolectric.buildActivity(MainActivity.class).setup().pause();
        }
        AppHost.allowPermissions(c.get());
        // Resuming after the permission result is what must bring the update dialog up.
        c.resume();
        AppHost.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(c.get().getString(R.string.version_update_hint), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void tabBarSwitchesBetweenHomeDiscoveryAndMine() {
        MainActivity main = AppHost.startMain(AppHost.LAT, AppHost.LNG).get();
        assertEquals(main.getString(R.string.tab_home), ((TextView) main.findViewById(R.id.tvHome)).getText().toString());
        assertTrue(shown(main) instanceof HomeFragment);

        main.findViewById(R.id.rlDiscovery).performClick();
        AppHost.settle();
        assertTrue(shown(main) instanceof DiscoveryFragment);
        assertEquals(main.getColor(R.color.main_color), ((TextView) main.findViewById(R.id.tvDiscovery)).getCurrentTextColor());
        assertEquals(main.getColor(R.color.color_black), ((TextView) main.findViewById(R.id.tvHome)).getCurrentTextColor());

        main.findViewById(R.id.rlMine).performClick();
        AppHost.settle();
        assertTrue(shown(main) instanceof ReMakeMineFragment);

        main.findViewById(R.id.rlHome).performClick();
        AppHost.settle();
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void homeShowsTheNearestMachineTheServerComputed() {
        MainActivity main = AppHost.startMain(AppHost.LAT, AppHost.LNG).get();
        assertEquals("市民中心店", ((TextView) main.findViewById(R.id.tv_nearby_unman_shop)).getText().toString());
        assertEquals("福田区福中三路市民中心B区", ((TextView) main.findViewById(R.id.tv_nearby_unman_shop_address)).getText().toString());
    }

    @Test
    public void farFromEveryMachineHomeShowsNoMachineAndNoToast() {
        // The home tab is expected to show no machine for this position, and no toast or finish
        // should follow.
        MainActivity main = AppHost.startMain(23.5, 113.0).get();
        assertEquals("", ((TextView) main.findViewById(R.id.tv_nearby_unman_shop)).getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
