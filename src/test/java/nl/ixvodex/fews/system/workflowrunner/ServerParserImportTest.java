/*
 * Runs the import workflows that fetch their data over HTTP against a JDK HttpServer that each
 * test fills with canned answers. Before each test the workflow and module configurations are
 * copied into the region copy, and each of the seven import ids is registered as a workflow and as
 * a TimeSeriesImportRun module instance of the same id. The server is then started on an ephemeral
 * port. A test registers its handlers, rewrites the placeholder port in one module configuration,
 * runs the workflow, and compares the recorded requests and the stored TimeSeries rows, filtered
 * by that module instance id.
 */
package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Imports through server parsers named in parserClassName (TimeSeriesImport loads them by class name), each from a
 * service on a free localhost port. The workflows and module configurations of src/test/resources/serverparsers are
 * added to the copy of the example region; the port is written into the copied configuration.
 */
class ServerParserImportTest extends WorkflowTestSupport {
    /**
     * Created and started in addWorkflows and stopped in stopServer; tests add their contexts
     * after it is running and before runOnServer.
     */
    private HttpServer server;
    /**
     * Filled by the server's handler threads, hence the synchronized blocks; the test reads it
     * only after run returns. Assertions compare it in order, so each handler must add exactly one
     * entry per exchange.
     */
    private final List<String> requests = new ArrayList<String>();

