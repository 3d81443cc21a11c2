package nl.ixvodex.fews.gui.plugin.synch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.swing.JDialog;

import nl.ixvodex.fews.gui.GuiDriver;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs SynchActivityDialog.main (in a second JVM, through {@link #main}) on an Xvfb display this
 * test starts; main shows the dialog without activities (it takes no arguments).
 */
class SynchActivityDialogTest {
    private static Process xvfb;
    private static String display;

    @BeforeAll
    static void startXvfb() throws Exception {
        String[] name = new String[1];
        xvfb = GuiDriver.startXvfb("1024x768x24", name);
        display = name[0];
    }

    @AfterAll
    static void stopXvfb() {
        if (xvfb != null) xvfb.destroy();
    }

    private static String run(File dir, String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = SynchActivityDialogTest.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        File output = new File(dir, "dialog.out");
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(output);
        pb.environment().put("DISPLAY", display);
        Process p = pb.start();
        // a child that has not ended after two minutes is ended (its exit code then fails the test)
        if (!p.waitFor(2, java.util.concurrent.TimeUnit.MINUTES)) p.destroyForcibly().waitFor();
        return java.nio.file.Files.readString(output.toPath(), StandardCharsets.UTF_8) + "\nexit " + p.exitValue();
    }

    @Test
    void mainShowsTheEmptyDialog(@TempDir Path tmp) throws Exception {
        String out = run(tmp.toFile());
        assertTrue(out.contains("dialog shown"), out);
    }

    /** Starts the dialog's main and reports when a dialog shows. */
    public static void main(String[] args) throws Exception {
        try {
            drive(args);
        } catch (Throwable t) {
            // a main thread that ends in an error leaves the JVM waiting on the window's event thread for ever
            // (and the test reading its output with it): seen once on two busy cores
            t.printStackTrace();
            System.exit(3);
        }
    }

    static void drive(String[] args) throws Exception {
        Thread program = new Thread(() -> {
            SynchActivityDialog.main(args);
        });
        program.start();
        for (int i = 0; i < 1200; i++) {
            for (Window w : Window.getWindows()) {
                if (!w.isShowing()) continue;
                if (w instanceof JDialog) {
                    System.out.println("dialog shown");
                    System.exit(0);
                }
                if (w instanceof Frame && ((Frame) w).getTitle().length() > 0) {
                    System.out.println("frame: " + ((Frame) w).getTitle());
                    System.exit(0);
                }
            }
            Thread.sleep(50);
        }
        System.exit(1);
    }
}
