package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Imports and exports whose configuration names the parser (parserClassName) or serializer (serializerClassName)
 * class instead of a type: TimeSeriesImport and TimeSeriesExport load the class by name. The workflows, module
 * configurations and input of src/test/resources/classnamed are added to the copy of the example region.
 */
class ClassNamedImportExportTest extends WorkflowTestSupport {
    @BeforeEach
    void addWorkflows() throws Exception {
        Path source = Path.of("src/test/resources/classnamed");
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = regionDir.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target);
            }
        }
        String[][] workflows = {{"ImportExportEaSerializer", "ExportEaSerializer", "TimeSeriesExportRun"}, {"ImportNea", "ImportNea", "TimeSeriesImportRun"}, {"ImportHydroEstimator", "ImportHydroEstimator", "TimeSeriesImportRun"}, {"ImportMinerve", "ImportMinerve", "TimeSeriesImportRun"}, {"ImportIpf", "ImportIpf", "TimeSeriesImportRun"}, {"ImportMatroosGrid", "ImportMatroosGrid", "TimeSeriesImportRun"}, {"ImportPmdTelemetric", "ImportPmdTelemetric", "TimeSeriesImportRun"}};
        for (String[] workflow : workflows) {
            append("WorkflowDescriptors.xml", "</workflowDescriptors>", "\t<workflowDescriptor id=\"" + workflow[0] + "\" name=\"" + workflow[0] + "\" forecast=\"false\" visible=\"true\"/>\n");
            append("ModuleInstanceDescriptors.xml", "</moduleInstanceDescriptors>", "\t<moduleInstanceDescriptor id=\"" + workflow[1] + "\" name=\"" + workflow[1] + "\">\n\t\t<moduleId>" + workflow[2] + "</moduleId>\n\t</moduleInstanceDescriptor>\n");
        }
    }

    private void append(String descriptors, String end, String entry) throws Exception {
        Path file = regionDir.toPath().resolve("Config/RegionConfigFiles").resolve(descriptors);
        Files.writeString(file, Files.readString(file).replace(end, entry + end));
    }

    /** ImportExportEaSerializer: EaTimeSeriesSerializer writes the imported H.obs as EA XML, a Station per location. */
    @Test
    void eaSerializerClassWritesStations() throws Exception {
        String out = run("ImportExportEaSerializer");
        String xml = Files.readString(regionDir.toPath().resolve("Export/H_obs_export_ea.xml"));
        assertTrue(xml.contains("<Station stationReference=\"H-1003\" stationName=\"River mouth\">"), xml + out);
        assertTrue(xml.contains("<Value date=\"2026-01-10\" time=\"05:00:00\">1.450</Value>"), xml + out);
    }

    /** ImportNea: SingaporeNeaTimeSeriesParser reads the five-minute readings of a JSON service on localhost (Singapore time). */
    @Test
    void neaServerParserStoresFiveMinuteReadings() throws Exception {
        byte[] json = Files.readAllBytes(regionDir.toPath().resolve("rainfall.json"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/rainfall", exchange -> {
            exchange.sendResponseHeaders(200, json.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(json);
            }
        });
        server.start();
        try {
            Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/ImportNea.xml");
            Files.writeString(config, Files.readString(config).replace("18765", String.valueOf(server.getAddress().getPort())));
            String out = run("ImportNea");
            List<String> rows = query("SELECT parameterId, locationId, \"maxValue\", beginTime, endTime FROM TimeSeries WHERE moduleInstanceId = 'ImportNea'");
            assertEquals(List.of("Q.obs $H-100#1#2 1.4 2026-01-10 00:00:00.0 2026-01-10 00:05:00.0"), rows, out);
        } finally {
            server.stop(0);
        }
    }

    /** ImportHydroEstimator: UruguayHydroEstimatorTimeSeriesParser puts lat/lon points on the grid's cells (time from the file name); a point off the grid is skipped. */
    @Test
    void hydroEstimatorPointsFillTheRainGrid() throws Exception {
        String out = run("ImportHydroEstimator");
        List<String> rows = query("SELECT locationId, \"maxValue\", beginTime, endTime FROM TimeSeries WHERE moduleInstanceId = 'ImportHydroEstimator'");
        assertEquals(List.of("Grid-1 4.0 2026-01-10 05:00:00.0 2026-01-10 05:00:00.0"), rows, out);
    }

    /** ImportMinerve: MinerveJSonTimeSeriesParser reads the sensors of each station (times with their own offset); the file name gives the forecast creation time. */
    @Test
    void minerveJsonSensorsAreStored() throws Exception {
        String out = run("ImportMinerve");
        List<String> rows = query("SELECT parameterId, locationId, \"maxValue\", beginTime, endTime FROM TimeSeries WHERE moduleInstanceId = 'ImportMinerve'");
        assertEquals(List.of("H.obs H-1002 1.75 2026-01-10 02:00:00.0 2026-01-10 04:00:00.0"), rows, out);
    }

    /** ImportMinerve: a timezone field that follows a nested object is read all the same, and the stations after it are stored. */
    @Test
    void minerveTimeZoneAfterNestedObjectKeepsStations() throws Exception {
        Path file = regionDir.toPath().resolve("Import/Minerve/minerve_202601100000.json");
        Files.writeString(file, Files.readString(file).replace("{\"timezone\"", "{\"source\": {\"id\": 1}, \"timezone\""));
        String out = run("ImportMinerve");
        List<String> rows = query("SELECT parameterId, locationId, \"maxValue\", beginTime, endTime FROM TimeSeries WHERE moduleInstanceId = 'ImportMinerve'");
        assertEquals(List.of("H.obs H-1002 1.75 2026-01-10 02:00:00.0 2026-01-10 04:00:00.0"), rows, out);
    }

    /** ImportPmdTelemetric: PmdTelemetricTimeSeriesParser stamps the rows with the header's date and time of day, both in the import time zone (+01:00). */
    @Test
    void pmdTelemetricTimeIsTheHeaderTimeInTheImportZone() throws Exception {
        String out = run("ImportPmdTelemetric");
        List<String> rows = query("SELECT locationId, \"maxValue\", beginTime FROM TimeSeries WHERE moduleInstanceId = 'ImportPmdTelemetric'");
        assertEquals(List.of("H-1001 1.5 2026-01-10 02:00:00.0"), rows, out);
    }

    /** ImportPmdTelemetric: a header with a single parameter id is read, and the station row right after the header is imported. */
    @Test
    void pmdTelemetricSingleParameterRowAfterHeaderIsImported() throws Exception {
        Files.writeString(regionDir.toPath().resolve("Import/PmdTelemetric/pmd.txt"), "**** PMD TELEMETRIC ****\n**** Rainfall ****\n"
                + "* Period from 09-01-2026 to 10-01-2026 0300 *\n*Station;H.obs\nH-1001;1.5;\n");
        String out = run("ImportPmdTelemetric");
        List<String> rows = query("SELECT locationId, \"maxValue\", beginTime FROM TimeSeries WHERE moduleInstanceId = 'ImportPmdTelemetric'");
        assertEquals(List.of("H-1001 1.5 2026-01-10 02:00:00.0"), rows, out);
    }

    /** ImportIpf: IPFTimeSeriesParser reads the wells of an IPF file, each well's series from the additional file its record names (-999 missing); all three files leave the import folder. */
    @Test
    void ipfWellsAreStoredFromTheirAdditionalFiles() throws Exception {
        String out = run("ImportIpf");
        List<String> rows = query("SELECT parameterId, locationId, \"maxValue\", beginTime, endTime FROM TimeSeries WHERE moduleInstanceId = 'ImportIpf'");
        assertEquals(List.of("H.obs $H-100#1#2 1.5 2026-01-10 01:00:00.0 2026-01-10 03:00:00.0"), rows, out);
        assertEquals(0, regionDir.toPath().resolve("Import/Ipf").toFile().list().length, out);
    }

    /** ImportMatroosGrid: MatroosNetcdfGridTimeSeriesParser asks the Matroos service on localhost for a netCDF file (database and source of the properties) and reads its grid with the NetCDF parser. */
    @Test
    void matroosGridIsDownloadedAndStored() throws Exception {
        byte[] nc = Files.readAllBytes(regionDir.toPath().resolve("matroos_grid.nc"));
        List<String> queries = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/matroos", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(200, nc.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(nc);
            }
        });
        server.start();
        try {
            Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/ImportMatroosGrid.xml");
            Files.writeString(config, Files.readString(config).replace("18767", String.valueOf(server.getAddress().getPort())));
            String out = run("ImportMatroosGrid");
            assertEquals(List.of("database=maps2d&source=radar%20rain&analysis=&timezone=&hindcast="), queries, out);
            List<String> rows = query("SELECT parameterId, locationId, \"maxValue\", beginTime, endTime FROM TimeSeries WHERE moduleInstanceId = 'ImportMatroosGrid'");
            assertEquals(List.of("P.grid Grid-1 4.7 2026-01-10 05:00:00.0 2026-01-10 05:00:00.0"), rows, out);
        } finally {
            server.stop(0);
        }
    }
}
