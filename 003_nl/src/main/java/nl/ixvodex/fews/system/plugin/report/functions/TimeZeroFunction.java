/*
 * Renders the time zero of a variable's time series as a date. parse resolves the series and picks
 * the time source from the series type. It formats the result with FunctionUtils.getDateFormat, or
 * returns the settings' no-data text when the series or time is missing.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.util.Date;

import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class TimeZeroFunction implements TemplateFunction, VariableIdProvider {
	private final Template template;

	public TimeZeroFunction(Template template) {
		this.template = template;
	}

	public String getVariableId(String[] args) {
		return args[0];
	}

	public String getKey() {
		return "TIMEZERO";
	}

	public String parse(String[] args) throws Exception {
		TimeSeriesArray timeSeries = FunctionUtils.getTimeSeriesArray(template, args[0]);
		if (timeSeries == null)
			return template.getSettingsProvider().getNoDataAvailableText();
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeries.getHeader();
		TimeSeriesType type = header.getTimeSeriesType();

		// determine time zero depending on the time series type
		long time = Long.MIN_VALUE;
		// Order matters. An external forecast time wins, then temporary series use the template's
		// time0, then simulated series use their run's time0. Any other type leaves the sentinel.
		if (type.hasExternalForecastTime())
			time = timeSeries.getForecastTime();
		else if (type.isTemporary())
			time = template.getSettingsProvider().getTime0();
		else if (type.isSimulated() && !header.getTaskRunDescriptor().isDummy()) {
			ModuleRunDescriptor moduleRun = header.getModuleRunDescriptor();
			// Prefers the module run's task run time0 and falls back to the header's own task run
			// when the module run's task run is a dummy.
			if (!moduleRun.getTaskRunDescriptor().isDummy())
				time = moduleRun.getTaskRunDescriptor().getTime0();
			else
				time = header.getTaskRunDescriptor().getTime0();
		}
		// Long.MIN_VALUE marks a time zero that could not be determined.
		if (time == Long.MIN_VALUE)
			return template.getSettingsProvider().getNoDataAvailableText();
		else
			return FunctionUtils.getDateFormat(template, args).format(new Date(time));
	}

	public int minArgCount() {
		return 1;
	}

	public int maxArgCount() {
		return 2;
	}
}
