/*
 * Checks TimeSeriesArray storage against several TimeStep kinds. Equidistant arrays fill every
 * step between existing and new times with missing values and refuse off-step times, while
 * irregular arrays keep only the times put. The tests also cover step arithmetic for daily and
 * times-of-day steps in a zone with daylight saving, a fixed offset times-of-day step, and
 * calendar months. Gap filling callbacks are checked, and so are flag sources that must move with
 * their values when the array grows at the front.
 */
package nl.ixvodex.util.timeseries;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSpan;

class TimeSeriesArrayTest {
    private static final long HOUR = 3600000L;
    private static final long T0 = 1262304000000L; // 2010-01-01 00:00 GMT

    /**
     * Builds a header for the given location with parameter H; each test passes the same step
     * again to the array constructor.
     */
    private static DefaultTimeSeriesHeader header(String locationId, TimeStep timeStep) {
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setLocationId(locationId);
        header.setParameterId("H");
        header.setTimeStep(timeStep);
        return header;
    }

    @Test
    void equidistantPutFillsGapsWithMissingsAndRefusesOffStepTimes() {
        TimeSeriesArray<DefaultTimeSeriesHeader> array = new TimeSeriesArray<>(header("a", SimpleEquidistantTimeStep.HOUR), SimpleEquidistantTimeStep.HOUR, 0);
        array.putValue(T0 + 2 * HOUR, 1f);
        array.putValue(T0 + 5 * HOUR, 4f);
        // Putting a time before the start grows the array at the front. After these puts it spans
        // six hourly steps, and the three unset ones are missing with flag ORIGINAL_MISSING.
        array.putValue(T0, 0f);
        assertEquals(6, array.size());
        assertEquals(new Period(T0, T0 + 5 * HOUR), array.getPeriod());
        assertEquals(3, array.indexOfTime(T0 + 3 * HOUR));
        assertTrue(array.isMissingValue(3));
        assertEquals(Flag.Bytes.ORIGINAL_MISSING, array.getFlag(1));
        assertEquals(4f, array.getValue(5));
        // A time past the end gives -1 rather than an insertion point.
        assertEquals(-1, array.indexOfTime(T0 + 6 * HOUR));
        // Half an hour is not on an hourly step, so putValue throws.
        assertThrows(IllegalArgumentException.class, () -> array.putValue(T0 + HOUR / 2, 9f));

        array.setComment(2, "checked");
        // Extending to T0 - 2 h through T0 + 7 h adds two steps before and two after, 6 + 4 = 10,
        // and values and comments stay with their times. The missing count 7 is the 3 gaps plus
        // the 4 new steps.
        array.ensurePeriod(new Period(T0 - 2 * HOUR, T0 + 7 * HOUR));
        assertEquals(10, array.size());
        assertEquals(1f, array.getValue(array.indexOfTime(T0 + 2 * HOUR)));
        assertEquals("checked", array.getComment(array.indexOfTime(T0 + 2 * HOUR)));
        assertTrue(array.isMissingValue(0));
        assertEquals(7, array.countMissings());

        // replacing a value keeps the size; a missing put on an existing time keeps its flag
        array.putValue(T0 + 3 * HOUR, 2f, Flag.Bytes.COMPLETED_DOUBTFUL);
        array.putMissingValue(T0 + 3 * HOUR);
        assertEquals(10, array.size());
        assertEquals(Flag.Bytes.COMPLETED_DOUBTFUL, array.getFlag(array.indexOfTime(T0 + 3 * HOUR)));
        // COMPLETED_DOUBTFUL still marks the value unreliable after the missing put.
        assertTrue(array.isValueUnreliable(array.indexOfTime(T0 + 3 * HOUR)));
    }

