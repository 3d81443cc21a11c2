/*
 * Writes a plain-text report of the crossing counts behind a threshold overview table. The
 * constructor opens the target file at once, so the file is created or truncated before anything
 * is written. Callers then call write() and finally close(). write() emits an optional forecast
 * header taken from the task run descriptor. It then writes, for each tab, a block of settings
 * followed by one separator-delimited table per period column group, with rows for each location
 * set, its member locations and each standalone location. The separator char is read on every
 * append, so setColumnSeparatorChar only affects output written after it is called.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRun;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

/**
 * Write the counts which underly a threshold overview table
 *
 * Todo: Translate all hard-coded strings
 */
public class ThresholdOverviewCrossingCountsFileWriter
{
    private final SimpleDateFormat dateFormat;
    private final ThresholdOverviewCrossingCountsTab[] crossingCountsTabs;
    private final TaskRunDescriptor taskRunDescriptor;
    private final WorkflowDescriptor workflowDescriptor;

    private final FileWriter fileWriter;
    /**
     * Defaults to a comma. It is read at each append, so a change in the middle of write() would
     * mix two separators in one file.
     */
    private char columnSeparatorChar = ',';

    public ThresholdOverviewCrossingCountsFileWriter(File file, SimpleDateFormat dateFormat,
                                                     ThresholdOverviewCrossingCountsTab[] crossingCountsTabs,
                                                     TaskRunDescriptor taskRunDescriptor, WorkflowDescriptor workflowDescriptor)
            throws IOException
    {
        // Only file, dateFormat and crossingCountsTabs are checked. A null taskRunDescriptor makes
        // write() leave out the forecast header, and workflowDescriptor is not checked here.
        if (file == null)
        {
            throw new IllegalArgumentException("file is null.");
        }
        if (dateFormat == null)
        {
            throw new IllegalArgumentException("dateFormat is null.");
        }
        if (crossingCountsTabs == null)
        {
            throw new IllegalArgumentException("crossingCountsTabs is null.");
        }

        this.dateFormat = dateFormat;
        this.crossingCountsTabs = crossingCountsTabs;
        this.taskRunDescriptor = taskRunDescriptor;
        this.workflowDescriptor = workflowDescriptor;
        // Opened last, after the argument checks, so a rejected argument never creates or
        // truncates the file.
        fileWriter = new FileWriter(file);
    }

    public void setColumnSeparatorChar(char columnSeparatorChar)
    {
        this.columnSeparatorChar = columnSeparatorChar;
    }

    /**
     * Get task run data from interface descriptor and write all relevant data from the threshold overview tabs
     */
    public void write() throws IOException
    {
        // Without a task run the forecast header is skipped, but the three blank lines below are
        // still written before the first tab.
        if (taskRunDescriptor != null)
        {
            fileWriter.append("Forecast '" + taskRunDescriptor.getId() + "'\n");
            // ForecastTaskRun supplies the workflow, what-if scenario, description and FDO names.
            // T0 and dispatch time are read from its descriptor and formatted with the shared
            // dateFormat.
            ForecastTaskRun tr = new ForecastTaskRun(taskRunDescriptor, taskRunDescriptor.getTaskDescriptor().getTaskProperties(),
                    workflowDescriptor, dateFormat, null);
            fileWriter.append("T0=" + dateFormat.format(tr.getTaskRunDescriptor().getTime0()) + "\n");
            fileWriter.append("Dispatch time=" + dateFormat.format(tr.getTaskRunDescriptor().getScheduledDispatchTime()) + "\n");
            fileWriter.append("Workflow=" + tr.getWorkflowName() + "\n");
            fileWriter.append("What-if scenario=" + tr.getWhatIfScenarioName() + "\n");
            fileWriter.append("Description=" + tr.getDescription() + "\n");
            fileWriter.append("FDO=" + tr.getFdoName() + "\n");
        }
        fileWriter.append("\n\n\n");

        // Tabs are written in array order. An empty array leaves only the header and the blank
        // lines.
        for (ThresholdOverviewCrossingCountsTab crossingCountsTab : crossingCountsTabs)
        {
            writeCrossingCounts(crossingCountsTab, fileWriter);
        }
    }

