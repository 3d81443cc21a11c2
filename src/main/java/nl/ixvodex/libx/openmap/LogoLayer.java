/*
 * Keeps the latest projection from projectionChanged and works out the logo's corner position from
 * the view's width and height. setPosition and setLogo store their value and ask for a repaint.
 * Paint does nothing until both a logo and a projection are known.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import nl.ixvodex.util.Corner;

/**
 * A logo image in a corner of the map, drawn at its own size in the line pass.
 */
public class LogoLayer extends Layer implements LayerPainter {
    private static final int MARGIN = 5;

    private Projection projection = null;
    private Corner position = Corner.BOTTOM_RIGHT;
    private BufferedImage logo = null;

    public void setPosition(Corner position) {
        // Null is refused because paint calls isLeft and isTop on the position.
        if (position == null) throw new IllegalArgumentException("position == null");
        this.position = position;
        repaint();
    }

    public void setLogo(BufferedImage logo) {
        this.logo = logo;
        repaint();
    }

    public void projectionChanged(ProjectionEvent event) {
        projection = event.getProjection();
    }

    public void paintImmediately(int x, int y, int w, int h) {
    }

    public void paint(Graphics g) {
    }

    public void paint(Graphics2D g, boolean paintFills, boolean drawLines) {
        if (!drawLines || logo == null || projection == null) return;
        // With an 800 pixel wide view and a 100 pixel wide logo on the right, x is 800 - 100 - 5 =
        // 695.
        int x = position.isLeft() ? MARGIN : projection.getWidth() - logo.getWidth() - MARGIN;
        int y = position.isTop() ? MARGIN : projection.getHeight() - logo.getHeight() - MARGIN;
        g.drawImage(logo, x, y, null);
    }
}
