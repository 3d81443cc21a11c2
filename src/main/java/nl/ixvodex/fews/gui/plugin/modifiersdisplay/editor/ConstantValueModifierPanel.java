/*
 * Lets the user edit one constant value through a linked spinner and slider, and turns that value
 * into a ConstantValueTimeSeriesModifier over a stored period. setModifier stores the modifier and
 * its enabled period; setOriginalTimeSeriesArrays then runs initialize, which sets the unit label,
 * derives slider and spinner ranges from the editor type's soft and hard limits, loads the start
 * value and only then lets change events through. The two controls stay in step through
 * updateValues, which is guarded against feedback loops. getModifier commits the spinner, clamps
 * to the hard limits and builds a new modifier; slider positions are ints scaled by
 * sliderCorrectionFactor.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Dictionary;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.castor.ConstantValueModifierComplexType;
import nl.ixvodex.fews.castor.HardLimitsComplexType;
import nl.ixvodex.fews.castor.ModifierBaseComplexType;
import nl.ixvodex.fews.castor.SingleValueModifierTypeComplexType;
import nl.ixvodex.fews.castor.SoftLimitsComplexType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.DisplayTimeSeriesModifierSummary;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersDisplayUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.TimeSeriesEditor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.modifiers.ModifierEditorType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

import org.apache.log4j.Logger;

/**
 * TimeSeriesEditor for ConstantValueTimeSeriesModifiers.</br>
 * <br/>
 * <br/>
 * The Constant value can be edited using: <br/>
 * -a slider.</br>
 * -a spinner.</br>
 */
public class ConstantValueModifierPanel extends TimeSeriesEditor implements PeriodConsumer {
    private static final Logger log = Logger.getLogger(ConstantValueModifierPanel.class.getName());

    private static final String NO_UNIT = "-";
    private JSpinner valueSpinner = null;
    private JSlider valueSlider = null;
    private JLabel valueUnitLabel = null;
    /**
     * Multiplier between real values and the slider's int positions, set to decimalDigits * 10;
     * with 1 digit, 0.37 maps to position 3.
     */
    private double sliderCorrectionFactor = 1.0;
    /**
     * Period given to the built modifier; open-ended until setPeriod or setModifier sets it, and
     * whichever of the two runs last wins.
     */
    private long startTime = Long.MIN_VALUE;
    private long endTime = Long.MAX_VALUE;
    /**
     * True while updateValues pushes a value into both controls, so the change events this causes
     * are ignored instead of looping.
     */
    private boolean updating = false;
    /**
     * Stays true through construction and initialize so that setting ranges and the start value
     * does not feed back through updateValues.
     */
    private boolean disableEvents = true;
    private DisplayTimeSeriesModifier displayTimeSeriesModifier = null;

    /**
     * Creates a new ConstantValueEditorPanel
     */
    public ConstantValueModifierPanel() {
        initComponents();
    }

