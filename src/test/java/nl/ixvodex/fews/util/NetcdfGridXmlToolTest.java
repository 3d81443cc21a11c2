/*
 * Each NetcdfGridXmlTool main is run in a child JVM on the test classpath. writeGrid puts a small
 * netCDF-3 grid file into an input directory, and runMain runs a main on the input and output
 * directories and fails the test on any nonzero exit status. checkShapes then reads the shape
 * files the tool wrote under a directory named after the input file. Since runMain requires exit
 * status 0, the error cases are checked only through the text the tool prints.
 */
package nl.ixvodex.fews.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ucar.ma2.ArrayDouble;
import ucar.ma2.DataType;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

/**
 * Both NetcdfGridXmlTool programs (fews.util and system.plugin.generaladapter) through their mains.
 */
class NetcdfGridXmlToolTest {
    /**
     * The child JVMs use the same Java installation as the test.
     */
    private static final String JAVA = System.getProperty("java.home") + "/bin/java";

    @TempDir
    Path dir;

    /**
     * A 3 x 4 RD grid with 2-D x and y, 1000 m cells; the last cell is missing (-999).
     */
    static void writeGrid(Path file) throws Exception {
        NetcdfFileWriter writer = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, file.toString());
        Dimension rows = writer.addDimension(null, "rows", 3);
        Dimension cols = writer.addDimension(null, "cols", 4);
        List<Dimension> dims = List.of(rows, cols);
        Variable x = writer.addVariable(null, "x", DataType.DOUBLE, dims);
        Variable y = writer.addVariable(null, "y", DataType.DOUBLE, dims);
        writer.addVariableAttribute(x, new Attribute("missing_value", -999.0));
        writer.addVariableAttribute(y, new Attribute("missing_value", -999.0));
        writer.addGroupAttribute(null, new Attribute("coordinate_system", "RD"));
        // Dimensions, variables and attributes must all be defined before create(), and the values
        // can only be written after it.
        writer.create();
        ArrayDouble.D2 xs = new ArrayDouble.D2(3, 4);
        ArrayDouble.D2 ys = new ArrayDouble.D2(3, 4);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 4; c++) {
                // Only cell (2,3) is missing, and it gets -999 in both x and y to match
                // missing_value; cell (1,2), for example, gets x = 100000 + 2000 = 102000 and y =
                // 450000 - 1000 = 449000.
                boolean missing = r == 2 && c == 3;
                xs.set(r, c, missing ? -999 : 100000 + 1000 * c);
                ys.set(r, c, missing ? -999 : 450000 - 1000 * r);
            }
        }
        writer.write(x, xs);
        writer.write(y, ys);
        writer.close();
    }

    private String runMain(String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(JAVA, "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(List.of(args));
        // Stderr is merged into stdout, and all output is read before waitFor, so a full pipe
        // cannot block the child.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    private void checkShapes(String mainClass) throws Exception {
        Files.createDirectories(dir.resolve("in"));
        Files.createDirectories(dir.resolve("out"));
        writeGrid(dir.resolve("in/grid.nc"));
        // A file that is not netCDF sits in the input directory, and the run must still exit with
        // status 0.
        Files.writeString(dir.resolve("in/notes.txt"), "skipped");
        runMain(mainClass, dir.resolve("in").toString(), dir.resolve("out").toString());
        Path shapes = dir.resolve("out/grid.nc");
        byte[] shp = Files.readAllBytes(shapes.resolve("esriGridShapeFile.shp"));
        // The shapefile header stores its file code big-endian at offset 0 and its shape type
        // little-endian at offset 32.
        assertEquals(9994, ByteBuffer.wrap(shp).getInt(0)); // shape file code
        assertEquals(5, ByteBuffer.wrap(shp).order(ByteOrder.LITTLE_ENDIAN).getInt(32)); // polygons
        byte[] dbf = Files.readAllBytes(shapes.resolve("esriGridShapeFile.dbf"));
        // The dBASE record count is little-endian at offset 4; 3 × 4 = 12 cells less the missing
        // one leaves 11 records.
        assertEquals(11, ByteBuffer.wrap(dbf).order(ByteOrder.LITTLE_ENDIAN).getInt(4)); // 12 cells, one missing
        assertTrue(Files.size(shapes.resolve("esriGridShapeFile.shx")) > 100);
        // Cell (0,0) has x = 100000 + 1000 × 0.
        assertTrue(new String(dbf, StandardCharsets.US_ASCII).contains("100000.0"), "x of the first center");
    }

    @Test
    void mainWritesTheGridCellsAsPolygonShapes() throws Exception {
        checkShapes(NetcdfGridXmlTool.class.getName());
    }

    @Test
    void generalAdapterMainWritesTheGridCellsAsPolygonShapes() throws Exception {
        checkShapes(nl.ixvodex.fews.system.plugin.generaladapter.NetcdfGridXmlTool.class.getName());
    }

    @Test
    void aMissingOutputDirectoryIsReported() throws Exception {
        Files.createDirectories(dir.resolve("in"));
        String out = runMain(NetcdfGridXmlTool.class.getName(), dir.resolve("in").toString(), dir.resolve("none").toString());
        assertTrue(out.contains("does not exist"), out);
        // Run without arguments, the tool prints its message and still exits with status 0.
        assertTrue(runMain(NetcdfGridXmlTool.class.getName()).contains("Incorrect number of arguments"));
    }
}
