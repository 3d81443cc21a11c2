/*
 * Renders an HTML table that counts, per warning level, how many time series cross their
 * thresholds, for use in a report. The static entry point looks up a format for each table in the
 * given format map and builds an outer table. It then walks the configured items: a nested table
 * item becomes one cell holding a complete inner table with its own header and one row per child
 * item, while a time series or table-row item becomes a row of counts in the outer table. For each
 * row, series headers are mapped to a value attribute map id and a threshold group id, infos are
 * read from the time series view, and each series' value range adds to per-level counters.
 * Instances come only from createFromCastor, which copies the format settings into the fields that
 * the writer methods read.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.ReportTableInstanceComplexType;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.ReportThresholdsCrossingsTableComplexType;
import nl.ixvodex.fews.castor.TableTimeSeriesComplexType;
import nl.ixvodex.fews.castor.ThresholdTypesComplexType;
import nl.ixvodex.fews.castor.types.TableStyleEnumStringType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

/**
 * Holds the settings of one table format; one instance is made per outer or inner table, and its
 * fields are only set in createFromCastor.
 */
public class ReportThresholdsCrossingsTable {

	/**
	 * Used for debug traces of counted values and for warnings about inconsistent threshold
	 * configuration.
	 */
	private static final Logger log = Logger.getLogger(ReportThresholdsCrossingsTable.class);
	/**
	 * Supplies the value attribute maps and threshold groups looked up while counting.
	 */
	private final RegionConfig regionConfig;
    /**
     * Source of the time series infos (last value, minimum and maximum forecast values) that the
     * counts are based on.
     */
    private final TimeSeriesView timeSeriesView;
	private final static String TABLE_START = "<table";
	private final static String TABLE_END = "</table>\n";
	private final static String ROW_START = "<tr>";
	private final static String ROW_END = "</tr>\n";
	private final static String TOP_ROW_START = "<th";
	private static final String topRowEnd = "</th>";
	private static final String COLUMN_START_OPEN = "<td ";
	private static final String COLUMN_END = "</td>";
	private static final String COLUMN_START = "<td>";
	/**
	 * Shown in a data cell whose count is zero when the row had infos; also the default for
	 * missingThresholdsText.
	 */
	private static final String NO_THRESHOLDS_CROSSED_TEXT = "-";

	/**
	 * Text for every cell of a row when none of the row's series yields an info; replaced by the
	 * format's missing text in createFromCastor.
	 */
	private String missingThresholdsText = NO_THRESHOLDS_CROSSED_TEXT;
	/**
	 * Header text spanning all threshold type columns; replaced only when the format sets one.
	 */
	private String counterHeaderText = "Total Crossings";
	/**
	 * Middle part of each type header cell class, placed between the style and the column index.
	 */
	private String cellFormat = "_data";
	private String topFormat = "_header";
	/**
	 * Column width written into each threshold type header cell; a configured value of 0 keeps the
	 * default of 50.
	 */
	private int colWidth = 50;
	/**
	 * Number of cells in a row that has no infos; stays 0, giving a row without cells, when the
	 * format configures no threshold types.
	 */
	private int nrOfThresholdLevels = 0;
	/**
	 * When true, every distinct warning level of the crossed thresholds is counted; when false,
	 * only the highest crossed level per series.
	 */
	private boolean countIndividualThresholds = false;
	/**
	 * Written as the table id and as the prefix of the header cell classes; null leaves both out.
	 */
	private TableStyleEnumStringType tableStyle;
	private ThresholdTypesComplexType[] thresholdTypes;

	/**
	 * Format this table was built from; the header row reads the threshold type count and names
	 * from it.
	 */
	private ReportThresholdsCrossingsTableComplexType tableComplexType;

	/**
	 * Only sets the two data sources; the format fields keep their defaults until createFromCastor
	 * fills them.
	 */
	public ReportThresholdsCrossingsTable(RegionConfig regionConfig, TimeSeriesView timeSeriesView) {
		this.regionConfig = regionConfig;
		this.timeSeriesView = timeSeriesView;
	}
	
