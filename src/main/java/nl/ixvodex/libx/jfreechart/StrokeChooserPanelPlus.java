package nl.ixvodex.libx.jfreechart;

import java.awt.Stroke;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;

import org.jfree.ui.StrokeChooserPanel;
import org.jfree.ui.StrokeSample;

/**
 * Adds selection by stroke style when no listed stroke is exactly equal.
 */
public class StrokeChooserPanelPlus extends StrokeChooserPanel{

    /**
     * Creates a new StrokeChooserPanelPlus.
     *
     * @param current the current stroke.
     * @param available an array of available strokes.
     */
    public StrokeChooserPanelPlus(final StrokeSample current, final StrokeSample[] available) {
        super(current, available);
    }


	/**
     * Returns the currently selected stroke.
     *
     * @return the currently selected stroke.
     */
    public Stroke getSelectedStroke() {
        // Every item is assumed to be a StrokeSample.
        StrokeSample sample = (StrokeSample) super.getSelector().getSelectedItem();
        return sample.getStroke();
    }

    /**
     * Sets the selected item in the combo box.
     *
     * @param stroke  the stroke.
     */
    public void setSelectedStroke(Stroke stroke) {
        StrokeSample[] strokeSamples = new StrokeSample[super.getSelector().getItemCount()];

        for (int i = 0; i < strokeSamples.length; i++) {
            strokeSamples[i] = (StrokeSample) super.getSelector().getItemAt(i);

            //First of all try to find the exact stroke in the list
            if (strokeSamples[i].getStroke().equals(stroke)){
                super.getSelector().setSelectedIndex(i);
                return;
            }
        }

        // Fallback when no item is exactly equal: the first sample in list order with the same
        // stroke style wins.
        for (int i = 0; i < strokeSamples.length; i++) {

            String strokeStyle = SeriesShapes.getStrokeStyle(strokeSamples[i].getStroke());
            String requestedStrokeStyle = SeriesShapes.getStrokeStyle(stroke);

            //Otherwise try to find the same stroke style in the list
            if (strokeStyle.equals(requestedStrokeStyle)){
                super.getSelector().setSelectedIndex(i);
                return;
            }
        }

        // With no match the first item is chosen. On an empty list this throws.
        super.getSelector().setSelectedIndex(0);
    }
}
