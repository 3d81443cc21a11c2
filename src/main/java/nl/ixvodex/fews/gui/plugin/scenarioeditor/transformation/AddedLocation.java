/*
 * Holds a transformation type, a variable name and a formula, set once in the constructor and only
 * read back through getters afterwards.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorModel;

public class AddedLocation {

    private ScenarioEditorModel.TransformationType myType;
    private String myVariable;
    private String myFormula;
    
    /**
     * Arguments are stored as given, with no null checks.
     */
    public AddedLocation(ScenarioEditorModel.TransformationType theType, String theVariable, String theFormula) {
        super();
        myType = theType;
        myVariable = theVariable;
        myFormula = theFormula;
    }

    public String getVariable() {
        return myVariable;
    }

    public String getFormula() {
        return myFormula;
    }

    public ScenarioEditorModel.TransformationType getType() {
        return myType;
    }
}
