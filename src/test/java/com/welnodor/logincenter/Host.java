package com.welnodor.logincenter;

import android.os.Looper;

import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.utils.CommonStringUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.LoginCenterServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app's part, for the tests and the start: AppModule values and BASE_URL pointed at the stand-in server.
 */
public class Host {
    public static LoginCenterServer server;

    public static LoginCenterServer start() throws Exception {
        if (server == null) {
            server = new LoginCenterServer().start();
        }
        AppModule app = AppModule.getInstance();
        app.application = RuntimeEnvironment.getApplication();
        app.app_id = LoginCenterServer.APP_ID;
        app.app_secret = LoginCenterServer.APP_SECRET;
        app.app_channel_id = "standin-channel";
        app.appName = "Security";
        CommonStringUtil.BASE_URL = server.baseUrl();
        return server;
    }

    /** Runs the main looper until the condition holds (answers come back on OkHttp's thread). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting");
        }
    }
}
