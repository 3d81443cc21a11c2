/*
 * Writes a state descriptor built with the Builder in GMT+2, reads it back in GMT and compares its
 * id, time and location. It also checks that building without a time and reading a missing file
 * both fail.
 */
package nl.ixvodex.fews.pi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.ixvodex.util.TimeZoneUtils;

/**
 * A state descriptor written with writeTo reads back the same through readFrom, whatever time zone
 * it was written in.
 */
class PiStateDescriptorTest {
    private static final long T0 = 1262304000000L; // 2010-01-01 00:00 GMT

    @TempDir
    Path dir;

    @Test
    void readsBackWhatWasWritten() throws Exception {
        File file = dir.resolve("state.xml").toFile();
        StateLocation location = new StateLocation(new File("in/state.zip"), new File("out/state.zip"), StateLocation.FILE_TYPE_ID);
        // The descriptor is written in GMT+2 and read in GMT, yet its time reads back as T0. The
        // offset stored with the time is therefore applied when the file is read.
        new PiStateDescriptor.Builder().setId("warm").setTime(T0).addLocation(location).build()
                .writeTo(file, TimeZoneUtils.createTimeZoneFromDouble(2.0));

        PiStateDescriptor read = PiStateDescriptor.readFrom(file, TimeZoneUtils.GMT);
        assertEquals("warm", read.getId());
        assertEquals(T0, read.getTime());
        assertEquals(1, read.getLocationCount());
        // The relative read and write locations come back as written and are not resolved against
        // the file's directory.
        assertEquals(new File("in/state.zip"), read.getLocation(0).getReadLocation());
        assertEquals(new File("out/state.zip"), read.getLocation(0).getWriteLocation());
        assertEquals("file", read.getLocation(0).getType());

        // A builder with an id but no time refuses to build.
        assertThrows(IllegalStateException.class, () -> new PiStateDescriptor.Builder().setId("cold").build());
        assertThrows(PiIoException.class, () -> PiStateDescriptor.readFrom(dir.resolve("none.xml").toFile(), TimeZoneUtils.GMT));
    }
}
