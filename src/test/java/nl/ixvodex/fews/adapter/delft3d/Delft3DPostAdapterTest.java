/*
 * Runs Delft3DPostAdapter.main on temporary model directories built for each test from resource
 * templates, with their @DIR@ placeholder replaced by the directory path. The wave test passes a
 * netCDF run file made by writeRunFile, so the module, run identifiers and period come from that
 * file. The flow tests pass an XML configuration instead. Each run is judged by the files it
 * leaves: netCDF spectra or PI series and ASCII maps, the restart copy and import state file in
 * stateOutput, and the diagnostics file. The last test calls OdsStoreTimeSeriesParser directly.
 */
package nl.ixvodex.fews.adapter.delft3d;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import ucar.ma2.ArrayChar;
import ucar.ma2.DataType;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.Variable;

class Delft3DPostAdapterTest {
    @TempDir
    Path dir;

    private void copy(String resource, Path target) throws Exception {
        // The template is read as UTF-8 and written back with Files.writeString, which also uses
        // UTF-8.
        String text = new String(getClass().getResourceAsStream("/adapters/delft3d/post/" + resource).readAllBytes(), "UTF-8");
        Files.writeString(target, text.replace("@DIR@", dir.toString()));
    }

    /**
     * A netcdf run file with the times in minutes since 1970 and the properties as attributes.
     */
    private void writeRunFile(Path file, double startMinutes, double endMinutes, String... properties) throws Exception {
        NetcdfFileWriteable runFile = NetcdfFileWriteable.createNew(file.toString(), false);
        // A length of 4 fits the directory name "work" exactly; a longer name would need a larger
        // dimension.
        Dimension length = runFile.addDimension("work_dir_length", 4);
        // Both times are scalar doubles in minutes since 1970 UTC. For example, 26297280 minutes ×
        // 60000 gives 1577836800000 ms, and end minus start is 120 minutes.
        for (String name : new String[]{"start_time", "end_time"}) {
            runFile.addVariable(name, DataType.DOUBLE, new Dimension[0]);
            runFile.addVariableAttribute(name, "units", "minutes since 1970-01-01 00:00:00.0 +0000");
        }
        runFile.addVariable("work_dir", DataType.CHAR, new Dimension[]{length});
        // properties is a scalar int that only carries attributes. The varargs are read as name
        // and value pairs, so an odd count throws ArrayIndexOutOfBoundsException on the last name.
        runFile.addVariable("properties", DataType.INT, new Dimension[0]);
        for (int i = 0; i < properties.length; i += 2) runFile.addVariableAttribute("properties", properties[i], properties[i + 1]);
        // create() ends define mode; the variables can only be written after it.
        runFile.create();
        runFile.write("start_time", ucar.ma2.Array.factory(DataType.DOUBLE, new int[0], new double[]{startMinutes}));
        runFile.write("end_time", ucar.ma2.Array.factory(DataType.DOUBLE, new int[0], new double[]{endMinutes}));
        ArrayChar workDir = new ArrayChar.D1(4);
        workDir.setString("work");
        runFile.write("work_dir", workDir);
        runFile.close();
    }

