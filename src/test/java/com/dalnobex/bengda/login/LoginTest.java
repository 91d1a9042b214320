/*
 * Runs LoginActivity against the server for SMS-code, third-party and skipped logins, then checks
 * auto-login and how UserHelper and BdConfig follow the stored account. Success shows as a started
 * MainActivity, a session key and account saved in BdConfig, and the toasts raised. Absences such
 * as no captcha or no started screen are asserted after a settle call.
 */
package com.dalnobex.bengda.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.MainActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.entity.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone login, third-party login, skip login, auto-login. */
public class LoginTest extends AppTestBase {

    private static LoginActivity open() {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are ready.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void phoneLoginWithSmsCode() {
        final LoginActivity login = open();
        TextView codeButton = (TextView) login.findViewById(R.id.authCodeBtn);
        // A bad phone number is refused for the code and for the login, without a request.
        type(login, R.id.phoneInput, "12900000001");
        codeButton.performClick();
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
        type(login, R.id.passInput, "123456");
        // Resetting the toast record proves that the second 手机号码不正确 comes from the login button,
        // not from the code button.
        ShadowToast.reset();
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
        settle(300);
        // No captcha was recorded for the bad number and no screen was started.
        assertNull(server.lastCaptcha("12900000001"));
        assertNull(shadowOf(login).peekNextStartedActivity());

        final String phone = "13900000002";
        type(login, R.id.phoneInput, phone);
        codeButton.performClick();
        waitFor("the SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the server's captcha and the authKey kept by the screen must exist before
                // the code is used.
                return server.lastCaptcha(phone) != null && !login.authKey.isEmpty();
            }
        });
        assertFalse(codeButton.isEnabled());
        // Right after the request the button is disabled and counts down, showing 50 to 59 seconds
        // left.
        assertTrue(text(codeButton).matches("5\\d秒重试"));

        String code = server.lastCaptcha(phone);
        // Only three digits of the real code are refused with 验证码错误, and autoLogin stays unset.
        type(login, R.id.passInput, code.substring(0, 3));
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        settle(300);
        assertFalse(BdConfig.getBooleanByKey("autoLogin"));

        type(login, R.id.passInput, code);
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals(MainActivity.class.getName(), waitForStart(login));
        assertTrue(login.isFinishing());
        UserInfo user = BdConfig.getLoginAccount();
        assertTrue(user.getUid() > 0);
        // The new phone user is named from the number's last four digits: 13900000002 gives
        // 用户0002.
        assertEquals("用户0002", user.getNickname());
        // The session key is 32 characters long, and the phone is kept under loginAccount for the
        // next login screen.
        assertEquals(32, BdConfig.getSessionKey().length());
        assertEquals(phone, BdConfig.getStringByKey("loginAccount"));
        assertTrue(UserHelper.isLogin(null, false));
    }

    /** Logs in through one platform button from a new login screen; returns the user id. */
    private static int thirdPartyLogin(int buttonId) {
        // Clearing the session key and the account first makes each call a fresh login rather than
        // a reuse of the previous user.
        BdConfig.setSessionKey("");
        BdConfig.setLoginAccount(null);
        LoginActivity login = open();
        login.findViewById(buttonId).performClick();
        assertEquals(MainActivity.class.getName(), waitForStart(login));
        return BdConfig.getUserId();
    }

    @Test
    public void thirdPartyLoginKeepsOneUserPerPlatform() {
        int[] buttons = {R.id.activity_login_qq, R.id.activity_login_wx, R.id.activity_login_sina};
        String[] names = {"QQ用户", "微信用户", "微博用户"};
        int previous = 0;
        // Login types run 1, 2, 3 for QQ, WeChat and Weibo. Logging in twice with one button gives
        // the same uid, and each platform's uid differs from the previous one.
        for (int i = 0; i < buttons.length; i++) {
            int uid = thirdPartyLogin(buttons[i]);
            assertEquals(i + 1, BdConfig.getLoginType());
            assertTrue(BdConfig.getLoginAccount().getNickname().startsWith(names[i]));
            assertEquals(uid, thirdPartyLogin(buttons[i]));
            assertNotEquals(previous, uid);
            previous = uid;
        }
    }

    @Test
    public void skipLoginThenActionNeedingLoginOpensLogin() {
        LoginActivity login = open();
        // Skip goes straight to MainActivity and closes the login screen without storing an
        // account.
        login.findViewById(R.id.skipBtn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        MainActivity main = startMain().get();
        ((RadioButton) main.findViewById(R.id.main_tab_user)).setChecked(true);
        // settle(50) lets the tab switch show the user fragment before its setting entry is
        // clicked. With no login, that click opens LoginActivity instead.
        settle(50);
        main.findViewById(R.id.fragment_user_menu_ll_setting).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void autoLoginAtStartReplaysStoredCredentials() {
        // Phone login stores the phone and code; a later start logs in again with them.
        UserInfo user = loginByPhone("13900000005");
        // Clearing the key and zeroing UserHelper.longinTime leaves only the stored credentials
        // for the next start to log in with.
        BdConfig.setSessionKey("");
        UserHelper.longinTime = 0;
        startMain();
        Callable<Boolean> loggedIn = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BdConfig.getSessionKey().length() == 32;
            }
        };
        waitFor("the auto-login", loggedIn);
        // The replayed login yields a new 32-character key for the same uid.
        assertNotEquals(user.getKey(), BdConfig.getSessionKey());
        assertEquals(user.getUid(), BdConfig.getUserId());
        // The login screen offers the stored phone.
        assertEquals("13900000005", text(open().findViewById(R.id.phoneInput)));

        // A third-party login is replayed with its openid and token.
        int uid = thirdPartyLogin(R.id.activity_login_wx);
        // The same reset as before, but autoLogin() is called directly instead of through a new
        // start.
        BdConfig.setSessionKey("");
        UserHelper.longinTime = 0;
        UserHelper.autoLogin();
        waitFor("the third-party auto-login", loggedIn);
        assertEquals(uid, BdConfig.getUserId());
    }

    @Test
    public void isLoginAndSessionHeaderFollowTheStoredAccount() {
        LoginActivity screen = open();
        // Logged out: the header carries the placeholder session; login opens only when asked.
        assertTrue(BdConfig.getUserParams().matches("1,1\\.0\\.0,\\d+,abcd"));
        assertFalse(UserHelper.isLogin(screen, false));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A false flag started nothing above. With true and code 7, LoginActivity is started for a
        // result under that request code.
        assertFalse(UserHelper.isLogin(screen, true, 7));
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        // Clearing the queue keeps that intent away from the check made after the login.
        shadowOf(screen).clearNextStartedActivities();

        UserInfo user = loginByPhone("13900000007");
        assertTrue(UserHelper.isLogin(screen, true));
        assertNull(shadowOf(screen).getNextStartedActivity());
        String[] header = BdConfig.getUserParams().split(",");
        // The fourth comma-separated field of the header is the logged-in user's session key.
        assertEquals(user.getKey(), header[3]);
        // Cleared data: not logged in, and the header falls back to the placeholder.
        BdConfig.setLoginAccount(null);
        assertFalse(UserHelper.isLogin(screen, false));
        // A null key is stored as an empty string, and the header then falls back to abcd.
        BdConfig.setSessionKey(null);
        assertEquals("", BdConfig.getStringByKey(BdConfig.SESSION_KEY));
        assertTrue(BdConfig.getUserParams().endsWith(",abcd"));
    }
}
