/*
 * Makes a StrokeSample set the Graphics2D paint to black before delegating to the inherited
 * painting, so that painting starts from a black paint.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import org.jfree.ui.StrokeSample;

public class StrokeSamplePlus extends StrokeSample {
    public StrokeSamplePlus(final Stroke stroke) {
        super(stroke);
    }

    @Override
    public void paintComponent(final Graphics graphics) {
        final Graphics2D g2 = (Graphics2D) graphics;
        g2.setPaint(Color.BLACK);
        super.paintComponent(graphics);
    }
}
