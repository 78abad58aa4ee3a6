/*
 * Tests password-free login on the host's start screen, with AppModule.pwdFreeLogin switched on
 * before each test and off after it. A first password login leads to a gesture or fingerprint
 * setup page. Completing it binds the device in two places: a DbLockInfo row in the local
 * database, and an entry in the server's equipment map under this device's id. nextStart then
 * builds the host screen again, which opens the matching verify page. Gestures are drawn as
 * synthetic touches on LockPatternView. Fingers are answered through Robolectric's
 * ShadowFingerprintManager. Results are judged by the account that loggedIn returns, by the lock
 * row, by the binding, and by activity.success staying null when no login happened.
 */
package com.welnodor.logincenter.module.login;

import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.welnodor.logincenter.Host;
import com.welnodor.logincenter.Start;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.model.DbLockInfo;
import com.welnodor.logincenter.module.biometric.BiometricManager;
import com.welnodor.logincenter.module.biometric.BiometricManager.BiometricEnum;
import com.welnodor.logincenter.module.biometric.fingerprint.FingerprintSetupFragment;
import com.welnodor.logincenter.module.biometric.fingerprint.FingerprintVerifyFragment;
import com.welnodor.logincenter.module.biometric.gesture.GestureLoginFragment;
import com.welnodor.logincenter.module.biometric.gesture.GestureSetupFragment;
import com.welnodor.logincenter.module.biometric.gesture.LockPatternView;
import com.welnodor.logincenter.module.login.fragment.LoginByNormalFragment;
import com.welnodor.logincenter.module.login.fragment.LoginTypeSelectFragment;
import com.welnodor.logincenter.net.HttpService;
import com.welnodor.logincenter.net.LoginApi;
import com.welnodor.logincenter.utils.SQLUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.LoginCenterServer.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Password-free login (setting up, using and skipping the gesture and fingerprint, choosing another way) from the host's
 * start with AppModule.pwdFreeLogin on, and the host's BiometricManager status and switch.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricLoginTest extends LoginScreen {
    /**
     * Points 1, 2, 3 and 5 on the 3x3 grid (top row, then the centre): four points, the shortest
     * pattern the setup accepts, since 123 is refused.
     */
    private static final String GESTURE = "1235";

    @Before
    public void passwordFree() {
        // The flag lives on the shared AppModule, so it is reset after each test to keep other
        // test classes on password-only login.
        AppModule.getInstance().pwdFreeLogin = true;
    }

    @After
    public void passwordOnly() {
        AppModule.getInstance().pwdFreeLogin = false;
    }

    @Test
    public void gestureDrawnTwiceBindsTheDeviceAndLogsIn() throws Exception {
        Account account = newAccount();
        open();
        loginWithPassword(account.ada);
        GestureSetupFragment setup = awaitPage(GestureSetupFragment.class);
        draw(setup, "123");
        assertEquals(activity.getString(R.string.lc_text_least_four_points), text(setup, R.id.tv_gusture_error_tip));
        draw(setup, GESTURE);
        // A different second pattern is refused, and nothing is bound; the next draw of the first
        // pattern then confirms it.
        draw(setup, "9876");
        assertEquals(activity.getString(R.string.lc_text_picture_different), text(setup, R.id.tv_gusture_error_tip));
        assertNull(binding());
        draw(setup, GESTURE);

        assertSame(account, loggedIn());
        DbLockInfo row = lockRow();
        assertTrue(row.isHasBind());
        assertFalse(row.isFingerprint());
        // The server records a gesture binding as type 2; fingerprint bindings are type 0.
        assertEquals("2", binding().get("type"));
    }

    @Test
    public void fingerprintSetupBindsTheDeviceAsFingerprint() throws Exception {
        Account account = newAccount();
        setUpFingerprint(account);

        assertSame(account, loggedIn());
        assertTrue(lockRow().isHasBind());
        assertTrue(lockRow().isFingerprint());
        assertEquals("0", binding().get("type"));
    }

    @Test
    public void skippingTheSetupLogsInWithoutBinding() throws Exception {
        Account account = newAccount();
        open();
        loginWithPassword(account.ada);
        click(awaitPage(GestureSetupFragment.class), R.id.tv_btn_dynamic);
        // Skipping asks for confirmation in a dialog before the login goes on without binding.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_common_dialog_confirm).performClick();

        assertSame(account, loggedIn());
        assertNull(lockRow());
        assertNull(binding());
    }

    @Test
    public void nextStartLogsInWithTheGestureAndFiveWrongOnesOpenPasswordLogin() throws Exception {
        Account account = newAccount();
        setUpGesture(account);
        nextStart();
        draw(awaitPage(GestureLoginFragment.class), GESTURE);
        assertSame(account, loggedIn());
        // A gesture login is carried out by the JWT login request, which the server logs.
        assertTrue(server.calls.contains("POST " + LoginApi.URL_LOGIN_BY_JWT));

        nextStart();
        GestureLoginFragment login = awaitPage(GestureLoginFragment.class);
        // Wrong patterns 1 to 4 each show the error hint and are dismissed; the fifth shows the
        // too-many-attempts message.
        for (int i = 1; i < 5; i++) {
            draw(login, "9876");
            assertEquals(activity.getString(R.string.lc_text_auth_error_hint), dialogText());
            ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_common_dialog_confirm).performClick();
        }
        draw(login, "9876");
        assertEquals(activity.getString(R.string.lc_text_morethan_count_hint), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_common_dialog_confirm).performClick();
        awaitPage(LoginByNormalFragment.class);
        assertNull(activity.success);
    }

    @Test
    public void theGestureIsKeptEncryptedAndOneKeptPlainBeforeOpensPasswordLogin() throws Exception {
        setUpGesture(newAccount());
        // The stored gesture_pattern must differ from the drawn points, so the pattern is not kept
        // as plain text.
        assertNotEquals(GESTURE, SPUtils.getInstance().getString("gesture_pattern"));

        // A plain pattern written in its place is not accepted: the next start goes straight to
        // password login without logging in.
        SPUtils.getInstance().put("gesture_pattern", GESTURE);
        nextStart();
        awaitPage(LoginByNormalFragment.class);
        assertNull(activity.success);
    }

    @Test
    public void nextStartLogsInWithTheFingerprintAndReportsAFailedOne() throws Exception {
        Account account = newAccount();
        setUpFingerprint(account);
        loggedIn();
        nextStart();
        FingerprintVerifyFragment login = awaitPage(FingerprintVerifyFragment.class);
        // The failed finger shows the error dialog; tapping the fingerprint image after dismissing
        // it starts a new request.
        fingerprint().authenticationFails();
        assertEquals(activity.getString(R.string.lc_text_auth_error_hint), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_common_dialog_confirm).performClick();

        click(login, R.id.fingerprint_imv);
        fingerprint().authenticationSucceeds();
        assertSame(account, loggedIn());
    }

    @Test
    public void fourFailedFingersOfferTheOtherWay() throws Exception {
        setUpFingerprint(newAccount());
        loggedIn();
        nextStart();
        FingerprintVerifyFragment login = awaitPage(FingerprintVerifyFragment.class);
        // Failures 1 to 3 are dismissed and retried; the fourth shows the too-many-attempts
        // message and leads to password login.
        for (int i = 1; i < 4; i++) {
            fingerprint().authenticationFails();
            ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_common_dialog_confirm).performClick();
            click(login, R.id.fingerprint_imv);
        }
        fingerprint().authenticationFails();
        assertEquals(activity.getString(R.string.lc_text_morethan_count_hint), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_common_dialog_confirm).performClick();
        awaitPage(LoginByNormalFragment.class);
    }

    @Test
    public void aFingerprintStoppedOnPauseAndRestartedStillReportsAFailedOne() throws Exception {
        setUpFingerprint(newAccount());
        loggedIn();
        nextStart();
        FingerprintVerifyFragment login = awaitPage(FingerprintVerifyFragment.class);
        // Keeps the callback of the request that pausing the screen stops, so its late cancel can
        // be delivered after the new request starts.
        FingerprintManager.AuthenticationCallback stopped = ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        controller.pause().resume();
        click(login, R.id.fingerprint_imv);
        // the system answers the stop late, after the restart (the shadow drops a cancelled request without answering)
        stopped.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "Fingerprint operation canceled.");

        fingerprint().authenticationFails();
        // The late cancel must not take over the new request: its failure still brings up the
        // error hint.
        assertTrue(Host.show(activity).contains(activity.getString(R.string.lc_text_auth_error_hint)));
    }

    @Test
    public void otherWayFromGestureLoginOpensSmsOrPasswordPage() throws Exception {
        setUpGesture(newAccount());
        nextStart();
        click(awaitPage(GestureLoginFragment.class), R.id.tv_gustrue_forget);
        click(awaitPage(LoginTypeSelectFragment.class), R.id.btn_login_phone);
        // Page index 1 of the login pager is SMS login and index 0 is ADA with password.
        assertEquals(1, ((ViewPager) view(awaitPage(LoginByNormalFragment.class), R.id.vpList)).getCurrentItem());

        nextStart();
        click(awaitPage(GestureLoginFragment.class), R.id.tv_gustrue_forget);
        click(awaitPage(LoginTypeSelectFragment.class), R.id.btn_login_ada);
        assertEquals(0, ((ViewPager) view(awaitPage(LoginByNormalFragment.class), R.id.vpList)).getCurrentItem());
    }

    @Test
    public void statusFollowsTheBindingAndSwitchingOffUnbindsTheDevice() throws Exception {
        setUpGesture(newAccount());
        // With this card bound on this device the status reads ON.
        assertEquals(BiometricEnum.ON, BiometricManager.GetPasswordFreeLoginStatus());

        BiometricManager.SetPasswordFreeLoginStatus(BiometricEnum.OFF);
        // Switching off unbinds on the server and deletes the local row, both awaited because the
        // unbind request finishes later.
        Host.await(() -> binding() == null);
        Host.await(() -> lockRow() == null);
        assertEquals(BiometricEnum.OFF, BiometricManager.GetPasswordFreeLoginStatus());
    }

    @Test
    public void passwordLoginOnABoundDeviceChecksTheBindingAndSetsUpAgainWhenTheServerHasNone() throws Exception {
        Account account = newAccount();
        setUpGesture(account);
        passwordLoginFromGesturePage(account);
        assertSame(account, loggedIn());
        // A password login on a bound device asks the server whether the binding still exists.
        assertTrue(server.calls.contains("POST " + LoginApi.URL_BIND_SEARCH));

        // With no binding left on the server, the next password login deletes the local lock row
        // and opens gesture setup again.
        server.equipment.clear();
        passwordLoginFromGesturePage(account);
        GestureSetupFragment setup = awaitPage(GestureSetupFragment.class);
        assertNull(lockRow());
        draw(setup, GESTURE);
        draw(setup, GESTURE);
        assertSame(account, loggedIn());
        assertEquals(account.ada, binding().get("ada"));
    }

    @Test
    public void gestureLoginRefusedByTheServerLeadsToPasswordLoginAndForgetsTheLock() throws Exception {
        setUpGesture(newAccount());
        // The server no longer knows the device, so it refuses the gesture login even though the
        // pattern is right.
        server.equipment.clear();
        nextStart();
        draw(awaitPage(GestureLoginFragment.class), GESTURE);
        Host.await(() -> Host.show(activity).contains(activity.getString(R.string.lc_text_no_pwd_login_fail)));
        // Confirming the failure dialog opens password login and leaves no lock row and no
        // successful login.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_common_dialog_confirm_one).performClick();

        awaitPage(LoginByNormalFragment.class);
        assertNull(lockRow());
        assertNull(activity.success);
    }

    @Test
    public void statusIsHiddenForAnotherCardAndItsSwitchLeavesTheBindingAlone() throws Exception {
        Account owner = newAccount();
        setUpGesture(owner);
        passwordLoginFromGesturePage(newAccount());
        loggedIn();
        // The device is bound to another card, so the logged-in card gets HIDE and not ON or OFF.
        assertEquals(BiometricEnum.HIDE, BiometricManager.GetPasswordFreeLoginStatus());

        BiometricManager.SetPasswordFreeLoginStatus(BiometricEnum.OFF);
        // Switching off for the other card must leave the owner's server binding and local row as
        // they were.
        assertEquals(owner.ada, binding().get("ada"));
        assertTrue(lockRow().isHasBind());
    }

    /** The host opens its login screen again: it now shows the password-free page, which asks no token of its own. */
    private void nextStart() throws Exception {
        close();
        // Removed so the wait below sees the token this new screen fetches and not the one left by
        // the last screen.
        SPUtils.getInstance().remove("access_token");
        // Built without an intent, as the host starts it, so the screen chooses its first page
        // from the local binding.
        controller = Robolectric.buildActivity(Start.HostLoginActivity.class).setup();
        activity = controller.get();
        Host.await(() -> !SPUtils.getInstance().getString("access_token").isEmpty());
    }

    /** The next start, then "switch account" on the gesture page and a password login there. */
    private void passwordLoginFromGesturePage(Account account) throws Exception {
        nextStart();
        click(awaitPage(GestureLoginFragment.class), R.id.tv_login_switch);
        awaitPage(LoginByNormalFragment.class);
        loginWithPassword(account.ada);
    }

    /** Logs in with the password and draws the gesture twice on the setup page that follows. */
    private void setUpGesture(Account account) throws Exception {
        open();
        loginWithPassword(account.ada);
        GestureSetupFragment setup = awaitPage(GestureSetupFragment.class);
        draw(setup, GESTURE);
        draw(setup, GESTURE);
        loggedIn();
    }

    /** A device with an enrolled finger and a screen lock: logs in with the password and lays the finger on. */
    private void setUpFingerprint(Account account) throws Exception {
        // Fingerprint setup needs a secure screen lock, detected hardware and an enrolled finger;
        // without them the same login reaches GestureSetupFragment, as the gesture tests show.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        fingerprint().setIsHardwareDetected(true);
        fingerprint().setHasEnrolledFingerprints(true);
        open();
        loginWithPassword(account.ada);
        click(awaitPage(FingerprintSetupFragment.class), R.id.fingerprint_imv);
        // Answers the request started by tapping the fingerprint image, which binds the device as
        // fingerprint and lets the login finish.
        fingerprint().authenticationSucceeds();
    }

    /**
     * The shadow of the app's FingerprintManager, whose authenticationSucceeds and
     * authenticationFails answer the pending request.
     */
    private static ShadowFingerprintManager fingerprint() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    /**
     * Returns the first lock row, or null when none is stored; the tests expect at most one.
     */
    private static DbLockInfo lockRow() {
        List<DbLockInfo> rows = SQLUtil.createDB().findAll(DbLockInfo.class);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The server's binding for this device, with keys such as type and ada, or null when it has
     * none.
     */
    private Map<String, String> binding() {
        return server.equipment.get(HttpService.GetEquipmentID());
    }

    /**
     * The message of the newest dialog, where auth errors and the too-many-attempts message
     * appear.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_common_dialog_content)).getText().toString();
    }

    /** Draws a pattern of points '1'..'9' (row by row) on the page's lock pattern, after its 300 ms pause. */
    private static void draw(Fragment page, String points) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LockPatternView view = view(page, R.id.lock_pattern);
        // Each cell is a third of the view, and each touch lands in a cell's centre.
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < points.length(); i++) {
            // Digit d maps to n = d - 1, column n % 3 and row n / 3; for 5, n = 4 gives column 1
            // and row 1, so the touch is at (1.5w, 1.5h).
            int n = points.charAt(i) - '1';
            x = (n % 3 + 0.5f) * w;
            y = (n / 3 + 0.5f) * h;
            // The first point is ACTION_DOWN and the rest are ACTION_MOVE, so the view joins them
            // into one stroke.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifting at the last point ends the stroke and hands the pattern to the page.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Runs what the page posted to the main looper in response, such as error text, dialogs or
        // the next page.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
