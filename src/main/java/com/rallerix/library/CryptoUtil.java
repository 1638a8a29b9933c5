/*
 * Encrypts and decrypts strings with AES and renders ciphertext as uppercase hex, alongside SHA-1
 * hashing and hex helpers. Each four-argument encrypt or decrypt picks a key, an IV and one of two
 * modes. The key is the lazily built default key when the given one is empty, and the IV is the
 * lazily built identifier when none is given. With reduceDataSize, generateAesKey turns the key
 * bytes into a 128-bit key for the provider's default AES transformation; otherwise the raw key
 * bytes drive AES/CBC/NoPadding over space-padded text. From API level 24 on, reduceDataSize is
 * forced off in both directions.
 */
package com.rallerix.library;

import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    /**
     * Indexed by a nibble value 0–15 in appendHexByte, so hex output is always uppercase.
     */
    private static final String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * Each of the three caches starts empty and is filled by its getter on first call; an empty
     * length is the only "not built" test, so once set they are never rebuilt.
     */
    private static String cachedIdentifier = "";
    private static String cachedSecondaryId = "";
    private static String cachedDefaultKey = "";

    /**
     * Spliced into the cached strings, so changing either changes the default key and IV and stops
     * already stored ciphertext from decrypting.
     */
    private static String atSeparator = "@";
    private static String bangSeparator = "!";

    // also used as the default IV when none is given
    public static String getIdentifier() {
        // Its bytes become the CBC IV whenever no IV is passed, and AES/CBC only accepts a 16-byte
        // IV.
        if (cachedIdentifier.length() == 0) {
            cachedIdentifier = Integer.toString(20) + "PLAC";
            cachedIdentifier += atSeparator + "ehold";
            cachedIdentifier += bangSeparator;
            cachedIdentifier += getFillerChar() + Integer.toString(12);
        }
        return cachedIdentifier;
    }

    public static String getSecondaryId() {
        if (cachedSecondaryId.length() == 0) {
            cachedSecondaryId = "k" + Integer.toString(4) + "eyP";
            cachedSecondaryId += bangSeparator;
            cachedSecondaryId += "hld" + getFillerChar();
        }
        return cachedSecondaryId;
    }

    /**
     * Also the fallback whenever a caller passes an empty key; on the non-reduced path its raw
     * bytes are the AES key, so its byte length must be 16, 24 or 32.
     */
    public static String getDefaultKey() {
        if (cachedDefaultKey.length() == 0) {
            cachedDefaultKey = "k" + Integer.toString(4) + "ey";
            cachedDefaultKey += "P" + bangSeparator + "hld";
            cachedDefaultKey += getFillerChar();
            cachedDefaultKey += "Rep" + atSeparator + "la";
        }
        return cachedDefaultKey;
    }

    public static String getFillerChar() {
        return Character.toString(('X'));
    }

    /**
     * Hashes the bytes in the platform default charset and returns the 20-byte digest as 40 hex
     * characters.
     */
    public static String sha1Hex(String fileDataString) throws Exception {
        byte[] fileData = fileDataString.getBytes();
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(fileData);
        return toHex(md.digest());
    }

    /**
     * Logs each sample, encrypts it with the default key and discards the result; an exception
     * goes to Logger.reportException and the loop moves on to the next sample.
     */
    public void runRoundTripTests() {
        String[] trials = {"abcdefghijklmnopqrstuvwxyz",
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ",
                "1234567890",
                "`~!@#$%^&*()_-+=",
                "{}[]|\\:;\"\'<>,.?/",
                "àsdfgh"
        };
        for (int i=0 ; i<trials.length ; i++) {
            Logger.log(trials[i]);
            try {
                encryptWithDefaultKey(trials[i]);
            } catch (Exception e) {
                Logger.reportException(e, false);
            }
        }
    }

    /**
     * Pairs with decryptWithDefaultKey: default key, identifier IV and the CBC path.
     */
    public static String encryptWithDefaultKey(String plainText) throws Exception {
        return encrypt(getDefaultKey(), "", plainText, false);
    }

    /**
     * Asks for the derived-key path, which encrypt overrides to CBC from API 24 on.
     */
    public static String encrypt(String encryptionKey, String plainText) throws Exception {
        return encrypt(encryptionKey, "", plainText, true);
    }

    public static String encrypt(String encryptionKey, String plainText, Boolean reduceDataSize) throws Exception {
        return encrypt(encryptionKey, "", plainText, reduceDataSize);
    }

    public static String encrypt(String encryptionKey, String iv, String plainText, Boolean reduceDataSize) throws Exception {
        String newPlainText = plainText;
        try {
            // decrypt applies the same rule, so on one device both sides choose the same mode.
            if (Build.VERSION.SDK_INT >= 24) {
                reduceDataSize = false;
            }
            // Empty plaintext is returned unchanged, without touching key or IV.
            if (plainText.length() != 0) {
                if (encryptionKey.length() == 0) {
                    encryptionKey = getDefaultKey();
                }
                byte[] encryptionKeyBytes = encryptionKey.getBytes();
                if (reduceDataSize) {
                    encryptionKeyBytes = generateAesKey(encryptionKeyBytes); // derive a 128-bit key from the key bytes
                }
                byte[] ivBytes;
                // An explicit IV only matters on the CBC path; aesEncrypt ignores it otherwise.
                if (iv.length() > 0) {
                    ivBytes = iv.getBytes();
                } else {
                    ivBytes = getIdentifier().getBytes();
                }
                byte[] plainBytes = plainText.getBytes();
                if (!reduceDataSize) {
                    // Padded to the key length when it is a whole number of 16-byte blocks, as stored values
                    // were; otherwise to one block.
                    plainText = padToBlockSize(plainText, (encryptionKey.length() % 16 == 0) ? encryptionKey.length() : 16);
                    // NoPadding CBC needs whole 16-byte blocks, so the padded text is re-encoded;
                    // e.g. with a 16-character key, 10 bytes get 6 spaces to make 16.
                    plainBytes = plainText.getBytes();
                }
                byte[] crypted = aesEncrypt(encryptionKeyBytes, ivBytes, plainBytes, reduceDataSize);
                // Hex doubles the length: 16 cipher bytes become 32 characters.
                newPlainText = toHex(crypted);
            }
        } catch (NoSuchProviderException e) {
            // Reached only when generateAesKey's SecureRandom provider is missing, since padding
            // happens only on the CBC path. The retry uses the three-argument overload, so the
            // input is the untouched plaintext. That overload runs the CBC path with the default
            // IV and drops any explicit IV.
            newPlainText = encrypt(encryptionKey, newPlainText,false);
        }
        return newPlainText;
    }

    public static String decryptWithDefaultKey(String plainText) throws Exception {
        return decrypt(getDefaultKey(), "", plainText, false);
    }

    public static String decrypt(String encryptionKey, String plainText) throws Exception {
        return decrypt(encryptionKey, "", plainText, true);
    }

    public static String decrypt(String encryptionKey, String plainText, Boolean reduceDataSize) throws Exception {
        return decrypt(encryptionKey, "", plainText, reduceDataSize);
    }

    public static String decrypt(String encryptionKey, String iv, String plainText, Boolean reduceDataSize) throws Exception {
        String newPlainText = plainText;
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                reduceDataSize = false;
            }
            // Empty input comes back unchanged, matching encrypt's output for empty plaintext.
            if (plainText.length() != 0) {
                if (encryptionKey.length() == 0) {
                    encryptionKey = getDefaultKey();
                }
                byte[] encryptionKeyBytes = encryptionKey.getBytes();
                if (reduceDataSize) {
                    encryptionKeyBytes = generateAesKey(encryptionKeyBytes); // derive a 128-bit key from the key bytes
                }
                byte[] ivBytes;
                if (iv.length() > 0) {
                    ivBytes = iv.getBytes();
                } else {
                    ivBytes = getIdentifier().getBytes();
                }
                // Expects encrypt's hex output; see hexToBytes for odd lengths or non-hex pairs.
                byte[] cipherBytes = hexToBytes(plainText);
                byte[] decrypted = aesDecrypt(encryptionKeyBytes, ivBytes, cipherBytes, reduceDataSize);
                newPlainText = new String(decrypted);
                if (!reduceDataSize) {
                    // cut at the first zero byte, then strip the space padding
                    int endIndex;
                    for (endIndex = 0; (endIndex < decrypted.length) && (decrypted[endIndex] != 0); endIndex++) {
                    }
                    // Only bytes before the first zero are decoded, and then trailing spaces are
                    // stripped, so text that originally ended in spaces comes back without them.
                    newPlainText = new String(decrypted, 0, endIndex, "UTF-8");
                    while (newPlainText.endsWith(" ")) {
                        newPlainText = newPlainText.substring(0,newPlainText.length()-1);
                    }
                }
            }
        } catch (NoSuchProviderException e) {
            // Mirrors encrypt's fallback: a missing provider sends the input through the CBC path
            // with the default IV.
            newPlainText = decrypt(encryptionKey, newPlainText,false);
        }
        return newPlainText;
    }

    /**
     * Seeds a SHA1PRNG from the named provider with the key bytes and has KeyGenerator draw 128
     * bits from it; a missing provider throws NoSuchProviderException, which encrypt and decrypt
     * catch.
     */
    private static byte[] generateAesKey(byte[] encryptionKey) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        sr.setSeed(encryptionKey);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }

    /**
     * fullEncryption true uses the provider's default AES transformation without an IV; false
     * switches to AES/CBC/NoPadding, which needs a 16-byte IV and whole-block input.
     */
    private static byte[] aesEncrypt(byte[] keyBytes, byte[] ivBytes, byte[] plainBytes, Boolean fullEncryption) throws Exception {
        // Wrap the key bytes with a SecretKeySpec. This doesn't actually
        // generate a key, it just hands the raw bytes to the cipher.
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

        Cipher cipher = Cipher.getInstance("AES");
        if (fullEncryption) {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } else {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivBytes));
        }
        return cipher.doFinal(plainBytes);
    }

    /**
     * Inverse of aesEncrypt; the key bytes, IV and flag must match those used to encrypt.
     */
    private static byte[] aesDecrypt(byte[] keyBytes, byte[] ivBytes, byte[] cipherBytes, Boolean fullEncryption) throws Exception {
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

        Cipher cipher = Cipher.getInstance("AES");
        if (fullEncryption) {
            cipher.init(Cipher.DECRYPT_MODE, key);
        } else {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivBytes));
        }
        return cipher.doFinal(cipherBytes);
    }

    public static String toHexString(String s) {
        return toHex(s.getBytes());
    }

    /**
     * Inverse of toHexString; the bytes are decoded with the platform default charset.
     */
    public static String fromHex(String s) {
        return new String(hexToBytes(s));
    }

    /**
     * Takes two characters per byte and ignores an odd last character, e.g. "ABC" gives the single
     * byte 0xAB; a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToBytes(String s) {
        byte[] result = new byte[s.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.valueOf(s.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return result;
    }

    public static String toHex(byte[] bytes) {
        String result = "";
        // Null yields the empty string rather than an exception.
        if (bytes == null) {
            return result;
        }
        StringBuffer buffer = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHexByte(buffer, bytes[i]);
        }
        result = buffer.toString();
        return result;
    }

    private static void appendHexByte(StringBuffer buffer, byte currentByte) {
        // The shift keeps the sign bits, so the 0xF mask keeps the index within 0–15; e.g. byte -1
        // gives "FF".
        buffer.append(HEX_DIGITS.charAt((currentByte >> 4) & 0xF));
        buffer.append(HEX_DIGITS.charAt(currentByte & 0xF));
    }

    /**
     * Appends spaces until the byte length is a multiple of blockSize; a length already on a
     * multiple still gets a full extra block, e.g. 16 bytes with blockSize 16 become 32.
     */
    private static String padToBlockSize(String plainText, int blockSize) {
        String newPlainText = plainText;
        int plainTextLength = plainText.getBytes().length;
        int numBytesShort = blockSize - (plainTextLength % blockSize);
        for (int i=0 ; i<numBytesShort ; i++) {
            newPlainText += " ";
        }
        return newPlainText;
    }

}