    @Test
    void nonEquidistantPutAllMergesOnTimeAndSubArrayKeepsBothEnds() {
        TimeSeriesArray<DefaultTimeSeriesHeader> a = new TimeSeriesArray<>(header("a", IrregularTimeStep.INSTANCE), IrregularTimeStep.INSTANCE, 2);
        a.putValue(T0 + 10, 1f);
        a.putValue(T0 + 30, 3f);
        a.putValue(T0 + 50, 5f);
        TimeSeriesArray<DefaultTimeSeriesHeader> b = new TimeSeriesArray<>(header("b", IrregularTimeStep.INSTANCE), IrregularTimeStep.INSTANCE, 2);
        b.putValue(T0 + 40, 4f, Flag.Bytes.CORRECTED_RELIABLE);
        b.putValue(T0 + 30, 33f);
        b.putValue(T0, Float.NaN);
        // putAll merges by time. b's 33 replaces a's 3 at T0 + 30, b's new times are inserted in
        // order, and its NaN at T0 becomes a missing value flagged ORIGINAL_MISSING.
        a.putAll(b);
        assertArrayEquals(new long[]{T0, T0 + 10, T0 + 30, T0 + 40, T0 + 50}, a.toTimesArray());
        assertEquals(33f, a.getValue(2));
        assertEquals(Flag.Bytes.CORRECTED_RELIABLE, a.getFlag(3));
        assertEquals(Flag.Bytes.ORIGINAL_MISSING, a.getFlag(0));

        // Both ends of the period are inclusive, so T0 + 10 and T0 + 40 are kept.
        TimeSeriesArray<DefaultTimeSeriesHeader> sub = a.subArray(new Period(T0 + 10, T0 + 40));
        assertArrayEquals(new long[]{T0 + 10, T0 + 30, T0 + 40}, sub.toTimesArray());
        // A period lying between two stored times yields an empty array.
        assertTrue(a.subArray(new Period(T0 + 11, T0 + 29)).isEmpty());

        TimeSeriesArrays<DefaultTimeSeriesHeader> arrays = new TimeSeriesArrays<>(DefaultTimeSeriesHeader.class, 1);
        arrays.add(sub);
        arrays.add(b);
        // Unique times across sub (T0 + 10, + 30, + 40) and b (T0, + 30, + 40) number four; shared
        // times count once.
        assertEquals(4, arrays.countUniqueTimes());
        assertEquals(new Period(T0, T0 + 40), arrays.getPeriod());
        // Locations a and b differ, so there is no common location id.
        assertEquals(null, arrays.getCommonLocationId());
    }

    @Test
    void dayStepInZoneWithDaylightSavingKeepsStandardTimeMidnight() {
        TimeZone amsterdam = TimeZone.getTimeZone("Europe/Amsterdam");
        TimeStep day = TimeStepUtils.createEquidistant(TimeSpan.DAY, amsterdam);
        long winterMidnight = 1585350000000L; // 2020-03-28 00:00 CET = 2020-03-27 23:00 GMT
        assertTrue(day.isValidTime(winterMidnight));
        // over the switch to summer time the step stays 24 hours: 01:00 CEST, 23:00 GMT
        long next = day.nextTime(winterMidnight + 1);
        assertEquals(winterMidnight + 24 * HOUR, next);
        assertEquals(winterMidnight + 2 * 24 * HOUR, day.nextTime(next));
        // An hour earlier is local midnight in summer time, which is not valid, because the step
        // stays on standard time midnight.
        assertFalse(day.isValidTime(next - HOUR));
        assertEquals(winterMidnight, day.previousTime(next));
        // previousTime is strictly before its argument: from next it gives winterMidnight, and
        // from next + 1 it gives next.
        assertEquals(next, day.previousTime(next + 1));
        // At the exact midpoint, 12 h before next, nearestTime picks the later time; one
        // millisecond earlier it picks the earlier one.
        assertEquals(next, day.nearestTime(next - 12 * HOUR));
        assertEquals(winterMidnight, day.nearestTime(next - 12 * HOUR - 1));
        // Only times inside the period are generated, here the two steps between winterMidnight -
        // 1 and next + 1.
        assertArrayEquals(new long[]{winterMidnight, next}, day.createTimesArray(new Period(winterMidnight - 1, next + 1)));
    }

    @Test
    void timesOfDayWithDaylightSavingFollowTheLocalClock() {
        // Times of day are milliseconds after local midnight, so 0 and 12 h follow the local clock
        // across the switch.
        TimeStep step = TimeStepUtils.createTimesOfDay(new int[]{0, 12 * (int) HOUR}, TimeZone.getTimeZone("Europe/Amsterdam"), null);
        long saturdayNoon = 1585393200000L; // 2020-03-28 12:00 CET = 11:00 GMT
        long sundayMidnight = saturdayNoon + 12 * HOUR; // 00:00 CET
        long sundayNoon = sundayMidnight + 11 * HOUR; // 12:00 CEST = 10:00 GMT
        assertEquals(sundayMidnight, step.nextTime(saturdayNoon));
        assertEquals(sundayNoon, step.nextTime(sundayMidnight));
        assertEquals(sundayMidnight, step.previousTime(sundayNoon));
        // Twelve hours after local midnight on the switch day is 13:00 in summer time, which is
        // not a listed time of day.
        assertFalse(step.isValidTime(sundayMidnight + 12 * HOUR));
        // Both ends of the period count: Saturday noon, Sunday midnight and Sunday noon give 3.
        assertEquals(3, step.getNrOfTimesInPeriod(new Period(saturdayNoon, sundayNoon)));
    }

