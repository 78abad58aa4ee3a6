/*
 * Reports whether the shared AppModule's userType equals "up_abo".
 */
package com.welnodor.logincenter.utils;

import com.welnodor.logincenter.data.AppModule;

public class UserTypeUtil {
    public static boolean onlyAbo(){
        return "up_abo".equals(AppModule.getInstance().userType);
    }
}
