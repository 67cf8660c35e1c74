/*
 * Reaches the SMS sign-in screen from the login screen and refuses an invalid phone without
 * contacting the backend. It then sends a code, checks the countdown, rejects a wrong code and
 * signs in with the code read back from the backend log. It also checks the link back to password
 * sign-in. The log copy and the helpers come from LoginActivityTest.
 */
package com.ys.hbj.loginregister;

import static com.ys.hbj.loginregister.LoginActivityTest.click;
import static com.ys.hbj.loginregister.LoginActivityTest.log;
import static com.ys.hbj.loginregister.LoginActivityTest.smsCode;
import static com.ys.hbj.loginregister.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ys.hbj.AppHost;
import com.ys.hbj.MainActivity;
import com.ys.hbj.R;
import com.ys.hbj.https.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsLoginActivityTest {

    @Before
    public void setUp() {
        LoginActivityTest.startBackend();
    }

    @After
    public void tearDown() {
        AppHost.stopBackend();
    }

    @Test
    public void smsSignInSendsACodeCountsDownAndSignsInWithIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_smslogin).performClick();
        // The screen is opened for a result, so its intent comes from the for-result queue; it is
        // reused for a second screen later.
        Intent opened = shadowOf(login).getNextStartedActivityForResult().intent;
        SmsLoginActivity a = Robolectric.buildActivity(SmsLoginActivity.class, opened).setup().get();
        TextView send = a.findViewById(R.id.tv_smssend);

        type(a, R.id.et_tellphone, "1380013800");
        // A ten-digit number is refused locally: a toast, the button stays enabled and no
        // GetMessages request is made.
        click(a, R.id.tv_smssend);
        assertEquals(a.getString(R.string.Tosat_tellphone), ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());
        assertFalse(log().contains("GetMessages"));

        type(a, R.id.et_tellphone, "13800138000");
        click(a, R.id.tv_smssend);
        // The log shows type 2 for this send; the button is then disabled and shows 60s.
        assertTrue(log().contains("SMS to 13800138000 (type 2)"));
        assertFalse(send.isEnabled());
        assertEquals("60s", send.getText().toString());

        type(a, R.id.et_smscode, "000000");
        click(a, R.id.tv_login);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The code the backend logged for this phone signs the user in as 10001.
        type(a, R.id.et_smscode, smsCode("13800138000"));
        click(a, R.id.tv_login);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("10001", SPUtils.get(a, "userId", ""));
        assertTrue(a.isFinishing());

        // A fresh screen is built because the first one is finishing.
        SmsLoginActivity b = Robolectric.buildActivity(SmsLoginActivity.class, opened).setup().get();
        click(b, R.id.tv_accountlogin);
        assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertTrue(b.isFinishing());
    }
}
