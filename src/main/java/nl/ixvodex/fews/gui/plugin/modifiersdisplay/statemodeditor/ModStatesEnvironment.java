package nl.ixvodex.fews.gui.plugin.modifiersdisplay.statemodeditor;

/**
 * Callback for ModStatesInputPanel. Its Reset button calls undoChanges.
 */
public interface ModStatesEnvironment {

    /**
     * The user requested to undo all changes.
     */
    void undoChanges();
}
