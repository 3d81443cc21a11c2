/*
 * Builds HTML tables that count, for each aggregation time step, how many ensemble members of each
 * forecast cross the thresholds configured for a report. createTable is the entry point. It stores
 * formats and the aggregation step in fields and builds an aggregation array covering all input
 * periods. It then groups the input series by forecast time into task run data and maps each
 * member's threshold crossings onto aggregation times. Each member thus adds one count per step,
 * to the threshold with the highest id among its crossings in that step. The writer methods read
 * those fields and counters and produce either one table per task run with a row per threshold, or
 * one table with a row per task run. tableInstanceConfigurationValid separately checks that a
 * table configuration refers to a single location.
 */
package nl.ixvodex.fews.system.plugin.report.reportEnsembles;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.ReportEnsembleThresholdsTableComplexType;
import nl.ixvodex.fews.castor.SingleThresholdComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMaps;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.ComplexEquidistantTimeStep;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ReportEnsembleThresholdsTable {

    private static final Logger log = Logger.getLogger(ReportEnsembleThresholdsTable.class);

    private static final Calendar calendar = Calendar.getInstance();
    private static final String defaultTimePattern = "HH:mm";
    private static final String defaultDayPattern = "dd-MM-yyyy";
    private static final String defaultMonthPattern = "MM-yyyy";

    /**
     * Suffixes appended to the table style to form the HTML class of the forecast time and
     * threshold name cells, so a table style x gives class x_forecastTime or x_thresholdName.
     */
    private static final String forecastTimeColumnStyle = "_forecastTime";
    private static final String thresholdNameColumnStyle = "_thresholdName";
    /**
     * Left without the closing bracket so writeTableStart can append the id attribute before
     * closing the tag.
     */
    private static final String tableStart = "<table";

    private static final String tableEnd = "</table>\n";
    private static final String rowStart = "<tr>";
    private static final String rowEnd = "</tr>\n";

    private static final String topRowStart = "<th";
    private static final String topRowEnd = "</th>";

    /**
     * Ends in a space so attributes such as bgcolor, colspan or class can follow; columnStart2 is
     * the complete opening tag used for cells without attributes.
     */
    private static final String columnStart = "<td ";
    private static final String columnStart2 = "<td>";
    private static final String columnEnd = "</td>";

    private final ValueAttributeMaps valueAttributeMaps;
    private final ThresholdGroups thresholdGroups;
    private final ThresholdWarningLevels thresholdWarningLevels;
    private final Locale locale;

    /**
     * Set by each createTable call and used both as the table id and as the prefix of the cell
     * class names.
     */
    private String tableStyle;
    /**
     * Formats forecast times and task run time zeros; its time zone is also used for the time
     * labels and the day or month header row.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Only set when the configuration has a single threshold with class breaks; it then colours
     * the cells of writeForecastRowSingleThreshold, otherwise those cells stay uncoloured.
     */
    private ClassBreaks classBreaks = null;

    /** Thresholds configured for the report; used as template for the thresholds of each task run */
    private ReportThresholds reportThresholdsTemplate;

    /**
     * Keyed by forecast time, iterated in the order produced by sortTaksRuns, and holding only
     * task runs whose period is not Period.NEVER.
     */
    private LinkedHashMap<Long, TaskRunThresholdData> taskRunThresholdDataMap;

    /**
     * Each call to createTable overwrites this and the following fields, so one instance holds the
     * state of one table at a time and the writers must run only after createTable has set them.
     */
    private TimeStep aggregationTimeStep;
    /**
     * Null when the aggregation step is 31 days or longer, in which case no day or month header
     * row is written.
     */
    private TimeUnit headerTimeUnit;
    private SimpleDateFormat headerTimeUnitFormat;

    /**
     * Number of aggregation columns each time label spans; at least 1.
     */
    private int headerInterval;
    /**
     * Formats the time labels of the header, with pattern HH:mm unless the configuration gives
     * one, in the time zone of dateFormat.
     */
    private SimpleDateFormat timeFormat;

    /**
     * All four arguments are required and kept for every table this instance builds; the locale is
     * used for every date format created here.
     */
    public ReportEnsembleThresholdsTable(ValueAttributeMaps valueAttributeMaps, ThresholdGroups thresholdGroups, ThresholdWarningLevels thresholdWarningLevels, Locale locale) {
        if (valueAttributeMaps == null) throw new IllegalArgumentException("valueAttributeMaps == null");
        if (thresholdGroups == null) throw new IllegalArgumentException("thresholdGroups == null");
        if (thresholdWarningLevels == null) throw new IllegalArgumentException("thresholdWarningLevels == null");
        if (locale == null) throw new IllegalArgumentException("locale == null");

        this.valueAttributeMaps = valueAttributeMaps;
        this.thresholdGroups = thresholdGroups;
        this.thresholdWarningLevels = thresholdWarningLevels;
        this.locale = locale;
    }

    /**
     * Fills the fields, counts the crossings per task run and then writes the HTML, so the counts
     * always match the input of this call. The time zone argument is not checked here and is only
     * passed on to build the aggregation time step.
     */
    public String createTable(ReportEnsembleThresholdsTableComplexType config, SimpleDateFormat dateFormat, Map<String, TimeSeriesArrays> tableInstanceArraysMap,
            TimeSteps timeSteps, TimeZone defaultTimeStepTimeZone) throws WorkflowPluginException, ValidationException {

        if (config == null) throw new IllegalArgumentException(" config == null");
        if (dateFormat == null) throw new IllegalArgumentException("dateFormat == null");
        if (tableInstanceArraysMap == null) throw new IllegalArgumentException("tableInstanceArraysMap == null");
        if (timeSteps == null) throw new IllegalArgumentException("timeSteps == null");

        this.tableStyle = config.getTableStyle().toString();
        // dateFormat must be assigned before getHeaderTimeUnitFormat below, because that method
        // reads its time zone.
        this.dateFormat = dateFormat;

        this.aggregationTimeStep = CastorUtils.createTimeStepFromCastor(config.getAggregationTimeStep(), timeSteps, defaultTimeStepTimeZone);
        this.headerTimeUnit = getHeaderTimeUnit(aggregationTimeStep);
        this.headerTimeUnitFormat = getHeaderTimeUnitFormat(headerTimeUnit);

        // Reset first so class breaks from an earlier call cannot colour a table whose
        // configuration has none.
        classBreaks = null;
        SingleThresholdComplexType singleThreshold = config.getReportEnsembleThresholdsTableComplexTypeChoice2()
                .getSingleThreshold();
        if (singleThreshold != null && singleThreshold.getClassBreaks() != null) {
            classBreaks = CastorUtils.createClassBreaksFromCastor(singleThreshold.getClassBreaks());
        }

        TimeSeriesArray aggregationArray = initializeAggregationArray(aggregationTimeStep, tableInstanceArraysMap);
        // The template fixes which thresholds take part; each task run gets its own copy through
        // getNew, so counts of different forecasts do not mix.
        this.reportThresholdsTemplate = new ReportThresholds(config, thresholdGroups, valueAttributeMaps, thresholdWarningLevels, aggregationArray);
        //create the task runs array to iterate over
        taskRunThresholdDataMap = createTaskRunCrossingMap(reportThresholdsTemplate, tableInstanceArraysMap, aggregationArray);
        // Must run after the task run map is built, since it fills the counters of the thresholds
        // held by each task run.
        calculate(aggregationArray);

        headerInterval = getHeaderTimeInterval(config.getTimeHeaderInterval(), aggregationArray);
        timeFormat = getTimeDisplayFormat(config.getTimeHeaderDisplayFormat(), defaultTimePattern,
                dateFormat.getTimeZone());

        boolean multipleForecast = hasMultipleForecasts(config);

        // A configured single threshold always gives one table with a row per forecast and class
        // break colours. Several forecasts together with more than one threshold give one table
        // whose cells show the highest threshold. Every other case gives a separate table per task
        // run, with a row per threshold.
        String content;
        if (singleThreshold != null) {
            content = writeMultipleTables(config, aggregationArray, false);
        } else if (multipleForecast && reportThresholdsTemplate.size() > 1) {
            content = writeMultipleTables(config, aggregationArray, true);
        } else {
            content = writeSingleTables(config);
        }
        return content;
    }

    /**
     * Accepts the configured interval only when it is positive and smaller than the number of
     * columns; for 12 columns an interval of 4 is kept, while 0 or 12 falls back to 1.
     */
    private int getHeaderTimeInterval(int configuredInterval, TimeSeriesArray aggregationArray) {
        if (configuredInterval > 0 && configuredInterval < aggregationArray.size()) {
            return configuredInterval;
        } else {
            return 1;
        }
    }

    private SimpleDateFormat getTimeDisplayFormat(String configuredFormat, String defaultFormat) {
        return getTimeDisplayFormat(configuredFormat, defaultFormat, null);
    }

    /**
     * A null pattern falls back to the given default and a null time zone to GMT; the instance
     * locale is used in both cases.
     */
    private SimpleDateFormat getTimeDisplayFormat(String configuredFormat, String defaultFormat, TimeZone timeZone) {
        SimpleDateFormat format;
        if (configuredFormat == null) {
            format = new SimpleDateFormat(defaultFormat, locale);
        } else {
            format = new SimpleDateFormat(configuredFormat, locale);
        }
        if (timeZone == null) {
            timeZone = DateUtils.GMT;
        }
        format.setTimeZone(timeZone);
        return format;
    }

    /**
     * More than one forecast is possible when a search period is configured or when the number of
     * forecasts is greater than one.
     */
    private boolean hasMultipleForecasts(ReportEnsembleThresholdsTableComplexType config) {
        RelativePeriodComplexType relPeriodComplexType = config.getReportEnsembleThresholdsTableComplexTypeChoice().getSearchPeriod();
        if (relPeriodComplexType != null) return true;

        if (config.getReportEnsembleThresholdsTableComplexTypeChoice().getNumberOfForecasts() > 1) return true;

        return false;
    }

    /**
     * Processes the task runs in map order; each updates only the counters of its own
     * ReportThresholds.
     */
    private void calculate(TimeSeriesArray aggregationArray) {
        for (Iterator iter = taskRunThresholdDataMap.values().iterator(); iter.hasNext();) {
            TaskRunThresholdData taskRunThresholdData = (TaskRunThresholdData)iter.next();
            determineTaskRunCrossings(taskRunThresholdData, aggregationArray);
        }
    }

    /**
     * A task run whose arrays produce no crossing arrays leaves its counters untouched.
     */
    private void determineTaskRunCrossings(TaskRunThresholdData taskRunThresholdData, TimeSeriesArray aggregationArray) {
        // determine crossings for each task run and only keep the highest threshold crossing
        ReportThresholds reportThresholds = taskRunThresholdData.getReportThresholds();
        TimeSeriesArrays crossingsArrays = createCrossingsArrays(reportThresholds, taskRunThresholdData.getTimeSeriesArrays());

        if (crossingsArrays != null && crossingsArrays.size() > 0) {
            countCrossings(reportThresholds, aggregationTimeStep, crossingsArrays, aggregationArray);
        }
    }

    /**
     * Groups the time series arrays per forecast time into task run threshold data, sorted by task run.
     */
    private LinkedHashMap<Long, TaskRunThresholdData> createTaskRunCrossingMap(ReportThresholds reportThresholds, Map<String, TimeSeriesArrays> arraysMap,
            TimeSeriesArray aggregationArray) {
        // Every array that shares a forecast time, one per ensemble member, joins one entry; the
        // header of the first such array supplies the task run descriptor.
        HashMap<Long, TaskRunThresholdData> map = new LinkedHashMap<>();
        for (Iterator iter = arraysMap.values().iterator(); iter.hasNext();) {
            TimeSeriesArrays arrays = (TimeSeriesArrays)iter.next();
            for (int j = 0; j < arrays.size(); j++) {
                TimeSeriesArray array = arrays.get(j);
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
                Long forecastTime = header.getForecastTime();
                TaskRunThresholdData data = map.get(forecastTime);
                if (data == null) {
                    data = new TaskRunThresholdData(forecastTime, header.getTaskRunDescriptor(), reportThresholds.getNew(aggregationArray));
                    map.put(forecastTime, data);
                }
                data.addTimeSeriesArray(array);
            }
        }
        return sortTaksRuns(map);
    }

    /**
     * Create a crossings array for each of the given time series arrays.
     */
    private TimeSeriesArrays createCrossingsArrays(ReportThresholds reportThresholds, TimeSeriesArrays arrays) {
        TimeSeriesArrays crossingsArrays = null;
        for (int j = 0; j < arrays.size(); j++) {
            TimeSeriesArray array = arrays.get(j);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
            TimeSeriesArray crossingArray = computeCrossings(reportThresholds, arrays.get(j));
            if (crossingsArrays == null) {
                crossingsArrays = new TimeSeriesArrays(crossingArray);
            } else {
                crossingsArrays.add(crossingArray);
            }
        }
        return crossingsArrays;
    }

    /**
     * Create array of integer ids representing the crossed threshold for each time that a crossing occurs in inArray.
     * The crossed thresholds are represented by their up int id.
     */
    private TimeSeriesArray computeCrossings(ReportThresholds reportThresholds, TimeSeriesArray inArray) {

        TimeSeriesHeader header = inArray.getHeader();
        // Irregular time step, because only the times at which a threshold is crossed are stored.
        TimeSeriesArray crossingArray = new TimeSeriesArray(header, IrregularTimeStep.INSTANCE);

        FewsTimeSeriesHeader inHeader = (FewsTimeSeriesHeader)inArray.getHeader();
        ThresholdValueSet thresholdValueSet = inHeader.getThresholdValueSet();
        // Without a threshold value set the crossing array stays empty, so this member adds no
        // counts.
        if (thresholdValueSet != null) {
            determineCrossings(thresholdGroups, thresholdValueSet, reportThresholds, inArray, crossingArray);
        } else {
            log.warn("No applicable thresholdValueSet found for location " + inHeader.getLocationId() + ", ensembleId: " + inHeader.getEnsembleId()
                    + ", parameterId: " + inHeader.getParameterId() + ", timestep: " + inHeader.getTimeStep());
        }
        return crossingArray;
    }

    /**
     * Scans serieIn and writes into seriesOut, at each crossing time, the up int id of a crossed
     * threshold that belongs to this report.
     */
    private void determineCrossings(ThresholdGroups thresholdGroups, ThresholdValueSet thresholdValueSet, ReportThresholds reportThresholds,
            TimeSeriesArray serieIn, TimeSeriesArray seriesOut) {
        for (int i = 0; i < serieIn.size(); i++) {
            long time = serieIn.getTime(i);
            float value = serieIn.getValue(i);
            // Missing values cannot cross a threshold and are skipped.
            if (Float.isNaN(value)) continue;
            // check whether some threshold value has been exceeded. If so generate the appropiate interval
            for (LevelThresholdValue crossedLevelValue : thresholdValueSet.getCrossedLevelThresholdValues(value, thresholdGroups)) {
                String thresholdTypeId = crossedLevelValue.getLevelThresholdId();
                LevelThreshold crossedLevelThreshold = thresholdGroups.getLevelThreshold(thresholdTypeId);
                // A level threshold id unknown to the threshold groups is logged and ignored
                // instead of stopping the report.
                if (crossedLevelThreshold == null) {
                    log.error("No thresholds found in Thresholds.xml for levelThresholdId " + thresholdTypeId);
                    continue;
                }
                if (reportThresholds.getForIntId(crossedLevelThreshold.getUpIntId()) == null) continue; // threshold not part of this report

                int intId = crossedLevelThreshold.getUpIntId();
                // When several report thresholds are crossed at one time, each overwrites the
                // value at that time, so the one returned last by getCrossedLevelThresholdValues
                // remains.
                int indx = seriesOut.indexOfTime(time);
                if (indx != -1) {
                    seriesOut.setValue(indx, intId); //crossing already found. overwrite previous crossing
                } else {
                    seriesOut.put(time, intId);
                }
            }
        }
    }

    /**
     * Writes one table per task run, each titled with the task run description, its time zero and
     * its number of ensembles, separated by five spaces.
     */
    private String writeSingleTables(ReportEnsembleThresholdsTableComplexType config) {
        StringBuffer tables = new StringBuffer();
        for (Iterator iter = taskRunThresholdDataMap.values().iterator(); iter.hasNext();) {
            TaskRunThresholdData taskRunThresholdData = (TaskRunThresholdData)iter.next();

            String forecastDescription = taskRunThresholdData.getDescription() + "     " + dateFormat.format(new Date(taskRunThresholdData.getTimeZero())) + "     " + taskRunThresholdData.getNumberOfEnsembles() + " ensembles";
            int percentageBase;
            // Cell type 1 shows percentages of the task run's ensemble count; the -1 base makes
            // the writers show raw counts.
            if (config.getCellType().getType() == 1) {
                percentageBase = taskRunThresholdData.getNumberOfEnsembles();
            } else {
                percentageBase = -1;
            }

            StringBuffer table = writeSingleTable(config, taskRunThresholdData.getReportThresholds(), forecastDescription, percentageBase);
            tables.append(table);
        }
        return tables.toString();
    }

    /**
     * Writes one table with a row per task run. multipleThresholds selects cells showing the
     * highest threshold instead of cells summing all thresholds.
     */
    private String writeMultipleTables(ReportEnsembleThresholdsTableComplexType config, TimeSeriesArray aggArray, boolean multipleThresholds) {

        StringBuffer strBuffer;

        //write table with a row for each forecast
        int maxNumberOfEnsembles = 0;
        // The title shows the largest ensemble count of all task runs, because the rows may come
        // from forecasts with different numbers of members.
        for (Iterator iter = taskRunThresholdDataMap.values().iterator(); iter.hasNext();) {
            TaskRunThresholdData taskRunThresholdData = (TaskRunThresholdData)iter.next();
            maxNumberOfEnsembles = Math.max(maxNumberOfEnsembles, taskRunThresholdData.getNumberOfEnsembles());
        }

        StringBuffer mainStrBuffer = new StringBuffer();
        strBuffer = writeTableStart(config.getTableStyle().toString());
        mainStrBuffer.append(strBuffer);
        strBuffer = writeHeaderRows(maxNumberOfEnsembles + " ensembles         Threshold :  " + reportThresholdsTemplate.getThresholdNames(), aggArray);
        mainStrBuffer.append(strBuffer);

        for (Iterator iter1 = taskRunThresholdDataMap.values().iterator(); iter1.hasNext();) {
            TaskRunThresholdData taskRunThresholdData = (TaskRunThresholdData)iter1.next();
            int percentageBase;
            if (config.getCellType().getType() == 1) {
                percentageBase = taskRunThresholdData.getNumberOfEnsembles();
            } else {
                percentageBase = -1;
            }

            if (multipleThresholds) {
                // Each row gets a fresh clone because the row writers zero and overwrite the array
                // they receive; writing into aggArray itself would change the times and values
                // used by later rows.
                strBuffer = writeForecastRowMultipleThreshold(taskRunThresholdData.getReportThresholds(), aggArray.clone(),
                        taskRunThresholdData.getTimeZero(), taskRunThresholdData.getFirstValidCounterTimeIndex(),
                        taskRunThresholdData.getLastValidCounterTimeIndex(), percentageBase);
            } else {
                strBuffer = writeForecastRowSingleThreshold(taskRunThresholdData.getReportThresholds(), aggArray.clone(),
                        taskRunThresholdData.getTimeZero(), taskRunThresholdData.getFirstValidCounterTimeIndex(),
                        taskRunThresholdData.getLastValidCounterTimeIndex(), percentageBase);
            }
            mainStrBuffer.append(strBuffer);
        }

        mainStrBuffer.append(columnEnd);
        mainStrBuffer.append(rowEnd);
        mainStrBuffer.append(tableEnd);
        return mainStrBuffer.toString();
    }

    /**
     * Each cell shows the sum of the counts of all report thresholds at that time. With class
     * breaks set, a positive cell is coloured by its value.
     */
    private StringBuffer writeForecastRowSingleThreshold(ReportThresholds reportThresholdsMap, TimeSeriesArray aggregationArray, long forecastTime, int fromIndex,
            int toIndex, int percentageBase) {
        ReportThreshold[] reportThresholds = reportThresholdsMap.toArray();
        // Returns the same array it received, now holding the summed counts.
        aggregationArray = countCrossings(aggregationArray, reportThresholds);

        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(rowStart);

        // The first cell shows the forecast time with class tableStyle + "_forecastTime".
        String colStart = composeColumnStartWithHtmlClassName(tableStyle, forecastTimeColumnStyle);
        strBuffer.append(colStart).append(dateFormat.format(new Date(forecastTime))).append(columnEnd);

        // A negative index stands for an unknown bound; the range is then widened to the first or
        // the last column.
        if (fromIndex < 0) {
            assert (fromIndex < 0);
            fromIndex = 0;
        }

        if (toIndex < 0 || toIndex > aggregationArray.size()) {
            assert (toIndex < 0 || toIndex > aggregationArray.size());
            toIndex = aggregationArray.size();
        }

        // Columns before fromIndex or after toIndex are written empty; toIndex itself is still
        // shown. Unlike writeRow, a zero count inside the range is written as "0".
        for (int i = 0, n = aggregationArray.size(); i < n; ++i) {
            if (i < fromIndex || i > toIndex) {
                strBuffer.append(columnStart2).append("").append(columnEnd);
                continue;
            }

            float value = aggregationArray.getValue(i);
            if (percentageBase > 0) {
                value = getPercentage(value, percentageBase);
            }

            // The value is truncated, not rounded: 7 of 20 members gives 35, and 1 of 3 gives
            // 33.33, shown as "33".
            String strValue = String.valueOf((int)value);
            if (value > 0 && classBreaks != null) {
                Color color = classBreaks.getValueColor(value);
                // getRGB packs alpha into the top byte; for an opaque colour the hex string has
                // eight digits, and dropping the first two leaves RRGGBB, so opaque red 0xFFFF0000
                // becomes "ff0000".
                String strColor = Integer.toHexString(color.getRGB()).substring(2, 8);
                strBuffer.append(columnStart).append("bgcolor=#").append(strColor).append('>').append(strValue).append(columnEnd);
            } else {
                strBuffer.append(columnStart2).append(strValue).append(columnEnd);
            }
        }
        strBuffer.append(rowEnd);

        return strBuffer;
    }

    /**
     * Zeros the array and then adds the counter of every threshold index by index. This requires
     * each counter array to be no longer than the aggregation array.
     */
    private TimeSeriesArray countCrossings(TimeSeriesArray aggregationArray, ReportThreshold[] reportThresholds) {
        aggregationArray.setFloatValues(0, aggregationArray.size(), 0);

        for (int i = 0; i < reportThresholds.length; ++i) {
            TimeSeriesArray array = reportThresholds[i].getCounterArray();
            for (int j=0, m=array.size(); j < m; ++j) {
                float value = array.getValue(j);
                float aggValue = aggregationArray.getValue(j);
                aggregationArray.setValue(j, aggValue + value);
            }
        }
        return aggregationArray;
    }

    /**
     * A cell shows the count of one threshold only, not a sum, and its background takes that
     * threshold's configured colour.
     */
    private StringBuffer writeForecastRowMultipleThreshold(ReportThresholds reportThresholdsMap, TimeSeriesArray aggregationArray, long forecastTime, int fromIndex,
            int toIndex, int percentageBase) {

        ReportThreshold[] reportThresholds = reportThresholdsMap.toArray();
        //set all values to zero
        aggregationArray.setFloatValues(0, aggregationArray.size(), 0);

        // highestUpIntId records, for each column, the id of the threshold whose count is shown;
        // -1 means none yet.
        int upIntId = -1;
        TimeSeriesArray highestUpIntId = aggregationArray.clone();
        highestUpIntId.setFloatValues(0, highestUpIntId.size(), upIntId);
        // go through all counterArrays. Keep only the highest intervals counters
        for (int i = 0; i < reportThresholds.length; ++i) {
            boolean isHigher = false;
            // Thresholds are taken in the order returned by toArray. A threshold can set cells
            // only if its id is higher than every id seen before it. For ids 1, 2 and 3 with
            // counts 5, 3 and 0 in one column, the cell ends at 3 with the colour of id 2.
            if (reportThresholds[i].getUpIntId() > upIntId) {
                upIntId = reportThresholds[i].getUpIntId();
                isHigher = true;
            }
            TimeSeriesArray array = reportThresholds[i].getCounterArray();

            for (int j=0, m=array.size(); j < m; ++j) {
                float value = array.getValue(j);
                // Only positive counts replace a cell, so a higher threshold with no members in
                // that step leaves the lower threshold's count in place.
                if (value > 0 && isHigher) {
                    aggregationArray.setValue(j, value);
                    highestUpIntId.setValue(j, upIntId);
                }
            }
        }

        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(rowStart);

        String colStart = composeColumnStartWithHtmlClassName(tableStyle, forecastTimeColumnStyle);
        strBuffer.append(colStart).append(dateFormat.format(new Date(forecastTime))).append(columnEnd);

        if (fromIndex < 0) {
            assert fromIndex < 0;
            fromIndex = 0;
        }

        if (toIndex < 0 || toIndex > aggregationArray.size()) {
            assert (toIndex < 0 || toIndex > aggregationArray.size());
            toIndex = aggregationArray.size();
        }

        for (int i = 0, n = aggregationArray.size(); i < n; ++i) {
            if (i < fromIndex || i > toIndex) {
                strBuffer.append(columnStart2).append("").append(columnEnd);
                continue;
            }

            float value = aggregationArray.getValue(i);
            if (percentageBase > 0) {
                value = getPercentage(value, percentageBase);
            }

            String strValue = String.valueOf((int)value);
            // A positive value always has a recorded id, because values are only set together with
            // their id; percentages keep the sign of the count.
            if (value > 0) {
                int id = (int)highestUpIntId.getValue(i);
                String color = reportThresholdsMap.getForIntId(id).getColor();
                strBuffer.append(columnStart).append("bgcolor=").append(color).append('>').append(strValue).append(columnEnd);
            } else {
                strBuffer.append(columnStart2).append(strValue).append(columnEnd);
            }
        }
        strBuffer.append(rowEnd);

        return strBuffer;
    }

    /**
     * Writes a complete table with a row per threshold. The time labels come from the counter
     * array of the first threshold, so the report must contain at least one threshold.
     */
    private StringBuffer writeSingleTable(ReportEnsembleThresholdsTableComplexType config, ReportThresholds reportThresholdsMap, String header, int percentageBase) {

        StringBuffer strBuffer;
        ReportThreshold[] reportThresholds = reportThresholdsMap.toArray();
        TimeSeriesArray aggArray = reportThresholds[0].getCounterArray();

        StringBuffer mainStrBuffer = new StringBuffer();
        strBuffer = writeTableStart(config.getTableStyle().toString());
        mainStrBuffer.append(strBuffer);
        strBuffer = writeHeaderRows(header, aggArray);
        mainStrBuffer.append(strBuffer);

        for (int i = 0; i < reportThresholds.length; i++) {
            strBuffer = writeRow(reportThresholds[i], percentageBase);
            mainStrBuffer.append(strBuffer);
        }

        mainStrBuffer.append(columnEnd);
        mainStrBuffer.append(rowEnd);
        mainStrBuffer.append(tableEnd);

        return mainStrBuffer;
    }

    /**
     * Produces "<table id=" followed by the table style and the closing bracket, without quotes
     * around the id.
     */
    private StringBuffer writeTableStart(String tableStyle) {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(tableStart).append(" id=").append(tableStyle).append('>');
        return strBuffer;
    }

    /**
     * Writes the header rows: a title row spanning all columns, an optional row with the header time unit
     * (day or month) and a row with the time labels, preceded by an empty column.
     */
    private StringBuffer writeHeaderRows(String headerText, TimeSeriesArray array) {
        // The number of labels is the column count divided by headerInterval, rounded up: 10
        // columns with an interval of 3 give 4 labels, at columns 0, 3, 6 and 9.
        int numCol;
        if (headerInterval > array.size()) {
            numCol = array.size();
        } else {
            numCol = array.size() / headerInterval;
            int rest = array.size() % headerInterval;
            if (rest > 0) numCol++;
        }

        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(rowStart);
        // The title spans one more column than there are time steps, to cover the leading label
        // column of the rows.
        strBuffer.append(topRowStart).append(" colspan=").append(array.size() + 1).append('>').append(headerText).append(topRowEnd);
        strBuffer.append(rowEnd);

        // The grouping row is written only for steps shorter than 31 days: days for sub-daily
        // steps, months for longer ones.
        if (headerTimeUnit != null) {
            StringBuffer header1 = writeSecondHeaderRow(array);
            strBuffer.append(header1);
        }

        strBuffer.append(rowStart);
        strBuffer.append("<td>").append("").append(columnEnd); //empty column

        // Each label shows the time of the first column of its group and spans headerInterval
        // columns.
        for (int i = 0, n = numCol; i < n; i++) {
            int index = i * headerInterval;
            String colHeader = timeFormat.format(new Date(array.getTime(index)));
            strBuffer.append("<td ").append("colspan=").append(headerInterval).append('>');
            strBuffer.append(colHeader).append(columnEnd);
        }
        strBuffer.append(rowEnd);
        return strBuffer;
    }

    /**
     * Groups consecutive columns by the day or month they fall in and writes one cell per group,
     * spanning its columns and labelled with the start of that unit.
     */
    private StringBuffer writeSecondHeaderRow(TimeSeriesArray array) {
        StringBuffer strBuffer = new StringBuffer();
        // Arrays with fewer than two columns give an empty string instead of a row.
        if (array.size() < 2) return strBuffer;

        strBuffer.append(rowStart);
        strBuffer.append("<td>").append("").append(columnEnd); //empty column

        // Unit boundaries are computed in the time zone of dateFormat, so days and months follow
        // the displayed times.
        ComplexEquidistantTimeStep timeStep = ComplexEquidistantTimeStep.getInstance(TimeSpan.getInstance(headerTimeUnit), dateFormat.getTimeZone());
        int colSpan = 1;
        long lastTime = array.getTime(0);
        long prevTime = timeStep.previousTime(lastTime);
        for (int i = 1, n = array.size(); i < n; i++) {
            long time = array.getTime(i);
            long prevValidTime = timeStep.previousTime(time);
            boolean validTime = timeStep.isValidTime(time);
            // A group ends when the boundary before the current time is later than the one before
            // the previous column, or when the current time lies exactly on a boundary. For 6-hour
            // steps at 12:00, 18:00, 00:00 and 06:00, the boundary at 00:00 closes a first group
            // of 2 for day one and starts a group of 2 for day two.
            if (prevValidTime > prevTime || validTime) {
                strBuffer.append(columnStart).append("colspan=").append(colSpan).append('>');
                strBuffer.append(headerTimeUnitFormat.format(new Date(prevTime))).append(columnEnd);
                colSpan = 0;
                lastTime = time;
                // When the column lies on a boundary, that boundary itself becomes the label of
                // the new group.
                if (validTime) prevValidTime = time;
            }
            colSpan++;
            prevTime = prevValidTime;
        }
        // Writes the group still open after the loop, which holds the last column.
        if (colSpan > 0) {
            strBuffer.append(columnStart).append("colspan=").append(colSpan).append('>');
            strBuffer.append(headerTimeUnitFormat.format(new Date(prevTime))).append(columnEnd);
        }
        strBuffer.append(rowEnd);

        return strBuffer;
    }

    /**
     * Writes the threshold name with class tableStyle + "_thresholdName", then one cell per time.
     * Positive cells get the threshold's colour and zero cells stay empty.
     */
    private StringBuffer writeRow(ReportThreshold threshold, int percentageBase) {

        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(rowStart);
        TimeSeriesArray array = threshold.getCounterArray();
        String color = threshold.getColor();

        String colStart = composeColumnStartWithHtmlClassName(tableStyle, thresholdNameColumnStyle);
        strBuffer.append(colStart).append(threshold.getName()).append(columnEnd);

        for (int i = 0, n= array.size(); i < n; i++) {
            // The count is truncated to an integer before the optional percentage is taken.
            float value = (int) array.getValue(i);
            if (percentageBase > 0) value = getPercentage(value, percentageBase);
            String strValue = String.valueOf((int)value);
            if (value > 0) {
                strBuffer.append("<td ").append("bgcolor=").append(color).append('>').append(strValue).append(columnEnd);
            } else {
                strBuffer.append(columnStart2).append("").append(columnEnd);
            }
        }
        strBuffer.append(rowEnd);
        return strBuffer;
    }


    /**
     * Returns an array holding NaN at each aggregation step time, covering the union of the
     * periods of all input arrays. An empty map gives an empty array.
     */
    private TimeSeriesArray initializeAggregationArray(TimeStep aggregationTimestep, Map<String, TimeSeriesArrays> tableInstanceArraysMap) throws WorkflowPluginException {

        Period coveringPeriod = null;
        for (Iterator iter = tableInstanceArraysMap.values().iterator(); iter.hasNext();) {
            TimeSeriesArrays arrays = (TimeSeriesArrays)iter.next();
            Period period = arrays.getPeriod();
            if (coveringPeriod == null) {
                coveringPeriod = period;
            } else {
                // Widens the covering period, so periods from 10:00 to 14:00 and from 12:00 to
                // 18:00 give 10:00 to 18:00.
                long newStartTime = (period.getStartTime() < coveringPeriod.getStartTime()) ? period.getStartTime() : coveringPeriod.getStartTime();
                long newEndTime = (period.getEndTime() > coveringPeriod.getEndTime()) ? period.getEndTime() : coveringPeriod.getEndTime();
                coveringPeriod = new Period(newStartTime, newEndTime);
            }
        }
        TimeSeriesArray array = new TimeSeriesArray(TimeSeriesHeader.NONE, aggregationTimestep, 0);
        if (coveringPeriod == null) return array;

        // Filling starts at the step time that nextTime returns for the start and includes the end
        // time when it is a step time. NaN marks "no crossing" for the clones made in
        // countCrossings.
        for (long time = aggregationTimestep.nextTime(coveringPeriod.getStartTime()); time <= coveringPeriod.getEndTime(); time = aggregationTimestep.nextTime(time)) {
            array.putValue(time, Float.NaN);
        }
        return array;
    }

    /**
     * Maps each crossing onto an entry of locationWarnings and keeps the highest id per entry.
     */
    private boolean determineHighestCrossings(TimeStep aggregationTimestep, TimeSeriesArray crossings, TimeSeriesArray locationWarnings) {
        boolean higherCrossingFound = false;
        for (int i = 0; i < crossings.size(); i++) {
            long crossingTime = crossings.getTime(i);
            long time = crossingTime;
            // Tries the exact time, then the previous and then the next aggregation time. With
            // 3-hour steps at 00:00, 03:00 and 06:00, a crossing at 04:30 lands on 03:00.
            // Crossings with none of these times in the array are dropped.
            int indx = locationWarnings.indexOfTime(crossingTime);
            if (indx < 0) {
                time = aggregationTimestep.previousTime(crossingTime);
                indx = locationWarnings.indexOfTime(time);
                if (indx < 0) {
                    time = aggregationTimestep.nextTime(crossingTime);
                    indx = locationWarnings.indexOfTime(time);
                }
            }

            if (indx > -1) {
                float warningIdExisting = locationWarnings.getValue(indx);
                // An empty entry takes the crossing; a filled entry is only replaced by a higher
                // id, so a lower threshold never hides a higher one in the same step.
                if (Float.isNaN(warningIdExisting)) {
                    locationWarnings.putValue(time, crossings.getValue(i));
                } else if (crossings.getValue(i) > warningIdExisting) {
                    higherCrossingFound = true;
                    locationWarnings.putValue(time, crossings.getValue(i));
                }
            }
        }
        return higherCrossingFound;
    }

    /**
     * counterArray is the NaN-filled aggregation array; each member works on its own clone, so a
     * member raises at most one threshold count per aggregation time.
     */
    private void countCrossings(ReportThresholds reportThresholds, TimeStep aggregationTimestep, TimeSeriesArrays crossingArrays, TimeSeriesArray counterArray) {
        for (int i = 0; i < crossingArrays.size(); i++) {

            TimeSeriesArray highestCrossings = counterArray.clone();
            determineHighestCrossings(aggregationTimestep, crossingArrays.get(i), highestCrossings);

            for (int j = 0; j < highestCrossings.size(); j++) {
                long time = highestCrossings.getTime(j);
                float upIntId = highestCrossings.getValue(j);
                // Steps without a crossing for this member stay NaN and add nothing.
                if (Float.isNaN(upIntId)) continue;
                // The id is always found, because determineCrossings only stores ids for which
                // getForIntId returns a threshold.
                ReportThreshold threshold = reportThresholds.getForIntId((int)upIntId);
                threshold.raiseCount(time);
            }
        }
    }

    /**
     * Callers only pass a positive base; 7 counts out of 20 members gives 35.0.
     */
    public float getPercentage(float value, int percentageBase) {
        return value * 100f / percentageBase;
    }

    private ClassBreaks createClassBreaks(float minValue, float maxValue) {
        int count = minValue != maxValue ? 30 : 1;
        return new ClassBreaks(count, minValue, maxValue, Color.BLUE, Color.RED, 30, 70, ColorUtils.TRANSPARENT_COLOR);
    }

    /**
     * Allows at most one location. Every variable needs a time series set, and each set must
     * resolve to one location; the first failure is logged and returns false.
     */
    public final boolean tableInstanceConfigurationValid(VariableComplexType[] variables, Locations locations) {
        String locationId = null;
        if (locations != null) {
            // An empty or null location list leaves locationId null, so each time series set must
            // then name at most one location itself.
            if (locations.size() > 1) {
                log.error("ensembleThresholdsTable configuration : only one location allowed. Presently configured: " + locations);
                return false;
            }
            if (locations.size() == 1) {
                locationId = locations.get(0).getId();
            }
        }
        for (int i = 0, n = variables.length; i < n; i++) {
            VariableComplexType variable = variables[i];
            if (variable.getTimeSeriesSet() == null) {
                log.error("ensembleThresholdsTabel configuration, variableId " + variable.getVariableId() + ": variable must contain <timeSeriesSet>");
                return false;
            }
            if (!timeSeriesSetValid(locationId, variable.getVariableId(), variable.getTimeSeriesSet())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Valid when a single location was given for the table, or when the set has no location set
     * and at most one location id.
     */
    private boolean timeSeriesSetValid(String locationId, String variableId, TimeSeriesSetComplexType set) {
        if ((set.getTimeSeriesSetComplexTypeChoice2().getLocationSetId() == null && set.getTimeSeriesSetComplexTypeChoice2().getLocationIdCount() <= 1)
                || locationId != null) return true;
        log.error("ensembleThresholdsTabel configuration, variableId " + variableId + ": timeSeriesSet must contain just one location Id");
        return false;
    }

    /**
     * Orders the forecast times with TaskRunDescriptorComparator and copies them into a
     * LinkedHashMap, so iteration follows that order.
     */
    private LinkedHashMap<Long, TaskRunThresholdData> sortTaksRuns(HashMap<Long, TaskRunThresholdData> map) {
        Long[] forecastTimeList = map.keySet().toArray(new Long[map.size()]);
        Arrays.sort(forecastTimeList, new TaskRunDescriptorComparator());
        LinkedHashMap<Long, TaskRunThresholdData> sortedMap = new LinkedHashMap<>();
        for (int i = 0, n = forecastTimeList.length; i < n; i++) {
            Long time = forecastTimeList[i];
            TaskRunThresholdData data = map.get(time);
            if (data.getPeriod() != Period.NEVER) { //skip task runs without a period
                sortedMap.put(time, data);
            }
        }
        return sortedMap;
    }

    /**
     * Returns "<td " followed by " class=", the table style, the cell suffix and the closing
     * bracket, so the result contains two spaces before class.
     */
    private String composeColumnStartWithHtmlClassName(String tableStyle, String cellStyle) {
        StringBuffer buffer = new StringBuffer(columnStart);
        buffer.append(" class=");
        buffer.append(tableStyle);
        buffer.append(cellStyle);
        buffer.append(">");
        return buffer.toString();
    }

    /**
     * Days use pattern dd-MM-yyyy and months MM-yyyy, both in the time zone of dateFormat; any
     * other unit gives null.
     */
    private SimpleDateFormat getHeaderTimeUnitFormat(TimeUnit timeUnit) {
        if (timeUnit == null) {
            return null;
        } else if (timeUnit.equals(TimeUnit.DAY)) {
            return getTimeDisplayFormat(null, defaultDayPattern, dateFormat.getTimeZone());
        } else if (timeUnit.equals(TimeUnit.MONTH)) {
            return getTimeDisplayFormat(null, defaultMonthPattern, dateFormat.getTimeZone());
        } else {
            return null;
        }
    }

    /**
     * Picks the unit one level above the step, so a 6-hour step groups columns by day and a
     * one-day step groups them by month.
     */
    private static TimeUnit getHeaderTimeUnit(TimeStep aggTimeStep) {
        if (aggTimeStep.getStepMillis() < 86400000L) { // one day
            return TimeUnit.DAY;
        } else if (aggTimeStep.getStepMillis() < 2678400000L) { // 31 days
            return TimeUnit.MONTH;
        } else {
            return null;
        }
    }

}
