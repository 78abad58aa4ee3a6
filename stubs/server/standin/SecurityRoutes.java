// Stand-in login-center server: the routes of the security center (LoginAcclApi).
package standin;

import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.net.LoginAcclApi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.LoginCenterServer.Account;

class SecurityRoutes {
    /** Security question of each account, "<qid>.<question>", as checkFoa hands it back. */
    private static final Map<Account, String> questions = new ConcurrentHashMap<>();

    static void install(LoginCenterServer s) {
        on(s, LoginAcclApi.URL_QUERY_BIND, (req, a) -> s.okResult(bindInfo(a)));
        on(s, LoginAcclApi.URL_CHECK_FOA_PASSWORD, (req, a) -> {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("hasPassword", a.password != null);
            info.put("question", questions.get(a));
            return s.okResult(info);
        });
        // SMS login (mainland) and the security center both read {errcode, errmsg, result: SmsInfo}
        s.on(LoginAcclApi.URL_CHECK_SMS_CODE, req -> {
            String phone = req.str("phoneNumber");
            String code = phone == null ? null : s.smsCodes.get(phone);
            if (code == null) {
                return s.errResult(LoginCenterErrcodeEnum.SMSCODE_ISEXPIRE, "验证码已失效");
            }
            if (!code.equals(req.str("smsCode"))) {
                return s.errResult(LoginCenterErrcodeEnum.SMSCODE_ISINCORRECT, "验证码错误");
            }
            s.smsCodes.remove(phone);
            return s.okResult(Map.of());
        });
        on(s, LoginAcclApi.URL_CHECK_BIND, (req, a) -> {
            String side = req.str("masterMobile") != null ? "master" : "spouse";
            Account card = card(a, side);
            Account holder = holder(s, req.str(side + "Mobile"));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("ada", card.ada);
            info.put(side + "BindFoa", holder != null && holder != card && "FOA".equals(holder.distributorType) ? "Y" : "N");
            info.put(side + "MobileFlag", holder == null || holder == card ? "Y" : "N");
            info.put(side + "MobileExpireFlag", holder != null && !holder.active ? "Y" : "N");
            return s.okResult(info);
        });
        on(s, LoginAcclApi.URL_BIND_PHONE, (req, a) -> {
            String side = req.str("masterMobile") != null ? "master" : "spouse";
            bind(s, card(a, side), req.str(side + "Mobile"));
            return s.okResult(bindInfo(a));
        });
        on(s, LoginAcclApi.URL_COMPLAIN_BIND, (req, a) -> {
            String side = req.str("masterMobile") != null ? "master" : "spouse";
            Account card = card(a, side);
            String digits = req.str(side + "Idcard");
            if (digits == null || digits.length() != 6 || card.idCard == null || !card.idCard.endsWith(digits)) {
                return s.errResult(LoginCenterErrcodeEnum.NOT_LAST_ID_CARD, "身份证号码不正确");
            }
            card.history.add("complain " + req.str(side + "Mobile") + " " + req.str("scene"));
            bind(s, card, req.str(side + "Mobile"));
            return s.okResult(bindInfo(a));
        });
        // changePsw reads {errcode, errmsg}; HttpService.PwdModify reads errmsg "success" and code
        on(s, LoginAcclApi.URL_PWDMODIFY, (req, a) -> {
            String scene = req.str("scene");
            boolean first = "initFoaPwd".equals(scene) && a.password == null;
            if (!first && (a.password == null || !a.password.equals(req.str("oldPassword")))) {
                return both(s, LoginCenterErrcodeEnum.INVALID_PASSWORD.getErrcode(), "当前密码错误");
            }
            String password = req.str("newPassword");
            if (password == null || password.isEmpty() || !password.equals(req.str("confirmNewPassword"))) {
                return both(s, LoginCenterErrcodeEnum.PASSWORD_IS_NOT_LEGAL.getErrcode(), "两次输入的新密码不一致");
            }
            a.password = password;
            a.history.add("password " + scene);
            return both(s, "0", "success");
        });
        on(s, LoginAcclApi.URL_SECURITY_QUES, (req, a) -> {
            questions.put(a, req.str("qid") + "." + req.str("question"));
            a.history.add("question " + questions.get(a) + " " + req.str("answer"));
            return s.okResult(Map.of());
        });
        on(s, LoginAcclApi.URL_VALIDATA_IDCARD, (req, a) -> {
            String idCard = req.str("idCard");
            Account master = card(a, "master");
            Account spouse = card(a, "spouse");
            if (idCard == null || !(idCard.equals(master.idCard) || spouse != null && idCard.equals(spouse.idCard))) {
                return s.errResult(LoginCenterErrcodeEnum.NOT_LAST_ID_CARD, "身份证号码不正确");
            }
            return s.okResult(Map.of());
        });
    }

    interface AccountRoute {
        LoginCenterServer.Reply handle(LoginCenterServer.Req req, Account account) throws Exception;
    }

    /** A route for the account that the body's "ada" names. */
    private static void on(LoginCenterServer s, String path, AccountRoute route) {
        s.on(path, req -> {
            Account a = s.byAda(req.str("ada"));
            if (a == null) {
                return s.errResult(LoginCenterErrcodeEnum.INVALID_ADA, "卡号不存在");
            }
            return route.handle(req, a);
        });
    }

    private static Account card(Account a, String side) {
        return a.master == "master".equals(side) ? a : a.spouse;
    }

    /** The card the phone is bound to, if any. */
    private static Account holder(LoginCenterServer s, String phone) {
        for (Account a : s.accounts) {
            if (a.phoneBound && a.phone != null && a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private static void bind(LoginCenterServer s, Account card, String phone) {
        Account holder = holder(s, phone);
        if (holder != null && holder != card) {
            holder.phoneBound = false;
            holder.history.add("unbound " + phone);
        }
        card.phone = phone;
        card.phoneBound = true;
        card.history.add("bound " + phone);
    }

    private static Map<String, Object> bindInfo(Account a) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("ada", a.ada);
        info.put("distributorType", a.distributorType);
        for (String side : new String[]{"master", "spouse"}) {
            Account card = card(a, side);
            if (card != null) {
                info.put(side + "Ada", card.ada);
                info.put(side + "Name", card.name);
                info.put(side + "Mobile", card.phoneBound ? card.phone : null);
            }
        }
        return info;
    }

    private static LoginCenterServer.Reply both(LoginCenterServer s, String code, String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errcode", code);
        body.put("errmsg", msg);
        body.put("code", code);
        body.put("message", msg);
        return s.json(body);
    }
}