	/**
	 * Returns the whole HTML of one report table. Every format id, of the outer table and of each
	 * nested table, must be in tableFormats, otherwise createFromCastor throws
	 * IllegalArgumentException. All items are appended inside one outer row, so inner tables
	 * become cells side by side, and the outer header row is written once, just before the first
	 * item that is not a table.
	 */
	public static String createThresholdsCrossingTable(
			RegionConfig regionConfig,
			TimeSeriesView timeSeriesView,
			ReportTableInstanceComplexType thresholdsCrossingTable,
			Map<String, ReportThresholdsCrossingsTableComplexType> tableFormats,
			ReportController.ReportSettings settings)
			throws WorkflowPluginException {

		ReportThresholdsCrossingsTable outerTable;

		outerTable = createFromCastor(regionConfig, timeSeriesView, tableFormats.get(thresholdsCrossingTable.getFormatId()));

		StringBuffer mainStrBuffer = new StringBuffer();
		mainStrBuffer.append(outerTable.writeTableStart());
		mainStrBuffer.append(ROW_START);

		boolean isFirstOne = true;

		ReportTableInstanceComplexTypeChoice[] reportTableChoices = thresholdsCrossingTable.getReportTableInstanceComplexTypeChoice();
		for (ReportTableInstanceComplexTypeChoice reportTableChoice : reportTableChoices) {

			ReportTableInstanceComplexTypeChoiceItem item = reportTableChoice.getReportTableInstanceComplexTypeChoiceItem();

			// An item carrying a table is rendered as one cell holding a full inner table,
			// formatted by that table's own format id.
			if (item.getTable() != null) {
				// We deal with an inner table
				ReportThresholdsCrossingsTable innerTable;
				innerTable = createFromCastor(regionConfig, timeSeriesView, tableFormats.get(item.getTable().getFormatId()));

				mainStrBuffer.append(COLUMN_START);
				mainStrBuffer.append(innerTable.writeTableStart());
				mainStrBuffer.append(innerTable.writeFirstHeaderRow());
				// One row per child item of the inner table; a child that is itself a table makes
				// createTableContent throw.
				mainStrBuffer.append(innerTable.createTableContent(item.getTable(), settings, regionConfig.getThresholdWarningLevels()));
				mainStrBuffer.append(innerTable.writeTableEnd());
				mainStrBuffer.append(COLUMN_END);
			} else {
				// It is a row
				// we now handle all rows as if they are in an inner table
				if (isFirstOne) {
					// write outer table first row
					isFirstOne = false;
					mainStrBuffer.append(outerTable.writeFirstHeaderRow());
				}

				// Stays null if the item has neither a time series nor a table row.
				TimeSeriesArrays timeSeriesArrays = null;
				Map<TimeSeriesHeader, String> mapIds = new HashMap<TimeSeriesHeader, String>();
				Map<TimeSeriesHeader, String> thresholdGroupIds = new HashMap<TimeSeriesHeader, String>();

				if (item.getTimeSeries() != null) {
					// The row is based on only one variableId only (could be equal to group id)
					timeSeriesArrays = settings.getTimeSeriesArrays(item.getTimeSeries().getContent());
					TimeSeriesArrays compositeTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 2048);

					// mapId and thresholdGroupId are not combined with a variableId (added as an attribute)
					mapIds = outerTable.getMapIds(settings, item, timeSeriesArrays, compositeTimeSeriesArrays);
					thresholdGroupIds = outerTable.getThresholdGroupIds(settings, item);
				} else if (item.getTableRow() != null) {
					// The row is a compositeTable
					timeSeriesArrays = outerTable.getTimeSeriesArraysFromTableRow(item, settings);
					mapIds = outerTable.getMapIdsFromTableRow(item, settings);
					thresholdGroupIds = outerTable.getThresholdGroupIdsFromTableRow(item, settings);
				}

				// Each row item adds one row of counts, using the outer table's counting mode and
				// missing text.
				mainStrBuffer.append(outerTable.createTableRowContent(timeSeriesArrays, mapIds, thresholdGroupIds, regionConfig.getThresholdWarningLevels()));
			}
		}
		mainStrBuffer.append(ROW_END);
		mainStrBuffer.append(outerTable.writeTableEnd());
		return mainStrBuffer.toString();
	}

	/**
	 * Builds one row of per-level counts. Only series whose header has a threshold value set are
	 * kept; their infos are read in one call and paired with the headers by index. The column
	 * count comes from the value attribute map of the first kept series, or from the region's
	 * warning levels when that series has no map id, so all series in the row are counted against
	 * that one map.
	 */
	private StringBuffer createTableRowContent(TimeSeriesArrays timeSeriesArrays,
											   Map<TimeSeriesHeader, String> mapIds,
											   Map<TimeSeriesHeader, String> thresholdGroupIds,
											   ThresholdWarningLevels thresholdWarningLevels) throws WorkflowPluginException {

		TimeSeriesArrays selectedTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), timeSeriesArrays.size());
		List<FewsTimeSeriesHeader> selectedDescriptorsList = new ArrayList<FewsTimeSeriesHeader>();

		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {

			final TimeSeriesArray inSeriesFloatArray = timeSeriesArrays.get(i);
			final FewsTimeSeriesHeader inHeader = (FewsTimeSeriesHeader) inSeriesFloatArray.getHeader();

			ThresholdValueSet thresholdValueSet = inHeader.getThresholdValueSet();

			if (thresholdValueSet != null) {
				selectedTimeSeriesArrays.add(inSeriesFloatArray);
				selectedDescriptorsList.add((FewsTimeSeriesHeader) inSeriesFloatArray.getHeader());
			}
		}

		// Create Header array for reading selected infos only
		final FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(selectedDescriptorsList.toArray(new FewsTimeSeriesHeader[0]));
		TimeSeriesInfos infos = null;
		// A data store failure stops the whole report as a WorkflowPluginException.
		try {
			// read infos using combined headers
			infos = timeSeriesView.readInfos(headers);

		} catch (DataStoreException e) {
			throw new WorkflowPluginException("Error reading Time Series Infos from data store " + ExceptionUtils.getMessage(e), e);
		}

		// When no kept series has an info, every cell shows the missing text; here the cell count
		// is the number of configured threshold types, not the map size used below.
		if (infos.size() == 0) {
			return writeRow3(new int[nrOfThresholdLevels], missingThresholdsText);
		}

		// Only the first header's map id decides the columns; map ids of other series in the row
		// are not read.
		final FewsTimeSeriesHeader firstHeader = headers.get(0);
		final String firstMapId = mapIds.get(firstHeader);

		ValueAttributeMap firstValueAttributeMap;
		if(firstMapId != null) {

			firstValueAttributeMap = regionConfig.getValueAttributeMaps().getValueAttributeMap(firstMapId);
			// A map id that is configured but not defined is a configuration error and stops the
			// report.
			if (firstValueAttributeMap == null) {
				throw new WorkflowPluginException("Invalid configuration: valueAttributeMap with id '" + firstMapId + "' configured in reports configuration file is not defined in valueAttributeMaps configuration file.");
			}

		} else {
			firstValueAttributeMap = thresholdWarningLevels.getAsValueAttributeMap();
		}


		// Index i counts series whose crossing maps to warning level severity i; e.g. a map of 4
		// entries gives counters 0 to 3, and a severity of 5 is logged and dropped.
		final int[] warningLevel = new int[firstValueAttributeMap.size()];

		// add all locations with timeseries in this row to the warninglevelcounter
		for (int index = 0; index < infos.size(); index++) {
			final TimeSeriesInfo info = infos.get(index);
			final FewsTimeSeriesHeader header = headers.get(index);
			final ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();

			if (thresholdValueSet != null) {

				float maxValue = getMaxValue(header, info);

				final String thresholdGroupId = thresholdGroupIds.get(header);
				// Each series uses its own threshold group id, so series in one row can be checked
				// against different threshold groups.
				final ThresholdGroupList selectedThresholdGroups = ReportUtils.determineSelectedThresholdGroups(thresholdGroupId, regionConfig.getThresholdGroups());

				float minValue = getMinValue(header, info);

				addValueToWarningLevelArray(warningLevel, minValue, maxValue, thresholdValueSet, selectedThresholdGroups, countIndividualThresholds);

				if (log.isDebugEnabled()) {
					log.debug("Counting " + header.getLocationName() + " (" + header.getLocationId() + ") values " + minValue + " to " + maxValue);
				}
			}
		}

		// Builds a comma separated list of the counters, e.g. "3, 0, 1", only when debug logging
		// is on.
		if (log.isDebugEnabled()) {
			String debugLine = "";
			for (int levelIndex = 0; levelIndex < warningLevel.length; levelIndex++) {
				if (levelIndex > 0) {
					debugLine += ", ";
				}
				debugLine += "" + warningLevel[levelIndex];
			}
			if (log.isDebugEnabled()) {
				log.debug("Warning level counters: " + debugLine);
			}
		}
		// Zero counters show "-" here, not the configured missing text.
		return writeRow3(warningLevel, NO_THRESHOLDS_CROSSED_TEXT);
	}

	/**
	 * For forecast series the top of the range is the largest forecast value; for other series it
	 * is the last value alone.
	 */
	private float getMaxValue(FewsTimeSeriesHeader header, TimeSeriesInfo info) {
		final TimeSeriesType timeSeriesType = header.getTimeSeriesSet().getTimeSeriesType();
		float maxValue = 0f;
		if(timeSeriesType.isForecast()) {
			maxValue = info.getMaxForecastValue();
		} else {
			maxValue = info.getLastValue();
		}
		return maxValue;
	}

	/**
	 * Non-forecast series get the same value as getMaxValue, so their range is the single last
	 * value, e.g. min = max = 2.4.
	 */
	private float getMinValue(FewsTimeSeriesHeader header, TimeSeriesInfo info) {
		float minValue = 0f;
		if (header.getTimeSeriesSet().getTimeSeriesType().isForecast()) {
			minValue = info.getMinForecastValue();
		} else {
			minValue = getMaxValue(header, info);
		}
		return minValue;
	}

	/**
	 * Builds all rows of an inner table, one per child item, in configuration order. A time series
	 * item applies its map id and threshold group id to every series of its variable; a table row
	 * merges several variables; any other item, such as a further nested table, throws.
	 */
	private StringBuffer createTableContent(ReportTableInstanceComplexType item, ReportController.ReportSettings settings, ThresholdWarningLevels thresholdWarningLevels) throws WorkflowPluginException {
		StringBuffer strTableBuffer = new StringBuffer();

		TimeSeriesArrays timeSeriesArrays;
		Map mapIds;
		Map<TimeSeriesHeader, String> thresholdGroupIds;
		for (int i = 0, n = item.getReportTableInstanceComplexTypeChoiceCount(); i < n; i++) {

			ReportTableInstanceComplexTypeChoiceItem rowItem = item.getReportTableInstanceComplexTypeChoice(i).getReportTableInstanceComplexTypeChoiceItem();
			String thresholdGroupId;

			if (rowItem.getTimeSeries() != null) {
				final String variableId = rowItem.getTimeSeries().getContent();
				final String mapId = rowItem.getTimeSeries().getMapId();

				timeSeriesArrays = settings.getTimeSeriesArrays(variableId);
				mapIds = getMapIds(timeSeriesArrays, mapId);
				thresholdGroupId = rowItem.getTimeSeries().getThresholdGroupId();
				thresholdGroupIds = getThresholdGroupIds(timeSeriesArrays, thresholdGroupId);

			} else if (rowItem.getTableRow() != null) {

				timeSeriesArrays = getTimeSeriesArraysFromTableRow(rowItem, settings);
				mapIds = getMapIdsFromTableRow(rowItem, settings);
				thresholdGroupIds = getThresholdGroupIdsFromTableRow(rowItem, settings);
			} else {
				throw new WorkflowPluginException("3 level nested tables not supported");
			}

			final StringBuffer strBuffer = createTableRowContent(timeSeriesArrays, mapIds, thresholdGroupIds, thresholdWarningLevels);
			strTableBuffer.append(strBuffer);
		}
		return strTableBuffer;
	}

	/**
	 * Maps every header of the given series to the same map id, which may be null;
	 * createTableRowContent then falls back to the region's warning levels.
	 */
	private Map getMapIds(TimeSeriesArrays timeSeriesArrays, String mapId) {
		Map mapIds = new HashMap();

		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			mapIds.put(timeSeriesArray.getHeader(), mapId);
		}
		return mapIds;
	}

	/**
	 * Maps every header of the given series to the same threshold group id, null included.
	 */
	private Map<TimeSeriesHeader, String> getThresholdGroupIds(final TimeSeriesArrays timeSeriesArrays, final String thresholdGroupId) {
		Map<TimeSeriesHeader, String> thresholdGroupIdMap = new HashMap<TimeSeriesHeader, String>();

		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			thresholdGroupIdMap.put(timeSeriesArray.getHeader(), thresholdGroupId);
		}
		return thresholdGroupIdMap;
	}

	/**
	 * Maps each header of each variable in the row to that variable's map id; if two variables
	 * share a header, the later variable's id wins because put overwrites.
	 */
	private Map getMapIdsFromTableRow(ReportTableInstanceComplexTypeChoiceItem rowItem, ReportController.ReportSettings settings) throws WorkflowPluginException {
		Map mapIds = new HashMap();
		for (int i = 0, n = rowItem.getTableRow().getTimeSeriesCount(); i < n; i++) {
			String variableId = rowItem.getTableRow().getTimeSeries(i).getContent();
			String mapId = rowItem.getTableRow().getTimeSeries(i).getMapId();

			TimeSeriesArrays subSetSeries = settings.getTimeSeriesArrays(variableId);
			for (int j = 0, m = subSetSeries.size(); j < m; j++) {
				variableId = rowItem.getTableRow().getTimeSeries(i).getContent();
				TimeSeriesArray inSerie = settings.getTimeSeriesArrays(variableId).get(j);
				mapIds.put(inSerie.getHeader(), mapId);
			}
		}
		return mapIds;
	}

	/**
	 * Same walk as getMapIdsFromTableRow, storing each variable's threshold group id instead; a
	 * later variable again overwrites a shared header.
	 */
	private Map<TimeSeriesHeader, String> getThresholdGroupIdsFromTableRow(final ReportTableInstanceComplexTypeChoiceItem rowItem, final ReportController.ReportSettings settings) throws WorkflowPluginException {

		Map<TimeSeriesHeader, String> thresholdGroupIdMap = new HashMap<TimeSeriesHeader, String>();
		for (int i = 0, timeSeriesCount = rowItem.getTableRow().getTimeSeriesCount(); i < timeSeriesCount; i++) {

			final TableTimeSeriesComplexType timeSeries = rowItem.getTableRow().getTimeSeries(i);
			String thresholdGroupId = timeSeries.getThresholdGroupId();
			String variableId = timeSeries.getContent();
			TimeSeriesArrays subSetSeries = settings.getTimeSeriesArrays(variableId);
			for (int j = 0; j < subSetSeries.size(); j++) {
				TimeSeriesArray inSerie = settings.getTimeSeriesArrays(variableId).get(j);
				thresholdGroupIdMap.put(inSerie.getHeader(), thresholdGroupId);
			}
		}
		return thresholdGroupIdMap;
	}

	/**
	 * Concatenates the series of every variable in the row in order, sizing the new container from
	 * the first variable and using its header class. Returns null when the row lists no time
	 * series.
	 */
	private TimeSeriesArrays getTimeSeriesArraysFromTableRow(ReportTableInstanceComplexTypeChoiceItem row, ReportController.ReportSettings settings) throws WorkflowPluginException {
		TimeSeriesArrays inSeries = null;

		for (int i = 0, n = row.getTableRow().getTimeSeriesCount(); i < n; i++) {
            String variableId = row.getTableRow().getTimeSeries(i).getContent();
			TimeSeriesArrays seriesToAdd = settings.getTimeSeriesArrays(variableId);
			if (i == 0) {
				inSeries = new TimeSeriesArrays(seriesToAdd.getHeaderClass(), seriesToAdd.size());
			}
			inSeries.addAll(seriesToAdd);
		}
		return inSeries;
	}

	/**
	 * Looks the variable up again from the item, so the passed timeSeriesArrays is replaced only
	 * locally and the caller's reference is unchanged; the found series are also appended to
	 * compositeTimeSeriesArrays.
	 */
	private Map<TimeSeriesHeader, String> getMapIds(final ReportController.ReportSettings settings, final ReportTableInstanceComplexTypeChoiceItem item, TimeSeriesArrays timeSeriesArrays, TimeSeriesArrays compositeTimeSeriesArrays) throws WorkflowPluginException {
		Map<TimeSeriesHeader, String> mapIds = new HashMap<TimeSeriesHeader, String>();

		final String variableId = item.getTimeSeries().getContent();
		final String mapId = item.getTimeSeries().getMapId();
		timeSeriesArrays = settings.getTimeSeriesArrays(variableId);
		compositeTimeSeriesArrays.addAll(timeSeriesArrays);
		for (int j = 0, m = timeSeriesArrays.size(); j < m; j++) {
            TimeSeriesHeader header = timeSeriesArrays.get(j).getHeader();
            mapIds.put(header, mapId);
		}
		return mapIds;
	}

	/**
	 * Reads the item's threshold group id and maps every series of its variable to it.
	 */
	private Map<TimeSeriesHeader, String> getThresholdGroupIds(final ReportController.ReportSettings settings, final ReportTableInstanceComplexTypeChoiceItem item) throws WorkflowPluginException {

		final Map<TimeSeriesHeader, String> thresholdGroupIdMap = new HashMap<TimeSeriesHeader, String>();
		final String thresholdGroupId = item.getTimeSeries().getThresholdGroupId();

		final String variableId = item.getTimeSeries().getContent();
		final TimeSeriesArrays timeSeriesArrays = settings.getTimeSeriesArrays(variableId);
		for (int j = 0, m = timeSeriesArrays.size(); j < m; j++) {
            TimeSeriesHeader header = timeSeriesArrays.get(j).getHeader();
            thresholdGroupIdMap.put(header, thresholdGroupId);
		}
		return thresholdGroupIdMap;
	}

	/**
	 * Adds one series' range from minValue to maxValue to the counters. The indexes are warning
	 * level severities held in a set, so a level is counted at most once per series: crossed
	 * thresholds of severities 2, 2 and 3 give warningLevel[2]++ and warningLevel[3]++. In the
	 * other mode only the highest crossed severity is counted, here warningLevel[3]++.
	 */
	private void addValueToWarningLevelArray(final int[] warningLevel,
                                             final float minValue,
                                             final float maxValue,
                                             final ThresholdValueSet thresholdValueSet,
                                             final ThresholdGroupList selectedThresholdGroups,
                                             final boolean countIndividualThresholds) {

        // A NaN bound skips the series, so it is counted in no column, not even at index 0.
        if (Float.isNaN(minValue) || Float.isNaN(maxValue)) {
            return;
        }

        // count individual thresholds if requested
        Set<Integer> increasedIndexes = new HashSet<>();

		if (countIndividualThresholds) {

			final List<LevelThresholdValue> levelThresholdValues = thresholdValueSet.getCrossedLevelThresholdValues(minValue, maxValue, selectedThresholdGroups);
			// A series that crosses no threshold is counted at index 0.
			if (levelThresholdValues.size() < 1) {
				increasedIndexes.add(0);
			} else {

				for (LevelThresholdValue levelThresholdValue : levelThresholdValues) {
					// Severity comes from the up warning level for up crossings and from the down
					// warning level for down crossings; a threshold that is neither adds nothing.
					final LevelThreshold levelThreshold = ThresholdUtils.getLevelThreshold(levelThresholdValue.getLevelThresholdId(), selectedThresholdGroups);
					if (levelThreshold != null) {

						if(levelThreshold.isUpCrossingThreshold()) {
							final int warningLevelSeverity = levelThreshold.getUpWarningLevel().getSeverity();
							increasedIndexes.add(warningLevelSeverity);
						} else if(levelThreshold.isDownCrossingThreshold()) {
							final int warningLevelSeverity = levelThreshold.getDownWarningLevel().getSeverity();
							increasedIndexes.add(warningLevelSeverity);
						}
					} else {
						log.warn("No warning level found for threshold id " + levelThresholdValue.getLevelThresholdId());
					}
				}
			}
		} else {
			// get max warninglevel severity for all crossed thresholds
			final int maxWarningLevelSeverity = thresholdValueSet.getMaxWarningLevelForCrossedThresholds(minValue, maxValue, selectedThresholdGroups);
			// The single returned severity becomes the only index counted for this series.
			increasedIndexes.add(maxWarningLevelSeverity);
		}

		for (Iterator<Integer> iterator = increasedIndexes.iterator(); iterator.hasNext(); ) {
			int increasedIndex = iterator.next();
			// Severities beyond the counter array are logged and not counted, so the map size must
			// cover every configured severity.
			if(increasedIndex < warningLevel.length) {
				warningLevel[increasedIndex]++;
			} else {
				log.warn("Threshold index " + increasedIndex + " not consistent with valueattribute table, configuration of thresholds and valueattributes not consistent");
			}
		}
    }

	/**
	 * Creates a table from its format. A null format, e.g. from an unknown format id, throws
	 * IllegalArgumentException. Optional settings left unset (null, or 0 for the column width and
	 * threshold type count) keep the field defaults.
	 */
	private static ReportThresholdsCrossingsTable createFromCastor(
			RegionConfig regionConfig, TimeSeriesView timeSeriesView,
			ReportThresholdsCrossingsTableComplexType tableComplexType)
			throws IllegalArgumentException {

		if (tableComplexType == null)
			throw new IllegalArgumentException("No valid Configuration");

		final ReportThresholdsCrossingsTable table = new ReportThresholdsCrossingsTable(regionConfig, timeSeriesView);
		table.tableComplexType = tableComplexType;

		table.missingThresholdsText = tableComplexType.getMissingThresholdsText().toString();
		if (tableComplexType.getThresholdsCrossingsTableCounterHeaderText() != null)
			table.counterHeaderText = tableComplexType.getThresholdsCrossingsTableCounterHeaderText();

		if (tableComplexType.getTableStyle() != null)
			table.setTableStyle(tableComplexType.getTableStyle());
		if (tableComplexType.getCellFormat() != null)
			table.cellFormat = tableComplexType.getCellFormat()
					.toString();
		if (tableComplexType.getTopFormat() != null)
			table.topFormat = tableComplexType.getTopFormat().toString();
		if (tableComplexType.getColWidth() != 0)
			table.colWidth = tableComplexType.getColWidth();

		// Without configured threshold types nrOfThresholdLevels stays 0 and the header row has no
		// type cells.
		if (tableComplexType.getThresholdTypesCount() != 0) {
			// thresholdTypes configured
			table.setThresholdTypes(tableComplexType.getThresholdTypes());
			table.nrOfThresholdLevels = tableComplexType.getThresholdTypesCount();
		}
		
		table.countIndividualThresholds = tableComplexType.getCountIndividualThresholds();
		return table;
	}

	private void setThresholdTypes(final ThresholdTypesComplexType[] thresholdTypes) {
		this.thresholdTypes = thresholdTypes;
	}

	private void setTableStyle(final TableStyleEnumStringType tableStyle) {
		this.tableStyle = tableStyle;
	}

	/**
	 * Opens a table, e.g. "<table id=report>" with a style or "<table>" without one; the id value
	 * is written unquoted.
	 */
	private StringBuffer writeTableStart() {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(TABLE_START);
		if (tableStyle != null)
			strBuffer.append(" id=").append(tableStyle.toString());
		strBuffer.append('>');
		return strBuffer;
	}	

	/**
	 * Closes a table, with a newline after the tag.
	 */
	private StringBuffer writeTableEnd() {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(TABLE_END);
		return strBuffer;
	}	

	/**
	 * The first row is one header cell spanning every threshold type column. The second row has
	 * one cell per type, with class = style + cellFormat + "_" + index, e.g. "report" + "_data" +
	 * "_" + 2 gives "report_data_2". Header text, cell format and column width are read from the
	 * fields filled in createFromCastor.
	 */
	private StringBuffer writeFirstHeaderRow() {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(ROW_START);
		strBuffer.append(TOP_ROW_START).append(" ")
		.append("colspan=").append(tableComplexType.getThresholdTypesCount())
		.append('>').append(counterHeaderText)
		.append(topRowEnd);
		strBuffer.append(ROW_END);
		strBuffer.append(ROW_START);
		for (int i = 0, n = tableComplexType.getThresholdTypesCount(); i < n; i++) {
			strBuffer.append(COLUMN_START_OPEN).append("width=")
			.append(colWidth).append(' ')
			.append("class=")
			.append(tableStyle == null ? "" : tableStyle.toString())
			.append(cellFormat).append('_')
			.append(i).append('>')
			.append(tableComplexType.getThresholdTypes(i).getName())
			.append(COLUMN_END);
		}
		strBuffer.append(ROW_END);
		return strBuffer;
	}

	// Writes one row with a cell per warning level: the count, or noWarningText when the count is zero
	private StringBuffer writeRow3(int[] warningLevel, String noWarningText) {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(ROW_START);
		for (int i = 0, n = warningLevel.length; i < n; i++) {
			// In a row without infos noWarningText is the missing text, so every cell shows it.
			if (warningLevel[i] == 0) {
				strBuffer.append(COLUMN_START).append(noWarningText)
				.append(COLUMN_END);
			} else {
				strBuffer.append(COLUMN_START).append(warningLevel[i])
				.append(COLUMN_END);
			}
		}
		strBuffer.append(ROW_END);
		return strBuffer;
	}
	
	/**
	 * Returns the buffer it is given, appending nothing.
	 */
	private StringBuffer writeLegend(StringBuffer stringBuffer) {
		return stringBuffer;
	}


}
