/*
 * Writes PI time series with PiTimeSeriesWriter and reads them back with PiTimeSeriesReader, both
 * with events in the XML and with events in a separate binary file. Headers, times, values and
 * missing values must all survive the round trip. Further tests cover a second series with more
 * domain axes than the first, monthly steps that follow the calendar, a refused invalid date, and
 * the static lenient setting that accepts an overflowing date.
 */
package nl.ixvodex.fews.pi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * What PiTimeSeriesWriter writes, PiTimeSeriesReader reads back: headers, times, values and missing
 * values, in the file's time zone.
 */
class PiTimeSeriesReaderWriterTest {
    /**
     * The test's time origin in epoch milliseconds.
     */
    private static final long T0 = 1262304000000L; // 2010-01-01 00:00 GMT
    /**
     * One hour in milliseconds, which is also the equidistant time step of the series built here.
     */
    private static final long HOUR = 3600000L;

    @TempDir
    Path dir;

    /**
     * Builds an hourly series in m3/s that starts at T0, with one value per hour in the order
     * given.
     */
    private static TimeSeriesArray series(String locationId, String parameterId, ParameterType type, float... values) {
        TimeStep step = SimpleEquidistantTimeStep.getInstance(HOUR);
        PiTimeSeriesHeader header = new PiTimeSeriesHeader();
        header.setLocationId(locationId);
        header.setParameterId(parameterId);
        header.setParameterType(type);
        header.setTimeStep(step);
        header.setUnit("m3/s");
        TimeSeriesArray array = new TimeSeriesArray(header, step, values.length);
        // Value i is placed at T0 plus i hours, so the third value (i = 2) is at T0 + 7200000.
        for (int i = 0; i < values.length; i++) array.putValue(T0 + i * HOUR, values[i]);
        return array;
    }

