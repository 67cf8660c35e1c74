/*
 * Opens the registration screen through the login screen's right-hand button and takes its form
 * through refused inputs, a server-side refusal and a successful sign-up. Each refused row breaks
 * one rule, while the rules checked before it pass. The backend log copied by LoginActivityTest
 * shows that no UserRegister request was made and supplies the code that was sent. It ends by
 * checking the agreement link and the two ways back to the login screen.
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
import android.widget.CheckBox;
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
public class RegisterActivityTest {

    @Before
    public void setUp() {
        LoginActivityTest.startBackend();
    }

    @After
    public void tearDown() {
        AppHost.stopBackend();
    }

    /**
     * Class name of the next activity the screen started; throws if it started none.
     */
    private static String next(registerActivity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void registrationChecksEachFieldInOrderThenSignsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_right).performClick();
        Intent opened = shadowOf(login).getNextStartedActivity();
        registerActivity a = Robolectric.buildActivity(registerActivity.class, opened).setup().get();

        // 手机号、密码、确认密码、验证码、勾选协议 -> 最后的提示
        Object[][] refused = {
                {"", "abc123", "abc123", "1", true, a.getString(R.string.Empty_tellphone)},
                {"1390000", "abc123", "abc123", "1", true, a.getString(R.string.Tosat_tellphone)},
                {"13900000000", "ab", "abc123", "1", true, a.getString(R.string.Tosat_password)},
                {"13900000000", "abc123", "ab", "1", true, a.getString(R.string.Tosat_password)},
                {"13900000000", "abc123", "abc124", "1", true, a.getString(R.string.Tosat_password_not)},
                {"13900000000", "abc123", "abc123", "1", false, a.getString(R.string.Tosat_registrer_agreement)},
        };
        for (Object[] r : refused) {
            type(a, R.id.et_tellphone, (String) r[0]);
            type(a, R.id.et_loginpassword, (String) r[1]);
            type(a, R.id.et_loginpassword_agin, (String) r[2]);
            type(a, R.id.tv_smscode, (String) r[3]);
            ((CheckBox) a.findViewById(R.id.cb_agreement)).setChecked((Boolean) r[4]);
            click(a, R.id.tv_register);
            // The message joins the phone and both passwords so a failing row can be identified.
            assertEquals(r[0] + "/" + r[1] + "/" + r[2], r[5], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused rows may reach the backend.
        assertFalse(log().contains("UserRegister"));

        // 验证码空着只提示，不注册；已注册的手机号由服务器拒绝
        ((CheckBox) a.findViewById(R.id.cb_agreement)).setChecked(true);
        type(a, R.id.tv_smscode, "");
        click(a, R.id.tv_register);
        assertEquals(a.getString(R.string.Tosat_smsempty), ShadowToast.getTextOfLatestToast());
        assertFalse(log().contains("UserRegister"));
        // 13800138000 is already registered, so the backend refuses it with its own message even
        // with a made-up code.
        type(a, R.id.et_tellphone, "13800138000");
        type(a, R.id.tv_smscode, "123456");
        click(a, R.id.tv_register);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_tellphone, "13900000000");
        // A real code is requested; the log shows type 1 for this send, where the SMS sign-in test
        // expects type 2.
        click(a, R.id.tv_smssend);
        TextView send = a.findViewById(R.id.tv_smssend);
        assertFalse(send.isEnabled());
        assertEquals("60s", send.getText().toString());
        type(a, R.id.tv_smscode, smsCode("13900000000"));
        assertTrue(log().contains("SMS to 13900000000 (type 1)"));
        click(a, R.id.tv_register);
        // A successful sign-up goes straight to MainActivity, creates user 10002 and finishes the
        // screen.
        assertEquals(MainActivity.class.getName(), next(a));
        assertEquals("10002", SPUtils.get(a, "userId", ""));
        assertTrue(a.isFinishing());

        // New screens are built from the same intent because the first one is finishing.
        registerActivity b = Robolectric.buildActivity(registerActivity.class, opened).setup().get();
        b.findViewById(R.id.tv_agreement).performClick();
        assertEquals(RegisterAgreeMentActivity.class.getName(), next(b));
        // Both the back button and the right-hand button return to LoginActivity and finish the
        // screen.
        for (int id : new int[]{R.id.tv_back, R.id.tv_right}) {
            registerActivity c = Robolectric.buildActivity(registerActivity.class, opened).setup().get();
            c.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), next(c));
            assertTrue(c.isFinishing());
        }
    }
}
