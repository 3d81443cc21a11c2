/*
 * Returns the location name from the header of the first array in the time series set named by the
 * single argument. When the set holds no arrays, the settings provider's no-data text is returned
 * instead.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class LocationNameFunction extends AbstractFunction {
	public LocationNameFunction(Template aTemplate) {
        super(aTemplate);
    }

    public String getKey() {
        return "LOCATIONNAME";
    }

    public String parse(String[] args) throws Exception {
        String timeSeriesSetId = args[0];
        TimeSeriesArrays timeSeriesArrays = template.getSettingsProvider().getTimeSeriesArrays(timeSeriesSetId);
        if (timeSeriesArrays.isEmpty()) return template.getSettingsProvider().getNoDataAvailableText();
        TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(0);
        String locationName = timeSeriesArray.getHeader().getLocationName();
        return locationName;
    }

    @Override
    public int minArgCount() {
        return 1;
    }

    @Override
    public int maxArgCount() {
        return 1;
    }
}
