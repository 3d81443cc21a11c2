/*
 * Asks a ChartOptions built with no display options for the line style of one empty hourly series
 * four times, as repeated redraws would, and expects solid every time.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

class ChartOptionsTest {

	@Test
	void redrawsKeepTheLineStyleOfASeries() {
		DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
		header.setTimeStep(SimpleEquidistantTimeStep.HOUR);
		TimeSeriesArray<DefaultTimeSeriesHeader> series = new TimeSeriesArray<>(header, SimpleEquidistantTimeStep.HOUR, 0);
		ChartOptions options = new ChartOptions(TimeSeriesDisplayOptions.NONE);

		// Repeated calls for the same series must not cycle it through other line styles.
		for (int redraw = 0; redraw < 4; redraw++) assertEquals("solid", options.getSeriesLineStyle(series));
	}
}
