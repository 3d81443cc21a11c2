/*
 * Encrypts and decrypts strings and byte arrays with a symmetric cipher whose key bytes come from
 * the UTF-8 bytes of a key text. Each public method checks its arguments for null and then calls
 * crypt, which builds a new cipher and key on every call. The string methods also convert between
 * UTF-8 text and Base64.
 */
package nl.ixvodex.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of configured secrets (passwords, tokens) with a key text. The default
 * algorithm is triple DES (DESede), whose key is the first 24 bytes of the key text (padded with
 * zero bytes when shorter). Encrypted texts are Base64 encoded.
 */
public final class EncryptionUtils {
    private static final String DEFAULT_ALGORITHM = "DESede";

    private EncryptionUtils() {
    }

    public static String encrypt(String text, String key) throws GeneralSecurityException {
        return encrypt(text, key, DEFAULT_ALGORITHM);
    }

    public static String encrypt(String text, String key, String algorithm) throws GeneralSecurityException {
        Arguments.require.notNull(text).notNull(key);
        byte[] encrypted = crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key, algorithm);
        return Base64.getEncoder().encodeToString(encrypted);
    }

    public static String decrypt(String encrypted, String key) throws GeneralSecurityException {
        return decrypt(encrypted, key, DEFAULT_ALGORITHM);
    }

    public static String decrypt(String encrypted, String key, String algorithm) throws GeneralSecurityException {
        Arguments.require.notNull(encrypted).notNull(key);
        byte[] bytes;
        try {
            // trim drops surrounding whitespace, such as a trailing newline from a configuration
            // file, which the basic Base64 decoder would reject.
            bytes = Base64.getDecoder().decode(encrypted.trim());
        } catch (IllegalArgumentException e) {
            // Malformed Base64 is reported as a GeneralSecurityException, so callers handle it in
            // the same way as a wrong key.
            throw new GeneralSecurityException("Not an encrypted text: " + e.getMessage(), e);
        }
        return new String(crypt(Cipher.DECRYPT_MODE, bytes, key, algorithm), StandardCharsets.UTF_8);
    }

    public static byte[] encrypt(byte[] bytes, String key) throws GeneralSecurityException {
        Arguments.require.notNull(bytes).notNull(key);
        return crypt(Cipher.ENCRYPT_MODE, bytes, key, DEFAULT_ALGORITHM);
    }

    public static byte[] decrypt(byte[] encrypted, String key) throws GeneralSecurityException {
        Arguments.require.notNull(encrypted).notNull(key);
        return crypt(Cipher.DECRYPT_MODE, encrypted, key, DEFAULT_ALGORITHM);
    }

    private static byte[] crypt(int mode, byte[] bytes, String key, String algorithm) throws GeneralSecurityException {
        // With a bare name such as DESede, the provider picks its default mode and padding, so
        // decrypting must use the same algorithm name.
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(mode, new SecretKeySpec(createKey(key, algorithm), algorithm));
        return cipher.doFinal(bytes);
    }

    /**
     * 24 bytes for DESede, 8 for DES, else 16 (AES-128).
     */
    private static byte[] createKey(String key, String algorithm) {
        // DESede must be tested before DES, because "DESede" also starts with "DES".
        int length = algorithm.startsWith("DESede") ? 24 : algorithm.startsWith("DES") ? 8 : 16;
        // copyOf cuts off a long key text and pads a short one with zero bytes; for example, 30
        // bytes give their first 24 for DESede.
        return Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), length);
    }
}
