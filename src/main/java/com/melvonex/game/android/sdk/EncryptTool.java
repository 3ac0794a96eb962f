/*
 * Wraps a shared Crypter with Base64. Encrypt passes the bytes and the static key's bytes to it,
 * then Base64-encodes the result, and decrypt reverses those steps. The key is static, so changing
 * it affects every later call.
 */
package com.melvonex.game.android.sdk;

public class EncryptTool {
    public static String  encrypt_Key   = "";
    public static Crypter crypter       = new Crypter();

    public static String encrypt(byte[] source) {
        String newString = Base64.encode(crypter.encrypt(source, encrypt_Key.getBytes()));
        return newString;
    }

    public static String encrypt(String source) {
        String newString = Base64.encode(crypter.encrypt(source.getBytes(), encrypt_Key.getBytes()));
        return newString;
    }

    public static String decrypt(String source) {
        String newString = "";
        // Null or empty input yields an empty string instead of reaching Base64 decoding.
        if (null != source && !source.equals("")) {
            newString = new String(crypter.decrypt(Base64.decode(source), encrypt_Key.getBytes()));
        }
        return newString;
    }

    public static String getEncryptKey() {
        return encrypt_Key;
    }

    public static void setEncryptKey(String key) {
        encrypt_Key = key;
    }

}
