/*
 * Handles the MAXWARNINGLEVEL key by reporting the name of the most severe level threshold crossed
 * by the series, checking the series' overlap with each threshold season on its own. When no
 * threshold is crossed, it falls back to the default threshold's short name: either that of the
 * only threshold group, or that of the group whose id is the last argument. It returns the no-data
 * text when the series is missing, the header has no threshold value set, no reliable or doubtful
 * value exists, or no fallback applies.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.io.IOException;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class MaxWarningLevelFunction implements TemplateFunction, VariableIdProvider {
	private final Template template;
	private static final Logger log = LogManager.getLogger();

	MaxWarningLevelFunction(Template template) {
		this.template = template;
	}

	@Override
	public String getVariableId(String[] args) {
		return args[0];
	}

	public String getKey() {
		return "MAXWARNINGLEVEL";
	}

	public String parse(String[] args) throws Exception {
		final TimeSeriesArray timeSeriesArray = FunctionUtils.getTimeSeriesArray(template, args[0]);
		if (timeSeriesArray == null)
			return template.getSettingsProvider().getNoDataAvailableText();

		final ThresholdGroups thresholdGroups = template.getSettingsProvider().getThresholdGroups();
		final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		final ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
		if (thresholdValueSet == null)
			return template.getSettingsProvider().getNoDataAvailableText();

		// A NaN overall maximum means there are no reliable or doubtful values, so the per-season
		// checks are never run.
		if (Float.isNaN(timeSeriesArray.getMaxReliableOrDoubtful()))
			return template.getSettingsProvider().getNoDataAvailableText();

		final LevelThreshold maxCrossingLevelThresholdForAllSeasons =
				getMaxCrossingLevelThresholdForAllSeasons(timeSeriesArray, thresholdGroups, header, thresholdValueSet);
		final String thresholdGroupId;
		// The group id is the second argument when one is given. Otherwise it is the first
		// argument, which is also the variable id.
		if (args.length > 1) {
			thresholdGroupId = args[1];
		} else if (args.length == 1) {
			thresholdGroupId = args[0];
		} else {
			throw new IOException("No arguments specified");
		}

		// A crossed threshold takes priority over every fallback below.
		if (maxCrossingLevelThresholdForAllSeasons != null)
			return maxCrossingLevelThresholdForAllSeasons.getName();
		// These casts require the settings provider's groups to be a ThresholdGroupList. When
		// there is exactly one group, its default threshold is used no matter what the id argument
		// says.
		if (((ThresholdGroupList) thresholdGroups).size() == 1)
			return ((ThresholdGroup) ((ThresholdGroupList) thresholdGroups).get(0)).getDefaultThreshold().getShortName();
		// An unknown group id is only logged, and the function then falls through to the no-data
		// text.
		if (thresholdGroupId != null && !thresholdGroupId.isEmpty()) {
			final ThresholdGroup thisThresholdGroup = ((ThresholdGroupList) thresholdGroups).get(thresholdGroupId);
			if (thisThresholdGroup != null)
				return thisThresholdGroup.getDefaultThreshold().getShortName();
			log.warn("Invalid report template file: thresholdGroup with id '" + thresholdGroupId + "' used in (Index)MaxWarningLevel function is not defined in thresholds configuration file. If multiple thresholdGroups selected, then the last argument for (Index)MaxWarningLevel must be a valid thresholdGroupId.");
		}
		return template.getSettingsProvider().getNoDataAvailableText();
	}

	/**
	 * For each season taken from the header, this splits the series period into the parts it
	 * shares with that season. It takes the maximum reliable-or-doubtful value of each part and
	 * asks the value set for the crossed threshold with the highest warning level in that season.
	 * Across all parts it keeps the threshold whose up warning level has the greatest severity;
	 * the strict > keeps the earlier one when severities are equal. Returns null when nothing is
	 * crossed.
	 */
	private LevelThreshold getMaxCrossingLevelThresholdForAllSeasons(TimeSeriesArray timeSeries, ThresholdGroups thresholdGroups, FewsTimeSeriesHeader header, ThresholdValueSet thresholdValueSet) {
		LevelThreshold maxCrossingLevelThreshold = null;
		final Set<Season> thresholdSeasons = ThresholdUtils.getThresholdSeasons(header);
		final Period period = timeSeries.getPeriod();
		for (Season season : thresholdSeasons) {
			final Period[] commonPeriods = season.getCommonPeriods(period);
			for (Period commonPeriod : commonPeriods) {
				final float maxValue = timeSeries.subArray(commonPeriod).getMaxReliableOrDoubtful();
				// Parts with no reliable or doubtful value are skipped.
				if (Float.isNaN(maxValue)) continue;

				final LevelThreshold crossedLevelThreshold = thresholdValueSet.getCrossedLevelThresholdWithMaxWarningLevel(maxValue, header.getAggregationMillis(), thresholdGroups, season);
				if (crossedLevelThreshold != null && (maxCrossingLevelThreshold == null || crossedLevelThreshold.getUpWarningLevel().getSeverity() > maxCrossingLevelThreshold.getUpWarningLevel().getSeverity())) {
					maxCrossingLevelThreshold = crossedLevelThreshold;
				}
			}
		}
		return maxCrossingLevelThreshold;
	}

	public int minArgCount() {
		return 1;
	}

	public int maxArgCount() {
		return 2;
	}
}
