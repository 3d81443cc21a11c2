package nl.ixvodex.util;

import java.security.SecureRandom;

/**
 * Random passwords and tokens of letters and digits from a secure random generator.
 */
public final class PasswordGenerator {
    private static final char[] CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    private PasswordGenerator() {
    }

    public static String generatePassword(int length) {
        final char[] res = new char[length];
        for (int i = 0; i < length; i++) res[i] = CHARS[RANDOM.nextInt(CHARS.length)];
        return new String(res);
    }
}
