// Stand-in for okhttputils (com.zhy.http.okhttp), not served by any registry here: only the members this project calls, on OkHttp 3.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** A built request, sent asynchronously by execute; callbacks are delivered on the main thread. */
public class RequestCall {
    /**
     * Unlike okhttputils, which sends through the client held by OkHttpUtils and set up by the
     * host, this stub uses its own default OkHttpClient.
     */
    private static OkHttpClient client;

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public <T> void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            // Every callback here gets id 0, whereas okhttputils passes the id set on the request
            // builder.
            callback.onBefore(request, 0);
            client().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    main.post(() -> deliverError(callback, call, e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            IOException e = new IOException("request failed , reponse's code is : " + response.code());
                            main.post(() -> deliverError(callback, call, e));
                            return;
                        }
                        T result = callback.parseNetworkResponse(response, 0);
                        main.post(() -> {
                            try {
                                callback.onResponse(result, 0);
                            } finally {
                                callback.onAfter(0);
                            }
                        });
                    } catch (Exception e) {
                        main.post(() -> deliverError(callback, call, e));
                    } finally {
                        if (response.body() != null) {
                            response.body().close();
                        }
                    }
                }
            });
        });
    }

    private static void deliverError(Callback<?> callback, Call call, Exception e) {
        try {
            callback.onError(call, e, 0);
        } finally {
            callback.onAfter(0);
        }
    }
}
