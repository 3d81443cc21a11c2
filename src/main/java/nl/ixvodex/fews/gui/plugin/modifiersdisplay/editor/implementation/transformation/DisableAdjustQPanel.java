/*
 * Offers a parameter set that sets a single boolean, disableAdjustment, to true. setParameters
 * parses the incoming XML into the parameters field, but getEditorResult builds its output without
 * reading it and then overwrites the field with the new set. isEdited always reports false. Every
 * call to getEditorResult therefore returns the same one-group, one-parameter XML.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation;

import java.io.IOException;

import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.DisplayParameterModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModelParameterEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.ParameterEditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.ParametersModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;

/**
 * <p>DisableAdjustQPanel display the parameter disableAdjustment</p>
 */

public class DisableAdjustQPanel extends ModelParameterEditor
{
	private ParametersModel parameters = null;

	@Override
	public void run()
	{
	}

	@Override
	public void setModifier(final DisplayParameterModifier modifier)
	{
	}

	@Override
	public void setParameters(final String xml)
	{
		try {
			parameters = new PiModuleParameters(xml);
		}
		catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public void setOriginalParameters(final String xml)
	{
	}

	@Override
	public boolean isEdited()
	{
		// The result does not depend on any user input, so there is never an edit to report.
		return false;
	}

	@Override
	public ParameterEditorResults getEditorResult()
	{
		// create new parameters with disableAdjustment set to true
		final ModelParametersComplexType newParameters = new ModelParametersComplexType();
		final ModelParameterGroupComplexType modelParameterGroup = new ModelParameterGroupComplexType();
		// The output holds one group "modified" with only disableAdjustment. Setting the value
		// after addParameter still takes effect, because the group holds this same param object.
		modelParameterGroup.setId("modified");
		newParameters.addGroup(modelParameterGroup);

		modelParameterGroup.setModelParameterGroupComplexTypeChoice(new ModelParameterGroupComplexTypeChoice());
		final ModelParameterComplexType param = new ModelParameterComplexType();
		param.setId("disableAdjustment");
		param.setModelParameterComplexTypeChoice(new ModelParameterComplexTypeChoice());
		modelParameterGroup.getModelParameterGroupComplexTypeChoice().addParameter(param);
		param.getModelParameterComplexTypeChoice().setBoolValue(String.valueOf(true));

		// Replaces the parsed input, so the parameters field now describes the output.
		parameters = new PiModuleParameters(newParameters);
		return new ParameterEditorResults(parameters.getXml());
	}

}
