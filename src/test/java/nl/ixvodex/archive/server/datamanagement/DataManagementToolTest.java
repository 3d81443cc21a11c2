/*
 * Runs DataManagementTool's main in a child JVM that uses the test's class path. The data are
 * metaData.xml data sets, an events folder and a dataManagement.xml, all written under a temporary
 * folder. After the run the test checks the console text and the CSV report. The helpers build
 * these inputs, and every run must exit with 0, whatever the tool reports.
 */
package nl.ixvodex.archive.server.datamanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataManagementToolTest {
    /**
     * Uses the running JVM's own java executable, so the child runs on the same runtime as the
     * test.
     */
    private static final String JAVA = System.getProperty("java.home") + "/bin/java";

    @TempDir
    Path dir;

    /**
     * Standard error is merged into the output, and all output is read before waitFor, so the
     * child cannot block on a full pipe. The output also serves as the assertion message.
     */
    private String runMain(String... args) throws Exception {
        List<String> cmd = new java.util.ArrayList<>(List.of(JAVA, "-cp", System.getProperty("java.class.path"), DataManagementTool.class.getName()));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    /**
     * Writes archive/<folder>/metaData.xml for area A. The schema file name marks the kind of data
     * set, source holds an optional sourceId element, date is the creation date at 12:00:00, and
     * extra is appended before the closing tag.
     */
    private void metaData(String folder, String schema, String source, String date, String extra) throws Exception {
        Path f = Files.createDirectories(dir.resolve("archive/" + folder)).resolve("metaData.xml");
        Files.writeString(f, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<metaData xmlns=\"http://www.ixvodex.nl/fews/archive\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.ixvodex.nl/fews/archive "
                + "http://fews.ixvodex.nl/schemas/version1.0/archive/" + schema + "\"><areaId>A</areaId>" + source
                + "<creationTime date=\"" + date + "\" time=\"12:00:00\"/>" + extra + "</metaData>");
    }

    /**
     * Report goes to report/actions.csv. The default rule keeps data sets for 10 years. Simulated
     * sets of source s1 are backed up and configuration sets deleted after 30 days. Flood events
     * keep their data for 10 years.
     */
    private Path config(String eventsFolder) throws Exception {
        Path config = dir.resolve("dataManagement.xml");
        Files.writeString(config, "<data-management><output-file>" + dir.resolve("report/actions.csv") + "</output-file>"
                + "<events-folder>" + dir.resolve(eventsFolder) + "</events-folder><archive-config-folder>" + dir.resolve("config")
                + "</archive-config-folder><life-time-rules><base-path>" + dir.resolve("archive") + "</base-path>"
                + "<default-life-time unit=\"year\" multiplier=\"10\" divider=\"1\"/><default-action>keep</default-action>"
                + "<life-time-simulated-data-sets><source-id>s1</source-id><action>backup</action>"
                + "<life-time unit=\"day\" multiplier=\"30\" divider=\"1\"/></life-time-simulated-data-sets>"
                + "<life-time-configuration-data-sets><action>delete</action><life-time unit=\"day\" multiplier=\"30\" divider=\"1\"/>"
                + "</life-time-configuration-data-sets><event-rule><event-type-id>flood</event-type-id>"
                + "<life-time unit=\"year\" multiplier=\"10\" divider=\"1\"/></event-rule></life-time-rules></data-management>");
        return config;
    }

    @Test
    void mainReportsExpiredDataSetsAndKeepsThoseOfAnEvent() throws Exception {
        // The old data sets are far past the 30-day life times; new/sim has a creation date years
        // ahead, so no rule may act on it.
        metaData("old/sim", "simulationMetaData.xsd", "<sourceId>s1</sourceId>", "2020-01-01", "");
        metaData("old/config", "configMetaData.xsd", "", "2020-01-01", "");
        // old/flood carries a netcdf start and end time; the test expects it to be kept as part of
        // the flood event.
        metaData("old/flood", "simulationMetaData.xsd", "<sourceId>s1</sourceId>", "2020-06-01",
                "<netcdf><startTime date=\"2020-05-31\" time=\"00:00:00\"/><endTime date=\"2020-06-02\" time=\"00:00:00\"/></netcdf>");
        metaData("new/sim", "simulationMetaData.xsd", "<sourceId>s1</sourceId>", "2999-01-01", "");
        Files.createDirectories(dir.resolve("events"));
        // The flood event of area A that old/flood's data are expected to belong to.
        Files.writeString(dir.resolve("events/flood.xml"), "<event id=\"f\" areaId=\"A\" eventTypeId=\"flood\"><startTime>1590796800000</startTime>"
                + "<endTime>1591315200000</endTime></event>");
        Files.createDirectories(dir.resolve("config"));
        // The event type flood named by the event rule, in the archive config folder the
        // configuration points to.
        Files.writeString(dir.resolve("config/EventTypes.xml"), "<eventTypes xmlns=\"http://www.ixvodex.nl/fews/archive\">"
                + "<eventType id=\"flood\" name=\"Flood\"><dateType>simulated timeseries</dateType></eventType></eventTypes>");

        String out = runMain(config("events").toString());
        assertTrue(out.contains("is part of event"), out);
        String report = Files.readString(dir.resolve("report/actions.csv"));
        // Report lines read folder,action,kind,sourceId; a configuration data set has no source,
        // so it is written as null.
        assertTrue(report.contains("old/config,delete,CONFIG,null"), report);
        assertTrue(report.contains("old/sim,backup,SIMULATED,s1"), report);
        // Neither the event's data set nor the not-yet-expired one may appear.
        assertFalse(report.contains("flood") || report.contains("new/sim"), report);
    }

    @Test
    void aMissingEventsFolderIsReportedAndNoReportWritten() throws Exception {
        // The events folder no-events is never created; the tool must report this, write no
        // report, and still exit with 0.
        Files.createDirectories(dir.resolve("config"));
        String out = runMain(config("no-events").toString());
        assertTrue(out.contains("does not exists"), out);
        assertFalse(Files.exists(dir.resolve("report/actions.csv")));
    }

    @Test
    void aMissingConfigFileIsReported() throws Exception {
        // A config path that does not exist is reported on the console, with exit status 0.
        assertTrue(runMain(dir.resolve("none.xml").toString()).contains("Config File not found"));
    }
}
