// Stand-in for okhttputils (com.zhy.http.okhttp), not served by any registry here: only the members this project calls, on OkHttp 3.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

/** Callback whose result is the response body as a string. */
public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
