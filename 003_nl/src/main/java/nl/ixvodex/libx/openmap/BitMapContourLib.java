/*
 * Traces contour lines for a set of levels over a value grid laid on a map projection, and returns
 * one geographic multipoint per level. ContourLibJava is driven in a fixed sequence: create the
 * object, set the grid, calculate iso-lines, read counts and points, then delete the object. A
 * single global lock covers the whole sequence, so concurrent callers cannot interleave. Each grid
 * cell covers a 2x2 pixel block, and every contour point is scaled back to pixels and
 * inverse-projected to longitude and latitude.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.proj.Projection;

import nl.ixvodex.lib.contour.ContourLibJava;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;

public final class BitMapContourLib {
  private BitMapContourLib() {
  }

  /**
   * Guards the create-to-delete sequence, because ContourLibJava is driven through static calls
   * that carry no per-call handle.
   */
  private static final Object CONTOUR_CREATE_SYNCHRONIZER = new Object();

  public static GeoMultiPoint[] createContours(final ProjectionAccelerator projectionAccelerator, final double[] grid0, final double[] contourValues) {
    if (grid0 == null) {
      throw new IllegalArgumentException("values == null");
    }
    if (contourValues == null) {
      throw new IllegalArgumentException("contourValues == null");
    }
    synchronized (CONTOUR_CREATE_SYNCHRONIZER) {
      int createResult = ContourLibJava.createContourObject();
      // These return codes are checked only when assertions are enabled.
      assert createResult==0 : "createContourObject failed";
      final boolean isAzimuth = projectionAccelerator instanceof AzimuthProjectionAccelerator;
      final Projection projection = projectionAccelerator.getProjection();
      try {
        // the grid has half the resolution of the projection in pixels
        final int nI = projectionAccelerator.getProjection().getWidth() / 2;
        final int nJ = projectionAccelerator.getProjection().getHeight() / 2;
        // Grid coordinates are plain indices from 0 to nI-1 and from 0 to nJ-1, so contour points
        // come back in grid units. For an 800x600 projection the grid is 400x300.
        final double[] xGridPoint = new double[nI];
        final double[] yGridPoint = new double[nJ];
        for (int i = 0; i < xGridPoint.length; i++)
          xGridPoint[i] = i;
        for (int j = 0; j < yGridPoint.length; j++)
          yGridPoint[j] = j;
        int setGridResult = ContourLibJava.setGrid(nI, nJ, xGridPoint, yGridPoint, grid0);
        assert setGridResult == 0 : "setGrid failed";
        int nIso = ContourLibJava.calculateIsoLines(contourValues.length, contourValues);
        assert nIso == contourValues.length;
        // The first pass finds the longest line across all levels, so x and y are allocated once
        // and reused for every getPoints call.
        int maxPointCount = 0;
        for (int iso = 0; iso < contourValues.length; iso++) {
          int lineCount = ContourLibJava.getContourLinesCount(iso);
          for (int line = 0; line < lineCount; line++) {
            int pointCount = ContourLibJava.getPointsCount(iso, line);
            if(pointCount>maxPointCount)
              maxPointCount = pointCount;
          }
        }

        final GeoMultiPoint[] contours = new GeoMultiPoint[contourValues.length];
        final double[] x = new double[maxPointCount];
        final double[] y = new double[maxPointCount];
        for (int iso = 0; iso < contourValues.length; iso++) {
          int lineCount = ContourLibJava.getContourLinesCount(iso);
          if (lineCount == 0) {
            contours[iso] = EmptyGeoMultiPoint.WGS_1984;
          } else {
            // The lines of one level are stored back to back, and linesPos holds each line's start
            // offset. For example, point counts 3 and 5 give offsets {0,3} and 8 points in total,
            // and these offsets are passed to LargeGeoMultiPoint together with the coordinates.
            final int[] linePointCounters = new int[lineCount];
            final int[] linesPos = new int[lineCount];
            int pos = 0;
            for (int line = 0; line < lineCount; line++) {
              int linePointCount = ContourLibJava.getPointsCount(iso, line);
              linePointCounters[line] = linePointCount;
              linesPos[line] = pos;
              pos += linePointCount;
            }

            final double[] lon = new double[pos];
            final double[] lat = new double[pos];
            LatLonPoint latLonPoint = new LatLonPoint();
            for (int line = 0; line < lineCount; line++) {
              int linePointCount = linePointCounters[line];
              assert x.length >= linePointCount;
              assert y.length >= linePointCount;
              int pointsRead = ContourLibJava.getPoints(iso, line, x, y);
              assert pointsRead == linePointCount : "getContourPoints failed";
              int linePos = linesPos[line];
              for (int i = 0; i < linePointCount; i++) {
                double xi = x[i];
                double yi = y[i];
                // Grid units times 2 give pixels, so (10.5, 3.1) maps to pixel (21, 6). Azimuth
                // projections are inverted by the projection itself, and all others by the
                // accelerator.
                if (isAzimuth)
                  projection.inverse(MathUtils.round(xi * 2d), MathUtils.round(yi * 2d), latLonPoint);
                else
                  projectionAccelerator.inverse(MathUtils.round(xi * 2d), MathUtils.round(yi * 2d), latLonPoint);
                lon[linePos + i] = latLonPoint.getLongitude();
                lat[linePos + i] = latLonPoint.getLatitude();
              }
            }
            contours[iso] = new LargeGeoMultiPoint(GeoDatum.WGS_1984, lon, lat, 0d, linesPos);
          }
        }

        return contours;
      } finally {
        // The contour object is deleted even when a call throws, so the next caller starts again
        // from createContourObject.
        ContourLibJava.deleteContourObject();
      }
    }
  }
}
