/*
 * Turns Base64 text into a string by decoding it, decrypting the bytes with AES in ECB mode with
 * PKCS5 padding under a key built from a constant string, and reading the result as UTF-8.
 * decryptBase64 chains getAesKey and decryptAes and turns any failure into an empty string.
 */
package com.ixleto.jingzi;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    public static String decryptAes(byte[] barrCon, SecretKey skKey) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skKey);
        byte[] arrDecrypted = cipher.doFinal(barrCon);

        return new String(arrDecrypted, "UTF-8");
    }

    public static SecretKey getAesKey() {
        String strSecretKey = "AES_KEY_16_BYTES";

        // getBytes uses the platform default charset, and AES accepts only 16, 24 or 32 key bytes,
        // so cipher.init throws for any other length.
        return new SecretKeySpec(strSecretKey.getBytes(), "AES");
    }

    public static String decryptBase64(String strKey) {
        try {
            SecretKey skKey = getAesKey();

            return decryptAes(Base64.decode(strKey, Base64.DEFAULT), skKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Bad Base64, wrong padding and every other exception all end here, so callers get the
        // same empty string as for an empty plaintext.
        return "";
    }
}
