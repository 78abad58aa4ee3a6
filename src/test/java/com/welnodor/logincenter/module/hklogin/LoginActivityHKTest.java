/*
 * Tests drive the Hong Kong login screen end to end against the LoginCenterServer returned by
 * Host.start. Each test registers accounts on that server and opens LoginActivityHK through
 * Robolectric. It then fills and clicks views inside the ADA or phone fragment and reads what the
 * screen produced: its finishing result, an error text, a dialog, a toast or a started web page.
 * The fields server, activity and opened are shared by the helpers. open always closes the earlier
 * screen first, so helpers act on the one live screen. It also waits for the startup access token,
 * so any login click comes after it.
 */
package com.welnodor.logincenter.module.hklogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnodor.logincenter.Host;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.model.DbUserInfo;
import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.model.WeChatBackEvent;
import com.welnodor.logincenter.module.webview.LoginWebActivity;
import com.welnodor.logincenter.utils.AESHelper;
import com.welnodor.logincenter.utils.SQLUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import standin.MainlandRoutes;
import standin.LoginCenterServer;
import standin.LoginCenterServer.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Hong Kong login, from LoginActivityHK against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rHK")
public class LoginActivityHKTest {
    /**
     * Created fresh for every test by setUp, so accounts, sent SMS codes, tickets and the call log
     * never carry over between tests.
     */
    private LoginCenterServer server;
    /**
     * The screen most recently built by open; view, topError, loggedIn and dialogWith all read
     * this one.
     */
    private LoginActivityHK activity;
    /**
     * Controllers of screens still alive, kept so close can take each through its teardown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * The AppModule instance is shared and outlives a test, so WeChat, language switching and the
     * union id are set to known values before each one.
     */
    @Before
    public void setUp() throws Exception {
        server = Host.start();
        AppModule.getInstance().useWechat = true;
        AppModule.getInstance().enableSelectLaguage = true;
        // Clears any union id left behind, so a WeChat login in one test cannot bind or log in an
        // account in the next.
        AppModule.getInstance().unionId = null;
    }

