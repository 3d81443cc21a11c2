/*
 * Exercises the handler that parsers feed field by field. A header, a time, a value, a flag and a
 * comment are set, applyCurrentFields commits them, and getTimeSeriesArrays yields the collected
 * arrays. Those arrays are then read back through SimpleTimeSeriesContent, which moves a series
 * index and a content time index over the union of all times. A second test covers coverage
 * values, where missing values are stored as NaN.
 */
package nl.ixvodex.util.timeseries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;

class SimpleTimeSeriesContentTest {
    private static final long T0 = 1262304000000L;

    @Test
    void parsedValuesReachTheArraysAndComeBackPerContentTime() {
        SimpleTimeSeriesContentHandler handler = new SimpleTimeSeriesContentHandler();
        handler.addMissingValue("-999");
        // Both '-999' and the empty string count as missing texts, so either is stored as a
        // missing value.
        handler.addMissingValue("");
        TextHeader a = new TextHeader("a");
        TextHeader b = new TextHeader("b");
        // Only headers in this wanted list get values; other headers are rejected for all times,
        // and fields applied under them are dropped.
        handler.setWantedHeaders(new TimeSeriesHeader[]{a, b});

        handler.setNewTimeSeriesHeader(a);
        handler.setTime(T0);
        // The decimal separator is passed with each value, so '1,5' with ',' parses to 1.5.
        handler.setValue(',', "1,5");
        handler.setComment("checked");
        handler.applyCurrentFields();
        handler.setTime(T0 + 20);
        handler.setValue(',', "-999");
        // The comment set before the first apply does not carry over to this one, as the null
        // check on getComment(1) shows.
        handler.applyCurrentFields();

        handler.setNewTimeSeriesHeader(new TextHeader("not wanted"));
        assertTrue(handler.isCurrentTimeSeriesHeaderForAllTimesRejected());
        handler.setTime(T0);
        handler.setValue(7f);
        handler.applyCurrentFields();

        handler.setTimeSeriesHeader(b);
        handler.setTime(T0 + 10);
        handler.setFlag(Flag.Bytes.CORRECTED_DOUBTFUL);
        handler.setValue('.', "");
        handler.applyCurrentFields();

        TimeSeriesArrays arrays = handler.getTimeSeriesArrays();
        assertEquals(1.5f, arrays.get(0).getValue(0));
        assertEquals("checked", arrays.get(0).getComment(0));
        assertTrue(arrays.get(0).isMissingValue(1));
        assertNull(arrays.get(0).getComment(1));
        assertEquals(0, arrays.get(1).size());

        SimpleTimeSeriesContent content = new SimpleTimeSeriesContent(arrays);
        content.setDefaultMissingValue("-9999.0");
        // Three content times: the union of T0, T0 + 10 and T0 + 20 across the arrays.
        assertEquals(3, content.getContentTimeCount());
        content.setTimeSeriesIndex(2);
        assertEquals(b, content.getTimeSeriesHeader());
        content.setContentTimeIndex(0);
        // Series index 2 has no value at T0, so no time is available there; at T0 + 10 its missing
        // value is reported.
        assertFalse(content.isTimeAvailable());
        content.setContentTimeIndex(1);
        assertTrue(content.isValueMissing());
        // A missing value reads as the default missing text -9999.0, either parsed to a float or
        // reformatted with the requested separator.
        assertEquals(-9999f, content.getValue());
        assertEquals("-9999,0", content.getValue(','));
        assertEquals(Flag.CORRECTED_DOUBTFUL, content.getEnumFlag());

        content.setTimeSeriesIndex(0);
        content.setContentTimeIndex(0);
        assertEquals("1.5", content.getValue('.'));
        // With missing values omitted, series 0's missing value at T0 + 20 counts as no time
        // available.
        content.setOmitMissingValues(true);
        content.setContentTimeIndex(2);
        assertFalse(content.isTimeAvailable());
    }

    @Test
    void missingCoverageValuesAreStoredAsNaN() throws Exception {
        SimpleTimeSeriesContentHandler handler = new SimpleTimeSeriesContentHandler();
        handler.setTimeSeriesType(TimeSeriesArray.Type.COVERAGE);
        handler.addMissingValue("-999");
        handler.setNewTimeSeriesHeader(new TextHeader("grid"));
        handler.setTime(T0);
        handler.setGeometry(RegularGridGeometry.create(GeoDatum.RIJKS_DRIEHOEKSTELSEL, GeoDatum.RIJKS_DRIEHOEKSTELSEL.createXYZ(100500, 400500, 0), 1000, 1000, 1, 2));
        // A resolution of 0.01 lets the stored value differ from 1 by up to that step, hence the
        // delta in the check.
        handler.setValueResolution(0.01f);
        // The float -999 matches the missing text '-999', so it is read back as NaN.
        handler.setCoverageValues(new float[]{1f, -999f});
        handler.applyCurrentFields();
        float[] values = new float[2];
        handler.getTimeSeriesArrays().get(0).getCoverage(0).read(values);
        assertEquals(1f, values[0], 0.01f);
        assertTrue(Float.isNaN(values[1]));
    }
}
