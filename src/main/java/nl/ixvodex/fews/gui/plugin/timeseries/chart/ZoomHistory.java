package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;

/**
 * Keeps two parallel histories: the domain range and, per entry, the range-axis ranges of the
 * plots. Both lists always grow and shrink together, so one index addresses both. index points at
 * the entry currently shown.
 */
public class ZoomHistory {

    private LinkedList<Range> xAxisZoomHistory = new LinkedList<Range>();
    private LinkedList<List<Range>> yAxisZoomHistory = new LinkedList<List<Range>>();
    private int index = 0;

    public void clearHistory() {
        yAxisZoomHistory.clear();
        xAxisZoomHistory.clear();
        index = 0;
    }

    public void saveZoomExtent(XYPlot[] plots, Range domainRange) {
        if (domainRange == null || plots == null || plots.length == 0) {
            return;
        }
        // Check if current zoom extent equals the current one in the history list
        if (!xAxisZoomHistory.isEmpty() && domainRange.equals(xAxisZoomHistory.get(index))) {
            return;
        }
        // If the index is not at the end of the list, remove all items after the current item.
        // This is because a new zoom action should break the next/previous zoom chain.
        if (index >= 0 && index < xAxisZoomHistory.size() - 1) {
            // Entries are removed from the tail back to index so that earlier positions do not
            // shift. For example, with size 5 and index 1, entries 4, 3 and 2 are dropped and 2
            // remain.
            for (int i = xAxisZoomHistory.size() - 1; i > index; i--) {
                xAxisZoomHistory.remove(i);
                yAxisZoomHistory.remove(i);
            }
        }
        // Now add domain range and range of plots to the history list
        xAxisZoomHistory.add(domainRange);
        // A new extent always becomes the current entry at the end of the list.
        index = xAxisZoomHistory.size() - 1;
        List<Range> ranges = new ArrayList<Range>();
        for (XYPlot plot : plots) {
            // Plots without a range axis are skipped, so the stored list can be shorter than the
            // plots array.
            if (plot.getRangeAxis() != null) {
                ranges.add(plot.getRangeAxis().getRange());
            }
        }
        yAxisZoomHistory.add(ranges);
    }

    public List<Range> getYRanges() {
        // Call this only after at least one saveZoomExtent. On an empty history, LinkedList.get
        // throws IndexOutOfBoundsException.
        return yAxisZoomHistory.get(index);
    }

    public boolean isPreviousZoomAvailable() {
        return index > 0;
    }

    public boolean isNextZoomAvailable() {
        return index < xAxisZoomHistory.size() - 1;
    }

    public void gotoPreviousRange(XYPlot[] plots, boolean allowDomain, boolean allowRange) {
        if (!isPreviousZoomAvailable()) {
            return;
        }
        // The index must move before setRange, because setRange restores whatever entry index
        // points at.
        index--;
        setRange(plots, allowDomain, allowRange);
    }

    public void gotoNextRange(XYPlot[] plots, boolean allowDomain, boolean allowRange) {
        if (!isNextZoomAvailable()) {
            return;
        }
        index++;
        setRange(plots, allowDomain, allowRange);
    }

    private void setRange(XYPlot[] plots, boolean allowDomain, boolean allowRange) {
        List<Range> rangeList = yAxisZoomHistory.get(index);
        for (int i = 0; i < plots.length; i++) {
            XYPlot plot = plots[i];
            // Ranges are matched to plots by position, so they are restored only when every plot
            // contributed exactly one range.
            if(allowRange && rangeList.size() == plots.length) {
                Range range = rangeList.get(i);
                plot.getRangeAxis().setRange(range);
            }
            if(allowDomain) {
                // The same stored domain range is applied to every plot.
                plot.getDomainAxis().setRange(xAxisZoomHistory.get(index));
            }
        }
    }

}
