package nl.ixvodex.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon painted centred on a filled background, e.g. so that map icons of different sizes line up
 * in a list and transparent parts show the list colour.
 */
public class IconBackground implements Icon {
    private final Color background;
    private final Icon icon;
    private final int width;
    private final int height;

    public IconBackground(Color background, Icon icon) {
        this(background, icon, icon.getIconWidth(), icon.getIconHeight());
    }

    public IconBackground(Color background, Icon icon, int width, int height) {
        this.background = background;
        this.icon = icon;
        this.width = width;
        this.height = height;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (background != null) {
            Color color = g.getColor();
            g.setColor(background);
            g.fillRect(x, y, width, height);
            g.setColor(color);
        }
        icon.paintIcon(c, g, x + (width - icon.getIconWidth()) / 2, y + (height - icon.getIconHeight()) / 2);
    }

    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return height;
    }
}
