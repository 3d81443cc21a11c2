/*
 * Runs the WAVEWATCH III pre-adapter on a work folder that sits next to input and model folders in
 * a temporary directory. Those folders hold a run file, five input templates and a small NetCDF
 * wind file. The adapter fills each template from the run file into an .inp file in work, and
 * writes the wind fields as the text file ww3.wnd. The tests check the filled templates, the row
 * order of the wind file and its number format under a decimal-comma locale. They also check the
 * failures for a grid without a time axis, an unclosed template tag and a missing template; the
 * last two show that the templates are written before the wind file.
 */
package nl.ixvodex.fews.adapter.wavewatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

class PreWWIIIAdapterTest {
    @TempDir
    Path dir;

    @BeforeEach
    void setUp() throws Exception {
        // Each resource keeps its subfolder in the target, so the input and model folders are
        // created before copying.
        for (String name : new String[]{"input/run.xml", "model/ww3_shel.inp.template", "model/ww3_outp_nww3_sp2.inp.template",
                "model/ww3_outp_nww3.inp.template", "model/ww3_outp_csm.inp.template", "model/gx_outf.inp.template"}) {
            Files.createDirectories(dir.resolve(name).getParent());
            Files.copy(getClass().getResourceAsStream("/adapters/wavewatch/" + name), dir.resolve(name));
        }
        // work is the folder passed to main; input/wind.nc is written after the copied resources.
        Files.createDirectories(dir.resolve("work"));
        writeWind(dir.resolve("input/wind.nc"));
    }

