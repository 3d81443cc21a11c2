package nl.ixvodex.libx.jfreechart;

import java.awt.BorderLayout;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;

/**
 * Combo box of ShapeSample items, with a ShapeSample also acting as the cell renderer.
 */
public class ShapeChooserPanel extends JPanel {


    /** The combo box for selecting the shape. */
    private JComboBox selector;

    /**
     * Creates a new ShapeChooserPanel.
     *
     * @param current the current shape.
     * @param available an array of available shapes.
     */
    public ShapeChooserPanel(final ShapeSample current, final ShapeSample[] available) {
        setLayout(new BorderLayout());

        this.selector = new JComboBox(available);
        this.selector.setSelectedItem(current);
        // One renderer instance is reused for every row and gets each item's shape before
        // painting.
        this.selector.setRenderer(new ShapeSample(new Rectangle2D.Double(0, 0, 0, 0)));
        add(this.selector);
    }

    /**
     * Returns the combo box for selecting the shape.
     *
     * @return the combo box for selecting the shape.
     */
    protected final JComboBox getSelector() {
        return selector;
    }

    /**
     * Returns the currently selected shape.
     *
     * @return the currently selected shape.
     */
    public Shape getSelectedShape() {
        // Every item is assumed to be a ShapeSample.
        final ShapeSample sample = (ShapeSample) this.selector.getSelectedItem();
        return sample.getShape();
    }

    /**
     * Sets the selected item in the combo box.
     *
     * @param shape  the shape.
     */
    public void setSelectedShape(Shape shape) {
        ShapeSample[] shapeSamples = new ShapeSample[this.selector.getItemCount()];

        for (int i = 0; i < shapeSamples.length; i++) {
            shapeSamples[i] = (ShapeSample) this.selector.getItemAt(i);

            //Exact Selection
            if (shapeSamples[i].getShape().equals(shape)){
                this.selector.setSelectedIndex(i);
                return;
            }
        }

        // Fallback when no item is exactly equal. For each sample in list order, a style match or
        // a size match is accepted. An earlier size match therefore wins over a later style match.
        for (int i = 0; i < shapeSamples.length; i++) {

            String shapeStyle = SeriesShapes.getShapeStyle(shapeSamples[i].getShape());
            String requestedShapeStyle = SeriesShapes.getShapeStyle(shape);
            int shapeSize = SeriesShapes.getShapeSize(shapeSamples[i].getShape());
            int requestedShapeSize = SeriesShapes.getShapeSize(shape);

            //Accept a sample with the same shape style
            if (shapeStyle.equals(requestedShapeStyle)) {
                this.selector.setSelectedIndex(i);
                return;
            }

            //Otherwise accept a sample with the same size
            if (shapeSize == requestedShapeSize) {
                this.selector.setSelectedIndex(i);
                return;
            }
        }

        // With no match the first item is chosen. On an empty list this throws.
        this.selector.setSelectedIndex(0);

    }

}
