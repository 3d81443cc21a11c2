/*
 * Static helpers that turn time series headers, config files and run descriptors into the sets,
 * keys and legend text a forecasting GUI shows, and that prepare the process, region directory and
 * Swing look and feel at start-up. Forecast keys come from getForecastKey, are collected and
 * sorted by getForecastKeys, and are rendered as text by getForecastLegend. getTimeSeriesSets
 * passes each time series info through collectReadAndWriteLocationsPerTimeSeriesSet into one
 * shared map, then splits each map entry into a read-only set and a writable set. The visibility
 * helpers all match sets through wrapTimeSeriesSet, so they share its equality and hash rules.
 * initLookAndFeelManager runs the font, UI class, default, colour, border and icon steps in a
 * fixed order; only components created after it runs pick them up.
 */
package nl.ixvodex.fews.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.plaf.metal.MetalLookAndFeel;

import nl.ixvodex.fews.castor.ScadaDisplayComplexType;
import nl.ixvodex.fews.castor.ScadaDisplayComplexTypeChoice;
import nl.ixvodex.fews.castor.ScadaPanelComplexType;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.workflownavigator.NavigatorObjectType;
import nl.ixvodex.fews.gui.plugin.workflownavigator.NavigatorTimeSeriesSet;
import nl.ixvodex.fews.gui.plugin.workflownavigator.TimeSeriesSetsConfigFileParser;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.CoveragePostProcessing;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierUtils;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.ActiveModuleRuns;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.workflow.WorkflowPluginActivity;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.OverrideEqualsWrapper;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.function.ToIntFunction;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.ui.FixedBasicButtonUI;
import nl.ixvodex.util.swing.ui.FixedBasicComboBoxUI;
import nl.ixvodex.util.swing.ui.FixedBasicInternalFrameUI;
import nl.ixvodex.util.swing.ui.FixedBasicPopupMenuSeparatorUI;
import nl.ixvodex.util.swing.ui.FixedBasicScrollBarUI;
import nl.ixvodex.util.swing.ui.FixedBasicSliderUI;
import nl.ixvodex.util.swing.ui.FixedBasicSpinnerUI;
import nl.ixvodex.util.swing.ui.FixedBasicToggleButtonUI;
import nl.ixvodex.util.swing.ui.FixedCheckBoxIcon;
import nl.ixvodex.util.swing.ui.FixedCheckBoxMenuItemIcon;
import nl.ixvodex.util.swing.ui.FixedInternalFrameBorder;
import nl.ixvodex.util.swing.ui.FixedRadioButtonIcon;
import nl.ixvodex.util.swing.ui.FixedWindowsToolBarSeparatorUI;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.nc2.grib.collection.Grib2Iosp;
import ucar.nc2.grib.grib1.Grib1Index;
import ucar.nc2.grib.grib1.Grib1RecordScanner;
import ucar.nc2.grib.grib2.Grib2Index;

public final class FewsUtils {
	/**
	 * Equality used by wrapTimeSeriesSet: two wrapped sets are equal when
	 * TimeSeriesSet.timeSeriesEquals says so, not when the class's own equals does.
	 */
	public static final BiPredicate<TimeSeriesSet, TimeSeriesSet, Error> timeSeriesEqualsPredicate = TimeSeriesSet::timeSeriesEquals;
	/**
	 * Hash paired with the predicate above. It uses only the parameter, so all sets with the same
	 * parameter share a hash bucket and timeSeriesEqualsPredicate separates them. The pair stays
	 * consistent only while timeSeriesEquals never calls two sets with different parameters equal.
	 */
	public static final ToIntFunction<TimeSeriesSet, Error> timeSeriesHashCodeFunction = ts -> ts.getParameter().hashCode();

	private static final Logger log = LogManager.getLogger();
	private static final String[] UI_INTERFACE_NAMES = new String[]
			{ "SplitPaneUI", "RadioButtonMenuItemUI", "RadioButtonUI", "ScrollPaneUI", "RootPaneUI", "LabelUI", "TreeUI", "ViewportUI", "TextFieldUI", "DesktopIconUI", "PasswordFieldUI", "CheckBoxMenuItemUI", "TableHeaderUI", "TableUI", "TabbedPaneUI", "DesktopPaneUI", "FormattedTextFieldUI", "CheckBoxUI", "ListUI", "ProgressBarUI", "PanelUI", "SeparatorUI", "ToolTipUI", "OptionPaneUI", "MenuBarUI", "ColorChooserUI", "ToolBarUI", "PopupMenuUI", "MenuUI", "TextPaneUI", "EditorPaneUI", "TextAreaUI", "MenuItemUI"
			};

	/**
	 * The class holds only static members, and the private constructor keeps it from being
	 * instantiated.
	 */
	private FewsUtils() {
	}

	/**
	 * Formats a duration in milliseconds as hours, two-digit minutes and two-digit seconds. The
	 * three values 0, Long.MIN_VALUE and Long.MAX_VALUE return fixed strings instead.
	 */
	public static String relativeTimeToHHMMString(long relativeTime) {
		if (relativeTime == Long.MIN_VALUE) return "MIN_VALUE";
		else if (relativeTime == Long.MAX_VALUE) return "MAX_VALUE";
		else if (relativeTime == 0) return "0";
		else {
			// Hours are neither padded nor capped at 24, and leftover milliseconds below a second
			// are dropped. For 5,430,000 ms the hours come out as 1 and the remainder is
			// 1,830,000. That remainder gives 30 minutes, with 30,000 left over, which gives 30
			// seconds, so the result is "1:30:30".
			int hours = (int) (relativeTime / 3600000L);
			relativeTime %= 3600000L;
			int minutes = (int) (relativeTime / 60000L);
			relativeTime %= 60000L;
			int seconds = (int) (relativeTime / 1000L);
			return hours + ":" + TextUtils.padLeft(Integer.toString(minutes), 2, '0') + ":" +
					TextUtils.padLeft(Integer.toString(seconds), 2, '0');
		}
	}

	/**
	 * Sort order for the map entries built in getTimeSeriesSets. Entries are compared first by the
	 * position stored as the fourth QuadKey element, which is the set's index in the filters or
	 * its qualifier set index. Next comes the identity number of the first selected filter.
	 */
	private static int filterComparator(
			Map.Entry<Box<TimeSeriesSet.AnyLocation, EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>> e1,
			Map.Entry<Box<TimeSeriesSet.AnyLocation, EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>> e2) {
		int compare = Integer.compare(e1.getValue().getKey3(), e2.getValue().getKey3());
		if (compare != 0) return compare;

		Filter f1 = e1.getValue().getKey2();
		Filter f2 = e2.getValue().getKey2();
		compare = Integer.compare(f1.getIdentity(), f2.getIdentity());
		if (compare != 0) return compare;

		// The third level is the ensemble member's natural order. The time series set itself never
		// takes part in the comparison.
		compare = e1.getKey().getObject1().compareTo(e2.getKey().getObject1());
		if (compare != 0) return compare;

		// if equal use identity
		return Integer.compare(System.identityHashCode(e1), System.identityHashCode(e2));
	}

	/**
	 * Returns one local datum for given time series, converted to the display unit when the display unit is used.
	 *
	 * @return one local datum for given time series
	 */
	public static double getLocalDatum(TimeSeriesArray timeSeries) {
		// Headers that are not FewsTimeSeriesHeader, and parameters whose group has no datum, give
		// 0 without looking at any location.
		TimeSeriesHeader header = timeSeries.getHeader();
		if (!(header instanceof FewsTimeSeriesHeader)) return 0;
		FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;

		if (!fewsHeader.getParameter().getGroup().hasDatum()) return 0;

		float localDatum;

		// For grid-cell averages the datum is the height at index 0 of the first geo multi-point.
		// Otherwise it is the z of the location's geo point, looked up with Long.MAX_VALUE as the
		// time. Either value is narrowed to float before use.
		CoveragePostProcessing coveragePostProcessing = fewsHeader.getTimeSeriesSet().getCoveragePostProcessing();
		if (coveragePostProcessing.getType() == TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE)
			localDatum = (float) coveragePostProcessing.getGeoMultiPoints().get(0).getHeight(0);
		else
			localDatum = (float) fewsHeader.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
		// A NaN height becomes 0, so the result is never NaN from this source.
		if (Float.isNaN(localDatum)) localDatum = 0;
		// The conversion applies only when the header shows values in the display unit and the
		// parameter group defines a conversion. In every other case the datum is returned in the
		// stored unit.
		if (!fewsHeader.isDisplayUnitUsed()) return localDatum;
		UnitConversion unitConversion = fewsHeader.getParameter().getGroup().getDisplayUnitConversion();
		if (unitConversion == null) return localDatum;
		return unitConversion.convert(localDatum);
	}

	/**
	 * Return a locations object for provided time series without unnecessary object allocations
	 * when possible.
	 */
	public static Locations getLocations(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeries, Period selectedPeriod) {
		// Empty input returns Location.NONE, and a single series returns its own location without
		// building a list.
		if (timeSeries.isEmpty()) return Location.NONE;
		FewsTimeSeriesHeader fewsHeader = timeSeries.get(0).getHeader();
		if (timeSeries.size() == 1) return fewsHeader.getLocation();

		// With several series, the first header's set gives its original locations for the
		// selected period. That list is reused when it holds the same Location objects in the same
		// order. Only otherwise is a new list built from the location of each header.
		Locations locations = fewsHeader.getTimeSeriesSet().getOriginalLocations(selectedPeriod);
		if (locationsEquals(timeSeries, locations)) return locations;

		return LocationUtils.asList(Location.clasz.newArrayFromMapped(timeSeries, t -> t.getHeader().getLocation()));
	}

