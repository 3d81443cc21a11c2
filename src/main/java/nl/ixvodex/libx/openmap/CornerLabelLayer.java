/*
 * Keeps a label text and a corner, requests a repaint when either setter changes something, and
 * draws only after projectionChanged has supplied a projection, whose width and height place the
 * box in the chosen corner.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import nl.ixvodex.util.Corner;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.SwingUtils;

/**
 * A text (e.g. the time shown or a comment) in a corner of the map, on a half transparent white
 * box. Lines are separated by '\n'. Drawn in the line pass only.
 */
public class CornerLabelLayer extends Layer implements LayerPainter {
    private static final int MARGIN = 5;
    private static final Color BACKGROUND = new Color(255, 255, 255, 180);

    private Projection projection = null;
    private Corner position = Corner.TOP_LEFT;
    private String label = null;

    public void setPosition(Corner position) {
        if (position == null) throw new IllegalArgumentException("position == null");
        this.position = position;
        repaint();
    }

    public Corner getPosition() {
        return position;
    }

    public void setLabel(String label) {
        // A label that TextUtils.equals finds equal to the current one requests no repaint.
        if (TextUtils.equals(this.label, label)) return;
        this.label = label;
        repaint();
    }

    public String getLabel() {
        return label;
    }

    public void projectionChanged(ProjectionEvent event) {
        // Only stores the projection, so the box is placed against the new size on the next paint;
        // no repaint is requested here.
        projection = event.getProjection();
    }

    public void paintImmediately(int x, int y, int w, int h) {
    }

    public void paint(Graphics g) {
    }

    public void paint(Graphics2D g, boolean paintFills, boolean drawLines) {
        if (!drawLines || label == null || label.isEmpty() || projection == null) return;
        SwingUtils.setDefaultTextRenderingHints(g);
        g.setFont(SwingUtils.DEFAULT_FONT);
        FontMetrics metrics = g.getFontMetrics();
        String[] lines = label.split("\n");
        int width = 0;
        for (String line : lines) width = Math.max(width, metrics.stringWidth(line));
        int lineHeight = metrics.getHeight();
        int height = lines.length * lineHeight;
        // On the right or bottom the box ends MARGIN before the edge; for example, an 800 wide
        // view with 100 pixels of text gives x = 800 - 100 - 10 = 690, and the box of 105 spans
        // 690 to 795.
        int x = position.isLeft() ? MARGIN : projection.getWidth() - width - 2 * MARGIN;
        int y = position.isTop() ? MARGIN : projection.getHeight() - height - 2 * MARGIN;
        g.setColor(BACKGROUND);
        // The box is MARGIN wider and taller than the text, and the text is inset by MARGIN / 2,
        // which is 2 with integer division.
        g.fillRect(x, y, width + MARGIN, height + MARGIN);
        g.setColor(Color.BLACK);
        // Adding the ascent turns the top of line i into its baseline, since drawString positions
        // text by baseline.
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], x + MARGIN / 2, y + MARGIN / 2 + i * lineHeight + metrics.getAscent());
    }
}