    @Test
    void waveRunFileTurnsSwanSpectraIntoNetcdfAndWritesTheOutputState() throws Exception {
        for (String name : new String[]{"input", "output", "work", "template", "stateInput", "stateOutput"})
            Files.createDirectories(dir.resolve(name));
        copy("wave.sp2", dir.resolve("work/wave.sp2"));
        copy("export_states.xml", dir.resolve("stateInput/export_states.xml"));
        Files.writeString(dir.resolve("work/run.hot"), "hot start\n");
        // 2020-01-01 00:00 to 02:00 GMT
        writeRunFile(dir.resolve("run.nc"), 26297280, 26297400, "module", "WAVE", "run_id", "run", "template_directory", "template", "state_file_id", "run");

        // without the native netCDF library: netcdf3 output only
        System.setProperty("ignoreNetcdfLibs", "true");
        Delft3DPostAdapter.main(new String[]{dir.toString(), "run.nc"});

        // try-with-resources closes the netCDF file before the state and diagnostics checks.
        try (NetcdfFile netcdf = NetcdfFile.open(dir.resolve("work/wave_spectra_output.nc").toString())) {
            // Two spectrum times 60 minutes apart, in the same minutes since 1970 as the run file.
            assertArrayEquals(new double[]{26297280, 26297340}, (double[]) netcdf.findVariable("time").read().copyTo1DJavaArray());
            assertArrayEquals(new double[]{52.1, 52.2}, (double[]) netcdf.findVariable("lat").read().copyTo1DJavaArray(), 1e-6);
            assertArrayEquals(new double[]{4.2, 4.3}, (double[]) netcdf.findVariable("lon").read().copyTo1DJavaArray(), 1e-6);
            assertArrayEquals(new float[]{0.05f, 0.1f, 0.2f}, (float[]) netcdf.findVariable("frequency").read().copyTo1DJavaArray());
            assertArrayEquals(new float[]{0, 90, 180, 270}, (float[]) netcdf.findVariable("direction").read().copyTo1DJavaArray());
            Variable spectra = netcdf.findVariable("VaDens");
            // With frequency the fastest dimension, the flat value array holds 2 × 2 × 4 × 3 = 48
            // values, and the value at (t, s, d, f) sits at index ((t · 2 + s) · 4 + d) · 3 + f.
            assertEquals("time stations direction frequency", spectra.getDimensionsString());
            assertEquals("m2/Hz/degr", spectra.getUnitsString());
            // The fill value is read from the variable's attribute, so missing entries are
            // compared with whatever value the writer chose.
            float fill = spectra.findAttribute("_FillValue").getNumericValue().floatValue();
            // Indices 0–11 are time 0 at location 0, 12–23 time 0 at location 1, 24–35 time 1 at
            // location 0, and 36–47 time 1 at location 1.
            float[] values = (float[]) spectra.read().copyTo1DJavaArray();
            // time 0, first location: factor 0.5, directions vary fastest in the file per frequency
            assertArrayEquals(new float[]{0.5f, 2.5f, 4.5f, 1f, 3f, 5f, 1.5f, 3.5f, 5.5f, 2f, 4f, 6f}, java.util.Arrays.copyOfRange(values, 0, 12));
            // time 0, second location NODATA; time 1, first location ZERO
            for (int i = 12; i < 24; i++) assertEquals(fill, values[i]);
            for (int i = 24; i < 36; i++) assertEquals(0f, values[i]);
            // time 1, second location: the exception value -99 is missing
            assertArrayEquals(new float[]{fill, 4f, 8f, 1f, 5f, 9f}, java.util.Arrays.copyOfRange(values, 36, 42));
        }

        // The import state file names the state hot, stamps it with the run end time and points to
        // the copied restart file.
        String state = Files.readString(dir.resolve("stateOutput/import_states.xml"));
        assertTrue(state.contains("<stateId>hot</stateId>"), state);
        assertTrue(state.contains("date=\"2020-01-01\" time=\"02:00:00\""), state);
        assertTrue(state.contains(dir.resolve("stateOutput/run.res").toString()), state);
        // run.res is a copy of the work/run.hot content.
        assertEquals("hot start\n", Files.readString(dir.resolve("stateOutput/run.res")));
        // The adapter creates the diagnostics directory and writes its completion message, naming
        // the module, there.
        assertTrue(Files.readString(dir.resolve("diagnostics/delft3dpostadapter.xml")).contains("Completed Delft3D Adapter Postprocessor run for module WAVE"));
    }

