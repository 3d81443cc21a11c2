/*
 * Paints a north arrow, a bold N above a triangle with a black left half and an outlined white
 * right half, into one corner of the map. Everything is drawn in fixed coordinates within a 36 x
 * 50 box, and the graphics are translated to the corner chosen by setPosition.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import nl.ixvodex.util.swing.SwingUtils;

public class NorthArrowLayer extends Layer implements LayerPainter {
    private String text = "N";
    private int[] xLeft = new int[]{10, 18, 18};
    private int[] yLeft = new int[]{45, 40, 20};
    private int[] xRight = new int[]{18, 26, 18};
    private int[] yRight = new int[]{40, 45, 20};

    /** Corner of the map: 0 top left (default), 1 bottom left, 2 top right, 3 bottom right. */
    private int position = 0;

    public void setPosition(int position) {
        this.position = position;
    }

    /** The arrow is drawn in a 36 x 50 box in the top left corner, moved to the chosen corner. */
    private Point getCornerOffset() {
        // Uses the layer's own size when it has no parent yet.
        java.awt.Component map = getParent() != null ? getParent() : this;
        // For example, on a 400 pixel wide map position 2 gives dx 364, while on a map narrower
        // than 36 pixels dx stays 0. Values other than 0 to 3 match neither test and fall back to
        // the top left.
        int dx = position == 2 || position == 3 ? Math.max(0, map.getWidth() - 36) : 0;
        int dy = position == 1 || position == 3 ? Math.max(0, map.getHeight() - 50) : 0;
        return new Point(dx, dy);
    }

    public void projectionChanged(ProjectionEvent event) {
    }

    public void paintImmediately(int x, int y, int w, int h) {
    }

    public void paint(Graphics2D g, boolean paintFills, boolean drawLines) {
        if (!drawLines) return;
        Point corner = getCornerOffset();
        g.translate(corner.x, corner.y);

        SwingUtils.setDefaultTextRenderingHints(g);
        Font font = SwingUtils.DEFAULT_FONT.deriveFont(Font.BOLD, 14);
        g.setFont(font);
        FontMetrics metrics = g.getFontMetrics();

        // Centres the text on x 18, the tip of the arrow; an N that is 10 pixels wide starts at x
        // 13.
        int offset = metrics.stringWidth(text) / 2;
        g.drawString(text, 18 - offset, 15);

        g.setColor(Color.BLACK);
        g.fillPolygon(xLeft, yLeft, 3);

        g.setColor(Color.WHITE);
        g.fillPolygon(xRight, yRight, 3);

        g.setColor(Color.BLACK);
        g.drawPolygon(xRight, yRight, 3);
        // Undoes the translation so that later painters keep the original origin.
        g.translate(-corner.x, -corner.y);
    }

    public void paint(Graphics g) {
    }
}
