/*
 * Map layer that shows a colour legend as an image built by PaintScaleLegendBean and placed as a
 * JLabel at a pixel offset in the parent. The image is rebuilt in paint only when the parent's
 * size changes or the dirty flag is set. In each rebuild the corner offset is computed first, then
 * the image is created at a size that depends on position and length, and then the label replaces
 * the previous one. Only setClassBreaks and setPosition set the flag. The other setters take
 * effect at the next rebuild. Clicks can be tested against the colour strip only when the legend
 * is on the right.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import nl.ixvodex.fews.castor.types.GridPlotLegendPlacementEnumStringType;
import nl.ixvodex.fews.util.PaintScaleLegendBean;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.JComponentsLayer;
import nl.ixvodex.util.Clasz;

public class LegendBarLayer extends JComponentsLayer {

    public static final Clasz<LegendBarLayer> clasz = Clasz.get(LegendBarLayer.class);

    private static final int DEFAULT_LENGTH = 400;
    private static final int MAX_LENGTH = 99999; // we flag maximum length by this, arbitrary large number
    private static final int DEFAULT_BREADTH = 50;

    private static final int DEFAULT_OFFSET = 0;
    /**
     * The top-left pixel position of the legend label, recomputed by createXYCorner on every
     * rebuild.
     */
    private int xOffSet = DEFAULT_OFFSET;
    private int yOffSet = DEFAULT_OFFSET;

    private GridPlotLegendPlacementEnumStringType position = GridPlotLegendPlacementEnumStringType.RIGHT;
    private int length = DEFAULT_LENGTH; // length of legend measured along maximum variation in value, either it is x or y-length (unit pixels)

    private final PaintScaleLegendBean paintScaleLegendBean = new PaintScaleLegendBean();
    private JLabel legendLabel = new JLabel();

    /**
     * The last parent size seen by paint. A different size triggers a rebuild.
     */
    private int parentWidth = 0;
    private int parentHeight = 0;
    /**
     * getAndSet in paint reads and clears the flag in one step, so a request made during painting
     * is not lost.
     */
    private volatile AtomicBoolean dirty = new AtomicBoolean(false);

    @Override
    public void paint(final Graphics2D g, boolean mapLayout, boolean updateViewAglet) {

        int actualParentWidth = super.getParent().getWidth();
        int actualParentHeight = super.getParent().getHeight();
        // Reading the flag comes last, so a size change clears a pending flag only when the flag
        // is actually evaluated. Both cases rebuild.
        if (parentWidth != actualParentWidth || parentHeight != actualParentHeight || dirty.getAndSet(false)) {
            parentWidth = actualParentWidth;
            parentHeight = actualParentHeight;
            createXYCorner();
            createLegendImage();
            placeLegendImage();
        }
        super.paint(g, true, false); // mapLayout is true & updateViewAglet is false for other JLabels added to super
    }

    public void setClassBreaks(ClassBreaks classBreaks) {
        paintScaleLegendBean.setClassBreaks(classBreaks);
        dirty.set(true);
    }

    public void setStripWidth(int value) {
        paintScaleLegendBean.setStripWidth(value);
    }

    public void setPosition(GridPlotLegendPlacementEnumStringType value) {
        if (value == null) throw new IllegalArgumentException("position == null");
        this.position = value;
        paintScaleLegendBean.setPosition(this.position);
        // Top and bottom legends are marked to span the full parent width. Other positions fall
        // back to the default length.
        if (this.position == GridPlotLegendPlacementEnumStringType.TOP || this.position == GridPlotLegendPlacementEnumStringType.BOTTOM)
            length = MAX_LENGTH;
        else length = DEFAULT_LENGTH;
        dirty.set(true);
    }

    public void setTickLabelsInside(boolean tickLabelsInside) {
        paintScaleLegendBean.setTickLabelsInside(tickLabelsInside);
    }

    public void setLabelsColor(Color labelsColor) {
        paintScaleLegendBean.setLabelsColor(labelsColor);
    }

    public void setLabelsBackgroundColor(Color labelsBackgroundColor) {
        paintScaleLegendBean.setLabelsBackgroundColor(labelsBackgroundColor);
    }

    public void setLength(int value) {
        length = value;
    }

    public void useDefaults() {
        this.setPosition(GridPlotLegendPlacementEnumStringType.RIGHT);
        this.setStripWidth(40);
        this.setTickLabelsInside(false);
        this.setLabelsColor(null);
        this.setLabelsBackgroundColor(null);
        this.length = DEFAULT_LENGTH;
    }

    private void createXYCorner() {
        if (position == GridPlotLegendPlacementEnumStringType.RIGHT) {
            // The legend is set against the right edge. With a parent 800 wide and a strip of 40,
            // x = 800 - 50 - 0 - 40 = 710.
            xOffSet = parentWidth - DEFAULT_BREADTH - DEFAULT_OFFSET - paintScaleLegendBean.getStripWidth();
            yOffSet = DEFAULT_OFFSET;
        } else if (position == GridPlotLegendPlacementEnumStringType.TOP) {
            xOffSet = DEFAULT_OFFSET;
            yOffSet = DEFAULT_OFFSET;
        } else if (position == GridPlotLegendPlacementEnumStringType.BOTTOM) {
            xOffSet = DEFAULT_OFFSET;
            yOffSet = super.getParent().getHeight() - DEFAULT_BREADTH;
        } else {
            xOffSet = DEFAULT_OFFSET;
            yOffSet = DEFAULT_OFFSET; // assume default top-left
        }
    }

    private void createLegendImage() {
        // MAX_LENGTH means fill the parent: full width for top or bottom, full height otherwise.
        // Math.max keeps the size at least 1 pixel when the parent has no size yet.
        if (length == MAX_LENGTH) {
            if (position == GridPlotLegendPlacementEnumStringType.TOP || position == GridPlotLegendPlacementEnumStringType.BOTTOM) {
                createLegendImage(Math.max(1, super.getParent().getWidth() - 2 * DEFAULT_OFFSET), DEFAULT_BREADTH);
            } else {
                createLegendImage(DEFAULT_BREADTH, Math.max(1, super.getParent().getHeight() - 2 * DEFAULT_OFFSET));
            }
        } else {
            if (position == GridPlotLegendPlacementEnumStringType.TOP || position == GridPlotLegendPlacementEnumStringType.BOTTOM) {
                createLegendImage(length, DEFAULT_BREADTH);
            } else {
                // A vertical legend is as wide as the strip plus room for labels: 40 + 50 = 90
                // pixels by 400 with the defaults.
                createLegendImage(paintScaleLegendBean.getStripWidth() + DEFAULT_BREADTH, length);
            }
        }
    }

    private void createLegendImage(int w, int h) {
        BufferedImage image = paintScaleLegendBean.createBufferedImage(w, h);
        legendLabel = new JLabel(new ImageIcon(image));
        legendLabel.setSize(image.getWidth(), image.getHeight());
    }

    private void placeLegendImage() {
        // The old label is removed first, so only the newest legend image stays on the layer.
        super.clear();
        super.add(Double.NaN, Double.NaN, xOffSet, yOffSet, legendLabel);
        Container parent = getParent();
        if (parent != null) parent.repaint();
    }

    /**
     * Hit-tests only the colour strip, which lies at the right end of the label. With xOffSet 710,
     * a label 90 wide and a strip of 40, x must be from 760 to 800. Positions other than RIGHT
     * always return false.
     */
    public boolean clickedAtLegend(MouseEvent e) {
        if (legendLabel == null) return false;
        int xStart;
        int xEnd;
        int yStart;
        int yEnd;
        int x = e.getX();
        int y = e.getY();

        if (position == GridPlotLegendPlacementEnumStringType.RIGHT) {
            xStart = xOffSet + legendLabel.getWidth() - paintScaleLegendBean.getStripWidth();
            xEnd = xOffSet + legendLabel.getWidth();
            yStart = yOffSet;
            yEnd = yOffSet + legendLabel.getHeight();
        } else return false;

        return xStart <= x && x <= xEnd && yStart <= y && y <= yEnd;
    }
}
