/*
 * Collects the series that have exactly the same set of available content time indices, so they
 * can share one table. The constructor records the available indices of the series currently
 * selected in content. tryAddCurrentTimeSeries adds a later series only if its pattern matches
 * that set exactly, so the caller must select each series in content before calling.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.timeseries.TimeSeriesContent;

class IPFTimeContentGroup {
    private final List<Integer> availableTimeIndices;
    private final List<Integer> timeSeriesIndices = new ArrayList<Integer>();

    public IPFTimeContentGroup(TimeSeriesContent content, int timeSeriesIndex) {
        availableTimeIndices = getAvailableTimeIndices(content);
        timeSeriesIndices.add(timeSeriesIndex);
    }

    public List<Integer> getTimeSeriesIndices() {
        return timeSeriesIndices;
    }

    public int getTimeSeriesCount() {
        return timeSeriesIndices.size();
    }

    public List<Integer> getAvailableTimeIndices() {
        return availableTimeIndices;
    }

    public int getAvailableTimeCount() {
        return availableTimeIndices.size();
    }

    public boolean tryAddCurrentTimeSeries(TimeSeriesContent content, int timeSeriesIndex) {
        if (!doAvailableTimesMatch(content)) {
            return false;
        }
        timeSeriesIndices.add(timeSeriesIndex);
        return true;
    }

    public boolean doAvailableTimesMatch(TimeSeriesContent content) {

        // Compares availability index by index; for example a stored set {0, 2} fails against a
        // series available at 0, 1 and 2 at index 1. Each contains() call scans the list, so the
        // cost grows with the square of the time count.
        for (int i = 0; i < content.getContentTimeCount(); i++) {
            content.setContentTimeIndex(i);
            if (content.isTimeAvailable() != availableTimeIndices.contains(i)) {
                return false;
            }
        }
        return true;
    }

    private static List<Integer> getAvailableTimeIndices(TimeSeriesContent content) {
        List<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < content.getContentTimeCount(); i++) {
            content.setContentTimeIndex(i);
            if (content.isTimeAvailable()) {
                indices.add(i);
            }
        }
        return indices;
    }
}
