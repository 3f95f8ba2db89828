/*
 * Streams data through DES in CBC mode with one key and IV kept for the instance, writing the
 * output to the given stream. Each call builds a new Cipher, so the same instance can encrypt and
 * decrypt again.
 */
package cn.daldatix.gameapp.utils;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** DES in CBC mode with PKCS7 padding (PKCS5 is the same for DES's 8-byte blocks). */
public class DesPKCS7Encrypter {
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    /**
     * DES needs an 8-byte key and an 8-byte IV; other lengths throw when the cipher is initialised
     * in run.
     */
    public DesPKCS7Encrypter(byte[] key, byte[] iv) {
        this.key = new SecretKeySpec(key, "DES");
        this.iv = new IvParameterSpec(iv);
    }

    public void encrypt(InputStream in, OutputStream out) throws Exception {
        run(Cipher.ENCRYPT_MODE, in, out);
    }

    public void decrypt(InputStream in, OutputStream out) throws Exception {
        run(Cipher.DECRYPT_MODE, in, out);
    }

    private void run(int mode, InputStream in, OutputStream out) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, key, iv);
        byte[] buffer = new byte[1024];
        int n;
        // update returns nothing until a full block has gathered, hence the null check.
        while ((n = in.read(buffer)) != -1) {
            byte[] part = cipher.update(buffer, 0, n);
            if (part != null) {
                out.write(part);
            }
        }
        // doFinal gives the last padded block: a 20-byte input encrypts to 24 bytes, and a 16-byte
        // input to 24. On decrypt it strips the padding and throws if the padding is bad. Neither
        // stream is closed here.
        out.write(cipher.doFinal());
    }
}
