// Stands in for OpenMap's com.bbn.openmap.MapBean (OpenMap is not served by a registry): a Swing
// component holding a projection and the layers as child components (first layer on top); a change
// of projection goes to the layers and the projection listeners.
package com.bbn.openmap;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;

public class MapBean extends JComponent {

    public static final float DEFAULT_SCALE = 10000000f;

    protected Proj projection = new Mercator(new LatLonPoint(), DEFAULT_SCALE, 0, 0);
    private final List<ProjectionListener> projectionListeners = new ArrayList<ProjectionListener>();

    public MapBean() {
        setLayout(null);
    }

    public Projection getProjection() {
        return projection;
    }

    public void setProjection(Projection projection) {
        this.projection = (Proj) projection;
        fireProjectionChanged();
    }

    public void setScale(float scale) {
        projection.setScale(scale);
        fireProjectionChanged();
    }

    public float getScale() {
        return projection.getScale();
    }

    public LatLonPoint getCenter() {
        return projection.getCenter();
    }

    public void setCenter(LatLonPoint center) {
        projection.setCenter(center);
        fireProjectionChanged();
    }

    public void setCenter(float lat, float lon) {
        projection.setCenter(lat, lon);
        fireProjectionChanged();
    }

    public void addProjectionListener(ProjectionListener l) {
        if (!projectionListeners.contains(l)) projectionListeners.add(l);
        l.projectionChanged(new ProjectionEvent(this, projection));
    }

    public void removeProjectionListener(ProjectionListener l) {
        projectionListeners.remove(l);
    }

    /** Tells the layers and the projection listeners the projection, then repaints. */
    protected void fireProjectionChanged() {
        ProjectionEvent event = new ProjectionEvent(this, projection);
        Component[] components = getComponents();
        for (Component component : components) {
            if (component instanceof Layer) ((Layer) component).projectionChanged(event);
        }
        for (ProjectionListener l : new ArrayList<ProjectionListener>(projectionListeners)) {
            l.projectionChanged(event);
        }
        repaint();
    }

    /** Adds, removes or replaces the layers as the event says; new layers get the projection. */
    public void setLayers(LayerEvent e) {
        Layer[] layers = e.getLayers();
        if (e.getType() == LayerEvent.REMOVE) {
            for (Layer layer : layers) remove(layer);
        } else {
            if (e.getType() == LayerEvent.REPLACE) removeAll();
            ProjectionEvent event = new ProjectionEvent(this, projection);
            for (Layer layer : layers) {
                add(layer);
                layer.projectionChanged(event);
            }
        }
        revalidate();
        repaint();
    }

    /** Fills the whole map with the projection's background color. */
    protected void drawBackgroundColor(java.awt.Graphics g) {
        g.setColor(projection.getBackgroundColor());
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
