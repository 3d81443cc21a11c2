/*
 * Clears NaN maximum values on time series before they go to the database by reading and writing
 * the private myMaxValue field of TimeSeries directly through sun.misc.Unsafe, at a field offset
 * resolved once when the class loads.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.lang.reflect.Field;

import nl.ixvodex.fews.master.data.forecastdata.TimeSeries;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import sun.misc.Unsafe;

/**
 * Replaces a NaN max value of a time series by null before the time series is inserted into the database.
 */
final class DerbyMaxValueFixer {
    private static final Unsafe UNSAFE;
    private static final long MY_MAX_VALUE_FIELD_OFF_SET;

    static {
        // Any failure to get the Unsafe instance or the field offset is rethrown as an Error, so
        // the class fails to initialise and fix cannot run.
        try {
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            UNSAFE = (Unsafe) f.get(null);
            MY_MAX_VALUE_FIELD_OFF_SET = UNSAFE.objectFieldOffset(TimeSeries.class.getDeclaredField("myMaxValue"));
        } catch (Throwable t) {
            throw new Error(t);
        }
    }

    private DerbyMaxValueFixer() {
    }

    /**
     * Every element must be a TimeSeries or the cast throws ClassCastException; a null or non-NaN
     * max value is left untouched.
     */
    static void fix(SynchData[] datas) throws Exception {
        for(int i = 0; i < datas.length; i++) {
            TimeSeries ts = (TimeSeries) datas[i];
            Double maxValue = (Double) UNSAFE.getObject(ts, MY_MAX_VALUE_FIELD_OFF_SET);
            if (maxValue != null && Double.isNaN(maxValue)) {
                UNSAFE.putObject(ts, MY_MAX_VALUE_FIELD_OFF_SET, null);
            }
        }
    }
}
