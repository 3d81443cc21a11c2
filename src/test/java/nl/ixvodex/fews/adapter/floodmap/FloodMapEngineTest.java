/*
 * Runs FloodMapEngine as a child JVM on resource configurations and checks its ASCII grids,
 * PCRaster maps, map stack XML, contour files, log and diagnostics; one test checks
 * Polyline.cutByLines directly. setUp copies the configuration, script and inputs into a per-test
 * directory and creates output and tmp. run points java.io.tmpdir at tmp so the engine's cleanup
 * stays inside the test directory, appends extra JVM options, writes all output to out.txt and
 * returns the exit code. Runs that use the interpolation library first copy the native libraries
 * into dir/lib and set java.library.path to it; runContour also overwrites the inputs with the
 * contour set.
 */
package nl.ixvodex.fews.adapter.floodmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import nl.ixvodex.fews.pi.PcRasterParser;
import nl.ixvodex.lib.pcraster.PCRasterTestLibs;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.CoverageUtils;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * FloodMapEngine ROOT_DIR CONFIG_FILE on a 4 x 3 grid with two map sections. In the first run the
 * reference point of section 1 has no series, so no section needs the native libraries; in the
 * second it has one, which goes through the interpolation library and the PCRaster engine (their
 * stand-ins in stubs/native, loaded from java.library.path and from the PCRaster lib directory
 * under the working directory). A third run interpolates two observed sections without a script,
 * for the contour of the maximum extent.
 */
class FloodMapEngineTest {
    private static final String CLASS_PATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    private static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

    @TempDir
    Path dir;

    @BeforeEach
    void setUp() throws Exception {
        // Creating the parent handles nested names such as input/dem.asc; for top-level names the
        // parent is the test directory itself.
        for (String name : new String[]{"config.xml", "flood.mod", "input/dem.asc", "input/axis.asc", "input/sections.asc", "input/georef.xml", "input/levels.xml"}) {
            Files.createDirectories(dir.resolve(name).getParent());
            Files.copy(getClass().getResourceAsStream("/floodmap/" + name), dir.resolve(name));
        }
        // The engine writes all its grids and XML files into output.
        Files.createDirectories(dir.resolve("output"));
        // the engine removes the .map, .log and .mod files of the temp dir at the end of a run
        Files.createDirectories(dir.resolve("tmp"));
    }

    private int run(String config, String... jvmOptions) throws Exception {
        // The tmp directory is passed as java.io.tmpdir so the files the engine removes there
        // belong to this test.
        List<String> command = new java.util.ArrayList<>(List.of(JAVA, "-Djava.io.tmpdir=" + dir.resolve("tmp"), "-cp", CLASS_PATH));
        command.addAll(List.of(jvmOptions));
        command.addAll(List.of(FloodMapEngine.class.getName(), dir.toString(), config));
        // Output goes to a file, so nothing must be read before waitFor and failures can show
        // out.txt.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
        return process.waitFor();
    }

    @Test
    void mainWritesGridsMapStacksAndContourFiles() throws Exception {
        // A stale map file in tmp, which must be gone after the run (checked on 380).
        Files.createFile(dir.resolve("tmp/old.map"));
        assertEquals(0, run("config.xml"), Files.readString(dir.resolve("out.txt")));

        // the DEM as PCRaster map for the script, read back
        Coverage dem = CoverageUtils.read(dir.resolve("output/dem.map").toFile(), new PcRasterParser(), GeoDatum.ORDINANCE_SURVEY_GREAT_BRITAIN_1936);
        float[] values = new float[12];
        dem.read(values);
        // Values are read row by row from the top: index 0 is the top-left cell, 11 the
        // bottom-right and 6 row 1 column 2, which is missing.
        assertEquals(5f, values[0]);
        assertEquals(3f, values[11]);
        assertTrue(Float.isNaN(values[6]));
        assertEquals(100005, dem.getGeometry().getX(0), 1e-6);
        // Y(0) is the top row's centre: 200005 + (3 - 1) * 10 = 200025.
        assertEquals(200025, dem.getGeometry().getY(0), 1e-6);

        // one grid per time; the sections had no observations, so all cells are missing
        List<String> grid = Files.readAllLines(dir.resolve("output/depth.001"));
        assertEquals(List.of("ncols 4", "nrows 3", "xllcenter 100005.0", "yllcenter 200005.0", "cellsize 10.0", "NODATA_value -999.99"), grid.subList(0, 6));
        // Index 8 is the third and last data row after the six header lines.
        assertEquals("-999.99 -999.99 -999.99 -999.99", grid.get(8));
        assertTrue(Files.exists(dir.resolve("output/pdepth.001")));
        assertTrue(Files.exists(dir.resolve("output/maxdepth.000")));
        String mapStack = Files.readString(dir.resolve("output/depth_asc.xml"));
        assertTrue(mapStack.contains("<ascii file=\"depth\"/>") && mapStack.contains("<endDate date=\"2020-01-01\" time=\"01:00:00\"/>"), mapStack);
        assertTrue(Files.readString(dir.resolve("output/depth_pcr.xml")).contains("<pcrgrid file=\"pdepth\"/>"));
        // dBase table of the maximum extent contour: header only, no polygons
        byte[] dbf = Files.readAllBytes(dir.resolve("output/extent.dbf"));
        // A dBase table has version byte 3 and its record count from byte 4, here 0; the first
        // field descriptor starts at byte 32 with its name.
        assertEquals(3, dbf[0]);
        assertEquals(0, dbf[4]);
        assertEquals("ID", new String(dbf, 32, 2, StandardCharsets.US_ASCII));

        assertTrue(Files.readString(dir.resolve("diagnostics/floodmapengine.xml")).contains("Completed Flood Map Engine run"));
        assertFalse(Files.exists(dir.resolve("tmp/old.map")));
    }

