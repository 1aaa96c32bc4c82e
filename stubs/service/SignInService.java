// Stand-in for the sign-in service (the app's account backend, not available here): accepts any
// non-empty name and password.
package service;

/**
 * Checks a name-and-password login.
 */
public final class SignInService {

    private SignInService() {
    }

    /**
     * @return whether the login is accepted: both fields non-empty
     */
    public static boolean signIn(String username, String password) {
        return username != null && !username.isEmpty() && password != null && !password.isEmpty();
    }
}
