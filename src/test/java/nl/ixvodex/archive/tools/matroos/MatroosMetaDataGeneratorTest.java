/*
 * Writes small NetCDF-3 grid files with the UCAR NetCDF library, then runs
 * MatroosMetaDataGenerator's main in a child JVM whose working folder is the temporary folder. It
 * checks the metaData.xml written beside each selected file and the log file in that working
 * folder. Arguments are key=value pairs.
 */
package nl.ixvodex.archive.tools.matroos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayFloat;
import ucar.ma2.DataType;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

class MatroosMetaDataGeneratorTest {
    @TempDir
    Path dir;

    /**
     * Three hourly water level grids of 2 x 2 cells from 2020-01-01 00:00 GMT.
     */
    static void writeMap(Path file) throws Exception {
        // NetcdfFileWriter starts in define mode, so dimensions, variables and attributes must all
        // be added before create(); data can only be written after it.
        NetcdfFileWriter writer = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, file.toString());
        Dimension time = writer.addDimension(null, "time", 3);
        Dimension y = writer.addDimension(null, "y", 2);
        Dimension x = writer.addDimension(null, "x", 2);
        Variable t = writer.addVariable(null, "time", DataType.DOUBLE, List.of(time));
        writer.addVariableAttribute(t, new Attribute("units", "minutes since 2020-01-01 00:00:00 +0000"));
        writer.addVariableAttribute(t, new Attribute("standard_name", "time"));
        // Water level SEP over time, y and x holds 3 × 2 × 2 = 12 floats.
        Variable level = writer.addVariable(null, "SEP", DataType.FLOAT, List.of(time, y, x));
        writer.addVariableAttribute(level, new Attribute("units", "m"));
        writer.create();
        ArrayDouble.D1 times = new ArrayDouble.D1(3);
        for (int i = 0; i < 3; i++) times.set(i, 60 * i);
        writer.write(t, times);
        // A new ArrayFloat.D3 is all zeros; the checks only use the metadata, not the values.
        writer.write(level, new ArrayFloat.D3(3, 2, 2));
        writer.close();
    }

    private String runMain(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                MatroosMetaDataGenerator.class.getName()));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    @Test
    void mainWritesTheMetaDataOfEachNetcdfFolder() throws Exception {
        Path root = Files.createDirectories(dir.resolve("matroos"));
        writeMap(Files.createDirectories(root.resolve("dcsm/2020")).resolve("dcsm_202001010000.nc"));
        writeMap(Files.createDirectories(root.resolve("other/2020")).resolve("other.nc"));
        runMain("rootdir=" + root, "subdirpattern=dcsm/.*", "statistics=true");
        String xml = Files.readString(root.resolve("dcsm/2020/metaData.xml"));
        assertTrue(xml.contains("externalForecastMetaData.xsd") && xml.contains("dcsm_202001010000.nc") && xml.contains("SEP"), xml);
        // Expects the time range, grid type and source id dcsm in the written metadata.
        assertTrue(xml.contains("2020-01-01") && xml.contains("02:00:00") && xml.contains("grid") && xml.contains("<sourceId>dcsm<"), xml);
        assertFalse(Files.exists(root.resolve("other/2020/metaData.xml")));
        // The log file is written in the child's working folder.
        assertTrue(Files.readString(dir.resolve("matroos_log.1.txt")).contains("Finished metadata creation process"));
    }

    @Test
    void withoutStatisticsTheMetaDataHaveNone() throws Exception {
        Path root = Files.createDirectories(dir.resolve("matroos"));
        writeMap(Files.createDirectories(root.resolve("dcsm/2020")).resolve("dcsm_202001010000.nc"));
        // Without the statistics argument, the XML must not mention statistics.
        runMain("rootdir=" + root);
        String xml = Files.readString(root.resolve("dcsm/2020/metaData.xml"));
        assertTrue(xml.contains("dcsm_202001010000.nc") && xml.contains("SEP") && !xml.contains("statistics"), xml);
    }

    @Test
    void aMissingRootDirIsReported() throws Exception {
        // Builds the command itself rather than using runMain, because runMain asserts exit 0 and
        // this run must end with 255.
        List<String> cmd = List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                MatroosMetaDataGenerator.class.getName(), "rootdir=" + dir.resolve("none"));
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(255, p.waitFor(), out);
        assertTrue(out.contains("Matroos rootdir does not exist!"), out);
    }
}
