/*
 * Swing editor for a constant-value time series modifier: a spinner and a slider, kept in step
 * with each other, select one number shown with the parameter's display unit. The host first
 * supplies the modifier configuration, environment, original series and modifier, optionally a
 * default-value series, and then calls run(). That step derives the default value and the slider
 * and spinner ranges from soft and hard limits and enables the change listeners. getConstantValue
 * reads the spinner clamped to the hard limits, and getEditorResult wraps that value with the
 * current start and end time in a ConstantValueTimeSeriesModifier.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries;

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
import javax.swing.SwingConstants;

import nl.ixvodex.fews.castor.ConstantValueModifierComplexType;
import nl.ixvodex.fews.castor.HardLimitsComplexType;
import nl.ixvodex.fews.castor.ModifierBaseComplexType;
import nl.ixvodex.fews.castor.SingleValueModifierTypeComplexType;
import nl.ixvodex.fews.castor.SoftLimitsComplexType;
import nl.ixvodex.fews.castor.types.StatisticalFunctionEnumType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.EnvironmentConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.config.ModifierDisplayConfig;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.TimeSeriesEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModifierBaseComplexTypeConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModifierConfigConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.TimeSeriesEditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.system.data.config.region.DisplayTimeSeriesModifierSummary;
import nl.ixvodex.fews.system.data.config.region.HardLimits;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SoftLimits;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConstantValueModifierPanel extends TimeSeriesEditor
        implements PeriodConsumer, EnvironmentConsumer,
        ModifierBaseComplexTypeConsumer,
        ModifierConfigConsumer {
    private static final Logger log = LogManager.getLogger();

    private static final String NO_UNIT = "-";

    private JSpinner valueSpinner = null;
    private JSlider valueSlider = null;
    private JLabel valueUnitLabel = null;
    private double sliderCorrectionFactor = 1.; // slider works with int, change to double with this factor

    /**
     * Edited period bounds; they stay unbounded until setModifier or setPeriod supplies a period,
     * and getEditorResult uses them as they are.
     */
    private long startTime = Long.MIN_VALUE;
    private long endTime = Long.MAX_VALUE;
    private boolean updating = false; // avoid infinite loop

    /**
     * Starts true so value changes made while the controls are built and initialized are not fed
     * back through updateValues; initialize clears it as its last step.
     */
    private boolean disableEvents = true;
    private DisplayTimeSeriesModifier displayTimeSeriesModifier = null;
    /**
     * Baseline for isEdited, taken at the end of initialize; while it is still NaN, isEdited
     * returns false because the difference is NaN and the comparison fails.
     */
    private float originalValue = Float.NaN;

    /**
     * Series chosen by setDefaultValueTimeSeriesArrays for matching the location of the first
     * original series; stays null when none matches.
     */
    private TimeSeriesArray defaultValueTimeSeriesArray = null;

    private FewsEnvironment fewsEnvironment = null;

    /**
     * Renders a modifier as its constant value text, so 2.5 gives "2.5"; the cast means only
     * ConstantValueTimeSeriesModifier instances are accepted.
     */
    public static final DisplayTimeSeriesModifierSummary SUMMARY = (modifier, modifierType) -> String.valueOf(((ConstantValueTimeSeriesModifier) modifier).getValue());

    /**
     * Tightest hard limits over all original series, filled in by initialize; without hard limits
     * they stay infinite and getConstantValue's clamping has no effect.
     */
    private float hardMax = Float.POSITIVE_INFINITY;
    private float hardMin = Float.NEGATIVE_INFINITY;

    private TimeSeriesArrays originalTimeSeriesArraysList = null;

    private ModifierBaseComplexType modifierBaseComplexType= null;

    @Override
    public void setModifierBaseComplexType(ModifierBaseComplexType modifierBaseComplexType) {
        this.modifierBaseComplexType= modifierBaseComplexType;
    }

    @Override
    public void setReferenceTimeSeriesArrays(final TimeSeriesArrays referenceTimeSeriesArrays) {}

    @Override
    public void setEnvironment(final FewsEnvironment environment) {
        this.fewsEnvironment = environment;
    }

    public ConstantValueModifierPanel() {
        initComponents();
    }

    private void initComponents() {
        setLayout(new FlowLayout(FlowLayout.LEFT));

        final JLabel valueLabel = new JLabel();
        valueLabel.setText("Constant value");

        this.valueSlider = new JSlider();
        this.valueSlider.setPreferredSize(new Dimension(250, 46));
        this.valueSlider.setPaintTicks(true);
        this.valueSlider.setPaintLabels(true);

        // The listener sits on the slider's model, which is why updateValues compares the event
        // source with the model.
        this.valueSlider.getModel().addChangeListener(e -> {
             if (disableEvents) return ;
             this.updateValues(e.getSource());
        });

        setSliderOrientation();

        this.valueSpinner = new JSpinner();
        this.valueSpinner.setPreferredSize(new Dimension(100, 20));

        // Spinner events carry the spinner itself as source.
        this.valueSpinner.addChangeListener(e -> {
            if (disableEvents) return ;
            this.updateValues(e.getSource());
        });

        this.valueUnitLabel = new JLabel();

        add(valueLabel);
        add(valueSpinner);
        add(valueSlider);
        add(valueUnitLabel);

        configureDefaults();
    }

    @Override
    public void setModifierDisplayConfig(final ModifierDisplayConfig config) {
        final ModifierDisplayConfig displayConfig = config; // NOT  used
    }


    private void configureDefaults() { // before having possible values that can be set from configuration
        // The range 0 to 1000 with step 0.1 applies until initialize configures the spinner from
        // the hard limits.
        configureSpinner(0, 1000, 0.1);
    }

    @Override
    public void run() {
        // Reads only state handed in through the setters, so the modifier configuration,
        // environment, original series and modifier must be set before this runs.
        initialize(this.originalTimeSeriesArraysList);
    }

    @Override
    public void setPeriod(final Period period) { // via PeriodConsumer
        this.startTime = period.getStartTime();
        this.endTime = period.getEndTime();
        // Before setModifier only the period is stored; initialize reads it later.
        if (this.displayTimeSeriesModifier == null) return  ;

        if ((Object) this.modifierBaseComplexType instanceof SingleValueModifierTypeComplexType) {
            SingleValueModifierTypeComplexType smt = (SingleValueModifierTypeComplexType) (Object) this.modifierBaseComplexType;
            if ( smt.getSingleValueModifierTypeComplexTypeChoice().getDefaultValueTimeSeries() != null && defaultValueTimeSeriesArray != null) { // look up the default value at the start time
                // indexOfTime gives -1 when the new start time is not in the series, and the shown
                // value is then left unchanged.
                final int index = defaultValueTimeSeriesArray.indexOfTime(this.startTime);
                if (index != -1)setConstantValue(defaultValueTimeSeriesArray.getValue(index));
            }
        }
    }

    @Override
    public void setModifier(final DisplayTimeSeriesModifier dtsModifier) {
        // Start and end time are reset to the descriptor's enabled period, replacing any earlier
        // setPeriod values.
        if (dtsModifier == null) throw new IllegalArgumentException("modifiers  == null");
        this.displayTimeSeriesModifier = dtsModifier;
        ModifierDescriptor modifierDescriptor = this.displayTimeSeriesModifier.getModifierDescriptor();

        this.startTime = modifierDescriptor.getEnabledPeriod().getStartTime();
        this.endTime   = modifierDescriptor.getEnabledPeriod().getEndTime();
    }

    private void setSliderOrientation() {
        this.valueSlider.setOrientation(SwingConstants.HORIZONTAL);
    }

    private void initialize(final TimeSeriesArrays originalTimeSeriesArraysList) {
        setDisplayUnit(originalTimeSeriesArraysList); // valueUnitLabel and tooltip text

        // NaN remains when no default applies, and setConstantValue then shows 1.
        float constantValue = Float.NaN;

        // -1 marks a step size that is not configured, so configureSliderBar's defaults and the
        // spinner's current step are used instead.
        double stepSize = -1;
        int sliderTicksStepSize = -1;

        // Handle limits
        final HardLimitsComplexType hardLimits ;
        final SoftLimitsComplexType softLimits;

        // Only ConstantValueModifierComplexType and SingleValueModifierTypeComplexType are
        // handled; the else branch casts, so any other type throws ClassCastException.
        if ((Object) this.modifierBaseComplexType instanceof ConstantValueModifierComplexType) {
            final ConstantValueModifierComplexType m = (ConstantValueModifierComplexType) (Object) this.modifierBaseComplexType;
            hardLimits = m.getHardLimits();
            softLimits = m.getSoftLimits();
            constantValue = m.getDefaultValue();
            sliderTicksStepSize = (m.hasSliderTicksStepSize()) ? m.getSliderTicksStepSize() : -1;
            stepSize = (m.hasSpinnerStepSize()) ? m.getSpinnerStepSize() : -1;
        } else {
            final SingleValueModifierTypeComplexType m = (SingleValueModifierTypeComplexType) (Object) this.modifierBaseComplexType;
            hardLimits = m.getHardLimits();
            softLimits = m.getSoftLimits();

            // The single-value choice is tried in order: a fixed default, the default series'
            // value at the start time, then the most recent statistical advice value.
            if( m.getSingleValueModifierTypeComplexTypeChoice().hasDefaultValue()){
                constantValue = m.getSingleValueModifierTypeComplexTypeChoice().getDefaultValue();
            }
            else if (m.getSingleValueModifierTypeComplexTypeChoice().getDefaultValueTimeSeries() != null){//Get the default value from selected timeseries and time
                if (defaultValueTimeSeriesArray != null) {
                    final int index = defaultValueTimeSeriesArray.indexOfTime(this.startTime);
                    if (index != -1)
                        constantValue = (float) defaultValueTimeSeriesArray.getValue(index);
                } else {
                    log.info("It was not possible to find a timeseries in the workflow which applies to the configured filter for the default value, the value will default to zero");
                    // Without a matching default series the value becomes zero, whereas a series
                    // lacking the exact start time leaves NaN.
                    constantValue = 0.0f;
                }
            }
            else if (m.getSingleValueModifierTypeComplexTypeChoice().getStatisticalFunctionDefaultValue() != null){
                StatisticalFunctionEnumType[] statisticalFunctionTypeEnum =  m.getSingleValueModifierTypeComplexTypeChoice().getStatisticalFunctionDefaultValue();
                TimeSeriesStatisticalFunction.FunctionType[] functionTypes= new TimeSeriesStatisticalFunction.FunctionType[statisticalFunctionTypeEnum.length];

                // Configured enum names are upper-cased to match FunctionType constant names;
                // valueOf throws for a name with no matching constant.
                for (int i=0; i<functionTypes.length; i++)
                    functionTypes[i]= TimeSeriesStatisticalFunction.FunctionType.valueOf(statisticalFunctionTypeEnum[i].toString().toUpperCase());
                
                constantValue= fewsEnvironment.getSegmentSelection().getMostRecentStatisticalFunctionAdviseValue(functionTypes);
            }
        }

        // softlimits
        float max = Float.POSITIVE_INFINITY;
        float min = Float.NEGATIVE_INFINITY;

        if (softLimits!= null) {
            // Soft bounds start inverted so the loop widens them to the largest maximum and
            // smallest minimum over all series, each taken at that series' start time.
            max = Float.NEGATIVE_INFINITY;
            min = Float.POSITIVE_INFINITY;
            final RegionConfig regionConfig = fewsEnvironment.getRegionConfig();
            final SoftLimits _limits= new SoftLimits(softLimits,
                    regionConfig.getAttributeDefs(),
                    regionConfig.getLocations().getRelations());
            for (int i = 0; i < originalTimeSeriesArraysList.size(); i++) {
                final TimeSeriesArray ts = originalTimeSeriesArraysList.get(i);
                final Location l = ((FewsTimeSeriesHeader) ts.getHeader()).getLocation();

                final float _max = (float) _limits.getMaxValue(l, ts.getPeriod().getStartTime());
                if (_max > max) {
                    max = _max;
                }
                //Just finding min value from the ranges or from the Hard/Soft min(entered individually on maps)
                final float _min = (float) _limits.getMinValue(l, ts.getPeriod().getStartTime());
                if (min > _min) {
                    min = _min;
                }
            }
        }

        // hardLimits
        if (hardLimits != null) {
            // Unlike soft limits, hard limits are narrowed: the smallest maximum and the largest
            // minimum across series win, so maxima of 40 and 60 give hardMax 40.
            final RegionConfig regionConfig = fewsEnvironment.getRegionConfig();
            final HardLimits _limits = new HardLimits(
                    regionConfig.getAttributeDefs(),
                    regionConfig.getLocations().getRelations(),
                    hardLimits);

            for (int i = 0; i < originalTimeSeriesArraysList.size(); i++) {
                final TimeSeriesArray ts = originalTimeSeriesArraysList.get(i);
                final Location l = ((FewsTimeSeriesHeader) ts.getHeader()).getLocation();

                final float _max = (float) _limits.getMaxValue(l, ts.getPeriod().getStartTime());
                if (hardMax > _max) {
                    hardMax = _max;
                }

                final float _min = (float) _limits.getMinValue(l, ts.getPeriod().getStartTime());
                if (hardMin < _min) {
                    hardMin = _min;
                }
            }
        }

        // The slider range is the soft range cut down to the hard range, so a soft max of 50 and a
        // hard max of 40 give 40.
        final float sliderMax= (max < hardMax) ? max : hardMax;
        final float sliderMin= (min > hardMin) ? min : hardMin;

        if( sliderMin != Float.NEGATIVE_INFINITY || sliderMax != Float.POSITIVE_INFINITY) { // property: slidermax/min will be between hardMax/hardMin
            // Without any finite bound the slider keeps its default range; a fractionDigitCount of
            // 1 gives a correction factor of 10.
            configureSliderBar(sliderMin, sliderMax, 1, sliderTicksStepSize);
        }

        if (hardMax != Float.NEGATIVE_INFINITY && hardMin != Float.POSITIVE_INFINITY) {
            final SpinnerNumberModel spinnerModel = (SpinnerNumberModel) valueSpinner.getModel();
            // A configured spinner step wins, otherwise the current model's step is kept; the new
            // model resets the value, which is set just below.
            configureSpinner(hardMin, hardMax, (stepSize != -1 /* default */) ? stepSize : spinnerModel.getStepSize().doubleValue() );
        }

        // A new modifier shows the derived default; an existing one shows its stored value only
        // when its first modifier is a ConstantValueTimeSeriesModifier, otherwise the spinner
        // keeps the start value of its new model.
        if (this.displayTimeSeriesModifier.isNewModifier() ) {
            setConstantValue(constantValue);
        } else {
            final TimeSeriesModifier _modifier = this.displayTimeSeriesModifier.getFirstTimeSeriesModifier();
            if (_modifier instanceof ConstantValueTimeSeriesModifier) {
                final ConstantValueTimeSeriesModifier m = (ConstantValueTimeSeriesModifier) _modifier;
                setConstantValue(m.getValue());
            }
        }
        // The baseline is taken after clamping, and events are enabled only after it, so none of
        // the setup above is echoed back by the listeners.
        this.originalValue = (float) getConstantValue();
        this.disableEvents = false;
    }


    @Override
    public boolean isEdited() {
        // Compares the clamped current value with the baseline, so 2.0005 against 2.0 is not an
        // edit but 2.01 is.
        return Math.abs(getConstantValue() - this.originalValue) > 0.001f; // 0.001 is 'epsilon'
    }


    private void setDisplayUnit(final TimeSeriesArrays originalTimeSeriesArraysList) {

        // Only the first series' header sets the unit; a null display unit shows "?" and "REAL",
        // in any case, shows "-".
        final TimeSeriesHeader header = originalTimeSeriesArraysList.get(0).getHeader();
        if (!(header instanceof FewsTimeSeriesHeader)){
            log.error("Cannot obtain (display)unit for " + ModifiersUtil.getHeaderInfo(header) + ",   no unit will be shown");
            return;
        }
        final FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
        String displayUnit = fewsHeader.getParameter().getGroup().getDisplayUnit();
        String unit = fewsHeader.getParameter().getGroup().getUnit();
        String paramInfo = "Parameter group " + fewsHeader.getParameter().getGroup().getName();
        if ( displayUnit == null) {
            displayUnit = "?";
        } else if(displayUnit.equalsIgnoreCase("REAL")){
            displayUnit= NO_UNIT;
        }
        String tooltip= paramInfo + "   unit=" + unit + "   display unit=" + displayUnit;
        this.valueUnitLabel.setText( " (" + displayUnit + ")");
        this.valueUnitLabel.setToolTipText(tooltip);
    }
    /**
     * Maps doubles onto the int slider by multiplying with the correction factor, which is
     * fractionDigitCount times 10, so a range of 0 to 25 with one digit becomes 0 to 250.
     */
    public void configureSliderBar(final double min, final double max,final int fractionDigitCount, final int stepSize) {
        this.sliderCorrectionFactor = fractionDigitCount * 10;

        this.valueSlider.setMaximum( convertToSliderValue(max));
        this.valueSlider.setMinimum( convertToSliderValue(min));

        // A configured step gives major ticks every step and minor ticks every tenth of it, so
        // step 5 gives 50 and 5 slider units. Otherwise ranges reaching 10 get ticks at 10 and 1,
        // and smaller ones at 1 and 0.1.
        if      (stepSize != -1) { // was set by configuration
            this.valueSlider.setMinorTickSpacing(convertToSliderValue(stepSize / 10.));
            this.valueSlider.setMajorTickSpacing(convertToSliderValue(stepSize));
        }
        else if (max >= 10) {
            this.valueSlider.setMinorTickSpacing(convertToSliderValue(1));
            this.valueSlider.setMajorTickSpacing(convertToSliderValue(10));
        } else {
            this.valueSlider.setMinorTickSpacing(convertToSliderValue(0.1));
            this.valueSlider.setMajorTickSpacing(convertToSliderValue(1.));
        }

        // relabel the slider ticks with the real values
        final NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(fractionDigitCount);

        // The generated labels show raw int slider values; each one is parsed and divided back by
        // the factor, so "250" becomes "25".
        final Dictionary labels = valueSlider.getLabelTable();
        final Enumeration keys = labels.elements();
        while (keys.hasMoreElements()) {
            final Object component = keys.nextElement();
            if (component instanceof JLabel) {
                final JLabel label = (JLabel) component;
                if (label.getText() == null) {
                    continue;
                }
                final double v = convertFromSliderValue(Integer.parseInt(label.getText()));
                label.setText(format.format(v));
            }
        }
    }

    public void configureSpinner(final double min, final double max, final double stepSize) {
        // The new model starts at 1.0, or at the nearest bound when 1.0 is out of range, so the
        // previous spinner value is lost and callers set the value afterwards.
        final SpinnerNumberModel spinnerModel = new SpinnerNumberModel(Math.min(Math.max(1.0, min), max), min, max, stepSize);
        this.valueSpinner.setModel(spinnerModel);
    }

    /**
     * Guards against re-entry: setConstantValue changes both controls, which fire their own
     * listeners, and those nested calls return at once while updating is true.
     */
    private void updateValues(final Object eventSource) {
        if (updating) return;

        updating = true;

        if (eventSource == this.valueSlider.getModel()) {
            final int sliderValue = this.valueSlider.getValue();
            setConstantValue(convertFromSliderValue(sliderValue));
        } else if (eventSource == this.valueSpinner) {
            setConstantValue((Double) this.valueSpinner.getValue());
        }
        updating = false;
    }

    public void setConstantValue(final double value) {
        // NaN is shown as 1. The slider value is truncated, so 3.47 with factor 10 becomes 34
        // while the spinner keeps 3.47.
        final double t =  Double.isNaN(value)? 1D : value ;
        this.valueSpinner.setValue(t);
        final int sliderValue = convertToSliderValue(t);
        this.valueSlider.setValue(sliderValue);
    }

    private double convertFromSliderValue(final int sliderValue) {
        // Slider positions map to multiples of 1/factor, so 34 gives 3.4.
        return sliderValue / this.sliderCorrectionFactor;
    }

    private int convertToSliderValue(final double realValue) {
        return (int) (realValue * this.sliderCorrectionFactor);
    }

    public float getConstantValue() {
        try {
            // commit text that was typed in the spinner but not yet committed
            valueSpinner.commitEdit();
        } catch (ParseException e) {
            // When the typed text cannot be parsed, the last committed value is read below.
            log.error(e);
        }

        // The cast relies on the spinner model holding Double values, which holds because
        // configureSpinner builds it from doubles.
        double value = (Double) this.valueSpinner.getValue();

        // Clamps to the hard limits, so 120 with hardMax 100 yields 100.
        if (value > hardMax){
            value = hardMax;
        }
        if (value < hardMin) {
             value = hardMin;
        }
        return (float) value;
    }

    @Override
    public TimeSeriesEditorResults getEditorResult() {
        // The period comes from the last setModifier or setPeriod call.
        final Period editedPeriod = new Period(this.startTime, this.endTime);
        final ConstantValueTimeSeriesModifier mod = new ConstantValueTimeSeriesModifier(editedPeriod, getConstantValue());
        return new TimeSeriesEditorResults(this.displayTimeSeriesModifier.getModifierEditorType(),
                mod, this.displayTimeSeriesModifier.getTimeSeriesSets());
    }


    @Override
    public void updateOriginalTimeSeriesArrays(TimeSeriesArrays omittedSeries, TimeSeriesArrays originalSeries) {}

    @Override
    public void setOriginalTimeSeriesArrays(final TimeSeriesArrays originalTimeSeriesArraysList, final TimeSeriesArrays referenceTimeSeriesArrays) {
        if (originalTimeSeriesArraysList == null)
            throw new IllegalArgumentException("originalTimeSeriesArraysList == null");

        // Kept for run() and for setDefaultValueTimeSeriesArrays, both of which read its first
        // series.
        this.originalTimeSeriesArraysList = originalTimeSeriesArraysList;
    }

    @Override
    public void setDefaultValueTimeSeriesArrays(final TimeSeriesArrays defaultValueTimeSeriesArrays) {
        // Requires setOriginalTimeSeriesArrays to have run first. The first series whose location
        // matches that of the first original series is kept, and with no match the earlier choice
        // stays.
        final Location location= ((FewsTimeSeriesHeader) this.originalTimeSeriesArraysList.get(0).getHeader()).getLocation();

        for ( int i=0; i<defaultValueTimeSeriesArrays.size(); i++) {
            final FewsTimeSeriesHeader header= (FewsTimeSeriesHeader) defaultValueTimeSeriesArrays.get(i).getHeader();
            if (header.getLocation().fastEquals((Entry) location)) {
                this.defaultValueTimeSeriesArray= defaultValueTimeSeriesArrays.get(i);
                break;
            }
         }
    }
}
