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
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTypicalProfileDataSet;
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

/**
 * TimeSeriesProfileViewPanel provides functionalities to edit the profile data.
 * 
 */
public class TimeSeriesProfileViewPanel extends JPanel {
	/**
	 * Shared message bundle for this package. The labels for the profile types and the sum label
	 * come from it.
	 */
	public static final Messages MESSAGES = Messages.initLanguage(TimeSeriesProfileViewPanel.class.getPackage().getName(), "messages");

	private TimeSeriesFloatArraysViewPanel panel;
	private String[] profiles;
	private int[] profileTypes;
	private JComboBox profileTypesComboBox;
	private JLabel accDataValue;
	private WhatIfScenarioTypicalProfileDataSet dataSet;//contains the relevant data info
	private boolean editable;
	private FewsEnvironment environment;
	private TimeSeriesSet currentSet;
	private TimeSeriesArray currentArray;
	private TimeSeriesArray historicArray;
	private Period viewPeriod;
	private NumberFormat format = NumberFormat.getNumberInstance();
	private TableBeanListener tableListener;
	/**
	 * Combo index of the profile that is currently loaded. It is used to put the selection back
	 * when the user refuses to lose unapplied edits.
	 */
	private int previousSelectedProfile;

	/** Constructor
	 * @param environment - environment object containing fews data */
	public TimeSeriesProfileViewPanel(FewsEnvironment environment) {
		this.environment = environment;
		init();
	}

