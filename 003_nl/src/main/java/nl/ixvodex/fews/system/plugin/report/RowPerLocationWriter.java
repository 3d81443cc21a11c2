/*
 * Builds the body rows of a report table, either as comma-separated text or as HTML table rows,
 * depending on which constructor is used. writeRows chooses the locations and evaluation times.
 * For each time and location it stores both on the shared ReportSettings, then calls writeRow,
 * which resolves each column's function through one reused Template that reads that state.
 * Threshold-crossing columns are resolved first so that rows can be dropped early. The settings'
 * location, report time and data filter period are changed while rendering and reset afterwards,
 * so the settings object is shared mutable state for the whole call.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.util.Set;

import nl.ixvodex.fews.castor.ColorFunctionChoice;
import nl.ixvodex.fews.castor.FunctionColumnComplexType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.report.functions.ThresholdCrossingFunction;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RowPerLocationWriter {
    private static final Logger log = LogManager.getLogger();

    private final String tableStyle;
    private final String rowStart;
    private final String rowEnd;
    private final String columnEnd;
    private final String columnStartOpen;

    /**
     * Counts the rows appended by the most recent writeRows call; callers read it afterwards
     * through getNumberOfRowsWritten.
     */
    private int numberOfRowsWritten = 0;

    /**
     * Text mode: a null tableStyle sends writeRow down the plain branch, where every column but
     * the last ends with a comma and rows are separated by a newline.
     */
    public RowPerLocationWriter() {
        tableStyle = null;

        columnStartOpen = "";
        columnEnd = ",";

        rowStart = "";
        rowEnd = "\n";
    }

    /**
     * HTML mode: columnStartOpen is "<td" without the closing ">" so that composeColumnStart can
     * add class and style attributes before writeRow closes the tag.
     */
    public RowPerLocationWriter(final String tableStyle) {
        this.tableStyle = tableStyle;

        columnStartOpen = "<td";
        columnEnd = "</td>";

        rowStart = "<tr>";
        rowEnd = "</tr>\n";
    }

    public char getCsvSeparator() {
        return ',';
    }

    /**
     * Rows are joined with rowEnd placed before every row but the first, so the result has no
     * trailing terminator; two text rows give "a,b\nc,d".
     */
    public StringBuffer writeRows(
            final FunctionColumnComplexType[] columns,
            final Period[] dataFilterPeriods,
            final Set<String> excludeLocationIds,
            boolean showOnlyCrossings,
            final boolean showOnlyOneOfResults,
            final ReportSettings settings) throws WorkflowPluginException {

        //pre checks
        if (settings.getDataFilterPeriod() != null && dataFilterPeriods != null)
            throw new IllegalStateException("settings.getDataFilterPeriod() != null && dataFilterPeriods != null");
        // Keeping only rows with at least one result takes precedence over keeping only rows with
        // crossings.
        if (showOnlyOneOfResults) showOnlyCrossings = false;

        // One Template serves every cell; its output depends on the location and report time held
        // in settings, which is why these are set before each writeRow.
        Template template = new Template(
                "",
                null,
                IOUtils.LINE_SEPARATOR,
                settings,
                '%');
        // Uses the locations linked to the variables that the columns reference; if none resolve,
        // including when the lookup fails, all locations in settings are used.
        Location[] reportLocations = getReportLocations(settings, template, columns);
        if (reportLocations.length < 1)
            reportLocations = settings.getLocations();

        final StringBuffer rows = new StringBuffer();
        // Clears any leftover location before getEvaluationTimes fetches time series from the same
        // settings.
        settings.clearLocation();
        final String[] thresholdFunctions = getThresholdCrossingFunctions(columns);
        // Without any threshold-crossing column no row could ever show a crossing, so the filter
        // is dropped rather than suppressing every row.
        if (!ObjectArrayUtils.containsNonNull(thresholdFunctions))
            showOnlyCrossings = false;

        // Reset so the counter reflects only this call.
        numberOfRowsWritten = 0;
        // A single Long.MIN_VALUE entry means one time-independent pass over the locations.
        final long[] timeArray = getEvaluationTimes(columns, thresholdFunctions, settings);
        numberOfRowsWritten = 0;
        for (int t = 0; t < timeArray.length; t++) {
            final long time = timeArray[t];
            settings.setReportTime(time);

            for (int l = 0; l < reportLocations.length; l++) {
                final Location location = reportLocations[l];

                if (excludeLocationIds != null && excludeLocationIds.contains(location.getId()))
                    continue;
                settings.setLocation(location);
                StringBuffer row = writeRow(columns, thresholdFunctions, dataFilterPeriods, showOnlyCrossings, showOnlyOneOfResults, template);
                if (row == null)
                    continue;
                // The terminator of the previous row is written here, so the last row never gets
                // one.
                if (numberOfRowsWritten > 0)
                    rows.append(rowEnd);//not last one--> new row
                rows.append(row);
                numberOfRowsWritten++;
            }
        }
        // Restores settings to the neutral state, using the same Long.MIN_VALUE time-independent
        // value as getEvaluationTimes.
        settings.clearLocation();
        settings.setReportTime(Long.MIN_VALUE);
        return rows;
    }

    public int getNumberOfRowsWritten() {
        return numberOfRowsWritten;
    }

    private long[] getEvaluationTimes(
            final FunctionColumnComplexType[] columns,
            final String[] thresholdFunctions,
            final ReportSettings settings) throws WorkflowPluginException {
        final long[] timeArray = new long[1];//default = time independent
        timeArray[0] = Long.MIN_VALUE;//default = time independent
        // One pass per time step is needed only when some column uses an all-thresholds crossing
        // function.
        if (!isAllThresholdsFunction(thresholdFunctions))
            return timeArray;

        // Otherwise there is one pass for every time found across the time series of all variables
        // referenced by the columns and their color functions.
        return ReportTimeSeriesUtils.toAllTimesArray(settings.getTimeSeriesArrays(getFunctionVariableIds(columns)));

    }

    /**
     * Returns null when the row is filtered out by the crossing or one-of-results rules; otherwise
     * returns the row markup without a row terminator.
     */
    private StringBuffer writeRow(
            final FunctionColumnComplexType[] columns,
            final String[] thresholdFunctions,
            final Period[] dataFilterPeriods,
            final boolean showOnlyCrossings,
            final boolean showOnlyOneOfResults,
            final Template template) {

        // Periods are matched to columns by index, so the two arrays must have the same length.
        if (dataFilterPeriods != null && dataFilterPeriods.length != columns.length)
            throw new IllegalArgumentException("dataFilterPeriods.length != columns.length");

        //pre-calculate functions in case of threshold crossings required:
        boolean hasCrossings = false;
        String[] thresholdResults = new String[thresholdFunctions.length];
        // Threshold columns are evaluated before any output, so a row without crossings can be
        // rejected without building its cells.
        if (ObjectArrayUtils.containsNonNull(thresholdFunctions)) {
            for (int c = 0; c < thresholdFunctions.length; c++)
                if (thresholdFunctions[c] != null) {
                    Period period = dataFilterPeriods != null ? dataFilterPeriods[c] : null;
                    thresholdResults[c] = resolveFunction(thresholdFunctions[c], template, period);
                }

            // A crossing is any non-empty threshold result; because resolveFunction turns "N/A"
            // into "", an N/A result counts as no crossing.
            hasCrossings = checkResultForCrossings(thresholdResults);
            if (!hasCrossings && showOnlyCrossings)
                return null;//no row output
        }
        boolean atLeastOneOfResults = false;

        final StringBuffer row = new StringBuffer();
        row.append(rowStart);

        //for all values
        for (int columnNo = 0, length = columns.length; columnNo < length; columnNo++) {
            final FunctionColumnComplexType column = columns[columnNo];

            String value;
            // Reuses the precomputed result so that a threshold function is not evaluated twice.
            if (thresholdFunctions[columnNo] != null) {//use threshold calculation for this column
                value = thresholdResults[columnNo];
            } else {//normal result
                Period period = dataFilterPeriods != null ? dataFilterPeriods[columnNo] : null;
                value = resolveFunction(column.getFunction(), template, period);
            }

            // A non-empty value counts only if its column's function allows missing results; if
            // that check throws, it counts as allowed.
            if (showOnlyOneOfResults &&
                    value != null && !value.isEmpty()) {
                if (missingResultAllowed(column.getFunction(), template))//no error if unknown variable
                    atLeastOneOfResults = true;
            }

            if (tableStyle != null) {
                //evaluate html color
                String columnStart;
                final ColorFunctionChoice colors = column.getColorFunctionChoice();
                if (colors != null) {
                    // When both foreground and background color functions are set, the foreground
                    // one is used.
                    String colorAspect = colors.getForegroundColorFunction() != null ?
                            "color" : "background";
                    String colorSource = colors.getForegroundColorFunction() != null ?
                            colors.getForegroundColorFunction() : colors.getBackgroundColorFunction();
                    String evaluatedColor = resolveFunction(colorSource, template, dataFilterPeriods != null ? dataFilterPeriods[columnNo] : null);
                    columnStart = composeColumnStart(column.getFormat(), colorAspect, evaluatedColor);
                    if (colorSource.startsWith("THRESHOLDCROSSING") && evaluatedColor != null && !evaluatedColor.isEmpty())
                        hasCrossings = true;
                } else
                    columnStart = composeColumnStart(column.getFormat(), null, null);

                // For example, with no format and a background color of red, the cell becomes <td
                // style="background:red">value</td>.
                row.append(columnStart + ">").append(value).append(columnEnd);
            } else {
                // Width padding is applied only in text mode.
                if (columns[columnNo].hasWidth()) value=TextUtils.padLeft(value, columns[columnNo].getWidth());
                // The last column gets no trailing comma, so three values give "a,b,c".
                if (columnNo < columns.length - 1)
                    row.append(columnStartOpen).append(value).append(columnEnd);
                else row.append(columnStartOpen).append(value);
            }
        }
        if (showOnlyOneOfResults && !atLeastOneOfResults)
            return null;
        if (!hasCrossings && showOnlyCrossings)
            return null;

        return row;
    }

    /**
     * The class value is tableStyle directly followed by format, without quotes; tableStyle "tbl"
     * and format "Right" with color red give <td class=tblRight style="color:red".
     */
    private String composeColumnStart(final String format, final String colorProp, final String color) {
        final StringBuffer columnStart = new StringBuffer(columnStartOpen);
        if (format != null) {
            columnStart.append(" class=");
            columnStart.append(tableStyle);
            columnStart.append(format);
        }
        if (color != null && !color.isEmpty()) {
            columnStart.append(" style=\"");
            columnStart.append(colorProp + ":");
            columnStart.append(color + "\"");
        }
        return columnStart.toString();
    }

    /**
     * A column counts as a threshold crossing only if the text before its first '(' is exactly
     * THRESHOLDCROSSING; "THRESHOLDCROSSING(x)" matches, and a function without '(' never does.
     */
    private static String[] getThresholdCrossingFunctions(final FunctionColumnComplexType[] columns) {
        String THRESHOLDCROSSING = "THRESHOLDCROSSING";
        //a String array is returned having non null for all threshold crossing columns
        final String[] thresholdFunctions = new String[columns.length];
        for (int c = 0, length = columns.length; c < length; c++) {//find threshold functions
            String function = columns[c].getFunction();
            int parenthesisPos = function.indexOf('(');//not very reliable check but quicker
            if (parenthesisPos != -1 && function.substring(0, parenthesisPos).equals(THRESHOLDCROSSING))
                thresholdFunctions[c] = function;
        }
        return thresholdFunctions;
    }

    private static boolean checkResultForCrossings(final String[] thresholdResults) {
        for (int b = 0; b < thresholdResults.length; b++)
            if (thresholdResults[b] != null && !thresholdResults[b].isEmpty())
                return true;
        return false;
    }

    /**
     * Returns null after logging if parsing fails, so that function adds no variable id.
     */
    private static String getFunctionVariableId(final String function, final Template template) {
        try {
            final String varId = template.parseVariableId(function);
            return varId;
        } catch (Exception ex) {
            log.error("Exception while trying to parse configured text '%s %s", function, ex);
        }
        return null;
    }

    /**
     * Returns true when the check throws, so a parse problem never suppresses a row.
     */
    private static boolean missingResultAllowed(final String function, final Template template) {
        try {
            return template.missingResultAllowed(function);
        } catch (Exception e) {
            log.error("Exception while trying to parse configured text '%s' %s", function, e);
        }
        return true;//not able to test, so do not block output
    }

    /**
     * Sets the column's data filter period on the shared settings only for the duration of one
     * parse. It is cleared for every non-null period, including ANY_TIME, which the pre-check in
     * writeRows permits because settings must carry no period of their own when periods are
     * passed.
     */
    private static String resolveFunction(
            final String function,
            final Template template,
            final Period dataFilterPeriod) {
        final ReportSettings settings = (ReportSettings) template.getSettingsProvider();
        if (dataFilterPeriod != null && dataFilterPeriod != Period.ANY_TIME)
            settings.setDataFilterPeriod(dataFilterPeriod);
        String value;
        try {
            Object object = template.parseTag(function);
            value = object != null ? object.toString() : null;
            // "N/A", even with surrounding whitespace, becomes empty so that it counts as no
            // result in the crossing and one-of-results checks.
            if (value != null && value.trim().equals("N/A"))
                value = "";
        } catch (Exception e) {
            log.error("Exception while trying to parse configured text '%s Table id=....., column  ......'. Message was: %s", function, e);
            // When parsing fails, the raw function text is written into the cell.
            value = function;
        }
        if (dataFilterPeriod != null)
            settings.clearDataFilterPeriod();
        return value;
    }

    /**
     * Uses a fresh Template because only variable ids are parsed and no location or time is
     * needed.
     */
    public static String[] getFunctionVariableIds(final FunctionColumnComplexType[] columns) {
        return getFunctionVariableIds(new Template(), columns);
    }

    private static String[] getFunctionVariableIds(
            final Template template,
            final FunctionColumnComplexType[] columns) {

        // interning into the unique list keeps a variable referenced by several columns or color
        // functions only once.
        final UniqueList variableIdList = Clasz.strings.newUniqueList(columns.length);

        for (int i = 0, length = columns.length; i < length; i++) {
            String variableId = getFunctionVariableId(columns[i].getFunction(), template);
            if (variableId != null && !variableId.isEmpty())
                variableIdList.intern(variableId);
            if (columns[i].getColorFunctionChoice() != null) {
                String variableId2 = getFunctionVariableId(
                        columns[i].getColorFunctionChoice().getForegroundColorFunction() != null ?
                                columns[i].getColorFunctionChoice().getForegroundColorFunction() :
                                columns[i].getColorFunctionChoice().getBackgroundColorFunction(),
                        template);
                if (variableId2 != null && !variableId2.isEmpty())
                    variableIdList.intern(variableId2);
            }
        }
        return Clasz.strings.newArrayFrom(variableIdList);
    }

    /**
     * Returns an empty array when the lookup fails, which makes writeRows fall back to all
     * locations in settings.
     */
    private Location[] getReportLocations(
            final ReportSettings settings,
            final Template template,
            final FunctionColumnComplexType[] columns) {
        try {
            return settings.getLocations(getFunctionVariableIds(template, columns));
        } catch (WorkflowPluginException e) {
            log.error(e);
        }
        return Location.clasz.emptyArray();
    }

    /**
     * True if any column uses an all-thresholds crossing function, which switches writeRows to one
     * pass per time step.
     */
    private boolean isAllThresholdsFunction(final String[] thresholdFunctions) {
        return ObjectArrayUtils.anyMatch(thresholdFunctions, f -> f != null && ThresholdCrossingFunction.isAllThresholdsFunction(f));
    }
}