	public static boolean locationsEquals(TimeSeriesArrays timeSeries, Locations locations) {
		// Compares position by position and by object identity. The same locations in a different
		// order therefore count as different: series at A,B against the list B,A fails at index 0.
		// Unequal sizes return false before any header is read.
		if (timeSeries.size() != locations.size()) return false;

		for (int i = 0, n = timeSeries.size(); i < n; i++) {
			// Every header must be a FewsTimeSeriesHeader; any other header type raises
			// ClassCastException here.
			if (((FewsTimeSeriesHeader) timeSeries.get(i).getHeader()).getLocation() != locations.get(i)) return false;
		}

		return true;
	}

	/**
	 * Builds the key (workflow, forecast time, task run, current flag) that groups a forecast
	 * series in the legend. It returns null when the series is not simulated or forecast, or when
	 * a descriptor it needs is missing.
	 */
	public static QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> getForecastKey(FewsTimeSeriesHeader header, TimeSeriesViewMode timeSeriesViewMode, WorkflowDescriptors workflowDescriptors) {
		TimeSeriesType timeSeriesType = header.getTimeSeriesType();
		if (!timeSeriesType.isSimulatedOrForecast()) return null;

		// In the view mode for a specific task run, series without an external forecast time are
		// keyed by the task run itself. Its time0 serves as forecast time and the current flag is
		// false.
		if (timeSeriesViewMode == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN && !timeSeriesType.hasExternalForecastTime()) {
			TaskRunDescriptor taskRunDescriptor = header.getTaskRunDescriptor();
			if (taskRunDescriptor == TaskRunDescriptor.NONE) return null;

			// A task run whose workflow id is not in workflowDescriptors yields null, and
			// getForecastKeys then leaves the series out.
			WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
			if (workflowDescriptor == null) return null;
			return new QuadKey<>(workflowDescriptor, taskRunDescriptor.getTime0(), taskRunDescriptor, false);
		} else {
			// In the other branch, a forecast time of Long.MIN_VALUE means there is no forecast
			// time and yields null.
			long forecastTime = header.getForecastTime();
			if (forecastTime == Long.MIN_VALUE) return null;
			// Externally forecast series carry neither workflow nor task run. They share
			// WorkflowDescriptor.NONE and TaskRunDescriptor.NONE and differ only by forecast time.
			if (timeSeriesType.hasExternalForecastTime())
				return new QuadKey<>(WorkflowDescriptor.NONE, forecastTime, TaskRunDescriptor.NONE, false);
			assert timeSeriesType.isSimulated();
			// Simulated series reach their task run through the module run. The current flag is
			// that module run's isCurrentIgnoreLocalRuns.
			ModuleRunDescriptor moduleRunDescriptor = header.getModuleRunDescriptor();
			if (moduleRunDescriptor == ModuleRunDescriptor.NONE) return null;
			TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();
			WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
			if (workflowDescriptor == null) return null;
			return new QuadKey<>(workflowDescriptor, forecastTime, taskRunDescriptor, moduleRunDescriptor.isCurrentIgnoreLocalRuns());
		}
	}


	/**
	 * Orders forecast keys by workflow position in uniqueWorkflowDescriptors, then newest forecast
	 * time first, then current before non-current. Remaining ties are broken by latest dispatch
	 * time first and finally by task run id.
	 */
	private static int compareForecastKey(QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> key1, QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> key2, UniqueList<WorkflowDescriptor> uniqueWorkflowDescriptors) {
		WorkflowDescriptor workflowDescriptor1 = key1.getKey0();
		WorkflowDescriptor workflowDescriptor2 = key2.getKey0();
		// Different workflows never compare as 0 here, so keys of different workflows never tie
		// and the workflow order decides everything between them.
		if (workflowDescriptor1 != workflowDescriptor2)
			return uniqueWorkflowDescriptors.indexOf(workflowDescriptor1) < uniqueWorkflowDescriptors.indexOf(workflowDescriptor2) ? -1 : 1;
		long forecastTime1 = key1.getKey1();
		long forecastTime2 = key2.getKey1();
		// The order is descending: a key with forecast time 200 sorts before one with 100.
		if (forecastTime1 != forecastTime2) return forecastTime1 > forecastTime2 ? -1 : 1;
		boolean current1 = key1.getKey3();
		boolean current2 = key2.getKey3();
		if (current1 != current2) return current1 ? -1 : 1;
		TaskRunDescriptor taskRunDescriptor1 = key1.getKey2();
		TaskRunDescriptor taskRunDescriptor2 = key2.getKey2();
		// The same task run object, including both being NONE, makes the two keys equal at this
		// level.
		if (taskRunDescriptor1 == taskRunDescriptor2) return 0;
		// A null task run sorts before any non-null one.
		if (taskRunDescriptor1 == null) return -1;
		else if (taskRunDescriptor2 == null) return 1;
		long dispatchTime1 = taskRunDescriptor1.getDispatchTime();
		long dispatchTime2 = taskRunDescriptor2.getDispatchTime();
		if (dispatchTime1 != dispatchTime2) return dispatchTime1 > dispatchTime2 ? -1 : 1;
		else return taskRunDescriptor1.getId().compareTo(taskRunDescriptor2.getId());
	}

	// workflowDescriptor, forecast time, task run descriptor, current
	public static UniqueList<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>> getForecastKeys(FewsTimeSeriesHeaders headers, TimeSeriesViewMode timeSeriesViewMode, WorkflowDescriptors workflowDescriptors) {
		// The LinkedHashSet drops equal keys and keeps first-seen order until the sort.
		Set<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>> forecastKeySet = new LinkedHashSet<>();
		UniqueList<WorkflowDescriptor> uniqueWorkflowDescriptors = new UniqueList<>();
		// NONE is entered before any header's workflow, which gives it the lowest index
		// compareForecastKey can see. External forecasts therefore sort ahead of every workflow.
		uniqueWorkflowDescriptors.add(WorkflowDescriptor.NONE);
		for (int i = 0, n = headers.size(); i < n; i++) {
			QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> forecastKey = getForecastKey(headers.get(i), timeSeriesViewMode, workflowDescriptors);
			if (forecastKey == null) continue; // Not a forecast
			uniqueWorkflowDescriptors.intern(forecastKey.getKey0());
			forecastKeySet.add(forecastKey);
		}
		@SuppressWarnings("unchecked")
		QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>[] forecastKeys = forecastKeySet.toArray(new QuadKey[forecastKeySet.size()]);
		// The comparator reads uniqueWorkflowDescriptors as filled by the loop above, and that
		// order decides the first sort level.
		Arrays.sort(forecastKeys, new Comparator<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>>() {
			public int compare(QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> key1, QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> key2) {
				return compareForecastKey(key1, key2, uniqueWorkflowDescriptors);
			}
		});
		return new UniqueList<>(forecastKeys);
	}

	/**
	 * Renders sorted forecast keys as one line, grouping consecutive keys of the same workflow
	 * under one "id:" heading. External keys get the localized "External" text as heading. An
	 * empty list returns null.
	 */
	public static String getForecastLegend(UniqueList<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>> forecastKeys, boolean numberedLegend, String separator, FewsEnvironment environment) {
		if (forecastKeys.isEmpty()) return null;

		StringBuilder stringBuilder = new StringBuilder(16);
		DateFormat dateFormat = environment.getDateFormat();
		WorkflowDescriptor lastWorkflowDescriptor = null;
		String lastTaskDescription = null;
		for (int i = 0, n = forecastKeys.size(); i < n; i++) {
			QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> forecastKey = forecastKeys.get(i);
			WorkflowDescriptor workflowDescriptor = forecastKey.getKey0();
			TaskRunDescriptor taskRunDescriptor = forecastKey.getKey2();

			// A heading starts whenever the workflow differs from the previous key, so keys must
			// already be grouped by workflow, as getForecastKeys delivers them. The separator goes
			// only between headings, never before the first. Two numbered keys of workflow W1 give
			// roughly "W1: [1] ... [2] ...".
			if (workflowDescriptor != lastWorkflowDescriptor) {
				if (stringBuilder.length() > 0) stringBuilder.append(separator);
				if (workflowDescriptor == WorkflowDescriptor.NONE) {
					stringBuilder.append(TimeSeriesDialog.MESSAGES.getString("TimeSeriesDialog.External"));
				} else stringBuilder.append(workflowDescriptor.getId());
				stringBuilder.append(':');
				lastWorkflowDescriptor = workflowDescriptor;
			}

			stringBuilder.append(' ');
			if (numberedLegend) {
				stringBuilder.append('[');
				// Numbers are 1-based positions in forecastKeys counted across all workflows, so
				// the first key of a second workflow can be [3].
				stringBuilder.append(i + 1);
				stringBuilder.append(']');
			}

			String taskDescription = taskRunDescriptor.getTaskDescriptor().getDescription();
			// The description is printed only when it is a different String object from the last
			// one printed, so consecutive keys sharing a descriptor's text show it once.
			// Descriptions longer than 50 characters are cut: 60 characters print as the first 50
			// followed by "...".
			if (lastTaskDescription != taskDescription && taskDescription != null && !taskDescription.isEmpty()) {
				lastTaskDescription = taskDescription;
				stringBuilder.append(' ');
				if (taskDescription.length() > 50) {
					stringBuilder.append(taskDescription, 0, 50);
					stringBuilder.append("...");
				} else stringBuilder.append(taskDescription);
			}
			long forecastTime = forecastKey.getKey1();
			// Keys whose forecast time is Long.MIN_VALUE print no time. Others print the time in
			// the environment's date format, followed by the short zone name valid at that moment.
			if (forecastTime != Long.MIN_VALUE) {
				stringBuilder.append(' ');
				stringBuilder.append(dateFormat.format(new Date(forecastTime)));
				stringBuilder.append(' ');
				stringBuilder.append(TimeZoneUtils.getShortDisplayName(dateFormat.getTimeZone(), forecastTime));
			}
			// Marker texts come from TimeSeriesDialog's message bundle: one for current runs, one
			// for runs whose system activity is temporary. When a what-if scenario is set, its id
			// and name are appended.
			if (forecastKey.getKey3()) {
				stringBuilder.append(' ');
				stringBuilder.append(TimeSeriesDialog.MESSAGES.getString("TimeSeriesDialog.Current"));
			}

			if (taskRunDescriptor.getSystemActivityDescriptor().isTemporary()) {
				stringBuilder.append(' ');
				stringBuilder.append(TimeSeriesDialog.MESSAGES.getString("TimeSeriesDialog.Local"));
			}

			WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
			if (whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE) {
				stringBuilder.append(' ');
				stringBuilder.append(environment.getIdNameDescription(whatIfScenarioDescriptor.getUserDefinedId(), whatIfScenarioDescriptor.getName(), null));
			}
		}

		return stringBuilder.toString();
	}

