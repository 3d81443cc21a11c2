/*
 * Swing panel for choosing an objective analyzer set from a list, switching between live and
 * historical mode, picking a water day and editing the what-if flow, target, upper limit and lower
 * limit. A mouse click on the list selects a set, and edits to the number fields are written into
 * that set and passed on to the ObjectiveAnalyzerEnvironment for redrawing. In live mode, targets
 * are read and written for the end time of waterDayPeriod; in historical mode they are read for
 * the day picked in the combo box. The openingDataSet flag silences the field listeners while
 * values are filled in by code. uiDirty and historicalModeDirty are one-shot flags that the caller
 * polls and clears through the isXxxDirty getters.
 */
package nl.ixvodex.fews.gui.plugin.kflows;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.objectiveanalyzer.DateListCellRenderer;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.ButtonUtils;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.swing.dropdownbutton.DropDownButtonModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ObjectiveAnalyzerInputPanel extends JPanel {
    private static final Logger log = LogManager.getLogger();

    /**
     * Renders the day combo box entries, which are millisecond Long values, as day-month-year in
     * GMT.
     */
    private final FastDateFormat dateFormat = FastDateFormat.getInstance("dd-MM-yyyy", TimeZoneUtils.GMT, Locale.US, null);

    private final JToolBarPlus toolBar = new JToolBarPlus();

    private final JList objectiveAnalyzerSetList = new JList();
    private final JLabel whatifFlowLabel = new JLabel("WhatIf flow");
    private final JLabel targetFlowLabel = new JLabel("Target flow");
    private final JLabel upperLimitLabel = new JLabel("Upper limit");
    private final JLabel lowerLimitLabel = new JLabel("Lower limit");

    /**
     * Created in initToolBar and read by the units listeners to recompute displayUnitsUsed.
     */
    private JMenuItem displayUnitsMenuItem = null;
    private JMenuItem systemUnitsMenuItem = null;

    private NumberField targetFlow;
    private NumberField lowerTargetLimit;
    private NumberField upperTargetLimit;
    private NumberField whatifFlow;

    private final JButton openButton = new JButton();
    private final JButton saveTargetButton = new JButton();
    private final JCheckBox modeCheckBox = new JCheckBox();
    private final JComboBox dayComboBox = new JComboBox();
    private final ObjectiveAnalyzerEnvironment displayEnvironment;
    private final SystemActivityDescriptor systemActivityDescriptor;
    private final DataStore dataStore;
    private final RegionConfig regionConfig;

    /**
     * Its end time is the date used for reading and writing targets in live mode and for saving;
     * it stays Period.NEVER until setWaterDayPeriod is called.
     */
    private Period waterDayPeriod = Period.NEVER;
    /**
     * Null until a list click finds a selection; updateLabels, updateSetData and the limit setters
     * dereference it without a null check.
     */
    private ObjectiveAnalyzerSet selectedObjectiveAnalyzerSet = null;
    private boolean displayUnitsUsed = false;
    /**
     * While true, the value listeners return at once, so values set by code are not pushed back
     * into the set.
     */
    private boolean openingDataSet = false;
    /**
     * Set by UI actions and cleared by isUiDirty; getAndSet reads and clears in one step, so a
     * flag raised between a separate read and clear cannot be lost.
     */
    private final AtomicBoolean uiDirty = new AtomicBoolean(false);
    private final AtomicBoolean historicalModeDirty = new AtomicBoolean(false);

    /**
     * Only displayEnvironment is null-checked; dataStore, regionConfig and
     * systemActivityDescriptor are stored as given and used only in the set's read and write
     * calls. The whole UI is built here through init.
     */
    ObjectiveAnalyzerInputPanel(
        ObjectiveAnalyzerEnvironment displayEnvironment,
        SystemActivityDescriptor systemActivityDescriptor,
        DataStore dataStore,
        RegionConfig regionConfig,
        boolean displayUnitsUsed
    ) {

        if (displayEnvironment == null) {
            throw new IllegalArgumentException("Argument 'displayEnvironment' is null.");
        }
        this.displayEnvironment = displayEnvironment;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        this.displayUnitsUsed = displayUnitsUsed;
        init();
    }

    /**
     * The number fields are created before they are laid out and before their listeners are
     * attached. The final enableControls(false) keeps the target and limit fields locked until a
     * set is selected.
     */
    private void init() {
        //number fields
        targetFlow = new NumberField(0.0, 0.0, 999999.0, 0.5);
        lowerTargetLimit = new NumberField(0.0, 0.0, 999999.0, 0.5);
        upperTargetLimit = new NumberField(0.0, 0.0, 999999.0, 0.5);
        whatifFlow = new NumberField(0.0, 0.0, 999999.0, 0.5);

        // Only a mouse click triggers selection; keyboard navigation and the setSelectedIndex in
        // initialize do not call selectObjectiveAnalyzerSet.
        objectiveAnalyzerSetList.addMouseListener(
            new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent event) {
                    selectObjectiveAnalyzerSet();
                }
            }
        );
        openButton.setText("Open");
        // Hidden, but still handed out through getDefaultButton.
        openButton.setVisible(false);

        saveTargetButton.setPreferredSize(new Dimension(80, 23));
        saveTargetButton.setText("Save");
        saveTargetButton.setMnemonic('S');
        saveTargetButton.setToolTipText("Save target, upper/lower limits and running mean");
        // Enabled only through enableHistoricalMode, once a set is selected in live mode.
        saveTargetButton.setEnabled(false);
        saveTargetButton.addActionListener(this::saveTargetButtonActionPerformed);

        modeCheckBox.setText("");
        modeCheckBox.setMnemonic('H');
        modeCheckBox.addActionListener(this::checkBoxModeActionPerformed);

        // Enabled only while the historical mode check box is checked.
        dayComboBox.setEnabled(false);
        dayComboBox.setRenderer(new DateListCellRenderer(dateFormat));
        // A change of selection fires DESELECTED for the old item and SELECTED for the new one, so
        // filtering on SELECTED marks the flags once per change.
        ItemListener listener = event -> {
            if (event.getStateChange() == ItemEvent.SELECTED) {
                dayComboBoxActionPerformed();
            }
        };
        dayComboBox.addItemListener(listener);


        setLayout(new BorderLayout());
        setBorder(FewsDialogUtil.getTitledRaisedBorder(""));

        initToolBar();
        add(toolBar, BorderLayout.NORTH);

        objectiveAnalyzerSetList.setBorder(FewsDialogUtil.getTitledRaisedBorder(""));
        add(objectiveAnalyzerSetList, BorderLayout.CENTER);

        // BorderLayout.SOUTH keeps the preferred height of 200 and stretches the width, so the
        // width of 1 does not limit the panel.
        JPanel inputFields = new JPanel();
        inputFields.setMinimumSize(new Dimension(1, 200));
        inputFields.setMaximumSize(new Dimension(1, 200));
        inputFields.setPreferredSize(new Dimension(1, 200));
        inputFields.setLayout(new GridBagLayout());

        // One constraints object is reused for every cell, with only gridx and gridy changed;
        // column 0 holds labels and column 1 holds controls.
        GridBagConstraints con = new GridBagConstraints();
        con.insets = new Insets(3, 4, 3, 4);
        con.fill = GridBagConstraints.HORIZONTAL;
        con.weightx = 0.5;

        con.gridx = 1;
        con.gridy = 0;
        con.gridwidth = 1;
        inputFields.add(openButton, con);


        JLabel tempLabel = new JLabel("Historical mode");
        con.gridx = 0;
        con.gridy = 1;
        inputFields.add(tempLabel, con);

        con.gridx = 1;
        con.gridy = 1;
        inputFields.add(modeCheckBox, con);

        tempLabel = new JLabel("Water day");
        con.gridx = 0;
        con.gridy = 2;
        inputFields.add(tempLabel, con);

        con.gridx = 1;
        con.gridy = 2;
        inputFields.add(dayComboBox, con);

        con.gridx = 0;
        con.gridy = 3;
        inputFields.add(whatifFlowLabel, con);

        con.gridx = 1;
        con.gridy = 3;
        inputFields.add(whatifFlow, con);

        con.gridx = 0;
        con.gridy = 4;
        inputFields.add(targetFlowLabel, con);

        con.gridx = 1;
        con.gridy = 4;
        inputFields.add(targetFlow, con);

        con.gridx = 0;
        con.gridy = 5;
        inputFields.add(upperLimitLabel, con);

        con.gridx = 1;
        con.gridy = 5;
        inputFields.add(upperTargetLimit, con);

        con.gridx = 0;
        con.gridy = 6;
        inputFields.add(lowerLimitLabel, con);

        con.gridx = 1;
        con.gridy = 6;
        inputFields.add(lowerTargetLimit, con);

        con.gridx = 1;
        con.gridy = 7;
        inputFields.add(saveTargetButton, con);

        add(inputFields, BorderLayout.SOUTH);


        // These listeners also fire when code calls setValue on a field, for example in
        // displayTargets and updateSetData, which is why each handler checks openingDataSet first.
        whatifFlow.getTextField().addPropertyChangeListener(
            "value",
            event -> adjustWhatIf()

        );

        targetFlow.getTextField().addPropertyChangeListener(
            "value",
            (PropertyChangeEvent event) -> adjustMeanToHitTarget()
        );
        lowerTargetLimit.getTextField().addPropertyChangeListener(
            "value",
            (PropertyChangeEvent event) -> setLowerTargetLimitValue()
        );
        upperTargetLimit.getTextField().addPropertyChangeListener(
            "value",
            (PropertyChangeEvent event) -> setUpperTargetLimitValue()
        );
        enableControls(false);
    }

    /**
     * The toggle button's own action does nothing; the two radio items share the group "units",
     * and displayUnitsUsed decides which one starts selected.
     */
    private void initToolBar() {
        toolBar.setRootPane(this);
        toolBar.setIconResource(getClass(), "icons");
        toolBar.setRollover(true);

        // Units dropdownButton
        final DropDownButtonModel unitsModel = toolBar.addToggleDropDownToggleButton("convertUnit.png", "Switch between display and system units", "ctrl alt O", ev -> {}, false, null).getDropDownButtonModel();
        displayUnitsMenuItem = unitsModel.addRadioButtonMenuItem(null, "Display units", null, this::displayUnitsActionListener, displayUnitsUsed, "units", "displayUnits");
        systemUnitsMenuItem = unitsModel.addRadioButtonMenuItem(null, "System units", null, this::systemUnitsActionListener, !displayUnitsUsed, "units", "systemUnits");
    }

    /**
     * Each units listener rebuilds displayUnitsUsed from its own item. For example, choosing
     * System units selects systemUnitsMenuItem, so displayUnitsUsed becomes false. Both flags are
     * raised so the caller reloads the data in the new units.
     */
    private void displayUnitsActionListener(final ActionEvent e) {
        displayUnitsUsed = ButtonUtils.isSelected(displayUnitsMenuItem);
        historicalModeDirty.set(true);
        uiDirty.set(true);
    }

    private void systemUnitsActionListener(final ActionEvent e) {
        displayUnitsUsed = !ButtonUtils.isSelected(systemUnitsMenuItem);
        historicalModeDirty.set(true);
        uiDirty.set(true);
    }

    /**
     * Requires a selected set; the unit text depends on displayUnitsUsed and on the set's input
     * time series set.
     */
    private void updateLabels() {
        final String unit = ObjectiveAnalyzerUtil.getUnit(displayUnitsUsed, selectedObjectiveAnalyzerSet.getInputTimeSeriesSet());
        whatifFlowLabel.setText("WhatIf flow (" + unit + ")");
        targetFlowLabel.setText("Target flow (" + unit + ")");
        upperLimitLabel.setText("Upper limit (" + unit + ")");
        lowerLimitLabel.setText("Lower limit (" + unit + ")");
    }

    /**
     * As long as a dataset is being loaded the following flag is used to prevent
     * that various methods in this class trigger actions that should only happen
     * during normal operation ie. adjusting what-if values and targets
     *
     * @return true while a dataSet is being loaded
     */
    boolean isOpeningDataSet() {
        return openingDataSet;
    }

    void setOpeningDataSet(boolean openingDataSet) {
        this.openingDataSet = openingDataSet;
    }

    /**
     * Reading clears the flag, so a second call returns false until another change raises it
     * again.
     */
    public boolean isUiDirty() {
        return uiDirty.getAndSet(false);
    }

    boolean isHistoricalModeDirty() {
        return historicalModeDirty.getAndSet(false);
    }

    public boolean isDisplayUnitsUsed() {
        return displayUnitsUsed;
    }

    /**
     * The list follows the map's insertion order. The first entry is highlighted, but nothing is
     * loaded until selectObjectiveAnalyzerSet runs; an empty map leaves the list with no
     * selection.
     */
    public void initialize(LinkedHashMap objectiveAnalyzerSetMap) {
        Collection objectiveAnalyzerSetEntryCollection = objectiveAnalyzerSetMap.values();
        objectiveAnalyzerSetList.setListData(objectiveAnalyzerSetEntryCollection.toArray());
        if (objectiveAnalyzerSetList.getModel().getSize() > 0) {
            objectiveAnalyzerSetList.setSelectedIndex(0);
        }
    }

    void setWaterDayPeriod(Period waterDayPeriod) {
        this.waterDayPeriod = waterDayPeriod;
    }

    public JButton getDefaultButton() {
        return openButton;
    }

    ObjectiveAnalyzerSet getSelectedObjectiveAnalyzerSet() {
        return selectedObjectiveAnalyzerSet;
    }

    /**
     * The what-if field follows the mode and not the argument: it is disabled in historical mode
     * and enabled otherwise, even when enabled is false.
     */
    private void enableControls(boolean enabled) {
        targetFlow.setEnabled(enabled);
        lowerTargetLimit.setEnabled(enabled);
        upperTargetLimit.setEnabled(enabled);
        modeCheckBox.setEnabled(enabled);
        if (isHistoricalMode())
            whatifFlow.setEnabled(false);
        else
            whatifFlow.setEnabled(true);
    }

    /**
     * Stores the edited target for the current water day, then writes it out; any resulting
     * message appears in a dialog.
     */
    private void saveTargetButtonActionPerformed(ActionEvent e) {
        if (selectedObjectiveAnalyzerSet == null) return;
        selectedObjectiveAnalyzerSet.saveWaterDayTarget(waterDayPeriod.getEndTime());
        saveSelectedObjectiveAnalyzerSetTarget();
    }

    /**
     * Every return path resets openingDataSet. Clicking a set whose name equals the current one,
     * ignoring case, does nothing. Otherwise the previous set's targets are written first. Editing
     * is enabled only outside historical mode. The data itself is not loaded here; uiDirty tells
     * the caller to run updateSetData.
     */
    void selectObjectiveAnalyzerSet() {

        openingDataSet = true;
        ObjectiveAnalyzerSet selectedSet = (ObjectiveAnalyzerSet) objectiveAnalyzerSetList.getSelectedValue();
        if (selectedSet == null) {
            enableControls(false);
            openingDataSet = false;
            return;
        }
        if (selectedObjectiveAnalyzerSet != null) {
            if (selectedSet.getName().equalsIgnoreCase(selectedObjectiveAnalyzerSet.getName())) {
                openingDataSet = false;
                return;
            }
        }

        displayEnvironment.clearStatusBar();

        saveSelectedObjectiveAnalyzerSetTarget();

        selectedObjectiveAnalyzerSet = selectedSet;
        enableControls(true);
        enableHistoricalMode(!isHistoricalMode());
        openingDataSet = false;
        uiDirty.set(true);
    }

    /**
     * Requires a selected set. The setValue call fires the what-if listener unless the caller has
     * set openingDataSet through setOpeningDataSet.
     */
    void updateSetData() {
        updateLabels();
        whatifFlow.setValue(selectedObjectiveAnalyzerSet.getWhatif());
        displaySetData();
    }

    /**
     * Checking the box enables the day combo and locks the edit fields and Save; unchecking
     * reverses both. The flags ask the caller to reload.
     */
    private void checkBoxModeActionPerformed(ActionEvent e) {
        openingDataSet = true;
        boolean checked = modeCheckBox.isSelected();
        dayComboBox.setEnabled(checked);
        enableHistoricalMode(!checked);
        openingDataSet = false;
        historicalModeDirty.set(true);
        uiDirty.set(true);
    }

    /**
     * Despite its name, true enables the live-mode editing controls and false disables them.
     */
    private void enableHistoricalMode(boolean enabled) {
        whatifFlow.setEnabled(enabled);
        targetFlow.setEnabled(enabled);
        upperTargetLimit.setEnabled(enabled);
        lowerTargetLimit.setEnabled(enabled);
        saveTargetButton.setEnabled(enabled);
    }

    private void dayComboBoxActionPerformed() {
        historicalModeDirty.set(true);
        uiDirty.set(true);

    }

    boolean isHistoricalMode() {
        return modeCheckBox.isSelected();
    }

    /**
     * In historical mode, targets are read for the chosen day and read messages are not shown;
     * with no day chosen, nothing happens. In live mode, the waterDayPeriod end time is used and
     * any read message goes to the status bar.
     */
    private void displaySetData() {
        if (selectedObjectiveAnalyzerSet == null) return;
        Long dateItem;
        displayEnvironment.clearStatusBar();

        if (modeCheckBox.isSelected()) {
            dateItem = (Long) dayComboBox.getSelectedItem();
            if (dateItem == null) return;
            selectedObjectiveAnalyzerSet.readTargetTimeSeriesArray(dateItem, 8, dataStore, regionConfig, systemActivityDescriptor);

            selectedObjectiveAnalyzerSet.setWaterDayTarget(dateItem);
            displayTargets();
            displayEnvironment.displayObjectiveAnalyzerSet(selectedObjectiveAnalyzerSet, dateItem);

        } else {

            selectedObjectiveAnalyzerSet.readTargetTimeSeriesArray(waterDayPeriod.getEndTime(), 8, dataStore, regionConfig, systemActivityDescriptor);
            displayObjectiveAnalyzerSetMessages(true);
            selectedObjectiveAnalyzerSet.setWaterDayTarget(waterDayPeriod.getEndTime());
            displayTargets();
            displayEnvironment.displayObjectiveAnalyzerSet(selectedObjectiveAnalyzerSet);

        }
    }

    /**
     * Each setValue can fire that field's listener, which stays quiet only while openingDataSet is
     * true.
     */
    private void displayTargets() {

        targetFlow.setValue(selectedObjectiveAnalyzerSet.getTarget(TargetType.TARGET).getValue());
        lowerTargetLimit.setValue(selectedObjectiveAnalyzerSet.getTarget(TargetType.LOWER_LIMIT).getValue());
        upperTargetLimit.setValue(selectedObjectiveAnalyzerSet.getTarget(TargetType.UPPER_LIMIT).getValue());
    }

    /**
     * Narrows the field's double to float, stores it in the set, and asks the environment to
     * redraw the what-if result.
     */
    private void adjustWhatIf() {
        if (openingDataSet) return;
        if (selectedObjectiveAnalyzerSet == null) return;
        selectedObjectiveAnalyzerSet.setWhatif((float) whatifFlow.getDoubleNumber());
        displayEnvironment.adjustWhatIf(selectedObjectiveAnalyzerSet);
    }

    /**
     * Unlike adjustMeanToHitTarget, this method has no null check on the selected set.
     */
    private void setLowerTargetLimitValue() {
        if (openingDataSet) return;
        selectedObjectiveAnalyzerSet.getTarget(TargetType.LOWER_LIMIT).setValue((float) lowerTargetLimit.getDoubleNumber());
        displayEnvironment.adjustTargets(selectedObjectiveAnalyzerSet);

    }

    private void setUpperTargetLimitValue() {
        if (openingDataSet) return;
        selectedObjectiveAnalyzerSet.getTarget(TargetType.UPPER_LIMIT).setValue((float) upperTargetLimit.getDoubleNumber());
        displayEnvironment.adjustTargets(selectedObjectiveAnalyzerSet);
    }

    private void adjustMeanToHitTarget() {
        if (openingDataSet) return;
        if (selectedObjectiveAnalyzerSet == null) return;
        selectedObjectiveAnalyzerSet.getTarget(TargetType.TARGET).setValue((float) targetFlow.getDoubleNumber());
        displayEnvironment.adjustTargets(selectedObjectiveAnalyzerSet);
    }

    /**
     * Writes the targets for the live-mode water day; any message appears in a dialog rather than
     * the status bar.
     */
    void saveSelectedObjectiveAnalyzerSetTarget() {
        if (selectedObjectiveAnalyzerSet == null) return;
        selectedObjectiveAnalyzerSet.writeTargetTimeSeriesArray(waterDayPeriod.getEndTime(), 8, dataStore, regionConfig, systemActivityDescriptor);
        displayObjectiveAnalyzerSetMessages(false);
    }


    /**
     * For example, maxDays 3 and currentTime T give T-86400000, T-172800000 and T-259200000,
     * newest first; 60000*1440 is 86,400,000, which fits in an int. A maxDays of zero or less
     * leaves the combo empty. The first addItem into the empty combo selects it, which fires the
     * item listener and raises both dirty flags.
     */
    void loadWaterDays(int maxDays, long currentTime) {
        dayComboBox.removeAllItems();
        // one entry per day, starting the day before currentTime
        long time = currentTime - 60000 * 1440;
        for (int loop = 0; loop < maxDays; loop++) {
            dayComboBox.addItem(time);
            time -= 60000 * 1440;
        }

    }

    /**
     * Status 0 means there is nothing to report. Otherwise, a non-empty exception text is logged,
     * and the hint "See details in log-file" is added to the message, which then goes to the
     * status bar or a dialog.
     */
    private void displayObjectiveAnalyzerSetMessages(boolean statusBar) {
        int status = selectedObjectiveAnalyzerSet.getLastStatus();
        if (status == 0) return;
        String newLine = "";

        if (!selectedObjectiveAnalyzerSet.getLastException().isEmpty()) {
            log.error(selectedObjectiveAnalyzerSet.getLastException());
            newLine = "   See details in log-file";
        }
        if (statusBar) displayEnvironment.setStatusBarText(status, selectedObjectiveAnalyzerSet.getLastMessage() + newLine);
        else {
            JOptionPane.showMessageDialog(this, selectedObjectiveAnalyzerSet.getLastMessage() + newLine, "ObjectiveAnalyzerDisplay", JOptionPane.INFORMATION_MESSAGE);
        }

    }


}
