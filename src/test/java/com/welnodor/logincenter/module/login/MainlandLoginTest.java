/*
 * Checks the mainland login screen's password and SMS logins against LoginCenterServer, judging
 * each success by the Account that the JWT passed to the host names. Failure cases either override
 * a server route with server.on or change Account fields such as password and blocked. They then
 * wait for the dialog, toast or loginFail payload that results. Later tests log in first and then
 * use what the login left behind: the account pre-filled on reopening, the remembered-account
 * list, and the jws that RefreshJWSTokenApi swaps for a new one.
 */
package com.welnodor.logincenter.module.login;

import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welnodor.logincenter.Host;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.module.login.api.RefreshJWSTokenApi;
import com.welnodor.logincenter.net.LoginAcclApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import standin.LoginCenterServer;
import standin.LoginCenterServer.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mainland login screen's password and SMS logins, error dialogs and remembered accounts, and the host's jws
 * refresh, from the host's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainlandLoginTest extends LoginScreen {

    @Test
    public void adaAndPasswordLogsInWithJwtOfThatCard() throws Exception {
        Account account = newAccount();
        open();
        loginWithPassword(account.ada);
        assertSame(account, loggedIn());

        // Reopening the screen pre-fills the account field with the card last logged in.
        open();
        assertEquals(account.ada, text(ada(), R.id.user_phone_num_edt));

        // the 14-digit form of a card number: 360, then zeros, then the number
        Account shortCard = server.addAccount("1234", newPhone(), PASSWORD, "张三丰");
        open();
        // The card "1234" written out: 360, then 0000000, then 1234, which makes 14 digits. This
        // form must reach the same account as "1234".
        loginWithPassword("36000000001234");
        assertSame(shortCard, loggedIn());
    }

    @Test
    public void phoneAndPasswordLogsInWithJwtOfThatCard() throws Exception {
        Account account = newAccount();
        open();
        loginWithPassword(account.phone);

        assertSame(account, loggedIn());
    }

    @Test
    public void smsCodeLogsInAndEmptyPhoneIsRefused() throws Exception {
        Account account = newAccount();
        open();
        // The agreement is ticked but no phone is typed, so the only reason for refusal is the
        // empty phone.
        tick(phone());
        click(phone(), R.id.btn_login);
        assertEquals(activity.getString(R.string.text_phone_empoty), toast());

        loginWithSms(account.phone);
        assertSame(account, loggedIn());
    }

    @Test
    public void expiredAccessTokenIsRenewedAndTheLoginGoesOn() throws Exception {
        Account account = newAccount();
        open();
        // Tokens expire after open() has already received its token, so the login's first request
        // meets an expired token that must be renewed before the login succeeds.
        server.expireAccessTokens();
        loginWithPassword(account.ada);

        assertSame(account, loggedIn());
    }

    @Test
    public void wrongPasswordAndLockedAccountShowTheirDialogs() throws Exception {
        Account account = newAccount();
        // A password other than PASSWORD makes loginWithPassword fail for this card, while the
        // second account fails by being locked.
        account.password = "other-password";
        Account locked = newAccount();
        locked.blocked = LoginCenterErrcodeEnum.ACCOUNT_LOCKED;
        open();
        loginWithPassword(account.ada);
        Host.await(() -> Host.show(activity).contains(activity.getString(R.string.text_password_net_err)));
        // dark text on the dialog's white, readable
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_common_dialog_content);
        // Color.luminance runs from 0 for black to 1 for white, so a value under 0.5 means dark
        // text.
        assertTrue(Color.luminance(content.getCurrentTextColor()) < 0.5f);

        loginWithPassword(locked.ada);
        Host.await(() -> Host.show(activity).contains(activity.getString(R.string.text_ada_lock)));
        assertNull(activity.success);
    }

    @Test
    public void adaLoginAnsweredWithAWebPageShowsServerBusy() throws Exception {
        Account account = newAccount();
        // The ada-password route answers HTTP 200 with an HTML body in place of JSON, and the
        // screen must fall back to the server-busy toast.
        server.on(LoginAcclApi.URL_ADA_PWD, req -> new LoginCenterServer.Reply(200, "<html><body>系统维护中</body></html>"));
        open();
        loginWithPassword(account.ada);

        Host.await(() -> activity.getString(R.string.text_server_busy_err).equals(toast()));
        assertNull(activity.success);
    }

    @Test
    public void jwtFailingItsCheckReachesHostLoginFail() throws Exception {
        Account account = newAccount();
        // Keys served from a new LoginCenterServer are not this server's, so the JWT from the
        // login fails its check.
        String otherKeys = new LoginCenterServer().jwks();
        server.on(LoginAcclApi.URL_JWKS, req -> server.json(otherKeys));
        try {
            open();
            loginWithPassword(account.ada);
            Host.await(() -> activity.fail != null);
        } finally {
            // The finally block puts this server's own keys back even when the wait throws.
            server.on(LoginAcclApi.URL_JWKS, req -> server.json(server.jwks()));
        }

        // The loginFail payload must carry errcode COMMON, the JWT error text as errmsg, and a
        // result member.
        JsonObject fail = json(activity.fail);
        assertEquals(LoginCenterErrcodeEnum.COMMON.getErrcode(), fail.get("errcode").getAsString());
        assertEquals(activity.getString(R.string.text_JWT_err), fail.get("errmsg").getAsString());
        assertTrue(fail.has("result"));
        assertNull(activity.success);
    }

    @Test
    public void rememberedAccountIsOfferedOnceAndPickingItFillsTheField() throws Exception {
        Account account = newAccount();
        // Two SMS logins with the same phone must still leave only one remembered entry.
        for (int i = 0; i < 2; i++) {
            open();
            loginWithSms(account.phone);
            loggedIn();
        }
        open();
        type(ada(), R.id.user_phone_num_edt, "139");
        // After the prefix "139" is typed, the main looper is given a second so that the
        // suggestion list can fill before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        RecyclerView list = view(ada(), R.id.user_count_rc_view);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        assertEquals(account.phone, text(ada(), R.id.user_phone_num_edt));
    }

    @Test
    public void refreshJwsTokenAnswersTheNewJwsOfTheLoggedInCard() throws Exception {
        Account account = newAccount();
        open();
        loginWithPassword(account.ada);
        loggedIn();
        String jws = json(activity.success).get("jws").getAsString();

        AtomicReference<String> answer = new AtomicReference<>();
        // refreshJwsToken answers through a callback, so the answer is kept in an AtomicReference
        // and polled.
        RefreshJWSTokenApi.refreshJwsToken(jws, answer::set);
        Host.await(() -> answer.get() != null);

        JsonObject result = json(answer.get());
        assertEquals("0", result.get("errcode").getAsString());
        String newJws = result.getAsJsonObject("result").get("jws").getAsString();
        // The server must now map the new jws to this account and hold no entry for the old one.
        assertSame(account, server.jwsTokens.get(newJws));
        assertTrue(!server.jwsTokens.containsKey(jws));
    }
}