	/**
	 * Returns a header list of the same length in which each hidden header is replaced by a copy
	 * with view period Period.NEVER. Positions therefore stay aligned with the input rather than
	 * shrinking.
	 */
	public static FewsTimeSeriesHeaders removeReadPeriodInvisibleTimeSeries(FewsTimeSeriesHeaders headers, Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleTimeSeriesSets, Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleStatisticsTimeSeriesSets, boolean forceUniqueness) {
		// When nothing is hidden, the input is returned as is. A null statistics set is allowed
		// here, and then only the regular set counts.
		if (invisibleStatisticsTimeSeriesSets == null ? invisibleTimeSeriesSets.isEmpty() : invisibleTimeSeriesSets.isEmpty() && invisibleStatisticsTimeSeriesSets.isEmpty()) return headers;

		// With forceUniqueness true, the base-set lookup is turned off and every header is matched
		// per location.
		boolean uniqueness = isEveryBaseSetUnique(headers) && !forceUniqueness;
		FewsTimeSeriesHeader[] modifiedHeaders = new FewsTimeSeriesHeader[headers.size()];
		for (int i = 0; i < modifiedHeaders.length; i++) {
			FewsTimeSeriesHeader header = headers.get(i);
			modifiedHeaders[i] = isInvisible(invisibleTimeSeriesSets, invisibleStatisticsTimeSeriesSets, uniqueness, header)
					? header.createCopyNewViewPeriod(Period.NEVER) : header;
		}

		return new FewsTimeSeriesHeaders(modifiedHeaders);
	}

	/**
	 * Sets with a location selection filter are always matched per location. When a statistics set
	 * is supplied, a header is hidden only if it is listed in both sets.
	 */
	private static boolean isInvisible(Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleTimeSeriesSets, Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleStatisticsTimeSeriesSets, boolean uniqueness, FewsTimeSeriesHeader header) {
		boolean filtered = header.getTimeSeriesSet().getLocationSelectionFilter() != TimeSeriesSet.SelectionFilter.NONE;
		boolean unique = uniqueness && !filtered;
		if (invisibleStatisticsTimeSeriesSets == null)
			return isInvisible(header, invisibleTimeSeriesSets, unique);
		else
			return isInvisible(header, invisibleTimeSeriesSets, unique) && isInvisible(header, invisibleStatisticsTimeSeriesSets, unique);
	}

