/*
 * Lets the user choose a forecast length: either the default, or an explicit length shown twice,
 * as an end date and as a multiplier times a time unit. The explicit forms are kept in sync by the
 * listeners, each of which returns at once while the isChanging flag is set and sets it while
 * pushing its value into the other form. Lengths are milliseconds after the environment's time
 * zero, and Long.MIN_VALUE stands for the default choice in both getForecastLength and
 * setForecastLength. The default length is read once from the manual forecast display
 * configuration and cached, with five days as the fallback.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.castor.ManualForecastDisplayComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.manualforecast.ManualForecastDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.system.DisplayDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeUnitWrapper;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public class ForecastLengthPanel extends JPanel {
	private static final Logger log = Logger.getLogger(ForecastLengthPanel.class);
	/**
	 * Upper bound handed to the multiplier field.
	 */
	private final int maxIntNumber = 9999;
	/**
	 * Preselected in the unit combo and used as the unit of the five-day fallback.
	 */
	private final TimeUnit forecastLengthTimeUnit = TimeUnit.DAY;
	
	/**
	 * Re-entrancy guard: while one form updates the other, the events fired by the updated control
	 * are ignored instead of rewriting the form that started the change.
	 */
	private boolean isChanging;
   
	private JRadioButton defForecastLengthRadioButton = new JRadioButton(PropertiesUtils.getLanguage().getString("forecastlength.estimate"));
	private JRadioButton dateForecastLenghtRadioButton = new JRadioButton(PropertiesUtils.getLanguage().getString("forecastlength.date"));
	private JDateChooser timeChooser = null;
	private NumberField forecastLengthMultiplierTextField;
	private JComboBox forecastLengthComboBox;
	/**
	 * Long.MIN_VALUE here means the default has not been looked up yet.
	 */
	private long defaultForecastLength = Long.MIN_VALUE;   	

	public ForecastLengthPanel() {
		init();
		// The combo listener is already attached while the units are added, but the default radio
		// is selected at that point, so getForecastLength returns Long.MIN_VALUE and the date is
		// left alone.
		displayTimeUnits(forecastLengthComboBox, forecastLengthTimeUnit);
	}

	private void init() {
 		TimeStep timeStep = FewsInstance.getEnvironment().getSimpleEquidistantTimeStep();
		JSpinnerDateEditor spinnerDateEditor = new JSpinnerDateEditor();
		spinnerDateEditor.setModel(new SpinnerTimeStepDateModel(timeStep));

		timeChooser = new JDateChooser(null, null, null, spinnerDateEditor);
		timeChooser.setDateFormatString("d-MM-yyyy HH:mm");
		timeChooser.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (isChanging) return;
				if (!evt.getPropertyName().equals("date")) return;

				isChanging = true;
				timeChooserActionPerformed();
				isChanging = false;
			}
		});

 		forecastLengthMultiplierTextField = new NumberField(1, 1, maxIntNumber, 1);
		forecastLengthMultiplierTextField.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (isChanging) return;

				isChanging = true;
				forecastLengthFieldsActionPerformed();
				isChanging = false;
			}
		});

		forecastLengthComboBox = new JComboBox();
		forecastLengthComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (isChanging) return;

				isChanging = true;
				forecastLengthFieldsActionPerformed();
				isChanging = false;
			}
		});

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(defForecastLengthRadioButton);
		buttonGroup.add(dateForecastLenghtRadioButton);

		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder(PropertiesUtils.getLanguage().getString("forecastlength.forecastlength")));
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.gridx = 0;
		constraints.gridy = 0;
		add(defForecastLengthRadioButton, constraints);
		constraints.gridy = 1;
		add(dateForecastLenghtRadioButton, constraints);
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 2;
		add(timeChooser, constraints);
		constraints.gridwidth = 1;
		constraints.gridy = 2;
		add(forecastLengthMultiplierTextField, constraints);
		constraints.gridx = 2;
		add(forecastLengthComboBox, constraints);
		// Starting on the default choice means the date, multiplier and unit fields start
		// disabled.
		defForecastLengthRadioButton.setSelected(true);

		defForecastLengthRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableOrDisableSelectionFields();
			}
		});

		dateForecastLenghtRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableOrDisableSelectionFields();
			}
		});

		// Set Time Fields enabled / disabled
		enableOrDisableSelectionFields();
	}

	private void forecastLengthFieldsActionPerformed() {
		long length = getForecastLength();
		// Long.MIN_VALUE means the default radio is selected, so the date chooser is not touched.
		if (length == Long.MIN_VALUE) return;
		setTimeChooserField(length);
	}

	private void timeChooserActionPerformed() {
		long length = getForecastLenghtFromTime(timeChooser.getDate().getTime());
		// A date before time zero is clamped to a length of 0 and the chooser is moved back to
		// time zero; isChanging is already set, so that move does not re-enter this method.
		if (length < 0) {
			length = 0;
			setTimeChooserField(length);
		}
		setForecastLenthFields(length);
	}


	private void setForecastLenthFields(long length) {
		isChanging = true;
		TimeUnitWrapper timeUnitWrapper = (TimeUnitWrapper) forecastLengthComboBox.getSelectedItem();
		// The unit comes from TimeUnit.getLargestUnit, given the length and the current unit, and
		// the multiplier is the length divided by that unit's milliseconds, truncated to int:
		// 5,400,000 ms in hours gives 1.
		TimeUnit largestUnit = TimeUnit.getLargestUnit(length, timeUnitWrapper.getTimeUnit());
		// JComboBox finds the listed item through equals; if no listed wrapper equals this new
		// one, the selection stays unchanged.
		forecastLengthComboBox.setSelectedItem(new TimeUnitWrapper(largestUnit));
		forecastLengthMultiplierTextField.setValue((int)(length/largestUnit.getMillis()));
		isChanging = false;
	}

	private void enableOrDisableSelectionFields() {
		// All three explicit fields follow the date radio, so they are editable only when it is
		// selected.
		timeChooser.setEnabled(dateForecastLenghtRadioButton.isSelected());
		forecastLengthComboBox.setEnabled(dateForecastLenghtRadioButton.isSelected());
		forecastLengthMultiplierTextField.setEnabled(dateForecastLenghtRadioButton.isSelected());
	}

	private long getForecastLenghtFromTime(long time) {
		long timeZero = FewsInstance.getEnvironment().getTimeZero();
		return time - timeZero;
	}

	public long getForecastLength() {
		// Example: multiplier 3 with DAY selected returns three times DAY's milliseconds; a
		// multiplier of 0 or no unit returns 0, and the default radio returns Long.MIN_VALUE.
		if (dateForecastLenghtRadioButton.isSelected()) {
			long multiplier = forecastLengthMultiplierTextField.getLongNumber();
			if (multiplier == 0) {
				return 0;
			}
			TimeUnitWrapper selectedTimeUnit = (TimeUnitWrapper) forecastLengthComboBox.getSelectedItem();
			if (selectedTimeUnit == null) {
				return 0;
			}
			assert multiplier >= 1;
			return selectedTimeUnit.getTimeUnit().getMillis() * multiplier;
		} else {
			return Long.MIN_VALUE;
		}
	}

	public void setForecastLength(long forecastLength) {
		if (forecastLength == Long.MIN_VALUE) {
			defForecastLengthRadioButton.setSelected(true);
			// Even on the default choice both explicit forms show the default length, though they
			// stay disabled.
			setTimeChooserField(getDefaultForecastLength());
			setForecastLenthFields(getDefaultForecastLength());
		} else {
			dateForecastLenghtRadioButton.setSelected(true);
			setTimeChooserField(forecastLength);
			setForecastLenthFields(forecastLength);
		}
		enableOrDisableSelectionFields();
	}


	private long getDefaultForecastLength() {
		// The fallback is stored before the lookup, so after the first call the field is no longer
		// Long.MIN_VALUE and the lookup is never retried, even if it failed.
		if (defaultForecastLength == Long.MIN_VALUE) {
			defaultForecastLength = forecastLengthTimeUnit.getMillis() * 5; // Default value is 5 days
        	DataStore dataStore = FewsInstance.getEnvironment().getDataStore();
    		SystemConfig systemConfig = dataStore.getConfig().getSystemConfig();
    		// The lookup walks from the display descriptor for ManualForecastDialog to its
    		// instance descriptor and then to its default config file; any missing step keeps the
    		// five-day fallback.
    		DisplayDescriptor displayDescriptor = FewsGuiUtil.getDisplayDescriptor(systemConfig, ManualForecastDialog.class);
    		if (displayDescriptor == null)
    			return defaultForecastLength;
    		DisplayInstanceDescriptor displayInstanceDescriptor = FewsGuiUtil.getDisplayInstanceDescriptor(systemConfig, displayDescriptor, null);
    		if (displayInstanceDescriptor == null)
    			return defaultForecastLength;
    		ConfigFile displayConfigFile = dataStore.getConfig().getDisplayConfigFiles().getDefaults().get(displayInstanceDescriptor);
    		if (displayConfigFile == null)
    			return defaultForecastLength;

    		ManualForecastDisplayComplexType displayComplexType;
			try {
				displayComplexType = displayConfigFile.unmarshal(ManualForecastDisplayComplexType.class);
			} catch (DataStoreException e) {
				// An unreadable config file is logged and the five-day fallback is kept.
				log.error(e.getMessage(), e);
				return defaultForecastLength;
			}
    		TimeSpanComplexType forecastLength = displayComplexType.getForecastLength();
    		if (forecastLength == null)
    			return defaultForecastLength;

    		// A configured forecast length replaces the fallback and is returned on all later
    		// calls.
    		defaultForecastLength = CastorUtils.createTimeSpanFromCastor(forecastLength);
			return defaultForecastLength;
		}
		
		return defaultForecastLength;
	}


 	private void setTimeChooserField(long length) {
		// The absolute end date is time zero plus the length, so 0 puts the chooser exactly at
		// time zero.
		timeChooser.setDate(new Date(FewsInstance.getEnvironment().getTimeZero()+length));
	}

	public void setDateFormatString(String dateFormatString) {
		timeChooser.setDateFormatString(dateFormatString);
	}

 	/**
 	 * Adds six units in a fixed order from minute to year and selects the one whose name matches
 	 * the default; if none matches, the combo keeps the first item, which JComboBox selects when
 	 * it is added to an empty list.
 	 */
 	private void displayTimeUnits(JComboBox comboBox, TimeUnit defaultTimeUnit) {
		TimeUnitWrapper defaultUnit = null;

		comboBox.removeAllItems();

		// Add minute
		TimeUnitWrapper unit = new TimeUnitWrapper(TimeUnit.MINUTE);
		comboBox.addItem(unit);
		if (defaultTimeUnit.getName().equals(TimeUnit.MINUTE.getName())) {
			defaultUnit = unit;
		}
		
		// Add hour
		unit = new TimeUnitWrapper(TimeUnit.HOUR);
		comboBox.addItem(unit);
		if (defaultTimeUnit.getName().equals(TimeUnit.HOUR.getName())) {
			defaultUnit = unit;
		}

		// Add day
		unit = new TimeUnitWrapper(TimeUnit.DAY);
		comboBox.addItem(unit);
		if (defaultTimeUnit.getName().equals(TimeUnit.DAY.getName())) {
			defaultUnit = unit;
		}

		// Add week
		unit = new TimeUnitWrapper(TimeUnit.WEEK);
		comboBox.addItem(unit);
		if (defaultTimeUnit.getName().equals(TimeUnit.WEEK.getName())) {
			defaultUnit = unit;
		}

		// Add month
		unit = new TimeUnitWrapper(TimeUnit.MONTH);
		comboBox.addItem(unit);
		if (defaultTimeUnit.getName().equals(TimeUnit.MONTH.getName())) {
			defaultUnit = unit;
		}

		// Add year
		unit = new TimeUnitWrapper(TimeUnit.YEAR);
		comboBox.addItem(unit);
		if (defaultTimeUnit.getName().equals(TimeUnit.YEAR.getName())) {
			defaultUnit = unit;
		}

		if (defaultUnit != null) {
			comboBox.setSelectedItem(defaultUnit);
		}
		
	}
}
