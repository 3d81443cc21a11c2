/*
 * Writes small PI run files and checks that the PiRunFileReader constructor refuses a bad date,
 * malformed XML and a missing file, each with an IOException and its own message. It also checks
 * that a dateTime property is returned as a single string.
 */
package nl.ixvodex.fews.pi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The run file errors an adapter reports before it starts, and the date time property form.
 */
class PiRunFileReaderErrorsTest {
    @TempDir
    Path dir;

    /**
     * Wraps the given body in a PI Run element. The constructor reads the file at once, so any
     * error is thrown by this call.
     */
    private PiRunFileReader read(String body) throws IOException {
        Path file = dir.resolve("run.xml");
        Files.writeString(file, "<Run xmlns=\"http://www.ixvodex.nl/fews/PI\" version=\"1.5\">" + body + "</Run>");
        return new PiRunFileReader(file.toFile());
    }

    @Test
    void invalidDateMalformedXmlAndMissingFileAreIoErrors() throws Exception {
        // Month 13 and day 45 do not exist, so the reader must refuse the start date.
        IOException e = assertThrows(IOException.class, () -> read("<startDateTime date=\"2020-13-45\" time=\"xx\"/>"));
        assertTrue(e.getMessage().startsWith("Invalid startDateTime"), e.getMessage());
        e = assertThrows(IOException.class, () -> read("<unclosed>"));
        assertTrue(e.getMessage().startsWith("Can not read PI run file"), e.getMessage());
        e = assertThrows(IOException.class, () -> new PiRunFileReader(dir.resolve("none.xml").toFile()));
        assertTrue(e.getMessage().startsWith("PI run file does not exist"));
    }

    @Test
    void dateTimePropertyIsReadAsDateAndTime() throws Exception {
        PiRunFileReader reader = read("<properties><dateTime key=\"t\" date=\"2020-01-02\" time=\"00:00:00\"/></properties>");
        // The date and the time of a dateTime property come back joined by one space.
        assertEquals("2020-01-02 00:00:00", reader.getStringProperty("t"));
    }
}
