/*
 * Runs the interactive export of time series chosen in the explorer selection. It turns the
 * selected filters, parameters and locations into time series sets, then asks in a dialog for a
 * period and for module, reliability and status choices. It then reads the series through a
 * TimeSeriesView, keeps only the values whose flags match those choices, and hands the result to
 * FewsGuiUtil for the export itself. Each early exit shows a message and returns false. The export
 * folder chosen is kept in this object for the next run.
 */
package nl.ixvodex.fews.gui;

import java.awt.Frame;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.plugin.timeseries.PeriodEditorDialog;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.swing.Cursors;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class InteractiveTimeSeriesExporter
{
	private static final Logger log = Logger.getLogger(InteractiveTimeSeriesExporter.class);

	private Frame parentWindow;
	private DataStore dataStore;
	private FewsExplorerSelection selection; 
	private long systemTime;
	private SimpleDateFormat dateFormat;
	/**
	 * Starts as null. After each export it holds the folder returned by
	 * FewsGuiUtil.exportTimeSeriesFromGui, which is offered again on the next run.
	 */
	private File destinationDir = null;
	
	
	/**
	 * The data store, selection and date format are required and are checked up front. The date
	 * format supplies the dialog's date-time pattern, and systemTime anchors the default period.
	 */
	public InteractiveTimeSeriesExporter(Frame parentWindow, DataStore dataStore, FewsExplorerSelection selection, 
		long systemTime, SimpleDateFormat dateFormat)
	{
		if (dataStore == null)
			throw new IllegalArgumentException("dataStore == null");
		if (selection == null)
			throw new IllegalArgumentException("selection == null");
		if (dateFormat == null)
			throw new IllegalArgumentException("dateFormat == null");
		this.parentWindow = parentWindow;
		this.dataStore = dataStore;
		this.selection = selection;
		this.systemTime = systemTime;
		this.dateFormat = dateFormat;
	}

	/**
	 * Returns true only when filtered data reached the export step. A cancel, an empty selection,
	 * a read failure or an empty filter result all return false.
	 */
	public boolean run()
	{
		// Step 1: get current options - that are: selected parameters / locations
		TimeSeriesSets timeSeriesSets = createTimeSeriesSets(selection);
		// Nothing is selected, so there is nothing to export.
		if (timeSeriesSets.size() < 1)
		{
			JOptionPane.showMessageDialog(parentWindow,
				Application.getLanguage().getString("ExportTimeSeries.NoSelection"),
				Application.getLanguage().getString("ExportTimeSeries.Title"),
				JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
			
		// These module strings are the dialog's choices. Their count is compared with the
		// selection later to see whether any module was deselected.
		String[] availableModulesListData = getModulesList(timeSeriesSets);
			
		Reliability[] reliabilityListData = new Reliability[] 
			{Reliability.RELIABLE, Reliability.DOUBTFUL, Reliability.UNRELIABLE};
		Status[] statusListData = new Status[] 
			{Status.ORIGINAL, Status.COMPLETED, Status.CORRECTED};
			
		// Step 2: Let the user choose some export options: period and filter options
		PeriodEditorDialog periodEditor = new PeriodEditorDialog(parentWindow, true, false);
		periodEditor.setDateTimePattern(dateFormat.toPattern());
		// default period: the last ten days
		periodEditor.setPeriod(new Period(systemTime - 864000000L, systemTime));
		periodEditor.setDefaultPeriod(new Period(systemTime - 864000000L, systemTime));
			
		periodEditor.setModuleInstanceList(availableModulesListData);
		periodEditor.setReliabilityList(reliabilityListData);
		periodEditor.setStatusList(statusListData);
			
		periodEditor.setVisible(true);
		if (periodEditor.isCanceled())
			return false;
		
		// Step 3: Now do the actual task
		// - filter the input on module instance
		Period period = periodEditor.getPeriod();
		String[] selectedModules = periodEditor.getSelectedModuleList();

		// only do extra filtering if some modules are actually unselected
		if (selectedModules.length != availableModulesListData.length)
			timeSeriesSets = createFilteredTimeSeriesSets(selection, selectedModules);
	
		// - filter the results on reliability and status
		Reliability[] selectedReliability = periodEditor.getSelectedReliability();
		Status[] selectedStatus = periodEditor.getSelectedStatus();
			
		// The wait cursor is reset to null on every return path below, so a failed read does not
		// leave it showing.
		parentWindow.setCursor(Cursors.ARROW_WAIT);
	
		// read the timeseries and apply the filter the results on reliability and status
		TimeSeriesView timeSeriesView = 
			createTimeSeriesView(dataStore, selection, RelativePeriod.toRelativePeriod(period, systemTime), systemTime);
		if (timeSeriesView == null)
		{
			parentWindow.setCursor(null);
			JOptionPane.showMessageDialog(parentWindow,
				Application.getLanguage().getString("ExportTimeSeries.Failed"));
			return false;
		}
		// Restricts the view to the task runs selected in the explorer.
		timeSeriesView.setTaskRunSelection(selection.getTaskRunDescriptors());
		
		TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(timeSeriesView, period, timeSeriesSets);
		if (timeSeriesArrays == null)
		{
			parentWindow.setCursor(null);
			JOptionPane.showMessageDialog(parentWindow,
				Application.getLanguage().getString("ExportTimeSeries.Failed"));
			return false;
		}

		// apply filter to the timeseries
		TimeSeriesArrays filteredTimeSeriesArrays = 
			new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), timeSeriesArrays.size());
		// Empty series are skipped before filtering, and series with no value left after filtering
		// are not exported.
		for (int i = 0, n = timeSeriesArrays.size(); i < n; ++i)
		{
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			if (timeSeriesArray.size() > 0)
			{
				TimeSeriesArray filteredTimeSeriesArray = 
				getTimeSeriesArrayFilteredByFlags(timeSeriesArray, selectedReliability, selectedStatus);
				if (filteredTimeSeriesArray.size() > 0)
					filteredTimeSeriesArrays.add(filteredTimeSeriesArray);
			}
		}
		timeSeriesArrays = filteredTimeSeriesArrays;

		parentWindow.setCursor(null);

		if (timeSeriesArrays.size() == 0)
		{
			JOptionPane.showMessageDialog(parentWindow,
				Application.getLanguage().getString("ExportTimeSeries.NoMatchFound"));
			return false;
		}
			
		// Step 4: ask the user what to do with these results
		destinationDir = FewsGuiUtil.exportTimeSeriesFromGui( destinationDir, parentWindow, dataStore.getConfig(), timeSeriesArrays);

		return true;
	}
	
		
	/**
	 * Lists each distinct module description once, in the order of first appearance. The string
	 * form of each set's module instance descriptors serves as the key.
	 */
	private String[] getModulesList(TimeSeriesSets timeSeriesSets)
	{
		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < timeSeriesSets.size(); ++i)
		{
			TimeSeriesSet set = timeSeriesSets.get(i);
			String moduleId = set.getModuleInstanceDescriptors().toString();
			if (!res.contains(moduleId))
				res.add(moduleId);
		}
		return res.toArray(new String[res.size()]);
	}

	
	private TimeSeriesSets createTimeSeriesSets(FewsExplorerSelection selection)
	{
		Filters filters = selection.getFilters();
		Parameters parameters = selection.getParameters();
		Locations locations = selection.getLocations();
		
		return filters.createTimeSeriesSets(parameters, locations);
	}
	
	private TimeSeriesSets createFilteredTimeSeriesSets(FewsExplorerSelection selection, 
		String[] moduleList)
	{
		Filters filters = selection.getFilters();
		Parameters parameters = selection.getParameters();
		Locations locations = selection.getLocations();
		
		return filters.createTimeSeriesSets(parameters, locations, moduleList);
	}
	
	/**
	 * Returns null when the data store fails, and the caller reports that as a failed export. The
	 * view period is forced to the chosen period, and missing simulated series are hidden.
	 */
	private TimeSeriesView createTimeSeriesView(DataStore dataStore, FewsExplorerSelection selection, 
		RelativePeriod relativePeriod, long displayTime)
	{
		try
		{
			// Get timeseries view
			TimeSeriesView res = 
				dataStore.createTimeSeriesView(selection.getSystemActivityDescriptor(), displayTime);
			// Overrule the view period
			res.setOverrulingViewPeriod(relativePeriod.getPeriod(displayTime));
			res.setOverruleViewPeriodAlways(true);
			res.setMissingSimulatedHistoricalVisible(false);
			res.setMissingSimulatedForecastVisible(false);
			
			return res;
		}
		catch (DataStoreException e)
		{
			log.error(e);
			return null;
		}
	}
		
	/**
	 * Returns null when reading fails, because the DataStoreException is only logged here.
	 */
	private TimeSeriesArrays readTimeSeriesArrays(TimeSeriesView timeSeriesView, Period viewPeriod,
		TimeSeriesSets timeSeriesSets)
	{
		timeSeriesView.setMaximumViewPeriod(viewPeriod);
		TimeSeriesArrays timeSeriesArrays = null;
		try
		{
			FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(timeSeriesSets);
			// The 100000-step budget is shared among the series: with 4 headers, each series is
			// read with at most 25000 time steps.
			if (timeSeriesHeaders.size() > 0) // avoid division by zero in next step
				timeSeriesView.setMaxNrOfTimeSteps(100000 / timeSeriesHeaders.size());
			timeSeriesArrays = timeSeriesView.read(timeSeriesHeaders);
		}
		catch (DataStoreException e)
		{
			log.error(e);
		}
		return timeSeriesArrays;
		
	}
	
	
	public static enum Reliability
	{ RELIABLE, DOUBTFUL, UNRELIABLE}
	public static enum Status
	{ ORIGINAL, COMPLETED, CORRECTED}

	/**
	 * Keeps a value only if its reliability is among reliabilityList and its status is among
	 * statusList.
	 */
	public static TimeSeriesArray getTimeSeriesArrayFilteredByFlags(TimeSeriesArray array, 
		Reliability[] reliabilityList, Status[] statusList)
	{
		// With every option of both kinds selected, the input array itself is returned and no copy
		// is made.
		if ( reliabilityList.length == Reliability.values().length &&
			statusList.length == Status.values().length ) 
			return array;

		final TimeSeriesArray res = new TimeSeriesArray(array.getHeader());
		
		boolean copyReliables = Arrays.binarySearch(reliabilityList, Reliability.RELIABLE ) > -1;
		boolean copyDoubtfuls = Arrays.binarySearch(reliabilityList, Reliability.DOUBTFUL ) > -1;
		boolean copyUnreliables = Arrays.binarySearch(reliabilityList, Reliability.UNRELIABLE ) > -1;
		boolean copyOriginals = Arrays.binarySearch(statusList, Status.ORIGINAL ) > -1;
		boolean copyCompleted = Arrays.binarySearch(statusList, Status.COMPLETED ) > -1;
		boolean copyCorrected = Arrays.binarySearch(statusList, Status.CORRECTED ) > -1;
				
		final long[] times = array.toTimesArray();
		for (int i = 0; i < times.length; i++) 
		{
			final boolean valueIsUnreliable = array.isValueUnreliable(i);
			// The reliability test is checked first, and the status test is evaluated only for
			// values that pass it. For example, a doubtful, corrected value survives {DOUBTFUL}
			// with {CORRECTED} but not {DOUBTFUL} with {ORIGINAL}.
			boolean addValue = (copyReliables && array.isValueReliable(i))  
				|| (copyDoubtfuls && array.isValueDoubtful(i)) 
				|| ( copyUnreliables && valueIsUnreliable);
			if (addValue)
				addValue = (copyOriginals && array.isValueOriginal(i)) 
					|| (copyCompleted && array.isValueCompleted(i)) 
					|| ( copyCorrected && array.isValueCorrected(i));
	
			if (addValue)
			{
				// The value is copied at its own time. An unreliable value gets its flag passed
				// through TimeSeriesArray.toReliableFlag, while other flags are copied unchanged.
				res.putValue(
					array.getTime(i),
					array.getValue(i),
					valueIsUnreliable ? TimeSeriesArray.toReliableFlag(array.getFlag(i)) : array
						.getFlag(i));
			}
		}

		return res;
	}	

}
