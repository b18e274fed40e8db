package unnamed;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher with hex-style text encoding. algorithm and radix are static and must be set
 * before any instance or conversion is used.
 */
public class HexCipher {
    // 实体加解密密钥算法
    public static String algorithm;

    public static int radix;
    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;

    /**
     * Each byte is written as two digits in radix. A negative byte gets 256 added, so -1 becomes
     * 255.
     */
    public static String byteArr2HexStr(byte[] arrBytes) {
        int iLen = arrBytes.length;
        StringBuffer sb = new StringBuffer(iLen * 2);
        for (int i = 0; i < iLen; i++) {
            int intTmp = arrBytes[i];
            while (intTmp < 0) {
                intTmp = intTmp + 256;
            }
            // A value below radix gives one digit, so a leading 0 keeps every byte two characters
            // wide.
            if (intTmp < radix) {
                sb.append("0");
            }
            sb.append(Integer.toString(intTmp, radix));
        }
        return sb.toString();
    }

    /**
     * Inverse of byteArr2HexStr: every two characters become one byte. An odd length throws at the
     * last pair.
     */
    public static byte[] hexStr2ByteArr(String strIn) {
        byte[] arrB = strIn.getBytes();
        int iLen = arrB.length;
        // Uses the platform default charset. Input is expected to be ASCII digits only.
        byte[] arrOut = new byte[iLen / 2];
        for (int i = 0; i < iLen; i = i + 2) {
            String strTmp = new String(arrB, i, 2);
            arrOut[i / 2] = (byte) Integer.parseInt(strTmp, radix);
        }
        return arrOut;
    }

    /**
     * 构造函数，实例化密钥算法
     *
     * @param key String 密钥
     */
    public HexCipher(String key) {
        // Any failure is swallowed, leaving the ciphers null. Later encrypt or decrypt calls then
        // throw NullPointerException.
        try {
            // The key uses the default charset bytes of the string.
            Key secretKey = getKey(key.getBytes());
            encryptCipher = Cipher.getInstance(algorithm);
            encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
            decryptCipher = Cipher.getInstance(algorithm);
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
        } catch (Exception e) {
        }
    }

    /**
     * 加密
     *
     * @param arrB byte[] 字节组
     * @return byte[] 加密后字节组
     * @throws Exception 加密失败
     */
    public byte[] encrypt(byte[] arrB) {
        try {
            return encryptCipher.doFinal(arrB);
        } catch (Throwable e) {
            // Checked cipher exceptions come out unchanged, without a throws clause.
            throw rethrow(e);
        }
    }

    /**
     * 加密实体，并转换为十六进制字符串数据
     *
     * @param strIn String 原始数据
     * @return String 加密后十六进制字符串数据
     * @throws Exception 加密失败
     */
    public String encrypt(String strIn) {
        // Uses the default charset both for the plain bytes here and when decrypting.
        return byteArr2HexStr(encrypt(strIn.getBytes()));
    }

    /**
     * 解密
     *
     * @param arrB byte[] 加密字节组
     * @return byte[] 解密后字节组
     * @throws Exception 解密失败
     */
    public byte[] decrypt(byte[] arrB) {
        try {
            return decryptCipher.doFinal(arrB);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * 解密字符串形式的加密数据
     *
     * @param strIn String 加密后十六进制字符串数据
     * @return String 原始数据
     * @throws Exception 解密失败
     */
    public String decrypt(String strIn) {
        return new String(decrypt(hexStr2ByteArr(strIn)));
    }

    /**
     * 取得密钥对象
     *
     * @param arrBTmp byte[] 密钥字节组
     * @return Key 密钥对象
     */
    private Key getKey(byte[] arrBTmp) {
        // The key is always exactly 8 bytes. A longer key is cut off, and a shorter one is padded
        // with zeros.
        // 创建一个空的8位字节数组（默认值为 0）
        byte[] arrB = new byte[8];
        // 将原始字节数组转换为 8 位
        for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
            arrB[i] = arrBTmp[i];
        }
        // 生成密钥
        return new SecretKeySpec(arrB, algorithm);
    }

    // 不经声明地原样抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
