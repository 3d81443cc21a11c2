/*
 * Renders report table rows with one row per event time and location, either as delimited text
 * (no-argument constructor) or as HTML cells (style constructor); the five markup fields fixed at
 * construction decide which. writeRows collects the variable ids used by the column functions,
 * picks report locations from them and gathers every event time of the matching series. It then
 * sets each time and location on the shared ReportSettings before resolving the column tags
 * through the Template. The settings are reset afterwards so no time or location leaks into later
 * use.
 */
package nl.ixvodex.fews.system.plugin.report;

import nl.ixvodex.fews.castor.ColorFunctionChoice;
import nl.ixvodex.fews.castor.FunctionColumnComplexType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RowPerEventTimeWriter {

    private static final Logger log = LogManager.getLogger();

    private final String tableStyle;
    private final String rowStart;
    private final String rowEnd;
    private final String columnEnd;
    private final String columnStartOpen;

    /**
     * Delimited text mode: empty cell and row openers, a comma after each cell but the last, and a
     * newline per row; a null tableStyle selects this branch in writeRow.
     */
    public RowPerEventTimeWriter() {
        this.tableStyle = null;
        this.columnStartOpen = "";
        this.columnEnd = ",";
        this.rowStart = "";
        this.rowEnd = "\n";
    }

    /**
     * HTML mode: cells open with "<td" so class and style attributes can still be added before the
     * closing '>', and rows are wrapped in tr tags.
     */
    public RowPerEventTimeWriter(final String tableStyle) {
        this.tableStyle = tableStyle;
        this.columnStartOpen = "<td";
        this.columnEnd = ReportUtils.DATA_CELL_END;
        this.rowStart = ReportUtils.ROW_START;
        this.rowEnd = ReportUtils.ROW_END;
    }

    public StringBuffer writeRows(FunctionColumnComplexType[] functionColumns, ReportSettings settings) throws WorkflowPluginException {
        Arguments.require.notNull(functionColumns).notNull(settings);
        final Template template = new Template("", null, IOUtils.LINE_SEPARATOR, settings, '%');

        // retrieve the report locations. This decides approach of iterating locations over time.
        Location[] locations = getReportLocations(settings, template, functionColumns);
        // An empty result, either no match or a failed lookup in getReportLocations, falls back to
        // every location in the settings.
        if (locations.length < 1) locations = settings.getLocations();

        StringBuffer tableContent = new StringBuffer();

        // Tag resolution reads the current location from settings, so any leftover location is
        // cleared before the loop sets its own.
        settings.clearLocation();

        // fetch the times from all function Columns
        final String[] functionVariableIds = getFunctionVariableIds(functionColumns);

        // The times come from the series of all function variables together, so a row is written
        // for a time even if only one column has a value then.
        long[] allTimes = ReportTimeSeriesUtils.toAllTimesArray(settings.getTimeSeriesArrays(functionVariableIds));
        // iterate over times (outer), locations (inner)
        for (int i = 0; i < allTimes.length; i++) {
            settings.setReportTime(allTimes[i]);
            for (int j = 0; j < locations.length; j++) {
                settings.setLocation(locations[j]);
                StringBuffer rowContent = writeRow(functionColumns, Location.clasz.emptyArray(), settings, template);
                if (rowContent != null) tableContent.append(rowContent);
            }
        }

        // Restores the settings so later tag resolution is not bound to the last time and location
        // of this table.
        settings.clearLocation();
        settings.setReportTime(Long.MIN_VALUE);
        return tableContent;
    }

    private StringBuffer writeRow(final FunctionColumnComplexType[] functionColumns,
                                  final Location[] parameterLocations,
                                  final ReportSettings settings,
                                  final Template template) {
        StringBuffer buf = new StringBuffer();
        buf.append(rowStart);

        FunctionColumnComplexType functionCastor;
        String textAfterComponentReplacement;

        for (int i = 0, len = functionColumns.length; i < len; i++) {

            functionCastor = functionColumns[i];
            textAfterComponentReplacement = resolveFunction(functionCastor.getFunction(), template);
            // write column data if available.
            if (tableStyle != null) {

                ColorFunctionChoice colorFunctionChoice = functionCastor.getColorFunctionChoice();
                // write column start tag.

                String colorStart;
                if (colorFunctionChoice != null) {
                    // The foreground function wins when both are set; it maps to the CSS "color"
                    // property, otherwise the background function maps to "background".
                    String colorProperty = (colorFunctionChoice.getForegroundColorFunction() != null) ? "color" : "background";
                    String functionName = colorFunctionChoice.getForegroundColorFunction() != null ? colorFunctionChoice.getForegroundColorFunction() : colorFunctionChoice.getBackgroundColorFunction();
                    functionName = resolveFunction(functionName, template);
                    colorStart = composeColumnStart(functionCastor.getFormat(), colorProperty, functionName);
                } else {
                    colorStart = composeColumnStart(functionCastor.getFormat(), null, null);
                }
                // In HTML mode every cell, the last included, gets columnEnd, because "</td>"
                // closes a cell rather than separating cells.
                buf.append(colorStart + ">").append(textAfterComponentReplacement).append(columnEnd);

            } else {

                if (functionColumns[i].hasWidth()) {
                    // Width pads on the left, so with width 6 a value "12.5" becomes "  12.5",
                    // keeping the text columns right-aligned.
                    textAfterComponentReplacement = TextUtils.padLeft(textAfterComponentReplacement, functionColumns[i].getWidth());
                }
                if (i < functionColumns.length - 1) {
                    buf.append(columnStartOpen).append(textAfterComponentReplacement).append(columnEnd);
                } else { // no delimiter after the last column
                    buf.append(columnStartOpen).append(textAfterComponentReplacement);
                }
            }

        }

        buf.append(rowEnd);
        return buf;
    }

    /**
     * Builds an unclosed cell start tag; the caller adds '>'. The class is tableStyle and the
     * column format joined with no separator, so with tableStyle "t_", format "val" and a color
     * "red" the result is <td class=t_val style="color:red".
     */
    private String composeColumnStart(final String styleName, final String colorProperty, final String functionName) {

        StringBuffer columnStart = new StringBuffer(columnStartOpen);
        if (styleName != null) {
            columnStart.append(" class=");
            columnStart.append(tableStyle);
            columnStart.append(styleName);
        }

        // An empty resolved color, such as one from "N/A", leaves out the style attribute
        // entirely.
        if (functionName != null && !functionName.isEmpty()) {
            columnStart.append(" style=\"");
            columnStart.append(colorProperty + ":");
            columnStart.append(functionName + "\"");
        }

        return columnStart.toString();

    }

    /**
     * Returns the variable id referenced in the text, or null when parsing throws; the exception
     * is only logged, so one bad column does not stop the id collection.
     */
    private static String getFunctionVariableId(String text, Template template) {
        String useSimpleExpression = null;
        try {
            String tag = template.parseVariableId(text);
            useSimpleExpression = tag;
        } catch (Exception e) {
            log.error("Exception while trying to parse configured text '{}'",
                    text, e);
        }
        return useSimpleExpression;
    }

    // resolves the tag in the configured text; "N/A" becomes empty, on failure the text itself is returned
    private static String resolveFunction(String text, Template template) {
        String resolved;
        try {
            Object value = template.parseTag(text);
            resolved = value != null ? value.toString() : null;
            // The value is trimmed before the check, so " N/A " also gives an empty cell.
            if (resolved != null && resolved.trim().equals("N/A")) {
                resolved = "";
            }
        } catch (Exception e) {
            log.error("Exception while trying to parse configured text '{} Table id=....., column  ......'. Message was: {}",
                    text, e);
            resolved = text;
        }
        return resolved;
    }

    public static String[] getFunctionVariableIds(FunctionColumnComplexType[] functionColumns) {
        // Uses a default Template, so no report settings are needed just to find which variables
        // the columns reference.
        return getFunctionVariableIds(new Template(), functionColumns);
    }

    /**
     * Both the cell function and the chosen color function of each column (foreground first)
     * contribute ids; null or empty ids are skipped, and each remaining id is interned into the
     * UniqueList.
     */
    private static String[] getFunctionVariableIds(final Template template, final FunctionColumnComplexType[] functionColumns) {
        UniqueList variableIds = Clasz.strings.newUniqueList(functionColumns.length);
        for (int i = 0, len = functionColumns.length; i < len; i++) {
            String variableId = getFunctionVariableId(functionColumns[i].getFunction(), template);
            if (variableId != null && !variableId.isEmpty()) {
                variableIds.intern(variableId);
            }
            if (functionColumns[i].getColorFunctionChoice() != null) {
                String colorFunction = functionColumns[i].getColorFunctionChoice().getForegroundColorFunction() != null ?
                        functionColumns[i].getColorFunctionChoice().getForegroundColorFunction() :
                        functionColumns[i].getColorFunctionChoice().getBackgroundColorFunction();
                variableId = getFunctionVariableId(colorFunction, template);
                if (variableId != null && !variableId.isEmpty()) {
                    variableIds.intern(variableId);
                }
            }
        }
        return (String[]) Clasz.strings.newArrayFrom(variableIds);
    }

    /**
     * A WorkflowPluginException from the lookup is logged and turned into an empty array, which
     * writeRows treats as "use all locations".
     */
    private Location[] getReportLocations(final ReportSettings settings, final Template template, final FunctionColumnComplexType[] functionColumns) {
        Location[] locations;
        try {
            locations = settings.getLocations(getFunctionVariableIds(template, functionColumns));
        } catch (WorkflowPluginException e) {
            log.error(e);
            locations = Location.clasz.emptyArray();
        }
        return locations;
    }

}
