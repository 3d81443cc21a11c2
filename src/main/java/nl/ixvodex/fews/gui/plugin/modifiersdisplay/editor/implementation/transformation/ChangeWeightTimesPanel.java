/*
 * Edits a list of weight and time-offset pairs as a table with four columns: value, time unit, a
 * derived offset in days, and weight. setParameters turns each parameter group (unit, value and
 * weight, in that order) into a row. It adds listeners that recompute the day column and re-check
 * weights and duplicate offsets on every model change, then lays out the table beside Add and
 * Delete buttons. createParameters rebuilds a fresh parameter set with one group per table row,
 * and both isEdited and getEditorResult rely on it. verifyNewEntry fills the messages set with
 * duplicate-offset messages, which validateUserInput reports later. setParameters must run first,
 * since every other method reads the table or originalParameters.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.DisplayParameterModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModelParameterEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.api.ValidatableEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.ParameterEditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.ParametersModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.fews.system.data.config.region.DisplayParameterModifierSummary;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JTablePlus;

/**
 * <p>Change Weight Times Panel displays model parameter based on pi-module parameter weightTimePairs.</p><br>
 * <p>This parameter uses the following structure:<br>
 * <modelParametergroup id="weightTime_pair_0"/><br>
 * - <modelParametergroup id="weightTime_pair_1"/><br>
 * . . . <modelParametergroup id="weightTime_pair_" + i/>, i = [0, n - 1] where n is the size of the weightTimePair<br>
 * Each  of the modelParametergroup weightTime_pair_n has three modelParameter entries:<br>
 * 1. modelParameter id="relativeTimeUnit"<br>
 * 2. modelParameter id="relativeTimeValue"<br>
 * 3. modelParameter id="weight"<br></p>
 * <br>
 * <p>
 * <p>An example of the parameter weightTimePairs is given below:</p>
 * <modelParametergroup id="weightTime_pair_0"/><br>
 * modelParameter id="relativeTimeUnit">day<br>
 * modelParameter id="relativeTimeValue">1<br>
 * modelParameter id="weight">1<br>
 * <br>
 * <modelParametergroup id="weightTime_pair_1"/><br>
 * <modelParameter id="relativeTimeUnit">day<br>
 * modelParameter id="relativeTimeValue">2<br>
 * modelParameter id="weight">1.<br>
 * <br>
 * </p>
 * <br>
 * <p>In order to visualize the structure of the parameters above, above example is shown in the table as follows:</p>
 * Value(relative times the unit) Time unit	Offset(converted to days) Weight<br>
 * 1                              day       1                         1.<br>
 * 2                              day       2                         1.<br>
 */

public class ChangeWeightTimesPanel extends ModelParameterEditor implements ValidatableEditor
{
	/**
	 * Rebuilt from the table on every createParameters call, so it is only current right after
	 * isEdited or getEditorResult.
	 */
	private ParametersModel newParameters = null;
	private ParametersModel originalParameters = null;

	/**
	 * The summary is always empty, whatever XML is passed.
	 */
	public final static DisplayParameterModifierSummary SUMMARY = xml -> "";

	private JTablePlus table = null;

