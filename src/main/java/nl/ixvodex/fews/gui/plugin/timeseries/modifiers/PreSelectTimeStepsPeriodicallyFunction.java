/*
 * Proposes time steps spaced about timeSpan apart, starting at the series start, and skips steps
 * with unreliable values as well as times inside the period stored by the previous call. After
 * each call the stored period becomes the period passed in, and clear() resets it to NEVER.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

import java.util.ArrayList;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class PreSelectTimeStepsPeriodicallyFunction implements PreSelectTimeStepsFunction {
    private boolean autoSelect;
    private long timeSpan = Long.MIN_VALUE;
    private boolean applicableModifier = false;
    /**
     * Period passed to the previous call. Times inside it are not proposed again.
     */
    private Period analyzedPeriod = Period.NEVER;

    public PreSelectTimeStepsPeriodicallyFunction(boolean autoSelect, long timeSpan) {
        this.autoSelect = autoSelect;
        this.timeSpan = timeSpan;
    }

    @Override
    public long[] providePreSelectedTimeSteps(TimeSeriesArray outlierTimeSeries, Period absolutePureViewPeriod) {
        ArrayList<Long> newPreSelectTimeSteps = new ArrayList<>();
        long time = outlierTimeSeries.getStartTime();
        int index = 0;
        // The end time itself is never proposed, because the loop stops before it. After each
        // jump, time snaps to the closest existing step after the current one, so index matches the time checked next.
        while (time < outlierTimeSeries.getEndTime()) {
            if (!outlierTimeSeries.isValueUnreliable(index)) {
                newPreSelectTimeSteps.add(time);
            }
            time += timeSpan;
            // The closest step can be the current one, so moving to index + 1 guarantees progress.
            // For example, with 10-minute steps and a timeSpan of 4 min, 00:04 snaps back to
            // 00:00, so 00:10 is checked next.
            int nextIndex = outlierTimeSeries.closestIndexOfTime(time);
            if (nextIndex != -1) {
                if (nextIndex <= index) nextIndex = index + 1;
                time = outlierTimeSeries.getTime(nextIndex);
            }
            index = nextIndex;
        }

        // Walks backwards so that remove(i) does not shift entries that have not been visited yet.
        for (int i = newPreSelectTimeSteps.size() - 1; i >= 0; i--) {
            if (analyzedPeriod.contains(newPreSelectTimeSteps.get(i))) newPreSelectTimeSteps.remove(i);
        }

        long[] newPreSelectTimeStepsArray = new long[newPreSelectTimeSteps.size()];
        for (int j = 0; j < newPreSelectTimeStepsArray.length; j++) {
            newPreSelectTimeStepsArray[j] = newPreSelectTimeSteps.get(j);
        }
        // Replaced rather than merged, so only the previous call's period is excluded next time.
        analyzedPeriod = absolutePureViewPeriod;
        return newPreSelectTimeStepsArray;
    }

    @Override
    public void clear() {
        analyzedPeriod = Period.NEVER;
    }

    @Override
    public void setApplicableModifierAvailable(boolean availability) {
        applicableModifier = availability;
    }

    @Override
    public boolean autoSelect() {
        return autoSelect;
    }

}