    /**
     * Configures the Component
     */
    private void initComponents() {

        setLayout(new FlowLayout(FlowLayout.LEFT));

        JLabel label = new JLabel();
        label.setText("Constant value");
        valueSlider = new JSlider();
        valueSlider.setPaintTicks(true);
        valueSlider.setPaintLabels(true);
        // The slider listener sits on the slider's model, so updateValues compares its source
        // against valueSlider.getModel().
        valueSlider.getModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (disableEvents)
                    return;
                updateValues(e.getSource());
            }
        });
        setSliderOrientation(JSlider.HORIZONTAL);

        valueSpinner = new JSpinner();
        valueSpinner.setPreferredSize(new Dimension(100, 20));

        // This listener is on the JSpinner itself, so it stays attached when configureSpinner
        // swaps in a new model.
        valueSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (disableEvents)
                    return;
                updateValues(e.getSource());
            }
        });

        valueUnitLabel = new JLabel();

        add(label);
        add(valueSpinner);
        add(valueSlider);
        add(valueUnitLabel);

        configureDefaults();
    }

    private void configureDefaults() {
        // With factor 10 the default slider range 0 to 2 becomes positions 0 to 20, minor ticks
        // every 1 and major ticks every 10; the spinner runs 0 to 1000 in steps of 0.1.
        configureSliderBar(0, 2, 0.1, 1, 1);
        configureSpinner(0, 1000, 0.1);
    }

    public void run() {
    }

    public void setPeriod(final Period period) {
        startTime = period.getStartTime();
        endTime = period.getEndTime();
    }

    public void setModifier(DisplayTimeSeriesModifier modifier) {
        if (modifier == null) {
            throw new IllegalArgumentException("modifiers  == null");
        }
        this.displayTimeSeriesModifier = modifier;

        // The modifier's enabled period replaces any period set earlier by setPeriod; this must
        // run before setOriginalTimeSeriesArrays and getModifier, which both use
        // displayTimeSeriesModifier.
        ModifierDescriptor modifierDescriptor = displayTimeSeriesModifier.getModifierDescriptor();
        this.startTime = modifierDescriptor.getEnabledPeriod().getStartTime();
        this.endTime = modifierDescriptor.getEnabledPeriod().getEndTime();
    }

    private void setSliderOrientation(int orientation) {
        valueSlider.setOrientation(orientation);
    }

    /**
     * Initializes this ConstantValueEditor, so that it's ready to use.
     */
    private void initialize(TimeSeriesArrays[] originalTimeSeriesArraysList) {

        setDisplayUnit(originalTimeSeriesArraysList);

        // The editor type found by the descriptor's type name supplies the limits and the default
        // value.
        final ModifierEditorType modifierEditorType = ModifierEditorType.getByName(displayTimeSeriesModifier.getModifierDescriptor().getModType());
        float softMin;
        float softMax;
        float DefaultValue;
        HardLimitsComplexType hardLimitsComplexType;
        SoftLimitsComplexType softLimitsComplexType;

        ModifierBaseComplexType modifierBaseComplexType = modifierEditorType.getModifierBaseComplexType();
        // Any base type other than ConstantValueModifierComplexType is cast to
        // SingleValueModifierTypeComplexType, so a third type fails with ClassCastException.
        if (modifierBaseComplexType instanceof ConstantValueModifierComplexType) {
            ConstantValueModifierComplexType constantValueModifierComplexType = (ConstantValueModifierComplexType) modifierBaseComplexType;
            hardLimitsComplexType = constantValueModifierComplexType.getHardLimits();
            softLimitsComplexType = constantValueModifierComplexType.getSoftLimits();
            DefaultValue = constantValueModifierComplexType.getDefaultValue();
        } else {
            SingleValueModifierTypeComplexType singleValueModifierTypeComplexType = (SingleValueModifierTypeComplexType) modifierBaseComplexType;
            hardLimitsComplexType = singleValueModifierTypeComplexType.getHardLimits();
            softLimitsComplexType = singleValueModifierTypeComplexType.getSoftLimits();
            DefaultValue = singleValueModifierTypeComplexType.getSingleValueModifierTypeComplexTypeChoice().getDefaultValue();
        }
        // Soft and hard limits are optional; without soft limits the slider takes the hard limits.
        softMin = softLimitsComplexType != null ? Float.parseFloat(softLimitsComplexType.getMinimumValue()) : Float.NEGATIVE_INFINITY;
        softMax = softLimitsComplexType != null ? Float.parseFloat(softLimitsComplexType.getMaximumValue()) : Float.POSITIVE_INFINITY;

        // Without a hard limits element hardMin and hardMax keep their current values; a single
        // missing bound becomes a large finite number instead.
        if (hardLimitsComplexType != null) {
            hardMax = hardLimitsComplexType.hasMaximumValue() ? Float.parseFloat(hardLimitsComplexType.getMaximumValue()) : 9.223372E18F;
            hardMin = hardLimitsComplexType.hasMinimumValue() ? Float.parseFloat(hardLimitsComplexType.getMinimumValue()) : -9.223372E18F;
        }
        // The slider covers the overlap of soft and hard limits; soft 0 to 5 with hard -10 to 100
        // gives a slider from 0 to 5.
        float maxSlider = softMax < hardMax ? softMax : hardMax;
        float minSlider = softMin > hardMin ? softMin : hardMin;
        // If at least one end is finite the slider is reconfigured, reusing the current tick
        // spacing converted back to real units; an infinite end saturates to Integer.MAX_VALUE or
        // MIN_VALUE in the int cast.
        if (minSlider != Float.NEGATIVE_INFINITY || maxSlider != Float.POSITIVE_INFINITY)
            configureSliderBar(minSlider, maxSlider, convertFromSliderValue(valueSlider.getMinorTickSpacing()), convertFromSliderValue(valueSlider.getMajorTickSpacing()), 1);
        if (hardMax != Float.NEGATIVE_INFINITY && hardMin != Float.POSITIVE_INFINITY) {
            // The spinner takes the hard limits as its range and keeps its current step size.
            SpinnerNumberModel numberModel = (SpinnerNumberModel) valueSpinner.getModel();
            configureSpinner(hardMin, hardMax, numberModel.getStepSize().doubleValue());
        }

        TimeSeriesModifier tsModifier = displayTimeSeriesModifier.getTimeSeriesModifier();
        // An existing constant modifier restores its value; otherwise the configured default is
        // shown.
        if (tsModifier instanceof ConstantValueTimeSeriesModifier) {
            setConstantValue(((ConstantValueTimeSeriesModifier) tsModifier).getValue());
        } else {
            setConstantValue(DefaultValue);
        }
        // Only from here on do user changes reach updateValues.
        disableEvents = false;
    }

    private void setDisplayUnit(TimeSeriesArrays[] originalTimeSeriesArraysList) {
        String unitDisplayName = null;
        String unitName = null;
        String unitToolTip = null;
        // The first FEWS header found fixes the display unit, unit and tooltip; later headers with
        // another display unit are only logged, and non-FEWS headers are skipped.
        for (TimeSeriesArrays modeledTimeSeriesArrays : originalTimeSeriesArraysList) {//for all arrays of arrays of modeled timeseries
            for (int i = 0; i < modeledTimeSeriesArrays.size(); i++) {//for all timeseries in these arrays
                TimeSeriesHeader header = modeledTimeSeriesArrays.get(i).getHeader();
                if (!(header instanceof FewsTimeSeriesHeader)) {
                    log.error("Cannot obtain (display)unit for " + ModifiersDisplayUtil.getHeaderInfo(header) + ",   no unit wil be shown");
                } else {
                    FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
                    String currUnitName = fewsHeader.getParameter().getGroup().getDisplayUnit();
                    if (unitDisplayName == null) {
                        unitDisplayName = currUnitName;
                        unitName = fewsHeader.getParameter().getGroup().getUnit();
                        unitToolTip = "Parameter group " + fewsHeader.getParameter().getGroup().getName();
                    } else if (!unitDisplayName.equals(currUnitName)) {
                        log.error(ModifiersDisplayUtil.getHeaderInfo(header) + " has a different display unit " + currUnitName + " ! Expected " + unitDisplayName);
                    }
                }
            }
        }
        // No FEWS header yields "?", and the display unit REAL, in any letter case, is shown as
        // "-".
        if (unitDisplayName == null) {
            unitDisplayName = "?";
        } else if (unitDisplayName.equalsIgnoreCase("REAL")) {
            unitDisplayName = NO_UNIT;
        }
        unitToolTip = unitToolTip + "   unit=" + unitName + "   display unit=" + unitDisplayName;
        valueUnitLabel.setText(" (" + unitDisplayName + ")");
        valueUnitLabel.setToolTipText(unitToolTip);
    }

    public void configureSliderBar(double min, double max, double minorTickSpacing, double majorTickSpacing, int decimalDigits) {

        // decimalDigits 1 gives factor 10, so a range of 0 to 2 becomes slider positions 0 to 20.
        sliderCorrectionFactor = decimalDigits * 10;

        // Range and tick spacing are all stored as scaled ints; a spacing below one slider step
        // truncates to 0.
        valueSlider.setMaximum(convertToSliderValue(max));
        valueSlider.setMinimum(convertToSliderValue(min));
        valueSlider.setMinorTickSpacing(convertToSliderValue(minorTickSpacing));
        valueSlider.setMajorTickSpacing(convertToSliderValue(majorTickSpacing));

        //Adjust labelTable to decimalDigits
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(decimalDigits);
        // Each label's text is parsed as a slider position and replaced by its real value, e.g.
        // "10" with factor 10 becomes "1"; labels without text are skipped.
        Dictionary labelTable = valueSlider.getLabelTable();

        for (Enumeration enumeration = labelTable.elements(); enumeration.hasMoreElements(); ) {
            Object element = enumeration.nextElement();
            if (element instanceof JLabel) {
                JLabel tickLabel = ((JLabel) element);
                if (tickLabel.getText() == null) {
                    continue;
                }
                Integer intValue = new Integer(tickLabel.getText());
                tickLabel.setText(nf.format(convertFromSliderValue(intValue.intValue())));
            }
        }
    }

    public void configureSpinner(double min, double max, double stepsize) {
        // The initial value is 1.0, moved into min..max when outside it.
        SpinnerNumberModel numberModel = new SpinnerNumberModel(Math.min(Math.max(1.0, min), max), min, max, stepsize);
        // For example min 2 and max 5 give a start value of 2, while min -3 and max 0.5 give 0.5;
        // the previous model and its value are replaced.
        valueSpinner.setModel(numberModel);
    }

    private void updateValues(Object source) {

        // Re-entry happens because setConstantValue changes both controls, and each fires its own
        // change event back into updateValues.
        if (updating) {
            return;
        }
        updating = true;

        // A slider move converts its position to a value, e.g. position 13 to 1.3; a spinner
        // change passes its Double on, and either way both controls are set again.
        if (source == valueSlider.getModel()) {
            setConstantValue(convertFromSliderValue(valueSlider.getValue()));

        } else if (source == valueSpinner) {
            setConstantValue(((Double) valueSpinner.getValue()).doubleValue());
        }

        updating = false;
    }

    public void setConstantValue(double value) {
        // A NaN value is replaced by 1 before both controls are set.
        if (Double.isNaN(value)) {
            value = 1;
        }
        valueSpinner.setValue(value);
        // The slider position is truncated, so 1.37 with factor 10 lands on 13, and JSlider clamps
        // positions outside its range.
        valueSlider.setValue(convertToSliderValue(value));
    }

    private double convertFromSliderValue(int value) {
        return value / sliderCorrectionFactor;
    }

    private int convertToSliderValue(double value) {
        return (int) (value * sliderCorrectionFactor);
    }

    public double getConstantValue() {
        try {
            // Text still being typed is committed first; on a ParseException the last valid
            // spinner value is used.
            valueSpinner.commitEdit();
        } catch (ParseException e) {
            log.error(e.getMessage(), e);
        }
        double value = ((Double) valueSpinner.getValue()).doubleValue();
        // The result is clamped to the hard limits, e.g. 150 with hardMax 100 gives 100.
        if (value > hardMax)
            value = hardMax;
        if (value < hardMin)
            value = hardMin;

        return value;
    }

    public DisplayTimeSeriesModifier getModifier() {
        // Each call builds a new modifier from the stored period and the value narrowed to float,
        // keeping the descriptor and time series sets of the modifier given to setModifier.
        Period period = new Period(startTime, endTime);
        ConstantValueTimeSeriesModifier modifier = new ConstantValueTimeSeriesModifier(period, (float) getConstantValue());
        return new DisplayTimeSeriesModifier(displayTimeSeriesModifier.getModifierDescriptor(),modifier,displayTimeSeriesModifier.getTimeSeriesSets());
    }

    public void updateOriginalTimeSeriesArrays(TimeSeriesArrays[] originalTimeSeriesArrays) {
    }
    public void setOriginalTimeSeriesArrays(TimeSeriesArrays[] originalTimeSeriesArraysList) {
        if (originalTimeSeriesArraysList == null)
            throw new IllegalArgumentException("originalTimeSeriesArraysList == null");
        // Only the first array is checked for content before initialize runs.
        if ((originalTimeSeriesArraysList.length < 1) || (originalTimeSeriesArraysList[0].size() < 1))
            throw new IllegalArgumentException("originalTimeSeriesArraysList must contain at least 1 array !");
        initialize(originalTimeSeriesArraysList);
    }

    /**
     * Summarizes this modifiers current parameter setting.
     * <p/>
     * It returns: the constant value.
     */
    public static final DisplayTimeSeriesModifierSummary SUMMARY = new DisplayTimeSeriesModifierSummary() {
        public String getSummary(TimeSeriesModifier timeSeriesModifier, String modifierTypeId) {
            // The cast throws ClassCastException for any other modifier type; a value of 2.5 is
            // returned as "2.5".
            ConstantValueTimeSeriesModifier constantValueTimeSeriesModifier = (ConstantValueTimeSeriesModifier) timeSeriesModifier;
            return String.valueOf(constantValueTimeSeriesModifier.getValue());
        }
    };

    /**
     * Hard limits start infinite and are narrowed by initialize; getConstantValue clamps its
     * result to them.
     */
    private float hardMax = Float.POSITIVE_INFINITY;
    private float hardMin = Float.NEGATIVE_INFINITY;
}
