/*
 * Holds one parameter string as a single modifier. getEditorResult returns this object for any
 * index, and the period is always Period.NEVER.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result;

import nl.ixvodex.util.Period;

public class ParameterEditorResults implements EditorResults,EditorResult{

    private String parameter;

    @Override
    public int numberOfModifiers() {
        return 1;
    }

    public String getParameters(){
        return parameter;
    }

    public ParameterEditorResults(String parameter) {
        this.parameter = parameter;
    }

    @Override
    public Period getPeriod(int modifierIndex) {
        return Period.NEVER;
    }

    @Override
    public EditorResult getEditorResult(int modifierIndex) {
        return this;
    }
}
