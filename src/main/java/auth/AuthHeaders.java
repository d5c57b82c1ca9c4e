/*
 * Builds credential header values by joining a name and a secret with a colon and Base64-encoding
 * the UTF-8 bytes; only the authorization value gets the "Basic " prefix.
 */
package auth;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The two credential headers the backend reads: Basic authorization at log-in, and the security
 * token on every later call.
 */
public class AuthHeaders {

    public static String createAuthorizationHeader(String userName, String password) {
        return "Basic " + encode(userName + ":" + password);
    }

    public static String createSecurityToken(String userName, String token) {
        return encode(userName + ":" + token);
    }

    private static String encode(String value) {
        // NO_WRAP keeps the encoded text on one line, since a line break inside a header value
        // would split the header.
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
