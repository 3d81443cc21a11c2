/*
 * Proposes, at most once until cleared, the start and end of the series' reliable-or-doubtful
 * period as the time steps to preselect, and does so only while an applicable modifier is flagged
 * available. The analysed flag is set by providePreSelectedTimeSteps and reset by clear(), which
 * lets the proposal happen again.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

import nl.ixvodex.fews.gui.plugin.timeseries.UserEditHistory;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class PreSelectFirstAndListTimeStepFunction implements PreSelectTimeStepsFunction {
    /**
     * True after a proposal has been made; blocks further proposals until clear() runs.
     */
    private boolean analysed = false;
    private UserEditHistory userEditHistory = null;
    private boolean applicableModifierAvailable = false;
    private boolean autoSelect = false;


    public PreSelectFirstAndListTimeStepFunction(UserEditHistory userEditHistory, boolean autoSelect) {
        this.userEditHistory = userEditHistory;
        this.autoSelect = autoSelect;
    }

    @Override
    public long[] providePreSelectedTimeSteps(TimeSeriesArray timeSeries, Period seriesPeriod) {
		// Both conditions must hold, so a second call returns an empty array until clear() resets
		// analysed.
		if (applicableModifierAvailable && !analysed) {
            // Always two entries, start first and end second, both taken from the same
            // reliable-or-doubtful period.
            long[] newPreSelectTimeSteps = new long[2];
            newPreSelectTimeSteps[0] = timeSeries.getReliableOrDoubtfulPeriod().getStartTime();
            newPreSelectTimeSteps[1] = timeSeries.getReliableOrDoubtfulPeriod().getEndTime();
            analysed = true;
            return newPreSelectTimeSteps;
		}
		else {
			return Clasz.longs.emptyArray();
		}
    }

    @Override
    public void clear() {
        analysed = false;
    }

    @Override
    public void setApplicableModifierAvailable(boolean availability) {
        applicableModifierAvailable = availability;
    }

    @Override
    public boolean autoSelect() {
        return autoSelect;
    }
}
