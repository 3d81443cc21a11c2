/*
 * Builds HTML tables that count, per aggregation time step, how many ensemble members cross the
 * level thresholds configured in the report, with one set of counts per forecast (task run).
 * createTable is the entry point. It derives the aggregation step and header formats, builds a
 * NaN-filled counter template spanning every input series, groups the input arrays by forecast
 * time with a separate ReportThresholds copy per forecast, then counts crossings and writes the
 * markup. Each series becomes an irregular array of threshold up-int-ids, which is reduced to the
 * highest id per aggregation slot and counted on the matching ReportThreshold. The fields set in
 * createTable are read by the writing methods, so they hold the state of the latest call and must
 * be set before any writer runs.
 */
package nl.ixvodex.fews.system.plugin.report.reportEnsembles;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.ReportEnsembleThresholdsTableComplexType;
import nl.ixvodex.fews.castor.SingleThresholdComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMaps;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.report.ReportUtils;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.geomap.ClassBreaks;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *         This class fills table based on the configuration in the ReportFile.
 *         It collects the timeseries array and feeds them to the ReportThresholds.
 *         computeCrossings computes the crossing timeseries for each timeseries array.
 */
public class ReportEnsembleThresholdsTable {
	private static final Logger log = LogManager.getLogger();
	private static final String defaultTimePattern = "HH:mm";
	/**
	 * The day and month patterns label the second header row; getHeaderTimeUnitFormat picks one of
	 * them from the header time unit.
	 */
	private static final String defaultDayPattern = "dd-MM-yyyy";
	private static final String defaultMonthPattern = "MM-yyyy";

	// style of the columns
	private static final String forecastTimeColumnStyle = "_forecastTime";
	/**
	 * Appended to the table style by composeColumnStartWithHtmlClassName, so a table style "tbl"
	 * gives class tbl_thresholdName on the name cell written by writeRow.
	 */
	private static final String thresholdNameColumnStyle = "_thresholdName";
	// style of rows (tr)
	private static final String topRowStart = "<th";
	private static final String topRowEnd = "</th>";

	/**
	 * The first opening ends with a space and no bracket so callers can add a bgcolor or colspan
	 * attribute and then the bracket; the second is a complete plain cell opening.
	 */
	private static final String columnStart = "<td ";
	private static final String columnStart2 = "<td>";
	private static final String columnEnd = "</td>";

	/**
	 * Checked for null in the constructor; they are handed to each ReportThresholds and used to
	 * look up level thresholds while detecting crossings.
	 */
	private final ValueAttributeMaps valueAttributeMaps;
	private final ThresholdGroups thresholdGroups;
	private final ThresholdWarningLevels thresholdWarningLevels;
	private final Locale locale;

	//style of the table from the configuration
	private String tableStyle;
	/**
	 * Set by each createTable call. It formats forecast times in titles and in the first column,
	 * and its time zone is used for every header format and for the second header row's time step.
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * Non-null only when a single threshold with class breaks is configured; it then colours the
	 * count cells in writeForecastRowSingleThreshold. It is reset at the start of every
	 * createTable call.
	 */
	private ClassBreaks classBreaks = null;

	/**
	 * Holds the configured thresholds with counters laid out on the counter template; each task
	 * run gets its own copy via getNew. Its size helps choose the layout, and its threshold names
	 * go into the multi-forecast title.
	 */
	private ReportThresholds reportThresholdsTemplate;
	/**
	 * Keyed by forecast time, in ascending order, with task runs whose period is Period.NEVER left
	 * out.
	 */
	private LinkedHashMap<Long, TaskRunThresholdData> taskRunThresholdDataMap;

	/**
	 * Defines the slots of every counter array; crossing times are snapped to these slots before
	 * they are counted.
	 */
	private TimeStep aggregationTimeStep;
	
	//settings for the header of the table - based on the time step - 2nd row with date and time units
	private TimeUnit headerTimeUnit;
	/**
	 * Null when the aggregation step is 31 days or longer, in which case no second header row is
	 * written.
	 */
	private SimpleDateFormat headerTimeUnitFormat;
	
	//settings for the header of the table - time
	private int headerInterval;
	/**
	 * Formats the time header cells; each cell spans headerInterval counter columns.
	 */
	private SimpleDateFormat timeFormat;
	/**
	 * Passed on when class breaks are created from the single-threshold configuration.
	 */
	private TimeSeriesDisplayOptions displayOptions= TimeSeriesDisplayOptions.NONE;


	/**
	 * Rejects null for the value attribute maps, threshold groups, warning levels and locale with
	 * IllegalArgumentException; displayOptions is stored as given.
	 */
	public ReportEnsembleThresholdsTable(ValueAttributeMaps valueAttributeMaps,
										 ThresholdGroups thresholdGroups, ThresholdWarningLevels thresholdWarningLevels, Locale locale,
										 TimeSeriesDisplayOptions displayOptions) {
		if (valueAttributeMaps == null) {
			throw new IllegalArgumentException("valueAttributeMaps == null");
		}
		if (thresholdGroups == null) {
			throw new IllegalArgumentException("thresholdGroups == null");
		}
		if (thresholdWarningLevels == null) {
			throw new IllegalArgumentException("thresholdWarningLevels == null");
		}
		if (locale == null) {
			throw new IllegalArgumentException("locale == null");
		}

		this.valueAttributeMaps = valueAttributeMaps;
		this.thresholdGroups = thresholdGroups;
		this.thresholdWarningLevels = thresholdWarningLevels;
		this.locale = locale;
		this.displayOptions = displayOptions;
	}


