/*
 * Runs the installation's fssLauncher as a separate process, with FEWS_FSS_HOME_DIR and the slot 0
 * variables set by start() and its output in launcher.out. One test waits for the shell's command
 * line, checks its system properties, the marker files and the session directory, then sends
 * SIGTERM and checks the exit code, the last line and the removed launcher marker. The other test
 * leaves the group unset and expects the launcher to report an error, exit with 0 and create no
 * slot directory.
 */
package nl.ixvodex.fews.system.shellserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.fews.master.mastercontroller.McLauncherTest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The forecasting shell launcher started as an installation starts it (bin/linux/fssLauncher, the
 * stand-in of stubs/native): it keeps a shell running in each slot of its FEWS_FSS_INDEX_*
 * variables and ends on SIGTERM.
 */
class FssLauncherTest {
    @TempDir
    Path dir;

    @Test
    void launchesTheShellOfItsSlotAndEndsOnSigterm() throws Exception {
        Path bin = McLauncherTest.installation(dir.resolve("bin"));
        Path home = Files.createDirectories(dir.resolve("fss"));
        Process launcher = start(bin, home, Map.of("FEWS_FSS_INDEX_0_GROUP", "group1"));
        try {
            // Polls for up to 300 × 100 ms = 30 s until the output contains the shell's class
            // name, which shows the shell has been started.
            for (int i = 0; i < 300 && !Files.readString(dir.resolve("launcher.out")).contains("ForecastingShell"); i++)
                Thread.sleep(100);
            String out = Files.readString(dir.resolve("launcher.out"));
            // The "\n" after the region home makes the path end there, so a longer path such as
            // fss/01 would not match.
            assertTrue(out.contains("-Dregion.home=" + home.resolve("0") + "\n") && out.contains("-Dstarted.by.fss.launcher=true"), out);
            assertTrue(Files.exists(home.resolve("0/fssRunning")) && Files.exists(home.resolve("0/launcherRunning")), out);
            assertTrue(Files.isDirectory(home.resolve("0/temp/session")));

            // On Linux Process.destroy sends SIGTERM.
            launcher.destroy();
            assertTrue(launcher.waitFor(60, TimeUnit.SECONDS), out);
            out = Files.readString(dir.resolve("launcher.out"));
            // the JVM ended by the signal reports 143 (128 + SIGTERM) after the launcher's own exit
            assertEquals(143, launcher.exitValue(), out);
            // endsWith requires that nothing is printed after the launcher's exit line.
            assertTrue(out.endsWith("#Launcher exit\n"), out);
            assertFalse(Files.exists(home.resolve("0/launcherRunning")));
        } finally {
            // the processes the launcher started outlive it
            launcher.descendants().forEach(ProcessHandle::destroyForcibly);
            launcher.destroyForcibly();
            launcher.waitFor(30, TimeUnit.SECONDS);
        }
    }

    @Test
    void aSlotWithoutGroupIsRefused() throws Exception {
        Path bin = McLauncherTest.installation(dir.resolve("bin"));
        // The empty map leaves FEWS_FSS_INDEX_0_GROUP unset.
        Process launcher = start(bin, Files.createDirectories(dir.resolve("fss")), Map.of());
        assertTrue(launcher.waitFor(60, TimeUnit.SECONDS));
        String out = Files.readString(dir.resolve("launcher.out"));
        // The refusal is reported in the output, yet the exit code is still 0.
        assertEquals(0, launcher.exitValue(), out);
        assertTrue(out.contains("#ERROR FEWS_FSS_INDEX_*_GROUP not set for fss 0"), out);
        // The slot is refused before its directory would be created.
        assertFalse(Files.exists(dir.resolve("fss/0")));
    }

    /**
     * The tests start no database; slot 0 has a database URL and a client config name, and each
     * test passes the rest in more.
     */
    private Process start(Path bin, Path home, Map<String, String> more) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(bin.resolve("linux/fssLauncher").toString())
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("launcher.out").toFile());
        builder.environment().put("FEWS_FSS_HOME_DIR", home.toString());
        builder.environment().put("FEWS_FSS_INDEX_0_DATABASE_URL", "jdbc:postgresql://localhost:5432/mc");
        builder.environment().put("FEWS_FSS_INDEX_0_CLIENT_CONFIG_FILE_NAME", "clientConfig.xml");
        // more is applied last, so it can also replace the values set above.
        builder.environment().putAll(more);
        return builder.start();
    }
}
