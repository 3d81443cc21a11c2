// Stands in for OpenMap's com.bbn.openmap.Layer (OpenMap is not served by a registry): a Swing
// component on a map that follows the map's projection; its marker is the property prefix it was
// configured with.
package com.bbn.openmap;

import java.util.Properties;

import javax.swing.JComponent;

import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;

public abstract class Layer extends JComponent implements ProjectionListener {

    public static final String PrettyNameProperty = "prettyName";

    private String marker;

    /** The marker becomes prefix; prefix.prettyName, where given, the name. */
    public void setProperties(String prefix, Properties props) {
        this.marker = prefix;
        String prettyName = props.getProperty(prefix == null ? PrettyNameProperty : prefix + "." + PrettyNameProperty);
        if (prettyName != null) setName(prettyName);
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public abstract void projectionChanged(ProjectionEvent e);
}
