/*
 * Draws a map scale bar whose length is snapped to a fixed table of kilometre lengths.
 * projectionChanged stores the projection and the two-argument paint reads it, so a projection
 * must have arrived before the first paint. The bar is laid out for the bottom left corner and
 * shifted to the chosen corner by translating the graphics.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.swing.SwingUtils;

public class ScaleBarLayer extends Layer implements LayerPainter {
    /**
     * Candidate bar lengths in kilometres, ascending.
     */
    private static final double[] VALID_SCALE_BAR_KM_LENGTHS = new double[] {
            0.1, 0.25, 0.5, 1, 2.5, 5, 10, 25, 50, 100,
            250, 500, 1000, 2000, 5000
    };

    private Projection projection = null;

    /** Corner of the map: 0 top left, 1 bottom left (default), 2 top right, 3 bottom right. */
    private int position = 1;

    public void setPosition(int position) {
        // Values other than 0 to 3 fall back to bottom-left placement, since only 0, 2 and 3
        // trigger a shift.
        this.position = position;
    }

    public void projectionChanged(ProjectionEvent event) {
        projection = event.getProjection();
    }

    @Override
    public void paint(Graphics g) {
        // We paint everything ourself
    }

    @Override
    public void paint(Graphics2D g, boolean paintFills, boolean drawLines) {
        if (!drawLines) return; // Only paint lines

        // Find ScaleBar properties
        int w = projection.getWidth();
        int h = projection.getHeight();
        LatLonPoint pointUL = projection.inverse(0,0);
        LatLonPoint pointUR = projection.inverse(w,0);

        double distInKm = distanceInKm(pointUL.getLatitude(), pointUL.getLongitude(),
                pointUR.getLatitude(), pointUR.getLongitude());

        // Scale is measured along the top edge, e.g. w = 800 spanning 200 km gives 0.25 km per
        // pixel, a 200 px target, a 50 km bar of 200 px and five 40 px parts.
        double kmPerPixel = distInKm / w;
        double baseBarLength = w / 4;
        // Picks the table entry that DoubleArrayUtils.binarySearchClosest returns for the target
        // length.
        int index = DoubleArrayUtils.binarySearchClosest(VALID_SCALE_BAR_KM_LENGTHS, baseBarLength * kmPerPixel);
        double scaleBarKmLength = VALID_SCALE_BAR_KM_LENGTHS[index];
        int scaleBarPixelLength = (int) (scaleBarKmLength / kmPerPixel);
        // The bar is laid out in the bottom left corner and moved to the chosen corner.
        int dx = position == 2 || position == 3 ? Math.max(0, w - 20 - scaleBarPixelLength) : 0;
        int dy = position == 0 || position == 2 ? 30 - h : 0;
        g.translate(dx, dy);
        
        // Paint scale bar
        SwingUtils.setDefaultTextRenderingHints(g);
        Font font = SwingUtils.DEFAULT_FONT.deriveFont(Font.BOLD, 10f);
        g.setColor(Color.BLACK);
        g.setFont(font);
        g.drawString(scaleBarKmLength + " km", 10, h-15);

        int partLen = scaleBarPixelLength / 5;
        int x = 10;
        for (int i = 0; i < 5; i++) {
            if (i == 1 || i == 3) {
                g.setColor(Color.WHITE);
                g.fillRect(x, h-10, partLen, 5);
            } else {
                g.setColor(Color.BLACK);
                g.fillRect(x, h-10, partLen, 5);
            }
            x += partLen;
        }
        // Undoes the shift so later painters on the same Graphics2D see the original origin.
        g.translate(-dx, -dy);
    }

    /**
     * Flat approximation: both degree differences use 60 * 1.85227 km per degree, longitude scaled
     * by the cosine of the mean latitude, e.g. 1 degree of longitude is about 111.14 km at the
     * equator and 55.57 km at 60 degrees.
     */
    public static double distanceInKm(double lat1, double long1, double lat2, double long2) {
        double dy = 60 * (lat2 - lat1) * 1.85227;
        // Math.cos takes radians.
        double phi = Math.toRadians((lat2+lat1)/2.);
        double dx = 60 * (long2 - long1) * 1.85227 * Math.cos(phi);
        return Math.sqrt(dx*dx + dy*dy);
    }

    public void paintImmediately(int x, int y, int w, int h) {
    }
}
