package nl.ixvodex.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An empty square icon that keeps room for an icon; a fill color paints the square.
 */
public class BlankIcon implements Icon {
    private final Color fillColor;
    private final int size;

    public BlankIcon() {
        this(null, 11);
    }

    public BlankIcon(Color fillColor, int size) {
        this.fillColor = fillColor;
        this.size = size;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (fillColor == null) return;
        g.setColor(fillColor);
        g.fillRect(x, y, size, size);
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
