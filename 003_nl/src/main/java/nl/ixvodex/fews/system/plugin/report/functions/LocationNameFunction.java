/*
 * Handles the LOCATIONNAME key by looking up the time series named by the first argument and
 * returning the location name from its header. When no series is found, it returns the settings
 * provider's no-data text.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class LocationNameFunction implements TemplateFunction, VariableIdProvider {
	private final Template template;

	public LocationNameFunction(Template template) {
		this.template = template;
	}

	@Override
	public String getVariableId(String[] args) {
		// Returns null when the function is called without arguments, so no variable id is
		// reported in that case.
		return args.length > 0 ? args[0] : null;
	}

	@Override
	public boolean missingResultAllowed(String[] args) {
		return false;
	}

	public String getKey() {
		return "LOCATIONNAME";
	}

	public String parse(String[] args) throws Exception {
		TimeSeriesArray timeSeriesArray = FunctionUtils.getTimeSeriesArray(template, args[0]);
		if (timeSeriesArray == null)
			return template.getSettingsProvider().getNoDataAvailableText();

		return timeSeriesArray.getHeader().getLocationName();
	}

	public int minArgCount() {
		return 0;
	}

	public int maxArgCount() {
		return 1;
	}
}
