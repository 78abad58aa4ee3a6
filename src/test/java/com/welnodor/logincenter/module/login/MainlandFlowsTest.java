/*
 * Drives the mainland login screen through flows beyond a plain login. Each test opens the host
 * activity with the LoginScreen helpers against LoginCenterServer and judges the outcome by the
 * Account that the JWT handed to the host names. Household tests build a master card with a
 * non-master spouse and pick the spouse on SelectHouseFragment. Bind and forgot tests catch the
 * page started for a result and feed its answer back with pageAnswers or a cancelled result.
 * Server behaviour is steered per test by changing Account fields or overriding a route with
 * server.on, and AppModule flags such as useWechat and showCloseButton are set after freshInstall
 * has reset them and before open().
 */
package com.welnodor.logincenter.module.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.welnodor.logincenter.Host;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.Start;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.module.login.fragment.ForgetFragment;
import com.welnodor.logincenter.module.login.fragment.LoginByNormalFragment;
import com.welnodor.logincenter.module.login.fragment.SelectHouseFragment;
import com.welnodor.logincenter.module.webview.LoginWebActivity;
import com.welnodor.logincenter.net.LoginAcclApi;
import com.welnodor.logincenter.utils.CommonStringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import standin.LoginCenterServer.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mainland login screen's household choice, bind page, forgot pages, WeChat login, registration, links and close
 * button, from the host's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainlandFlowsTest extends LoginScreen {

    /**
     * Builds a two-card household: the returned master links to a second account marked non-master
     * and renamed, so a login with the master's card reaches the household page that chooseSpouse
     * expects.
     */
    private Account household() {
        Account master = newAccount();
        master.spouse = newAccount();
        master.spouse.master = false;
        master.spouse.name = "李四";
        return master;
    }

    /**
     * Waits for the household page and checks that the spouse option shows the surname followed by
     * an asterisk (李四 becomes 李*). It then selects that option and presses Next, so the login
     * continues with the spouse's card.
     */
    private void chooseSpouse() throws Exception {
        SelectHouseFragment house = awaitPage(SelectHouseFragment.class);
        assertEquals("李*", text(house, R.id.select_house_spouse_rb));
        click(house, R.id.select_house_spouse_rb);
        click(house, R.id.btn_next);
    }

    /**
     * The master's credentials are typed, yet the JWT handed to the host must name the spouse, so
     * the choice made on the household page decides the card.
     */
    @Test
    public void householdPageContinuesWithTheChosenCard() throws Exception {
        Account master = household();
        open();
        loginWithPassword(master.ada);
        chooseSpouse();

        assertSame(master.spouse, loggedIn());
    }

    @Test
    public void unboundPhoneOpensBindPageWhoseResultContinuesTheLogin() throws Exception {
        Account account = newAccount();
        account.phoneBound = false;
        open();
        loginWithPassword(account.ada);
        // The bind page is started for a result, so the shadow is polled until it is queued; the
        // get call below then takes it off the queue.
        Host.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult bind = shadowOf(activity).getNextStartedActivityForResult();
        Uri url = Uri.parse(bind.intent.getStringExtra("open_url"));
        // The query is cleared so that only the base URL and path are compared; the ssoToken
        // parameter is checked on its own next.
        assertEquals(CommonStringUtil.BASE_URL + "alc/bindphone/binding", url.buildUpon().clearQuery().toString());
        // The ssoToken must be a ticket that server.tickets maps back to this very account.
        assertSame(account, server.tickets.get(url.getQueryParameter("ssoToken")));
        // backing out of the page frees the screen for another login
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A RESULT_CANCELED answer with no data stands for the user leaving the bind page.
        shadowOf(activity).receiveResult(bind.intent, Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A second login must reach the bind page again, which shows the cancel left nothing
        // behind that blocks a new attempt.
        loginWithPassword(account.ada);
        Host.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        bind = shadowOf(activity).getNextStartedActivityForResult();

        account.phoneBound = true;//what the page does on the server
        // An answer whose three values are all null still lets the screen go on, and the finished
        // login must name this account.
        pageAnswers(bind, null, null, null);
        assertSame(account, loggedIn());

        // the same for a card chosen on the household page
        Account master = household();
        master.spouse.phoneBound = false;
        // open() closes the previous controller first, so this household case runs on a new
        // screen.
        open();
        loginWithPassword(master.ada);
        chooseSpouse();
        Host.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Here the cancel goes straight to the queued intent, and the dialog must close just as it
        // did for the direct login.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Each forgot page answers with one value: the password page hands back an ada that lands in
     * the password tab's account field, and the account page hands back a phone that lands in the
     * SMS tab's field.
     */
    @Test
    public void forgotPasswordAndAccountPagesFillTheFieldTheyAnswer() throws Exception {
        Account account = newAccount();
        open();
        click(ada(), R.id.tv_forget_paddword);
        click(awaitPage(ForgetFragment.class), R.id.btn_forget_password);
        // Nothing waits here, so the page must already be queued by the time the click returns.
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        // The URL is compared whole, query included, so both the redirectUrl and the channelId
        // parameters are pinned.
        assertEquals(CommonStringUtil.BASE_URL + "alc/forget/passwordByCode?redirectUrl=setAcountNum&channelId=standin-channel",
                page.intent.getStringExtra("open_url"));
        pageAnswers(page, account.ada, null, null);
        assertEquals(account.ada, text(ada(), R.id.user_phone_num_edt));

        click(phone(), R.id.tv_forget_paddword);
        click(awaitPage(ForgetFragment.class), R.id.btn_forget_account);
        page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CommonStringUtil.BASE_URL + "alc/forget/adaNoByPhoneNum?redirectUrl=setAcountNum&channelId=standin-channel",
                page.intent.getStringExtra("open_url"));
        pageAnswers(page, null, account.phone, null);
        // Spaces are stripped before comparing because the phone field can show the number grouped
        // with spaces.
        assertEquals(account.phone, text(phone(), R.id.user_phone_num_edt).replace(" ", ""));
    }

    /**
     * Prepares a wechat login. It registers an installed package through Robolectric's
     * package-manager shadow, turns on useWechat and sets the union id in HostLoginActivity's
     * static field before open(). It then ticks the agreement and presses the wechat icon. Since
     * open() builds a new screen each time, a test can call this twice.
     */
    private void pressWechat(String unionId) throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        AppModule.getInstance().useWechat = true;
        Start.HostLoginActivity.wechatUnionId = unionId;
        open();
        tick(ada());
        click(fragment(LoginByNormalFragment.class, activity.getSupportFragmentManager()), R.id.iv_wechat_login);
    }

    @Test
    public void boundWechatLogsInAndUnknownOneShowsNotRegisteredHint() throws Exception {
        // A union id bound to an account logs straight in, while an id no account holds only
        // brings up the not-registered hint.
        Account account = newAccount();
        account.unionId = "wx-" + account.ada;
        pressWechat(account.unionId);
        assertSame(account, loggedIn());

        pressWechat("wx-nobody");
        // The hint view is taken once and polled, because the screen changes its visibility only
        // when the server's answer comes back.
        TextView hint = view(fragment(LoginByNormalFragment.class, activity.getSupportFragmentManager()), R.id.tv_login_hint);
        Host.await(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.lc_text_wechat_no_bind_login), hint.getText().toString());
    }

    @Test
    public void wechatLoginAnsweredWithoutLoginInfoShowsServerBusy() throws Exception {
        // The code-info route is overridden to answer with server.both("0", "", null). The screen
        // must then toast the server-busy text, and loginSuccess is never reached.
        server.on(LoginAcclApi.URL_WECHAT_LOGIN_CODE_INFO, req -> server.both("0", "", null));
        pressWechat("wx-" + newAccount().ada);
        Host.await(() -> activity.getString(R.string.text_server_busy_err).equals(toast()));
        assertNull(activity.success);
    }

    @Test
    public void wechatOfTwoCardHouseholdContinuesWithTheChosenCard() throws Exception {
        // A union id bound to a household master still goes through the household page, and the
        // spouse picked there is the card logged in.
        Account master = household();
        master.unionId = "wx-" + master.ada;
        pressWechat(master.unionId);
        chooseSpouse();

        assertSame(master.spouse, loggedIn());
    }

    @Test
    public void unregisteredPhoneIsRegisteredFromTheFourButtonDialogAndLoggedIn() throws Exception {
        // appUserType is set to "up" before the login. With it, an SMS login for a phone that no
        // account holds ends in a dialog whose fourth button registers that phone.
        server.appUserType = "up";
        String phoneNumber = newPhone();
        open();
        loginWithSms(phoneNumber);
        // The wait ends once Host.show(activity) contains the fourth button's label. Pressing that
        // button must both register the phone and finish the login with it.
        Host.await(() -> Host.show(activity).contains(activity.getString(R.string.text_ada_reg_btn_fourth)));
        ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_fourth).performClick();

        assertEquals(phoneNumber, loggedIn().phone);
    }

    @Test
    public void privacyAgreementAndContentLinksOpenTheirPages() throws Exception {
        open();
        TextView policy = view(ada(), R.id.tv_private_policy);
        Spanned text = (Spanned) policy.getText();
        // Every clickable span in the policy text is clicked, then the content link. Exactly the
        // three known URLs must be opened, each in LoginWebActivity, and the set ignores repeats.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(policy);
        }
        click(ada(), R.id.tv_login_content);

        Set<String> opened = new HashSet<>();
        // Drains every started activity; getNextStartedActivity returns null once none is left.
        for (Intent page; (page = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(LoginWebActivity.class.getName(), page.getComponent().getClassName());
            opened.add(page.getStringExtra("open_url"));
        }
        assertEquals(new HashSet<>(Arrays.asList(CommonStringUtil.RELEASE_URL_LOGIN_PRIVATE,
                CommonStringUtil.RELEASE_URL_LOGIN_USER_AGREEMENT, CommonStringUtil.RELEASE_URL_LOGIN_CONTENT)), opened);
    }

    @Test
    public void closeButtonShownWhenSetClosesTheScreen() throws Exception {
        // The flag is set before open(), so the close icon must be visible on the first page, and
        // pressing it must finish the host activity.
        AppModule.getInstance().showCloseButton = true;
        open();
        LoginByNormalFragment page = fragment(LoginByNormalFragment.class, activity.getSupportFragmentManager());
        assertEquals(View.VISIBLE, view(page, R.id.iv_close_view).getVisibility());
        click(page, R.id.iv_close_view);

        assertTrue(activity.isFinishing());
    }
}
