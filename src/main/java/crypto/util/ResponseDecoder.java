package crypto.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes an API response body: the body is the hex text of the AES (ECB, PKCS5 padding) cipher
 * of the UTF-8 JSON, keyed by the first 16 bytes of the SHA-256 of the app's secret key. Hex
 * never holds the word "error", so callers can test the raw body for it before decoding.
 */
public class ResponseDecoder {

    public static String decode(String body, String key) throws Exception {
        String hex = body.trim();
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    static SecretKeySpec keySpec(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
