/*
 * Encrypts a request body for the older endpoints. The 16-byte MD5 of appSecret serves as an
 * AES-128 key, and the MD5 of the timestamp's decimal text serves as the 16-byte IV.
 */
package elvetia.gamebox;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 老接口请求体加密: Base64(AES/CBC/PKCS5Padding(body)), 密钥为MD5(appSecret), 向量为MD5(时间戳)
 */
public class Signer {

    public static String sign(String appSecret, long ts, String body) throws GeneralSecurityException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] key = md5.digest(appSecret.getBytes(StandardCharsets.UTF_8));
        byte[] iv = md5.digest(String.valueOf(ts).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // PKCS5 padding rounds up to whole 16-byte blocks, so a 20-byte body becomes 32 bytes of
        // ciphertext and 44 Base64 characters. NO_WRAP keeps the result on one line.
        return Base64.encodeToString(cipher.doFinal(body.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
