/*
 * A dialog in which the user edits five skill score time periods (minimum and maximum T0
 * difference, dispatch time difference, early and late difference) and chooses whether the
 * matching criteria apply globally. Each period is shown as a number field paired with a time-unit
 * combo box. setPeriods and resetSettings turn milliseconds into that pair through displayPeriod,
 * and determinePeriod turns the pair back into milliseconds. Ok and Apply both run
 * storeCurrentSettings, which writes changed values into the current SkillScorePeriods object and
 * fires the listener given to setApplyListener only when something changed. The caller then reads
 * the result back through getPeriods and isMatchingCriteriaGlobal.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.NumberField;

public class ThresholdSkillScorePeriodSelectDialog extends JDisposableDialog
{
    /**
     * Used for every NumberField. Because determinePeriod multiplies the field value by the unit's
     * milliseconds, these are counts of the selected unit rather than milliseconds, so 1000 with
     * week selected is the largest period that can be entered.
     */
    private static final double MIN_VALUE = 1;
    private static final double MAX_VALUE = 1000;
    private static final double DEFAULT_VALUE = 1;
    private static final double STEP_VALUE = 1;

    /**
     * Stays null until setApplyListener is called. Ok and Apply call it directly whenever
     * storeCurrentSettings returns true, so it has to be set before the dialog is used.
     */
    private ActionListener applyListener = null;
    /**
     * Created selected, but init then selects one of the two buttons according to the constructor
     * flag.
     */
    private JRadioButton applyGlobalRadioButton = new JRadioButton(Messages.get("ThresholdSkillScorePeriodSelectDialog.applyGlobal"), true);
    private JRadioButton applyToSelectedRadioButton = new JRadioButton(Messages.get("ThresholdSkillScorePeriodSelectDialog.applyToSelected"));

    private JPanel timePanel;
    private JButtonPanel okCancelApplyButtonPanel;

    private JLabel minTime0DiffLabel;
    private JLabel maxTime0DiffLabel;
    private JLabel dispatchTimeDiffLabel;
    private JLabel earlyDiffLabel;
    private JLabel lateDiffLabel;

    private NumberField minTime0DiffNumberField;
    private NumberField maxTime0DiffNumberField;
    private NumberField dispatchTimeDiffNumberField;
    private NumberField earlyDiffNumberField;
    private NumberField lateDiffNumberField;

    private JComboBox minTime0DiffComboBox;
    private JComboBox maxTime0DiffComboBox;
    private JComboBox dispatchTimeDiffComboBox;
    private JComboBox earlyDiffComboBox;
    private JComboBox lateDiffComboBox;

    /**
     * Holds the last stored global/selected choice. It starts from the constructor argument and
     * changes only in storeCurrentSettings; Reset does not touch it.
     */
    private boolean matchingCriteriaGlobal;

    /**
     * Source of the values shown by Reset. currentPeriods receives the stored edits and is what
     * getPeriods returns.
     */
    private final SkillScorePeriods defaultPeriods;
    private SkillScorePeriods currentPeriods;

    private ActionListener okButtonActionListener = new ActionListener()
    {
        public void actionPerformed(final ActionEvent e)
        {
            // Settings are stored even when no event follows. The dialog is disposed whether or
            // not anything changed.
            if (storeCurrentSettings())
                applyListener.actionPerformed(new ActionEvent(ThresholdSkillScorePeriodSelectDialog.this, 0, "apply"));
            dispose();
        }
    };

    /**
     * Registered as a window listener and also given to the Cancel button in init. Both paths
     * dispose the dialog without storing, so edits made since the last Apply are dropped.
     */
    private WindowListener windowClosingAndCancelButtonListener = new WindowAdapter()
    {
        public void windowClosing(final WindowEvent e)
        {
            dispose();
        }
    };

    private ActionListener applyButtonListener = new ActionListener()
    {
        public void actionPerformed(final ActionEvent e)
        {
            // Does the same as Ok but keeps the dialog open. A second Apply with no new edits
            // returns false and fires nothing.
            if (storeCurrentSettings())
                applyListener.actionPerformed(new ActionEvent(ThresholdSkillScorePeriodSelectDialog.this, 0, "apply"));
        }
    };
    
    private ActionListener resetButtonActionListener = new ActionListener()
    {
        public void actionPerformed(final ActionEvent e)
        {
            // Only shows the defaults in the fields. Nothing is stored until Ok or Apply, and the
            // radio buttons keep their state.
            resetSettings();
        }
    };

    // close the window when the close box is clicked
    private WindowAdapter windowListener = new WindowAdapter()
    {
        public void windowClosing(final WindowEvent of)
        {
            dispose();
        }
    };

    public ThresholdSkillScorePeriodSelectDialog(JFrame parentFrame, boolean in_modal, SkillScorePeriods defaultPeriods_, boolean in_matchingCriteriaGlobal)
    {
        super(parentFrame, in_modal);
        this.defaultPeriods = defaultPeriods_;
        // Starts as the same object as defaultPeriods. Until setPeriods is called, storing writes
        // into the defaults object, and Reset then shows the stored values.
        this.currentPeriods = defaultPeriods;
        this.matchingCriteriaGlobal = in_matchingCriteriaGlobal;
        // init leaves every row showing 1 hour. The real values appear only after setPeriods or
        // Reset.
        init(in_matchingCriteriaGlobal);
    }

    private void init(boolean in_applyGlobal)
    {
        setTitle(Messages.get("ThresholdSkillScorePeriodSelectDialog.Title"));
        // With DO_NOTHING_ON_CLOSE the close box does nothing by itself. Closing is left to the
        // window listeners registered here and at the end of init, which call dispose.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(windowClosingAndCancelButtonListener);

        getContentPane().setLayout(new BorderLayout());
        
        JPanel applyPanel = new JPanel();
        applyPanel.setLayout(new BorderLayout());
        applyPanel.setBorder(new TitledBorder(Messages.get("ThresholdSkillScorePeriodSelectDialog.ApplyFrameText")));

        // The group lets only one of the two buttons be selected at a time, so isSelected on the
        // global button alone decides the choice in storeCurrentSettings.
        ButtonGroup applyRadioButtonGroup = new ButtonGroup();
        applyRadioButtonGroup.add(applyGlobalRadioButton);
        applyRadioButtonGroup.add(applyToSelectedRadioButton);
        applyPanel.add(applyGlobalRadioButton, BorderLayout.NORTH);
        applyPanel.add(applyToSelectedRadioButton, BorderLayout.SOUTH);
        
        if (in_applyGlobal)
            applyGlobalRadioButton.setSelected(true);
        else
            applyToSelectedRadioButton.setSelected(true);

        timePanel = new JPanel();
        timePanel.setLayout(new GridBagLayout());
        timePanel.setBorder(new TitledBorder(Messages.get("ThresholdSkillScorePeriodSelectDialog.CriteriaFrameText")));

        // One constraints object is reused for all fifteen cells. GridBagLayout copies the
        // constraints when a component is added, so changing gridx and gridy afterwards does not
        // move earlier components. Rows 0 to 4 each hold a label, a number field and a unit combo
        // in columns 0, 1 and 2. LINE_END aligns each component to the trailing edge of its cell.
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 0.5;
        c.weighty = 0.5;
        c.anchor = GridBagConstraints.LINE_END;
        c.insets = new Insets(5, 5, 5, 5);

        // minT0difference
        minTime0DiffLabel = MnemonicUtils.createLabel(Messages.get("ThresholdSkillScorePeriodSelectDialog.minT0Difference"));
        minTime0DiffNumberField = new NumberField(DEFAULT_VALUE, MIN_VALUE, MAX_VALUE, STEP_VALUE);
        minTime0DiffLabel.setLabelFor(minTime0DiffNumberField);
        minTime0DiffComboBox = createPeriodComboBox();
        // Index 1 is the hour, the second item added by createPeriodComboBox. Together with
        // DEFAULT_VALUE, every row initially reads 1 hour.
        minTime0DiffComboBox.setSelectedIndex(1);
        c.gridx = 0;
        c.gridy = 0;
        timePanel.add(minTime0DiffLabel, c);
        c.gridx = 1;
        c.gridy = 0;
        timePanel.add(minTime0DiffNumberField, c);
        c.gridx = 2;
        c.gridy = 0;
        timePanel.add(minTime0DiffComboBox, c);

        //maxT0difference
        maxTime0DiffLabel = MnemonicUtils.createLabel(Messages.get("ThresholdSkillScorePeriodSelectDialog.maxT0Difference"));
        maxTime0DiffNumberField = new NumberField(DEFAULT_VALUE, MIN_VALUE, MAX_VALUE, STEP_VALUE);
        maxTime0DiffLabel.setLabelFor(maxTime0DiffNumberField);
        maxTime0DiffComboBox = createPeriodComboBox();
        maxTime0DiffComboBox.setSelectedIndex(1);
        c.gridx = 0;
        c.gridy = 1;
        timePanel.add(maxTime0DiffLabel, c);
        c.gridx = 1;
        c.gridy = 1;
        timePanel.add(maxTime0DiffNumberField, c);
        c.gridx = 2;
        c.gridy = 1;
        timePanel.add(maxTime0DiffComboBox, c);

        //expected hit
        dispatchTimeDiffLabel = MnemonicUtils.createLabel(
                Messages.get("ThresholdSkillScorePeriodSelectDialog.maxDispatchTimeDifference"));
        dispatchTimeDiffNumberField = new NumberField(DEFAULT_VALUE, MIN_VALUE, MAX_VALUE, STEP_VALUE);
        dispatchTimeDiffLabel.setLabelFor(dispatchTimeDiffNumberField);
        dispatchTimeDiffComboBox = createPeriodComboBox();
        dispatchTimeDiffComboBox.setSelectedIndex(1);
        c.gridx = 0;
        c.gridy = 2;
        timePanel.add(dispatchTimeDiffLabel, c);
        c.gridx = 1;
        c.gridy = 2;
        timePanel.add(dispatchTimeDiffNumberField, c);
        c.gridx = 2;
        c.gridy = 2;
        timePanel.add(dispatchTimeDiffComboBox, c);

        //watch period early
        earlyDiffLabel = MnemonicUtils.createLabel(Messages.get("ThresholdSkillScorePeriodSelectDialog.earlyDifference"));
        earlyDiffNumberField = new NumberField(DEFAULT_VALUE, MIN_VALUE, MAX_VALUE, STEP_VALUE);
        earlyDiffLabel.setLabelFor(earlyDiffNumberField);
        earlyDiffComboBox = createPeriodComboBox();
        earlyDiffComboBox.setSelectedIndex(1);
        c.gridx = 0;
        c.gridy = 3;
        timePanel.add(earlyDiffLabel, c);
        c.gridx = 1;
        c.gridy = 3;
        timePanel.add(earlyDiffNumberField, c);
        c.gridx = 2;
        c.gridy = 3;
        timePanel.add(earlyDiffComboBox, c);

        //watch period late
        lateDiffLabel = MnemonicUtils.createLabel(Messages.get("ThresholdSkillScorePeriodSelectDialog.lateDifference"));
        lateDiffNumberField = new NumberField(DEFAULT_VALUE, MIN_VALUE, MAX_VALUE, STEP_VALUE);
        lateDiffLabel.setLabelFor(lateDiffNumberField);
        lateDiffComboBox = createPeriodComboBox();
        lateDiffComboBox.setSelectedIndex(1);
        c.gridx = 0;
        c.gridy = 4;
        timePanel.add(lateDiffLabel, c);
        c.gridx = 1;
        c.gridy = 4;
        timePanel.add(lateDiffNumberField, c);
        c.gridx = 2;
        c.gridy = 4;
        timePanel.add(lateDiffComboBox, c);

        // Cancel is wired to the window listener, so it behaves like the close box. Reset is added
        // as an ordinary button with its own label.
        okCancelApplyButtonPanel = new JButtonPanel(getRootPane());
        okCancelApplyButtonPanel.addOkButton(okButtonActionListener);
        okCancelApplyButtonPanel.addCancelButton(windowClosingAndCancelButtonListener);
        okCancelApplyButtonPanel.addApplyButton(applyButtonListener);
        okCancelApplyButtonPanel.addButton(resetButtonActionListener, Messages.get("ThresholdSkillScorePeriodSelectDialog.reset"));

        // Period rows go at the top, the global/selected choice in the middle and the buttons at
        // the bottom.
        getContentPane().add(timePanel, BorderLayout.NORTH);
        getContentPane().add(applyPanel, BorderLayout.CENTER);
        getContentPane().add(okCancelApplyButtonPanel, BorderLayout.SOUTH);

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(windowListener);
        setResizable(false);

        // Sizes the fixed-size dialog to the preferred sizes of its three panels.
        pack();
    }

    /**
     * Creates and returns a combo box with the available time units, for selection of the actual duration.
     *
     * @return  time unit combo box
     */
    private JComboBox createPeriodComboBox()
    {
        // Items are added in the order minute, hour, day, week, and init relies on index 1 being
        // the hour. displayPeriod selects by item, so the unit it gets must be one of these four.
        // On a non-editable JComboBox, setSelectedItem with an item not in the list leaves the old
        // selection in place.
        JComboBox comboBox = new JComboBox();
        final TimeUnit min = TimeUnit.MINUTE;
        final TimeUnit hr = TimeUnit.HOUR;
        final TimeUnit day = TimeUnit.DAY;
        final TimeUnit wk = TimeUnit.WEEK;
        comboBox.addItem(min);
        comboBox.addItem(hr);
        comboBox.addItem(day);
        comboBox.addItem(wk);
        return comboBox;
    }

    private void displayPeriod(long in_period, NumberField in_numberField, JComboBox in_comboBox)
    {
        // The unit comes from getLargestUnit, called with the hour as its second argument. Integer
        // division by that unit's milliseconds drops any remainder. For example, if the unit is an
        // hour of 3,600,000 ms, a period of 5,400,000 ms is shown as 1.
        final TimeUnit timeUnit = TimeUnit.getLargestUnit(in_period, TimeUnit.HOUR);
        long number = in_period / timeUnit.getMillis();
        in_numberField.setValue(new Long(number));
        in_comboBox.setSelectedItem(timeUnit);
    }

    private void resetSettings()
    {
        //minT0difference
        displayPeriod(defaultPeriods.getMinTimeZeroDifference(), minTime0DiffNumberField, minTime0DiffComboBox);

        //maxT0difference
        displayPeriod(defaultPeriods.getMaxTimeZeroDifference(), maxTime0DiffNumberField, maxTime0DiffComboBox);

        //expected hit
        displayPeriod(defaultPeriods.getDispatchTimeDifference(), dispatchTimeDiffNumberField, dispatchTimeDiffComboBox);

        //watch period early
        displayPeriod(defaultPeriods.getEarlyDifference(), earlyDiffNumberField, earlyDiffComboBox);

        //watch period late
        displayPeriod(defaultPeriods.getLateDifference(), lateDiffNumberField, lateDiffComboBox);
    }

    /**
     * Gets and stores the current settings to the new limit values. Saves the match criteria. This is done
     * in storeCurrentSettings (as this is called by the Apply button as well as the Ok button)
     * If no change was made, no event is given.
     */
    private boolean storeCurrentSettings()
    {
        // Each of the five periods is compared in milliseconds with currentPeriods, and only the
        // differing ones are written back. A changed global/selected choice also counts as a
        // change.
        boolean changed = false;
        //minT0difference
        long currentLimit = determinePeriod(minTime0DiffNumberField, minTime0DiffComboBox);
        if (currentPeriods.getMinTimeZeroDifference() != currentLimit)
        {
            changed = true;
            currentPeriods.setMinTimeZeroDifference(currentLimit);
        }
        //maxT0difference
        currentLimit = determinePeriod(maxTime0DiffNumberField, maxTime0DiffComboBox);
        if (currentPeriods.getMaxTimeZeroDifference() != currentLimit)
        {
            changed = true;
            currentPeriods.setMaxTimeZeroDifference(currentLimit);
        }
        //expected hit
        currentLimit = determinePeriod(dispatchTimeDiffNumberField, dispatchTimeDiffComboBox);
        if (currentPeriods.getDispatchTimeDifference() != currentLimit)
        {
            changed = true;
            currentPeriods.setDispatchTimeDifference(currentLimit);
        }
        //watch period early
        currentLimit = determinePeriod(earlyDiffNumberField, earlyDiffComboBox);
        if (currentPeriods.getEarlyDifference() != currentLimit)
        {
            changed = true;
            currentPeriods.setEarlyDifference(currentLimit);
        }
        //watch period late
        currentLimit = determinePeriod(lateDiffNumberField, lateDiffComboBox);
        if (currentPeriods.getLateDifference() != currentLimit)
        {
            changed = true;
            currentPeriods.setLateDifference(currentLimit);
        }

        // Compared against the last stored choice, not the constructor value, so toggling the
        // buttons and back again reports no change.
        final boolean applyToAll = applyGlobalRadioButton.isSelected();
        if (matchingCriteriaGlobal != applyToAll)
        {
            changed = true;
            matchingCriteriaGlobal = applyToAll;
        }
        // A true result is the only thing that makes Ok and Apply fire the apply event.
        return changed;
    }

    /**
     * Gets the total time difference, determined from the number set by the user and the unit chosen by the user
     * (e.g. one hour).
     *
     * @return time value
     */
    private long determinePeriod(NumberField in_numberField, JComboBox in_comboBox)
    {
        // The field value may be fractional, and the product is truncated toward zero by the cast.
        // For example, 1.5 with an hour of 3,600,000 ms gives 5,400,000 ms.
        final double valueRelativeToUnit = in_numberField.getDoubleNumber();
        return (long) (((TimeUnit) in_comboBox.getSelectedItem()).getMillis() * valueRelativeToUnit);
    }


    public void setPeriods(final SkillScorePeriods in_currentPeriods)
    {
        // Keeps the caller's object rather than a copy, so later Ok or Apply actions write
        // straight into it. The fields are then filled from it.
        this.currentPeriods = in_currentPeriods;

        //minT0difference
        displayPeriod(currentPeriods.getMinTimeZeroDifference(), minTime0DiffNumberField, minTime0DiffComboBox);

        //maxT0difference
        displayPeriod(currentPeriods.getMaxTimeZeroDifference(), maxTime0DiffNumberField, maxTime0DiffComboBox);

        //expected hit
        displayPeriod(currentPeriods.getDispatchTimeDifference(), dispatchTimeDiffNumberField, dispatchTimeDiffComboBox);

        //watch period early
        displayPeriod(currentPeriods.getEarlyDifference(), earlyDiffNumberField, earlyDiffComboBox);

        //watch period late
        displayPeriod(currentPeriods.getLateDifference(), lateDiffNumberField, lateDiffComboBox);
    }


    /**
     * Returns the same object that storeCurrentSettings has been changing, which is the one from
     * setPeriods or, if setPeriods was never called, the defaults.
     */
    public SkillScorePeriods getPeriods()
    {
        return currentPeriods;
    }


    /**
     * @return  <code>true</code> when the match criteria should be applied to all periods (even when no data is available for a
     *          given period), <code>false</code> when only the actually used forecast and observation pairs should be taken
     *          into account.
     */
    public boolean isMatchingCriteriaGlobal()
    {
        return matchingCriteriaGlobal;
    }

    public void setApplyListener(ActionListener in_applyListener)
    {
        this.applyListener = in_applyListener;
    }
}
