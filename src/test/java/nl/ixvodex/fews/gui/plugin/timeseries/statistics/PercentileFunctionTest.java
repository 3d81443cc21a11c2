/*
 * Checks that the two percentile factories agree at the extremes: 100 percent exceedence and 0
 * percent non-exceedence both give the minimum.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import nl.ixvodex.fews.common.util.MessageResourceBundle;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction.FunctionType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

class PercentileFunctionTest {

	@Test
	void exceedence100IsTheMinimum() {
		MessageResourceBundle.initLocale(Locale.getDefault());
		TimeSeriesArray array = new TimeSeriesArray(new TextHeader("H"), SimpleEquidistantTimeStep.HOUR);
		array.put(0, 3f);
		array.put(3600000L, 1f);
		// The values 3, 1 and 2 fall at hours 0, 1 and 2, so the minimum, 1, is at neither end and
		// has to be found, not just read off the first or last place.
		array.put(7200000L, 2f);
		// The value that is exceeded 100 percent of the time is the lowest one.
		assertEquals(1d, DescriptiveStatisticalFunctionFactory.createDescriptiveStatisticalFunction("g", FunctionType.PERCENTILEEXCEEDENCE, 100d, true).calculate(array));
		// The factory from the descriptive package takes one more argument, given here as 0.
		assertEquals(1d, nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.descriptive.DescriptiveStatisticalFunctionFactory.createDescriptiveStatisticalFunction("g", FunctionType.PERCENTILENONEXCEEDENCE, 0d, 0, true).calculate(array));
	}
}
