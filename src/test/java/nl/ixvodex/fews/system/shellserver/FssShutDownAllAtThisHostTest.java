/*
 * Runs FssShutDownAllAtThisHost as a child JVM with FEWS_FSS_HOME_DIR pointing at the temporary
 * directory. Each test creates slot folders holding fssRunning and launcherRunning markers, then
 * waits until the tool writes a shutdown file. The test then plays the stopping shell by deleting
 * fssRunning and checks the exit code, the output and which slots got a shutdown file. The cases
 * are a running and an idle slot, an argument that limits the range to slot 1, a shell without a
 * launcher marker, and no shell at all.
 */
package nl.ixvodex.fews.system.shellserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FssShutDownAllAtThisHost as it is started on a forecasting shell server: FEWS_FSS_HOME_DIR holds one
 * folder per shell (0, 1, ...). It asks every running shell to stop (a "shutdown" file) and waits
 * until its shell or launcher marker is gone; the shell here is played by the test.
 */
class FssShutDownAllAtThisHostTest {
    @TempDir
    Path home;

    /**
     * args become the tool's program arguments. Its output goes to out.txt inside home, so the
     * home holds that file beside the slot folders.
     */
    private Process start(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), FssShutDownAllAtThisHost.class.getName()));
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.environment().put("FEWS_FSS_HOME_DIR", home.toString());
        return builder.redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile()).start();
    }

    @Test
    void runningShellIsAskedToShutDown() throws Exception {
        Path idle = Files.createDirectories(home.resolve("0"));
        Path running = Files.createDirectories(home.resolve("1"));
        // Both markers together make slot 1 a shell running under its launcher.
        Files.createFile(running.resolve("fssRunning"));
        Files.createFile(running.resolve("launcherRunning"));

        Process process = start();
        Path shutdown = running.resolve("shutdown");
        // Polls for up to 30 s until the tool has asked slot 1 to stop.
        for (int i = 0; i < 300 && !Files.exists(shutdown); i++) Thread.sleep(100);
        assertTrue(Files.exists(shutdown), Files.readString(home.resolve("out.txt")));
        // the shell stops
        Files.delete(running.resolve("fssRunning"));
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        String out = Files.readString(home.resolve("out.txt"));
        assertEquals(0, process.exitValue(), out);
        assertTrue(out.contains("completed"), out);
        // Slot 0 has no markers and gets no shutdown file.
        assertFalse(Files.exists(idle.resolve("shutdown")), out);
    }

    @Test
    void shellOutsideRangeIsNotWaitedFor() throws Exception {
        Path other = Files.createDirectories(home.resolve("0"));
        Files.createFile(other.resolve("fssRunning"));
        Files.createFile(other.resolve("launcherRunning"));
        Path running = Files.createDirectories(home.resolve("1"));
        Files.createFile(running.resolve("fssRunning"));
        Files.createFile(running.resolve("launcherRunning"));

        // With argument "1" only slot 1 is handled. Slot 0's fssRunning is never deleted, so the
        // tool ending proves it did not wait for slot 0.
        Process process = start("1");
        Path shutdown = running.resolve("shutdown");
        for (int i = 0; i < 300 && !Files.exists(shutdown); i++) Thread.sleep(100);
        assertTrue(Files.exists(shutdown), Files.readString(home.resolve("out.txt")));
        Files.delete(running.resolve("fssRunning"));
        boolean ended = process.waitFor(30, TimeUnit.SECONDS);
        // On a timeout the tool is killed, so its output can be read and reported by the
        // assertion.
        if (!ended) process.destroyForcibly();
        String out = Files.readString(home.resolve("out.txt"));
        assertTrue(ended, out);
        assertTrue(out.contains("completed"), out);
        assertFalse(Files.exists(other.resolve("shutdown")), out);
    }

    @Test
    void shellWithoutLauncherIsWaitedFor() throws Exception {
        Path running = Files.createDirectories(home.resolve("0"));
        // Only fssRunning exists; there is no launcherRunning marker.
        Files.createFile(running.resolve("fssRunning"));

        Process process = start();
        for (int i = 0; i < 300 && !Files.exists(running.resolve("shutdown")); i++) Thread.sleep(100);
        // After 2 s the tool must still be running, because it waits for the shell even without a
        // launcher marker.
        assertFalse(process.waitFor(2, TimeUnit.SECONDS), Files.readString(home.resolve("out.txt")));
        Files.delete(running.resolve("fssRunning"));
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        assertTrue(Files.readString(home.resolve("out.txt")).contains("completed"));
    }

    @Test
    void noShellRunning() throws Exception {
        Files.createDirectories(home.resolve("0"));
        Process process = start();
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        String out = Files.readString(home.resolve("out.txt"));
        // With no marker in any slot the tool reports no running launchers and writes nothing, so
        // slot 0 stays empty.
        assertTrue(out.contains("No Forecasting launchers are running"), out);
        assertEquals(List.of(), List.of(home.resolve("0").toFile().list()), out);
    }
}
