// Stands in for OpenMap's com.bbn.openmap.event.NavMouseMode (OpenMap is not served by a
// registry): the navigation mode; a press starts a zoom box at point1, a drag moves its corner
// point2. Subclasses do the zooming on release.
package com.bbn.openmap.event;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class NavMouseMode extends AbstractMouseMode {

    public static final transient String modeID = "Navigation";

    protected Point point1;
    protected Point point2;
    protected boolean autoZoom = false;

    public NavMouseMode() {
        super(modeID);
    }

    public void mousePressed(MouseEvent e) {
        e.getComponent().requestFocus();
        if (mouseSupport.fireMapMousePressed(e)) return;
        point1 = e.getPoint();
        point2 = null;
        autoZoom = true;
    }

    public void mouseEntered(MouseEvent e) {
        autoZoom = true;
    }
}
