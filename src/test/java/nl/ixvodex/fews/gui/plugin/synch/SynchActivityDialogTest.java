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
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
        pb.environment().put("DISPLAY", display);
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return out + "\nexit " + p.waitFor();
    }

    @Test
    void mainShowsTheEmptyDialog(@TempDir Path tmp) throws Exception {
        String out = run(tmp.toFile());
        assertTrue(out.contains("dialog shown"), out);
    }

    /** Starts the dialog's main and reports when a dialog shows. */
    public static void main(String[] args) throws Exception {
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
