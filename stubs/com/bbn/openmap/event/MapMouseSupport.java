// Stands in for OpenMap's com.bbn.openmap.event.MapMouseSupport (OpenMap is not served by a
// registry): hands the mouse events of a mouse mode on to the map mouse listeners of its layers;
// a fire method tells whether one of them consumed the event. The project's layers add no such
// listener, so in this stand-in there are none and no event is consumed.
package com.bbn.openmap.event;

import java.awt.event.MouseEvent;

public class MapMouseSupport {

    public boolean fireMapMousePressed(MouseEvent e) {
        return false;
    }

    public boolean fireMapMouseReleased(MouseEvent e) {
        return false;
    }

    public boolean fireMapMouseDragged(MouseEvent e) {
        return false;
    }

    public boolean fireMapMouseExited(MouseEvent e) {
        return false;
    }
}
