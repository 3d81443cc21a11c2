/*
 * Edits one integer parameter, blendingSteps, read from the first group of a PI module parameter
 * XML, through a single spinner. setParameters parses the XML, reads the original value with
 * getBlendingSteps and builds a label and spinner, disabling the spinner when no valid value of at
 * least 1 is found. isEdited compares the spinner with that original value, and getEditorResult
 * writes a new parameter set that holds only the spinner value. setParameters must run before
 * isEdited or getEditorResult, because both use the spinner it creates. SUMMARY reads the same
 * parameter separately to give a short text for a modifier.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.text.ParseException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayParameterModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModelParameterEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.ParameterEditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.ParametersModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.fews.system.data.config.region.DisplayParameterModifierSummary;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Chg Blend Panel display the parameter blendingSteps </p>
 */

public class ChgblendEditorPanel extends ModelParameterEditor
{
	private final static Logger log = LogManager.getLogger();

	private ParametersModel parameters = null;
	private JSpinner blendingStepSpinner = null;
	private final static String BLENDING_STEPS = "blendingSteps";

	/**
	 * Builds the summary text from the XML alone by parsing it and reading blendingSteps from
	 * group 0. The value goes through Integer.parseInt and back to a string, so "007" becomes "7".
	 * A non-integer value lets NumberFormatException propagate, and an IOException is wrapped in a
	 * RuntimeException.
	 */
	public final static DisplayParameterModifierSummary SUMMARY = xml -> {
		try {
			PiModuleParameters tmp = new PiModuleParameters(xml);
			int value = Integer.parseInt(String.valueOf(tmp.getParameterValue(tmp.getIndexOfParameter(new String[]{BLENDING_STEPS, tmp.getGroupId(0)}))));
			return String.valueOf(value);
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	};

	/**
	 * Stays Integer.MAX_VALUE until setParameters runs, then holds the value read from the XML, or
	 * Integer.MIN_VALUE when none could be read.
	 */
	private int originalBlendingSteps = Integer.MAX_VALUE;

	@Override
	public void run()
	{
	}

	@Override
	public void setModifier(final DisplayParameterModifier modifier)
	{
	}

	@Override
	public boolean isEdited()
	{
		try {
			// Commits text typed but not yet confirmed in the spinner, so getValue reflects it. On
			// a parse error the spinner keeps its last valid value and the error is only logged.
			blendingStepSpinner.commitEdit();
		}
		catch (ParseException e) {
			log.error(e);
		}
		// A disabled spinner never counts as edited. Example: original 3 and the user enters 5, so
		// this returns true.
		return blendingStepSpinner.isEnabled() && (int)blendingStepSpinner.getValue() != originalBlendingSteps;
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
		// Needs the parameters field assigned above, so this call must come after parsing.
		originalBlendingSteps = getBlendingSteps();
		String labelTitle = "Blending steps";

		// SpinnerNumberModel rejects an initial value outside its bounds, so only a readable
		// original value of at least 1 gets the editable spinner.
		if (originalBlendingSteps != Integer.MIN_VALUE && originalBlendingSteps >= 1) {
			final SpinnerNumberModel spinnerNumberModel = new SpinnerNumberModel(originalBlendingSteps, 1, Integer.MAX_VALUE, 1);
			blendingStepSpinner = new JSpinner(spinnerNumberModel);
		}
		else {
			// Uses a placeholder range of 0 to 1 with value 0, because there is no real value to
			// show.
			final SpinnerNumberModel spinnerNumberModel = new SpinnerNumberModel(0, 0, 1, 1);
			blendingStepSpinner = new JSpinner(spinnerNumberModel);
			blendingStepSpinner.setEnabled(false);
			labelTitle = "Blending steps cannot be obtained";
			log.error(getEditorType().getName() +
					" cannot be used since the used model parameters do not contain parameter " + BLENDING_STEPS +
					" or the parameter " + BLENDING_STEPS + " does not has a int value !");
		}
		setLayout(new BorderLayout());
		final JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		final JLabel label = new JLabel(labelTitle);
		panel.add(label);
		panel.add(blendingStepSpinner);
		add(panel, BorderLayout.CENTER);

	}

	@Override
	public void setOriginalParameters(final String xml)
	{
	}

	@Override
	public ParameterEditorResults getEditorResult()
	{
		// Returns null when the original value could not be read, so no result is offered.
		if (!blendingStepSpinner.isEnabled()) {
			return null;
		}
		// create new parameters storing the edited blending steps
		final ModelParametersComplexType newParameters = new ModelParametersComplexType();
		final ModelParameterGroupComplexType modelParameterGroup = new ModelParameterGroupComplexType();
		// The result holds one group "modified" with only blendingSteps, and no other parameter
		// from the input XML.
		modelParameterGroup.setId("modified");
		newParameters.addGroup(modelParameterGroup);

		modelParameterGroup.setModelParameterGroupComplexTypeChoice(new ModelParameterGroupComplexTypeChoice());
		final ModelParameterComplexType param = new ModelParameterComplexType();
		param.setId(BLENDING_STEPS);
		param.setModelParameterComplexTypeChoice(new ModelParameterComplexTypeChoice());
		modelParameterGroup.getModelParameterGroupComplexTypeChoice().addParameter(param);

		try {
			blendingStepSpinner.commitEdit();
		}
		catch (ParseException e) {
			log.error(e);
		}
		final int value = (int)blendingStepSpinner.getValue();
		param.getModelParameterComplexTypeChoice().setIntValue(String.valueOf(value));
		// Replaces the parsed input with the new set, so the parameters field now describes the
		// output.
		parameters = new PiModuleParameters(newParameters);
		return new ParameterEditorResults(parameters.getXml());
	}

	/**
	 * Returns Integer.MIN_VALUE in three cases: the first group is missing, it has no
	 * blendingSteps, or the value does not parse as an int. Only the group at index 0 is searched.
	 * Example: a value of "2.5" logs an error and yields Integer.MIN_VALUE.
	 */
	private int getBlendingSteps()
	{
		final String groupIDOfFirstRow = parameters.getGroupId(0);
		if (groupIDOfFirstRow == null) { // group not yet added
			return Integer.MIN_VALUE;
		}
		final int index = parameters.getIndexOfParameter(new String[]{BLENDING_STEPS, groupIDOfFirstRow});
		if (index == -1) { // the parameter does not exists
			return Integer.MIN_VALUE;
		}
		final Object parameterValue = parameters.getParameterValue(index);
		int value;
		try {
			value = Integer.parseInt(parameterValue.toString());
		}
		catch (NumberFormatException e) {
			log.error("{}  parameter {} should have an integer value, but has : {} {}", getEditorType().getName(), BLENDING_STEPS, parameterValue, e);
			value = Integer.MIN_VALUE;
		}
		return value;
	}

}
