/*
 * Draws the polar plot in two passes over the same area: first the background and rendered data
 * without gridlines or axis, then only the gridlines and axis, so those appear on top of the data.
 * drawAxisAndGrid selects the pass; anything the overrides do not filter is drawn in both passes.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PlotState;
import org.jfree.chart.plot.PolarPlot;

/**
 * Extended version of PolarPlot
 */
public class PolarPlotPlus extends PolarPlot {

    private boolean drawAxisAndGrid = false;

    public PolarPlotPlus() {
    }


    public void draw(Graphics2D g2, Rectangle2D plotArea, Point2D anchor, PlotState parentState, PlotRenderingInfo info) {
        drawAxisAndGrid = false;
        super.draw(g2, plotArea, anchor, parentState, info);
        drawAxisAndGrid = true;
        super.draw(g2, plotArea, anchor, parentState, info);
        // Reset so calls to the overridden methods outside draw act as in the first pass.
        drawAxisAndGrid = false;
    }

    protected void drawGridlines(Graphics2D g2, Rectangle2D dataArea, List ticks, List prevLayerTicks) {
        if (!drawAxisAndGrid) return;
        super.drawGridlines(g2, dataArea, ticks, prevLayerTicks);
    }

    protected void render(Graphics2D g2, Rectangle2D dataArea, PlotRenderingInfo info) {
        if (drawAxisAndGrid) return;
        super.render(g2, dataArea, info);
    }

    public void drawBackground(Graphics2D g2, Rectangle2D dataArea) {
        if (drawAxisAndGrid) return;
        super.drawBackground(g2, dataArea);
    }

    protected AxisState drawAxis(Graphics2D g2, Rectangle2D plotArea, Rectangle2D dataArea) {
        // The first pass returns an empty state instead of drawing the axis.
        if (!drawAxisAndGrid) return new AxisState();
        return super.drawAxis(g2, plotArea, dataArea);
    }
}