    @Test
    void timesOfDayStepWrapsAtLocalMidnightAndFillsArrayGaps() {
        // 06:00 and 18:00 at GMT+1 are 05:00 and 17:00 GMT
        TimesOfDayTimeStep step = new TimesOfDayTimeStep(new int[]{18 * (int) HOUR, 6 * (int) HOUR}, HOUR);
        long morning = T0 + 5 * HOUR;
        assertEquals(morning, step.nextTime(T0));
        assertEquals(morning + 12 * HOUR, step.nextTime(morning));
        assertEquals(morning - 12 * HOUR, step.previousTime(morning));
        // A count of 2 steps twice: from the morning time to the evening one, then to the next
        // morning.
        assertEquals(morning + 24 * HOUR, step.nextTime(morning, 2));
        // Over 48 h with both ends inclusive there are five times, 12 h apart.
        assertEquals(5, step.getNrOfTimesInPeriod(new Period(morning, morning + 48 * HOUR)));
        assertEquals(6 * HOUR, step.getTimeOfDay(0));

        TimeSeriesArray<DefaultTimeSeriesHeader> array = new TimeSeriesArray<>(header("a", step), step, 1);
        array.putValue(morning, 1f);
        // A put 36 h later fills the two times in between as missing, so the array holds four
        // times.
        array.putValue(morning + 36 * HOUR, 4f);
        assertArrayEquals(new long[]{morning, morning + 12 * HOUR, morning + 24 * HOUR, morning + 36 * HOUR}, array.toTimesArray());
        // An hour after a listed time is not on the step, so putValue throws.
        assertThrows(IllegalArgumentException.class, () -> array.putValue(morning + HOUR, 2f));
    }

    @Test
    void monthStepFillsCalendarMonthsOfUnequalLength() {
        TimeStep month = ComplexEquidistantTimeStep.MONTH;
        // The expected times use months of 31, 28 and 31 days.
        long feb = T0 + 31 * 24 * HOUR;
        long apr = feb + (28 + 31) * 24 * HOUR;
        TimeSeriesArray<DefaultTimeSeriesHeader> array = new TimeSeriesArray<>(header("a", month), month, 0);
        array.putValue(apr, 4f);
        // Putting T0 before apr fills February and March as missing steps; counting both ends
        // gives four calendar months.
        array.putValue(T0, 1f);
        assertArrayEquals(new long[]{T0, feb, feb + 28 * 24 * HOUR, apr}, array.toTimesArray());
        assertEquals(4, month.getNrOfTimesInPeriod(new Period(T0, apr)));
        assertEquals(feb, month.previousTime(feb + 28 * 24 * HOUR));
    }

    @Test
    void startAndInnerGapsGoToFillersButTheEndGapDoesNot() {
        TimeSeriesArray<DefaultTimeSeriesHeader> array = new TimeSeriesArray<>(header("a", SimpleEquidistantTimeStep.HOUR), SimpleEquidistantTimeStep.HOUR, 0);
        float[] values = {Float.NaN, Float.NaN, 1f, Float.NaN, 2f, Float.NaN, Float.NaN, 3f, Float.NaN};
        for (int i = 0; i < values.length; i++) array.putValue(T0 + i * HOUR, values[i]);
        StringBuilder gaps = new StringBuilder();
        // Records each gap as start+length and reports success only for gaps longer than one
        // value.
        TimeSeriesArrayFiller filler = (series, start, length) -> {
            gaps.append(start).append('+').append(length).append(' ');
            return length > 1;
        };
        // The start gap, indices 0 and 1, goes to the filler; the trailing missing value at index
        // 8 reaches neither call.
        assertTrue(array.fillStartGap(filler));
        assertTrue(array.fillInnerGaps(filler));
        // fillInnerGaps returned true, although the filler refused the gap at 3 and accepted the
        // one at 5.
        assertEquals("0+2 3+1 5+2 ", gaps.toString());
    }

    @Test
    void flagSourceStaysWithItsValueWhenTheSeriesGrows() {
        TimeSeriesArray<DefaultTimeSeriesHeader> array = new TimeSeriesArray<>(header("a", SimpleEquidistantTimeStep.HOUR), SimpleEquidistantTimeStep.HOUR, 0);
        array.putValue(T0, 1f);
        // Flag source 1 is set on T0's value only; the later puts get 0.
        array.setFlagSource(0, (byte) 1);
        for (int i = 1; i < 10; i++) array.putValue(T0 + i * HOUR, i);
        assertEquals(0, array.getFlagSource(9));
        // Growing two steps at the front shifts indices: T0's flag source 1 moves with it to index
        // 2, and the new first value has 0.
        array.putValue(T0 - 2 * HOUR, 5f);
        assertEquals(1, array.getFlagSource(array.indexOfTime(T0)));
        assertEquals(0, array.getFlagSource(0));
    }
}
