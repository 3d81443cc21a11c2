package nl.ixvodex.fews.system.plugin.report;

import java.awt.Color;
import java.text.ChoiceFormat;
import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.ReportHtmlTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexType;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.SeasonConditionComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.table.DefaultTableOptions;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMaps;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.display.TableBackgroundColors;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ReportHtmlTable is a class for HTML table generation.
 */
public class ReportHtmlTable
{
    //
    // Members
    //
    private static final Logger log = LogManager.getLogger();
    private final nl.ixvodex.fews.gui.plugin.timeseries.table.DefaultTableOptions displayOptions = new DefaultTableOptions();
    private ValueAttributeMaps valueAttributeMaps;
    private ThresholdGroups thresholdGroups;
    private ThresholdWarningLevels thresholdWarningLevels;
    private TableModel model = null;
    private Locale locale;
    private final TimeSeriesView timeSeriesView;
    private TimeZone defaultTimeZone;

    // Separately generated header and table rows of the last created table.
    private StringBuffer strHeaderBuffer = null;
    private StringBuffer strTableBuffer = null;


    private String tableType = "unknown";
    private boolean scrollableTable = false;
    private String tableStyle = "";
    private static final String cellStyleNormal = "_data";              // css style for data cells
    private static final String cellStyleMaximum = "_datamax";          // css style for highest value of a parameter
    private Period tableViewPeriod = null;
    private static final String cellStyleBeforeT0 = "_beforeT0";        // css style for rows before time zero
    private static final String cellStyleAfterT0 = "_afterT0";          // css style for rows after time zero
    private static final String cellStyleFirstAfterT0 = "_firstAfterT0";// css style for the first row after time zero
    TableBackgroundColors tableBackgroundColors = null;

    // Collection of report colors that have been used during the generation of the (currently) active table. This collection is filled in determineBackgroundColorCss().
    private Set<Color> usedReportColors = new HashSet<Color>();
    
    //
    // Constants
    //
    private static final String HEADING_DATE = "date";
    private static final String HEADING_LOCATION = "location";
    private static final String HEADING_PARAMETER = "parameter";
    private static final String HEADING_PARAMETERS = "parameters";
    private static final String HEADING_CHOICE = "choice";
    private static final String HEADING_ALLSERIES = "allSeries";

    //
    // Inner classes
    //
    /**
     * TableModel is an inner class of the ReportHtmlTable class.
     * It contains all input parameters necessary for the table generation.
     */
    class TableModel
    {
        //
        // Members
        //
        private final String tableFormatId;
        private Map<TimeSeriesHeader, Integer> choiceIndices;
        private Map<TimeSeriesHeader, Float> globalDatumOffsets;
        private final TimeSeriesArrays timeSeriesArrays;
        private Map<TimeSeriesHeader, TimeSeriesArray> thresholdsArrays;
        private final long time0;
        private Map<TimeSeriesHeader, String> mapIds;
        private Map<TimeSeriesHeader, Boolean> useThresholdsFlags;
        private Map<TimeSeriesHeader, String> cellFormats;
        private Map<TimeSeriesHeader, Boolean> applyMaxValueStyles;

        private long[] times;
        private String tableStart = "<table ";
        private String tableEnd = "</table>\n";
        private String rowStart = "<tr>";
        private String rowEnd = "</tr>\n";
        private String topRowStart = "<th ";
        private String topRowEnd = "</th>";
        private String columnStart = "<td ";
        private String columnEnd = "</td>";
        private String leftColumnStart = "<td ";
        private String leftColumnEnd = "</td>";
        private MessageFormat leftFormat = null;
        private MessageFormat topFormat = null;
        private MessageFormat cellFormat = null;
        private String missingValueText = "";
        private String nullValueText = "";
        private String topLeftText = "";
        private String column = null;
        private String row = null;
        private static final String widthStart = "width=";
        private static final String percentageSign = "%";

        private Map<TimeSeriesHeader, Float> maxima = new HashMap<TimeSeriesHeader, Float>();
        private boolean includeBeforeOrEqualToTimeZeroInChoiceFormat = false; // include choiceindex 2 in the cellformat, for values <= time0. Only applicable for time series with a choiceindex

        /**
         * Constructor of TableModel. When dropLastTime is true the last of all times is left out of the table.
         */
        TableModel(
            TimeSeriesArrays timeSeriesArrays,
            long time0,
            ReportHtmlTableFormatComplexType formatComplexType,
            boolean dropLastTime,
            Map<TimeSeriesHeader, Integer> choiceIndices,
            Map<TimeSeriesHeader, TimeSeriesArray> thresholdsArrays,
            Map<TimeSeriesHeader, String> mapIds,
            Map<TimeSeriesHeader, Boolean> useThresholdsFlags,
            Map<TimeSeriesHeader, String> cellFormats,
            Map<TimeSeriesHeader, Float> globalDatumOffsets,
            Map<TimeSeriesHeader, Boolean> applyMaxValueStyles,
            ConfigFile file)
        {
            if (timeSeriesArrays == null)
                throw new NullPointerException("argument timeSeriesArrays");
            // Only float series are supported. Coverages are rejected before any member is set.
            if (timeSeriesArrays.containsCoverages())
                throw new IllegalArgumentException("argument timeSeriesArrays should only contain TimeSeriesFloatArrays");

            // Initialize all data members.
            this.timeSeriesArrays = timeSeriesArrays;
            this.time0 = time0;
            this.choiceIndices = choiceIndices;
            this.thresholdsArrays = thresholdsArrays;
            this.mapIds = mapIds;
            this.useThresholdsFlags = useThresholdsFlags;
            long[] times = this.timeSeriesArrays.toAllTimesArray();
            // The last element is dropped before the optional reversal, so the removed time is the
            // last one returned by toAllTimesArray, not the first after reversing.
            // createFromCastor passes dropLastTime as true only when a season is configured.
            TableModel.this.times = dropLastTime ? LongArrayUtils.resize(times, times.length - 1) : times;
            if (formatComplexType.getTimesInDescendingOrder())
                LongArrayUtils.reverse(TableModel.this.times);

            this.cellFormats = cellFormats;
            this.globalDatumOffsets = globalDatumOffsets;
            this.applyMaxValueStyles = applyMaxValueStyles;

            this.tableFormatId = formatComplexType.getId();

            if (formatComplexType.getReportHtmlTableFormatComplexTypeChoice() != null && formatComplexType.getReportHtmlTableFormatComplexTypeChoice().getRelativeWholePeriod() != null)
                configureModelWithRelativeWholePeriod(time0, formatComplexType.getReportHtmlTableFormatComplexTypeChoice().getRelativeWholePeriod(), file);
            // This must run after configureModelWithRelativeWholePeriod, because fillTimes reads
            // tableViewPeriod. When tableViewPeriod is null, the day range is derived from the
            // first and last table time.
            fillTimes(TableModel.this.times, tableViewPeriod, formatComplexType.getTimesInDescendingOrder());
            // Set column and row type.
            this.column = formatComplexType.getColumn().toString();
            this.row = formatComplexType.getRow().toString();

            // At most one axis may list all series, because the other axis must supply the times.
            if (HEADING_ALLSERIES.equals(this.column) && HEADING_ALLSERIES.equals(this.row))
            {
                throw new IllegalArgumentException("htmlTableFormat " + this.tableFormatId + ": both <column>allSeries</column>" +
                                                   " and <row>allSeries</row> not allowed");
            }
            
            // Compile message formats.
            topFormat = getMessageFormat(ReportUtils.parseControls(formatComplexType.getTopFormat()));
            leftFormat = getMessageFormat(ReportUtils.parseControls(formatComplexType.getLeftFormat()));
            cellFormat = getMessageFormat(ReportUtils.parseControls(formatComplexType.getCellFormat()));
            if (formatComplexType.hasIncludeBeforeOrEqualToTimeZeroInChoiceFormat())
                this.includeBeforeOrEqualToTimeZeroInChoiceFormat = formatComplexType.getIncludeBeforeOrEqualToTimeZeroInChoiceFormat();

            if (formatComplexType.getMissingValueText() != null)
                missingValueText = formatComplexType.getMissingValueText().toString();
            if (formatComplexType.getNullValueText() != null)
                nullValueText = formatComplexType.getNullValueText().toString();
            if(formatComplexType.getTopLeftText() != null)
                topLeftText = formatComplexType.getTopLeftText();
            if (formatComplexType.getTableStyle() != null)
                tableStyle = formatComplexType.getTableStyle().toString();

            scrollableTable = formatComplexType.getScrollableTable();
        }
 
        private void configureModelWithRelativeWholePeriod(long time0, RelativePeriodComplexType relativeWholePeriod, ConfigFile config)
        {
            try
            {
                //get the period from relative wholePeriod to determine number of columns
                Period p = CastorUtils.createRelativePeriodFromCastor(relativeWholePeriod, "relativeWholePeriod", config).getPeriod(DateUtils.floorTime(time0, -defaultTimeZone.getOffset(time0), 86400000L));
                //because table columns are local days, the startTime and end time must be rounded to the local day
                //this means that the startTime will be at 00:00 of the local day and endTime 23:59.59
                long startTime = DateUtils.floorTime(p.getStartTime(), -defaultTimeZone.getOffset(p.getStartTime()), 86400000L);
                // One millisecond is added before ceiling, so an end that falls exactly on
                // midnight still moves to the next day boundary. The day that contains the end is
                // then included.
                long ceilEndTime = DateUtils.ceilTime(p.getEndTime() + 1, -defaultTimeZone.getOffset(p.getEndTime()), 86400000L);
                // This steps back one millisecond from the next midnight and floors to whole
                // seconds. For example, an end of 14:00 on day D becomes 23:59:59 on day D.
                long endTime = DateUtils.floorTime(ceilEndTime - 1, -defaultTimeZone.getOffset(ceilEndTime), 1000L);

                tableViewPeriod = new Period(startTime, endTime);
            } catch (Exception e)
            {
                // Checked exceptions from building the period are wrapped, because the TableModel
                // constructor declares none.
                throw new RuntimeException(e);
            }
        }

