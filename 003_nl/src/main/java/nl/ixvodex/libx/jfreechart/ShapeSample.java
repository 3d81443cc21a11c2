package nl.ixvodex.libx.jfreechart;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;

import org.jfree.util.ShapeUtilities;

/**
 * A shape cell renderer for a combo box.
 *
 */
public class ShapeSample extends JComponent implements ListCellRenderer {
    /**
     * One instance is used as a combo item, holding its shape; another is used as the shared cell
     * renderer.
     */
    private Shape shape;
    private Dimension preferredSize;

    public ShapeSample(final Shape shape) {
        this.shape = shape;
        // Fixed preferred size, whatever the shape's bounds.
        this.preferredSize = new Dimension(80, 18);
    }

    public Shape getShape() {
        return shape;
    }

    public void setShape(final Shape shape) {
        this.shape = shape;
        repaint(); // calls paintComponent to draw new marker
    }

    public Dimension getPreferredSize() {
        return preferredSize;
    }

    public void paintComponent(final Graphics graphics) {
        Graphics2D g2 = (Graphics2D) graphics;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Dimension d = getSize();
        Insets insets = getInsets();
        double xx = insets.left;
        double yy = insets.top;
        double w = d.getWidth();
        double h = d.getHeight();
        // The shape's origin is moved to the middle of the component, offset by the left and top
        // insets. Shapes are therefore expected to be built around (0,0).
        double x = xx + 0.5 * w;
        double y = yy + 0.5 * h;
        Shape translatedShape;

        if (shape != null) {
            translatedShape = ShapeUtilities.createTranslatedShape(shape, x, y);
            g2.setPaint(PredefinedColor.DEFAULT_LINE.getColor());
            // Outline and interior are painted in the same colour.
            g2.draw(translatedShape);
            g2.fill(translatedShape);
        } else {
            g2.draw(new Rectangle2D.Double(0, 0, 0, 0));
        }
    }

    /**
     * Returns a component with the characteristics of the specified cell. This method supports the
     * {@link ListCellRenderer} interface.
     *
     * @param list         a list (ignored).
     * @param value        the object we want a component for.
     * @param index        an index (ignored).
     * @param isSelected   is the item selected (ignored).
     * @param cellHasFocus does the cell have the focus (ignored).
     * @return A component representing the specified cell.
     */
    public Component getListCellRendererComponent(final JList list, final Object value, final int index,
                                                  final boolean isSelected, final boolean cellHasFocus) {

        // Values that are not ShapeSamples keep the previous shape. The same component is returned
        // for every cell, so its state only holds for the current paint.
        if (value instanceof ShapeSample)
            setShape(((ShapeSample) value).getShape());
        return this;

    }
}
