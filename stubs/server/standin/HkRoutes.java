// Stand-in login-center server: the routes of the Hong Kong login (LoginApiHK, and the LoginAcclApi routes it calls).
package standin;

class HkRoutes {
    static void install(LoginCenterServer s) {
    }
}
