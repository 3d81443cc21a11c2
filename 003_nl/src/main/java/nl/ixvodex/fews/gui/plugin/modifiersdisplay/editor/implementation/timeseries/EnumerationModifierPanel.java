/*
 * A Swing editor that lets the user pick one option from a configured enumeration and turns that
 * choice into a constant-value modifier over a period. setModifierBaseComplexType has to be called
 * before setModifier, because setModifier builds the GUI by casting the stored configuration to an
 * enumeration type and loading its items into the combo box and a parallel float array. The first
 * wrapped modifier supplies the starting period and, if it is constant-valued, the starting
 * option, which is remembered for isEdited. getEditorResult later builds a new
 * ConstantValueTimeSeriesModifier from the current period and the value of the selected option.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries;

import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.EnumerationItemComplexType;
import nl.ixvodex.fews.castor.EnumerationModifierComplexType;
import nl.ixvodex.fews.castor.ModifierBaseComplexType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.TimeSeriesEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModifierBaseComplexTypeConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.TimeSeriesEditorResults;
import nl.ixvodex.fews.system.data.config.region.DisplayTimeSeriesModifierSummary;
import nl.ixvodex.fews.system.data.config.region.EnumerationModifierType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

public class EnumerationModifierPanel extends TimeSeriesEditor implements PeriodConsumer,
                                                                          ModifierBaseComplexTypeConsumer {
    /**
     * Both arguments are cast, so this summary fits only a ConstantValueTimeSeriesModifier paired
     * with an EnumerationModifierType; it returns the enumeration text for the modifier's stored
     * value.
     */
    public static final DisplayTimeSeriesModifierSummary SUMMARY = (modifier, type) -> ((EnumerationModifierType) type).getEnumerationValue(((ConstantValueTimeSeriesModifier) modifier).getValue());
    /**
     * Holds the item texts in configuration order, so combo index i matches values[i].
     */
    private final JComboBox optionComboBox = new JComboBox();

    /**
     * The start and end span the full long range until initializeGui or setPeriod replaces them.
     */
    private long startTime = Long.MIN_VALUE;
    private long endTime = Long.MAX_VALUE;
    private DisplayTimeSeriesModifier displayTimeSeriesModifier = null;
    /**
     * Parallel to the combo items and null until initializeGui fills it.
     */
    private float[] values = null;
    /**
     * The index shown after loading; isEdited compares the current selection against it.
     */
    private int originalSelectedIndex = 0;
    /**
     * Must be set before setModifier, since initializeGui casts it to
     * EnumerationModifierComplexType without a check.
     */
    private ModifierBaseComplexType modifierBaseComplexType = null;

    public EnumerationModifierPanel() {
    }

    @Override
    public void setModifierBaseComplexType(final ModifierBaseComplexType modifierBaseComplexType) {
        this.modifierBaseComplexType = modifierBaseComplexType;
    }

    @Override
    public void setReferenceTimeSeriesArrays(final TimeSeriesArrays referenceTimeSeriesArrays) {

    }

    private void initializeGui() {
        final FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
        setLayout(flowLayout);
        final EnumerationModifierComplexType enumerationModifierComplexType = (EnumerationModifierComplexType) modifierBaseComplexType;
        final String[] textValues = new String[enumerationModifierComplexType.getEnumeration().getItemCount()];
        values = new float[textValues.length];
        // Text and value of item i land at the same index, so a selection maps straight to a
        // value: with items ("Low", 1) and ("High", 2), index 1 yields 2.0.
        for (int i = 0; i < enumerationModifierComplexType.getEnumeration().getItemCount(); i++) {
            final EnumerationItemComplexType item = enumerationModifierComplexType.getEnumeration().getItem(i);
            textValues[i] = item.getText();
            values[i] = item.getValue();
            optionComboBox.addItem(item.getText());
        }
        final JLabel label = new JLabel(enumerationModifierComplexType.getDescriptionEnumeration());
        // Starts on the first option so a non-constant modifier still leaves a valid selection.
        optionComboBox.setSelectedIndex(0);
        add(label);
        add(optionComboBox);

        // Only the first modifier is read, and its period is adopted even when it is not
        // constant-valued.
        final TimeSeriesModifier timeSeriesModifier = displayTimeSeriesModifier.getFirstTimeSeriesModifier();
        final Period period = timeSeriesModifier.getPeriod();
        startTime = period.getStartTime();
        endTime = period.getEndTime();

        if (timeSeriesModifier instanceof ConstantValueTimeSeriesModifier) {
            final ConstantValueTimeSeriesModifier constantValueTimeSeriesModifier = (ConstantValueTimeSeriesModifier) timeSeriesModifier;
            final int selectedIndex = convertValueToIndex(constantValueTimeSeriesModifier.getValue());
            // Setting both the combo and originalSelectedIndex keeps isEdited false until the user
            // changes the option.
            optionComboBox.setSelectedIndex(selectedIndex);
            originalSelectedIndex = selectedIndex;
        } else {
            // The selection and originalSelectedIndex both stay at 0 here, so saving produces a
            // constant modifier with the first option's value.
            JOptionPane.showMessageDialog(this, getEditorType().getId() + " accepts only ConstantValueTimeSeriesModifier, and not " + timeSeriesModifier.getClass().getName() + ".\nIf you save this modifier, it wil be saved as ConstantValueTimeSeriesModifier.");
        }
    }

    @Override
    public void run() {
    }

    @Override
    public void setModifier(final DisplayTimeSeriesModifier modifier) {
        // A null modifier is rejected before any state or GUI is touched.
        if (modifier == null) {
            throw new IllegalArgumentException("modifiers  == null");
        }
        displayTimeSeriesModifier = modifier;
        initializeGui();
    }

    @Override
    public void setPeriod(final Period period) {
        // Replaces the period taken from the modifier; getEditorResult reads these fields at call
        // time.
        startTime = period.getStartTime();
        endTime = period.getEndTime();
    }

    @Override
    public TimeSeriesEditorResults getEditorResult() {
        final Period modifierPeriod = new Period(startTime, endTime);
        final ConstantValueTimeSeriesModifier constantValueTimeSeriesModifier = new ConstantValueTimeSeriesModifier(modifierPeriod, getSelectedValue());
        // Editor type and time series sets are carried over from the wrapped modifier, so
        // setModifier must have run first.
        return new TimeSeriesEditorResults(displayTimeSeriesModifier.getModifierEditorType(), constantValueTimeSeriesModifier, displayTimeSeriesModifier.getTimeSeriesSets());
    }

    @Override
    public void setOriginalTimeSeriesArrays(final TimeSeriesArrays originalTimeSeriesArrays, final TimeSeriesArrays modifiedTimeSeriesArrays) {
    }

    @Override
    public void updateOriginalTimeSeriesArrays(final TimeSeriesArrays originalTimeSeriesArrays,
                                               final TimeSeriesArrays modifiedTimeSeriesArrays) {

    }

    @Override
    public void setDefaultValueTimeSeriesArrays(final TimeSeriesArrays defaultValueTimeSeriesArrays) {

    }

    @Override
    public boolean isEdited() {
        // Indices are compared, so switching away and back to the original option counts as
        // unedited.
        return originalSelectedIndex != optionComboBox.getSelectedIndex();
    }

    // Missing and unknown values fall back to the first option.
    private int convertValueToIndex(final float valueToFind) {
        // NaN gets its own check because NaN == NaN is false, so the loop below could never match
        // it.
        if (Float.isNaN(valueToFind)) {
            return 0;
        }
        final int length = values.length;
        for (int index = 0; index < length; index++) {
            final float value = values[index];
            // Exact float equality: a stored 2.0 matches an item of 2.0, while 2.0000001 finds no
            // match and reaches the dialog.
            if (valueToFind == value) {
                return index;
            }
        }
        // The unmatched value is reported to the user before the first option is used.
        JOptionPane.showMessageDialog(this, getEditorType().getId() + " detects an incorrect modifier !, value" + valueToFind + " is not declared in the configuration");
        return 0;
    }

    private float getSelectedValue() {
        final int selectedIndex = optionComboBox.getSelectedIndex();
        // Maps the combo index back to its configured value through the parallel array.
        return values[selectedIndex];
    }
}
