package nl.ixvodex.lib.hymos.transferdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cleaner reads the templates folder named in its code (relative to the working directory on
 * this system); MS Access is reached through ADO, which the code allows on Windows only.
 */
class HymosTransferDbCleanerTest {
    @TempDir
    Path dir;

    @Test
    void mainRefusesMsAccessOutsideWindows() throws Exception {
        Path templates = Files.createDirectories(dir.resolve("D:\\FEWS_Taiwan\\Taiwan\\HYMOS_Transfer Templates"));
        Files.write(templates.resolve("template.mdb"), new byte[0]);
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                HymosTransferDbCleaner.class.getName()).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(1, p.waitFor(), out);
        assertTrue(out.contains("MSAccess is only supported for windows"), out);
    }
}
