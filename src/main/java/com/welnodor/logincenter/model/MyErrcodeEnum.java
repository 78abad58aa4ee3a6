/*
 * Local error codes from 1001 to 1004 for failures detected on the device, each paired with a
 * Chinese description.
 */
package com.welnodor.logincenter.model;

/**
 * 客户端本地错误码
 */
public enum MyErrcodeEnum {
    CODE_NO_DATA(1001, "没有数据"),
    CODE_NO_NET(1002, "网络不可用"),
    CODE_TIMEOUT(1003, "请求超时"),
    FAIL(1004, "失败");

    private Integer val;
    private String desc;

    MyErrcodeEnum(Integer val, String desc) {
        this.val = val;
        this.desc = desc;
    }

    public Integer getVal() {
        return val;
    }

    public String getDesc() {
        return desc;
    }
}
