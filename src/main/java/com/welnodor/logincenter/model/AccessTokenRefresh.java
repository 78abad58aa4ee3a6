/*
 * Holds a single mutable Date, set through the setter or the one-argument constructor; the
 * no-argument constructor leaves it null.
 */
package com.welnodor.logincenter.model;

import java.util.Date;

public class AccessTokenRefresh {



    /**
     * token过期时间
     */
    private Date refreshTime;

    public Date getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(Date refreshTime) {
        this.refreshTime = refreshTime;
    }

    public AccessTokenRefresh() {

    }

    public AccessTokenRefresh(Date refreshTime) {
        this.refreshTime = refreshTime;
    }
}
