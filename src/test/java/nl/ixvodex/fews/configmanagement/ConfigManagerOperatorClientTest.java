/*
 * Turns a copied test region into an operator client and checks what the config manager reads and
 * shows at startup and login. The test starts an Xvfb display, rewrites clientConfig.xml, copies
 * the three synchronisation files into the region, then runs this class's main in a second JVM on
 * that display and asserts on its printed lines, which must end with "exit 0". The driver main
 * starts the application on its own thread and waits for its window. It then prints the session
 * class, the known master controllers and each ConfigManager activity's tables. Last, it presses
 * OK in the Login dialog and prints the warning that follows and the Upload button's state.
 */
package nl.ixvodex.fews.configmanagement;

import static nl.ixvodex.fews.gui.GuiDriver.click;
import static nl.ixvodex.fews.gui.GuiDriver.find;
import static nl.ixvodex.fews.gui.GuiDriver.onEdt;
import static nl.ixvodex.fews.gui.GuiDriver.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.gui.GuiDriver;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.fews.system.synch.SynchActivity;
import nl.ixvodex.fews.system.synch.SynchManagerFactory;
import nl.ixvodex.fews.system.synch.SynchProfile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The config manager as an Operator Client (region files synchConfig.xml, synchChannels.xml,
 * synchProfiles.xml): it starts with its session and synchronisation profiles read, the Login
 * dialog offers the master controller and the ConfigManager profile, and OK tries the master
 * controller's JMS transport; Upload stays disabled while the client is not logged in.
 */
class ConfigManagerOperatorClientTest {
    @TempDir
    Path dir;

    @Test
    void startsAsOperatorClientWithItsSessionAndProfiles() throws Exception {
        String[] display = new String[1];
        Process xvfb = GuiDriver.startXvfb("1280x1024x24", display);
        try {
            Path region = GuiDriver.copyRegion(dir);
            Path client = region.resolve("clientConfig.xml");
            // String.replace changes every occurrence of "Stand alone". If the text is absent, the
            // file is left unchanged and the client stays stand-alone.
            Files.writeString(client, Files.readString(client).replace("Stand alone", "Operator Client"));
            // REPLACE_EXISTING lets the copies overwrite files of the same name already in the
            // copied region.
            for (String name : new String[] {"synchConfig.xml", "synchChannels.xml", "synchProfiles.xml"})
                Files.copy(Path.of("src/test/resources/operatorclient", name), region.resolve(name), StandardCopyOption.REPLACE_EXISTING);
            String out = GuiDriver.run(ConfigManagerOperatorClientTest.class, display[0], dir, region.toString());
            assertTrue(out.endsWith("exit 0") && out.contains("session OCSession, master controllers [MC00]"), out);
            // Only the start and the end of the outgoing Configuration activity's table list are
            // checked, so the tables between them can change without failing this assertion.
            assertTrue(out.contains("Activity.Out.Configuration: [DefaultSystemConfigurations, DefaultRegionConfigurations, ") && out.contains(", ModuleInstanceDatasets, ConfigRevisions, ConfigRevisionStore]"), out);
            assertTrue(out.contains("upload enabled: false"), out);
        } finally {
            xvfb.destroy();
        }
    }

    // ---- the driver, in the second JVM ----

    public static void main(String[] args) throws Exception {
        // The application runs on a thread of its own, so this main can go on to wait for its
        // window and drive it.
        new Thread(() -> ConfigManagementApplication.main(new String[] {args[0]})).start();
        Window gui = waitForWindow(w -> w instanceof ConfigurationManagementGui);
        ConfigurationManagementGui cm = (ConfigurationManagementGui) gui;
        System.out.println("session " + cm.getSessionManager().getSession().getClass().getSimpleName()
                + ", master controllers " + SessionManager.getMasterControllers().keySet());
        SynchProfile profile = (SynchProfile) SynchManagerFactory.getProfiles().get(SynchProfile.PROFILE_CONFIGMANAGER);
        for (Object activity : profile.getSynchActivities().values()) {
            SynchActivity a = (SynchActivity) activity;
            // The outgoing tables are printed when the channel has them, else the incoming ones; a
            // channel with both shows only its outgoing list.
            Object tables = a.getSynchChannel().getOutgoingTables() != null ? a.getSynchChannel().getOutgoingTables() : a.getSynchChannel().getIncomingTables();
            System.out.println(a.getActivityId() + ": " + tables);
        }
        // File > Login, OK in the login dialog, as a user does
        JMenuItem login = null;
        // The loop searches every menu and keeps the last item labelled Login.
        for (int i = 0; i < cm.getJMenuBar().getMenuCount(); i++)
            for (Component item : cm.getJMenuBar().getMenu(i).getMenuComponents())
                if (item instanceof JMenuItem && "Login".equals(((JMenuItem) item).getText())) login = (JMenuItem) item;
        onEdt(login::doClick);
        click(waitForWindow(w -> w.getClass().getSimpleName().equals("LoginDialog") && w.isShowing()), "OK");
        // After OK, the first showing dialog that holds an option pane is taken as the login
        // warning. Its message is printed on one line, with newlines replaced by spaces.
        JDialog warning = (JDialog) waitForWindow(w -> w instanceof JDialog && w.isShowing() && find((JDialog) w, JOptionPane.class, o -> true) != null);
        System.out.println("login: " + find(warning, JOptionPane.class, o -> true).getMessage().toString().replace('\n', ' '));
        System.out.println("upload enabled: " + find(gui, AbstractButton.class, b -> "Upload".equals(b.getText())).isEnabled());
        // System.exit ends the second JVM while the application's window and threads are still
        // running.
        System.exit(0);
    }
}
