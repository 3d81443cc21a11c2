/*
 * Builds an in-memory zip with one prtf.ini entry and reads it through
 * PrtfModuleDataSetFileReader, checking that a section written before the section it belongs to is
 * still attached to it.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import org.junit.jupiter.api.Test;

class PrtfModuleDataSetFileReaderTest {
    @Test
    void modelBeforeItsLocationIsKept() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("prtf.ini"));
            // The section loc1_1 comes before loc1; the asserts below expect it to end up as the
            // single model of loc1 rather than be lost.
            zip.write("[loc1_1]\na=1\n[loc1]\nname=Loc 1\n".getBytes(StandardCharsets.US_ASCII));
        }
        PrtfLocation[] locations = new PrtfModuleDataSetFileReader(new ConfigFile("prtf.zip", "1.00", bytes.toByteArray())).read();

        assertEquals(1, locations.length);
        assertEquals("Loc 1", locations[0].getParameter("name"));
        assertEquals(1, locations[0].getModels().length);
    }
}
