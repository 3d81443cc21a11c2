/*
 * Draws, on this layer's own map, a red rectangle showing the area visible in another MapBean,
 * such as a main map shown on an overview map. projectionChanged stores this layer's projection,
 * and paint projects the other map's corners through it and records the projection ID it drew. A
 * Swing timer checks every 100 ms whether the other map's ID has changed and, if it has, marks the
 * parent BufferedMapBeanx dirty and repaints it; the timer runs from construction until dispose.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.Projection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import nl.ixvodex.util.Disposable;

public class MapExtentLayer extends Layer implements LayerPainter, Disposable {
    private final MapBean mapBean;
    private final Timer timer;
    private final Stroke stroke = new BasicStroke(5);

    private Projection projection = null;
    private String projectionId = null;

    private final ActionListener timerActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Nothing has been drawn yet, so there is no stale rectangle to redraw.
            if (projectionId == null) return;
            if (mapBean.getProjection().getProjectionID().equals(projectionId)) return;
            // The layer must sit inside a BufferedMapBeanx for this cast to succeed.
            BufferedMapBeanx parent = (BufferedMapBeanx)getParent();
            parent.markDirty();
            parent.repaint();
        }
    };

    public MapExtentLayer(MapBean mapBean) {
        this.mapBean = mapBean;
        timer = new Timer(100, timerActionListener);
        timer.start();
    }

    public void projectionChanged(ProjectionEvent projectionEvent) {
        projection = projectionEvent.getProjection();
    }

    public void dispose() {
        timer.stop();
    }

    public void paintImmediately(int x, int y, int w, int h) {
    }

    public void paint(Graphics2D g, boolean paintFills, boolean drawLines) {
        // The rectangle is drawn only in the line pass.
        if (!drawLines) return;
        Projection mapProjection = mapBean.getProjection();
        Point ul = projection.forward(mapProjection.getUpperLeft());
        Point lr = projection.forward(mapProjection.getLowerRight());
        g.setStroke(stroke);
        g.setColor(Color.RED);
        g.drawRect(ul.x, ul.y, lr.x - ul.x, lr.y - ul.y);
        projectionId = mapBean.getProjection().getProjectionID();
    }

    public void paint(Graphics g) {
    }
}
