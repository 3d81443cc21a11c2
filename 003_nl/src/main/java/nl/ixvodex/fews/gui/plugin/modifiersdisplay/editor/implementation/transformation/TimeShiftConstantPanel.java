/*
 * Edits one integer parameter, numberOfTimeSteps in the first group of module parameter XML,
 * through a spinner. setParameters parses the XML, records the starting value and builds the
 * spinner. isEdited and getEditorResult both read the spinner, so they need setParameters to have
 * run first. getEditorResult writes the spinner value back into the parsed parameters and returns
 * their XML. SUMMARY reads the same value from stored parameter XML and returns it as text.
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

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Messages;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayParameterModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModelParameterEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.ParameterEditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.ParametersModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.fews.system.data.config.region.DisplayParameterModifierSummary;

public class TimeShiftConstantPanel extends ModelParameterEditor {
    
    private ParametersModel parameters = null;
    
    private static final String NUMBER_OF_TIME_STEPS  = "numberOfTimeSteps";
    
    /**
     * Reads numberOfTimeSteps from the first group and turns it into a string. It then parses that
     * string as an int and returns it as text, so a value that is not an integer string throws
     * NumberFormatException. An XML read failure becomes an unchecked RuntimeException.
     */
    public static final DisplayParameterModifierSummary SUMMARY = (parameterXml) -> {
        PiModuleParameters parameters;
        try {
            parameters = new PiModuleParameters(parameterXml);
            return String.valueOf(Integer.parseInt(String.valueOf(parameters.getParameterValue(parameters.getIndexOfParameter(NUMBER_OF_TIME_STEPS, parameters.getGroupId(0) )))));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    };
    
    private JSpinner stepSpinner = null;


    /**
     * Holds the value found when setParameters ran. isEdited compares against it, and
     * getEditorResult does not update it, so after a save the panel still compares against the
     * first value.
     */
    private int originalNumberOfTimeSteps = 0;



    @Override
    public void run() {
    }

    @Override
    public void setModifier(DisplayParameterModifier modifier) {
    }

    @Override
	public void setParameters(String parameterXml) {
        try {
            parameters = new PiModuleParameters(parameterXml);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }

        final String groupId = parameters.getGroupId(0);
        final int indexOfNumber = parameters.getIndexOfParameter(NUMBER_OF_TIME_STEPS, groupId);
        // The parameter value must be an Integer, or this cast throws ClassCastException.
        originalNumberOfTimeSteps = ((Integer)parameters.getParameterValue(indexOfNumber)).intValue();
        
        // The bounds span the whole int range with a step of 1, so zero and negative counts are
        // accepted.
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(originalNumberOfTimeSteps, Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
        stepSpinner = new JSpinner(spinnerModel);
        
        this.setLayout(new BorderLayout());
        JPanel insetPanel = new JPanel();
        insetPanel.setLayout (new FlowLayout(FlowLayout.LEFT));
        String displayLabel = Messages.get("TimeShiftConstantPanel.timesteplabel");        
        JLabel stepsLabel = new JLabel(displayLabel);
        insetPanel.add (stepsLabel);
        insetPanel.add (stepSpinner);
        this.add (insetPanel, BorderLayout.CENTER);  
	}


	@Override
	public boolean isEdited() {
	    // Reads through getTimeSteps, so text still being typed in the spinner is committed before
	    // the comparison.
	    int number = getTimeSteps();
		return originalNumberOfTimeSteps != number;
	}
	


    @Override
    public void setOriginalParameters(String parameterXml) {
    }

    @Override
	public ParameterEditorResults getEditorResult() {
        final int index = parameters.getIndexOfParameter(NUMBER_OF_TIME_STEPS, parameters.getGroupId(0));
        int number = getTimeSteps();
        // Writes into the same parameters object created by setParameters, so the returned XML
        // keeps every other parameter as it was parsed.
        parameters.setParameterValue(index, number);
        return new ParameterEditorResults(parameters.getXml());
    }

    private int getTimeSteps() {
        try {
            // commitEdit moves text typed into the spinner into its model before reading. Without
            // it, a value still being typed would be missed. Text that cannot be parsed becomes a
            // RuntimeException.
            stepSpinner.commitEdit();
        } catch (ParseException e1) {
            throw new RuntimeException(e1);
        }
        final Integer numberObject = (Integer) stepSpinner.getValue();
        return numberObject.intValue();
    }


}
