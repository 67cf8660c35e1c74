/*
 * Robolectric tests of the Mine tab of MainActivity and of the ReMakeMineActivity pages it opens.
 * Signed out, the tab shows login prompts, and every row in ROWS leads to LoginActivity. After a
 * userId is stored and the activity resumes, the tab shows the name, points, a circular photo, a
 * coupon badge and a message dot. A pull-to-refresh reloads the same data, and a backend reply
 * without coupons hides the badge. Signed in, each row opens a page whose URL ends with the
 * matching TAGS entry, and the version button leads to an install intent. setUp starts the AppHost
 * backend before each test and tearDown stops it after; AppHost.settle runs pending work between
 * steps.
 */
package com.ys.hbj.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.jauker.widget.BadgeView;
import com.ys.hbj.AppHost;
import com.ys.hbj.MainActivity;
import com.ys.hbj.R;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.loginregister.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReMakeMineFragmentTest {

    /**
     * ROWS and TAGS run in parallel, 11 entries each: clicking ROWS[i] must load a URL ending in
     * TAGS[i]. The two arrays must be edited together and kept in the same order.
     */
    private static final int[] ROWS = {R.id.fl_me_message, R.id.ll_user_photo, R.id.ll_boda_money, R.id.ll_mine_yhq,
            R.id.ll_me_order, R.id.ll_pay_remark, R.id.ll_my_collection, R.id.ll_me_infomation, R.id.ll_me_qusetion,
            R.id.ll_online_services, R.id.ll_settings};
    /**
     * "PersonInfo" appears twice because ll_user_photo and ll_me_infomation both lead to the same
     * page.
     */
    private static final String[] TAGS = {"NewsList", "PersonInfo", "WalletList", "CouponList", "MyOrder", "Record",
            "MyCollect", "PersonInfo", "QuestionList", "ContectService", "Setting"};

    @Before
    public void setUp() {
        AppHost.startBackend();
    }

    @After
    public void tearDown() {
        AppHost.stopBackend();
    }

    /** 手指在列表顶上往下拉。Robolectric 的视图动画结束时不回调 View.onAnimationEnd，这里替它把结束交给转圈的视图。 */
    private static void pullDown(ViewGroup refresh) throws Exception {
        // Every event shares the down time t, and each event time moves on 10 ms, which gives a
        // gesture the refresh layout accepts as one drag.
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // The loop gives ten moves at y = 90, 170, … 810, so the finger travels 800 px down from y
        // = 10 in steps of 80.
        for (int y = 90; y <= 810; y += 80) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 810, 0));
        // onAnimationEnd is protected on View, so it is reached through reflection. Child 1 of the
        // refresh layout is taken to be the spinning view.
        java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(refresh.getChildAt(1));
        // This moves the main looper clock 1.3 s forward, so refresh steps posted with a delay run
        // before the test checks anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        AppHost.settle();
    }

    @Test
    public void mineTabAsksToSignInThenShowsTheUserAndPullReloads() throws Exception {
        ActivityController<MainActivity> c = AppHost.startMain(AppHost.LAT, AppHost.LNG);
        MainActivity main = c.get();
        // Switching to the Mine tab adds its fragment. settle then lets its first load finish.
        main.findViewById(R.id.rlMine).performClick();
        AppHost.settle();
        TextView name = main.findViewById(R.id.tv_user_name);
        assertEquals(main.getString(R.string.user_login_account), name.getText().toString());
        assertEquals(main.getString(R.string.user_login_services), ((TextView) main.findViewById(R.id.tv_user_integral)).getText().toString());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The intents from startup were drained just above, so each getNextStartedActivity below
        // belongs to that row's click alone.
        for (int row : ROWS) {
            main.findViewById(row).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        SPUtils.put(main, "userId", "10001"); // 登录页登录成功，回到主界面
        // Pausing and resuming is what makes the tab read the stored userId again and fetch the
        // user's data.
        c.pause().resume();
        AppHost.settle();
        assertEquals("小汉", name.getText().toString());
        // The points text is the user_info_int label with the number appended, here 120.
        assertEquals(main.getString(R.string.user_info_int) + "120", ((TextView) main.findViewById(R.id.tv_user_integral)).getText().toString());
        assertTrue(((RoundedBitmapDrawable) ((ImageView) main.findViewById(R.id.iv_me_photo)).getDrawable()).isCircular());
        // The coupon badge is the second child of the parent of tv_yhj, so a layout change there
        // breaks both badge lookups.
        ViewGroup coupon = (ViewGroup) main.findViewById(R.id.tv_yhj).getParent();
        assertEquals("3", ((BadgeView) coupon.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_me_message_circle).getVisibility());

        // The name is cleared first, so the check after the pull proves the refresh wrote it
        // again.
        name.setText("");
        pullDown(main.findViewById(R.id.refreshLayout));
        assertEquals("小汉", name.getText().toString());

        // The two arguments name the couponcount text before and after. After the next pull the
        // count reads zero, so the badge must be GONE.
        AppHost.startBackend("\"couponcount\": \"3\"", "\"couponcount\": \"0\""); // 优惠券用完了
        pullDown(main.findViewById(R.id.refreshLayout));
        assertEquals(View.GONE, coupon.getChildAt(1).getVisibility());
    }

    @Test
    public void eachMineRowOpensItsPageAndTheVersionButtonUpdates() {
        // userId is stored before MainActivity starts, so the tab comes up signed in and rows open
        // their pages instead of LoginActivity.
        SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "10001");
        MainActivity main = AppHost.startMain(AppHost.LAT, AppHost.LNG).get();
        main.findViewById(R.id.rlMine).performClick();
        AppHost.settle();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        ReMakeMineActivity page = null;
        for (int i = 0; i < ROWS.length; i++) {
            main.findViewById(ROWS[i]).performClick();
            // Each row's started intent is built into a real page. page keeps the last one, the
            // Setting page, for the version check below.
            page = Robolectric.buildActivity(ReMakeMineActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            assertEquals("http://admin.vendorapp.example/hamburger/index?url=" + TAGS[i],
                    shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        }

        // The version button is on the Setting page. Its dialog message is the
        // version_update_content text followed by the version and its notes.
        page.findViewById(R.id.bt_version).performClick();
        AppHost.settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(page.getString(R.string.version_update_content) + "1.0.5\n修复已知问题，优化地图显示",
                shadowOf(dialog).getMessage().toString());
        // The neutral button starts the update. The page then asks to view an APK file by its
        // package MIME type.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppHost.settle();
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
