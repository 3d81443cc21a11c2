/*
 * Runs the Ribasim pre-adapter's main on a temporary root laid out from resources. It checks that
 * the PI inflow series becomes a .tms table and that the run parameter file gets the run period.
 * It also checks that a missing input ends in the adapter's error, with the reason in its log.
 */
package nl.ixvodex.fews.adapter.ribasim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreRibasimAdapterTest {
    @TempDir
    Path root;

    @BeforeEach
    void setUp() throws Exception {
        // The names keep their subfolder, so each parent folder is created before the copy.
        for (String name : new String[]{"ribasim.xml", "input/inflow.xml", "input/run.par"}) {
            Path target = root.resolve(name);
            Files.createDirectories(target.getParent());
            try (InputStream in = getClass().getResourceAsStream("/adapters/ribasim/" + name)) {
                Files.copy(in, target);
            }
        }
        Files.createDirectories(root.resolve("work"));
        Files.createDirectories(root.resolve("output"));
    }

    @Test
    void writesTmsAndParFiles() throws Exception {
        // Both outputs are written into the input folder, beside the files they come from.
        PreRibasimAdapter.main(new String[]{root.toString(), "ribasim.xml"});

        List<String> tms = Files.readAllLines(root.resolve("input/inflow.tms"));
        assertTrue(tms.contains("'St--Paul-s'"), tms.toString());
        // A day row holds year, month and day, then the value with three decimals.
        assertEquals("2020   3   1     1.500", tms.get(tms.size() - 3));
        assertTrue(tms.get(tms.size() - 2).endsWith("-999.990"), tms.get(tms.size() - 2));
        // The run period becomes begin and end dates, 1 to 3 March 2020.
        assertEquals(List.of("begin 2020 3 1", "end 2020 3 3"), Files.readAllLines(root.resolve("input/run_out.par")));
    }

    @Test
    void missingInputFileFails() throws Exception {
        Files.delete(root.resolve("input/inflow.xml"));
        Exception e = assertThrows(Exception.class, () -> PreRibasimAdapter.main(new String[]{root.toString(), "ribasim.xml"}));
        assertEquals("PreRibasimAdapter failed", e.getMessage());
        // The log is written in the root, beside ribasim.xml.
        assertTrue(Files.readString(root.resolve("preribasimadapter.log")).contains("inflow.xml does not exist"));
    }
}
