/*
 * Writes the threshold crossing counts of several tabs to a text file. The file starts with a
 * header about the forecast run, followed by one block per tab: that tab's settings, then one
 * table per relative period. The constructor opens the file, write() appends all the content, and
 * close() must be called afterwards, since write() neither flushes nor closes the writer. Call
 * setColumnSeparatorChar before write() for it to affect the output.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRun;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

public class ThresholdOverviewCrossingCountsFileWriter
{
	/**
	 * The separator is written after every header and data cell, including the last one, so each
	 * table line ends with a trailing separator.
	 */
	private char columnSeparatorChar = ',';
	private final SimpleDateFormat dateFormat;
	private final ThresholdOverviewCrossingCountsTab[] crossingCountsTabs;
	private final TaskRunDescriptor taskRunDescriptor;
	private final WorkflowDescriptor workflowDescriptor;
	private final FileWriter fileWriter;

	public ThresholdOverviewCrossingCountsFileWriter(File file, SimpleDateFormat dateFormat, ThresholdOverviewCrossingCountsTab[] crossingCountsTabs, TaskRunDescriptor taskRunDescriptor, WorkflowDescriptor workflowDescriptor) throws IOException
	{
		if (file == null) { throw new IllegalArgumentException("file is null."); }
		if (dateFormat == null) { throw new IllegalArgumentException("dateFormat is null."); }
		if (crossingCountsTabs == null) { throw new IllegalArgumentException("crossingCountsTabs is null."); }

		this.dateFormat = dateFormat;
		this.crossingCountsTabs = crossingCountsTabs;
		this.taskRunDescriptor = taskRunDescriptor;
		this.workflowDescriptor = workflowDescriptor;

		// The writer is opened here, so the file is created or truncated when the object is built,
		// even if write() is never called. FileWriter(File) uses the platform default charset.
		fileWriter = new FileWriter(file);
	}

	public void setColumnSeparatorChar(char columnSeparatorChar)
	{
		this.columnSeparatorChar = columnSeparatorChar;
	}

	public void write() throws IOException
	{
		// With a null taskRunDescriptor this line reads Forecast 'null', and the run detail lines
		// below are skipped.
		fileWriter.append("Forecast '" + (taskRunDescriptor != null ? taskRunDescriptor.getId() : null) + "'" + "\n");
		if (taskRunDescriptor != null)
		{
			// The descriptor is wrapped so the workflow, what-if scenario, description and FDO
			// names can be read as display text. T0 and dispatch time come back through the same
			// descriptor.
			ForecastTaskRun r = new ForecastTaskRun(taskRunDescriptor, taskRunDescriptor.getTaskDescriptor().getTaskProperties(), workflowDescriptor, dateFormat, null);
			fileWriter.append("T0=" + dateFormat.format(r.getTaskRunDescriptor().getTime0()) + "\n");
			fileWriter.append("Dispatch time=" + dateFormat.format(r.getTaskRunDescriptor().getScheduledDispatchTime()) + "\n");
			fileWriter.append("Workflow=" + r.getWorkflowName() + "\n");
			fileWriter.append("What-if scenario=" +r.getWhatIfScenarioName() + "\n");
			fileWriter.append("Description=" + r.getDescription() + "\n");
			fileWriter.append("FDO=" + r.getFdoName() + "\n");
		}

		fileWriter.append("\n\n\n");
		for (ThresholdOverviewCrossingCountsTab tab : crossingCountsTabs)
		{
			writeCrossingCounts(tab, fileWriter);
		}
	}

	private void writeCrossingCounts(ThresholdOverviewCrossingCountsTab crossingCounts, FileWriter fileWriter) throws IOException
	{
		ThresholdTableColumnHeaderData[] columnHeaderDataArray;

		fileWriter.append("Tab '" + crossingCounts.getTabName() + "'\n");
		fileWriter.append("Threshold group id=" + crossingCounts.getThresholdGroupId() + "\n");
		fileWriter.append("Count all active thresholds=" + crossingCounts.isCountAllActiveThresholds() + "\n");
		fileWriter.append("Count warning areas=" + crossingCounts.isCountWarningAreas() + "\n");
		// A null handling type is printed as use_first_series.
		String multipleTimeSeriesHandlingType = (crossingCounts.getMultipleTimeSeriesHandlingType() != null ? crossingCounts.getMultipleTimeSeriesHandlingType().toString() : "use_first_series");
		fileWriter.append("Multiple time series handling type=" + multipleTimeSeriesHandlingType + "\n");
		fileWriter.append("No thresholds defined text=" + crossingCounts.getNoThresholdsDefinedText() + "\n");
		fileWriter.append("No data available text=" + crossingCounts.getNoDataAvailableText() + "\n");
		fileWriter.append("Crossing count zero text=" + crossingCounts.getCrossingCountZeroText() + "\n");
		fileWriter.append("\n");

		// one block per relative period; every row holds only that period's slice of the row's column texts

		ThresholdTableColumnGroupHeaderData[] columnGroupHeaderDataList = crossingCounts.getColumnGroupHeaderDataList();
		// The LinkedHashMap keeps insertion order, so rows appear in the order the locations were
		// added. A value that is not a ThresholdOverviewLocationSet is cast to
		// ThresholdOverviewLocation, and anything else throws ClassCastException.
		LinkedHashMap locationsMap = crossingCounts.getLocationsMap();
		for (int relativePeriodIndex = 0; relativePeriodIndex < columnGroupHeaderDataList.length; relativePeriodIndex++)
		{
			ThresholdTableColumnGroupHeaderData columnGroupHeaderData = columnGroupHeaderDataList[relativePeriodIndex];
			fileWriter.append("Period '" + columnGroupHeaderData.getRelativePeriodText() + "'" + "\n");
			fileWriter.append("Site id");
			fileWriter.append(columnSeparatorChar);
			fileWriter.append("Site name");
			fileWriter.append(columnSeparatorChar);
			columnHeaderDataArray = columnGroupHeaderData.getColumnHeaderDataArray();
			for (ThresholdTableColumnHeaderData tableColumn : columnHeaderDataArray)
			{
				fileWriter.append(tableColumn.getColumnHeaderText());
				fileWriter.append(columnSeparatorChar);
			}
			fileWriter.append("\n");
			Iterator locationsIterator = locationsMap.values().iterator();
			int columnHeaderDataLength = columnHeaderDataArray.length;
			// Each row's text array holds the columns of all periods one after another. For
			// example, with 3 columns per period, period index 2 covers indices 6 to 8. This
			// assumes every period has the same column count as the current one.
			int fromColumnIndex = columnHeaderDataLength * relativePeriodIndex;
			// The end index is inclusive, which is why writeRow loops with <=.
			int toColumnIndex = fromColumnIndex + columnHeaderDataLength - 1;
			while (locationsIterator.hasNext())
			{
				Object object = locationsIterator.next();
				if (object instanceof ThresholdOverviewLocationSet)
				{
					ThresholdOverviewLocationSet thresholdOverviewLocationSet = (ThresholdOverviewLocationSet) object;
					// A location set gets its own row first, followed by one row per child
					// location in map order, all using the same column slice.
					writeRow(thresholdOverviewLocationSet.getId(), thresholdOverviewLocationSet.getName(), thresholdOverviewLocationSet.getCrossing(), fromColumnIndex, toColumnIndex, fileWriter);
					LinkedHashMap childLocationSetLocationsMap = thresholdOverviewLocationSet.getLocations();
					Iterator locationSetLocationsIterator = childLocationSetLocationsMap.values().iterator();
					while (locationSetLocationsIterator.hasNext())
					{
						ThresholdOverviewLocation childLocationSetLocation = (ThresholdOverviewLocation)locationSetLocationsIterator.next();
						writeRow(childLocationSetLocation.getId(), childLocationSetLocation.getName(), childLocationSetLocation.getCrossing(), fromColumnIndex, toColumnIndex, fileWriter);
					}
				}
				else
				{
					ThresholdOverviewLocation location = (ThresholdOverviewLocation)object;
					writeRow(location.getId(), location.getName(), location.getCrossing(), fromColumnIndex, toColumnIndex, fileWriter);
				}
			}
			fileWriter.append("\n");
		}

		fileWriter.append("\n\n");
	}

	private void writeRow(String rowId, String rowDescription, ThresholdOverviewTabRowData xPathLabelColumnData, int fromColumnIndex, int toColumnIndex, FileWriter fileWriter) throws IOException
	{
		// Writer.append writes the text "null" for a null id, while a null description below
		// leaves an empty cell.
		fileWriter.append(rowId);
		fileWriter.append(columnSeparatorChar);

		if (rowDescription != null) fileWriter.append(rowDescription);
		fileWriter.append(columnSeparatorChar);

		// Without crossing data the row holds only the id and name cells.
		if (xPathLabelColumnData != null)
		{
			String[] crossingCounts = xPathLabelColumnData.getText();
			for (int i = fromColumnIndex; i <= toColumnIndex; i++)
			{
				// The text array must have at least toColumnIndex + 1 entries, otherwise an
				// ArrayIndexOutOfBoundsException is thrown. Null entries are written as "null".
				fileWriter.append(crossingCounts[i]);
				fileWriter.append(columnSeparatorChar);
			}
		}

		fileWriter.append("\n");
	}

	public void close() throws IOException
	{
		// Closing flushes the buffered output; if it is skipped, the file may be left incomplete.
		if (fileWriter != null) fileWriter.close();
	}
}