        private MessageFormat getMessageFormat(String patern)
        {
            MessageFormat format = new MessageFormat(patern);

            format.setLocale(locale);
            Format formats[] = format.getFormats();
            for (int i = 0; i < formats.length; i++)
            {
                if (formats[i] instanceof DateFormat)
                {
                    // Date subformats are replaced by FastDateFormat instances in defaultTimeZone
                    // and locale, so dates in headers follow the configured zone. This relies on
                    // locale and defaultTimeZone already being set by the outer constructor.
                    String dateFormat = ((SimpleDateFormat) formats[i]).toPattern();
                    format.setFormat(i, FastDateFormat.getInstance(dateFormat, defaultTimeZone, locale, null));
                }
            }
            return format;
        }

        public String getTableStart()
        {
            return tableStart;
        }

        public String getTableEnd()
        {
            return tableEnd;
        }

        public String getRowStart()
        {
            return rowStart;
        }

        public String getRowEnd()
        {
            return rowEnd;
        }

        /**
         * Retrieve the number of columns in the current table
         */
        public int getColumnCount()
        {
            // Column control character is 'location' so the number of columns is 1 for each location + one for the data description.
            if (HEADING_LOCATION.equals(column))
                return getLocations().length + 1;
            // Row control character is 'location' so the number of columns is 1 for each time + one for the data description.
            if (HEADING_LOCATION.equals(row))
                return times.length + 1;
            // Column control character is 'date' so the number of columns is 1 for each wholeDay + one for the data description.
            if (HEADING_DATE.equals(column))
                return wholeDays.length + 1;
            // Column control character is 'parameter' so the number of columns is 1 for each parameter + one for the data description.
            if (HEADING_PARAMETER.equals(column))
                return getParameters().length + 1;
            if ( HEADING_PARAMETERS.equals(column))
                return getParameters().length + 1;
            if (HEADING_CHOICE.equals(column))
            {

                // In a choice table, the first argument of topFormat must be a ChoiceFormat. The
                // number of its choices fixes the number of data columns. Any other first
                // subformat fails the cast.
                ChoiceFormat choiceFormat = (ChoiceFormat) topFormat.getFormats()[0];
                if (choiceFormat != null)
                    return choiceFormat.getFormats().length + 1; // for #: nr of series + 1
                return 1;
            }

            if (HEADING_ALLSERIES.equals(column))
                return timeSeriesArrays.size() + 1;

            if (HEADING_ALLSERIES.equals(row))
                return times.length + 1;
            // Else column control character is 'hour' so the number of columns is 1 for each hour + one for the data description.
            return offSetTimes.length + 1;
        }

        /**
         * Method to retrieve the float value within the specified cell
         */
        public float getValueAt(int rowIndex, int columnIndex)
        {
            // Header cells (top row or left column) and invalid column indices have no value.
            if (columnIndex == -1)
                return Float.NaN;
            if (rowIndex == 0)
                return Float.NaN;
            if (columnIndex == 0)
                return Float.NaN;

            // Retrieve the  time series within the table.
            TimeSeriesArray timeSeriesArray = getTimeSeriesArray(rowIndex, columnIndex);

            if (timeSeriesArray == null)
                return Float.NaN;
            int index = timeSeriesArray.indexOfTime(getTime(rowIndex, columnIndex));
            if (index == -1)
                return Float.NaN;
            return timeSeriesArray.getValue(index);
        }

        /**
         * Method to retrieve the String value and style within the specified cell
         */
        public String getFormatedValueAt(int rowIndex, int columnIndex) throws WorkflowPluginException
        {
            // An invalid column index has no content.
            if (columnIndex == -1)
                return null;
            // If the current cell is the top cell in a column (the cell indicating the column's corresponding date/time or location,
            // the cell contains content associated with the column number.
            if (rowIndex == 0)
                return getColumnName(columnIndex);
            // If the current cell is the leftmost cell in a row (the cell indicating the row's corresponding date/time or location),
            // the cell contains content associated with the row number.
            if (columnIndex == 0)
                return getRowName(rowIndex);

            // The current cell is a normal data cell so fetch data and apply proper/style prior
            // to returning it to the caller.
            StringBuilder relThresString = new StringBuilder(8);
            long time = getTime(rowIndex, columnIndex);
            String dayOfWeekCssClass = determineBackgroundColorCss(time);

            float value = Float.NaN;
            TimeSeriesArray timeSeriesArray = null;
            TimeSeriesArray thresholdTimeSeriesArray = null;
            double maxFlag = 0.0;
            String cellStyle = cellStyleNormal;
            boolean applyMaximumCellStyle;

            // Special case; for #: nr of series value being #, style in title needs to be used

            if (cellFormats.size() > 1 && tableType.equalsIgnoreCase("date_time"))
            {
                int size = timeSeriesArrays.size();
                for (int i = 0; i < size; i++)
                {
                    timeSeriesArray = timeSeriesArrays.get(i);
                    int index = timeSeriesArray.indexOfTime(time);
                    if (index == -1)
                        continue;
                    float localValue = timeSeriesArray.getValue(index);
                    if (Float.isNaN(localValue))
                        continue;

                    value = localValue;
                    cellStyle = getOverrulingCellFormat(timeSeriesArray, cellFormats);
                    maxFlag = calculateFlag(timeSeriesArray, index, rowIndex, columnIndex);


                }

            }
            else
            {
                // Determine the relevant time series array.
                timeSeriesArray = getTimeSeriesArray(rowIndex, columnIndex);
                if (timeSeriesArray == null)
                    return fillTag(columnStart, columnEnd, tableStyle, cellStyle + dayOfWeekCssClass, nullValueText);
                // create subArray with correct viewperiod
                if (tableViewPeriod != null)
                    timeSeriesArray = timeSeriesArray.subArray(tableViewPeriod);
                // This is null when the series has no threshold value set. That is allowed unless
                // useThresholds is true for the series.
                thresholdTimeSeriesArray = thresholdsArrays.get(timeSeriesArray.getHeader());

                // Obtain the value from the current time series array for the relevant time step.
                int index = timeSeriesArray.indexOfTime(time);
                if (index == -1)
                    return fillTag(columnStart, columnEnd, tableStyle, cellStyle + dayOfWeekCssClass, nullValueText);

                maxFlag = calculateFlag(timeSeriesArray, index, rowIndex, columnIndex);


                value = timeSeriesArray.getValue(index);
            }

            if (tableType.equalsIgnoreCase("date_time"))
                applyMaximumCellStyle = getApplicationOfMaximumStyle(timeSeriesArrays, time, applyMaxValueStyles);//cells in row/column with same time can be diffrent type
            else
                applyMaximumCellStyle = applyMaxValueStyles.get(timeSeriesArray != null ? timeSeriesArray.getHeader() : null);

            // Handle the empty cell case.
            if (Float.isNaN(value))
            {
                return fillTag(columnStart, columnEnd, tableStyle, cellStyle + dayOfWeekCssClass, missingValueText);
            }

            // The current cell contains data, so retrieve the corresponding data style.
            String currentMapId = mapIds.get(timeSeriesArray != null ? timeSeriesArray.getHeader() : null);
            Boolean useThresholds = useThresholdsFlags.get(timeSeriesArray != null ? timeSeriesArray.getHeader() : null);
            ValueAttributeMap.Attributes attributes;
            // useThresholds has three states. Null means it was not configured. True means the
            // cell is coloured by threshold severity. False means the value itself is mapped
            // through the value attribute map.
            if (useThresholds == null)
            {
                attributes = determineValueAttributesNoThresholdFlag(relThresString, time, value, thresholdTimeSeriesArray, currentMapId);
            }
            else if (useThresholds)
            {
                attributes = determineValueAttributesThresholdsEnabled(relThresString, time, thresholdTimeSeriesArray, currentMapId);
            }
            else
            {
                attributes = determinValueAttributesThresholdsDisabled(value, currentMapId);

            }

            String annotationText = "";
            Object[] args = null;

            if (attributes != null)
            {
                annotationText = attributes.getDescription();
                // A non-empty description without an image replaces the numeric value entirely.
                // Without a colour, the plain data class is used. The dayOfWeek class is not added
                // on either of these two paths.
                if (!annotationText.isEmpty() && attributes.getImage() == null && attributes.getColour().isEmpty())
                {
                    return fillTag(columnStart, columnEnd, tableStyle, cellStyleNormal, annotationText);
                }
                else if (!annotationText.isEmpty() && attributes.getImage() == null)
                {
                    // For example, a colour of "red" gives the class suffix "_data_red". The
                    // tableStyle prefix is still put in front by fillTag.
                    String cssClass = cellStyleNormal + "_" + attributes.getColour();
                    return fillTag(columnStart, columnEnd, tableStyle, cssClass, annotationText);
                }
            }
            MessageFormat printFormat = getPrintFormat(timeSeriesArray != null ? timeSeriesArray.getHeader() : null, cellFormats);

            // Compose argument list for the table format pattern.
            String extre = "";
            String extraMissingValueText = "";
            // A numeric value is passed only when the cell pattern contains a subformat or labels
            // are not visible for the series. Otherwise argument {0} is the display label for this
            // time.
            if (ObjectArrayUtils.containsNonNull(cellFormat.getFormats()) || !displayOptions.isLabelsVisible(timeSeriesArray))
            {
                // If a cell format is defined then do not display a label.
                if(globalDatumOffsets != null)
                {
                    Object seriesKey = timeSeriesArray != null ? timeSeriesArray.getHeader() : null;
                    Object globalDatumOffset = globalDatumOffsets.get(seriesKey);
                    if(globalDatumOffset != null)
                        value += (Float)globalDatumOffset;
                }

                // These argument positions are fixed for cell patterns: {0} is the value, {1} is
                // the description, {2} and {3} are empty strings, and {4} is the flag (0.0, 1.0 or
                // 2.0), which a choice subformat can test.
                args = new Object[]{
                    new Float(value),      // value
                    annotationText,     // label
                    extre,
                    extraMissingValueText,
                    maxFlag
                };
            }
            else
            {
                // No cell format is defined, so compose a label.
                args = new Object[]{
                    displayOptions.getLabel(timeSeriesArray, time), // value
                    annotationText,     // label
                    extre,
                    extraMissingValueText,
                    maxFlag
                };
            }

            // Fill the table tag with the proper data style, content and value as defined in the arguments.
            String filledTag = "";
            // A maximum flag of 1.0 marks a maximum value; flags 0.0 and 2.0 are formatted as normal data entries.

            if (maxFlag == 0.0 || maxFlag == 2.0)
            // Current cell contains a normal data entry
            {
                if (relThresString.length() > 0)
                    filledTag = fillTag(columnStart, columnEnd, tableStyle, cellFormat, relThresString.toString(), null, args);
                else
                    filledTag = fillTag(columnStart, columnEnd, tableStyle, cellFormat, cellStyle + dayOfWeekCssClass, printFormat, args);
            }
            else if (maxFlag == 1.0)
            {
                // Current cell contains the maximum value.
                String cssClass;
                if (relThresString.length() > 0)
                {
                    // A per-series print pattern is ignored for threshold-coloured maximum cells,
                    // so cellFormat is used instead.
                    printFormat = null;
                    cssClass = relThresString.toString();

                }
                else
                {
                    if (applyMaximumCellStyle)
                        cssClass = cellStyle + cellStyleMaximum;
                    else
                        cssClass = cellStyle;
                    cssClass += dayOfWeekCssClass;
                }
                filledTag = fillTag(columnStart, columnEnd, tableStyle, cellFormat, cssClass, printFormat, args);
            }
            return filledTag;
        }

