/*
 * Callbacks a login view implements for token, login, JWT, registration and WeChat results, plus a
 * request to show a top error of a given type.
 */
package com.welnodor.logincenter.module.login.view;

import com.welnodor.logincenter.model.AccessTokenInfo;
import com.welnodor.logincenter.model.LoginInfo;
import com.welnodor.logincenter.model.UserInfo;

public interface ILoginNormalView {

 //获取acessToken 回调
 void   getLoginToken(String code, AccessTokenInfo data);
 //拿到登录结果
 void   loginData(String code, String errmsg,UserInfo data);

 /**
  * Overload that also passes the `isWeChatBind` flag with the login result.
  */
 void   loginData(String code, String errmsg,UserInfo data,boolean isWeChatBind);
 //拿到JWT返回结果
 void   getJWTBack(String code,String errmsg,UserInfo data);
 //拿到JWT公钥
 void   getJWTPublicKeyBack(String key);
 //注册返回结果
 void   regAcount(String code, String phone,UserInfo data);
 //微信登陆返回结果
 void   doWechatLoginByCodeInfo(String code, String unionId,LoginInfo data);
 //顶部错误提示
 void   showTopErr(int type);


}
