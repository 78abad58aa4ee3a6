package com.welnodor.logincenter;

import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.model.WeChatBackEvent;
import com.welnodor.logincenter.model.WeChatClickEvent;
import com.welnodor.logincenter.module.hklogin.LoginActivityHK;
import com.welnodor.logincenter.module.login.activity.LoginActivity;
import com.welnodor.logincenter.module.securitycenter.SecurityCenterMainActivity;
import com.welnodor.logincenter.module.twlogin.TWLoginActivity;
import com.welnodor.logincenter.net.HttpService;
import com.welnodor.logincenter.utils.AESHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.LoginCenterServer;
import standin.MainlandRoutes;

/**
 * The start: each method opens one entry screen under Robolectric, as a host app would, against the stand-in
 * login-center server, and prints what it shows. Run one with: mvn -q test -Dtest=Start#mainland
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * The host app's subclass of the abstract mainland login screen.
     */
    public static class HostLoginActivity extends LoginActivity {
        /** The WeChat user of this phone, as the host's WeChat SDK knows it. */
        public static String wechatUnionId;
        /** What the login screen handed to the host. */
        public String success;
        public String fail;

        @Override
        public void loginSuccess(String json) {
            System.out.println("loginSuccess: " + json);
            success = json;
        }

        @Override
        public void loginFail(String json) {
            System.out.println("loginFail: " + json);
            fail = json;
        }

        /**
         * Posted sticky, so the login screen gets the answer even if it subscribes after the
         * click. The code is made from wechatUnionId.
         */
        @Override
        public void onWechatClick(WeChatClickEvent weChatClickEvent) {
            // the WeChat SDK asks its user and answers with an authorization code
            EventBus.getDefault().postSticky(new WeChatBackEvent(MainlandRoutes.wechatCode(wechatUnionId)));
        }
    }

    @Test
    public void mainland() throws Exception {
        LoginCenterServer server = Host.start();
        // The account's unionId matches wechatUnionId, so a WeChat login finds this account.
        server.addAccount("7001001", "13800000001", "abc12345", "张三").unionId = "wx-7001001";
        HostLoginActivity.wechatUnionId = "wx-7001001";
        // The flags are set before setup(), so the screen is created with them.
        AppModule.getInstance().useWechat = true;
        AppModule.getInstance().pwdFreeLogin = true;
        HostLoginActivity activity = Robolectric.buildActivity(HostLoginActivity.class).setup().get();
        // Waits, at most about 10 seconds, until expire_time is stored, then prints the screen.
        Host.await(() -> !SPUtils.getInstance().getString("expire_time").isEmpty());
        System.out.println(Host.show(activity));
    }

    @Test
    @Config(qualifiers = "zh-rHK")
    public void hongKong() throws Exception {
        LoginCenterServer server = Host.start();
        AppModule.getInstance().useWechat = true;
        AppModule.getInstance().enableSelectLaguage = true;
        server.addAccount("7000001", "85261234567", "hk123456", "陳大文");
        LoginActivityHK activity = Robolectric.buildActivity(LoginActivityHK.class).setup().get();
        // Waits until an access token is stored before printing.
        Host.await(() -> !SPUtils.getInstance().getString("access_token").isEmpty());
        System.out.println(Host.show(activity));
    }

    @Test
    public void taiwan() throws Exception {
        Host.start().addAccount("7100001", "0912345678", "tw12345", "林小明");
        TWLoginActivity activity = Robolectric.buildActivity(TWLoginActivity.class).setup().get();
        Host.await(() -> !SPUtils.getInstance().getString("access_token").isEmpty());
        System.out.println(Host.show(activity));
    }

    @Test
    public void securityCenter() throws Exception {
        LoginCenterServer server = Host.start();
        // The two accounts point at each other as spouses. The second has no phone, is not bound
        // and is not the master.
        LoginCenterServer.Account master = server.addAccount("10001", "13800000001", "123456", "王明");
        master.idCard = "110101198001011234";
        LoginCenterServer.Account spouse = server.addAccount("10002", null, "654321", "李华");
        spouse.phoneBound = false;
        spouse.master = false;
        master.spouse = spouse;
        spouse.spouse = master;
        // logged in, as the host is after a login: jws, the AES-encrypted ada, an access token
        AppModule.getInstance().jws = server.newJws(master);
        SPUtils.getInstance().put("data_login_ada", AESHelper.Encrypt(master.ada));
        // Asks for a token before the hub opens. The await makes sure access_token is stored
        // first.
        HttpService.GetCodeToken(null);
        Host.await(() -> !SPUtils.getInstance().getString("access_token").isEmpty());
        SecurityCenterMainActivity hub = Robolectric.setupActivity(SecurityCenterMainActivity.class);
        // Waits until pws_tv is visible before printing.
        Host.await(() -> hub.findViewById(R.id.pws_tv).getVisibility() == View.VISIBLE);
        System.out.println(Host.show(hub));
    }
}
