package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import nl.ixvodex.util.swing.SwingUtils;

/**
 * North arrow in fixed pixel coordinates at the top left, centred on x = 18. It has a black left
 * half and a white right half with a black outline, and is drawn only in the line pass.
 */
public class NorthArrowLayer extends Layer implements LayerPainter {
    private String text = "N";
    private int[] xLeft = new int[]{10, 18, 18};
    private int[] yLeft = new int[]{45, 40, 20};
    private int[] xRight = new int[]{18, 26, 18};
    private int[] yRight = new int[]{40, 45, 20};

    public void projectionChanged(ProjectionEvent event) {
    }

    public void paintImmediately(int x, int y, int w, int h) {
    }

    public void paint(Graphics2D g, boolean paintFills, boolean drawLines) {
        if (!drawLines) return;

        SwingUtils.setDefaultTextRenderingHints(g);
        Font font = SwingUtils.DEFAULT_FONT.deriveFont(Font.BOLD, 14);
        g.setFont(font);
        FontMetrics metrics = g.getFontMetrics();

        // Centres the label on x = 18, the arrow's axis.
        int offset = metrics.stringWidth(text) / 2;
        g.drawString(text, 18 - offset, 15);

        g.setColor(Color.BLACK);
        g.fillPolygon(xLeft, yLeft, 3);

        g.setColor(Color.WHITE);
        g.fillPolygon(xRight, yRight, 3);

        g.setColor(Color.BLACK);
        g.drawPolygon(xRight, yRight, 3);
    }

    public void paint(Graphics g) {
    }
}