    @Test
    void observedSectionIsInterpolatedAndRunThroughTheXmlScript() throws Exception {
        // Switching the reference point to GAUGE1 gives section 1 an observed series, so it goes
        // through interpolation and the script.
        Files.writeString(dir.resolve("input/georef.xml"), Files.readString(dir.resolve("input/georef.xml")).replace("GAUGE9", "GAUGE1"));
        // the XML script exchanges the grids in memory; the contour has a test of its own
        Files.writeString(dir.resolve("config.xml"), Files.readString(dir.resolve("config.xml"))
                .replace("<pcrScriptFile>flood.mod</pcrScriptFile>", "<pcrScriptXMLFile>flood.xml</pcrScriptXMLFile>")
                .replace("<contour><filename>extent.xml</filename></contour>", ""));
        Files.copy(getClass().getResourceAsStream("/floodmap/flood.xml"), dir.resolve("flood.xml"));
        // Puts the PCRaster libraries into the lib directory under the working directory, where
        // the engine loads them.
        PCRasterTestLibs.install(dir);
        Path lib = Files.createDirectories(dir.resolve("lib"));
        Files.copy(PCRasterTestLibs.nativeDir().resolve("libinterpolation.so"), lib.resolve("libinterpolation.so"));
        // Both dependency names are copies of one library, so the loader finds them under the
        // names it asks for.
        for (String name : new String[]{"libgfortran.so.5", "libquadmath.so.0"})
            Files.copy(PCRasterTestLibs.nativeDir().resolve("liblinked_deps.so"), lib.resolve(name));

        // java.library.path lets the engine load the interpolation library from dir/lib.
        assertEquals(0, run("config.xml", "-Djava.library.path=" + lib), Files.readString(dir.resolve("out.txt")));

        String log = Files.readString(dir.resolve("floodmapengine.log"));
        assertTrue(log.contains("Number of Observation Points : 1") && log.contains("Completed PCRaster run."), log);
        // the engine hands back the output grid of section 1 as it was given (zero), section 2
        // has no observation
        List<String> grid = Files.readAllLines(dir.resolve("output/depth.001"));
        // Columns 0 and 1 belong to section 1 and hold its zero output; columns 2 and 3 are
        // section 2, left missing.
        assertEquals(List.of("0 0 -999.99 -999.99", "0 0 -999.99 -999.99", "0 0 -999.99 -999.99"), grid.subList(6, 9));
        Coverage pcrGrid = CoverageUtils.read(dir.resolve("output/pdepth.000").toFile(), new PcRasterParser(), GeoDatum.ORDINANCE_SURVEY_GREAT_BRITAIN_1936);
        float[] values = new float[12];
        pcrGrid.read(values);
        // Index 4 is row 1 column 0 in section 1, index 7 row 1 column 3 in section 2.
        assertEquals(0f, values[4]);
        assertTrue(Float.isNaN(values[7]));
        assertEquals("0 0 -999.99 -999.99", Files.readAllLines(dir.resolve("output/maxdepth.000")).get(6));
        assertTrue(Files.readString(dir.resolve("output/pcrscript.xml")).contains("<pcr:end>2</pcr:end>"));
        assertTrue(Files.readString(dir.resolve("diagnostics/floodmapengine.xml")).contains("Completed Flood Map Engine run"));
    }

