package nl.ixvodex.libx.jfreechart;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import nl.ixvodex.fews.common.colors.PredefinedColor;

import org.jfree.ui.StrokeSample;

/**
 * Renderer that draws a line sample for a {@link java.awt.Stroke} instance.
 *
 */
public class StrokeSamplePlus extends StrokeSample {

    /**
     * Creates a new sample.
     *
     * @param stroke the stroke to display.
     */
    public StrokeSamplePlus(Stroke stroke) {
        super(stroke);
    }

    /**
     * Draws the sample, which consists of a line, using the attributes of this
     * <code>StrokeSample</code> instance.
     *
     * @param g the graphics device.
     */
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        // The paint is set before delegating, so the sample line takes the predefined default line
        // colour.
        g2.setPaint(PredefinedColor.DEFAULT_LINE.getColor());
        super.paintComponent(g);
    }

}
