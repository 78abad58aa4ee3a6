/*
 * Declares a single callback that receives an error message string to display.
 */
package com.welnodor.logincenter.module.hklogin;

public interface IShowErrorInfoHK {

    /**
     * 显示错误信息
     * @param errMsg
     */
    void showError(String errMsg);

}
