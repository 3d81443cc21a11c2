package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.statemodeditor;

/**
 * Callback for the reset button of ModStatesInputPanel, which receives it through its initialize
 * method.
 */
public interface ModStatesEnvironment
{
    /**
     * Reset all the slider back to their original values.
     */
    void undoChanges();
}