	/**
	 * Returns the HTML for all tables of this configuration. It throws IllegalArgumentException
	 * when config, dateFormat, the array map or timeSteps is null. The steps run in a fixed order
	 * because later ones read fields that earlier ones set.
	 */
	public String createTable(ReportEnsembleThresholdsTableComplexType config, SimpleDateFormat dateFormat,
							  Map<String, TimeSeriesArrays> tableInstanceArraysMap,
							  TimeSteps timeSteps, TimeZone timeZone,
							  ConfigFile sourceFile) throws Exception {

		if (config == null) {
			throw new IllegalArgumentException(" config == null");
		}
		if (dateFormat == null) {
			throw new IllegalArgumentException("dateFormat == null");
		}
		if (tableInstanceArraysMap == null) {
			throw new IllegalArgumentException("tableInstanceArraysMap == null");
		}
		if (timeSteps == null) {
			throw new IllegalArgumentException("timeSteps == null");
		}

		// Used both for the table start tag and as the prefix of the cell class names.
		tableStyle = config.getTableStyle().toString();
		// Must be assigned before getHeaderTimeUnitFormat runs below, because that method reads
		// this format's time zone.
		this.dateFormat = dateFormat;

		aggregationTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(config.getAggregationTimeStep(), timeSteps, timeZone, sourceFile);
		// For example, an hourly step gives DAY, a one-day step gives MONTH (86400000 is not below
		// one day but is below 31 days), and a 31-day step gives null.
		headerTimeUnit = getHeaderTimeUnit(aggregationTimeStep);
		headerTimeUnitFormat = getHeaderTimeUnitFormat(headerTimeUnit);

		// Reset so that class breaks left over from an earlier call cannot colour this table.
		classBreaks = null;
		SingleThresholdComplexType singleThreshold = config.getReportEnsembleThresholdsTableComplexTypeChoice2().getSingleThreshold();
		if (singleThreshold != null) {
			if (singleThreshold.getClassBreaksChoice() != null) {
				classBreaks = MapBeanCastorUtils.createClassBreaksFromCastor(singleThreshold.getClassBreaksChoice(), displayOptions,
						null, null, ConfigFile.NONE);
			}
		}

		// The same template is given to the ReportThresholds template and, through getNew, to
		// every per-run copy, so all counter arrays share its time layout.
		TimeSeriesArray countersTemplate = initializeAggregationArray(aggregationTimeStep, tableInstanceArraysMap);
		reportThresholdsTemplate = new ReportThresholds(config, thresholdGroups, valueAttributeMaps, thresholdWarningLevels, countersTemplate);
		taskRunThresholdDataMap = createTaskRunCrossingMap(reportThresholdsTemplate, tableInstanceArraysMap, countersTemplate);

		// Runs after the task-run map is built and before any writer reads the per-run counters.
		calculate(countersTemplate);

		//setting columns headers
		headerInterval = getHeaderTimeInterval(config.getTimeHeaderInterval(), countersTemplate);
		// The header interval and time format must be set before writing, because writeHeaderRows
		// reads both fields.
		timeFormat = getTimeDisplayFormat(config.getTimeHeaderDisplayFormat(), defaultTimePattern, this.dateFormat.getTimeZone());

		//create table
		boolean hasMultipleForecasts = hasMultipleForecasts(config);
		String toFillForecasts;
		// A configured single threshold always gives one table with a row per forecast, coloured
		// by class breaks. Several forecasts with more than one threshold give a row per forecast
		// showing the highest threshold crossed. Any other case writes a separate table per
		// forecast with a row per threshold.
		if (singleThreshold != null) {
			toFillForecasts = writeMultipleTables(config, countersTemplate, false);
		} else if (hasMultipleForecasts && reportThresholdsTemplate.size() > 1) {
			toFillForecasts = writeMultipleTables(config, countersTemplate, true);
		} else {
			toFillForecasts = writeSingleTables(config);
		}

		return toFillForecasts;
	}

	/**
	 * Accepts the configured interval only when it lies strictly between 0 and the number of
	 * counters: with 10 counters, 3 gives 3, while 0 or 10 gives 1.
	 */
	private int getHeaderTimeInterval(int headerIfInterval, TimeSeriesArray counters){
		if (headerIfInterval > 0 && headerIfInterval < counters.size()){
			return headerIfInterval;
		}
		else
			return 1;
	}

	/**
	 * A configured pattern overrides the default; a null zone falls back to GMT, and the locale
	 * comes from the constructor.
	 */
	private SimpleDateFormat getTimeDisplayFormat(String configInFormat, String defaultFormat, TimeZone timeZone) {
		if (timeZone == null){
			timeZone = TimeZoneUtils.GMT;
		}
		FastDateFormat retVal;
		if (configInFormat == null) {
			retVal = FastDateFormat.getInstance(defaultFormat, timeZone, locale, null);
		} else {
			retVal = FastDateFormat.getInstance(configInFormat, timeZone, locale, null);
		}
		return retVal;
	}

	/**
	 * True when a search period is configured or more than one forecast is requested, even if
	 * fewer forecasts are actually found in the data.
	 */
	private boolean hasMultipleForecasts(ReportEnsembleThresholdsTableComplexType config) {
		if (config.getReportEnsembleThresholdsTableComplexTypeChoice().getSearchPeriod() != null) {
			return true;
		} else if (config.getReportEnsembleThresholdsTableComplexTypeChoice().getNumberOfForecasts() > 1) {
			return true;
		}
		return false;
	}


	/**
	 * calculates the crossings for all task runs
	 */
	private void calculate(TimeSeriesArray counters) {
		for (TaskRunThresholdData taskRun : taskRunThresholdDataMap.values()) {
			determineTaskRunCrossings(taskRun, counters);
		}
	}

	/**
	 * Counts go into this run's own ReportThresholds, so runs never add to each other's counters.
	 * A run with no arrays is skipped.
	 */
	private void determineTaskRunCrossings(TaskRunThresholdData taskRun, TimeSeriesArray counters) {
		//for each task run
		ReportThresholds reportThresholds = taskRun.getReportThresholds();
		TimeSeriesArrays arrays = createCrossingsArrays(reportThresholds, taskRun.getTimeSeriesArrays());
		if (arrays != null && arrays.size() > 0) {
			countCrossings(reportThresholds, aggregationTimeStep, arrays, counters);
		}
	}

