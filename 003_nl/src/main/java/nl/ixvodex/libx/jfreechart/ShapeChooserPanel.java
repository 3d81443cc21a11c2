package nl.ixvodex.libx.jfreechart;

import java.awt.BorderLayout;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import nl.ixvodex.fews.util.display.SeriesShapes;

/**
 * A panel for selecting a {@link Shape} instance with the standard look and feel of a
 * {@link org.jfree.ui.StrokeChooserPanel} instance.
 *
 */
public class ShapeChooserPanel extends JPanel {

    /**
     * A combo box for showing the selection choices.
     */
    private JComboBox selector;

    /**
     * Creates a new chooser panel.
     *
     * @param sample  the shape.
     * @param samples the choices.
     */
    public ShapeChooserPanel(final ShapeSample sample, final ShapeSample[] samples) {
        setLayout(new BorderLayout());
        this.selector = new JComboBox(samples);
        this.selector.setSelectedItem(sample);
        // One separate ShapeSample, starting with an empty rectangle, renders every cell. It takes
        // each item's shape as that item is painted.
        this.selector.setRenderer(new ShapeSample(new Rectangle2D.Double(0, 0, 0, 0)));
        add(this.selector);
    }

    /**
     * Returns the component that is used to display the shape choices.
     *
     * @return The combo box.
     */
    protected final JComboBox getSelector() {
        return this.selector;
    }

    /**
     * Returns the shape currently selected in the combo box.
     *
     * @return The selected shape.
     */
    public Shape getSelectedShape() {
        // Items must be ShapeSamples. If nothing is selected the cast result is null and getShape
        // fails.
        return ((ShapeSample) this.selector.getSelectedItem()).getShape();
    }

    /**
     * Sets the shape that will be selected by default in the combo box.
     *
     * @param shape the shape.
     */
    public void setSelectedShape(final Shape shape) {
        // Matching order: an equal shape first, then the first item with the same style or the
        // same size, else the first item.
        ShapeSample[] samples = new ShapeSample[this.selector.getItemCount()];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (ShapeSample) this.selector.getItemAt(i);
            if (samples[i].getShape().equals(shape)) {
                this.selector.setSelectedIndex(i);
                return;
            }
        }
        for (int i = 0; i < samples.length; i++) {
            String style = SeriesShapes.getShapeStyle(samples[i].getShape());
            String styleSelected = SeriesShapes.getShapeStyle(shape);
            int size = SeriesShapes.getShapeSize(samples[i].getShape());
            int sizeSelected = SeriesShapes.getShapeSize(shape);
            // Whichever test hits first for an item ends the search. So a size match on an earlier
            // item beats a style match on a later one.
            if (style.equals(styleSelected)) {
                this.selector.setSelectedIndex(i);
                return;
            } else if (size == sizeSelected) {
                this.selector.setSelectedIndex(i);
                return;
            }
        }
        // Needs at least one item; an empty combo box rejects index 0.
        this.selector.setSelectedIndex(0);
    }

}
