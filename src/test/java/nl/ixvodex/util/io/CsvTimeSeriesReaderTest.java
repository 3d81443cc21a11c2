/*
 * Drives CsvTimeSeriesReader over in-memory ASCII text into a TimeSeriesArray. The reader is
 * configured through setters before read, which takes the target array and the index of the value
 * column. Times come either from a date column or from a start time plus the array's time step,
 * and comment lines and missing value texts are handled on the way.
 */
package nl.ixvodex.util.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

class CsvTimeSeriesReaderTest {
    private static final long T0 = 1262304000000L; // 2010-01-01 00:00 GMT

    private static CsvTimeSeriesReader reader(String text) {
        return new CsvTimeSeriesReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    void rowsWithDateColumnSkipCommentsAndMissingTexts() throws Exception {
        // The padded ' 1.5 ' must still parse to 1.5; the third column is never read, since column
        // 1 is the value column.
        CsvTimeSeriesReader reader = reader("# header\n2010-01-01 00:00:00, 1.5 ,a\n2010-01-01 02:00:00,-9999,b\n");
        reader.setDateTimeColumnIndex(0);
        reader.setMissingValueText("-9999");
        TimeSeriesArray array = new TimeSeriesArray(new TextHeader("x"), IrregularTimeStep.INSTANCE, 0);
        // Column 1 holds the values; column 0 was set as the date column above.
        reader.read(array, 1);
        assertArrayEquals(new long[]{T0, T0 + 7200000L}, array.toTimesArray());
        assertEquals(1.5f, array.getValue(0));
        assertTrue(array.isMissingValue(1));
    }

    @Test
    void rowsWithoutDateColumnFollowStartTimeAndRowStep() throws Exception {
        CsvTimeSeriesReader reader = reader("1\n-999\n3\n4\n5\n");
        reader.setStartTime(T0);
        // A row step of 2 takes every second row, here 1, 3 and 5, so -999 is skipped without any
        // missing value text. Each row taken advances one hourly step from the start time.
        reader.setRowStep(2);
        TimeSeriesArray array = new TimeSeriesArray(new TextHeader("x"), SimpleEquidistantTimeStep.HOUR, 0);
        reader.read(array, 0);
        assertArrayEquals(new long[]{T0, T0 + 3600000L, T0 + 7200000L}, array.toTimesArray());
        assertEquals(3f, array.getValue(1));
        assertEquals(5f, array.getValue(2));
    }

    @Test
    void commentLinePrefixSetAfterConstructionSkipsThoseLines() throws Exception {
        CsvTimeSeriesReader reader = reader("% header\n2010-01-01 00:00:00,1.5\n");
        // The prefix is set after the reader is built, so it must be applied at read time; only
        // the data row may produce a time.
        reader.setCommentLinePrefix("%");
        reader.setDateTimeColumnIndex(0);
        TimeSeriesArray array = new TimeSeriesArray(new TextHeader("x"), IrregularTimeStep.INSTANCE, 0);
        reader.read(array, 1);
        assertArrayEquals(new long[]{T0}, array.toTimesArray());
    }
}
