package nl.ixvodex.util.timeseries;

import java.util.Arrays;
import java.util.TimeZone;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSpan;

/**
 * Makes time steps.
 */
public final class TimeStepUtils {

    private TimeStepUtils() {
    }

    // (used by config): the time steps made from the config (region time steps and the inline time steps
    // of time series sets), by id, so getTimeStep finds labelled steps and the kinds without a
    // decodable id too
    private static final java.util.concurrent.ConcurrentMap<String, TimeStep> REGISTERED_TIME_STEPS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Makes the time step known by its id to getTimeStep; returns it.
     */
    public static TimeStep register(TimeStep timeStep) {
        if (timeStep == null) return null;
        String id = timeStep.getId();
        if (id != null) REGISTERED_TIME_STEPS.putIfAbsent(id, timeStep);
        return timeStep;
    }

    // (used by runs.TimeSeriesBlob, TimeSeriesView, TimeSeriesSetGroupUtils): the time step stored under
    // its id (TimeStep.getId) in a time series group; null when the id cannot be decoded
    // (labelled steps and the kinds without an encoded form)
    public static TimeStep getTimeStep(String id) {
        if (id == null) return null;
        TimeStep registered = REGISTERED_TIME_STEPS.get(id);
        if (registered != null) return registered;
        if (id.equals(IrregularTimeStep.INSTANCE.getId())) return IrregularTimeStep.INSTANCE;
        if (id.startsWith("DOY_")) return DaysOfYearTimeStep.decode(id);
        if (id.startsWith("DTOD_")) return TimesOfDayDaylightSavingTimeStep.decode(id);
        try {
            if (id.startsWith("equidistant ") && id.endsWith("s")) {
                // "equidistant 3600s" or "equidistant 3600s offset -3600s"
                String[] parts = id.substring("equidistant ".length()).split(" offset ");
                long stepMillis = Long.parseLong(parts[0].substring(0, parts[0].length() - 1)) * 1000L;
                long offsetMillis = parts.length == 1 ? 0L : Long.parseLong(parts[1].substring(0, parts[1].length() - 1)) * 1000L;
                return SimpleEquidistantTimeStep.getInstance(stepMillis, offsetMillis);
            }
            if (id.startsWith("CTS_")) {
                // "CTS_" + length id, then "_" + time zone id when not GMT; steps with a shift or
                // limits (more parts) are not decoded
                String rest = id.substring("CTS_".length());
                int underscore = rest.indexOf('_');
                if (underscore == -1) return ComplexEquidistantTimeStep.getInstance(TimeSpan.getInstance(rest));
                TimeZone timeZone = TimeZone.getTimeZone(rest.substring(underscore + 1));
                if (!timeZone.getID().equals(rest.substring(underscore + 1))) return null;
                return ComplexEquidistantTimeStep.getInstance(TimeSpan.getInstance(rest.substring(0, underscore)), timeZone);
            }
        } catch (RuntimeException e) {
            // not a valid encoding
            return null;
        }
        return null;
    }

    /**
     * A step of timeSpan length aligned to the time zone, e.g. a day step starting at midnight of
     * the zone's standard time. Calendar months and years, whose length varies, follow the
     * zone's calendar (ComplexEquidistantTimeStep).
     */
    public static TimeStep createEquidistant(TimeSpan timeSpan, TimeZone timeZone) {
        if (timeSpan.getMinimumMillis() != timeSpan.getMaximumMillis())
            return ComplexEquidistantTimeStep.getInstance(timeSpan, timeZone, null, null, null);
        return SimpleEquidistantTimeStep.getInstance(timeSpan.getMillis(), timeZone.getRawOffset());
    }

    /**
     * Like createEquidistant(timeSpan, timeZone), known by label.
     */
    public static TimeStep createEquidistant(TimeSpan timeSpan, TimeZone timeZone, String label) {
        if (timeSpan.getMinimumMillis() != timeSpan.getMaximumMillis())
            return ComplexEquidistantTimeStep.getInstance(timeSpan, timeZone, label);
        return SimpleEquidistantTimeStep.getInstance(timeSpan.getMillis(), timeZone.getRawOffset(), label);
    }

    /**
     * Times of every hour in milliseconds after the whole hour.
     */
    public static TimeStep createTimesOfHour(int[] timesOfHour, String label) {
        return new TimesOfHourTimeStep(timesOfHour, label);
    }

    /**
     * Times of the week in milliseconds after Sunday 00:00 in timeZone; only its raw offset is
     * used.
     */
    public static TimeStep createTimesOfWeek(int[] timesOfWeek, TimeZone timeZone, String label) {
        return new TimesOfWeekTimeStep(timesOfWeek, timeZone.getRawOffset(), label);
    }

    /**
     * Times of day (milliseconds after midnight) in timeZone; with daylight saving time the times
     * follow the local clock, else the zone's raw offset.
     */
    public static TimeStep createTimesOfDay(int[] timesOfDay, TimeZone timeZone, String label) {
        if (timeZone.useDaylightTime())
            return new TimesOfDayDaylightSavingTimeStep(timesOfDay, timeZone, label);
        return new TimesOfDayTimeStep(timesOfDay, timeZone.getRawOffset(), label);
    }