	/**
	 * finds the TimeSeriesArrays per forecast and creates a reportThresholds copy for each task run
	 *
	 * @param reportThresholds
	 * @param timeSeriesArraysMap all time series arrays gathered for this table
	 * @param commonTimeSeriesArray just to define the time period
	 * @return the task run data sorted on forecast time
	 */
	private LinkedHashMap<Long, TaskRunThresholdData> createTaskRunCrossingMap(ReportThresholds reportThresholds, Map<String, TimeSeriesArrays> timeSeriesArraysMap, TimeSeriesArray commonTimeSeriesArray) {
		// Insertion order does not matter here, because sortTaksRuns rebuilds the map in
		// forecast-time order.
		final HashMap<Long, TaskRunThresholdData> map = new LinkedHashMap<Long, TaskRunThresholdData>();

		for (TimeSeriesArrays timeSeriesArrays : timeSeriesArraysMap.values()) {
			for (int i = 0; i < timeSeriesArrays.size(); i++) {
				TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
				FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

				final long forecastTime = timeSeriesHeader.getForecastTime();
				// Arrays that share a forecast time are merged into one task run, even when they
				// come from different entries of the input map.
				TaskRunThresholdData taskRunThresholdData = map.get(forecastTime);
				if (taskRunThresholdData == null) {
					// Each new forecast gets a fresh ReportThresholds copy, so its counts start
					// from the template layout.
					taskRunThresholdData = new TaskRunThresholdData(forecastTime, timeSeriesHeader.getTaskRunDescriptor(),
							reportThresholds.getNew(commonTimeSeriesArray));
					map.put(forecastTime, taskRunThresholdData);
				}
				taskRunThresholdData.addTimeSeriesArray(timeSeriesArray);

			}
		}
		return sortTaksRuns(map);
	}

	/**
	 * Produces one crossing array per input array, in the same order, and returns null when the
	 * run holds no arrays.
	 */
	private TimeSeriesArrays createCrossingsArrays(ReportThresholds reportThresholds, TimeSeriesArrays timeSeriesArrays) {
		TimeSeriesArrays crossingsArrays = null;

		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArrays.get(i).getHeader();

				TimeSeriesArray crossingsArr = computeCrossings(reportThresholds, timeSeriesArrays.get(i));
				if (crossingsArrays == null) {
					crossingsArrays = new TimeSeriesArrays(crossingsArr);
				} else {
					crossingsArrays.add(crossingsArr);
				}

		}

