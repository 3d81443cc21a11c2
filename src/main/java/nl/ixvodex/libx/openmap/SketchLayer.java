/*
 * Lets the user sketch a point, a line or a polygon on an OpenMap map bean with the mouse, and
 * keeps the vertices as WGS 1984 latitude/longitude points. Mouse listeners registered on the map
 * bean turn presses, double clicks and moves into vertex edits. Each edit marks the cached sketch
 * image dirty, pushes the current points to the layer named coverage1 for highlighting, and
 * repaints. Painting draws the cached image and any separate points in XOR mode, and re-renders
 * the image only when its validate call reports it invalid. The sketch can be written to, or
 * replaced from, a set of shape files, and the listeners stay on the map bean until dispose
 * removes them.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import nl.ixvodex.lib.esri.EsriShapeFileReader;
import nl.ixvodex.util.io.ShapeFileWriter;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.swing.VolatileOrBufferedImage;

import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileWriter;

/**
 * Acts as an OpenMap layer, as a painter called with fill and line flags, and as an XOR layer; the
 * drawing state lives in the fields below and changes only through the public methods and the
 * mouse listeners.
 */
public class SketchLayer extends Layer implements LayerPainter, XorLayer, Disposable {

    /**
     * Sketch kinds stored in sketchType; startEditing takes one of them, and writeShapeFile maps
     * each to a shape type, with any unknown value falling back to a polyline.
     */
    public static final int SKETCH_TYPE_POINT = 0;
    public static final int SKETCH_TYPE_MULTI_LINE = 1;
    public static final int SKETCH_TYPE_POLYGON = 2;

    /**
     * Kind of the current sketch; mousePressed picks it from the modifier keys, and loadShapeFile
     * infers it from the loaded vertices.
     */
    private int sketchType = SKETCH_TYPE_MULTI_LINE;
    /**
     * Committed vertices in click order; a closed polygon repeats its first vertex at the end, and
     * the dummy vertex is kept out of this list except briefly inside getGeoMultiPoint.
     */
    private ArrayList<Wgs1984Point> geoMultiPoint = new ArrayList<Wgs1984Point>(0);
    private Wgs1984Point geoPoint = null; // point considered separate from the sketch
    private Wgs1984Point dummyVertex = null; // new vertex during moving, not part of geoMultiPoint yet

    /**
     * Map the layer draws on and listens to; its projection converts between screen pixels and
     * latitude/longitude in both directions.
     */
    BufferedMapBeanx mapBean = null;
    /**
     * True from startEditing until endEditing or deleteSketch; while it is true, single presses
     * add vertices and mouse moves drag the dummy vertex.
     */
    private boolean editingMode = false;
    /** Buffered back image. Volatile so that is can be used as a cache. */
    private VolatileOrBufferedImage sketchImage = new VolatileOrBufferedImage();

    /**
     * The listener fields are initialised before this body runs, so the instances added here are
     * the same ones that dispose later removes.
     */
    public SketchLayer(BufferedMapBeanx mapBean) {
        if (mapBean == null) throw new IllegalArgumentException("Argument mapBean missing.");
        this.mapBean = mapBean;
        this.mapBean.addMouseListener(sketchLayerMouseListener);
        this.mapBean.addMouseMotionListener(sketchLayerMouseMotionListener);
    }

    /**
     * Discards any previous sketch, then adds the first vertex at the pressed pixel; because
     * addVertex also makes that vertex the dummy, the rubber-band line starts at zero length until
     * the mouse moves.
     */
    public void startEditing(int sketchType, int mouseX, int mouseY) {
        deleteSketch();
        editingMode = true;
        this.sketchType = sketchType;
        addVertex(mouseX, mouseY);
    }

    /**
     * Dropping the dummy vertex removes the rubber-band segment both from the drawing and from the
     * points passed to the coverage layer; the committed vertices remain.
     */
    private void endEditing() {
        editingMode = false;
        dummyVertex = null;
        sketchImage.markDirty();
        updateSketchInUI();
    }

