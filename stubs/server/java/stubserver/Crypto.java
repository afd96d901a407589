// Part of the stand-in for the app's back end (see StubServer.java), which can't be had.
package stubserver;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;

/** The protocol's field encryption, as the app does it: AES/CBC/PKCS5Padding, lowercase hex. */
public class Crypto {
    private static final byte[] KEY = "YOUR_KEY_16CHARS".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "YOUR_IV_16_CHARS".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String plain) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : out) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String hex) {
        try {
            byte[] in = new byte[hex.length() / 2];
            for (int i = 0; i < in.length; i++) in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("not an encrypted value: " + hex);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return c;
    }
}
