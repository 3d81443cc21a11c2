/*
 * Runs EncryptTool as a separate program to encrypt one argument and writes the printed text into
 * an MC config file as its encryptedPassword. The test then checks that FewsMasterMcConfFile reads
 * the value back unchanged and that the decrypted value opens a working data source on a
 * PostgreSQL test database. A second test passes two arguments and expects the tool's refusal with
 * exit code 255.
 */
package nl.ixvodex.fews.master.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import nl.ixvodex.fews.master.McProgram;
import nl.ixvodex.fews.master.McTestDatabase;
import nl.ixvodex.fews.master.config.FewsMasterMcConfFile;
import nl.ixvodex.fews.common.mc.config.McConfigUtils;
import nl.ixvodex.fews.master.tools.encrypt.EncryptTool;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.EncryptionUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** EncryptTool as a command: the MC config takes the printed text as its encrypted database password. */
class EncryptToolTest {
    @TempDir
    Path dir;

    @Test
    void theMcConfigTakesTheEncryptedPassword() throws Exception {
        // 'secret pw' is one argument that contains a space. The program's whole output becomes
        // the encrypted text, so any other printed text would end up in the attribute.
        McProgram run = McProgram.run(dir, List.of(), EncryptTool.class.getName(), "secret pw");
        assertEquals(0, run.exitCode, run.toString());
        try (McTestDatabase database = new McTestDatabase()) {
            Path conf = Files.writeString(dir.resolve("fews.master.mc.conf"), "<fews-master-config mcid=\"MC01\"><database driverclass=\"org.postgresql.Driver\">"
                    + "<connection string=\"" + database.server.getUrl() + "\" userid=\"fews\" encryptedPassword=\"" + run.output + "\"/></database></fews-master-config>");
            FewsMasterMcConfFile file = FewsMasterMcConfFile.forFile(conf.toFile());
            // The config must return the attribute exactly as written, before any decryption.
            assertEquals(run.output, file.getEncryptedPassword());
            // As McConfigMigrator.createDataSource opens the MC database of a config (that class is
            // not loaded here: its start-up replaces the logging of this JVM).
            try (ExtendedDataSource dataSource = McConfigUtils.createDataSource(file.getUrl(), file.getUser(),
                    EncryptionUtils.decrypt(file.getEncryptedPassword(), "ENCRYPTION_KEY_PLACEHOLDER"), "test", 1, Long.MIN_VALUE)) {
                // The query runs over the data source opened with the decrypted password, and the
                // sum is 1 only when LocalMcId has no rows.
                assertEquals(1, dataSource.getInt("SELECT COUNT(*) FROM LocalMcId") + 1);
            }
        }
    }

    @Test
    void tooManyArgumentsEndWithItsMessage() throws Exception {
        McProgram run = McProgram.run(dir, List.of(), EncryptTool.class.getName(), "a", "b");
        assertEquals(255, run.exitCode, run.toString());
        assertTrue(run.output.contains("encrypttool only expects one argument."), run.toString());
    }
}
