package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result;

import nl.ixvodex.util.Period;

/**
 * Contains a set of results returned from an editor
 *
 */
public interface EditorResults {
    /**
     * Callers index getPeriod and getEditorResult from 0 to numberOfModifiers() - 1.
     */
    int numberOfModifiers();

    Period getPeriod(int i);

    EditorResult getEditorResult(int modifierIndex);

}
