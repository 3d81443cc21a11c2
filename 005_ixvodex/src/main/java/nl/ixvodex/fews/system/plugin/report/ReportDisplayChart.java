/*
 * Builds a time series chart for a report from a plot node in the display groups. The constructor
 * sets up chart options with the region config, display options and a report-specific environment,
 * and then lets applyPlotSettings turn the plot node into time series sets. Those sets are read
 * through the given view and passed to init of a chart bean built with the view's overruling
 * period and the report's default date format. The order matters: the sets come from
 * applyPlotSettings, and the chart bean has to exist before it is initialised with the arrays
 * read. The configured width and height are copied from the chart config.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.ixvodex.fews.castor.ReportDisplayChartComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter;
import nl.ixvodex.fews.gui.plugin.timeseries.TSDChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBeanProvider;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportDisplayChart implements TimeSeriesChartBeanProvider {
	private static final Logger log = LogManager.getLogger();

	TimeSeriesDisplayOptions displayOptions;

	TSDChartOptions chartOptions;

	TimeSeriesSets timeSeriesSets;

	TimeSeriesArrays timeSeriesArrays;

	TimeSeriesChartBean chartBean;

	int width;

	int height;

	public ReportDisplayChart(final ReportDisplayChartComplexType chartConfig, final DisplayGroups.PlotNode plotNode,
			final DataStore dataStore, final RegionConfig regionConfiguration, final ReportSettings reportSettings,
			final TimeSeriesView timeSeriesView) throws DataStoreException {
		displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfiguration);
		chartOptions = new TSDChartOptions();
		chartOptions.setRegionConfig(regionConfiguration);
		chartOptions.setDisplayOptions(displayOptions);
		// Tailors the environment for reports, so labels show only the name and not the id or
		// description.
		chartOptions.setEnvironment(new FewsEnvironmentAdapter() {
			@Override
			public String getIdNameDescription(String id, String name, String description) {
				return name;
			}

			@Override
			public FastDateFormat getDateFormat() {
				DateFormat dateFormat = reportSettings.getDefaultDateFormat();
				// The pattern is only reliable for a SimpleDateFormat; for other DateFormat types
				// the result of toString is used as the pattern, and the time zone is taken from
				// the format either way.
				String pattern = dateFormat instanceof SimpleDateFormat ? ((SimpleDateFormat) dateFormat).toPattern() : dateFormat.toString();
				return FastDateFormat.getInstance(pattern, dateFormat.getTimeZone(), Locale.US, null);
			}
		});

		// Applying the plot settings configures chartOptions from the plot node and returns the
		// time series sets that are read below.
		timeSeriesSets = chartOptions.applyPlotSettings(plotNode);

		chartBean = new TimeSeriesChartBean(timeSeriesView.getOverrulingViewPeriod(), reportSettings
				.getDefaultDateFormat(), "LocalDatum", "GlobalDatum", chartOptions);

		// Reads through the given view, so the data follows that view's settings and not the
		// report's own.
		timeSeriesArrays = timeSeriesView.read(timeSeriesSets);
		chartBean.init(timeSeriesArrays);

		width = chartConfig.getWidth();
		height = chartConfig.getHeight();
	}


	@Override
	public TimeSeriesChartBean getChartBean() {
		return chartBean;
	}

}
