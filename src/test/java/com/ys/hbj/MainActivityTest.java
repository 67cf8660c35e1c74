package com.ys.hbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.TextView;

import com.ys.hbj.discovery.DiscoveryFragment;
import com.ys.hbj.home.HomeFragment;
import com.ys.hbj.mine.ReMakeMineFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppHost.startBackend();
    }

    @After
    public void tearDown() {
        AppHost.stopBackend();
    }

    /** 三个页签中正显示的那一个。 */
    private static Fragment shown(MainActivity main) {
        Fragment visible = null;
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f.getId() == R.id.tab_main && !f.isHidden()) {
                assertNull(visible);
                visible = f;
            }
        }
        return visible;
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
        MainActivity main = AppHost.startMain(23.5, 113.0).get();
        assertEquals("", ((TextView) main.findViewById(R.id.tv_nearby_unman_shop)).getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