        private String getOverrulingCellFormat(TimeSeriesArray tsArray, Map<TimeSeriesHeader, String> cellFormats)
        {
            TimeSeriesHeader header = tsArray.getHeader();
            int size = cellFormats.size();
            for (int i = 0; i < size; i++)
            {
                // A per-series cellFormat that does not start with "{" is treated as a CSS class
                // name. One that starts with "{" is treated as a message pattern by
                // getPrintFormat. The loop body does not depend on i.
                if (cellFormats.get(header) != null && !cellFormats.get(header).startsWith("{"))
                {
                    return cellFormats.get(header);
                }
            }
            return cellStyleNormal;
        }

        /**
         * Retrieve the start tag associated with the specified cell within the table.
         */
        public String getStartFormatAt(int rowIndex, int columnIndex, boolean isLeftToRight ) throws WorkflowPluginException
        {
            // An invalid column index has no start tag.
            if (columnIndex == -1)
                return null;
            String myRet = "";

            // The top-left cell (0, 0) falls through to the top-row branch. The left-column start
            // tag is returned without its closing ">".
            if (columnIndex == 0 && rowIndex != 0)
            {
                myRet = leftColumnStart;
                if (scrollableTable)
                    myRet = myRet + getColumnWidthString() + " ";
            }
            else if (rowIndex == 0)
            {
                myRet = topRowStart;
                if (scrollableTable)
                    myRet = myRet + getColumnWidthString() + " ";
                // Unlike the left-column tag, the top-row start tag is returned already closed.
                myRet = myRet + ">";
            }
           

            // Special handling for top/left cells
            if (!myRet.equalsIgnoreCase(""))
                return myRet;
            // Return the normal table start tag for data cells.
            if(isLeftToRight)
                return rowStart;
            else
            {
                myRet = columnStart;
                if (scrollableTable)
                    myRet = myRet + getColumnWidthString() + " ";
                return myRet;
            }
        }

        /**
         * Retrieve the end tag associated with the specified cell within the table.
         */
        public String getEndFormatAt(int rowIndex, int columnIndex, boolean isLeftToRight) throws WorkflowPluginException
        {
            // An invalid column index has no end tag.
            if (columnIndex == -1)
                return null;

            String myRet = "";
            // Special handling for top/left cells
            if (columnIndex == 0 && rowIndex != 0)
                myRet = leftColumnEnd;
            else if (rowIndex == 0)
                myRet = topRowEnd;
            if (!myRet.equalsIgnoreCase(""))
                return myRet;

            // Return the normal table end tag for data cells.
            if(isLeftToRight)
                return rowEnd;
            else
                return columnEnd;
        }

        /**
         * Retrieve the timeSeriesArray according to a given row and column index. Any fixed
         * parameter or location is determined by the row or column ID that matches HEADING_PARAMETER or HEADING_LOCATION
         */
        private TimeSeriesArray getTimeSeriesArray(int rowIndex, int columnIndex)
        {
            if (columnIndex == -1)
                return null;

            int seriesChoiceIndex = -1;

            Location location = null;
            Parameter parameter = null;

            if (HEADING_LOCATION.equals(column))
            {
                Location[] locations = getLocations();
                if (locations.length > 0 && columnIndex > 0)
                    location = locations[columnIndex - 1];
            }
            else if (HEADING_PARAMETER.equals(column) || HEADING_PARAMETERS.equals(column) )
            {
                Parameter[] parameters = getParameters();
            
                if (parameters.length > 0 && columnIndex > 0)
                    parameter = parameters[columnIndex - 1];
            }
            else if (HEADING_CHOICE.equals(column))
            {
                // A choice column selects the series whose configured choiceIndex equals
                // columnIndex - 1. Series without a choiceIndex never match.
                seriesChoiceIndex = columnIndex - 1;
            }

            // Row settings are applied after column settings, so a location or parameter taken
            // from the row overrides one taken from the column.
            if (HEADING_LOCATION.equals(row))
            {
                Location[] locations = getLocations();
                if (locations.length > 0 && rowIndex > 0)
                    location = locations[rowIndex - 1];
            }
            else if (HEADING_PARAMETER.equals(row))
            {
                Parameter[] parameters = getParameters();
                if (parameters.length > 0 && rowIndex > 0)
                    parameter = parameters[rowIndex - 1];
            }
            else if (HEADING_CHOICE.equals(row))
            {
                seriesChoiceIndex = rowIndex - 1;
            }
            else
            {
                if (HEADING_ALLSERIES.equals(column) || HEADING_ALLSERIES.equals(row))
                {
                    try
                    {
                        if (!(timeSeriesArrays.getHeaderClass().equals(FewsTimeSeriesHeader.class)))
                        {
                            throw new WorkflowPluginException("Key is not equal to FewsTimeSeriesHeader");
                        }
                    }
                    catch (WorkflowPluginException e)
                    {
                        throw new RuntimeException(e);
                    }

                    if (HEADING_ALLSERIES.equals(column))
                        return timeSeriesArrays.get(columnIndex - 1);
                    else
                        return timeSeriesArrays.get(rowIndex - 1);
                }

                if (HEADING_DATE.equals(column))
                {
                    try
                    {
                        if (!(timeSeriesArrays.getHeaderClass().equals(FewsTimeSeriesHeader.class)))
                        {
                            throw new WorkflowPluginException("Key is not equal to FewsTimeSeriesHeader");
                        }
                    }
                    catch (WorkflowPluginException e)
                    {
                        throw new RuntimeException(e);
                    }
                    // A date column table shows only series with the same parameter and location
                    // as the first series.
                    FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrays.get(0).getHeader();
                    parameter = header.getParameter();
                    location = header.getLocation();
                }
            }

            return getTimeSeriesArray(parameter, location, seriesChoiceIndex);
        }

        /**
         * getTime calculates the time corresponding to the current cell's position within the table.
         */
        private long getTime(int rowIndex, int columnIndex)
        {
            // Handle the cases where an corner cell is active in the table.
            if (columnIndex == -1)
                return time0;
            if (rowIndex == 0)
                return time0;
            if (columnIndex == 0)
                return time0;

            long time;

            // Check if a data is expected in the current cell and return the time if so.
            if (HEADING_LOCATION.equals(column))
                time = times[rowIndex - 1];
            else if (HEADING_LOCATION.equals(row))
                time = times[columnIndex - 1];
            else if (HEADING_DATE.equals(column))
                time = wholeDays[columnIndex - 1] + offSetTimes[rowIndex - 1];
            else if (HEADING_PARAMETER.equals(column))
                time = time0;
            else if (HEADING_PARAMETERS.equals(column) || HEADING_ALLSERIES.equals(column))
                time = times[rowIndex - 1];
            else if (HEADING_ALLSERIES.equals(row))
                time = times[columnIndex - 1];
            else
                if (HEADING_PARAMETER.equals(row) )
                time = time0;
            else
                time = wholeDays[rowIndex - 1] + offSetTimes[columnIndex - 1];

            return time;
        }

        /**
         * Method to determine the flag value for use in the table formatter.
         */
        private double calculateFlag(TimeSeriesArray timeSeriesArray, int index, int rowIndex, int columnIndex)
        {
            // Special for parameter being in column, maximum should be seen per column
            if (HEADING_PARAMETER.equals(column))
            {
                if (isMaxValueColumn(rowIndex, columnIndex))
                    return 1.0;
                return 0.0;
            }
            
            // Special for parameters being in column, maximum should be seen per parameter column locations shall be in a row
            if (HEADING_PARAMETERS.equals(column))
            {
                if (isMaxValueColumn(rowIndex, columnIndex))
                    return 1.0;
                return 0.0;
            }

            // Special for parameter being in row, maximum should be seen per row
            if (HEADING_PARAMETER.equals(row))
            {
                if (isMaxValueRow(rowIndex, columnIndex))
                    return 1.0;
                return 0.0;
            }


            // Default case check whether the value on the current cel equals the the maximum value within the series.
            // If so return 1.0 otherwise it returns 0.0
            if (timeSeriesArray.getValue(index) == getMaximum(timeSeriesArray))
                return 1.0; 
            // Special case new implementation to allow further overrule of the current set property in Flag.
            // Check if the state of the IncludeBeforeOrEqualToTime0 is true when so the return value is set to 2.0.
            if (includeBeforeOrEqualToTimeZeroInChoiceFormat && timeSeriesArray.getTime(index) <= time0 )
                return 2.0;
            // Else no special case is applicable and a 0.0 value is returned.
            return 0.0;
        }