	/**
	 * calculateTimeSpan writes into the model, and each write fires the model listener, which
	 * calls calculateTimeSpan again. This flag makes those nested calls return at once.
	 */
	private boolean disableEvents = false; // avoid infinite loop when calculateTimeSpan
	/**
	 * Holds the duplicate-offset messages from the latest verifyNewEntry run, and
	 * validateUserInput reports them.
	 */
	private HashSet messages = new HashSet();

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
		// Compares the rebuilt set with the original by parameter count and then value by value in
		// index order. Rows written in a different order therefore count as an edit.
		createParameters();
		if (originalParameters.parameterCount() != newParameters.parameterCount()) {
			return true;
		}
		for (int i = 0; i < originalParameters.parameterCount(); i++) {
			if (!newParameters.getParameterValue(i).equals(originalParameters.getParameterValue(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Change the relative width of the columns
	 */
	private static void customizeWidthColumn(final JTablePlus tablePlus)
	{
		tablePlus.getColumnModel().getColumn(0).setPreferredWidth(50); // Offset
		tablePlus.getColumnModel().getColumn(1).setPreferredWidth(100); // Unit
		tablePlus.getColumnModel().getColumn(2).setPreferredWidth(90); // Offset in days
		tablePlus.getColumnModel().getColumn(3).setPreferredWidth(50); // Weight
		// Fixes a uniform row height for every row.
		tablePlus.setRowHeight(20);
	}

	@Override
	public boolean validateUserInput()
	{
		// Shows each stored message in its own dialog and returns true only when none are stored.
		// It does not re-run the checks, so it relies on the last verifyNewEntry.
		if (!messages.isEmpty()) {
			for (Object o : messages) {
				JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), o, "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		return messages.isEmpty();
	}

	/**
	 * Copies the unit and weight of the last model row and increments its value. Example: a last
	 * row of (2, day, 0.5) gives (3, day, 0.5). An empty table starts at 1 day with weight 1.0.
	 * The day column uses integer division by the milliseconds in a day, so partial days are
	 * dropped. addRow fires the model listener, which recomputes and validates.
	 */
	private final ActionListener addRowActionListener = event -> {
		// add row
		final DefaultTableModel model = (DefaultTableModel)table.getModel();
		final int lastRow = model.getRowCount() - 1;
		final Object[] rowValues = new Object[4];

		if (lastRow >= 0) {
			rowValues[0] = ((Integer)model.getValueAt(lastRow, 0)) + 1;
			rowValues[1] = model.getValueAt(lastRow, 1);
			rowValues[3] = model.getValueAt(lastRow, 3);

		}
		else {
			rowValues[0] = 1;
			rowValues[1] = "day";
			rowValues[3] = 1.;
		}
		final Integer value = (Integer)rowValues[0];
		rowValues[2] = TimeUnit.get((String)rowValues[1]).getMillis() * value.intValue() / 86400000L;
		model.addRow(rowValues);
	};

	/**
	 * Does nothing when every row is selected, so a non-empty table always keeps at least one row.
	 * View indices are converted to model indices because the sorter reorders rows. Removal runs
	 * from the highest index down so earlier removals do not shift indices still pending.
	 */
	private final ActionListener deleteRowActionListener = event -> {
		final DefaultTableModel model = (DefaultTableModel)table.getModel();
		if (model.getRowCount() == table.getSelectedRowCount()) {
			return;
		}
		final int[] selectedRows = table.getSelectedRows();
		for (int i = 0; i < selectedRows.length; i++) {
			selectedRows[i] = table.convertRowIndexToModel(selectedRows[i]);
		}
		Arrays.sort(selectedRows);
		for (int i = selectedRows.length - 1; i >= 0; i--) {
			model.removeRow(selectedRows[i]);
		}
	};

	@Override
	public void setParameters(final String xml)
	{
		try {
			originalParameters = new PiModuleParameters(xml);
		}
		catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		// Fills only columns 0, 1 and 3. Column 2 stays null until calculateTimeSpan runs below.
		final Object[][] rowData = createRows();
		final Object[] columnNames = {"value", "time unit", "offset in days", "weight"};

		final DefaultTableModel defaultTableModel = getDefaultTableModel(rowData, columnNames);
		// Every model change recomputes offsets and validates. Each offset write inside
		// calculateTimeSpan fires this listener again; the nested calculateTimeSpan returns at
		// once, but verifyNewEntry still runs.
		defaultTableModel.addTableModelListener(event -> {
			calculateTimeSpan();
			verifyNewEntry();
		});

		table = new JTablePlus();
		table.getSelectionModel().addListSelectionListener(event -> {
			// Validates only while the selection is still being adjusted.
			if (event.getValueIsAdjusting()) {
				verifyNewEntry();
			}
		});

		table.setModel(defaultTableModel);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Makes the table stop editing when it loses focus, so a value typed in a cell reaches the
		// model before buttons or results are used.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		final JButton addButton = new JButton("Add");
		addButton.addActionListener(addRowActionListener);

		final JButton deleteButton = new JButton("Delete");
		deleteButton.addActionListener(deleteRowActionListener);

		final JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(addButton);
		buttonPanel.add(deleteButton);

		customizeWidthColumn(table);

		addTimeUnitOptions(table);
		calculateTimeSpan();

		TableRowSorter tableRowSorter = new TableRowSorter(defaultTableModel);
		table.setRowSorter(tableRowSorter);
		// Sorts ascending on the offset-in-days column. From here on, view row order can differ
		// from model row order.
		table.getRowSorter().toggleSortOrder(2);

		setLayout(new BorderLayout());
		final JScrollPane scrollPane = new JScrollPane(table);

		final JPanel contentPanel = new JPanel();
		final SpringLayout sl_contentPanel = new SpringLayout();
		contentPanel.setLayout(sl_contentPanel);
		sl_contentPanel.putConstraint(SpringLayout.WEST, scrollPane, 5, SpringLayout.WEST, contentPanel);
		sl_contentPanel.putConstraint(SpringLayout.NORTH, scrollPane, 5, SpringLayout.NORTH, contentPanel);

		sl_contentPanel.putConstraint(SpringLayout.WEST, addButton, 5, SpringLayout.EAST, scrollPane);
		sl_contentPanel.putConstraint(SpringLayout.NORTH, addButton, 5, SpringLayout.NORTH, contentPanel);

		sl_contentPanel.putConstraint(SpringLayout.WEST, deleteButton, 5, SpringLayout.EAST, scrollPane);
		sl_contentPanel.putConstraint(SpringLayout.NORTH, deleteButton, 5, SpringLayout.SOUTH, addButton);

		scrollPane.setPreferredSize(new Dimension(400, 300));
		contentPanel.add(scrollPane);

		contentPanel.add(addButton);
		// Gives Add the same preferred size as Delete so the stacked buttons line up.
		addButton.setPreferredSize(deleteButton.getPreferredSize());
		contentPanel.add(deleteButton);

		setLayout(new BorderLayout());
		add(contentPanel, BorderLayout.CENTER);
	}

	/**
	 * Reads group i's parameters at flat indices 3i, 3i+1 and 3i+2 as unit, value and weight.
	 * Example: for group 1, index 3 is the unit, 4 the value and 5 the weight. This matches the
	 * order createParameters writes.
	 */
	private Object[][] createRows()
	{
		final Object[][] objects = new Object[originalParameters.groupCount()][4];
		for (int i = 0; i < originalParameters.groupCount(); i++) {
			objects[i][1] = originalParameters.getParameterValue(0 + i * 3);
			objects[i][0] = originalParameters.getParameterValue(1 + i * 3);
			objects[i][3] = originalParameters.getParameterValue(2 + i * 3);
		}
		return objects;
	}

	/**
	 * Creates a default table model object which handles the object and column
	 * classes, and if the cells are editable or not.
	 */
	private static DefaultTableModel getDefaultTableModel(final Object[][] rowData, final Object[] columnNames)
	{
		// The column classes pick the JTable editors and renderers and the sorter comparison.
		// Column 0 as Integer makes the editor accept only whole numbers.
		return new DefaultTableModel(rowData, columnNames)
		{
			@Override
			public Class<?> getColumnClass(final int columnIndex)
			{
				switch (columnIndex) {
					case 0:
						return Integer.class;
					case 1:
						return String.class;
					case 2:
						return Double.class;
					case 3:
						return Double.class;
					default:
						throw new IllegalArgumentException("Column " + columnIndex + " is not defined yet");
				}
			}

			@Override
			public boolean isCellEditable(final int row, final int column)
			{
				return column != 2; // offset in days is calculated, not editable
			}
		};
	}

	/**
	 * Function that adds the offset in days column based on the values in the other two columns
	 */
	private void calculateTimeSpan()
	{
		// Reads and writes through model indices. The loop bound uses the view row count, which
		// equals the model row count. Each offset is the value times the unit's milliseconds,
		// divided by the milliseconds in a day, truncated toward zero.
		if (disableEvents) {
			return;
		}
		disableEvents = true;

		for (int i = 0; i < table.getRowCount(); i++) {
			final Integer valueAt = ((Integer)table.getModel().getValueAt(i, 0));
			final long offset = TimeUnit.get((String)table.getModel().getValueAt(i, 1)).getMillis() * valueAt / 86400000L;
			table.getModel().setValueAt(offset, i, 2);
		}
		disableEvents = false;
	}

	/**
	 * Gives the milliseconds per unit for second up to week, and -1 for any other constant.
	 */
	private static long getTimeUnitMultiplier(final TimeUnitEnumStringType expected)
	{
		if (expected.equals(TimeUnitEnumStringType.SECOND)) {
			return 1000L;
		}
		else if (expected.equals(TimeUnitEnumStringType.MINUTE)) {
			return 60000L;
		}
		else if (expected.equals(TimeUnitEnumStringType.HOUR)) {
			return 3600000L;
		}
		else if (expected.equals(TimeUnitEnumStringType.DAY)) {
			return 86400000L;
		}
		else if (expected.equals(TimeUnitEnumStringType.WEEK)) {
			return 604800000L;
		}
		else {
			return -1;
		}
	}

	/**
	 * Add time unit options to the table
	 */
	private void addTimeUnitOptions(final JTablePlus tablePlus)
	{
		// Choosing a unit in this editor recomputes the day offsets straight away.
		final JComboBox timeUnitField = new JComboBox();
		timeUnitField.addItem("minute");
		timeUnitField.addItem("hour");
		timeUnitField.addItem("day");
		timeUnitField.addItem("week");
		timeUnitField.addActionListener(event -> calculateTimeSpan());
		tablePlus.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(timeUnitField));
	}

	@Override
	public void setOriginalParameters(final String xml)
	{
	}

	@Override
	public ParameterEditorResults getEditorResult()
	{
		// Rebuilds the parameter set from the current table contents before serialising it to XML.
		createParameters();
		return new ParameterEditorResults(newParameters.getXml());
	}

	/**
	 * Reads cells through view indices, so groups are numbered weightTime_pair_0 upward in the
	 * sorted display order. Each group gets unit, value and weight at positions 0, 1 and 2, the
	 * layout createRows reads. The derived day column is not stored.
	 */
	private void createParameters()
	{
		// create a new parameters model to hold the new values
		final ModelParametersComplexType parameters = new ModelParametersComplexType();
		for (int i = 0; i < table.getRowCount(); i++) { // create parameter group for each of the rows
			final String pairName = "weightTime_pair_" + i;
			final ModelParameterGroupComplexType modelParameterGroup = new ModelParameterGroupComplexType();
			modelParameterGroup.setId(pairName);
			parameters.addGroup(modelParameterGroup);

			final String relativeTimeUnit = "relativeTimeUnit";
			final ModelParameterComplexType param = new ModelParameterComplexType();
			param.setId(relativeTimeUnit);
			param.setModelParameterComplexTypeChoice(new ModelParameterComplexTypeChoice());

			param.getModelParameterComplexTypeChoice().setStringValue((String)table.getValueAt(i, 1));

			final String relativeTimeValue = "relativeTimeValue";
			final ModelParameterComplexType param2 = new ModelParameterComplexType();
			param2.setId(relativeTimeValue);
			param2.setModelParameterComplexTypeChoice(new ModelParameterComplexTypeChoice());
			param2.getModelParameterComplexTypeChoice().setIntValue(String.valueOf(table.getValueAt(i, 0)));

			final String weight = "weight";
			final ModelParameterComplexType param3 = new ModelParameterComplexType();
			param3.setId(weight);
			param3.setModelParameterComplexTypeChoice(new ModelParameterComplexTypeChoice());
			param3.getModelParameterComplexTypeChoice().setDblValue(String.valueOf(table.getValueAt(i, 3)));

			modelParameterGroup.setModelParameterGroupComplexTypeChoice(new ModelParameterGroupComplexTypeChoice());
			modelParameterGroup.getModelParameterGroupComplexTypeChoice().addParameter(0, param);
			modelParameterGroup.getModelParameterGroupComplexTypeChoice().addParameter(1, param2);
			modelParameterGroup.getModelParameterGroupComplexTypeChoice().addParameter(2, param3);

		}
		newParameters = new PiModuleParameters(parameters);
	}

	/**
	 * The first pass resets any empty weight, or one outside 0 to 1, to 1.0 after a dialog. That
	 * setValueAt fires the model listener again. The second pass compares every pair of rows by
	 * offset in milliseconds.
	 */
	private void verifyNewEntry()
	{
		for (int i = 0; i < table.getRowCount(); i++) {
			final Double valueAt = (Double)table.getValueAt(i, 3);
			if (valueAt == null || valueAt < 0. || valueAt > 1.) {
				JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), "The weight should be between 0 and 1", "Incorrect Weight", JOptionPane.ERROR_MESSAGE);
				table.setValueAt(1., i, 3);
			}
		}
		HashSet messagesSet = new HashSet();
		for (int i = 0; i < table.getRowCount(); i++) {
			long offset1 = getOffsetAtTableRow(i);
			for (int j = 0; j < table.getRowCount(); j++) {
				if (j == i) continue;
				long offset2 = getOffsetAtTableRow(j);
				if (offset1 == offset2) {
					// Orders the two rows, so pairs (i, j) and (j, i) give identical text and are
					// stored once. Example: view rows 0 and 1 at 1 day and 24 hour both give
					// 86400000 ms, reported as rows 1 and 2.
					final int lowRow = i < j ? i : j;
					final int highRow = i < j ? j : i;
					// Uses the singular "day" for any whole-day count of 1 or less, including 0.
					final long days = offset1 / 86400000L;
					final String message = "The offset (" + days + (days <= 1 ? " day" : " days") + ") at row " + (lowRow + 1) + " is the same as the offset at row " + (highRow + 1);
					// Opens a dialog only for a message not seen in the previous run or already
					// raised in this one, so unchanged duplicates are not shown again.
					if (!messages.contains(message) && !messagesSet.contains(message)) {
						JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), message, "Duplicate entry", JOptionPane.ERROR_MESSAGE);
					}
					messagesSet.add(message);
				}
			}
		}
		// Replaces the stored set, so fixed duplicates drop out of what validateUserInput reports.
		messages.clear();
		messages = messagesSet;
	}

	private long getOffsetAtTableRow(final int row)
	{
		// Turns the unit cell into an enum constant and multiplies the value cell by its
		// milliseconds per unit.
		final long timeUnitMultiplier = getTimeUnitMultiplier(TimeUnitEnumStringType.valueOf((String)table.getValueAt(row, 1)));
		return ((int)table.getValueAt(row, 0)) * timeUnitMultiplier;
	}

}
