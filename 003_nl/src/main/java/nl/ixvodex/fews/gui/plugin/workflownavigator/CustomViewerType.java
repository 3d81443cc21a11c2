/*
 * Lists the viewer modes of CustomViewPanel, each with a string id, and keeps a static
 * id-to-constant map for lookup.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.Identifiable;

/**
 * Type of the custom viewer (CustomViewPanel)
 */
public enum CustomViewerType implements Identifiable
{   
    NONE("none"), 
    FILE_DEPENDENT("file_dependent"),
    TEXT("text"),
    MODULE_PARAMETER_PROPERTYEDITOR("module_parameter_propertyeditor");
    
    private static final Map<String, CustomViewerType> MAP =
        new HashMap<String, CustomViewerType>(CustomViewerType.class.getEnumConstants().length);
    
    static
    {
        for (CustomViewerType type : (CustomViewerType[])CustomViewerType.class.getEnumConstants())
            MAP.put(type.id, type);
    }
    
    
    /**
     * Throws IllegalArgumentException for a null id and returns null for an unknown one. Lookup is
     * case-sensitive, so get("text") gives TEXT but get("Text") gives null.
     */
    public static CustomViewerType get(String id)
    {
        if (id == null)
            throw new IllegalArgumentException("id");
        
        return MAP.get(id);
    }    

    
    private CustomViewerType(String id)
    {
        this.id = id;
    }
    
    private final String id;

    public String getId()
    {
        return id;
    }

    @Override
    public String toString()
    {
        // Returns the id, so a constant prints as, for example, file_dependent.
        return id;
    }    

}
