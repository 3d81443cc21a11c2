/*
 * Combines two optional icons into one Swing Icon: the width adds both widths, the height is the
 * taller one, and paintIcon places each icon from those totals.
 */
package nl.ixvodex.util;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Two icons side by side, e.g. the icon of a drop-down button and its arrow. Both are centred
 * vertically; a null icon takes no space.
 */
public final class LeftAndRightIcons implements Icon {
    private final Icon leftIcon;
    private final Icon rightIcon;

    public LeftAndRightIcons(Icon leftIcon, Icon rightIcon) {
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
    }

    public Icon getLeftIcon() {
        return leftIcon;
    }

    public Icon getRightIcon() {
        return rightIcon;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        int height = getIconHeight();
        // Centring offset example: total height 16 and a left icon of 11 give y + 2, since the
        // integer division drops the half pixel and puts it below.
        if (leftIcon != null) leftIcon.paintIcon(c, g, x, y + (height - leftIcon.getIconHeight()) / 2);
        if (rightIcon != null) {
            // The right icon starts where the left one ends, or at x when there is no left icon.
            int leftWidth = leftIcon == null ? 0 : leftIcon.getIconWidth();
            rightIcon.paintIcon(c, g, x + leftWidth, y + (height - rightIcon.getIconHeight()) / 2);
        }
    }

    @Override
    public int getIconWidth() {
        return (leftIcon == null ? 0 : leftIcon.getIconWidth()) + (rightIcon == null ? 0 : rightIcon.getIconWidth());
    }

    @Override
    public int getIconHeight() {
        // With both icons null, the height and width are both 0.
        return Math.max(leftIcon == null ? 0 : leftIcon.getIconHeight(), rightIcon == null ? 0 : rightIcon.getIconHeight());
    }
}
