/*
 * Builds and fills a Swing form for a simple task in the task run dialog: a workflow description,
 * start and end date pickers, and check boxes for location-specific calculation and approval. The
 * constructor takes the date format from the explorer environment and builds the grid in setupUI
 * before touching any component. setModel looks up the workflow descriptor for the task's workflow
 * id to set the description and check boxes. It also resolves the task's relative period into
 * dates for both pickers. Callers read the chosen period and check box states back through the
 * getters, and two helpers turn '&'-marked resource strings into captions with keyboard mnemonics.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.toedter.calendar.JDateChooser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

import nl.ixvodex.fews.castor.TaskRunDialogSimpleTaskComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.Editor;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskGui;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskPage;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialog;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.editors.EditorFactory;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Utf8EncodedPropertiesResourceLoader;

public class SimpleTaskPage implements TaskPage {
	/**
	 * Root of the form, created in setupUI and returned by both getControl and
	 * $$$getRootComponent$$$.
	 */
	private JPanel panel;
	private JDateChooser startTime;
	private JDateChooser endTime;
	private JTextPane description;
	private JCheckBox allowApprove;
	private JCheckBox allowLocationSelection;
	private final TaskGui taskGui;
	private final FewsEnvironment fews;
	/**
	 * Environment date format, used to build both pickers' editors and, through its pattern, as
	 * their display format string.
	 */
	private final FastDateFormat dateFormat;

	SimpleTaskPage(TaskGui taskGui) {
		this.taskGui = taskGui;

		fews = TaskRunDialogFewsExplorerPlugin.getEnvironment();
		dateFormat = fews.getDateFormat();
		// setupUI must run first because it creates the components the next three lines configure;
		// calling them earlier would throw a NullPointerException.
		setupUI();
		// Overwrites the colour set during layout so the description pane blends into the panel.
		description.setBackground(panel.getBackground());
		startTime.setDateFormatString(dateFormat.toPattern());
		endTime.setDateFormatString(dateFormat.toPattern());
	}

	public Date getEndTime() {
		return endTime.getDate();
	}

	/**
	 * True only when the box is enabled, ticked and visible; setModel hides it for workflows that
	 * do not allow selection-specific calculation, so a ticked but hidden box still yields false.
	 */
	public boolean enableLocationSelection() {
		return allowLocationSelection.isEnabled() && allowLocationSelection.isSelected() && allowLocationSelection.isVisible();
	}
	/**
	 * setModel clears and disables this box unless the workflow allows approval and the user holds
	 * the approve permission, so in that case this returns false.
	 */
	boolean isMakeForecastCurrent() {
		return allowApprove.isSelected();
	}

	public Date getStartTime() {
		return startTime.getDate();
	}

	public JPanel getControl() {
		return panel;
	}

	public TaskGui getTaskGui() {
		return taskGui;
	}

	public Editor[] getEditors() {
		return null;
	}

	public void addUpdateEventListener(TaskRunDialog taskRunDialog) {
	}

	public void removeUpdateEventListener(TaskRunDialog taskRunDialog) {
	}

	public void setModel(TaskRunDialogSimpleTaskComplexType simpleTask) throws Exception {
		// The descriptor is found by the task's workflow id; when none is found, the description
		// and both check boxes keep whatever state they had before.
		WorkflowDescriptor descriptor = fews.getRegionConfig().getWorkflowDescriptors().get(simpleTask.getWorkflowId());
		if (descriptor != null) {
			allowLocationSelection.setVisible(descriptor.isSelectionSpecificCalculationAllowed());
			description.setText(descriptor.getDescription());
			// Approval needs both the workflow flag and the current user's approve permission; the
			// box then starts ticked only if the workflow auto-approves.
			if (descriptor.isAllowApprove() && Permissions.getInstance().hasPermission(descriptor.getApprovePermission())) {
				allowApprove.setEnabled(true);
				allowApprove.setSelected(descriptor.isAutoApprove());
			} else {
				allowApprove.setEnabled(false);
				allowApprove.setSelected(false);
			}
		}
		// The relative period from the task configuration is resolved against the environment's
		// system time into absolute start and end dates for the two pickers.
		long now = fews.getSystemTime();
		final Period period = CastorUtils.createRelativePeriodFromCastor(simpleTask.getRelativePeriod(), "relativePeriod", ConfigFile.NONE).getPeriod(now);
		startTime.setDate(period.getStartDate());
		endTime.setDate(period.getEndDate());
	}

	private void createUIComponents() {
	}

	private void setupUI() {
		panel = new JPanel();
		// Six rows by two columns: description in row 0, start and end time in rows 1 and 2, the
		// location and approve check boxes in rows 3 and 4 of the right column, and a vertical
		// spacer in row 5 that takes up spare height.
		panel.setLayout(new GridLayoutManager(6, 2, new Insets(10, 10, 10, 10), -1, -1));
		JLabel startTimeLabel = new JLabel();
		startTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		startTimeLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		// Captions come from the task run dialog bundle for the default locale, read as UTF-8
		// properties.
		ResourceBundle resources = ResourceBundle.getBundle("nl/ixvodex/fews/gui/plugin/taskRunDialog/TaskRunDialog", Locale.getDefault(), Utf8EncodedPropertiesResourceLoader.INSTANCE);
		loadLabelText(startTimeLabel, resources.getString("taskRun.startTime"));
		panel.add(startTimeLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, 0, 0, null, null, null, 0, false));
		startTime = EditorFactory.createSpinnerTimeEditor(dateFormat);
		startTime.setEnabled(true);
		panel.add(startTime, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, 0, new Dimension(180, -1), null, null, 0, false));
		JLabel endTimeLabel = new JLabel();
		endTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		endTimeLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		loadLabelText(endTimeLabel, resources.getString("taskRun.endTime"));
		panel.add(endTimeLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, 0, 0, null, null, null, 0, false));
		endTime = EditorFactory.createSpinnerTimeEditor(dateFormat);
		panel.add(endTime, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, 0, new Dimension(180, -1), null, null, 0, false));
		JLabel descriptionLabel = new JLabel();
		descriptionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		descriptionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		loadLabelText(descriptionLabel, resources.getString("taskRun.description"));
		// Its constraints place it in row 0 even though it is added after the time rows; add order
		// does not set grid position.
		panel.add(descriptionLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, 0, 0, null, null, null, 0, false));
		JPanel descriptionPanel = new JPanel();
		descriptionPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
		panel.add(descriptionPanel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
		descriptionPanel.setBorder(BorderFactory.createTitledBorder(""));
		description = new JTextPane();
		// The constructor later replaces this colour with the panel background.
		description.setBackground(new Color(-1250856));
		descriptionPanel.add(description, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(150, 50), null, 0, false));
		final Spacer spacer1 = new Spacer();
		panel.add(spacer1, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
		allowApprove = new JCheckBox();
		allowApprove.setSelected(false);
		loadButtonText(allowApprove, resources.getString("taskRun.approve"));
		panel.add(allowApprove, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		allowLocationSelection = new JCheckBox();
		loadButtonText(allowLocationSelection, resources.getString("taskRun.allowLocationSelection"));
		panel.add(allowLocationSelection, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
	}

	/**
	 * Strips '&' markers from the text and makes the character after the first single '&' the
	 * label's mnemonic. For "Start &time" the label shows "Start time" with mnemonic 't' at index
	 * 6; "&&" yields a literal '&', a trailing '&' is dropped, and later markers are removed
	 * without changing the mnemonic.
	 */
	private void loadLabelText(final JLabel label, final String text) {
		StringBuffer sb = new StringBuffer();
		boolean lookNext = false;
		boolean initialized = false;
		char mnemonic = 0;
		int mnemonicIndex = -1;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '&') {
				i++;
				if (i == text.length()) {
					break;
				}
				// A doubled '&' fails this test and its second '&' is appended as plain text; a
				// later single marker can still set the mnemonic.
				if (!initialized && text.charAt(i) != '&') {
					initialized = true;
					lookNext = true;
					mnemonic = text.charAt(i);
					// The index refers to the stripped text, because the markers before it were
					// not appended.
					mnemonicIndex = sb.length();
				}
			}
			sb.append(text.charAt(i));
		}
		label.setText(sb.toString());
		if (lookNext) {
			label.setDisplayedMnemonic(mnemonic);
			label.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}

	/**
	 * Uses the same '&' parsing as loadLabelText, but applies the result through setMnemonic, so
	 * the key activates the button rather than only marking a label.
	 */
	private void loadButtonText(final AbstractButton button, final String text) {
		StringBuilder sb = new StringBuilder();
		boolean lookNext = false;
		boolean initialized = false;
		char mnemonic = 0;
		int mnemonicIndex = -1;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '&') {
				i++;
				if (i == text.length()) {
					break;
				}
				if (!initialized && text.charAt(i) != '&') {
					initialized = true;
					lookNext = true;
					mnemonic = text.charAt(i);
					mnemonicIndex = sb.length();
				}
			}
			sb.append(text.charAt(i));
		}
		button.setText(sb.toString());
		if (lookNext) {
			button.setMnemonic(mnemonic);
			button.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}


	public JComponent $$$getRootComponent$$$() {
		return panel;
	}
}
