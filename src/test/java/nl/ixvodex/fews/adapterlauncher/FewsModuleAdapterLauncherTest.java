/*
 * Tests FewsModuleAdapterLauncher, which reads launcherConfig.xml from a run root and runs its
 * activities in order: a shell command in the work folder, then a Java activity. Each end-to-end
 * test builds a fresh root under a temporary folder, edits the copied configuration and starts a
 * child JVM through run. The child's main runs the launcher on a background thread and watches for
 * message dialogs. The exit status and printed lines give the outcome: launcher done with exit 0,
 * a dialog message with exit 1, or exit 2 if neither happens within about a minute. The last test
 * calls RunActivities directly in this JVM.
 */
package nl.ixvodex.fews.adapterlauncher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.gui.GuiDriver;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs FewsModuleAdapterLauncher.main (in a second JVM, through {@link #main}) on an Xvfb display
 * this test starts (it shows a splash screen and reports errors in dialogs). The configured Java
 * activity is this class again (mode "activity"), which writes a file.
 */
class FewsModuleAdapterLauncherTest {
    /**
     * Started once before all tests and destroyed after them; every child JVM draws on this
     * display.
     */
    private static Process xvfb;
    /**
     * Display name filled in by GuiDriver.startXvfb and passed to each child as DISPLAY.
     */
    private static String display;

    @BeforeAll
    static void startXvfb() throws Exception {
        // A one-element array that receives the display name as an out parameter.
        String[] name = new String[1];
        xvfb = GuiDriver.startXvfb("1024x768x24", name);
        display = name[0];
    }

    @AfterAll
    static void stopXvfb() {
        // xvfb stays null if startXvfb threw, and then there is nothing to stop.
        if (xvfb != null) xvfb.destroy();
    }

    private static String run(File dir, String... args) throws Exception {
        // The java binary, -cp, the classpath and this class name take the first four slots, and
        // the given arguments follow.
        String[] cmd = new String[args.length + 4];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        // The child uses the same classpath as this JVM, so it can load both this class and the
        // launcher.
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = FewsModuleAdapterLauncherTest.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
        pb.environment().put("DISPLAY", display);
        Process p = pb.start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe; stderr
        // is merged in, so stack traces also land in the returned text.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return out + "\nexit " + p.waitFor();
    }

    /**
     * The configuration is copied from src/test/resources by a relative path, so the tests must
     * run with the project folder as the working directory.
     */
    private static File root(Path tmp) throws Exception {
        File root = tmp.resolve("root").toFile();
        // The configured shell activity runs in root/work, so that folder has to exist.
        new File(root, "work").mkdirs();
        Files.copy(Path.of("src/test/resources/adapterlauncher/launcherConfig.xml"), root.toPath().resolve("launcherConfig.xml"));
        return root;
    }

    @Test
    void runsTheActivitiesInOrder(@TempDir Path tmp) throws Exception {
        File root = root(tmp);
        // The child runs in tmp, and the launcher gets the root path plus the configuration name
        // relative to it.
        String out = run(tmp.toFile(), root.getPath(), "launcherConfig.xml");
        assertTrue(out.contains("launcher done"), out);
        // The shell step writes its working folder into work/shell.txt, which shows that it ran in
        // root/work.
        assertEquals("hello from " + new File(root, "work").getPath(), Files.readString(root.toPath().resolve("work/shell.txt")).trim());
        assertEquals("java activity", Files.readString(root.toPath().resolve("java.txt")));
    }

    @Test
    void timeOutZeroWaitsWithoutLimit(@TempDir Path tmp) throws Exception {
        File root = root(tmp);
        Path config = root.toPath().resolve("launcherConfig.xml");
        // timeOut becomes 0 and the shell step is delayed by one second; if 0 meant no time at
        // all, the step would be cut off before shell.txt is written.
        Files.writeString(config, Files.readString(config).replace("<timeOut>10000</timeOut>", "<timeOut>0</timeOut>").replace("echo", "sleep 1; echo"));
        String out = run(tmp.toFile(), root.getPath(), "launcherConfig.xml");
        assertTrue(out.contains("launcher done"), out);
        assertEquals("hello from " + new File(root, "work").getPath(), Files.readString(root.toPath().resolve("work/shell.txt")).trim());
        assertEquals("java activity", Files.readString(root.toPath().resolve("java.txt")));
    }

    @Test
    void logConfigFileIsApplied(@TempDir Path tmp) throws Exception {
        File root = root(tmp);
        Path config = root.toPath().resolve("launcherConfig.xml");
        // The logConfigFile element is inserted just before workingDir, and the log4j file sends
        // info messages to root/launcher.log.
        Files.writeString(config, Files.readString(config).replace("<workingDir>", "<logConfigFile>log4j.xml</logConfigFile><workingDir>"));
        Files.writeString(root.toPath().resolve("log4j.xml"), "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"
                + "<appender name=\"file\" class=\"org.apache.log4j.FileAppender\"><param name=\"File\" value=\"" + root + "/launcher.log\"/>"
                + "<layout class=\"org.apache.log4j.SimpleLayout\"/></appender><root><level value=\"info\"/><appender-ref ref=\"file\"/></root></log4j:configuration>");
        String out = run(tmp.toFile(), root.getPath(), "launcherConfig.xml");
        assertTrue(out.contains("launcher done"), out);
        Path log = root.toPath().resolve("launcher.log");
        assertTrue(Files.exists(log) && Files.readString(log).contains("Running Executable"), out);
    }

    @Test
    void missingExecutableIsReported(@TempDir Path tmp) throws Exception {
        File root = root(tmp);
        Path config = root.toPath().resolve("launcherConfig.xml");
        // The executable name becomes relative and is resolved against root/work; the launcher
        // reports the error in a dialog, which main prints.
        Files.writeString(config, Files.readString(config).replace("/bin/sh", "no-such-model.sh"));
        String out = run(tmp.toFile(), root.getPath(), "launcherConfig.xml");
        assertTrue(out.contains("Module " + new File(root, "work/no-such-model.sh").getAbsolutePath() + " not found"), out);
        // The Java activity that follows the failed executable must not run.
        assertTrue(!new File(root, "java.txt").exists(), out);
    }

    @Test
    void failingJavaActivityStopsTheLaterOnes(@TempDir Path tmp) {
        // the first activity cannot write its file (no such folder), so the second must not run
        ArrayList activities = new ArrayList();
        for (Path file : new Path[]{tmp.resolve("missing/java.txt"), tmp.resolve("java.txt")})
            activities.add(new RunActivity(FewsModuleAdapterLauncherTest.class.getName(), tmp.toFile(),
                    new ArrayList(List.of("activity", file.toString())), new ArrayList(), 10000));
        // This runs in the current JVM, so the failure arrives as an exception rather than as an
        // exit status.
        assertThrows(RuntimeException.class, () -> RunActivities.run(activities));
        assertFalse(Files.exists(tmp.resolve("java.txt")));
    }

    /** "activity FILE": the configured Java activity; else runs the launcher's main and reports a message dialog. */
    public static void main(String[] args) throws Exception {
        // In activity mode the launcher starts this class with activity and a file path, and it
        // writes the fixed text to that file.
        if (args[0].equals("activity")) {
            Files.writeString(Path.of(args[1]), "java activity");
            return;
        }
        // The launcher runs on its own thread so this thread can poll for dialogs meanwhile. If
        // the launcher throws, the stack trace is printed and polling goes on until a dialog
        // appears or the time runs out.
        new Thread(() -> {
            try {
                FewsModuleAdapterLauncher.main(args);
                System.out.println("launcher done");
                // exit ends the child at once, even while AWT windows such as the splash screen
                // are still open.
                System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        // 600 rounds of 100 ms give the launcher about a minute.
        for (int i = 0; i < 600; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                // A JOptionPane message dialog holds the option pane as the first component of its
                // content pane; its message is printed and the child exits with 1.
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    System.out.println("message: " + ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
                    System.exit(1);
                }
            }
        }
        // Exit 2 means the launcher neither finished nor showed a dialog within the time limit.
        System.exit(2);
    }
}