    /**
     * Produces a one-vertex sketch with no dummy vertex and leaves editing mode at once.
     */
    public void createPointSketch(int mouseX, int mouseY) {
        startEditing(SKETCH_TYPE_POINT, mouseX, mouseY);
        endEditing();
    }

    /**
     * Inverse-projects the pixel to latitude/longitude and appends it; because the dummy is set to
     * the same point, getGeoMultiPoint returns the new vertex twice until the mouse moves.
     */
    private void addVertex(int mouseX, int mouseY) {
        LatLonPoint latLonPoint = mapBean.getProjection().inverse(mouseX, mouseY);
        Wgs1984Point point = new Wgs1984Point(latLonPoint.getLatitude(), latLonPoint.getLongitude());
        geoMultiPoint.add(point);
        dummyVertex = point;
        sketchImage.markDirty();
        updateSketchInUI();
    }

    /**
     * Appends the first vertex again, as the same object, so the ring ends where it started: for
     * example A, B, C becomes A, B, C, A. It does not refresh the UI, so callers follow it with
     * endEditing.
     */
    private void closePolygon() {
        if (geoMultiPoint.isEmpty()) return;
        geoMultiPoint.add(geoMultiPoint.get(0));
        sketchImage.markDirty();
    }

    /**
     * Once the dummy vertex has been cleared, mouse moves after endEditing or deleteSketch change
     * nothing; while editing, the dummy is replaced, never appended.
     */
    private void moveDummyVertex(int mouseX, int mouseY) {
        if (dummyVertex == null) return;
        LatLonPoint latLonPoint = mapBean.getProjection().inverse(mouseX, mouseY);
        dummyVertex = new Wgs1984Point(latLonPoint.getLatitude(), latLonPoint.getLongitude());
        sketchImage.markDirty();
        updateSketchInUI();
    }

    /**
     * Resets only the sketch and the editing state; the separate points in geoPoint and geoPoints
     * are left as they are.
     */
    public void deleteSketch() {
        editingMode = false;
        geoMultiPoint.clear();
        dummyVertex = null;
        sketchImage.markDirty();
        updateSketchInUI();
    }

    /**
     * Runs after every change: if the coverage layer is present it gets the sketch points,
     * including the dummy, and the separate point; then the map bean is marked dirty and
     * repainted.
     */
    private void updateSketchInUI() {
        if (getCoverageLayer() != null)
            getCoverageLayer().setHighlightedGridCells(getGeoMultiPoint(), getGeoPoint());
        mapBean.markDirty();
        mapBean.repaint();
    }

    /**
     * Returns null when the map bean has no layer named coverage1; if that layer is not a
     * CoverageLayer, the cast throws ClassCastException.
     */
    private CoverageLayer getCoverageLayer(){
        return (CoverageLayer)mapBean.getLayer("coverage1");
    }

    /**
     * Returns the empty WGS 1984 multi point when there is no coverage layer, no coverage geometry
     * or no vertex, so callers never get null; otherwise the result carries the datum of the
     * coverage geometry.
     */
    public GeoMultiPoint getGeoMultiPoint() {
        CoverageLayer coverageLayer = getCoverageLayer();
        if (coverageLayer == null) return EmptyGeoMultiPoint.WGS_1984;
        Geometry geometry = coverageLayer.getGeometry();
        if (geometry == null) return EmptyGeoMultiPoint.WGS_1984;
        if (geoMultiPoint.isEmpty()) return EmptyGeoMultiPoint.WGS_1984;

        // Add dummy vertex temporarily, so that it is included in the returned points.
        if (dummyVertex != null) geoMultiPoint.add(dummyVertex);

        Wgs1984Point[] points = geoMultiPoint.toArray(new Wgs1984Point[geoMultiPoint.size()]);
        
        // Removing the appended dummy right after the copy keeps geoMultiPoint free of it; for
        // example, 3 vertices plus a dummy give a 4-point array while the list goes back to 3.
        if (dummyVertex != null) geoMultiPoint.remove(geoMultiPoint.size() - 1);
        
        return new LargeGeoMultiPoint(geometry.getGeoDatum(), points);
    }

