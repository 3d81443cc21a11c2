/*
 * Proposes the time steps at independent peaks and lows of a series. It runs two selection
 * transformations, lows then peaks, into one shared irregular result series, and keeps only the
 * times inside a window trimmed by timeSpan at each end. Calls are incremental: lastAnalysedPeriod
 * grows to span every window analysed since the last clear(), and times inside it are not proposed
 * again. Only the first call after construction or clear() also stores its proposals in the edit
 * history as preselected times.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

import nl.ixvodex.fews.castor.SelectionIndependentLowsComplexType;
import nl.ixvodex.fews.castor.SelectionIndependentPeaksComplexType;
import nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroup;
import nl.ixvodex.fews.gui.plugin.timeseries.UserEditHistory;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.SelectionIndependentLowsFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.SelectionIndependentPeaksFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.Flusher;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class PreSelectTimeStepsOfPeaksAndLowsFunction implements PreSelectTimeStepsFunction {
    /**
     * Treated as milliseconds, because it is divided by 1000 to get the gap length in seconds. It
     * is also the margin trimmed from each end of the window.
     */
    private long timeSpan = Long.MIN_VALUE;
    /**
     * Smallest period covering all windows analysed since the last clear(). NEVER means nothing
     * has been analysed yet.
     */
    private Period lastAnalysedPeriod = Period.NEVER;
    private UserEditHistory userEditHistory = null;
    private boolean applicableModifierAvailable = false;
    private boolean autoSelect = false;

    
    public PreSelectTimeStepsOfPeaksAndLowsFunction(long timeSpan, UserEditHistory userEditHistory, boolean autoSelect) {
        this.timeSpan = timeSpan;
        this.userEditHistory = userEditHistory;
        this.autoSelect = autoSelect;
    }

    @Override
    public void setApplicableModifierAvailable(boolean availability) { 
    	applicableModifierAvailable = availability; 
    }

    @Override
    public void clear() {
        lastAnalysedPeriod = Period.NEVER;
    }

    @Override
    public boolean autoSelect() {
        return autoSelect;
    }

    @Override
    public long[] providePreSelectedTimeSteps(TimeSeriesArray timeSeries, Period inSideMousePeriod) {
		// Nothing is proposed unless an applicable modifier was flagged available.
		if (!applicableModifierAvailable) return Clasz.longs.emptyArray();

        timeSeries.getHeader().getParameterId();
		// ANY_TIME and NEVER are compared by identity, so only those shared instances are
		// rejected.
		if (inSideMousePeriod == Period.ANY_TIME) return Clasz.longs.emptyArray();
		if (inSideMousePeriod == Period.NEVER) return Clasz.longs.emptyArray();

		Period period = timeSeries.getPeriod(); //store timeperiod of the timeserie
		long startTime = period.getStartTime(); // select peakfind starttimestep
		// If the series starts less than timeSpan after the mouse period start, the series start
		// moves timeSpan later. For example, with timeSpan at 1 h and both starting at 00:00, the
		// window starts at 01:00.
		if (period.getStartTime() < inSideMousePeriod.getStartTime() + timeSpan)
			startTime += timeSpan;
		long endTime = period.getEndTime(); // select peakfind endtimestep
		// Mirror of the start rule: a series end within timeSpan of the mouse period end moves
		// timeSpan earlier.
		if (period.getEndTime() > inSideMousePeriod.getEndTime() - timeSpan)
			endTime -= timeSpan;


		TimeStep timeStep = timeSeries.getTimeStep();
		// Irregular series keep the trimmed times unchanged. Regular ones snap inward to valid
		// step times, so the window starts and ends on existing steps.
		if (timeStep.isRegular()) {
			startTime = timeStep.isValidTime(startTime) ? startTime : timeStep.nextTime(startTime);
			endTime = timeStep.isValidTime(endTime) ? endTime : timeStep.previousTime(endTime);
		}
		// Trimming crosses over when the series is shorter than about two timeSpans, and then
		// nothing is proposed.
		if (endTime < startTime) return Clasz.longs.emptyArray();
		Period preSelectedPeriod = new Period(startTime, endTime);
		// Whole seconds, truncated: 90500 ms gives 90 s. The int casts below expect this to fit in
		// an int.
		long gapLengthInSec = (long) timeSpan / 1000;

		// Both transformations below are given this one irregular series as their output, so its
		// times come from the lows and the peaks together.
		TimeSeriesArray resultArray = new TimeSeriesArray(new DefaultTimeSeriesHeader(),IrregularTimeStep.INSTANCE);

        Flusher flusher = new Flusher(new TimeSeriesArrays(resultArray),null);
		SelectionIndependentLowsComplexType lowsFunction = new SelectionIndependentLowsComplexType();
		lowsFunction.setGapLengthInSec((int)gapLengthInSec);
		SelectionTransformationTotalNumberChoiceGroup selectByTotalNumberChoiceGroup = new SelectionTransformationTotalNumberChoiceGroup();
		// A total number of 1000 is set, and this same group object is handed to both the lows and
		// the peaks settings.
		selectByTotalNumberChoiceGroup.setTotalNumber(1000);
		SelectionIndependentLowsFunction lowsSelectFunction = new SelectionIndependentLowsFunction();

		lowsFunction.setSelectionTransformationTotalNumberChoiceGroup(selectByTotalNumberChoiceGroup);

		try {
			lowsSelectFunction.setFunctionComplexType(lowsFunction);
			TransformationModuleUtils.runTransformation(timeSeries, lowsSelectFunction, resultArray);
		} catch (Exception e){
			// Any failure inside the transformation is rethrown unchecked, which aborts the
			// preselection.
			throw new RuntimeException(e);
		}

		SelectionIndependentPeaksComplexType selectionIndependentPeaksFunctionComplexType = new SelectionIndependentPeaksComplexType();
		// The peaks type takes its gap length as a string, whereas the lows type takes an int.
		selectionIndependentPeaksFunctionComplexType.setGapLengthInSec(""+(int)gapLengthInSec);
		SelectionIndependentPeaksFunction selectionIndependentPeaksFunction = new SelectionIndependentPeaksFunction();
		selectionIndependentPeaksFunctionComplexType.setSelectionTransformationTotalNumberChoiceGroup(selectByTotalNumberChoiceGroup);
		try {
			selectionIndependentPeaksFunction.setFunctionComplexType(selectionIndependentPeaksFunctionComplexType);
			TransformationModuleUtils.runTransformation(timeSeries, selectionIndependentPeaksFunction, resultArray);
            // Post-processing runs once, after both transformations, and resultArray is replaced
            // by the first processed series.
            resultArray = flusher.applyPostProcessorsForUnitTestsWithoutDataStore(new TimeSeriesArrays(resultArray)).get(0);
		} catch (Exception e){
			throw new RuntimeException(e);
		}

		//preselect timesteps
		long[] preSelectTimeStepTimes = resultArray.toTimesArray();
        long[] newPreSelectTimeSteps = Clasz.longs.emptyArray();
        for (final long preSelectTimeStepTime : preSelectTimeStepTimes) {
            // A time is kept only if it lies inside this window and outside all earlier windows.
            // The array grows by one slot per kept time.
            if (!lastAnalysedPeriod.contains(preSelectTimeStepTime) && preSelectedPeriod.contains(preSelectTimeStepTime)) {
                newPreSelectTimeSteps = LongArrayUtils.resize(newPreSelectTimeSteps, newPreSelectTimeSteps.length + 1);
                newPreSelectTimeSteps[newPreSelectTimeSteps.length - 1] = preSelectTimeStepTime;
            }
        }

		// These two lines merge the earlier span with this window. For example, 00:00–06:00 merged
		// with 10:00–12:00 gives 00:00–12:00, so 06:00–10:00 also counts as analysed afterwards.
		long maxEndTime = lastAnalysedPeriod.getEndTime() < preSelectedPeriod.getEndTime() ? preSelectedPeriod.getEndTime() : lastAnalysedPeriod.getEndTime();
		long minStartTime = lastAnalysedPeriod.getStartTime() > preSelectedPeriod.getStartTime() ? preSelectedPeriod.getStartTime() : lastAnalysedPeriod.getStartTime();

        // Identity check against NEVER, so only the first call after construction or clear()
        // records its proposals in the edit history.
        if (lastAnalysedPeriod == Period.NEVER) {
            userEditHistory.setPreSelectedTimes(newPreSelectTimeSteps, Long.MIN_VALUE);
        }

        lastAnalysedPeriod = new Period(minStartTime, maxEndTime);

		return newPreSelectTimeSteps;
	}
}
