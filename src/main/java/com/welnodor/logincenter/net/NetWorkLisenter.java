/*
 * Request callback with abstract onSucess and onError, and an onFinish that does nothing unless
 * overridden.
 */
package com.welnodor.logincenter.net;

public abstract class NetWorkLisenter<T> {
    public abstract void onSucess(T t);

    public abstract void onError(String errcode, Object errmsg);

    public void onFinish() {
    }
}
