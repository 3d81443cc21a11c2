/*
 * Runs the MCRM pre adapter and then the post adapter on a module tree under a temporary root,
 * with the input files copied from the class path. The pre adapter turns the hindcast and forecast
 * PI files in import into csv and ini files in work. The post adapter reads the model's csv files
 * from work and the new state file from export, then writes the forecast PI series and a state
 * descriptor into export. When either adapter fails, it throws and reports the cause in
 * export/diag.xml.
 */
package nl.ixvodex.fews.nffs.adapter.mcrm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The MCRM adapters from their mains: PI hindcast and forecast input to the model's csv and ini
 * files (pre), the model's csv output to PI series and the state descriptor (post).
 */
class McrmModuleAdaptersTest {
    @TempDir
    Path root;

    private Path module;
    private Path source;

    @BeforeEach
    void layOut() throws Exception {
        module = root.resolve("mcrm");
        // Files.copy does not create missing parent directories, so all four directories must
        // exist before the resources are copied into them.
        for (String dir : new String[]{"config", "import", "export", "work"}) Files.createDirectories(module.resolve(dir));
        // The resource directory is turned into a file system path so that single files can be
        // copied out of it by name.
        source = Paths.get(getClass().getResource("/adapters/mcrm").toURI());
        Files.copy(source.resolve("config.xml"), root.resolve("config.xml"));
        Files.copy(source.resolve("params.ini"), module.resolve("config/params.ini"));
        Files.copy(source.resolve("hindcast.xml"), module.resolve("import/hindcast.xml"));
        Files.copy(source.resolve("forecast.xml"), module.resolve("import/forecast.xml"));
        Files.writeString(module.resolve("import/state.ini"), "[state]\nchannelstorage=1.0\n");
        // the state locations are used as given, so they are written absolute
        Files.writeString(module.resolve("import/state.xml"), "<State xmlns=\"http://www.ixvodex.nl/fews/PI\" version=\"1.2\"><stateId>warm</stateId>"
                + "<dateTime date=\"2020-01-01\" time=\"00:00:00\"/><stateLoc type=\"file\"><readLocation>" + module.resolve("import/state.ini")
                + "</readLocation><writeLocation>" + module.resolve("export/state_out.ini") + "</writeLocation></stateLoc></State>");
    }

    /**
     * Both mains get the same arguments: the root directory and the name of the configuration
     * file, which layOut copies into that root.
     */
    private String[] args() {
        return new String[]{root.toString(), "config.xml"};
    }

    @Test
    void preAndPostAdapter() throws Exception {
        PreMcrmModuleAdapter.main(args());

        // Carriage returns are removed so that the comparison holds whatever line separator the
        // adapter writes.
        assertEquals("# Q,P,T,E,\n10.0,1.0,5.0,0.1\n11.0,0.0,6.0,0.2\n12.0,2.0,7.0,0.3\n", Files.readString(module.resolve("work/hindcast.csv")).replace("\r", ""));
        assertTrue(Files.readString(module.resolve("work/forecast.csv")).startsWith("# P,T,E,"));
        assertTrue(Files.readString(module.resolve("work/catchment.ini")).contains("Name=C1"));
        // 1577844000000 is 7200000 ms after 2020-01-01 00:00 GMT (1577836800000), so time_0 is
        // 2020-01-01 02:00 GMT.
        assertTrue(Files.readString(module.resolve("work/data.ini")).contains("time_0=1577844000000"));

        // The post adapter reads out_hc.csv and out_fc.csv from work, so both must be there before
        // its main runs.
        Files.copy(source.resolve("out_hc.csv"), module.resolve("work/out_hc.csv"));
        Files.copy(source.resolve("out_fc.csv"), module.resolve("work/out_fc.csv"));
        // The post adapter takes the new state from the descriptor's write location, which is
        // written here with a storage value that differs from the input state.
        Files.writeString(module.resolve("export/state_out.ini"), "[state]\nchannelstorage=2.0\n");
        PostMcrmModuleAdapter.main(args());

        String forecast = Files.readString(module.resolve("export/output_forecast.xml"));
        assertTrue(forecast.contains("<parameterId>QS</parameterId>") && forecast.contains("time=\"02:00:00\" value=\"30.0\""), forecast);
        assertTrue(Files.readString(module.resolve("export/state.xml")).contains("<dateTime date=\"2020-01-01\" time=\"03:00:00\"/>"));
    }

    @Test
    void errorPaths() throws Exception {
        // With forecast.xml gone, the pre adapter must fail and name that file in its diagnostics.
        Files.delete(module.resolve("import/forecast.xml"));
        assertThrows(Exception.class, () -> PreMcrmModuleAdapter.main(args()));
        assertTrue(Files.readString(module.resolve("export/diag.xml")).contains("forecast.xml"));

        // The pre adapter is run once more with the forecast restored, so that the post adapter
        // reaches the reading of the model output.
        Files.copy(source.resolve("forecast.xml"), module.resolve("import/forecast.xml"));
        PreMcrmModuleAdapter.main(args());
        // A hindcast output with only one column must be refused, with a message that asks for six
        // columns.
        Files.writeString(module.resolve("work/out_hc.csv"), "# QS,\n20.0\n");
        assertThrows(Exception.class, () -> PostMcrmModuleAdapter.main(args()));
        assertTrue(Files.readString(module.resolve("export/diag.xml")).contains("6 columns required"));
    }
}
