/*
 * Shows a dialog where the user chooses whether the navigator lists all workflows or only the
 * visible ones, using two radio buttons that exclude each other and start from the type passed in.
 * The constructor builds the content, packs the dialog and centres it on the owner when there is
 * one. OK copies the chosen button into the stored type and disposes the dialog. Cancel and
 * closing the window only dispose it, so the stored type keeps the constructor's value. Callers
 * read the choice with getWorkflowsType after the dialog closes, which for a modal dialog is once
 * setVisible returns.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;

public class WorkflowNavigatorOptionsDialog extends JDialog {
    public enum WorkflowsType {all, visible}

    /**
     * The constructor always replaces this initial value, and afterwards only OK changes it.
     */
    private WorkflowsType workflowType = WorkflowsType.all;
    private JRadioButton allWorkflowsButton = new JRadioButton("all workflows", true);
    private JRadioButton visibleWorkflowsButton = new JRadioButton("only visible workflows");
    /**
     * The selection is copied before dispose, so getWorkflowsType already holds the new choice
     * when the dialog closes.
     */
    private ActionListener okButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            doOkButton();
            dispose();
        }
    };
    private ActionListener cancelButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            dispose();
        }
    };

    /**
     * pack must run after init so the size fits the added panels; centring uses that packed size.
     */
    public WorkflowNavigatorOptionsDialog(JFrame owner, boolean modal, WorkflowsType workflowType) {
        super(owner, modal);
        this.workflowType = workflowType;
        init();
        pack();
        setResizable(true);
        if (owner != null) {
            WindowUtils.centerToOwner(this);
        }
    }

    private void init() {
        setTitle("Options");
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        Container container = getContentPane();
        getContentPane().setLayout(new BorderLayout());

        //workflow options
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(allWorkflowsButton);
        buttonGroup.add(visibleWorkflowsButton);

        JPanel optionsPanel = new JPanel(new BorderLayout());
        optionsPanel.setBorder(BorderFactory.createTitledBorder("Show: "));
        optionsPanel.add(allWorkflowsButton, BorderLayout.NORTH);
        optionsPanel.add(visibleWorkflowsButton, BorderLayout.SOUTH);

        allWorkflowsButton.setToolTipText("All workflows in the configuration wil be shown");
        visibleWorkflowsButton.setToolTipText("Only workflows visible to the user in the ManualForecastDialog wil be shown");
        // Any value other than all, including null, preselects the visible button.
        if (workflowType == WorkflowsType.all)
            allWorkflowsButton.setSelected(true);
        else
            visibleWorkflowsButton.setSelected(true);

        // Panel with 'OK' and 'Cancel' buttons
        JButtonPanel okCancelButtonPanel = new JButtonPanel(getRootPane());
        okCancelButtonPanel.addOkButton(okButtonActionListener);
        okCancelButtonPanel.addCancelButton(cancelButtonActionListener);

        // Main panel
        container.add(optionsPanel, BorderLayout.CENTER);
        container.add(okCancelButtonPanel, BorderLayout.SOUTH);
    }

    /**
     * The ButtonGroup lets at most one button be selected, so anything other than the all button
     * counts as visible.
     */
    private void doOkButton() {
        if (allWorkflowsButton.isSelected())
            workflowType = WorkflowsType.all;
        else
            workflowType = WorkflowsType.visible;
    }

    /**
     * Returns the constructor's value unless OK was pressed.
     */
    public WorkflowsType getWorkflowsType() {
        return workflowType;
    }
}
