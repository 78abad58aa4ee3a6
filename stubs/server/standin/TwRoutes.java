// Stand-in login-center server: the routes of the Taiwan login (LoginApi).
package standin;

import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.net.LoginApi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import standin.LoginCenterServer.Account;
import standin.LoginCenterServer.Reply;

class TwRoutes {
    static void install(LoginCenterServer s) {
        s.on(LoginApi.URL_ADA_PWD, req -> {
            Account a = s.byAda(req.str("ada"));
            if (a == null) {
                return s.errResult(LoginCenterErrcodeEnum.INVALID_ADA, "帳號無效");
            }
            Reply refused = refused(s, a, req.str("password"));
            return refused != null ? refused : s.okResult(loginInfo(s, a));
        });
        s.on(LoginApi.URL_PHONE_PWD, req -> {
            Account a = s.byPhone(req.str("phoneNumber"));
            if (a == null) {
                return s.errResult(LoginCenterErrcodeEnum.NO_BINDER_ADA, "手機號碼未綁定帳號");
            }
            Reply refused = refused(s, a, req.str("password"));
            return refused != null ? refused : s.okResult(userInfo(s, a));
        });
        s.on(LoginApi.URL_PHONE_SMS, req -> {
            String phone = req.str("phoneNumber");
            String sent = phone == null ? null : s.smsCodes.get(phone);
            if (sent == null) {
                return s.errResult(LoginCenterErrcodeEnum.SMSCODE_ISEXPIRE, "驗證碼已失效");
            }
            if (!sent.equals(req.str("smsCode"))) {
                return s.errResult(LoginCenterErrcodeEnum.SMSCODE_ISINCORRECT, "驗證碼錯誤");
            }
            s.smsCodes.remove(phone);
            Account a = s.byPhone(phone);
            if (a == null) {
                return s.errResult(LoginCenterErrcodeEnum.LOGIN_PFOA_INVALID, "手機號碼未註冊");
            }
            Reply refused = refused(s, a, a.password);
            return refused != null ? refused : s.okResult(userInfo(s, a));
        });
        s.on(LoginApi.URL_SSO_TOKEN, req -> {
            Account a = s.byAda(req.str("ada"));
            if (a == null) {
                return s.errResult(LoginCenterErrcodeEnum.INVALID_ADA, "帳號無效");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            a.history.add("ssoToken " + token);
            Map<String, String> sso = new LinkedHashMap<>();
            sso.put("ada", a.ada);
            sso.put("resultCode", "0");
            sso.put("token", token);
            return s.okResult(sso);
        });
    }

    /** The error that refuses this login, with the account's ada as its result; null when it may log in. */
    private static Reply refused(LoginCenterServer s, Account a, String password) {
        LoginCenterErrcodeEnum code = !a.password.equals(password) ? LoginCenterErrcodeEnum.INVALID_PASSWORD
                : a.blocked != null ? a.blocked : !a.active ? LoginCenterErrcodeEnum.ADA_UNACTIVATED : null;
        if (code == null) {
            return null;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errcode", code.getErrcode());
        body.put("errmsg", code.name());
        body.put("result", Map.of("ada", a.ada));
        return s.json(body);
    }

    private static Map<String, Object> loginInfo(LoginCenterServer s, Account a) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("ada", a.ada);
        info.put("activeStatus", a.active);
        info.put("isHasSpouse", a.spouse != null);
        info.put("usersInfo", s.household(a));
        info.put("mustChangedPwd", "must".equals(a.passwordState) ? "Y" : "N");
        info.put("isExpiredPwd", "expired".equals(a.passwordState));
        info.put("isForcedChangePwd", "N");
        if (a.passwordState != null) {
            String token = UUID.randomUUID().toString().replace("-", "");
            a.history.add("changePwdToken " + token);
            info.put("changePwdToken", token);
        }
        return info;
    }

    private static Map<String, Object> userInfo(LoginCenterServer s, Account a) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("ada", a.ada);
        user.put("userTicket", s.newTicket(a));
        user.put("isMaster", a.master);
        return user;
    }
}
