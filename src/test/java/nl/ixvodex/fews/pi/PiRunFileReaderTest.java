/*
 * Writes a full PI run file and checks what PiRunFileReader gives back. Times are read in the
 * file's time zone and returned as GMT milliseconds. Relative file names are resolved against the
 * directory of the run file, and absolute ones are kept. Typed properties can fall back to a
 * default, and the start date that is returned cannot be changed.
 */
package nl.ixvodex.fews.pi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PI run file a module adapter gets: times in the file's time zone, files relative to the run
 * file, properties with defaults.
 */
class PiRunFileReaderTest {

    @TempDir
    Path dir;

    @Test
    void readsTheRunFile() throws Exception {
        File file = dir.resolve("run.xml").toFile();
        // The time zone 1.0 is one hour ahead of GMT, so a local start time of 01:00 is 00:00 GMT.
        Files.write(file.toPath(), ("<Run xmlns=\"http://www.ixvodex.nl/fews/PI\" version=\"1.5\">"
                + "<logLevel>warn</logLevel><timeZone>1.0</timeZone>"
                + "<startDateTime date=\"2010-01-01\" time=\"01:00:00\"/><endDateTime date=\"2010-01-02\" time=\"01:00:00\"/>"
                + "<time0 date=\"2010-01-01\" time=\"01:00:00\"/>"
                + "<workDir>work</workDir><inputTimeSeriesFile>in/a.xml</inputTimeSeriesFile><inputTimeSeriesFile>in/b.xml</inputTimeSeriesFile>"
                + "<outputDiagnosticFile>diag.xml</outputDiagnosticFile><outputTimeSeriesFile>/tmp/out.xml</outputTimeSeriesFile>"
                + "<properties><string key=\"profile\" value=\"p1\"/><int key=\"steps\" value=\"4\"/></properties></Run>")
                .getBytes(StandardCharsets.UTF_8));

        PiRunFileReader reader = new PiRunFileReader(file);
        assertEquals(PiLogLevel.WARN, reader.getLogLevel());
        assertEquals(1262304000000L, reader.getStartDateTime().getTime()); // 2010-01-01 00:00 GMT
        // The end time is 86400000 ms, one day, after the start time.
        assertEquals(1262390400000L, reader.getEndDateTime().getTime());
        assertEquals(new File(dir.toFile(), "work"), reader.getWorkDir());
        assertEquals(List.of(new File(dir.toFile(), "in/a.xml"), new File(dir.toFile(), "in/b.xml")), reader.getInputTimeSeriesFiles());
        // The absolute output path is kept as given, while the relative paths above are placed
        // under the run file's directory.
        assertEquals(List.of(new File("/tmp/out.xml")), reader.getOutputTimeSeriesFiles());
        assertEquals(new File(dir.toFile(), "diag.xml"), reader.getOutputDiagnosticFile());
        // A run file without an input parameter file gives null.
        assertNull(reader.getInputParameterFile());
        assertEquals("p1", reader.getStringProperty("profile"));
        assertEquals(4, reader.getIntProperty("steps", 1));
        // A missing int property gives the default that is passed in. A missing string property
        // has no default and throws instead.
        assertEquals(2, reader.getIntProperty("other", 2));
        assertThrows(IllegalArgumentException.class, () -> reader.getStringProperty("other"));
        // The returned start date is read-only, so setTime must throw.
        assertThrows(UnsupportedOperationException.class, () -> reader.getStartDateTime().setTime(0));
    }
}
