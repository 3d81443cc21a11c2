package nl.ixvodex.fews.configmanagement;

import static nl.ixvodex.fews.gui.GuiDriver.click;
import static nl.ixvodex.fews.gui.GuiDriver.find;
import static nl.ixvodex.fews.gui.GuiDriver.onEdt;
import static nl.ixvodex.fews.gui.GuiDriver.waitFor;
import static nl.ixvodex.fews.gui.GuiDriver.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;

import nl.ixvodex.fews.gui.GuiDriver;
import nl.ixvodex.fews.master.McProgram;
import nl.ixvodex.fews.master.McTestDatabase;
import nl.ixvodex.fews.configmanagement.revisionmanagement.RevisionManagerPanel;
import nl.ixvodex.fews.system.session.OCSession;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The config manager as Operator Client logs in to a master controller started from its main: the
 * MC's fews.master.mc.conf names an ActiveMQ broker that the MC embeds on localhost, the client's
 * synchConfig.xml the same broker; the login gives a session with MC00 (a system activity of the MC)
 * and enables Upload; Upload of a changed file takes the new revision id from the MC and writes the
 * file and the revision into the MC database; a second client with a new local store downloads them.
 * After each, the window is refreshed without restart (files, active versions, revision list).
 */
class ConfigManagerMasterControllerTest {
    @TempDir
    Path dir;

