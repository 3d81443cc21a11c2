/*
 * Each test copies the region into its temporary directory and launches the driver in a second JVM
 * on the shared display. It then searches the text the driver printed. The driver's main starts
 * the editor on its own thread, waits for the editor window and finds the Locations table. It then
 * takes one of three paths, chosen by its extra argument. With no extra argument it edits,
 * validates and saves. With "undo" it sorts, deletes and undoes. With any other value it prints
 * the names and exits. Each step reports itself as a line with a fixed prefix.
 */
package nl.ixvodex.fews.configeditor.main;

import static nl.ixvodex.fews.gui.GuiDriver.click;
import static nl.ixvodex.fews.gui.GuiDriver.find;
import static nl.ixvodex.fews.gui.GuiDriver.onEdt;
import static nl.ixvodex.fews.gui.GuiDriver.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.JTableHeader;

import nl.ixvodex.fews.configeditor.gui.CommandReviewDialog;
import nl.ixvodex.fews.configeditor.gui.ConfigEditor;
import nl.ixvodex.fews.configeditor.gui.validation.ValidationResultDialog;
import nl.ixvodex.fews.configeditor.validation.ValidationMessage;
import nl.ixvodex.fews.gui.GuiDriver;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs ConfigEditorController.main (in a second JVM, through {@link #main}) on an Xvfb display this
 * test starts, on a copy of the explorer's test region. The driver edits the Locations table as a
 * user does: a parent location that does not exist is refused by OK's validation; with a new name
 * and no parent the change is reviewed and saved into the region's Config directory as the file's next version.
 */
class ConfigEditorControllerTest {
    /**
     * The display server process, started once before all tests and destroyed after them; the null
     * check covers a start that never assigned it.
     */
    private static Process xvfb;
    /**
     * A one-element holder passed to GuiDriver.startXvfb; display[0] is then given to every driver
     * run.
     */
    private static final String[] display = new String[1];

    @TempDir
    Path dir;

    @BeforeAll
    static void startXvfb() throws Exception {
        xvfb = GuiDriver.startXvfb("1280x1024x24", display);
    }

    @AfterAll
    static void stopXvfb() {
        if (xvfb != null) xvfb.destroy();
    }

    @Test
    void editsValidatesAndSavesTheLocations() throws Exception {
        // Each test works on its own copy of the region in the @TempDir, so a save in one test
        // cannot change the files that another test reads.
        Path region = GuiDriver.copyRegion(dir);
        String out = GuiDriver.run(ConfigEditorControllerTest.class, display[0], dir, region.toString());
        assertTrue(out.contains("reported: Location: H-1002 (row 2): Parent Location id does not exist! NoSuchLocation"), out);
        // saved with "Increment Version" (ticked by default) as the next version beside the first
        assertTrue(out.contains("saved: Locations 1.00 default.xml old text\n") && out.contains("saved: Locations 1.10 default.xml Changed bridge\n")
                && out.endsWith("exit 0"), out);
        // the saved file is read again (a short name that differs from the name, no description)
        out = GuiDriver.run(ConfigEditorControllerTest.class, display[0], dir, region.toString(), "reopen");
        // Reopening prints the names in table order. The renamed bridge must appear among the
        // unchanged names, which shows that the saved file parses again.
        assertTrue(out.contains("names: Upper weir, River mouth, Rain grid, Valley river, Layer fluxes grid, Balance area of the region, West basin, East basin, Changed bridge"), out);
    }

    @Test
    void undoesADeleteInTheSortedLocationsTable() throws Exception {
        Path region = GuiDriver.copyRegion(dir);
        String out = GuiDriver.run(ConfigEditorControllerTest.class, display[0], dir, region.toString(), "undo");
        String[] names = new String[4];
        // Each printed line is matched to its step prefix, so names[i] holds the table's names
        // after step i. For example, a line "sorted: A, B" gives names[1] = "A, B". A missing line
        // leaves null, which fails the assertion.
        String[] steps = {"unsorted: ", "sorted: ", "deleted: ", "undone: "};
        for (String line : out.split("\n"))
            for (int i = 0; i < steps.length; i++) if (line.startsWith(steps[i])) names[i] = line.substring(steps[i].length());
        // sorted on the id column, the first row's name is deleted and Ctrl+Z brings it back into that row
        assertTrue(names[1] != null && !names[1].equals(names[0]) && !names[1].equals(names[2]) && names[1].equals(names[3]), out);
    }

    // ---- the driver, in the second JVM ----

    private static String names(JTable table) {
        // Joins column 2 of every row, the column the driver edits as the location name, separated
        // by commas.
        StringBuilder names = new StringBuilder();
        for (int row = 0; row < table.getRowCount(); row++) names.append(row == 0 ? "" : ", ").append(table.getValueAt(row, 2));
        return names.toString();
    }

    /**
     * Runs in the second JVM. args[0] is the region path, and args[1], when present, selects the
     * mode.
     */
    public static void main(String[] args) throws Exception {
        Path region = Path.of(args[0]);
        // The editor runs on its own thread so the driver can go on working its windows. An
        // exception from the editor's main is passed to GuiDriver.fail.
        new Thread(() -> {
            try {
                ConfigEditorController.main(new String[] {region.toString()});
            } catch (Exception e) {
                GuiDriver.fail(e.toString());
            }
        }).start();
        Window editor = waitForWindow(w -> w instanceof ConfigEditor);
        // Picks the first table in the editor with more than six columns. Column 6 is later edited
        // as the parent location and column 2 as the name.
        JTable table = find(editor, JTable.class, t -> t.getColumnCount() > 6);
        if (args.length > 1 && args[1].equals("undo")) {
            System.out.println("unsorted: " + names(table));
            JTableHeader header = table.getTableHeader();
            Rectangle id = header.getHeaderRect(1);
            // Sends a synthetic MOUSE_CLICKED to the centre of header column 1, the id column, to
            // sort on it. Like every table change here, it runs through onEdt on the Swing event
            // thread.
            onEdt(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, id.x + id.width / 2, id.y + id.height / 2, 1, false)));
            System.out.println("sorted: " + names(table));
            // Fetches the table's own Delete key binding once. The driver invokes it directly with
            // the action commands "Delete" and then "UndoDelete" instead of pressing keys.
            ActionListener keys = table.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            // Selecting row 0, column 2 makes the first sorted row's name the target of the
            // delete.
            onEdt(() -> table.changeSelection(0, 2, false, false));
            onEdt(() -> keys.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "Delete")));
            System.out.println("deleted: " + names(table));
            onEdt(() -> keys.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "UndoDelete")));
            System.out.println("undone: " + names(table));
            System.exit(0);
        }
        // Any other mode, such as "reopen", only prints the names of the table as loaded from the
        // region and then exits.
        if (args.length > 1) {
            StringBuilder names = new StringBuilder("names:");
            for (int row = 0; row < table.getRowCount(); row++) names.append(row == 0 ? " " : ", ").append(table.getValueAt(row, 2));
            System.out.println(names);
            System.exit(0);
        }
        // Finds the row whose name is Town bridge. bridge is a final copy of the index so that the
        // lambdas below can capture it.
        int row = 0;
        while (!"Town bridge".equals(table.getValueAt(row, 2))) row++;
        int bridge = row;

        // an invalid value: a parent location that is not in the file
        onEdt(() -> table.setValueAt("NoSuchLocation", bridge, 6));
        // With the unknown parent, OK opens a ValidationResultDialog instead of saving. Its
        // messages are printed so the test can check them.
        click(editor, "OK");
        Window failed = waitForWindow(w -> w instanceof ValidationResultDialog);
        JList<?> messages = find(failed, JList.class, l -> true);
        for (int i = 0; i < messages.getModel().getSize(); i++) System.out.println("reported: " + ((ValidationMessage) messages.getModel().getElementAt(i)).getMessage());
        click(failed, "OK");

        // Clearing the parent makes the row valid again. The new name is what the saved file must
        // then contain.
        onEdt(() -> table.setValueAt("", bridge, 6));
        onEdt(() -> table.setValueAt("Changed bridge", bridge, 2));
        click(editor, "OK");
        Window review = waitForWindow(w -> w instanceof CommandReviewDialog);
        // The test expects the save as a new version, so the run fails at once if the review
        // dialog's Increment Version box is unticked.
        if (!find(review, JCheckBox.class, b -> b.getText().equals("Increment Version")).isSelected()) GuiDriver.fail("Increment Version is not ticked");
        click(review, "OK");
        // The confirmation after saving is taken as any other showing dialog. review is excluded
        // so the wait does not return the review dialog itself.
        Window done = waitForWindow(w -> w instanceof JDialog && w != review && w.isShowing() && !(w instanceof CommandReviewDialog));
        // Prints one line per Locations file in the region's config folder, noting whether it
        // holds the new name and whether it holds a bed level.
        try (Stream<Path> files = Files.list(region.resolve("Config/RegionConfigFiles"))) {
            // The stream is turned into an Iterable through its iterator so the loop body may call
            // Files.readString. That method throws the checked IOException, which a forEach lambda
            // could not throw.
            for (Path file : (Iterable<Path>) files.filter(f -> f.getFileName().toString().startsWith("Locations"))::iterator)
                System.out.println("saved: " + file.getFileName() + (Files.readString(file).contains("Changed bridge") ? " Changed bridge" : " old text")
                        + (Files.readString(file).contains("bedLevel") ? " with a bed level" : ""));
        }
        // An optional pause in milliseconds, read from the driver.pause system property,
        // defaulting to 0.
        Thread.sleep(Long.getLong("driver.pause", 0));
        click(done, "OK");
        // After the last OK the editor should end the JVM. If it is still running five seconds
        // later, the driver reports a failure.
        Thread.sleep(5000);
        GuiDriver.fail("the editor did not end after saving");
    }
}
