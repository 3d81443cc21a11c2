/*
 * Keeps an undo stack for interactive edits to one time series. Each addUserEdit pushes the
 * changed part of the series onto three parallel lists, together with the selected times and the
 * highlighted time. rollback pops the newest entry and rebuilds the series by writing the snapshot
 * back, then reapplying the newest remaining entry. It also restores the selection that was saved
 * with that entry. unsavedPeriod grows to cover every changed period until resetUnsavedPeriod
 * clears it.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.gui.plugin.timeseries.modifiers.SelectedTimeSteps;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public class UserEditHistory {
	private final List<TimeSeriesArray> history = new ArrayList<TimeSeriesArray>();
	private final List<long[]> historySelectedTimeSteps = new ArrayList<long[]>();
	private final List<Long> highLightedTimeSteps = new ArrayList<Long>();
	/**
	 * No method shown here sets this flag to true; enableCreatingSnapShots sets it to false.
	 */
	private boolean disableCreatingSnapShots = false;
	/**
	 * Marked volatile so that other threads calling getUnsavedPeriod see the latest joined period;
	 * Period.NEVER is the empty starting value.
	 */
	private volatile Period unsavedPeriod = Period.NEVER;

	/**
	 * Seeds each selection list with one entry, so that undoing every edit restores this initial
	 * selection.
	 */
	public void setPreSelectedTimes(long[] selectedTimeSteps, long highLightedTimeStep) {
		historySelectedTimeSteps.clear();
		historySelectedTimeSteps.add(selectedTimeSteps);
		highLightedTimeSteps.clear();
		highLightedTimeSteps.add(highLightedTimeStep);
	}

	public void clearHistorySelectedTimeSteps() {
		historySelectedTimeSteps.clear();
	}

	public void enableCreatingSnapShots() {
		disableCreatingSnapShots = false;
	}

	public void addUserEdit(TimeSeriesArray series, TimeSeriesArray snapShot, long[] selectedTimeSteps, long highLightedTimeStep) {
		if (disableCreatingSnapShots)
			return;
		// Stores only the sub-array covering the changed period, not a copy of the whole series.
		Period changedPeriod = TimeSeriesUtils.getChangedPeriod(series, snapShot, false);
		history.add(series.subArray(changedPeriod));
		historySelectedTimeSteps.add(selectedTimeSteps);
		highLightedTimeSteps.add(highLightedTimeStep);
		unsavedPeriod = unsavedPeriod.join(changedPeriod);
	}

	public Period getUnsavedPeriod() {
		return unsavedPeriod;
	}

	public void resetUnsavedPeriod() {
		unsavedPeriod = Period.NEVER;
	}

	public void clearHistory() {
		history.clear();
		historySelectedTimeSteps.clear();
		highLightedTimeSteps.clear();
	}

	public void rollback(final TimeSeriesArray series, final TimeSeriesArray snapshot, SelectedTimeSteps selectedTimeSteps) {
		if (history.isEmpty()) return;
		history.remove(history.size() - 1);
		// Writes the unedited snapshot back first, then reapplies the values saved with the newest
		// remaining edit on top of it.
		series.putAll(snapshot);
		if (!history.isEmpty())
			series.putAll(history.get(history.size() - 1));
		if (!historySelectedTimeSteps.isEmpty())
			historySelectedTimeSteps.remove(historySelectedTimeSteps.size() - 1);
		if (!historySelectedTimeSteps.isEmpty())
			selectedTimeSteps.setSelectedTimes(historySelectedTimeSteps.get(historySelectedTimeSteps.size() - 1));
		if (!highLightedTimeSteps.isEmpty())
			highLightedTimeSteps.remove(highLightedTimeSteps.size() - 1);
		// Long.MIN_VALUE is passed when no highlighted time is left to restore.
		if (highLightedTimeSteps.isEmpty())
			selectedTimeSteps.setHighLightedTimeStep(Long.MIN_VALUE);
		else
			selectedTimeSteps.setHighLightedTimeStep(highLightedTimeSteps.get(highLightedTimeSteps.size() - 1));
	}

	public boolean historyAvailable() {
		return !history.isEmpty();
	}
}
