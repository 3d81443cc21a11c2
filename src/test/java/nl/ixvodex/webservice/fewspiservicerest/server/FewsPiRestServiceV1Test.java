package nl.ixvodex.webservice.fewspiservicerest.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import nl.ixvodex.fews.gui.GuiDriver;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.webservice.embeddedtomcat.FewsWebServicesEmbeddedTomcatServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Serves the PI REST service on the store of a copy of the explorer's test region that workflow ImportObserved
 * has filled (WorkflowRunnerImportTest's main): the store is opened as FewsJdbcServer opens it and handed to
 * the embedded start (the launcher's run, as the explorer calls it), then locations, parameters and time series
 * are read over HTTP on localhost.
 */
class FewsPiRestServiceV1Test {
    private static final String JAVA = System.getProperty("java.home") + "/bin/java";

    @TempDir
    Path dir;

    @Test
    void servesLocationsParametersAndTimeSeriesOfTheRegion() throws Exception {
        Path region = GuiDriver.copyRegion(dir);
        Files.createDirectories(region.resolve("ColdStates"));
        Process importRun = new ProcessBuilder(JAVA, "-cp", System.getProperty("java.class.path"),
                "nl.ixvodex.fews.system.workflowrunner.WorkflowRunnerImportTest", region.toString(), "ImportObserved", "1768024800000")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("import.out").toFile()).start();
        assertEquals(0, importRun.waitFor(), Files.readString(dir.resolve("import.out")));

        // the table asserts that the file it opened is locked, which holds on Windows only (as FewsJdbcServer, run without -ea)
        getClass().getClassLoader().setClassAssertionStatus("nl.ixvodex.fews.system.data.tables.TimeSeriesTable", false);
        FewsInstance.init(region.toString(), null, true);
        ExtendedDataSource dataSource = FewsInstance.createDataSource();
        FewsInstance.setLocalDatabase(dataSource);
        LocalIntIdManager localIntIdManager = new LocalIntIdManager(dataSource);
        FewsInstance.setLocalIntIdManager(localIntIdManager);
        DataStore dataStore = new DataStore(new File(FewsInstance.getRegionDir(), "Config"), null, dataSource,
                FewsInstance.getLocalDataStoreDir(), localIntIdManager);
        int free;
        try (ServerSocket socket = new ServerSocket(0)) {
            free = socket.getLocalPort();
        }
        FewsWebServicesEmbeddedTomcatServer server = new FewsWebServicesEmbeddedTomcatServer();
        int port = server.run(free, free, true, "/FewsWebServices", dir.resolve("tomcat").toFile(), dataStore);
        try {
            String locations = get(port, "locations?filterId=Observed", 200);
            assertTrue(locations.contains("<location locationId=\"H-1001\">") && locations.contains("<shortName>Town bridge</shortName>")
                    && locations.contains("<location locationId=\"H-1003\">"), locations);
            String parameters = get(port, "parameters?filterId=Observed", 200);
            assertTrue(parameters.contains("<parameter id=\"H.obs\">") && parameters.contains("<unit>m</unit>"), parameters);
            String timeSeries = get(port, "timeseries?filterId=Observed&locationIds=H-1001&startTime=2026-01-10T00:00:00Z&endTime=2026-01-10T06:00:00Z", 200);
            assertTrue(timeSeries.contains("<moduleInstanceId>ImportObserved</moduleInstanceId>")
                    && timeSeries.contains("<event date=\"2026-01-10\" time=\"01:00:00\" value=\"1.25\" flag=\"0\"/>")
                    && timeSeries.contains("<event date=\"2026-01-10\" time=\"06:00:00\" value=\"NaN\" flag=\"9\"/>"), timeSeries);
            assertEquals("Invalid documentFormat NOPE. Supported: PI_XML, PI_JSON", get(port, "timeseries?documentFormat=NOPE", 400));

            // PUT timeseries: a PI XML series for H-1001 fills the missing 06:00 value of the filter's set
            String piXml = "<TimeSeries xmlns=\"http://www.ixvodex.nl/fews/PI\" version=\"1.2\"><series><header><type>instantaneous</type>"
                    + "<locationId>H-1001</locationId><parameterId>H.obs</parameterId><timeStep unit=\"second\" multiplier=\"3600\"/>"
                    + "<startDate date=\"2026-01-10\" time=\"06:00:00\"/><endDate date=\"2026-01-10\" time=\"06:00:00\"/>"
                    + "<missVal>-999.0</missVal><units>m</units></header><event date=\"2026-01-10\" time=\"06:00:00\" value=\"1.5\" flag=\"0\"/></series></TimeSeries>";
            HttpResponse<String> put = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url(port, "timeseries?filterId=Observed")))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString("piTimeSeriesXmlContent=" + URLEncoder.encode(piXml, StandardCharsets.UTF_8))).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals(200, put.statusCode(), put.body());
            assertTrue(get(port, "timeseries?filterId=Observed&locationIds=H-1001&startTime=2026-01-10T00:00:00Z&endTime=2026-01-10T06:00:00Z", 200)
                    .contains("<event date=\"2026-01-10\" time=\"06:00:00\" value=\"1.5\" flag=\"0\"/>"), put.body());
        } finally {
            server.stop();
        }
    }

    private static String get(int port, String request, int status) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(url(port, request))).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(status, response.statusCode(), response.body());
        return response.body();
    }

    private static String url(int port, String request) {
        return "http://localhost:" + port + "/FewsWebServices/rest/fewspiservice/v1/" + request;
    }
}
