/*
 * Holds an editor filter configuration element for a tree node and shows its name as the node
 * text; the field is protected, so subclasses reach it directly.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import nl.ixvodex.fews.castor.EditorFilterComplexType;

public class FilterInfo {
    protected EditorFilterComplexType editorFilter;

    public FilterInfo(EditorFilterComplexType editorFilter) {
        this.editorFilter = editorFilter;
    }

    public EditorFilterComplexType getEditorFilter() {
        return editorFilter;
    }

    public String toString() {
        return editorFilter.getName();
    }


}
