/*
 * Swing panel for choosing a forecast length: either the default (first radio button) or an
 * explicit length entered in two equivalent ways, an end date in a date chooser or a multiplier
 * plus a time unit. The two inputs are kept in sync in both directions around timZero, with end
 * date = timZero + length. The isChanging flag breaks the feedback loop, because updating one side
 * fires the other side's listeners. getForecastLength reports the length, or Long.MIN_VALUE while
 * the default option is selected. setTimeZero only stores the base; the chooser date is recomputed
 * from it on the next length change.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import com.toedter.calendar.JDateChooser;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.io.FileNotFoundException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import nl.ixvodex.fews.castor.ManualForecastDisplayComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.manualforecast.ManualForecastDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeUnitWrapper;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ForecastLengthPanel extends JPanel {

    private static final Logger log = LogManager.getLogger();
    /**
     * Unit preselected in the combo box, and the base of the fallback default length.
     */
    private final TimeUnit forecastLengthTimeUnit = TimeUnit.DAY;

    /**
     * Reentrancy guard: it is true while one side is being updated from the other, so the echo
     * events are ignored.
     */
    private boolean isChanging = false;
    /**
     * Long.MIN_VALUE until setTimeZero is called.
     */
    private long timZero = Long.MIN_VALUE;

    private final JRadioButton defForecastLengthRadioButton = MnemonicUtils.createRadioButton(Messages.get("forecastlength.estimate"));
    private final JRadioButton dateForecastLengthRadioButton = MnemonicUtils.createRadioButton(Messages.get("forecastlength.date"));

    private JDateChooser timeChooser = null;
    private NumberField forecastLengthMultiplierTextField;
    private JComboBox forecastLengthComboBox;

    /**
     * Long.MIN_VALUE marks that getDefaultForecastLength has not computed the value yet.
     */
    private long defaultForecastLength = Long.MIN_VALUE;

    private FewsEnvironment environment = null;

    public ForecastLengthPanel(FewsEnvironment environment) {
        Arguments.require.notNull(environment);
        this.environment = environment;
        init();
        // The combo box exists only after init, so it is filled here, with DAY preselected.
        displayTimeUnits(forecastLengthComboBox, forecastLengthTimeUnit);
    }

    private void init() {
        // The chooser's spinner steps one minute at a time.
        SimpleEquidistantTimeStep simpleEquidistantTimeStep = SimpleEquidistantTimeStep.MINUTE;
        FewsSpinnerDateEditor spinnerDateEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(simpleEquidistantTimeStep), environment.getDateFormat());
        timeChooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(), spinnerDateEditor);
        timeChooser.addPropertyChangeListener(this::timeChooserPropertyChanged);
        forecastLengthMultiplierTextField = new NumberField(1, 0, 9999, 1);
        // Typing a multiplier moves the chooser's end date to match.
        forecastLengthMultiplierTextField.addChangeListener(e -> forecastLengthChanged());
        forecastLengthComboBox = new JComboBox();
        // Picking a unit also moves the chooser's end date to match.
        forecastLengthComboBox.addActionListener(e -> forecastLengthChanged());
        // The group makes the default and explicit options mutually exclusive.
        ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(defForecastLengthRadioButton);
        buttonGroup1.add(dateForecastLengthRadioButton);

        this.setLayout(new GridBagLayout());
        this.setBorder(BorderFactory.createTitledBorder(Messages.get("forecastlength.forecastlength")));

        addGridBagConstraints();
        // The default option starts selected, so the three input fields start disabled.
        defForecastLengthRadioButton.setSelected(true);
        defForecastLengthRadioButton.addActionListener(e -> enableOrDisableSelectionFields());
        dateForecastLengthRadioButton.addActionListener(e -> enableOrDisableSelectionFields());
        enableOrDisableSelectionFields();
    }

    public void enableForecastLengthPanel(boolean enabled) {
        defForecastLengthRadioButton.setEnabled(enabled);
        dateForecastLengthRadioButton.setEnabled(enabled);
        timeChooser.setEnabled(enabled);
        forecastLengthComboBox.setEnabled(enabled);
        forecastLengthMultiplierTextField.setEnabled(enabled);
    }

    public void setTimeZero(long timZero) {
        this.timZero = timZero;
    }


    private void addGridBagConstraints() {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // One constraints object is reused for every cell; GridBagLayout copies the constraints on
        // add, so later edits don't affect components already added. The grid has the radio
        // buttons in column 0, rows 0 and 1, the chooser in row 1 spanning columns 1-2, and the
        // multiplier and unit in row 2.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        add(defForecastLengthRadioButton, gridBagConstraints);

        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        add(dateForecastLengthRadioButton, gridBagConstraints);

        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        add(timeChooser, gridBagConstraints);

        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 1;
        add(forecastLengthMultiplierTextField, gridBagConstraints);

        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 1;
        add(forecastLengthComboBox, gridBagConstraints);
    }


    private void forecastLengthChanged() {
        // Keep from infinite loop
        if (isChanging)
            return;
        // The flag is set before the update, so the date event from setTimeChooserField is
        // ignored.
        isChanging = true;
        forecastLengthFieldsActionPerformed();
        isChanging = false;
    }

    private void timeChooserPropertyChanged(PropertyChangeEvent propertyChangeEvent) {
        if (isChanging) {
            return;
        }
        // Only "date" changes count; other chooser property events are ignored.
        if (!propertyChangeEvent.getPropertyName().equals("date")) {
            return;
        }
        isChanging = true;
        timeChooserActionPerformed();
        isChanging = false;
    }

    /**
     * Sets the timeChooser based on forecastLengthFields.
     */
    private void forecastLengthFieldsActionPerformed() {
        // Compute the timeChooser item.
        setTimeChooserField(getForecastLength());
    }

    /**
     * Sets the forecastLengthFields based on the date in timeChooser.
     */
    private void timeChooserActionPerformed() {
        // The length is measured from timZero, the same base to which setTimeChooserField adds
        // lengths.
        long forecastLength = getForecastLengthFromTime(timeChooser.getDate().getTime());
        // An end date before timZero is clamped to a length of 0.
        if (forecastLength < 0) {
            // Do not allow negative forecastLengths.
            forecastLength = 0;
            // Moves the chooser back to timZero; its date event is ignored because the caller has
            // set isChanging.
            setTimeChooserField(forecastLength);
        }
        setForecastLengthFields(forecastLength);
    }


    private void setForecastLengthFields(long forecastLength) {
        // Setting the unit fires the combo box's action listener and setting the value fires the
        // change listener, and both are suppressed here. The flag is cleared on exit even when a
        // caller had set it.
        isChanging = true;
        // TimeUnit.getLargestUnit picks the unit from the length and the current unit. The
        // multiplier is a truncating division, so if the unit's getMillis is 3,600,000 and the
        // length is 9,000,000, the multiplier becomes 2 and the remainder is dropped.
        TimeUnit timeUnit = TimeUnit.getLargestUnit(forecastLength, ((TimeUnitWrapper) forecastLengthComboBox.getSelectedItem()).getTimeUnit());
        forecastLengthComboBox.setSelectedItem(new TimeUnitWrapper(timeUnit));
        forecastLengthMultiplierTextField.setValue((int) (forecastLength / timeUnit.getMillis()));
        isChanging = false;
    }

    private void enableOrDisableSelectionFields() {
        // The fields are editable only while the explicit option is selected.
        timeChooser.setEnabled(dateForecastLengthRadioButton.isSelected());
        forecastLengthComboBox.setEnabled(dateForecastLengthRadioButton.isSelected());
        forecastLengthMultiplierTextField.setEnabled(dateForecastLengthRadioButton.isSelected());
    }

    private long getForecastLengthFromTime(long time) {
        // For example, timZero 1,000 and a chooser time 61,000 give a length of 60,000 ms.
        return time - timZero;
    }

    public long getForecastLength() {
        if (dateForecastLengthRadioButton.isSelected()) {
            long multiplier = forecastLengthMultiplierTextField.getLongNumber();
            // A multiplier of 0 gives a length of 0 whatever unit is chosen.
            if (multiplier == 0) {
                return 0;
            }
            TimeUnitWrapper timeUnitWrapper = (TimeUnitWrapper) forecastLengthComboBox.getSelectedItem();
            if (timeUnitWrapper == null) {
                return 0;
            }
            assert multiplier >= 1;
            // The length uses the unit's getMaximumMillis, whereas setForecastLengthFields divides
            // by getMillis.
            return timeUnitWrapper.getTimeUnit().getMaximumMillis() * multiplier;
        } else {
            // Marker meaning the default option is selected and there is no explicit length.
            return Long.MIN_VALUE;
        }
    }

    public void setForecastLengthFieldsToDefault() {
        // Fills the fields with ten maximum day steps, then switches back to the default option,
        // so those values stay visible but disabled.
        setForecastLength(SimpleEquidistantTimeStep.DAY.getMaximumStepMillis() * 10);
        defForecastLengthRadioButton.setSelected(true);
        enableOrDisableSelectionFields();
    }

    public void setForecastLength(long forecastLength) {
        // Selects the explicit option first so that enableOrDisableSelectionFields enables the
        // fields.
        dateForecastLengthRadioButton.setSelected(true);
        setTimeChooserField(forecastLength);
        setForecastLengthFields(forecastLength);
        enableOrDisableSelectionFields();
    }

    private long getDefaultForecastLength() {
        // Computed lazily once and then cached.
        if (defaultForecastLength == Long.MIN_VALUE) {
            // The fallback is 5 of forecastLengthTimeUnit (DAY). It is assigned before the early
            // returns, so it stays cached when the lookup fails.
            defaultForecastLength = forecastLengthTimeUnit.getMillis() * 5;

            ConfigFile displays;

            try {
                displays = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, "ManualForecastDisplay", ManualForecastDialog.class);
            } catch (FileNotFoundException e) {
                // With no display config file, the fallback is used.
                return defaultForecastLength;
            }

            ManualForecastDisplayComplexType manualforecastDisplay;

            try {
                manualforecastDisplay = (ManualForecastDisplayComplexType) displays.unmarshal(ManualForecastDisplayComplexType.class);
            } catch (DataStoreException e) {
                // An unmarshalling error is logged and the fallback is used.
                log.error(e);
                return defaultForecastLength;
            }

            TimeSpanComplexType forecastLength = manualforecastDisplay.getForecastLength();
            if (forecastLength == null) {
                return defaultForecastLength;
            }

            try {
                // The time span is converted in the context of the config file; a failure caches 0
                // instead.
                defaultForecastLength = CastorUtils.createTimeSpanFromCastor(forecastLength, displays);
            } catch (Exception e) {
                defaultForecastLength = 0;
                log.error(e);
            }
        }

        return defaultForecastLength;
    }

    private void setTimeChooserField(long millis) {
        // Converts a length into the absolute end date shown in the chooser.
        timeChooser.setDate(new Date(timZero + millis));
    }

    private static void displayTimeUnits(JComboBox comboBox, TimeUnit timeUnit) {
        // Clears the combo box first so repeated calls don't duplicate the units.
        comboBox.removeAllItems();
        TimeUnitWrapper timeUnitWrapper = new TimeUnitWrapper(TimeUnit.MINUTE);
        comboBox.addItem(timeUnitWrapper);
        TimeUnitWrapper selectedItem = null;
        // Units are matched by name, not by identity; the list runs from MINUTE to YEAR.
        if (timeUnit.getName().equals(TimeUnit.MINUTE.getName())) {
            selectedItem = timeUnitWrapper;
        }
        timeUnitWrapper = new TimeUnitWrapper(TimeUnit.HOUR);
        comboBox.addItem(timeUnitWrapper);
        if (timeUnit.getName().equals(TimeUnit.HOUR.getName())) {
            selectedItem = timeUnitWrapper;
        }
        timeUnitWrapper = new TimeUnitWrapper(TimeUnit.DAY);
        comboBox.addItem(timeUnitWrapper);
        if (timeUnit.getName().equals(TimeUnit.DAY.getName())) {
            selectedItem = timeUnitWrapper;
        }
        timeUnitWrapper = new TimeUnitWrapper(TimeUnit.WEEK);
        comboBox.addItem(timeUnitWrapper);
        if (timeUnit.getName().equals(TimeUnit.WEEK.getName())) {
            selectedItem = timeUnitWrapper;
        }
        timeUnitWrapper = new TimeUnitWrapper(TimeUnit.MONTH);
        comboBox.addItem(timeUnitWrapper);
        if (timeUnit.getName().equals(TimeUnit.MONTH.getName())) {
            selectedItem = timeUnitWrapper;
        }
        timeUnitWrapper = new TimeUnitWrapper(TimeUnit.YEAR);
        comboBox.addItem(timeUnitWrapper);
        if (timeUnit.getName().equals(TimeUnit.YEAR.getName())) {
            selectedItem = timeUnitWrapper;
        }
        // With no match, the combo box keeps its own default, the first item added (MINUTE).
        if (selectedItem != null) {
            comboBox.setSelectedItem(selectedItem);
        }
    }
}
