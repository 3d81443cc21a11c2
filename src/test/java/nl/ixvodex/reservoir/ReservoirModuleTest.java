/*
 * Copies the /reservoir test resources into a temporary root before each test, runs
 * ReservoirModule with that root and a configuration file name (bruton.xml or holbeam.xml), and
 * checks export/reservoir_output.txt or export/diagnostics.xml. Failures surface in two ways: main
 * throws an exception with the message "ReservoirModule failed", while run returns 1. The failure
 * tests use both after they break an input, a coefficient, a function name or the configuration
 * path. The output has two header lines and then one tab separated row per hour, with columns
 * date, Qout, Hres and Qin.
 */
package nl.ixvodex.reservoir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The reservoir module from its main class: rainfall and levels (Bruton) or observed inflow
 * (Holbeam) routed through the reservoir's elevation-storage table and spillway, written as
 * outflow, reservoir level and inflow.
 */
class ReservoirModuleTest {

    @TempDir
    Path root;

    @BeforeEach
    void layOut() throws Exception {
        // Turning the resource URL into a Path needs the resources to be a directory on disk, not
        // inside a jar.
        Path source = Paths.get(getClass().getResource("/reservoir").toURI());
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The relative path goes through toString so it resolves against the temporary
                // root.
                Path target = root.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target);
            }
        }
        // The module writes both its output and its diagnostics under export.
        Files.createDirectories(root.resolve("export"));
        // the level pool routing writes its debug table here
        Files.createDirectories(root.resolve("Diagnostics"));
    }

    private List<String> output() throws IOException {
        return Files.readAllLines(root.resolve("export/reservoir_output.txt"));
    }

    @Test
    void brutonInflowIsRoutedByTheLevelPoolMethod() throws Exception {
        ReservoirModule.main(new String[]{root.toString(), "bruton.xml"});

        List<String> lines = output();
        // Two header lines plus six hourly rows, 00:00 to 05:00.
        assertEquals(8, lines.size());
        assertEquals("#Date Column:\t<Qout>\t<Hres>\t<Qin>", lines.get(1));
        // level 101.5 is 0.5 above the spillway crest: 2/3 * 0.6 * sqrt(2g) * 10 * 0.5^1.5
        assertEquals("2020-01-01 00:00:00\t6.264185\t101.5\t0.0", lines.get(2));
        // Index 7 is the last row, at 05:00; its columns are date, Qout, Hres and Qin.
        String[] last = lines.get(7).split("\t");
        // the rain has come in: inflow, then the level rises again
        assertTrue(Float.parseFloat(last[3]) > 3f, lines.get(7));
        // The level at 05:00 must lie between 101.2 and the starting 101.5.
        assertTrue(Float.parseFloat(last[2]) > 101.2f && Float.parseFloat(last[2]) < 101.5f, lines.get(7));
        // The routing must have written its debug table into the Diagnostics directory.
        assertTrue(Files.exists(root.resolve("Diagnostics/levelPool_routing_debug_info.txt")));
    }

    @Test
    void levelPoolStepStartsFromTwoStorageOverDtMinusOutflow() throws Exception {
        ReservoirModule.main(new String[]{root.toString(), "bruton.xml"});

        // 2S/dt - O at 101.5 is 83.33 - 6.26 = 77.07; with the inflows 77.08 = 2S/dt + O lies
        // 0.632 of the way from 101 (55.56) to 101.5 (89.60)
        assertEquals("2020-01-01 01:00:00\t3.9598758\t101.31607\t0.0058760205", output().get(3));
    }

    @Test
    void holbeamInflowIsScaledExtendedAndRouted() throws Exception {
        ReservoirModule.main(new String[]{root.toString(), "holbeam.xml"});

        List<String> lines = output();
        // peak rain 10 reaches the threshold 8: inflow times 1.45
        assertEquals("2020-01-01 00:00:00\t6.264185\t101.5\t5.8", lines.get(2));
        // By 03:00 the inflow of 17.4 has lifted the level to about 101.99, and the outflow of
        // about 17.41 is close to it.
        assertEquals("2020-01-01 03:00:00\t17.411516\t101.98663\t17.400002", lines.get(5));
        // missing inflow after the last value follows the recession: quick limb (k 2) above 10
        assertEquals("10.553635", lines.get(6).split("\t")[3]);
        // 17.4 × e^(-1/2) ≈ 10.5536 and 10.5536 × e^(-1/2) ≈ 6.4011, so each missing hour
        // multiplies the last inflow by exp(-1/k) with k 2.
        assertEquals("6.401103", lines.get(7).split("\t")[3]);

        // below the rain threshold a wet catchment (CWI 110 over 100) gives 1.35
        Path config = root.resolve("holbeam.xml");
        // With the threshold at 20 the peak rain of 10 no longer reaches it, so the catchment
        // wetness branch decides the factor.
        Files.writeString(config, Files.readString(config).replace("\"rainIntensity\" value=\"8\"", "\"rainIntensity\" value=\"20\""));
        ReservoirModule.main(new String[]{root.toString(), "holbeam.xml"});
        // 5.4 / 1.35 = 4 and the earlier 5.8 / 1.45 = 4, so the same unscaled inflow of 4 gets the
        // other factor.
        assertEquals("5.4", output().get(2).split("\t")[3]);
    }

    @Test
    void missingInputEndsInTheModulesError() throws Exception {
        // Deleting the inflow input makes main throw and makes the module write the reason to the
        // diagnostics.
        Files.delete(root.resolve("holbeam/import/input.txt"));
        Exception e = assertThrows(Exception.class, () -> ReservoirModule.main(new String[]{root.toString(), "holbeam.xml"}));
        assertEquals("ReservoirModule failed", e.getMessage());
        assertTrue(diagnostics().contains("Inputfile can not  be found"), diagnostics());

        // Restores the input from the resources, so the next failure comes only from the
        // configuration.
        Files.copy(Paths.get(getClass().getResource("/reservoir/holbeam/import/input.txt").toURI()), root.resolve("holbeam/import/input.txt"));
        Path config = root.resolve("holbeam.xml");
        // Removing the rainIntensity coefficient makes run return 1 rather than throw.
        Files.writeString(config, Files.readString(config).replace("<coefficient coefficientType=\"rainIntensity\" value=\"8\"/>", ""));
        assertEquals(1, new ReservoirModule().run(new String[]{root.toString(), "holbeam.xml"}));
        assertTrue(diagnostics().contains("Inflow coefficient rainIntensity is missing"), diagnostics());

        // A configuration file that does not exist also gives 1.
        assertEquals(1, new ReservoirModule().run(new String[]{root.toString(), "absent.xml"}));
    }

    @Test
    void shortInputRowEndsInTheModulesError() throws Exception {
        Path input = root.resolve("holbeam/import/input.txt");
        // Cuts the 02:00 row to a date and one value, fewer columns than the module requires.
        Files.writeString(input, Files.readString(input).replace("2020-01-01 02:00:00\t16\t10\t-999\t-999", "2020-01-01 02:00:00\t16"));

        Exception e = assertThrows(Exception.class, () -> ReservoirModule.main(new String[]{root.toString(), "holbeam.xml"}));
        assertEquals("ReservoirModule failed", e.getMessage());
        assertTrue(diagnostics().contains("columns required"), diagnostics());
    }

    @Test
    void unsupportedInflowFunctionIsWrittenToTheDiagnostics() throws Exception {
        Path config = root.resolve("bruton.xml");
        // Renaming the inflow function to singleInflow selects a function the module does not
        // implement.
        Files.writeString(config, Files.readString(config).replace(">brutonInflow<", ">singleInflow<"));
        assertEquals(1, new ReservoirModule().run(new String[]{root.toString(), "bruton.xml"}));
        assertTrue(diagnostics().contains("singleInflow is not supported yet"), diagnostics());
    }

    private String diagnostics() throws IOException {
        // The diagnostics are read as raw UTF-8 XML text, so the checks match substrings of the
        // XML.
        return new String(Files.readAllBytes(root.resolve("export/diagnostics.xml")), StandardCharsets.UTF_8);
    }
}
