// Stand-in login-center server: the routes of the Hong Kong login (LoginApiHK, and the LoginAcclApi routes it calls).
// HK phones are kept in international form (country code + number, e.g. "85366661234"): the client sends both parts.
package standin;

import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.net.LoginAcclApi;
import com.welnodor.logincenter.net.LoginApiHK;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.LoginCenterServer.Account;
import standin.LoginCenterServer.Reply;

class HkRoutes {
    static void install(LoginCenterServer s) {
        s.on(LoginApiHK.URL_ADA_PWD, req -> {
            Account a = s.byAda(req.str("ada"));
            if (a == null) {
                return fail(s, LoginCenterErrcodeEnum.INVALID_ADA, new LinkedHashMap<>());
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("ada", a.ada);
            if (a.blocked != null) {
                return fail(s, a.blocked, info);
            }
            if (a.password == null || !a.password.equals(req.str("password"))) {
                return fail(s, LoginCenterErrcodeEnum.INVALID_PASSWORD, info);
            }
            info.put("isHasSpouse", a.spouse != null);
            info.put("usersInfo", s.household(a));
            return s.okResult(info);
        });
        s.on(LoginApiHK.URL_PHONE_PWD, req -> {
            Account a = byPhone(s, req.str("countryCode"), req.str("mobilePhone"));
            if (a == null) {
                return fail(s, LoginCenterErrcodeEnum.NO_BINDER_ADA, new LinkedHashMap<>());
            }
            if (a.blocked != null) {
                return fail(s, a.blocked, Map.of("ada", a.ada));
            }
            if (a.password == null || !a.password.equals(req.str("password"))) {
                return fail(s, LoginCenterErrcodeEnum.INVALID_PASSWORD, Map.of("ada", a.ada));
            }
            return s.okResult(userInfo(s, a));
        });
        s.on(LoginApiHK.URL_SAVE_REMIND_TIME, req -> {
            Account a = s.byAda(req.str("ada"));
            if (a == null) {
                return fail(s, LoginCenterErrcodeEnum.INVALID_ADA, null);
            }
            a.history.add("remindTime " + System.currentTimeMillis());
            return s.okResult(null);
        });
        s.on(LoginApiHK.URL_PHONE_SMS_LOGIN, req -> {
            String phone = req.str("phoneNumber");
            if (phone == null || phone.isEmpty()) {
                return fail(s, LoginCenterErrcodeEnum.IS_NOT_NULL_PHONE_NUMBER, null);
            }
            s.newSmsCode(req.str("countryCode") + phone);
            return s.okResult(Map.of());
        });
        s.on(LoginApiHK.URL_PHONE_SMS, req -> {
            String phone = req.str("countryCode") + req.str("mobilePhone");
            String code = s.smsCode(phone);
            if (code == null || !code.equals(req.str("smsCode"))) {
                return fail(s, LoginCenterErrcodeEnum.SMSCODE_ISINCORRECT, new LinkedHashMap<>());
            }
            s.smsCodes.remove(phone);
            Account a = byPhone(s, req.str("countryCode"), req.str("mobilePhone"));
            if (a == null) {
                return fail(s, LoginCenterErrcodeEnum.LOGIN_PFOA_INVALID, new LinkedHashMap<>());
            }
            if (a.blocked != null) {
                return fail(s, a.blocked, Map.of("ada", a.ada));
            }
            return s.okResult(userInfo(s, a));
        });
        s.on(LoginApiHK.URL_PHONE_REGISTER, req -> {
            String phone = req.str("phoneNumber");
            if (phone == null || phone.isEmpty() || s.byPhone(phone) != null) {
                return fail(s, LoginCenterErrcodeEnum.IS_NOT_LEGAL_PHONE_NUMBER, null);
            }
            int n = 8000000 + s.accounts.size();
            while (s.byAda(String.valueOf(n)) != null) {
                n++;
            }
            Account a = s.addAccount(String.valueOf(n), phone, null, null);
            a.unionId = req.str("unionId");
            a.history.add("registered");
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("ada", a.ada);
            user.put("amwayId", a.partyId);
            return s.okResult(user);
        });
        s.on(LoginApiHK.URL_GET_USER_TIKET_BY_ADA, req -> {
            Account a = s.byAda(req.str("ada"));
            if (a == null || !a.partyId.equals(req.str("amwayId"))) {
                return fail(s, LoginCenterErrcodeEnum.INVALID_ADA, null);
            }
            return s.okResult(userInfo(s, a));
        });
        s.on(LoginApiHK.URL_BIND_WECHAT, req -> {
            Account a = s.tickets.get(String.valueOf(req.str("bindUserticket")));
            if (a == null || req.str("unionId") == null) {
                return fail(s, LoginCenterErrcodeEnum.COMMON, null);
            }
            a.unionId = req.str("unionId");
            a.history.add("bindWechat " + a.unionId);
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("ada", a.ada);
            user.put("userTicket", req.str("bindUserticket"));
            user.put("isMaster", a.master);
            return s.okResult(user);
        });
    }

    /** The account of country code + number, or of the bare number that the register request carries. */
    private static Account byPhone(LoginCenterServer s, String countryCode, String number) {
        Account a = s.byPhone(countryCode + number);
        return a != null ? a : s.byPhone(number);
    }

    /** UserInfo (with the LoginInfo fields that the phone login also reads). */
    private static Map<String, Object> userInfo(LoginCenterServer s, Account a) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("ada", a.ada);
        user.put("amwayId", a.partyId);
        user.put("isMaster", a.master);
        user.put("isBindPhone", a.phoneBound);
        user.put("userTicket", s.newTicket(a));
        return user;
    }

    /** {errcode, errmsg, result}: HK presenters read the result (its ada) before they look at the errcode. */
    private static Reply fail(LoginCenterServer s, LoginCenterErrcodeEnum code, Object result) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errcode", code.getErrcode());
        body.put("errmsg", code.name());
        body.put("result", result);
        return s.json(body);
    }
}
