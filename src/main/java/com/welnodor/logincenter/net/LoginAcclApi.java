/*
 * Relative paths of the accl group of login-center endpoints, each appended to
 * CommonStringUtil.BASE_URL.
 */
package com.welnodor.logincenter.net;

/**
 * 登录中心接口（新版），路径相对于 CommonStringUtil.BASE_URL
 */
public interface LoginAcclApi {
    String URL_RAS_PUBLICKEY = "accl/rsa/publicKey";//RSA公钥
    /**
     * From here through URL_JWKS the constant names match LoginApi exactly, each path having accl
     * where LoginApi has api, e.g. accl/login/adaPassword against api/login/adaPassword.
     */
    String URL_ADA_PWD = "accl/login/adaPassword";
    String URL_PHONE_PWD = "accl/login/phonePassword";
    String URL_PHONE_SMS_LOGIN = "accl/sms/send";//发送短信验证码
    String URL_PHONE_SMS = "accl/login/smsCode";//短信验证码登录
    String URL_PHONE_REGISTER = "accl/register/phone";
    String URL_WECHAT_LOGIN_CODE_INFO = "accl/wechat/codeInfo";
    String URL_BIND_WECHAT = "accl/wechat/bind";
    String URL_GET_USER_TIKET_BY_ADA = "accl/login/userTicketByAda";
    String URL_GET_JWKS_BY_USERTICKET = "accl/jwt/byUserTicket/";//后接userTicket
    String URL_JWKS = "accl/jwt/jwks";
    /**
     * Constants from here down have no same-named counterpart in LoginApi or LoginApiHK.
     */
    String URL_NO_LOGIN_BIND = "accl/nopwd/noLoginBind";//无登录绑定
    String URL_JWS_REFRESH = "accl/jws/refresh";
    String URL_QUERY_BIND = "accl/phone/queryBind";//查询手机绑定
    String URL_CHECK_BIND = "accl/phone/checkBind";
    String URL_CHECK_SMS_CODE = "accl/sms/check";
    String URL_BIND_PHONE = "accl/phone/bind";
    String URL_COMPLAIN_BIND = "accl/phone/complain";//手机号申诉
    String URL_CHECK_FOA_PASSWORD = "accl/password/checkFoa";
    String URL_PWDMODIFY = "accl/password/modify";
    String URL_SECURITY_QUES = "accl/password/securityQuestion";//PUT
    String URL_VALIDATA_IDCARD = "accl/idcard/validate";
    String URL_V6_VALIDATA_IDCARD = "accl/idcard/validateV6";
}
