/*
 * Callback contract for displaying a prompt identified by an error code.
 */
package com.welnodor.logincenter.module.twlogin;

/**
 * 展示提示信息
 */
public interface IShowErrorInfo {
    void showError(String errCode);
}
