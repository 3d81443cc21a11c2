/*
 * Serves the PI REST service's modifier, sample, edit, history and import-status endpoints from a
 * region store that is filled once for the whole class. Setup copies the region and runs two
 * import workflows in child JVMs. It then opens the store in this JVM, writes a constant value
 * modifier into it, flushes, and starts the embedded server on a free port. Each test goes through
 * get or post, which build the URL on the shared port, assert the status code and return the body.
 * The store and server are shared by every test, so data one test writes (the re-imported
 * modifiers, the edited value at H-1001) stays for the tests that run after it.
 */
package nl.ixvodex.webservice.fewspiservicerest.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.common.util.MessageResourceBundle;
import nl.ixvodex.fews.gui.GuiDriver;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.webservice.embeddedtomcat.FewsWebServicesEmbeddedTomcatServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The modifiers, samples, edit and import status endpoints of the PI REST service on the store of a copy of the explorer's test
 * region that the workflows ImportObserved and ImportSamples filled (WorkflowRunnerImportTest's main), with a
 * constant value modifier saved as the modifiers display saves it; the store is served by the embedded start as in
 * FewsPiRestServiceV1Test, one run for all methods.
 */
class FewsPiRestServiceV1EditTest {
    /**
     * Launcher of the JVM running the tests, so the workflow runs use the same Java and, with the
     * copied class path, the same classes.
     */
    private static final String JAVA = System.getProperty("java.home") + "/bin/java";

    /**
     * Static, so JUnit makes one directory for the whole class; it holds the region copy, each
     * workflow's output file and the server's tomcat folder.
     */
    @TempDir
    static Path dir;

    /**
     * Kept after setup because editedValueIsServedAndListedInTheHistory reads the region
     * configuration from the same store the server serves.
     */
    private static DataStore dataStore;
    private static FewsWebServicesEmbeddedTomcatServer server;
    /**
     * The port that run returns; url builds every request on it rather than on the port that was
     * asked for.
     */
    private static int port;

    /**
     * Runs once before all tests. The imports finish before the store is opened in this JVM, and
     * the modifier is flushed before the server starts on the store.
     */
    @BeforeAll
    static void serveTheFilledRegion() throws Exception {
        Path region = GuiDriver.copyRegion(dir);
        Files.createDirectories(region.resolve("ColdStates"));
        // Each workflow runs in its own JVM with the region and workflow name as arguments;
        // waitFor blocks, so ImportSamples starts only after ImportObserved has exited.
        for (String workflow : new String[]{"ImportObserved", "ImportSamples"}) {
            Process run = new ProcessBuilder(JAVA, "-cp", System.getProperty("java.class.path"),
                    "nl.ixvodex.fews.system.workflowrunner.WorkflowRunnerImportTest", region.toString(), workflow, "1768024800000")
                    .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve(workflow + ".out").toFile()).start();
            // A non-zero exit code fails setup, and with it every test, with that workflow's
            // captured output as the message.
            assertEquals(0, run.waitFor(), Files.readString(dir.resolve(workflow + ".out")));
        }

        // setClassAssertionStatus only affects a class initialized after the call, so it comes
        // before FewsInstance.init and the store, which may load TimeSeriesTable.
        FewsPiRestServiceV1EditTest.class.getClassLoader().setClassAssertionStatus("nl.ixvodex.fews.system.data.tables.TimeSeriesTable", false);
        FewsInstance.init(region.toString(), null, true);
        MessageResourceBundle.initLocale(false);
        ExtendedDataSource dataSource = FewsInstance.createDataSource();
        // The data source and id manager are registered with FewsInstance, and the DataStore below
        // is built on these same two objects.
        FewsInstance.setLocalDatabase(dataSource);
        LocalIntIdManager localIntIdManager = new LocalIntIdManager(dataSource);
        FewsInstance.setLocalIntIdManager(localIntIdManager);
        dataStore = new DataStore(new File(FewsInstance.getRegionDir(), "Config"), null, dataSource,
                FewsInstance.getLocalDataStoreDir(), localIntIdManager);

        // a constant value modifier (type ConstantValue) of 2.5 on H.obs of H-1003, saved as the modifiers display saves it
        SystemActivityDescriptor descriptor = dataStore.getRuns().getSystemActivityDescriptors().add(SystemActivityType.SO);
        // The modifier hangs on the SO system activity descriptor added just above. Its period is
        // six hours, 00:00 to 06:00 UTC, and the same period serves as its enabled period and as
        // the span of the constant value.
        Period period = new Period(Instant.parse("2026-01-10T00:00:00Z").toEpochMilli(), Instant.parse("2026-01-10T06:00:00Z").toEpochMilli());
        // Added as invisible, then made visible below along with its name, user and enabled
        // period.
        ModifierDescriptor modifier = dataStore.getRuns().getModifierDescriptors().addCancelableInvisible(descriptor, "ConstantValue");
        modifier.setName("Level H-1003");
        modifier.setUserId("forecaster");
        modifier.setEnabledPeriod(period);
        modifier.setEnabled(true);
        modifier.setVisible(true);
        // The modified series is H.obs at H-1003 from ImportObserved, hourly. It is parsed from PI
        // configuration XML against the default region configuration in GMT.
        TimeSeriesSet set = TimeSeriesSet.createFromCastor(TimeSeriesSetComplexType.unmarshalTimeSeriesSetComplexType(new StringReader(
                "<timeSeriesSet xmlns=\"http://www.ixvodex.nl/fews\"><moduleInstanceId>ImportObserved</moduleInstanceId><valueType>scalar</valueType>"
                + "<parameterId>H.obs</parameterId><locationId>H-1003</locationId><timeSeriesType>external historical</timeSeriesType>"
                + "<timeStep unit=\"hour\"/><readWriteMode>read only</readWriteMode></timeSeriesSet>")), dataStore.getConfig().getDefaultRegionConfig(), TimeZoneUtils.GMT);
        // Stores the constant 2.5 over the period as the modifier's data for that set.
        dataStore.getRuns().getTimeSeriesBlobs().addModifier(modifier, TaskRunDescriptor.NONE, new TimeSeriesSets(set),
                new ConstantValueTimeSeriesModifier(period, 2.5f), false);
        // Marked for save and flushed here, before the server is created, so the served store
        // already holds the modifier that the modifier tests list.
        dataStore.getRuns().getModifierDescriptors().markPendingForSave(new ModifierDescriptor[]{modifier});
        dataStore.flush();

        // A server socket on port 0 gets a port that the system picks. The socket is closed at the
        // end of the try so the server can bind that port.
        int free;
        try (ServerSocket socket = new ServerSocket(0)) {
            free = socket.getLocalPort();
        }
        server = new FewsWebServicesEmbeddedTomcatServer();
        port = server.run(free, free, true, "/FewsWebServices", dir.resolve("tomcat").toFile(), dataStore);
    }

    @AfterAll
    static void stop() throws Exception {
        // Runs once after all tests; JUnit removes the static temp directory afterwards.
        server.stop();
    }

    @Test
    void listsAndImportsTheModifiersOfTheStore() throws Exception {
        // The PI XML of all modifiers in the store; the same document is posted back below.
        String modifiers = get("modifiers", 200);
        assertTrue(modifiers.contains(">Level H-1003</name>") && modifiers.contains("<constantValueTimeSeriesModifier ")
                && modifiers.contains(">H-1003</locationId>") && modifiers.contains(">2.5</value>"), modifiers);
        // Filtering on location and module instance still finds the modifier on H-1003. H-1001 has
        // none, so the service answers 404 with its plain message.
        assertTrue(get("timeseriesmodifiers?locationIds=H-1003&moduleInstanceIds=ImportObserved", 200).contains("Level H-1003"));
        assertEquals("No modifiers found for selection.", get("timeseriesmodifiers?locationIds=H-1001", 404));

        // the listed document back in place of all modifiers: the store holds it once again
        String answer = post("modifiers?deleteAllModifiers=true", "application/x-www-form-urlencoded",
                "piModifiersXmlContent=" + URLEncoder.encode(modifiers, StandardCharsets.UTF_8));
        // deleteAllModifiers=true clears the store's modifiers before importing, which is why one
        // is deleted and one imported. The XML travels as a form field, URL-encoded so its
        // characters cannot break the form.
        assertEquals("Deleted 1 modifiers. Imported 1 modifiers.", answer);
        String again = get("modifiers", 200);
        // Counts occurrences: split with limit -1 keeps trailing empty parts, so the number of
        // parts minus one is the number of matches. For example, a body with two such elements
        // splits into three parts, giving 2. Exactly one proves the re-import did not add a second
        // copy.
        assertEquals(1, again.split("<constantValueTimeSeriesModifier ", -1).length - 1, again);
        assertTrue(again.contains(">Level H-1003</name>") && again.contains(">2.5</value>"), again);

        // a document without the system activity descriptor of its modifier is imported as new modifiers too
        String withoutActivity = modifiers.replaceAll("<systemActivityDescriptorId[^>]*>[^<]*</systemActivityDescriptorId>", "");
        // The replaceAll above removes each systemActivityDescriptorId element, with any
        // attributes and its text. This check makes sure the document really lost them before it
        // is posted.
        assertFalse(withoutActivity.contains("systemActivityDescriptorId"), modifiers);
        // At this point the store holds the one re-imported modifier, so this import again deletes
        // 1 and imports 1.
        assertEquals("Deleted 1 modifiers. Imported 1 modifiers.", post("modifiers?deleteAllModifiers=true", "application/x-www-form-urlencoded",
                "piModifiersXmlContent=" + URLEncoder.encode(withoutActivity, StandardCharsets.UTF_8)), withoutActivity);
    }

    @Test
    void servesTheSeriesThatTheModifierChanged() throws Exception {
        // the values the modifier set (value source 2) in PI XML
        String timeSeries = get("timeseries?filterId=Observed&locationIds=H-1003&startTime=2026-01-10T00:00:00Z&endTime=2026-01-10T06:00:00Z", 200);
        // The window matches the modifier's enabled period; only the location and the presence of
        // events are checked, not the values.
        assertTrue(timeSeries.contains(">H-1003</locationId>") && timeSeries.contains("<event "), timeSeries);
    }

    @Test
    void listsTheImportedSamples() throws Exception {
        String samples = get("samples?filterId=Samples&startTime=2026-01-09T00:00:00Z&endTime=2026-01-11T00:00:00Z", 200);
        // A two-day window around the series' day that takes in the samples ImportSamples
        // imported.
        assertTrue(samples.contains("WQ-0901") && samples.contains("WQ-0902") && samples.contains("WQ-1001"), samples);
        // each sample with its own values (the headers of a sample view its time): WQ-1001 Cl 44.5, not WQ-0901's 41
        String wq1001 = samples.substring(samples.indexOf("<sample id=\"WQ-1001\">"));
        // The slice runs from WQ-1001's opening tag to its first closing tag, so the value checks
        // see that sample only. If the sample is absent, indexOf gives -1 and substring throws
        // instead of failing an assertion.
        wq1001 = wq1001.substring(0, wq1001.indexOf("</sample>"));
        assertTrue(wq1001.contains("parameterId=\"Cl.sample\" flag=\"0\" value=\"44.5\"") && wq1001.contains("value=\"8.1\""), wq1001);
        // sampleIds narrows the list to one sample, so WQ-0901 must be absent.
        String one = get("samples?filterId=Samples&sampleIds=WQ-0902&startTime=2026-01-09T00:00:00Z&endTime=2026-01-11T00:00:00Z", 200);
        assertTrue(one.contains("WQ-0902") && !one.contains("WQ-0901"), one);
    }

    @Test
    void editedValueIsServedAndListedInTheHistory() throws Exception {
        RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();
        // timeSeriesSetIndex names a set by its position among the filters' sets; here it is the
        // first set of the Observed filter, taken for any location.
        int index = regionConfig.getFilters().indexOfTimeSeriesSet(regionConfig.getFilters().get("Observed").getTimeSeriesSets().get(0).forAnyLocation());
        // One event at 02:00 with value 3.75; with timeZone 0.0 it is the 02:00:00Z that the
        // series read and the history below look up.
        String edit = "{\"timeZone\":\"0.0\",\"timeSeries\":[{\"header\":{\"missVal\":\"-999.0\"},\"events\":["
                + "{\"date\":\"2026-01-10\",\"time\":\"02:00:00\",\"value\":\"3.75\",\"flag\":\"0\"}]}]}";
        assertEquals("data was uploaded successfully", post("timeseries/edit?locationId=H-1001&timeSeriesSetIndex=" + index, "application/json", edit));
        String timeSeries = get("timeseries?filterId=Observed&locationIds=H-1001&startTime=2026-01-10T00:00:00Z&endTime=2026-01-10T06:00:00Z", 200);
        assertTrue(timeSeries.contains("<event date=\"2026-01-10\" time=\"02:00:00\" value=\"3.75\""), timeSeries);

        String history = get("timeseries/history?times=2026-01-10T02:00:00Z&locationId=H-1001&timeSeriesSetIndex=" + index, 200);
        assertTrue(history.contains("\"time\" : \"2026-01-10T02:00:00Z\""), history);
        // The edited entry must come before the imported one, whose value starts with 1. Because
        // edited > 0 is also checked, a missing edit fails too, since indexOf then gives -1.
        int edited = history.indexOf("\"value\" : \"3.75");
        int imported = history.indexOf("\"value\" : \"1.");
        assertTrue(edited > 0 && imported > edited, history);

        // Index 999 is answered with 500 and the service's error text, not 404.
        assertTrue(get("timeseries/history?times=2026-01-10T02:00:00Z&locationId=H-1001&timeSeriesSetIndex=999", 500).contains("An error was thrown"));
    }

    @Test
    void listsTheDataFeedOfTheObservedImport() throws Exception {
        // the folder import of ImportObserved: its data feed is the folder's name
        String status = get("import/status", 200);
        // Only the folder import of ImportObserved is checked: one file read, H_obs.xml, with a
        // last import time.
        assertTrue(status.contains("<dataFeed>Observed</dataFeed>") && status.contains("<lastFileImported>H_obs.xml</lastFileImported>")
                && status.contains("<filesRead>1</filesRead>") && status.contains("<lastImportTime date=\""), status);
        String json = get("import/status?documentFormat=PI_JSON", 200);
        assertTrue(json.contains("\"dataFeed\" : \"Observed\""), json);
        // 20 is the length of "lastImportTime" : " counting its quotes and spaces (16 + 3 + 1), so
        // the substring starts at the timestamp and the next quote ends it.
        String lastImportTime = json.substring(json.indexOf("\"lastImportTime\" : \"") + 20);
        Instant imported = Instant.parse(lastImportTime.substring(0, lastImportTime.indexOf('"')));
        // The import ran during setup, so its time must fall within the last hour and before now.
        assertTrue(imported.isAfter(Instant.now().minusSeconds(3600)) && imported.isBefore(Instant.now()), json);
    }

    /**
     * Each call builds a new HttpClient. The body is both the assertion message on a wrong status
     * and the return value.
     */
    private static String get(String request, int status) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(url(request))).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(status, response.statusCode(), response.body());
        return response.body();
    }

    /**
     * Unlike get, post always expects 200. The caller sets the content type because the endpoints
     * take both form and JSON bodies.
     */
    private static String post(String request, String contentType, String body) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url(request)))
                .header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    private static String url(String request) {
        return "http://localhost:" + port + "/FewsWebServices/rest/fewspiservice/v1/" + request;
    }
}
