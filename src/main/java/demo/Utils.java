/*
 * Decodes Base64 text and, when it starts with a recognised 8-byte marker, recovers a UTF-8 string
 * from it by XOR. A per-file key is rebuilt from its stored bytes, a fixed byte sequence and an
 * 8-byte salt. That key is then cycled over the rest of the data. Every failed check or exception
 * returns the input string unchanged rather than raising an error. A separate helper returns a
 * lowercase hex MD5 of a string.
 */
package demo;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class Utils {
    /**
     * Either marker is accepted at bytes 0–7, and both are handled the same way.
     */
    private static final String ENC_FLAG_1 = "ENCHEAD!";
    private static final String ENC_FLAG_2 = "ENCTAIL!";
    public static String decryptFile(String encryptedContent) {
        try {
            // Decoded layout: bytes 0–7 hold the marker, 8–11 the key length, 12–19 the salt, then
            // the key, then the content. With a 16-byte key, the content starts at byte 36.
            byte[] data = Base64.decode(encryptedContent, Base64.DEFAULT);

            // 检查最小长度
            if (data.length < 32) {
                System.err.println("无效的加密数据：长度不足");
                return encryptedContent;
            }

            // 检查头标记
            String flag = new String(data, 0, 8, StandardCharsets.UTF_8);
            if (!ENC_FLAG_1.equals(flag) && !ENC_FLAG_2.equals(flag)) {
                System.err.println("无效的文件标记：" + flag);
                return encryptedContent;
            }

            // 读取密钥长度（小端序）
            int keyLength = ByteBuffer.wrap(data, 8, 4)
                    .order(ByteOrder.LITTLE_ENDIAN).getInt();

            // Keeping the length within 16–32 also keeps the content loop's modulo divisor
            // non-zero.
            if (keyLength < 16 || keyLength > 32) {
                System.err.println("无效的密钥长度：" + keyLength);
                return encryptedContent;
            }

            // 提取salt和加密密钥
            byte[] salt = Arrays.copyOfRange(data, 12, 12 + 8);
            int keyStart = 20;
            int keyEnd = keyStart + keyLength;
            // The 32-byte minimum does not guarantee room for the key. For example, 40 bytes with
            // keyLength 24 gives keyEnd 44, so the content copy below throws and the catch returns
            // the input.
            byte[] encryptedKey = Arrays.copyOfRange(data, keyStart, keyEnd);

            // 解密密钥
            byte[] decryptedKey = decryptKey(encryptedKey, salt);

            // 提取并解密内容
            byte[] encryptedContentBytes = Arrays.copyOfRange(data, keyEnd, data.length);
            byte[] decryptedContent = decryptContent(encryptedContentBytes, decryptedKey);

            return new String(decryptedContent, StandardCharsets.UTF_8);

        } catch (Exception e) {
            // Any failure, including malformed Base64, falls back to returning the original
            // string.
            e.printStackTrace();
            System.err.println("解密失败：" + e.getMessage());
            return encryptedContent;
        }
    }

    /**
     * Uses the platform default charset, and each digest byte becomes two lowercase hex digits,
     * for 32 characters in all.
     */
    public static String MD5(String input) {
        try {
            byte[] result = MessageDigest.getInstance("MD5").digest(input.getBytes());
            StringBuffer buf = new StringBuffer();
            for (byte b : result) {
                buf.append(String.format("%02x", b));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] decryptKey(byte[] encryptedKey, byte[] salt) {
        byte[] decryptedKey = new byte[encryptedKey.length];
        byte[] fixedKey = "ZIH&U=T-VBOP".getBytes(StandardCharsets.UTF_8);

        for (int i = 0; i < encryptedKey.length; i++) {
            // The fixed sequence repeats every 12 bytes and the salt every 8 bytes, so key byte 13
            // uses fixed byte 1 and salt byte 5.
            decryptedKey[i] = (byte) (encryptedKey[i] ^ fixedKey[i % fixedKey.length] ^ salt[i % 8]);
        }
        return decryptedKey;
    }

    private static byte[] decryptContent(byte[] encrypted, byte[] key) {
        byte[] result = new byte[encrypted.length];
        for (int i = 0; i < encrypted.length; i++) {
            // The key repeats cyclically; with a 16-byte key, content byte 17 uses key[1].
            result[i] = (byte) (encrypted[i] ^ key[i % key.length]);
        }
        return result;
    }
}
