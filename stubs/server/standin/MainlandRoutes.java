// Stand-in login-center server: the routes of the mainland login (LoginAcclApi, LoginApi).
package standin;

import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.net.LoginAcclApi;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.LoginCenterServer.Account;

public class MainlandRoutes {
    /** WeChat authorization codes (as WeChat's OAuth hands them to the app) -> unionId; each serves once. */
    private static final Map<String, String> wechatCodes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /** A code that WeChat would give the app after its user, known to WeChat by unionId, agreed to log in. */
    public static String wechatCode(String unionId) {
        String code = "wx" + UUID.randomUUID().toString().replace("-", "");
        wechatCodes.put(code, unionId);
        return code;
    }

    static void install(LoginCenterServer s) {
        s.on(LoginAcclApi.URL_RAS_PUBLICKEY, req -> s.okData(Map.of("publicKey", s.passwordPublicKey())));
        s.on(LoginAcclApi.URL_ADA_PWD, req -> {
            Account account = s.byAda(req.str("ada"));
            LoginCenterServer.Reply refused = refuse(s, account, req.str("password"));
            if (refused != null) {
                return refused;
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("ada", account.ada);
            info.put("jws", s.newJws(account));
            info.put("userTicket", "");
            info.put("isHasSpouse", account.spouse != null);
            info.put("usersInfo", s.household(account));
            return s.okData(info);
        });
        s.on(LoginAcclApi.URL_PHONE_PWD, req -> {
            Account account = s.byPhone(req.str("phoneNumber"));
            LoginCenterServer.Reply refused = refuse(s, account, req.str("password"));
            return refused != null ? refused : s.okData(userInfo(s, account));
        });
        // the mainland SMS login and the security center (binding, verifying the old phone) both send codes here
        s.on(LoginAcclApi.URL_PHONE_SMS_LOGIN, req -> {
            String phone = req.str("phoneNumber");
            if (phone == null || phone.isEmpty()) {
                return s.errResult(LoginCenterErrcodeEnum.IS_NOT_NULL_PHONE_NUMBER, "手机号不能为空");
            }
            s.newSmsCode(phone);
            return s.okResult(Map.of());
        });
        s.on(LoginAcclApi.URL_PHONE_SMS, req -> {
            String phone = req.str("phoneNumber");
            String code = s.smsCode(phone);
            if (code == null || !code.equals(req.str("smsCode"))) {
                return s.errData(LoginCenterErrcodeEnum.SMSCODE_ISINCORRECT, "验证码不正确");
            }
            s.smsCodes.remove(phone);
            Account account = s.byPhone(phone);
            if (account == null) {
                return s.errData(LoginCenterErrcodeEnum.NO_BINDER_PFOA, "手机号未注册");
            }
            return account.blocked != null ? s.errData(account.blocked, account.blocked.name()) : s.okData(userInfo(s, account));
        });
        s.on(LoginAcclApi.URL_PHONE_REGISTER, req -> {
            String phone = req.str("phoneNumber");
            if (phone == null || phone.isEmpty()) {
                return s.errData(LoginCenterErrcodeEnum.IS_NOT_NULL_PHONE_NUMBER, "手机号不能为空");
            }
            if (s.byPhone(phone) != null) {
                return s.errData(LoginCenterErrcodeEnum.IS_NOT_LEGAL_PHONE_NUMBER, "手机号已注册");
            }
            String ada;
            do {
                ada = String.valueOf(90000000 + random.nextInt(10000000));
            } while (s.byAda(ada) != null);
            Account account = s.addAccount(ada, phone, null, null);
            account.unionId = req.str("unionId");
            account.history.add("registered by phone");
            return s.okData(userInfo(s, account));
        });
        // the mainland (code, message, data) and Hong Kong (errcode, errmsg, result) logins both call it
        s.on(LoginAcclApi.URL_WECHAT_LOGIN_CODE_INFO, req -> {
            String unionId = req.str("code") == null ? null : wechatCodes.remove(req.str("code"));
            if (unionId == null) {
                return s.both(LoginCenterErrcodeEnum.COMMON.getErrcode(), "微信授权码无效", null);
            }
            Account account = null;
            for (Account a : s.accounts) {
                account = unionId.equals(a.unionId) ? a : account;
            }
            if (account == null) {
                return s.both(LoginCenterErrcodeEnum.WECHAT_LOGIN_NOT_EXIST.getErrcode(), "微信未绑定账号", Map.of("unionId", unionId));
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("unionId", unionId);
            info.put("ada", account.ada);
            info.put("jws", s.newJws(account));
            // a household of two cards: the user picks the card, so no userTicket yet
            info.put("userTicket", account.spouse == null ? s.newTicket(account) : "");
            info.put("isHasSpouse", account.spouse != null);
            info.put("usersInfo", account.spouse == null ? List.of() : s.household(account));
            info.put("activeStatus", account.active);
            info.put("isBindPhone", account.phoneBound);
            info.put("isMaster", account.master);
            return s.both("0", "", info);
        });
        s.on(LoginAcclApi.URL_BIND_WECHAT, req -> {
            Account account = s.tickets.get(String.valueOf(req.str("bindUserticket")));
            if (account == null || req.str("unionId") == null) {
                return s.errData(LoginCenterErrcodeEnum.COMMON, "userTicket无效");
            }
            account.unionId = req.str("unionId");
            account.history.add("bound WeChat");
            return s.okData(userInfo(s, account));
        });
        s.on(LoginAcclApi.URL_NO_LOGIN_BIND, req -> {
            Account account = s.tickets.get(String.valueOf(req.str("userTicket")));
            if (account == null) {
                return s.errData(LoginCenterErrcodeEnum.COMMON, "userTicket无效");
            }
            if (!account.phoneBound) {
                return s.errData(LoginCenterErrcodeEnum.ADA_NOT_BIND, "卡号未绑定手机");
            }
            Map<String, String> jwt = new LinkedHashMap<>();
            jwt.put("accessToken", s.signJwt(account));
            jwt.put("refreshToken", UUID.randomUUID().toString());
            jwt.put("equipmentToken", UUID.randomUUID().toString());
            account.history.add("logged in on " + req.str("equipmentId"));
            return s.okData(jwt);
        });
        s.on(LoginAcclApi.URL_JWS_REFRESH, req -> {
            Account account = s.jwsTokens.remove(String.valueOf(req.str("jws")));
            if (account == null) {
                return s.errData(LoginCenterErrcodeEnum.JWTTOKEN_INVALID, "jws无效");
            }
            return s.okData(Map.of("jws", s.newJws(account)));
        });
    }

    /** Why a password login of this account is refused, or null when it may go on. */
    private static LoginCenterServer.Reply refuse(LoginCenterServer s, Account account, String password) throws Exception {
        if (account == null) {
            return s.errData(LoginCenterErrcodeEnum.LOGIN_NONENTITY, "账号不存在");
        }
        if (account.blocked != null) {
            return s.errData(account.blocked, account.blocked.name());
        }
        if (password == null || account.password == null || !account.password.equals(s.decryptPassword(password))) {
            return s.errData(LoginCenterErrcodeEnum.INVALID_PASSWORD, "密码错误");
        }
        return null;
    }

    private static Map<String, Object> userInfo(LoginCenterServer s, Account account) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("ada", account.ada);
        info.put("userTicket", s.newTicket(account));
        info.put("jws", s.newJws(account));
        info.put("isMaster", account.master);
        return info;
    }
}
