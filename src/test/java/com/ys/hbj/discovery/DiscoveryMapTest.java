/*
 * Tests the DiscoveryMap and DiscoveryActivity screens under Robolectric. setUp starts the backend
 * and reports a fix before any screen is built. start builds a DiscoveryMap and stores it in map,
 * which tapMarker, click and text all read, so start must be called first. The first test reaches
 * the map the way the order page's web content would, through the injs JavaScript interface. The
 * others check collection state for a saved user, markers after the map is covered and shown
 * again, and the list page's URL and user id.
 */
package com.ys.hbj.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.TextureMapView;
import com.ys.hbj.AppHost;
import com.ys.hbj.R;
import com.ys.hbj.home.OrderActivity;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.search.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryMapTest {

    /**
     * Replaced on each start call; the helpers always act on the latest map.
     */
    private DiscoveryMap map;

    @Before
    public void setUp() {
        AppHost.startBackend();
        AppHost.locate(AppHost.LAT, AppHost.LNG);
    }

    @After
    public void tearDown() {
        AppHost.stopBackend();
    }

    /** 点餐页的网页调 openMap(url)，打开的地图页。 */
    private static Intent openMapFromTheOrderPage(String url) throws Exception {
        // The order page is built with lat and lon as strings, the same form the discovery tab
        // passes to it.
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
                new Intent().putExtra("lat", "22.5431").putExtra("lon", "114.0579")).setup().get();
        // Gets the object registered as injs on the order page's WebView and calls openMap on it
        // by reflection, as the page's script would; setAccessible lets the call work even if that
        // object's class is not public.
        Object js = shadowOf((WebView) order.findViewById(R.id.web_view)).getJavascriptInterface("injs");
        Method openMap = js.getClass().getMethod("openMap", String.class);
        openMap.setAccessible(true);
        openMap.invoke(js, url);
        AppHost.settle();
        // Returns the intent openMap started; the test checks that it targets DiscoveryMap.
        return shadowOf(order).getNextStartedActivity();
    }

    private DiscoveryMap start(Intent intent) {
        map = Robolectric.buildActivity(DiscoveryMap.class, intent).setup().get();
        AppHost.settle();
        return map;
    }

    private void tapMarker(String mid) {
        TextureMapView view = map.findViewById(R.id.mapView);
        for (int i = 0; i < view.getChildCount(); i++) {
            // Matches the marker whose content description is the machine id, taps it and returns
            // at the first match.
            if (mid.equals(view.getChildAt(i).getContentDescription())) {
                view.getChildAt(i).performClick();
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no marker " + mid);
    }

    private void click(int id) {
        map.findViewById(id).performClick();
        AppHost.settle();
    }

    private String text(int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    @Test
    public void orderPageMapShowsMachinesSummaryCardSearchChoiceAndOrder() throws Exception {
        Intent intent = openMapFromTheOrderPage("orderdrink");
        assertEquals(DiscoveryMap.class.getName(), intent.getComponent().getClassName());
        start(intent);
        TextureMapView view = map.findViewById(R.id.mapView);
        assertEquals(2, view.getChildCount()); // M001、M002；M003 离线，M004 太远

        tapMarker("M001");
        assertTrue(map.findViewById(R.id.ll_info_details).isShown());
        assertEquals("市民中心店", text(R.id.tv_location));
        assertEquals("福田区福中三路市民中心B区", text(R.id.tv_address));
        // On this screen the summary distance is shown in tv_detailsdistance, with two decimals.
        assertEquals("距离0.30km", text(R.id.tv_detailsdistance));
        click(R.id.tv_check_details);
        assertTrue(map.findViewById(R.id.ll_info_toastbox).isShown());
        assertEquals("经典汉堡", text(R.id.tv_product));
        assertEquals("距离0.30km", text(R.id.tv_distance));
        // No user is saved here, so collect only shows login_in_toast instead of opening a login
        // screen.
        click(R.id.iv_collection);
        assertEquals(map.getString(R.string.login_in_toast), ShadowToast.getTextOfLatestToast());

        // The search screen is built from the requested intent, and its result is passed back with
        // receiveResult, since Robolectric does not deliver it between these activities.
        click(R.id.iv_serach);
        ShadowActivity.IntentForResult asked = shadowOf(map).getNextStartedActivityForResult();
        Activity search = Robolectric.buildActivity(SearchActivity.class, asked.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_keywords)).setText("会展");
        search.findViewById(R.id.iv_delete).performClick();
        AppHost.settle();
        ListView list = search.findViewById(R.id.listview);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.ll_linear).performClick();
        shadowOf(map).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppHost.settle();
        assertEquals("福田区福华三路会展中心1号门", text(R.id.tv_details));

        // Ordering from the card opens OrderActivity with the fix as strings and finishes the map
        // screen.
        click(R.id.ll_diancan);
        Intent order = shadowOf(map).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("22.5431", order.getStringExtra("lat"));
        assertEquals("114.0579", order.getStringExtra("lon"));
        assertTrue(map.isFinishing());

        // Reuses the same intent to build a new map, because the previous one is finishing.
        start(intent);
        tapMarker("M002");
        // tv_choose hides the map layout and shows the web view, which loads the order page with
        // the tapped machine as csmid and the url extra passed through as csurl.
        click(R.id.tv_choose);
        assertTrue(map.findViewById(R.id.web_view).isShown());
        assertFalse(map.findViewById(R.id.rl_layout).isShown());
        assertEquals("http://admin.example/hamburger/index?csmid=M002&csurl=orderdrink",
                shadowOf((WebView) map.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void cardAndCollectIconFollowTheServerForALoggedInUser() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "10001");
        start(new Intent(RuntimeEnvironment.getApplication(), DiscoveryMap.class).putExtra("url", "orderdrink"));
        View icon = map.findViewById(R.id.iv_collection);
        tapMarker("M002");
        click(R.id.tv_check_details);
        assertTrue(icon.isSelected()); // 10001 收藏过 M002
        // The selected state also sets the background: map_collection_normal when collected,
        // map_collection_def when not.
        assertEquals(R.mipmap.map_collection_normal, shadowOf(icon.getBackground()).getCreatedFromResId());
        click(R.id.iv_collection);
        assertFalse(icon.isSelected());
        assertEquals(R.mipmap.map_collection_def, shadowOf(icon.getBackground()).getCreatedFromResId());

        // Collecting M002 again and then opening M001 checks that the icon is set from M001's own
        // details and not carried over from M002.
        click(R.id.iv_collection);
        tapMarker("M001");
        click(R.id.tv_check_details);
        assertFalse(icon.isSelected()); // M001 没有收藏
        assertEquals(R.mipmap.map_collection_def, shadowOf(icon.getBackground()).getCreatedFromResId());
    }

    @Test
    public void machinesAreStillOnTheMapWhenTheSearchScreenCloses() {
        ActivityController<DiscoveryMap> c = Robolectric.buildActivity(DiscoveryMap.class,
                new Intent(RuntimeEnvironment.getApplication(), DiscoveryMap.class).putExtra("url", "orderdrink")).setup();
        AppHost.settle();
        map = c.get();
        click(R.id.iv_serach);
        // Marker M001 must still be tappable after this lifecycle round trip, with its details
        // loading as before.
        c.pause().stop().restart().resume(); // 搜索页盖住地图，又关掉
        AppHost.settle();
        tapMarker("M001");
        assertEquals("市民中心店", text(R.id.tv_location));
    }

    @Test
    public void listIconLoadsTheGivenPageForTheSavedUser() throws Exception {
        SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "10001");
        Activity page = Robolectric.buildActivity(DiscoveryActivity.class,
                new Intent().putExtra("url", "http://admin.example/hamburger/index?url=MachineList")).setup().get();
        // The list icon loads the url extra unchanged, and getUserid on injs returns the saved
        // userId.
        page.findViewById(R.id.iv_line_list).performClick();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals("http://admin.example/hamburger/index?url=MachineList", shadowOf(web).getLastLoadedUrl());
        Object js = shadowOf(web).getJavascriptInterface("injs");
        Method getUserid = js.getClass().getMethod("getUserid", String.class);
        getUserid.setAccessible(true);
        assertEquals("10001", getUserid.invoke(js, ""));
    }
}
