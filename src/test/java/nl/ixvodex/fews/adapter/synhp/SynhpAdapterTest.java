/*
 * Runs the Synhp pre- and post-adapters through their main methods on a temporary run root laid
 * out like a module folder, then checks the files they leave behind. layOut builds a fresh root
 * for each test, so a test that overwrites or deletes a file there does not affect the others. The
 * pre-adapter reads import/input.xml and writes work/synhp.in. The post-adapter reads
 * work/synhp.out and work/synhp.log and writes export/output.xml and export/diag.xml. Both
 * adapters report failures in export/diag.xml as well as by throwing.
 */
package nl.ixvodex.fews.adapter.synhp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Synhp adapters from their mains: PI series to the Synhp input file (pre), the Synhp result
 * file to PI (post), with the module log carried into the diagnostics.
 */
class SynhpAdapterTest {
    @TempDir
    Path root;

    @BeforeEach
    void layOut() throws Exception {
        // The adapters read from import and write into work and export, so all three folders must
        // exist before any main runs.
        for (String dir : new String[]{"work", "import", "export"}) Files.createDirectories(root.resolve(dir));
        // Resolving the resource folder to a Path only works while the test resources lie on the
        // file system rather than inside a jar.
        Path source = Paths.get(getClass().getResource("/adapters/synhp").toURI());
        Files.copy(source.resolve("config.xml"), root.resolve("config.xml"));
        Files.copy(source.resolve("input.xml"), root.resolve("import/input.xml"));
        Files.copy(source.resolve("synhp.out"), root.resolve("work/synhp.out"));
        Files.copy(source.resolve("synhp.log"), root.resolve("work/synhp.log"));
    }

    private String[] args() {
        // Both adapters take the run root first and then the configuration file name, which is
        // resolved against that root.
        return new String[]{root.toString(), "config.xml"};
    }

    @Test
    void preAdapterWritesTheSynhpInputFile() throws Exception {
        PreSynhpAdapter.main(args());

        assertEquals(List.of("DATUM TAG=01 MONAT=01 JAHR=2020 RUN=2", "L1        *01.01.2020", "00 2", "01 2", "02 4", "/",
                "L2        *01.01.2020", "00 7", "01 -999.0", "02 9", "/"), Files.readAllLines(root.resolve("work/synhp.in")));
    }

    @Test
    void postAdapterWritesPiFromTheSynhpResult() throws Exception {
        PostSynhpAdapter.main(args());

        String pi = Files.readString(root.resolve("export/output.xml"));
        // Passing the whole PI text as the failure message shows what was written when a check
        // fails.
        assertTrue(pi.contains("<parameterId>QS</parameterId>") && pi.contains("<timeStep unit=\"second\" multiplier=\"10800\"/>"), pi);
        assertTrue(pi.contains("time=\"00:00:00\" value=\"12.5\"") && pi.contains("time=\"06:00:00\" value=\"14.0\""), pi);
        assertTrue(Files.readString(root.resolve("export/diag.xml")).contains("model ran"));
    }

    @Test
    void postAdapterKeepsTheLevelOfAModuleLogWarning() throws Exception {
        PostSynhpAdapter.main(args());

        // synhp.log holds "WARN<tab>small step"; level 2 is a warning in PI diagnostics
        assertTrue(Files.readString(root.resolve("export/diag.xml")).contains("<line level=\"2\" description=\"small step\"/>"));
    }

    @Test
    void unreadableImportFileIsReportedAsTheError() throws Exception {
        Files.writeString(root.resolve("import/input.xml"), "<TimeSeries>broken");
        assertThrows(Exception.class, () -> PreSynhpAdapter.main(args()));
        String diag = Files.readString(root.resolve("export/diag.xml"));
        // (?s) lets .* span the newlines of the XML, so the check finds a level 1 line whose
        // description mentions input.xml anywhere in the file.
        assertTrue(diag.matches("(?s).*<line level=\"1\" description=\"[^\"]*input.xml.*"), diag);
    }

    @Test
    void errorPaths() throws Exception {
        // A FATAL line in the module log makes the post-adapter throw, yet its text must still
        // reach the diagnostics file.
        Files.writeString(root.resolve("work/synhp.log"), "FATAL\tmodel crashed\n");
        assertThrows(Exception.class, () -> PostSynhpAdapter.main(args()));
        assertTrue(Files.readString(root.resolve("export/diag.xml")).contains("model crashed"));

        // The second check reads the same diag.xml after a pre-adapter run that fails because the
        // import file is gone.
        Files.delete(root.resolve("import/input.xml"));
        assertThrows(Exception.class, () -> PreSynhpAdapter.main(args()));
        assertTrue(Files.readString(root.resolve("export/diag.xml")).contains("Can not find import timeseries file"));
    }
}
