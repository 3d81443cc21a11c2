/*
 * Runs AlarmModelPreAdapter.main on a run file and its inputs, which are copied fresh into a
 * temporary directory before each test. The tests then check the spill description file it
 * rewrites in place, the hydraulic file it writes, and the diagnostics. Some tests change one
 * input first, or call main several times on the same directory, so that the files one call leaves
 * behind become the input of the next.
 */
package nl.ixvodex.fews.adapter.AlarmModelAdapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AlarmModelPreAdapterTest {
    @TempDir
    Path dir;

    @BeforeEach
    void setUp() throws Exception {
        // dbam.spi is both an input and an output: the adapter rewrites it in place, so each test
        // starts from the resource copy.
        for (String name : new String[]{"run.xml", "params.xml", "rivers.xml", "dbam.spi"})
            Files.copy(getClass().getResourceAsStream("/adapters/alarmmodel/" + name), dir.resolve(name));
    }

    @Test
    void preAdapterUpdatesSpillFileAndWritesHydFile() throws Exception {
        AlarmModelPreAdapter.main(new String[]{dir.resolve("run.xml").toString()});

        // The spill file is compared whole: CRLF between lines and no line break after the last
        // one.
        assertEquals("[DBAM Spill Description File]\r\nRivername=Rhine\r\nBankType=left\r\nPosition=850.5\r\nFloaterType=T\r\n"
                + "SimulatiePeriode=48\r\nSimulationDate=01.03.2020 06.00", Files.readString(dir.resolve("dbam.spi")));
        String hyd = Files.readString(dir.resolve("dbam.hyd"));
        // In the hydraulic file, header lines end in LF while each data line ends in CRLF followed
        // by an empty CRLF line. The water level block carries the earlier time.
        assertTrue(hyd.startsWith("[WaterLevels]\nDate=01.03.2020 00.00\nVariable=WaterLevel\n\"Station\",\"Level\"\n\"Lobith\",12.3\r\n\r\n[Flows]\n"), hyd);
        // Only one water level block is written; its date is not the later time used for the
        // flows.
        assertFalse(hyd.contains("Date=01.03.2020 06.00\nVariable=WaterLevel"), hyd);
        assertTrue(hyd.endsWith("Date=01.03.2020 06.00\nVariable=Flow\n\"Station\",\"Flow\"\n\"Lobith\",2150.1\r\n\r\n"), hyd);
        assertTrue(Files.readString(dir.resolve("diag.xml")).contains("AlarmModelPreAdapter run finished without exception"));
    }

    @Test
    void hydFileKeepsDecimalPointsInADutchLocale() throws Exception {
        // The default locale is saved and restored in finally, so the Dutch locale, which uses a
        // decimal comma, does not reach later tests in the same JVM, even when main throws.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("nl", "NL"));
        try {
            AlarmModelPreAdapter.main(new String[]{dir.resolve("run.xml").toString()});
        } finally {
            Locale.setDefault(locale);
        }
        String hyd = Files.readString(dir.resolve("dbam.hyd"));
        // Both values still use a decimal point under the Dutch default locale.
        assertTrue(hyd.contains("\"Lobith\",12.3\r\n") && hyd.contains("\"Lobith\",2150.1\r\n"), hyd);
    }

    @Test
    void spillMassTableIsWrittenOnceWhenNoOtherParameterChanges() throws Exception {
        String[] args = {dir.resolve("run.xml").toString()};
        AlarmModelPreAdapter.main(args);
        // After the first run, a copy of rivers.xml appears as SpillMass.xml, so the second and
        // third runs both see a mass table file.
        Files.copy(dir.resolve("rivers.xml"), dir.resolve("SpillMass.xml"));
        AlarmModelPreAdapter.main(args);
        AlarmModelPreAdapter.main(args);

        String spi = Files.readString(dir.resolve("dbam.spi"));
        // Splitting with limit -1 keeps empty trailing parts, so the number of parts minus one is
        // the number of occurrences. Exactly one header and one data line after three runs means
        // the table was not appended again.
        assertEquals(1, spi.split("Column1=datetime", -1).length - 1, spi);
        assertEquals(1, spi.split("\"01.03.2020 00.00\" 12.34", -1).length - 1, spi);
    }

    @Test
    void unparsableParameterValueFailsNamingIt() throws Exception {
        // Replacing the position value with text makes the Position parameter unparsable.
        Files.writeString(dir.resolve("params.xml"), Files.readString(dir.resolve("params.xml")).replace("850.50", "far"));

        Exception e = assertThrows(Exception.class, () -> AlarmModelPreAdapter.main(new String[]{dir.resolve("run.xml").toString()}));
        assertTrue(e.getMessage().contains("Position"), e.getMessage());
        // The run fails before any hydraulic file is written.
        assertFalse(Files.exists(dir.resolve("dbam.hyd")));
    }

    @Test
    void missingRunFileIsReported() {
        // The run file path points to a file that was never created.
        Exception e = assertThrows(Exception.class, () -> AlarmModelPreAdapter.main(new String[]{dir.resolve("none.xml").toString()}));
        assertTrue(e.getMessage().startsWith("Can not find pi run file"));
    }
}