    @BeforeEach
    void addWorkflows() throws Exception {
        Path source = Path.of("src/test/resources/serverparsers");
        // Files.walk visits a directory before its entries, so createDirectories has made each
        // parent before a file is copied into it. The root itself relativizes to an empty path and
        // resolves to regionDir.
        try (Stream<Path> paths = Files.walk(source)) {
            // The stream is used as an Iterable so that the IOException of Files.copy can leave
            // the loop, which a lambda passed to forEach could not throw.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = regionDir.toPath().resolve(source.relativize(path).toString());
                // Files.copy without REPLACE_EXISTING throws if the region already has a file of
                // that name, so resource files must only add files.
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target);
            }
        }
        // The module instance id equals the workflow id, which is why the queries below select
        // rows by moduleInstanceId = workflow id.
        for (String id : new String[]{"ImportAqualarm", "ImportIocSeaLevel", "ImportSenamhi", "ImportPiServer", "ImportPiRest", "ImportPiDiagnostics", "ImportTahmo"}) {
            append("WorkflowDescriptors.xml", "</workflowDescriptors>", "\t<workflowDescriptor id=\"" + id + "\" name=\"" + id + "\" forecast=\"false\" visible=\"true\"/>\n");
            append("ModuleInstanceDescriptors.xml", "</moduleInstanceDescriptors>", "\t<moduleInstanceDescriptor id=\"" + id + "\" name=\"" + id + "\">\n\t\t<moduleId>TimeSeriesImportRun</moduleId>\n\t</moduleInstanceDescriptor>\n");
        }
        // Port 0 lets the operating system pick a free port, read back in runOnServer; a backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.start();
    }

    @AfterEach
    void stopServer() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Inserts entry just before the closing tag end, e.g. "…</workflowDescriptors>" becomes
     * "…entry</workflowDescriptors>". String.replace changes every occurrence, and a file without
     * that tag is left unchanged with no error.
     */
    private void append(String descriptors, String end, String entry) throws Exception {
        Path file = regionDir.toPath().resolve("Config/RegionConfigFiles").resolve(descriptors);
        Files.writeString(file, Files.readString(file).replace(end, entry + end));
    }

    /** Answers requests below path with body; the request lines are kept in requests. */
    private void serve(String path, String body) {
        // HttpServer dispatches to the context with the longest matching path prefix, so
        // "/api/v1/measurements/" also answers "/api/v1/measurements/H-1001/H.obs?…". A request
        // without a Session-Token header is recorded with "null" at the end.
        server.createContext(path, (HttpExchange exchange) -> {
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Session-Token"));
            }
            // The content length is the UTF-8 byte count, not the character count; this matters
            // for bodies with non-ASCII text such as the accented station name below.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /**
     * Every "18766" in the workflow's module configuration becomes the server's real port, so this
     * must run after addWorkflows has started the server.
     */
    private String runOnServer(String workflowId) throws Exception {
        Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/" + workflowId + ".xml");
        Files.writeString(config, Files.readString(config).replace("18766", String.valueOf(server.getAddress().getPort())));
        return run(workflowId);
    }

    /** ImportAqualarm: a login for the session token, then per wanted series the measurements of the relative view period (T0-6h..T0). */
    @Test
    void aqualarmLogsInAndReadsMeasurements() throws Exception {
        // The login answer carries tok-1; the expected requests show the login sent without a
        // token and the measurement request sending tok-1.
        serve("/api/v1/auth/login", "{\"Session-Token\": \"tok-1\"}");
        serve("/api/v1/measurements/", "[{\"value\": \"1.25\", \"timeStamp\": \"2026-01-10T03:00:00Z\"}, {\"value\": \"1.5\", \"timeStamp\": \"2026-01-10T04:00:00Z\"}]");
        String out = runOnServer("ImportAqualarm");
        // With T0 at 06:00 the relative period gives startTime 00:00 and endTime 06:00; only
        // H-1001/H.obs is asked for.
        assertEquals(List.of("POST /api/v1/auth/login null", "GET /api/v1/measurements/H-1001/H.obs?startTime=2026-01-10T00:00:00Z&endTime=2026-01-10T06:00:00Z tok-1"), requests, out);
        List<String> rows = query("SELECT parameterId, locationId, \"maxValue\", beginTime, endTime FROM TimeSeries WHERE moduleInstanceId = 'ImportAqualarm'");
        // maxValue 1.5 is the larger of 1.25 and 1.5; the series runs from the first time stamp
        // (03:00) to the last (04:00).
        assertEquals(List.of("H.obs H-1001 1.5 2026-01-10 03:00:00.0 2026-01-10 04:00:00.0"), rows, out);
    }

    /** ImportIocSeaLevel: the station list, then the records of the mapped station only (an unmapped station is not asked for); -999 is missing. */
    @Test
    void iocSeaLevelReadsMappedStations() throws Exception {
        // Records only the query string and picks the body by it: the station list for
        // query=stationlist, otherwise the same three records for any data request.
        server.createContext("/ioc/service", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            synchronized (requests) {
                requests.add(query);
            }
            String body = query.contains("query=stationlist") ? "[{\"Code\": \"rmou\", \"Lat\": \"52.1\", \"Lon\": \"4.3\"}, {\"Code\": \"other\", \"Lat\": \"50\", \"Lon\": \"3\"}]"
                    : "[{\"slevel\": \"2.5\", \"stime\": \"2026-01-10 02:00:00\", \"sensor\": \"rad\"}, {\"slevel\": \"-999\", \"stime\": \"2026-01-10 03:00:00\", \"sensor\": \"rad\"}, {\"slevel\": \"2.25\", \"stime\": \"2026-01-10 04:00:00\", \"sensor\": \"rad\"}]";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        String out = runOnServer("ImportIocSeaLevel");
        // One data request, for rmou only; "other" is listed by the server but never asked for.
        // The space in the times is sent as '+'.
        assertEquals(List.of("&query=stationlist", "&query=data&code=rmou&timestart=2026-01-10+00:00&timeend=2026-01-10+06:00"), requests, out);
        List<String> rows = query("SELECT parameterId, locationId, \"maxValue\", beginTime, endTime FROM TimeSeries WHERE moduleInstanceId = 'ImportIocSeaLevel'");
        // maxValue is 2.5, not 2.25, and the end stays 04:00 while the -999 record at 03:00 is
        // treated as missing.
        assertEquals(List.of("H.obs H-1003 2.5 2026-01-10 02:00:00.0 2026-01-10 04:00:00.0"), rows, out);
    }

    /** ImportSenamhi: the days of the period are added to the configured query; an entry without N_DATA is skipped. */
    @Test
    void senamhiReadsEntriesOfThePeriodDays() throws Exception {
        // The middle entry has no N_DATA and must be skipped; the other two give 0.75 at 02:00 and
        // 0.5 at 05:00.
        serve("/senamhi", "[{\"N_IDSTATION\": \"H-1002\", \"N_IDVAR\": \"H.obs\", \"D_DATADATE\": \"2026-01-10T02:00:00\", \"N_DATA\": \"0.75\"},"
                + " {\"N_IDSTATION\": \"H-1002\", \"N_IDVAR\": \"H.obs\", \"D_DATADATE\": \"2026-01-10T03:00:00\"},"
                + " {\"N_IDSTATION\": \"H-1002\", \"N_IDVAR\": \"H.obs\", \"D_DATADATE\": \"2026-01-10T05:00:00\", \"N_DATA\": \"0.5\"}]");
        String out = runOnServer("ImportSenamhi");
        // The period 00:00–06:00 lies within one day, so from and to are both 2026-01-10.
        assertEquals(List.of("GET /senamhi?type=H&idCountry=PE&from=2026-01-10&to=2026-01-10 null"), requests, out);
        List<String> rows = query("SELECT parameterId, locationId, \"maxValue\", beginTime, endTime FROM TimeSeries WHERE moduleInstanceId = 'ImportSenamhi'");
        // The end 05:00 comes from the third entry; maxValue 0.75 is the larger of 0.75 and 0.5.
        assertEquals(List.of("H.obs H-1002 0.75 2026-01-10 02:00:00.0 2026-01-10 05:00:00.0"), rows, out);
    }

    /** ImportSenamhi: the fields of a skipped incomplete entry do not carry into the next entry, which lacks D_DATADATE and is skipped too. */
    @Test
    void senamhiSkippedEntryLeavesNoFieldsForTheNext() throws Exception {
        // The third entry lacks D_DATADATE. If the skipped second entry's date carried over, it
        // would be stored at 03:00 and the end would read 03:00.
        serve("/senamhi", "[{\"N_IDSTATION\": \"H-1002\", \"N_IDVAR\": \"H.obs\", \"D_DATADATE\": \"2026-01-10T02:00:00\", \"N_DATA\": \"0.75\"},"
                + " {\"N_IDSTATION\": \"H-1002\", \"N_IDVAR\": \"H.obs\", \"D_DATADATE\": \"2026-01-10T03:00:00\"},"
                + " {\"N_IDSTATION\": \"H-1002\", \"N_IDVAR\": \"H.obs\", \"N_DATA\": \"0.5\"}]");
        String out = runOnServer("ImportSenamhi");
        List<String> rows = query("SELECT parameterId, locationId, \"maxValue\", beginTime, endTime FROM TimeSeries WHERE moduleInstanceId = 'ImportSenamhi'");
        // Begin and end both at 02:00 show that only the first entry was stored.
        assertEquals(List.of("H.obs H-1002 0.75 2026-01-10 02:00:00.0 2026-01-10 02:00:00.0"), rows, out);
    }

    /** ImportPiServer: a SOAP getTimeSeriesForFilter request for the wanted locations and parameters; the PI XML in the response's CDATA is imported. */
    @Test
    void piServerParserPostsFilterRequestAndReadsPiResponse() throws Exception {
        String pi = "<TimeSeries xmlns=\"http://www.ixvodex.nl/fews/PI\" version=\"1.5\"><timeZone>0.0</timeZone><series><header><type>instantaneous</type>"
                + "<locationId>H-1002</locationId><parameterId>H.obs</parameterId><timeStep unit=\"second\" multiplier=\"3600\"/>"
                + "<startDate date=\"2026-01-10\" time=\"03:00:00\"/><endDate date=\"2026-01-10\" time=\"04:00:00\"/><missVal>-999.0</missVal></header>"
                + "<event date=\"2026-01-10\" time=\"03:00:00\" value=\"2.5\" flag=\"0\"/><event date=\"2026-01-10\" time=\"04:00:00\" value=\"2.75\" flag=\"0\"/></series></TimeSeries>";
        // Built once as bytes so the handler can send the same length and content on every
        // request.
        byte[] response = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ns:getTimeSeriesForFilterResponse xmlns:ns=\"http://fewspiservice.ixvodex.nl\">"
                + "<return><![CDATA[" + pi + "]]></return></ns:getTimeSeriesForFilterResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        // Records the SOAP request body, not the URI, because the filter is carried in the POSTed
        // envelope.
        server.createContext("/pi", exchange -> {
            synchronized (requests) {
                requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(200, response.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response);
            }
        });
        String out = runOnServer("ImportPiServer");
        // Both wanted locations go into a single request.
        assertEquals(1, requests.size(), out);
        for (String element : new String[]{"<fews:locationIds>H-1001</fews:locationIds>", "<fews:locationIds>H-1002</fews:locationIds>", "<fews:parameterIds>H.obs</fews:parameterIds>"})
            assertTrue(requests.get(0).contains(element), requests.get(0));
        List<String> rows = query("SELECT parameterId, locationId, \"maxValue\", beginTime, endTime FROM TimeSeries WHERE moduleInstanceId = 'ImportPiServer'");
        // Only H-1002 is stored although H-1001 was requested too, because the PI answer holds
        // only H-1002; 2.75 is its larger value.
        assertEquals(List.of("H.obs H-1002 2.75 2026-01-10 03:00:00.0 2026-01-10 04:00:00.0"), rows, out + requests);
    }

    /** ImportPiServer: PI XML with a station name outside ASCII, in the response's CDATA, is imported. */
    @Test
    void piServerParserReadsPiResponseWithAccentedStationName() throws Exception {
        String pi = "<TimeSeries xmlns=\"http://www.ixvodex.nl/fews/PI\" version=\"1.5\"><timeZone>0.0</timeZone><series><header><type>instantaneous</type>"
                + "<locationId>H-1002</locationId><parameterId>H.obs</parameterId><timeStep unit=\"second\" multiplier=\"3600\"/>"
                + "<startDate date=\"2026-01-10\" time=\"03:00:00\"/><endDate date=\"2026-01-10\" time=\"03:00:00\"/><missVal>-999.0</missVal><stationName>Rivi\u00e8re</stationName></header>"
                + "<event date=\"2026-01-10\" time=\"03:00:00\" value=\"2.5\" flag=\"0\"/></series></TimeSeries>";
        serve("/pi", "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ns:getTimeSeriesForFilterResponse xmlns:ns=\"http://fewspiservice.ixvodex.nl\">"
                + "<return><![CDATA[" + pi + "]]></return></ns:getTimeSeriesForFilterResponse></soap:Body></soap:Envelope>");
        String out = runOnServer("ImportPiServer");
        List<String> rows = query("SELECT parameterId, locationId, \"maxValue\", beginTime, endTime FROM TimeSeries WHERE moduleInstanceId = 'ImportPiServer'");
        // A single event gives equal begin and end times at 03:00.
        assertEquals(List.of("H.obs H-1002 2.5 2026-01-10 03:00:00.0 2026-01-10 03:00:00.0"), rows, out);
    }

    /** ImportPiRest: one GET of the REST timeseries resource for the period, parameters, locations and the import's filterId property; an error status ends the import, PI XML is imported. */
    @Test
    void piRestServerParserGetsTimeSeriesAndReadsPiXml() throws Exception {
        byte[] pi = ("<TimeSeries xmlns=\"http://www.ixvodex.nl/fews/PI\" version=\"1.5\"><timeZone>0.0</timeZone><series><header><type>instantaneous</type>"
                + "<locationId>H-1001</locationId><parameterId>H.obs</parameterId><timeStep unit=\"second\" multiplier=\"3600\"/>"
                + "<startDate date=\"2026-01-10\" time=\"01:00:00\"/><endDate date=\"2026-01-10\" time=\"02:00:00\"/><missVal>-999.0</missVal></header>"
                + "<event date=\"2026-01-10\" time=\"01:00:00\" value=\"3.5\" flag=\"0\"/><event date=\"2026-01-10\" time=\"02:00:00\" value=\"3.25\" flag=\"0\"/></series></TimeSeries>").getBytes(StandardCharsets.UTF_8);
        // A one-element array lets the handler lambda see a status the test changes later; it
        // starts as 503 to exercise the error path.
        int[] status = {503};
        server.createContext("/pirest/timeseries", exchange -> {
            synchronized (requests) {
                requests.add(exchange.getRequestURI().toString());
            }
            // The body is chosen on each request, so changing status[0] changes the answer of the
            // already registered context.
            byte[] body = status[0] == 200 ? pi : "service down".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status[0], body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        String out = runOnServer("ImportPiRest");
        // the error status is not parsed and not retried (no backup server): one request, nothing stored
        assertEquals(1, requests.size(), out);
        assertEquals(List.of(), query("SELECT parameterId FROM TimeSeries WHERE moduleInstanceId = 'ImportPiRest'"), out);
        status[0] = 200;
        // run instead of runOnServer: the configuration already holds the real port from the first
        // run.
        out = run("ImportPiRest");
        // The failed first request is still at index 0, so the successful request is at index 1.
        assertEquals(2, requests.size(), out);
        String request = requests.get(1);
        // Colons in the times are percent-encoded as %3A; only this leading part of the query is
        // checked in order.
        assertTrue(request.startsWith("/pirest/timeseries?convertDatum=false&useDisplayUnits=false&startTime=2026-01-10T00%3A00%3A00Z&endTime=2026-01-10T06%3A00%3A00Z&parameterIds=H.obs&moduleInstanceIds=ImportPiRest&"), request);
        // Each location is sent as its own locationIds parameter; their order is not asserted.
        assertTrue(request.contains("&locationIds=H-1001") && request.contains("&locationIds=H-1002"), request);
        // the import's properties reach the parser
        assertTrue(request.contains("&filterId=Observed"), request);
        List<String> rows = query("SELECT parameterId, locationId, \"maxValue\", beginTime, endTime FROM TimeSeries WHERE moduleInstanceId = 'ImportPiRest'");
        // From the events 3.5 at 01:00 and 3.25 at 02:00 the maximum is 3.5 and the span is
        // 01:00–02:00.
        assertEquals(List.of("H.obs H-1001 3.5 2026-01-10 01:00:00.0 2026-01-10 02:00:00.0"), rows, out);
    }

    /** ImportPiDiagnostics: the lines of a PI Diag file in the import folder go to the log at their level, with the event code when there is one. */
    @Test
    void piDiagnosticsLinesAreLogged() throws Exception {
        // No HTTP server is used: the Diag file is read from the import folder, so run is called
        // without a port rewrite, and only the printed output is checked.
        String out = run("ImportPiDiagnostics");
        assertTrue(out.contains("WARN") && out.contains("GA.Execution.Model.Warn: In adapter model: gauge H-1002 offline"), out);
        assertTrue(out.contains("Model.E42: rating out of range"), out);
    }

    /** ImportTahmo: the station list (with basic authorization), then the hourly series of the stations measuring in the period. */
    @Test
    void tahmoReadsStationsMeasuringInThePeriod() throws Exception {
        // TA001 measures up to 2026-01-10 06:00 and so overlaps the period; TA002 stopped in 2016
        // and must not be asked for.
        serve("/tahmo/stations", "{\"status\": \"success\", \"stations\": [{\"id\": \"TA001\", \"firstMeasurement\": \"2020-01-01T00:00:00.000Z\", \"lastMeasurement\": \"2026-01-10T06:00:00.000Z\"},"
                + " {\"id\": \"TA002\", \"firstMeasurement\": \"2015-01-01T00:00:00.000Z\", \"lastMeasurement\": \"2016-01-01T00:00:00.000Z\"}]}");
        serve("/tahmo/timeseries/", "{\"status\": \"success\", \"variables\": [\"pr\"], \"timeseries\": {\"pr\": {\"2026-01-10T02:00\": 0.5, \"2026-01-10T03:00\": 1.5}}}");
        String out = runOnServer("ImportTahmo");
        // The trailing "null" is the absent Session-Token header; the basic authorization header
        // is not recorded.
        assertEquals(List.of("GET /tahmo/stations null", "GET /tahmo/timeseries/TA001/hourly?startDate=2026-01-10T00%3A00&endDate=2026-01-10T06%3A00 null"), requests, out);
        List<String> rows = query("SELECT parameterId, locationId, \"maxValue\", beginTime, endTime FROM TimeSeries WHERE moduleInstanceId = 'ImportTahmo'");
        // TA001's "pr" values are stored as H.obs at H-1001: the maximum is 1.5, over 02:00–03:00.
        assertEquals(List.of("H.obs H-1001 1.5 2026-01-10 02:00:00.0 2026-01-10 03:00:00.0"), rows, out);
    }
}
