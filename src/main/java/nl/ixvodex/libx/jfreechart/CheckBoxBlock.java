/*
 * Paints a Swing check box as a JFreeChart block, for example inside a legend. The block takes the
 * check box's preferred size, and draw paints the check box into a graphics copy that is
 * translated and clipped to the given area.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JCheckBox;

import nl.ixvodex.util.ColorUtils;

import org.jfree.chart.block.AbstractBlock;
import org.jfree.chart.block.Block;

public class CheckBoxBlock extends AbstractBlock implements Block {
    private final JCheckBox checkBox = new JCheckBox();

    CheckBoxBlock(boolean selected) {
        Dimension preferredSize = checkBox.getPreferredSize();
        setWidth(preferredSize.getWidth());
        setHeight(preferredSize.getHeight());

        checkBox.setSize(preferredSize);
        checkBox.setBackground(ColorUtils.TRANSPARENT_COLOR);
        checkBox.setSelected(selected);

        setBounds(new Rectangle2D.Double(0, 0, preferredSize.getWidth(), preferredSize.getHeight()));
    }

    public Object draw(Graphics2D g2, Rectangle2D area, Object params) {
        draw(g2, area);
        // Always returns null as the draw result.
        return null;
    }

    public void draw(Graphics2D graphics, Rectangle2D area) {
        Rectangle bounds = area.getBounds();

        graphics.setStroke(new BasicStroke(1f));
        // The copy's origin is the area's top-left corner, so the check box paints at its own
        // coordinates. Disposing the copy in finally releases it even if painting fails.
        Graphics copy = graphics.create(bounds.x, bounds.y, bounds.width, bounds.height);
        try {
            checkBox.paint(copy);
        } finally {
            copy.dispose();
        }
    }
}
