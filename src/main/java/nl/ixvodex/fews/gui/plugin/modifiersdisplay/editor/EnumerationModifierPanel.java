/*
 * Edits a constant-value time series modifier whose value must be one of the items in an
 * enumeration configured for the modifier type. setModifier stores the modifier and builds the
 * GUI. The configured items fill parallel text and values arrays and a combo box in the same
 * order, so a combo index is also an index into values. The modifier's period is kept unchanged,
 * and getModifier builds a new ConstantValueTimeSeriesModifier from that period and the value at
 * the selected index. The static SUMMARY maps a stored value back to its item text for display.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor;

import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.EnumerationItemComplexType;
import nl.ixvodex.fews.castor.EnumerationModifierComplexType;
import nl.ixvodex.fews.castor.ModifierBaseComplexType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.DisplayTimeSeriesModifierSummary;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.TimeSeriesEditor;
import nl.ixvodex.fews.util.modifiers.ModifierEditorType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

public class EnumerationModifierPanel extends TimeSeriesEditor {

    /**
     * Looks up the enumeration for modifierTypeId and returns the text of the first item whose
     * value equals the modifier's value exactly. For example, value 2.0 with items (1.0 "low", 2.0
     * "high") gives "high". It returns an empty string when no item matches, which includes a NaN
     * value. The cast assumes a ConstantValueTimeSeriesModifier; any other type throws
     * ClassCastException.
     */
    public static final DisplayTimeSeriesModifierSummary SUMMARY = new DisplayTimeSeriesModifierSummary() {

        @Override
        public String getSummary(TimeSeriesModifier timeSeriesModifier, String modifierTypeId) {
            ConstantValueTimeSeriesModifier constantValueTimeSeriesModifier = (ConstantValueTimeSeriesModifier) timeSeriesModifier;
            float value = constantValueTimeSeriesModifier.getValue();

            ModifierEditorType modifierEditorType = ModifierEditorType.getByName(modifierTypeId);
            EnumerationModifierComplexType enumerationModifierComplexType = (EnumerationModifierComplexType) modifierEditorType.getModifierBaseComplexType();
            for (int i = 0; i < enumerationModifierComplexType.getEnumeration().getItemCount(); i++) {
                EnumerationItemComplexType enumerationItemComplexType = enumerationModifierComplexType.getEnumeration().getItem(i);
                if (value == enumerationItemComplexType.getValue())
                    return enumerationItemComplexType.getText();
            }
            return "";
        }
    };

    // Member variables
    private JComboBox optionComboBox = new JComboBox();
    /**
     * These cover the full range until initializeGui copies the modifier's period, and getModifier
     * writes them back unchanged.
     */
    private long startTime = Long.MIN_VALUE;
    private long endTime = Long.MAX_VALUE;
    private DisplayTimeSeriesModifier displayTimeSeriesModifier = null;
    /**
     * The text and values arrays are parallel to the combo box items: index i in each refers to
     * the same configured item.
     */
    private String[] text;
    private float[] values;

    //Methods
    private void initializeGui() {
        // Called from setModifier. The modifier's descriptor type selects the ModifierEditorType,
        // whose configuration is cast to an enumeration, so a non-enumeration type throws
        // ClassCastException.
        setLayout(new FlowLayout(FlowLayout.LEFT));

        ModifierBaseComplexType modifierBaseComplexType = ModifierEditorType.getByName(displayTimeSeriesModifier.getModifierDescriptor().getModType()).getModifierBaseComplexType();
        EnumerationModifierComplexType enumerationModifierComplexType = (EnumerationModifierComplexType) modifierBaseComplexType;

        //read the Enumerations in Strings
        text = new String[enumerationModifierComplexType.getEnumeration().getItemCount()];
        values = new float[text.length];

        for (int i = 0; i < enumerationModifierComplexType.getEnumeration().getItemCount(); i++) {
            EnumerationItemComplexType enumerationItemComplexType = enumerationModifierComplexType.getEnumeration().getItem(i);
            text[i] = enumerationItemComplexType.getText();
            values[i] = enumerationItemComplexType.getValue();
            optionComboBox.addItem(enumerationItemComplexType.getText());
        }

        JLabel label = new JLabel(enumerationModifierComplexType.getDescriptionEnumeration());

        // Selects the first item as the default, which stays in place when the modifier is not a
        // constant value.
        optionComboBox.setSelectedIndex(0);

        add(label);
        add(optionComboBox);

        TimeSeriesModifier timeSeriesModifier = displayTimeSeriesModifier.getTimeSeriesModifier();
        Period period = timeSeriesModifier.getPeriod();
        startTime = period.getStartTime();
        endTime = period.getEndTime();
        // Only a constant-value modifier carries a value to preselect. Otherwise the first item
        // stays selected and the user is told that saving converts the modifier.
        if (timeSeriesModifier instanceof ConstantValueTimeSeriesModifier) {
            int selIndex = convertValueToIndex(((ConstantValueTimeSeriesModifier) timeSeriesModifier).getValue());
            optionComboBox.setSelectedIndex(selIndex);
        } else {
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), getEditorType().getName() + " accepts only ConstantValueTimeSeriesModifier, and not " + timeSeriesModifier.getClass().getName()
                    + ".\nIf you save this modifier, it wil be saved as ConstantValueTimeSeriesModifier.");
        }
    }

    public void run() {
    }

    /**
     * Rejects null before storing the modifier. The GUI is built here, so this must be called
     * before getModifier.
     */
    public void setModifier(DisplayTimeSeriesModifier modifier) {
        if (modifier == null)
            throw new IllegalArgumentException("modifiers  == null");
        displayTimeSeriesModifier = modifier;
        initializeGui();
    }

    /**
     * Builds a fresh modifier from the original descriptor and time series sets, the period read
     * in initializeGui and the selected value. For example, period [t0, t1] with the second item
     * selected yields a ConstantValueTimeSeriesModifier over [t0, t1] holding values[1].
     */
    public DisplayTimeSeriesModifier getModifier() {
        Period period = new Period(startTime, endTime);
        ConstantValueTimeSeriesModifier modifier = new ConstantValueTimeSeriesModifier(period,
                getSelectedValue());
        return new DisplayTimeSeriesModifier(displayTimeSeriesModifier.getModifierDescriptor(),
                modifier, displayTimeSeriesModifier.getTimeSeriesSets());
    }

    /**
     * This editor ignores the original arrays; its result depends only on the modifier and the
     * combo selection.
     */
    @Override
    public void setOriginalTimeSeriesArrays(TimeSeriesArrays[] originalTimeSeriesArraysList) {

    }

    @Override
    public void updateOriginalTimeSeriesArrays(TimeSeriesArrays[] originalTimeSeriesArrays) {
    }

    /**
     * Compares exact floats against the configured values and returns the first match. NaN, which
     * equals nothing, maps to index 0 without a message; any other undeclared value shows a
     * warning and also falls back to 0.
     */
    private int convertValueToIndex(float value) {
        if (Float.isNaN(value)) return 0;
        int n = values.length;
        for (int i = 0; i < n; i++)
            if (value == values[i]) return i;
        String msg =
                "" + getEditorType().getName() + " detects an incorrect modifier !, value" + value + " is not declared in the configuration";
        JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), msg);
        return 0; // select zero
    }

    /**
     * The values array shares its indexing with the combo items, so the selected index picks the
     * matching configured value.
     */
    private float getSelectedValue() {
        int index = optionComboBox.getSelectedIndex();
        return values[index];
    }
}
