/*
 * Drives an explorer started on a copied example region through two web plug-ins opened from the
 * Tools menu. One test moves the web service to a free port and waits for its log line. It then
 * runs a SOAP client stub as a separate process that sends an observed file through a workflow and
 * writes the reply series to a file. The other test turns docking on, chooses a topology node and
 * reads the browser's page text through the clipboard, following a link and going back.
 */
package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;

/**
 * The explorer's web plug-ins, opened from their explorer tasks in the Tools menu.
 */
class ExplorerWebPluginsTest extends ExplorerTestSupport {
    @Test
    void webServiceTaskServesTheExplorerWorkflowsToASoapClient() throws Exception {
        Path region = copyRegion();
        int port;
        // Port 0 lets the operating system pick a free port; the socket is closed before the
        // explorer binds it, so the port is only likely to be still free.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path config = region.resolve("Config/DisplayConfigFiles/WebService.xml");
        // Only the exact text <port>18150</port> is replaced; without it the service keeps its
        // configured port and the log line awaited below never names this one.
        Files.writeString(config, Files.readString(config).replace("<port>18150</port>", "<port>" + port + "</port>"));
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Web Service"));
        // Waiting for this log line keeps the client from connecting before the service listens.
        waitFor(region.resolve("log.txt"), text -> text.contains("Web service started listening on port " + port));
        // the client's observed series (not imported before) go through ImportObserved into the store and come back
        // from ExportObserved's file
        Path reply = dir.resolve("reply.xml");
        // The client's output goes to client.out in the test directory; only its exit code is
        // checked.
        Process client = new ProcessBuilder(JAVA, "-cp", CLASS_PATH, "nl.ixvodex.fews.webservice.FewsWebServiceInvokerStub",
                "http://localhost:" + port + "/FewsWebService", "client1", "ImportExportObserved", "202601100000", "202601100500",
                "202601100500", Path.of("src/test/resources/explorer/region/Import/Observed/H_obs.xml").toAbsolutePath().toString(),
                reply.toString()).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("client.out").toFile()).start();
        assertEquals(0, client.waitFor());
        String series = Files.readString(reply);
        assertTrue(series.contains("<locationId>H-1003</locationId>"), series);
        assertTrue(series.contains("time=\"05:00:00\" value=\"1.45\""), series);
        // An always-true predicate makes waitFor simply return the log as it is now.
        assertTrue(waitFor(region.resolve("log.txt"), text -> true).contains("Web service request received from client client1 to run workflow ImportExportObserved successfully finished"));
    }

    @Test
    void webBrowserShowsThePageOfTheChosenNodeAndFollowsItsLink() throws Exception {
        Path region = copyRegion();
        // the explorer hands the chosen topology node (its url: the region's Web/index.html) to docked displays only
        Files.writeString(region.resolve("global.properties"), "\ndocking=true\n", StandardOpenOption.APPEND);
        Files.writeString(region.resolve("windowlayout.xml"), "<mydoggy/>\n");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // Task 23 opens the Topology task, the same index the thumbnails test uses for it.
        type(toolsMenuTask(23));
        type("CLICK:300,217");
        type(toolsMenuTask("Web Browser"));
        type("CLICK:600,450", "CONTROL+A", "CONTROL+C");
        String page = clipboard();
        assertTrue(page.startsWith("Observed levels") && page.contains("H-1003\nRiver mouth"), page);
        // its link to the second page of the region, then back
        type("CLICK:286,389", "CLICK:600,450", "CONTROL+A", "CONTROL+C");
        assertTrue(clipboard().startsWith("Forecasting procedure\nImport the observed levels"), clipboard());
        type("CLICK:854,149", "CLICK:600,450", "CONTROL+A", "CONTROL+C");
        assertTrue(clipboard().startsWith("Observed levels"), clipboard());
    }
}