    /**
     * Write crossing counts for one threshold overview tab
     */
    private void writeCrossingCounts(ThresholdOverviewCrossingCountsTab crossingCountsTab,
                                     FileWriter fileWriter) throws IOException
    {
        fileWriter.append("Tab '" + crossingCountsTab.getTabName() + "'\n");
        fileWriter.append("Threshold group id=" + crossingCountsTab.getThresholdGroupId() + "\n");
        fileWriter.append("Count all active thresholds=" + crossingCountsTab.isCountAllActiveThresholds() + "\n");
        fileWriter.append("Count warning areas=" + crossingCountsTab.isCountWarningAreas() + "\n");
        // A tab without a handling type is reported as use_first_series rather than as null.
        String multipleTimeSeriesHandlingTypeString = "use_first_series";
        if (crossingCountsTab.getMultipleTimeSeriesHandlingType() != null)
        {
            multipleTimeSeriesHandlingTypeString = crossingCountsTab.getMultipleTimeSeriesHandlingType().toString();
        }
        fileWriter.append("Multiple time series handling type=" + multipleTimeSeriesHandlingTypeString + "\n");
        fileWriter.append("No thresholds defined text=" + crossingCountsTab.getNoThresholdsDefinedText() + "\n");
        fileWriter.append("No data available text=" + crossingCountsTab.getNoDataAvailableText() + "\n");
        fileWriter.append("Crossing count zero text=" + crossingCountsTab.getCrossingCountZeroText() + "\n");
        fileWriter.append("\n");

        ThresholdTableColumnGroupHeaderData[] columnGroupHeaderData = crossingCountsTab.getColumnGroupHeaderDataList();
        // The LinkedHashMap keeps insertion order, so rows come out in the same order in every
        // period table of this tab.
        LinkedHashMap<String, Object> locationsMap = crossingCountsTab.getLocationsMap();

        for (int columnGroupIndex = 0; columnGroupIndex < columnGroupHeaderData.length; columnGroupIndex++)
        {
            ThresholdTableColumnGroupHeaderData columnGroupHeaderData1 = columnGroupHeaderData[columnGroupIndex];
            fileWriter.append("Period '" + columnGroupHeaderData1.getRelativePeriodText() + "'\n");

            // Write header row
            fileWriter.append("Site id");
            fileWriter.append(columnSeparatorChar);
            fileWriter.append("Site name");
            fileWriter.append(columnSeparatorChar);

            // Each header cell, like each data cell, is followed by a separator, so every table
            // line ends with a trailing separator.
            ThresholdTableColumnHeaderData[] columnHeaderDataArray = columnGroupHeaderData1.getColumnHeaderDataArray();
            for (ThresholdTableColumnHeaderData thresholdTableColumnHeaderData : columnHeaderDataArray)
            {
                fileWriter.append(thresholdTableColumnHeaderData.getColumnHeaderText());
                fileWriter.append(columnSeparatorChar);
            }
            fileWriter.append("\n");

            // Write all rows
            int tableColumnCount = columnHeaderDataArray.length;
            // A row's text array holds all periods side by side, and this slice assumes every
            // group has as many columns as this one. For example, with 3 columns per group, group
            // 2 covers indices 6 to 8.
            int firstColumnIndex = columnGroupIndex * tableColumnCount;
            int lastColumnIndex = firstColumnIndex + tableColumnCount - 1;
            for (Object locationObject : locationsMap.values())
            {
                // A location set gets its own row followed by one row per member location. Any
                // other map value is cast to a single location, and the cast throws
                // ClassCastException if the value is neither type.
                if (locationObject instanceof ThresholdOverviewLocationSet)
                {
                    ThresholdOverviewLocationSet set = (ThresholdOverviewLocationSet) locationObject;
                    writeRow(set.getId(), set.getName(), set.getCrossing(), firstColumnIndex, lastColumnIndex, fileWriter);
                    // The double cast through a raw Collection lets the set's location map values
                    // be iterated as ThresholdOverviewLocation.
                    for (ThresholdOverviewLocation location : (Collection<ThresholdOverviewLocation>) (Collection) set.getLocations().values())
                    {
                        writeRow(location.getId(), location.getName(), location.getCrossing(), firstColumnIndex, lastColumnIndex, fileWriter);
                    }
                }
                else
                {
                    ThresholdOverviewLocation location = (ThresholdOverviewLocation) locationObject;
                    writeRow(location.getId(), location.getName(), location.getCrossing(), firstColumnIndex, lastColumnIndex, fileWriter);
                }
            }
            fileWriter.append("\n");
        }
        fileWriter.append("\n\n");
    }

    /**
     * Writes one line: id, then name, then the cells firstColumnIndex..lastColumnIndex inclusive.
     * A null name leaves an empty field. Null crossing data writes only the id and name fields, so
     * that line is shorter than the header.
     */
    private void writeRow(String id, String name, ThresholdOverviewTabRowData crossingData, int firstColumnIndex,
                          int lastColumnIndex, FileWriter fileWriter)
            throws IOException
    {
        fileWriter.append(id);
        fileWriter.append(columnSeparatorChar);

        if (name != null)
        {
            fileWriter.append(name);
        }
        fileWriter.append(columnSeparatorChar);

        if (crossingData != null)
        {
            String[] columnText = crossingData.getText();
            for (int i = firstColumnIndex; i <= lastColumnIndex; i++)
            {
                fileWriter.append(columnText[i]);
                fileWriter.append(columnSeparatorChar);
            }
        }

        fileWriter.append("\n");
    }

    /**
     * Call this after write(). FileWriter buffers its output, so the file may be incomplete until
     * it is closed.
     */
    public void close() throws IOException
    {
        if (fileWriter != null)
        {
            fileWriter.close();
        }
    }
}
