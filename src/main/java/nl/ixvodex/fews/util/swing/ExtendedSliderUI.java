/*
 * Replaces the standard slider thumb with a filled blue pointer shape. paintThumb moves the origin
 * to the thumb rectangle and fills a rectangle body. It then adds a triangle that points down on
 * horizontal sliders, and right or left on vertical ones depending on component orientation.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

public class ExtendedSliderUI extends BasicSliderUI {
    private static final Color THUMB_COLOR = new Color(54, 114, 208);

    ExtendedSliderUI(JSlider slider) {
        super(slider);
    }


    public void paintThumb(Graphics g) {
        Rectangle knobBounds = thumbRect;

        // The shape is sized two pixels beyond the thumb rectangle.
        int w = knobBounds.width + 2;
        int h = knobBounds.height + 2;

        g.translate(knobBounds.x, knobBounds.y);

        g.setColor(THUMB_COLOR);

        if (slider.getOrientation() == JSlider.HORIZONTAL) {
            // For a thumb 11 by 21, w=13 and h=23, so cw=6: the body fills y 1 to 16, and the
            // triangle runs from (1,17) and (11,16) down to its tip at (5,22).
            int cw = w / 2;
            g.fillRect(1, 1, w - 3, h - 1 - cw );

            Polygon p = new Polygon();
            p.addPoint(1, h - cw );
            p.addPoint(cw - 1, h - 1);
            p.addPoint(w - 2, h - 1 - cw );
            g.fillPolygon(p);
        } else {
            int ch = h / 2;

            if (slider.getComponentOrientation().isLeftToRight()) {
                g.fillRect(1, 1, w - 1 - ch , h - 3);

                Polygon p = new Polygon();
                p.addPoint(w - ch - 1, 0);
                p.addPoint(w - 1, ch);
                p.addPoint(w - 1 - ch, h - 2);
                g.fillPolygon(p);
            } else {
                g.fillRect(5, 1, w - 1 - ch , h - 3);

                Polygon p = new Polygon();
                p.addPoint(ch, 0);
                p.addPoint(0, ch);
                p.addPoint(ch, h - 2);
                g.fillPolygon(p);
            }
        }

        // Undoes the earlier translate so later painting on the shared Graphics is not shifted.
        g.translate(-knobBounds.x, -knobBounds.y);
    }
}
