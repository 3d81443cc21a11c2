package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.DisplayParameterModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.ParameterEditorResults;

/**
 * Editor panel of one model parameter modifier type. The parameters XML (modified and original) and
 * the modifier are set first; run() then finishes the panel, and getEditorResult() gives the edited
 * parameters XML. The display reads that XML through getParameters().
 */
public abstract class ModelParameterEditor extends nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModelParameterEditor {

    public abstract void run();

    public abstract void setModifier(DisplayParameterModifier modifier);

    public abstract boolean isEdited();

    public abstract ParameterEditorResults getEditorResult();

    @Override
    public String getParameters() {
        return getEditorResult().getParameters();
    }
}
