/*
 * Supplies empty zoom-reset handlers for ChartPanelListener, so subclasses override only the
 * resets they react to.
 */
package nl.ixvodex.libx.jfreechart;

public abstract class DefaultChartPanelListener implements ChartPanelListener {
    @Override public void fireZoomResetBoth() {
    }

    @Override public void fireZoomResetRange() {

    }

    @Override public void fireZoomResetDomain() {

    }
}
