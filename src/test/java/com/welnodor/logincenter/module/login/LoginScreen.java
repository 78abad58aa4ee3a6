package com.welnodor.logincenter.module.login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnodor.logincenter.Host;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.Start;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.module.login.fragment.LoginByAdaFragment;
import com.welnodor.logincenter.module.login.fragment.LoginByPhoneFragment;
import com.welnodor.logincenter.module.webview.LoginWebActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.LoginCenterServer;
import standin.LoginCenterServer.Account;

import static org.robolectric.Shadows.shadowOf;

/**
 * The mainland login screen as the host opens it (Start.HostLoginActivity) and as its user works it.
 */
public abstract class LoginScreen {
    static final String PASSWORD = "abc12345";
    /**
     * Static and shared by newAccount and newPhone, so numbers keep rising across every test in
     * the run. For example, the third call gives card "7100003" with phone "13900000003".
     */
    private static int accounts;
    LoginCenterServer server;
    Start.HostLoginActivity activity;
    ActivityController<Start.HostLoginActivity> controller;

    @Before
    public void freshInstall() throws Exception {
        server = Host.start();
        AppModule app = AppModule.getInstance();
        app.useWechat = false;
        app.showCloseButton = false;
        app.unionId = null;
        app.ada = null;
        app.jws = null;
    }

    @After
    public void close() {
        // Nothing is torn down when no screen was opened. Clearing the field lets open() call this
        // first.
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    Account newAccount() {
        accounts++;
        return server.addAccount(String.valueOf(7100000 + accounts), String.format("139%08d", accounts), PASSWORD, "张三丰");
    }

    /** A phone number that no card of the stand-in has. */
    static String newPhone() {
        return String.format("137%08d", ++accounts);
    }

    /** Opens the host's login screen and waits for its access token. */
    Start.HostLoginActivity open() throws Exception {
        // Only one screen is live at a time.
        close();
        // Removed first, so the wait below can only be satisfied by the token this screen fetches
        // and not by one left from an earlier open.
        SPUtils.getInstance().remove("expire_time");
        controller = Robolectric.buildActivity(Start.HostLoginActivity.class).setup();
        activity = controller.get();
        // Waits until expire_time is stored again, which happens once the screen's access-token
        // request has been answered.
        Host.await(() -> !SPUtils.getInstance().getString("expire_time").isEmpty());
        return activity;
    }

    LoginByAdaFragment ada() {
        return fragment(LoginByAdaFragment.class, activity.getSupportFragmentManager());
    }

    LoginByPhoneFragment phone() {
        return fragment(LoginByPhoneFragment.class, activity.getSupportFragmentManager());
    }

    /** Waits until the screen shows a page (fragment) of this type. */
    <T extends Fragment> T awaitPage(Class<T> type) throws Exception {
        // The view is checked as well, because a fragment can be added before its view exists, and
        // view() would then throw from requireView.
        Host.await(() -> {
            T page = fragment(type, activity.getSupportFragmentManager());
            return page != null && page.getView() != null;
        });
        // Looked up again after the wait, because the lambda cannot hand its result out.
        return fragment(type, activity.getSupportFragmentManager());
    }

    /** The web page the screen opened for a result hands back, as the page's script would, then closes. */
    void pageAnswers(ShadowActivity.IntentForResult opened, String ada, String phone, String userTicket) {
        LoginWebActivity page = Robolectric.buildActivity(LoginWebActivity.class, opened.intent).setup().get();
        page.onResult(ada, phone, userTicket);
        // Delivers the page's result code and intent to the login screen as its activity result.
        shadowOf(activity).receiveResult(opened.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /**
     * Depth-first search through each fragment's child manager, so pages nested in a container are
     * found too. The first match in getFragments order wins, and null is returned when none
     * matches.
     */
    static <T extends Fragment> T fragment(Class<T> type, FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : fragment(type, f.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Fragment fragment, int id) {
        return (T) fragment.requireView().findViewById(id);
    }

    static void type(Fragment fragment, int id, String text) {
        ((TextView) view(fragment, id)).setText(text);
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }

    static void click(Fragment fragment, int id) {
        view(fragment, id).performClick();
    }

    /** Ticks the agreement to the user agreement and privacy policy. */
    static void tick(Fragment fragment) {
        ((CheckBox) view(fragment, R.id.xieyi_cb)).setChecked(true);
    }

    /** Types the account and password, ticks the agreement and presses Login. */
    void loginWithPassword(String account) {
        type(ada(), R.id.user_phone_num_edt, account);
        type(ada(), R.id.user_password_edt, PASSWORD);
        tick(ada());
        click(ada(), R.id.btn_login);
    }

    /** Asks for an SMS code, types the one the stand-in sent to the phone and presses Login. */
    void loginWithSms(String phoneNumber) throws Exception {
        type(phone(), R.id.user_phone_num_edt, phoneNumber);
        // Cleared so the wait below matches only the toast from this request.
        ShadowToast.reset();
        click(phone(), R.id.btn_get_sms_code);
        // The code is read only after the sent-toast, because the server has no code for the phone
        // before then.
        Host.await(() -> activity.getString(R.string.text_auth_code_sent).equals(toast()));
        type(phone(), R.id.sms_code_edt, server.smsCode(phoneNumber));
        tick(phone());
        click(phone(), R.id.btn_login);
    }

    /** The card that the JWT handed to the host's loginSuccess names. */
    Account loggedIn() throws Exception {
        // success is set by the host's loginSuccess. The server maps the JWT in its jwtToken back
        // to a card.
        Host.await(() -> activity.success != null);
        return server.accountOfJwt(json(activity.success).get("jwtToken").getAsString());
    }

    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