        private float getMaximum(TimeSeriesArray timeSeriesArray)
        {
            // Maxima are cached per header for the lifetime of this model. A new model is built on
            // every createFromCastor call.
            Float max = maxima.get(timeSeriesArray.getHeader());
            if (max == null)
            {
                max = new Float(timeSeriesArray.getMaxReliableOrDoubtful());
                maxima.put(timeSeriesArray.getHeader(), max);
            }
            return max.floatValue();
        }

        public int getRowCount()
        {
            // Row control character is 'location' so the number of rows is 1 for each location + one for the data description.
            if (HEADING_LOCATION.equals(row))
                return getLocations().length + 1;
            // Column control character is 'location' so the number of rows is 1 for each time + one for the data description.
            if (HEADING_LOCATION.equals(column))
                return times.length + 1;
            // Row control character is 'date' so the number of rows is 1 for each wholeDays + one for the data description.
            if (HEADING_DATE.equals(row))
                return wholeDays.length + 1;
            // Row control character is 'parameter' so the number of rows is 1 for each parameter + one for the data description.
            if (HEADING_PARAMETER.equals(row))
                return getParameters().length + 1;
            // Row control character is 'choice' so the number of rows is the number of formats within the leftFormat selection + one for the data description
            if (HEADING_CHOICE.equals(row))
            {
                // The same rule applies to rows: the first argument of leftFormat must be a
                // ChoiceFormat.
                ChoiceFormat choiceFormat = (ChoiceFormat) leftFormat.getFormats()[0];
                if (choiceFormat != null)
                    return choiceFormat.getFormats().length + 1; // for #: nr of series + 1
                return 1;
            }

            if (HEADING_ALLSERIES.equals(column))
                return times.length + 1;

            if (HEADING_ALLSERIES.equals(row))
                return timeSeriesArrays.size() + 1;

            if (HEADING_PARAMETERS.equals(column))
                return times.length + 1;
            
            // Else column control character is 'hour' so the number of rows is 1 for each hour + one for the data description.
            return offSetTimes.length + 1;
        }

        /**
         * getColumnName returns the name (date or parameter) associated with a column number.
         */
        public String getColumnName(int columnIndex)
        {
            // In case if columnIndex == 0 the top-left cell of the table is active. This cell is configured to either display "topLeftText"
            // or an empty string.
            if (columnIndex == 0)
                return fillTag(topRowStart, topRowEnd, topLeftText);

            ColumnNameData columnData = new ColumnNameData();

            // If the table is configured to display locations in columns, then obtain the location corresponding to the current column.
            if (HEADING_LOCATION.equals(column))
            {
                Location[] locations = getLocations();
                if (locations.length == 0)
                    return "unknown";
                Location location = locations[columnIndex - 1];
                getColumnNameForHedingLocationColumn(location, columnData);
            }
            else if (HEADING_LOCATION.equals(row) || HEADING_ALLSERIES.equals(row))
            {
                getColumnNameForHeadingLocationRowOrSeries(columnIndex, columnData);
            }
            else if (HEADING_DATE.equals(column))
            {
                getColumnNameForHeadingDateColumn(columnIndex, columnData);
            }
            else if (HEADING_PARAMETER.equals(column))
            {
                Parameter[] parameters = getParameters();
                if (parameters.length == 0)
                    return "unknown";
                Parameter parameter = parameters[columnIndex - 1];
                TimeSeriesArray timeSeriesArray = getTimeSeriesArray(parameter, null, -1);
                if (timeSeriesArray == null)
                {
                    getColumnNameForParameterColumnNoTimeSeries(columnData, parameter);
                }
                else
                {
                    getColumnNamForParameterColumnWithTimeSeries(columnIndex, columnData, parameters, parameter, timeSeriesArray);
                }
            }
            else if (HEADING_PARAMETERS.equals(column) )
            {
                Parameter[] parameters = getParameters();
                if (parameters.length == 0)
                    return "unknown";
                Parameter parameter = parameters[columnIndex - 1];
                TimeSeriesArray timeSeriesArray = getTimeSeriesArray(parameter, null, -1);
                if (timeSeriesArray == null)
                {
                    getColumnNameForParameterColumnNoTimeSeries(columnData, parameter);
                }
                else
                {
                    getColumnNamForParameterColumnWithTimeSeries(columnIndex, columnData, parameters, parameter, timeSeriesArray);
                }
            }
            else if (HEADING_CHOICE.equals(column))
            {
                getColumnDataForHeadingChoice(columnIndex, columnData);
            }
            else if (HEADING_ALLSERIES.equals(column))
            {
                columnData.setColData(getSeriesColumnName(timeSeriesArrays.get(columnIndex - 1).getHeader(), columnIndex));
            }
            else
            {
                // The header of an hour column combines the first whole day with the offset, so
                // only the time of day differs between columns.
                columnData.setNames(new Object[]{new Date(wholeDays[0] + offSetTimes[columnIndex - 1])});
                columnData.setColData(topFormat.format(columnData.getNames()));
            }

            return columnData.getColData();
        }

        private void getColumnDataForHeadingChoice(int columnIndex, ColumnNameData columnData)
        {
            // Column n passes the double n - 1 to the choice format, matching the choiceIndex of
            // the series shown in that column.
            columnData.setNames(new Object[]{(double) (columnIndex - 1)});
            columnData.setColData(fillTag(topRowStart, topRowEnd, topFormat, columnData.getNames()));
        }

        private void getColumnNamForParameterColumnWithTimeSeries(int columnIndex, ColumnNameData columnData, Parameter[] parameters, Parameter parameter,
                                                                  TimeSeriesArray timeSeriesArray)
        {
            // Retrieve the unit associated with the data parameter.
            String unit = timeSeriesArray.getHeader().getUnit();
            columnData.setNames(new Object[]{parameter, unit});
           if (HEADING_PARAMETERS.equals(column))
            {

                String[] customColumnData = getCustomColumnHeaders(topFormat, parameters.length, tableFormatId);

                if (customColumnData != null)
                {
                    // Each custom header is compiled as its own pattern, with {0} as the parameter
                    // and {1} as the unit.
                    MessageFormat messageFormat = getMessageFormat(ReportUtils.parseControls(customColumnData[columnIndex - 1]));
                    columnData.setColData(fillTag(topRowStart, topRowEnd, messageFormat, columnData.getNames()));
                }
                else
                {
                    // The default header uses the unit of the parameter's group, not the unit from
                    // the series header.
                    String text = parameters[columnIndex - 1].getName() + "<br>" +
                                  parameters[columnIndex - 1].getGroup().getUnit();
                    columnData.setColData(fillTag(topRowStart, topRowEnd, text));
                }
            }
            else
                columnData.setColData(fillTag(topRowStart, topRowEnd, topFormat, columnData.getNames()));
        }

        private void getColumnNameForParameterColumnNoTimeSeries(ColumnNameData columnData, Parameter parameter)
        {
            columnData.setNames(new Object[]{parameter, "unknown"});
            columnData.setColData(fillTag(topRowStart, topRowEnd, topFormat, columnData.getNames()));
        }

        private void getColumnNameForHeadingDateColumn(int columnIndex, ColumnNameData data)
        {
            data.setNames(new Object[]{new Date(wholeDays[columnIndex - 1])});
            data.setColData(fillTag(topRowStart, topRowEnd, topFormat, data.getNames()));
        }

        private void getColumnNameForHeadingLocationRowOrSeries(int columnIndex, ColumnNameData data)
        {
            data.setNames(new Object[]{new Date(times[columnIndex - 1])});
            data.setColData(fillTag(topRowStart, topRowEnd, topFormat, data.getNames()));
        }

        private void getColumnNameForHedingLocationColumn(Location location, ColumnNameData data)
        {
            TimeSeriesArray timeSeriesArray = getTimeSeriesArray(null, location, -1);
            if (timeSeriesArray == null)
            {
                // The argument positions are fixed for location headers: {0} is 0.0, {1} is the
                // location name, {2} is the parameter and {3} is the unit. With 0.0 in {0}, a
                // choice subformat there picks its first option.
                Object[] names = new Object[4];
                names[0] = 0.0;
                names[1] = location.getName();
                names[2] = "unknown";
                names[3] = "unknown";
                data.setNames(names);
            }
            else
            {
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                // Retrieve parameter name and the unit associated with the parameter.
                String parameterName = header.getParameter().getName();
                String parameterUnit = header.getUnit();
                Object[] names = new Object[4];
                names[0] = 0.0;
                names[1] = location.getName();
                names[2] = parameterName;
                names[3] = parameterUnit;
                data.setNames(names);
            }
            data.setColData(fillTag(topRowStart, topRowEnd, topFormat, data.getNames()));
        }

        /**
         * getRowName returns the name (date or parameter) associated with the current row.
         */
        public String getRowName(int rowIndex)
        {
            // In case if rowIndex == 0 the top-left cell of the table is active. This cell is configured to either display "topLeftText"
            // or an empty string.
            if (rowIndex == 0)
                return fillTag(topRowStart, topRowEnd, topLeftText);

            long myTime = 0;
            long myPrevTime = 0;
            // Past the end of times, both values stay 0 and the row style is decided against 0.
            if (rowIndex - 1 < times.length)
            {
                myTime = times[rowIndex - 1];
                // The first row gets 0 as its previous time. For a positive time0, a first row at
                // or after time0 is therefore styled as first after time0.
                myPrevTime = (rowIndex > 1) ? times[rowIndex - 2] : 0;
            }
            // If the table is configured to display locations in rows, then obtain the column corresponding to the current row.
            if (HEADING_LOCATION.equals(row))
            {
                // Each row branch builds its header from the arrays of its layout. getRowCount
                // must use the same layout order so that indices stay in range.
                return getRowNameForHeadingLocation(rowIndex);
            }
            else if (HEADING_LOCATION.equals(column))
            {
                return getRowNameForHeadingLocationColumn(rowIndex, myTime, myPrevTime);
            }
            else if (HEADING_DATE.equals(row))
            {
                return getRowNameForHeadingDate(rowIndex, myTime, myPrevTime);
            }
            else if (HEADING_PARAMETER.equals(row))
            {
                return getRowNameForHeadingParameter(rowIndex);
            }
            else if (HEADING_CHOICE.equals(row))
            {
                return getRowNameForHeadingChoice(rowIndex);
            }
            else if (HEADING_ALLSERIES.equals(row))
            {
                return getRowNameForHeadingAllSeries(rowIndex);
            }
            else
            {
                return getRowNameForHeadingDefault(rowIndex, myTime, myPrevTime);
            }


        }

