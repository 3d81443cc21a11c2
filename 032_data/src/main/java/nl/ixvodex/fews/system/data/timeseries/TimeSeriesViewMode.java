/*
 * Lists the modes that decide which runs a time series view shows; each fixes whether current runs
 * are visible, whether selected runs are visible and whether the selected-runs perspective is
 * used, and its name doubles as toString.
 */
package nl.ixvodex.fews.system.data.timeseries;

/**
 * Display runs mode
 * 
*/
public enum TimeSeriesViewMode
{
	CURRENT_RUNS("current runs", true, false, false),
	SELECTED_RUNS("selected runs", false, true, false),
	CURRENT_AND_SELECTED_RUNS("current and selected runs", true, true, false),
	/**
	 * Carries the same three flags as SELECTED_RUNS, so these getters cannot tell the two modes
	 * apart.
	 */
	SELECTED_OR_CURRENT_RUNS("selected or current runs", false, true, false),
	ADDED_BY_SELECTED_RUNS("added by selected runs", true, true, true),
	ADDED_BY_SPECIFIC_TASK_RUN("added by specific task run", true, true, true),
	WATCHED_BY_SELECTED_RUNS("watched by selected runs", true, true, true);

	private final String name;
	private final boolean currentRunsVisible;
	private final boolean selectedRunsVisible;
	private final boolean selectedRunsPerspectiveUsed;

	/**
	 * The last argument is stored as selectedRunsPerspectiveUsed; the three modes that set it also
	 * set both visibility flags.
	 */
	TimeSeriesViewMode(String name, boolean currentRunsVisible, boolean selectedRunsVisible, boolean runsPerspectiveUsed)
	{
		this.name = name;
		this.currentRunsVisible = currentRunsVisible;
		this.selectedRunsVisible = selectedRunsVisible;
		this.selectedRunsPerspectiveUsed = runsPerspectiveUsed;
	}

	public boolean isCurrentRunsVisible()
	{
		return currentRunsVisible;
	}

	boolean isSelectedRunsPerspectiveUsed()
	{
		return selectedRunsPerspectiveUsed;
	}

	boolean isSelectedRunsVisible()
	{
		return selectedRunsVisible;
	}

	public String getName()
	{
		return name;
	}

	public String toString()
	{
		return name;
	}
}
