/*
 * Two int codes, 1 and 0, that tell the policy display styles apart.
 */
package com.welnodor.logincenter.model;

public interface PolicyStyle {
     int PRIVATE_AND_USER_POLICY=1;//新用户手协
     int PRIVATE_POLICY=0;//老用户隐私政策
}