        private String getRowNameForHeadingDefault(int rowIndex, long myTime, long myPrevTime)
        {
            Object[] rowData;
            if (HEADING_PARAMETERS.equals(column) )
                
                rowData = new Object[]{new Date(times[rowIndex - 1])};
            
            else if (HEADING_ALLSERIES.equals(column) )
                
                rowData = new Object[]{new Date(times[rowIndex - 1])};
            
            else
                rowData = new Object[]{new Date((wholeDays[0] + offSetTimes[rowIndex - 1]))};

            // Retrieve the style to use if the rows represent different 'time' parts.
            String dataStyle = getCellStyleRelativeToTime0(time0, myTime, myPrevTime);
            return fillTag(leftColumnStart, leftColumnEnd, tableStyle, leftFormat, dataStyle, null, rowData);

        }

        private String getRowNameForHeadingAllSeries(int rowIndex)
        {
            String rowString;
            Object[] rowData;
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(rowIndex - 1);
            TimeSeriesHeader header = timeSeriesArray.getHeader();
            // This uses the same argument positions as location headers, so one leftFormat can
            // serve both layouts.
            rowData = new Object[]{0.0, header.getLocationName(), header.getParameterName(), header.getUnit()};
            rowString = fillTag(columnStart, columnEnd, leftFormat, rowData);
            return rowString;
        }

        private String getRowNameForHeadingChoice(int rowIndex)
        {
            String rowString;
            Object[] rowData;
            // Row n is formatted with the double n - 1, so the first choice limit (0) labels row
            // 1. For example, "{0,choice,0#Obs|1#Fcst}" gives "Fcst" for row 2.
            rowData = new Object[]{(double) (rowIndex - 1)};
            rowString = fillTag(columnStart, columnEnd, leftFormat, rowData);
            return rowString;
        }

        private String getRowNameForHeadingParameter(int rowIndex)
        {
            Object[] rowData;
            Parameter[] parameters = getParameters();
            if (parameters.length == 0)
                return "unknown";
            Parameter parameter = parameters[rowIndex - 1];
            TimeSeriesArray timeSeriesArray = getTimeSeriesArray(parameter, null, -1);
            if (timeSeriesArray == null)
            {
                rowData = new Object[]{parameter, "unknown"};
            }
            else
            {
                String parameterUnit = ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getUnit();
                rowData = new Object[]{parameter, parameterUnit};
            }
            return fillTag(columnStart, columnEnd, leftFormat, rowData);
        }

        private String getRowNameForHeadingDate(int rowIndex, long myTime, long myPrevTime)
        {
            Object[] rowData;
            rowData = new Object[]{new Date(wholeDays[rowIndex - 1])};
            String dataStyle = getCellStyleRelativeToTime0(time0, myTime, myPrevTime);
            return fillTag(columnStart, columnEnd, tableStyle, leftFormat, dataStyle, null, rowData);
        }

        private String getRowNameForHeadingLocationColumn(int rowIndex, long myTime, long myPrevTime)
        {
            Object[] rowData;
            rowData = new Object[]{new Date(times[rowIndex - 1])};
            String dataStyle = getCellStyleRelativeToTime0(time0, myTime, myPrevTime);
            return fillTag(columnStart, columnEnd, tableStyle, leftFormat, dataStyle, null, rowData);
        }

        private String getRowNameForHeadingLocation(int rowIndex)
        {
            Object[] rowData;
            Location[] locations = getLocations();
            if (locations.length == 0)
                return "unknown";
            Location location = locations[rowIndex - 1];
            TimeSeriesArray timeSeriesArray = getTimeSeriesArray(null, location, -1);
            if (timeSeriesArray == null)
            {
                rowData = new Object[]{0.0, location.getName(), "unknown", "unknown"};
            }
            else
            {
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                // Retrieve parameter name and the unit associated with the parameter.
                String parameterName = header.getParameter().getName();
                String parameterUnit = header.getUnit();
                rowData = new Object[]{0.0, location.getName(), parameterName, parameterUnit};
            }

            return fillTag(columnStart, columnEnd, leftFormat, rowData);
        }

        private String getSeriesColumnName(TimeSeriesHeader header, int columnIndex)
        {
            String[] customColumnData = getCustomColumnHeaders(topFormat, timeSeriesArrays.size(), tableFormatId);
            String colData = "";

            if (customColumnData != null)
            {
                // Custom series headers are inserted as raw text without message formatting.
                colData = customColumnData[columnIndex - 1];
            }
            else
            {
                colData = header.getLocationName() + "<br>" + header.getParameterName() + "<br>" + header.getUnit();
            }

            return fillTag(topRowStart, topRowEnd, colData);
        }

        private String getCellStyleRelativeToTime0(long time0, long myTime, long myPrevTime)
        {
            // A time equal to time0 counts as after time0. For example, with time0 at 12:00 and
            // rows at 11, 12 and 13, the styles are before, first after and after.
            if (myTime < time0)
                return cellStyleBeforeT0;
            else if (myPrevTime < time0)
                return cellStyleFirstAfterT0;
            return cellStyleAfterT0;
        }

        /**
         * Find time series array
         */
        private TimeSeriesArray getTimeSeriesArray(Parameter parameter, Location location, int seriesChoiceIndex)
        {
            // For series without a FewsTimeSeriesHeader, no filtering is possible and the first
            // series is always returned.
            if (!(timeSeriesArrays.getHeaderClass().equals(FewsTimeSeriesHeader.class)))
            {
                return timeSeriesArrays.get(0);
            }
            int size = timeSeriesArrays.size();
            for (int i = 0; i < size; i++)
            {
                TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                // && binds tighter than ||, so a series is skipped when either a given parameter
                // or a given location does not match. The first matching series wins.
                if (parameter != null && !header.parameterEquals(parameter) || location != null && !header.locationEquals(location))
                    continue;

                if (seriesChoiceIndex > -1 && choiceIndices != null)
                {
                    Integer choiceIndex = choiceIndices.get(header);
                    if (choiceIndex == null || choiceIndex != seriesChoiceIndex)
                        continue;
                }
                return timeSeriesArray;
            }
            return null;
        }

        private Location[] getLocations()
        {
            if (!(timeSeriesArrays.getHeaderClass().equals(FewsTimeSeriesHeader.class)))
            {
                return Location.clasz.emptyArray();
            }
            // LinkedHashSet removes duplicates while keeping first-seen order. Column and row
            // indices refer to this order, so it must stay the same between calls.
            LinkedHashSet<Location> locations = new LinkedHashSet<Location>();
            for (int i = 0, n = timeSeriesArrays.size(); i < n; i++)
            {
                locations.add(((FewsTimeSeriesHeader) timeSeriesArrays.get(i).getHeader()).getLocation());
            }
            return locations.toArray(new Location[locations.size()]);
        }

        private Parameter[] getParameters()
        {
            if (!(timeSeriesArrays.getHeaderClass().equals(FewsTimeSeriesHeader.class)))
            {
                return Parameter.clasz.emptyArray();
            }
            LinkedHashSet<Parameter> parameters = new LinkedHashSet<Parameter>();
            for (int i = 0, n = timeSeriesArrays.size(); i < n; i++)
            {
                parameters.add(((FewsTimeSeriesHeader) timeSeriesArrays.get(i).getHeader()).getParameter());
            }
            return parameters.toArray(new Parameter[parameters.size()]);
        }

        private boolean isMaxValueColumn(int rowIndex, int columnIndex)
        {
            // Retrieve the value at the specified cell and check if the corresponding value is the maximum value within the column.
            float comparativeValue = getValueAt(rowIndex, columnIndex);
            int n = getRowCount();
            // Each call scans the whole column, and getRowCount and getValueAt rebuild the
            // location or parameter lists each time. Cost therefore grows with the square of the
            // row count per column.
            for (int i = 0; i < n; ++i)
            {
                // Return false whenever a higher value is found in the current column.
                if (comparativeValue < getValueAt(i, columnIndex))
                    return false;
            }
            // Return true whenever no higher value is found within the current column.
            return true;
        }

        private boolean isMaxValueRow(int rowIndex, int columnIndex)
        {
            //Retrieve the value at the specified cell and check if the corresponding value is the maximum value within the row.
            float comparativeValue = getValueAt(rowIndex, columnIndex);
            int n = getColumnCount();
            for (int i = 0; i < n; ++i)
            {
                // Return false whenever a higher value is found in the current row.
                if (comparativeValue < getValueAt(rowIndex, i))
                    return false;
            }
            // Return true whenever no higher value is found within the current row.
            return true;
        }

        /**
         * This method will format fill a <td></td> tag with a proper css class, a message pattern and its corresponding arguments.
         */
        private String fillTag(String tagDescriptionStart, String tagDescriptionEnd, String dataStyle, MessageFormat styleFormat, String style, MessageFormat printFormat, Object argument)
        {
            StringBuilder tag = new StringBuilder(64);
            tag.append(tagDescriptionStart);
            if (scrollableTable)
                tag.append(getColumnWidthString()).append(' ');

            // Append the css class.
            tag.append("class=\"");
            // dataStyle and style are joined without a separator. For example, a tableStyle of
            // "report" with "_data" gives the class "report_data". The leading space of a
            // dayOfWeek class makes it a second class.
            tag.append(dataStyle);
            tag.append(style);
            tag.append('"');

            // Add the formatted content
            tag.append(">");
            // A per-series print format takes precedence over the table cell format.
            if (printFormat != null)
                tag.append(printFormat.format(argument));
            else
                tag.append(styleFormat.format(argument));


            // Add the closing tag
            tag.append(tagDescriptionEnd);

            return tag.toString();
        }

