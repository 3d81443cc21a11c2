/*
 * Serves the PI REST service from a store this JVM opens on a region filled by two import
 * workflows, and checks its endpoints over HTTP. Setup copies the region, adds a web resource
 * file, runs the imports in child JVMs and copies the filled region aside. It then opens the store
 * and starts the embedded server on a free port. Most tests read through get and read, which
 * assert the status and return the body; the first test's POST changes the shared store for later
 * tests. The topology node test starts the explorer under Xvfb on the aside copy and finds its
 * service URL in the explorer's log.
 */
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
import java.util.stream.Stream;

import nl.ixvodex.fews.common.util.MessageResourceBundle;
import nl.ixvodex.fews.gui.GuiDriver;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.webservice.embeddedtomcat.FewsWebServicesEmbeddedTomcatServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Serves the PI REST service on the store of a copy of the explorer's test region that workflows ImportObserved and
 * ImportGrid have filled (WorkflowRunnerImportTest's main), with a web resource file of its own: the store is opened as
 * FewsJdbcServer opens it and handed to the embedded start (the launcher's run, as the explorer calls it), then the
 * endpoints are read over HTTP on localhost. The series of a topology node need the explorer's session: that test starts
 * the explorer (Delft.FEWS) on a copy of the filled region.
 */
class FewsPiRestServiceV1Test {
    /**
     * Launcher of the running JVM; the imports and the explorer are started with it and with this
     * JVM's class path.
     */
    private static final String JAVA = System.getProperty("java.home") + "/bin/java";

    /**
     * One directory for the whole class, holding the region, its explorer copy, the process output
     * files and the tomcat folder.
     */
    @TempDir
    static Path dir;
    /**
     * Copied after the imports and before this JVM opens or changes the store, so the explorer
     * starts on the imported data alone, in files of its own.
     */
    private static Path explorerRegion;
    private static FewsWebServicesEmbeddedTomcatServer server;
    private static int port;

    @BeforeAll
    static void serveTheFilledRegion() throws Exception {
        Path region = GuiDriver.copyRegion(dir);
        Files.createDirectories(region.resolve("ColdStates"));
        // The file that servesTheWebResourceFilesOfTheConfiguration reads back as
        // resources/static/weboc/index.html. logo.png is never written, which gives that test its
        // 404.
        Files.createDirectories(region.resolve("Config/WebResourceFiles/weboc"));
        Files.writeString(region.resolve("Config/WebResourceFiles/weboc/index.html"), "<html><body>Operator client of the region</body></html>");
        // Both runs redirect to the same import.out, which each start truncates, so a failure
        // shows only the output of the run that failed.
        for (String workflow : new String[] {"ImportObserved", "ImportGrid"}) {
            Process importRun = new ProcessBuilder(JAVA, "-cp", System.getProperty("java.class.path"),
                    "nl.ixvodex.fews.system.workflowrunner.WorkflowRunnerImportTest", region.toString(), workflow, "1768024800000")
                    .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("import.out").toFile()).start();
            assertEquals(0, importRun.waitFor(), Files.readString(dir.resolve("import.out")));
        }
        explorerRegion = dir.resolve("explorer");
        // Files.walk lists a directory before its contents, so each directory is copied, as an
        // empty directory, before the files in it. The first path is the region itself, which
        // relativizes to the empty path and so creates explorerRegion. The try closes the stream.
        try (Stream<Path> files = Files.walk(region)) {
            // The cast lets a plain for loop iterate the stream, so an IOException from Files.copy
            // propagates directly instead of having to be handled inside a lambda.
            for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, explorerRegion.resolve(region.relativize(file).toString()));
        }

        // the explorer sets the messages' locale at its start (the display options' messages need it)
        MessageResourceBundle.initLocale(false);
        // the table asserts that the file it opened is locked, which holds on Windows only (as FewsJdbcServer, run without -ea)
        FewsPiRestServiceV1Test.class.getClassLoader().setClassAssertionStatus("nl.ixvodex.fews.system.data.tables.TimeSeriesTable", false);
        // The data source and id manager are registered with FewsInstance before the DataStore is
        // built on the same two objects.
        FewsInstance.init(region.toString(), null, true);
        ExtendedDataSource dataSource = FewsInstance.createDataSource();
        FewsInstance.setLocalDatabase(dataSource);
        LocalIntIdManager localIntIdManager = new LocalIntIdManager(dataSource);
        FewsInstance.setLocalIntIdManager(localIntIdManager);
        DataStore dataStore = new DataStore(new File(FewsInstance.getRegionDir(), "Config"), null, dataSource,
                FewsInstance.getLocalDataStoreDir(), localIntIdManager);
        int free = freePort();
        server = new FewsWebServicesEmbeddedTomcatServer();
        // run returns the port it serves on, and url uses that port from here on.
        port = server.run(free, free, true, "/FewsWebServices", dir.resolve("tomcat").toFile(), dataStore);
    }

    @AfterAll
    static void stop() throws Exception {
        // server is still null if setup failed before it was created, and stop is then skipped.
        if (server != null) server.stop();
    }

    @Test
    void servesLocationsParametersAndTimeSeriesOfTheRegion() throws Exception {
        // The Observed filter lists H-1001 with its short name, and H-1003.
        String locations = get(port, "locations?filterId=Observed", 200);
        assertTrue(locations.contains("<location locationId=\"H-1001\">") && locations.contains("<shortName>Town bridge</shortName>")
                && locations.contains("<location locationId=\"H-1003\">"), locations);
        String parameters = get(port, "parameters?filterId=Observed", 200);
        assertTrue(parameters.contains("<parameter id=\"H.obs\">") && parameters.contains("<unit>m</unit>"), parameters);
        // The import left no value at 06:00: the series holds NaN with flag 9 there, the gap that
        // the POST below fills.
        String timeSeries = get(port, "timeseries?filterId=Observed&locationIds=H-1001&startTime=2026-01-10T00:00:00Z&endTime=2026-01-10T06:00:00Z", 200);
        assertTrue(timeSeries.contains("<moduleInstanceId>ImportObserved</moduleInstanceId>")
                && timeSeries.contains("<event date=\"2026-01-10\" time=\"01:00:00\" value=\"1.25\" flag=\"0\"/>")
                && timeSeries.contains("<event date=\"2026-01-10\" time=\"06:00:00\" value=\"NaN\" flag=\"9\"/>"), timeSeries);
        // A bad format is refused with 400 and the list of supported formats.
        assertEquals("Invalid documentFormat NOPE. Supported: PI_XML, PI_JSON", get(port, "timeseries?documentFormat=NOPE", 400));

        // PUT timeseries: a PI XML series for H-1001 fills the missing 06:00 value of the filter's set
        String piXml = "<TimeSeries xmlns=\"http://www.ixvodex.nl/fews/PI\" version=\"1.2\"><series><header><type>instantaneous</type>"
                + "<locationId>H-1001</locationId><parameterId>H.obs</parameterId><timeStep unit=\"second\" multiplier=\"3600\"/>"
                + "<startDate date=\"2026-01-10\" time=\"06:00:00\"/><endDate date=\"2026-01-10\" time=\"06:00:00\"/>"
                + "<missVal>-999.0</missVal><units>m</units></header><event date=\"2026-01-10\" time=\"06:00:00\" value=\"1.5\" flag=\"0\"/></series></TimeSeries>";
        // Sent as a form field, URL-encoded so the XML's characters cannot break the form. It
        // changes the store this JVM serves for the tests that follow, while the explorer copy
        // made in setup stays as it was.
        HttpResponse<String> put = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url(port, "timeseries?filterId=Observed")))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("piTimeSeriesXmlContent=" + URLEncoder.encode(piXml, StandardCharsets.UTF_8))).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, put.statusCode(), put.body());
        // The 06:00 gap now reads 1.5 with flag 0.
        assertTrue(get(port, "timeseries?filterId=Observed&locationIds=H-1001&startTime=2026-01-10T00:00:00Z&endTime=2026-01-10T06:00:00Z", 200)
                .contains("<event date=\"2026-01-10\" time=\"06:00:00\" value=\"1.5\" flag=\"0\"/>"), put.body());
    }

    @Test
    void listsTheActionsOfFiltersTopologyNodesAndGrids() throws Exception {
        String filter = get(port, "filters/actions?filterId=Observed&locationIds=H-1002&timeZero=2026-01-10T06:00:00Z", 200);
        // The action's request covers ten days before the timeZero and one day after it, both at
        // 06:00, with the colons encoded as %3A. Only H-1002 was asked for, so H-1001 must not
        // appear.
        assertTrue(filter.contains("\"request\" : \"rest/fewspiservice/v1/timeseries?moduleInstanceIds=ImportObserved&parameterIds=H.obs&locationIds=H-1002"
                + "&startTime=2025-12-31T06%3A00%3A00Z&endTime=2026-01-11T06%3A00%3A00Z&documentFormat=PI_JSON\"")
                && filter.contains("\"title\" : \"Water level observed - Town bridge\"") && !filter.contains("H-1001"), filter);
        // the action's request reads the series it names
        String request = filter.replaceAll("(?s).*\"request\" : \"rest/fewspiservice/v1/([^\"]*)\".*", "$1");
        // In the replaceAll above, (?s) lets .* cross lines, so the whole body collapses to the
        // captured relative request. If the pattern does not match, the whole body stays and this
        // get fails. 0.85 is read back from H-1002's series.
        assertTrue(get(port, request, 200).contains("\"value\" : \"0.85\""), request);

        String topology = get(port, "topology/actions?nodeId=Observed&timeZero=2026-01-10T06:00:00Z", 200);
        // For the topology node the window of H-1003 runs twelve hours either side of the
        // timeZero, from 18:00 the day before to 18:00 on its own day.
        assertTrue(topology.contains("\"title\" : \"Upper weir\"") && topology.contains("\"title\" : \"River mouth\"")
                && topology.contains("locationIds=H-1003&startTime=2026-01-09T18%3A00%3A00Z&endTime=2026-01-10T18%3A00%3A00Z"), topology);

        String grid = get(port, "timeseries/grid/actions?layers=P.grid&x=5.11&y=52.11&crs=EPSG:4326&bbox=4.9,51.9,5.55,52.2"
                + "&startTime=2026-01-10T00:00:00Z&endTime=2026-01-10T05:00:00Z", 200);
        // The point and bbox are given in EPSG:4326 here. The action's request repeats the point
        // and its crs, and the answer holds no "key".
        assertTrue(grid.contains("\"request\" : \"rest/fewspiservice/v1/timeseries/grid?layers=P.grid&x=5.11&y=52.11&crs=EPSG:4326")
                && grid.contains("\"title\" : \"Rainfall grid - Rain grid\"") && !grid.contains("\"key\""), grid);
    }

    @Test
    void servesTheSeriesOfTheGridCellOfAPoint() throws Exception {
        // the cell of the second row and column of the imported grids (web mercator, the default crs): 2 at 00:00, one up each hour
        String grid = get(port, "timeseries/grid?layers=P.grid&x=568842.6&y=6820039.4&bbox=545465,6782064,617823,6836369"
                + "&startTime=2026-01-10T00:00:00Z&endTime=2026-01-10T02:00:00Z", 200);
        assertTrue(grid.contains("<locationId>Grid-1</locationId>") && grid.contains("<parameterId>P.grid</parameterId>")
                && grid.contains("<event date=\"2026-01-10\" time=\"00:00:00\" value=\"2.0\" flag=\"0\"/>")
                && grid.contains("<event date=\"2026-01-10\" time=\"02:00:00\" value=\"4.0\" flag=\"0\"/>"), grid);
        // An unknown layer is answered with 400, not 404, with the layer's name in the message.
        assertEquals("Layer Rain not found", get(port, "timeseries/grid?layers=Rain&x=568842.6&y=6820039.4&bbox=545465,6782064,617823,6836369"
                + "&startTime=2026-01-10T00:00:00Z&endTime=2026-01-10T02:00:00Z", 400));
    }

    @Test
    void servesTheWebResourceFilesOfTheConfiguration() throws Exception {
        assertEquals("<html><body>Operator client of the region</body></html>", get(port, "resources/static/weboc/index.html", 200));
        // A resource that was never written gives 404 with its path under static.
        assertEquals("Resource weboc/logo.png not found", get(port, "resources/static/weboc/logo.png", 404));
    }

    @Test
    void answersAnUnknownFilterWithItsOwnError() throws Exception {
        // An unknown filter id does not give 404: the service answers 500 with its own error
        // message.
        assertEquals("FewsPiService.Error: Error thrown while generating output for get actions information", get(port, "filters/actions?filterId=Nope", 500));
    }

    @Test
    void refusesAnUnparseableTimeZeroOfTheActions() throws Exception {
        String answer = get(port, "filters/actions?filterId=Observed&timeZero=yesterday", 400);
        // A timeZero that does not parse as a time is refused with 400.
        assertTrue(answer.startsWith("Invalid timeZero."), answer);
    }

    @Test
    void servesTheSeriesOfATopologyNodeInTheExplorer() throws Exception {
        // One-element array that startXvfb fills with the display name, used below for DISPLAY.
        String[] display = new String[1];
        Process xvfb = GuiDriver.startXvfb("1280x1024x24", display);
        int piServicePort = freePort();
        Path explorerXml = explorerRegion.resolve("Config/SystemConfigFiles/Explorer.xml");
        // Moves the explorer's PI service port range from 8100–8109 to ten ports starting at the
        // free one; for example, 50000 gives 50000 to 50009. replace changes nothing if the file
        // lacks that exact text.
        Files.writeString(explorerXml, Files.readString(explorerXml).replace("start=\"8100\" end=\"8109\"", "start=\"" + piServicePort + "\" end=\"" + (piServicePort + 9) + "\""));
        ProcessBuilder builder = new ProcessBuilder(JAVA, "-cp", System.getProperty("java.class.path"), "Delft.FEWS", explorerRegion.toString())
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("explorer.out").toFile());
        // The explorer draws on the Xvfb display rather than on a real screen.
        builder.environment().put("DISPLAY", display[0]);
        Process explorer = builder.start();
        try {
            // The explorer writes log.txt in its region, polled here every 100 ms up to 1200
            // times, about two minutes, until the start line shows up. ISO-8859-1 maps every byte
            // to a character, so a partly written log cannot make readString throw.
            Path log = explorerRegion.resolve("log.txt");
            String text = "";
            for (int i = 0; i < 1200 && !text.contains("Started FewsWebServices: "); i++) {
                Thread.sleep(100);
                text = Files.exists(log) ? Files.readString(log, StandardCharsets.ISO_8859_1) : "";
            }
            // Takes the URL, whatever port the explorer picked, from the start line. If the line
            // never appeared, the pattern does not match, the whole log stays in rest and the
            // requests below fail.
            String rest = text.replaceAll("(?s).*Started FewsWebServices: (http://localhost:\\d+/FewsWebServices/).*", "$1") + "rest/fewspiservice/v1/";
            // Both locations of the node come back in PI JSON, with 1.45 among the values from
            // 04:00 to 05:00. An unknown node gives 404.
            String node = read(rest + "timeseries/topology/node?topologyNodeId=Observed&startTime=2026-01-10T04:00:00Z&endTime=2026-01-10T05:00:00Z&documentFormat=PI_JSON", 200);
            assertTrue(node.contains("\"locationId\" : \"H-1001\"") && node.contains("\"locationId\" : \"H-1003\"")
                    && node.contains("\"value\" : \"1.45\""), node);
            assertEquals("Topology node not found.", read(rest + "timeseries/topology/node?topologyNodeId=Nope&startTime=2026-01-10T04:00:00Z&endTime=2026-01-10T05:00:00Z", 404));
        } finally {
            // In finally, so the explorer and Xvfb are stopped even when an assertion fails.
            // waitFor makes sure the explorer has exited before the temp directory is removed.
            explorer.destroyForcibly().waitFor();
            xvfb.destroy();
        }
    }

    /**
     * Port 0 lets the system pick a free port; the socket is closed on return so the caller can
     * bind that port.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Builds the service URL on the given port; the explorer test instead calls read directly with
     * the URL from the log.
     */
    private static String get(int port, String request, int status) throws Exception {
        return read(url(port, request), status);
    }

    /**
     * Uses a new HttpClient per request. The body is the assertion message on a wrong status and
     * the return value otherwise.
     */
    private static String read(String url, int status) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(status, response.statusCode(), response.body());
        return response.body();
    }

    private static String url(int port, String request) {
        return "http://localhost:" + port + "/FewsWebServices/rest/fewspiservice/v1/" + request;
    }
}