		return crossingsArrays;
	}


	/**
	 * creates, for 1 time series array, a time series array which represents the highest crossings for the time series
	 *
	 * @param reportThresholds
	 * @param timeSeriesArray
	 * @return
	 */
	private TimeSeriesArray computeCrossings(ReportThresholds reportThresholds, TimeSeriesArray timeSeriesArray) {

		TimeSeriesHeader header = timeSeriesArray.getHeader();
		// The irregular step means the result holds entries only at times where a configured
		// threshold is crossed.
		TimeSeriesArray thresholdCrossings = new TimeSeriesArray(header, IrregularTimeStep.INSTANCE);

		//loops the array values and finds the crossings
		FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

		ThresholdValueSet thresholdValueSet = fewsHeader.getThresholdValueSet();
		// Without a threshold value set, the series contributes an empty crossing array and a
		// warning is logged, so it adds no counts.
		if (thresholdValueSet != null) {
			determineCrossings(thresholdGroups, thresholdValueSet, reportThresholds,
					timeSeriesArray, thresholdCrossings);
		} else {
			log.warn("No applicable thresholdValueSet found for location " + fewsHeader.getLocationId() +
					", ensembleId: " + fewsHeader.getEnsembleId() +
					", parameterId: " + fewsHeader.getParameterId() +
					", timestep: " + fewsHeader.getTimeStep());
		}

		return thresholdCrossings;
	}



	/**
	 * For each non-NaN value, this collects the level thresholds crossed in every season
	 * containing its time. Each crossing maps to a level threshold and then, by up-int-id, to a
	 * report threshold. Unknown threshold ids are logged and skipped, and thresholds absent from
	 * the report are silently skipped. The up-int-id is written at the value's time.
	 */
	private static void determineCrossings(ThresholdGroups thresholdGroups, ThresholdValueSet thresholdValueSet,
										   ReportThresholds reportThresholds,
										   TimeSeriesArray timeSeriesArray,
										   TimeSeriesArray thresholdCrossings) {
		final FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		final long aggregationTimeMillis = fewsTimeSeriesHeader.getAggregationMillis();
		for (int i = 0; i < timeSeriesArray.size(); i++) {
			long time = timeSeriesArray.getTime(i);
			float value = timeSeriesArray.getValue(i);

			if (!Float.isNaN(value)) {
				final ArrayList<LevelThresholdValue> crossedThresholds = getCrossedLevelThresholdValuesForAllSeasons(thresholdGroups, thresholdValueSet, fewsTimeSeriesHeader, aggregationTimeMillis, time, value);

                for (LevelThresholdValue crossedThreshold : crossedThresholds) {
                    String levelThresholdId = crossedThreshold.getLevelThresholdId();
                    LevelThreshold levelThreshold = thresholdGroups.getLevelThreshold(levelThresholdId);
					if (levelThreshold == null){
						log.error("No thresholds found in Thresholds.xml for levelThresholdId " + levelThresholdId);
						continue;
					}
					//check if the threshold is configured in the report file
                    ReportThreshold reportThreshold = reportThresholds.getForIntId(levelThreshold.getUpIntId());
					if (reportThreshold == null){
						continue;
					}

                    //put in the crossing array the up-intId of the mapped threshold
					int intId =  levelThreshold.getUpIntId();
                    // When several thresholds are crossed at one time, a later entry in the
                    // crossed list overwrites the id written by an earlier one.
                    int timeSeriesIndex =  thresholdCrossings.indexOfTime(time);
                    if (timeSeriesIndex != -1) {
                        thresholdCrossings.setValue(timeSeriesIndex, intId);
                    } else {
                        thresholdCrossings.put(time, intId);
                    }
                }

			}
		}
	}

    /**
     * Collects crossings from every threshold season that contains the time, so overlapping
     * seasons both contribute. The list is empty when no season contains the time.
     */
    private static ArrayList<LevelThresholdValue> getCrossedLevelThresholdValuesForAllSeasons(ThresholdGroups thresholdGroups, ThresholdValueSet thresholdValueSet, FewsTimeSeriesHeader fewsTimeSeriesHeader, long aggregationTimeMillis, long time, float value) {
        Set<Season> seasons = ThresholdUtils.getThresholdSeasons(fewsTimeSeriesHeader);
        ArrayList<LevelThresholdValue> crossedThresholds = new ArrayList<LevelThresholdValue>();
        for (Season season : seasons) {
            // Seasons that do not contain the value's time add nothing.
            if (season.contains(time)) {
                ArrayList<LevelThresholdValue> crossedLevelThresholdValues = thresholdValueSet.getCrossedLevelThresholdValues(
                        value,
                        aggregationTimeMillis, thresholdGroups, season);
                crossedThresholds.addAll(crossedLevelThresholdValues);
            }
        }


        return crossedThresholds;
    }


	/**
	 * Writes one table per task run, in forecast-time order. The title holds the run description,
	 * its formatted time zero and its ensemble count.
	 */
	private String writeSingleTables(ReportEnsembleThresholdsTableComplexType config) {

		//write a table for each forecast's counts
		StringBuffer writeResult = new StringBuffer();
		for (TaskRunThresholdData taskRunThresholdData: taskRunThresholdDataMap.values()) {
			ReportThresholds reportThresholds = taskRunThresholdData.getReportThresholds();
			String title = taskRunThresholdData.getDescription() +
					"     " + dateFormat.format(new Date(taskRunThresholdData.getTimeZero())) +
					"     " + taskRunThresholdData.getNumberOfEnsembles() + " ensembles";
			// A value of -1 keeps raw counts; cell type 1 instead passes the run's ensemble count
			// so cells show percentages.
			int numberOfEnsembles = -1;
			int cellOption = config.getCellType().getType();
			// cell type 1: counts are written as percentages
			if (cellOption == 1)
				numberOfEnsembles = taskRunThresholdData.getNumberOfEnsembles();
			writeResult.append(writeSingleTable(config, reportThresholds, title, numberOfEnsembles));
		}
		return writeResult.toString();
	}

	/**
	 * writes one table with a row per forecast and a column per time
	 * @param config
	 * @param countersTemplate
	 * @param gewPerForecastTimeCounters
	 * @return
	 */
	private String writeMultipleTables(ReportEnsembleThresholdsTableComplexType config, TimeSeriesArray countersTemplate, boolean gewPerForecastTimeCounters) {
		// The title reports the largest ensemble count found over all task runs, because the runs
		// may differ in size.
		int maxNumberOfEnsembles = 0;
		for (TaskRunThresholdData taskRunThresholdData: taskRunThresholdDataMap.values()) {
			maxNumberOfEnsembles = Math.max(maxNumberOfEnsembles, taskRunThresholdData.getNumberOfEnsembles()) ;
		}
		String title = maxNumberOfEnsembles + " ensembles " +
				"        Threshold :  " +
				reportThresholdsTemplate.getThresholdNames();

		StringBuffer tableBuff = new StringBuffer();
		tableBuff.append(ReportUtils.writeTableStartTag(config.getTableStyle().toString()));

		// column name line - /name/time/time/time
		StringBuffer headers = writeHeaderRows(title, countersTemplate);

		tableBuff.append(headers);
		// Only for scrollable tables is the split markup inserted between the header rows and the
		// forecast rows.
		if (config.getScrollableTable()) {
			tableBuff.append(ReportUtils.splitTable(config.getTableStyle().toString()));
		}

		for (TaskRunThresholdData taskRunThresholdData: taskRunThresholdDataMap.values()) {
			int numberOfEnsembles = -1;
			int cellOption = config.getCellType().getType();
			if (cellOption == 1)
				numberOfEnsembles = taskRunThresholdData.getNumberOfEnsembles();
			//write a row with the counts of the forecast for each threshold
			StringBuffer forecastRow;
			if (gewPerForecastTimeCounters) {
				// Each row gets its own duplicate of the template, because the row writers zero
				// and overwrite the values of the array they receive.
				forecastRow = writeForecastRowMultipleThreshold(taskRunThresholdData.getReportThresholds(), countersTemplate.duplicate(),
						taskRunThresholdData.getTimeZero(), taskRunThresholdData.getFirstValidCounterTimeIndex(), taskRunThresholdData.getLastValidCounterTimeIndex(), numberOfEnsembles);
			} else {
				forecastRow = writeForecastRowSingleThreshold(taskRunThresholdData.getReportThresholds(), countersTemplate.duplicate(),
						taskRunThresholdData.getTimeZero(), taskRunThresholdData.getFirstValidCounterTimeIndex(), taskRunThresholdData.getLastValidCounterTimeIndex(), numberOfEnsembles);
			}
			tableBuff.append(forecastRow);
		}
		tableBuff.append(columnEnd);
		tableBuff.append("</tr>\n");
		tableBuff.append(ReportUtils.writeTableEnd(config.getScrollableTable()));

		return tableBuff.toString();
	}

	/**
	 * Writes a row whose cells sum the counts of all thresholds at each time. Cells with a
	 * positive count are coloured from the class breaks when present. Cells outside the run's
	 * valid index range are left blank.
	 */
	private StringBuffer writeForecastRowSingleThreshold(ReportThresholds reportThresholds, TimeSeriesArray countersAccrossThresholds, long timeZeroForForecast, int firstCounterValidIndex, int lastCounterValidIndex, int numberOfEnsembles) {

		TimeSeriesArray counterArray =  countCrossings(countersAccrossThresholds, reportThresholds.toArray());

		StringBuffer forecastRow = new StringBuffer();
		forecastRow.append("<tr>");
		// A time zero of Long.MIN_VALUE is shown as "-" instead of a formatted date.
		forecastRow.append(composeColumnStartWithHtmlClassName(tableStyle,forecastTimeColumnStyle)).
				append((timeZeroForForecast == Long.MIN_VALUE)? "-" : dateFormat.format(timeZeroForForecast)).
				append(columnEnd);

		//put blank cells before the counters
		if (firstCounterValidIndex < 0) {
			assert firstCounterValidIndex < 0;
			firstCounterValidIndex = 0;
		}
		// A negative or too large last index is widened to the array size, so a run with no valid
		// range, for example -1 and -1, fills every column.
		if ((lastCounterValidIndex < 0) || (lastCounterValidIndex >counterArray.size())) {
			assert lastCounterValidIndex < 0 || lastCounterValidIndex > counterArray.size();
			lastCounterValidIndex = counterArray.size();
		}
		//write a cell for each counter
		for (int i = 0; i < counterArray.size(); i++) {
			// Columns before the run's first valid counter or after its last one stay empty.
			if (i >= firstCounterValidIndex && i <= lastCounterValidIndex) {
				float count = counterArray.getValue(i);
				if (numberOfEnsembles > 0){
					count = getPercentage(count, numberOfEnsembles);
				}
				// The int cast truncates: 7 crossings out of 30 ensembles gives 23.33 percent,
				// shown as 23.
				String value = String.valueOf((int)count);  // NB do not display NaNs which occur at edge of timeseries

				// write cells with color
				String color = "";
				if (count > 0) {
					if (classBreaks != null) {
						// The RGB int is printed as hex and the first two characters, which hold
						// alpha, are dropped; an opaque 0xFF3366CC prints as ff3366cc and becomes
						// 3366cc.
						color = Integer.toHexString(classBreaks.getValueColor(count).getRGB()).substring(2, 8);
						forecastRow.append(columnStart).append("bgcolor=#").append(color).append('>').append(value).append(columnEnd);
					}else {
						forecastRow.append(columnStart2).append(value).append(columnEnd);
					}
				}else {
					forecastRow.append(columnStart2).append(value).append(columnEnd);
				}
			} else {//empty cell
				forecastRow.append(columnStart2).append("").append(columnEnd);
			}
		}
		forecastRow.append("</tr>\n");

		return forecastRow;
	}

	/**
	 * Sums the counter arrays of all given thresholds index by index into the passed array. Each
	 * counter array is assumed to follow the passed array's index layout. For example, counts 2
	 * and 3 at index 4 give 5.
	 */
	private TimeSeriesArray countCrossings(TimeSeriesArray arrayForThreshold, ReportThreshold[] reportThresholdArray){
		// Zeroing is needed because template copies hold NaN, and NaN plus any count stays NaN.
		arrayForThreshold.setFloatValues(0, arrayForThreshold.size(), 0);
		for (int i = 0; i< reportThresholdArray.length; i++){
			TimeSeriesArray timeCountsArray = reportThresholdArray[i].getCounterArray();
			int numberOfValues = timeCountsArray.size();

			for (int n = 0; n < numberOfValues; n++){
				float count = timeCountsArray.getValue(n);
				arrayForThreshold.setValue(n, arrayForThreshold.getValue(n) + count) ;
			}
		}
		return arrayForThreshold;
	}

	/**
	 * Each cell shows the count of the highest threshold that has a positive count there and is
	 * coloured with that threshold's colour; counts are not summed. Thresholds are visited in
	 * array order, and only a threshold whose up-int-id exceeds every earlier one may write.
	 */
	private StringBuffer writeForecastRowMultipleThreshold(ReportThresholds reportThresholds, TimeSeriesArray countersAccrossThresholds, long timeZeroForForecast, int firstCounterValidIndex, int lastCounterValidIndex, int numberOfEnsembles) {
		ReportThreshold[] reportThresholdArray = reportThresholds.toArray();
		TimeSeriesArray counterArray =  countersAccrossThresholds;
		counterArray.setFloatValues(0, counterArray.size(), 0);

		//init the intId with -1
		int highestCrossedUpIntId = -1;
		TimeSeriesArray upIntIdArray = countersAccrossThresholds.duplicate();
		// An id of -1 marks a time where no threshold has written a count.
		upIntIdArray.setFloatValues(0, upIntIdArray.size(), highestCrossedUpIntId);

		for (int i = 0; i< reportThresholdArray.length; i++) {

			//keep track of the highest upintid so far
			boolean crossedHigherThreshold = false;
			// For example, with up-int-ids 1, 2, 2 and counts 4, 1, 5 at one time, the first sets
			// the cell to 4 with id 1. The second then overwrites it with 1 and id 2. The third is
			// ignored because its id is not higher.
			int actualUpIntId = reportThresholdArray[i].getUpIntId();
			//check the actual upintid is greater than the highest upintid so far
			if (actualUpIntId > highestCrossedUpIntId) {
				//used afterwards so that threshold with same upintid do not alter the result
				highestCrossedUpIntId = actualUpIntId;
				crossedHigherThreshold = true;
			}
			TimeSeriesArray timeCountsArray = reportThresholdArray[i].getCounterArray();
			int numberOfValues = timeCountsArray.size();

			for (int n = 0; n < numberOfValues; n++) {
				float count = timeCountsArray.getValue(n);
				// Zero counts never overwrite, so a lower threshold's count stays where no higher
				// threshold was crossed.
				if ((count > 0) && crossedHigherThreshold){
					counterArray.setValue(n, count);
					upIntIdArray.setValue(n, highestCrossedUpIntId);
				}
			}
		}

		StringBuffer forecastRow = new StringBuffer();
		forecastRow.append("<tr>");
		forecastRow.append(composeColumnStartWithHtmlClassName(tableStyle,forecastTimeColumnStyle)).append((timeZeroForForecast == Long.MIN_VALUE)? "-" : dateFormat.format(new Date(timeZeroForForecast))).append(columnEnd);

		//put blank cells before the counters
		if (firstCounterValidIndex < 0) {
			assert firstCounterValidIndex < 0;
			firstCounterValidIndex = 0;
		}
		if ((lastCounterValidIndex < 0) || (lastCounterValidIndex > counterArray.size())) {
			assert lastCounterValidIndex < 0 || lastCounterValidIndex > counterArray.size();
			lastCounterValidIndex = counterArray.size();
		}
		//write a cell for each counter
		for (int i = 0; i < counterArray.size(); i++) {
			if (i >= firstCounterValidIndex && i <= lastCounterValidIndex) {
				float count = counterArray.getValue(i);
				if (numberOfEnsembles > 0){
					count = getPercentage(count, numberOfEnsembles);
				}
				String value = String.valueOf((int)count);  // NB do not display NaNs which occur at edge of timeseries

				// write cells with color
				String color = "";
				if (count > 0) {
					// A positive count implies an id was recorded at this index, so the lookup
					// uses a real up-int-id and not -1.
					color = reportThresholds.getForIntId((int) upIntIdArray.getValue(i)).getColor();
					forecastRow.append(columnStart).append("bgcolor=").append(color).append('>').append(value).append(columnEnd);
				}else {
					forecastRow.append(columnStart2).append(value).append(columnEnd);
				}
			} else {//empty cell
				forecastRow.append(columnStart2).append("").append(columnEnd);
			}
		}
		forecastRow.append("</tr>\n");

		return forecastRow;
	}

	/**
	 * @param config
	 * @param reportThresholds
	 * @param title
	 * @param numberOfEnsembles - if positive, counts are written as percentages
	 * @return
	 */
	private StringBuffer writeSingleTable(ReportEnsembleThresholdsTableComplexType config, ReportThresholds reportThresholds, String title, int numberOfEnsembles) {

		// gather the timeseries which are computed and written out
		ReportThreshold[] reportThresholdArray = reportThresholds.toArray();
		// Expects at least one configured threshold; the first threshold's counter array supplies
		// the time columns of the header.
		TimeSeriesArray counterArraysTemplate = reportThresholdArray[0].getCounterArray();

		StringBuffer tableBuff = new StringBuffer();
		tableBuff.append(ReportUtils.writeTableStartTag(config.getTableStyle().toString()));

		// column name line - /name/time/time/time
		StringBuffer headers = writeHeaderRows(title, counterArraysTemplate);
		tableBuff.append(headers);
		if (config.getScrollableTable()) {
			tableBuff.append(ReportUtils.splitTable(config.getTableStyle().toString()));
		}

		for (int i = 0; i < reportThresholdArray.length; i++){
			// a row
			StringBuffer row = writeRow(reportThresholdArray[i], numberOfEnsembles);
			tableBuff.append(row);
		}
		tableBuff.append(columnEnd);
		tableBuff.append("</tr>\n");
		tableBuff.append(ReportUtils.writeTableEnd(config.getScrollableTable()));

		return tableBuff;
	}

	/**
	 * Writes a title row spanning all columns, an optional date row, and a time row with one cell
	 * every headerInterval counters. The time row begins with an empty cell above the name column.
	 */
	private StringBuffer writeHeaderRows(String title, TimeSeriesArray counterArraysTemplate) {

		// With 10 counters and an interval of 3, this gives 10 / 3 = 3 cells plus one for the
		// remainder: 4 cells at indices 0, 3, 6 and 9.
		int numberOfCells = (counterArraysTemplate.size() >= headerInterval)? counterArraysTemplate.size()/headerInterval : counterArraysTemplate.size();
		if (counterArraysTemplate.size() >= headerInterval && counterArraysTemplate.size()%headerInterval > 0){
			numberOfCells++;
		}
		StringBuffer headerRows = new StringBuffer();
		headerRows.append("<tr>"); //nb colspan defines the number of columns the cell should span
		// The colspan is the counter count plus one, so the title also covers the leading name or
		// forecast-time column.
		headerRows.append(topRowStart).append(" colspan=").append(counterArraysTemplate.size()+1).append('>').
				append(title).append(topRowEnd);

		headerRows.append("</tr>\n");

		// The date row is written only for DAY or MONTH units; for longer steps the unit is null.
		if (headerTimeUnit != null) {
			headerRows.append(writeSecondHeaderRow(counterArraysTemplate));
		}

		headerRows.append("<tr>");
		headerRows.append(columnStart2).append("").append(columnEnd);

		//write the time cells
		for (int i = 0; i < numberOfCells; i++) {
			int currentTimePointer = i * headerInterval;
			String value = timeFormat.format(counterArraysTemplate.getTime(currentTimePointer));

			headerRows.append(columnStart).append("colspan=").append(this.headerInterval).append('>');
			headerRows.append(value).append(columnEnd);
		}
		headerRows.append("</tr>\n");

		return headerRows;
	}

	/**
	 * writes a row with the dates for the 2nd top row - if the interval is day or month
	 * @param counterArraysTemplate
	 * @return
	 */
	private StringBuffer writeSecondHeaderRow(TimeSeriesArray counterArraysTemplate) {
		StringBuffer xBuff = new StringBuffer();
		// With fewer than two counters no date row is written, and an empty buffer is returned.
		if (counterArraysTemplate.size()<2){
			return xBuff;
		}

		xBuff.append("<tr>");
		xBuff.append(columnStart2).append("").append(columnEnd);
		//write days or months

		final TimeStep timeStep = TimeStepUtils.createEquidistant(TimeSpan.getInstance(headerTimeUnit), dateFormat.getTimeZone());
		// The step is one header unit in the report time zone, so its valid times are day or month
		// boundaries.
		int totalColSpan = 1;

		//the header line starts with the period before the first value
		long dayBefore = timeStep.previousTime(counterArraysTemplate.getTime(0));

		for (int i = 1; i< counterArraysTemplate.size(); i++){
			long timeValue = counterArraysTemplate.getTime(i);
			long dayAfter = timeStep.previousTime(timeValue);
			boolean validAfter = timeStep.isValidTime(timeValue);

			// A new date cell closes the current span when the previous boundary moves on or a
			// value falls exactly on a boundary. For hourly values at 22:00, 23:00, 00:00 and
			// 01:00 with daily headers, 00:00 closes a cell of span 2 for the first day. The final
			// cell then spans 2 for the next day.
			if (dayAfter > dayBefore || validAfter) {
				xBuff.append(columnStart).append("colspan=").append(totalColSpan).append('>');
				xBuff.append(headerTimeUnitFormat.format(new Date(dayBefore))).append(columnEnd);
				totalColSpan = 0;
				dayBefore = dayAfter;
				if (validAfter){
					dayBefore = timeValue;
				}
			}
			totalColSpan ++;
		}
		// The span still open after the loop is written as the last date cell.
		if (totalColSpan > 0){
			xBuff.append(columnStart).append("colspan=").append(totalColSpan).append('>');
			xBuff.append(headerTimeUnitFormat.format(dayBefore)).append(columnEnd);
		}
		xBuff.append("</tr>\n");

		return xBuff;
	}

	/**
	 * Returns a day or month format in the report time zone, or null for any other unit.
	 */
	private SimpleDateFormat getHeaderTimeUnitFormat(TimeUnit forTimeUnit) {
		if (forTimeUnit == null){
			return null;
		} else
		if (forTimeUnit.equals(TimeUnit.DAY)){
			return getTimeDisplayFormat(null, defaultDayPattern, dateFormat.getTimeZone()) ;
		}
		if (forTimeUnit.equals(TimeUnit.MONTH)){
			return getTimeDisplayFormat(null, defaultMonthPattern, dateFormat.getTimeZone()) ;
		}
		return null;
	}

	/**
	 * Writes a threshold-name cell and then one cell per counter. Positive counts are filled with
	 * the threshold's colour, and zero counts give empty cells.
	 */
	private StringBuffer writeRow(ReportThreshold reportThreshold, int numberOfEnsembles) {
		StringBuffer forecastRow = new StringBuffer();
		forecastRow.append("<tr>");
		TimeSeriesArray timeCountsArray = reportThreshold.getCounterArray();
		String color = reportThreshold.getColor();
		// name column
		forecastRow.append(composeColumnStartWithHtmlClassName(tableStyle,thresholdNameColumnStyle)).
				append(reportThreshold.getName()).
				append(columnEnd);
		int numberOfValues = timeCountsArray.size();

		for (int n = 0; n < numberOfValues; n++){
			float count = timeCountsArray.getValue(n);
			// The count is truncated before any percentage is taken, and the percentage is
			// truncated again when printed.
			count = (int)count;
			if (numberOfEnsembles > 0)
				count = getPercentage(count, numberOfEnsembles);
			String value = String.valueOf((int)count);

			// write cells with color
			if (count > 0) {
					// Unlike the forecast rows, which print 0, a zero count here leaves the cell
					// blank.
					forecastRow.append(columnStart).append("bgcolor=").
							append(color).append('>').append(value).append(columnEnd);
			}else {
				forecastRow.append(columnStart2).append("").append(columnEnd);
			}
		}
		forecastRow.append("</tr>\n");
		return forecastRow;
	}

	/**
	 * @param aggregationTime the time step used for this table
	 * @param timeSeriesArraysMap the time series arrays to be processed
	 * @return an array with NaN values for each aggregation time within the overall period
	 * @throws WorkflowPluginException
	 */
	private TimeSeriesArray initializeAggregationArray(TimeStep aggregationTime, Map<String, TimeSeriesArrays> timeSeriesArraysMap) throws WorkflowPluginException {
		// Finds the period covering every input array set and fills one NaN value per aggregation
		// time within it. An empty map yields an array with no values.
		Period timePeriod = null;

		for (TimeSeriesArrays timeSeriesArrays : timeSeriesArraysMap.values()) {
			Period aPeriod = timeSeriesArrays.getPeriod();
			if (timePeriod == null) {
				timePeriod = aPeriod;
			} else {
				// Periods are merged into their union: sets covering days 1-3 and 2-5 give days
				// 1-5.
				long timePeriodStart = Math.min(aPeriod.getStartTime(), timePeriod.getStartTime());
				long timePeriodEnd = Math.max(aPeriod.getEndTime(), timePeriod.getEndTime());
				timePeriod = new Period(timePeriodStart, timePeriodEnd);
			}
		}

		TimeSeriesArray countersTemplate = new TimeSeriesArray(TimeSeriesHeader.NONE, aggregationTime, 0);
		if (timePeriod != null) {
			// The first slot is the first time nextTime yields from the earliest start; the loop
			// includes the end time itself.
			Long currentTime = aggregationTime.nextTime(timePeriod.getStartTime());
			while (currentTime <= timePeriod.getEndTime()) {
				countersTemplate.putValue(currentTime, Float.NaN);
				currentTime = aggregationTime.nextTime(currentTime);
			}
		}
		return countersTemplate;
	}

	/**
	 * creates a time series array with the highest up-int-id for the given arrays of levelthreshold-ids
	 * @param aggregationTime
	 * @param levelThresholdIdsArray
	 * @param highestCrossingsArray
	 * @return true if, after adding the levelThresholdIdsArray to the highestCrossingsArray, the crossings array is changed
	 */
	private boolean determineHighestCrossings(TimeStep aggregationTime, TimeSeriesArray levelThresholdIdsArray, TimeSeriesArray highestCrossingsArray) {
		// Each crossing is placed in a slot of the aggregation array, and each slot keeps the
		// highest id placed in it.
		boolean changed = false;
		for (int i = 0; i < levelThresholdIdsArray.size(); i++) {
			long time = levelThresholdIdsArray.getTime(i);
			long timeToUse = time;

			// A crossing with no slot at its exact time goes to the previous step time, else to
			// the next one. With 6-hour slots, a crossing at 08:00 goes to the 06:00 slot when
			// that slot exists.
			int levelThresholdIdIndex = highestCrossingsArray.indexOfTime(time);
			if (levelThresholdIdIndex < 0) {
				timeToUse = aggregationTime.previousTime(time);
				levelThresholdIdIndex = highestCrossingsArray.indexOfTime(timeToUse);
				if (levelThresholdIdIndex < 0) {
					timeToUse = aggregationTime.nextTime(time);
					levelThresholdIdIndex = highestCrossingsArray.indexOfTime(timeToUse);
				}
			}

			if (levelThresholdIdIndex > -1) {
				float currentLevelThresholdId = highestCrossingsArray.getValue(levelThresholdIdIndex);
				// An empty (NaN) slot simply takes the crossing's id.
				if (Float.isNaN(currentLevelThresholdId)) {
					highestCrossingsArray.putValue(timeToUse, levelThresholdIdsArray.getValue(i));
				} else { // i.e. array already has a value at that time
					if (levelThresholdIdsArray.getValue(i) > currentLevelThresholdId) {
						changed = true;
						highestCrossingsArray.putValue(timeToUse, levelThresholdIdsArray.getValue(i));
					}
				}
			}
		}
		return changed;
	}

	/**
	 * Each ensemble member adds at most one count per slot, and it goes to the highest threshold
	 * that member crossed within that slot.
	 */
	private void countCrossings(ReportThresholds reportThresholds, TimeStep aggregationTime, TimeSeriesArrays timeSeriesArrays, TimeSeriesArray counts) {
		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			// Working on a duplicate keeps the shared template NaN for the next member and the
			// next task run.
			TimeSeriesArray highestCrossingsArray = counts.duplicate();
			determineHighestCrossings(aggregationTime, timeSeriesArrays.get(i), highestCrossingsArray);
			for (int j = 0; j < highestCrossingsArray.size(); j++) {
				long time = highestCrossingsArray.getTime(j);
				float levelThresholdId = highestCrossingsArray.getValue(j);
				if (Float.isNaN(levelThresholdId)) continue;
				// Only up-int-ids of thresholds found in the report are ever written as crossings,
				// so this lookup finds a report threshold.
				ReportThreshold reportThreshold = reportThresholds.getForIntId((int)levelThresholdId);
				reportThreshold.raiseCount(time);
			}
		}
	}

	/**
	 * For example, a count of 3 among 20 ensembles gives 15.0.
	 */
	public float getPercentage(float count, final int numberOfEnsembles) {
		return (100f * count) / numberOfEnsembles;
	}

	/**
	 * tests the config for the ensemble thresholds table
	 *
	 * @param variables
	 * @param locations
	 * @return
	 */
	public final boolean tableInstanceConfigurationValid(final VariableComplexType[] variables, final Locations locations) {
		// for all variables, must have exactly one location
		String locationIdToSearch = null;
		// More than one location fails the check; exactly one location becomes the location the
		// time series sets may rely on; null or empty leaves none.
		if (locations != null) {
			if (locations.size() > 1) {
				log.error("ensembleThresholdsTable configuration : only one location allowed. Presently configured: " + locations);
				return false;
			} else if (locations.size() == 1) {
				locationIdToSearch = locations.get(0).getId();
			}
		}

		// Every variable must hold a time series set that passes timeSeriesSetValid; the first
		// failure is logged and ends the check with false.
		for (VariableComplexType variable : variables) {
			final TimeSeriesSetComplexType timeSeriesSet = variable.getTimeSeriesSet();
			if (timeSeriesSet == null) {
				log.error("ensembleThresholdsTable configuration, variableId " + variable.getVariableId() + ": variable must contain <timeSeriesSet>");
				return false;
			}
			if (!timeSeriesSetValid(locationIdToSearch, variable.getVariableId(), timeSeriesSet)) {
				return false;
			}
		}
		return true;

	}

	private boolean timeSeriesSetValid(String locationIdToSearch, String variableId, TimeSeriesSetComplexType timeSeriesSet) {
		// A set naming a location set or more than one location id is accepted only when a single
		// location was given.
		if (((timeSeriesSet.getTimeSeriesSetComplexTypeChoice2().getLocationSetId() != null) || (timeSeriesSet.getTimeSeriesSetComplexTypeChoice2().getLocationIdCount() > 1))
				&& locationIdToSearch == null) {
			log.error("ensembleThresholdsTable configuration, variableId " + variableId + ": timeSeriesSet must contain just one location Id");
			return false;
		}
		return true;
	}

	/**
	 * Rebuilds the map in ascending forecast-time order, which fixes the order of tables and rows
	 * in the output.
	 */
	private LinkedHashMap<Long, TaskRunThresholdData> sortTaksRuns(HashMap<Long, TaskRunThresholdData> toSort) {
		//sort forecasts on forecast time
		final Long[] taskRunForecastTimes = toSort.keySet().toArray(new Long[toSort.size()]);
		Arrays.sort(taskRunForecastTimes);
		LinkedHashMap<Long, TaskRunThresholdData> taskRunMap = new LinkedHashMap<Long, TaskRunThresholdData>();
		for (Long forecastTime : taskRunForecastTimes) {
			TaskRunThresholdData taskRunThresholdData = toSort.get(forecastTime);
			// Task runs whose period is Period.NEVER are dropped and produce no table or row.
			if (taskRunThresholdData.getPeriod() != Period.NEVER) {
				taskRunMap.put(forecastTime, taskRunThresholdData);
			}
		}
		return taskRunMap;
	}

	/**
	 * Builds a cell opening whose class is the table style followed by the suffix; a style "tbl"
	 * with forecastTimeColumnStyle gives class tbl_forecastTime.
	 */
	private String composeColumnStartWithHtmlClassName(String className, String columnStyle) {
		StringBuffer columnStartWithClassName = new StringBuffer(columnStart);
		columnStartWithClassName.append(" class=")
				.append(className).append(columnStyle).append(">");
		return columnStartWithClassName.toString();
	}

	private static TimeUnit getHeaderTimeUnit(TimeStep timeStep) {
		// 86400000 ms is one day, so any step shorter than a day gets day labels and steps up to
		// 31 days get month labels.
		if (timeStep.getStepMillis() < 86400000L){
			return TimeUnit.DAY;
		} else
		if (timeStep.getStepMillis() < 86400000L*31){
			return TimeUnit.MONTH;
		}
		return null; //other units are not supported
	}


}
