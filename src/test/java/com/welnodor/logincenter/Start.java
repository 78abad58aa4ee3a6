package com.welnodor.logincenter;

import com.blankj.utilcode.util.SPUtils;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.model.WeChatBackEvent;
import com.welnodor.logincenter.model.WeChatClickEvent;
import com.welnodor.logincenter.module.login.activity.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

        @Override
        public void onWechatClick(WeChatClickEvent weChatClickEvent) {
            // the WeChat SDK asks its user and answers with an authorization code
            EventBus.getDefault().postSticky(new WeChatBackEvent(MainlandRoutes.wechatCode(wechatUnionId)));
        }
    }

    @Test
    public void mainland() throws Exception {
        LoginCenterServer server = Host.start();
        server.addAccount("7001001", "13800000001", "abc12345", "张三").unionId = "wx-7001001";
        HostLoginActivity.wechatUnionId = "wx-7001001";
        AppModule.getInstance().useWechat = true;
        HostLoginActivity activity = Robolectric.buildActivity(HostLoginActivity.class).setup().get();
        Host.await(() -> !SPUtils.getInstance().getString("expire_time").isEmpty());
        System.out.println(Host.show(activity));
    }

    @Test
    public void hongKong() throws Exception {
    }

    @Test
    public void taiwan() throws Exception {
    }

    @Test
    public void securityCenter() throws Exception {
    }
}
