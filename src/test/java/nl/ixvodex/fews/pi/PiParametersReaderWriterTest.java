/*
 * Builds four parameters with one value type each, writes them to XML, stores the XML in a
 * temporary file and reads them back with PiParametersReader.
 */
package nl.ixvodex.fews.pi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.CharArrayWriter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PI module parameters written by PiParametersWriter read back through PiParametersReader, with
 * the value type, bounds, step size and allowAdjust of every parameter.
 */
class PiParametersReaderWriterTest {

    @TempDir
    Path dir;

    @Test
    void readsBackWhatWasWritten() throws Exception {
        // The four constructor forms cover a double with bounds, a step size and allowAdjust; an
        // int with a null step size and a null allowAdjust; a boolean; and a string.
        PiParameters parameters = new PiParameters("HBV", new PiParameter[]{
                new PiParameter("k1", "recession", 0.25, 0.1, 0.9, 0.05, Boolean.TRUE),
                new PiParameter("n", "layers", 3, 1, 5, null, null),
                new PiParameter("snow", "snow routine", Boolean.FALSE),
                new PiParameter("zone", "climate zone", "north")});
        // The writer returns the XML it wrote, and that text is saved as the file the reader
        // opens.
        String xml = PiParametersWriter.write(new CharArrayWriter(), parameters, "test parameters");
        File file = dir.resolve("parameters.xml").toFile();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));

        PiParametersReader reader = new PiParametersReader("HBV", file);
        Map<String, PiParameter> read = new HashMap<>();
        // The parameters are stored by id, so the checks do not depend on their order in the file.
        for (PiParameter parameter : reader.read().getPiParameter()) read.put(parameter.getId(), parameter);
        assertEquals("test parameters", reader.getDescription());
        assertEquals(4, read.size());
        assertEquals("recession", read.get("k1").getName());
        // The expected values are boxed and compared with equals, so the reader must give back a
        // Double here and an Integer for n, not just an equal number.
        assertEquals(0.25, read.get("k1").getValue());
        assertEquals(0.1, read.get("k1").getMinValue());
        assertEquals(0.9, read.get("k1").getMaxValue());
        assertEquals(0.05, read.get("k1").getStepSize());
        assertEquals(Boolean.TRUE, read.get("k1").getAllowAdjust());
        assertEquals(3, read.get("n").getValue());
        assertEquals(5, read.get("n").getMaxValue());
        // A step size that was null when written must still be null when read.
        assertNull(read.get("n").getStepSize());
        assertEquals(Boolean.FALSE, read.get("snow").getValue());
        assertEquals("north", read.get("zone").getValue());
    }
}
