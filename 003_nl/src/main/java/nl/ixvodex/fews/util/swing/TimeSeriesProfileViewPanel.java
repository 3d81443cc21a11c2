/*
 * Shows and edits one profile time series of a what-if scenario data set, plus an optional factor
 * series, in an embedded table and chart panel. setProfileData takes the data set and fills the
 * combo box with the profile types that suit the series' time step and value type. Selecting an
 * entry runs profileSelectionChanged, which builds a view period and empty arrays for that
 * profile. It fills them with stored values only when the data set was saved under the same
 * profile, and loadViewData hands them to the panel. Apply writes edited arrays back through
 * storeViewData, while Clear reloads from the data set. The fields dataSet, currentArray,
 * factorArray, historicArray, viewPeriod and previousSelectedProfile carry state between these
 * steps, so setProfileData must run before any selection event.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTypicalProfileDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.timeseries.DaysOfMonthTimeStep;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimesOfDayTimeStep;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class TimeSeriesProfileViewPanel extends JPanel
{
	public static final Messages MESSAGES = Messages.initLanguage(TimeSeriesProfileViewPanel.class.getPackage().getName(), "messages");

	private TimeSeriesFloatArraysViewPanel panel;
	/**
	 * profiles and profileTypes are parallel: combo index i shows profiles[i] and stands for
	 * profile type code profileTypes[i]; init fills only the labels, and setProfileTypes replaces
	 * both arrays together.
	 */
	private String[] profiles;
	private int[] profileTypes;
	private JComboBox profileTypesComboBox;
	private JLabel accDataValue;
	private WhatIfScenarioTypicalProfileDataSet dataSet;
	private boolean editable;
	
	private FewsEnvironment environment;
	private TimeSeriesSet currentSet;
	private TimeSeriesArray currentArray;
	private TimeSeriesSet factorSet;
	private TimeSeriesArray factorArray;
	/**
	 * Stored data of the main set over its view period; it is non-null only when it holds at least
	 * one non-missing value, and it is shown beside the profile in historical mode.
	 */
	private TimeSeriesArray historicArray;
	/**
	 * Period of the loaded profile, snapped to the time step; it is the display period and the
	 * window used to cut stored values.
	 */
	private Period viewPeriod;
	private NumberFormat format = NumberFormat.getNumberInstance();
	private TableBeanListener tableListener;
	/**
	 * Combo index of the profile currently loaded, used to tell a real change from a reload and to
	 * return to it when the user declines.
	 */
	private int previousSelectedProfile;

	public TimeSeriesProfileViewPanel(FewsEnvironment environment)
	{
		this.environment = environment;
		init();
	}
	
	private void init()
	{
		setLayout(new BorderLayout());

		panel = new TimeSeriesFloatArraysViewPanel(environment.getTimeZero());
		panel.addTableToggel();
		panel.addEditButton();		
		panel.addApplyButton(applyActionListener);
		panel.addClearButton(clearActionListener);
		panel.setDateFormat(environment.getDateFormat());
		panel.setDividerPosition(0.4);
		
		profiles = new String[] {MESSAGES.getString("TimeSeriesProfileViewPanel.typical"),
				MESSAGES.getString("TimeSeriesProfileViewPanel.day"),
				MESSAGES.getString("TimeSeriesProfileViewPanel.year"),
				MESSAGES.getString("TimeSeriesProfileViewPanel.historical")};
		profileTypesComboBox = new JComboBox(profiles);
		profileTypesComboBox.addActionListener(profileSelectionActionListener);
		accDataValue = new JLabel();
		accDataValue.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

		JToolBarPlus toolBar = (JToolBarPlus)panel.getToolBar();
		toolBar.add(profileTypesComboBox);
		toolBar.add(accDataValue);
		
		add(panel, BorderLayout.CENTER);
		
		TimeSeriesDisplayOptions displayOptions;
		// Failing to read the display options from configuration falls back to null options for
		// both listeners, while a data store failure is rethrown unchecked.
		try {
			displayOptions = new TimeSeriesDisplayOptions(environment.getDataStore());
			panel.getTableBean().setMaxInterpolationGap(displayOptions.getMaximumInterpolationGap());
		}
		catch (MarshalException e) {
			displayOptions = null;
		}
		catch (ValidationException e) {
			displayOptions = null;
		}
		catch (IOException e) {
			displayOptions = null;
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
		ChartBeanListener listener = new ChartBeanListener(displayOptions)
		{
			// Every vertical axis is auto-ranged, whatever the display options say.
			public boolean isVerticalAxisAutoRange(final Object axisKey) { return true; }
		};
		listener.setTableBean(panel.getTableBean());
  		panel.addChartBeanListener(listener);
  		
		tableListener = new TableBeanListener(displayOptions, environment.getDateFormat())
  		{
	  		// After the base handling, an accumulative parameter gets its total shown: values 1.5,
	  		// NaN and 2.0 give 3.5, formatted with the array's precision. Other parameter types
	  		// leave the label as the selection listener cleared it.
	  		public void changed(TimeSeriesArray array)
	  		{
	  			super.changed(array);
	  			
	  			if (array.getHeader().getParameterType() != ParameterType.ACCUMULATIVE)
	  			{
	  				return;
	  			}
	  				
	  			float accu = 0;
	  			for (int i=0; i<array.size(); i++)
	  			{
	  				float value = array.getValue(i);
	  				if (!Float.isNaN(value))
	  				{
	  					accu+=value;
	  				}
	  			}

	  			format.setMaximumFractionDigits(getPrecision(array));
	  			accDataValue.setText(MESSAGES.getString("TimeSeriesProfileViewPanel.sum")+format
                    .format(accu));
	  		}
	  	};
  		
  		tableListener.setTableBean(panel.getTableBean());
  		tableListener.setChartBean(panel.getChartBean());
  		panel.addTableBeanListener(tableListener);
	}
	
	private void profileSelectionChanged()
	{
		// The prompt appears only with unsaved table edits and a real index change; setProfileData
		// first sets previousSelectedProfile to the new index, so reloading the same index never
		// prompts.
		if (hasChanged() && previousSelectedProfile != profileTypesComboBox.getSelectedIndex())
		{
			int option = JOptionPane.showConfirmDialog(new JFrame(), 
					ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.timeSeriesProfile.confirmLoseEdits"), "", 
					JOptionPane.YES_NO_OPTION);
			
			if (option != JOptionPane.YES_OPTION)
			{
				// The listener is detached while the previous index is restored, so the shown
				// profile and its edits are kept.
				profileTypesComboBox.removeActionListener(profileSelectionActionListener);
				profileTypesComboBox.setSelectedIndex(previousSelectedProfile);
				profileTypesComboBox.addActionListener(profileSelectionActionListener);
				return;
			}
		}
		
		// timeZero and relativePeriod start as the system time zero and the set's view period;
		// each case below may shift them to fit its profile.
		TimeSeriesSet seriesSet = dataSet.getTimeSeriesSet();
		RelativePeriod relativePeriod = seriesSet.getRelativeViewPeriod();
		long timeZero = environment.getTimeZero();
		Calendar instance = GregorianCalendar.getInstance();	
		instance.setTimeInMillis(timeZero);
		int selection = getProfileSelection();
		
		switch (selection)
		{
			case 0: // typical
			{				
				panel.setDateFormat(environment.getDateFormat());
				break;
			}
			case 1: // day
			{	
				// The day profile starts at 01 of the time-zero day, keeping its minutes and
				// seconds; 82,800,000 ms is 23 hours, so an hourly step gives 24 values from 01:00
				// to 00:00 the next day.
				instance.set(Calendar.HOUR_OF_DAY, 1);
				timeZero = instance.getTimeInMillis();
				panel.setDateFormat(new SimpleDateFormat("HH:mm"));
				relativePeriod = new RelativePeriod(0, 82800000);
				break;
			}
			case 2: // year
			{
				// Only a daily step whose scenario window contains a leap year takes the leap-year
				// branch; findNextLeapYear returning Long.MIN_VALUE means none was found.
				if (seriesSet.getTimeStep().equals(SimpleEquidistantTimeStep.getInstance(86400000L)) &&
						(WhatIfScenarioUtil.findNextLeapYear(timeZero, timeZero + relativePeriod.getRelativeEndTime())) != Long.MIN_VALUE)
				{
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(timeZero);
					cal.add(Calendar.YEAR, 10);  // add 10 year to make sure 1 leap year
					timeZero = WhatIfScenarioUtil.findNextLeapYear(timeZero, cal.getTimeInMillis());
					instance.setTimeInMillis(timeZero);
					instance.add(Calendar.YEAR, 1);  // add 1 year to make sure has 366 days
				}
				else
				{
					// Otherwise the profile is the next calendar year: a time zero in mid 2023
					// gives a start of 1 Jan 2024 00:00 and leaves instance at 1 Jan 2025.
					instance.add(Calendar.YEAR, 1);  
					instance.set(instance.get(Calendar.YEAR), 0, 1, 0, 0); // find first day of the next year
					timeZero = instance.getTimeInMillis();
					instance.add(Calendar.YEAR, 1);  // add 1 year
				}
				relativePeriod = new RelativePeriod(0, instance.getTimeInMillis() - timeZero - 1);
				panel.setDateFormat(new SimpleDateFormat("dd/MM"));
				break;
			}
			case 3: // historical
			{	
				panel.setDateFormat(environment.getDateFormat());
				break;
			}	
			default:
				throw new UnsupportedOperationException("unknown selection type: " + selection);
		}
			
		TimeStep timeStep = seriesSet.getTimeStep();
		TimeSeriesArray timeSeriesArray = new TimeSeriesArray(TimeSeriesHeader.NONE, timeStep);
		TimeSeriesArray factorArray = new TimeSeriesArray(TimeSeriesHeader.NONE, timeStep);
		
		Period period = null;
		// The year profile builds its period straight from instance, ending 2 ms before the
		// following year begins so the last point stays inside the profile year; the other
		// profiles resolve the relative period against the possibly shifted timeZero.
		if (selection != 2)
		{
			period = relativePeriod.getPeriod(timeZero);
		}
		else
		{
			period = new Period(timeZero, instance.getTimeInMillis() - 2);
		}
		long startTime = period.getStartTime();
		long endTime = period.getEndTime();
		
		// An end that is not a step time moves back to the previous step time; a start moved back
		// adds one earlier step in front of the period.
		if (!timeStep.isValidTime(startTime))
		{
			startTime = timeStep.previousTime(startTime);
		}
		if (!timeStep.isValidTime(endTime))
		{
			endTime = timeStep.previousTime(endTime);
		}
		viewPeriod = new Period(startTime, endTime);
		
		// A regular step fills every step time in viewPeriod. Other steps take their times from
		// the step itself, or a single time at system time zero when the period is unbounded or
		// the step is fully irregular, since no times can be generated then.
		if (timeStep.isRegular())
		{
			timeSeriesArray.ensurePeriod(viewPeriod);
			factorArray.ensurePeriod(viewPeriod);
		}
		else
		{
			long[] times;
			if (period.equals(Period.NEVER) || period.equals(Period.ANY_TIME) || timeStep.equals(IrregularTimeStep.INSTANCE))
			{
				times = new long[] {environment.getTimeZero()};
			}
			else
			{
				times = timeStep.createTimesArray(period);
			}  
			timeSeriesArray.ensureTimes(times);
			factorArray.ensureTimes(times);	
		}
		
		// Stored values are copied only when the data set was saved with the profile type now
		// selected, so switching to another type starts without them.
		if (currentArray != null && dataSet.getProfileType() == getProfileSelection() && dataSet.getTimeSeriesArray() != null)
		{
			timeSeriesArray.putAll(dataSet.getTimeSeriesArray().subArray(viewPeriod));
			if (dataSet.getFactorsArray() != null)
			{
				factorArray.putAll(dataSet.getFactorsArray().subArray(viewPeriod));
			}
		}
		
		loadViewData(timeSeriesArray, factorArray);
		
		// Only the year profile offers copying from the whole stored historical record through the
		// table's context menu; every other profile clears that array.
		if (selection == 2)
		{
			TimeSeriesArray copyValuesArray = getHistoricalTSA();
			panel.getTableBean().getContextMenu().setHistoricalValuesArray(copyValuesArray);
			panel.getTableBean().getContextMenu().setCopyHistoricalValuesVisible();
		}
		else 
        {
			panel.getTableBean().getContextMenu().setHistoricalValuesArray(null);
        }
	}

	/**
	 * Reads the main set at its first sorted location with the view period overruled to any time,
	 * giving the whole stored record; any failure is rethrown unchecked.
	 */
	private TimeSeriesArray getHistoricalTSA()
	{
		TimeSeriesArray array = null;
		Location location = (Location)currentSet.getLocations().getSorted().get(0);
		
		try {
			TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(
					environment.getSystemActivityDescriptor(), environment.getTimeZero());

			timeSeriesView.setOverruleViewPeriodAlways(true);
			timeSeriesView.setOverrulingViewPeriod(Period.ANY_TIME);
			FewsTimeSeriesHeader header = timeSeriesView.createTimeSeriesHeader(currentSet, location);
			array = timeSeriesView.read(header);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return array;
	}
	
	public void setEditable(boolean editable)
	{
		this.editable = editable;
		profileTypesComboBox.setEnabled(editable);
	}

	/**
	 * Entry point for a new or reloaded data set; a null data set is rejected before any field
	 * changes.
	 */
	public void setProfileData(WhatIfScenarioTypicalProfileDataSet dataSet)
	{
		if (dataSet == null)
		{
			throw new IllegalArgumentException("dataset");
		}
		this.dataSet = dataSet;
		this.currentSet = dataSet.getTimeSeriesSet();
		this.currentArray = dataSet.getTimeSeriesArray();
		this.factorSet = dataSet.getFactorsTimeSeriesSet();
		this.factorArray = dataSet.getFactorsArray();
		
		setProfileTypes();

		// This is set before the index so the confirm check sees no change, and selecting the
		// index fires the action listener, which loads the profile.
		previousSelectedProfile = getSelectionIndex(dataSet.getProfileType());
		profileTypesComboBox.setSelectedIndex(getSelectionIndex(dataSet.getProfileType()));
	}
	
	/**
	 * A profile type not offered for this set falls back to index 0, so a stored year profile
	 * shown with only {0, 3} offered opens as typical.
	 */
	private int getSelectionIndex(int profileType)
	{
		for (int i=0; i < profileTypes.length; i++)
		{
			if (profileTypes[i] == profileType)
			{
				return i;
			}
		}
		return 0;
	}

	// profile types: 0 typical, 1 day, 2 year, 3 historical
	private void setProfileTypes()
	{
		// scenarioMoreThanYear holds when the view period lasts at least one calendar year from
		// its start; a start on 1 Mar 2023 needs 366 days, since that year spans 29 Feb 2024.
		long startTime = environment.getTimeZero() + currentSet.getRelativeViewPeriod().getRelativeStartTime();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startTime);
		cal.add(Calendar.YEAR, 1);
		boolean scenarioMoreThanYear = (currentSet.getRelativeViewPeriod().getDuration() >= (cal.getTimeInMillis() - startTime));
		
		// Non-grid sets choose their options by time step: times-of-day steps allow only day,
		// daily and days-of-month steps allow year only for scenarios of a year or more, and
		// sub-daily or irregular steps add day.
		if (currentSet.getValueType() != TimeSeriesValueType.GRID)
		{
			TimeStep step = currentSet.getTimeStep();
			if (step instanceof TimesOfDayTimeStep)
			{
				profiles = new String[] {MESSAGES.getString("TimeSeriesProfileViewPanel.day")};
				profileTypes = new int[] {1};
			}
			else if (step instanceof DaysOfMonthTimeStep)
			{
				if (scenarioMoreThanYear)
				{
					profiles = new String[] {MESSAGES.getString("TimeSeriesProfileViewPanel.typical"),
							MESSAGES.getString("TimeSeriesProfileViewPanel.year"),
							MESSAGES.getString("TimeSeriesProfileViewPanel.historical")};
					profileTypes = new int[] {0, 2, 3};
				}
				else
				{
					profiles = new String[] {MESSAGES.getString("TimeSeriesProfileViewPanel.typical"),
							MESSAGES.getString("TimeSeriesProfileViewPanel.historical")};
					profileTypes = new int[] {0, 3};
				}
			}
			else if (step instanceof IrregularTimeStep)
			{ 	
				profiles = new String[] {MESSAGES.getString("TimeSeriesProfileViewPanel.typical"),
						MESSAGES.getString("TimeSeriesProfileViewPanel.day"),  
						MESSAGES.getString("TimeSeriesProfileViewPanel.historical")};
				profileTypes = new int[] {0, 1, 3};
			}
			else if (step instanceof SimpleEquidistantTimeStep && step.getStepMillis() < SimpleEquidistantTimeStep.DAY.getStepMillis())
			{
				profiles = new String[] {MESSAGES.getString("TimeSeriesProfileViewPanel.typical"),
						MESSAGES.getString("TimeSeriesProfileViewPanel.day"),  
						MESSAGES.getString("TimeSeriesProfileViewPanel.historical")};
				profileTypes = new int[] {0, 1, 3};
			}
			else if (step instanceof SimpleEquidistantTimeStep && step.getStepMillis() == SimpleEquidistantTimeStep.DAY.getStepMillis())
			{
				if (scenarioMoreThanYear)
				{
					profiles = new String[] {MESSAGES.getString("TimeSeriesProfileViewPanel.typical"),
							MESSAGES.getString("TimeSeriesProfileViewPanel.year"),
							MESSAGES.getString("TimeSeriesProfileViewPanel.historical")};
					profileTypes = new int[] {0, 2, 3};
				}
				else
				{
					profiles = new String[] {MESSAGES.getString("TimeSeriesProfileViewPanel.typical"),
							MESSAGES.getString("TimeSeriesProfileViewPanel.historical")};
					profileTypes = new int[] {0, 3};
				}
			}
			else
			{
				profiles = new String[] {MESSAGES.getString("TimeSeriesProfileViewPanel.typical"),
						MESSAGES.getString("TimeSeriesProfileViewPanel.historical")};
				profileTypes = new int[] {0, 3};
			}
		}
		else
		{
			// Grid sets are offered only the year profile.
			profiles = new String[] {MESSAGES.getString("TimeSeriesProfileViewPanel.year")};
        	profileTypes = new int[] {2};
		}
		// The new model swaps in the labels matching profileTypes.
		profileTypesComboBox.setModel(new DefaultComboBoxModel(profiles));
	}

	private void loadViewData(TimeSeriesArray array, TimeSeriesArray factorArray)
	{
		// Recording the loaded index here lets later prompts and restores compare against it.
		previousSelectedProfile = profileTypesComboBox.getSelectedIndex();
		
		// This call also refreshes historicArray, so it must come before the historic check below.
		TimeSeriesHeader header = createFewsTimeSeriesHeader();
		currentArray = new TimeSeriesArray(header, array);

		TimeSeriesArrays arrays = new TimeSeriesArrays(currentArray);
        TimeSeriesArrays editArrays = null;
		TimeSeriesHeader header2 = createFewsTimeSeriesHeader2();
		// A factor set adds its series to both the shown and the editable arrays, beside the main
		// series.
		if (header2 != null)
		{
			this.factorArray = new TimeSeriesArray(header2, factorArray);
			arrays.add(this.factorArray);
			editArrays = new TimeSeriesArrays(currentArray);
            editArrays.add(this.factorArray);
		}  else {
            editArrays = new TimeSeriesArrays(currentArray);
        }

		if (editable)
		{
			// The historic series is only shown, never put among the editable arrays, and only in
			// editable historical mode.
			if (historicArray != null && getProfileSelection() == 3)
			{
				arrays.add(historicArray); 
			}
			panel.setEditableSeries(editArrays);
		} else {
            panel.setEditableSeries(null);
        }

		panel.setDisplayPeriod(viewPeriod);
        // The panel starts at the array's first time, or at system time zero when the array has no
        // period at all.
        if (!currentArray.getPeriod().equals(Period.NEVER)) {
            panel.initialize(currentArray.getStartTime(), arrays, editable);
        } else {
            panel.initialize(environment.getTimeZero(), arrays, editable);
        }
        if (currentSet.getValueType() == TimeSeriesValueType.GRID)
		{
			panel.hideTimeSeriesChart();						
		}
	}

	/**
	 * Builds the main set's header at its first sorted location, using the relative view period
	 * from system time zero with display units and thresholds on. It returns TimeSeriesHeader.NONE
	 * when no header exists and otherwise sets historicArray from the stored data.
	 */
	private TimeSeriesHeader createFewsTimeSeriesHeader()
	{
		RelativePeriod relativePeriod = currentSet.getRelativeViewPeriod();
		Location location = (Location)currentSet.getLocations().getSorted().get(0);
		
		try {
			long systemTime = environment.getTimeZero();
			TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(
					environment.getSystemActivityDescriptor(), systemTime);
			timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(systemTime));
			timeSeriesView.setDisplayUnitsUsed(true);
			timeSeriesView.setThresholdsVisible(true);
			FewsTimeSeriesHeader header = timeSeriesView.createTimeSeriesHeader(currentSet, location);
			
			if (header == null)
				return TimeSeriesHeader.NONE;
			
			TimeSeriesArray array = timeSeriesView.read(header);
			if (array.containsNonMissingValue())
			{
				historicArray = new TimeSeriesArray(header.createCopyNewViewPeriod(Period.ANY_TIME), array);
			}
			else
				historicArray = null;
			
			return header;
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Does the same for the factor set with display units and thresholds off; it returns null when
	 * there is no factor set, which loadViewData takes as no factor series.
	 */
	private TimeSeriesHeader createFewsTimeSeriesHeader2()
	{
		if (factorSet == null) return null;
		
		RelativePeriod relativePeriod = factorSet.getRelativeViewPeriod();
		Location location = (Location)factorSet.getLocations().getSorted().get(0);
		
		try {
			long systemTime = environment.getTimeZero();
			TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(
					environment.getSystemActivityDescriptor(), systemTime);
			timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(systemTime));
			timeSeriesView.setDisplayUnitsUsed(false);
			timeSeriesView.setThresholdsVisible(false);
			FewsTimeSeriesHeader header = timeSeriesView.createTimeSeriesHeader(factorSet, location);
			
			return header;
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Changed arrays whose parameter name equals the main set's go to the main slot, and any other
	 * name goes to the factor slot. With nothing changed it returns before the profile type is
	 * touched.
	 */
	public void storeViewData()
	{
		TimeSeriesArrays changedArrays = panel.getChangedTimeSeriesArrays();
		if (changedArrays == null || changedArrays.size() == 0)
			return;
		
		for (int i=0; i < changedArrays.size(); i++)
		{
			TimeSeriesArray changedArray = changedArrays.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)changedArray.getHeader();
			TimeSeriesSet seriesSet = header.getTimeSeriesSet();
			if (seriesSet.getParameter().getName().compareTo(dataSet.getTimeSeriesSet().getParameter().getName()) == 0)
			{
				dataSet.setTimeSeriesSet(seriesSet);
				dataSet.setTimeSeriesArray(changedArray);
			}
			else
			{
				dataSet.setFactorsTimeSeriesSet(seriesSet);
				dataSet.setFactorsArray(changedArray);
			}
		}	
		
		// When only factors were edited and the data set has no main array yet, the loaded main
		// array is stored too.
		if (dataSet.getTimeSeriesArray() == null)
		{
			dataSet.setTimeSeriesArray(currentArray);
		}
 
		// Saving the profile type lets the next load copy these values back.
		dataSet.setProfileType(getProfileSelection());
		
		// Forgetting changes makes hasChanged false, so a later profile switch does not prompt.
		panel.getTableBean().forgetChanges();
	}
	
	 private ActionListener clearActionListener = new ActionListener()
	    {
			// Reloads from the data set, dropping unsaved edits without a prompt, since the index
			// is unchanged.
			public void actionPerformed(final ActionEvent e)
			{
				setProfileData(dataSet);
			} 
	    };

	    private ActionListener applyActionListener = new ActionListener()
	    {
			public void actionPerformed(final ActionEvent e)
			{
                storeViewData();
            }
	    };
	    
	    private ActionListener profileSelectionActionListener = new ActionListener()
	    {
			public void actionPerformed(final ActionEvent e)
			{
				// The sum label is cleared before the reload; the table listener refills it only
				// for accumulative series.
				accDataValue.setText(null);
				profileSelectionChanged();
			}
	    };

	    public boolean hasChanged()
	    {
	    	// True when the panel reports at least one changed array; a null result counts as
	    	// unchanged.
	    	TimeSeriesArrays changedArrays = panel.getChangedTimeSeriesArrays(); 
	    	return changedArrays != null && changedArrays.size() > 0;
	    }
	    
	    public int getProfileSelection()
	    {
	    	// Maps the combo index to a profile type code, so setProfileTypes must have run first.
	    	return profileTypes[profileTypesComboBox.getSelectedIndex()];
	    }
}
