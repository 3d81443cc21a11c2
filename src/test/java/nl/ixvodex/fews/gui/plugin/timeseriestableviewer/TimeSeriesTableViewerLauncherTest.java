package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import nl.ixvodex.util.FileUtils;

import nl.ixvodex.fews.gui.GuiDriver;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastListBox;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs TimeSeriesTableViewerLauncher.main (in a second JVM, through {@link #main}) on an Xvfb
 * display this test starts: on a copy of the example region, and without arguments.
 */
class TimeSeriesTableViewerLauncherTest {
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
        cmd[3] = TimeSeriesTableViewerLauncherTest.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        File output = File.createTempFile("child", ".out", dir);
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(output);
        pb.environment().put("DISPLAY", display);
        Process p = pb.start();
        // a child that has not ended after two minutes is ended (its exit code then fails the test)
        if (!p.waitFor(2, java.util.concurrent.TimeUnit.MINUTES)) p.destroyForcibly().waitFor();
        return java.nio.file.Files.readString(output.toPath(), StandardCharsets.UTF_8) + "\nexit " + p.exitValue();
    }

    /** The store filled by a run of ImportObserved (WorkflowRunner.runWorkflow in its own JVM): the viewer lists the run and its three series. */
    @Test
    void viewerOpensOnTheExampleRegion(@TempDir Path tmp) throws Exception {
        File region = tmp.resolve("region").toFile();
        FileUtils.copy(new File("src/test/resources/explorer/region"), region);
        java.nio.file.Files.createDirectories(region.toPath().resolve("ColdStates"));
        Process workflow = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "nl.ixvodex.fews.system.workflowrunner.WorkflowRunnerImportTest", region.getPath(), "ImportObserved", "1768024800000")
                .directory(tmp.toFile()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertTrue(workflow.waitFor() == 0);
        String out = run(region, region.getPath());
        assertTrue(out.contains("frame: Database Viewer"), out);
        assertTrue(out.contains("runs: 1"), out);
        assertTrue(out.contains("selected run: 3 time series"), out);
        assertTrue(new File(region, "localDataStore/local.derby").isDirectory());
    }

    @Test
    void withoutArgumentsTheUsageIsShown(@TempDir Path tmp) throws Exception {
        String out = run(tmp.toFile());
        assertTrue(out.contains("dialog: Usage : CorruptTimeSeriesBlobAnalyser <region name or dir> [bin dir]"), out);
        assertTrue(out.endsWith("exit 255"), out);
    }

    /** Starts the launcher's main with args; prints the first frame's title, or the dialog's text after pressing OK. */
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
            try {
                TimeSeriesTableViewerLauncher.main(args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        program.start();
        for (int i = 0; i < 1200; i++) {
            for (Window w : Window.getWindows()) {
                if (!w.isShowing()) continue;
                if (w instanceof JDialog) {
                    JDialog d = (JDialog) w;
                    SwingUtilities.invokeAndWait(() -> {
                        System.out.println("dialog: " + find(d, JLabel.class).getText());
                        find(d, JButton.class).doClick(); // OK
                    });
                    program.join(10000);
                    System.exit(0);
                }
                if (w instanceof Frame && ((Frame) w).getTitle() != null && ((Frame) w).getTitle().length() > 0) {
                    System.out.println("frame: " + ((Frame) w).getTitle());
                    // the runs of the store, the first selected: the label under the series table counts its series
                    JTable runs = find(find((Container) w, ForecastListBox.class), JTable.class);
                    SwingUtilities.invokeAndWait(() -> {
                        System.out.println("runs: " + runs.getRowCount());
                        if (runs.getRowCount() > 0) runs.setRowSelectionInterval(0, 0);
                    });
                    SwingUtilities.invokeAndWait(() -> {
                        for (Component c : find((Container) w, TimeSeriesInfoTablePanel.class).getComponents())
                            if (c instanceof JLabel) System.out.println("selected run: " + ((JLabel) c).getText());
                    });
                    System.exit(0);
                }
            }
            Thread.sleep(50);
        }
        System.exit(1);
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
