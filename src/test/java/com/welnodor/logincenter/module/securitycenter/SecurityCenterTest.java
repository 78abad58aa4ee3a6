/*
 * Tests the security center's jobs against LoginCenterServer, starting at
 * SecurityCenterMainActivity and following each screen it opens. Before each test, a master with a
 * phone and a spouse without one are linked both ways. The master's jws and encrypted ada are
 * stored as a login would leave them, and the test waits for an access token. The next helper
 * turns the intent a screen started into a real activity, so a test walks from the hub to the
 * bind, verify or password screens. It then checks both the texts shown and the Account fields the
 * server changed.
 */
package com.welnodor.logincenter.module.securitycenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.welnodor.logincenter.Host;
import com.welnodor.logincenter.R;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.module.securitycenter.login.LoginManageActivity;
import com.welnodor.logincenter.module.securitycenter.password.IdentityVerifyActivity;
import com.welnodor.logincenter.module.securitycenter.password.PwsManageActivity;
import com.welnodor.logincenter.module.securitycenter.password.SelectQuestionActivity;
import com.welnodor.logincenter.module.securitycenter.password.ValidateIdCardActivity;
import com.welnodor.logincenter.module.securitycenter.phone.BindPhoneNumActivity;
import com.welnodor.logincenter.module.securitycenter.phone.BindSuccessActivty;
import com.welnodor.logincenter.module.securitycenter.phone.VerifyPhoneActivity;
import com.welnodor.logincenter.net.HttpService;
import com.welnodor.logincenter.net.LoginAcclApi;
import com.welnodor.logincenter.utils.AESHelper;
import com.welnodor.logincenter.widget.VerificationCodeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LoginCenterServer;
import standin.LoginCenterServer.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The security center's jobs, each from the hub as the start opens it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityCenterTest {
    private LoginCenterServer server;
    private Account master;
    private Account spouse;

    @Before
    public void logIn() throws Exception {
        server = Host.start();
        // Adas, phones and id cards are derived from n, the number of accounts the server already
        // holds, so this pair never clashes with them; with n = 0 the master gets ada 21000, phone
        // 13900000000 and id card 110101198001011000.
        int n = server.accounts.size();
        master = server.addAccount("2" + (1000 + n), phone(n), "123456", "王明");
        master.idCard = "11010119800101" + (1000 + n);
        // The spouse has no phone and phoneBound is false, so the hub offers the bind link on the
        // spouse's row.
        spouse = server.addAccount("2" + (1001 + n), null, "654321", "李华");
        spouse.idCard = "11010119820202" + (1001 + n);
        spouse.phoneBound = false;
        spouse.master = false;
        master.spouse = spouse;
        spouse.spouse = master;
        AppModule.getInstance().jws = server.newJws(master);
        SPUtils.getInstance().put("data_login_ada", AESHelper.Encrypt(master.ada));
        // GetCodeToken(null) asks for an access token, and the wait holds every test back until
        // SPUtils stores one.
        HttpService.GetCodeToken(null);
        Host.await(() -> !SPUtils.getInstance().getString("access_token").isEmpty());
    }

    @Test
    public void hubShowsBindingAndPasswordState() throws Exception {
        SecurityCenterMainActivity hub = hub();
        // Each row reads name, two spaces, then the phone; the unbound spouse's row shows the bind
        // prompt in place of a number.
        assertEquals("王明  " + master.phone, text(hub, R.id.master_phone_tv));
        assertEquals("李华  绑定手机号", text(hub, R.id.spouse_phone_tv));
        assertEquals("修改密码", text(hub, R.id.pws_tv));
    }

    @Test
    public void bindUnboundCardBySms() throws Exception {
        // a phone that an FOA account holds: the warning offers 继续绑定, and 暂不绑定 leaves the phone there
        Account foa = server.addAccount("4" + server.accounts.size(), phone(600 + server.accounts.size()), "1", "钱");
        foa.distributorType = "FOA";
        BindPhoneNumActivity foaBind = next(click(hub(), R.id.spouse_phone_tv));
        sms(foaBind, foa.phone);
        type(foaBind, R.id.sms_code_edt, server.smsCode(foa.phone));
        click(foaBind, R.id.btn_login);
        Host.await(() -> Host.show(foaBind).contains("该手机号已绑定优惠顾客账号，是否继续绑定？"));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("继续绑定", ((TextView) warning.findViewById(R.id.id_btn_common_dialog_confirm)).getText().toString());
        // Cancelling the warning stops the bind, and the last assertion checks that foa's phone
        // was left where it was.
        warning.findViewById(R.id.id_btn_common_dialog_cancel).performClick();

        String phone = phone(900 + server.accounts.size());
        BindPhoneNumActivity bind = next(click(hub(), R.id.spouse_phone_tv));
        sms(bind, phone);
        // Whichever of "000000" or "111111" differs from the code actually sent is typed, so the
        // code is wrong for certain; the spouse must stay unbound.
        type(bind, R.id.sms_code_edt, "000000".equals(server.smsCode(phone)) ? "111111" : "000000");
        click(bind, R.id.btn_login);
        Host.await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spouse.phoneBound);

        // The right code on the same screen binds the phone and opens BindSuccessActivty, and the
        // number then belongs to the spouse.
        type(bind, R.id.sms_code_edt, server.smsCode(phone));
        click(bind, R.id.btn_login);
        BindSuccessActivty success = next(bind);
        assertEquals("手机号绑定成功", text(success, R.id.has_bind_num_tv));
        assertTrue(spouse.phoneBound);
        assertEquals(phone, spouse.phone);
        assertTrue(foa.phoneBound);
    }

    @Test
    public void claimPhoneBoundToAnotherCard() throws Exception {
        Account other = server.addAccount("3" + server.accounts.size(), phone(800 + server.accounts.size()), "1", "赵");
        BindPhoneNumActivity bind = next(click(hub(), R.id.spouse_phone_tv));
        sms(bind, other.phone);
        type(bind, R.id.sms_code_edt, server.smsCode(other.phone));
        click(bind, R.id.btn_login);
        // Binding a phone that another card holds opens VerificationCodeDialog, whose prompt must
        // name the spouse's ada with its %1$s placeholder filled.
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof VerificationCodeDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Host.show(bind).contains("请输入卡号" + spouse.ada + "持有人身份证号码后6位"));
        assertFalse(Host.show(bind).contains("%1$s"));

        ((EditText) dialog.findViewById(R.id.txt_pin_entry)).setText("000000");
        dialog.findViewById(R.id.submit_btn).performClick();
        Host.await(() -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(other.phoneBound);

        ((EditText) dialog.findViewById(R.id.txt_pin_entry)).setText(spouse.idCard.substring(12));
        dialog.findViewById(R.id.submit_btn).performClick();
        next(bind);
        // The server records the claim in the spouse's history, and the phone moves from the other
        // card to the spouse.
        assertTrue(spouse.history.contains("complain " + other.phone + " unOnly"));
        assertEquals(other.phone, spouse.phone);
        assertFalse(other.phoneBound);
    }

    @Test
    public void changeBoundPhoneAfterSmsToOldPhone() throws Exception {
        String oldPhone = master.phone;
        String newPhone = phone(700 + server.accounts.size());
        // A bound master's row leads to BindSuccessActivty and then to VerifyPhoneActivity, where
        // an SMS to the old phone must be confirmed before BindPhoneNumActivity accepts the new
        // one.
        BindSuccessActivty bound = next(click(hub(), R.id.master_phone_tv));
        assertEquals(oldPhone, text(bound, R.id.phone_num_tv));
        VerifyPhoneActivity verify = next(click(bound, R.id.btn_enter_sc));
        assertEquals(oldPhone, text(verify, R.id.has_bind_phone_tv));
        click(verify, R.id.tv_get_sms_code);
        // Here, the server having issued a code for the old phone is the sign that the request
        // went out.
        Host.await(() -> server.smsCode(oldPhone) != null);
        type(verify, R.id.sms_code_edt, server.smsCode(oldPhone));
        click(verify, R.id.btn_login);

        BindPhoneNumActivity bind = next(verify);
        sms(bind, newPhone);
        type(bind, R.id.sms_code_edt, server.smsCode(newPhone));
        click(bind, R.id.btn_login);
        next(bind);
        assertEquals(newPhone, master.phone);
        // A new hub shows the changed phone, since each call to hub() builds a new activity.
        assertEquals("王明  " + newPhone, text(hub(), R.id.master_phone_tv));
    }

    @Test
    public void oldPhoneNotAtHandChecksIdCardThenBinds() throws Exception {
        BindSuccessActivty bound = next(click(hub(), R.id.master_phone_tv));
        VerifyPhoneActivity verify = next(click(bound, R.id.btn_enter_sc));
        ValidateIdCardActivity idCard = next(click(verify, R.id.phone_not_inside_tv));
        // The id-card number is typed into a field with the id sms_code_edt. A wrong 18-digit
        // value gets the server-busy toast and starts no screen.
        type(idCard, R.id.sms_code_edt, "110101000000000000");
        click(idCard, R.id.btn_submit);
        Host.await(() -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(idCard).peekNextStartedActivity());

        type(idCard, R.id.sms_code_edt, master.idCard);
        click(idCard, R.id.btn_submit);
        BindPhoneNumActivity bind = next(idCard);
        assertEquals(master.ada, text(bind, R.id.bind_ada_tv));
        // The extra's default here is 0, so reading 1 proves the screen set tag_user_type.
        assertEquals(1, bind.getIntent().getIntExtra("tag_user_type", 0));
    }

    @Test
    public void identityCheckOpensPasswordManagement() throws Exception {
        IdentityVerifyActivity identity = next(click(hub(), R.id.pws_tv));
        // Typing into txt_pin_entry is enough to submit, with no button press. A wrong value gets
        // the server-busy toast and starts nothing.
        type(identity, R.id.txt_pin_entry, "0000");
        Host.await(() -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(identity).peekNextStartedActivity());

        // substring(14) is the id card's last four digits, such as 1000 for n = 0, and they open
        // PwsManageActivity for the master's ada.
        type(identity, R.id.txt_pin_entry, master.idCard.substring(14));
        PwsManageActivity pws = next(identity);
        assertEquals(master.ada, pws.getIntent().getStringExtra("tag_ada"));
        assertEquals("修改密码", text(pws, R.id.pws_tv));
        assertEquals(View.VISIBLE, pws.findViewById(R.id.security_setting_ll).getVisibility());

        // An IdentityVerifyActivity set up on its own must finish when its back icon is pressed.
        IdentityVerifyActivity again = Robolectric.setupActivity(IdentityVerifyActivity.class);
        click(again, R.id.iv_back);
        assertTrue(again.isFinishing());
    }

    @Test
    public void changePasswordCheckedByServer() throws Exception {
        PwsManageActivity pws = pwsManage();
        // server.calls is cleared first, so the check below sees only requests made by this
        // mismatched attempt; none of them may be a POST to the modify route.
        server.calls.clear();
        password(pws, "111111", "234567", "234568");
        assertTrue(Host.show(pws).contains("两次输入的新密码不一致。"));
        assertFalse(server.calls.contains("POST " + LoginAcclApi.URL_PWDMODIFY));

        // A wrong current password reaches the server, which refuses it, and the stored password
        // stays "123456".
        password(pws, "111111", "234567", "234567");
        Host.await(() -> "当前密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("123456", master.password);

        password(pws, "123456", "234567", "234567");
        Host.await(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("234567", master.password);
    }

    @Test
    public void setFirstFoaPassword() throws Exception {
        // An FOA card with no password gets a set-password page with the old-password row hidden,
        // so an empty old password is passed; afterwards the hub offers change instead of set.
        master.distributorType = "FOA";
        master.password = null;
        PwsManageActivity pws = pwsManage();
        assertEquals("设置密码", text(pws, R.id.pws_tv));
        assertEquals(View.GONE, pws.findViewById(R.id.old_psw_ll).getVisibility());

        password(pws, "", "345678", "345678");
        Host.await(() -> "密码设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("345678", master.password);
        assertEquals("修改密码", text(hub(), R.id.pws_tv));
    }

    @Test
    public void securityQuestionIsKept() throws Exception {
        PwsManageActivity pws = pwsManage();
        SelectQuestionActivity select = next(click(pws, R.id.select_question_tv));
        // Idling the main looper lets the question list fill and lay out before its first row is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = select.findViewById(R.id.question_rc_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(select.isFinishing());
        // The finished picker's result is handed back to pws by hand through receiveResult, which
        // is what makes the chosen question appear.
        shadowOf(pws).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("您母亲的姓名是？", text(pws, R.id.select_question_tv));

        type(pws, R.id.answer_tv, "张");
        click(pws, R.id.confirm_security_tv);
        Host.await(() -> "安全问题设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // The history line holds the question's number and text and the answer, and a newly opened
        // password page shows the saved question.
        assertTrue(master.history.contains("question 1.您母亲的姓名是？ 张"));
        assertEquals("您母亲的姓名是？", text(pwsManage(), R.id.select_question_tv));
    }

    @Test
    public void loginManageOpensWithItsLayout() {
        // The check is only that LoginManageActivity sets up without finishing.
        LoginManageActivity manage = Robolectric.setupActivity(LoginManageActivity.class);
        assertFalse(manage.isFinishing());
    }

    // ---- the user's steps

    private SecurityCenterMainActivity hub() throws Exception {
        // Tests read the hub's rows only after pws_tv turns visible, so they never see the rows
        // before the screen has filled them.
        SecurityCenterMainActivity hub = Robolectric.setupActivity(SecurityCenterMainActivity.class);
        Host.await(() -> hub.findViewById(R.id.pws_tv).getVisibility() == View.VISIBLE);
        return hub;
    }

    private PwsManageActivity pwsManage() throws Exception {
        // Reaches password management through the identity check, using the master's last four
        // id-card digits.
        IdentityVerifyActivity identity = next(click(hub(), R.id.pws_tv));
        type(identity, R.id.txt_pin_entry, master.idCard.substring(14));
        return next(identity);
    }

    private void sms(BindPhoneNumActivity bind, String phone) throws Exception {
        // Toasts are reset first so the wait matches the sent-code toast of this request and not
        // one from earlier.
        type(bind, R.id.user_phone_num_edt, phone);
        ShadowToast.reset();
        click(bind, R.id.btn_get_sms_code);
        Host.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void password(PwsManageActivity pws, String old, String pw, String confirm) {
        // Fills the three password fields and presses the change button; each caller then waits
        // for whatever toast or dialog follows.
        type(pws, R.id.edt_current_pw, old);
        type(pws, R.id.edt_new_pw, pw);
        type(pws, R.id.edt_confirm_pw, confirm);
        click(pws, R.id.change_pw_tv);
    }

    /** The screen the activity started, opened as Android would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) throws Exception {
        // Polls until the screen has started another activity, takes that intent off the queue,
        // and builds the named class with it through a full setup, since Robolectric does not
        // launch started activities on its own. Taking the intent off the queue means the next
        // call waits for a newly started screen.
        Host.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Activity click(Activity activity, int id) {
        // The activity is returned so that a click can be passed straight to next.
        activity.findViewById(id).performClick();
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String phone(int n) {
        // The number is 139 followed by n padded to eight digits; for example, 700 gives
        // 13900000700.
        return String.format("139%08d", n);
    }
}
