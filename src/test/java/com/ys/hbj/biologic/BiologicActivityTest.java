/*
 * Tests the video list that opens from the main screen's video button, against the local backend.
 * open stores a user id, walks from main to the list and drains earlier launches. row and likes
 * then read the visible ListView children, and resume runs the full lifecycle so the list is
 * fetched again. The tests cover list content and hidden videos, liking when logged out and logged
 * in, play counting, sharing, tabs, and the back key with a full-screen player.
 */
package com.ys.hbj.biologic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ys.hbj.AppHost;
import com.ys.hbj.MainActivity;
import com.ys.hbj.R;
import com.ys.hbj.adapter.ReMakeBiologicAdapter;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.loginregister.LoginActivity;
import com.ys.hbj.obj.YanXuanVideoList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdMgr;
import cn.jzvd.JzvdStd;

/**
 * Each test gets a fresh backend through setUp and tearDown, so like and play counts start from
 * the data file every time.
 */
@RunWith(RobolectricTestRunner.class)
public class BiologicActivityTest {

    /**
     * Text colours expected for a liked and a plain like count; the tests compare them with
     * getCurrentTextColor.
     */
    private static final int LIKED = 0xffff9900, PLAIN = 0xff989898;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.startBackend();
    }

    @After
    public void tearDown() {
        AppHost.stopBackend();
    }

    /** 主界面点视频按钮，打开视频列表。 */
    private ActivityController<BiologicActivity> open(String userId) {
        // The stored userId decides which likes are shown, and an empty value means logged out.
        SPUtils.put(app, "userId", userId);
        MainActivity main = AppHost.startMain(AppHost.LAT, AppHost.LNG).get();
        main.findViewById(R.id.rlBiologic).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BiologicActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<BiologicActivity> c = Robolectric.buildActivity(BiologicActivity.class, intent).setup();
        AppHost.settle();
        // Drains launches recorded before and during opening, so later getNextStartedActivity
        // calls see only new ones.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // 之前页面的请求不算
        }
        return c;
    }

    /**
     * getChildAt counts only the rows currently attached to the ListView, so i indexes visible
     * rows, not adapter positions.
     */
    private static View row(BiologicActivity b, int i) {
        return ((ListView) b.findViewById(R.id.listview)).getChildAt(i);
    }

    private static TextView likes(BiologicActivity b, int i) {
        return row(b, i).findViewById(R.id.tv_zang);
    }

    /**
     * A full stop and restart back to resumed, which is where the list reloads from the server.
     */
    private static void resume(ActivityController<BiologicActivity> c) {
        c.pause().stop().restart().start().resume();
        AppHost.settle();
    }

    /** 设备连着 Wi-Fi（否则播放器先问是否用流量）。 */
    private void onWifi() {
        // The active network is set to connected Wi-Fi, so starting a video plays it instead of
        // asking about mobile data.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void listShowsEachShownVideoWithTheStoredUsersLikesAndReloadsOnResume() {
        ActivityController<BiologicActivity> c = open("10001");
        BiologicActivity b = c.get();
        // The texts come in depth-first order: the title and tab texts, then for each row its
        // title, play count and like count; the third video does not appear.
        assertEquals("严选\n宣传视频\n原料溯源\n汉堡是怎样做成的\n播放20次\n3\n新鲜食材溯源\n播放41次\n5\n",
                AppHost.texts(b.getWindow().getDecorView()));
        assertEquals(PLAIN, likes(b, 0).getCurrentTextColor());
        assertFalse(row(b, 0).findViewById(R.id.iv_zang).isSelected());
        assertEquals(LIKED, likes(b, 1).getCurrentTextColor());
        assertTrue(row(b, 1).findViewById(R.id.iv_zang).isSelected());
        JzvdStd player = row(b, 0).findViewById(R.id.playerstandard);
        assertEquals("http://admin.media.example/Upload/Temp/v1.mp4", player.jzDataSource.getCurrentUrl());
        assertNotNull(player.thumbImageView.getDrawable());

        // 第三个视频 IsShow 为 "1"：行不绑定，看不见
        ListView lv = b.findViewById(R.id.listview);
        // The adapter still counts the hidden video, so the count is 3 while only two rows are
        // visible.
        assertEquals(3, lv.getAdapter().getCount());
        View hidden = lv.getAdapter().getView(2, null, lv);
        assertEquals(View.GONE, hidden.findViewById(R.id.ll_video_item).getVisibility());
        assertEquals("", ((TextView) hidden.findViewById(R.id.tv_title)).getText().toString());

        // 退出登录后回到列表：按新的用户 id 重新取，已赞的样式没了
        SPUtils.put(app, "userId", "");
        // With an empty stored userId, the reloaded list marks no row as liked.
        resume(c);
        assertEquals(PLAIN, likes(b, 1).getCurrentTextColor());
    }

    @Test
    public void likeLoggedOutGoesToLoginAndBackToTheSameListThenTogglesTheLike() {
        ActivityController<BiologicActivity> c = open("");
        BiologicActivity b = c.get();
        row(b, 0).findViewById(R.id.rl_layout).performClick();
        Intent toLogin = shadowOf(b).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The caller's name is passed as data so that login can return to this screen.
        assertEquals("BiologicActivity", toLogin.getStringExtra("data"));

        c.pause().stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((TextView) login.findViewById(R.id.et_tellphone)).setText("13800138000");
        ((TextView) login.findViewById(R.id.et_password)).setText("abc123");
        login.findViewById(R.id.tv_login).performClick();
        AppHost.settle();
        assertTrue(login.isFinishing());
        // 回到原来那个列表，不另开一个
        Intent back = shadowOf(login).getNextStartedActivity();
        assertEquals(BiologicActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP together with SINGLE_TOP brings back the existing list instead of opening a
        // second one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        // The same controller gets the new intent and runs from restart to resumed, as the system
        // does for a single-top activity.
        c.newIntent(back).restart().start().resume();
        AppHost.settle();

        row(b, 0).findViewById(R.id.rl_layout).performClick();
        AppHost.settle();
        // Once logged in, one tap raises row 0 from 3 to 4 and colours it; a second tap brings it
        // back to 3 and plain.
        assertEquals("4", likes(b, 0).getText().toString());
        assertEquals(LIKED, likes(b, 0).getCurrentTextColor());
        row(b, 0).findViewById(R.id.rl_layout).performClick();
        AppHost.settle();
        assertEquals("3", likes(b, 0).getText().toString());
        assertEquals(PLAIN, likes(b, 0).getCurrentTextColor());
    }

    @Test
    public void rowsShowANewListAndAHiddenVideoHidesARecycledRow() {
        BiologicActivity b = open("").get();
        ListView lv = b.findViewById(R.id.listview);
        ReMakeBiologicAdapter a = (ReMakeBiologicAdapter) lv.getAdapter();
        // 隐藏的视频绑到刚显示过第一个视频的行上：整行隐藏
        View recycled = a.getView(0, null, lv);
        // Binding the hidden video into a view that just showed video 0 must hide the whole row,
        // not leave the old content visible.
        a.getView(2, recycled, lv);
        assertEquals(View.GONE, recycled.findViewById(R.id.ll_video_item).getVisibility());

        // 换成只有第二个视频的新列表：行显示新列表的内容
        List<YanXuanVideoList.ReturnDataBean> other = new ArrayList<>();
        other.add(b.data.get(1));
        a.upDataList(other);
        // The adapter is given the recycled row again after upDataList, and it must show the new
        // list's first video.
        View first = a.getView(0, recycled, lv);
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_video_item).getVisibility());
        assertEquals("新鲜食材溯源", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void twoLikesBeforeTheRepliesEachChangeTheRowTapped() {
        BiologicActivity b = open("10001").get();
        row(b, 0).findViewById(R.id.rl_layout).performClick();
        // Both taps come before any reply: row 0 goes from 3 unliked to 4 liked and row 1 from 5
        // liked to 4 unliked, so each reply must update the row that was tapped.
        row(b, 1).findViewById(R.id.rl_layout).performClick();
        AppHost.settle();
        assertEquals("4", likes(b, 0).getText().toString());
        assertEquals(LIKED, likes(b, 0).getCurrentTextColor());
        assertEquals("4", likes(b, 1).getText().toString());
        assertEquals(PLAIN, likes(b, 1).getCurrentTextColor());
    }

    @Test
    public void startingAVideoReportsOnePlayThatTheServerCounts() {
        ActivityController<BiologicActivity> c = open("");
        BiologicActivity b = c.get();
        onWifi();
        row(b, 1).findViewById(cn.jzvd.R.id.start).performClick();
        AppHost.settle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Exactly one broadcast is sent for one start, and it carries the video URL as vid.
        assertEquals(1, sent.size());
        assertEquals("http://admin.media.example/Upload/Temp/v2.mp4", sent.get(0).getStringExtra("vid"));

        resume(c);
        assertEquals("播放20次", ((TextView) row(b, 0).findViewById(R.id.tv_palynum)).getText().toString());
        // After the reload, row 1 shows 42, one more than its 41, and row 0 keeps 20.
        assertEquals("播放42次", ((TextView) row(b, 1).findViewById(R.id.tv_palynum)).getText().toString());
    }

    @Test
    public void shareOffersOnlyWeChatQqAndWeiboWithTheLinkAndNothingWithoutThem() throws Exception {
        BiologicActivity b = open("").get();
        row(b, 0).findViewById(R.id.iv_fengxiang).performClick();
        // With no share app installed, tapping share starts nothing.
        assertNull(shadowOf(b).getNextStartedActivity());

        String[][] apps = {{"com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"},
                {"com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"},
                {"com.sina.weibo", "com.sina.weibo.weiyou.share.WeiyouShareDispatcher"},
                {"com.example.notes", "com.example.notes.ShareActivity"}};
        for (String[] a : apps) {
            ComponentName cn = new ComponentName(a[0], a[1]);
            IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
            f.addCategory(Intent.CATEGORY_DEFAULT);
            f.addDataType("text/plain");
            // Four apps accept text/plain ACTION_SEND, but only the three named packages should
            // reach the chooser.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, f);
        }
        row(b, 0).findViewById(R.id.iv_fengxiang).performClick();
        Intent chooser = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        List<Intent> targets = new ArrayList<>();
        targets.add((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            targets.add((Intent) p);
        }
        List<String> packages = new ArrayList<>();
        for (Intent t : targets) {
            packages.add(t.getComponent().getPackageName());
            assertEquals("汉堡机，新鲜美味随时享：http://www.app.example/app/share/?from=groupmessage",
                    t.getStringExtra(Intent.EXTRA_TEXT));
        }
        // Sorting makes the check independent of the order the chooser lists its targets in.
        packages.sort(null);
        assertEquals("[com.sina.weibo, com.tencent.mm, com.tencent.mobileqq]", packages.toString());
    }

    @Test
    public void tabsTitleBackAndBackWithAFullScreenPlayer() {
        ActivityController<BiologicActivity> c = open("10001");
        BiologicActivity b = c.get();
        b.findViewById(R.id.tv_biological).performClick();
        Intent track = shadowOf(b).getNextStartedActivity();
        // The stored userId is passed on as data to the material-tracking page.
        assertEquals("10001", track.getStringExtra("data"));
        MaterialTrackActivity page = Robolectric.buildActivity(MaterialTrackActivity.class, track).setup().get();
        assertEquals("http://admin.service.example/hamburger/index?url=BioteChain",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        b.findViewById(R.id.tv_propaganda).performClick();
        // The propaganda tab shows the list again and hides the web view.
        assertEquals(View.VISIBLE, b.findViewById(R.id.listview).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.web_view).getVisibility());

        // 全屏播放时，返回键先退出全屏；再按才关闭列表，离开时释放播放器
        onWifi();
        Jzvd player = row(b, 0).findViewById(R.id.playerstandard);
        player.findViewById(cn.jzvd.R.id.start).performClick();
        player.findViewById(cn.jzvd.R.id.fullscreen).performClick();
        AppHost.settle();
        assertNotNull(JzvdMgr.getSecondFloor());
        // The first back press only leaves full screen, so the list keeps running.
        b.onBackPressed();
        assertNull(JzvdMgr.getSecondFloor());
        assertFalse(b.isFinishing());
        AppHost.settle();
        b.onBackPressed();
        assertTrue(b.isFinishing());
        c.pause();
        // Pausing the finishing list releases the player: there is no current Jzvd and the player
        // is back in its normal state.
        assertNull(JzvdMgr.getCurrentJzvd());
        assertEquals(Jzvd.CURRENT_STATE_NORMAL, player.currentState);

        // 标题栏返回：打开主界面并关闭列表
        BiologicActivity other = Robolectric.buildActivity(BiologicActivity.class).setup().get();
        // A list opened without any intent still handles the title-bar back button.
        other.findViewById(R.id.tv_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());
    }
}
