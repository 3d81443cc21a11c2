package nl.ixvodex.fews.system.data.timeseries;

/**
 * A fixed set of instances with a private constructor, so modes can be compared by identity. There
 * is no lookup by name.
 */
public final class TimeSeriesViewMode {

    /**
     * Every mode shows external series. The arguments are name, external, current runs, selected
     * runs, and selected-runs perspective.
     */
    public static final TimeSeriesViewMode CURRENT_RUNS = new TimeSeriesViewMode("current runs", true, true, false, false);
    public static final TimeSeriesViewMode SELECTED_RUNS = new TimeSeriesViewMode("selected runs", true, false, true, false);
    public static final TimeSeriesViewMode CURRENT_AND_SELECTED_RUNS = new TimeSeriesViewMode("current and selected runs", true, true, true, false);
    /**
     * Carries the same flags as SELECTED_RUNS, so only identity or name tells the two apart.
     */
    public static final TimeSeriesViewMode SELECTED_OR_CURRENT_RUNS = new TimeSeriesViewMode("selected or current runs", true, false, true, false);
    /**
     * This mode and the next two have identical flags and differ only in identity and name.
     */
    public static final TimeSeriesViewMode ADDED_BY_SELECTED_RUNS = new TimeSeriesViewMode("added by selected runs", true, true, true, true);
    public static final TimeSeriesViewMode ADDED_BY_SINGLE_TASK_RUN = new TimeSeriesViewMode("added by single task run", true, true, true, true);
    /**
     * The newer name of ADDED_BY_SINGLE_TASK_RUN; the same mode.
     */
    public static final TimeSeriesViewMode ADDED_BY_SPECIFIC_TASK_RUN = ADDED_BY_SINGLE_TASK_RUN;
    public static final TimeSeriesViewMode WATCHED_BY_SELECTED_RUNS = new TimeSeriesViewMode("watched by selected runs", true, true, true, true);

    private final String name;
    private final boolean externalVisible;
    private final boolean currentRunsVisible;
    private final boolean selectedRunsVisible;
    private final boolean selectedRunsPerspectiveUsed;

    /**
     * selectionVisible and selectionPerspectiveUsed fill selectedRunsVisible and
     * selectedRunsPerspectiveUsed.
     */
    private TimeSeriesViewMode(final String name,
                               final boolean externalVisible,
                               final boolean currentRunsVisible,
                               final boolean selectionVisible,
                               final boolean selectionPerspectiveUsed) {
        this.name = name;
        this.externalVisible = externalVisible;
        this.currentRunsVisible = currentRunsVisible;
        this.selectedRunsVisible = selectionVisible;
        this.selectedRunsPerspectiveUsed = selectionPerspectiveUsed;
    }

    /**
     * @return true if time series that were added during the current task runs should be visible
     */
    public boolean isCurrentRunsVisible() {
        return currentRunsVisible;
    }

    /**
     * @return true if time series that were added during the specified task runs should show in selected locations
     */
    public boolean isSelectedRunsPerspectiveUsed() {
        return selectedRunsPerspectiveUsed;
    }

    /**
     * @return true if generally external (original) series are visible
     */
    public boolean isExternalVisible() {
        return externalVisible;
    }

    /**
     * @return true if time series that were added by the specified task runs should be visible
     */
    public boolean isSelectedRunsVisible() {
        return selectedRunsVisible;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