    /**
     * The first time after time that lies times[i] after the start of a cycle; cycles start at
     * multiples of cycleMillis minus offset. times must be sorted, each from 0 to cycleMillis.
     */
    static long nextCyclicTime(int[] times, long cycleMillis, long offset, long time) {
        long local = time + offset;
        long cycleStart = Math.floorDiv(local, cycleMillis) * cycleMillis;
        long pos = local - cycleStart;
        for (int t : times) {
            if (t > pos) return cycleStart + t - offset;
        }
        return cycleStart + cycleMillis + times[0] - offset;
    }

    /**
     * The last time before time that lies times[i] after the start of a cycle.
     */
    static long previousCyclicTime(int[] times, long cycleMillis, long offset, long time) {
        long local = time + offset;
        long cycleStart = Math.floorDiv(local, cycleMillis) * cycleMillis;
        long pos = local - cycleStart;
        for (int i = times.length - 1; i >= 0; i--) {
            if (times[i] < pos) return cycleStart + times[i] - offset;
        }
        return cycleStart - cycleMillis + times[times.length - 1] - offset;
    }

    static boolean isValidCyclicTime(int[] times, long cycleMillis, long offset, long time) {
        return Arrays.binarySearch(times, (int) Math.floorMod(time + offset, cycleMillis)) >= 0;
    }

    /**
     * The number of cyclic times at or before time, counted from the cycle that starts at 0.
     */
    private static long countCyclicTimes(int[] times, long cycleMillis, long offset, long time) {
        long local = time + offset;
        long cycles = Math.floorDiv(local, cycleMillis);
        long pos = local - cycles * cycleMillis;
        int inCycle = 0;
        for (int t : times) {
            if (t <= pos) inCycle++;
        }
        return cycles * times.length + inCycle;
    }

    static int getNrOfCyclicTimesInPeriod(int[] times, long cycleMillis, long offset, Period period) {
        return (int) (countCyclicTimes(times, cycleMillis, offset, period.getEndTime()) - countCyclicTimes(times, cycleMillis, offset, period.getStartTime() - 1));
    }

    /**
     * The sorted copy of times; each time must lie from 0 to cycleMillis and occur once.
     */
    static int[] checkCyclicTimes(int[] times, long cycleMillis) {
        if (times.length == 0) throw new IllegalArgumentException("No times");
        int[] res = times.clone();
        Arrays.sort(res);
        for (int i = 0; i < res.length; i++) {
            if (res[i] < 0 || res[i] >= cycleMillis) throw new IllegalArgumentException("Time " + res[i] + " not within 0.." + cycleMillis);
            if (i > 0 && res[i] == res[i - 1]) throw new IllegalArgumentException("Time " + res[i] + " occurs twice");
        }
        return res;
    }

    private static final Period REFERENCE_YEAR = new Period(978307200000L, 1009843199999L); // 2001 GMT

    /**
     * The period shrunk to valid times of the time step: the start moves forward and the end
     * backward to the nearest valid time. Open ends, NEVER and irregular steps stay as they are;
     * NEVER when no valid time is left.
     */
    public static Period makePeriodValidAccordingToTimeStep(Period period, TimeStep timeStep) {
        if (period == Period.NEVER || period == Period.ANY_TIME || !timeStep.isRegular()) return period;
        long start = period.getStartTime();
        long end = period.getEndTime();
        if (start != Long.MIN_VALUE && !timeStep.isValidTime(start)) start = timeStep.nextTime(start);
        if (end != Long.MAX_VALUE && !timeStep.isValidTime(end)) end = timeStep.previousTime(end);
        if (start > end) return Period.NEVER;
        if (start == period.getStartTime() && end == period.getEndTime()) return period;
        return new Period(start, end);
    }

    /**
     * Orders time steps from short to long by their typical step: the step length, or for steps
     * of varying length a year divided by their number of times in a year. Irregular steps come
     * last.
     */
    public static int compare(TimeStep a, TimeStep b) {
        if (a.equals(b)) return 0;
        return Long.compare(getTypicalStepMillis(a), getTypicalStepMillis(b));
    }

    // (used by chart's grid aggregation): the same order, named for callers that compare step lengths
    public static int compareByMillis(TimeStep a, TimeStep b) {
        return compare(a, b);
    }

    private static long getTypicalStepMillis(TimeStep timeStep) {
        if (!timeStep.isRegular()) return Long.MAX_VALUE;
        if (timeStep.isEquidistantMillis()) return timeStep.getStepMillis();
        int count = timeStep.getNrOfTimesInPeriod(REFERENCE_YEAR);
        return count == 0 ? Long.MAX_VALUE - 1 : (REFERENCE_YEAR.getEndTime() + 1 - REFERENCE_YEAR.getStartTime()) / count;
    }

    // (used by statistics tool bar): whether values at timeStep can be aggregated to aggregationTimeStep
    // from time on: the aggregation step must be regular and longer than the data step, and its
    // next time must lie on the data step (any regular step will do for irregular data)
    public static boolean canAggregate(TimeStep aggregationTimeStep, TimeStep timeStep, long time) {
        if (!aggregationTimeStep.isRegular()) return false;
        if (!timeStep.isRegular()) return true;
        if (aggregationTimeStep.getMinimumStepMillis() <= timeStep.getMaximumStepMillis()) return false;
        return timeStep.isValidTime(aggregationTimeStep.nextTime(time));
    }

    /** The time step of its encoded form (TimeStep.getEncoded); the equidistant form is known. */
    public static TimeStep decode(String encoded) {
        return SimpleEquidistantTimeStep.decode(encoded);
    }
}
