/*
 * calculate fills the whole output series in one call rather than one step per call. It requires a
 * scalar, equidistant, non-empty output. It then asks the provider for a coefficient set at every
 * output time and requires one and the same object each time. It copies each constituent's name,
 * amplitude and phase into parallel arrays and passes them, with the year and the start offset in
 * seconds, to HarmonicComponentsFortranDll.generate, and writes the returned values back one per
 * step. The provider must be set before calculate; init clears the cached set so the next
 * calculate looks it up again.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.generation;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.GenerationTidalConstituentsCoefficientSetComplexType;
import nl.ixvodex.fews.castor.TidalConstituentComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSet;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetProviderConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old.HarmonicComponentsFortranDll;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodInputToOutputFunction;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Generate constituent series using amplitudes and phases. A reference time of
 * the 1st of January of the year of the first output time is used. Generated
 * values are computed with a time step in whole seconds.
 */
public class GenerationTidalConstituentsFunction implements ExtendViewPeriodInputToOutputFunction
                ,Calculation
                ,Initializable
                ,CoefficientSetProviderConsumer {

        //------------------------------------------------------------------------------
        // Variables
        //------------------------------------------------------------------------------

        // CoefficientSetProvider and cache
        private CoefficientSetProvider coefficientSetProvider = null;
        // Only one coefficient set is used; it must be constant in time
        private GenerationTidalConstituentsCoefficientSetComplexType coefficientSetComplexType = null;

        // Parameters read from coefficient set.
        private String[] names = Clasz.strings.emptyArray();
        /**
         * Parallel to names: index i holds the amplitude of constituent names[i], and
         * readCoefficients replaces all three arrays together.
         */
        private float[] amplitudes = Clasz.floats.emptyArray();
        private float[] phases = Clasz.floats.emptyArray();

        // Output
        @Output
        TimeSeriesArray outputVariable = null;

        // Log
        private static final Logger log = LogManager.getLogger();

        //------------------------------------------------------------------------------
        // Methods of interface CoefficientSetProviderConsumer
        //------------------------------------------------------------------------------
        @Override
        public void setCoefficientSetProvider(CoefficientSetProvider coefficientSetProvider) {
                this.coefficientSetProvider = coefficientSetProvider;
        }

        //------------------------------------------------------------------------------
        // Methods of interface Initializable
        //------------------------------------------------------------------------------
        @Override
        public void init() throws Exception {
                // Without this, validateCoefficients would compare the provider's sets against one
                // kept from an earlier run, and would throw if the provider now returns another
                // object.
                coefficientSetComplexType = null;
        }

        //------------------------------------------------------------------------------
        // Private methods, get and validate coefficients
        //------------------------------------------------------------------------------
        /** Returns the coefficient set valid for the provided time.
        **/
        private GenerationTidalConstituentsCoefficientSetComplexType getCoefficientSet(long time) throws Exception {
                // The assert only runs when assertions are enabled; otherwise a missing provider
                // fails with a NullPointerException on the next line.
                assert coefficientSetProvider!=null;
                CoefficientSet coefficientSet = coefficientSetProvider.retrieveValidCoefficientSet(time);
                if (coefficientSet == null) {
                        // A time with no valid set stops the whole calculation, and the message
                        // names that time.
                        throw new IllegalStateException("coefficientSet not set for time " + new Date(time));
                }
                CoefficientSetBaseComplexType coefficientSetBaseComplexType = coefficientSet.getCoefficientSetComplexType();
                if (coefficientSetBaseComplexType == null) {
                        throw new IllegalStateException("coefficientSetComplexType not set for time " + new Date(time));
                }

                // The cast throws ClassCastException if the provider returns a set of another
                // coefficient type.
                return (GenerationTidalConstituentsCoefficientSetComplexType)coefficientSetBaseComplexType;
        }

        /** Get first coefficients, then verify for all output times that the same
         * coefficients are returned.
         * <p>
         * The implementation is limited by the fact the transformation function does
         * not support changing coefficients. Getting a coefficient set at every output
         * time rules out a coefficient set that is valid only for a part of the
         * requested time series.
        **/
        private void validateCoefficients() throws Exception {
                // Every output time is checked, so a set that is valid for only part of the period
                // is detected. The check uses object identity: the first time caches its set, and
                // each later time must return that same instance.
                long[] times = outputVariable.toTimesArray();
                for (int i = 0; i < times.length; i++) {
                        GenerationTidalConstituentsCoefficientSetComplexType coefficientSetCur = getCoefficientSet(times[i]);
                        if (coefficientSetComplexType == null) {
                                coefficientSetComplexType = coefficientSetCur;
                        } else if(coefficientSetCur != coefficientSetComplexType) {
                                throw new UnsupportedOperationException("Transformation " + getClass().getSimpleName() + " only implemented for coefficients that are constant in time.");
                        }
                }
        }

        /** Reads names, amplitudes and phases of all constituents from the
         * coefficient set. A NaN amplitude or phase is logged as a configuration error.
        **/
        private void readCoefficients() throws Exception {
                if (coefficientSetComplexType == null) {
                        throw new IllegalStateException("coefficientSetComplexType not set.");
                }
                final int constituentCount = coefficientSetComplexType.getConstituentCount();

                names = new String[constituentCount];
                amplitudes = new float[constituentCount];
                phases = new float[constituentCount];

                for (int i = 0; i < constituentCount; i++) {
                        TidalConstituentComplexType tidalConstituentType = coefficientSetComplexType.getConstituent(i);
                        names[i] = tidalConstituentType.getName().toString();
                        amplitudes[i] = tidalConstituentType.getAmplitude();
                        phases[i] = tidalConstituentType.getPhase();

                        // NaN values are only logged, and they are still passed to the generator.
                        if(Float.isNaN(amplitudes[i])) log.error("Config.Error: Configured amplitude for constituent " + names[i] + " is NaN. Output will be missing value.");
                        if(Float.isNaN(phases[i])) log.error("Config.Error: Configured phase for constituent " + names[i] + " is NaN. Output will be missing value.");
                }
        }

        //------------------------------------------------------------------------------
        // Method of interface Calculation
        //------------------------------------------------------------------------------
        @Override
        public void calculate() throws Exception {
                final float[] outputValues;
                final GregorianCalendar gregorianCalendar;
                final long outputTimeStepMillis;

                // Check type and time step output variable
                if (outputVariable.getType() != TimeSeriesArray.Type.SCALAR) {
                        throw new UnsupportedOperationException("Transformation " + getClass().getSimpleName() + " only implemented for output time series of type scalar.");
                }
                if (!outputVariable.getTimeStep().isEquidistantMillis()) {
                        throw new UnsupportedOperationException("Transformation " + getClass().getSimpleName() + " only implemented for output with equidistant time step.");
                }

                // Nothing to calculate without output times
                if(outputVariable.isEmpty()) {
                        // Returning here, before validateCoefficients, means no coefficient set is
                        // looked up for an empty series.
                        log.debug("Output time series is empty, nothing to calculate.");
                        return;
                }

                // Get and validate coefficients
                validateCoefficients();
                // Must follow validateCoefficients, which fills the cached set that
                // readCoefficients reads.
                readCoefficients();

                // Calculate reference time
                long referenceTime = outputVariable.getTime(0);
                // The reference is 1 January 00:00:00.000 GMT of the year of the first output
                // time, and Calendar months are 0-based, so 0 is January. A first time 14 days
                // after that point gives 14 * 86400 = 1,209,600 seconds.
                gregorianCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                gregorianCalendar.setTimeInMillis(referenceTime);
                final int year = gregorianCalendar.get(Calendar.YEAR);
                gregorianCalendar.set(year,0,1,0,0,0);
                // set(year, month, day, hour, minute, second) keeps the milliseconds of the first
                // output time, so they are cleared separately.
                gregorianCalendar.set(Calendar.MILLISECOND,0);
                float numberOfSecondsElapsedSinceReferenceDate = (float) (referenceTime - gregorianCalendar.getTimeInMillis()) / 1000;

                // Calculate
                outputTimeStepMillis = outputVariable.getTimeStep().getStepMillis();

                // Prefilled with NaN so that entries the generator does not write stay missing
                // values.
                outputValues = new float[outputVariable.size()];
                Arrays.fill(outputValues,Float.NaN);
                // The step is passed in whole seconds by long division, so a 90500 ms step becomes
                // 90 s. names.length is the constituent count, and outputValues.length is the
                // number of values to generate.
                int returnValue = HarmonicComponentsFortranDll.generate(
                                names,
                                amplitudes,
                                phases,
                                names.length,
                                1,
                                year,
                                numberOfSecondsElapsedSinceReferenceDate,
                                outputTimeStepMillis/1000,
                                outputValues.length,
                                outputValues);

                // A non-zero return is only logged; the values, with NaN wherever none was
                // written, are still stored below.
                if(returnValue != 0) {
                        log.error("Error during call to " +
                                        HarmonicComponentsFortranDll.class.getSimpleName() +".generate(), return value was " + returnValue);
                }

                // Store generated values in output time series
                long currentTime = referenceTime;
                // Truncated to whole seconds to match the step given to the generator: a 3600000
                // ms step stays 3600000 ms, and a 1500 ms step becomes 1000 ms.
                long incrementMillis = outputTimeStepMillis/1000*1000;
                for(int i = 0; i < outputVariable.size(); i++) {
                        outputVariable.putOriginal(currentTime,outputValues[i]);
                        currentTime += incrementMillis;
                }
        }
}
