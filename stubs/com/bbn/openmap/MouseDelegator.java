// Stands in for OpenMap's com.bbn.openmap.MouseDelegator (OpenMap is not served by a registry): keeps
// the mouse modes of a map and makes one of them the map's mouse listener.
package com.bbn.openmap;

import java.util.ArrayList;
import java.util.List;

import com.bbn.openmap.event.MapMouseMode;
import com.bbn.openmap.event.NavMouseMode;
import com.bbn.openmap.event.NullMouseMode;

public class MouseDelegator {

    private final MapBean map;
    private final List<MapMouseMode> mouseModes = new ArrayList<MapMouseMode>();
    private MapMouseMode activeMouseMode;

    public MouseDelegator(MapBean map) {
        this.map = map;
    }

    /** The navigation and the null mode, navigation active. */
    public void setDefaultMouseModes() {
        mouseModes.clear();
        mouseModes.add(new NavMouseMode());
        mouseModes.add(new NullMouseMode());
        setActiveMouseMode(mouseModes.get(0));
    }

    public void setActiveMouseModeWithID(String id) {
        for (MapMouseMode mode : mouseModes) {
            if (mode.getID().equals(id)) {
                setActiveMouseMode(mode);
                return;
            }
        }
    }

    public void setActiveMouseMode(MapMouseMode mode) {
        if (activeMouseMode != null) {
            map.removeMouseListener(activeMouseMode);
            map.removeMouseMotionListener(activeMouseMode);
        }
        activeMouseMode = mode;
        if (mode != null) {
            map.addMouseListener(mode);
            map.addMouseMotionListener(mode);
        }
    }
}
