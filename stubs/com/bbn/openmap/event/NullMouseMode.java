// Stands in for OpenMap's com.bbn.openmap.event.NullMouseMode (OpenMap is not served by a
// registry): the mouse mode that does nothing.
package com.bbn.openmap.event;

public class NullMouseMode extends AbstractMouseMode {

    public static final transient String modeID = "None";

    public NullMouseMode() {
        super(modeID);
    }
}
