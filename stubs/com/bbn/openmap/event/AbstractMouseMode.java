// Stands in for OpenMap's com.bbn.openmap.event.AbstractMouseMode (OpenMap is not served by a
// registry): a mouse mode that does nothing itself and hands its events to its map mouse support.
package com.bbn.openmap.event;

import java.awt.event.MouseEvent;

public abstract class AbstractMouseMode implements MapMouseMode {

    protected String ID;
    protected MapMouseSupport mouseSupport = new MapMouseSupport();

    protected AbstractMouseMode(String id) {
        this.ID = id;
    }

    public String getID() {
        return ID;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        mouseSupport.fireMapMousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
        mouseSupport.fireMapMouseReleased(e);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
        mouseSupport.fireMapMouseExited(e);
    }

    public void mouseDragged(MouseEvent e) {
        mouseSupport.fireMapMouseDragged(e);
    }

    public void mouseMoved(MouseEvent e) {
    }
}