        private String fillTag(String tagDescriptionStart, String tagDescriptionEnd, String dataStyle, String style, String label)
        {
            StringBuilder tag = new StringBuilder(64);
            tag.append(tagDescriptionStart);
            if (scrollableTable)
                tag.append(getColumnWidthString()).append(' ');

            // Add style
            tag.append("class=\"");
            tag.append(dataStyle);
            tag.append(style);
            tag.append('"');

            // Add the label
            tag.append(">");
            tag.append(label);

            // Add the closing tag
            tag.append(tagDescriptionEnd);

            return tag.toString();
        }

        /**
         * This method will obtain and fill the table entry description arguments.
         */
        private String fillTag(String tagDescriptionStart, String tagDescriptionEnd, MessageFormat tagFormat, Object colData)
        {
            return fillTags(tagDescriptionStart, tagDescriptionEnd, tagFormat, colData, model);
        }

        /**
         * Fill in a default tag with a plain label (column or row name)
         * @param tagDescriptionStart The start of the tag description.
         * @param tagDescriptionEnd The end of the tag description.
         * @param defaultLabel The label to put inside the tag.
         * @return the filled tag.
         */
        private String fillTag(String tagDescriptionStart, String tagDescriptionEnd, String defaultLabel)
        {
            StringBuilder defaultTag = new StringBuilder(64);
            defaultTag.append(tagDescriptionStart);
            if (scrollableTable)
                defaultTag.append(getColumnWidthString()).append(' ');


            defaultTag.append(">");
            defaultTag.append(defaultLabel);
            defaultTag.append(tagDescriptionEnd);
            return defaultTag.toString();
        }

        /**
         * @return the width attribute giving each column an equal percentage of the table width
         */

        public String getColumnWidthString()
        {
            // Every branch of getColumnCount adds one for the header, so the divisor is at least
            // 1. For example, 4 columns give "width=25.0%" and 3 give "width=33.333332%".
            float width = 100;
            width = width / getColumnCount();
            // note that this width is a decimal value.
            return widthStart + width + percentageSign;
        }
    }

    private ValueAttributeMap.Attributes determinValueAttributesThresholdsDisabled(float value, String currentMapId) throws WorkflowPluginException
    {
        ValueAttributeMap.Attributes attributes;
        ValueAttributeMap valueAttributeMap;
        attributes = null;
        if (currentMapId != null)
        {
            valueAttributeMap = valueAttributeMaps.getValueAttributeMap(currentMapId);
            // A map id configured for a series but missing from valueAttributeMaps is a
            // configuration error.
            if (valueAttributeMap == null)
                throw new WorkflowPluginException("Invalid configuration: valueAttributeMap with id '" + currentMapId + "' configured in reports configuration file is not defined in valueAttributeMaps configuration file.");
            attributes = valueAttributeMap.getAttributes(value);
        }
        return attributes;
    }

    private ValueAttributeMap.Attributes determineValueAttributesThresholdsEnabled(StringBuilder relThresString, long time, TimeSeriesArray thresholdTimeSeriesArray,
                                                                 String currentMapId) throws WorkflowPluginException
    {
        ValueAttributeMap valueAttributeMap;
        ValueAttributeMap.Attributes attributes;
        // With useThresholds true, a threshold series is required, and its severity, not the data
        // value, picks the attributes.
        if (thresholdTimeSeriesArray == null)
            throw new WorkflowPluginException("Invalid configuration: useThresholds flag is set to true for timeSeries in reports configuration file, but no thresholdValueSets are defined for that timeSeries in thresholdValueSets configuration file.");
        // The useThresholds attribute is true hence the table cell part represents a threshold severity

        if (currentMapId != null)
        {
            valueAttributeMap = valueAttributeMaps.getValueAttributeMap(currentMapId);
            if (valueAttributeMap == null)
                throw new WorkflowPluginException("Invalid configuration: valueAttributeMap with id '" + currentMapId + "' configured in reports configuration file is not defined in valueAttributeMaps configuration file.");
        }
        else
        {
            // Without a map id, severity is mapped through the threshold warning levels
            // themselves.
            valueAttributeMap = thresholdWarningLevels.getAsValueAttributeMap();
        }

        int index = thresholdTimeSeriesArray.indexOfTime(time);
        attributes = null;
        if (index != -1)
        {
            float thresholdSeverity = thresholdTimeSeriesArray.getValue(index);
            attributes = valueAttributeMap.getAttributes(thresholdSeverity);
            if (attributes != null)
            {
                relThresString.append("_thresholds_");
                // The class suffix is the attribute value truncated to int. For example, a value
                // of 3 gives "_thresholds_3".
                relThresString.append(String.valueOf((int) attributes.getValue()));
            }
        }
        return attributes;
    }

    private ValueAttributeMap.Attributes determineValueAttributesNoThresholdFlag(StringBuilder relThresString, long time, float value, TimeSeriesArray thresholdTimeSeriesArray, String currentMapId)
    {
        ValueAttributeMap.Attributes attributes;
        attributes = null;
        if (currentMapId != null)
        {
            ValueAttributeMap valueAttributeMap = valueAttributeMaps.getValueAttributeMap(currentMapId);
            // An unknown map id is ignored here without error, unlike the other two paths. With a
            // threshold series, severity is mapped instead of the value.
            if (thresholdTimeSeriesArray == null)
            {
                //If a valueattributeMap is referenced then display with mapping rules.
                if (valueAttributeMap != null)
                {
                    attributes = valueAttributeMap.getAttributes(value);
                }
            }
            else
            {
                int index = thresholdTimeSeriesArray.indexOfTime(time);
                if (index != -1)
                {
                    float thresholdSeverity = thresholdTimeSeriesArray.getValue(index);

                    //If a valueattributeMap is referenced then display with mapping rules.
                    if (valueAttributeMap != null)
                    {
                        attributes = valueAttributeMap.getAttributes(thresholdSeverity);
                        if (attributes != null)
                        {
                            relThresString.append("_thresholds_");
                            relThresString.append(String.valueOf((int) attributes.getValue()));
                        }
                    }
                }
            }
        }
        return attributes;
    }

    private String determineBackgroundColorCss(long time)
    {
        Color dayOfWeekColor = tableBackgroundColors.getColor(time);
        String dayOfWeekCssClass = "";
        if (dayOfWeekColor != null)
        {
            usedReportColors.add(dayOfWeekColor);
            // The class name embeds Color.toString(). The colour is recorded so that the style
            // sheets built from usedReportColors define this class. Colours from earlier tables
            // made on this instance stay in the set.
            dayOfWeekCssClass = " dayOfWeekColor_" + dayOfWeekColor.toString();
        }
        return dayOfWeekCssClass;
    }

    private static boolean getApplicationOfMaximumStyle(TimeSeriesArrays timeSeriesArrays, long time, Map<TimeSeriesHeader, Boolean> applyMaximumStyles)
    {
        // The last series with a non-missing value at the given time decides; true if there is none.
        boolean applyMaxStyle = true;
        int size = timeSeriesArrays.size();
        for (int i = 0; i < size; i++)
        {
            TimeSeriesArray tsArray = timeSeriesArrays.get(i);
            int index = tsArray.indexOfTime(time);
            if (index == -1)
                continue;
            float localValue = tsArray.getValue(index);
            if (Float.isNaN(localValue))
                continue;
            applyMaxStyle = applyMaximumStyles.get(tsArray.getHeader());
        }

        return applyMaxStyle;
    }

    private MessageFormat getPrintFormat(Object value, Map<TimeSeriesHeader, String> cellFormats)
    {
        if (!(value instanceof TimeSeriesHeader))
            return null;
        int size = cellFormats.size();
        for (int i = 0; i < size; i++)
        {

            // The value passed in is the series header. A null or non-header value yields null,
            // which means the table-wide cellFormat is used. The pattern is compiled per cell with
            // locale only, without the defaultTimeZone replacement done in getMessageFormat.
            if ((cellFormats.get(value) != null) && cellFormats.get(value).startsWith("{"))
            {
                return new MessageFormat(cellFormats.get(value), locale);
            }
        }
        return null;
    }

    /**
     * fillTimes fills these in the TableModel constructor. They belong to the outer instance and
     * describe the most recently built model.
     */
    private long[] wholeDays = null;
    private long[] offSetTimes = null;

    /**
     * Constructor for an object of class the ReportHtmlTable
     */
    public ReportHtmlTable(ValueAttributeMaps valueAttributeMaps, ThresholdGroups thresholdGroups, ThresholdWarningLevels thresholdWarningLevels, TimeSeriesView timeSeriesView, Locale locale, TimeZone defaultTimeZone)
    {
        this.valueAttributeMaps = valueAttributeMaps;
        this.thresholdGroups = thresholdGroups;
        this.thresholdWarningLevels = thresholdWarningLevels;
        this.timeSeriesView = timeSeriesView;
        this.defaultTimeZone = defaultTimeZone;

        this.locale = locale;
    }

