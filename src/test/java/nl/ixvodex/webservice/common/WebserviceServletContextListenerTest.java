/*
 * Builds a region on disk and fills it by running an import workflow in a second JVM. It then
 * starts the embedded Tomcat server in this JVM with FEWS_WS_HOME pointing at the region and
 * queries its REST endpoints over HTTP. After the server stops, the test checks that the web
 * service instance is torn down, that no thread named with a leading underscore or 'Lock '
 * remains, and that the log has no warnings. It also checks that the local store connection and
 * the user settings are still usable for the region's shutdown hook.
 */
package nl.ixvodex.webservice.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import nl.ixvodex.fews.gui.GuiDriver;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.webservice.embeddedtomcat.FewsWebServicesEmbeddedTomcatServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The web application started without a data store (as a servlet container starts it) opens the region of
 * FEWS_WS_HOME itself: a copy of the explorer's test region that workflow ImportObserved has filled.
 */
class WebserviceServletContextListenerTest {
    private static final String JAVA = System.getProperty("java.home") + "/bin/java";

    @TempDir
    Path dir;

    @Test
    void servesTheRegionOfTheEnvironmentWithoutADataStore() throws Exception {
        Path region = GuiDriver.copyRegion(dir);
        Files.createDirectories(region.resolve("ColdStates"));
        // The import's output goes to import.out, which becomes the assertion message if the exit
        // code is not 0.
        Process importRun = new ProcessBuilder(JAVA, "-cp", System.getProperty("java.class.path"),
                "nl.ixvodex.fews.system.workflowrunner.WorkflowRunnerImportTest", region.toString(), "ImportObserved", "1768024800000")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("import.out").toFile()).start();
        assertEquals(0, importRun.waitFor(), Files.readString(dir.resolve("import.out")));

        // a root config file of another time than the region's own file: the start refreshes the file and reopens the region
        Path rootGlobalProperties = region.resolve("Config/RootConfigFiles/global.properties");
        Files.copy(region.resolve("global.properties"), rootGlobalProperties);
        // Setting the copy back one hour is enough to make its modification time differ from the
        // region's own file.
        Files.setLastModifiedTime(rootGlobalProperties, java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis() - 3600000L));
        // Set for this process, since the server runs in this JVM.
        SystemUtils.setenv("FEWS_WS_HOME", region.toString());
        int port;
        // Binding port 0 lets the system pick a free port, which is then handed to the server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        FewsWebServicesEmbeddedTomcatServer server = new FewsWebServicesEmbeddedTomcatServer();
        server.run(port, port, true, "/FewsWebServices", dir.resolve("tomcat").toFile(), null);
        // try/finally stops the server even when a request assertion fails.
        try {
            String locations = get(port, "locations?filterId=Observed");
            assertTrue(locations.contains("<location locationId=\"H-1001\">") && locations.contains("<shortName>Town bridge</shortName>"), locations);
            // The event expected at 01:00 comes from the import run above.
            String timeSeries = get(port, "timeseries?filterId=Observed&locationIds=H-1001&startTime=2026-01-10T00:00:00Z&endTime=2026-01-10T06:00:00Z");
            assertTrue(timeSeries.contains("<moduleInstanceId>ImportObserved</moduleInstanceId>")
                    && timeSeries.contains("<event date=\"2026-01-10\" time=\"01:00:00\" value=\"1.25\" flag=\"0\"/>"), timeSeries);
        } finally {
            server.stop();
        }
        assertFalse(WebserviceInstance.isInitialized());
        // Stopping must leave no thread whose name starts with an underscore or with 'Lock '.
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("_") || t.getName().startsWith("Lock ")));
        String log = Files.readString(region.resolve("WebServicesLog.1.txt"));
        assertFalse(log.contains(" WARN - "), log);
        // the region's shutdown hook still finds the local store open (it writes the end time and closes it) and the user settings
        FewsInstance.createDatabaseConnection().close();
        assertTrue(UserSettings.isInitialized());
    }

    private static String get(int port, String request) throws Exception {
        // Each request uses a new HttpClient; any status other than 200 fails the test with the
        // body as message.
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + port + "/FewsWebServices/rest/fewspiservice/v1/" + request)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }
}