    @After
    public void tearDown() {
        close();
        // Sticky WeChatBackEvents stay held by EventBus after their screen is destroyed and would
        // reach the first screen of the next test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Destroys the screens opened so far, as the system does with finished ones. */
    private void close() {
        for (ActivityController<?> controller : opened) {
            // Follows the system's lifecycle order, so each screen unregisters and releases what
            // it started in onResume and onCreate.
            controller.pause().stop().destroy();
        }
        // Emptied so a later close does not destroy the same controllers a second time.
        opened.clear();
    }

    private LoginActivityHK open(Intent intent) throws Exception {
        // Keeps a single LoginActivityHK alive, so events such as the sticky WeChat result reach
        // only the screen under test.
        close();
        // setup() runs create, start and resume; a null intent is a plain start and the restart
        // intent from the language test is a relaunch.
        ActivityController<LoginActivityHK> controller = Robolectric.buildActivity(LoginActivityHK.class, intent).setup();
        opened.add(controller);
        activity = controller.get();
        // The screen fetches an access token when it starts; waiting here makes each test's login
        // request go out with a token.
        Host.await(() -> !SPUtils.getInstance().getString("access_token").isEmpty());
        return activity;
    }

    /**
     * Both the ADA and phone fragments reuse ids such as user_phone_num_edt and btn_login, so the
     * view is looked up inside the first attached fragment of the given class and not through the
     * activity.
     */
    private View view(Class<?> page, int id) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView().findViewById(id);
            }
        }
        // Fails with the page's class name when no fragment of that class is attached, for example
        // before the phone tab is chosen.
        throw new AssertionError(page.getSimpleName());
    }

    /**
     * Types the ADA (or phone number) and password into the ADA page and taps its login button;
     * the result is read later through loggedIn or topError.
     */
    private void loginByAda(String account, String password) {
        ((EditText) view(LoginByAdaFragmentHK.class, R.id.user_phone_num_edt)).setText(account);
        ((EditText) view(LoginByAdaFragmentHK.class, R.id.user_password_edt)).setText(password);
        view(LoginByAdaFragmentHK.class, R.id.btn_login).performClick();
    }

    /** The account the host's result names (its JWT checked against the stand-in's key), after the login type is checked. */
    private Account loggedIn(int loginType) throws Exception {
        // The screen finishes only after the whole login chain succeeds, so this waits out the
        // network calls.
        Host.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries a JSON string under login_result_data with errcode and a result
        // object holding loginType and jwtToken.
        JsonObject json = JsonParser.parseString(shadowOf(activity).getResultIntent().getStringExtra("login_result_data")).getAsJsonObject();
        assertEquals("0", json.get("errcode").getAsString());
        // The tests expect 1 for a phone number with password, 2 for ADA with password, 3 for an
        // SMS code, 4 for WeChat and 5 for a new registration.
        assertEquals(loginType, json.getAsJsonObject("result").get("loginType").getAsInt());
        String jwt = json.getAsJsonObject("result").get("jwtToken").getAsString();
        // The server maps a JWT back to the account it signed it for; an unknown token gives null
        // and fails the next assertion.
        Account account = server.accountOfJwt(jwt);
        assertNotNull(account);
        return account;
    }

    /**
     * The error text line at the top of the screen, where failed password logins report their
     * reason.
     */
    private String topError() {
        return ((TextView) activity.findViewById(R.id.tv_display_err)).getText().toString();
    }

    /**
     * A loading dialog is usually the latest one first, so this waits until the newest showing
     * dialog is the one that holds the wanted button.
     */
    private Dialog dialogWith(int id) throws Exception {
        Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * rdbtn2 switches to the phone page; the number is typed without area code, and the server
     * keys it with 852 in front, so 61000003 becomes 85261000003.
     */
    private void smsPage(String phone) {
        activity.findViewById(R.id.rdbtn2).performClick();
        ((EditText) view(LoginByPhoneFragmentHK.class, R.id.user_phone_num_edt)).setText(phone);
    }

    /**
     * Requests a code, waits for the server to record it under the full number, types that code
     * and taps login.
     */
    private void smsLogin(String fullPhone) throws Exception {
        view(LoginByPhoneFragmentHK.class, R.id.btn_get_sms_code).performClick();
        Host.await(() -> server.smsCode(fullPhone) != null);
        ((EditText) view(LoginByPhoneFragmentHK.class, R.id.sms_code_edt)).setText(server.smsCode(fullPhone));
        view(LoginByPhoneFragmentHK.class, R.id.btn_login).performClick();
    }

    @Test
    public void adaAndPasswordLogsIn() throws Exception {
        // The test server takes the ADA, the full phone with area code, the password and the
        // holder's name.
        Account account = server.addAccount("7100001", "85261000001", "pw100001", "陳大文");
        open(null);
        loginByAda("7100001", "pw100001");
        assertSame(account, loggedIn(2));
    }

    @Test
    public void phoneWithMacauAreaCodeLogsIn() throws Exception {
        Account account = server.addAccount("7100002", "85366000002", "pw100002", "何家明");
        open(null);
        // Tapping the area code opens a picker fragment; idling the main looper lets its
        // transaction commit so it can be found by the tag select_number.
        view(LoginByAdaFragmentHK.class, R.id.tv_area_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = activity.getSupportFragmentManager().findFragmentByTag("select_number").getView();
        picker.findViewById(R.id.mc_area_rl).performClick();
        picker.findViewById(R.id.select_area_sure).performClick();
        assertEquals("+853", ((TextView) view(LoginByAdaFragmentHK.class, R.id.tv_area_code)).getText().toString());
        // The number is typed into the ADA field with +853 chosen, which the server matches to
        // 85366000002 and reports as login type 1.
        loginByAda("66000002", "pw100002");
        assertSame(account, loggedIn(1));
    }

    @Test
    public void smsCodeLogsIn() throws Exception {
        Account account = server.addAccount("7100003", "85261000003", "pw100003", "張小玲");
        open(null);
        smsPage("61000003");
        // Tapping login before any code was requested must stop on a toast and send nothing to the
        // server.
        view(LoginByPhoneFragmentHK.class, R.id.btn_login).performClick();
        assertEquals(activity.getString(R.string.text_auth_code_empoty), ShadowToast.getTextOfLatestToast());
        assertTrue(!server.smsCodes.containsKey("85261000003"));
        smsLogin("85261000003");
        assertSame(account, loggedIn(3));
    }

    @Test
    public void wrongPasswordAndLockedAccountShowTheErrorText() throws Exception {
        server.addAccount("7100004", "85261000004", "pw100004", "黃志強");
        // The blocked field makes the server answer this account's login with the given error
        // code.
        server.addAccount("7100014", "85261000014", "pw100014", "林美玲").blocked = LoginCenterErrcodeEnum.ACCOUNT_LOCKED;
        open(null);
        loginByAda("7100004", "wrong");
        // Each failure leaves the screen open and replaces the top error text, so the second wait
        // sees the locked-account text and not the password one.
        Host.await(() -> topError().equals(activity.getString(R.string.lc_hk_acount_or_password_error)));
        loginByAda("7100014", "pw100014");
        Host.await(() -> topError().equals(activity.getString(R.string.lc_hk_code_locked)));
        assertTrue(!activity.isFinishing());
        // a card with no bound phone: the bind page opens
        server.addAccount("7100024", "85261000024", "pw100024", "梁家輝").blocked = LoginCenterErrcodeEnum.ADA_NOT_BIND;
        loginByAda("7100024", "pw100024");
        // An ADA_NOT_BIND answer starts the web page for binding a phone for a result, not a
        // finishing result.
        Host.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("open_url").contains("hk/logincenter/bindPhone"));
    }

    @Test
    public void smsLoginOfACardWithoutBoundPhoneLeavesTheScreenOpen() throws Exception {
        // This card logs in by SMS but the server answers ADA_NOT_BIND.
        server.addAccount("7100013", "85261000013", "pw100013", "蔡美華").blocked = LoginCenterErrcodeEnum.ADA_NOT_BIND;
        open(null);
        smsPage("61000013");
        view(LoginByPhoneFragmentHK.class, R.id.btn_get_sms_code).performClick();
        // The loading dialog shown for the code request is kept, so the same object can be checked
        // again after login is tapped.
        Dialog loading = ShadowDialog.getLatestDialog();
        Host.await(() -> !loading.isShowing());
        ((EditText) view(LoginByPhoneFragmentHK.class, R.id.sms_code_edt)).setText(server.smsCode("85261000013"));
        view(LoginByPhoneFragmentHK.class, R.id.btn_login).performClick();
        // Login reuses that dialog; after it hides, the screen must still be open because no
        // result was sent.
        assertTrue(loading.isShowing());
        Host.await(() -> !loading.isShowing());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void weChatBindsThenLogsIn() throws Exception {
        Account account = server.addAccount("7100005", "85261000005", "pw100005", "周子健");
        open(null);
        // The sticky event delivers a WeChat code whose union is not yet bound to any card, so the
        // screen asks for an ADA login instead.
        EventBus.getDefault().postSticky(new WeChatBackEvent(MainlandRoutes.wechatCode("union-5")));
        Host.await(() -> activity.findViewById(R.id.top_err_hint).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.lc_text_wechat_no_bind_login),
                ((TextView) activity.findViewById(R.id.tv_login_hint)).getText().toString());
        // The ADA login that follows binds the pending union id to this account, as the union
        // check below shows.
        loginByAda("7100005", "pw100005");
        assertSame(account, loggedIn(2));
        assertEquals("union-5", account.unionId);

        // next time the bound WeChat logs in; the code already used is not sent again
        long codeCalls = server.calls.stream().filter(c -> c.endsWith("accl/wechat/codeInfo")).count();
        open(null);
        EventBus.getDefault().postSticky(new WeChatBackEvent(MainlandRoutes.wechatCode("union-5")));
        // With the union now bound, the fresh code alone logs in, as login type 4.
        assertSame(account, loggedIn(4));
        assertEquals(codeCalls + 1, server.calls.stream().filter(c -> c.endsWith("accl/wechat/codeInfo")).count());

        // a bound WeChat whose card has no phone: the bind page gets the card's ticket; backing out frees the screen
        Account unbound = server.addAccount("7100015", "85261000015", "pw100015", "許家樂");
        unbound.unionId = "union-15";
        unbound.phoneBound = false;
        open(null);
        EventBus.getDefault().postSticky(new WeChatBackEvent(MainlandRoutes.wechatCode("union-15")));
        Host.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult bind = shadowOf(activity).getNextStartedActivityForResult();
        Uri url = Uri.parse(bind.intent.getStringExtra("open_url"));
        // The bind page's ssoToken must be the ticket the server issued for this card, and
        // isNeedBindWechat is N because WeChat is already bound.
        assertSame(unbound, server.tickets.get(url.getQueryParameter("ssoToken")));
        assertEquals("N", url.getQueryParameter("isNeedBindWechat"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Cancelling the bind page must hide the loading dialog, which stayed up while the page
        // was open.
        shadowOf(activity).receiveResult(bind.intent, Activity.RESULT_CANCELED, null);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void spouseChosenInSelectHouse() throws Exception {
        Account master = server.addAccount("7100006", "85261000006", "pw100006", "李小明");
        // A spouse card shares the master's ADA, so the login must ask which card to use.
        master.spouse = new Account();
        master.spouse.ada = master.ada;
        master.spouse.name = "王美麗";
        master.spouse.master = false;
        open(null);
        loginByAda("7100006", "pw100006");
        Host.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult select = shadowOf(activity).getNextStartedActivityForResult();
        // The house choice comes back to onActivityResult under OPEN_SELECT_TAG, so the request
        // code is checked before the result is fed back.
        assertEquals(LoginActivityHK.OPEN_SELECT_TAG, select.requestCode);
        SelectHouseActivityHK house = Robolectric.buildActivity(SelectHouseActivityHK.class, select.intent).setup().get();
        RadioButton spouse = house.findViewById(R.id.select_house_spouse_rb);
        // The name is masked to its first and last characters: 王美麗 shows as 王*麗.
        assertEquals("王*麗", spouse.getText().toString());
        spouse.performClick();
        house.findViewById(R.id.btn_next).performClick();
        // Robolectric does not link the two activities, so the choice screen's result is handed to
        // the login screen by hand.
        shadowOf(activity).receiveResult(select.intent, shadowOf(house).getResultCode(), shadowOf(house).getResultIntent());
        loggedIn(2);
        String jwt = JsonParser.parseString(shadowOf(activity).getResultIntent().getStringExtra("login_result_data"))
                .getAsJsonObject().getAsJsonObject("result").get("jwtToken").getAsString();
        // The JWT payload is its second dot-separated, base64url part; finding the spouse's name
        // there shows the token was issued for the chosen card.
        assertTrue(new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]), StandardCharsets.UTF_8).contains("王美麗"));

        // a chosen card with no bound phone: the bind page gets that card's ticket
        master.spouse.phoneBound = false;
        open(null);
        loginByAda("7100006", "pw100006");
        Host.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        house = Robolectric.buildActivity(SelectHouseActivityHK.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        house.findViewById(R.id.select_house_spouse_rb).performClick();
        house.findViewById(R.id.btn_next).performClick();
        // With no phone bound, the choice screen itself starts the bind page, and its ticket must
        // belong to the spouse card.
        Uri url = Uri.parse(shadowOf(house).getNextStartedActivityForResult().intent.getStringExtra("open_url"));
        assertSame(master.spouse, server.tickets.get(url.getQueryParameter("ssoToken")));
    }

    @Test
    public void forgotAccountFillsTheReturnedAda() throws Exception {
        open(null);
        view(LoginByAdaFragmentHK.class, R.id.tv_forget_paddword).performClick();
        // Idling lets the forgot-password choice appear before its forget-account button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_forget_account).performClick();
        ShadowActivity.IntentForResult web = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(web.intent.getStringExtra("open_url").contains("alc/forget/adaNoByPhoneNum"));
        LoginWebActivity page = Robolectric.buildActivity(LoginWebActivity.class, web.intent).setup().get();
        // The web page reports the found ADA as if its script returned it; its result is then
        // handed back to the login screen by hand.
        page.onResult("7100007", null, null);
        shadowOf(activity).receiveResult(web.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("7100007", ((EditText) view(LoginByAdaFragmentHK.class, R.id.user_phone_num_edt)).getText().toString());
    }

    @Test
    public void languageSwitchRestartsInEnglish() throws Exception {
        // The zh-rHK qualifier makes the screen start in Traditional Chinese, so the switch offers
        // English.
        LoginActivityHK first = open(null);
        TextView language = first.findViewById(R.id.select_language_tv);
        assertEquals("English", language.getText().toString());
        language.performClick();
        assertTrue(first.isFinishing());
        Intent restart = shadowOf(first).getNextStartedActivity();
        // FORWARD_RESULT lets the relaunched screen send its login result to the original caller.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        open(restart);
        assertEquals("繁體中文", ((TextView) activity.findViewById(R.id.select_language_tv)).getText().toString());
        assertEquals("Log in", ((TextView) view(LoginByAdaFragmentHK.class, R.id.btn_login)).getText().toString());
    }

    @Test
    public void remindLaterSavesTheRemindTime() throws Exception {
        Account account = server.addAccount("7100009", "85261000009", "pw100009", "吳家豪");
        // An account without a bound phone triggers a reminder dialog after a successful password
        // login.
        account.phoneBound = false;
        open(null);
        loginByAda("7100009", "pw100009");
        Dialog reminder = dialogWith(R.id.id_btn_common_dialog_cancel);
        assertEquals(activity.getString(R.string.lc_hk_bind_phone_later),
                ((TextView) reminder.findViewById(R.id.id_btn_common_dialog_cancel)).getText().toString());
        reminder.findViewById(R.id.id_btn_common_dialog_cancel).performClick();
        assertSame(account, loggedIn(2));
        // The remind time reaches the server in its own request, which may arrive after the screen
        // finishes, so it is awaited.
        Host.await(() -> account.history.stream().anyMatch(h -> h.startsWith("remindTime")));
    }

    @Test
    public void unregisteredPhoneIsRegistered() throws Exception {
        open(null);
        smsPage("69000010");
        smsLogin("85269000010");
        // For a number with no account, the login ends in a dialog whose fourth button registers
        // it.
        dialogWith(R.id.id_btn_fourth).findViewById(R.id.id_btn_fourth).performClick();
        Account registered = loggedIn(5);
        // The new account keeps the number without its area code.
        assertEquals("69000010", registered.phone);
        // the next SMS login finds the new account
        open(null);
        smsPage("69000010");
        smsLogin("85269000010");
        assertSame(registered, loggedIn(3));
    }

    @Test
    public void expiredAccessTokenIsRenewedAndTheLoginGoesOn() throws Exception {
        Account account = server.addAccount("7100011", "85261000011", "pw100011", "鄭文傑");
        open(null);
        // Expiring tokens after open makes the token fetched at start invalid, so the login only
        // succeeds if the screen renews it and retries.
        server.expireAccessTokens();
        loginByAda("7100011", "pw100011");
        assertSame(account, loggedIn(2));
    }

    @Test
    public void rememberedAccountIsKeptOnce() throws Exception {
        server.addAccount("7100012", "85261000012", "pw100012", "馮嘉欣");
        for (int i = 0; i < 2; i++) {
            open(null);
            loginByAda("7100012", "pw100012");
            loggedIn(2);
        }
        // The stored userName is the AES-encrypted ADA, so the query matches on the encrypted
        // form; two logins must leave one row.
        assertEquals(1, SQLUtil.createDB().findAllByWhere(DbUserInfo.class, "userName='" + AESHelper.Encrypt("7100012") + "'").size());
    }
}
