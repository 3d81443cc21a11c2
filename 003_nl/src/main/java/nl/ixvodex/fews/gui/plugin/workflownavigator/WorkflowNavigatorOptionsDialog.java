/*
 * Options dialog in which the user picks all workflows or only visible ones and, optionally,
 * whether workflows of all regions are shown. The constructor seeds the fields and widgets from
 * the caller's values. OK copies the widget state into the fields through doOkButton, while Cancel
 * or closing the window leaves the constructor values. The caller reads getWorkflowsType and
 * isAllRegionWorkflows after the dialog is gone.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;

public class WorkflowNavigatorOptionsDialog extends JDisposableDialog {
	public enum WorkflowsType {
		all,
		visible
	}

	private boolean allRegionWorkflows = false;
	private WorkflowsType workflowType = WorkflowsType.all;
	/**
	 * Starts unselected; init only changes it when the all-region option is shown.
	 */
	private JCheckBox allWorkflowsCheckBox = MnemonicUtils.createCheckBox(Messages.get("WFN.OptionsDialog.ShowAll"),
			false);
	private JRadioButton allWorkflowsButton = MnemonicUtils.createRadioButton(Messages.get("WFN.OptionsDialog.Both"),
			true);
	private JRadioButton visibleWorkflowsButton = MnemonicUtils
			.createRadioButton(Messages.get("WFN.OptionsDialog.OnlyVisible"));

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

	public WorkflowNavigatorOptionsDialog(final JFrame owner, boolean modal, final WorkflowsType workflowType,
			boolean showAllRegionOption,
			boolean allRegionWorkflows) {
		super(owner, modal);
		this.allRegionWorkflows = allRegionWorkflows;
		// Must be assigned before init, which reads this field to preselect a radio button.
		this.workflowType = workflowType;
		init(showAllRegionOption, allRegionWorkflows);
		// Packing after init sizes the dialog to the components init added.
		pack();
		setResizable(true);
		if (owner != null) {
			WindowUtils.centerToOwner(this);
		}
	}

	private void init(final boolean showAllRegionOption, final boolean allRegionWorkflowsSelected) {
		setTitle(Messages.get("WFN.Options"));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// Content pane
		Container c = getContentPane();
		getContentPane().setLayout(new BorderLayout());
		ButtonGroup group = new ButtonGroup();
		group.add(allWorkflowsButton);
		group.add(visibleWorkflowsButton);

		// Data content
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Messages.get("WFN.OptionsDialog.Border")));
		panel.add(allWorkflowsButton, BorderLayout.NORTH);
		panel.add(visibleWorkflowsButton, BorderLayout.SOUTH);

		allWorkflowsButton.setToolTipText(Messages.get("WFN.OptionsDialog.ShowAllTooltip"));
		visibleWorkflowsButton.setToolTipText(Messages.get("WFN.OptionsDialog.OnlyVisibleTooltip"));
		if (workflowType == WorkflowsType.all) {
			allWorkflowsButton.setSelected(true);
		} else {
			visibleWorkflowsButton.setSelected(true);
		}

		// Dialog buttons
		final JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
		buttonPanel.addOkButton(okButtonActionListener);
		buttonPanel.addCancelButton(cancelButtonActionListener);

		// Assembly
		c.add(panel, BorderLayout.CENTER);
		c.add(buttonPanel, BorderLayout.SOUTH);

		// When the option is hidden the check box is never added and stays unselected, so OK sets
		// allRegionWorkflows to false whatever the constructor received.
		if (!showAllRegionOption) {
			return;
		}
		allWorkflowsCheckBox.setSelected(allRegionWorkflowsSelected);
		// The radio buttons are enabled only while the check box is selected, both initially and
		// through the listener below.
		allWorkflowsButton.setEnabled(allRegionWorkflowsSelected);
		visibleWorkflowsButton.setEnabled(allRegionWorkflowsSelected);

		allWorkflowsCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				allWorkflowsButton.setEnabled(allWorkflowsCheckBox.isSelected());
				visibleWorkflowsButton.setEnabled(allWorkflowsCheckBox.isSelected());
			}
		});
		c.add(allWorkflowsCheckBox, BorderLayout.NORTH);

	}

	private void doOkButton() {
		allRegionWorkflows = allWorkflowsCheckBox.isSelected();
		// The radio selection is read even when the buttons are disabled.
		if (allWorkflowsButton.isSelected()) {
			workflowType = WorkflowsType.all;
		} else {
			workflowType = WorkflowsType.visible;
		}
	}

	public WorkflowsType getWorkflowsType() {
		return workflowType;
	}
	public boolean isAllRegionWorkflows(){
		return allRegionWorkflows;
	}
}
