/*
 * Builds the operator task page of the task run dialog from a configured model. setModel lays out
 * a header with scenario name, description and an approve check box, then one panel of editors per
 * configured item in a grid. computeCurrent first checks the items' row/column settings and works
 * out the grid size and how many panels each row holds; getIndexLastPanel picks the panel that may
 * grow vertically, and addPanel places each panel and creates its editors through EditorFactory.
 * setModel throws away the constructor's form, and the scenario getters read fields that setModel
 * creates, so setModel must run before them.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.toedter.calendar.JDateChooser;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.castor.Panel;
import nl.ixvodex.fews.castor.TaskRunDialogOperatorTaskComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogOperatorTaskComplexTypeItem;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.Editor;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.Messages;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskGui;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskPage;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialog;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.editors.EditorFactory;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;

import org.exolab.castor.xml.ValidationException;

public class OperatorTaskPage implements TaskPage {
	/**
	 * Grid rows 0 and 1 hold the scenario header and the separator, so configured panels start at
	 * grid row 2.
	 */
	private static final int NUM_FIXED_PANELS = 2; // panels that do not hold editable parameters

	private JPanel taskPage;
	private JTextField scenarioNameTextField;
	private JTextField scenarioDescriptionTextField;
	private JCheckBox approveCheckBox;

	/**
	 * Holds the editors from every addPanel call, in panel order and then choice order; getEditors
	 * turns it into a typed array.
	 */
	private ArrayList editors = new ArrayList();

	private TaskGui taskGui;

	// constructor

	OperatorTaskPage(final TaskGui taskGui) {
		super();

		// Builds a placeholder form and assigns taskPage; setModel later empties taskPage and
		// fills it again from the model.
		$$$setupUI$$$();

		this.taskGui = taskGui;
	}

	private void createUIComponents() {
	}

	public JPanel getControl() {
		return taskPage;
	}

	public TaskGui getTaskGui() {
		return taskGui;
	}

	public void setModel(final TaskRunDialogOperatorTaskComplexType model) throws Exception {
		//      <taskRunDialogOperatorTaskComplexType>
		//          <taskRunDialogOperatorTaskComplexTypeItem> (1:N)
		//          </taskRunDialogOperatorTaskComplexTypeItem>
		//   </taskRunDialogOperatorTaskComplexType>

		taskPage.removeAll();

		final int nPanels = model.getTaskRunDialogOperatorTaskComplexTypeItemCount();

		// Throws ValidationException before anything is added if the items mix configured and
		// unconfigured row/column or repeat a cell; taskPage was emptied just above, so a failing
		// model leaves the page empty.
		Current current = computeCurrent(model.getTaskRunDialogOperatorTaskComplexTypeItem());

		// scenario fields
		int yPos = 0;

		// The grid has two fixed rows plus one per configured row; e.g. panels at (1,1), (1,2) and
		// (2,1) give nRows 2 and nCols 2, so a 4 x 2 grid.
		taskPage.setLayout(new GridLayoutManager(current.nRows + NUM_FIXED_PANELS, current.nCols, new Insets(5, 5, 5, 5), -1, -1));
		JPanel panel1 = new JPanel();
		panel1.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1));
		scenarioNameTextField = new JTextField();
		JLabel label1 = new JLabel();
		label1.setText(Messages.get("taskRun.scenarioName"));
		scenarioDescriptionTextField = new JTextField();
		JLabel label2 = new JLabel();
		label2.setText(Messages.get("taskRun.description"));
		approveCheckBox = new JCheckBox();
		approveCheckBox.setText(Messages.get("taskRun.approve"));
		// The model's workflow id must be present in the region config, because the looked-up
		// descriptor is used straight away without a null check.
		WorkflowDescriptor originalWorkflowDescriptor = TaskRunDialogFewsExplorerPlugin.getEnvironment().getRegionConfig().
					getWorkflowDescriptors().get(model.getWorkflowId());
		// Approval is offered only for forecast workflows that allow approval and whose approve
		// permission the current user holds; auto-approve then sets the initial tick, and in every
		// other case the box stays disabled and unticked.
		if (originalWorkflowDescriptor.isForecast() && originalWorkflowDescriptor.isAllowApprove() && Permissions.getInstance().hasPermission(originalWorkflowDescriptor.getApprovePermission())) {
			approveCheckBox.setEnabled(true);
			if (originalWorkflowDescriptor.isAutoApprove()) {
				approveCheckBox.setSelected(true);
			} else {
				approveCheckBox.setSelected(false);
			}
		} else {
			approveCheckBox.setEnabled(false);
			approveCheckBox.setSelected(false);
		}

		int horizontalAlignment = 8;
		// the scenario name is only shown when there are panels
		if (nPanels > 0) {
			panel1.add(label1, new GridConstraints(yPos, 0, 1, 1, horizontalAlignment, 0, 0, 0, null, null, null, 0, false));
			// yPos++ pushes the following rows down, so with panels the rows are name 0,
			// description 1 and check box 2; without panels they are description 0 and check box
			// 1.
			panel1.add(scenarioNameTextField, new GridConstraints(yPos++, 1, 1, 1, horizontalAlignment, 1, 4, 0, null, new Dimension(150, -1), null, 0, false));
		}
		panel1.add(label2, new GridConstraints(yPos, 0, 1, 1, horizontalAlignment, 0, 0, 0, null, null, null, 0, false));
		panel1.add(scenarioDescriptionTextField, new GridConstraints(yPos++, 1, 1, 1, horizontalAlignment, 1, 4, 0, null, new Dimension(150, -1), null, 0, false));
		panel1.add(approveCheckBox, new GridConstraints(yPos, 1, 1, 1, horizontalAlignment, 1, 4, 0, null, null, null, 0, false));
		// The header spans every grid column of row 0, and the separator below takes row 1.
		taskPage.add(panel1, new GridConstraints(0, 0, 1, current.nCols, 0, 3, 3, 3, null, null, null, 0, false));

		// horizontal splitter
		JSeparator separator = new JSeparator();
		taskPage.add(separator, new GridConstraints(1, 0, 1, current.nCols, 0, 3, 4, 2, null, null, null, 0, false));

		// Without row/column config the last item is the one allowed to grow; with it, the first
		// item found in the highest row is chosen.
		int lastPanel = nPanels - 1;
		if (current.rowsColsConfigured)
			lastPanel = getIndexLastPanel(model.getTaskRunDialogOperatorTaskComplexTypeItem());

		for (int panelIndex = 0; panelIndex < nPanels; panelIndex++) {
			Panel panel = model.getTaskRunDialogOperatorTaskComplexTypeItem(panelIndex).getPanel();

			int nColsPerRow = 1; // N.B. row and col are 1 based
			// A panel spans the full width only when it is alone in its row and sits in column 1;
			// e.g. with nCols 2, a lone panel at (2,1) spans 2 columns, while (1,1) next to (1,2)
			// spans 1. Without row/column config the map is empty, so the span stays 1, which
			// matches nCols 1.
			if (current.nColsPerRow.containsKey(panel.getRow())
					&& current.nColsPerRow.get(panel.getRow()) < 2
					&& panel.getColumn() < 2) {
				nColsPerRow = current.nCols;
			}

			boolean isLastPanel = panelIndex == lastPanel;
			// panelIndex + 2 is the grid row used when rows are not configured, placing one panel
			// per row after the fixed rows.
			addPanel(panel, current.rowsColsConfigured, panelIndex + NUM_FIXED_PANELS, nColsPerRow, isLastPanel);
		}

		taskPage.updateUI();
	}

	/**
	 * Places one configured panel in the taskPage grid and fills it with one editor row per
	 * choice; the returned panel is always the editor panel, even when it sits inside a scroll
	 * pane.
	 */
	private JPanel addPanel(final Panel panel, boolean rowsColsConfigured, int nPanelIndex, int nColsPerRow, boolean isLastPanel) throws
			Exception {

		//      <panel (1:N)>
		//          <panelChoice (1:N)>
		//          </panelChoice>
		//      </panel>

		JPanel taskPanel = null;
		JPanel editPanel = new JPanel();

		// A configured 1-based row r maps to grid row r + 1, after the two fixed rows, and column
		// c maps to grid column c - 1; e.g. (1,3) lands at grid cell (2,2). Unconfigured panels
		// use the passed index, in column 0.
		int nDefinedRows = rowsColsConfigured ? panel.getRow() + NUM_FIXED_PANELS - 1 : nPanelIndex;
		int nDefinedCols = rowsColsConfigured ? panel.getColumn() - 1 : 0;

		// With more than one choice, a scroll pane holding the editors takes the grid cell; with a
		// single choice, the editor panel goes there directly.
		if (panel.getPanelChoiceCount() > 1) {
			// panel with separated choices...
			JScrollPane scrollPane = new JScrollPane();

			// Only the last panel wants to grow vertically and the others keep a fixed height, so
			// spare height goes to that one panel.
			if (isLastPanel)
				taskPage.add(scrollPane, new GridConstraints(nDefinedRows, nDefinedCols, 1, nColsPerRow, 0, 3,
						GridConstraints.SIZEPOLICY_CAN_SHRINK,
						GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
			else
				taskPage.add(scrollPane, new GridConstraints(nDefinedRows, nDefinedCols, 1, nColsPerRow, 0, 3,
						GridConstraints.SIZEPOLICY_CAN_SHRINK,
						GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));

			Border choice = BorderFactory.createEmptyBorder();
			TitledBorder border = BorderFactory.createTitledBorder(choice, null);
			scrollPane.setBorder(border);

			taskPanel = editPanel;

			scrollPane.setViewportView(editPanel);

		} else {
			if (isLastPanel) {
				taskPage.add(editPanel, new GridConstraints(nDefinedRows, nDefinedCols, 1, nColsPerRow, 0, 3,
						GridConstraints.SIZEPOLICY_CAN_SHRINK,
						GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
			} else {
				taskPage.add(editPanel, new GridConstraints(nDefinedRows, nDefinedCols, 1, nColsPerRow, 0, 3,
						GridConstraints.SIZEPOLICY_CAN_SHRINK,
						GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
			}

			taskPanel = editPanel;
		}

		// titled border
		if (panel.getName() == null) {
			// An unnamed panel gets an empty, untitled border rather than a titled line border.
			TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null);
			editPanel.setBorder(border);
		} else
			editPanel.setBorder(BorderFactory.createTitledBorder(panel.getName()));

		// populate panel with editors
		editPanel.setLayout(new GridLayoutManager(
				panel.getPanelChoiceCount() + 1,
				2,
				new Insets(0, 0, 0, 0),
				-1,
				-1));

		// Counts choices that have a non-editable value; createEditor gets true as its last
		// argument only when every choice has one.
		int nnonEditables = 0;

		for (int iChoice = 0; iChoice < panel.getPanelChoiceCount(); iChoice++) {
			if (panel.getPanelChoice(iChoice).getPanelChoiceItem().getValueNonEditable() != null) {
				nnonEditables++;
			}

		}

		// add editors for selected choices
		for (int iChoice = 0; iChoice < panel.getPanelChoiceCount(); iChoice++) {
			// Receives editPanel and the choice index; editPanel's grid reserves rows 0 to count -
			// 1 for the choices and one more row for the spacer.
			Editor editor = EditorFactory.createEditor(editPanel, panel.getPanelChoice(iChoice).getPanelChoiceItem(), iChoice, nnonEditables == panel.getPanelChoiceCount());

			editors.add(editor);
		}

		// The spacer fills the extra last row of the editor grid, below all choice rows.
		editPanel.add(new Spacer(), new GridConstraints(panel.getPanelChoiceCount(), 0, 1, 1, 0, 2, 1, 4, null, null, null, 0, false));

		return taskPanel;
	}

	/**
	 * Returns the collected editors as an Editor array, in creation order.
	 */
	public Editor[] getEditors() {
		return (Editor[]) editors.toArray(Editor.clasz.emptyArray());
	}

	public void addUpdateEventListener(final TaskRunDialog taskRunDialog) {
		// no event listeners
	}

	public void removeUpdateEventListener(final TaskRunDialog taskRunDialog) {
		// no event listeners
	}

	// --------------------------------------------------------------------------------------------
	// implementation
	// --------------------------------------------------------------------------------------------

	public String getScenarioName() {
		// Passes the trimmed name through TextUtils.left with a limit of 64; this field exists
		// only after setModel has run.
		return TextUtils.left(scenarioNameTextField.getText().trim(),64);
	}

	public String getScenarioDescription() {
		return TextUtils.left(scenarioDescriptionTextField.getText().trim(), 255);
	}

	/**
	 * Returns the same text, with the same limit, as getScenarioDescription.
	 */
	public String getDescription() {
		return TextUtils.left(scenarioDescriptionTextField.getText().trim(), 255);
	}
	
	/**
	 * Can be true only for workflows where setModel enabled the box, because a disabled box is
	 * left unticked.
	 */
	public boolean isMakeForecastCurrent() {
		return approveCheckBox.isSelected();
	}

	/**
	 * Holds the result of computeCurrent: whether panels carry row/column, the highest row and
	 * column used, and how many panels each row holds. The defaults stand for an empty model.
	 */
	private class Current {
		boolean rowsColsConfigured = false;
		int nRows = 0;
		int nCols = 1;
		Map<Integer, Integer> nColsPerRow = new HashMap(0);
	}

	/**
	 * Determines the max. number of rows and columns of the panels.
	 *
	 * @param items the configured panels
	 * @return the computed layout dimensions
	 */
	private Current computeCurrent(final TaskRunDialogOperatorTaskComplexTypeItem[] items) throws ValidationException {
		// Empty input keeps the defaults: no row/column, 0 rows and 1 column.
		Current current = new Current();
		if (items.length == 0)
			return current;

		// validate row-col-config: row && col configured for all panels, or for none of them
		Panel panel0 = items[0].getPanel();
		String name0 = panel0.getName() == null ? "Panel " + 0 : panel0.getName();
		// The first panel decides the mode; a row without a column, or a column without a row, is
		// rejected.
		if (panel0.hasRow() && !panel0.hasColumn() ||
				!panel0.hasRow() && panel0.hasColumn())
			throw new ValidationException(name0 + ": both row and column should be configured, or none of them");

		// init
		current.rowsColsConfigured = panel0.hasRow();
		current.nRows = current.rowsColsConfigured ? panel0.getRow() : 1;
		current.nCols = current.rowsColsConfigured ? panel0.getColumn() : 1;
		if (current.rowsColsConfigured) {
			current.nColsPerRow = new HashMap(items.length);
			current.nColsPerRow.put(current.nRows, 1);
		}
		// Records occupied (row, column) cells, starting with the first panel's cell, so later
		// duplicates can be found.
		UniqueList list = CompoundKey.clasz.clasz().newUniqueList();
		list.add(new CompoundKey(current.nRows, current.nCols));

		// use remaining panels to update "current"
		for (int i = 1; i < items.length; i++) {
			Panel panel = items[i].getPanel();
			String name = panel.getName() == null ? "Panel " + i : panel.getName();

			int row = panel.getRow();
			int col = panel.getColumn();

			// validate row-col-config
			if (current.rowsColsConfigured && (!panel.hasRow() || !panel.hasColumn()))
				throw new ValidationException(name + ": both row and column should be configured, since first panel has row and column");
			else if (!current.rowsColsConfigured && (panel.hasRow() || panel.hasColumn()))
				throw new ValidationException(name + ": row and column should be NOT configured, since first panel has no row and column");

			// update max row & col number
			current.nRows = current.rowsColsConfigured ? Math.max(row, current.nRows) : i + 1;
			// Unconfigured mode stacks panels one per row, so nRows ends as the item count and
			// nCols stays 1; configured mode keeps the maxima, e.g. (1,1) and (3,2) give 3 rows
			// and 2 columns even though row 2 is empty.
			current.nCols = current.rowsColsConfigured ? Math.max(col, current.nCols) : 1;

			// count number of used cols, per row
			if (current.rowsColsConfigured) {
				// A repeated cell throws; otherwise the panel's row count goes up by one, e.g.
				// (1,1) and (1,2) give row 1 a count of 2.
				CompoundKey key = new CompoundKey(row, col);
				if (list.contains(key))
					throw new ValidationException(name + ": duplicated row/column " + row + "/" + col);
				list.add(key);
				if (!current.nColsPerRow.containsKey(row))
					current.nColsPerRow.put(row, 1);
				else {
					int nIndexRow = current.nColsPerRow.get(row);
					nIndexRow++;
					current.nColsPerRow.put(row, nIndexRow++);
				}
			}
		}
		return current;
	}

	/**
	 * Returns the index of the first item with the highest row value, or 0 when there are no
	 * items; maxCol holds the highest row seen, and the strict comparison keeps the earlier item
	 * on ties.
	 */
	private int getIndexLastPanel(final TaskRunDialogOperatorTaskComplexTypeItem[] items) {
		int index = 0;
		int maxCol = -1;
		for (int i = 0; i < items.length; i++) {
			if (items[i].getPanel().getRow() > maxCol) {
				maxCol = items[i].getPanel().getRow();
				index = i;
			}
		}

		return index;
	}

	/**
	 * Builds the initial form layout.
	 */
	private void $$$setupUI$$$() {
		final JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());
		taskPage = new JPanel();
		// Every widget here except taskPage is local, so these labels, date choosers and combo box
		// are thrown away when setModel calls removeAll.
		taskPage.setLayout(new GridLayoutManager(4, 1, new Insets(5, 5, 5, 5), -1, -1));
		GridBagConstraints gbc;
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		mainPanel.add(taskPage, gbc);
		final JScrollPane scrollPane1 = new JScrollPane();
		taskPage.add(scrollPane1, new GridConstraints(3, 0, 1, 1, 0, 3, 5, 5, null, null, null, 0, false));
		scrollPane1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null));
		final JPanel panel1 = new JPanel();
		panel1.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1));
		scrollPane1.setViewportView(panel1);
		panel1.setBorder(BorderFactory.createTitledBorder("Closing Times"));
		final JDateChooser dateChooser1 = new JDateChooser();
		dateChooser1.setDateFormatString("d-MMM-yyyy hh:mm:ss");
		panel1.add(dateChooser1, new GridConstraints(0, 1, 1, 1, 8, 0, 5, 0, new Dimension(180, -1), null, null, 0, false));
		final JCheckBox checkBox1 = new JCheckBox();
		checkBox1.setHorizontalTextPosition(2);
		checkBox1.setText("T Barrier:");
		panel1.add(checkBox1, new GridConstraints(0, 0, 1, 1, 4, 0, 3, 0, null, null, null, 0, false));
		final JCheckBox checkBox2 = new JCheckBox();
		checkBox2.setHorizontalTextPosition(2);
		checkBox2.setText("B Barrier:");
		panel1.add(checkBox2, new GridConstraints(1, 0, 1, 1, 4, 0, 3, 0, null, null, null, 0, false));
		final JDateChooser dateChooser2 = new JDateChooser();
		dateChooser2.setDateFormatString("d-MMM-yyyy hh:mm:ss");
		panel1.add(dateChooser2, new GridConstraints(1, 1, 1, 1, 8, 0, 3, 0, new Dimension(180, -1), null, null, 0, false));
		panel1.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 2, null, null, null, 0, false));
		final JPanel panel2 = new JPanel();
		panel2.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1));
		taskPage.add(panel2, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 0, null, null, null, 0, false));
		final JComboBox comboBox1 = new JComboBox();
		panel2.add(comboBox1, new GridConstraints(0, 1, 1, 1, 8, 0, 2, 3, null, null, null, 0, false));
		final JLabel label1 = new JLabel();
		label1.setText("Closing Scenario:");
		panel2.add(label1, new GridConstraints(0, 0, 1, 1, 4, 0, 0, 3, null, null, null, 1, false));
		panel2.add(new Spacer(), new GridConstraints(1, 0, 1, 1, 0, 2, 1, 2, null, null, null, 0, false));
		final JPanel panel3 = new JPanel();
		panel3.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
		taskPage.add(panel3, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null, 0, false));
		final JTextField textField1 = new JTextField();
		panel3.add(textField1, new GridConstraints(0, 1, 1, 1, 8, 1, 4, 0, null, new Dimension(150, -1), null, 0, false));
		final JLabel label2 = new JLabel();
		label2.setText("Forecast Description:");
		panel3.add(label2, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null, 0, false));
		final JSeparator separator1 = new JSeparator();
		taskPage.add(separator1, new GridConstraints(1, 0, 1, 1, 0, 3, 4, 2, null, null, null, 0, false));
	}
}
