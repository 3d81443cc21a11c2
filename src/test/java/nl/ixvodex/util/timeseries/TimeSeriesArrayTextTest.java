/*
 * Stores text values with a validity period, a user and properties in a TEXT type array, marshals
 * it, and rebuilds an array from the bytes through read. The rebuilt copy then has its first text
 * marked deleted and is read again on top of a fresh copy of the stored bytes with putAll.
 * removeDeleted then leaves only the text that was not deleted.
 */
package nl.ixvodex.util.timeseries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.jupiter.api.Test;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;

/**
 * Text values (annotations) in their stored form, and a deleted text written over the stored one.
 */
class TimeSeriesArrayTextTest {
    private static final long T0 = 1768021200000L; // 2026-01-10 05:00 GMT

    private static TimeSeriesArray<TextHeader> read(TimeSeriesArray<TextHeader> array) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(array.marshal(false)));
        // The header and step are fixed here; only the contents come from the marshalled bytes.
        return new TimeSeriesArray<>(TimeSeriesArray.Type.TEXT, new TextHeader("a"), IrregularTimeStep.INSTANCE, in, null, null, null);
    }

    @Test
    void textsKeepPeriodUserAndPropertiesAndADeletionReplacesTheStoredText() throws Exception {
        TimeSeriesArray<TextHeader> stored = new TimeSeriesArray<>(TimeSeriesArray.Type.TEXT, new TextHeader("a"), IrregularTimeStep.INSTANCE, 0);
        // putText returns the index the text took, which the user and properties setters use.
        int first = stored.putText(T0 + 1000, Period.create(T0, T0 + 3600000L), "Gauge cleaned");
        stored.setUser(first, "ann");
        // A period from Long.MIN_VALUE to Long.MAX_VALUE must survive marshalling unchanged, as
        // the start time check below shows.
        int second = stored.putText(T0 + 2000, Period.create(Long.MIN_VALUE, Long.MAX_VALUE), "Weir closed");
        stored.setProperties(second, new Properties.Builder().addString("cause", "ice").build());

        TimeSeriesArray<TextHeader> read = read(stored);
        assertEquals(2, read.size());
        assertEquals("Gauge cleaned", read.getText(0));
        assertEquals(T0, read.getStartTime(0));
        assertEquals(T0 + 3600000L, read.getEndTime(0));
        assertEquals("ann", read.getUser(0));
        assertEquals("Weir closed", read.getText(1));
        assertEquals(Long.MIN_VALUE, read.getStartTime(1));
        // No user was set on the second text, so it reads back as null.
        assertNull(read.getUser(1));
        assertEquals("ice", read.getProperties(1).getString("cause"));

        // the edited series with the first text deleted is read over the stored one, as the data store puts blobs
        read.markDeleted(0);
        TimeSeriesArray<TextHeader> merged = read(stored);
        // putAll with the marked copy replaces the stored text at the same time, carrying its
        // deletion mark; removeDeleted then drops it.
        merged.putAll(read(read));
        merged.removeDeleted();
        assertEquals(1, merged.size());
        assertEquals("Weir closed", merged.getText(0));
        assertEquals("ice", merged.getProperties(0).getString("cause"));
    }
}
