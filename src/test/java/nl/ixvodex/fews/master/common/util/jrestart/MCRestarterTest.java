/*
 * Tests MCRestarter's stop and restart, and its refusal of an unknown command, by running it in a
 * child JVM against Sleeper, a second child JVM. Sleeper writes its PID to an up file in NFFS_HOME
 * through MCRestarter.writePIDFile, prints its arguments and the property x, and then sleeps. The
 * tests find the running process only through that up file. Every process handle a test starts
 * goes into a list, and killLeftovers forcibly ends all of them after each test.
 */
package nl.ixvodex.fews.master.common.util.jrestart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs MCRestarter as a command against a small Java process that writes its PID file the way MC
 * processes do.
 */
class MCRestarterTest {
    private static final String CLASS_PATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    private static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

    @TempDir
    Path home;

    /**
     * Holds the handle of each process started, including the child that MCRestarter starts, so
     * that none of them outlive the test.
     */
    private final List<ProcessHandle> started = new ArrayList<>();

    /** The process MCRestarter stops and starts. */
    public static final class Sleeper {
        public static void main(String[] args) throws Exception {
            // The file name is the class name plus .up, the same as upFile builds.
            MCRestarter.writePIDFile(new File(System.getProperty("NFFS_HOME"), Sleeper.class.getName() + ".up"));
            System.out.println("args=" + String.join(",", args) + " x=" + System.getProperty("x"));
            // Two minutes is longer than any wait in the tests, so only a stop or a kill ends the
            // sleeper sooner.
            Thread.sleep(120000);
        }
    }

    @AfterEach
    void killLeftovers() {
        started.forEach(ProcessHandle::destroyForcibly);
    }

    private Path upFile() {
        return home.resolve(Sleeper.class.getName() + ".up");
    }

    private Process startSleeper() throws Exception {
        Process p = new ProcessBuilder(JAVA, "-cp", CLASS_PATH, "-DNFFS_HOME=" + home, Sleeper.class.getName())
                .redirectErrorStream(true).redirectOutput(home.resolve("first.out").toFile()).start();
        started.add(p.toHandle());
        // -1 matches no PID, so the first PID written is taken, and it must be the PID of this
        // process.
        assertEquals(p.pid(), waitForUpFile(-1));
        return p;
    }

    /**
     * Returns the first PID in the up file that differs from otherThan, polling 300 times at 100
     * ms. An empty file is skipped, because it may have been created with the number not yet
     * written.
     */
    private long waitForUpFile(long otherThan) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (Files.exists(upFile())) {
                String text = Files.readString(upFile()).trim();
                if (!text.isEmpty() && Long.parseLong(text) != otherThan) return Long.parseLong(text);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no PID file written");
    }

    private Process restarter(String jvmArgs, String appArgs, String... args) throws Exception {
        // MCRestarter gets its home from FEWSMC_HOME and the class, JVM arguments and application
        // arguments from system properties; the command names the action.
        List<String> cmd = new ArrayList<>(List.of(JAVA, "-cp", CLASS_PATH, "-DFEWSMC_HOME=" + home,
                "-Dfews.master.jrestart.jvmargs=" + jvmArgs, "-Dfews.master.jrestart.appargs=" + appArgs,
                "-Dfews.master.jrestart.classname=" + Sleeper.class.getName(),
                MCRestarter.class.getName()));
        cmd.addAll(List.of(args));
        // The working directory is home, so the files MCRestarter writes stay in the temp dir.
        Process p = new ProcessBuilder(cmd).directory(home.toFile()).redirectErrorStream(true)
                .redirectOutput(home.resolve("restarter.log").toFile()).start();
        started.add(p.toHandle());
        return p;
    }

    @Test
    void stopKillsTheRunningProcess() throws Exception {
        Process sleeper = startSleeper();
        Process restarter = restarter("", "", "stop");
        assertTrue(restarter.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, restarter.exitValue());
        assertTrue(sleeper.waitFor(30, TimeUnit.SECONDS));
    }

    @Test
    void restartStartsANewProcessWithTheGivenArguments() throws Exception {
        Process old = startSleeper();
        // The expected output shows what reaches the new process: -Dx=1 as a JVM option, and A1
        // and B2 as two application arguments.
        Process restarter = restarter("-j-Dx=1", "-aA1 B2", "restart");
        // A PID other than the old one means the restarted sleeper has written its up file.
        long newPid = waitForUpFile(old.pid());
        assertNotEquals(old.pid(), newPid);
        assertTrue(old.waitFor(30, TimeUnit.SECONDS));
        ProcessHandle child = ProcessHandle.of(newPid).orElseThrow();
        // Registered so that killLeftovers ends it even if an assertion fails before it is
        // destroyed.
        started.add(child);
        Path out = home.resolve(Sleeper.class.getName() + ".out");
        // Waits up to 10 seconds for the new sleeper's output to appear.
        for (int i = 0; i < 100 && (!Files.exists(out) || Files.size(out) == 0); i++) Thread.sleep(100);
        assertEquals("args=A1,B2 x=1", Files.readString(out).trim());
        // MCRestarter waits for the child it started and then ends with 0.
        assertTrue(restarter.isAlive());
        // Ending the child lets MCRestarter's wait return.
        child.destroy();
        assertTrue(restarter.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, restarter.exitValue());
    }

    @Test
    void wrongArgumentIsRefusedAndNothingIsKilled() throws Exception {
        Process sleeper = startSleeper();
        // reboot is no accepted command, so MCRestarter ends with 1 and the sleeper stays alive.
        Process restarter = restarter("", "", "reboot");
        assertTrue(restarter.waitFor(60, TimeUnit.SECONDS));
        assertEquals(1, restarter.exitValue());
        assertTrue(sleeper.isAlive());
    }
}
