/*
 * Decrypts a buffer with AES in OFB mode without padding, using the static secretKey. Bytes 4 to
 * 19 are the IV, bytes 0 to 3 are skipped, and every byte from offset 20 on is ciphertext.
 */
package org.cocos2dx.javascript;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    // 16-byte AES key (placeholder)
    public static byte[] secretKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};


    public static byte[] aesDecode(byte[] data) {
        try {
            IvParameterSpec iv;
            iv = new IvParameterSpec(data, 4, 16);


            SecretKeySpec skeySpec = new SecretKeySpec(secretKey, "AES");

            Cipher cipher = Cipher.getInstance("AES/OFB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            return cipher.doFinal(data, 16 + 4, data.length - (16 + 4));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Any failure, such as input shorter than 20 bytes, returns the input array unchanged.
        return data;
    }

}
