package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import org.jfree.chart.axis.NumberAxis;

/**
 * Implemented by classes that accept an explicitly provided reference axis.
 */
public interface ReferenceAxisConsumer {

    /**
     * The implementer uses the given axis as its reference instead of choosing one itself.
     */
    void setReferenceAxis(NumberAxis axis);
}
