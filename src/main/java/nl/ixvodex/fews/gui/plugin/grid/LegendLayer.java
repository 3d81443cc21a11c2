/*
 * Shows a colour-scale legend image from PaintScaleLegendBean as a label near the layer's
 * top-right corner. Setting class breaks redraws the 200 by 400 image and places it again, and
 * paint places it again whenever the layer width changes.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import nl.ixvodex.fews.util.PaintScaleLegendBean;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.JComponentsLayer;

/** displays the legend */
public class LegendLayer extends JComponentsLayer {
    private int width = 200;
    private int height = 400;
    private int xOffSet = 10, yOffSet = 10;
    private PaintScaleLegendBean paintScaleLegendBean = new PaintScaleLegendBean();
    private JLabel legendLabel = new JLabel();
    /**
     * Holds the width seen at construction, so the first paint at a different width triggers a
     * placement.
     */
    private int parentWidth = super.getWidth();

    public void paint(Graphics2D g, boolean paintFills, boolean drawLines) {
        int res = super.getWidth(); // is calculated on the fly, keep value
        if (parentWidth != res) {
            parentWidth = res;
            // Keeps a 10-pixel right margin, so with a layer width of 800 the legend's left edge
            // is at 590.
            xOffSet = parentWidth - width - 10;
            placeImage();
        }
        super.paint(g, true, false);
    }

	public void setClassBreaks(ClassBreaks classBreaks) {
		paintScaleLegendBean.setClassBreaks(classBreaks);
		update();
	}

    public void update() {
        BufferedImage image = paintScaleLegendBean.createBufferedImage(width, height);
        legendLabel = new JLabel(new ImageIcon(image));
        legendLabel.setSize(image.getWidth(), image.getHeight());
        placeImage();
        super.repaint();
    }

    private void placeImage() {
        // Clearing first leaves only the current legend label in the layer.
        super.clear();
        super.add(Float.NaN, Float.NaN, xOffSet, yOffSet, legendLabel);
    }
}
