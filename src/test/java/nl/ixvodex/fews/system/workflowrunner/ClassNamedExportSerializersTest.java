package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Export serializers that TimeSeriesExport loads by serializerClassName. The workflows, module
 * configurations and id maps of src/test/resources/classnamed-export are added to the copy of the example region.
 */
class ClassNamedExportSerializersTest extends WorkflowTestSupport {
    @BeforeEach
    void addWorkflow() throws Exception {
        Path source = Path.of("src/test/resources/classnamed-export");
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = regionDir.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target);
            }
        }
        append("WorkflowDescriptors.xml", "</workflowDescriptors>", "\t<workflowDescriptor id=\"ImportExportHhrrGin\" name=\"ImportExportHhrrGin\" forecast=\"false\" visible=\"true\"/>\n");
        append("ModuleInstanceDescriptors.xml", "</moduleInstanceDescriptors>", "\t<moduleInstanceDescriptor id=\"ExportHhrrGin\" name=\"ExportHhrrGin\">\n\t\t<moduleId>TimeSeriesExportRun</moduleId>\n\t</moduleInstanceDescriptor>\n");
    }

    private void append(String descriptors, String end, String entry) throws Exception {
        Path file = regionDir.toPath().resolve("Config/RegionConfigFiles").resolve(descriptors);
        Files.writeString(file, Files.readString(file).replace(end, entry + end));
    }

    /** HHRR text (event count, flag name and value per hour, missing as -999 NUL) and GIN update XML of H.obs at H-1001, mapped to H at 1001. */
    @Test
    void hhrrAndGinUpdateSerializersWriteTheImportedSeries() throws Exception {
        String out = run("ImportExportHhrrGin");
        String hhrr = Files.readString(regionDir.toPath().resolve("Export/H_obs_export.hhrr"));
        assertTrue(hhrr.startsWith("HHRR 1.7\n7\n1001 0 H 20260110000000Z 0 0 NUL m 1.200 NUL\n"), hhrr + out);
        assertTrue(hhrr.endsWith("1001 0 H 20260110060000Z 9 9 NUL m -999.000 NUL\nHHNN\n"), hhrr);
        String gin = Files.readString(regionDir.toPath().resolve("Export/H_obs_export_gin.xml"));
        assertTrue(gin.contains("<Collection datasourceName=\"1001\" datasourceProvider=\"BAFU\" dataschemaName=\"PQT\">"), gin + out);
        assertTrue(gin.contains("<datetime>2026-01-10T05:00:00.000+0000</datetime>\n        <H>1</H>"), gin);
    }

    /** Adds a copy of the HHRR export element of ExportHhrrGin.xml, with the given replacements (pairs of old and new text). */
    private void addExport(String... replacements) throws Exception {
        Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/ExportHhrrGin.xml");
        String xml = Files.readString(config);
        String element = xml.substring(xml.indexOf("\t<export>"), xml.indexOf("</export>") + "</export>\n".length());
        for (int i = 0; i < replacements.length; i += 2) element = element.replace(replacements[i], replacements[i + 1]);
        Files.writeString(config, xml.replace("</timeSeriesExportRun>", element + "</timeSeriesExportRun>"));
    }

    /** BFG export of H.obs at H-1001 and H-1002, mapped to the parameters H and Q: the file holds a block for each parameter. */
    @Test
    void bfgWriterKeepsEveryParameter() throws Exception {
        Path idMap = regionDir.toPath().resolve("Config/IdMapFiles/HhrrGin.xml");
        Files.writeString(idMap, Files.readString(idMap).replace("externalLocation=\"1002\" externalParameter=\"H\"", "externalLocation=\"1002\" externalParameter=\"Q\""));
        addExport("<serializerClassName>nl.ixvodex.fews.system.plugin.dataExport.HhrrTimeSeriesSerializer</serializerClassName>", "<exportType>BFG</exportType>",
                "H_obs_export.hhrr", "H_obs_export.bfg", "<locationId>H-1001</locationId>", "<locationId>H-1001</locationId>\n\t\t\t<locationId>H-1002</locationId>");
        String out = run("ImportExportHhrrGin");
        List<String> lines = Files.readAllLines(regionDir.toPath().resolve("Export/H_obs_export.bfg"));
        assertTrue(lines.contains("H") && lines.contains("Q"), lines + out);
    }

    /** TSD export of H.obs at H-1001 over six hours and at H-1002 over three: each value is written at its own time. */
    @Test
    void tsdWriterMatchesValuesByTime() throws Exception {
        addExport("<serializerClassName>nl.ixvodex.fews.system.plugin.dataExport.HhrrTimeSeriesSerializer</serializerClassName>", "<exportType>TSD</exportType>",
                "H_obs_export.hhrr", "H_obs_export.tsd", "</timeSeriesSet>", "</timeSeriesSet>\n\t\t<timeSeriesSet>\n\t\t\t<moduleInstanceId>ImportObserved</moduleInstanceId>\n\t\t\t<valueType>scalar</valueType>\n\t\t\t<parameterId>H.obs</parameterId>\n\t\t\t<locationId>H-1002</locationId>\n\t\t\t<timeSeriesType>external historical</timeSeriesType>\n\t\t\t<timeStep unit=\"hour\"/>\n\t\t\t<relativeViewPeriod unit=\"hour\" start=\"-3\" end=\"0\"/>\n\t\t\t<readWriteMode>read only</readWriteMode>\n\t\t</timeSeriesSet>");
        String out = run("ImportExportHhrrGin");
        List<String> lines = Files.readAllLines(regionDir.toPath().resolve("Export/H_obs_export.tsd"));
        assertEquals(9, lines.size(), lines + out);
        assertEquals("2026-01-10 03:00:00\t1.350\t1.000", lines.get(5), lines.toString());
    }

    /** BFG export of H.obs at H-1001 over six hours and at H-1002 over three: each value is written at its own time. */
    @Test
    void bfgWriterMatchesValuesByTime() throws Exception {
        addExport("<serializerClassName>nl.ixvodex.fews.system.plugin.dataExport.HhrrTimeSeriesSerializer</serializerClassName>", "<exportType>BFG</exportType>",
                "H_obs_export.hhrr", "H_obs_export.bfg", "</timeSeriesSet>", "</timeSeriesSet>\n\t\t<timeSeriesSet>\n\t\t\t<moduleInstanceId>ImportObserved</moduleInstanceId>\n\t\t\t<valueType>scalar</valueType>\n\t\t\t<parameterId>H.obs</parameterId>\n\t\t\t<locationId>H-1002</locationId>\n\t\t\t<timeSeriesType>external historical</timeSeriesType>\n\t\t\t<timeStep unit=\"hour\"/>\n\t\t\t<relativeViewPeriod unit=\"hour\" start=\"-3\" end=\"0\"/>\n\t\t\t<readWriteMode>read only</readWriteMode>\n\t\t</timeSeriesSet>");
        String out = run("ImportExportHhrrGin");
        List<String> lines = Files.readAllLines(regionDir.toPath().resolve("Export/H_obs_export.bfg"));
        assertEquals(9, lines.size(), lines + out);
        assertEquals("2026 01 10 03 00      1.35     1.00", lines.get(5), lines.toString());
    }

    /** An export with a forecast selection renames only its own files: a temporary file of another export keeps its prefix. */
    @Test
    void forecastSelectionExportLeavesOtherTemporaryFiles() throws Exception {
        addExport("H_obs_export.hhrr", "H_obs_forecast.hhrr", "<idMapId>HhrrGin</idMapId>", "<idMapId>HhrrGin</idMapId>\n\t\t\t<forecastSelectionPeriod unit=\"hour\" start=\"-24\" end=\"0\"/>");
        Path partial = regionDir.toPath().resolve("Export/tmpPartial.hhrr");
        Files.createDirectories(partial.getParent());
        Files.writeString(partial, "HHRR 1.7\n");
        String out = run("ImportExportHhrrGin");
        assertTrue(Files.exists(regionDir.toPath().resolve("Export/H_obs_export.hhrr")), out);
        assertTrue(Files.exists(partial), out);
        assertFalse(Files.exists(regionDir.toPath().resolve("Export/Partial.hhrr")), out);
    }

    /**
     * MeteoAlarm CAP XML of H.obs at H-1001, mapped to the province code ZH: one CAP file per change of value (the
     * values are taken as awareness levels), each posted in a SOAP putCap request to the service of the export's
     * properties (here a local one). Without the area-code property nothing is written or posted.
     */
    @Test
    void meteoAlarmCapSerializerWritesAndPostsCapFiles() throws Exception {
        append("WorkflowDescriptors.xml", "</workflowDescriptors>", "\t<workflowDescriptor id=\"ImportExportMeteoAlarm\" name=\"ImportExportMeteoAlarm\" forecast=\"false\" visible=\"true\"/>\n");
        append("ModuleInstanceDescriptors.xml", "</moduleInstanceDescriptors>", "\t<moduleInstanceDescriptor id=\"ExportMeteoAlarm\" name=\"ExportMeteoAlarm\">\n\t\t<moduleId>TimeSeriesExportRun</moduleId>\n\t</moduleInstanceDescriptor>\n");
        List<String> posts = new CopyOnWriteArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/putCap", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/ExportMeteoAlarm.xml");
            Files.writeString(config, Files.readString(config).replace("PORT", Integer.toString(server.getAddress().getPort())));
            String out = run("ImportExportMeteoAlarm");
            File[] caps = new File(regionDir, "Export/cap").listFiles();
            assertEquals(2, caps == null ? 0 : caps.length, out);
            Arrays.sort(caps);
            assertTrue(caps[0].getName().endsWith(".FL_ZH1_green_Alert_RWS.xml"), caps[0].getName());
            String cap = Files.readString(caps[0].toPath());
            assertTrue(cap.contains("<onset>2026-01-10T00:00:00+00:00</onset>\n        <expires>2026-01-10T00:59:59+00:00</expires>"), cap);
            assertTrue(cap.contains("<headline>Flooding - Geen waarschuwingen voor Zuid-Holland - Nederland</headline>"), cap);
            assertEquals(2, posts.size(), out);
            assertTrue(posts.get(0).contains("<login xsi:type=\"xsd:string\">user</login>"), posts.get(0));
            assertTrue(posts.get(0).contains("<content xsi:type=\"xsd:base64Binary\">" + Base64.getEncoder().encodeToString(cap.getBytes(StandardCharsets.UTF_8)) + "</content>"), posts.get(0));

            Files.writeString(config, Files.readString(config).replace("<string key=\"area-code\" value=\"ZH\"/>", ""));
            for (File file : caps) Files.delete(file.toPath());
            Files.delete(caps[0].getParentFile().toPath());
            run("ImportExportMeteoAlarm");
            assertFalse(new File(regionDir, "Export/cap").exists());
            assertEquals(2, posts.size());
        } finally {
            server.stop(0);
        }
    }
}
