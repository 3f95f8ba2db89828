/*
 * Checks SecretUtils' DES-CBC helpers against a fixed ciphertext, including the newline that ends
 * its Base64 form, and that decrypting with another key returns null.
 */
package cn.daldatix.gameapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecretUtilsTest {
    /** DES-CBC of MD5(text) + text, key and IV from MD5("key-1"), made with openssl enc -des-cbc. */
    private static final String CIPHER = "cB2LQ1TjtyyDPdBPFwy6udUJtZ6yPUhOvL/a0Q3btmI=\n";

    @Test
    public void b64FormMatchesDesCbcAndRoundTrips() {
        assertEquals(CIPHER, SecretUtils.encryptb64("key-1", "score=1200".getBytes()));
        assertEquals("score=1200", SecretUtils.decryptb64("key-1", CIPHER.getBytes()));
    }

    @Test
    public void decryptWithAnotherKeyAnswersNull() {
        assertNull(SecretUtils.decrypt("key-2", SecretUtils.encrypt("key-1", "score=1200".getBytes())));
    }
}
