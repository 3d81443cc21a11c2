package nl.ixvodex.fews.encryption;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the dialog's Encrypt and Decrypt buttons do with the two files (the whole input file through
 * EncryptionUtils with the dialog's key into the output file).
 */
class EncryptionDialogTest {
    private static final String KEY = "ENCRYPTION_PASSWORD_PLACEHOLDER"; // the key EncryptionDialog uses

    @TempDir
    File dir;

    @Test
    void encryptsAndDecryptsAFile() throws Exception {
        byte[] text = "database.password=secret\n".getBytes(StandardCharsets.UTF_8);
        File plain = new File(dir, "plain.txt");
        File encrypted = new File(dir, "encrypted.bin");
        File decrypted = new File(dir, "decrypted.txt");
        FileUtils.writeBytes(plain, text);

        FileUtils.writeBytes(encrypted, EncryptionUtils.encrypt(FileUtils.readBytes(plain), KEY));
        assertFalse(Arrays.equals(text, FileUtils.readBytes(encrypted)));
        FileUtils.writeBytes(decrypted, EncryptionUtils.decrypt(FileUtils.readBytes(encrypted), KEY));
        assertArrayEquals(text, FileUtils.readBytes(decrypted));

        // error path: decrypting a file that was not encrypted fails (the dialog rethrows it)
        assertThrows(GeneralSecurityException.class, () -> EncryptionUtils.decrypt(FileUtils.readBytes(plain), KEY));
    }
}
