package nl.ixvodex.fews.adapter.wavewatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayFloat;
import ucar.ma2.DataType;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

/**
 * The WAVEWATCH III pre-adapter from its main class: the model directory copied into the work
 * directory, the run period filled into the model's input file templates, and the wind grids of
 * the run file's NetCDF file written as the model's wind file.
 */
class PreWWIIIAdapterTest {

    private static final String[] TEMPLATES = {"ww3_shel.inp", "ww3_outp_nww3_sp2.inp", "ww3_outp_nww3.inp", "ww3_outp_csm.inp", "gx_outf.inp"};

    @TempDir
    Path root;

    @BeforeEach
    void layOut() throws Exception {
        Files.createDirectories(root.resolve("work"));
        Files.createDirectories(root.resolve("model"));
        Files.createDirectories(root.resolve("input"));
        for (String template : TEMPLATES) {
            Files.writeString(root.resolve("model/" + template + ".template"), "$ " + template + "\n   %STARTTIME%  %ENDTIME%  %NSTEP%\n");
        }
        Path wind = root.resolve("input/wind.nc");
        writeWindFile(wind);
        Files.write(root.resolve("input/run.xml"), List.of(
                "<Run xmlns=\"http://www.ixvodex.nl/fews/PI\" version=\"1.5\">",
                "<timeZone>0.0</timeZone>",
                "<startDateTime date=\"2020-01-01\" time=\"00:00:00\"/>",
                "<endDateTime date=\"2020-01-03\" time=\"00:00:00\"/>",
                "<time0 date=\"2020-01-01\" time=\"00:00:00\"/>",
                "<workDir>" + root.resolve("work") + "</workDir>",
                "<inputNetcdfFile>" + wind + "</inputNetcdfFile>",
                "<outputDiagnosticFile>" + root.resolve("work/diag.xml") + "</outputDiagnosticFile>",
                "</Run>"));
    }

    /**
     * Two times six hours apart, latitudes south to north, three longitudes; U = 10 * t + cell,
     * V = -U.
     */
    private static void writeWindFile(Path file) throws Exception {
        NetcdfFileWriter writer = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, file.toString());
        Dimension time = writer.addDimension(null, "time", 2);
        Dimension lat = writer.addDimension(null, "lat", 2);
        Dimension lon = writer.addDimension(null, "lon", 3);
        Variable timeVar = writer.addVariable(null, "time", DataType.DOUBLE, List.of(time));
        timeVar.addAttribute(new ucar.nc2.Attribute("units", "hours since 2020-01-01 00:00:00"));
        Variable latVar = writer.addVariable(null, "lat", DataType.DOUBLE, List.of(lat));
        latVar.addAttribute(new ucar.nc2.Attribute("units", "degrees_north"));
        Variable lonVar = writer.addVariable(null, "lon", DataType.DOUBLE, List.of(lon));
        lonVar.addAttribute(new ucar.nc2.Attribute("units", "degrees_east"));
        Variable u = writer.addVariable(null, "U10", DataType.FLOAT, List.of(time, lat, lon));
        u.addAttribute(new ucar.nc2.Attribute("units", "m/s"));
        Variable v = writer.addVariable(null, "V10", DataType.FLOAT, List.of(time, lat, lon));
        v.addAttribute(new ucar.nc2.Attribute("units", "m/s"));
        writer.create();
        writer.write(timeVar, ArrayDouble.factory(new double[]{0, 6}));
        writer.write(latVar, ArrayDouble.factory(new double[]{50, 51}));
        writer.write(lonVar, ArrayDouble.factory(new double[]{3, 4, 5}));
        ArrayFloat.D3 uValues = new ArrayFloat.D3(2, 2, 3);
        ArrayFloat.D3 vValues = new ArrayFloat.D3(2, 2, 3);
        for (int t = 0; t < 2; t++) {
            for (int y = 0; y < 2; y++) {
                for (int x = 0; x < 3; x++) {
                    uValues.set(t, y, x, 10 * t + 3 * y + x);
                    vValues.set(t, y, x, -(10 * t + 3 * y + x));
                }
            }
        }
        writer.write(u, uValues);
        writer.write(v, vValues);
        writer.close();
    }

    private String[] args() {
        return new String[]{root.resolve("work").toString(), "run.xml"};
    }

    @Test
    void writesTheModelInputFilesAndTheWindFile() throws Exception {
        PreWWIIIAdapter.main(args());

        for (String template : TEMPLATES) {
            // two days: the period holds three daily times
            assertEquals(List.of("$ " + template, "   20200101 000000  20200103 000000  3"),
                    Files.readAllLines(root.resolve("work/" + template)));
        }
        List<String> wind = Files.readAllLines(root.resolve("work/ww3.wnd"));
        assertEquals(10, wind.size());
        assertEquals("20200101 000000", wind.get(0));
        // the north row (latitude 51) first
        assertEquals("  3.00000e+00   4.00000e+00   5.00000e+00 ", wind.get(1));
        assertEquals("  0.00000e+00   1.00000e+00   2.00000e+00 ", wind.get(2));
        assertEquals(" -3.00000e+00  -4.00000e+00  -5.00000e+00 ", wind.get(3));
        assertEquals("20200101 060000", wind.get(5));
        assertEquals("  1.30000e+01   1.40000e+01   1.50000e+01 ", wind.get(6));
        assertEquals(" -1.00000e+01  -1.10000e+01  -1.20000e+01 ", wind.get(9));
    }

    @Test
    void missingRunFileOrWindFileEndsInAnError() throws Exception {
        Files.delete(root.resolve("input/wind.nc"));
        RuntimeException e = assertThrows(RuntimeException.class, () -> PreWWIIIAdapter.main(args()));
        assertTrue(e.getMessage().contains("wind.nc"), e.getMessage());

        Files.delete(root.resolve("input/run.xml"));
        assertThrows(RuntimeException.class, () -> PreWWIIIAdapter.main(args()));
    }
}
