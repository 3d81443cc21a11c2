/*
 * Covers TimeSeriesStatisticalFunctionFactory: whether it accepts calendar aggregation with a time
 * step, and what the central moving average and cumulative functions it creates compute over small
 * hourly series.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.TimeSeriesStatisticalFunction.FunctionType;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

class TimeSeriesStatisticalFunctionFactoryTest {

	@Test
	void calendarAggregationWithATimeStepCanBeCreated() {
		// Calendar aggregation with a daily time step, and with every other argument zero or
		// false.
		assertTrue(TimeSeriesStatisticalFunctionFactory.canCreateTimeSeriesStatisticalFunction(FunctionType.CALENDARAGGREGATION, 0, false, SimpleEquidistantTimeStep.DAY, 0, 0f));
	}

	@Test
	void centralMovingAverageWithAnOddWindowBlanksEveryPointWithoutAFullWindow() {
		final long hour = 3600000L;
		DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
		header.setTimeStep(SimpleEquidistantTimeStep.HOUR);
		TimeSeriesArray<DefaultTimeSeriesHeader> source = new TimeSeriesArray<>(header, SimpleEquidistantTimeStep.HOUR, 0);
		// Six hourly values: 0, 10, 20, 30, 40 and 50.
		for (int i = 0; i < 6; i++) source.putValue(1262304000000L + i * hour, 10f * i);

		// The window is three hours, an odd number of hourly steps, and the cast requires the
		// factory to return a MovingAverageFunction.
		MovingAverageFunction function = (MovingAverageFunction) TimeSeriesStatisticalFunctionFactory.createTimeSeriesStatisticalFunction(FunctionType.CENTRALMOVINGAVERAGE, 3 * hour, false, null, 0, 0f);
		TimeSeriesArray result = function.calculate(source);

		// the first average (of the values at 1, 2 and 3) is stored at index 2
		assertTrue(result.isMissingValue(0));
		assertTrue(result.isMissingValue(1));
		// The mean of 10, 20 and 30 is 20.
		assertEquals(20f, result.getValue(2), 1e-4f);
		// The last point has no later value to complete its window.
		assertTrue(result.isMissingValue(5));
	}

	@Test
	void cumulativeIncludesTheValueAtEachTime() {
		DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
		header.setTimeStep(SimpleEquidistantTimeStep.HOUR);
		TimeSeriesArray<DefaultTimeSeriesHeader> source = new TimeSeriesArray<>(header, SimpleEquidistantTimeStep.HOUR, 0);
		// The values 1, 2 and 3 at three hourly times.
		for (int i = 0; i < 3; i++) source.putValue(1262304000000L + i * 3600000L, i + 1f);

		TimeSeriesArray result = TimeSeriesStatisticalFunctionFactory.createTimeSeriesStatisticalFunction(FunctionType.CUMULATIVE, 0, false, null, 0, 0f).calculate(source);

		assertEquals(1f, result.getValue(0), 1e-4f);
		// The running total at the third time is 1 + 2 + 3 = 6, and at the first time it is 1, so
		// each time's own value counts.
		assertEquals(6f, result.getValue(2), 1e-4f);
	}
}