    /** Two hourly wind fields on a 2 x 3 latitude/longitude grid, stored south first. */
    private static void writeWind(Path file) throws Exception {
        // All dimensions, variables and attributes have to be defined before create switches the
        // writer to data mode; the writes only work after that.
        NetcdfFileWriter writer = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, file.toString());
        Dimension time = writer.addDimension(null, "time", 2);
        Dimension lat = writer.addDimension(null, "lat", 2);
        Dimension lon = writer.addDimension(null, "lon", 3);
        Variable timeVar = writer.addVariable(null, "time", DataType.DOUBLE, List.of(time));
        writer.addVariableAttribute(timeVar, new Attribute("units", "hours since 2020-01-01 00:00:00"));
        Variable latVar = writer.addVariable(null, "lat", DataType.FLOAT, List.of(lat));
        writer.addVariableAttribute(latVar, new Attribute("units", "degrees_north"));
        Variable lonVar = writer.addVariable(null, "lon", DataType.FLOAT, List.of(lon));
        writer.addVariableAttribute(lonVar, new Attribute("units", "degrees_east"));
        List<Variable> winds = new ArrayList<>();
        for (String name : new String[]{"U10", "V10"}) {
            // With dimensions time, lat, lon, the last index is longitude, so each run of three
            // values is one latitude row.
            Variable wind = writer.addVariable(null, name, DataType.FLOAT, List.of(time, lat, lon));
            writer.addVariableAttribute(wind, new Attribute("units", "m/s"));
            winds.add(wind);
        }
        writer.create();
        writer.write(timeVar, Array.factory(new double[]{0, 1}));
        writer.write(latVar, Array.factory(new float[]{52, 53}));
        writer.write(lonVar, Array.factory(new float[]{4, 5, 6}));
        // The values fill (time, lat, lon) in row-major order: the first six are time 0, with lat
        // 52 as 1, 2, 3 and lat 53 as 4, 5, 6, and the last six are time 1. V10 holds the same
        // numbers negated.
        writer.write(winds.get(0), Array.factory(DataType.FLOAT, new int[]{2, 2, 3}, new float[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}));
        writer.write(winds.get(1), Array.factory(DataType.FLOAT, new int[]{2, 2, 3}, new float[]{-1, -2, -3, -4, -5, -6, -7, -8, -9, -10, -11, -12}));
        writer.close();
    }

    @Test
    void preAdapterWritesInputFilesAndWindFile() throws Exception {
        PreWWIIIAdapter.main(new String[]{dir.resolve("work").toString(), "run.xml"});

        assertEquals(List.of("$ WAVEWATCH III shell input", "   20200101 000000", "   20200102 000000", "   2 steps"),
                Files.readAllLines(dir.resolve("work/ww3_shel.inp")));
        assertEquals(List.of("   20200101 000000  3600  2"), Files.readAllLines(dir.resolve("work/gx_outf.inp")));
        List<String> wind = Files.readAllLines(dir.resolve("work/ww3.wnd"));
        // Two time steps of five lines each: a time line, then the two latitude rows of U10 and
        // the two of V10.
        assertEquals(10, wind.size(), String.join("\n", wind));
        assertEquals("20200101 000000", wind.get(0));
        // The first data row is 4, 5, 6, the lat 53 row, so the adapter writes the northern row
        // first even though the file stores the southern one first.
        assertEquals(String.format("%13.5e %13.5e %13.5e ", 4f, 5f, 6f), wind.get(1));
        assertEquals(String.format("%13.5e %13.5e %13.5e ", 1f, 2f, 3f), wind.get(2));
        // The V10 rows follow both U10 rows, again north first.
        assertEquals(String.format("%13.5e %13.5e %13.5e ", -4f, -5f, -6f), wind.get(3));
        assertEquals("20200101 010000", wind.get(5));
        assertEquals(String.format("%13.5e %13.5e %13.5e ", 10f, 11f, 12f), wind.get(6));
    }

    @Test
    void windValuesKeepDecimalPointsOnADecimalCommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // Under a German default locale %e would print a decimal comma, and the expected row
        // checks that the adapter still writes points. The finally block restores the default so
        // that later tests run under the original locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            PreWWIIIAdapter.main(new String[]{dir.resolve("work").toString(), "run.xml"});
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("  4.00000e+00   5.00000e+00   6.00000e+00 ", Files.readAllLines(dir.resolve("work/ww3.wnd")).get(1));
    }

    @Test
    void gridWithoutTimeAxisFails() throws Exception {
        NetcdfFileWriter writer = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, dir.resolve("input/wind.nc").toString());
        Dimension lat = writer.addDimension(null, "lat", 2);
        Dimension lon = writer.addDimension(null, "lon", 2);
        Variable latVar = writer.addVariable(null, "lat", DataType.FLOAT, List.of(lat));
        writer.addVariableAttribute(latVar, new Attribute("units", "degrees_north"));
        Variable lonVar = writer.addVariable(null, "lon", DataType.FLOAT, List.of(lon));
        writer.addVariableAttribute(lonVar, new Attribute("units", "degrees_east"));
        // U10 here spans only lat and lon, which the adapter reports as a grid with no time axis.
        Variable wind = writer.addVariable(null, "U10", DataType.FLOAT, List.of(lat, lon));
        writer.create();
        writer.write(latVar, Array.factory(new float[]{52, 53}));
        writer.write(lonVar, Array.factory(new float[]{4, 5}));
        writer.write(wind, Array.factory(DataType.FLOAT, new int[]{2, 2}, new float[]{1, 2, 3, 4}));
        writer.close();

        RuntimeException e = assertThrows(RuntimeException.class, () -> PreWWIIIAdapter.main(new String[]{dir.resolve("work").toString(), "run.xml"}));
        assertTrue(e.getMessage().endsWith("grid U10 has no time axis"), e.getMessage());
    }

    @Test
    void unclosedTagInATemplateFailsNamingTheLine() throws Exception {
        // The tag opens with % but has no closing %, so the error message is followed by the whole
        // offending line.
        Files.writeString(dir.resolve("model/gx_outf.inp.template"), "   %STARTTIME  3600  2\n");

        RuntimeException e = assertThrows(RuntimeException.class, () -> PreWWIIIAdapter.main(new String[]{dir.resolve("work").toString(), "run.xml"}));
        assertEquals("closing % is missing\n   %STARTTIME  3600  2", e.getMessage());
        // The template failure ends the run before ww3.wnd is written.
        assertTrue(!Files.exists(dir.resolve("work/ww3.wnd")));
    }

    @Test
    void missingTemplateFails() throws Exception {
        Files.delete(dir.resolve("model/gx_outf.inp.template"));

        assertThrows(RuntimeException.class, () -> PreWWIIIAdapter.main(new String[]{dir.resolve("work").toString(), "run.xml"}));
        // ww3_shel.inp is already on disk when the missing gx_outf template is found, so the
        // templates are filled one after another and earlier outputs stay in place.
        assertTrue(Files.exists(dir.resolve("work/ww3_shel.inp")));
        assertTrue(!Files.exists(dir.resolve("work/ww3.wnd")));
    }
}
