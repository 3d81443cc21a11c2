/*
 * Runs the DODO pre- and post-adapters through their main methods on a module directory laid out
 * fresh for each test from the /adapters/dodo resources. The pre-adapter turns the PI import files
 * into the model's csv and ini files in work. The post tests run the pre-adapter first, then place
 * model output csv files, a log and an exported state file, and run the post-adapter. The
 * post-adapter writes PI forecast series, a state descriptor and diagnostics into export. Both
 * adapters get the same two arguments: the root directory and config.xml within it.
 */
package nl.ixvodex.fews.nffs.adapter.dodo;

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
 * The DODO adapters from their mains: PI input to the model's ini and csv files (pre), the model's
 * csv output to PI series and the state descriptor (post).
 */
class DodoModuleAdaptersTest {
    @TempDir
    Path root;

    /**
     * Module directory under root, set again before each test.
     */
    private Path module;

    @BeforeEach
    void layOut() throws Exception {
        module = root.resolve("dodo");
        // Creates the config, import, export and work directories under dodo, where the adapters
        // read and write.
        for (String dir : new String[]{"config", "import", "export", "work"}) Files.createDirectories(module.resolve(dir));
        Path source = Paths.get(getClass().getResource("/adapters/dodo").toURI());
        // config.xml sits in root, matching the second argument passed to both mains.
        Files.copy(source.resolve("config.xml"), root.resolve("config.xml"));
        Files.copy(source.resolve("params.ini"), module.resolve("config/params.ini"));
        for (String f : new String[]{"hindcast.xml", "inflow_fc.xml", "inflow_hc.xml", "state.ini"}) Files.copy(source.resolve(f), module.resolve("import/" + f));
        // the state locations are used as given, so they are written absolute
        Files.writeString(module.resolve("import/state.xml"), "<State xmlns=\"http://www.ixvodex.nl/fews/PI\" version=\"1.2\"><stateId>warm</stateId>"
                + "<dateTime date=\"2020-01-01\" time=\"00:00:00\"/><stateLoc type=\"file\"><readLocation>" + module.resolve("import/state.ini")
                + "</readLocation><writeLocation>" + module.resolve("export/state_out.ini") + "</writeLocation></stateLoc></State>");
    }

    private String[] args() {
        return new String[]{root.toString(), "config.xml"};
    }

    @Test
    void preAdapterWritesTheModelFiles() throws Exception {
        PreDodoModuleAdapter.main(args());

        // Carriage returns are removed so the check holds with either line ending.
        assertEquals("# Q,\n10.0\n11.0\n12.0\n", Files.readString(module.resolve("work/hindcast.csv")).replace("\r", ""));
        assertEquals("# QI,\n4.0\n5.0\n6.0\n", Files.readString(module.resolve("work/t1_fc.csv")).replace("\r", ""));
        String data = Files.readString(module.resolve("work/data.ini"));
        // The ini is searched for single keys and sections rather than compared as a whole.
        assertTrue(data.contains("backhours=3") && data.contains("time_0=1577844000000") && data.contains("[Inflow_1]") && data.contains("type=tributary"), data);
        assertTrue(Files.readString(module.resolve("work/reach.ini")).contains("Name=R1"));
    }

    @Test
    void postAdapterWritesPiAndTheStateDescriptor() throws Exception {
        // The post-adapter works on files the pre-adapter leaves, so the pre-adapter runs first.
        PreDodoModuleAdapter.main(args());
        Path source = Paths.get(getClass().getResource("/adapters/dodo").toURI());
        Files.copy(source.resolve("out_hc.csv"), module.resolve("work/out_hc.csv"));
        Files.copy(source.resolve("out_fc.csv"), module.resolve("work/out_fc.csv"));
        Files.writeString(module.resolve("work/dodo.log"), "INFO\tdodo ran\n");
        // Puts a file at the writeLocation that import/state.xml names.
        Files.copy(source.resolve("state.ini"), module.resolve("export/state_out.ini"));

        PostDodoModuleAdapter.main(args());

        String forecast = Files.readString(module.resolve("export/output_forecast.xml"));
        assertTrue(forecast.contains("<parameterId>QS</parameterId>") && forecast.contains("time=\"02:00:00\" value=\"30.0\""), forecast);
        // The state descriptor's time is 03:00 on the input state's day, not the input state's
        // 00:00.
        assertTrue(Files.readString(module.resolve("export/state.xml")).contains("<dateTime date=\"2020-01-01\" time=\"03:00:00\"/>"));
        // The text of dodo.log must end up in diag.xml.
        assertTrue(Files.readString(module.resolve("export/diag.xml")).contains("dodo ran"));
    }

    @Test
    void postAdapterTurnsTheMissingValueInAnyTextFormIntoNaN() throws Exception {
        PreDodoModuleAdapter.main(args());
        Path source = Paths.get(getClass().getResource("/adapters/dodo").toURI());
        Files.copy(source.resolve("out_hc.csv"), module.resolve("work/out_hc.csv"));
        // Worked example: the second row's QS value -9999.9990 is the missing value written with
        // an extra trailing zero, and it must still come out as NaN.
        Files.writeString(module.resolve("work/out_fc.csv"), "# QS,QU,FS,\n30.0,30.5,2.0\n-9999.9990,31.5,2.1\n32.0,32.5,2.2\n");
        Files.writeString(module.resolve("work/dodo.log"), "INFO\tdodo ran\n");
        Files.copy(source.resolve("state.ini"), module.resolve("export/state_out.ini"));

        PostDodoModuleAdapter.main(args());

        String forecast = Files.readString(module.resolve("export/output_forecast.xml"));
        assertTrue(!forecast.contains("-9999.999") && forecast.contains("value=\"NaN\""), forecast);
    }

    @Test
    void errorPaths() throws Exception {
        // One argument instead of two is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> PreDodoModuleAdapter.main(new String[]{root.toString()}));
        Files.delete(module.resolve("import/hindcast.xml"));
        // With the hindcast input gone, the pre-adapter fails and writes its reason into
        // export/diag.xml; the message is matched as the adapter writes it.
        assertThrows(Exception.class, () -> PreDodoModuleAdapter.main(args()));
        assertTrue(Files.readString(module.resolve("export/diag.xml")).contains("Time series hindcast file does not exit"));
        // The post-adapter then fails as well, and diag.xml must afterwards hold an entry with
        // level 1.
        assertThrows(Exception.class, () -> PostDodoModuleAdapter.main(args()));
        assertTrue(Files.readString(module.resolve("export/diag.xml")).contains("level=\"1\""));
    }
}
