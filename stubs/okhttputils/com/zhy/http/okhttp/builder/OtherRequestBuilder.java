// Stand-in for okhttputils (com.zhy.http.okhttp), not served by any registry here: only the members this project calls, on OkHttp 3.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.RequestBody;

/** Request with another method (PUT here) and a caller-supplied body (empty if none). */
public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {
    private final String method;
    private RequestBody requestBody;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    public OtherRequestBuilder requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body = requestBody != null ? requestBody : RequestBody.create(null, new byte[0]);
        return new RequestCall(newRequest(url).method(method, body).build());
    }
}
