/*
 * Turns a set of input forecast series into the members of one output ensemble, one member per
 * input series. setFunctionComplexType stores the configured forecast count and relative search
 * period, and setTimeZero turns that period into an absolute forecastSearchPeriod.
 * startGeneratingEnsembleMembers resets the per-run state and works out the period the inputs
 * share; after that, hasNext, next and calculate walk the inputs by currentSeriesIndex. next only
 * builds the header for the current series, while calculate copies that series and advances the
 * index, so for each series next has to come before calculate.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.generationensemble;

import java.util.Locale;
import java.util.NoSuchElementException;

import nl.ixvodex.fews.castor.CombineForecastMembersEnsembleTransformationComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.LargestViewPeriodAsRunPeriodFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.EnsembleGeneratingOutputFunction;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Function implementation of {@link CombineForecastMembersEnsembleTransformationComplexType}.<br/><br/>
 * The members within an ensemble (timeseries) will get a producer-generated ensembleMemberId.<br/><br/>
 */
public class GenerationEnsembleCombineForecastMembersFunction implements EnsembleGeneratingOutputFunction,
    MultipleForecastsInputFunction, LargestViewPeriodAsRunPeriodFunction, InputDataLoadingType, TimeZeroConsumer,
    Calculation, FunctionComplexTypeConsumer {
    private static final Logger OUT = LogManager.getLogger();
    /**
     * Formatter in GMT, used only to print forecast times in the debug output of
     * debugForecastTimes.
     */
    private final FastDateFormat dateFormat = FastDateFormat.getInstance("dd-MM-yyyy HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);

    @Input
    TimeSeriesArray[] input = null;
    @Output
    TimeSeriesArray output = null;
    private int numberOfForecasts = 0;
    private RelativePeriodComplexType relForecastSearchPeriod = null; //relative to timeZero
    private Period forecastSearchPeriod = null; //set when setTimeZero is called
    private FewsTimeSeriesHeader outputHeader = null;
    /**
     * Period shared by the inputs; while it is Period.NEVER, hasNext reports no members.
     */
    private Period commonPeriod = Period.NEVER;
    /**
     * Number of headers made so far in this run; it also serves as the member id for inputs that
     * are not ensembles, and is logged when hasNext returns false.
     */
    private int ensembleMemberCount = 0;
    private int ensembleMemberNumber = 0; //to resolve duplicate memberIds
    /**
     * Index of the input series to emit next; -1 means startGeneratingEnsembleMembers has not
     * finished its setup, so hasNext returns false.
     */
    private int currentSeriesIndex = -1;
    /**
     * Member ids already handed out in the current run; add returning false marks a duplicate.
     */
    UniqueList<String> processedMembers = Clasz.strings.newUniqueList();

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        if (!(functionComplexType instanceof CombineForecastMembersEnsembleTransformationComplexType))
            throw new IllegalArgumentException("functionComplexType NOT instanceof CombineForecastMembersEnsembleTransformationComplexType");
        CombineForecastMembersEnsembleTransformationComplexType complexType = (CombineForecastMembersEnsembleTransformationComplexType)functionComplexType;
        numberOfForecasts = complexType.getNumberOfForecasts();
        relForecastSearchPeriod = complexType.getForecastSearchPeriod();
    }

    @Override
    public InputDataLoadingType.Type getInputDataLoadingType() {
        return InputDataLoadingType.Type.ENSEMBLE;
    }

    @Override
    public int getNumberOfForecasts() {
        return numberOfForecasts;
    }

    @Override
    public Period getForecastSearchPeriod() {
        return forecastSearchPeriod;
    }

    @Override
    public void setTimeZero(final long timeZeroMillis) {
        // Long.MIN_VALUE is refused before any period is built from it.
        if (timeZeroMillis == Long.MIN_VALUE) throw new IllegalArgumentException("timeZero == Long.MIN_VALUE");
        try {
            // With no configured search period, forecastSearchPeriod keeps its earlier value. If
            // creating the period fails, the error is logged and rethrown.
            if (relForecastSearchPeriod != null) {
                forecastSearchPeriod = CastorUtils
                    .createPeriodFromCastor(timeZeroMillis, relForecastSearchPeriod, "forecastSearchPeriod", ConfigFile.NONE);
                if (OUT.isDebugEnabled()) OUT.debug("forecastSearchPeriod=" + this.forecastSearchPeriod.toString());
            }
        }
        catch (final Exception e) {
            OUT.error("Cannot create forecastSearchPeriod: " + e.getMessage());
            throw new IllegalStateException("Cannot create forecastSearchPeriod: " + e.getMessage(), e);
        }
    }

    @Override
    public void startGeneratingEnsembleMembers() {
        // Every run starts from a clean state, so member ids and duplicate suffixes restart at 0
        // each time.
        commonPeriod = Period.NEVER;
        ensembleMemberCount = 0;
        ensembleMemberNumber = 0;
        currentSeriesIndex = -1;
        processedMembers = Clasz.strings.newUniqueList();
        UniqueList<Long> forecastTimes = Clasz.boxedLongs.newUniqueList();
        // The output header is read before the empty check, so hasNext can still log with it when
        // there are no inputs.
        outputHeader = (FewsTimeSeriesHeader)output.getHeader();
        // With no inputs currentSeriesIndex stays -1 and no members are generated.
        if (input.length < 1) return;

        //collect output properties
        commonPeriod = Period.NEVER;
        final int length = input.length;
        for (int index = 0; index < length; index++) {
            final FewsTimeSeriesHeader inputHeader = (FewsTimeSeriesHeader)input[index].getHeader();
            //fill ForecastTimes list
            if (inputHeader.getForecastTime() != Long.MIN_VALUE) forecastTimes.add(inputHeader.getForecastTime());
            //fill commonPeriod
            if (index != 0) {
                // Only neighbouring inputs are intersected, and an intersection that comes out
                // empty is ignored rather than clearing the result. Example: periods 0-10, 5-15
                // and 20-30 give 5-10 from the first pair; the second pair has nothing in common
                // and is skipped, so commonPeriod stays 5-10.
                final Period common = input[index - 1].getPeriod().getCommon(input[index].getPeriod());
                if (common != Period.NEVER) {
                    if (commonPeriod == Period.NEVER) commonPeriod = common;
                    else {
                        final Period p2 = commonPeriod.getCommon(common);
                        if (p2 != Period.NEVER) commonPeriod = p2;
                    }
                }
            }
        }
        //in case Only One series is available
        if (commonPeriod == Period.NEVER && (input.length == 1)) commonPeriod = input[0].getPeriod();
        // With more than one input and no overlapping neighbours commonPeriod is still NEVER here,
        // and hasNext will report no members.
        if (OUT.isDebugEnabled()) {
            this.debugForecastTimes(forecastTimes);
            OUT.debug(outputHeader.toString() + ": common series period = " + commonPeriod.toString());
        }
        // Setting the index to 0 only after commonPeriod is known is what lets hasNext start
        // iterating.
        currentSeriesIndex = 0;
    }

    @Override
    public void calculate() throws Exception {
        final TimeSeriesArray inputArray = input[currentSeriesIndex];
        // Each member is cut to commonPeriod so all output members cover the same span; the index
        // moves on only here.
        output.putAll(inputArray.subArray(commonPeriod));
        currentSeriesIndex++;
    }

    @Override
    public FewsTimeSeriesHeader next() throws NoSuchElementException {
        // Once calculate has run for the last input, the index equals input.length and no further
        // header is available.
        if (currentSeriesIndex == input.length) throw new NoSuchElementException("No more timeSeriesHeaders are available");
        return getNextOutputHeader((FewsTimeSeriesHeader)input[currentSeriesIndex].getHeader());
    }

    @Override
    public boolean hasNext() {
        // All three must hold: setup finished, inputs left, and a shared period found.
        boolean result = ((currentSeriesIndex != -1) && (currentSeriesIndex < input.length) && (commonPeriod != Period.NEVER));
        if (!result && OUT.isDebugEnabled()) OUT.debug(outputHeader.toString() + ": number of created members: " + ensembleMemberCount);
        return result;
    }

    private FewsTimeSeriesHeader getNextOutputHeader(final FewsTimeSeriesHeader inputHeader) {
        final String memberId;
        // Inputs that are not ensembles get the running count as member id, so three plain
        // forecasts become members 0, 1 and 2; ensemble inputs keep their own member id.
        if (inputHeader.getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId()))
            memberId = String.valueOf(ensembleMemberCount);
        else memberId = inputHeader.getEnsembleMemberId();
        //check for duplicates
        String ensembleMemberId = memberId;
        // A repeated id gets a suffix from a separate counter: if two forecasts both carry member
        // 3, the second becomes 3_0, and the next duplicate of any id takes suffix 1.
        if (!processedMembers.add(ensembleMemberId)) {
            ensembleMemberId += "_" + ensembleMemberNumber;
            if (OUT.isDebugEnabled())
                OUT.debug("Location " + outputHeader.getLocationId() + ": duplicated memberId detected, new memberId=" + ensembleMemberId);
            processedMembers.add(ensembleMemberId);
            ensembleMemberNumber++;
        }

        // The new header copies the output header and replaces only the ensemble member, keeping
        // the output's ensemble id.
        final FewsTimeSeriesHeader result =
            outputHeader.createCopyNewEnsembleMember(new EnsembleMember(outputHeader.getEnsembleId(), ensembleMemberId));

        ensembleMemberCount++;
        return result;
    }

    private void debugForecastTimes(final UniqueList<Long> forecastTimes) {
        if (forecastTimes.isEmpty()) {
            OUT.debug("Historical series read.");
            return;
        }
        // Each time is followed by a comma, including the last.
        final StringBuilder sb = new StringBuilder(forecastTimes.size() + " forecasts read: ");
        final int length = forecastTimes.size();
        for (int index = 0; index < length; index++) {
            sb.append(dateFormat.format(forecastTimes.get(index)));
            sb.append(',');
        }
        OUT.debug(sb.toString());
    }
}
