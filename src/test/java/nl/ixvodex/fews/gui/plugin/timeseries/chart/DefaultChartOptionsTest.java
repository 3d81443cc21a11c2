/*
 * Checks that a parameter group carrying a value enumeration yields that enumeration's values as
 * axis ticks.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

import nl.ixvodex.fews.system.data.config.region.Dimension;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.util.timeseries.ParameterType;

class DefaultChartOptionsTest {

	@Test
	void parameterGroupAxisKeyGivesTheEnumerationTicks() {
		// The entries are added as 1 and then 0, but the ticks are expected in ascending order, 0
		// then 1.
		TimeSeriesValueEnumeration gateStates = new TimeSeriesValueEnumeration.Builder().setId("gate").add(1, "open").add(0, "closed").build();
		ParameterGroup group = new ParameterGroup("Gate", "Gate", 0, "", ParameterType.INSTANTANEOUS, Dimension.DIMENSIONLESS, "-", "-", null, null, gateStates, NumberAttributeFunction.NONE, false);

		// An empty anonymous subclass supplies the instance, and it overrides nothing.
		assertArrayEquals(new double[] {0, 1}, new DefaultChartOptions() {}.getAxisTickValues(group));
	}
}
