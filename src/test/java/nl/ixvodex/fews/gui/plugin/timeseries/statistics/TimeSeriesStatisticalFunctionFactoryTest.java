package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.TimeSeriesStatisticalFunction.FunctionType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

class TimeSeriesStatisticalFunctionFactoryTest {

	@Test
	void calendarAggregationWithATimeStepCanBeCreated() {
		assertTrue(TimeSeriesStatisticalFunctionFactory.canCreateTimeSeriesStatisticalFunction(FunctionType.CALENDARAGGREGATION, 0, false, SimpleEquidistantTimeStep.DAY, 0, 0f));
	}
}
