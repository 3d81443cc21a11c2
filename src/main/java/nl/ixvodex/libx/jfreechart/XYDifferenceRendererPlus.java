package nl.ixvodex.libx.jfreechart;

import java.awt.Color;

import org.jfree.chart.renderer.xy.XYDifferenceRenderer;

/**
 * Difference renderer used by OverrulableStandardXYRenderer to fill the band between the two
 * series of an area data set. No shapes are drawn; the band paint is set per series by the caller.
 */
public class XYDifferenceRendererPlus extends XYDifferenceRenderer {

    public XYDifferenceRendererPlus() {
        super(Color.LIGHT_GRAY, Color.LIGHT_GRAY, false);
        setRoundXCoordinates(true);
    }
}
