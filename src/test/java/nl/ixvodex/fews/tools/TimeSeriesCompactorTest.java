package nl.ixvodex.fews.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import nl.ixvodex.corruptblobs.CorruptBlobAnalyser;
import nl.ixvodex.fews.system.data.CorruptTimeSeriesBlobAnalyser;
import nl.ixvodex.util.FileUtils;

import nl.ixvodex.fews.gui.GuiDriver;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs CorruptBlobAnalyser.main, CorruptTimeSeriesBlobAnalyser.main and TimeSeriesCompactor.main
 * (each in its own JVM) on a copy of the example region; the compactor's usage dialog is shown on
 * an Xvfb display this test starts.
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
        File output = File.createTempFile("child", ".out", dir);
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(output);
        pb.environment().put("DISPLAY", display);
        Process p = pb.start();
        // a program that has not ended after two minutes is ended (its exit code then fails the test)
        if (!p.waitFor(2, TimeUnit.MINUTES)) p.destroyForcibly().waitFor();
        return Files.readString(output.toPath(), StandardCharsets.UTF_8) + "\nexit " + p.exitValue();
    }

    /** Runs the workflow ImportObserved of the region (WorkflowRunner.runWorkflow in its own JVM) on the PI file given. */
    private static void importObserved(File region, String piFile) throws Exception {
        Files.createDirectories(region.toPath().resolve("ColdStates"));
        Files.writeString(region.toPath().resolve("Import/Observed/H_obs.xml"), piFile);
        String out = run(region, "nl.ixvodex.fews.system.workflowrunner.WorkflowRunnerImportTest", region.getPath(), "ImportObserved", "1768024800000");
        assertTrue(out.endsWith("exit 0"), out);
    }

    private static List<String> rows(File store) throws SQLException {
        List<String> rows = new ArrayList<String>();
        String url = "jdbc:derby:" + store.getPath();
        try (Connection c = DriverManager.getConnection(url)) {
            ResultSet resultSet = c.createStatement().executeQuery("SELECT creatorTaskRunId, locationId, blob FROM TimeSeries ORDER BY creatorTaskRunId");
            while (resultSet.next()) rows.add(resultSet.getString(1) + ' ' + resultSet.getString(2) + ' ' + resultSet.getString(3));
        }
        try { DriverManager.getConnection(url + ";shutdown=true"); } catch (SQLException expected) { }
        return rows;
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

        // two task runs with series: the first without H-1003, the second holds H-1003 00:00-05:00 and H-1001
        // 06:00-08:00, one row of series of different periods (no common flag)
        String piFile = Files.readString(new File(region, "Import/Observed/H_obs.xml").toPath());
        importObserved(region, piFile.replaceFirst("(?s)<series>\\s*<header>\\s*<type>instantaneous</type>\\s*<locationId>H-1003<.*?</series>", ""));
        importObserved(region, piFile.replaceFirst("(?s)<series>\\s*<header>\\s*<type>instantaneous</type>\\s*<locationId>H-1002<.*?</series>", "")
                .replaceFirst("time=\"00:00:00\"/>", "time=\"06:00:00\"/>").replaceFirst("time=\"05:00:00\"/>", "time=\"08:00:00\"/>")
                .replaceFirst("(?s)<event date=\"2026-01-10\" time=\"00:00:00\" value=\"1.20\".*?value=\"1.45\" flag=\"0\"/>",
                        "<event date=\"2026-01-10\" time=\"06:00:00\" value=\"1.50\" flag=\"0\"/><event date=\"2026-01-10\" time=\"07:00:00\" value=\"1.55\" flag=\"0\"/>"
                        + "<event date=\"2026-01-10\" time=\"08:00:00\" value=\"1.60\" flag=\"0\"/>"));
        List<String> rows = rows(new File(region, "localDataStore/local.derby"));
        assertEquals(2, rows.size(), rows.toString());

        // the blob analyser prints the size of each series it reads (6 values at each location, 3 at H-1001 in the
        // second run) and ends
        out = run(region, CorruptTimeSeriesBlobAnalyser.class.getName(), region.getPath());
        assertEquals(3, out.lines().filter("6"::equals).count(), out);
        assertEquals(1, out.lines().filter("3"::equals).count(), out);
        assertTrue(out.endsWith("exit 0"), out);
        // a third task run writes samples
        out = run(region, "nl.ixvodex.fews.system.workflowrunner.WorkflowRunnerImportTest", region.getPath(), "ImportSamples", "1768024800000");
        assertTrue(out.endsWith("exit 0"), out);
        rows = rows(new File(region, "localDataStore/local.derby"));

        out = run(region, "-Djava.awt.headless=true", TimeSeriesCompactor.class.getName(), region.getPath());
        assertTrue(out.contains("INFO - delete time series"), out);
        assertTrue(out.contains("(3/3)"), out);
        assertFalse(out.contains("Exception"), out);
        assertTrue(out.endsWith("exit 0"), out);
        // the compacted store holds the series of all runs, as the original
        assertEquals(rows, rows(new File(region, "compressedLocalDataStore/local.derby")), out);
    }

    /** A region whose local data store was never made cannot be compacted: the compactor ends with exit status -1. */
    @Test
    void compactorEndsWithAnErrorStatusWhenCompactingFails(@TempDir Path tmp) throws Exception {
        File region = tmp.resolve("region").toFile();
        FileUtils.copy(new File("src/test/resources/explorer/region"), region);
        String out = run(region, "-Djava.awt.headless=true", TimeSeriesCompactor.class.getName(), region.getPath());
        assertTrue(out.endsWith("exit 255"), out);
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
