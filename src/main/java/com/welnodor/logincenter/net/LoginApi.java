/*
 * Relative paths of the older api group of login-center endpoints, each appended to
 * CommonStringUtil.BASE_URL.
 */
package com.welnodor.logincenter.net;

/**
 * 登录中心接口（旧版），路径相对于 CommonStringUtil.BASE_URL
 */
public interface LoginApi {
    String URL_ADA_PWD = "api/login/adaPassword";//ada+密码登录
    String URL_PHONE_PWD = "api/login/phonePassword";//手机号+密码登录
    String URL_PHONE_SMS_LOGIN = "api/sms/send";//发送短信验证码
    String URL_PHONE_SMS = "api/login/smsCode";//短信验证码登录
    String URL_PHONE_REGISTER = "api/register/phone";//手机号注册
    String URL_WECHAT_LOGIN_CODE_INFO = "api/wechat/codeInfo";//微信code查询用户
    String URL_BIND_WECHAT = "api/wechat/bind";//绑定微信
    String URL_GET_USER_TIKET_BY_ADA = "api/login/userTicketByAda";//ada换userTicket
    /**
     * The trailing slash matters, because the userTicket follows it directly as the final path
     * segment.
     */
    String URL_GET_JWKS_BY_USERTICKET = "api/jwt/byUserTicket/";//userTicket换JWT，后接userTicket
    String URL_JWKS = "api/jwt/jwks";//JWT公钥
    /**
     * Among the three path groups, only this one declares the sso/token renewal and the nopwd
     * device paths below; LoginAcclApi's only nopwd path is noLoginBind.
     */
    String URL_SSO_TOKEN = "api/sso/token";//续期SSO token
    String URL_LOGIN_BY_JWT = "api/nopwd/loginByJwt";//免密登录
    String URL_BIND_EQUIPMENT = "api/nopwd/bindEquipment";//绑定设备
    String URL_UNBIND_EQUIPMENT = "api/nopwd/unbindEquipment";//解绑设备
    String URL_BIND_SEARCH = "api/nopwd/bindSearch";//查询设备绑定
    String URL_VALIDATEIDCARD = "api/security/validateIdCard";//身份证校验
}
