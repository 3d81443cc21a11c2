package nl.ixvodex.libx.jfreechart;

import org.jfree.chart.renderer.xy.StackedXYAreaRenderer;

/**
 * Stacked area renderer for the stacked plots of the time series display. The outline is not
 * drawn, so stacked areas of the same color join without a line between them.
 */
public class StackedXYAreaRendererPlus extends StackedXYAreaRenderer {

    public StackedXYAreaRendererPlus(int type) {
        super(type);
        setOutline(false);
    }
}
