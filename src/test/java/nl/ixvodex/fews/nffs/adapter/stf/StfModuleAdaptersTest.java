/*
 * Runs the STF pre and post adapters on a temporary root that holds stf_config.xml and a module
 * directory with config, import, work and export. The pre adapter reads import/input.xml and the
 * configuration csv files, then writes work/stf.inp and work/time0.dat and copies parameters.csv
 * into work. The post adapter reads stf.out, time0.dat and stf.log from work and writes
 * export/output.xml, with the forecast QF series split from the historic QH series at time0. On
 * success the post adapter removes the imported input file. When an adapter fails, main throws an
 * exception whose message is "<adapter> failed" and writes the cause to export/diag.xml. Without a
 * configuration, run returns 1 and the cause goes to a text log in the root.
 */
package nl.ixvodex.fews.nffs.adapter.stf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StfModuleAdaptersTest {
    @TempDir
    Path root;

    private Path module;

    @BeforeEach
    void setUp() throws Exception {
        // Each resource name is also its path under the root, so the copied tree has the same
        // layout as the resources. The parent directories are created first because Files.copy
        // does not create them.
        for (String name : new String[]{"stf_config.xml", "module/config/config.csv", "module/config/parameters.csv", "module/import/input.xml"}) {
            Path target = root.resolve(name);
            Files.createDirectories(target.getParent());
            try (InputStream in = getClass().getResourceAsStream("/adapters/stf/" + name)) {
                Files.copy(in, target);
            }
        }
        module = root.resolve("module");
        // The work and export directories are not among the resources, so they are created empty.
        Files.createDirectories(module.resolve("work"));
        Files.createDirectories(module.resolve("export"));
    }

    @Test
    void preAdapterWritesInpFileAndTime0() throws Exception {
        PreStfModuleAdapter.main(new String[]{root.toString(), "stf_config.xml"});

        List<String> inp = Files.readAllLines(module.resolve("work/stf.inp"));
        // The lines of stf.inp are checked by index, so a line added above any of them shifts
        // every later check.
        assertEquals("CATCHMENT1,15", inp.get(0));
        assertEquals("2020,1,1,0,0", inp.get(1));
        assertEquals("15", inp.get(3));
        assertEquals("3", inp.get(4));
        assertEquals("Sensor ID,RG1,G1", inp.get(8));
        assertEquals("Date/Time,RH,QO", inp.get(9));
        // newest row first
        assertEquals("2020-01-01 00:30,-9999,13.5", inp.get(10));
        // The rows go down in 15-minute steps, 00:30, then 00:15, then 00:00, so the oldest row is
        // at index 12. The -9999 in the 00:30 row above is the missing RH value.
        assertEquals("2020-01-01 00:00,0.2,12.5", inp.get(12));
        // 1577838600000 is 1800000 ms after 2020-01-01 00:00 GMT, so time0 is 00:30, which is the
        // time of the newest row.
        assertEquals("1577838600000", Files.readString(module.resolve("work/time0.dat")));
        assertTrue(module.resolve("work/parameters.csv").toFile().exists());
        assertTrue(module.resolve("export/diag.xml").toFile().exists());
    }

    @Test
    void preAdapterMergesForecastRainfallIntoOneColumn() throws Exception {
        Path input = module.resolve("import/input.xml");
        String rf = "<series><header><type>accumulative</type><locationId>RG1</locationId><parameterId>RF</parameterId>"
                + "<timeStep unit=\"second\" multiplier=\"900\"/><startDate date=\"2020-01-01\" time=\"00:30:00\"/>"
                + "<endDate date=\"2020-01-01\" time=\"00:30:00\"/><missVal>-999.0</missVal><units>mm</units></header>"
                + "<event date=\"2020-01-01\" time=\"00:30:00\" value=\"0.6\" flag=\"0\"/></series></TimeSeries>";
        // Replacing the closing tag with the extra series followed by that tag appends an
        // accumulative RF series for RG1 as the last series in the file.
        Files.writeString(input, Files.readString(input).replace("</TimeSeries>", rf));
        PreStfModuleAdapter.main(new String[]{root.toString(), "stf_config.xml"});

        List<String> inp = Files.readAllLines(module.resolve("work/stf.inp"));
        // The sensor and parameter header lines are unchanged, so the added RF series produces no
        // extra column.
        assertEquals("2", inp.get(7));
        assertEquals("Sensor ID,RG1,G1", inp.get(8));
        assertEquals("Date/Time,RH,QO", inp.get(9));
    }

    @Test
    void postAdapterSplitsModelOutputAtTime0() throws Exception {
        // Only these three work files are given, which is what the post adapter reads, and
        // time0.dat supplies the time at which the output is split.
        for (String name : new String[]{"stf.out", "time0.dat", "stf.log"})
            Files.copy(getClass().getResourceAsStream("/adapters/stf/post/" + name), module.resolve("work").resolve(name));

        PostStfModuleAdapter.main(new String[]{root.toString(), "stf_config.xml"});

        String pi = Files.readString(module.resolve("export/output.xml"));
        int forecast = pi.indexOf("<parameterId>QF</parameterId>");
        int historic = pi.indexOf("<parameterId>QH</parameterId>");
        assertTrue(forecast > 0 && historic > 0, pi);
        assertTrue(pi.contains("<locationId>OUT1</locationId>"), pi);
        // The forecast part runs from the QF header to the QH header when QH comes later, and to
        // the end of the file otherwise.
        String forecastPart = pi.substring(forecast, historic > forecast ? historic : pi.length());
        assertTrue(forecastPart.contains("time=\"00:30:00\" value=\"2.0\""), forecastPart);
        assertTrue(forecastPart.contains("time=\"01:00:00\" value=\"2.5\""), forecastPart);
        // The 00:15 value must not appear in the forecast part.
        assertFalse(forecastPart.contains("time=\"00:15:00\""), forecastPart);
        assertTrue(Files.readString(module.resolve("export/diag.xml")).contains("STF run completed"));
        // A successful post run removes the imported input file, while the failing run below
        // leaves it in place.
        assertFalse(module.resolve("import/input.xml").toFile().exists());
    }

    @Test
    void postAdapterWithoutModelOutputFailsWithDiagnostics() throws Exception {
        for (String name : new String[]{"time0.dat", "stf.log"})
            Files.copy(getClass().getResourceAsStream("/adapters/stf/post/" + name), module.resolve("work").resolve(name));

        Exception e = assertThrows(Exception.class, () -> PostStfModuleAdapter.main(new String[]{root.toString(), "stf_config.xml"}));
        assertEquals("PostStfModuleAdapter failed", e.getMessage());
        String diag = Files.readString(module.resolve("export/diag.xml"));
        // The expected text is the file-not-found message in the form the JDK gives it on
        // Unix-like systems.
        assertTrue(diag.contains(module.resolve("work/stf.out") + " (No such file or directory)"), diag);
        assertFalse(module.resolve("export/output.xml").toFile().exists());
        assertTrue(module.resolve("import/input.xml").toFile().exists());
    }

    @Test
    void postAdapterRefusesModelOutputWithoutStartTime() throws Exception {
        Files.copy(getClass().getResourceAsStream("/adapters/stf/post/time0.dat"), module.resolve("work/time0.dat"));
        // An output file that has only a title line gives the post adapter no start time.
        Files.writeString(module.resolve("work/stf.out"), "STF results CATCHMENT1\n");

        Exception e = assertThrows(Exception.class, () -> PostStfModuleAdapter.main(new String[]{root.toString(), "stf_config.xml"}));
        assertEquals("PostStfModuleAdapter failed", e.getMessage());
        assertTrue(Files.readString(module.resolve("export/diag.xml")).contains("No start time found for output file"));
    }

    @Test
    void preAdapterWithoutInputFailsWithDiagnostics() throws Exception {
        Files.delete(module.resolve("import/input.xml"));
        Exception e = assertThrows(Exception.class, () -> PreStfModuleAdapter.main(new String[]{root.toString(), "stf_config.xml"}));
        assertEquals("PreStfModuleAdapter failed", e.getMessage());
        assertTrue(Files.readString(module.resolve("export/diag.xml")).contains("Can not find import data file: input.xml"));
    }

    @Test
    void missingConfigurationGoesToTextLog() throws Exception {
        // Here run returns 1 instead of throwing, and the message goes to PreStfModuleAdapter.log
        // in the root instead of diag.xml.
        assertEquals(1, new PreStfModuleAdapter().run(new String[]{root.toString(), "none.xml"}));
        assertTrue(Files.readString(root.resolve("PreStfModuleAdapter.log")).contains("Could not find configuration file"));
    }
}
