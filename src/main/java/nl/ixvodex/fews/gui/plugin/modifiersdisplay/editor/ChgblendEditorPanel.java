/*
 * Edits the integer blendingSteps parameter of a module parameter XML with a spinner.
 * setParameters parses the XML, reads the value from the first parameter group and builds the
 * panel, disabling the spinner when the value is missing, not an integer or below 1. getParameters
 * writes the spinner value back into the same parsed parameters and returns their XML, so it
 * relies on setParameters having run first. SUMMARY parses a separate XML on its own and returns
 * the value as text.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.text.ParseException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.DisplayParameterModifierSummary;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModelParameterEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.ParametersModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;

import org.apache.log4j.Logger;

/**
 * Model parameter editor for the blending steps parameter.
 */
public class ChgblendEditorPanel extends ModelParameterEditor {
    private static final Logger log = Logger.getLogger(ChgblendEditorPanel.class);
    /**
     * Parsed parameters from the last setParameters call; getParameters edits and serializes this
     * same object.
     */
    private ParametersModel parameters = null;
    private JSpinner blendingStepSpinner = null;
    private static final String BLENDING_STEPS = "blendingSteps";

    /**
     * Creates a ChgBlendEditor which allows the blending steps to be edited
     */
    public ChgblendEditorPanel() {
    }

    public void setParameters(final String piModelParametersXml) {

        // An unreadable XML surfaces as an unchecked RuntimeException that keeps the IOException
        // as its cause.
        try {
            parameters = new PiModuleParameters(piModelParametersXml);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        String labelText = "Blending steps";
        int blendingSteps = getBlendingSteps();
        // MIN_VALUE is the sentinel from getBlendingSteps; a value of 3 gives a spinner starting
        // at 3 with range 1 to Integer.MAX_VALUE, while 0 or a missing parameter takes the
        // disabled branch.
        if (blendingSteps != Integer.MIN_VALUE && blendingSteps >= 1) {
            SpinnerNumberModel model = new SpinnerNumberModel(blendingSteps, 1, Integer.MAX_VALUE, 1);
            blendingStepSpinner = new JSpinner(model);
        } else {
            // The placeholder spinner holds 0 and is disabled, which getParameters reads as
            // nothing to write.
            SpinnerNumberModel model = new SpinnerNumberModel(0, 0, 1, 1);
            blendingStepSpinner = new JSpinner(model);
            blendingStepSpinner.setEnabled(false);
            labelText = "Blending steps cannot be obtained";
            log.error(getEditorType().getDescription() + " cannot be used since the used model parameters do not contain parameter " + BLENDING_STEPS + " or the parameter " + BLENDING_STEPS + " does not has a int value !");
        }
        setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        mainPanel.add(new JLabel(labelText));
        mainPanel.add(blendingStepSpinner);
        add(mainPanel, BorderLayout.CENTER);
    }

    public void setOriginalParameters(String piModelParametersXml) {
    }

    public String getParameters() {
        // A disabled spinner means there is no usable parameter, so null is returned instead of
        // XML.
        if (!blendingStepSpinner.isEnabled())
            return null;
        try {
            // commitEdit moves text still being typed into the model; on a ParseException the
            // error is logged and the last valid value is used.
            blendingStepSpinner.commitEdit();
        } catch (ParseException e) {
            log.error(e.getMessage(),e);
        }
        // The index is looked up again by name and first group, the same lookup getBlendingSteps
        // used.
        int index = parameters.getIndexOfParameter(new String[]{BLENDING_STEPS, parameters.getGroupId(0)});
        // The model was built from int arguments, so its value is an Integer.
        int blendingSteps = (Integer) blendingStepSpinner.getValue();
        parameters.setParameterValue(index, blendingSteps);
        return parameters.getXml();
    }

    /**
     * Returns the value of the parameter blendingSteps.
     *
     * @return the blending steps, or Integer.MIN_VALUE when the parameter is missing or not an integer
     */
    private int getBlendingSteps() {
    	// Only the first group is consulted; a null group id, an index of -1 or a non-integer text
    	// all yield Integer.MIN_VALUE.
    	String groupId = parameters.getGroupId(0);
    	if (groupId == null) {
    		return Integer.MIN_VALUE;
    	}
    	
        int index = parameters.getIndexOfParameter(new String[]{BLENDING_STEPS,groupId});
        if (index==-1) {
        	return Integer.MIN_VALUE;
        }
        Object value = parameters.getParameterValue(index);
        int res;
        try {
            // The value's text form is parsed, so both the text "4" and a stored number 4 give 4.
            res = Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            log.error(getEditorType().getDescription() + "  parameter " + BLENDING_STEPS + " should have an integer value, but has : " + value.toString());
            res = Integer.MIN_VALUE;
        }
        return res;
    }

    /**
     * Summarizes this modifiers current parameter setting.
     * <p/>
     * It returns: value of the actual parameter.
     */
    public final static DisplayParameterModifierSummary SUMMARY = new DisplayParameterModifierSummary() {
        public String getSummary(final String configXML) {
            try {
                final PiModuleParameters parameters = new PiModuleParameters(configXML);
                int index = parameters.getIndexOfParameter(new String[]{BLENDING_STEPS, parameters.getGroupId(0)});
                // The value is round-tripped through int, so text such as "05" is summarised as
                // "5"; a non-integer value throws NumberFormatException, which is not caught here.
                int blendingSteps = Integer.parseInt(String.valueOf(parameters.getParameterValue(index)));
                return String.valueOf(blendingSteps);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    };

}
