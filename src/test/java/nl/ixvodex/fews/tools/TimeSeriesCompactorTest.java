package nl.ixvodex.fews.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import nl.ixvodex.corruptblobs.CorruptBlobAnalyser;
import nl.ixvodex.util.FileUtils;

import nl.ixvodex.fews.gui.GuiDriver;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs CorruptBlobAnalyser.main and TimeSeriesCompactor.main (each in its own JVM) on a copy of
 * the example region; the compactor's usage dialog is shown on an Xvfb display this test starts.
 */
class TimeSeriesCompactorTest {
    private static Process xvfb;
    private static String display;

    @BeforeAll
    static void startXvfb() throws Exception {
        String[] name = new String[1];
        xvfb = GuiDriver.startXvfb("800x600x24", name);
        display = name[0];
    }

    @AfterAll
    static void stopXvfb() {
        if (xvfb != null) xvfb.destroy();
    }

    private static String run(File dir, String... args) throws Exception {
        String[] cmd = new String[args.length + 3];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        System.arraycopy(args, 0, cmd, 3, args.length);
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
        pb.environment().put("DISPLAY", display);
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return out + "\nexit " + p.waitFor();
    }

    @Test
    void analyserReportsAnEmptyBlobAndCompactorCopiesTheStore(@TempDir Path tmp) throws Exception {
        File region = tmp.resolve("region").toFile();
        FileUtils.copy(new File("src/test/resources/explorer/region"), region);
        // first run creates the Derby store and finds no reports
        String out = run(region, CorruptBlobAnalyser.class.getName(), region.getPath());
        assertTrue(out.contains("Finished 0 rows scanned, 0 rows corrupt"), out);
        // the harmless mistake: a report row without blob
        String url = "jdbc:derby:" + new File(region, "localDataStore/local.derby").getPath();
        try (Connection c = DriverManager.getConnection(url)) {
            c.createStatement().executeUpdate("INSERT INTO Reports (taskRunId, reportId) VALUES ('t1', 'r1')");
        }
        try { DriverManager.getConnection(url + ";shutdown=true"); } catch (SQLException expected) { }
        out = run(region, CorruptBlobAnalyser.class.getName(), region.getPath());
        assertTrue(out.contains("blob is null"), out);
        assertTrue(out.contains("Finished 1 rows scanned, 1 rows corrupt"), out);
        assertTrue(Files.readString(new File(region, "CorruptBlobAnalyser.log").toPath()).contains("1 rows corrupt"));

        out = run(region, "-Djava.awt.headless=true", TimeSeriesCompactor.class.getName(), region.getPath());
        assertTrue(out.contains("INFO - delete time series"), out);
        assertTrue(out.endsWith("exit 0"), out);
        assertTrue(new File(region, "compressedLocalDataStore/local.derby").isDirectory());
    }

    @Test
    void compactorWithoutArgumentsShowsItsUsage(@TempDir Path tmp) throws Exception {
        String out = run(tmp.toFile(), TimeSeriesCompactorTest.class.getName());
        assertTrue(out.contains("Usage : TimeSeriesCompactor <region name or dir> [bin dir]"), out);
        assertTrue(out.endsWith("exit 255"), out);
    }

    /** Starts TimeSeriesCompactor.main without arguments, prints its dialog's text and presses OK. */
    public static void main(String[] args) throws Exception {
        Thread program = new Thread(() -> TimeSeriesCompactor.main(new String[0]));
        program.start();
        JDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) dialog = (JDialog) w;
            Thread.sleep(50);
        }
        if (dialog == null) throw new IllegalStateException("no dialog");
        JDialog d = dialog;
        SwingUtilities.invokeAndWait(() -> {
            System.out.println(find(d, JLabel.class).getText());
            find(d, JButton.class).doClick(); // OK
        });
        program.join(10000);
        System.exit(0);
    }

    private static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
