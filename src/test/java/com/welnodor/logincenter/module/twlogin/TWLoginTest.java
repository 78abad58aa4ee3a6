/*
 * Drives TWLoginActivity under Robolectric against the LoginCenterServer returned by Host.start,
 * through password, phone, SMS-code, remembered-account, password-change, house-selection,
 * web-page and error flows. setUp creates a new account for each test, and open() builds the
 * activity and waits until it has stored an access token. The tests reach the card-number fragment
 * and the phone fragment through ada() and phone(), fill fields with type(), and press buttons
 * with click(), which idles the main looper so that posted work runs. Asynchronous outcomes are
 * awaited with Host.await. A successful login is checked by assertLoggedInAs, which reads the
 * activity's result intent and maps the returned JWT back to an account on the server.
 */
package com.welnodor.logincenter.module.twlogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnodor.logincenter.Host;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.module.webview.LoginWebActivity;
import com.welnodor.logincenter.utils.CommonStringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.LoginCenterServer;
import standin.LoginCenterServer.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TWLoginTest {
    /**
     * Static, so it keeps counting across tests in this JVM. setUp bumps it before each test so
     * every account gets a new card number and phone number: 10001 gives card 7110001 and phone
     * 0900100011.
     */
    private static int next = 10000;
    private LoginCenterServer server;
    private Account account;
    private TWLoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // The recorded calls are cleared so that a check on server.calls only sees requests made
        // by this test.
        server = Host.start();
        server.calls.clear();
        // AppModule is a shared singleton, so the house-selection flag that one test turns on is
        // switched off again before the next test.
        AppModule.getInstance().enableSelectHouse = false;
        next++;
        account = server.addAccount("71" + next, "0900" + next + "1", "tw12345", "林小明");
    }

    // ---- jobs

    @Test
    public void adaAndPasswordLogInOnlyWithAgreementAndFiveCharacters() throws Exception {
        open();
        type(ada(R.id.user_phone_num_edt), account.ada);
        type(ada(R.id.user_password_edt), "tw12345");
        // Both fields are filled, but the agreement box is still unchecked, so the login button
        // stays disabled.
        assertFalse(ada(R.id.btn_login).isEnabled());
        ada(R.id.xieyi_cb).performClick();
        type(ada(R.id.user_password_edt), "tw12");
        // A four-character password is refused on the device: the password error shows at once,
        // and the adaPassword POST never reaches the server.
        click(ada(R.id.btn_login));
        assertEquals(getString(R.string.text_tw_password_err), this.<TextView>ada(R.id.tv_error_view).getText().toString());
        assertFalse(server.calls.contains("POST api/login/adaPassword"));

        type(ada(R.id.user_password_edt), "tw12345");
        click(ada(R.id.btn_login));
        // Card number plus password reports login type 2. Phone plus password gives type 1, and an
        // SMS code gives type 3.
        assertLoggedInAs(account, 2);
    }

    @Test
    public void phoneAndPasswordLogIn() throws Exception {
        open();
        // The phone number goes into the same field that holds the card number.
        login(account.phone, "tw12345");
        assertLoggedInAs(account, 1);
    }

    @Test
    public void smsCodeLogsIn() throws Exception {
        open();
        // The SMS fragment is already attached but not shown until btn_change_login switches to
        // it.
        assertFalse(phone(R.id.btn_login).isShown());
        click(ada(R.id.btn_change_login));
        type(phone(R.id.user_phone_num_edt), account.phone);
        click(phone(R.id.btn_get_sms_code));
        // Waits for the code-sent notice before reading the code the server issued for this phone.
        Host.await(() -> Host.show(activity).contains(getString(R.string.text_auth_code_sent)));
        type(phone(R.id.sms_code_edt), server.smsCode(account.phone));
        click(phone(R.id.btn_login));
        assertLoggedInAs(account, 3);
    }

    @Test
    public void wrongPasswordAndUnactivatedAccountShowTheirErrors() throws Exception {
        open();
        // A wrong password shows the password error. After the account is marked inactive on the
        // server, the right password shows the unactivated error instead, and neither answer
        // closes the activity.
        login(account.ada, "wrong1");
        Host.await(() -> Host.show(activity).contains(getString(R.string.text_tw_password_err)));

        account.active = false;
        login(account.ada, "tw12345");
        Host.await(() -> Host.show(activity).contains(getString(R.string.text_tw_ada_unactivated)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rememberedAccountIsOfferedOnceAndFillsTheField() throws Exception {
        // Two successful card logins, each on a newly built activity.
        for (int i = 0; i < 2; i++) {
            open();
            login(account.ada, "tw12345");
            assertLoggedInAs(account, 2);
        }
        // The third activity prefills the card-number field from the earlier logins.
        open();
        EditText field = ada(R.id.user_phone_num_edt);
        assertEquals(account.ada, field.getText().toString());

        // Typing "7", which the card number starts with, shows the suggestion list with a single
        // entry, even though the same card logged in twice.
        type(field, "7");
        RecyclerView list = ada(R.id.user_count_rc_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        // Measuring and laying out the RecyclerView creates its item views. Without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 500, 500);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(account.ada, field.getText().toString());
    }

    @Test
    public void mustChangeOpensThePasswordPageAndExpiredAsksFirst() throws Exception {
        // With "must", the login opens the modifyPassword page. Its token is the second
        // space-separated field of the account's latest history entry.
        account.passwordState = "must";
        open();
        login(account.ada, "tw12345");
        Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String url = shadowOf(activity).getNextStartedActivity().getStringExtra("open_url");
        assertEquals(CommonStringUtil.BASE_URL + "alc/logincenter/modifyPassword?channelId=standin-channel&token="
                + account.history.get(account.history.size() - 1).split(" ")[1], url);

        // With "expired", a dialog asks first. Its cancel button lets the login finish as a normal
        // card login.
        account.passwordState = "expired";
        open();
        login(account.ada, "tw12345");
        Host.await(() -> Host.show(activity).contains(getString(R.string.lc_tw_text_password_change_centent)));
        Button later = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_common_dialog_cancel);
        assertEquals(getString(R.string.lc_tw_text_password_change_button_cancel), later.getText().toString());
        click(later);
        assertLoggedInAs(account, 2);
    }

    @Test
    public void spouseCardChosenInSelectHouseLogsIn() throws Exception {
        // With house selection on, the card login starts an activity for a result instead of
        // finishing. That intent is then replayed into a real TWSelectHouseActivity.
        AppModule.getInstance().enableSelectHouse = true;
        Account spouse = server.addAccount("72" + next, "0911" + next + "1", "tw67890", "林美麗");
        // The spouse is linked to the main account and is not the master card.
        spouse.master = false;
        account.spouse = spouse;
        open();
        login(account.ada, "tw12345");
        Host.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();

        TWSelectHouseActivity house = Robolectric.buildActivity(TWSelectHouseActivity.class, started.intent).setup().get();
        // The spouse's name is listed with its middle character masked.
        assertTrue(Host.show(house).contains("林*麗"));
        house.findViewById(R.id.select_house_spouse_rb).performClick();
        click(house.findViewById(R.id.btn_next));
        assertEquals(Activity.RESULT_OK, shadowOf(house).getResultCode());

        // The result is handed back by hand, and the login then completes as the spouse, not as
        // the card that was typed.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(house).getResultIntent());
        assertLoggedInAs(spouse, 2);
    }

    @Test
    public void forgotPasswordRetrieveAdaAndPrivacyOpenTheirPages() throws Exception {
        open();
        click(ada(R.id.tv_forget_paddword));
        Intent forget = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonStringUtil.BASE_URL + "alc/logincenter/forgetPassword?channelId=standin-channel",
                forget.getStringExtra("open_url"));
        LoginWebActivity web = Robolectric.buildActivity(LoginWebActivity.class, forget).setup().get();
        // A card number returned from the forgot-password page fills the card-number field once
        // the result is passed back.
        web.onResult(account.ada, "", "");
        shadowOf(activity).receiveResult(forget, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertEquals(account.ada, this.<EditText>ada(R.id.user_phone_num_edt).getText().toString());

        click(ada(R.id.tv_login_content));
        Intent retrieve = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonStringUtil.BASE_URL + "alc/logincenter/retrieveAda?channelId=standin-channel",
                retrieve.getStringExtra("open_url"));
        // a phone answered: the SMS page shows it
        web = Robolectric.buildActivity(LoginWebActivity.class, retrieve).setup().get();
        web.onResult("", account.phone, "");
        shadowOf(activity).receiveResult(retrieve, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        // Idles the main looper so that any work posted while handling the result has run before
        // the SMS page is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(phone(R.id.user_phone_num_edt).isShown());
        assertEquals(account.phone, this.<EditText>phone(R.id.user_phone_num_edt).getText().toString());
        // Switches back to the card-number page before its privacy link is used.
        click(phone(R.id.btn_change_login));

        // The privacy policy is a clickable span inside the text, not a separate view.
        clickSpan(ada(R.id.tv_private_policy));
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginWebActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(CommonStringUtil.RELEASE_URL_LOGIN_PRIVATE, privacy.getStringExtra("open_url"));
    }

    @Test
    public void lateRenewalOpensTheRenewalPageWithTheSsoToken() throws Exception {
        // A renewal-due answer shows the late-renewal message. Its link must carry the SSO token
        // the server last issued to that card.
        account.blocked = LoginCenterErrcodeEnum.ADA_TIME_OUT_LESS_3_MONTH;
        open();
        login(account.ada, "tw12345");
        renewalLinkOpensThePageOf(ada(R.id.tv_error_view), account);

        // the SMS page's message links to the renewal page of the card in its answer
        Account other = server.addAccount("73" + next, "0922" + next + "1", "tw24680", "陳小華");
        other.blocked = LoginCenterErrcodeEnum.ADA_TIME_OUT_LESS_3_MONTH;
        click(ada(R.id.btn_change_login));
        type(phone(R.id.user_phone_num_edt), other.phone);
        click(phone(R.id.btn_get_sms_code));
        // Waits until the server has issued a code, rather than for the on-screen notice.
        Host.await(() -> server.smsCode(other.phone) != null);
        type(phone(R.id.sms_code_edt), server.smsCode(other.phone));
        click(phone(R.id.btn_login));
        renewalLinkOpensThePageOf(phone(R.id.tv_error_view), other);
    }

    // ---- rules and error paths

    @Test
    public void smsPageRefreshesAnExpiredTokenAndShowsCodeErrors() throws Exception {
        open();
        click(ada(R.id.btn_change_login));
        type(phone(R.id.user_phone_num_edt), "0812345678");
        click(phone(R.id.btn_get_sms_code));
        // This number is refused on the spot: the account error is read at once, without any
        // await.
        assertEquals(getString(R.string.text_tw_erro_account), this.<TextView>phone(R.id.tv_error_view).getText().toString());

        // With the access tokens expired, requesting a code still has to work, so the page must
        // obtain a new token.
        server.expireAccessTokens();
        type(phone(R.id.user_phone_num_edt), account.phone);
        click(phone(R.id.btn_get_sms_code));
        Host.await(() -> server.smsCode(account.phone) != null);
        // A code with an extra leading "x" is refused with the SMS code error. After the tokens
        // expire again, the right code logs in with type 3.
        type(phone(R.id.sms_code_edt), "x" + server.smsCode(account.phone));
        click(phone(R.id.btn_login));
        Host.await(() -> Host.show(activity).contains(getString(R.string.text_tw_sms_code_err)));

        server.expireAccessTokens();
        type(phone(R.id.sms_code_edt), server.smsCode(account.phone));
        click(phone(R.id.btn_login));
        assertLoggedInAs(account, 3);
    }

    @Test
    public void cardNotBoundAnswersLeaveTheLoginScreenOpen() throws Exception {
        open();
        SPUtils.getInstance().put(account.ada, true);// the bind reminder turned off for this card
        // Each not-bound answer is tried in turn. The test waits for the latest dialog, the
        // loading one, to close, then checks that the activity is still open.
        for (LoginCenterErrcodeEnum code : new LoginCenterErrcodeEnum[]{LoginCenterErrcodeEnum.ADA_NOT_BIND,
                LoginCenterErrcodeEnum.ADA_MASTER_NOT_BIND, LoginCenterErrcodeEnum.ADA_ALL_NOT_BIND}) {
            account.blocked = code;
            login(account.ada, "tw12345");
            Dialog loading = ShadowDialog.getLatestDialog();
            Host.await(() -> !loading.isShowing());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void adaPageRefreshesAnExpiredTokenOnce() throws Exception {
        open();
        // Tokens are expired after open() has stored one, so the card login must refresh the token
        // before it succeeds.
        server.expireAccessTokens();
        login(account.ada, "tw12345");
        assertLoggedInAs(account, 2);
    }

    // ---- helpers

    private void open() throws Exception {
        // Removing the stored token and then waiting for it to come back means open() returns only
        // after the new activity has fetched its own token.
        SPUtils.getInstance().remove("access_token");
        activity = Robolectric.buildActivity(TWLoginActivity.class).setup().get();
        Host.await(() -> !SPUtils.getInstance().getString("access_token").isEmpty());
    }

    private void login(String user, String password) {
        type(ada(R.id.user_phone_num_edt), user);
        type(ada(R.id.user_password_edt), password);
        // Clicks the box only when it is unchecked, because performClick toggles it and a second
        // click would uncheck it.
        if (!this.<android.widget.CheckBox>ada(R.id.xieyi_cb).isChecked()) {
            ada(R.id.xieyi_cb).performClick();
        }
        click(ada(R.id.btn_login));
    }

    private void assertLoggedInAs(Account who, int loginType) throws Exception {
        // Waits for finish, then expects RESULT_OK, errcode "0" in login_result_data, the given
        // loginType, and a jwtToken that the server maps to the expected account.
        Host.await(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject result = JsonParser.parseString(shadowOf(activity).getResultIntent()
                .getStringExtra("login_result_data")).getAsJsonObject();
        assertEquals("0", result.get("errcode").getAsString());
        JsonObject data = result.getAsJsonObject("result");
        assertEquals(loginType, data.get("loginType").getAsInt());
        assertEquals(who, server.accountOfJwt(data.get("jwtToken").getAsString()));
    }

    private <T extends View> T ada(int id) {
        return in(TWLoginByAdaFragment.class).getView().findViewById(id);
    }

    private <T extends View> T phone(int id) {
        return in(TWLoginByPhoneFragment.class).getView().findViewById(id);
    }

    /**
     * Returns the first attached fragment of the given class. A hidden fragment is still found,
     * which is how phone() works before the SMS page is shown. A missing fragment fails the test
     * with the class name.
     */
    private Fragment in(Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * Sets the text directly: text watchers run, but no key events are sent.
     */
    private static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /** Clicks as a finger would: only a shown, enabled view. */
    private static void click(View view) {
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        // Runs the tasks the click posted to the main looper before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the link of the late-renewal message: the renewal page opens with the SSO token the server gave the card. */
    private void renewalLinkOpensThePageOf(TextView message, Account who) throws Exception {
        Host.await(() -> Host.show(activity).contains(getString(R.string.text_tw_ada_time_out_content)));
        clickSpan(message);
        Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent renewal = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, renewal.getAction());
        // Same token rule as the must-change case: the second space-separated field of the latest
        // history entry.
        String token = who.history.get(who.history.size() - 1).split(" ")[1];
        // Only the prefix is compared; nothing after the trailing "&" is checked.
        assertTrue(renewal.getDataString().startsWith("https://www.shop.example/SSOAccess.aspx?ada="
                + who.ada + "&token=" + token + "&"));
    }

    private static void clickSpan(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        // Clicks the first ClickableSpan; if the text has none, the array access throws and the
        // test fails.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String getString(int id) {
        // Resolves through the current activity, so it only works after open().
        return activity.getString(id);
    }
}
