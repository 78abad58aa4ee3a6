package com.welnodor.logincenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    public void hongKong() throws Exception {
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
