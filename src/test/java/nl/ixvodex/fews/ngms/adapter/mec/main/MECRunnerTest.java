package nl.ixvodex.fews.ngms.adapter.mec.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import nl.ixvodex.fews.system.plugin.generaladapter.ModuleAdapterRunnable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the module execution controller on a configuration whose module is a Java class and whose
 * diagnostics module is an executable.
 */
class MECRunnerTest {

    @TempDir
    Path root;

    /** The module the configuration names: it writes its arguments into the work directory. */
    public static final class TestModule implements ModuleAdapterRunnable {
        @Override
        public int run(String[] args) {
            try {
                Path workDir = Path.of(args[0]);
                Files.writeString(workDir.resolve("module.txt"), args[1]);
                Files.writeString(workDir.resolve("diagnostics.xml"),
                        "<Diag><line level=\"3\" description=\"time step 1 done\"/></Diag>");
                Files.writeString(workDir.resolve("output.xml"),
                        "<TimeSeries><series><header><type>instantaneous</type><parameterId>H</parameterId></header>"
                        + "<event date=\"2020-01-01\" time=\"00:00:00\" value=\"20\"/></series>"
                        + "<series><header><type>instantaneous</type><parameterId>Q</parameterId></header>"
                        + "<event date=\"2020-01-01\" time=\"00:00:00\" value=\"60\"/></series></TimeSeries>");
            } catch (IOException e) {
                return FAIL;
            }
            return SUCCESS;
        }
    }

    private File config() throws IOException {
        Path config = root.resolve("mec-run.xml");
        Files.copy(Path.of("src/test/resources/mec/mec-run.xml"), config);
        return config.toFile();
    }

    /**
     * The run of main on the configuration with task42 (its diagnostics wait takes over half a minute): the MEC's log at
     * debug level, then what the module and the diagnostics module wrote (null: not written). Made once for the methods
     * below, which read the same run.
     */
    private static String[] mainRun;

    private String[] mainRun() throws Exception {
        if (mainRun == null) {
            // the MEC's messages reach its log4j logger at debug level
            StringWriter out = new StringWriter();
            Logger log = Logger.getLogger(MECRunner.class);
            WriterAppender appender = new WriterAppender(new SimpleLayout(), out);
            log.addAppender(appender);
            log.setLevel(Level.DEBUG);
            try {
                MECRunner.main(new String[] {config().getPath(), "task42", root.toString()});
            } finally {
                log.removeAppender(appender);
            }
            String[] run = {out.toString(), null, null};
            String[] files = {"module.txt", "diagnostics-module.txt"};
            for (int i = 0; i < files.length; i++) if (Files.exists(root.resolve(files[i]))) run[i + 1] = Files.readString(root.resolve(files[i]));
            mainRun = run;
        }
        return mainRun;
    }

    @Test
    void mainRunsModuleWithWorkDirAndTaskId() throws Exception {
        String[] run = mainRun();

        assertEquals("task42", run[1]);
        // The diagnostics module, an executable, runs once more after the module has finished.
        assertEquals("task42", run[2]);
    }

    @Test
    void finalScanReportsTheOnlyTimeStepLine() throws Exception {
        String out = mainRun()[0];
        assertTrue(out.contains("Last time step completed: time step 1 done"), out);
    }

    @Test
    void laterSeriesWithSameDatesAreCheckedAgainstThresholds() throws Exception {
        String out = mainRun()[0];
        assertTrue(out.contains("Soft upper threshold (50.0) crossed.  timeseries name: levels, parameterId: Q"), out);
    }

    @Test
    void startUpErrorsReturnOne() throws Exception {
        assertEquals(1, new MECRunner().run(new String[] {"a", "b"}));
        assertEquals(1, new MECRunner().run(new String[] {root.resolve("missing.xml").toString(), "t", root.toString()}));
        // A name without extension is searched for in versioned files; there are none.
        assertEquals(1, new MECRunner().run(new String[] {root.resolve("mecRun").toString(), "t", root.toString()}));
        assertThrows(Exception.class, () -> MECRunner.main(new String[0]));
    }

    @Test
    void unreadableConfigurationReturnsOne() throws Exception {
        Path config = root.resolve("broken.xml");
        Files.copy(Path.of("src/test/resources/mec/mec-run-broken.xml"), config);

        assertEquals(1, new MECRunner().run(new String[] {config.toString(), "t", root.toString()}));
    }

    @Test
    void searchTakesHighestVersion() throws Exception {
        Files.writeString(root.resolve("mecRun 1.5 default.xml"), "");
        Files.writeString(root.resolve("mecRun 12.0 default.xml"), "");
        Files.writeString(root.resolve("mecRun 2.0 x y.xml"), "");
        Files.writeString(root.resolve("mecRun x default.xml"), "");
        ConfigFileUtils utils = new ConfigFileUtils();
        String name = root.resolve("mecRun").toString();

        assertEquals(true, utils.requiresSearch(name));
        assertEquals(false, utils.requiresSearch(name + ".xml"));
        assertEquals("mecRun 12.0 default.xml", utils.getLatestVersion(name).getName());
        assertThrows(Exception.class, () -> utils.getLatestVersion(root.resolve("other").toString()));
    }
}
