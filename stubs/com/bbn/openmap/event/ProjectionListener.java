// Stands in for OpenMap's com.bbn.openmap.event.ProjectionListener (OpenMap is not served by a
// registry).
package com.bbn.openmap.event;

public interface ProjectionListener extends java.util.EventListener {

    void projectionChanged(ProjectionEvent e);
}
