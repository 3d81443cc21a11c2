/*
 * A selection that never has a segment and ignores every change: forecasting is off, the plot
 * index is -1, and navigation and selection do nothing. SegmentSelection.NONE is an instance of
 * it.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import nl.ixvodex.fews.system.data.config.region.SegmentNode;

public class SegmentSelectionStub extends SegmentSelection {

    public boolean isInForecastingMode() {
        return false;
    }

    public void enableForecastMode(final boolean forecastMode) {
    }

    /**
     * @return The current selected segment node or null.
     */
    public SegmentNode getSelectedSegment() {
        return null;
    }

    public int getSelectedPlotIndex() {
        // -1 stands for no selected plot, as there is no thumbnail model.
        return -1;
    }

    public void gotoNextGraph() {
    }

    public void gotoPreviousGraph() {
    }

    public void gotoPrevioustSegment() {
    }

    public void gotoNextSegment() {
    }

    public void setSelectedSegment(final SegmentNode selectedSegment, final boolean alwaysRunSegment) {
    }
}
