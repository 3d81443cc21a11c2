/*
 * Checks NoosTimeSeriesParser, which reads the .tgz archives in a directory and passes the NOOS
 * text files inside them to a time series content handler. The archives are either copied from the
 * test resources or built by writeTgz, and parse collects the result with a GMT default time zone.
 * The tests cover reading several archives while skipping other files. They also cover rejecting a
 * header without a Timezone line and a data line that is not in the yyyyMMddHHmm form.
 */
package nl.ixvodex.fews.adapter.wtz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import com.ice.tar.TarEntry;
import com.ice.tar.TarOutputStream;

import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NoosTimeSeriesParserTest {
    @TempDir
    Path dir;

    /**
     * Writes a gzip-compressed tar that holds one entry with the given text.
     */
    private static void writeTgz(File file, String entryName, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        try (TarOutputStream out = new TarOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
            TarEntry entry = new TarEntry(entryName);
            // The tar header stores the entry size, so the size is set from the byte count before
            // putNextEntry; US-ASCII makes that count equal the number of characters.
            entry.setSize(bytes.length);
            out.putNextEntry(entry);
            out.write(bytes);
            out.closeEntry();
        }
    }

    private TimeSeriesArrays parse() throws Exception {
        SimpleTimeSeriesContentHandler handler = new SimpleTimeSeriesContentHandler();
        handler.setDefaultTimeZone(TimeZone.getTimeZone("GMT"));
        // The parser is given the directory, not a single file, and finds the archives itself.
        new NoosTimeSeriesParser().parse(dir.toFile(), handler);
        return handler.getTimeSeriesArrays();
    }

    @Test
    void readsEachSeriesOfEveryTgzArchive() throws Exception {
        Files.copy(getClass().getResourceAsStream("/adapters/wtz/noos.tgz"), dir.resolve("a.tgz"));
        writeTgz(dir.resolve("b.tgz").toFile(), "b.noos", "# Location : VLISSGN\n# Unit : waterlevel\n# Timezone : GMT\n202001010000  1.25\n");
        // A file that is not an archive, in the same folder, must neither add a series nor make
        // the parse fail.
        Files.writeString(dir.resolve("skipped.txt"), "not an archive");

        TimeSeriesArrays arrays = parse();
        // b.tgz adds one series, so the copied archive supplies the other; the loop below picks
        // that one by its location id.
        assertEquals(2, arrays.size());
        TimeSeriesArray hoek = null;
        for (int i = 0; i < arrays.size(); i++) {
            if (arrays.get(i).getHeader().getLocationId().equals("HOEKVHLD")) hoek = arrays.get(i);
        }
        assertEquals("waterlevel", hoek.getHeader().getParameterId());
        assertEquals(2, hoek.size());
        // Times come back in milliseconds since the epoch, read in the GMT zone that parse sets.
        assertEquals(1577836800000L, hoek.getTime(0));
        assertEquals(0.75f, hoek.getValue(1));
    }

    @Test
    void headerWithoutTimezoneIsRejected() throws Exception {
        writeTgz(dir.resolve("a.tgz").toFile(), "a.noos", "# Location : X\n# Unit : m\n202001010000 1.0\n");
        Exception e = assertThrows(Exception.class, this::parse);
        assertTrue(e.getMessage().startsWith("Invalid header"), e.getMessage());
    }

    @Test
    void badDataLineIsRejected() throws Exception {
        // A dashed date does not match the expected timestamp form, and the IOException names that
        // pattern.
        writeTgz(dir.resolve("a.tgz").toFile(), "a.noos", "# Location : X\n# Unit : m\n# Timezone : GMT\n2020-01-01 1.0\n");
        IOException e = assertThrows(IOException.class, this::parse);
        assertTrue(e.getMessage().contains("yyyyMMddHHmm"), e.getMessage());
    }
}
