/*
 * Keeps the added lines in a list and hands them to the shape painter only when the map bean calls
 * paint(Graphics2D, boolean, boolean) through LayerPainter. Both Swing paint paths are empty, and
 * a projection change only asks for a repaint.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;

import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;

/**
 * Draws the added lines in one colour, treating their coordinates as WGS 1984, as PolygonLayer
 * does for polygons. Nothing is drawn until a ShapePainter is set, and it is drawn only in the
 * line pass.
 */
public class LineLayer extends Layer implements LayerPainter, ShapeLayer {
    private Color color = Color.BLUE;
    /**
     * Lines in the order added; a line added twice is drawn twice.
     */
    private ArrayList<GeoMultiPoint> list = new ArrayList<GeoMultiPoint>();
    private ShapePainter shapePainter = null;

    public void clear() {
        list.clear();
    }

    public void addLine(GeoMultiPoint geoMultiPoint) {
        list.add(geoMultiPoint);
    }

    public synchronized void projectionChanged(ProjectionEvent ev) {
        super.repaint();
    }

    /**
     * Does nothing, so Swing never paints this layer directly.
     */
    public void paintImmediately(int x, int y, int w, int h) {
    }

    public void paint(Graphics2D g, boolean paintFills, boolean drawLines) {
        if (!drawLines) return;
        if (shapePainter == null) return;
        if (list.isEmpty()) return;
        // One line goes to paintShape as it is; two or more are bundled into one GeoMultiPoints
        // under WGS 1984 and drawn with a single paintShapes call.
        if (list.size() == 1) {
            shapePainter.paintShape(g, this, list.get(0), ShapeType.LINE, color, null, null, 4, 0);
        } else {
            GeoMultiPoint[] array = list.toArray(new GeoMultiPoint[list.size()]);
            shapePainter.paintShapes(g, this, new GeoMultiPoints(GeoDatum.WGS_1984, array), ShapeType.LINE, color, null, null, 4, 0);
        }
    }

    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Empty; drawing happens only in the LayerPainter paint.
     */
    public void paint(Graphics g) {
    }

    public void setShapePainter(ShapePainter shapePainter) {
        this.shapePainter = shapePainter;
    }
}
