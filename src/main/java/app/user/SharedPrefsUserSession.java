/*
 * Persists the user's name, token, remember flag and login state in an encrypted preferences file,
 * using a master key from the Android Keystore. A single instance is made lazily by getInstance
 * from the first Context it is given, and every later caller shares it. login and logout change
 * several keys in one edit each, and getUserName reports "guest" unless the login flag is set.
 */
package app.user;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import app.security.Logger;

public class SharedPrefsUserSession implements UserSession {

    /**
     * Created on the first getInstance call; later calls ignore the context they pass.
     */
    private static UserSession instance;
    private SharedPreferences prefs;

    /**
     * If opening the store fails, the error is logged and the store is made anew; if that fails
     * too, prefs is left null.
     */
    private SharedPrefsUserSession(Context context) {

        SharedPreferences temp = null;

        Logger.logVerbose("UserImpl", "creating user.");

        // A store that can't be read, e.g. one kept under a lost master key, is deleted and made
        // anew on the second pass; what it held was lost already.
        for (int pass = 0; temp == null && pass < 2; pass++) {
            try {
                if (pass > 0) {
                    context.deleteSharedPreferences("AmazeUserSharedPrefsFile");
                }
                temp = EncryptedSharedPreferences.create("AmazeUserSharedPrefsFile",
                        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                        context,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            } catch (Exception e) {
                Logger.logError("UserImpl", e.getMessage() != null ? e.getMessage() : "");
            }
        }
        prefs = temp;

    }

    public static UserSession getInstance(Context context) {

        if (instance == null) {
            Logger.logInfo("UserImpl", "No previous user found.  Creating a new one.");
            instance = new SharedPrefsUserSession(context);
        }

        return instance;

    }

    @Override
    public synchronized void logout() {

        SharedPreferences.Editor editor = prefs.edit();
        // Putting null removes the token. The user name stays stored, but getUserName returns
        // "guest" while logged out.
        editor.putBoolean("user.isLoggedIn", false);
        editor.putString("user.token", null);
        editor.apply();

        Logger.logVerbose("UserImpl", "User was logged out.");

    }

    @Override
    public boolean isLoggedIn() {
        // Defaults to false when the flag was never written.
        return (prefs.getBoolean("user.isLoggedIn", false));
    }

    @Override
    public String getToken() {
        return prefs.getString("user.token", null);
    }

    @Override
    public synchronized void login(String userName, String token, boolean remember) {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user.userName", userName);
        editor.putString("user.token", token);
        editor.putBoolean("user.rememberMe", remember);
        // The flag is written in the same edit as the name and token, so readers see all four
        // values change together.
        editor.putBoolean("user.isLoggedIn", true);
        editor.apply();

        Logger.logVerbose("UserImpl", "user was logged in.");

    }

    @Override
    public String getPassword() {
        // This key is not written by login, so it returns null unless something else has stored
        // it.
        return prefs.getString("user.password", null);
    }

    @Override
    public String getUserName() {

        if (isLoggedIn()) {
            // The "guest" fallback covers a login flag that was saved without a user name.
            return prefs.getString("user.userName", "guest");
        } else {
            return "guest";
        }

    }

    @Override
    public void clearToken() {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user.token", null);
        editor.apply();

    }

}
