/*
 * Panel for choosing whether a workflow runs on a single FSS or on several in parallel, and how
 * many. Both radio buttons share one button group, so selecting one deselects the other.
 * setWorkflowDescriptor limits the count field to the workflow's maximum ensemble parts, and
 * setNrOfFss sets count and radio selection together. Callers read the choice back through
 * isRunWorkflowInParallelButtonSelected and getNrOfFss.
 */
package nl.ixvodex.fews.gui.plugin.manualforecast;

import java.awt.Rectangle;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpinnerNumberModel;

import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.NumberField;

public class ParallelFssPanel extends JPanel {
    private final JRadioButton singleFssRadioButton = new JRadioButton();
    private final JRadioButton parallelFssRadioButton = new JRadioButton();
    private final NumberField numberOffFssField = new NumberField(1, 1, 100, 1);
    private final ButtonGroup parallelFssButtonGroup = new ButtonGroup();

    public ParallelFssPanel() {
        parallelFssButtonGroup.add(singleFssRadioButton);
        parallelFssButtonGroup.add(parallelFssRadioButton);

        setBorder(FewsDialogUtil.getTitledRaisedBorder(Messages.get("ManualForecastDialog.Fss")));
        setBounds(new Rectangle(236, 429, 220, 76));
        // Null layout: every child is placed by the absolute bounds set below.
        setLayout(null);
        add(singleFssRadioButton);
        add(parallelFssRadioButton);
        add(numberOffFssField);

        MnemonicUtils.setTextAndMnemonic(singleFssRadioButton, Messages.get("ManualForecastDialog.SingleFss"));
        singleFssRadioButton.setBounds(new Rectangle(12, 20, 150, 20));
        singleFssRadioButton.setSelected(true);

        MnemonicUtils.setTextAndMnemonic(parallelFssRadioButton, Messages.get("ManualForecastDialog.ParallelFss"));
        parallelFssRadioButton.setBounds(new Rectangle(12, 45, 130, 20));

        numberOffFssField.setValue(1);
        numberOffFssField.setBounds(new Rectangle(152, 45, 50, 20));
    }

    public void setWorkflowDescriptor(WorkflowDescriptor workflowDescriptor){
        // The maximum is clamped to at least 1 and the spinner starts at that maximum with range
        // 1..max: 0 parts gives a fixed 1 and a disabled panel, 4 parts gives value 4, range 1..4,
        // enabled.
        final int maxEnsembleParts = Math.max(workflowDescriptor.getMaxEnsembleParts(), 1);
        numberOffFssField.setModel(new SpinnerNumberModel(maxEnsembleParts, 1, maxEnsembleParts, 1));
        setEnabled(maxEnsembleParts > 1);
    }

    /**
     * Passes the enabled state on to both radio buttons and the count field.
     */
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        singleFssRadioButton.setEnabled(enable);
        numberOffFssField.setEnabled(enable);
        parallelFssRadioButton.setEnabled(enable);
    }
    
    public void setNrOfFss(int nrOfFss){
        numberOffFssField.setValue(nrOfFss);
        // Counts above 1 select the parallel button: 3 selects parallel, 1 selects single.
        final boolean parallel = nrOfFss > 1;
        parallelFssRadioButton.setSelected(parallel);
        singleFssRadioButton.setSelected(!parallel);
    }

    /**
     * Reads only the radio button; the count is read separately through getNrOfFss.
     */
    public boolean isRunWorkflowInParallelButtonSelected() {
        return parallelFssRadioButton.isSelected();
    }

    public int getNrOfFss() {
        // Casts the field value to Integer.
        return (Integer) numberOffFssField.getValue();
    }
}
