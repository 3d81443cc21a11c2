package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import javax.swing.JRootPane;

import nl.ixvodex.fews.util.modifiers.ModifierEditorType;

/**
 * Interface for a modifier editor
 */

public interface ModifiersEditor {

    // GUI method
    void setRootPane(JRootPane rootPane);
    JRootPane getRootPane();

    // type of modifier handled by this editor
    void setEditorType(ModifierEditorType editorType);
    /**
     * TimeSeriesEditor throws IllegalStateException here until setEditorType has been called.
     */
    ModifierEditorType getEditorType();

}
