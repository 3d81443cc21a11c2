/*
 * Extends the standard stroke chooser with getting and setting the selected Stroke. Selection
 * first looks for an item whose stroke equals the given one. Failing that, it takes the first item
 * with the same style string from SeriesShapes, and otherwise it selects the first item.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Stroke;

import nl.ixvodex.fews.util.display.SeriesShapes;

import org.jfree.ui.StrokeChooserPanel;
import org.jfree.ui.StrokeSample;

public class StrokeChooserPanelPlus extends StrokeChooserPanel {
    public StrokeChooserPanelPlus(StrokeSample sample, StrokeSample[] samples) {
        super(sample, samples);
    }

    public Stroke getSelectedStroke() {
        return ((StrokeSample) super.getSelector().getSelectedItem()).getStroke();
    }

    public void setSelectedStroke(final Stroke stroke) {
        StrokeSample[] samples = new StrokeSample[super.getSelector().getItemCount()];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (StrokeSample) super.getSelector().getItemAt(i);
            if (samples[i].getStroke().equals(stroke)) {
                super.getSelector().setSelectedIndex(i);
                return;
            }
        }
        // Reached only when no item's stroke equals the given one; the first style match wins.
        for (int i = 0; i < samples.length; i++) {
            String style = SeriesShapes.getStrokeStyle(samples[i].getStroke());
            String styleSelected = SeriesShapes.getStrokeStyle(stroke);
            if (style.equals(styleSelected)) {
                super.getSelector().setSelectedIndex(i);
                return;
            }
        }
        // Neither an exact match nor a style match was found.
        super.getSelector().setSelectedIndex(0);
    }
}