    /**
     * createFromCastor generates an htmlTable and returns a String with the table representation of the
     * passed castor settings. The string can then be directly saved to a .htm output file.
     * @return String
     */
    public String createFromCastor(ReportTableInstanceComplexType reportTableInstanceComplexType, ReportHtmlTableFormatComplexType htmlTableFormatComplexType,
                                   ReportSettings reportSettings, VariableComplexType[] variables, VariableComplexType[] otherVariables, ConfigFile file) throws Exception
    {

        // The background colours must be set before any cell is formatted, because
        // determineBackgroundColorCss reads them for every data cell.
        tableBackgroundColors = TableBackgroundColors.createFromCastor(htmlTableFormatComplexType.getTableBackgroundColors(), file);

        SeasonConditionComplexType season = null;

        if (htmlTableFormatComplexType.getReportHtmlTableFormatComplexTypeChoice() != null)
            season = htmlTableFormatComplexType.getReportHtmlTableFormatComplexTypeChoice().getSeason();

        TimeSeriesArrays timeSeriesArrays = null;
        try
        {
            // Only the first item decides the header class of the combined container. All later
            // items are added to that container.
            String toDisplayTimeSeriesrId = reportTableInstanceComplexType.getReportTableInstanceComplexTypeChoice(0).getReportTableInstanceComplexTypeChoiceItem().getTimeSeries().getContent();
            TimeSeriesArrays arrayTmp;

            if (season != null)
                arrayTmp = reportSettings.getTimeSeriesArrays(season, toDisplayTimeSeriesrId);
            else
                arrayTmp = reportSettings.getTimeSeriesArraysSkipSeason(toDisplayTimeSeriesrId);

            // An empty container is created here. The first item's series are added again in the
            // loop below, like those of every other item.
            timeSeriesArrays = new TimeSeriesArrays(arrayTmp.getHeaderClass(), 2048);

        }
        catch (Exception e)
        {
            // Ignored, e.g. when the first element of the reportTableInstance is not a time series.
            // An unsupported element results in an exception later on.
        }

        Map<TimeSeriesHeader, String> mapIds = new HashMap<TimeSeriesHeader, String>();
        Map<TimeSeriesHeader, Boolean> useThresholdsFlags = new HashMap<TimeSeriesHeader, Boolean>();
        Map<TimeSeriesHeader, Integer> choiceIndices = new HashMap<TimeSeriesHeader, Integer>();
        Map<TimeSeriesHeader, Float> globalDatumOffsets = new HashMap<TimeSeriesHeader, Float>();
        Map<TimeSeriesHeader, TimeSeriesArray> thresholdsArrays = new HashMap<TimeSeriesHeader, TimeSeriesArray>();
        Map<TimeSeriesHeader, String> cellFormats = new HashMap<TimeSeriesHeader, String>();
        Map<TimeSeriesHeader, Boolean> applyMaxValueStyles = new HashMap<TimeSeriesHeader, Boolean>();

        // Process all basic ids related to the current table.
        for (int i = 0; i < reportTableInstanceComplexType.getReportTableInstanceComplexTypeChoiceCount(); ++i)
        {
            ReportTableInstanceComplexTypeChoiceItem item = reportTableInstanceComplexType.getReportTableInstanceComplexTypeChoice(i).getReportTableInstanceComplexTypeChoiceItem();
            if (item.getTimeSeries() != null)
            {
                String toDisplayTimeSeriesrId = item.getTimeSeries().getContent();
                String mapId = item.getTimeSeries().getMapId();
                Boolean useThresholds = null;
                if (item.getTimeSeries().hasUseThresholds())
                    useThresholds = item.getTimeSeries().getUseThresholds();
                String cellFormat = item.getTimeSeries().getCellFormat();
                boolean applyMaxValueStyle = true;
                if (item.getTimeSeries().hasApplyMaxValueStyle())
                    applyMaxValueStyle = item.getTimeSeries().getApplyMaxValueStyle();
                boolean hasChoiceIndex = item.getTimeSeries().hasChoiceIndex();
                // The choice index is read unconditionally but used only when hasChoiceIndex is
                // true.
                int choiceIndex = item.getTimeSeries().getChoiceIndex();
                // Determine whether the current time series is defined in local datum.
                // If it is so, then the current value of the gloalDatumOffset variable is set to 0.
                boolean inLocalDatum = ReportUtils.isInLocalDatum(toDisplayTimeSeriesrId, variables, otherVariables);

                ThresholdGroupList groups = ReportUtils.determineSelectedThresholdGroups(item.getTimeSeries().getThresholdGroupId(), thresholdGroups);
                TimeSeriesArrays tmpTimeSeriesArrays;
                if (season != null)
                    tmpTimeSeriesArrays = reportSettings.getTimeSeriesArrays(season, toDisplayTimeSeriesrId);
                else
                    tmpTimeSeriesArrays = reportSettings.getTimeSeriesArraysSkipSeason(toDisplayTimeSeriesrId);

                //add thresholds and mapid to new maps
                for (int ii = 0, nn = tmpTimeSeriesArrays.size(); ii < nn; ++ii)
                {
                    TimeSeriesArray timeseries = tmpTimeSeriesArrays.get(ii);
                    if (mapId != null)
                        mapIds.put(timeseries.getHeader(), mapId);
                    if (useThresholds != null)
                        useThresholdsFlags.put(timeseries.getHeader(), useThresholds);

                    // Create and add threshold time series array for the current time series. If no threshold value set exists for the current time series
                    // then no threshold time series array is created
                    TimeSeriesArray thresholdArray = createThresholdTimeSeriesArray(timeseries, groups);
                    if (thresholdArray != null)
                        thresholdsArrays.put(timeseries.getHeader(), thresholdArray);

                    // If the current time series is defined with choiceIndex
                    if (hasChoiceIndex)
                    {
                        choiceIndices.put(timeseries.getHeader(), new Integer(choiceIndex));
                    }
                }

                //add global datum offset and cellformats to new maps
                for (int timeseriesIndex = 0, m = tmpTimeSeriesArrays.size(); timeseriesIndex < m; ++timeseriesIndex)
                {

                    float globalDatumOffset = 0;
                    // In local datum the stored offset is 0, so the later addition leaves the
                    // value unchanged.
                    TimeSeriesHeader fewsHeader = tmpTimeSeriesArrays.get(timeseriesIndex).getHeader();


                    if (!inLocalDatum)
                    {
                        globalDatumOffset = ReportUtils.getGeoPointHeight(fewsHeader);
                    }

                    globalDatumOffsets.put(fewsHeader, new Float(globalDatumOffset));

                    if (cellFormat != null)
                        cellFormats.put(tmpTimeSeriesArrays.get(timeseriesIndex).getHeader(), cellFormat);

                    // The warning is logged once per series of the item, not once per item.
                    if (reportTableInstanceComplexType.getReportTableInstanceComplexTypeChoice(i).getReportTableInstanceComplexTypeChoiceItem().getTimeSeries().hasColWidth())
                        log.warn("colwidth is not implemented for htmlTable reports.");

                    // Record per time series whether maximum styling applies.
                    applyMaxValueStyles.put(tmpTimeSeriesArrays.get(timeseriesIndex).getHeader(), applyMaxValueStyle);

                }
                timeSeriesArrays.addAll(tmpTimeSeriesArrays);
            }
            else if (item.getTable() != null)
            // Castor definition also supports Table as part to display in reportInstance, but it is not supported in this htmlTable implementation.
            {
                throw new WorkflowPluginException("Tables within ReportTables not supported");
            }
            else if (item.getTableRow() != null)
            // Castor definition also supports TableRow as part to display in reportInstance, but it is not supported in this htmlTable implementation.
            {
                throw new WorkflowPluginException("TableRows within ReportTables not supported");
            }

        }

        if(htmlTableFormatComplexType.getTrimViewPeriodToLastNonMissingAfterTime0())
        {
            // The trimming is done before the model is built, so the table times reflect the
            // trimmed series.
            ReportTimeSeriesUtils.trimToLastNonMissingAfterTime(reportSettings.getTime0(), timeSeriesArrays);
        }

        //Create the table model
        model = new TableModel
            (timeSeriesArrays,
                reportSettings.getTime0(),
                htmlTableFormatComplexType,
                season != null,
                choiceIndices,
                thresholdsArrays,
                mapIds,
                useThresholdsFlags,
                cellFormats,
                globalDatumOffsets,
                applyMaxValueStyles,
                file
        );

        // The tableType is the column and row names joined by "_", for example "date_time".
        // getFormatedValueAt reads it, so it must be set before any rows are generated.
        tableType = model.column + "_" + model.row;

        // Keep the header and the table rows separately available.
        strHeaderBuffer = new StringBuffer(1024);
        strHeaderBuffer.append(ReportHtmlTableUtils.generateTableHeaderBuffer(this.model));
        strTableBuffer = new StringBuffer(1024);
        // Rows must be generated before the style sheets below, because formatting the cells is
        // what fills usedReportColors.
        strTableBuffer.append(ReportHtmlTableUtils.generateTableRowsBuffer(this.model));
        // Generate style sheets for dayOfWeekColors (background colors of whole days)
        StringBuffer styleSheets = ReportHtmlTableUtils.generateTableColorStyleSheets(this.usedReportColors);
        // Add style sheets to the current table buffer.
        strTableBuffer.append(styleSheets);

        // Create table and add style sheets.
        StringBuffer tableBuffer = ReportHtmlTableUtils.generateTableStringBuffer(this.model, this.tableStyle, this.scrollableTable);
        tableBuffer.append(styleSheets);
        // Return the string representation of the table model.
        return tableBuffer.toString();
    }

    /**
     * @return the generated table without header.
     */
    public String getTableWithoutHeaderContent()
    {
        // This is null until createFromCastor has run.
        return strTableBuffer.toString();
    }

    /**
     * @return string description of the table header.
     */
    public String getHeaderContent()
    {
        // This is null until createFromCastor has run.
        return strHeaderBuffer.toString();
    }

