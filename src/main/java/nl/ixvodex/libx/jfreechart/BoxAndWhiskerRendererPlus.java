package nl.ixvodex.libx.jfreechart;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.renderer.category.BoxAndWhiskerRenderer;
import org.jfree.chart.renderer.category.CategoryItemRendererState;

/**
 * Box and whisker renderer for the statistics charts: black whiskers, no mean marker, and a
 * maximum box width in pixels (setMaximumBarWidth of the super class is a fraction of the axis).
 */
public class BoxAndWhiskerRendererPlus extends BoxAndWhiskerRenderer {
    /**
     * Maximum width of a box in pixels, 0 for no maximum.
     */
    private int maxBarWidth = 0;

    public BoxAndWhiskerRendererPlus() {
        super();
        setArtifactPaint(Color.BLACK);
        setMeanVisible(false);
        setMedianVisible(true);
    }

    public int getMaxBarWidth() {
        return maxBarWidth;
    }

    public void setMaxBarWidth(int maxBarWidth) {
        if (maxBarWidth < 0) throw new IllegalArgumentException("maxBarWidth < 0");
        this.maxBarWidth = maxBarWidth;
        fireChangeEvent();
    }

    @Override
    public CategoryItemRendererState initialise(Graphics2D g2, Rectangle2D dataArea, CategoryPlot plot, int rendererIndex, PlotRenderingInfo info) {
        CategoryItemRendererState state = super.initialise(g2, dataArea, plot, rendererIndex, info);
        if (maxBarWidth > 0 && state.getBarWidth() > maxBarWidth) state.setBarWidth(maxBarWidth);
        return state;
    }
}
