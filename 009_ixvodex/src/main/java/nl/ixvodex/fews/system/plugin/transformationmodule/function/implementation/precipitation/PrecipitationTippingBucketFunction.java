package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.precipitation;

import nl.ixvodex.fews.castor.PrecipitationTippingBucketComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * transformation module function for transforming a tipping bucket precipitation
 * time series into a regular precipitation time series.
 * <p/>
 * An input series is provided that supplies irregular precipitation values related to
 * the precipitation which fell between the time stamp of the corresponding value
 * and the previous time stamp. An output series with a regular timestep is expected.
 * Values of this output series are the sum of the raw data for the timestep.
 * <p/>
 * Recognizing the moment when precipitation has stopped can be quite difficult since there is
 * the possibility of missing data. Gaps in the input longer than the configured maximum gap lengths
 * are set to missing in the output.
 */

public final class PrecipitationTippingBucketFunction implements Calculation, ConfigFileConsumer,
        FunctionComplexTypeConsumer<PrecipitationTippingBucketComplexType> {

    /**
     * An irregular tipping bucket precipitation time series
     */
    @Input
    TimeSeriesArray input = null;

    /**
     * A regular precipitation timeseries to hold the precipitation values
     */
    @Output
    TimeSeriesArray output = null;

    /**
     * With NaN, output steps after the first input data also become missing instead of a number,
     * and the gap checks below are skipped.
     */
    private float defaultValue = Float.NaN; // also used to evaluate the parameters 'maxInterpolationGapLength' and 'maxExtrapolationGapLength'

    /**
     * Long.MAX_VALUE means no limit, and it stays so when the parameter file leaves the value out.
     */
    private long maxInterpolationGapLength = Long.MAX_VALUE;
    private long maxExtrapolationGapLength = Long.MAX_VALUE;

    private ConfigFile configFile = ConfigFile.NONE;

    /**
     * sums the values of the input series within each time step of the output series
     */
    @Override
    public void calculate() {

        // Both time step checks run before any output is written. A wrong time step throws and
        // leaves the output unchanged.
        if (input.getTimeStep().isRegular())
            throw new IllegalArgumentException(
                    getClass().getSimpleName() + " requires an input time series with an irregular time step.");

        if (!output.getTimeStep().isRegular())
            throw new IllegalArgumentException(
                    getClass().getSimpleName() + " requires an output time series with a regular time step.");

        // iterate over output series time steps
        // becomes true once input data has been found for a time step
        boolean i4wat = false;
        // The loop starts at 1 because every step needs the previous output time as its start. The
        // first output time is never written here.
        for (int outputIndex = 1; outputIndex < output.size(); outputIndex++) {

            // extract the timeseries array for the current timestep
            final long startOfPeriod = output.getTime(outputIndex - 1) + 1L;
            final long endOfPeriod = output.getTime(outputIndex);
            final Period period = new Period(startOfPeriod, endOfPeriod);
            final TimeSeriesArray subArray = input.subArray(period);

            // process the subArray and fill the output series
            if (subArray.isEmpty() || subArray.isCompletelyMissing()) {
                // Before any input data has been seen, empty steps stay NaN. After that they get
                // defaultValue, so a leading stretch without data is never filled.
                output.putOriginal(output.getTime(outputIndex), i4wat ? defaultValue : Float.NaN);
            } else {
                i4wat = true;
                float value = Float.NaN;
                // Only values that are not unreliable are summed. For example 0.2, 0.2
                // (unreliable) and 0.4 give 0.6. If all values are unreliable the step stays NaN.
                for (int irregularIndex = 0; irregularIndex < subArray.size(); irregularIndex++) {
                    if (!subArray.isValueUnreliable(irregularIndex)) {
                        if (Float.isNaN(value))
                            value = subArray.getValue(irregularIndex);
                        else
                            value += subArray.getValue(irregularIndex);
                    }
                }
                output.putOriginal(output.getTime(outputIndex), value);
            }
        }

        //no need to continue if:
        //   no gap lengths are defined or the defaultValue is NaN
        if ((maxInterpolationGapLength == Long.MAX_VALUE && maxExtrapolationGapLength == Long.MAX_VALUE)
                || Float.isNaN(defaultValue)) {
            return;
        }

        // scan for the first available value that is not missing (can be the first one)
        int index = input.indexOfReliableOrDoubtful(0, true);

        // continue with the next position after this value
        for (int i = index + 1; i < input.size(); i++) {

            // find index of first reliable or doubtful value after i-th position
            final int indexNextValid = input.indexOfReliableOrDoubtful(i, false);
            // midTime is the time of the i-th input sample, taken as the start of a possible gap.
            final long midTime = input.getTime(i);

            // -1 means no reliable or doubtful value follows from i onward, so only the tail is
            // left to check.
            if (indexNextValid == -1) {
                // no valid value follows, so only the extrapolation gap up to the end has to be handled

                // compute the gap length from midTime to the end of the (output) time series
                long extrapolationGapLength = output.getEndTime() - midTime;
                if (extrapolationGapLength > maxExtrapolationGapLength) {
                    // tail is larger than the maxExtrapolationGapLength
                    // nullify the part in the output series from midTime to its end.
                    final int startIndex = output.firstIndexAfterOrAtTime(midTime);
                    // No output time at or after midTime means there is nothing left to clear.
                    if (startIndex == -1) {
                        break;
                    }
                    final int endIndex = output.indexOfTime(output.getEndTime());
                    final int length = endIndex - startIndex + 1;
                    output.setMissingValues(startIndex, length, Flag.Bytes.ORIGINAL_MISSING);
                }

                break; // exit the loop
            }

            final long validTime = input.getTime(indexNextValid);
            // Example: midTime 10:00, next valid value at 13:00, maximum 2 hours. The 3-hour gap
            // is too long, so the output times strictly between 10:00 and 13:00 become missing.
            final long interpolationGapLength = validTime - midTime;
            if (interpolationGapLength > maxInterpolationGapLength) {
                // the gap between two valid values is larger than the maxInterpolationGapLength,
                // so the output between midTime and validTime is set to missing.
                final int startIndex = output.firstIndexAfterTime(midTime);
                if (startIndex == -1) {
                    break;
                }

                final int endIndex = output.lastIndexBeforeTime(validTime);
                final int length = endIndex - startIndex + 1;
                output.setMissingValues(startIndex, length, Flag.Bytes.ORIGINAL_MISSING);
            }
        }
    }

    /**
     * @param configFile The {@link ConfigFile} the parameter file in which the parameters are defined.
     */
    @Override
    public void setConfigFile(final ConfigFile configFile) {
        // This must be called before setFunctionComplexType, because the gap lengths are converted
        // using this config file.
        this.configFile = configFile;
    }

    /**
     * The configuration parameters are provided with the parameter file specified in the module.
     * <p/>
     *
     * @param configuration is a parameter file which contains information about how to convert
     *                      the input time series to an expected output time series
     *                      If the {@code max...} values are not provided in the parameter file
     *                      then {@code Long.MAX_VALUE} is considered
     */
    @Override
    public void setFunctionComplexType(final PrecipitationTippingBucketComplexType configuration) throws Exception {

        // Each setting overrides its default only when present in the parameter file.
        if (configuration.hasDefaultValue())
            defaultValue = configuration.getDefaultValue();

        if (configuration.getMaxInterpolationGapLength() != null)
            maxInterpolationGapLength =
                    CastorUtils.createTimeSpanFromCastor(configuration.getMaxInterpolationGapLength(), configFile);

        if (configuration.getMaxExtrapolationGapLength() != null)
            maxExtrapolationGapLength =
                    CastorUtils.createTimeSpanFromCastor(configuration.getMaxExtrapolationGapLength(), configFile);

    }

}
