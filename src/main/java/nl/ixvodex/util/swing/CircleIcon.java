/*
 * Paints an antialiased circle in a size by size square at the given point, fill first and border
 * on top; a null color skips that part.
 */
package nl.ixvodex.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * A filled circle of the given color and diameter, with an optional border color.
 */
public class CircleIcon implements Icon {
    private final Color fillColor;
    private final Color borderColor;
    private final int size;

    public CircleIcon(Color fillColor, int size) {
        this(fillColor, null, size);
    }

    public CircleIcon(Color fillColor, Color borderColor, int size) {
        this.fillColor = fillColor;
        this.borderColor = borderColor;
        this.size = size;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // The hint and colors go to a copy, leaving the caller's Graphics unchanged; finally
        // disposes it even if painting throws.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (fillColor != null) {
                g2.setColor(fillColor);
                // drawOval of width w covers w + 1 pixels, so size 11 gives 10 and the circle
                // spans 11 pixels, matching getIconWidth.
                g2.fillOval(x, y, size - 1, size - 1);
            }
            if (borderColor != null) {
                g2.setColor(borderColor);
                g2.drawOval(x, y, size - 1, size - 1);
            }
        } finally {
            g2.dispose();
        }
    }

    @Override
    public int getIconWidth() {
        return size;
    }

    @Override
    public int getIconHeight() {
        return size;
    }
}
