/*
 * Forwards mouse clicks on a chart panel to a chart, together with the panel's rendering info and
 * whether control was held.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;

/**
 * Receives clicks only once it is registered as a mouse listener on a component.
 */
class ChartClickListener extends MouseAdapter
{
    final JFreeChartPlus chart;
    /**
     * Rendering info is read from this panel on each click, so every click uses the panel's info
     * at that moment.
     */
    final ChartPanelPlus chartPanel;
    final PrincipalComponentAnalaysisFunction owner;

    ChartClickListener(PrincipalComponentAnalaysisFunction owner, final JFreeChartPlus chart, final ChartPanelPlus chartPanel)
    {
        this.owner = owner;
        this.chart = chart;
        this.chartPanel = chartPanel;
    }

    @Override
    public void mouseClicked(final MouseEvent e)
    {
        // hands the click position and the control key state over to the chart.
        chart.handleClick(e.getX(), e.getY(), chartPanel.getChartRenderingInfo(), e.isControlDown());
    }
}
