/*
 * Paints a JLabel turned a quarter by laying it out as an ordinary horizontal label in a view
 * rectangle with swapped sides, then drawing its icon and text through a rotated copy of the
 * graphics. The three size methods swap the width and height that BasicLabelUI computes, so layout
 * managers reserve a tall, narrow area. The three rectangles are reused by each paint call of this
 * instance and reset before layoutCL fills them.
 */
package nl.ixvodex.util.swing;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Label UI that draws the label turned a quarter: clockwise reads top to bottom, otherwise bottom
 * to top (e.g. for narrow tab captions).
 */
public class VerticalLabelUI extends BasicLabelUI {
    private final boolean clockwise;

    private final Rectangle paintIconR = new Rectangle();
    private final Rectangle paintTextR = new Rectangle();
    private final Rectangle paintViewR = new Rectangle();

    public VerticalLabelUI(boolean clockwise) {
        this.clockwise = clockwise;
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // For example, a horizontal preferred size of 80 x 16 is reported as 16 x 80.
        Dimension dim = super.getPreferredSize(c);
        return new Dimension(dim.height, dim.width);
    }

    @Override
    public Dimension getMinimumSize(JComponent c) {
        Dimension dim = super.getMinimumSize(c);
        return new Dimension(dim.height, dim.width);
    }

    @Override
    public Dimension getMaximumSize(JComponent c) {
        Dimension dim = super.getMaximumSize(c);
        return new Dimension(dim.height, dim.width);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        JLabel label = (JLabel) c;
        String text = label.getText();
        Icon icon = label.isEnabled() ? label.getIcon() : label.getDisabledIcon();
        if (icon == null && text == null) return;

        FontMetrics fm = g.getFontMetrics();
        Insets insets = c.getInsets();
        paintViewR.x = insets.left;
        paintViewR.y = insets.top;
        // width and height are swapped, the label is laid out as if it were horizontal
        paintViewR.height = c.getWidth() - (insets.left + insets.right);
        paintViewR.width = c.getHeight() - (insets.top + insets.bottom);
        // Cleared so that values from the previous paint do not carry over into this layout.
        paintIconR.x = paintIconR.y = paintIconR.width = paintIconR.height = 0;
        paintTextR.x = paintTextR.y = paintTextR.width = paintTextR.height = 0;

        // layoutCL places the icon and text inside paintViewR and returns the text, shortened if
        // it does not fit the view's length.
        String clippedText = layoutCL(label, fm, text, icon, paintViewR, paintIconR, paintTextR);

        // The rotation is applied to a copy, so the caller's graphics keeps its transform; finally
        // disposes the copy even if painting throws.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            AffineTransform transform = g2.getTransform();
            if (clockwise) {
                // A layout point (x, y) lands at (width - y, x): the layout's top runs down the
                // right side.
                g2.rotate(Math.PI / 2);
                g2.translate(0, -c.getWidth());
            } else {
                // A layout point (x, y) lands at (y, height - x): text starts at the bottom and
                // reads upward.
                g2.rotate(-Math.PI / 2);
                g2.translate(-c.getHeight(), 0);
            }
            if (icon != null) icon.paintIcon(c, g2, paintIconR.x, paintIconR.y);
            if (clippedText != null) {
                int textX = paintTextR.x;
                // Text is drawn from its baseline, so the ascent is added to the top of its
                // rectangle.
                int textY = paintTextR.y + fm.getAscent();
                if (label.isEnabled()) paintEnabledText(label, g2, clippedText, textX, textY);
                else paintDisabledText(label, g2, clippedText, textX, textY);
            }
            g2.setTransform(transform);
        } finally {
            g2.dispose();
        }
    }
}
