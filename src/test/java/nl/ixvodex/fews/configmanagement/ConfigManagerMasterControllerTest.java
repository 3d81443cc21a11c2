package nl.ixvodex.fews.configmanagement;

import static nl.ixvodex.fews.gui.GuiDriver.click;
import static nl.ixvodex.fews.gui.GuiDriver.find;
import static nl.ixvodex.fews.gui.GuiDriver.onEdt;
import static nl.ixvodex.fews.gui.GuiDriver.waitFor;
import static nl.ixvodex.fews.gui.GuiDriver.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

import nl.ixvodex.fews.gui.GuiDriver;
import nl.ixvodex.fews.master.McProgram;
import nl.ixvodex.fews.master.McTestDatabase;
import nl.ixvodex.fews.master.data.PostgresServer;
import nl.ixvodex.fews.master.mastercontroller.MasterController;
import nl.ixvodex.fews.master.tools.DatabaseInitialization;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.session.OCSession;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The config manager as Operator Client logs in to a master controller started from its main: the
 * MC's fews.master.mc.conf names an ActiveMQ broker that the MC embeds on localhost, the client's
 * synchConfig.xml the same broker; the login gives a session with MC00 and enables Upload.
 */
class ConfigManagerMasterControllerTest {
    private static final String CLASS_PATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    private static final String JNDI = "<jndicontext factory=\"org.apache.activemq.jndi.ActiveMQInitialContextFactory\" provider=\"%s\" prefixes=\"\"/>\n"
            + " <queueconnection><factory jndi=\"ConnectionFactory\"/></queueconnection>\n"
            + " <queue><root jndi=\"dynamicQueues/\"/><synch jndi=\"External/JMSQueue/OCSynch\" timeout=\"60\"/></queue>\n"
            + " <synchronisation><schema location=\"nl/ixvodex/fews/master/data/synchmsghandling/synchronisation.xsd\"/>"
            + "<messaging maxrecords=\"500\" maxlobdata=\"10000000\"/></synchronisation>\n";

    @TempDir
    Path dir;

    @Test
    void logsInToTheMasterController() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String[] display = new String[1];
        Process xvfb = GuiDriver.startXvfb("1280x1024x24", display);
        Process mc = null;
        try (McTestDatabase database = new McTestDatabase()) {
            try (ExtendedDataSource dataSource = database.openDataSource(); ExtendedConnection connection = dataSource.getConnection()) {
                FewsSqlUtils.setMcId(connection, "MC00");
            }
            McTestDatabase.writeClientConfig(dir, database.server.getUrl());
            McProgram init = McProgram.run(dir, List.of("-Xmx2g"), DatabaseInitialization.class.getName(), "clientConfig.xml");
            assertTrue(init.exitCode == 0, init.toString());

            Path lib = Files.createDirectories(dir.resolve("bin/linux"));
            try (InputStream in = com.sun.jna.Native.class.getResourceAsStream("/com/sun/jna/linux-x86-64/libjnidispatch.so")) {
                Files.copy(in, lib.resolve("libjnidispatch.so"));
            }
            Path home = Files.createDirectories(dir.resolve("home"));
            Path mcDir = Files.createDirectories(home.resolve("mc00"));
            Files.writeString(mcDir.resolve("fews.master.mc.conf"), "<fews-master-config mcid=\"MC00\">\n "
                    + String.format(JNDI, "vm:(broker:(tcp://localhost:" + port + ")?persistent=false&amp;useJmx=false)")
                    + " <database driverclass=\"org.postgresql.Driver\"><connection string=\"" + database.server.getUrl() + "\" userid=\"" + PostgresServer.USER + "\"/></database>\n"
                    + "</fews-master-config>\n");
            ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "-cp", CLASS_PATH, "-Djava.library.path=" + lib, "-Dmc.dir=" + mcDir, MasterController.class.getName())
                    .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("mc.out").toFile());
            builder.environment().put("FEWS_MC_HOME_DIR", home.toString());
            builder.environment().put("FEWS_MC_mc00_DATABASE_URL", database.server.getUrl());
            builder.environment().put("FEWS_MC_mc00_DATABASE_USER", PostgresServer.USER);
            mc = builder.start();

            Path region = GuiDriver.copyRegion(dir);
            Path client = region.resolve("clientConfig.xml");
            Files.writeString(client, Files.readString(client).replace("Stand alone", "Operator Client"));
            for (String name : new String[] {"synchChannels.xml", "synchProfiles.xml"})
                Files.copy(Path.of("src/test/resources/operatorclient", name), region.resolve(name), StandardCopyOption.REPLACE_EXISTING);
            Files.writeString(region.resolve("synchConfig.xml"), "<fews-master-config xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.ixvodex.nl/fews synchConfig.xsd\">\n <defaultMcId>MC00</defaultMcId>\n "
                    + String.format(JNDI, "tcp://localhost:" + port) + " <mc id=\"MC00\"><mc-id>MC00</mc-id></mc>\n</fews-master-config>\n");
            for (int i = 0; i < 600 && !Files.readString(dir.resolve("mc.out")).contains("Listening to the operator clients' queues"); i++) Thread.sleep(100);

            String out = GuiDriver.run(ConfigManagerMasterControllerTest.class, display[0], dir, region.toString());
            String log = out + "\n---- mc ----\n" + Files.readString(dir.resolve("mc.out"));
            assertTrue(out.endsWith("exit 0") && out.contains("logged in to MC00, session "), log);
            assertTrue(out.contains("upload enabled: true"), log);
        } finally {
            if (mc != null) {
                mc.destroyForcibly();
                mc.waitFor(30, TimeUnit.SECONDS);
            }
            xvfb.destroy();
        }
    }

    // ---- the driver, in the second JVM ----

    public static void main(String[] args) throws Exception {
        new Thread(() -> ConfigManagementApplication.main(new String[] {args[0]})).start();
        ConfigurationManagementGui cm = (ConfigurationManagementGui) waitForWindow(w -> w instanceof ConfigurationManagementGui);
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
        AbstractButton upload = find(cm, AbstractButton.class, b -> "Upload".equals(b.getText()));
        waitFor(upload::isEnabled);
        System.out.println("upload enabled: " + upload.isEnabled());
        System.exit(0);
    }
}