    @Test
    void uploadsAChangedFileAndDownloadsIt() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String[] display = new String[1];
        Process xvfb = GuiDriver.startXvfb("1280x1024x24", display);
        Process mc = null;
        try (McTestDatabase database = new McTestDatabase()) {
            mc = McProgram.startOcMasterController(dir, database, port);
            Path region = operatorClientRegion(Files.createDirectories(dir.resolve("upload")), port);

            String out = GuiDriver.run(ConfigManagerMasterControllerTest.class, display[0], dir, region.toString());
            String log = out + "\n---- mc ----\n" + Files.readString(dir.resolve("mc.out"));
            assertTrue(out.endsWith("exit 0") && out.contains("upload enabled: true"), log);
            // the session is the MC's system activity of the OC, the revision id one of the MC's
            String session = out.substring(out.indexOf("logged in to MC00, session ") + 27).split("\\s")[0];
            assertEquals("OC", database.query("SELECT taskRunType FROM SystemActivities WHERE taskRunId = '" + session + "'"), log);
            // and its FewsSessions row, which the client's Activity.In.FewsSessions brought down
            assertEquals("MC00", database.query("SELECT sessionMcId FROM FewsSessions WHERE taskRunId = '" + session + "'"), log);
            assertTrue(out.contains("stored session " + session + " of MC00"), log);
            assertTrue(out.contains("revision MC00;") && out.contains(": bridge renamed"), log);
            // the changed file is in the MC database
            assertTrue(database.query("SELECT configXml FROM RegionConfigurations WHERE configTypeId = 'Locations'").contains("Uploaded bridge"), log);
            // the revision is in the MC database too; the window was refreshed after the upload, without restart
            String revision = out.substring(out.indexOf("revision MC00;") + 9).split(":")[0];
            assertEquals("bridge renamed", database.query("SELECT commentText FROM ConfigRevisions WHERE revisionId = '" + revision + "'"), log);
            String version = database.query("SELECT defaultVersion FROM DefaultRegionConfigurations WHERE configTypeId = 'Locations'");
            assertTrue(out.contains("window: Locations active " + version), log);

            // a second operator client with a new local store downloads it
            out = GuiDriver.run(ConfigManagerMasterControllerTest.class, display[0], dir, operatorClientRegion(Files.createDirectories(dir.resolve("download")), port).toString(), "download");
            log = out + "\n---- mc ----\n" + Files.readString(dir.resolve("mc.out"));
            assertTrue(out.endsWith("exit 0") && out.contains("downloaded active Locations: Uploaded bridge") && out.contains("stored session " + session + " of MC00"), log);
            // its window shows the downloaded file and A's revision without restart
            assertTrue(out.contains("window: Locations active " + version) && out.contains("window: revision " + revision + ": bridge renamed"), log);
            // and exports that revision from its Version Management tab
            assertTrue(out.contains("revision export: Successfully exported") && out.contains("for revision: " + revision + ".")
                    && out.contains("Locations 1.00 default.xml: Uploaded bridge"), log);
            assertTrue(out.contains("details after clearing: 0"), log);
        } finally {
            if (mc != null) {
                mc.destroyForcibly();
                mc.waitFor(30, TimeUnit.SECONDS);
            }
            xvfb.destroy();
        }
    }

    private static Path operatorClientRegion(Path dir, int port) throws Exception {
        Path region = GuiDriver.copyRegion(dir);
        Path client = region.resolve("clientConfig.xml");
        Files.writeString(client, Files.readString(client).replace("Stand alone", "Operator Client"));
        for (String name : new String[] {"synchChannels.xml", "synchProfiles.xml"})
            Files.copy(Path.of("src/test/resources/operatorclient", name), region.resolve(name), StandardCopyOption.REPLACE_EXISTING);
        Files.writeString(region.resolve("synchConfig.xml"), McProgram.ocSynchConfig(port));
        return region;
    }

    // ---- the driver, in the second JVM ----

    public static void main(String[] args) throws Exception {
        Path region = Path.of(args[0]);
        new Thread(() -> ConfigManagementApplication.main(new String[] {args[0]})).start();
        ConfigurationManagementGui cm = (ConfigurationManagementGui) waitForWindow(w -> w instanceof ConfigurationManagementGui);
        JTree tree = find(cm, JTree.class, t -> true);
        boolean upload = args.length == 1;
        if (upload) {
            // the region's configuration with a changed Locations file, imported into the local store
            Path file = region.resolve("Config/RegionConfigFiles/Locations 1.00 default.xml");
            Files.writeString(file, Files.readString(file).replace("Town bridge", "Uploaded bridge"));
            onEdt(() -> tree.setSelectionRow(0));
            click(cm, "Import");
            click(waitForWindow(w -> w.getClass().getSimpleName().equals("SelectConfigRootDialog")), "OK");
            Window review = waitForWindow(w -> w.getClass().getSimpleName().equals("ImportReviewDialog"));
            onEdt(() -> find(review, AbstractButton.class, b -> b.getText().equals("Activate")).setSelected(true));
            click(review, "OK");
            waitFor(() -> log(region).contains("Import.Finished"));
        }

        // File > Login, OK in the login dialog, as a user does
        JMenuItem login = null;
        for (int i = 0; i < cm.getJMenuBar().getMenuCount(); i++)
            for (Component item : cm.getJMenuBar().getMenu(i).getMenuComponents())
                if (item instanceof JMenuItem && "Login".equals(((JMenuItem) item).getText())) login = (JMenuItem) item;
        onEdt(login::doClick);
        click(waitForWindow(w -> w.getClass().getSimpleName().equals("LoginDialog") && w.isShowing()), "OK");
        OCSession session = (OCSession) cm.getSessionManager().getSession();
        waitFor(session::isLoggedIn);
        System.out.println("logged in to " + session.getMcId() + ", session " + session.getSessionTaskRunId());
        AbstractButton uploadButton = find(cm, AbstractButton.class, b -> "Upload".equals(b.getText()));
        waitFor(uploadButton::isEnabled);
        System.out.println("upload enabled: " + uploadButton.isEnabled());
        waitForRefresh(region, 1);
        waitFor(() -> log(region).contains("Synchronization Activity.In.FewsSessions finished"));
        try (java.sql.Connection c = ConfigConnection.getDataSource().getConnection();
             java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT taskRunId, sessionMcId FROM FewsSessions")) {
            while (rs.next()) System.out.println("stored session " + rs.getString(1) + " of " + rs.getString(2));
        }
        if (!upload) {
            // Download of the MC's configuration into the new local store
            onEdt(find(cm, JButton.class, b -> "Download".equals(b.getText()))::doClick);
            waitFor(() -> log(region).contains("Synchronization Activity.In.Configuration finished"));
            printWindow(cm, tree, region, "In");
            try (java.sql.Connection c = ConfigConnection.getDataSource().getConnection();
                 java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT configXml FROM RegionConfigurations c, DefaultRegionConfigurations d WHERE c.configTypeId = 'Locations' AND d.configTypeId = c.configTypeId AND d.defaultVersion = c.version")) {
                while (rs.next()) System.out.println("downloaded active Locations: " + (rs.getString(1).contains("Uploaded bridge") ? "Uploaded bridge" : "old text"));
            }
            // Version Management tab: the downloaded revision selected and exported
            RevisionManagerPanel panel = find(cm, RevisionManagerPanel.class, p -> true);
            onEdt(() -> {
                ((javax.swing.JTabbedPane) panel.getParent()).setSelectedComponent(panel);
                find(panel, javax.swing.JTable.class, t -> t.getColumnCount() == 5).setRowSelectionInterval(0, 0);
            });
            click(panel, "Export");
            Window done = waitForWindow(w -> w instanceof JDialog && find((JDialog) w, JOptionPane.class, o -> true) != null);
            System.out.println("revision export: " + find((JDialog) done, JOptionPane.class, o -> true).getMessage());
            click(done, "OK");
            try (java.util.stream.Stream<Path> files = Files.walk(region.resolve("export_config"))) {
                for (Path p : (Iterable<Path>) files.filter(p -> p.getFileName().toString().startsWith("Locations"))::iterator)
                    System.out.println("exported " + region.relativize(p) + ": " + (Files.readString(p).contains("Uploaded bridge") ? "Uploaded bridge" : "old text"));
            }
            // clearing the revision selection (a ctrl-click on the row) empties the details, and no comparison refills them
            onEdt(() -> find(panel, javax.swing.JTable.class, t -> t.getColumnCount() == 5).clearSelection());
            Thread.sleep(3000);
            onEdt(() -> System.out.println("details after clearing: " + find(panel, javax.swing.JTable.class, t -> t.getColumnCount() == 4).getRowCount()));
            System.exit(0);
        }

        // Upload: the unvalidated configuration is confirmed, the new revision gets a comment
        onEdt(() -> tree.setSelectionRow(0));
        onEdt(uploadButton::doClick);
        click(waitForWindow(w -> w instanceof JDialog && find((JDialog) w, JOptionPane.class, o -> true) != null), "Yes");
        JDialog comment = (JDialog) waitForWindow(w -> w instanceof JDialog && find((JDialog) w, JTextField.class, t -> true) != null);
        onEdt(() -> find(comment, JTextField.class, t -> true).setText("bridge renamed"));
        click(comment, "OK");
        waitFor(() -> log(region).contains("Create revision finished"));
        try (java.sql.Connection c = ConfigConnection.getDataSource().getConnection();
             java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT revisionId, commentText FROM ConfigRevisions")) {
            while (rs.next()) System.out.println("revision " + rs.getString(1) + ": " + rs.getString(2));
        }
        waitFor(() -> log(region).contains("Synchronization Activity.Out.Configuration finished"));
        printWindow(cm, tree, region, "Out");
        Thread.sleep(Long.getLong("driver.pause", 0));
        System.exit(0);
    }

    /** After the activity's last synchronisation the progress closes and the window shows the store. */
    private static void printWindow(ConfigurationManagementGui cm, JTree tree, Path region, String direction) throws Exception {
        waitFor(() -> log(region).contains("Synchronization Activity." + direction + ".RecordsPendingDeletion finished"));
        waitForRefresh(region, 2);
        onEdt(() -> {
            for (java.util.Enumeration<?> e = ((javax.swing.tree.DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements(); ) {
                Object node = e.nextElement();
                if (node instanceof ConfigurationNode && "Locations".equals(node.toString()) && !((ConfigurationNode) node).isTitle())
                    System.out.println("window: Locations active " + ((ConfigurationNode) node).getActiveVersion());
            }
            javax.swing.JTable revisions = find(find(cm, RevisionManagerPanel.class, p -> true), javax.swing.JTable.class, t -> t.getColumnCount() == 5);
            for (int i = 0; i < revisions.getRowCount(); i++)
                System.out.println("window: revision " + revisions.getValueAt(i, 0) + ": " + revisions.getValueAt(i, 3));
        });
    }

    /** The n-th window refresh (after the records pending deletion, the last activity) has ended: its progress closed. */
    private static void waitForRefresh(Path region, int n) throws Exception {
        waitFor(() -> log(region).split("Purge finished", -1).length > n);
        waitFor(() -> java.util.Arrays.stream(Window.getWindows()).noneMatch(w -> w.isShowing() && w instanceof JDialog && find((JDialog) w, javax.swing.JProgressBar.class, b -> true) != null));
    }

    private static String log(Path region) {
        try {
            return Files.readString(region.resolve("log.txt"), java.nio.charset.StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            return "";
        }
    }
}
