package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.fews.master.McProgram;
import nl.ixvodex.fews.master.McTestDatabase;

import org.junit.jupiter.api.Test;

/**
 * The explorer as Operator Client of the example region, started as a user does, logs in to a master controller started
 * from its main (the broker embedded on localhost, as in the config manager's test): after the first session's question
 * (OK) it logs in without the login dialog (one MC, one profile: the explorer's, in operatorclient/explorer), the session
 * is the MC's system activity of the OC with its FewsSessions row, and the activities the explorer schedules run.
 */
class ExplorerOperatorClientTest extends ExplorerTestSupport {
    Process mc;

    @Test
    void logsInToTheMasterControllerAndSynchronises() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        try (McTestDatabase database = new McTestDatabase()) {
            mc = McProgram.startOcMasterController(dir, database, port);
            Path region = operatorClientRegion(port);
            start(region);
            // "This is the first session of this client. ... Continue?": OK
            waitFor(region.resolve("log.txt"), text -> text.contains("Session.Created: Operator Client"));
            Thread.sleep(3000);
            type("ENTER");
            String log = waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished")
                    && text.contains("Activity.Out.CurrentForecast finished"));
            assertTrue(log.contains("SynchManager.Started: SynchManager started using profile Explorer")
                    && log.contains("synchronisation of activity Activity.In.FewsSessions finished."), log);
            int at = log.indexOf("Successfully logged in to Master Controller :MC00. Session ID ");
            assertTrue(at > 0, log);
            String session = log.substring(at + 62).split("\\s")[0];
            // the session is the MC's system activity of the OC, with its FewsSessions row
            assertEquals("OC", database.query("SELECT taskRunType FROM SystemActivities WHERE taskRunId = '" + session + "'"), log);
            assertEquals("MC00", database.query("SELECT sessionMcId FROM FewsSessions WHERE taskRunId = '" + session + "'"), log);
            assertTrue(!log.contains("Problems during login"), log);
        } finally {
            if (mc != null) {
                mc.destroyForcibly();
                mc.waitFor(30, TimeUnit.SECONDS);
            }
        }
    }

    private Path operatorClientRegion(int port) throws Exception {
        Path region = copyRegion();
        Path client = region.resolve("clientConfig.xml");
        Files.writeString(client, Files.readString(client).replace("Stand alone", "Operator Client"));
        Files.copy(Path.of("src/test/resources/operatorclient/synchChannels.xml"), region.resolve("synchChannels.xml"), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(Path.of("src/test/resources/operatorclient/explorer/synchProfiles.xml"), region.resolve("synchProfiles.xml"), StandardCopyOption.REPLACE_EXISTING);
        Files.writeString(region.resolve("synchConfig.xml"), McProgram.ocSynchConfig(port));
        return region;
    }
}
