/*
 * Runs the generator's main against a temporary root that holds only a copy of the test config.xml
 * and an empty work folder. It then reads back what the pre-activity and the map stack writer
 * leave in work, and checks how bad arguments and a failing command end.
 */
package nl.ixvodex.fews.adapter.piFileGenerator;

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
 * The PI file generator from its main: the pre-activity (a shell command with $starttime$ and
 * $endtime$) runs, then a PI map stack file is written for the period time0 + 0..3 hours.
 */
class PiFileGeneratorTest {
    @TempDir
    Path root;

    @BeforeEach
    void layOut() throws Exception {
        Files.createDirectories(root.resolve("work"));
        // The config is copied rather than read from the class path, so a test can edit its own
        // copy, as errorPaths does.
        Files.copy(Paths.get(getClass().getResource("/adapters/piFileGenerator/config.xml").toURI()), root.resolve("config.xml"));
    }

    @Test
    void runsThePreActivityAndWritesTheMapStack() throws Exception {
        // The arguments are the root, the config name resolved against it, and time0 in
        // milliseconds since the epoch; 1577840400000 is 2020-01-01 01:00 UTC.
        PiFileGenerator.main(new String[]{root.toString(), "config.xml", "1577840400000"});

        // The command printed start and end as yyyyMMddHHmm: 01:00 plus three hours gives 04:00.
        assertEquals("202001010100 202001010400", Files.readString(root.resolve("work/pre.txt")).trim());
        String pi = Files.readString(root.resolve("work/precip.xml"));
        assertTrue(pi.contains("<geoDatum>Rijks Driehoekstelsel</geoDatum>") && pi.contains("<parameterId>P</parameterId>"), pi);
        assertTrue(pi.contains("<startDate date=\"2020-01-01\" time=\"01:00:00\"/><endDate date=\"2020-01-01\" time=\"04:00:00\"/>"), pi);
        assertTrue(pi.contains("<pcrgrid file=\"P0000000.000\"/>"), pi);
        pi = Files.readString(root.resolve("work/evaporation.xml"));
        assertTrue(pi.contains("<parameterId>E</parameterId>") && pi.contains("<usgs file=\"E.bil\" header=\"E.hdr\"/>"), pi);
    }

    @Test
    void errorPaths() throws Exception {
        // Two arguments, with no time0, are refused.
        assertThrows(IllegalArgumentException.class, () -> PiFileGenerator.main(new String[]{root.toString(), "config.xml"}));
        // time0 must parse as a whole number of milliseconds.
        assertThrows(NumberFormatException.class, () -> PiFileGenerator.main(new String[]{root.toString(), "config.xml", "now"}));

        Path config = root.resolve("config.xml");
        // With the shell name replaced, the pre-activity command can't be started.
        Files.writeString(config, Files.readString(config).replace("/bin/sh", "no-such-tool"));
        Exception e = assertThrows(Exception.class, () -> PiFileGenerator.main(new String[]{root.toString(), "config.xml", "0"}));
        assertEquals("PiFileGenerator failed", e.getMessage());
        assertTrue(Files.readString(root.resolve("diagnostics/pifilegenerator.xml")).contains("no-such-tool not found"));
        // The failed pre-activity stops the run before any map stack file is written.
        assertTrue(Files.notExists(root.resolve("work/precip.xml")));
    }
}
