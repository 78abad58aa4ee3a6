package com.welnodor.logincenter;

import com.blankj.utilcode.util.SPUtils;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.module.hklogin.LoginActivityHK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.LoginCenterServer;

/**
 * The start: each method opens one entry screen under Robolectric, as a host app would, against the stand-in
 * login-center server, and prints what it shows. Run one with: mvn -q test -Dtest=Start#mainland
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void mainland() throws Exception {
    }

    @Test
    @Config(qualifiers = "zh-rHK")
    public void hongKong() throws Exception {
        LoginCenterServer server = Host.start();
        AppModule.getInstance().useWechat = true;
        AppModule.getInstance().enableSelectLaguage = true;
        server.addAccount("7000001", "85261234567", "hk123456", "陳大文");
        LoginActivityHK activity = Robolectric.buildActivity(LoginActivityHK.class).setup().get();
        Host.await(() -> !SPUtils.getInstance().getString("access_token").isEmpty());
        System.out.println(Host.show(activity));
    }

    @Test
    public void taiwan() throws Exception {
        Host.start().addAccount("7100001", "0912345678", "tw12345", "林小明");
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(
                com.welnodor.logincenter.module.twlogin.TWLoginActivity.class).setup().get();
        Host.await(() -> !com.blankj.utilcode.util.SPUtils.getInstance().getString("access_token").isEmpty());
        System.out.println(Host.show(activity));
    }

    @Test
    public void securityCenter() throws Exception {
    }
}
