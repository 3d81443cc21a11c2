/*
 * Runs McConfigMigrator through McProgram.run in a temp dir, on an old config with one PostgreSQL
 * connection. The first test checks the output dir: MC01_mc.xml holds the MC id, setenv.sh exports
 * the database URL and the encrypted password, and a .migrated file appears beside the input. The
 * second has a shell source setenv.sh to show that a URL with & comes through as one value. The
 * third leaves out the output dir and expects exit code 255 with a message.
 */
package nl.ixvodex.fews.master.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import nl.ixvodex.fews.master.McProgram;
import nl.ixvodex.util.EncryptionUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** McConfigMigrator as a command: a fews.master.mc.conf of the older form becomes the MC config and its environment files. */
class McConfigMigratorTest {
    @TempDir
    Path dir;

    private Path writeOldConfig() throws Exception {
        // A URL without query parameters.
        return writeOldConfig("jdbc:postgresql://localhost:5432/mc");
    }

    private Path writeOldConfig(String url) throws Exception {
        Files.createDirectories(dir.resolve("in"));
        // The URL goes into an XML attribute as it is, so a caller must XML-escape it, as the test
        // with &amp; does.
        return Files.writeString(dir.resolve("in/fews.master.mc.conf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<fews-master-config mcid=\"MC01\">\n <database driverclass=\"org.postgresql.Driver\">\n"
                + "  <connection string=\"" + url + "\" userid=\"fews\" password=\"secret\"/>\n"
                + " </database>\n</fews-master-config>\n");
    }

    @Test
    void migratesAnOldConfig() throws Exception {
        writeOldConfig();
        Files.createDirectories(dir.resolve("out"));
        McProgram run = McProgram.run(dir, List.of(), McConfigMigrator.class.getName(), "-f", "in/fews.master.mc.conf", "-o", "out");
        assertEquals(0, run.exitCode, run.toString());
        assertTrue(Files.readString(dir.resolve("out/MC01_mc.xml")).contains("<mc-id>MC01</mc-id>"));
        List<String> env = Files.readAllLines(dir.resolve("out/setenv.sh"));
        assertTrue(env.contains("export FEWS_MC_DATABASE_URL=jdbc:postgresql://localhost:5432/mc"), env.toString());
        String encrypted = env.stream().filter(l -> l.startsWith("export FEWS_MC_DATABASE_ENCRYPTED_PASSWORD=")).findFirst().orElseThrow();
        // The value after the first '=' is decrypted with the given key and must give back the
        // password of the old config.
        assertEquals("secret", EncryptionUtils.decrypt(encrypted.substring(encrypted.indexOf('=') + 1), "ENCRYPTION_KEY_PLACEHOLDER"));
        assertTrue(Files.exists(dir.resolve("in/fews.master.mc.conf.migrated")));
    }

    @Test
    void theShellReadsAUrlWithParametersWhole() throws Exception {
        // The XML parser reads &amp; as a single &, so setenv.sh gets a URL containing &, and the
        // shell must take that as part of the value.
        writeOldConfig("jdbc:postgresql://localhost:5432/mc?ssl=false&amp;connectTimeout=5");
        Files.createDirectories(dir.resolve("out"));
        McProgram run = McProgram.run(dir, List.of(), McConfigMigrator.class.getName(), "-f", "in/fews.master.mc.conf", "-o", "out");
        assertEquals(0, run.exitCode, run.toString());
        // Sources setenv.sh in sh and prints the variable with no trailing newline, so the output
        // can be compared exactly.
        Process shell = new ProcessBuilder("sh", "-c", ". ./setenv.sh; printf %s \"$FEWS_MC_DATABASE_URL\"").directory(dir.resolve("out").toFile()).start();
        assertEquals("jdbc:postgresql://localhost:5432/mc?ssl=false&connectTimeout=5", new String(shell.getInputStream().readAllBytes()));
    }

    @Test
    void aMissingOutputDirEndsWithItsMessage() throws Exception {
        writeOldConfig();
        // No out dir is created, so the -o target does not exist.
        McProgram run = McProgram.run(dir, List.of(), McConfigMigrator.class.getName(), "-f", "in/fews.master.mc.conf", "-o", "out");
        assertEquals(255, run.exitCode, run.toString());
        assertTrue(run.output.contains("parent dir does not exist"), run.toString());
    }
}
