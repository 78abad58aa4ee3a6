/*
 * Response envelope that covers both server formats at once; the fields of the format an endpoint
 * does not use stay null, so callers read the pair that matches the endpoint.
 */
package com.welnodor.logincenter.model;

/**
 * 登录中心接口返回结构
 * 旧接口：errcode / errmsg / result；新接口：code / message / data
 */
public class LoginHttpResult<T> {
    private String errcode;
    private String errmsg;
    private T result;

    private String code;
    private String message;
    private T data;
    private Boolean success;

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        // success is a boxed Boolean, so an absent value stays null, which this reports as false
        // instead of throwing on unboxing.
        return Boolean.TRUE.equals(success);
    }
}
