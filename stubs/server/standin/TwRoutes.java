// Stand-in login-center server: the routes of the Taiwan login (LoginApi).
package standin;

class TwRoutes {
    static void install(LoginCenterServer s) {
    }
}
