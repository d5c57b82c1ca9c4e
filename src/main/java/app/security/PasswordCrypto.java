/*
 * Keeps a password encrypted in the private preferences file "Password_pref_file" under an AES key
 * held in the Android Keystore. encryptPassword generates a key under the shared alias
 * PASS_SEC_KEY_ALIAS, encrypts with AES/CBC/PKCS7, and saves the ciphertext and the IV the cipher
 * chose as Base64 strings. decryptPassword fetches the key under the same alias, rebuilds the
 * cipher with the stored IV and decodes the bytes as UTF-8, so it can succeed only after
 * encryptPassword has stored both values with that same key. Every method catches any exception,
 * logs its message if it has one, and returns null or nothing.
 */
package app.security;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import org.apache.commons.lang3.StringUtils;

import com.zallafen.insurance.android.agentapp.activities.AmazeLoginActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class PasswordCrypto {

    public static Cipher createCipher() {

        try {

            // The transformation must match the CBC block mode and PKCS7 padding that
            // createSecretKey allows for the key, or the Keystore rejects the init.
            return Cipher.getInstance("AES/CBC/PKCS7Padding");

        } catch (Exception ex) {
            if(StringUtils.isNotEmpty(ex.getMessage()) ) {
                Log.e("AndroidUtils", ex.getMessage());
            }
        }

        // A null cipher makes the callers fail inside their own try blocks, where the error is
        // caught and logged.
        return null;

    }

    public static SecretKey getSecretKey() {

        try {
            // Use a KeyStore-initialized secret key
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");

            // The Android Keystore takes a null load parameter; it has to be loaded before getKey
            // can be called.
            keyStore.load(null);
            // Keystore keys carry no password. This is null when no key exists under the alias,
            // and the later cipher init then fails.
            return ((SecretKey) keyStore.getKey(AmazeLoginActivity.PASS_SEC_KEY_ALIAS, null));

        } catch (Exception ex) {
            if(StringUtils.isNotEmpty(ex.getMessage()) ) {
                Log.e("AndroidUtils", ex.getMessage());
            }
        }

        return null;

    }

    public static String decryptPassword(Activity activity) {

        String pass = null;

        try {

            Cipher cipher = PasswordCrypto.createCipher();
            SecretKey skey = PasswordCrypto.getSecretKey();
            SharedPreferences sharedPref =
                    activity.getSharedPreferences(
                            "Password_pref_file", Context.MODE_PRIVATE);


            String ivStr = sharedPref.getString(AmazeLoginActivity.IV_KEY, null);
            // If no IV was saved, ivStr is null, the decode throws, and the method returns null.
            byte[] ivBytes = Base64.decode(ivStr, Base64.DEFAULT);

            // The IV must be the one saved with this ciphertext; with any other IV, CBC garbles
            // the first block.
            cipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(ivBytes));
            byte[] decryptedBytes = cipher.doFinal(Base64.decode(sharedPref.getString(
                    AmazeLoginActivity.ENC_PASS_KEY, null), Base64.DEFAULT));

            // Decodes as UTF-8, the charset encryptPassword used to turn the password into bytes.
            pass = new String(decryptedBytes, "UTF-8");

        } catch (Exception ex) {
            if(StringUtils.isNotEmpty(ex.getMessage()) ) {
                Log.e("AndroidUtils", ex.getMessage());
            }
        }

        return pass;

    }

    public static SecretKey createSecretKey() {

        try {

            // Use a KeyStore-initialized secret key
            KeyGenerator keyGenerator = KeyGenerator
                    .getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            // The key may only encrypt and decrypt in CBC mode with PKCS7 padding. Randomized
            // encryption is left at its default, so the Keystore does not accept an IV from the
            // caller when encrypting.
            final KeyGenParameterSpec genparam =
                    new KeyGenParameterSpec.Builder(AmazeLoginActivity.PASS_SEC_KEY_ALIAS,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)

                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .build();

            keyGenerator.init(genparam);

            return keyGenerator.generateKey();

        } catch (Exception ex) {
            if(StringUtils.isNotEmpty(ex.getMessage()) ) {
                Log.e("AndroidUtils", ex.getMessage());
            }
        }

        return null;

    }

    public static void encryptPassword(Activity activity, String clearTextPassword) {

        try {

            Cipher cipher = PasswordCrypto.createCipher();
            // A new key is made under the alias on every call. No IV is passed, so the cipher
            // generates a random one, which getIV returns after encryption.
            cipher.init(Cipher.ENCRYPT_MODE, PasswordCrypto.createSecretKey());

            SharedPreferences sharedPref =
                    activity.getSharedPreferences(
                            "Password_pref_file", Context.MODE_PRIVATE);

            if (sharedPref != null) {
                byte[] encryptedPassword = cipher.doFinal(clearTextPassword.getBytes(StandardCharsets.UTF_8));

                // Each of the two edits is applied asynchronously. decryptPassword needs both the
                // ciphertext and the IV from the same call.
                sharedPref.edit().putString(AmazeLoginActivity.ENC_PASS_KEY, Base64.encodeToString(encryptedPassword, Base64.DEFAULT)).apply();
                sharedPref.edit().putString(AmazeLoginActivity.IV_KEY, Base64.encodeToString(cipher.getIV(), Base64.DEFAULT)).apply();

            }

        } catch (Exception ex) {
            if(StringUtils.isNotEmpty(ex.getMessage()) ) {
                Log.e("AndroidUtils", ex.getMessage());
            }
        }

    }

}
