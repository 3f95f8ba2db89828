/*
 * Hashes strings with MD5 and wraps a DES scheme built on DesPKCS7Encrypter. encrypt prepends a
 * 16-byte MD5 of the data before encrypting, and decrypt strips and checks that prefix, returning
 * null on a mismatch or any exception. Key and IV both come from getMD5Byte of the key string, so
 * encrypt and decrypt must be given the same string. The b64 variants add Base64 around the byte
 * forms, and byte arrays are dumped to the log at each step through outputByte.
 */
package cn.daldatix.gameapp.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecretUtils {

    /**
     * generate MD5 string from input string.
     *
     * @param input origin string.
     * @return generated MD5 string.
     */
    public static String getMD5Str(final String input) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            // If UTF-8 is unsupported, the catch only logs, and the digest below then covers no
            // input at all.
            messageDigest.update(input.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e("NoSuchAlgorithmException", e);
            System.out.println("NoSuchAlgorithmException caught!");
            // Exiting here keeps the null messageDigest from reaching digest() below.
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e("UnsupportedEncodingException", e);
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            // Each byte is masked to 0..255 and written as lowercase hex: 10 gives "a", padded to
            // "0a", and -1 gives "ff", so the 16-byte digest becomes 32 characters.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }

        return md5StrBuff.toString();
    }

    private static byte[] getMD5Byte(String input) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(input.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e("NoSuchAlgorithmException", e);
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e("UnsupportedEncodingException", e);
            e.printStackTrace();
        }

        return messageDigest.digest();
    }

    private static byte[] getBytesMD5Byte(byte[] bytes) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(bytes);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e("NoSuchAlgorithmException", e);
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        }

        return messageDigest.digest();
    }

    /**
     * Values print as signed decimals, so 0xFF shows as -1. The string is built even when logging
     * is off.
     */
    public static void outputByte(byte[] in, String msg) {
        String str_out = "";
        for (int i = 0; i < in.length; i++) {
            str_out += " ";
            str_out += in[i];
        }
        LogUtils.log(msg + str_out);
    }

    /** 以密钥的MD5前8字节为DES密钥、后8字节为IV，对数据的MD5加原数据进行DES加密
     * 返回byte
     * @param strkey 密钥
     * @param data 需要加密的数据
     * @return byte数组
     */
    public static byte[] encrypt(String strkey, byte[] data) {
        LogUtils.log("encrypt start");
        byte[] key = getMD5Byte(strkey);
        LogUtils.log("key len = " + key.length);
        // The digest is taken over data decoded with the default charset and re-encoded as UTF-8,
        // not over the raw bytes. decrypt accepts either form.
        String res_Data = new String(data);
        LogUtils.log("res_Data = " + res_Data);
        byte[] res_Data_md5 = getMD5Byte(res_Data);
        outputByte(res_Data_md5, "res_Data_md5");
        // Layout is 16 digest bytes followed by the data, so 5 data bytes give a 21-byte
        // plaintext. The hard-coded 16 matches MD5's fixed output length.
        byte[] md5_and_data = new byte[res_Data_md5.length + data.length];
        System.arraycopy(res_Data_md5, 0, md5_and_data, 0, 16);
        System.arraycopy(data, 0, md5_and_data, 16, data.length);
        outputByte(md5_and_data, "md5_and_data");

        byte[] keyBytes = new byte[8];
        System.arraycopy(key, 0, keyBytes, 0, 8);
        byte[] ivBytes = new byte[8];
        System.arraycopy(key, 8, ivBytes, 0, 8);

        LogUtils.log("keyBytes len = " + keyBytes.length);
        LogUtils.log("ivBytes len = " + ivBytes.length);

        try {
            DesPKCS7Encrypter des = new DesPKCS7Encrypter(keyBytes, ivBytes);
            ByteArrayInputStream bais = new ByteArrayInputStream(md5_and_data);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            des.encrypt(bais, baos);
            outputByte(baos.toByteArray(), "des_res");
            return baos.toByteArray();

        } catch (Exception e) {
            LogUtils.e("SecretUtils ", e);
            e.printStackTrace();
        }
        // null is returned when DesPKCS7Encrypter throws, and encryptb64 passes that null on.
        return null;

    }

    public static String encryptb64(String strkey, byte[] data) {

        byte[] desData = encrypt(strkey, data);

        if (desData == null) {
            return null;
        }
        // Base64.DEFAULT inserts line breaks in long output and ends with a newline.
        return android.util.Base64.encodeToString(desData, android.util.Base64.DEFAULT);
    }

    /** 以密钥的MD5前8字节为DES密钥、后8字节为IV进行DES解密，并去掉开头16字节的MD5
     * @param strkey 密钥
     * @param data 需要解密的数据
     * @return 解密后的byte[]
     */
    public static byte[] decrypt(String strkey, byte[] data) {

        LogUtils.log("decrypt start");
        byte[] key = getMD5Byte(strkey);

        LogUtils.log("data.length = " + data.length);

        byte[] keyBytes = new byte[8];
        System.arraycopy(key, 0, keyBytes, 0, 8);
        byte[] ivBytes = new byte[8];
        System.arraycopy(key, 8, ivBytes, 0, 8);

        try {
            DesPKCS7Encrypter des = new DesPKCS7Encrypter(keyBytes, ivBytes);

            outputByte(data, "data");

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            des.decrypt(bais, baos);
            byte[] decrypted = baos.toByteArray();

            outputByte(decrypted, "decrypted");

            byte[] res_Data_md5 = new byte[16];
            // A decrypted result shorter than 16 bytes makes this arraycopy throw, which the catch
            // turns into a null return.
            System.arraycopy(decrypted, 0, res_Data_md5, 0, 16);
            outputByte(res_Data_md5, "res_Data_md5");

            LogUtils.log("res_Data_md5 len = " + res_Data_md5.length);
            byte[] res_Data = new byte[decrypted.length - 16];
            System.arraycopy(decrypted, 16, res_Data, 0, decrypted.length - 16);
            outputByte(res_Data, "res_Data");
            LogUtils.log("res_Data len = " + res_Data.length);

            // Two comparisons are needed because encrypt hashes the data after a String round
            // trip. The first matches the raw bytes, the second matches that re-encoded form, and
            // isEqual compares all 16 bytes.
            byte[] computed_md5 = getBytesMD5Byte(res_Data);
            outputByte(computed_md5, "computed_md5");
            
            // the MD5 prefix is verified against the decrypted data
            boolean matches = MessageDigest.isEqual(res_Data_md5, computed_md5)
                    || MessageDigest.isEqual(res_Data_md5, getMD5Byte(new String(res_Data)));
            if (matches) {

                return res_Data;
            } else {
                // A prefix mismatch yields null, the same result as an exception, so callers can't
                // tell the two apart.
                return null;
            }

        } catch (Exception e) {

            LogUtils.e("SecretUtils ", e);

            e.printStackTrace();
        }
        return null;

    }

    public static String decryptb64(String strkey, byte[] data) {

        LogUtils.log("decryptb64 data.length" + data.length);
        // Base64.decode throws IllegalArgumentException on malformed input, and since it sits
        // outside any try, it reaches the caller.
        byte[] encrypted = android.util.Base64.decode(data, android.util.Base64.DEFAULT);
        LogUtils.log("decryptb64 encrypted length = " + encrypted.length);
        byte[] desData = decrypt(strkey, encrypted);

        if (desData == null) {
            return null;
        }
        // The bytes are decoded with the platform default charset.
        return new String(desData);

    }
}
