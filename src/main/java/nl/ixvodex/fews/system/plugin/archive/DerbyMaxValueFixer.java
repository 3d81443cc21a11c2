/*
 * Clears a NaN maximum on time series objects by writing null straight into the private myMaxValue
 * field of TimeSeries through Unsafe.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.lang.reflect.Field;

import nl.ixvodex.fews.master.data.forecastdata.TimeSeries;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import sun.misc.Unsafe;

final class DerbyMaxValueFixer {
	private static final Unsafe UNSAFE;
	private static final long MY_MAX_VALUE_FIELD_OFF_SET;

	static {
		// If the field lookup fails, class initialization fails with an Error, so the first call
		// to fix fails as well.
		try {
			Field field = Unsafe.class.getDeclaredField("theUnsafe");
			field.setAccessible(true);
			UNSAFE = (Unsafe) field.get(null);
			MY_MAX_VALUE_FIELD_OFF_SET = UNSAFE.objectFieldOffset(TimeSeries.class.getDeclaredField("myMaxValue"));
		} catch (Throwable e) {
			throw new Error(e);
		}
	}

	private DerbyMaxValueFixer() {
	}

	static void fix(SynchData[] datas) throws Exception {
		for (int i=0; i<datas.length; i++) {
			// Each element must be a TimeSeries; any other SynchData makes the cast throw
			// ClassCastException.
			TimeSeries series = (TimeSeries) datas[i];
			Double maxValue = (Double) UNSAFE.getObject(series, MY_MAX_VALUE_FIELD_OFF_SET);
			if (maxValue != null && Double.isNaN(maxValue))
				UNSAFE.putObject(series, MY_MAX_VALUE_FIELD_OFF_SET, null);
		}
	}
}
