/*
 * Zooms the map by dragging a box. A drag shows the box as the zoom rectangle; on release the map
 * zooms into the box or zooms out around it, chosen by drag direction and the constructor default.
 * It uses point1, point2, autoZoom and mouseSupport from the navigation mode it extends, with the
 * drag's start point coming from there. Right-button events and events consumed by map mouse
 * listeners are ignored.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.NavMouseMode;
import com.bbn.openmap.omGraphics.OMRect2D;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class ZoomMouseMode extends NavMouseMode {
  private boolean zoomInByDefault;

  public ZoomMouseMode(boolean zoomInByDefault) {
    this.zoomInByDefault = zoomInByDefault;
  }

  public void mouseReleased(MouseEvent e) {
    if (SwingUtilities.isRightMouseButton(e)) return;

    point2 = e.getPoint();
    if (point1 == null) return;
    int dx = Math.abs(point2.x - point1.x);
    int dy = Math.abs(point2.y - point1.y);

    // Drags under 5 px on both axes count as clicks; a 4x3 drag is ignored, a 4x6 drag zooms.
    if (dx < 5 && dy < 5) return;

    if (mouseSupport.fireMapMouseReleased(e)) return;

    if (autoZoom && point1 != null) {
      BufferedMapBeanx map = (BufferedMapBeanx)e.getSource();
      // A drag up and to the left flips the default. With zoomInByDefault true, a down-right drag
      // zooms into the box and an up-left drag zooms out.
      boolean alternate = point2.x < point1.x && point2.y < point1.y;
      if (zoomInByDefault ^ alternate)
        map.zoomTo(getZoomRectangle(map));
      else
        animateToProjection(map);
      // Clearing both points makes a later release without a new start point return early.
      point1 = null;
      point2 = null;
    }

  }

  public void mouseDragged(MouseEvent e) {
    if (SwingUtilities.isRightMouseButton(e)) return;

    if (mouseSupport.fireMapMouseDragged(e)) return;

    if (!(e.getSource() instanceof MapBean)) return;
    Object obj = e.getSource();
    if (obj instanceof MapBean && autoZoom && point1 != null) {
      point2 = e.getPoint();
      BufferedMapBeanx map = (BufferedMapBeanx)obj;
      OMRect2D d = getZoomRectangle(map);
      map.setZoomRectangle(d);
    }
  }

  public void mouseExited(MouseEvent e) {
    if (SwingUtilities.isRightMouseButton(e)) return;

    if (mouseSupport.fireMapMouseExited(e)) return;
    if (!(e.getSource() instanceof MapBean)) return;

    Object obj = e.getSource();
    if (obj instanceof MapBean && autoZoom && point1 != null) {
      BufferedMapBeanx map = (BufferedMapBeanx)obj;
      map.setZoomRectangle(null);
      point2 = null;
    }
    // Auto-zoom is turned off on every exit, even when no box was being dragged.
    autoZoom = false;
  }

  private OMRect2D getZoomRectangle(BufferedMapBeanx map) {
    Projection projection = map.getProjection();
    // Min and max give the north-west and south-east corners whatever direction the drag took.
    int minX = Math.min(point1.x, point2.x);
    int minY = Math.min(point1.y, point2.y);
    int maxX = Math.max(point1.x, point2.x);
    int maxY = Math.max(point1.y, point2.y);
    LatLonPoint nw = projection.inverse(minX, minY);
    LatLonPoint se = projection.inverse(maxX, maxY);
    return new OMRect2D(nw.getLatitude(), nw.getLongitude(), se.getLatitude(), se.getLongitude(), 1);
  }

  /**
   * Zooms out around the box's centre, using the box's extent along its longer screen axis:
   * latitude span against view height, or longitude span against view width.
   */
  private void animateToProjection(BufferedMapBeanx map) {
    Projection projection = map.getProjection();
    LatLonPoint ll1 = projection.inverse(point1);
    LatLonPoint ll2 = projection.inverse(point2);

    int dx = Math.abs(point2.x - point1.x);
    int dy = Math.abs(point2.y - point1.y);

    float deltaDegrees;
    int deltaPix;
    if (dx < dy) {
      deltaDegrees = Math.abs(ll1.getLatitude() - ll2.getLatitude());
      deltaPix = projection.getHeight();
    } else {
      // Swaps the points so ll1 is the left one, keeping the longitude difference measured
      // eastward.
      if (point1.x > point2.x) {
        float lat1 = ll1.getLatitude();
        float lon1 = ll1.getLongitude();
        ll1.setLatLon(ll2);
        ll2.setLatLon(lat1, lon1);
      }
      float lon1 = ll1.getLongitude();
      float lon2 = ll2.getLongitude();
      float dlon;
      // Handles a box crossing 180 degrees; lon1 170 and lon2 -170 give 180-170+180-170 = 20
      // degrees.
      if (lon1 > lon2)
        dlon = 180f - lon1 + 180f + lon2;
      else
        dlon = lon2 - lon1;
      deltaDegrees = dlon;
      deltaPix = projection.getWidth();
    }

    float pixPerDegree = ((Proj)projection).getPlanetPixelCircumference() / 360f;
    float newScale = pixPerDegree / ((float)deltaPix / deltaDegrees);
    int centerx = (point1.x + point2.x) / 2;
    int centery = (point1.y + point2.y) / 2;
    LatLonPoint center = projection.inverse(centerx, centery);
    Proj p = (Proj)projection;

    // newScale is the scale at which the box would fill the view, and the current scale is
    // multiplied by current/newScale. A current scale of 1,000,000 with newScale 250,000 gives
    // 4,000,000, zooming out fourfold. The result is capped at 49% of the maximum scale.
    float scale = p.getScale() * p.getScale() / newScale;
    float correctedScale = Math.min(scale, .49f * p.getMaxScale());
    map.animateToProjection(correctedScale, center);
  }
}
