/*
 * Tests a program that reads a CREATE TABLE statement from an input dialog and prints Java
 * constants and column lookup code. Each test launches this class's main in a second JVM on one
 * shared Xvfb display, passing the statement as its argument. That main starts the program on a
 * thread, finds the dialog, fills it and clicks OK, and the test inspects the merged stdout and
 * stderr. The display is started once before all tests and destroyed after them.
 */
package nl.ixvodex.util.sql;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.gui.GuiDriver;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs ColumnIndexCodeGenerator.main under its own Xvfb display; {@link #main} (in a second JVM)
 * types the statement into the program's input dialog and presses OK.
 */
class ColumnIndexCodeGeneratorTest {
    private static Process xvfb;
    private static String display;

    @BeforeAll
    static void startXvfb() throws Exception {
        // One element array used as an out parameter; the display name is read back from it after
        // the call.
        String[] name = new String[1];
        xvfb = GuiDriver.startXvfb("800x600x24", name);
        display = name[0];
    }

    @AfterAll
    static void stopXvfb() {
        if (xvfb != null) xvfb.destroy();
    }

    private static String run(String sql) throws Exception {
        // Reuses this JVM's java binary and class path so the child sees the same classes. All
        // output is read before waitFor, so a full pipe buffer cannot block the child.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                ColumnIndexCodeGeneratorTest.class.getName(), sql).redirectErrorStream(true);
        pb.environment().put("DISPLAY", display);
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    @Test
    void mainPrintsTheColumnLookupCode() throws Exception {
        // The table name constant keeps its trailing space, camel case column names become upper
        // snake case constants, and the CONSTRAINT clause yields no column.
        String out = run("CREATE TABLE TimeSeries (     timeSeriesId INTEGER NOT NULL, -- the key     blob IMAGE,     CONSTRAINT pk PRIMARY KEY (timeSeriesId))");
        assertTrue(out.contains("private static final String TABLE_NAME = \"TimeSeries \";"), out);
        assertTrue(out.contains("private static final String TIME_SERIES_ID_COLUMN_NAME = \"timeSeriesId\";"), out);
        assertTrue(out.contains("this.blobColumn = resultSet.findColumn(BLOB_COLUMN_NAME);"), out);
        assertTrue(!out.contains("CONSTRAINT_COLUMN_NAME"), out);
    }

    @Test
    void aCommaInsideAColumnTypeStartsNoColumn() throws Exception {
        String out = run("CREATE TABLE Rating (amount NUMERIC(10,2), unit VARCHAR(8))");
        assertTrue(out.contains("this.unitColumn = resultSet.findColumn(UNIT_COLUMN_NAME);"), out);
        // '2)' would appear if the text after the comma in NUMERIC(10,2) were split off as a
        // column.
        assertTrue(!out.contains("2)"), out);
    }

    @Test
    void aStatementThatIsNoCreateTableIsRefused() throws Exception {
        // Refusal is detected by the message text alone; the exit code is not checked.
        assertTrue(run("SELECT * FROM TimeSeries").contains("Sql should start with CREATE TABLE"));
    }

    /**
     * Starts the program's main, then fills its input dialog with args[0] and presses OK.
     */
    public static void main(String[] args) throws Exception {
        // The program runs on its own thread so this thread stays free to find and fill the
        // dialog.
        Thread program = new Thread(() -> ColumnIndexCodeGenerator.main(new String[0]));
        program.start();
        JDialog dialog = null;
        // Polls up to 200 times at 50 ms, about 10 s, for a showing JDialog; the last one found in
        // a pass is kept.
        for (int i = 0; i < 200 && dialog == null; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) dialog = (JDialog) w;
            Thread.sleep(50);
        }
        if (dialog == null) throw new IllegalStateException("no input dialog");
        JDialog d = dialog;
        // Components are touched only on the event dispatch thread. The first text field and first
        // button found depth first are taken as the input and OK.
        SwingUtilities.invokeAndWait(() -> {
            find(d, JTextField.class).setText(args[0]);
            find(d, JButton.class).doClick(); // OK
        });
        // Waits at most 10 s for the program to print, then exits so leftover AWT threads cannot
        // keep this JVM alive.
        program.join(10000);
        System.exit(0);
    }

    /**
     * Depth first search in component order; returns the first match, or null when none exists
     * below c.
     */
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