    /**
     * Two sections, each with an observed gauge and no script: the maximum extent is -1 on
     * section 1 and 3 on section 2, so the 0 isoline runs between them at x = 100017.5.
     */
    private void runContour() throws Exception {
        // REPLACE_EXISTING is needed because setUp has already copied files under these names.
        for (String name : new String[]{"config.xml", "input/dem.asc", "input/georef.xml", "input/levels.xml"})
            Files.copy(getClass().getResourceAsStream("/floodmap/contour/" + name), dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
        Path lib = Files.createDirectories(dir.resolve("lib"));
        Files.copy(PCRasterTestLibs.nativeDir().resolve("libinterpolation.so"), lib.resolve("libinterpolation.so"));
        for (String name : new String[]{"libgfortran.so.5", "libquadmath.so.0"})
            Files.copy(PCRasterTestLibs.nativeDir().resolve("liblinked_deps.so"), lib.resolve(name));

        assertEquals(0, run("config.xml", "-Djava.library.path=" + lib), Files.readString(dir.resolve("out.txt")));
    }

    @Test
    void contourOfAMaximumExtentCrossingZeroIsWrittenAsPiPolygonsAndDBase() throws Exception {
        runContour();

        // The zero crossing between column 1 (centre 100015, value -1) and column 2 (centre
        // 100025, value 3) falls at 100015 + 10 * 1 / 4 = 100017.5.
        assertEquals("-1 -1 3 3", Files.readAllLines(dir.resolve("output/maxdepth.000")).get(6));
        Element polygons = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dir.resolve("output/extent.xml").toFile()).getDocumentElement();
        assertEquals(1, polygons.getElementsByTagName("polygon").getLength());
        assertEquals("Isoline 0.0", polygons.getElementsByTagName("locationId").item(0).getTextContent());
        NodeList shapes = polygons.getElementsByTagName("shape");
        assertEquals(1, shapes.getLength());
        Element shape = (Element) shapes.item(0);
        assertEquals("0.0", shape.getAttribute("value"));
        NodeList points = shape.getElementsByTagName("pt");
        // One point per grid row, at y = 200005 + 10 * i.
        assertEquals(3, points.getLength());
        for (int i = 0; i < points.getLength(); i++) {
            assertEquals(100017.5, Double.parseDouble(((Element) points.item(i)).getAttribute("x")), 1e-6);
            assertEquals(200005 + 10 * i, Double.parseDouble(((Element) points.item(i)).getAttribute("y")), 1e-6);
        }
        // dBase table: one row (ID 0) per polygon
        byte[] dbf = Files.readAllBytes(dir.resolve("output/extent.dbf"));
        // The little-endian record count at byte 4 equals the number of polygons, 1.
        assertEquals(shapes.getLength(), ByteBuffer.wrap(dbf, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        // 32 header bytes, one 32-byte field descriptor and its terminator end at byte 65; after
        // the deletion flag the 10-character ID starts at 66.
        assertEquals("0", new String(dbf, 66, 10, StandardCharsets.US_ASCII).trim());
    }

    @Test
    void contourOfAMaximumExtentIsWrittenAsShapeFileBesideThePiPolygons() throws Exception {
        runContour();

        // one polyline record of the 3 points at x = 100017.5, and its index record
        ByteBuffer shp = ByteBuffer.wrap(Files.readAllBytes(dir.resolve("output/extent.shp")));
        // The shapefile header is big-endian: file code 9994 at byte 0 and the length in 16-bit
        // words at byte 24, so twice that is the byte size.
        assertEquals(9994, shp.getInt(0));
        assertEquals(shp.capacity(), 2 * shp.getInt(24));
        // From here on the fields are little-endian; byte 32 is the shape type 3 for polylines.
        shp.order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(3, shp.getInt(32));
        // The record content starts at 100 + 8 = 108; after the shape type and a 32-byte box come
        // the part count at 144 and the point count at 148.
        assertEquals(3, shp.getInt(148));
        // After a single part index at 152, the first point's x is at 156.
        assertEquals(100017.5, shp.getDouble(156), 1e-6);
        // The index file is a 100-byte header plus one 8-byte record.
        assertEquals(108, Files.size(dir.resolve("output/extent.shx")));
        // No file named without an extension may be left beside the shapefile parts.
        assertFalse(Files.exists(dir.resolve("output/extent")));
    }

    @Test
    void sectionCutByAnObliqueLineStartsAtTheCrossing() {
        // the line x = y + 4 crosses the section y = 0 at x = 4, 2.83 away from (0,0) at a right angle
        Polyline cut = line(0, 0, 10, 0).cutByLines(line(0, -4, 8, 4), line(8, -1, 8, 1));
        assertEquals(4, cut.x[0], 1e-9);
        assertEquals(8, cut.x[1], 1e-9);
    }

    /**
     * Builds a two-point polyline for cutByLines.
     */
    private static Polyline line(double x0, double y0, double x1, double y1) {
        Polyline line = new Polyline();
        line.nPoint = 2;
        line.x = new double[]{x0, x1};
        line.y = new double[]{y0, y1};
        return line;
    }

    @Test
    void configuredRootDirectoryHoldsTheInputAndOutputDirectories() throws Exception {
        // The inputs, output and script move under run, so the engine only finds them through
        // rootDir.
        Path sub = Files.createDirectories(dir.resolve("run"));
        for (String name : new String[]{"input", "output", "flood.mod"})
            Files.move(dir.resolve(name), sub.resolve(name));
        Files.writeString(dir.resolve("config.xml"), Files.readString(dir.resolve("config.xml")).replace("<inputDir>", "<rootDir>run</rootDir><inputDir>"));
        assertEquals(0, run("config.xml"), Files.readString(dir.resolve("out.txt")));
        assertTrue(Files.exists(sub.resolve("output/depth.001")));
    }

    @Test
    void longitudinalProfileKeepsTheLabelsAfterOneWithoutSeries() throws Exception {
        // GAUGE0 has no series in levels.xml and GAUGE1 has one, so the profile must hold NaN for
        // the first and still label the second.
        Files.write(dir.resolve("input/branches.xml"), List.of(
                "<branches xmlns=\"http://www.ixvodex.nl/fews/PI\" version=\"1.2\"><geoDatum>Ordnance Survey Great Britain 1936</geoDatum>",
                "<branch branchId=\"River\"><branchName>River</branchName><startChainage>0</startChainage><endChainage>20</endChainage>",
                "<upNode>GAUGE0</upNode><downNode>GAUGE1</downNode>",
                "<pt label=\"GAUGE0\" chainage=\"0\"/><pt label=\"GAUGE1\" chainage=\"20\"/></branch></branches>"));
        // Adds a longitudinalProfile element that reads the branch file and the levels series.
        Files.writeString(dir.resolve("config.xml"), Files.readString(dir.resolve("config.xml")).replace("<floodMapSet>", "<floodMapSet><longitudinalProfile>"
                + "<branchFile>branches.xml</branchFile><profileFile>profile.xml</profileFile><timeSeriesFile>levels.xml</timeSeriesFile></longitudinalProfile>"));
        assertEquals(0, run("config.xml"), Files.readString(dir.resolve("out.txt")));
        String profile = Files.readString(dir.resolve("output/profile.xml"));
        assertTrue(profile.contains("<xdata label=\"GAUGE0\" value=\"NaN\"/><xdata label=\"GAUGE1\" value=\"4.5\"/>"), profile);
    }

    @Test
    void missingConfigurationFileIsReported() throws Exception {
        // A missing configuration ends the run with exit code 1 and is reported in the log.
        assertEquals(1, run("missing.xml"));
        assertTrue(Files.readString(dir.resolve("floodmapengine.log")).contains("Configuration file does not exist"));
    }

    @Test
    void missingInputGridFailsTheFloodMapGeneration() throws Exception {
        // Without the sections grid the generation fails, with exit code 1 and the missing file
        // named in diagnostics.
        Files.delete(dir.resolve("input/sections.asc"));
        assertEquals(1, run("config.xml"));
        String diagnostics = Files.readString(dir.resolve("diagnostics/floodmapengine.xml"));
        assertTrue(diagnostics.contains("Flood Map Generation failed") && diagnostics.contains("sections.asc not found"), diagnostics);
    }

    @Test
    void unreadableGeoReferenceFileFailsTheFloodMapGeneration() throws Exception {
        // The georef root element lacks the version attribute, so reading it fails and the run
        // exits with 1.
        Files.writeString(dir.resolve("input/georef.xml"), "<geoReferenceData/>");
        assertEquals(1, run("config.xml"));
        String diagnostics = Files.readString(dir.resolve("diagnostics/floodmapengine.xml"));
        assertTrue(diagnostics.contains("Error occurred while Reading georef.xml") && diagnostics.contains("required attribute: 'version'"), diagnostics);
    }
}