    /** Returns the length of a the profile through the multi pointer. */
    public double getProfileLength() {
        // An empty sketch gives NaN, and a single vertex with no dummy gives 0. With vertices A,
        // B, C the loop runs for i = 0 and 1 and sums AB + BC; a dummy D then adds CD.
        if (geoMultiPoint.isEmpty()) return Double.NaN;
        double res = 0;
        for (int i = 0, n = geoMultiPoint.size() - 1; i < n; i++)
            res += geoMultiPoint.get(i + 1).distanceTo(geoMultiPoint.get(i));

        // Add dummy vertex, so that is is taken into account for length calculation.
        if (dummyVertex != null) res += dummyVertex.distanceTo(geoMultiPoint.get(geoMultiPoint.size() - 1));

        return res;
    }

    public int getSketchType() {return sketchType;}

    public boolean isEditingMode() {return editingMode;}

    public boolean isGeoMultiPointEmpty(){return geoMultiPoint.isEmpty();}

    /**
     * Detaches the listeners added in the constructor and drops the sketch vertices; the separate
     * points and the cached image are not touched.
     */
    public void dispose() {
        mapBean.removeMouseListener(sketchLayerMouseListener);
        mapBean.removeMouseMotionListener(sketchLayerMouseMotionListener);
        geoMultiPoint.clear();
        dummyVertex = null;
    }

    // overrides Layer
    public synchronized void projectionChanged(ProjectionEvent ev) {sketchImage.markDirty();}

    /**
     * Draws nothing when line drawing is off, or when there is neither a sketch nor a separate
     * point. XOR mode is set on a copy of the graphics, so the caller's graphics keeps its own
     * paint mode.
     */
    public void paint(Graphics2D g, boolean paintFills, boolean drawLines) {
        if (!drawLines) return;
        if (geoMultiPoint.isEmpty() && geoPoint == null) return;
        Graphics2D xorGraphics = (Graphics2D)g.create();
        xorGraphics.setXORMode(Color.LIGHT_GRAY);
        drawGeoMuliPoint(xorGraphics);
        drawPoint(xorGraphics);
        xorGraphics.dispose();
    }

    /**
     * Draws each separate point as an 8-pixel disc centred on its projected position, offset 4
     * pixels up and left; when geoPoints is empty, geoPoint alone is drawn.
     */
    private void drawPoint(Graphics g) {
        if (geoPoint == null) return;
        g.setColor(Color.BLACK);
        // Every separate point is drawn; geoPoint is the last of them.
        for (Wgs1984Point p : geoPoints.isEmpty() ? java.util.Collections.singletonList(geoPoint) : geoPoints) {
            Point point = mapBean.getProjection().forward((float) p.getLatitude(), (float) p.getLongitude());
            g.fillOval(point.x - 4, point.y - 4, 8, 8);
        }
    }

    /**
     * Validation and drawing repeat for as long as sketchImage reports lost contents, so an image
     * that lost its contents is rendered again before the loop ends.
     */
    private void drawGeoMuliPoint(Graphics2D g) {
        if (geoMultiPoint.isEmpty()) return;
        do {
            validateSketchImage(g.getDeviceConfiguration());
            g.drawImage(sketchImage.getImage(), 0, 0, this);
        } while (sketchImage.contentsLost());
    }

