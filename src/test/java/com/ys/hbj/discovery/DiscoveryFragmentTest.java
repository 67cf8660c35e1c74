/*
 * Tests the discovery tab of MainActivity under Robolectric, with AppHost.startBackend() in setUp
 * and stopBackend() in tearDown around each test. showDiscovery opens the tab, optionally reports
 * a fix, stores the fragment's root view in page and returns its map. The click, text and openCard
 * helpers read page, so showDiscovery must run before them. Tests tap markers, the summary strip,
 * the machine card, the collect icon, the order button and the search screen, then check the
 * views, the latest toast and the intents the activities start. logIn finishes the login screen
 * that collect and order open in tests that save no userId first.
 */
package com.ys.hbj.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.TextureMapView;
import com.ys.hbj.AppHost;
import com.ys.hbj.MainActivity;
import com.ys.hbj.R;
import com.ys.hbj.adapter.SearchMaincheAdapter;
import com.ys.hbj.home.HomeFragment;
import com.ys.hbj.home.OrderActivity;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.loginregister.LoginActivity;
import com.ys.hbj.search.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {

    /**
     * Set by showDiscovery; the last test reuses it for an activity it builds itself and drives
     * through destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Stays null until showDiscovery finds a DiscoveryFragment; click and text dereference it, so
     * they throw if no such fragment was found.
     */
    private View page; // 发现页（首页也有一个 mapView）

    @Before
    public void setUp() {
        AppHost.startBackend();
    }

    @After
    public void tearDown() {
        AppHost.stopBackend();
    }

    /** 启动主界面并点“发现”页签；lat 为 null 时发现页拿不到定位。 */
    private TextureMapView showDiscovery(Double lat, Double lng) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        AppHost.allowPermissions(main);
        // Drops the activities MainActivity started during setup, so the next
        // getNextStartedActivity in a test returns one the discovery page started.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.rlDiscovery).performClick();
        // The fix comes only after the tab is shown and settled; passing a null lat leaves the
        // page without a fix, which the order test needs.
        AppHost.settle();
        if (lat != null) {
            AppHost.locate(lat, lng);
        }
        // Scans framework android.app fragments, not androidx ones; if more than one matched, the
        // last match would set page.
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof DiscoveryFragment) {
                page = f.getView();
            }
        }
        return page.findViewById(R.id.mapView);
    }

    private View marker(TextureMapView map, String mid) {
        for (int i = 0; i < map.getChildCount(); i++) {
            // Markers are found by their content description, which holds the machine id.
            if (mid.equals(map.getChildAt(i).getContentDescription())) {
                return map.getChildAt(i);
            }
        }
        // Fails the test with the missing id in the message instead of returning null.
        throw new AssertionError("no marker " + mid);
    }

    /**
     * Every click is followed by settle because some effects arrive only after settling, as the
     * collect test shows for the icon.
     */
    private void click(int id) {
        page.findViewById(id).performClick();
        AppHost.settle();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** 在登录页用数据里的用户登录，返回登录页接着打开的页面。 */
    private static Intent logIn(Intent toLogin) {
        // The phone number and password must belong to a user in the backend data; if login is
        // rejected, the isFinishing assertion fails first. The intent returned is whatever the
        // login screen started next, and callers match it against the page named in the data
        // extra.
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_tellphone)).setText("13800138000");
        ((EditText) login.findViewById(R.id.et_password)).setText("abc123");
        login.findViewById(R.id.tv_login).performClick();
        AppHost.settle();
        assertTrue(login.isFinishing());
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void firstFixCentresTheMapOnTheOnlineMachinesInRange() {
        TextureMapView map = showDiscovery(AppHost.LAT, AppHost.LNG);
        // M003 在范围内但离线，M004 在 1 公里以外
        assertEquals(2, map.getChildCount());
        for (String mid : new String[]{"M001", "M002"}) {
            View m = marker(map, mid);
            // Each marker passes only if all four of its edges lie inside the map's bounds, so
            // both online machines must fit in the first camera view.
            assertTrue(mid, m.getLeft() >= 0 && m.getRight() <= map.getWidth() && m.getTop() >= 0 && m.getBottom() <= map.getHeight());
        }
    }

    @Test
    public void markerShowsTheSummaryWhichOpensTheCardAndAMapTapClosesBoth() {
        // The user id is saved before the page is built, so the card can show this user's
        // collection state for M002.
        SPUtils.put(org.robolectric.RuntimeEnvironment.getApplication(), "userId", "10001");
        TextureMapView map = showDiscovery(AppHost.LAT, AppHost.LNG);
        marker(map, "M002").performClick();
        AppHost.settle();
        assertTrue(page.findViewById(R.id.ll_info_details).isShown());
        assertEquals("福田区福华三路会展中心1号门", text(R.id.tv_address));
        assertEquals("会展中心店", text(R.id.tv_location));
        assertEquals("距离0.41km", text(R.id.tv_distance_details));
        // The summary's worktime text keeps two leading spaces, while tv_worktime on the card
        // holds only the number.
        assertEquals("  12小时营业", text(R.id.tv_worktime_details));

        // Tapping the summary replaces it with the full card and hides the search icon.
        click(R.id.ll_info_details);
        assertFalse(page.findViewById(R.id.ll_info_details).isShown());
        assertTrue(page.findViewById(R.id.ll_info_toastbox).isShown());
        assertFalse(page.findViewById(R.id.iv_serach).isShown());
        assertEquals("福田区福华三路会展中心1号门", text(R.id.tv_details));
        assertEquals("12", text(R.id.tv_worktime));
        assertEquals("鸡腿汉堡", text(R.id.tv_product));
        assertEquals("距离0.41km", text(R.id.tv_distance));
        assertTrue(page.findViewById(R.id.iv_collection).isSelected()); // 10001 收藏过 M002

        // A tap on the map itself closes both panels and brings the search icon back.
        map.performClick();
        AppHost.settle();
        assertFalse(page.findViewById(R.id.ll_info_details).isShown());
        assertFalse(page.findViewById(R.id.ll_info_toastbox).isShown());
        assertTrue(page.findViewById(R.id.iv_serach).isShown());
    }

    /** 打开 M001 的详情卡：点标注，再点摘要。 */
    private void openCard(TextureMapView map) {
        // Each call asks for the card's details again, which the collect test uses to read the
        // server's state again.
        marker(map, "M001").performClick();
        AppHost.settle();
        click(R.id.ll_info_details);
    }

    @Test
    public void collectAsksForLoginThenRecordsAndCancelsOnTheServer() {
        TextureMapView map = showDiscovery(AppHost.LAT, AppHost.LNG);
        openCard(map);
        // No userId is saved in this test, so the first tap opens the login screen instead of
        // collecting.
        click(R.id.iv_collection);
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals("DiscoveryFragment", toLogin.getStringExtra("data"));
        assertEquals(MainActivity.class.getName(), logIn(toLogin).getComponent().getClassName());

        View icon = page.findViewById(R.id.iv_collection);
        // The icon is still unselected right after the tap and only changes after settle, so its
        // state follows the server's reply and not the tap.
        icon.performClick();
        assertFalse(icon.isSelected()); // 还没有回答
        AppHost.settle();
        assertTrue(icon.isSelected());
        openCard(map); // 服务器记下了：重新取详情仍是已收藏
        assertTrue(icon.isSelected());
        // A second tap cancels the collection; reopening the card confirms the server no longer
        // has it.
        click(R.id.iv_collection);
        assertFalse(icon.isSelected());
        openCard(map);
        assertFalse(icon.isSelected());
    }

    @Test
    public void orderWaitsForAFixThenGoesThroughLoginToTheOrderPage() {
        TextureMapView map = showDiscovery(null, null);
        // 没有定位：从搜索结果打开卡片，点餐只提示
        click(R.id.iv_serach);
        Intent search = shadowOf(main).getNextStartedActivity();
        // Hands MainActivity a search result directly: the extra key machince holds a HashMap with
        // only Mid set, and the card still shows M001's full address from that id.
        HashMap<String, Object> picked = new HashMap<>();
        picked.put("Mid", "M001");
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("machince", picked));
        AppHost.settle();
        assertEquals("福田区福中三路市民中心B区", text(R.id.tv_details));
        click(R.id.ll_diancan);
        assertEquals(main.getString(R.string.first_location_success), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // After a fix, ordering saves the coordinates as strings in SPUtils and, with no user
        // logged in, goes through login with data set to OrderActivity.
        AppHost.locate(AppHost.LAT, AppHost.LNG);
        click(R.id.ll_diancan);
        assertEquals("22.5431", SPUtils.get(main, "latitude", ""));
        assertEquals("114.0579", SPUtils.get(main, "longitude", ""));
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals("OrderActivity", toLogin.getStringExtra("data"));
        // The OrderActivity intent built by the login screen carries lat and lon; csmid is not
        // checked on this route.
        Intent order = logIn(toLogin);
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("22.5431", order.getStringExtra("lat"));
        assertEquals("114.0579", order.getStringExtra("lon"));

        // Now that the user is logged in, the same tap opens OrderActivity directly and also
        // passes the card's machine id as csmid.
        click(R.id.ll_diancan);
        order = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("22.5431", order.getStringExtra("lat"));
        assertEquals("114.0579", order.getStringExtra("lon"));
        assertEquals("M001", order.getStringExtra("csmid"));
    }

    @Test
    public void backOnTheTitleClosesThePanelsAndShowsHome() {
        openCard(showDiscovery(AppHost.LAT, AppHost.LNG));
        click(R.id.tv_back);
        // Visibility is checked instead of isShown because the discovery page is hidden after
        // going home, and that would make isShown false for the panels whatever their own state.
        assertFalse(page.findViewById(R.id.ll_info_details).getVisibility() == View.VISIBLE);
        assertFalse(page.findViewById(R.id.ll_info_toastbox).getVisibility() == View.VISIBLE);
        // For each fragment, being the HomeFragment must equal being in tab_main and not hidden,
        // so only Home is shown there; the class name labels any failure.
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            assertEquals(f.getClass().getName(), f instanceof HomeFragment, f.getId() == R.id.tab_main && !f.isHidden());
        }
    }

    @Test
    public void searchListsMatchesAndThePickedOneOpensAsACard() {
        showDiscovery(AppHost.LAT, AppHost.LNG);
        click(R.id.iv_serach);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // The search screen is asked for with the current fix as the double extras lat and lng.
        assertEquals(AppHost.LAT, asked.intent.getDoubleExtra("lat", 0), 0);
        assertEquals(AppHost.LNG, asked.intent.getDoubleExtra("lng", 0), 0);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, asked.intent).setup().get();
        // With the keyword field empty, searching only shows the app_search_content toast.
        search.findViewById(R.id.iv_delete).performClick();
        assertEquals(search.getString(R.string.app_search_content), ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.et_keywords)).setText("福华");
        search.findViewById(R.id.iv_delete).performClick();
        AppHost.settle();
        ListView list = search.findViewById(R.id.listview);
        // The ListView's rows are not created under Robolectric until populateItems, so
        // getChildCount is read after it.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("搜索结果(2家门店)", ((TextView) first.findViewById(R.id.all_counts)).getText().toString());
        // The count header appears only on the first row.
        assertFalse(list.getChildAt(1).findViewById(R.id.all_counts).isShown());
        assertEquals("会展中心店", ((TextView) first.findViewById(R.id.tv_workname)).getText().toString());
        assertEquals("距离0.41km", ((TextView) first.findViewById(R.id.tv_distance)).getText().toString());
        assertEquals("距离0.52km", ((TextView) list.getChildAt(1).findViewById(R.id.tv_distance)).getText().toString());
        // The address line joins the city, four spaces and the address, and one
        // ForegroundColorSpan covers the keyword, from its first index to that index plus its 2
        // characters.
        Spanned address = (Spanned) ((TextView) first.findViewById(R.id.tv_address)).getText();
        assertEquals("深圳市    福田区福华三路会展中心1号门", address.toString());
        ForegroundColorSpan mark = address.getSpans(0, address.length(), ForegroundColorSpan.class)[0];
        assertEquals(address.toString().indexOf("福华"), address.getSpanStart(mark));
        assertEquals(address.toString().indexOf("福华") + 2, address.getSpanEnd(mark));

        // Picking a row finishes the search screen; its result code and intent are passed back to
        // MainActivity with receiveResult, because activities built separately under Robolectric
        // do not deliver results to each other.
        first.findViewById(R.id.ll_linear).performClick();
        assertTrue(search.isFinishing());
        shadowOf(main).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppHost.settle();
        assertTrue(page.findViewById(R.id.ll_info_toastbox).isShown());
        assertEquals("福田区福华三路会展中心1号门", text(R.id.tv_details));
        assertEquals("鸡腿汉堡", text(R.id.tv_product));
    }

    @Test
    public void discoveryShownTwiceWithoutAFixThenClosedLeavesNoLocationRunning() {
        // Listeners registered before any tab switch come from the home page and are set aside.
        // The tabs then switch Discovery, Mine, Discovery with no fix reported, and the activity
        // is destroyed. Any listener still registered that was not in the snapshot must come from
        // the discovery page, so none may be left.
        LocationManager lm = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.allowPermissions(controller.get());
        List<LocationListener> before = new ArrayList<>(shadowOf(lm).getLocationUpdateListeners()); // 首页的定位
        for (int tab : new int[]{R.id.rlDiscovery, R.id.rlMine, R.id.rlDiscovery}) {
            controller.get().findViewById(tab).performClick();
            AppHost.settle();
        }
        controller.pause().stop().destroy();
        List<LocationListener> left = new ArrayList<>(shadowOf(lm).getLocationUpdateListeners());
        left.removeAll(before);
        assertEquals(0, left.size());
    }

    @Test
    public void searchListShowsTheListItWasGiven() {
        // Builds SearchActivity alone and hands its adapter a one-entry list plus the keyword; the
        // rows come only from that list, and the count header reads 1.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("lat", AppHost.LAT).putExtra("lng", AppHost.LNG)).setup().get();
        ListView list = search.findViewById(R.id.listview);
        HashMap<String, Object> m = new HashMap<>();
        m.put("MiAlias", "会展中心店");
        m.put("city", "深圳市");
        m.put("MiAddress", "福田区福华三路会展中心1号门");
        // Distance is given as a string, and the rows show it with the 距离 prefix and km suffix
        // seen in the other tests.
        m.put("Distance", "0.41");
        ((SearchMaincheAdapter) list.getAdapter()).upDataList(Collections.singletonList(m), "会展");
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        assertEquals("会展中心店", ((TextView) list.getChildAt(0).findViewById(R.id.tv_workname)).getText().toString());
        assertEquals("搜索结果(1家门店)", ((TextView) list.getChildAt(0).findViewById(R.id.all_counts)).getText().toString());
    }
}
