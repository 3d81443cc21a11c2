// Stands in for OpenMap's com.bbn.openmap.event.MapMouseMode (OpenMap is not served by a registry):
// a way of handling the mouse on a map, known by its id.
package com.bbn.openmap.event;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public interface MapMouseMode extends MouseListener, MouseMotionListener {

    String getID();
}