    @Test
    void readsBackWhatWasWrittenInXmlOrBinaryEvents() throws Exception {
        TimeSeriesArrays arrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, 2);
        // The NaN in the middle is written as the missing value -999 and must come back as NaN.
        // JUnit's float comparison treats two NaN values as equal.
        arrays.add(series("A", "Q", ParameterType.INSTANTANEOUS, 1.25f, Float.NaN, 3f));
        arrays.add(series("B", "P", ParameterType.ACCUMULATIVE, 0f, 0.5f, 7.75f));
        // The same two series are written once with each event destination, and each file is read
        // back and compared.
        for (PiTimeSeriesSerializer.EventDestination destination : new PiTimeSeriesSerializer.EventDestination[]{
                PiTimeSeriesSerializer.EventDestination.XML_EMBEDDED, PiTimeSeriesSerializer.EventDestination.SEPARATE_BINARY_FILE}) {
            File file = dir.resolve(destination + ".xml").toFile();
            PiTimeSeriesWriter writer = new PiTimeSeriesWriter(file);
            // Writing in GMT+1 puts the zone into the file header, and the reader is given no time
            // zone, so equal times show that it uses the zone in the file.
            writer.setTimeZone(TimeZoneUtils.createTimeZoneFromDouble(1.0));
            writer.setMissingValue(-999f);
            writer.setEventDestination(destination);
            writer.write(arrays);
            assertTrue(new String(Files.readAllBytes(file.toPath())).contains("<timeZone>1.0</timeZone>"));

            TimeSeriesArrays read = new PiTimeSeriesReader(file).read();
            assertEquals(2, read.size());
            for (int i = 0; i < 2; i++) {
                TimeSeriesArray expected = arrays.get(i);
                TimeSeriesArray actual = read.get(i);
                assertEquals(expected.getHeader().getLocationId(), actual.getHeader().getLocationId());
                assertEquals(expected.getHeader().getParameterId(), actual.getHeader().getParameterId());
                assertEquals(expected.getHeader().getParameterType(), actual.getHeader().getParameterType());
                assertEquals("m3/s", actual.getHeader().getUnit());
                // The step comes back as 3600000 ms, the HOUR used to write it.
                assertEquals(HOUR, actual.getHeader().getTimeStep().getStepMillis());
                assertEquals(expected.size(), actual.size());
                for (int j = 0; j < expected.size(); j++) {
                    assertEquals(expected.getTime(j), actual.getTime(j));
                    assertEquals(expected.getValue(j), actual.getValue(j));
                }
            }
        }
    }

    @Test
    void laterSeriesMayHaveMoreDomainAxes() throws Exception {
        TimeSeriesArrays arrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, 2);
        TimeStep step = SimpleEquidistantTimeStep.getInstance(HOUR);
        // The first series has one domain axis and the second has two, so the second series has an
        // axis that the first lacks.
        String[][] axisIds = {{"F"}, {"F", "D"}};
        for (String[] ids : axisIds) {
            PiTimeSeriesHeader header = new PiTimeSeriesHeader();
            header.setLocationId("A");
            header.setParameterId("E" + ids.length);
            header.setParameterType(ParameterType.INSTANTANEOUS);
            header.setTimeStep(step);
            header.setDomainParameterIds(ids);
            TimeSeriesArray array = new TimeSeriesArray(TimeSeriesArray.Type.SCALAR_MAP, header, step, 1);
            float[][] axes = ids.length == 1 ? new float[][]{{1f, 2f}} : new float[][]{{1f, 2f}, {90f, 180f}};
            // The number of map values equals the product of the axis lengths: 2 for the one axis
            // of two points, 4 for the two axes of two points each.
            array.putValue(T0, new ScalarMap(new float[ids.length == 1 ? 2 : 4], axes));
            arrays.add(array);
        }
        File file = dir.resolve("axes.xml").toFile();
        arrays.write(file, new PiTimeSeriesSerializer());
        // The extra axis D of the second series must still be written.
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("parameterId=\"D\""));
    }

    @Test
    void monthStepsFollowTheCalendar() throws Exception {
        File file = dir.resolve("monthly.xml").toFile();
        // A month step has no multiplier, and missVal -1 turns the second event's value of -1 into
        // a missing value.
        Files.write(file.toPath(), ("<TimeSeries xmlns=\"http://www.ixvodex.nl/fews/PI\"><series><header>"
                + "<type>accumulative</type><locationId>A</locationId><parameterId>P</parameterId>"
                + "<timeStep unit=\"month\"/><startDate date=\"2010-01-01\" time=\"00:00:00\"/><missVal>-1</missVal></header>"
                + "<event date=\"2010-01-01\" time=\"00:00:00\" value=\"1\"/><event date=\"2010-03-01\" time=\"00:00:00\" value=\"-1\"/>"
                + "</series></TimeSeries>").getBytes());
        TimeSeriesArray array = new PiTimeSeriesReader(file).read().get(0);
        // T0 + 31 days is 2010-02-01. The next month starts on 2010-03-01, which is 31 + 28 = 59
        // days after T0, not one fixed step later.
        assertEquals(T0 + 59 * 24 * HOUR, array.getHeader().getTimeStep().nextTime(T0 + 31 * 24 * HOUR));
        assertEquals(T0 + 59 * 24 * HOUR, array.getTime(array.size() - 1));
        // The -1 event matches the series' missVal, so it is read as NaN.
        assertTrue(Float.isNaN(array.getValue(array.size() - 1)));
    }

    @Test
    void invalidDateIsRefused() throws Exception {
        File file = dir.resolve("broken.xml").toFile();
        Files.write(file.toPath(), ("<TimeSeries xmlns=\"http://www.ixvodex.nl/fews/PI\"><series><header>"
                + "<type>instantaneous</type><locationId>A</locationId><parameterId>Q</parameterId>"
                + "<timeStep unit=\"second\" multiplier=\"3600\"/></header>"
                + "<event date=\"2010-13-01\" time=\"00:00:00\" value=\"1\"/></series></TimeSeries>").getBytes());
        IOException e = assertThrows(IOException.class, () -> new PiTimeSeriesReader(file).read());
        // Month 13 is refused, and the message quotes the date and time as they were written.
        assertTrue(e.getMessage().contains("Invalid date time 2010-13-01 00:00:00"));
    }

    @Test
    void lenientSettingAcceptsAnOverflowingDate() throws Exception {
        File file = dir.resolve("lenient.xml").toFile();
        Files.write(file.toPath(), ("<TimeSeries xmlns=\"http://www.ixvodex.nl/fews/PI\"><series><header>"
                + "<type>instantaneous</type><locationId>A</locationId><parameterId>Q</parameterId>"
                + "<timeStep unit=\"second\" multiplier=\"3600\"/></header>"
                + "<event date=\"2010-01-32\" time=\"00:00:00\" value=\"1\"/></series></TimeSeries>").getBytes());
        // The lenient setting is static and affects every reader, so it is switched back off in
        // finally to keep the other tests strict. When lenient, 2010-01-32 rolls over to
        // 2010-02-01, which is T0 + 31 days.
        PiTimeSeriesParser.setLenient(true);
        try {
            assertEquals(T0 + 31 * 24 * HOUR, new PiTimeSeriesReader(file).read().get(0).getTime(0));
        } finally {
            PiTimeSeriesParser.setLenient(false);
        }
    }
}