    /**
     * The image takes the pixel size of the projection. When validate returns false, the image is
     * cleared to transparent and every vertex is projected again: the first vertex gets a disc,
     * then each segment from vertex n to n+1 gets a 2-pixel line and a disc at its end, so 3
     * vertices give 2 lines and 3 discs.
     */
    private void validateSketchImage(GraphicsConfiguration graphicsConfiguration) {
        int width = mapBean.getProjection().getWidth();
        int height = mapBean.getProjection().getHeight();
        boolean valid = sketchImage.validate(width, height, graphicsConfiguration);
        if (valid) return; // Image is filled
        Graphics2D g = sketchImage.getGraphics();
        g.setBackground(ColorUtils.TRANSPARENT_COLOR);
        g.clearRect(0, 0, sketchImage.getWidth(), sketchImage.getHeight());
        g.setStroke(new BasicStroke(2.0f));
        g.setColor(Color.DARK_GRAY);
        Wgs1984Point firstPoint = geoMultiPoint.get(0);
        // getY is passed as the latitude and getX as the longitude, the same order setMultiLine
        // uses when it builds points.
        Point point = mapBean.getProjection().forward((float)firstPoint.getY(), (float)firstPoint.getX());
        g.fillOval(point.x - 4, point.y - 4, 8, 8);
        for (int n = 0; n < geoMultiPoint.size() - 1; n++) {
            Wgs1984Point p = geoMultiPoint.get(n);
            Point point1 = mapBean.getProjection().forward((float)p.getY(), (float)p.getX());
            Wgs1984Point nextPoint = geoMultiPoint.get(n + 1);
            Point point2 = mapBean.getProjection().forward((float)nextPoint.getY(), (float)nextPoint.getX());
            g.drawLine(point1.x, point1.y, point2.x, point2.y);
            g.fillOval(point2.x - 4, point2.y - 4, 8, 8);
        }
        // The rubber-band segment runs from the last committed vertex to the dummy vertex, so it
        // is drawn only while a dummy exists.
        if (dummyVertex != null) {
            Wgs1984Point lastPoint = geoMultiPoint.get(geoMultiPoint.size() - 1);
            Point point1 = mapBean.getProjection().forward((float)lastPoint.getY(), (float)lastPoint.getX());
            Point point2 = mapBean.getProjection().forward((float)dummyVertex.getLatitude(), (float)dummyVertex.getLongitude());
            g.drawLine(point1.x, point1.y, point2.x, point2.y);
            g.fillOval(point2.x - 4, point2.y - 4, 8, 8);
        }
    }

    /**
     * Returns false when no layer named coverage1 is present.
     */
    private boolean hasGrid() {
        CoverageLayer coverageLayer = getCoverageLayer();
        Geometry geometry = coverageLayer == null ? null : coverageLayer.getGeometry();
        return geometry != null && // geometry not null and
               geometry.getType().isGrid();
    }
    /**
     * True only when the coverage geometry's type is a rectangular grid; mousePressed requires
     * this before a Shift press starts a polygon.
     */
    private boolean hasRectangularGrid() {
        CoverageLayer coverageLayer = getCoverageLayer();
        Geometry geometry = coverageLayer.getGeometry();
        return geometry != null && // geometry not null and
               geometry.getType().isRectangularGrid();
    }
    /**
     * Like hasGrid, this and the next two checks are false when there is no coverage layer or no
     * geometry.
     */
    private boolean hasPolygons() {
        CoverageLayer coverageLayer = getCoverageLayer();
        Geometry geometry = coverageLayer == null ? null : coverageLayer.getGeometry();
        return geometry != null && // geometry not null and
               geometry.getType().hasPolygons();
    }
    private boolean hasPoints() {
        CoverageLayer coverageLayer = getCoverageLayer();
        Geometry geometry = coverageLayer == null ? null : coverageLayer.getGeometry();
        return geometry != null && // geometry not null and
               geometry.getType().hasPoints();
    }
    private boolean hasChainage() {
        CoverageLayer coverageLayer = (CoverageLayer) mapBean.getLayer("coverage1");
        Geometry geometry = coverageLayer == null ? null : coverageLayer.getGeometry();
        return geometry != null && // geometry not null and
               geometry.getType().hasChainage();
    }
    /**
     * A second coverage layer, named coverage2, stops the listeners below from acting on the
     * sketch.
     */
    private boolean hasMultipleCoverageLayers(){
        return mapBean.getLayer("coverage2") != null;    
    }
    private boolean hasRotatedPoleGeoDatum(){
        return false;
    }

