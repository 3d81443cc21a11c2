/*
 * A SegmentSelection that never holds a selection: getSelectedSegment always returns
 * SegmentNode.NONE and forecasting mode is always off. Navigation and the selection setters do
 * nothing, and the boolean setSelectedSegment still reports true. With it, SegmentRunner finds no
 * segment to run.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;

public class SegmentSelectionStub extends SegmentSelection {

    @Override
    public void setSelectedSegment(Location location, Filter filter) {
    }

    @Override
    public boolean isInForecastingMode() {
        return false;
    }

    @Override
    public void enableForecastMode(boolean enable) {
    }

    @Override
    public SegmentNode getSelectedSegment() {
        return SegmentNode.NONE;
    }

    @Override
    public void gotoPreviousSegment() {
    }

    @Override
    public void gotoNextSegment() {
    }

    @Override
    public boolean setSelectedSegment(SegmentNode segment, boolean force) {
        return true;
    }
}
