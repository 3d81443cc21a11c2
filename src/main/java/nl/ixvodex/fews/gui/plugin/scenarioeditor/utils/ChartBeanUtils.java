/*
 * Reads the time series shown in the scenario editor's chart, builds and configures the chart
 * bean, and keeps the chart in step with its zoomed period. The first header of the time series
 * sets is read from the data store. If a second header exists, an empty array for it is appended
 * to hold a derived series. That second series can be replaced by a formula applied to the first
 * series, or by a supplied profile array. An optional Swing timer polls the chart, and when the
 * zoomed period differs from the period last read it re-reads the data and reapplies the formula
 * and profile before pushing the arrays to the chart.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioComplexTransformationDataSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class ChartBeanUtils
{
	private static Logger logger = Logger.getLogger( ChartBeanUtils.class );
	/**
	 * Timer callback that re-reads data whenever the chart's zoomed period changes, optionally
	 * recomputing the formula series.
	 */
	private class ChartViewUpdater implements ActionListener
	{
		private boolean doCalculation;
		private String theVariable;
		private String theFormula;
		
		public ChartViewUpdater(boolean doCalculation, String variable, String formula)
		{
			this.doCalculation = doCalculation;
			theVariable = variable;
			theFormula = formula;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// Comparing against the last period read means data is read at most once per zoom
			// change, not on every tick.
			if (timeSeriesChartBean.getZoomedPeriod().equals(theChartViewPeriod))
			{
				return;
			}
			// Stored before the read; a failed read clears it so the next tick retries. Only the
			// first failure of a run of retries is logged.
			boolean retry = theChartViewPeriod == null;
			theChartViewPeriod = timeSeriesChartBean.getZoomedPeriod();
			try
			{
				FewsExplorerSelection selection = myScenEditor.getEnvironment().getSelection();
				long systemTime = myScenEditor.getDisplayTime();
				TimeSeriesView timeSeriesView = myScenEditor.getDataStore().createTimeSeriesView(selection.getSystemActivityDescriptor(), systemTime);
				timeSeriesView.setThresholdsVisible( true );
				// Turns the zoomed period into a period relative to the display time, then back
				// into an absolute period at that same time.
				timeSeriesView.setOverrulingViewPeriod( theChartViewPeriod.toRelativePeriod( myScenEditor.getDisplayTime() ).getPeriod( systemTime ) );
				timeSeriesView.setOverruleViewPeriodAlways( true );
				// Unlike the initial read in the constructor, missing simulated historical and
				// forecast values are hidden here.
				timeSeriesView.setMissingSimulatedHistoricalVisible(false);
				timeSeriesView.setMissingSimulatedForecastVisible(false);
				timeSeriesView.setTaskRunSelection(theTaskRunDescriptors);
				FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(myTimeSeriesSets);
				myTimeSeriesArrays = timeSeriesView.read(new FewsTimeSeriesHeaders(timeSeriesHeaders.get(0)));
				if (timeSeriesHeaders.size() > 1)
				{
					modifiedArray = timeSeriesView.createEmptyTimeSeriesArray(timeSeriesHeaders.get(1));
					myTimeSeriesArrays.add(modifiedArray);
				}
				// The formula runs first and the profile after it, so when both are set the
				// profile replaces the computed series.
				if (doCalculation)
				{
					modifyTimeseries(theVariable, theFormula);
				}
				if (myProfileArray != null)
				{
					profileTimeseries();
				}
			}
			catch( DataStoreException dsException )
			{
				if (!retry) logger.error("Exception caught while attempting to update timeseries arrays for chart display.", dsException);
				theChartViewPeriod = null;
			}
			// Runs even after a failed read, pushing whatever arrays are held at that point, which
			// may be the previous ones.
			timeSeriesChartBean.updateTimeSeriesArrays(myTimeSeriesArrays);
			timeSeriesChartBean.adjustAutoRange();
			timeSeriesChartBean.updateUI();
			timeSeriesChartBean.repaint();
		}
	}
	private ChartViewUpdater myChartUpdater = null;
	private ScenarioEditorDialog myScenEditor;
	private TimeSeriesChartBean timeSeriesChartBean;
	private TimeSeriesArrays myTimeSeriesArrays;
	/**
	 * Period of the data last read; null means the next timer tick must read again.
	 */
	private Period theChartViewPeriod;
	private TaskRunDescriptors theTaskRunDescriptors;
	private TimeSeriesSets myTimeSeriesSets;
	private Timer theViewUpdater = null;
	/**
	 * Once set, the profile is reapplied after every re-read.
	 */
	private TimeSeriesArray myProfileArray = null;
	/**
	 * Empty array for the second header; only its header is reused to label derived series.
	 */
	private TimeSeriesArray modifiedArray = null;
	
	public ChartBeanUtils(ScenarioEditorDialog theScenEditor, TimeSeriesSets theTimeSeriesSets, RelativePeriod relativePeriod) throws Exception
	{
   		myScenEditor = theScenEditor;
   		timeSeriesChartBean = null;
   		myTimeSeriesSets = theTimeSeriesSets;
		FewsExplorerSelection fewsSelection = myScenEditor.getEnvironment().getSelection();
		long displayTime = myScenEditor.getDisplayTime();
   		theTaskRunDescriptors = fewsSelection.getTaskRunDescriptors();
   		// This absolute period also becomes the chart's unzoomed period in createChartBean.
   		theChartViewPeriod = relativePeriod.getPeriod( myScenEditor.getDisplayTime() );
   		TimeSeriesView timeSeriesView = myScenEditor.getDataStore().createTimeSeriesView( fewsSelection.getSystemActivityDescriptor(), displayTime );
		timeSeriesView.setThresholdsVisible( true );
		timeSeriesView.setOverrulingViewPeriod( theChartViewPeriod );
		timeSeriesView.setOverruleViewPeriodAlways( true );
		timeSeriesView.setTaskRunSelection(theTaskRunDescriptors);
		FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(myTimeSeriesSets);
		myTimeSeriesArrays = timeSeriesView.read(new FewsTimeSeriesHeaders(timeSeriesHeaders.get(0)));
		if (timeSeriesHeaders.size() > 1)
		{
			modifiedArray = timeSeriesView.createEmptyTimeSeriesArray(timeSeriesHeaders.get(1));
			myTimeSeriesArrays.add(modifiedArray);
		}
			
	}
	
	/**
	 * Binds each value of the first series to the variable name, evaluates the formula, and stores
	 * the result at the same index of a copy of that series, so index j of the result depends only
	 * on index j of the input.
	 */
	public void modifyTimeseries(String variable, String formula)
	{
		// With no arrays loaded, nothing changes.
		if (myTimeSeriesArrays.size() > 0)
		{
			TimeSeriesArray originalArray = new TimeSeriesArray(myTimeSeriesArrays.get(0));
			TimeSeriesArray calcArray;
			// The copy takes the second header when one exists; otherwise it keeps the first
			// series' own header.
			if (modifiedArray != null)
				calcArray = new TimeSeriesArray(modifiedArray.getHeader(), myTimeSeriesArrays.get(0));
			else
				calcArray = new TimeSeriesArray(myTimeSeriesArrays.get(0));
			for (int j = 0; j < originalArray.size(); j++)
			{
				// Values are widened from float to double for the formula, and the result is
				// narrowed back to float below.
				double origValue = new Float(originalArray.getValue(j)).doubleValue();
				double calcResult = WhatIfScenarioComplexTransformationDataSet.computeComplexArithmetic(formula, new String[]{variable}, new double[]{origValue});
				float newValue = new Float(calcResult);
				calcArray.setFloatValues(j, 1, newValue);
			}
			// The list ends up holding exactly the original series and the computed one.
			myTimeSeriesArrays.clear();
			myTimeSeriesArrays.add(originalArray);
			myTimeSeriesArrays.add(calcArray);
		}
	}
	
	
	/**
	 * Does nothing before createChartBean has run; unlike the timer path, it does not call
	 * repaint.
	 */
	public void updateBean()
	{
		if (timeSeriesChartBean != null)
		{
			timeSeriesChartBean.updateTimeSeriesArrays(myTimeSeriesArrays);
			timeSeriesChartBean.adjustAutoRange();
			timeSeriesChartBean.updateUI();
		}
	}

	/**
	 * Only the first array of the argument is used, and it is kept so the timer can reapply it
	 * after each re-read.
	 */
	public void profileTimeseries(TimeSeriesArrays theArrays)
	{
		
		myProfileArray = theArrays.get(0);
		profileTimeseries();
	}
	
	/**
	 * Needs a profile array set and at least one loaded series, whose copy stays first in the
	 * list.
	 */
	private void profileTimeseries()
	{
		TimeSeriesArray originalArray = new TimeSeriesArray(myTimeSeriesArrays.get(0));
		TimeSeriesArray profileArray;
		if (modifiedArray != null)
			profileArray = new TimeSeriesArray(modifiedArray.getHeader(), myProfileArray);
		else
			profileArray = new TimeSeriesArray(originalArray.getHeader(), myProfileArray);
		
		myTimeSeriesArrays.clear();
		myTimeSeriesArrays.add(originalArray);
		myTimeSeriesArrays.add(profileArray);
	}
	
	/**
	 * A failure to load display options is swallowed and leaves the listener on its defaults. If
	 * no arrays were read, the dialog's existing chart bean replaces the newly built one and only
	 * its title changes.
	 */
	public TimeSeriesChartBean createChartBean(String theTitle)
	{
		timeSeriesChartBean = new TimeSeriesChartBean( theChartViewPeriod, myScenEditor.getEnvironment().getDateFormat(),
		        ScenarioEditorDialog.MESSAGES.getString("Global.LocalDatum"), myScenEditor.getGlobalDatumName());
		
		TimeSeriesDisplayOptions displayOptions;
		try
		{
			displayOptions = new TimeSeriesDisplayOptions(myScenEditor.getDataStore());
		}
		catch (Exception e)
		{
			displayOptions = null;
		}
		if( myTimeSeriesArrays != null)
		{
			ChartBeanListener chartBeanListener = new ChartBeanListener(displayOptions);
			timeSeriesChartBean.addListener( chartBeanListener );
			timeSeriesChartBean.putTimeMarker( "timeZero", myScenEditor.getEnvironment().getTimeZero() );
			// The system time marker is set to time zero here, not to the display time.
			timeSeriesChartBean.putTimeMarker( "systemTime", myScenEditor.getEnvironment().getTimeZero() );
			timeSeriesChartBean.putTimeMarker( "displayTime", myScenEditor.getDisplayTime() );
			timeSeriesChartBean.setUnzoomedPeriod( theChartViewPeriod );
			timeSeriesChartBean.setDatumLocal( true );
			timeSeriesChartBean.setMaxLowerThresholdsIncluded( 1 );
			timeSeriesChartBean.setMaxUpperThresholdsIncluded( 1 );
			timeSeriesChartBean.setVerticalLegend( false );
			timeSeriesChartBean.setTitle( theTitle );
			timeSeriesChartBean.setIncludeUnreliableValuesInAutoRange( false );
            timeSeriesChartBean.setCursorTime(myScenEditor.getDisplayTime());
			timeSeriesChartBean.init( myTimeSeriesArrays);
			// Shows the full unzoomed period at the start.
			timeSeriesChartBean.zoomOut();
		}
		else
		{
			timeSeriesChartBean = myScenEditor.timeSeriesChartBean;
			timeSeriesChartBean.setTitle( theTitle );
			timeSeriesChartBean.repaint();
		}
		return timeSeriesChartBean;
	}

	public void startActionListener(String variable, String formula)
	{
		// The new updater compares against the current view period, so its first tick reads data
		// only if the zoom has already changed.
		myChartUpdater = new ChartViewUpdater(true, variable, formula);
		startListener();
	}
	
	public void startActionListener()
	{
		stopActionListener();
		myChartUpdater = new ChartViewUpdater(false, null, null);
		startListener();
	}
	
	/**
	 * Stops any running timer before creating a new one, so only one timer at a time is started
	 * from here.
	 */
	private void startListener()
	{
		stopActionListener();
		// Swing timers repeat by default, so the updater fires every 50 ms on the event dispatch
		// thread until it is stopped.
		theViewUpdater = new Timer(50, myChartUpdater);
		theViewUpdater.start();
	}
	
	/**
	 * Can be called before any timer exists; the timer is stopped but kept.
	 */
	public void stopActionListener()
	{
		if (theViewUpdater != null)
			theViewUpdater.stop();
	}
	 

}
