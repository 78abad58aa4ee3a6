package com.welnodor.logincenter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.utils.CommonStringUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.LoginCenterServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app's part, for the tests and the start: AppModule values and BASE_URL pointed at the stand-in server.
 */
public class Host {
    public static LoginCenterServer server;

    /** A new stand-in server for each test or start, so no account outlives it. */
    public static LoginCenterServer start() throws Exception {
        // Stops the previous server first, so its accounts are gone.
        if (server != null) {
            server.stop();
        }
        server = new LoginCenterServer().start();
        // a fresh install: nothing kept from an earlier run in this process
        SPUtils.getInstance().clear();
        // A sticky event left by an earlier run would otherwise be delivered to the next
        // subscriber.
        EventBus.getDefault().removeAllStickyEvents();
        AppModule app = AppModule.getInstance();
        app.application = RuntimeEnvironment.getApplication();
        app.app_id = LoginCenterServer.APP_ID;
        app.app_secret = LoginCenterServer.APP_SECRET;
        app.app_channel_id = "standin-channel";
        app.appName = "Security";
        // Every request built after this goes to the local server.
        CommonStringUtil.BASE_URL = server.baseUrl();
        return server;
    }

    /** Runs the main looper until the condition holds (answers come back on OkHttp's thread). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 seconds. Each round runs what the network thread
        // has posted to the main looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last pass, so callbacks posted during the final sleep run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting");
        }
    }

    /** What the screen shows: the texts of its visible views, then an open dialog and the last toast. */
    public static String show(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), out);
        // Only the latest dialog is shown, and only while it is still open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("== dialog\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("== toast: ").append(ShadowToast.getTextOfLatestToast()).append("\n");
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // An invisible view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty EditText prints its hint in brackets, as "[hint]". Other empty TextViews
            // are skipped.
            CharSequence text = tv.getText().length() > 0 || !(tv instanceof EditText) ? tv.getText() : "[" + tv.getHint() + "]";
            if (text != null && text.length() > 0) {
                out.append(view.getClass().getSimpleName()).append(": ").append(text).append("\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
