package nl.ixvodex.util;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icon made of several icons painted on top of each other, the first one at the bottom. The stack
 * is as large as its largest icon; smaller icons are painted in the top left corner.
 */
public final class IconStack implements Icon {
    private final Icon[] icons;
    private final int width;
    private final int height;

    public IconStack(Icon[] icons) {
        if (icons == null) throw new IllegalArgumentException("icons == null");
        this.icons = icons.clone();
        int w = 0;
        int h = 0;
        for (Icon icon : this.icons) {
            if (icon == null) continue;
            w = Math.max(w, icon.getIconWidth());
            h = Math.max(h, icon.getIconHeight());
        }
        this.width = w;
        this.height = h;
    }

    public IconStack(Icon bottom, Icon top) {
        this(new Icon[]{bottom, top});
    }

    /**
     * A null icon is left out; when one icon remains it is returned as is.
     */
    public static Icon create(Icon bottom, Icon top) {
        if (bottom == null) return top;
        if (top == null) return bottom;
        return new IconStack(bottom, top);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        for (Icon icon : icons) {
            if (icon != null) icon.paintIcon(c, g, x, y);
        }
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }
}
