/*
 * Computes a tidal correction constant from recent tide peaks and writes it as one value at a
 * chosen astronomical peak after time zero. setFunctionComplexType reads the selection modes, the
 * surge search period and the output peak number. init then resolves the base constant and one
 * multiplication factor per configured peak from numeric location attributes. calculate picks each
 * configured peak in the driving series relative to time zero, matches it to the other peak series
 * and to a surge forecast, and adds (observed − astro − surge) × factor to the base constant. Any
 * peak that cannot be matched ends the run without output.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review;

import java.util.Locale;

import nl.ixvodex.fews.castor.PeakCorrectionComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.TidalPeakCorrectionComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleTimeSeriesMatcherInputDataInjectorFunction;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Notes:
 * <ul>
 * <li>Peakvalues are corrected by constants.
 * <ul/>
 */
public class TidalPeakCorrectionFunction
    implements Calculation
             , Initializable
             , FunctionComplexTypeConsumer<TidalPeakCorrectionComplexType>
             , RegionConfigConsumer
             , MultipleForecastsInputFunction
             , TimeZeroConsumer
             , MultipleTimeSeriesMatcherInputDataInjectorFunction
             , TaskRunDescriptorConsumer {

    private static final Logger log = LogManager.getLogger();

        // Configuration parameters
    private int outputPeakNumber = 1; // configurable
    /**
     * Selects which series drives a step: for peak selection, the series whose peaks are counted
     * from time zero; for time selection, the peak time the surge forecast is matched against.
     */
    private enum SelectionVariable {
        OBSERVED,
        ASTRO
    }

    @Input
    TimeSeriesArray inputObservedPeakVariable = null;
    @Input
    TimeSeriesArray inputAstroPeakVariable = null;

    /**
     * All surge forecasts found in the search period; the array order decides which forecast
     * getSurgeForecastTimeSeriesBeforeTime picks.
     */
    @Input
    TimeSeriesArray[] inputSurgeForecastVariable = null;

    /**
     * Receives a single value, the corrected constant, at the time of the selected astro peak.
     */
    @Output
    TimeSeriesArray output = null;

    /**
     * Surge forecast search window relative to time zero; NEVER until setFunctionComplexType sets
     * it.
     */
    private RelativePeriod relativeForecastPeriod = RelativePeriod.NEVER;
    private boolean startOverrulable;
    private boolean endOverrulable;

    private TidalPeakCorrectionComplexType functionComplexType = null;

    private SelectionVariable inputPeakSelectionVariable;
    private SelectionVariable inputTimeSelectionVariable;
    private long timeZero = Long.MIN_VALUE;
    private RegionConfig regionConfig = null;
    private TaskRunDescriptor taskRunDescriptor = null;

    // These arrays need to be the same size
    private int[] peakNumbers = null;
    /**
     * Parallel to peakNumbers and filled in init: entry i is the factor applied to the difference
     * found for peak peakNumbers[i].
     */
    private double[] peakCorrectionConstants = null;

    /**
     * Base constant read from a location attribute in init; calculate works on a local copy, so
     * repeated runs do not accumulate into this field.
     */
    private double correctionConstant = 0;
    /**
     * Formats peak and forecast times in GMT, used only in debug messages.
     */
    private final FastDateFormat fastDateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.ENGLISH, null);

    @Override
    public void calculate() throws Exception {

        // A single surge forecast whose forecast time is Long.MIN_VALUE is treated as no forecast,
        // and nothing is written.
        if (inputSurgeForecastVariable.length == 1 && inputSurgeForecastVariable[0].getForecastTime() == Long.MIN_VALUE) {
            log.debug("No surge forecasts found for " + inputSurgeForecastVariable[0]);
            return;
        }

        double correctionConstant = this.correctionConstant;

        // The output is placed at an astro peak counted from the first astro value after time
        // zero, whatever the peak selection mode is.
        int firstIndexAfterTime = inputAstroPeakVariable.firstIndexAfterTime(timeZero);
        if (firstIndexAfterTime == -1) {
            log.debug("Skipping tidal peak correction because no astro peak after T0 found for " + inputAstroPeakVariable);
            return;
        }
        // Example: first astro peak after T0 at index 5 and outputPeakNumber 2 give outputIndex 6;
        // the check below stops the run when the astro series is too short.
        int outputIndex = firstIndexAfterTime + outputPeakNumber - 1;
        if (outputIndex >= inputAstroPeakVariable.size()) {
            log.debug(String.format("Skipping tidal peak correction because no %s astro peaks after T0 found for %s",
                                    outputIndex, inputAstroPeakVariable));
            return;
        }

        // Peak numbers are offsets from the slot after this index, in the series chosen by the
        // peak selection variable.
        int indexOfPeakMinusOne = getIndexOfPeakMinusOne();

        // Obtain variables. Treat them differently based on SELECTION variables.
        float surgePeakValue;
        // Each configured peak adds its own weighted difference; every skip below returns from
        // calculate, so one unusable peak leaves the output unwritten for the whole run.
        for (int peakIndex = 0; peakIndex < peakNumbers.length; peakIndex++) {
            int peakNumber = peakNumbers[peakIndex];
            long astroTime, observedTime;
            int astroIndex, observedIndex;
            switch (inputPeakSelectionVariable) {
                case ASTRO:
                    // Example: last astro peak before T0 at index 9 and peak number -2 give
                    // astroIndex 8; peak number 0 gives index 10.
                    astroIndex = indexOfPeakMinusOne + 1 + peakNumber;
                    if (astroIndex < 0 || astroIndex >= inputAstroPeakVariable.size()) {
                        log.debug("Skipping peak number " + peakNumber + " because not available in astro peak time series " + inputAstroPeakVariable);
                        return;
                    }
                    astroTime = inputAstroPeakVariable.getTime(astroIndex);
                    log.debug("Using astro peak on time " + fastDateFormat.format(astroTime));
                    // The observed peak used is the one closest in time to the astro peak; how far
                    // apart they are is checked after the switch.
                    observedIndex = inputObservedPeakVariable.closestIndexOfTime(astroTime);
                    if (observedIndex == -1) {
                        log.debug("Skipping peak number " + peakNumber + " because not available in observed peak time series " + inputObservedPeakVariable);
                        return;
                    }
                    observedTime = inputObservedPeakVariable.getTime(observedIndex);
                    break;
                case OBSERVED:
                    observedIndex = indexOfPeakMinusOne + 1 + peakNumber;
                    if (observedIndex < 0 || observedIndex >= inputObservedPeakVariable.size()) {
                        log.debug("Skipping peak number " + peakNumber + " because not available in observed peak time series " + inputObservedPeakVariable);
                        return;
                    }
                    observedTime = inputObservedPeakVariable.getTime(observedIndex);
                    log.debug("Using observed peak on time " + fastDateFormat.format(observedTime));
                    astroIndex = inputAstroPeakVariable.closestIndexOfTime(observedTime);
                    if (astroIndex == -1) {
                        log.debug("Skipping peak number " + peakNumber + " because not available in astro peak time series " + inputAstroPeakVariable);
                        return;
                    }
                    astroTime = inputAstroPeakVariable.getTime(astroIndex);
                    break;
                default:
                    throw new IllegalArgumentException("Invalid input peak selection variable.");
            }
            // Matched peaks must lie within two hours (7,200,000 ms) of each other, whichever
            // series chose the peak.
            if (Math.abs(astroTime - observedTime) > 2 * 60 * 60 * 1000) {
                log.debug("Skipping peak number " + peakNumber + " because observed peak not within 2 hours of astro peak.");
                return;
            }

            log.debug("Using observed peak on time " + fastDateFormat.format(observedTime));
            float astroValue = inputAstroPeakVariable.getValue(astroIndex);
            log.debug("Using astro peak value " + astroValue);
            float observedValue = inputObservedPeakVariable.getValue(observedIndex);
            // Only the observed value is tested for NaN; the astro value goes into the difference
            // as read.
            if (Float.isNaN(observedValue)) {
                log.debug("Skipping peak number " + peakNumber + " because observed peak time series has missing value at the peak time.");
                return;
            }
            log.debug("Using observed peak value " + observedValue);

            // Find correct surge forecast
            TimeSeriesArray surgeForecastTimeSeriesBeforeTime = getSurgeForecastTimeSeriesBeforeTime(observedTime);
            // The forecast used is the first in input order whose forecast time is strictly before
            // the observed peak time, even when time selection uses the astro time.
            if (surgeForecastTimeSeriesBeforeTime == null) {
                log.debug("Skipping peak number " + peakNumber + " because no surge forecast time series found before observed peak time.");
                return;
            }
            log.debug("Surge forecast time series with forecast time " + fastDateFormat.format(surgeForecastTimeSeriesBeforeTime.getHeader().getForecastTime()));

            int surgeIndex;
            long surgeTime;
            // The surge value is taken at the forecast sample closest to the astro or observed
            // peak time, and that sample must be within one hour (3,600,000 ms) of it.
            switch(inputTimeSelectionVariable) {
                case ASTRO:
                    surgeIndex = surgeForecastTimeSeriesBeforeTime.closestIndexOfTime(astroTime);
                    if (surgeIndex == -1) {
                        log.debug("Skipping peak number " + peakNumber + " because surge value missing at peak time.");
                        return;
                    }
                    surgeTime = surgeForecastTimeSeriesBeforeTime.getTime(surgeIndex);
                    if (Math.abs(surgeTime - astroTime) > 60 * 60 * 1000) {
                        log.debug("Skipping peak number " + peakNumber + " because no surge value found within 1 hour of astro peak time.");
                        return;
                    }
                    break;
                case OBSERVED:
                    surgeIndex = surgeForecastTimeSeriesBeforeTime.closestIndexOfTime(observedTime);
                    if (surgeIndex == -1) {
                        log.debug("Skipping peak number " + peakNumber + " because surge value missing at peak time.");
                        return;
                    }
                    surgeTime = surgeForecastTimeSeriesBeforeTime.getTime(surgeIndex);
                    if (Math.abs(surgeTime - observedTime) > 60 * 60 * 1000) {
                        log.debug("Skipping peak number " + peakNumber + " because no surge value found within 1 hour of observed peak time.");
                        return;
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Invalid input time selection variable.");
            }
            surgePeakValue = surgeForecastTimeSeriesBeforeTime.getValue(surgeIndex);
            log.debug("Using surge value on time " + fastDateFormat.format(surgeTime));
            log.debug("Using surge value " + surgePeakValue);

            // Residual after removing tide and forecast surge; e.g. observed 2.5, astro 2.0 and
            // surge 0.3 give 0.2.
            double diffBetweenPeaks = observedValue - astroValue - surgePeakValue;

            //	---Start of calculation---
            double correctionFactor = peakCorrectionConstants[peakIndex];

            // Calculate per peak and sum. If negative then take it from the correction constant
            double peakCorrection = diffBetweenPeaks * correctionFactor;
            // With factor 0.5 the example residual adds 0.1 to the constant; a negative residual
            // or factor lowers it.
            correctionConstant += peakCorrection;
        }

        //	Store the corrected constant at the time of the output peak
        output.put(inputAstroPeakVariable.getTime(outputIndex), (float)correctionConstant);
    }

    /**
     * Picks the series by the peak selection variable and returns the index of its last peak
     * before time zero, the base from which calculate counts peak numbers.
     */
    private int getIndexOfPeakMinusOne() {

        int indexOfPeakMinusOne;
        switch (inputPeakSelectionVariable) {
            case ASTRO:
                indexOfPeakMinusOne = inputAstroPeakVariable.lastIndexBeforeTime(timeZero);
                break;
            case OBSERVED:
                indexOfPeakMinusOne = inputObservedPeakVariable.lastIndexBeforeTime(timeZero);
                break;
            default:
                throw new IllegalArgumentException("Invalid input peak selection variable.");
        }
        return indexOfPeakMinusOne;
    }

    /**
     * Scans the forecasts in array order and returns the first whose forecast time is strictly
     * earlier than the given time, or null if there is none, so the result depends on the input
     * ordering.
     */
    private TimeSeriesArray getSurgeForecastTimeSeriesBeforeTime(long time) {

        for (TimeSeriesArray surgeForecastVariable : inputSurgeForecastVariable) {
            if (surgeForecastVariable.getHeader().getForecastTime() < time) {
                return surgeForecastVariable;
            }
        }
        return null;
    }

    @Override
    public void setRegionConfig(RegionConfig regionConfig) {
        this.regionConfig = regionConfig;
    }

    /**
     * Any selection value other than OBSERVED (case-insensitive) maps to ASTRO. The surge search
     * period feeds getForecastSearchPeriod and the overrulable flags, which default to false when
     * absent; a missing output peak means the first astro peak after time zero.
     */
    @Override
    public void setFunctionComplexType(TidalPeakCorrectionComplexType functionComplexType) throws Exception {

        this.functionComplexType = functionComplexType;
        inputPeakSelectionVariable = functionComplexType.getInputPeakSelectionVariable().toString().equalsIgnoreCase("OBSERVED") ? SelectionVariable.OBSERVED : SelectionVariable.ASTRO;
        inputTimeSelectionVariable = functionComplexType.getInputTimeSelectionVariable().toString().equalsIgnoreCase("OBSERVED") ? SelectionVariable.OBSERVED : SelectionVariable.ASTRO;

        RelativePeriodComplexType surgeSearchPeriod = functionComplexType.getSurgeSearchPeriod();
        startOverrulable = CastorUtils.parseBoolean(surgeSearchPeriod.getStartOverrulable(), false, "startOverrulable", ConfigFile.NONE);
        endOverrulable = CastorUtils.parseBoolean(surgeSearchPeriod.getEndOverrulable(), false, "endOverrulable", ConfigFile.NONE);
        relativeForecastPeriod = CastorUtils.createRelativePeriodFromCastor(surgeSearchPeriod, "forecastSearchPeriod", ConfigFile.NONE);

        outputPeakNumber = functionComplexType.getOutputPeak() == null ? 1 : functionComplexType.getOutputPeak().getPeakNumber();

    }

    /**
     * Resolves the attribute-based constants once, before calculate. It reads attributes of the
     * output series' location as valid at timeZero, so the region config, function config, time
     * zero and task run descriptor must be set first; a missing or non-numeric attribute throws a
     * configuration error.
     */
    @Override
    public void init() throws Exception {

        AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
        Location location = ((FewsTimeSeriesHeader)output.getHeader()).getLocation();
        Attributes attributes = location.getAttributes(timeZero);
        correctionConstant = getAttributeValue(attributeDefs, location, attributes, functionComplexType.getCorrectionConstantAttributeId());
        int peakCount = functionComplexType.getPeakCount();
        peakNumbers = new int[peakCount];
        peakCorrectionConstants = new double[peakCount];
        for (int i = 0; i < peakCount; i++) {
            PeakCorrectionComplexType peak = functionComplexType.getPeak(i);
            peakNumbers[i] = peak.getPeakNumber();
            double attributeValue = getAttributeValue(attributeDefs, location, attributes, peak.getCorrectionMultiplicationAttributeId());
            peakCorrectionConstants[i] = attributeValue;
        }
    }

    /**
     * Requires the attribute definition to exist, to be of NUMBER type and to be available for the
     * location, then reads its number for the current task run; each failed check throws with the
     * attribute id in the message.
     */
    private double getAttributeValue(AttributeDefs attributeDefs, Location location, Attributes attributes, String attributeId) throws Exception {

        AttributeDef attributeDef = ObjectUtils.requireNonNull(attributeDefs.get(attributeId), ConfigFile.NONE.message("attribute %s does not exist.", attributeId));
        if (attributeDef.getType() != AttributeDef.Type.NUMBER)
            throw ConfigFile.NONE.error("attribute %s is not a number.", attributeId);
        if (!attributes.isAvailable(attributeDef))
            throw ConfigFile.NONE.error("%s does not exist for location %s", attributeId, location.getId());
        return attributes.getNumber(taskRunDescriptor, attributeDef);
    }

    /**
     * Requests every forecast in the search period rather than a fixed count.
     */
    @Override
    public int getNumberOfForecasts() {
        return Integer.MAX_VALUE;
    }

    /**
     * Anchors the configured relative period at time zero, so setTimeZero must be called before
     * this.
     */
    @Override
    public Period getForecastSearchPeriod() {
        return relativeForecastPeriod.toPeriod(timeZero);
    }

    @Override
    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
    }

    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }

    @Override
    public boolean isStartOverrulable() {
        return startOverrulable;
    }

    @Override
    public boolean isEndOverrulable() {
        return endOverrulable;
    }

}
