// Stand-in for the login-center server (a sign-in service that cannot be had here), for tests and the start.
// It does the real work on its own state: accounts that a test or the start adds, access tokens, RSA-encrypted
// passwords, random SMS codes, RS256-signed JWTs checked against the JWKS it serves, device bindings.
// Routes are the project's own LoginApi / LoginAcclApi / LoginApiHK paths; each area adds its routes in its own file.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welnodor.logincenter.model.LoginCenterErrcodeEnum;
import com.welnodor.logincenter.net.LoginAcclApi;
import com.welnodor.logincenter.net.LoginApi;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class LoginCenterServer {
    public static final String APP_ID = "standin-app";
    public static final String APP_SECRET = "standin-secret";

    /** One answer of a route. */
    public static class Reply {
        public final int status;
        public final String body;

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /** One request as a route sees it. */
    public static class Req {
        public String method;
        public String path;
        public String rest;//what follows a route that ends with "/"
        public JsonObject body = new JsonObject();
        public Map<String, String> headers = new LinkedHashMap<>();

        public String str(String key) {
            return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
        }
    }

    public interface Route {
        Reply handle(Req req) throws Exception;
    }

    /** A card holder known to the server. */
    public static class Account {
        public String ada;
        public String phone;
        public String password;
        public String name;
        public String partyId = UUID.randomUUID().toString();
        public String idCard;
        public String unionId;//bound WeChat
        public String distributorType = "ABO";
        public boolean master = true;
        public boolean phoneBound = true;
        public boolean active = true;
        public Account spouse;//the other card of the household
        public LoginCenterErrcodeEnum blocked;//answered instead of a login
        public final List<String> history = new ArrayList<>();//what the server did for this account
        public String passwordState;//TW: "must" change or "expired" password
    }

    /** Requests that reached the server, as "METHOD path". */
    public final List<String> calls = new ArrayList<>();
    public final List<Account> accounts = new ArrayList<>();
    public final Map<String, Account> tickets = new ConcurrentHashMap<>();
    public final Map<String, Account> jwsTokens = new ConcurrentHashMap<>();
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** equipmentId -> {jwtToken, type, ada} */
    public final Map<String, Map<String, String>> equipment = new ConcurrentHashMap<>();
    /** The user type the access tokens of the app carry ("up_abo": an app for card holders only). */
    public String appUserType = "up_abo";
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair passwordKeys;
    private final KeyPair jwtKeys;
    private final String kid = UUID.randomUUID().toString();
    private final Gson gson = new Gson();
    private HttpServer http;

    public LoginCenterServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        passwordKeys = generator.generateKeyPair();
        jwtKeys = generator.generateKeyPair();
        installCommonRoutes();
        MainlandRoutes.install(this);
        HkRoutes.install(this);
        TwRoutes.install(this);
        SecurityRoutes.install(this);
    }

    /** Starts on 127.0.0.1 at a free port. */
    public LoginCenterServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void on(String path, Route route) {
        routes.put(path, route);
    }

    public Account addAccount(String ada, String phone, String password, String name) {
        Account account = new Account();
        account.ada = ada;
        account.phone = phone;
        account.password = password;
        account.name = name;
        accounts.add(account);
        return account;
    }

    /** The SMS code last sent to this phone, as the user's phone would show it. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Makes every access token issued so far invalid, as when they expire. */
    public void expireAccessTokens() {
        accessTokens.clear();
    }

    // ---- keys, passwords, tokens

    /** The password key, X.509 in Base64, as URL_RAS_PUBLICKEY serves it. */
    public String passwordPublicKey() {
        return Base64.getEncoder().encodeToString(passwordKeys.getPublic().getEncoded());
    }

    /** Decrypts a password that the client encrypted with {@link #passwordPublicKey()}. */
    public String decryptPassword(String cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, passwordKeys.getPrivate());
        return new String(cipher.doFinal(Base64.getUrlDecoder().decode(cipherText)), StandardCharsets.UTF_8);
    }

    public String jwks() {
        RSAPublicKey key = (RSAPublicKey) jwtKeys.getPublic();
        Map<String, String> jwk = new LinkedHashMap<>();
        jwk.put("kty", "RSA");
        jwk.put("kid", kid);
        jwk.put("use", "sig");
        jwk.put("alg", "RS256");
        jwk.put("n", b64url(unsigned(key.getModulus())));
        jwk.put("e", b64url(unsigned(key.getPublicExponent())));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("keys", List.of(jwk));
        return gson.toJson(body);
    }

    public String signJwt(Account account) throws Exception {
        Map<String, Object> header = new LinkedHashMap<>();
        header.put("alg", "RS256");
        header.put("typ", "JWT");
        header.put("kid", kid);
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("ABONo", account.ada);
        claims.put("ada", account.ada);
        claims.put("firstname", account.name);
        claims.put("partyId", account.partyId);
        claims.put("iat", now);
        claims.put("exp", now + 3600);
        String signingInput = b64url(gson.toJson(header).getBytes(StandardCharsets.UTF_8)) + "."
                + b64url(gson.toJson(claims).getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(jwtKeys.getPrivate());
        signature.update(signingInput.getBytes(StandardCharsets.US_ASCII));
        return signingInput + "." + b64url(signature.sign());
    }

    /** The account a JWT signed by this server names, or null when the signature does not hold. */
    public Account accountOfJwt(String jwt) throws Exception {
        String[] parts = jwt == null ? new String[0] : jwt.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(jwtKeys.getPublic());
        signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        if (!signature.verify(Base64.getUrlDecoder().decode(parts[2]))) {
            return null;
        }
        // Once the signature holds, the account is found from the ada claim alone: the exp claim
        // that signJwt sets is never compared with the clock, whereas the JWT standard has a token
        // refused once its exp time has passed.
        JsonObject claims = JsonParser.parseString(
                new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        return byAda(claims.get("ada").getAsString());
    }

    public String newTicket(Account account) {
        String ticket = "T" + UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, account);
        return ticket;
    }

    public String newJws(Account account) {
        String jws = "JWS" + UUID.randomUUID().toString().replace("-", "");
        jwsTokens.put(jws, account);
        return jws;
    }

    public String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    /** The cards of the account's household (the account, then its spouse), as LoginInfo.LoginUser, each with a ticket. */
    public List<Map<String, Object>> household(Account account) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (Account each : account.spouse == null ? List.of(account) : List.of(account, account.spouse)) {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("name", each.name);
            user.put("isMaster", each.master);
            user.put("isBindPhone", each.phoneBound);
            user.put("userTicket", newTicket(each));
            users.add(user);
        }
        return users;
    }

    public Account byAda(String ada) {
        for (Account a : accounts) {
            if (a.ada.equals(ada)) {
                return a;
            }
        }
        return null;
    }

    public Account byPhone(String phone) {
        for (Account a : accounts) {
            if (phone != null && phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    // ---- envelopes

    /** {errcode, errmsg, result}: the older API's envelope. */
    public Reply okResult(Object result) {
        return envelope("errcode", "errmsg", "result", "0", "", result);
    }

    public Reply errResult(LoginCenterErrcodeEnum code, String msg) {
        return envelope("errcode", "errmsg", "result", code.getErrcode(), msg, null);
    }

    /** {code, message, data, success}: the newer API's envelope. */
    public Reply okData(Object data) {
        return envelope("code", "message", "data", "0", "", data);
    }

    public Reply errData(LoginCenterErrcodeEnum code, String msg) {
        return envelope("code", "message", "data", code.getErrcode(), msg, null);
    }

    /** Both envelopes filled, for a path whose callers read different families. */
    public Reply both(String code, String msg, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errcode", code);
        body.put("errmsg", msg);
        body.put("result", data);
        body.put("code", code);
        body.put("message", msg);
        body.put("data", data);
        body.put("success", "0".equals(code));
        return json(body);
    }

    public Reply json(Object body) {
        return new Reply(200, body instanceof String ? (String) body : gson.toJson(body));
    }

    private Reply envelope(String codeKey, String msgKey, String dataKey, String code, String msg, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put(codeKey, code);
        body.put(msgKey, msg);
        body.put(dataKey, data);
        if (codeKey.equals("code")) {
            body.put("success", "0".equals(code));
        }
        return json(body);
    }

    // ---- routes that HttpService and every area call

    private void installCommonRoutes() {
        on("auth/Token/", req -> {
            String[] parts = req.rest.split("/");
            if (parts.length < 2 || !APP_ID.equals(parts[0]) || !APP_SECRET.equals(parts[1])) {
                return new Reply(406, "unknown application");
            }
            String token = UUID.randomUUID().toString();
            accessTokens.add(token);
            Map<String, String> info = new LinkedHashMap<>();
            info.put("accessToken", token);
            info.put("expireTime", String.valueOf(System.currentTimeMillis() + 7200_000));
            info.put("refreshToken", UUID.randomUUID().toString());
            info.put("userType", appUserType);
            return json(info);
        });
        on(LoginApi.URL_JWKS, req -> json(jwks()));
        on(LoginAcclApi.URL_JWKS, req -> json(jwks()));
        Route jwtByTicket = req -> {
            Account account = tickets.get(req.rest);
            if (account == null) {
                return new Reply(404, "unknown userTicket");
            }
            Map<String, String> info = new LinkedHashMap<>();
            info.put("accessToken", signJwt(account));
            info.put("refreshToken", UUID.randomUUID().toString());
            return json(info);
        };
        on(LoginApi.URL_GET_JWKS_BY_USERTICKET, jwtByTicket);
        on(LoginAcclApi.URL_GET_JWKS_BY_USERTICKET, jwtByTicket);
        on(LoginApi.URL_BIND_EQUIPMENT, req -> {
            Account account = accountOfJwt(req.str("jwtToken"));
            if (account == null) {
                return errData(LoginCenterErrcodeEnum.JWTTOKEN_INVALID, "JwtToken无效");
            }
            Map<String, String> binding = new LinkedHashMap<>();
            binding.put("jwtToken", req.str("jwtToken"));
            binding.put("type", req.str("type"));
            binding.put("ada", account.ada);
            equipment.put(req.str("equipmentId"), binding);
            return okData(null);
        });
        on(LoginApi.URL_UNBIND_EQUIPMENT, req -> {
            equipment.remove(req.str("equipmentId"));
            return okData(null);
        });
        on(LoginApi.URL_BIND_SEARCH, req -> {
            Map<String, String> binding = equipment.get(req.str("equipmentId"));
            Account account = accountOfJwt(req.str("jwtToken"));
            if (binding == null) {
                return json(Map.of("code", "0899008", "message", "无绑定数据", "success", true));
            }
            if (account == null || !account.ada.equals(binding.get("ada"))) {
                return errData(LoginCenterErrcodeEnum.JWTTOKEN_INVALID, "JwtToken无效");
            }
            return okData(binding);
        });
        on(LoginApi.URL_LOGIN_BY_JWT, req -> {
            Map<String, String> binding = equipment.get(req.str("equipmentId"));
            Account account = accountOfJwt(req.str("jwtToken"));
            if (binding == null || account == null || !account.ada.equals(binding.get("ada"))) {
                return errData(LoginCenterErrcodeEnum.NO_PWD_LOGIN_INVALID, "免密登录无效");
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("master", account.master);
            result.put("bindPhone", account.phoneBound);
            result.put("ada", account.ada);
            result.put("userTicket", newTicket(account));
            result.put("jws", newJws(account));
            return okData(result);
        });
        on(LoginApi.URL_PHONE_SMS_LOGIN, req -> {
            String phone = req.str("phoneNumber");
            if (phone == null || phone.isEmpty()) {
                return errResult(LoginCenterErrcodeEnum.IS_NOT_NULL_PHONE_NUMBER, "手机号不能为空");
            }
            newSmsCode(phone);
            return okResult(Map.of());
        });
        on(LoginApi.URL_VALIDATEIDCARD, req -> {
            Account account = jwsTokens.get(req.headers.getOrDefault("Authorization", ""));
            Account named = byAda(req.str("ada"));
            if (account == null || named != account) {
                return json(Map.of("code", LoginCenterErrcodeEnum.IS_NOT_LEGAL.getErrcode(), "message", "jws无效"));
            }
            String digits = req.str("idCard");
            if (digits == null || account.idCard == null || digits.isEmpty() || !account.idCard.endsWith(digits)) {
                return json(Map.of("code", LoginCenterErrcodeEnum.NOT_LAST_ID_CARD.getErrcode(), "message", "身份证号码不正确"));
            }
            return json(Map.of("code", "0", "message", ""));
        });
    }

    // ---- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = new Req();
            req.method = exchange.getRequestMethod();
            req.path = exchange.getRequestURI().getPath().substring(1);
            exchange.getRequestHeaders().forEach((k, v) -> req.headers.put(k, v.get(0)));
            byte[] raw = exchange.getRequestBody().readAllBytes();
            if (raw.length > 0 && raw[0] == '{') {
                req.body = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            synchronized (calls) {
                calls.add(req.method + " " + req.path);
            }
            reply = dispatch(req);
        } catch (Exception e) {
            reply = new Reply(500, String.valueOf(e));
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply dispatch(Req req) throws Exception {
        Route route = routes.get(req.path);
        req.rest = "";
        if (route == null) {
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (e.getKey().endsWith("/") && req.path.startsWith(e.getKey())) {
                    route = e.getValue();
                    req.rest = req.path.substring(e.getKey().length());
                }
            }
        }
        if (route == null) {
            return new Reply(404, "no route " + req.path);
        }
        if (!req.path.startsWith("auth/Token/")) {
            String auth = req.headers.getOrDefault("Authorization", "");
            boolean token = auth.startsWith("Bearer ") && accessTokens.contains(auth.substring(7));
            if (!token && !jwsTokens.containsKey(auth)) {
                return new Reply(401, "unauthorized");
            }
        }
        return route.handle(req);
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes[0] == 0 ? java.util.Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    private static String b64url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
