// Stand-in login-center server: the routes of the security center (LoginAcclApi).
package standin;

class SecurityRoutes {
    static void install(LoginCenterServer s) {
    }
}
