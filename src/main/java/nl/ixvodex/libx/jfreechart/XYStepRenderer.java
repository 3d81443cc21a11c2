package nl.ixvodex.libx.jfreechart;

/**
 * Step renderer for series that are drawn as steps (e.g. mean values over the time step). The
 * value holds until the next time: the step is drawn at the end of the segment (step point 1.0).
 */
public class XYStepRenderer extends org.jfree.chart.renderer.xy.XYStepRenderer {

    public XYStepRenderer() {
        super();
        setStepPoint(1.0d);
        setBaseShapesVisible(false);
    }
}
