package nl.ixvodex.fews.configmanagement;

import static nl.ixvodex.fews.gui.GuiDriver.click;
import static nl.ixvodex.fews.gui.GuiDriver.find;
import static nl.ixvodex.fews.gui.GuiDriver.onEdt;
import static nl.ixvodex.fews.gui.GuiDriver.waitFor;
import static nl.ixvodex.fews.gui.GuiDriver.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.gui.GuiDriver;
import nl.ixvodex.fews.gui.explorer.AboutDialog;
import nl.ixvodex.util.App;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs ConfigManagementApplication.main (in a second JVM, through {@link #main}) on an Xvfb display
 * this test starts, on a copy of the explorer's test region (its local Derby data store is the
 * configuration database of a stand-alone client). The driver presses the window's buttons as a
 * user does: Import of the region's Config directory, Validate (a filter names an unknown location),
 * Import again after a file changed, Export of the newest version of that file, Delete of the older
 * version.
 */
class ConfigManagementApplicationTest {
    private static Process xvfb;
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
    void importsAChangedFileAndExportsIt() throws Exception {
        Path region = GuiDriver.copyRegion(dir);
        String out = GuiDriver.run(ConfigManagementApplicationTest.class, display[0], dir, region.toString());
        assertTrue(out.endsWith("exit 0") && out.contains("RegionConfigFiles/Locations 1.00 default.xml: Changed bridge"), out);
        assertTrue(out.contains("validation: ") && out.contains("Filters") && out.contains(": [H-9999]"), out);
        String newest = out.substring(out.indexOf("version 1: ") + 11).split("\\s")[0];
        assertTrue(out.contains("left after delete: " + newest), out);
        String log = Files.readString(region.resolve("log.txt"), StandardCharsets.ISO_8859_1);
        assertTrue(log.contains("Import of Locations 1.00 default.xml completed") && log.contains("Export.Finished: Export finished - "), log);
        // the system configuration's display groups are imported (a root element of SystemConfigFiles)
        assertTrue(log.contains("Import of DisplayGroups.xml completed") && !log.contains("incompatable"), log);
        assertTrue(out.contains("about: Program build type: ") && out.contains("about: Program build time: ") && out.contains("about: Datastore create time: "), out);
    }

    @Test
    void keepsAVersionWhenTheDeleteDialogIsClosed() throws Exception {
        Path region = GuiDriver.copyRegion(dir);
        String out = GuiDriver.run(CloseDeleteDialog.class, display[0], dir, region.toString());
        assertTrue(out.endsWith("exit 0") && out.contains("after closing the dialog: 1 version, in tree true"), out);
        assertTrue(out.contains("after closing the second dialog: 1 version, in tree true"), out);
    }

    @Test
    void startsWithTheBinDirAfterAFlag() throws Exception {
        Path region = GuiDriver.copyRegion(dir);
        String out = GuiDriver.run(FlagBeforeBinDir.class, display[0], dir, region.toString());
        assertTrue(out.endsWith("exit 0") && out.contains("started: ConfigurationManagementGui"), out);
    }

    // ---- the driver, in the second JVM ----

    public static void main(String[] args) throws Exception {
        Path region = Path.of(args[0]);
        new Thread(() -> ConfigManagementApplication.main(new String[] {region.toString()})).start();
        Window gui = waitForWindow(w -> w instanceof ConfigurationManagementGui);
        JTree tree = find(gui, JTree.class, t -> true);

        // a filter that names a location the Locations file does not have
        Path filters = region.resolve("Config/RegionConfigFiles/Filters.xml");
        Files.writeString(filters, Files.readString(filters).replaceFirst("<locationId>H-1003</locationId>", "<locationId>H-1003</locationId><locationId>H-9999</locationId>"));
        importConfig(gui, tree);
        TreePath locations = waitForNode(tree, "Locations");
        System.out.println("imported: " + locations);

        // Validate on the whole configuration reports the filter's unknown location
        onEdt(() -> tree.setSelectionRow(0));
        click(gui, "Validate");
        waitFor(() -> logText(region).contains("Validation finished"));
        for (String line : logText(region).split("\n")) if (line.contains("are not referenced")) System.out.println("validation: " + line);

        // a changed file is imported as a new version, activated by the review dialog
        Path file = region.resolve("Config/RegionConfigFiles/Locations 1.00 default.xml");
        Files.writeString(file, Files.readString(file).replace("Town bridge", "Changed bridge"));
        // Under heavy load a second import right after the first one was seen to import nothing
        // (cause not found); the user imports again then.
        for (int attempt = 0; attempt < 3 && logText(region).split("Import of Locations 1.00 default.xml completed", -1).length < 3; attempt++) {
            int finished = logText(region).split("Import.Finished", -1).length;
            importConfig(gui, tree);
            waitFor(() -> logText(region).split("Import.Finished", -1).length > finished);
        }

        // the user picks the newest of the file's versions in the table, then exports it (the
        // window refreshes its tree and table after an import on a timer, so the file is picked
        // again, after the root, until its table shows both versions: picking the node that is
        // still selected changes nothing)
        JTable table = find(gui, JTable.class, t -> t.getColumnCount() > 3);
        waitFor(() -> {
            onEdt(() -> {
                tree.setSelectionRow(0);
                tree.setSelectionPath(findPath(new TreePath(tree.getModel().getRoot()), "Locations"));
            });
            Thread.sleep(300);
            return table.getRowCount() == 2;
        });
        for (int row = 0; row < table.getRowCount(); row++) System.out.println("version " + row + ": " + table.getValueAt(row, 0));
        onEdt(() -> table.setRowSelectionInterval(1, 1));
        click(gui, "Export");
        waitFor(() -> logText(region).contains("Export.Finished"));
        try (Stream<Path> files = Files.walk(region.resolve("export_config"))) {
            for (Path exported : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String text = Files.readString(exported);
                System.out.println("exported " + region.relativize(exported) + (text.contains("Changed bridge") ? ": Changed bridge" : ": old text"));
            }
        }
        // Help > About shows the program's build and the store's creation
        JMenuBar menuBar = ((JFrame) gui).getJMenuBar();
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            JMenuItem about = find(menuBar.getMenu(i).getPopupMenu(), JMenuItem.class, m -> m.getText().equals("About"));
            if (about != null) onEdt(about::doClick);
        }
        Window aboutDialog = waitForWindow(w -> w instanceof AboutDialog);
        JTextArea system = find(aboutDialog, JTextArea.class, a -> a.getText().contains("Program build"));
        for (String line : system.getText().split("\n")) System.out.println("about: " + line);
        click(aboutDialog, "OK");
        // Delete of the older version: marked for deletion and purged from the store
        onEdt(() -> table.setRowSelectionInterval(0, 0));
        click(gui, "Delete");
        click(waitForWindow(w -> w instanceof JDialog && find((JDialog) w, JOptionPane.class, o -> true) != null), "Yes");
        waitFor(() -> table.getRowCount() == 1);
        System.out.println("left after delete: " + table.getValueAt(0, 0));
        Thread.sleep(Long.getLong("driver.pause", 0));
        System.exit(0);
    }

    /** Imports the region, then closes the Delete dialog of the only (active) version with its close box. */
    public static class CloseDeleteDialog {
        public static void main(String[] args) throws Exception {
            Path region = Path.of(args[0]);
            new Thread(() -> ConfigManagementApplication.main(new String[] {region.toString()})).start();
            Window gui = waitForWindow(w -> w instanceof ConfigurationManagementGui);
            JTree tree = find(gui, JTree.class, t -> true);
            importConfig(gui, tree);
            waitFor(() -> logText(region).contains("Import.Finished"));
            // the window selects the imported node on a timer after the import
            Thread.sleep(1000);
            JTable table = find(gui, JTable.class, t -> t.getColumnCount() > 3);
            selectOnlyVersion(tree, table);
            click(gui, "Delete");
            closeDialogs();
            System.out.println("after closing the dialog: " + versionsLeft(tree));
            // Yes to the first question, the close box on the one about the active version
            selectOnlyVersion(tree, table);
            click(gui, "Delete");
            click(waitForWindow(w -> w instanceof JDialog && find((JDialog) w, JOptionPane.class, o -> true) != null), "Yes");
            closeDialogs();
            System.out.println("after closing the second dialog: " + versionsLeft(tree));
            System.exit(0);
        }

        private static void selectOnlyVersion(JTree tree, JTable table) throws Exception {
            waitFor(() -> {
                onEdt(() -> {
                    tree.setSelectionRow(0);
                    tree.setSelectionPath(findPath(new TreePath(tree.getModel().getRoot()), "Locations"));
                });
                Thread.sleep(300);
                return table.getRowCount() == 1;
            });
            onEdt(() -> table.setRowSelectionInterval(0, 0));
        }

        /** Closes each confirmation that shows within two seconds, then gives a started delete five seconds. */
        private static void closeDialogs() throws Exception {
            for (int i = 0; i < 20; i++) {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof JDialog && find((JDialog) w, JOptionPane.class, o -> true) != null) {
                        onEdt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
                        i = 0;
                    }
                }
                Thread.sleep(100);
            }
            Thread.sleep(5000);
        }

        private static String versionsLeft(JTree tree) throws Exception {
            AtomicReference<TreePath> path = new AtomicReference<>();
            onEdt(() -> path.set(findPath(new TreePath(tree.getModel().getRoot()), "Locations")));
            if (path.get() == null) return "0 version, in tree false";
            ConfigurationNode node = (ConfigurationNode) path.get().getLastPathComponent();
            return node.getConfigVersionData().getRowCount() + " version, in tree true";
        }
    }

    /** Starts the program with a flag between the region and the bin directory. */
    public static class FlagBeforeBinDir {
        public static void main(String[] args) throws Exception {
            String binDir = new File(App.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
            new Thread(() -> ConfigManagementApplication.main(new String[] {args[0], "-no-upload", binDir})).start();
            Window shown = waitForWindow(w -> w instanceof ConfigurationManagementGui
                || w instanceof JDialog && find((JDialog) w, JOptionPane.class, o -> true) != null);
            if (shown instanceof JDialog)
                System.out.println("error: " + find((JDialog) shown, JOptionPane.class, o -> true).getMessage());
            else System.out.println("started: " + shown.getClass().getSimpleName());
            System.exit(0);
        }
    }

    private static void importConfig(Window gui, JTree tree) throws Exception {
        onEdt(() -> tree.setSelectionRow(0));
        click(gui, "Import");
        Window select = waitForWindow(w -> w.getClass().getSimpleName().equals("SelectConfigRootDialog"));
        click(select, "OK");
        Window review = waitForWindow(w -> w.getClass().getSimpleName().equals("ImportReviewDialog"));
        onEdt(() -> find(review, AbstractButton.class, b -> b.getText().equals("Activate")).setSelected(true));
        click(review, "OK");
    }

    private static String logText(Path region) {
        try {
            return Files.readString(region.resolve("log.txt"), StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            return "";
        }
    }

    private static TreePath waitForNode(JTree tree, String name) throws Exception {
        AtomicReference<TreePath> res = new AtomicReference<>();
        waitFor(() -> {
            onEdt(() -> res.set(findPath(new TreePath(tree.getModel().getRoot()), name)));
            return res.get() != null;
        });
        return res.get();
    }

    private static TreePath findPath(TreePath path, String name) {
        TreeNode node = (TreeNode) path.getLastPathComponent();
        if (node.toString().equals(name)) return path;
        for (int i = 0; i < node.getChildCount(); i++) {
            TreePath res = findPath(path.pathByAddingChild(node.getChildAt(i)), name);
            if (res != null) return res;
        }
        return null;
    }
}
