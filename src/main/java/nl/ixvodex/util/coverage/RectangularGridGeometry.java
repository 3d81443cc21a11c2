package nl.ixvodex.util.coverage;

import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;

/**
 * A grid of axis-parallel rectangular cells whose columns and rows may each have their own width
 * and height. Columns run in x direction from the first (top left) cell, rows downwards. It is the
 * quadrilateral grid through the cell centres; the layer bottoms and tops are not kept.
 */
public class RectangularGridGeometry extends QuadrilateralGridGeometry {

    /**
     * @param rowHeights   one height per row, positive
     * @param columnWidths one width per column
     * @param zs           cell elevations in row-major order, or null
     */
    public RectangularGridGeometry(GeoDatum geoDatum, GeoPoint firstCellCenter, double[] rowHeights, double[] columnWidths,
                                   double[] zs, double[] zBottoms, double[] zTops, String[] labels) {
        super(createCellCenters(geoDatum, firstCellCenter, rowHeights, columnWidths, zs), rowHeights.length, columnWidths.length, labels);
    }

    /**
     * Neighbouring centres lie half of both cells apart: for widths 10 and 20 the second centre is
     * 15 right of the first.
     */
    private static GeoPoint[] createCellCenters(GeoDatum geoDatum, GeoPoint firstCellCenter, double[] rowHeights, double[] columnWidths, double[] zs) {
        if (geoDatum == null) throw new IllegalArgumentException("geoDatum == null");
        if (firstCellCenter == null) throw new IllegalArgumentException("firstCellCenter == null");
        final int rows = rowHeights.length;
        final int cols = columnWidths.length;
        if (zs != null && zs.length != rows * cols) throw new IllegalArgumentException("zs.length != rows * cols");
        final GeoPoint[] res = new GeoPoint[rows * cols];
        double y = firstCellCenter.getY();
        int k = 0;
        for (int i = 0; i < rows; i++) {
            if (i > 0) y -= (rowHeights[i - 1] + rowHeights[i]) / 2;
            double x = firstCellCenter.getX();
            for (int j = 0; j < cols; j++) {
                if (j > 0) x += (columnWidths[j - 1] + columnWidths[j]) / 2;
                res[k] = geoDatum.createXYZ(x, y, zs == null ? Double.NaN : zs[k]);
                k++;
            }
        }
        return res;
    }
}
