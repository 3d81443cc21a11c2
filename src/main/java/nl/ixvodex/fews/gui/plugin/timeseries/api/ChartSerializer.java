package nl.ixvodex.fews.gui.plugin.timeseries.api;

/**
 * Interface for chart serialisation implementations.
 *
 *
 */
public interface ChartSerializer {
    /**
     * Both operations take no arguments, so an implementation must already hold the chart it saves
     * or prints.
     */
    void saveChart();
    void printChart();
}
