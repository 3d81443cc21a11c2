/*
 * A Swing component that paints one shape, filled and outlined in black, with the shape's origin
 * placed at the component's centre. It also serves as the list cell renderer for a combo box: each
 * call copies the shape from the ShapeSample item and returns this same instance to be painted.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Color;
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

import org.jfree.util.ShapeUtilities;

public class ShapeSample extends JComponent implements ListCellRenderer {

    private Shape shape;

    private Dimension preferredSize;


    public ShapeSample(final Shape shape) {
        this.shape = shape;
        // Preferred size is fixed at 80 by 18 pixels, whatever the shape's bounds.
        this.preferredSize = new Dimension(80, 18);
    }

    public Shape getShape() {
        return this.shape;
    }

    /**
     * Sets the shape for the sample.
     *
     * @param shape  the shape.
     */
    public void setShape(Shape shape) {
        this.shape = shape;
        repaint();
    }

    public Dimension getPreferredSize() {
        return this.preferredSize;
    }

    public void paintComponent(Graphics g) {
    	Graphics2D g2 = (Graphics2D) g; 
    	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
    	
        Dimension d = getSize();
        Insets insets = getInsets();
        double xx = insets.left;
        double yy = insets.top;
        // With an 80 by 18 component and no insets, the shape's origin lands at (40, 9).
        double ww = 0.5*d.getWidth();
        double hh = 0.5*d.getHeight();
        
        if (this.shape != null) {
        	Shape translatedShape = ShapeUtilities.createTranslatedShape(this.shape, xx+ww, yy+hh);
            g2.setPaint(Color.BLACK);
            g2.draw(translatedShape);
            g2.fill(translatedShape);
        } else {
            g2.draw(new Rectangle2D.Double(0, 0, 0, 0));
        }
    }

    /**
     * For values that are not ShapeSample, the previous shape stays; selection and focus are not
     * shown.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (value instanceof ShapeSample){
            ShapeSample in = (ShapeSample)value;
            this.setShape(in.getShape());
        }
  	    return this;
    }
}