	/**
	 * Initialize all panels, buttons and listeners to be used in the GUI
	 */
	private void init() {
		setLayout(new BorderLayout());
		
		panel = new TimeSeriesFloatArraysViewPanel(environment.getTimeZero());
		panel.addTableToggel();
		panel.addEditButton();
		panel.addApplyButton(applyActionListener);
		panel.addClearButton(clearActionListener);
		panel.setDateFormat(environment.getDateFormat());
		panel.setDividerPosition(0.4);
		
		// Placeholder list shown until setProfileData replaces it with the types allowed for the
		// series time step.
		profiles = new String[] {
				MESSAGES.getString("TimeSeriesProfileViewPanel.typical"),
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

		// If the display options cannot be read, the listeners get null options. A data store
		// failure is rethrown unchecked instead.
		TimeSeriesDisplayOptions displayOptions;
		try {
			displayOptions = new TimeSeriesDisplayOptions(environment.getDataStore());
			panel.getTableBean().setMaxInterpolationGap(displayOptions.getMaximumInterpolationGap());
		} catch (MarshalException e) {
			displayOptions = null;
		} catch (ValidationException e) {
			displayOptions = null;
		} catch (IOException e) {
			displayOptions = null;
		} catch (DataStoreException e) {
			throw  new RuntimeException(e);
		}
		
		// Every vertical axis auto-ranges, whatever the display options say.
		ChartBeanListener listener = new ChartBeanListener(displayOptions) {
			public boolean isVerticalAxisAutoRange(Object axisKey) {
				return true;
			}
		};
		listener.setTableBean(panel.getTableBean());
		panel.addChartBeanListener(listener);
		
		tableListener = new TableBeanListener(displayOptions, environment.getDateFormat()){
			public void changed(TimeSeriesArray tsa) {
				super.changed(tsa);
				// The sum is shown only for accumulative parameters. Missing (NaN) values are
				// skipped, so an all-missing series shows 0.
				if (tsa.getHeader().getParameterType() != ParameterType.ACCUMULATIVE) return;
				float accu = 0;
				for (int i = 0; i < tsa.size(); i++) {
					float f = tsa.getValue(i);
					if (!Float.isNaN(f)) accu += f;
				}
				format.setMaximumFractionDigits(getPrecision(tsa));
				accDataValue.setText(MESSAGES.getString("TimeSeriesProfileViewPanel.sum") + format.format(accu));
			}
		};
		tableListener.setTableBean(panel.getTableBean());
		tableListener.setChartBean(panel.getChartBean());
		panel.addTableBeanListener(tableListener);
	}
	
	/**
	 * Listener method to notify the panel if one of the profile type selections have
	 * been made.
	 * Checks to confirm if data has changed before switch in selection
	 */
	private void profileSelectionChanged() {
		// Resetting the selection below fires this listener again. The index check stops the
		// dialog from being asked a second time.
		if(hasChanged() && previousSelectedProfile != profileTypesComboBox.getSelectedIndex()) {
			int option = JOptionPane
						.showConfirmDialog(this, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.timeSeriesProfile.confirmLoseEdits"), "", JOptionPane.YES_NO_OPTION);
			// Anything but Yes keeps the old profile. The listener is detached while the old index
			// is restored, so the shown profile and its edits are kept.
			if(option != JOptionPane.YES_OPTION) {
				profileTypesComboBox.removeActionListener(profileSelectionActionListener);
				profileTypesComboBox.setSelectedIndex(previousSelectedProfile);
				profileTypesComboBox.addActionListener(profileSelectionActionListener);
				return;
			}
		}
		
		TimeSeriesSet seriesSet = dataSet.getTimeSeriesSet();
		RelativePeriod relativePeriod = seriesSet.getRelativeViewPeriod();
		long timeZero = environment.getTimeZero();
		// The calendar uses the default time zone, so the day and year boundaries below are local
		// times.
		Calendar instance = GregorianCalendar.getInstance();
		instance.setTimeInMillis(timeZero);
		// The switch is on the profile type (0 typical, 1 day, 2 year, 3 historical), not on the
		// combo index.
		switch(getProfileSelection()) {
		case 0:
			//typical
			panel.setDateFormat(environment.getDateFormat());
			break;
		case 1: // day
			// Day profile starts at 01:00 on the time zero day, keeping the minutes and seconds of
			// time zero. The 23 hour span then ends at 00:00 the next day, which gives 24 hourly
			// slots.
			instance.set(Calendar.HOUR_OF_DAY, 1);
			timeZero = instance.getTimeInMillis();
			panel.setDateFormat(new SimpleDateFormat("HH:mm"));
			relativePeriod = new RelativePeriod(0, 23L * 3600L * 1000L);//hours
			break;
		case 2://year
			// Year profile covers the next calendar year. A time zero in year Y starts on Jan 1 of
			// Y+1, and the calendar is then moved on to Jan 1 of Y+2 to size the period.
			instance.add(Calendar.YEAR, 1);
			instance.set(instance.get(Calendar.YEAR), 0, 1, 0, 0);
			timeZero = instance.getTimeInMillis();
			instance.add(Calendar.YEAR, 1);
			relativePeriod = new RelativePeriod(0, instance.getTimeInMillis() - timeZero - 1);//full year
			panel.setDateFormat(new SimpleDateFormat("dd/MM"));
			break;
		case 3:
			//historical
			panel.setDateFormat(environment.getDateFormat());
			break;
		default:
			throw new UnsupportedOperationException("unknown selection type: "
					+ getProfileSelection());
		}
		viewPeriod = relativePeriod.getPeriod(instance.getTimeInMillis());
		TimeStep timeStep = seriesSet.getTimeStep();

		TimeSeriesArray array = new TimeSeriesArray(TimeSeriesHeader.NONE,timeStep);
		Period period = null;
		// For the year profile the period is taken directly and ends 2 ms before the following Jan
		// 1, so that last boundary is excluded.
		if(getProfileSelection() != 2 ){
			period = relativePeriod.getPeriod(timeZero);
		}else{
			period = new Period(timeZero, instance.getTimeInMillis() - 2);
		}
		long startTime = period.getStartTime();
		long endTime = period.getEndTime();
		// Both ends snap back to a valid step time. The start may then fall before the period and
		// the end before its end.
		if (!timeStep.isValidTime(startTime))
			startTime  = timeStep.previousTime(startTime);
		if (!timeStep.isValidTime(endTime))
			endTime  = timeStep.previousTime(endTime);
		viewPeriod = new Period (startTime,endTime);
		if(timeStep.isRegular()){
			array.ensurePeriod(viewPeriod);
		}else{
			// An unbounded period, or the plain irregular step, gives a single time at time zero,
			// because no times can be generated from them.
			long[] times;
			if (period.equals(Period.NEVER) ||
			    period.equals(Period.ANY_TIME) ||
			    timeStep.equals(IrregularTimeStep.INSTANCE))
				times = new long[]{environment.getTimeZero()};
			else
				times = timeStep.createTimesArray(period);
			array.ensureTimes(times);
		}
		// Stored values are copied only when the stored profile type matches the selection. Other
		// types start with empty values.
		if(currentArray != null && dataSet.getProfileType() == getProfileSelection()){
			if(dataSet.getTimeSeriesArray() != null){
				array.putAll(dataSet.getTimeSeriesArray().subArray(viewPeriod));
			}
		};
		loadViewData(array);
		// Only the year profile offers copying historical values from the table context menu.
		if(getProfileSelection() == 2){
			TimeSeriesArray copyValuesArray = getHistoricalTSA();
			panel.getTableBean().getContextMenu().setHistoricalValuesArray(copyValuesArray);
			panel.getTableBean().getContextMenu().setCopyHistoricalValuesVisible();
		}else{
			panel.getTableBean().getContextMenu().setHistoricalValuesArray(null);
		}
	}
	
	private TimeSeriesArray getHistoricalTSA(){
		TimeSeriesArray array = null;
		// Only the first location in sorted order is used.
		Location location = currentSet.getLocations().getSorted().get(0);
		try{
			TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(environment.getSystemActivityDescriptor(), environment.getTimeZero());
			// The whole stored history is read, regardless of the configured view period.
			timeSeriesView.setOverruleViewPeriodAlways(true);
			timeSeriesView.setOverrulingViewPeriod(Period.ANY_TIME);
			FewsTimeSeriesHeader header = timeSeriesView.createTimeSeriesHeader(currentSet, location);
			array = timeSeriesView.read(header);
		}catch(DataStoreException e){
			throw new RuntimeException(e);
		}
		return array; 
	}
	
	/**
	 * Property of the table, allow editing
	 * @param value - boolean value for editing, true to allow user edits
	 */
	public void setEditable(boolean value) {
		editable = value;
		profileTypesComboBox.setEnabled(value);
	}
	
	/** 
	 * Sets the profile dataset and refreshes the profile type selection
	 * @param dataSet - new profile dataset to be displayed or edited upon */
	public void setProfileData(WhatIfScenarioTypicalProfileDataSet dataSet) {
		if (dataSet == null) throw new IllegalArgumentException("dataset");
		this.dataSet = dataSet;
		currentSet = dataSet.getTimeSeriesSet();
		currentArray = dataSet.getTimeSeriesArray();

		// profileTypes must be rebuilt before getSelectionIndex uses it. previousSelectedProfile
		// is set before selecting, so the change check sees no switch; selecting then loads the
		// view.
		setProfileTypes();
		previousSelectedProfile = getSelectionIndex(dataSet.getProfileType());
		profileTypesComboBox.setSelectedIndex(getSelectionIndex(dataSet.getProfileType()));
	}
	
	/**
	 * Retrieves the index in the profile type combobox for the given
	 * profile type
	 * 
	 * @param profileType - int to represent profile type
	 * @return int - combobox index, 0 if the profile type is not available
	 */
	private int getSelectionIndex(int profileType) {
		for(int i = 0; i < profileTypes.length; i++) {
			if(profileTypes[i] == profileType)
				return i;
		}
		
		// Falls back to the first entry when the stored type is not allowed for this time step.
		return 0;
	}
	
	/** Populates profile type combo box with appropriate string values 
	 * (depends on timeStep of timeseries object) */
	private void setProfileTypes() {
		// Times of day allow only day. Days of month allow typical, year and historical. Irregular
		// or sub-daily equidistant steps allow typical, day and historical. All other steps allow
		// typical and historical.
		TimeStep step = currentSet.getTimeStep();
		if (step instanceof TimesOfDayTimeStep) {
			profiles = new String[] {
					MESSAGES.getString("TimeSeriesProfileViewPanel.day") };
			profileTypes = new int[] {1};
		} else if (step instanceof DaysOfMonthTimeStep) {
			profiles = new String[] {
					MESSAGES.getString("TimeSeriesProfileViewPanel.typical"),
					MESSAGES.getString("TimeSeriesProfileViewPanel.year"),
					MESSAGES.getString("TimeSeriesProfileViewPanel.historical") };
			profileTypes = new int[] {0, 2, 3};
		} else if (step instanceof IrregularTimeStep) {
			profiles = new String[] {
					MESSAGES.getString("TimeSeriesProfileViewPanel.typical"),
					MESSAGES.getString("TimeSeriesProfileViewPanel.day"),
					MESSAGES.getString("TimeSeriesProfileViewPanel.historical") };
			profileTypes = new int[] {0, 1, 3};
		} else if (step instanceof SimpleEquidistantTimeStep
				&& step.getStepMillis() < SimpleEquidistantTimeStep.DAY.getStepMillis()) {
			profiles = new String[] {
				MESSAGES.getString("TimeSeriesProfileViewPanel.typical"),
				MESSAGES.getString("TimeSeriesProfileViewPanel.day"),
				MESSAGES.getString("TimeSeriesProfileViewPanel.historical") };
			profileTypes = new int[] {0, 1, 3};
		} else {
			profiles = new String[] {
					MESSAGES.getString("TimeSeriesProfileViewPanel.typical"),
					MESSAGES.getString("TimeSeriesProfileViewPanel.historical") };
			profileTypes = new int[] {0, 3};
		}
		profileTypesComboBox.setModel(new DefaultComboBoxModel(profiles));
	}
	
	/** Display the timeseries data array in the table view
	 * @param tsa - timeseries object to be displayed */
	private void loadViewData(TimeSeriesArray tsa) {
		previousSelectedProfile = profileTypesComboBox.getSelectedIndex();
		
		TimeSeriesHeader header = createFewsTimeSeriesHeader();
		// createFewsTimeSeriesHeader also refreshes historicArray as a side effect, so it must run
		// before historicArray is checked below.
		currentArray = new TimeSeriesArray(header, tsa);

		TimeSeriesArrays arrays = new TimeSeriesArrays(currentArray);
		if (editable) {
			// The historic series is added as a display series only, and only for the historical
			// profile. Only currentArray is editable.
			if (historicArray != null && getProfileSelection() == 3)
				arrays.add(historicArray);
			panel.setEditableSeries(new TimeSeriesArrays(currentArray));
		} else {
			panel.setEditableSeries(null);
		}
		panel.setDisplayPeriod(viewPeriod);
		
		// An empty array has period NEVER, so time zero is used as the start instead.
		if(!currentArray.getPeriod().equals(Period.NEVER)){
			panel.initialize(currentArray.getStartTime(), arrays, editable);
		}else{
			panel.initialize(environment.getTimeZero(), arrays, editable);
		}
		
	}

	/**
	 * Returns a FewsTimeSeriesHeader based on the current timeseries set
	 * This is needed in order for the table bean to know where the data for
	 * the view is coming from. Used for historical information.
	 * @return FewsTimeSeriesHeader - fews time series header object
	 */
	private TimeSeriesHeader createFewsTimeSeriesHeader() {
		RelativePeriod relativePeriod = currentSet.getRelativeViewPeriod();
		Location location = currentSet.getLocations().getSorted().get(0);
		try {
			long systemTime = environment.getTimeZero();
			TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(environment.getSystemActivityDescriptor(),systemTime);
			timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(systemTime));
			timeSeriesView.setDisplayUnitsUsed(true);
			timeSeriesView.setThresholdsVisible(true);
			FewsTimeSeriesHeader header = timeSeriesView.createTimeSeriesHeader(currentSet, location);
			// Without a header there is no history to show.
			if (header == null) {
				historicArray = null;
				return TimeSeriesHeader.NONE;
			}
			TimeSeriesArray array = timeSeriesView.read(header);
			// History is kept only if it holds at least one real value. Its header view period is
			// widened to ANY_TIME.
			if (array.containsNonMissingValue())
				historicArray = new TimeSeriesArray(header.createCopyNewViewPeriod(Period.ANY_TIME), array);
			else
				historicArray = null;
			return header;
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Stores changes made to the table to a data array to be saved. 
	 */
	public void storeViewData() {
		TimeSeriesArrays changedArrays = panel.getChangedTimeSeriesArrays();
		// Without changes the dataset is left untouched.
		if (changedArrays == null || changedArrays.size() == 0) return;
		// Only the first changed array is stored. Its header must be a FewsTimeSeriesHeader, which
		// createFewsTimeSeriesHeader provides.
		TimeSeriesArray changedArray = changedArrays.get(0);
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)changedArray.getHeader();

		TimeSeriesSet seriesSet = header.getTimeSeriesSet();
		dataSet.setTimeSeriesSet(seriesSet);
		dataSet.setTimeSeriesArray(changedArray);
		dataSet.setProfileType(getProfileSelection());
		// Clearing the changes makes hasChanged false until the next edit.
		changedArrays.clear();
	}

	/** Listener method to clear out any changes 
	 * and reverts back to first entered data*/
	private ActionListener clearActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Reloads from the dataset, which holds the last applied values.
			setProfileData(dataSet);
		}
	};
	
	/** Listener method for apply changes*/
	private ActionListener applyActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			storeViewData();
		}
	};
	
	/** Listener method which signifies when the user selections
	 * have been made to alter the profile data */
	private ActionListener profileSelectionActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// The sum label is cleared first. Only an accumulative series sets it again.
			accDataValue.setText(null);
			profileSelectionChanged();
		}
	};

	/**
	 * @return boolean - if the table bean has any content that hasn't been applied.
	 */
	public boolean hasChanged(){
		TimeSeriesArrays changedArrays = panel.getChangedTimeSeriesArrays();
		if(changedArrays == null || changedArrays.size() <= 0){
			return false;
		}else {
			return true;
			}
	}

	/**
	 * @return int - the currently selected profile type
	 */
	public int getProfileSelection() {
		// Maps the combo index to a profile type through the list built in setProfileTypes.
		return profileTypes[profileTypesComboBox.getSelectedIndex()];
	}
}
