/*
 * Renders the name of the highest warning level crossed by the largest reliable-or-doubtful value
 * of the first array in a named time series set. The set id comes from the template settings
 * provider. The threshold value set comes from that array's header and the threshold groups come
 * from the provider. The no-data text is returned when the set has no arrays, when the maximum is
 * NaN or when no level threshold is crossed.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class MaxWarningLevelFunction extends AbstractFunction {

	public MaxWarningLevelFunction(Template aTemplate) {
		super(aTemplate);
	}

	public String getKey() {
		return "MAXWARNINGLEVEL";
	}

	public String parse(String[] args) throws Exception {
		String timeSeriesSetId = args[0];
		TimeSeriesArrays timeSeriesArrays = template.getSettingsProvider().getTimeSeriesArrays(timeSeriesSetId);
		// Only the first array of the set is evaluated; any further arrays are ignored.
		if (timeSeriesArrays.isEmpty()) return template.getSettingsProvider().getNoDataAvailableText();
		TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(0);
		ThresholdGroups thresholdGroups = template.getSettingsProvider().getThresholdGroups();
		// The header is cast to a FEWS header because that type carries the threshold value set
		// used below.
		FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		ThresholdValueSet thresholdValueSet = fewsHeader.getThresholdValueSet();

		float value = timeSeriesArray.getMaxReliableOrDoubtful();
		if (Float.isNaN(value)) return template.getSettingsProvider().getNoDataAvailableText();

		String warningLevelDescription = getThresholdDescription(value, thresholdValueSet,thresholdGroups);
		return warningLevelDescription;
	}

	public int minArgCount() {
		return 1;
	}

	public int maxArgCount() {
		return 2;
	}

	private String getThresholdDescription(float value, ThresholdValueSet thresholdValueSet, ThresholdGroupList selectedThresholdGroups) {
		String thresholdDescription = template.getSettingsProvider().getNoDataAvailableText();
		// A null result means no threshold of the selected groups is crossed, so the no-data text
		// assigned above is kept.
		LevelThreshold levelThreshold = thresholdValueSet.getCrossedLevelThresholdWithMaxWarningLevel(value, selectedThresholdGroups);
		if (levelThreshold != null) {
			thresholdDescription = levelThreshold.getName();
		}
		return thresholdDescription;
	}

}
