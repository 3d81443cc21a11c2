/*
 * Pairs a GeoPoint with a cell index, which is -1 until setCellIndex is called, and orders points
 * by that index alone.
 */
package nl.ixvodex.visalmo;

import nl.ixvodex.util.geodatum.GeoPoint;

public class ViSaLMoGeoPoint implements Comparable {
  private GeoPoint geoPoint;

  private int cellIndex;

  public ViSaLMoGeoPoint(GeoPoint geoPoint) {
    this.geoPoint = geoPoint;
    cellIndex = -1;
  }

  public int getCellIndex() {
    return cellIndex;
  }

  public void setCellIndex(int cellIndex) {
    this.cellIndex = cellIndex;
  }

  public GeoPoint getGeoPoint() {
    return geoPoint;
  }

  /**
   * Points with equal indexes compare as 0; any other argument type throws
   * IllegalArgumentException.
   */
  public int compareTo(Object o) {
    if (o instanceof ViSaLMoGeoPoint) {
      ViSaLMoGeoPoint viSaLMoGeoPoint = (ViSaLMoGeoPoint) o;
      Integer thisCellIndex = new Integer(cellIndex);
      Integer compareCellIndex = new Integer(viSaLMoGeoPoint.cellIndex);
      return (thisCellIndex).compareTo(compareCellIndex);
    } else {
      throw new IllegalArgumentException("passed opbject if not of GeoPointCollection type");
    }
  }
}
