/*
 * Immutable value pairing a transformation type with a variable string and a formula string. The
 * constructor stores all three exactly as given, without null checks, and each getter returns its
 * field unchanged.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorModel;

public final class AddedLocation
{
    private final ScenarioEditorModel.TransformationType transformationType;
    private final String variable;
    private final String formula;


    public AddedLocation(final ScenarioEditorModel.TransformationType transformationType, final String variable, final String formula)
    {
        this.transformationType = transformationType;
        this.variable = variable;
        this.formula = formula;
    }


    public String getVariable()
    {
        return variable;
    }


    public String getFormula()
    {
        return formula;
    }


    /**
     * Returns the transformationType field; the getter name differs from the field name.
     */
    public ScenarioEditorModel.TransformationType getType()
    {
        return transformationType;
    }

}
