package nl.ixvodex.util;

import java.security.GeneralSecurityException;

/**
 * Reads the passwords that EncryptTool writes (e.g. the MC's DATABASE_ENCRYPTED_PASSWORD
 * environment variable), the same way McConfigUtils reads them.
 */
public final class ObfuscationUtils {
    private ObfuscationUtils() {
    }

    public static String deobfuscate(String obfuscated) throws GeneralSecurityException {
        return EncryptionUtils.decrypt(obfuscated, "ENCRYPTION_KEY_PLACEHOLDER");
    }
}