    @Test
    void flowResultsBecomePiTimeSeriesAndMapsAndTheOutputState() throws Exception {
        for (String name : new String[]{"work", "model", "output", "stateInput", "stateOutput"})
            Files.createDirectories(dir.resolve(name));
        copy("flow-post.xml", dir.resolve("flow-post.xml"));
        copy("export_states.xml", dir.resolve("stateInput/export_states.xml"));
        copy("tri-diag.run", dir.resolve("work/tri-diag.run"));
        copy("trih-run.dat", dir.resolve("work/trih-run.dat"));
        copy("trim-run.dat", dir.resolve("work/trim-run.dat"));
        Files.writeString(dir.resolve("work/tri-rst.run.000"), "restart\n");
        // 2020-01-01 02:00 GMT
        Files.writeString(dir.resolve("stateOutput/endperiod.txt"), "1577844000000");

        Delft3DPostAdapter.main(new String[]{dir.toString(), "flow-post.xml"});

        // Each series goes to its own file, named after the parameter and then the location.
        String series = Files.readString(dir.resolve("output/H.sim-L1.xml"));
        assertTrue(series.contains("<locationId>L1</locationId>") && series.contains("<parameterId>H.sim</parameterId>"), series);
        assertTrue(series.contains("<event date=\"2020-01-01\" time=\"00:00:00\" value=\"1.5\""), series);
        assertTrue(series.contains("<event date=\"2020-01-01\" time=\"02:00:00\" value=\"2.25\""), series);
        // the missing value at 01:00 is left out
        assertEquals(2, series.split("<event ").length - 1, series);

        String maps = Files.readString(dir.resolve("output/H.map.xml"));
        // The map index file refers to the grids through a ???? pattern that matches the numbered
        // ASCII files below.
        assertTrue(maps.contains("<locationId>grid</locationId>") && maps.contains("H.map????.asc"), maps);
        assertTrue(Files.readString(dir.resolve("output/H.map0000.asc")).contains("0.1 0.2 0.3"), "first map");
        // A missing value in the second map is written as -999.
        assertTrue(Files.readString(dir.resolve("output/H.map0001.asc")).contains("1.1 1.2 -999"), "second map");

        // run.res is a copy of the restart file tri-rst.run.000 from work.
        assertEquals("restart\n", Files.readString(dir.resolve("stateOutput/run.res")));
        assertTrue(Files.readString(dir.resolve("stateOutput/import_states.xml")).contains("date=\"2020-01-01\" time=\"02:00:00\""));
        String diagnostics = Files.readString(dir.resolve("diagnostics/delft3dpostadapter.xml"));
        // The warning line from tri-diag.run is passed on into the diagnostics.
        assertTrue(diagnostics.contains("*** WARNING : Dry Check Cell 006929 of Proces Delf3D-FLOW"), diagnostics);
        assertTrue(diagnostics.contains("Completed Delft3D Adapter Postprocessor run for module FLOW"), diagnostics);
    }

    @Test
    void missingFlowResultFileEndsInTheAdaptersErrorAndReturnCode() throws Exception {
        for (String name : new String[]{"work", "model", "output", "stateInput", "stateOutput"})
            Files.createDirectories(dir.resolve(name));
        copy("flow-post.xml", dir.resolve("flow-post.xml"));
        copy("export_states.xml", dir.resolve("stateInput/export_states.xml"));

        // The same layout without any result files in work.
        Exception e = assertThrows(Exception.class, () -> Delft3DPostAdapter.main(new String[]{dir.toString(), "flow-post.xml"}));
        // main reports the failure through its message with return code 1.
        assertEquals("Delft3DPostAdapter failed, returnCode = 1", e.getMessage());
        String diagnostics = Files.readString(dir.resolve("diagnostics/delft3dpostadapter.xml"));
        // The diagnostics name the IOException and the first result file that could not be read.
        assertTrue(diagnostics.contains("IOException occurred in the Delft3D Adapter Postprocessor") && diagnostics.contains("trih-run.dat"), diagnostics);
    }

    @Test
    void odsParserRefusesAMissingResultFile() {
        // A single header with a location, a parameter and qualifier 1.
        OdsStoreTimeSeriesParser parser = new OdsStoreTimeSeriesParser();
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setLocationId("Station 1");
        header.setParameterId("water level");
        header.setQualifierIds(new String[]{"1"});
        parser.setTimeSeriesHeaders(new DefaultTimeSeriesHeader[]{header});
        File missing = dir.resolve("trih-run.dat").toFile();
        // parse throws FileNotFoundException for the missing file instead of returning an empty
        // result.
        assertThrows(FileNotFoundException.class, () -> parser.parse(missing, new SimpleTimeSeriesContentHandler()));
    }
}
