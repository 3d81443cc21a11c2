/*
 * Viewer kinds selectable for the custom view panel, each with a lowercase string id used for
 * lookup and display. get maps an id to its constant through a map filled once when the enum
 * loads. An unknown id gives null, and a null id throws IllegalArgumentException.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.Identifiable;

public enum CustomViewerType implements Identifiable {
    NONE("none"),
    FILE_DEPENDENT("file_dependent"),
    TEXT("text"),
    MODULE_PARAMETER_PROPERTYEDITOR("module_parameter_propertyeditor");


    private static final Map<String, CustomViewerType> MAP;

    static {
        CustomViewerType[] constants = CustomViewerType.class.getEnumConstants();
        MAP = new HashMap<String, CustomViewerType>(constants.length);
        for (CustomViewerType constant : constants) {
            MAP.put(constant.id, constant);
        }
    }

    public static CustomViewerType get(String id) {
        if (id == null) throw new IllegalArgumentException("id");
        return MAP.get(id);
    }

    private final String id;

    CustomViewerType(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
