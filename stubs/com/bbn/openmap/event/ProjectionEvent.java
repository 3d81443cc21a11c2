// Stands in for OpenMap's com.bbn.openmap.event.ProjectionEvent (OpenMap is not served by a
// registry): tells the listeners of a map the projection it now has.
package com.bbn.openmap.event;

import com.bbn.openmap.proj.Projection;

public class ProjectionEvent extends java.util.EventObject {

    private final Projection projection;

    public ProjectionEvent(Object source, Projection projection) {
        super(source);
        this.projection = projection;
    }

    public Projection getProjection() {
        return projection;
    }
}
