/*
 * Edits and summarises the numberOfTimeSteps setting held in the first parameter group of a
 * module's parameter XML. setParameters parses the XML, reads the current count into an integer
 * spinner and builds the panel. getParameters writes the spinner value back into the same parsed
 * parameters and returns the new XML, so setParameters must run first. The static SUMMARY reads
 * the same setting straight from the XML for display, and panel labels come from a lazily loaded
 * message bundle.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.DisplayParameterModifierSummary;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModelParameterEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.ParametersModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.fews.util.language.Messages;

public class TimeShiftConstantPanel extends ModelParameterEditor {

    /**
     * Shared by every instance and loaded on the first getLanguage call.
     */
    private static Messages messages = null;
    private ParametersModel parameters = null;
    private static final String NUMBER_OF_TIME_STEPS = "numberOfTimeSteps";

    public static final DisplayParameterModifierSummary SUMMARY = new DisplayParameterModifierSummary() {
        // Looks up numberOfTimeSteps in the group at index 0 and returns the value as text. An
        // IOException while parsing is rethrown unchecked.
        public String getSummary(String parameterXml) {
            try {
                final PiModuleParameters parameters = new PiModuleParameters(parameterXml);
                final int numberOfTimeStepsIndex = parameters.getIndexOfParameter(
                        new String[]{NUMBER_OF_TIME_STEPS, parameters.getGroupId(0)});
                final int blendingSteps = Integer.parseInt(String.valueOf(parameters.getParameterValue(numberOfTimeStepsIndex)));
                return String.valueOf(blendingSteps);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    };

    private JSpinner stepSpinner;

    public void setParameters(String parameterXml) {
        try {
            this.parameters = new PiModuleParameters(parameterXml);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }

        final String groupId = parameters.getGroupId(0);
        final int numberOfTimeStepsIndex = parameters.getIndexOfParameter(new String[]{NUMBER_OF_TIME_STEPS, groupId});

        // The stored value is cast directly to Integer, while SUMMARY parses its string form
        // instead.
        int blendingSteps = (Integer) parameters.getParameterValue(numberOfTimeStepsIndex);

        // The spinner allows the full int range, negatives included, in steps of 1.
        SpinnerNumberModel model = new SpinnerNumberModel(blendingSteps, Integer.MIN_VALUE,
                Integer.MAX_VALUE, 1);

        stepSpinner = new JSpinner(model);
        setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        String label = getLanguage().getString("TimeShiftConstantPanel.timesteplabel");
        mainPanel.add(new JLabel(label));
        mainPanel.add(stepSpinner);
        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * The original parameters take no part in editing and are ignored.
     */
    public void setOriginalParameters(String originalParameterXml){}

    /**
     * Looks up the parameter index again and overwrites the parsed parameters in place, so
     * repeated calls reflect the latest spinner value.
     */
    public String getParameters() {
        final String groupId = parameters.getGroupId(0);
        final int numberOfTimeStepsIndex = parameters.getIndexOfParameter(new String[]{NUMBER_OF_TIME_STEPS, groupId});
        int blendingSteps = (Integer) stepSpinner.getValue();
        parameters.setParameterValue(numberOfTimeStepsIndex, blendingSteps);
        return parameters.getXml();
    }

    public static Messages getLanguage() {
        if (messages == null)
            initLanguage();
        return messages;
    }

    private static void initLanguage() {
        // Loads the bundle named "messages" from this class's own package.
        messages = Messages.initLanguage(TimeShiftConstantPanel.class.getPackage().getName(), "messages");
    }

}