	/**
	 * Uses the same hiding rule as removeReadPeriodInvisibleTimeSeries, but removes hidden headers
	 * and trims the result to those kept. Both sets must be non-null here, since isEmpty is called
	 * on each.
	 */
	public static FewsTimeSeriesHeaders getVisibleTimeSeriesHeader(FewsTimeSeriesHeaders headers, Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleTimeSeriesSets, Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleStatisticsTimeSeriesSets) {
		if (invisibleTimeSeriesSets.isEmpty() && invisibleStatisticsTimeSeriesSets.isEmpty()) return headers;
		if (headers.isEmpty()) return headers;

		boolean uniqueness = isEveryBaseSetUnique(headers);
		FewsTimeSeriesHeader[] visibleHeaders = new FewsTimeSeriesHeader[headers.size()];
		int visibleCount = 0;
		for (int i = 0; i < visibleHeaders.length; i++) {
			FewsTimeSeriesHeader header = headers.get(i);
			boolean filtered = header.getTimeSeriesSet().getLocationSelectionFilter() != TimeSeriesSet.SelectionFilter.NONE;
			// A header is dropped only when both the regular and the statistics set list it.
			boolean invisible = isInvisible(header, invisibleTimeSeriesSets, uniqueness && !filtered) && isInvisible(header, invisibleStatisticsTimeSeriesSets, uniqueness && !filtered);
			if (!invisible)
				visibleHeaders[visibleCount++] = header;
		}
		// The array is cut down to visibleCount entries: 5 headers with 2 hidden give 3.
		return new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.resizeArray(visibleHeaders, visibleCount));
	}

	/**
	 * With uniqueness true the lookup uses the base set, so one entry hides the set at every
	 * location. Otherwise it uses the set narrowed to the header's location, so only that location
	 * is hidden. Matching follows wrapTimeSeriesSet.
	 */
	public static boolean isInvisible(FewsTimeSeriesHeader header, Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleTimeSeriesSets, boolean uniqueness) {
		return uniqueness ? invisibleTimeSeriesSets.contains(FewsUtils.wrapTimeSeriesSet(header.getTimeSeriesSet().getBaseTimeSeriesSet()))
				: invisibleTimeSeriesSets.contains(FewsUtils.wrapTimeSeriesSet(header.getTimeSeriesSet().createForLocation(header.getLocation())));
	}

	/**
	 * Filters whole arrays. Statistic series are checked against the statistics set and all others
	 * against the regular set. With uniqueReadPeriods false and both sets empty, the input is
	 * returned unchanged.
	 */
	public static TimeSeriesArrays getVisibleTimeSeries(TimeSeriesArrays timeSeriesArrays, Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleTimeSeriesSets, Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleStatisticsTimeSeriesSets, boolean uniqueReadPeriods, boolean everyBaseSetUnique) {
		if (!uniqueReadPeriods && invisibleTimeSeriesSets.isEmpty() && invisibleStatisticsTimeSeriesSets.isEmpty())
			return timeSeriesArrays;
		if (timeSeriesArrays.isEmpty()) return timeSeriesArrays;

		everyBaseSetUnique = !everyBaseSetUnique && isEveryBaseSetUnique(FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays));
		TimeSeriesArrays visibleTimeSeries = new TimeSeriesArrays(FewsTimeSeriesHeader.class, timeSeriesArrays.size());
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
			boolean statisticTimeSeries = header instanceof FewsStatisticHeader;
			// When uniqueReadPeriods is true, non-statistic series are skipped before any lookup
			// and never reach the result.
			if (!statisticTimeSeries && uniqueReadPeriods) continue;
			// A header that is a FewsStatisticHeader selects the statistics set; any other header
			// selects the regular set.
			Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleTimeSeries = statisticTimeSeries ? invisibleStatisticsTimeSeriesSets : invisibleTimeSeriesSets;
			boolean filtered = header.getTimeSeriesSet().getLocationSelectionFilter() != TimeSeriesSet.SelectionFilter.NONE;
			if (!isInvisible(header, invisibleTimeSeries, everyBaseSetUnique && !filtered)) visibleTimeSeries.add(timeSeriesArray);
		}

		return visibleTimeSeries;
	}

	/**
	 * Checks that base sets do not repeat among the headers, tolerating repeats that carry an
	 * ensemble selection. A repeated base set breaks uniqueness only when its ensemble selection
	 * equals EnsembleSelection.NONE. Two headers with an equal base set that has another selection
	 * still give true.
	 */
	public static boolean isEveryBaseSetUnique(FewsTimeSeriesHeaders headers) {
		Set<OverrideEqualsWrapper<TimeSeriesSet>> timeSeriesSets = new HashSet<>(headers.size());
		for (int i = 0, n = headers.size(); i < n; i++) {
			// add returns false only for a repeat under wrapper equality, and only then is the
			// ensemble selection checked.
			if (!timeSeriesSets.add(wrapTimeSeriesSet(headers.get(i).getTimeSeriesSet().getBaseTimeSeriesSet())) &&
					headers.get(i).getTimeSeriesSet().getBaseTimeSeriesSet().getEnsembleSelection().equals(EnsembleSelection.NONE))
				return false;
		}
		return true;
	}

	/**
	 * Shows a progress bar, which waits for initialization to finish
	 *
	 * @return true if initialization is finished, false if canceled
	 */
	public static boolean waitForInitializationWithProgressBar(FewsEnvironment environment, Component parentComponent, boolean forSession, boolean forInitialSynch) {
		// The dialog is skipped entirely when every requested condition already holds.
		if (isInitializationFinished(environment, forSession, forInitialSynch)) return true;
		ProgressMonitorPlus plus = new ProgressMonitorPlus(parentComponent, "Initialization");
		plus.setModal(true);
		plus.setBlock(true);
		plus.setIndeterminate(true);
		plus.setOkButtonVisible(false);
		plus.setCancelable(true);
		plus.setFocusable(false);
		// The waiting runs on its own thread because show() on the modal monitor blocks this
		// thread. It is released when the runnable closes the monitor or the user cancels.
		Thread thread = new Thread(() -> waitForInitializationRunnable(environment, plus, forSession, forInitialSynch), "_waitForInitialization");
		thread.start();
		plus.show();
		// Once show() returns, the waiting thread is stopped; after a cancel this ends its polling
		// loop.
		ThreadUtils.stop(thread);
		// False comes only from a cancel.
		return !plus.isCanceled();
	}

	/**
	 * The initial refresh of runs is always required. Initial synchronization and a session are
	 * required only when the matching flag is set.
	 */
	private static boolean isInitializationFinished(FewsEnvironment environment, boolean forSession, boolean forInitialSynch) {
		if (!environment.getDataStore().getRuns().isInitialRefreshFinished()) return false;
		if (forInitialSynch && !environment.isInitialSynchCompleted()) return false;
		if (forSession && environment.getSession() == SystemActivityDescriptor.NONE) return false;
		return true;
	}

	/**
	 * Runs the same checks in the same order as isInitializationFinished and updates the note
	 * before each wait. The synch and session states are polled every 100 ms, with no time limit.
	 */
	private static void waitForInitializationRunnable(FewsEnvironment environment, ProgressMonitorPlus plus, boolean forSession, boolean forInitialSynch) {
		plus.setNote("Update indices");
		environment.getDataStore().getRuns().waitForInitialRefresh();
		if (forInitialSynch) {
			plus.setNote("Initial synchronization");
			while (!environment.isInitialSynchCompleted()) {
				ThreadUtils.sleep(100);
			}
		}
		if (forSession) {
			plus.setNote("Create session");
			while (environment.getSession() == SystemActivityDescriptor.NONE) {
				ThreadUtils.sleep(100);
			}
		}
		// Closing the monitor lets show() in waitForInitializationWithProgressBar return with a
		// non-cancelled state.
		plus.close();
	}

	/**
	 * Parses the default module config file with the given schema name, using the workflow
	 * navigator parser, and returns the time series sets it declares.
	 */
	public static TimeSeriesSets getTimeSeriesSetsFromModuleConfigFile(String schemaName, Class parserClass, DataStore dataStore) throws Exception {
		ConfigFile configFile = dataStore.getConfig().getModuleConfigFiles().getDefaults().get(schemaName);
		// The anonymous task run always reports status RUNNING and time0 DateUtils.YEAR2000. Its
		// navigator run time is built from the current module runs, so those are what the parser
		// sees.
		final TaskRunDescriptor taskRunDescriptor = new TaskRunDescriptor("dummy") {
			@Override
			public TaskRunStatus getStatus() {
				return TaskRunStatus.RUNNING;
			}

			@Override
			public long getTime0() {
				return DateUtils.YEAR2000;
			}
		};
		taskRunDescriptor.setWorkflowNavigatorRunTime(new TaskRunTime(dataStore.getConfig(), dataStore.getRuns().getModuleRunDescriptors().getCurrents(), TaskRunDescriptor.NONE, WorkflowDescriptor.NONE));
		TimeSeriesSetsConfigFileParser parser = new TimeSeriesSetsConfigFileParser(parserClass, NavigatorObjectType.CONFIGURATION, taskRunDescriptor);
		parser.parse(configFile);
		ArrayList<NavigatorTimeSeriesSet> navigatorTimeSeriesSets = parser.getTimeSeriesSets();
		// Only the TimeSeriesSet of each parsed navigator set is kept, in parser order.
		List<TimeSeriesSet> timeSeriesSets = new ArrayList<>();
		for (int i = 0, n = navigatorTimeSeriesSets.size(); i < n; i++)
			timeSeriesSets.add(navigatorTimeSeriesSets.get(i).getTimeSeriesSet());
		return new TimeSeriesSets(timeSeriesSets);
	}

	/**
	 * Retrieve time series sets for use in a GUI from the config (by analyzing time series info).
	 * Per time series set and ensemble member a read-only set and a writable set are created, each with its own
	 * locations.
	 * <p/>
	 * Also this subset has an ensemble selection, derived from the ensemble member of the time series.
	 * <p/>
	 * The given TimeSeriesValueTypes determine the selection of time series; when no types are specified, all time
	 * series are selected without filtering by value type.
	 */
	public static TimeSeriesSets getTimeSeriesSets(
			TimeSeriesInfos timeSeriesInfos,
			Filters filters,
			RegionLocations regionLocations,
			Locations additionLocations,
			Parameters parameters,
			Qualifiers referenceQualifiers,
			boolean sortByFilterLocations,
			TimeSeriesValueType... selectedValueTypes) {
		// No locations or no parameters gives TimeSeriesSets.NONE before any work is done.
		if (additionLocations.isEmpty()) return TimeSeriesSets.NONE;
		if (parameters.isEmpty()) return TimeSeriesSets.NONE;

		// Group the reference qualifiers by id
		Qualifiers[] groupedRefQualifiers = QualifierUtils.getGroupedQualifiers(referenceQualifiers);

		// Filter bitset including all filters
		long[] filterBitSet = BinaryUtils.createBitSet(Filter.getFilterCount(), null);
		// Sets one bit per given filter, indexed by filter index. The bit set is sized from the
		// global filter count, so any filter's index fits.
		filters.addTo(filterBitSet);

		// Filters where the current user has edit permission
		long[] editFiltersBitSet = getEditPermissionsBitSet(filters);

		ArrayList<TimeSeriesSet> timeSeriesSets;
		{
			// Subset of time series infos, with read and write location indices in a QuadKey map
			TimeSeriesInfos allowedTimeSeriesInfos = timeSeriesInfos.getSubSet(additionLocations, parameters, referenceQualifiers);
			// Keys pair a set with an ensemble member. The QuadKey holds read location indices,
			// write location indices, the first selected filter and a sort position. LinkedHashMap
			// keeps first-seen order for the unsorted case.
			Map<Box<TimeSeriesSet.AnyLocation, EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>> timeSeriesLocationsMap = new LinkedHashMap<>();

			// Collect the read and write locations per time series set and ensemble member
			for (int i = 0, n = allowedTimeSeriesInfos.size(); i < n; i++) {
				collectReadAndWriteLocationsPerTimeSeriesSet(allowedTimeSeriesInfos.get(i), groupedRefQualifiers, filters, filterBitSet, editFiltersBitSet, selectedValueTypes, timeSeriesLocationsMap);
			}
			// If no info passed the value-type, qualifier and filter checks, NONE is returned.
			if (timeSeriesLocationsMap.isEmpty()) return TimeSeriesSets.NONE;


			Map.Entry<Box<TimeSeriesSet.AnyLocation, EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>>[] timeSeriesSetIdEntries;
			{
				// Map entries
				@SuppressWarnings("unchecked")
				Map.Entry<Box<TimeSeriesSet.AnyLocation, EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>>[] entries = timeSeriesLocationsMap.entrySet().toArray(new Map.Entry[timeSeriesLocationsMap.size()]);

				// Without sorting, entries keep the order in which
				// collectReadAndWriteLocationsPerTimeSeriesSet first met them.
				if (sortByFilterLocations) {
					// Sort entries by position, filter and ensemble member
					Arrays.sort(entries, FewsUtils::filterComparator);
				}
				timeSeriesSetIdEntries = entries;
			}

			// Make the time series set array
			timeSeriesSets = new ArrayList<>();
			// Equal location lists are shared between the time series sets
			Map<Locations, Locations> locationListsMap = new HashMap<>();
			for (Map.Entry<Box<TimeSeriesSet.AnyLocation, EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>> entry : timeSeriesSetIdEntries) {
				QuadKey<IntSet, IntSet, Filter, Integer> quadKey = entry.getValue();
				TimeSeriesSet.AnyLocation timeSeriesSet = entry.getKey().getObject0();

				// Read-only locations exclude the writable ones
				IntSet locationIndices = quadKey.getKey0();
				// A location that is both readable and writable ends up only in the writable set.
				// Read {1,2,3} with write {2} leaves read-only {1,3}. This mutates the IntSet held
				// in the map, which belongs to this call alone.
				locationIndices.removeAll(quadKey.getKey1());

				EnsembleMember ensembleMember = entry.getKey().getObject1();
				// A set with a defined period, or the main member, takes its selection from the
				// member. Any other member keeps the set's own ensemble selection.
				EnsembleSelection selection = (timeSeriesSet.isPeriodDefined() ||
						ensembleMember== EnsembleMember.MAIN
						) ? ensembleMember.toSelection() : timeSeriesSet.getEnsembleSelection();

				// Each entry yields up to two sets, read-only first, then writable. An entry whose
				// locations are all writable gives only the writable set.
				if (!locationIndices.isEmpty())
					timeSeriesSets.add(timeSeriesSet
							.toTimeSeriesSet(toList(locationListsMap, locationIndices, regionLocations, sortByFilterLocations))
							.createForEnsembleSelection(selection)
							.toReadOnly());

				// Both sets of an entry share the same ensemble selection and differ only in
				// locations and read or write mode.
				locationIndices = quadKey.getKey1();
				if (!locationIndices.isEmpty())
					timeSeriesSets.add(timeSeriesSet
							.toTimeSeriesSet(toList(locationListsMap, locationIndices, regionLocations, sortByFilterLocations))
							.createForEnsembleSelection(selection)
							.toWritable());
			}
		}

		// Filters' additional sets are appended after all generated sets, so they always come last
		// in the result.
		setSelectedLocationsInAdditionalSets(filters, additionLocations, timeSeriesSets);

		return new TimeSeriesSets(timeSeriesSets);
	}

	/**
	 * For each filter with additional sets, intersects the selected locations with the filter's
	 * original locations over Period.ANY_TIME. It then appends a copy of every additional set
	 * restricted to that intersection. Filters whose intersection is Location.NONE add nothing.
	 */
	private static void setSelectedLocationsInAdditionalSets(Filters filters, Locations selectedLocations, ArrayList<TimeSeriesSet> timeSeriesSets) {
		for (int i = 0, n = filters.size(); i < n; i++) {
			Filter filter = filters.get(i);
			TimeSeriesSets additionalSets = filter.getAdditionalTimeSeriesSets();
			if (additionalSets != null && !additionalSets.isEmpty()) {
				Locations filterLocations = filter.getOriginalLocations(Period.ANY_TIME);
				Locations selectedFilterLocations = selectedLocations.retainAll(filterLocations);
				if (selectedFilterLocations != Location.NONE) {
					for (int j = 0, m = additionalSets.size(); j < m; j++) {
						TimeSeriesSet additionalSet = additionalSets.get(j);
						timeSeriesSets.add(additionalSet.toBuilder().setSelectedLocations(selectedFilterLocations).build());
					}
				}
			}
		}
	}

	/**
	 * Sets one bit per filter on which the current user holds the edit permission, on the same
	 * index scale as the filter bit set in getTimeSeriesSets.
	 */
	private static long[] getEditPermissionsBitSet(Filters filters) {
		long[] filterBitSet = BinaryUtils.createBitSet(Filter.getFilterCount(), null);
		for (int i = 0, n = filters.size(); i < n; i++) {
			Filter filter = filters.get(i);
			if (Permissions.getInstance().hasPermission(filter.getEditPermission())) {
				BinaryUtils.setBit(filterBitSet, filter.getIndex());
			}
		}
		return filterBitSet;
	}

	/**
	 * Null activities give null, not an empty array. Descriptors are collected in a HashSet, so
	 * duplicates and NONE are left out and the array order is not defined.
	 */
	public static ModuleInstanceDescriptor[] getModuleInstanceDescriptors(WorkflowPluginActivity[] activities) {
		if (activities == null) return null;

		Set<ModuleInstanceDescriptor> moduleInstanceDescriptors = new HashSet<>();
		for (WorkflowPluginActivity activity : activities) {
			ModuleInstanceDescriptor moduleInstanceDescriptor = activity.getModuleInstanceDescriptor();
			if (moduleInstanceDescriptor != ModuleInstanceDescriptor.NONE) moduleInstanceDescriptors.add(moduleInstanceDescriptor);
		}
		return moduleInstanceDescriptors.toArray(new ModuleInstanceDescriptor[moduleInstanceDescriptors.size()]);
	}

	/**
	 * Adds the original location of one time series info to the read or write index set of its map
	 * entry, creating the entry the first time its key is met.
	 */
	private static void collectReadAndWriteLocationsPerTimeSeriesSet(
			TimeSeriesInfo timeSeriesInfo,
			Qualifiers[] groupedRefQualifiers,
			Filters filters, long[] filterBitSet,
			long[] editFiltersBitSet,
			TimeSeriesValueType[] selectedValueTypes,
			Map<Box<TimeSeriesSet.AnyLocation, EnsembleMember>,
					QuadKey<IntSet, IntSet, Filter, Integer>> timeSeriesLocationsMap) {
		// Fast check
		TimeSeriesSet.AnyLocation timeSeriesSet = timeSeriesInfo.getTimeSeriesSet();
		// An empty selectedValueTypes accepts every value type. Otherwise the set's value type
		// must be one of the listed objects, compared by reference.
		if (selectedValueTypes.length > 0 && !ObjectArrayUtils.containsReference(selectedValueTypes, timeSeriesSet.getValueType()))
			return;
		// Sets whose qualifiers are not included in the grouped reference qualifiers are skipped.
		if (!QualifierUtils.includes(timeSeriesSet.getQualifierSet(), groupedRefQualifiers))
			return;

		TimeSeriesSet.AnyLocation timeSeriesSetNoAttributesNoParent = timeSeriesInfo.getTimeSeriesSet();

		Filter firstFilter = null;
		boolean writableAllFilters = false;
		// Only the set's filters present in filterBitSet count, and the first of them is
		// remembered for sorting. The location becomes writable once any one of them has edit
		// permission for the user and is editable, or belongs to a writable set.
		for (int i = 0, n = timeSeriesSet.getFilterCount(); i < n; i++) {
			Filter filter = timeSeriesSet.getFilter(i);
			// Filter is set for time series
			if (BinaryUtils.isBitSet(filterBitSet, filter.getIndex())) {
				if (firstFilter == null) firstFilter = filter; // remember first filter
				if ((timeSeriesSetNoAttributesNoParent.isWritable() || filter.isEditable()) && BinaryUtils.isBitSet(editFiltersBitSet, filter.getIndex())) {
					writableAllFilters = true;
				}
			}
		}

		// A set none of whose filters is selected contributes nothing.
		if (firstFilter == null) return;

		QuadKey<IntSet, IntSet, Filter, Integer> quadKey
				= timeSeriesLocationsMap.get(new Box<>(timeSeriesSetNoAttributesNoParent, timeSeriesInfo.getEnsembleMember()));

		if (quadKey == null) {
			// Not added before (if added, the first filter is known)

			// Take filter index into account
			int position = filters.indexOfTimeSeriesSet(timeSeriesSetNoAttributesNoParent);
			// The position is the set's index in the filters, or its qualifier set index when the
			// filters do not contain the set (-1).
			if (position == -1) position = timeSeriesSetNoAttributesNoParent.getQualifierSet().getIndex();

			// The first filter and the position are fixed when the entry is created. Later infos
			// with the same key only add location indices.
			quadKey = new QuadKey<>(new IntSet(), new IntSet(), firstFilter, position);
			timeSeriesLocationsMap.put(new Box<>(timeSeriesSetNoAttributesNoParent, timeSeriesInfo.getEnsembleMember()), quadKey);
		}

		// The second IntSet collects writable indices and the first collects read ones. A location
		// can land in both when different infos disagree, and getTimeSeriesSets then keeps it as
		// writable.
		if (writableAllFilters) {
			quadKey.getKey1().add(timeSeriesInfo.getOriginalLocation().getIndex());
		} else {
			quadKey.getKey0().add(timeSeriesInfo.getOriginalLocation().getIndex());
		}
	}


	/**
	 * Maps location indices to region locations, optionally sorting them, and returns a shared
	 * instance. A list equal under Locations.equals to one already stored in locationsMap is
	 * replaced by the stored one, so sets with the same locations share one object.
	 */
	private static Locations toList(Map<Locations, Locations> locationsMap, IntSet locationIndices, RegionLocations regionLocations, boolean sortByFilterLocations) {
		// Empty indices give Location.NONE without touching the map.
		if (locationIndices.isEmpty()) return Location.NONE;

		int[] ints = locationIndices.toArray();
		Location[] locationsToSort = new Location[ints.length];
		for (int j = 0; j < locationsToSort.length; j++) locationsToSort[j] = regionLocations.get(ints[j]);

		if (sortByFilterLocations) {
			// Sorting uses Location's natural order; unsorted lists follow the IntSet's toArray
			// order.
			Arrays.sort(locationsToSort);
		}
		Locations locations = LocationUtils.asList(locationsToSort);
		// putIfAbsent returns the stored list when one exists, otherwise null after storing this
		// one.
		Locations previous = locationsMap.putIfAbsent(locations, locations);
		return previous != null ? previous : locations;
	}

	// First look in the explorer config, then derive the region code from the instance name
	public static String getRegionId(ConfigFile projectConfigFile) {
		// The explorer config is asked first. A null file, or no region id in it, falls back to
		// the instance name.
		if (projectConfigFile != null) {
			String regionName = DataStoreCastorUtils.getRegionIdFromExplorerConfig(projectConfigFile);
			if (regionName != null) {
				return regionName;
			}
		}

		// Without an instance name the region id is "none".
		String projectId = FewsInstance.getName();
		if (projectId == null) return "none";
		projectId = projectId.toUpperCase();

		// Keeps the part of the upper-cased name before its first underscore, so "abc_def_x"
		// becomes "ABC". A name with no underscore, or one starting with an underscore, does not
		// match and is returned whole in upper case.
		Pattern projectCodeAndMoreRegex = Pattern.compile("([^_]+)_.*"); // group one project code
		Matcher matcher = projectCodeAndMoreRegex.matcher(projectId);
		if (matcher.matches()) {
			return matcher.replaceAll("$1");
		}
		return projectId;
	}

	/**
	 * Lets the user pick an export-state module instance of the workflow, then logs the warm-state
	 * chain of its current main-ensemble run and its archive state times. Any exception is logged
	 * and not rethrown.
	 */
	public static void logVisibleStates(DataStore dataStore, RegionConfig regionConfig, WorkflowDescriptor workflowId, ActiveModuleRuns activeModuleRuns, long dumpTime0, long dumpTime1, Component parentComponent) {
		try {
			ModuleInstanceDescriptor[] descriptors = dataStore.getConfig().getModuleConfigQuickScanner().getExportStateModuleInstanceDescriptors(Properties.NONE, workflowId, ModuleInstanceDescriptor.NONE, regionConfig);
			if (descriptors.length == 0) {
				JOptionPane.showMessageDialog(parentComponent, "No export state activities is selected workflow");
				return;
			}

			// Sorting by name gives the user an alphabetical choice list.
			Arrays.sort(descriptors, Comparator.comparing(ModuleInstanceDescriptor::getName));
			ModuleInstanceDescriptor descriptor;
			// Fewer than five choices are shown as buttons and more as a list in an input dialog.
			// Closing the option dialog returns -1 and the input dialog returns null; both end
			// here without logging.
			if (descriptors.length < 5) {
				int index = JOptionPane.showOptionDialog(parentComponent, null, "Select export state module instance", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, descriptors, null);
				descriptor = index == -1 ? null : descriptors[index];
			} else
				descriptor = (ModuleInstanceDescriptor) JOptionPane.showInputDialog(parentComponent, null, "Select export state module instance", JOptionPane.PLAIN_MESSAGE, null, descriptors, null);
			if (descriptor == null) return;

			ModuleRunDescriptor runDescriptor = activeModuleRuns.get(descriptor, Ensemble.ONLY_MAIN);
			long[] sortedArchiveStateTimes = getSortedArchiveStateTimes(dataStore, descriptor);
			// Only when there is neither a current run nor any archive state time is a single info
			// line logged; otherwise each available part is logged.
			if (runDescriptor == ModuleRunDescriptor.NONE && sortedArchiveStateTimes.length == 0) {
				log.info("No current run for " + descriptor);
				return;
			}

			if (runDescriptor != ModuleRunDescriptor.NONE) {
				log.info(runDescriptor.getChain().getInfoText(dataStore.getRuns().getWarmStates(), descriptor, EnsembleMember.MAIN, dumpTime0, dumpTime1));
			}

			// Archive times are logged newest first as dates joined with commas.
			Date[] stateTimes = Clasz.dates.newArrayFromMapped(LongArrayUtils.box(sortedArchiveStateTimes), e -> new Date(e.longValue()));
			log.info("Imported from archive state times {}", TextUtils.join(stateTimes, ','));
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Returns archive state times in descending order by sorting ascending and then reversing:
	 * {3,1,2} becomes {3,2,1}.
	 */
	private static long[] getSortedArchiveStateTimes(DataStore dataStore, ModuleInstanceDescriptor descriptor) {
		TimeSet archiveTimes = new TimeSet();
		dataStore.getRuns().getWarmStates().findArchiveStateTimes(descriptor, archiveTimes);
		long[] times = archiveTimes.toArray();
		Arrays.sort(times);
		LongArrayUtils.reverse(times);
		return times;
	}


	/**
	 * Get all display config files with requested schema
	 *
	 * @param config     data store config from where display configs are taken
	 * @param schemaName that config file has
	 * @return all display config files with requested schema
	 */
	public static ConfigFile[] getDisplayConfigFiles(final Config config, final String schemaName) {
		// Null arguments raise IllegalArgumentException rather than yielding an empty array.
		if (config == null) throw new IllegalArgumentException("config == null");
		if (schemaName == null) throw new IllegalArgumentException("schemaName == null");

		ArrayBuilder<ConfigFile> arrayBuilder = ConfigFile.clasz.newArrayBuilder();
		ConfigFileSelection configFiles = config.getDisplayConfigFiles().getDefaults();
		for (int i = 0, n = configFiles.size(); i < n; i++) {
			ConfigFile configFile = configFiles.get(i);
			try {
				// A file whose schema name cannot be read is skipped instead of failing the whole
				// lookup. Matching is exact through TextUtils.equals.
				if (!TextUtils.equals(schemaName, configFile.getSchemaName())) continue;
			} catch (Exception e) {
				continue;
			}
			arrayBuilder.add(configFile);
		}
		return arrayBuilder.build();
	}


	/**
	 * Pairs a parsed scada display config with one panel from it. The constructor is
	 * package-private, so code outside this package only receives instances, here from
	 * getScadaConfig.
	 */
	public static class ScadaConfig {
		private final ScadaDisplayComplexType display;
		private final ScadaPanelComplexType panel;

		ScadaConfig(ScadaDisplayComplexType display, ScadaPanelComplexType panel) {
			this.display = display;
			this.panel = panel;
		}

		public ScadaDisplayComplexType getDisplayConfig() {
			return display;
		}

		public ScadaPanelComplexType getPanelConfig() {
			return panel;
		}
	}

	/**
	 * Searches every display config file with schema scadaDisplay.xsd in order and returns the
	 * first panel whose id equals scadaPanelId.
	 */
	public static ScadaConfig getScadaConfig(final Config config, String scadaPanelId) throws Exception {
		ConfigFile[] scadaConfigFiles = FewsUtils.getDisplayConfigFiles(config, "scadaDisplay.xsd");
		// An IOException is thrown both when no such file exists and, at the end, when no file
		// holds the panel.
		if (scadaConfigFiles.length < 1)
			throw new IOException("scadaPanelId " + scadaPanelId + " cannot be used since there is no scadaDisplay.xml available in DisplayConfigFiles");

		for (ConfigFile configFile : scadaConfigFiles) {
			ScadaDisplayComplexType displayConfig = configFile.unmarshal(ScadaDisplayComplexType.class);
			for (ScadaDisplayComplexTypeChoice choice : displayConfig.getScadaDisplayComplexTypeChoice()) {
				// Only choice items with a null scadaPanelId are examined, and the id of their
				// scadaPanel is compared.
				if (choice.getScadaDisplayComplexTypeChoiceItem().getScadaPanelId() == null) {
					ScadaPanelComplexType panelConfig = choice.getScadaDisplayComplexTypeChoiceItem().getScadaPanel();
					if (scadaPanelId.equals(panelConfig.getId())) {
						return new ScadaConfig(displayConfig, panelConfig);
					}
				}
			}
		}
		throw new IOException("scadaPanelId " + scadaPanelId + " is not configured in any ScadaDisplay config file !");
	}

	/**
	 * listFiles returns null when the directory is not a directory or cannot be read. That case
	 * and an empty match both give null.
	 */
	public static File getClientConfigFile(File directory) {
		File[] clientConfigFiles = directory.listFiles(pathname -> TextUtils.endsWithIgnoreCase(pathname.getName(), "clientConfig.xml"));
		if (clientConfigFiles == null) return null;
		if (clientConfigFiles.length == 0) return null;
		// Only the first matching file is checked. Since listFiles gives no defined order, which
		// file is tried among several matches is not fixed, and a failed check returns null
		// without trying others.
		if (!isClientConfigFile(clientConfigFiles[0])) return null;
		return clientConfigFiles[0];
	}

	/**
	 * Reads the whole file and compares its declared schema name with "clientConfig.xsd". Any read
	 * or parse error counts as false.
	 */
	public static boolean isClientConfigFile(File file) {
		try {
			return "clientConfig.xsd".equals(XmlUtils.getSchemaName(FileUtils.readText(file)));
		} catch (Exception e) {
			return false;
		}
	}

	public static void killOldFewsInstance() {
		// oldPID has the form <pid>_<start time in millis>; the process is only killed when its start time matches,
		// so a reused pid of another process is left alone
		String oldPIDWithTime = System.getProperty("oldPID");
		// Without the oldPID system property there is nothing to do.
		if (oldPIDWithTime == null) return;

		String pidAsString = TextUtils.leftFrom(oldPIDWithTime, '_');
		// A non-numeric pid or time part makes Long.parseLong throw NumberFormatException out of
		// this method.
		long pid = Long.parseLong(pidAsString);
		Optional<ProcessHandle> processHandle = ProcessHandle.of(pid);
		ProcessHandle process = processHandle.orElse(null);
		// No live process with that pid, or no known start time, leaves everything untouched.
		if (process == null) return;

		Optional<Instant> instant = process.info().startInstant();
		Instant startInstant = instant.orElse(null);
		if (startInstant == null) return;

		String time = TextUtils.rightFrom(oldPIDWithTime, '_');
		long startMillis = Long.parseLong(time);
		if (startInstant.toEpochMilli() != startMillis) return;

		// destroyForcibly asks for termination without a graceful shutdown of that process.
		process.destroyForcibly();
	}

	/**
	 * Gets a string describing the software version and the SQL database connection used, and potentially modified patched version.
	 *
	 * @return a string describing the software version and the SQL database connection used, and potentially modified patched version
	 */
	public static String getInfo(ExtendedDataSource database, DataStore dataStore, String region) {
		// The database part is empty without a data source and the type name alone for an embedded
		// one. When the local source differs it is the type plus the local type; otherwise it is
		// the type plus the product version.
		String databaseInfo;
		if (database == null) {
			databaseInfo = "";
		} else if (database.isEmbedded()) {
			databaseInfo = database.getTypeName();
		} else if (database.getLocal() != database) {
			databaseInfo = database.getTypeName() + ", ldb:" + database.getLocal().getTypeName();
		} else
			databaseInfo = database.getTypeName() + " " + database.getDatabaseProductVersion();

		// The revision part is left out when there is no data store or no active revision.
		String configRevision = dataStore == null || dataStore.getConfig().getActiveRevisionId() == null ? ""
				: ", config revision:" + dataStore.getConfig().getActiveRevisionId();

		// Heap is shown in decimal megabytes with integer division, so 2,000,000,000 bytes prints
		// "2000m".
		return getVersionInfo() +
				configRevision +
				", jre: " + SystemUtils.JAVA_VERSION +
				", os:" + SystemUtils.OS_NAME +
				", user:" + SystemUtils.getUserDisplayName() +
				", mx: " + MemoryManager.HEAP_SIZE / 1000000 + "m" +
				", db: " + databaseInfo +
				", region: " + region;

	}

	/**
	 * The build date is formatted with US month names, so the text is the same whatever the
	 * default locale.
	 */
	public static String getVersionInfo() {
		XManifest xManifest = App.getManifest();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);

		return "version: " + xManifest.getImplementationVersion() +
				", build: " + xManifest.getBuildNumber() +
				getBaseBuildInfo() +
				", " + dateFormat.format(xManifest.getBuildTime()) +
				", type: " + xManifest.getBuildType();
	}

	/**
	 * Empty unless the build is patched. Otherwise it names the sources version from the manifest
	 * of the base build jar in the loaded bin directory.
	 */
	private static String getBaseBuildInfo() {
		if (!SystemUtils.isPatched()) return "";

		File delftFewsJar = BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir());
		XManifest baseBuildManifest = SystemUtils.getManifest(delftFewsJar);
		boolean hasJarFile = SystemUtils.getJarFile(FewsInstance.class) != null;
		// When that manifest cannot be read but the code runs from a jar or inside a unit test, an
		// empty XManifest is used instead.
		if (baseBuildManifest == null && (hasJarFile || SystemUtils.isUnitTestRunning())) baseBuildManifest = new XManifest();
		assert baseBuildManifest != null;
		return " (patched from " + baseBuildManifest.getSourcesVersion() + ") ";
	}

	/**
	 * Resolves region.home to an absolute, canonical directory, writes it back to the property and
	 * creates the directory when it is missing.
	 */
	public static File validateRegionDir() throws Exception {
		String regionHome = SystemUtils.getRequiredSystemProperty("region.home");

		// on Windows a path starting with a single backslash is relative to the fews folder in LOCALAPPDATA
		if (SystemUtils.IS_MS_WINDOWS && regionHome.startsWith("\\") && !regionHome.startsWith("\\\\"))
			regionHome = new File(SystemUtils.getRequiredEnv("LOCALAPPDATA"), "fews/" + regionHome.substring(1)).getPath();

		// Variables are replaced after the LOCALAPPDATA rewrite, so the rewritten path may still
		// contain variables that get resolved here.
		regionHome = Application.replaceVariables(regionHome);
		File regionDir = new File(regionHome).getAbsoluteFile();
		// If canonicalization fails, the absolute path is kept and later access reports any
		// problem.
		try {
			// make sure region dir not ends with '/.'
			regionDir = regionDir.getCanonicalFile();
		} catch (IOException e) {
			// will get exception further if file is not accessible
		}

		// store path back so usages get the correct value which may have been changed.
		System.setProperty("region.home", regionDir.getPath());

		// An existing directory is returned without any create attempt.
		if (regionDir.exists()) return regionDir;

		try {
			// createDirectories also creates missing parents. Its failure becomes a plain
			// Exception naming the directory, without the IOException as cause.
			Files.createDirectories(regionDir.toPath());
		} catch (IOException e) {
			throw new Exception("Can not create region dir " + regionDir);
		}
		return regionDir;
	}

	/**
	 * Wraps a set so that hash-based collections compare it with timeSeriesEqualsPredicate and
	 * timeSeriesHashCodeFunction. The invisibility sets in this class are looked up with such
	 * wrappers.
	 */
	public static OverrideEqualsWrapper<TimeSeriesSet> wrapTimeSeriesSet(TimeSeriesSet timeSeriesSet) {
		return new OverrideEqualsWrapper<>(timeSeriesSet, timeSeriesEqualsPredicate, timeSeriesHashCodeFunction);
	}

	/**
	 * Narrows a set to one header: the header's location, an ensemble selection of just its member
	 * and, unless it is NONE, its module instance.
	 */
	public static TimeSeriesSet createUniqueTimeSeriesSetForHeader(TimeSeriesSet timeSeriesSet, FewsTimeSeriesHeader header) {
		Location location = header.getLocation();
		ModuleInstanceDescriptor moduleInstanceDescriptor = header.getModuleInstanceDescriptor();
		EnsembleMember ensembleMember = header.getEnsembleMember();
		EnsembleSelection ensembleSelection = EnsembleSelection.createFor(ensembleMember.getEnsembleId(), ensembleMember.getId());
		timeSeriesSet = timeSeriesSet.createForLocation(location).createForEnsembleSelection(ensembleSelection);
		return moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE ? timeSeriesSet :
				timeSeriesSet.createForModuleInstance(moduleInstanceDescriptor);
	}

	/**
	 * Acts only on Windows and only when the default locale has no variant. It then adds the
	 * "windows" variant, keeping language and country, and lets TextUtils re-derive its decimal
	 * and grouping separators for the new default.
	 */
	public static void correctDefaultLocaleDecimalNumberSymbols() {
		if (!SystemUtils.IS_MS_WINDOWS) return; // Other systems keep the default Locale
		Locale locale = Locale.getDefault();
		if (!locale.getVariant().isEmpty()) return; // only correct when locale variant is not set by user
		Locale.setDefault(new Locale(locale.getLanguage(), locale.getCountry(), "windows"));
		TextUtils.resetDecimalAndGroupingSeparator();
	}

	/**
	 * These third party classes flood our log with unnecessary warning / info.
	 */
	public static void excludeLoggingForCertainThirdPartyClasses() {
		// The record scanner and IOSP are limited to ERROR, while the two index classes are
		// limited to FATAL.
		LogUtils.setLevel(Grib1RecordScanner.class, Level.ERROR);
		LogUtils.setLevel(Grib2Iosp.class, Level.ERROR);
		LogUtils.setLevel(Grib1Index.class, Level.FATAL);
		LogUtils.setLevel(Grib2Index.class, Level.FATAL);
	}

	/**
	 * Switches to Metal when another look and feel is active. A failure to switch is ignored and
	 * the fixes are applied to whatever is active.
	 */
	public static void initLookAndFeelManager() {
		if (!(UIManager.getLookAndFeel() instanceof MetalLookAndFeel)) {
			try {
				UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
			} catch (Exception ignore) {
			}
		}
		fixMetalLookAndFeel();

		// text areas use the same font as text panes
		UIManager.put("TextArea.font", (FontUIResource) UIManager.get("TextPane.font"));

		// Display scaling is applied last with the default percentage.
		SwingUtils.setDisplayScalingPercentage(SwingUtils.DEFAULT_SCALE_PERCENTAGE);
	}

	/**
	 * Fonts are replaced first, then UI classes are mapped, gradient keys removed and fixed
	 * defaults put. Colours come last because updateLookAndFeelDefaultColors also builds borders
	 * and icons from the predefined colours.
	 */
	private static void fixMetalLookAndFeel() {
		setUIFont();

		// Each name becomes the basic delegate class of the same name, for example "TreeUI"
		// becomes "javax.swing.plaf.basic.BasicTreeUI".
		for (String interfaceName : UI_INTERFACE_NAMES)
			UIManager.put(interfaceName, "javax.swing.plaf.basic." + "Basic" + interfaceName);
		if (SystemUtils.IS_MS_WINDOWS) {
			// a windows specific UI for the file chooser.
			UIManager.put("FileChooserUI", "com.sun.java.swing.plaf.windows.WindowsFileChooserUI");
			// The view-menu icon reuses the list-view icon.
			UIManager.getLookAndFeelDefaults().put("FileChooser.viewMenuIcon", UIManager.getLookAndFeelDefaults().get("FileChooser.listViewIcon"));
		}

		// Every key whose text contains "gradient" is then removed from the look-and-feel
		// defaults.
		UIDefaults defaults = UIManager.getLookAndFeelDefaults();
		// remove all gradient paint stuff
		defaults.keySet().removeIf(e -> e.toString().contains("gradient"));

		// Tool bars get no rollover borders, and rollover is switched on.
		defaults.put("ToolBar.rolloverBorder", null);
		defaults.put("ToolBar.nonrolloverBorder", null);
		defaults.put("ToolBar.isRollover", true);

		// The Fixed* delegates are registered by class name, as UIManager expects for UI classes.
		defaults.put("ToolBarSeparatorUI", FixedWindowsToolBarSeparatorUI.class.getName());
		defaults.put("PopupMenuSeparatorUI", FixedBasicPopupMenuSeparatorUI.class.getName());
		defaults.put("ButtonUI", FixedBasicButtonUI.class.getName());
		defaults.put("ToggleButtonUI", FixedBasicToggleButtonUI.class.getName());
		defaults.put("ScrollBarUI", FixedBasicScrollBarUI.class.getName());
		defaults.put("SpinnerUI", FixedBasicSpinnerUI.class.getName());
		defaults.put("InternalFrameUI", FixedBasicInternalFrameUI.class.getName());
		// Scroll bars are 11 pixels wide with square arrow buttons.
		defaults.put("ScrollBar.width", 11); // width of the scrollBar
		defaults.put("ScrollBar.squareButtons", true); // normal square buttons for scroll bar
		defaults.put("ComboBoxUI", FixedBasicComboBoxUI.class.getName());
		defaults.put("SliderUI", FixedBasicSliderUI.class.getName());

		defaults.put("MenuItem.acceleratorDelimiter", "+");

		defaults.put("Tree.paintLines", false);

		// Custom icons
		defaults.put("Tree.expandedIcon", IconUtils.getIcon(SystemUtils.class, "swing/icons", "expanded.png"));
		// Icons load from resources next to SystemUtils under swing/icons, and open and closed
		// folders share one image.
		defaults.put("Tree.collapsedIcon", IconUtils.getIcon(SystemUtils.class, "swing/icons", "collapsed.png"));
		defaults.put("Tree.openIcon", IconUtils.getIcon(SystemUtils.class, "swing/icons", "folder.png"));
		defaults.put("Tree.closedIcon", IconUtils.getIcon(SystemUtils.class, "swing/icons", "folder.png"));
		defaults.put("Tree.leafIcon", IconUtils.getIcon(SystemUtils.class, "swing/icons", "leaf.png"));

		defaults.put("Tree.rowHeight", 16);

		defaults.put("CheckBox.rollover", false);

		defaults.put("InternalFrame.icon", IconUtils.getIcon(SystemUtils.class, "swing/icons", "invisible.png")); // invisible icon in the upper left corner of the frame
		defaults.put("InternalFrame.maximizeIcon", IconUtils.getIcon(SystemUtils.class, "swing/icons", "maximize.png"));
		defaults.put("InternalFrame.minimizeIcon", IconUtils.getIcon(SystemUtils.class, "swing/icons", "minimize.png"));
		defaults.put("InternalFrame.closeIcon", IconUtils.getIcon(SystemUtils.class, "swing/icons", "closeFrame.png"));

		// Combo boxes get 2 pixels of horizontal padding and a square arrow button.
		defaults.put("ComboBox.padding", new Insets(0, 2, 0, 2));
		defaults.put("ComboBox.squareButton", true);

		// All four menu item kinds share the same 4-pixel vertical and 2-pixel horizontal margins.
		defaults.put("MenuItem.margin", new Insets(4, 2, 4, 2));
		defaults.put("CheckBoxMenuItem.margin", new Insets(4, 2, 4, 2));
		defaults.put("RadioButtonMenuItem.margin", new Insets(4, 2, 4, 2));
		defaults.put("Menu.margin", new Insets(4, 2, 4, 2));

		defaults.put("SplitPane.dividerSize", 6); // size of the divider between split panes in pixels
		defaults.put("SplitPane.centerOneTouchButtons", true);


		updateLookAndFeelDefaultColors();
	}

	/**
	 * Set font to Open Sans
	 */
	private static void setUIFont() {
		// Walks UIManager.getDefaults() and replaces every FontUIResource with a plain font of the
		// family named below, keeping only the old size. Style and other attributes of the old
		// font are lost.
		Enumeration keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			if (value instanceof FontUIResource) {
				FontUIResource oldFont = (FontUIResource) value;
				FontUIResource newFont = new FontUIResource("Open Sans", Font.PLAIN, oldFont.getSize());
				UIManager.put(key, newFont);
			}
		}

		// The accelerator font is set after the loop and sized from MenuItem.font, which is
		// already replaced by then.
		UIManager.put("MenuItem.acceleratorFont", new FontUIResource("Open Sans", Font.PLAIN, UIManager.getFont("MenuItem.font").getSize()));
	}

	/**
	 * Public so colours can be reapplied. Every key of each PredefinedColor is written to both the
	 * look-and-feel defaults and the UIManager defaults, and then borders and icons are rebuilt.
	 */
	public static void updateLookAndFeelDefaultColors() {
		// Update UI defaults
		for (PredefinedColor predefinedColor : PredefinedColor.values()) {
			for (String colorKey : predefinedColor.getColorKeys()) {
				UIManager.getLookAndFeelDefaults().put(colorKey, predefinedColor.getColor());
				UIManager.getDefaults().put(colorKey, predefinedColor.getColor());
			}
		}

		// Special cases
		fixLookAndFeelBorders();
		// Borders and icons capture the PredefinedColor values when they are built, so they come
		// after the colour keys and must be rebuilt whenever the colours change.
		fixLookAndFeelIcons();
	}

	/**
	 * Most borders are 1-pixel lines in the BORDER colour read now. Split panes, spinners, table
	 * scroll panes and tool tips get zero-size empty borders instead.
	 */
	private static void fixLookAndFeelBorders() {
		Color borderColor = PredefinedColor.BORDER.getColor();
		UIDefaults luf = UIManager.getLookAndFeelDefaults();
		luf.put("windowBorder", Color.white);

		luf.put("Color.TWTB_ID_BACKGROUND_GRADIENT_TOP", Color.white);

		luf.put("ScrollPane.border", new LineBorder(borderColor, 1));

		luf.put("SplitPane.border", new EmptyBorder(0, 0, 0, 0));
		luf.put("TextPane.border", new LineBorder(borderColor, 1));
		luf.put("Spinner.border", new EmptyBorder(0, 0, 0, 0));
		luf.put("SplitPaneDivider.border", new EmptyBorder(0, 0, 0, 0));

		luf.put("ComboBox.border", new LineBorder(borderColor, 1));
		luf.put("TitledBorder.border", new LineBorder(borderColor, 1));

		luf.put("EditorPane.border", new LineBorder(borderColor, 1));
		luf.put("TextField.border", new LineBorder(borderColor, 1));
		luf.put("TextArea.border", new LineBorder(borderColor, 1));
		luf.put("PasswordField.border", new LineBorder(borderColor, 1));
		luf.put("FormattedTextField.border", new LineBorder(borderColor, 1));

		luf.put("List.noFocusBorder", new LineBorder(borderColor, 1));

		luf.put("InternalFrame.border", new FixedInternalFrameBorder());

		luf.put("PopupMenu.border", new LineBorder(borderColor, 1));

		// The line border sits outside and a margin border inside, so each button's own margin
		// still applies.
		luf.put("Button.border", new BorderUIResource.CompoundBorderUIResource(new LineBorder(borderColor, 1), new BasicBorders.MarginBorder()));

		luf.put("TableHeader.cellBorder", new LineBorder(borderColor, 1));
		luf.put("Table.scrollPaneBorder", new EmptyBorder(0, 0, 0, 0));

		luf.put("Spinner.arrowButtonBorder", new LineBorder(borderColor, 1));

		luf.put("ToolTip.border", new EmptyBorder(0, 0, 0, 0));
		luf.put("ToolTip.borderInactive", new EmptyBorder(0, 0, 0, 0));

		// Menu items keep only a margin border, which follows their margin insets set earlier.
		luf.put("MenuItem.border", new BasicBorders.MarginBorder());
		luf.put("CheckBoxMenuItem.border", new BasicBorders.MarginBorder());
		luf.put("RadioButtonMenuItem.border", new BasicBorders.MarginBorder());
		luf.put("Menu.border", new BasicBorders.MarginBorder());
	}

	/**
	 * The check box and radio icons are built from ICON_LINE, GENERAL_DISABLED, TEXT_BACKGROUND
	 * and GENERAL_BACKGROUND_DISABLED as they are at this call. The menu item check icon takes
	 * only the first two.
	 */
	private static void fixLookAndFeelIcons() {
		// Check box icon with predefined colors
		FixedCheckBoxIcon clipCheckIcon = new FixedCheckBoxIcon(
				PredefinedColor.ICON_LINE.getColor(),
				PredefinedColor.GENERAL_DISABLED.getColor(),
				PredefinedColor.TEXT_BACKGROUND.getColor(),
				PredefinedColor.GENERAL_BACKGROUND_DISABLED.getColor());
		UIManager.getLookAndFeelDefaults().put("CheckBox.icon", clipCheckIcon);

		// Check box menu item icon with predefined colors
		FixedCheckBoxMenuItemIcon clipCheckMenuItemIcon = new FixedCheckBoxMenuItemIcon(
				PredefinedColor.ICON_LINE.getColor(), PredefinedColor.GENERAL_DISABLED.getColor());
		UIManager.getLookAndFeelDefaults().put("CheckBoxMenuItem.checkIcon", clipCheckMenuItemIcon);

		// Radio icon with predefined colors
		FixedRadioButtonIcon clipRadioIcon = new FixedRadioButtonIcon(
				PredefinedColor.ICON_LINE.getColor(),
				PredefinedColor.GENERAL_DISABLED.getColor(),
				PredefinedColor.TEXT_BACKGROUND.getColor(),
				PredefinedColor.GENERAL_BACKGROUND_DISABLED.getColor());
		UIManager.getLookAndFeelDefaults().put("RadioButton.icon", clipRadioIcon);

	}
}
