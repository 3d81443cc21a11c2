/*
 * Presents all per-location attribute results as exactly one modifier. That modifier is a
 * MultipleLocationAttributeEditorResult, returned for any index, with Period.NEVER as its period.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result;

import nl.ixvodex.util.Period;

public final class MultipleModifierLocationAttributeEditorResults implements EditorResults{

	private final MultipleLocationAttributeEditorResult multipleLocationAttributeEditorResult;

    /**
     * getResults gives an unmodifiable view that reads through to the source list, so locations
     * added to locationAttributeEditorResults later still appear here.
     */
    public MultipleModifierLocationAttributeEditorResults(LocationAttributeEditorResults locationAttributeEditorResults) {
        multipleLocationAttributeEditorResult = new MultipleLocationAttributeEditorResult(locationAttributeEditorResults.getResults());
    }

    public MultipleModifierLocationAttributeEditorResults(MultipleLocationAttributeEditorResult multipleLocationAttributeEditorResult) {
        this.multipleLocationAttributeEditorResult = multipleLocationAttributeEditorResult;
    }

    @Override
    public int numberOfModifiers() {
        return 1;
    }

    @Override
    public Period getPeriod(int modifierIndex) {
        return Period.NEVER;
    }

    @Override
    public EditorResult getEditorResult(int modifierIndex) {
        return multipleLocationAttributeEditorResult;
    }
}
