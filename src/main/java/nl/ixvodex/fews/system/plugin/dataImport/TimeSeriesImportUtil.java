/*
 * Linearly fills runs of unreliable or missing values in a time series, for both scalar and grid
 * series, and parses the time step text of an import header. interpolate walks the series from its
 * first reliable value, counts each run of bad values and, once a reliable value closes the run,
 * hands the run to fillGaps for scalars or fillGridGaps for grids. parseEaTimeStep turns header
 * text into milliseconds, and initiateEaTimeStep picks an equidistant or irregular time step from
 * that number.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public final class TimeSeriesImportUtil {

    /**
     * Largest run of bad values that interpolate fills; longer runs are left as they are, and a
     * value of zero or less turns interpolation off.
     */
    private static int gapLength = Integer.MAX_VALUE; // fill all gaps by default

    private TimeSeriesImportUtil() {
    }

    // linearly interpolates unreliable and missing values between reliable ones
    public static boolean interpolate(TimeSeriesArray series) throws IOException {
        int count = 0;
        // A series of exactly two values is never interpolated and reports false, as does a
        // disabled gap length; every other call returns true.
        if (series.size() == 2) return false;
        if (gapLength <= 0)     return false;

        // Bad values before the first reliable one are never filled, because no known value lies
        // before them. A run at the end of the series is not filled either, since no reliable
        // value follows to close it.
        int start = getFirstReliableValue(series);
        for (int i = start, ilength = series.size(); i < ilength; i++) {
            if (series.isValueUnreliable(i) || series.isMissingValue(i)) {
                count++;
                continue;
            }
            if (count > 0) {
                if (count <= gapLength) {
                    if (series.isCoverage()) {
                        fillGridGaps(series, i, count);
                    }
                    else {
                        fillGaps(series, i, count);
                    }
                }
                count = 0;
            }
            count = 0;
        }
        return true;
    }

    /**
     * The gap ends just before timestep and holds count values, so timestep - count - 1 is the
     * last reliable value before it. Example: a value of 10 at index 3, count 2 and 16 at index 6
     * give diff 6 and a step of 6 / 3 = 2, so indices 4 and 5 become 12 and 14.
     */
    public static void fillGaps(TimeSeriesArray series, int timestep, int count) {
        float diff = series.getValue(timestep) - series.getValue(timestep - count - 1);
        for (int k = timestep - count; k < timestep; k++) {
            series.setValue(k, series.getValue(k - 1) + diff / (count + 1));
        }
    }

    /**
     * Works like fillGaps, but cell by cell. Each gap grid is the grid at k - 1 plus one step, so
     * the loop must run upwards through the gap.
     */
    public static void fillGridGaps(TimeSeriesArray series, int timestep, int count) throws IOException {
        // get the grid after the gap
        Coverage gridCoverage = series.getCoverage(timestep);
        float[] value1 = new float[ gridCoverage.getGeometry().size()];
        gridCoverage.read(value1);
        // get the grid before the gap
        gridCoverage =  series.getCoverage(timestep - count - 1);
        float[] value2 = new float[ gridCoverage.getGeometry().size()];
        gridCoverage.read(value2);
        // substract the grids
        float[] diff = arraySubstract(value1, value2);
        for (int k = timestep - count; k < timestep; k++) {
            // get the previous grid
            gridCoverage = series.getCoverage(k - 1);
            float[] value = new float[ gridCoverage.getGeometry().size()];
            gridCoverage.read(value);

            // interpolated grid
            float[] valueNew = new float[ gridCoverage.getGeometry().size()];
            for (int indx = 0; indx < valueNew.length; indx++) {
                valueNew[indx] = value[indx] + diff[indx] / (count + 1);
            }
            // write grid
            series.setValue(k, valueNew, gridCoverage.getGeometry());
        }
    }

    private static float[] arraySubstract(float[] value1, float[] value2) throws IOException {
        float[] valueNew = null;
        if (value1.length == value2.length) {
            valueNew = new float[value1.length];
            for (int i = 0; i < value1.length; i++) {
                valueNew[i] = value1[i] - value2[i];
            }
        }
        else {
            throw new IOException("value1.length != value2.length");
        }
        return valueNew;
    }


    public static int getFirstReliableValue(TimeSeriesArray series) {
        return getFirstReliableValue(series, 0, series.size());
    }

    /**
     * Finds the first index in [first, end) that is neither unreliable nor missing. If there is
     * none it returns series.size(), not end.
     */
    public static int getFirstReliableValue(TimeSeriesArray series, int first, int end) {
        int iLength = end;
        for (int i = first; i < iLength; i++) {
            if (series.isValueUnreliable(i) || series.isMissingValue(i)) {
                continue;
            }
            return i;
        }
        return series.size();
    }

    public static TimeStep initiateEaTimeStep(final long timeStepMillis,
                                              final long startTime,
                                              final String timeStepText,
                                              final String startDateText,
                                              final String startTimeText,
                                              final Logger logger) {

        // A step that is not a whole number of minutes gives the irregular time step. Example:
        // 90000 ms leaves 30000 and is irregular, while 120000 ms is equidistant.
        if (timeStepMillis % 60000L != 0) {
            logger.debug("Header timestep (" + timeStepText + ") has not rounded " +
                    " minutes ! Irregular timestep wil be used.");
            return IrregularTimeStep.INSTANCE;
        }
        else {
            return SimpleEquidistantTimeStep.getInstance(timeStepMillis);
        }
    }

    /**
     * Accepts "unit" or "multiplier unit", split on single spaces. Long.MIN_VALUE means the text
     * could not be parsed: an unknown unit, a part count other than one or two, a multiplier that
     * is not an integer, or a multiplier below 1.
     */
    public static long parseEaTimeStep(final String timestepText) {
        final String[] substr = TextUtils.split(timestepText, ' ');
        String multiplierText, unitText;
        if (substr.length == 1) {
            TimeUnit timeUnit = EaTimeUnit.get(substr[0]);
            if (timeUnit == null) return Long.MIN_VALUE;
            // a unit without multiplier means a single unit
            return timeUnit.getMillis();
        }
        else if (substr.length != 2) {
            return Long.MIN_VALUE;
        }
        multiplierText = substr[0];
        unitText = substr[1];
        TimeUnit timeUnit = EaTimeUnit.get(unitText);
        if (timeUnit == null) return Long.MIN_VALUE;

        int multiplier;
        try {
            multiplier = Integer.parseInt(multiplierText);
            if (multiplier < 1) return Long.MIN_VALUE;
        } catch (NumberFormatException e) {
            return Long.MIN_VALUE;
        }
        // Example: "15 unit", where the unit maps to 60000 ms, gives 900000.
        return timeUnit.getMillis() * multiplier;
    }
}
