/*
 * Swing editor panel that lets a user pick one constant value for a time series modifier through a
 * spinner and a slider kept in step with each other. The setters store the configuration,
 * environment, original arrays, modifier and optional default-value arrays, and run() then calls
 * initialize, which reads the default value, derives slider and spinner ranges from the soft and
 * hard limits of every series' location, and sets the starting value. Change events are ignored
 * until initialize finishes, and updateValues copies each user change to the other widget.
 * getEditorResult turns the spinner value, clamped to the hard limits, into a
 * ConstantValueTimeSeriesModifier over the stored start and end time.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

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
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

import org.apache.log4j.Logger;

/**
 * TODO: perhaps this should become a non-plot thread editor (as everything can be calculated: minimum, maximum, default value
 */
public class ConstantValueModifierPanel extends TimeSeriesEditor implements PeriodConsumer, EnvironmentConsumer,
        ModifierBaseComplexTypeConsumer, ModifierConfigConsumer {
    private static final Logger log = Logger.getLogger(ConstantValueModifierPanel.class.getName());
    /**
     * Shown in the unit label instead of a display unit of "REAL", compared ignoring case.
     */
    private static final String NO_UNIT = "-";
    /**
     * The spinner is the value getConstantValue reads; the slider only mirrors it in scaled
     * integer steps.
     */
    private JSpinner valueSpinner = null;
    private JSlider valueSlider = null;

    private JLabel valueUnitLabel = null;

    /**
     * The slider holds ints, so values are multiplied by this factor on the way in and divided on
     * the way out; configureSliderBar sets it to 10 times its correctionFactor.
     */
    private double sliderCorrectionFactor = 1;

    /**
     * Unbounded until setModifier or setPeriod supplies the enabled period used by getEditorResult
     * and by the default value lookups.
     */
    private long startTime = Long.MIN_VALUE;
    private long endTime = Long.MAX_VALUE;

    /**
     * Guards updateValues against re-entry, since setting the spinner and slider there fires their
     * change listeners again.
     */
    private boolean updating = false;
    /**
     * Stays true until initialize ends, so the programmatic setup of ranges and values never
     * reaches updateValues.
     */
    private boolean disableEvents = true;

    private DisplayTimeSeriesModifier displayTimeSeriesModifier = null;

    /**
     * Snapshot taken at the end of initialize for isEdited; while still NaN, isEdited returns true
     * because NaN never compares equal.
     */
    private float originalValue = Float.NaN;

    /**
     * Chosen by setDefaultValueTimeSeriesArrays; null when no array matched the location of the
     * first original series.
     */
    private TimeSeriesArray defaultValueTimeSeriesArray = null;

    private FewsEnvironment fewsEnvironment = null;

    //Defined for modifiers matching display
    public static final DisplayTimeSeriesModifierSummary SUMMARY = new DisplayTimeSeriesModifierSummary() {
    };

    /**
     * Start unbounded; initialize narrows them to the tightest hard limits over all series, and
     * getConstantValue clamps to them.
     */
    private float hardMax = Float.POSITIVE_INFINITY;
    private float hardMin = Float.NEGATIVE_INFINITY;

    /**
     * Must be set through setOriginalTimeSeriesArrays before run or
     * setDefaultValueTimeSeriesArrays, which both read its first element.
     */
    private TimeSeriesArrays originalTimeSeriesArraysList = null;

    /**
     * initialize treats any value that is not a ConstantValueModifierComplexType as a
     * SingleValueModifierTypeComplexType, so it must be one of the two.
     */
    private ModifierBaseComplexType modifierBaseComplexType = null;

    private ModifierDisplayConfig modifierDisplayConfig;

    @Override
    public void setModifierBaseComplexType(ModifierBaseComplexType modifierBaseComplexType) {
        this.modifierBaseComplexType = modifierBaseComplexType;
    }

    @Override
    public void setReferenceTimeSeriesArrays(TimeSeriesArrays referenceTimeSeriesArrays) {
        //nothing to do
    }

    @Override
    public void setEnvironment(FewsEnvironment fewsEnvironment) {
        // Supplies the region config for limits and the segment selection for statistical default
        // values in initialize.
        this.fewsEnvironment = fewsEnvironment;
    }

    public ConstantValueModifierPanel() {
        initComponents(); //needs to be called before a value can be set to subcomponents
    }

    /**
     * Places label, spinner, slider and unit label left to right and routes both widgets' change
     * events into updateValues.
     */
    private void initComponents() {
        setLayout(new FlowLayout(FlowLayout.LEFT));

        JLabel constantModifierLabel = new JLabel();
        constantModifierLabel.setText("Constant value");

        valueSlider = new JSlider();
        valueSlider.setPreferredSize(new Dimension(250, 46));
        valueSlider.setPaintTicks(true);
        valueSlider.setPaintLabels(true);
        // The listener sits on the slider's model, so the event source is the model and
        // updateValues compares against valueSlider.getModel().
        valueSlider.getModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (disableEvents) return;
                updateValues(e.getSource());
            }
        });
        setSliderOrientation(SwingConstants.HORIZONTAL);

        valueSpinner = new JSpinner();
        valueSpinner.setPreferredSize(new Dimension(100, 20));
        valueSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (disableEvents) return;
                updateValues(e.getSource());
            }
        });

        valueUnitLabel = new JLabel();

        add(constantModifierLabel);
        add(valueSpinner);
        add(valueSlider);
        add(valueUnitLabel);

        // Gives the spinner a usable range before initialize replaces it.
        configureDefaults();
    }

    @Override
    public void setModifierDisplayConfig(ModifierDisplayConfig modifierDisplayConfig) {
        this.modifierDisplayConfig = modifierDisplayConfig;
    }

    private void configureDefaults() {
        // With these bounds configureSpinner starts at 1, since max(1, 0) is 1 and min(1, 1000) is
        // 1.
        configureSpinner(0, 1000, .1);
    }

    /**
     * Initialise everything.
     * This method should only be called on the swing thread
     */
    public void run() {
        // The modifier, its config and the original arrays must already be set, or initialize
        // fails on a null field.
        initialize(originalTimeSeriesArraysList);
    }

    @Override
    public void setPeriod(Period period) {
        this.startTime = period.getStartTime();
        this.endTime = period.getEndTime();
        // Before setModifier only the period is stored.
        if(displayTimeSeriesModifier == null){
            return;
        }else{
            // When the default value comes from a time series and a matching array exists, the
            // sample at the new start time replaces the current value; with no sample exactly at
            // that time (index -1) the value is left as it is.
            if(modifierBaseComplexType instanceof SingleValueModifierTypeComplexType && ((SingleValueModifierTypeComplexType)modifierBaseComplexType).getSingleValueModifierTypeComplexTypeChoice().getDefaultValueTimeSeries() != null && defaultValueTimeSeriesArray != null){
                int i = defaultValueTimeSeriesArray.indexOfTime(startTime);
                if(i != -1) setConstantValue(defaultValueTimeSeriesArray.getValue(i));
            }
        }
    }

    @Override
    public void setModifier(DisplayTimeSeriesModifier displayTimeSeriesModifier) {
        // A null modifier is rejected at once, since initialize and getEditorResult both read from
        // it.
        if (displayTimeSeriesModifier == null) {
            throw new IllegalArgumentException("modifiers  == null");
        }

        this.displayTimeSeriesModifier = displayTimeSeriesModifier;
        ModifierDescriptor modifierDescriptor = this.displayTimeSeriesModifier.getModifierDescriptor();
        // The modifier's enabled period replaces any period given earlier through setPeriod.
        startTime = modifierDescriptor.getEnabledPeriod().getStartTime();
        endTime = modifierDescriptor.getEnabledPeriod().getEndTime();
    }

    private void setSliderOrientation(int orientation) {
        valueSlider.setOrientation(orientation);
    }

    /**
     * Find sensible value for hard maximum and minimum values and configure spinner and slider accordingly.
     */
    private void initialize(TimeSeriesArrays originalTimeSeriesArrays) {
        // Reads the header of the first array, so the list must not be empty.
        setDisplayUnit(originalTimeSeriesArrays);
        // -1 marks a setting absent from config: automatic tick spacing in configureSliderBar, and
        // the spinner's current step size below.
        int sliderTicks = -1;
        double spinnerStepSize = -1;
        // If no branch sets it, it stays NaN and setConstantValue turns it into 1.0.
        float defaultValue = Float.NaN;
        HardLimitsComplexType hardLimitsComplexType;
        SoftLimitsComplexType softLimitsComplexType;
        //read config
        if (this.modifierBaseComplexType instanceof ConstantValueModifierComplexType) {
            ConstantValueModifierComplexType constantValueModifierComplexType = (ConstantValueModifierComplexType) this.modifierBaseComplexType;
            hardLimitsComplexType = constantValueModifierComplexType.getHardLimits();
            softLimitsComplexType = constantValueModifierComplexType.getSoftLimits();
            defaultValue = constantValueModifierComplexType.getDefaultValue();

            if (constantValueModifierComplexType.hasSliderTicksStepSize())
                sliderTicks = constantValueModifierComplexType.getSliderTicksStepSize();
            if (constantValueModifierComplexType.hasSpinnerStepSize())
                spinnerStepSize = constantValueModifierComplexType.getSpinnerStepSize();
        } else {
            SingleValueModifierTypeComplexType singleValueModifierTypeComplexType = (SingleValueModifierTypeComplexType) this.modifierBaseComplexType;
            hardLimitsComplexType = singleValueModifierTypeComplexType.getHardLimits();
            softLimitsComplexType = singleValueModifierTypeComplexType.getSoftLimits();
            // A fixed default wins, then the time series value at the start time, then the
            // statistical function advice.
            if (singleValueModifierTypeComplexType.getSingleValueModifierTypeComplexTypeChoice().hasDefaultValue()) {
                defaultValue = singleValueModifierTypeComplexType.getSingleValueModifierTypeComplexTypeChoice().getDefaultValue();
            } else if (singleValueModifierTypeComplexType.getSingleValueModifierTypeComplexTypeChoice().getDefaultValueTimeSeries() != null) { //find the value in the time series
                if(defaultValueTimeSeriesArray != null) {
                    int i = defaultValueTimeSeriesArray.indexOfTime(startTime);
                    // With an array but no sample exactly at startTime, defaultValue stays NaN.
                    if(i != -1) defaultValue = defaultValueTimeSeriesArray.getValue(i);
                } else {
                    log.info("It was possible to find a timeseries in the workflow which applies to the configured filter for the default value, the value will default to zero");
                    // No array matched the series location, so zero is used.
                    defaultValue = 0.0f;
                }
            } else if(singleValueModifierTypeComplexType.getSingleValueModifierTypeComplexTypeChoice().getStatisticalFunctionDefaultValue() != null) {
                StatisticalFunctionEnumType[] statisticalFunctionEnumTypes = singleValueModifierTypeComplexType.getSingleValueModifierTypeComplexTypeChoice().getStatisticalFunctionDefaultValue();
                TimeSeriesStatisticalFunction.FunctionType[] functionTypes = new TimeSeriesStatisticalFunction.FunctionType[statisticalFunctionEnumTypes.length];
                for(int i = 0; i < functionTypes.length; i++){
                    // Config enum names are upper-cased and looked up by name; valueOf throws
                    // IllegalArgumentException when no FunctionType has that name.
                    functionTypes[i] =  TimeSeriesStatisticalFunction.FunctionType.valueOf(statisticalFunctionEnumTypes[i].toString().toUpperCase());
                }
                defaultValue = fewsEnvironment.getSegmentSelection().getMostRecentStatisticalFunctionAdviseValue(functionTypes);
            }
        }

        //get Soft maximum & minimum
        float softMax = Float.POSITIVE_INFINITY;
        float softMin = Float.NEGATIVE_INFINITY;
        if (softLimitsComplexType != null) {
            // Bounds start inverted so the loop keeps the widest soft range: the largest max and
            // the smallest min over all series, e.g. soft maxima 5 and 8 give softMax 8.
            softMax = Float.NEGATIVE_INFINITY;
            softMin = Float.POSITIVE_INFINITY;
            RegionConfig regionConfig = fewsEnvironment.getRegionConfig();
            SoftLimits softLimits = new SoftLimits(softLimitsComplexType, regionConfig.getAttributeDefs(), regionConfig.getLocations().getRelations());
            for (int i = 0; i < originalTimeSeriesArrays.size(); i++) {
                TimeSeriesArray originalTimeSeriesArray = originalTimeSeriesArrays.get(i);
                Location location = ((FewsTimeSeriesHeader) originalTimeSeriesArray.getHeader()).getLocation();
                float newSoftMax = (float) softLimits.getMaxValue(location, originalTimeSeriesArray.getPeriod().getStartTime());
                if (newSoftMax > softMax) softMax = newSoftMax;
                float newSoftMin = (float) softLimits.getMinValue(location, originalTimeSeriesArray.getPeriod().getStartTime());
                if (softMin > newSoftMin) softMin = newSoftMin;
            }
        }
         //get hard maximum & minimum
        if (hardLimitsComplexType != null) {
            RegionConfig regionConfig = fewsEnvironment.getRegionConfig();
            HardLimits hardLimits = new HardLimits(regionConfig.getAttributeDefs(), regionConfig.getLocations().getRelations(), hardLimitsComplexType);
            for (int i = 0; i < originalTimeSeriesArrays.size(); i++) {
                TimeSeriesArray originalTimeSeriesArray = originalTimeSeriesArrays.get(i);
                Location location = ((FewsTimeSeriesHeader) originalTimeSeriesArray.getHeader()).getLocation();

                float newMax = (float) hardLimits.getMaxValue(location, originalTimeSeriesArray.getPeriod().getStartTime());
                if (hardMax > newMax) hardMax = newMax;
                float newMin = (float) hardLimits.getMinValue(location, originalTimeSeriesArray.getPeriod().getStartTime());
                if (hardMin < newMin) hardMin = newMin;
            }
        }
        //set values
        float sliderMax = softMax < hardMax ? softMax : hardMax;
        float sliderMin = softMin > hardMin ? softMin : hardMin;

        // The slider is rescaled only when at least one side is bounded; factor 1 means one
        // decimal.
        if (sliderMin != Float.NEGATIVE_INFINITY || sliderMax != Float.POSITIVE_INFINITY)
            configureSliderBar(sliderMin, sliderMax, 1, sliderTicks);
        // As hardMax and hardMin start at positive and negative infinity, this holds even without
        // configured hard limits, and the spinner then gets an unbounded range starting at 1.
        if (hardMax != Float.NEGATIVE_INFINITY && hardMin != Float.POSITIVE_INFINITY) {
            SpinnerNumberModel model = (SpinnerNumberModel) valueSpinner.getModel();
            configureSpinner(hardMin, hardMax, spinnerStepSize != -1 ? spinnerStepSize : model.getStepSize().doubleValue());
        }

        // A new modifier takes the configured default; an existing one takes the value of its
        // first modifier only when that is a ConstantValueTimeSeriesModifier, otherwise the
        // spinner keeps its model's starting value.
        if (displayTimeSeriesModifier.isNewModifier()) {
            setConstantValue(defaultValue);
        } else {
            TimeSeriesModifier originalTSModifier = displayTimeSeriesModifier.getFirstTimeSeriesModifier();
            if (originalTSModifier instanceof ConstantValueTimeSeriesModifier) {
                setConstantValue(((ConstantValueTimeSeriesModifier) originalTSModifier).getValue());
            }
        }

        // Taken after the value is set and clamped, and only then are events enabled.
        originalValue = getConstantValue();
        disableEvents = false;
    }

    public boolean isEdited() {
        // Exact float comparison; getConstantValue first commits any text typed into the spinner.
        return getConstantValue() != originalValue;
    }

    /**
     * Sets the unit label to " (unit)", with "?" for a missing display unit; for a non-FEWS header
     * the label stays empty and an error is logged.
     */
    private void setDisplayUnit(TimeSeriesArrays originalTimeSeriesArrays) {
        TimeSeriesHeader timeSeriesHeader = originalTimeSeriesArrays.get(0).getHeader();
        if (!(timeSeriesHeader instanceof FewsTimeSeriesHeader)) {
            log.error("Cannot obtain (display)unit for " + ModifiersUtil.getHeaderInfo(timeSeriesHeader)
                    + ",   no unit will be shown");
        } else {
            FewsTimeSeriesHeader fewsTimeSeriesHeader = ((FewsTimeSeriesHeader) timeSeriesHeader);
            String displayUnit = fewsTimeSeriesHeader.getParameter().getGroup().getDisplayUnit();
            String unit = fewsTimeSeriesHeader.getParameter().getGroup().getUnit();
            String tooltip = "Parameter group " + fewsTimeSeriesHeader.getParameter().getGroup().getName();
            if (displayUnit == null)
                displayUnit = "?";
            else if (displayUnit.equalsIgnoreCase("REAL"))
                displayUnit = NO_UNIT;
            tooltip += "   unit=" + unit + "   display unit=" + displayUnit;
            valueUnitLabel.setText(" (" + displayUnit + ')');
            valueUnitLabel.setToolTipText(tooltip);
        }
    }

    /**
     * @param correctionFactor 1=1 decimal, 2=2 decimals, etc.
     * @param stepSize         -1 for automatic stepsizes
     */
    public void configureSliderBar(double min, double max, int correctionFactor, int stepSize) {
        // correctionFactor 1 gives factor 10, so slider ints are tenths, e.g. range 0..8 becomes
        // 0..80.
        sliderCorrectionFactor = 10.0 * correctionFactor;
        valueSlider.setMaximum(convertToSliderValue(max));
        valueSlider.setMinimum(convertToSliderValue(min));
        // A configured step gives major ticks at that step and minor ticks at a tenth of it, e.g.
        // step 5 with factor 10 gives 50 and 5.
        if (stepSize != -1) {
            valueSlider.setMinorTickSpacing(convertToSliderValue(stepSize / 10.0));
            valueSlider.setMajorTickSpacing(convertToSliderValue(stepSize));
        } else
            if (max >= 10) {
                valueSlider.setMinorTickSpacing(convertToSliderValue(1));
                valueSlider.setMajorTickSpacing(convertToSliderValue(10));
            } else {
                valueSlider.setMinorTickSpacing(convertToSliderValue(.1));
                valueSlider.setMajorTickSpacing(convertToSliderValue(1));
            }

        //adjust displaying of labels (because of correctionFactor)
        NumberFormat nMinDisplay = NumberFormat.getNumberInstance();
        nMinDisplay.setMaximumFractionDigits(correctionFactor);
        Enumeration en = valueSlider.getLabelTable().elements();

        JLabel l;
        Object obj;
        while (en.hasMoreElements()) {
           obj = en.nextElement();
           if (( obj instanceof  JLabel) ) {
              l = (JLabel) obj;

              if (l.getText() != null) {
                 l.setText(nMinDisplay.format(convertFromSliderValue(Integer.parseInt(l.getText()))));
              }
           }
        }
    }

    public void configureSpinner(double min, double max, double stepSize) {
        // Starts at 1 held within [min, max], e.g. min 2 max 5 gives 2, min -3 max 0.5 gives 0.5;
        // the double constructor makes getValue return a Double, which updateValues and
        // getConstantValue cast to.
        SpinnerNumberModel model = new SpinnerNumberModel(Math.min(Math.max(1, min), max), min, max, stepSize);
        valueSpinner.setModel(model);
    }

    private void updateValues(Object source) {
        // Setting the widgets below fires their listeners again, and this flag stops that nested
        // call.
        if (updating) return; // avoid loops
        updating = true;

        if (source == valueSlider.getModel()) {
            // Slider ints are divided back by the factor, e.g. 23 with factor 10 sets 2.3.
            setConstantValue(convertFromSliderValue(valueSlider.getValue()));
        } else if (source == valueSpinner) {
            // Setting the slider from a spinner value truncates it, e.g. 2.37 becomes slider 23,
            // while the spinner keeps 2.37.
            setConstantValue(((Double) valueSpinner.getValue()).doubleValue());
        }

        updating = false;
    }

    public void setConstantValue(double value) {
        // NaN is never shown; it is replaced by 1.0.
        if (Double.isNaN(value))
            value = 1.0;
        valueSpinner.setValue(value);
        // The slider model clamps values outside its range, so the slider may show a limit while
        // the spinner holds the exact value.
        valueSlider.setValue(convertToSliderValue(value));
    }

    private double convertFromSliderValue(int number) {
        return number / sliderCorrectionFactor;
    }

    private int convertToSliderValue(double number) {
        // The int cast truncates toward zero, e.g. 2.37 times 10 gives 23, and -0.05 times 10
        // gives 0.
        return (int) (number * sliderCorrectionFactor);
    }

    public float getConstantValue() {
        try {
            // Pushes typed but uncommitted text into the model; on a parse error the error is
            // logged and the last committed value is used.
            valueSpinner.commitEdit();
        } catch (ParseException e) {
            log.error(e.getMessage(), e);
        }

        double result = ((Double) valueSpinner.getValue()).doubleValue();
        // Clamped to the hard limits, e.g. a spinner value of 12.5 with hardMax 10 returns 10.
        if (result > hardMax) result = hardMax;
        if (result < hardMin) result = hardMin;
        return (float) result;
    }

    @Override
    public TimeSeriesEditorResults getEditorResult() {
        // Uses the period from setModifier or setPeriod; setModifier must have been called, as the
        // result also reads the modifier's editor type and time series sets.
        Period enabledPeriod = new Period(startTime, endTime);
        ConstantValueTimeSeriesModifier modifier = new ConstantValueTimeSeriesModifier(enabledPeriod,
                getConstantValue());
        return new TimeSeriesEditorResults(displayTimeSeriesModifier.getModifierEditorType(), modifier,
                displayTimeSeriesModifier.getTimeSeriesSets());
    }

    @Override
    public void updateOriginalTimeSeriesArrays(TimeSeriesArrays originalTimeSeriesArrays, TimeSeriesArrays modifiedTimeSeriesArrays){}

    @Override
    public void setOriginalTimeSeriesArrays(TimeSeriesArrays originalTimeSeriesArrays, TimeSeriesArrays modifiedTimeSeriesArrays) {
        // Kept for run and setDefaultValueTimeSeriesArrays, which both need it present.
        if (originalTimeSeriesArrays == null) {
            throw new IllegalArgumentException("originalTimeSeriesArraysList == null");
        }
        this.originalTimeSeriesArraysList = originalTimeSeriesArrays;
    }

    @Override
    public void setDefaultValueTimeSeriesArrays(TimeSeriesArrays defaultValueTimeSeriesArrays) {
        // setOriginalTimeSeriesArrays must come first; the first array whose location equals that
        // of the first original series is kept, and with no match the field keeps its earlier
        // value.
        Location originalLocation = ((FewsTimeSeriesHeader) originalTimeSeriesArraysList.get(0).getHeader()).getLocation();
        for(int i = 0; i < defaultValueTimeSeriesArrays.size(); i++) {
            if(((FewsTimeSeriesHeader) defaultValueTimeSeriesArrays.get(i).getHeader()).getLocation().equals(originalLocation)){
                defaultValueTimeSeriesArray = defaultValueTimeSeriesArrays.get(i);
                break;
            }
        }
    }
}