    private void fillTimes(long[] allTimes, Period period, boolean descending)
    {
        // No times gives empty day and offset arrays. Row and column counts then reduce to the
        // single header line.
        if (allTimes.length == 0)
        {
            wholeDays = Clasz.longs.emptyArray();
            offSetTimes = Clasz.longs.emptyArray();
            return;
        }

        Map<Long, Long> uniqueOffSetTimes = new TreeMap<Long, Long>();

        //Determine wholeDays
        if (period == null)
            period = createPeriod(allTimes, descending);

        // Both ends of the period are floored to the start of their local day in defaultTimeZone,
        // so every column or row of a date table covers one whole local day. Hour offsets in
        // offSetTimes are added to these day starts in getTime.
        long wholeDays0 = DateUtils.floorTime(period.getStartTime(), (-defaultTimeZone.getOffset(period.getStartTime())), 86400000L); //align with local days
        long wholeDays1 = DateUtils.floorTime(period.getEndTime(), (-defaultTimeZone.getOffset(period.getEndTime())), 86400000L); //align with local days
        // The count includes both end days. For example, a period from 10:00 on day D to 08:00 on
        // day D+2 gives (2 * 86400000) / 86400000 + 1 = 3 whole days.
        int nrWholeDays = (int) ((wholeDays1 - wholeDays0) / 86400000L) + 1; //number of wholeDays in timeSeriesSet

        wholeDays = new long[nrWholeDays];

        for (int i = 0; i < nrWholeDays; ++i)
        {
            long wholeDay = wholeDays0 + i * 86400000L;
            wholeDays[i] = wholeDay;
        }

        //Determine offSetTimes
        for (int i = 0; i < allTimes.length; ++i)
        {
            long timeAsLong = allTimes[i];
            long localOffSetTime = 0;
            long offSetTimeInDay = 0;
            // The zone offset is subtracted from the time and the remainder is taken modulo one
            // day. With offset 0, a time one hour past a UTC midnight gives 3600000. With an
            // offset of 3600000 the same time gives 0. Java's % keeps the sign, so times before
            // 1970 give negative offsets.
            localOffSetTime = timeAsLong - defaultTimeZone.getOffset(timeAsLong);
            offSetTimeInDay = localOffSetTime % 86400000L;

            Long offSetTime = new Long(offSetTimeInDay);
            // The TreeMap removes duplicate offsets and keeps them ascending. offSetTimes is
            // therefore always in ascending order, even when the table times are descending.
            uniqueOffSetTimes.put(offSetTime, offSetTime);
        }

        offSetTimes = new long[uniqueOffSetTimes.values().size()];

        int j = 0;
        for (Long offSetTime : uniqueOffSetTimes.values())
        {
            offSetTimes[j++] = offSetTime;
        }
    }

    /**
     * Build a timeSeriesArray containing the threshold levels for an individual time series.
     */
    private TimeSeriesArray createThresholdTimeSeriesArray(TimeSeriesArray timeseries, ThresholdGroupList selectedGroups) throws WorkflowPluginException
    {
        FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) timeseries.getHeader();
        // Check whether a thresholdValueSet object is set. If not then return null. Else create a time series array for storing the threshold severity levels.
        ThresholdValueSet thresholdValueSet = timeSeriesHeader.getThresholdValueSet();
        // Series without a threshold value set get no threshold series. getFormatedValueAt then
        // sees a null threshold array.
        if (thresholdValueSet == null)
            return null;
        // Create threshold time series set
        TimeSeriesSet eventSet = new TimeSeriesSet("ThresholdEventIds",
                                                   timeSeriesHeader.getModuleInstanceDescriptor(),
                                                   TimeSeriesValueType.SCALAR,
                                                   Parameter.createForUnitTest("ThresholdCrossings"),
                                                   timeSeriesHeader.getQualifierSet(),
                                                   timeSeriesHeader.getLocation(), // Location
                                                   TimeSeriesType.EXTERNAL_HISTORICAL,
                                                   timeseries.getTimeStep(),
                                                   timeSeriesHeader.getTimeSeriesSet().getAggregationPeriod(),
                                                   timeSeriesHeader.getTimeSeriesSet().getCycle(),
                                                   timeSeriesHeader.getTimeSeriesSet().getRelativeViewPeriod(),
                                                   TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS,
                                                   timeSeriesView.getRegionConfig().getTimeSeriesSetBuilderFactory().create());

        FewsTimeSeriesHeader timeSeriesHeader2 = null;
        try
        {
            timeSeriesHeader2 = timeSeriesView.createTimeSeriesHeader(eventSet, timeSeriesHeader.getLocation());
        }
        catch (Exception e)
        {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
        // This series is sized like the source and filled in the same order, so index i in
        // generateWarnings refers to the same time in both series.
        TimeSeriesArray thresholdSeries = new TimeSeriesArray(timeSeriesHeader2, timeseries.getTimeStep(), timeseries.size());

        generateWarnings(selectedGroups, thresholdValueSet, timeseries, thresholdSeries);

        return thresholdSeries;
    }

    private static void generateWarnings(ThresholdGroupList groups, ThresholdValueSet thresholdValueSet, TimeSeriesArray timeSeriesArray, TimeSeriesArray thresholdSeries)
    {
        FewsTimeSeriesHeader qualifiedHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
        long duration = qualifiedHeader.getAggregationMillis();
        int n = timeSeriesArray.size();
        for (int i = 0; i < n; ++i)
        {
            long time = timeSeriesArray.getTime(i);
            // Add the time to the threshold series with the 'none' warning level
            thresholdSeries.putValue(time, ThresholdWarningLevel.NONE.getSeverity());
            float value = timeSeriesArray.getValue(i);
            if (Float.isNaN(value))
            {
                // A missing source value gives a missing severity, not the none level.
                thresholdSeries.setValue(i, Float.NaN);
                continue;
            }
            long thresholdTime = time;

            // The maximum warning level over all seasons is taken, using the series' aggregation
            // duration.
            ThresholdWarningLevel maxDangerLevel = ThresholdUtils.getMaxThresholdWarningLevelForAllSeasons(groups, false, qualifiedHeader, thresholdValueSet, duration, thresholdTime, value);
            thresholdSeries.setValue(i, maxDangerLevel.getSeverity());
        }
    }

    //getters
    boolean isTableScrollable()
    {
        return scrollableTable;
    }
    
    /**
     * Fills a tag: tagDescriptionStart, the optional column width, the content formatted with tagFormat and tagDescriptionEnd.
     * @param tagDescriptionStart
     * @param tagDescriptionEnd
     * @param tagFormat
     * @param colData
     * @return the formatted tag.
     */
    String fillTags(String tagDescriptionStart, String tagDescriptionEnd, MessageFormat tagFormat, Object colData, TableModel tableModel)
    {
        StringBuilder topTag = new StringBuilder(64);
        topTag.append(tagDescriptionStart);
        if (scrollableTable)
            topTag.append(tableModel.getColumnWidthString()).append(' ');

           // Add top format message
        topTag.append(">");
        topTag.append(tagFormat.format(colData));

        // Add the closing tag
        topTag.append(tagDescriptionEnd);
        return topTag.toString();
    }
    
    /**
     * Returns the custom column headers specified in the '#'-separated pattern of the format,
     * or null if there are none or their number differs from numberOfColumns.
     * @param topColumnsFormat
     * @param numberOfColumns
     */
    private static String[] getCustomColumnHeaders(MessageFormat topColumnsFormat, int numberOfColumns, String tableFormatId)
    {
        String customNames = topColumnsFormat.toPattern();
        //special case for pattern without number, meaning no headers from configuration
        if (customNames == null || customNames.isEmpty())
            return null;
        // The pattern is split on '#', one header per column. For example, "A#B#C" with 3
        // parameters gives three headers. Any other count logs a warning and returns null, so
        // default headers are used.
        String[] columnHeaders = TextUtils.split(customNames, '#');

        //check if number of columns is fixed
        if (columnHeaders != null && columnHeaders.length != numberOfColumns)
            log.warn("Number of custom column headers (" + columnHeaders.length + ") configured in topFormat element of htmlTableFormat with id '" + tableFormatId + "' not equal to number of columns (" + numberOfColumns + ") in the actual table. Default column headers will be used. Please change the configuration.");
        else
            return columnHeaders;
        return null;
    }
    
    private static Period createPeriod(long[] times, boolean descending)
    {
        // With descending times, the first element is the latest. The caller guarantees a
        // non-empty array.
        if (descending)
            return new Period(times[times.length - 1], times[0]);
        return new Period(times[0], times[times.length - 1]);
    }

    /**
     * This method searches the specified object for a season.</br>
     * There is no season available on {@code ReportTableInstanceComplexType} but only in {@code ReportHtmlTableFormatComplexType}.</br>
     * If the specified object is not a {@code ReportHtmlTableFormatComplexType} then null wil be returned
     * @param obj The {@code ReportHtmlTableFormatComplexType} to get season from.
     * @return season if found in the specified object or null.
     */
    public static SeasonConditionComplexType getSeasonCastor(Object obj)
    {
        if (obj == null)
            return null;
        if (obj instanceof ReportHtmlTableFormatComplexType)
        {
            ReportHtmlTableFormatComplexType reportHtmlTableFormatComplexType = (ReportHtmlTableFormatComplexType) obj;
            if (reportHtmlTableFormatComplexType.getReportHtmlTableFormatComplexTypeChoice() == null)
                return null;

            // The season comes only from the format's choice, which is null when neither a season
            // nor a relative whole period is configured.
            return reportHtmlTableFormatComplexType.getReportHtmlTableFormatComplexTypeChoice().getSeason();
        }
        return null;
    }

    /**
     * Retrieves all variables in the reportTable referring to timeSeries variables
     * @param reportTableInstanceComplexType tableInstance in which the variables are referred
     * @return the array of variables
     */
    public static String[] getVariableIds(ReportTableInstanceComplexType reportTableInstanceComplexType)
    {
        UniqueList<String> variables = Clasz.strings.newUniqueList(10);
        for (int i = 0; i < reportTableInstanceComplexType.getReportTableInstanceComplexTypeChoiceCount(); ++i)
        {
            ReportTableInstanceComplexTypeChoiceItem item = reportTableInstanceComplexType.
                getReportTableInstanceComplexTypeChoice(i).getReportTableInstanceComplexTypeChoiceItem();
            if (item.getTimeSeries() != null)
            {
                // Only time series items are collected; other item kinds are skipped.
                variables.intern(item.getTimeSeries().getContent());
            }
        }

        return Clasz.strings.newArrayFrom(variables);
    }
}
