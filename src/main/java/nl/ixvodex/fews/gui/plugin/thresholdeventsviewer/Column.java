/*
 * Describes a threshold events viewer column: its value type, localized name, default visibility
 * and constant name.
 */
package nl.ixvodex.fews.gui.plugin.thresholdeventsviewer;

import nl.ixvodex.util.Clasz;

public interface Column {
    Clasz<Column> clasz = Clasz.get(Column.class);

    Type getType();

    String getLocalName();

    Visibility getVisibility();

    String name();

    enum Visibility {
        OPTIONAL,
        DEFAULT
    }
}