    /**
     * On a double click, the first press has already added a vertex through mousePressed; the
     * second press has a click count of 2, which mousePressed ignores, so no extra vertex is added
     * before the sketch ends.
     */
    private final MouseListener sketchLayerMouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            if (!(SwingUtilities.isLeftMouseButton(e))) return;
            if (e.getClickCount() != 2) return;
            if (!isEditingMode()) return;
            if (!hasGrid()) return;
            if (hasRotatedPoleGeoDatum()) return;
            if(hasMultipleCoverageLayers()) return;
            // Left doubleClick, editing mode and no geoDatum in non cartesian projection and no multiple coverages.
            if (getSketchType() == SKETCH_TYPE_POLYGON)
                closePolygon();
            endEditing();
        }

        // A press is ignored unless the coverage geometry is a grid or has points, polygons or
        // chainage, yet adding vertices or starting a line still needs a grid. Outside editing,
        // Control is tested before Shift, so Control plus Shift starts a line, not a polygon.
        public void mousePressed(MouseEvent e) {
            if (!(SwingUtilities.isLeftMouseButton(e))) return;
            if (!hasGrid() && !hasPoints() && !hasPolygons() && !hasChainage()) return;
            if (hasRotatedPoleGeoDatum()) return;
            if(hasMultipleCoverageLayers()) return;
            // Left pressed and no geoDatum in non cartesian projection and no multiple coverages.
            int mouseX = e.getX();
            int mouseY = e.getY();
            if (e.getClickCount() == 1) {
                if (isEditingMode()) {
                    if (!hasGrid()) return;
                    addVertex(mouseX, mouseY);
                } else {
                    if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) {
                        // Control key held down
                        if (hasGrid()) {
                            startEditing(SKETCH_TYPE_MULTI_LINE, mouseX, mouseY);
                        }
                    } else if ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
                        // Shift key held down
                        if (hasRectangularGrid()) {
                            startEditing(SKETCH_TYPE_POLYGON, mouseX, mouseY);
                        }
                    } else {
                        // No modifier key held down
                        if (mapBean.getMode() != 0) return;
                        setGeoPoint(mouseX, mouseY);
                    }
                }
            }
        }
    };
    /**
     * Both moving and left-dragging move the rubber-band vertex while editing, so it follows the
     * pointer whether or not the button is held; dragging also requires map bean mode 0.
     */
    private final MouseMotionListener sketchLayerMouseMotionListener = new MouseMotionAdapter() {
        public void mouseMoved(MouseEvent e) {
            if (!hasGrid()) return;
            if (hasRotatedPoleGeoDatum()) return;
            if(hasMultipleCoverageLayers()) return;
            int mouseX = e.getX();
            int mouseY = e.getY();
            if (isEditingMode()) moveDummyVertex(mouseX, mouseY);
        }

        public void mouseDragged(MouseEvent e) {
            if (!(SwingUtilities.isLeftMouseButton(e))) return;
            if (!hasGrid()) return;
            if (hasRotatedPoleGeoDatum()) return;
            if(hasMultipleCoverageLayers()) return;
            if (mapBean.getMode() != 0) return;
            int mouseX = e.getX();
            int mouseY = e.getY();
            if (isEditingMode()) moveDummyVertex(mouseX, mouseY);
        }

    };

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    /**
     * Inverse-projects the pixel and replaces every earlier separate point with it, unlike
     * addGeoPoint, which appends.
     */
    public void setGeoPoint(int mouseX, int mouseY) {
        LatLonPoint latLonPoint = mapBean.getProjection().inverse(mouseX, mouseY);
        geoPoint = new Wgs1984Point(latLonPoint.getLatitude(), latLonPoint.getLongitude());
        geoPoints.clear();
        geoPoints.add(geoPoint);
        updateSketchInUI();
    }

    public void deleteGeoPoint() {
        geoPoint = null;
        geoPoints.clear();
        updateSketchInUI();
    }

    /**
     * Every setter keeps this list in step with geoPoint, either clearing both or appending so
     * that geoPoint stays the last entry.
     */
    private final ArrayList<Wgs1984Point> geoPoints = new ArrayList<Wgs1984Point>(0); // separate points, the last one is geoPoint

    /**
     * The separate points, null when there are none.
     */
    public GeoPoint[] getGeoPoints() {
        // Returns null rather than an empty array; otherwise it returns a fresh array, so changing
        // the array does not change the layer's list.
        if (geoPoints.isEmpty()) return null;
        return geoPoints.toArray(new GeoPoint[geoPoints.size()]);
    }

    public boolean isGeoPointsEmpty() {
        return geoPoints.isEmpty();
    }

    /**
     * Replaces all separate points by the given one.
     */
    public void setGeoPoint(GeoPoint point) {
        // A point of another class is rebuilt from its latitude and longitude values; a null point
        // throws NullPointerException.
        geoPoint = point instanceof Wgs1984Point ? (Wgs1984Point) point : new Wgs1984Point(point.getLatitude(), point.getLongitude());
        geoPoints.clear();
        geoPoints.add(geoPoint);
        updateSketchInUI();
    }

    /**
     * Keeps the earlier separate points and appends one.
     */
    public void addGeoPoint(int mouseX, int mouseY) {
        LatLonPoint latLonPoint = mapBean.getProjection().inverse(mouseX, mouseY);
        geoPoint = new Wgs1984Point(latLonPoint.getLatitude(), latLonPoint.getLongitude());
        geoPoints.add(geoPoint);
        updateSketchInUI();
    }

    public void deleteGeoPoints() {
        deleteGeoPoint();
    }

    /**
     * Ends the sketch being edited (a polygon is closed first), as a double click does.
     */
    public void finalizeEditing() {
        // Unlike the double-click handler, this skips the grid and coverage-layer checks; outside
        // editing it does nothing.
        if (!editingMode) return;
        if (sketchType == SKETCH_TYPE_POLYGON) closePolygon();
        endEditing();
    }

    /**
     * Replaces the sketch by the given line.
     */
    public void setMultiLine(GeoMultiPoint line) {
        // deleteSketch leaves editing mode, so the copied vertices get no dummy. The line is
        // converted to WGS 1984 first, and each point takes getY as its latitude and getX as its
        // longitude.
        deleteSketch();
        sketchType = SKETCH_TYPE_MULTI_LINE;
        GeoMultiPoint wgs = line.convert(GeoDatum.WGS_1984);
        for (int i = 0; i < wgs.size(); i++) {
            geoMultiPoint.add(new Wgs1984Point(wgs.getY(i), wgs.getX(i)));
        }
        sketchImage.markDirty();
        updateSketchInUI();
    }

    /**
     * getProfileLength gives kilometres; this gives meters.
     */
    public double getProfileLengthMeters() {
        // A NaN from an empty sketch stays NaN; for example, 1.25 becomes 1250.0.
        return getProfileLength() * 1000.0;
    }

    public void writeShapeFile(File file, GeoDatum geoDatum) throws IOException {

        // An empty sketch writes nothing and leaves any existing files in place.
        if (geoMultiPoint.isEmpty()) return;

        // The given file and its dbf and shx siblings are deleted first; a failed delete throws
        // IOException before anything is written.
        if (file.exists()) if (!file.delete()) throw new IOException("Can not delete " + file);

        File dbfFile = FileUtils.getFileWithOtherExtension(file, "dbf");
        if (dbfFile.exists()) if (!dbfFile.delete()) throw new IOException("Can not delete " + dbfFile);

        File shxFile = FileUtils.getFileWithOtherExtension(file, "shx");
        if (shxFile.exists()) if (!shxFile.delete()) throw new IOException("Can not delete " + shxFile);

        // The constructor converts the WGS 1984 vertices to the given geoDatum.
        GeoPoint[] geoPoints = geoMultiPoint.toArray(new GeoPoint[geoMultiPoint.size()]);
        GeoMultiPoint tempGeoMultiPoint = new LargeGeoMultiPoint(geoDatum, geoPoints);
        GeoMultiPoints geoMultiPoints = new GeoMultiPoints(geoDatum, new GeoMultiPoint[] {tempGeoMultiPoint});

        // Write of shp-file
        ShapeFileType esriShapeType = ShapeFileType.POLYLINE;
        // Any other sketchType keeps the polyline default set just above.
        switch (sketchType) {
            case SKETCH_TYPE_POINT: esriShapeType = ShapeFileType.POINT;    break;
            case SKETCH_TYPE_MULTI_LINE: esriShapeType = ShapeFileType.POLYLINE; break;
            case SKETCH_TYPE_POLYGON: esriShapeType = ShapeFileType.POLYGON;  break;
        }
        // The same writer class produces both files from the single shape: the main file here, and
        // the shx file when the third argument is true.
        ShapeFileWriter shpWriter = new ShapeFileWriter(file, esriShapeType, false, false, ByteArrayUtils.EMPTY_ARRAY);
        try {shpWriter.write(geoMultiPoints);} finally {shpWriter.close();}

        // Write of shx-file
        ShapeFileWriter shxWriter = new ShapeFileWriter(shxFile, esriShapeType, true, false, ByteArrayUtils.EMPTY_ARRAY);
        try {shxWriter.write(geoMultiPoints);} finally {shxWriter.close();}

        // Write of dbf-file
        DbaseFileHeader dbaseFileHeader = new DbaseFileHeader();
        // The single record matches the single shape written above; its only column, VALUE, is a
        // float field 20 wide with 4 decimals, filled with 0.
        dbaseFileHeader.setNumRecords(1);
        dbaseFileHeader.addColumn("VALUE", 'F', 20, 4);

        // Nested finally blocks close the writer, the channel and the file in that order, each one
        // even when an inner step throws.
        RandomAccessFile randomAccessFile = new RandomAccessFile(dbfFile, "rw");
        try {
            WritableByteChannel channel = randomAccessFile.getChannel();
            try {
                DbaseFileWriter dbfWriter = new DbaseFileWriter(dbaseFileHeader, channel);
                try {
                    dbfWriter.write(new Object[] {new Float(0)});
                } finally {dbfWriter.close();}
            } finally {channel.close();}
        } finally {randomAccessFile.close();}
    }

    public void loadShapeFile(File file, GeoDatum geoDatum) throws IOException {
        if (file == null || !file.exists())
            throw new IOException("File not found: " + file + " Please verify the correct file name was given.");
        // The current sketch is replaced only after a non-empty shape has been read and converted,
        // so a failing or empty file leaves the sketch unchanged.
        EsriShapeFileReader reader = new EsriShapeFileReader(file, geoDatum, 1048576, true);
        try {
                GeoMultiPoint geoMultiPoint = reader.read();
                if (geoMultiPoint == null || geoMultiPoint.isEmpty())
                    throw new IOException("File contains no shapes: " + file);
                if (geoDatum != GeoDatum.WGS_1984)
                    geoMultiPoint = geoMultiPoint.convert(GeoDatum.WGS_1984);
                deleteSketch();
                this.geoMultiPoint.clear();
                GeoPoint[] points = GeoPointUtils.toArray(geoMultiPoint);
                // The cast expects the points to be Wgs1984Point instances after conversion; a
                // point of any other GeoPoint class throws ClassCastException.
                for (GeoPoint point : points)
                    this.geoMultiPoint.add((Wgs1984Point)point);
                sketchImage.markDirty();
                // The type is inferred from the vertices: one point gives POINT; more than two
                // points whose first and last coordinates are equal give POLYGON, for example A,
                // B, C, A; anything else gives MULTI_LINE, including two identical points.
                if (this.geoMultiPoint.size() == 1)
                    this.sketchType = SKETCH_TYPE_POINT;
                else if ((this.geoMultiPoint.size() > 2) &&
                      (this.geoMultiPoint.get(0).getX() == this.geoMultiPoint.get(this.geoMultiPoint.size()-1).getX()) &&
                      (this.geoMultiPoint.get(0).getY() == this.geoMultiPoint.get(this.geoMultiPoint.size()-1).getY()))
                    this.sketchType = SKETCH_TYPE_POLYGON;
                else
                    this.sketchType = SKETCH_TYPE_MULTI_LINE;
                updateSketchInUI();
        } finally {
            reader.close();
        }
    }

    // implements XorLayer
    public boolean isXorSupportRequired() {
        // Depends only on the sketch vertices; the separate points do not change the result.
        return !geoMultiPoint.isEmpty();
    }
}
