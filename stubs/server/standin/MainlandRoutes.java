// Stand-in login-center server: the routes of the mainland login (LoginAcclApi, LoginApi).
package standin;

class MainlandRoutes {
    static void install(LoginCenterServer s) {
    }
}
