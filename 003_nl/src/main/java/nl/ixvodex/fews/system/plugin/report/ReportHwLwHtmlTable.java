/*
 * Builds an HTML report table like its parent, but adds an HW or LW mark to cells whose value is a
 * date, taken from one extra time series. createFromCastor must run first. It gathers the series
 * named by the table's timeSeries choices, keeps the single one matched by the configured hwLw
 * filter in a field, and then passes the work on to the parent's table building. fillTags then
 * reads that stored series to look up each date cell's time. A negative value gives LW, zero or
 * positive gives HW, and NaN or an unknown time gives no mark.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.ReportHtmlTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportHwLwTableInstanceComplexType;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexType;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMaps;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.exolab.castor.xml.ValidationException;

public class ReportHwLwHtmlTable extends ReportHtmlTable {
	/**
	 * Holds the one series matched by the hwLw filter. It is set in createFromCastor and read by
	 * getHwLwIndicator, and stays null until createFromCastor has found series to report on.
	 */
	private TimeSeriesArray hwLwTimeSeriesArray = null;

	public ReportHwLwHtmlTable(ValueAttributeMaps valueAttributeMaps, ThresholdGroups thresholdGroups,
		ThresholdWarningLevels thresholdWarningLevels,
		TimeSeriesView tableView, Locale locale, TimeZone timeZone) {
		super(valueAttributeMaps, thresholdGroups, thresholdWarningLevels, tableView, locale, timeZone);
	}


	@Override
	public String createFromCastor(ReportTableInstanceComplexType castor,
		ReportHtmlTableFormatComplexType reportHtmlTableFormat, ReportSettings settings, VariableComplexType[] variables,
		VariableComplexType[] castorVariableArray, ConfigFile configIdMapFile) throws Exception {


		RegionConfig registry = settings.getRegionConfig();

		// get hw/lw filter (also configured with a moduleInstanceId !)
		ReportHwLwTableInstanceComplexType reportHwLwTableInstanceComplexType = (ReportHwLwTableInstanceComplexType) castor;

		// Built from the configured hwLwTimeSeries element using the region's lookup tables and
		// GMT. It is only used to pick one series out of those gathered below.
		TimeSeriesFilter hwLwFilter = TimeSeriesFilter.createFromCastor(reportHwLwTableInstanceComplexType.getHwLwTimeSeries(),
			registry.getLocationSets(), registry.getParameters(), registry.getQualifiers(), registry.getModuleInstanceDescriptors(),
			registry.getModuleInstanceSets(), registry.getLocations(), registry.getTimeSteps(), TimeZoneUtils.GMT, configIdMapFile);


		// Gathers the series named by the table's own timeSeries choices. The HW/LW series must be
		// among them, because the filter is applied to this set only.
		TimeSeriesArrays availableTsArrays = getTimeSeriesArrays(castor, settings);
		if (availableTsArrays != null) {
			// Throws a ValidationException unless exactly one gathered series matches.
			hwLwTimeSeriesArray = getHwLwTimeSeriesArray(hwLwFilter, availableTsArrays);
		}

		// The field is set before this call, so any fillTags call made while the parent builds the
		// table can use it.
		return super.createFromCastor(castor, reportHtmlTableFormat, settings, variables, castorVariableArray, configIdMapFile);
	}

	@Override
	String fillTags(String tagBeginning, String tagEnd, MessageFormat format, Object v, ReportHtmlTable.TableModel tableModel) {
		StringBuilder tagBuilder = new StringBuilder(64);

		tagBuilder.append(tagBeginning);
		// Scrollable tables get the model's column width string inside the opening tag, before
		// closeTag ends that tag.
		if (super.isTableScrollable()) {
			tagBuilder.append(tableModel.getColumnWidthString()).append(' ');
		}

		tagBuilder.append(ReportHtmlTableUtils.closeTag);

		//add HW/LW indicator:
		String hwLw = getHwLwIndicator(v);
		// The mark goes on its own line above the formatted value, for example HW then the value,
		// and the newline becomes a <br> below.
		if (hwLw != null) {
			tagBuilder.append(hwLw);
			tagBuilder.append("\n");
		}

		// append actual value
		tagBuilder.append(format.format(v));

		tagBuilder.append(tagEnd);
		String tagString = tagBuilder.toString();
		if (tagString.contains("\n"))
		// multiline strings may not contain raw newlines so we replace the newline with an html line break
		{
			// Every newline is replaced here, including any that come from the formatted value
			// itself, not only the one added after the mark.
			return TextUtils.replaceAll(tagString, "\n", "<br>");
		} else {
			return tagString;
		}
	}

	/**
	 * Only a value passed as an Object array whose first element is a Date can get a mark. Any
	 * other shape returns null, so the cell is written without one.
	 */
	private String getHwLwIndicator(Object v) {
		if (!(v instanceof Object[])) {
			return null;
		}
		Object value = ((Object[]) v)[0];
		if (!(value instanceof Date)) {
			return null;
		}

		long time = ((Date) value).getTime();
		int indexOfIndex = hwLwTimeSeriesArray.indexOfTime(time);
		if (indexOfIndex == -1) {
			return null;
		}

		// The sign picks the label: for example -0.5 gives LW, while 0 or 1.2 give HW.
		float hwLw = hwLwTimeSeriesArray.getValue(indexOfIndex);
		if (Float.isNaN(hwLw)) {
			return null;
		} else if (hwLw < 0) {
			return "LW";
		} else {
			return "HW";
		}
	}

	/**
	 * Combines the series of every choice item in order. The first item's series start a new
	 * TimeSeriesArrays and later items are added to it. With no choice items it returns null, and
	 * createFromCastor then skips the HW/LW lookup.
	 */
	private static TimeSeriesArrays getTimeSeriesArrays(ReportTableInstanceComplexType settings, ReportSettings reportSettings) throws WorkflowPluginException, ValidationException {
		TimeSeriesArrays availableTsArraysToReportOn = null;
		for (int i = 0; i < settings.getReportTableInstanceComplexTypeChoiceCount(); i++) {
			ReportTableInstanceComplexTypeChoiceItem item = settings.getReportTableInstanceComplexTypeChoice(i).
				getReportTableInstanceComplexTypeChoiceItem();
			// Any item without a timeSeries element stops the whole build with a
			// ValidationException.
			if (item.getTimeSeries() == null) //No supported choice has been selected so throw a validation Exception
			{
				throw new ValidationException("Only the choice 'timeSeries' supported");
			}
			TimeSeriesArrays reportTimeSeriesArrays = reportSettings.getTimeSeriesArrays(item.getTimeSeries().getContent());
			if (i == 0) {
				// A new TimeSeriesArrays is built from the first item's series, so later items are
				// added to that one rather than to the collection returned by the settings.
				availableTsArraysToReportOn = new TimeSeriesArrays(reportTimeSeriesArrays.toArray());
			} else {
				availableTsArraysToReportOn.addAll(reportTimeSeriesArrays);
			}
		}

		return availableTsArraysToReportOn;
	}

	/**
	 * Scans the headers in order and keeps each series the filter applies to. Each header must be
	 * a FewsTimeSeriesHeader or the cast throws. Zero matches and more than one match both raise a
	 * ValidationException, so only a filter that matches exactly one series gives a result.
	 */
	private static TimeSeriesArray getHwLwTimeSeriesArray(TimeSeriesFilter filter, TimeSeriesArrays tsArraysIn) throws ValidationException {
		ArrayList<TimeSeriesArray> tsArrays = new ArrayList<TimeSeriesArray>(tsArraysIn.size());
		int n = tsArraysIn.size();
		for (int i = 0; i < n; i++) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) tsArraysIn.get(i).getHeader();
			if (filter.appliesTo(header)) {
				tsArrays.add(tsArraysIn.get(i));
			}
		}

		if (tsArrays.isEmpty()) {
			throw new ValidationException("No matching time series found for hwLwTimeSeries filter  " + filter);
		}

		if (tsArrays.size() != 1) {
			throw new ValidationException("hwLwTimeSeries filter should apply to exactly one single time series, "
				+ "however the number of matches found is " + tsArrays.size());
		}

		return tsArrays.get(0);
	}
}
