package com.selnonia.generic.myaccountlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the login password for fingerprint sign-in: AES-GCM sealed under a key made by
 * createKeyforStorage, both in the app's private preferences.
 */
public class KeyStoreStorage {

    private static final String PREFS = "KeyStoreStorage";
    private static final String KEY = "key";
    private static final String DATA = "data";

    public static void createKeyforStorage(Context context) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey secretKey = generator.generateKey();
            prefs(context).edit().putString(KEY, Base64.encodeToString(secretKey.getEncoded(), Base64.NO_WRAP))
                    .remove(DATA).apply();
        } catch (Exception ignored) {
        }
    }

    public static void storeData(Context context, String password) {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(context), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            prefs(context).edit().putString(DATA, Base64.encodeToString(iv, Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(sealed, Base64.NO_WRAP)).apply();
        } catch (Exception ignored) {
        }
    }

    public static String retrieveData(Context context) {
        try {
            String[] data = prefs(context).getString(DATA, "").split(":");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(context), new GCMParameterSpec(128, Base64.decode(data[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(data[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec key(Context context) {
        return new SecretKeySpec(Base64.decode(prefs(context).getString(KEY, ""), Base64.NO_WRAP), "AES");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
