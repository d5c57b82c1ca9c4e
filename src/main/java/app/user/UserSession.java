/*
 * Defines the contract for the signed-in user's name, token, password and login state.
 */
package app.user;

public interface UserSession {

    void login(String userName, String token, boolean remember);

    void logout();

    boolean isLoggedIn();

    String getUserName();

    String getToken();

    String getPassword();

    void clearToken();

}
