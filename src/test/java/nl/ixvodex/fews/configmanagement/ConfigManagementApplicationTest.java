package nl.ixvodex.fews.configmanagement;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs ConfigManagementApplication.main (in a second JVM, through {@link #main}) on an Xvfb display
 * this test starts, on a copy of the explorer's test region (its local Derby data store is the
 * configuration database of a stand-alone client). The driver presses the window's buttons as a
 * user does: Import of the region's Config directory, Import again after a file changed, Export of
 * that file.
 */
class ConfigManagementApplicationTest {
    private static Process xvfb;
    private static String display;

    @TempDir
    Path dir;

    @BeforeAll
    static void startXvfb() throws Exception {
        int n = 110;
        while (new File("/tmp/.X11-unix/X" + n).exists() || new File("/tmp/.X" + n + "-lock").exists()) n++;
        display = ":" + n;
        xvfb = new ProcessBuilder("Xvfb", display, "-screen", "0", "1280x1024x24", "-nolisten", "tcp").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100 && !new File("/tmp/.X11-unix/X" + n).exists(); i++) Thread.sleep(50);
    }

    @AfterAll
    static void stopXvfb() {
        if (xvfb != null) xvfb.destroy();
    }

    static Path copyRegion(Path dir) throws Exception {
        Path source = Path.of("src/test/resources/explorer/region");
        Path region = dir.resolve("region");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, region.resolve(source.relativize(file).toString()));
        }
        return region;
    }

    @Test
    void importsAChangedFileAndExportsIt() throws Exception {
        Path region = copyRegion(dir);
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                ConfigManagementApplicationTest.class.getName(), region.toString()).directory(dir.toFile()).redirectErrorStream(true);
        pb.environment().put("DISPLAY", display);
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        int exit = p.waitFor();
        assertTrue(exit == 0 && out.contains("RegionConfigFiles/Locations.xml: Changed bridge"), out);
        String log = Files.readString(region.resolve("log.txt"), StandardCharsets.ISO_8859_1);
        assertTrue(log.contains("Import.Finished") && log.contains("Export.Finished"), log);
    }

    // ---- the driver, in the second JVM ----

    public static void main(String[] args) throws Exception {
        Path region = Path.of(args[0]);
        new Thread(() -> ConfigManagementApplication.main(new String[] {region.toString()})).start();
        Window gui = waitForWindow(w -> w instanceof ConfigurationManagementGui);
        JTree tree = find(gui, JTree.class, t -> true);

        importConfig(gui, tree);
        TreePath locations = waitForNode(tree, "Locations");
        System.out.println("imported: " + locations);

        // a changed file is imported as a new version, activated by the review dialog
        Path file = region.resolve("Config/RegionConfigFiles/Locations.xml");
        Files.writeString(file, Files.readString(file).replace("Town bridge", "Changed bridge"));
        importConfig(gui, tree);
        waitFor(() -> logText(region).split("Import.Finished", -1).length == 3);

        // export (download) the active version of the file into the region's export_config directory
        // the user picks the newest of the file's versions in the table, then exports it
        onEdt(() -> tree.setSelectionPath(locations));
        JTable table = find(gui, JTable.class, t -> t.getColumnCount() > 3);
        waitFor(() -> table.getRowCount() == 2);
        for (int row = 0; row < table.getRowCount(); row++) {
            StringBuilder line = new StringBuilder("version row:");
            for (int col = 0; col < table.getColumnCount(); col++) line.append(" | ").append(table.getValueAt(row, col));
            System.out.println(line);
        }
        onEdt(() -> table.setRowSelectionInterval(1, 1));
        click(gui, "Export");
        waitFor(() -> logText(region).contains("Export.Finished"));
        try (Stream<Path> files = Files.walk(region.resolve("export_config"))) {
            for (Path exported : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String text = Files.readString(exported);
                System.out.println("exported " + region.relativize(exported) + (text.contains("Changed bridge") ? ": Changed bridge" : ": old text"));
            }
        }
        Thread.sleep(Long.getLong("driver.pause", 0));
        System.exit(0);
    }

    private static void importConfig(Window gui, JTree tree) throws Exception {
        onEdt(() -> tree.setSelectionRow(0));
        click(gui, "Import");
        Window select = waitForWindow(w -> w.getClass().getSimpleName().equals("SelectConfigRootDialog"));
        click(select, "OK");
        Window review = waitForWindow(w -> w.getClass().getSimpleName().equals("ImportReviewDialog"));
        onEdt(() -> find(review, AbstractButton.class, b -> "ImportReviewDialog.activate".equals(b.getName()) || b.getText().startsWith("Activate")).setSelected(true));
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

    private static void click(Container c, String text) throws Exception {
        AbstractButton button = find(c, AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing());
        onEdt(button::doClick);
    }

    private static <T extends Component> T find(Container c, Class<T> type, Predicate<T> condition) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && condition.test(type.cast(child))) return type.cast(child);
            if (child instanceof Container) {
                T res = find((Container) child, type, condition);
                if (res != null) return res;
            }
        }
        return null;
    }

    private static Window waitForWindow(Predicate<Window> condition) throws Exception {
        AtomicReference<Window> res = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) if (w.isShowing() && condition.test(w)) res.set(w);
            return res.get() != null;
        });
        Thread.sleep(500);
        return res.get();
    }

    interface Check {
        boolean test() throws Exception;
    }

    private static void waitFor(Check check) throws Exception {
        for (int i = 0; i < 1200; i++) {
            if (check.test()) return;
            Thread.sleep(100);
        }
        System.out.println("timed out");
        System.exit(1);
    }

    private static void onEdt(Runnable r) throws Exception {
        EventQueue.invokeLater(r);
        EventQueue.invokeAndWait(() -> { });
    }
}
