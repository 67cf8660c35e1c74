/*
 * Checks that each language button on the settings screen finishes that screen and starts a fresh
 * task whose main screen shows the home tab in the chosen language. It then checks that a newly
 * built settings screen reports that choice. A backend is started before each test and stopped
 * after it through AppHost.
 */
package com.ys.hbj.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ys.hbj.AppHost;
import com.ys.hbj.MainActivity;
import com.ys.hbj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageSettingsActivityTest {

    @Before
    public void setUp() {
        AppHost.startBackend();
    }

    @After
    public void tearDown() {
        AppHost.stopBackend();
    }

    @Test
    public void eachLanguageButtonRestartsTheAppInThatLanguage() {
        // 按钮，设置页随后显示的当前选择，重启后的“首页”页签（系统语言为简体中文）
        Object[][] choices = {{R.id.btn_en, "Current language: English", "Home"},
                {R.id.btn_traditional, "目前語言：繁體中文", "首頁"},
                {R.id.btn_cn, "当前语言：简体中文", "首页"},
                {R.id.btn_auto, "当前语言：中文 (中国)", "首页"}};
        // Each pass builds new activities, so the chosen language must outlive the clicked screen
        // for the tab and the reopened label to reflect it. The auto row falls back to the system
        // locale, which the expected strings take as Chinese (China).
        for (Object[] choice : choices) {
            LanguageSettingsActivity settings = Robolectric.buildActivity(LanguageSettingsActivity.class).setup().get();
            settings.findViewById((Integer) choice[0]).performClick();
            Intent restart = shadowOf(settings).getNextStartedActivity();
            assertTrue(settings.isFinishing());
            // The restart intent must carry exactly NEW_TASK plus CLEAR_TASK, so the old stack is
            // cleared rather than added to.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
            assertEquals(choice[2], ((TextView) main.findViewById(R.id.tvHome)).getText().toString());
            // The screen is rebuilt after the restart so the label comes from a screen created
            // under the new setting, not from the one that was clicked.
            settings = Robolectric.buildActivity(LanguageSettingsActivity.class).setup().get();
            assertEquals(choice[1], ((TextView) settings.findViewById(R.id.tv_user_select)).getText().toString());
        }
    }
}
