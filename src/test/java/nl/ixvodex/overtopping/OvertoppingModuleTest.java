package nl.ixvodex.overtopping;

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
 * The overtopping module from its main class: sea conditions and lookup tables in, the net
 * overtopping rate per section out as tab separated text.
 */
class OvertoppingModuleTest {

    @TempDir
    Path root;

    @BeforeEach
    void layOut() throws Exception {
        Path source = Paths.get(getClass().getResource("/overtopping").toURI());
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = root.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target);
            }
        }
        Files.createDirectories(root.resolve("output"));
    }

    private String[] args() {
        return new String[]{root.toString(), "config.xml"};
    }

    @Test
    void writesTheNetOvertoppingRatePerSection() throws Exception {
        OvertoppingModule.main(args());

        List<String> lines = Files.readAllLines(root.resolve("output/overtopping.txt"));
        assertEquals("#Parameter:\tnetovertoppingrate", lines.get(0));
        assertEquals("#Date Column:\t <S1>  <S1> ", lines.get(1));
        // level 3.0: wave height 1.0 interpolated between the support sites, freeboard 0.128,
        // wall efficiency 0.165, angled attack factor 1.73; the level is below the wall top
        assertEquals("2020-01-01 00:00:00\t0.0086\t0", lines.get(2));
        // level 5.5 lies 0.2 above the wave wall top of 5.3
        assertEquals("2020-01-01 01:00:00\t0.31063\t0.2", lines.get(3));
        assertTrue(diagnostics().contains("INFO\tCompleted run"), diagnostics());
    }

    @Test
    void aBermNearTheWaterLevelTakesItsCoefficientsFromTheBermTables() throws Exception {
        // berm 5 wide at level 2, one below the water level of 3.0
        Path sections = root.resolve("input/sections.txt");
        Files.writeString(sections, Files.readString(sections).replace("S1\t50\t3\t5\t0.8\t1\t0\t0", "S1\t50\t3\t5\t0.8\t1\t2\t5"));
        OvertoppingModule.main(args());

        // A: 0.0275 at slope 2 and 0.055 at slope 4, taken halfway for slope 3; B: 25
        assertEquals("2020-01-01 00:00:00\t0.02364\t0", Files.readAllLines(root.resolve("output/overtopping.txt")).get(2));
        assertTrue(diagnostics().contains("\t 0.041249998\t 25.0\t"), diagnostics());
    }

    @Test
    void anIntOutputColumnOfALookupTableIsRead() throws Exception {
        Path config = root.resolve("config.xml");
        Files.writeString(config, Files.readString(config).replace("dataType=\"float\" variable=\"coefficientB\"", "dataType=\"int\" variable=\"coefficientB\""));
        OvertoppingModule.main(args());

        // B: 20 at slope 2 and 30 at slope 4, 25 for slope 3 as with float columns
        assertEquals("2020-01-01 00:00:00\t0.0086\t0", Files.readAllLines(root.resolve("output/overtopping.txt")).get(2));
    }

    @Test
    void aSectionTakingAnotherSitesValueLeavesTheSupportSitesAsTheyWere() throws Exception {
        // S1 lets its nearest site above, siteB, take siteA's wave height; S2 equals the plain S1
        Path sections = root.resolve("input/sections.txt");
        Files.writeString(sections, Files.readString(sections).replace("S1\t50\t3\t5\t0.8\t1\t0\t0\t5.3\t0\t0\t0\t0",
                "S1\t50\t3\t5\t0.8\t1\t0\t0\t5.3\t0\t0\t6\t1\t0\t0\t0\nS2\t50\t3\t5\t0.8\t1\t0\t0\t5.3\t0\t0\t0\t0"));
        OvertoppingModule.main(args());

        // S2 interpolates 0.8 and 1.2 to 1.0 again, as in writesTheNetOvertoppingRatePerSection
        assertEquals("2020-01-01 00:00:00\t0.00484\t0.0086\t0\t0", Files.readAllLines(root.resolve("output/overtopping.txt")).get(2));
    }

    @Test
    void missingFilesAndUnknownMappingsEndInTheModulesError() throws Exception {
        Files.delete(root.resolve("input/siteB.txt"));
        Exception e = assertThrows(Exception.class, () -> OvertoppingModule.main(args()));
        assertEquals("OvertoppingModule failed", e.getMessage());
        assertTrue(diagnostics().contains("ERROR\t") && diagnostics().contains("siteB.txt"), diagnostics());

        String config = Files.readString(root.resolve("config.xml"));
        Files.writeString(root.resolve("config.xml"), config.replace("<mappingId>wall</mappingId>", "<mappingId>walls</mappingId>"));
        assertEquals(-1, new OvertoppingModule().run(args()));

        assertEquals(-1, new OvertoppingModule().run(new String[]{root.toString(), "absent.xml"}));
    }

    @Test
    void shortSeaConditionsRowEndsInTheModulesError() throws Exception {
        Path conditions = root.resolve("input/conditions.txt");
        Files.writeString(conditions, Files.readString(conditions).replace("2020-01-01 01:00:00\t5.5\t1\t10\t270", "2020-01-01 01:00:00\t5.5"));

        Exception e = assertThrows(Exception.class, () -> OvertoppingModule.main(args()));
        assertEquals("OvertoppingModule failed", e.getMessage());
        assertTrue(diagnostics().contains("columns required"), diagnostics());
    }

    private String diagnostics() throws IOException {
        return new String(Files.readAllBytes(root.resolve("output/diagnostics.txt")), StandardCharsets.UTF_8);
    }
}
