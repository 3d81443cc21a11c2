package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Imports and exports whose configuration names the parser (parserClassName) or serializer (serializerClassName)
 * class instead of a type: TimeSeriesImport and TimeSeriesExport load the class by name.
 */
class ClassNamedImportExportTest extends WorkflowTestSupport {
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
        byte[] json = Files.readAllBytes(Path.of(getClass().getResource("/nea/rainfall.json").toURI()));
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
}
