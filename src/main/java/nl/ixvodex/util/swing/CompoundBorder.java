/*
 * Paints a stack of borders, each one inside the insets of those before it, and reports the summed
 * insets of all of them. The list of borders is fixed once the border is built; null entries are
 * skipped throughout.
 */
package nl.ixvodex.util.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * Border made of several borders, the first one outermost; each next border is painted inside
 * the insets of the ones before it.
 */
public class CompoundBorder extends AbstractBorder {
    private final Border[] borders;

    public CompoundBorder(Border[] borders) {
        if (borders == null) throw new IllegalArgumentException("borders == null");
        // The array is cloned, so later changes to the caller's array do not alter this border.
        this.borders = borders.clone();
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        for (Border border : borders) {
            if (border == null) continue;
            border.paintBorder(c, g, x, y, width, height);
            Insets insets = border.getBorderInsets(c);
            // The rectangle shrinks by each border's insets; for example, 100x50 at 0,0 with
            // 2-pixel insets on every side leaves 96x46 at 2,2 for the next border.
            x += insets.left;
            y += insets.top;
            width -= insets.left + insets.right;
            height -= insets.top + insets.bottom;
        }
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // The passed Insets may hold old values, so it is zeroed before the sums are added.
        insets.set(0, 0, 0, 0);
        for (Border border : borders) {
            if (border == null) continue;
            Insets i = border.getBorderInsets(c);
            insets.top += i.top;
            insets.left += i.left;
            insets.bottom += i.bottom;
            insets.right += i.right;
        }
        return insets;
    }

    @Override
    public boolean isBorderOpaque() {
        // Opaque only if every non-null border is opaque; an empty array counts as opaque.
        for (Border border : borders) {
            if (border != null && !border.isBorderOpaque()) return false;
        }
        return true;
    }
}
