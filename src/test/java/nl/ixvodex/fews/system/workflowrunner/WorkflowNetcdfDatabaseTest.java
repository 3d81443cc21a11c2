package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import nl.ixvodex.fews.master.data.PostgresServer;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * NetCDF-CF time series export and import and the imports from an external FEWS database and from a database
 * table (PostgreSQL on localhost) in workflows of the example region, run as WorkflowRunnerImportTest runs them (child JVM); the test reads the files and the
 * local Derby store afterwards.
 */
class WorkflowNetcdfDatabaseTest extends WorkflowTestSupport {
    /**
     * ImportExportNetcdf: the imported H.obs is written as NetCDF-CF time series; the id map NetcdfCf names the
     * variable water_level (a parameter id with a dot is no NetCDF name), one column per station.
     */
    @Test
    void netcdfExportWritesTheObservedSeries() throws Exception {
        String out = run("ImportExportNetcdf");
        File file = new File(regionDir, "Export/H_obs_export.nc");
        assertTrue(file.exists(), out);
        try (NetcdfFile netcdf = NetcdfFile.open(file.getPath())) {
            assertEquals("H-1001,H-1002,H-1003", netcdf.findVariable("station_id").read().toString(), out);
            Variable time = netcdf.findVariable("time");
            assertEquals("minutes since 1970-01-01 00:00:00.0 +0000", time.findAttribute("units").getStringValue());
            double[] minutes = (double[]) time.read().copyTo1DJavaArray();
            // 2026-01-10 00:00 .. 06:00 GMT, hourly
            assertEquals(29466720.0, minutes[0]);
            assertEquals(7, minutes.length);
            float[] values = (float[]) netcdf.findVariable("water_level").read().copyTo1DJavaArray();
            // [time][station]: 00:00 then 05:00; 06:00 has no observation yet
            assertArrayEquals(new float[] {1.2f, 0.85f, 0.4f}, Arrays.copyOfRange(values, 0, 3));
            assertArrayEquals(new float[] {1.45f, 1.1f, 0.65f}, Arrays.copyOfRange(values, 15, 18));
            assertTrue(Float.isNaN(values[18]));
        }
    }

    /** Without the id map the export names its variable H.obs, which NetCDF refuses: the export fails, no file is published. */
    @Test
    void netcdfExportWithoutIdMapFails() throws Exception {
        Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/ExportNetcdf.xml");
        Files.writeString(config, Files.readString(config).replace("<idMapId>NetcdfCf</idMapId>", ""));
        String out = run("ImportExportNetcdf");
        assertFalse(new File(regionDir, "Export/H_obs_export.nc").exists(), out);
    }

    /** ImportNetcdf: the NetCDF-CF file of Import/Netcdf (water_level at three stations) is stored as H.obs. */
    @Test
    void netcdfImportStoresTheFileSeries() throws Exception {
        String out = run("ImportNetcdf");
        assertFalse(new File(regionDir, "Import/Netcdf/H_obs.nc").exists(), out);
        // 06:00 holds only missing values (NaN) in the file
        assertEquals(List.of("ImportNetcdf H.obs $H-100#1#2#3 2026-01-10 00:00:00.0 2026-01-10 05:00:00.0 1.45"),
                query("SELECT moduleInstanceId, parameterId, locationId, beginTime, endTime, \"maxValue\" FROM TimeSeries"), out);
    }

    /**
     * ImportFewsDatabase: import type FewsDatabase reads the TimeSeries table of another FEWS database over
     * JDBC, here the Derby store of a run of ImportObserved moved to ExternalDatabase/.
     */
    @Test
    void externalFewsDatabaseIsImported() throws Exception {
        String out = run("ImportObserved");
        File store = new File(regionDir, "localDataStore");
        FileUtils.moveDirectory(new File(store, "local.derby"), new File(regionDir, "ExternalDatabase/local.derby"));
        FileUtils.deleteDirectory(store);
        out += run("ImportFewsDatabase");
        assertEquals(List.of("ImportFewsDatabase H.obs $H-100#1#2#3 2026-01-10 00:00:00.0 2026-01-10 05:00:00.0 1.45"),
                query("SELECT moduleInstanceId, parameterId, locationId, beginTime, endTime, \"maxValue\" FROM TimeSeries"), out);
    }

    /** A missing external database is logged; the import stores nothing and the task run completes. */
    @Test
    void missingExternalDatabaseImportsNothing() throws Exception {
        String out = run("ImportFewsDatabase");
        assertEquals(List.of(), query("SELECT moduleInstanceId FROM TimeSeries"), out);
        assertEquals(List.of("A"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), out);
    }
    /**
     * ImportDatabase: import type Database reads the configured table (time, station and value columns) of a
     * PostgreSQL database on localhost; rows of a location outside the time series set are left out.
     */
    @Test
    void databaseTableIsImported() throws Exception {
        try (PostgresServer server = new PostgresServer()) {
            server.runScript("CREATE TABLE observations (station VARCHAR(20), observed TIMESTAMP, discharge REAL);"
                    + "INSERT INTO observations VALUES ('H-1001', '2026-01-10 00:00:00', 12.5), ('H-1001', '2026-01-10 01:00:00', 13.0),"
                    + " ('H-1002', '2026-01-10 00:00:00', 8.25), ('H-9999', '2026-01-10 00:00:00', 99)");
            Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/ImportDatabase.xml");
            Files.writeString(config, Files.readString(config).replace("jdbc:postgresql://localhost:5432/fews", server.getUrl()));
            String out = run("ImportDatabase");
            assertEquals(List.of("ImportDatabase Q.obs $H-100#1#2 2026-01-10 00:00:00.0 2026-01-10 01:00:00.0 13.0"),
                    query("SELECT moduleInstanceId, parameterId, locationId, beginTime, endTime, \"maxValue\" FROM TimeSeries"), out);
        }
    }
    /**
     * A time column of text is read with the pattern of its dateTimeColumn (the pattern of that column, not of
     * the next one); a series of one value is stored as a constant row without blob bytes.
     */
    @Test
    void databaseTextTimeIsParsedWithItsPattern() throws Exception {
        try (PostgresServer server = new PostgresServer()) {
            server.runScript("CREATE TABLE observations (observed VARCHAR(20), station VARCHAR(20), discharge REAL);"
                    + "INSERT INTO observations VALUES ('10-01-2026 02:00', 'H-1003', 7.5)");
            Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/ImportDatabase.xml");
            Files.writeString(config, Files.readString(config).replace("jdbc:postgresql://localhost:5432/fews", server.getUrl())
                    .replace("<dateTimeColumn name=\"observed\"/>", "<dateTimeColumn name=\"observed\" pattern=\"dd-MM-yyyy HH:mm\"/>"));
            String out = run("ImportDatabase");
            assertEquals(List.of("H-1003 2026-01-10 02:00:00.0 7.5"),
                    query("SELECT locationId, beginTime, \"maxValue\" FROM TimeSeries"), out);
        }
    }
}
