/*
 * Encrypts UTF-8 text with AES and returns it as Base64 without padding or line breaks, and
 * decrypt reverses this. Both methods build the same 16-byte key from one fixed string and use the
 * same cipher name, so decrypt only reads output from encrypt. Every failure, and every empty
 * input or result, is returned as "" instead of being thrown.
 */
package com.valrera.android.xsbusi.util;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>AES加密算法方案
 */
public class CryptoUtil {
    public static String encrypt(String content, String key) {
        if (TextUtils.isEmpty(content) ) return "";
        try {
            //key秘钥，必须是16位。
            byte[] keyBytes = new byte[16];
            byte[] password = "AES_KEY_PLACEHOLDER".getBytes("UTF-8");    // 写死的密码
            // Copies at most 16 bytes of the string. A shorter string leaves the remaining key
            // bytes at zero, and a longer one is cut off.
            System.arraycopy(password, 0, keyBytes, 0, Math.min(password.length, 16));
            SecretKeySpec aesKey = new SecretKeySpec(keyBytes,"AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);
            byte[] result = cipher.doFinal(content.getBytes("UTF-8"));
            if(result == null || result.length == 0){
                return "";
            }

            // 加密的数据
            String base64Str = "";
            try {
                // NO_PADDING drops the trailing '=' characters and NO_WRAP leaves out newlines;
                // decrypt must decode with the same flags.
                base64Str = Base64.encodeToString(result,Base64.NO_PADDING | Base64.NO_WRAP);
                if(base64Str == null){
                    base64Str = "";
                }
            } catch (Exception e) {
            }
            return base64Str;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns "" for empty input, bad Base64, a cipher failure such as a wrong key or bad padding,
     * or empty plaintext, so callers cannot tell a failure from empty text.
     */
    public static String decrypt(String content, String key){
        if (TextUtils.isEmpty(content) ) return "";
        try {
            //key秘钥，必须是16位。
            byte[] resultByte = null;
            try {
                resultByte = Base64.decode(content, Base64.NO_PADDING | Base64.NO_WRAP);
                if (resultByte == null) {
                    return "";
                }
                if (resultByte.length == 0) {
                    return "";
                }
            } catch (Exception e) {
                return "";
            }
            //进行运算
            byte[] bresult = null;
            try {
                byte[] keyBytes = new byte[16];
                byte[] password = "AES_KEY_PLACEHOLDER".getBytes("UTF-8");    // 写死的密码
                System.arraycopy(password, 0, keyBytes, 0, Math.min(password.length, 16));
                SecretKeySpec aesKey = new SecretKeySpec(keyBytes, "AES");

                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, aesKey );

                bresult = cipher.doFinal(resultByte);
                if (bresult == null || bresult.length == 0) {
                    return "";
                }
            } catch (Exception e) {
                return "";
            }
            String resultString;
            try {
                resultString = new String(bresult, "UTF-8");
            } catch (Exception e) {
                return "";
            }
            return resultString;
        } catch (Exception e) {
            return "";
        }
    }
}
