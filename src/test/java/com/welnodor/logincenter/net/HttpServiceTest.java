/*
 * Exercises HttpService against the LoginCenterServer from Host.start: fetching the code token,
 * and GET and POST requests sent with an expired token. Each test passes a listener from
 * listener(), which stores the success value or the error code in an AtomicReference, and
 * Host.await polls that reference until the asynchronous call answers. The retry tests read
 * server.calls to check that the request sent with the stale token is followed by a token fetch
 * and then by the same request again.
 */
package com.welnodor.logincenter.net;

import com.blankj.utilcode.util.SPUtils;
import com.welnodor.logincenter.Host;
import com.welnodor.logincenter.data.AppModule;
import com.welnodor.logincenter.model.AccessTokenInfo;
import com.welnodor.logincenter.model.LoginHttpResult;
import com.welnodor.logincenter.utils.CommonStringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.LoginCenterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {
    private LoginCenterServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
    }

    @Test
    public void codeTokenIsStoredAsBearerWithUserType() throws Exception {
        AtomicReference<AccessTokenInfo> got = new AtomicReference<>();
        HttpService.GetCodeToken(listener(got, null));
        Host.await(() -> got.get() != null);

        // The token is stored with the "Bearer " prefix, and the user type is set to up_abo as a
        // side effect.
        assertEquals("Bearer " + got.get().getAccessToken(), SPUtils.getInstance().getString("access_token"));
        assertEquals("up_abo", AppModule.getInstance().userType);
    }

    @Test
    public void getAnswered401FetchesNewTokenAndIsSentAgain() throws Exception {
        AtomicReference<AccessTokenInfo> token = new AtomicReference<>();
        HttpService.GetCodeToken(listener(token, null));
        Host.await(() -> token.get() != null);
        server.expireAccessTokens();
        server.calls.clear();

        AtomicReference<String> body = new AtomicReference<>();
        HttpService.GET_JSON(CommonStringUtil.BASE_URL + LoginApi.URL_JWKS, null, listener(body, null));
        Host.await(() -> body.get() != null);

        assertEquals(server.jwks(), body.get());
        // Three recorded calls with the token request second: the GET, the new token, then the GET
        // again. The stored token no longer ends with the old one.
        assertEquals(3, server.calls.size());
        assertTrue(server.calls.get(1).startsWith("GET auth/Token/"));
        assertTrue(!SPUtils.getInstance().getString("access_token").endsWith(token.get().getAccessToken()));
    }

    @Test
    public void refusedTokenRequestReachesOnError() throws Exception {
        // A wrong app secret makes the token request fail. The error code passed to onError ends
        // with 406.
        AppModule.getInstance().app_secret = "wrong";
        AtomicReference<String> error = new AtomicReference<>();
        HttpService.GetCodeToken(listener(null, error));
        Host.await(() -> error.get() != null);

        assertTrue(error.get(), error.get().endsWith("406"));
    }

    @Test
    public void postAnswered401FetchesNewTokenAndIsSentAgain() throws Exception {
        AtomicReference<AccessTokenInfo> token = new AtomicReference<>();
        HttpService.GetCodeToken(listener(token, null));
        Host.await(() -> token.get() != null);
        server.expireAccessTokens();
        server.calls.clear();

        // what turning the password-free switch off sends
        Map<String, Object> params = new HashMap<>();
        // Built exactly as turning off the password-free switch sends it; the false argument is
        // passed alongside.
        params.put("equipmentId", HttpService.GetEquipmentID());
        AtomicReference<LoginHttpResult> result = new AtomicReference<>();
        HttpService.LoginBindEquipment(params, false, listener(result, null));
        Host.await(() -> result.get() != null);

        assertTrue(result.get().isSuccess());
        assertEquals(3, server.calls.size());
        assertTrue(server.calls.get(1).startsWith("GET auth/Token/"));
    }

    /**
     * A test passes null for the outcome it does not expect, so each listener only fills the
     * reference that its test awaits.
     */
    private static <T> NetWorkLisenter<T> listener(AtomicReference<T> ok, AtomicReference<String> err) {
        return new NetWorkLisenter<T>() {
            @Override
            public void onSucess(T t) {
                ok.set(t);
            }

            @Override
            public void onError(String errcode, Object errmsg) {
                err.set(errcode);
            }
        };
    }
}
