/*
 * Presents an array of import candidates as table rows, with one column per Column enum constant
 * in declaration order. Loading candidates builds a diff button per row, counts selected and
 * newer-version candidates, and writes those counts into labels supplied by the owner. Edits to
 * the description and selection cells go straight into the candidate objects, and select-all or
 * select-none reset the count and refresh the table. Disabling diff hides the last column by
 * reporting one fewer column.
 */
package nl.ixvodex.fews.configmanagement.fileimport;

import java.awt.Insets;
import java.awt.Window;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.configmanagement.Messages;
import nl.ixvodex.fews.configmanagement.view.ComponentTableCellRenderer;
import nl.ixvodex.fews.configmanagement.view.ConfigFileImportCandidateReviewCellRenderer;
import nl.ixvodex.fews.configmanagement.view.DateTableCellRenderer;
import nl.ixvodex.util.TextUtils;

public final class ImportReviewTableModel extends AbstractTableModel {
	/**
	 * A single renderer instance is shared by the plain text columns.
	 */
	private static final TableCellRenderer DEFAULT_CELL_RENDERER =
			new ConfigFileImportCandidateReviewCellRenderer();

	private final Window owner;
	private final int columnCount;

	/**
	 * Declaration order is the column index used by every lookup below. DIFF must stay last,
	 * because disabling diff works by reporting one fewer column.
	 */
	enum Column {
		FILENAME	(Messages.get("ImportReviewTableModel.filename"), String.class, DEFAULT_CELL_RENDERER, 200),
		MODIFICATION_DATE (Messages.get("ImportReviewTableModel.dateModified"), Long.class,
				new ConfigFileImportCandidateReviewCellRenderer(new DateTableCellRenderer()),90),
		TABLENAME	(Messages.get("ImportReviewTableModel.configTable"), String.class, DEFAULT_CELL_RENDERER, 90),
		CONFIG_TYPE	(Messages.get("ImportReviewTableModel.configType"), String.class, DEFAULT_CELL_RENDERER, 100),
		STATUS_TYPE	(Messages.get("ImportReviewTableModel.status"), String.class, DEFAULT_CELL_RENDERER, 200),
		DESCRIPTION (Messages.get("ImportReviewTableModel.description"), String.class, DEFAULT_CELL_RENDERER, 100),
		/**
		 * A null renderer makes the dialog keep the table's default Boolean checkbox renderer for
		 * this column.
		 */
		SELECTION	(Messages.get("ImportReviewTableModel.select"), Boolean.class, null, 50),
		DIFF		(Messages.get("ImportReviewTableModel.diff"), SortableButton.class, new ComponentTableCellRenderer(), 80);

		private final Class<?> columnClass;
		private final String title;
		private final TableCellRenderer cellRenderer;
		private final int preferredWidth;

		Column(String title, Class<?> columnClass, TableCellRenderer cellRenderer, int preferredWidth) {
			this.columnClass = columnClass;
			this.title = title;
			this.cellRenderer = cellRenderer;
			this.preferredWidth = preferredWidth;
		}

		public Class<?> getColumnClass() {
			return columnClass;
		}

		public String getTitle() {
			return title;
		}

		public TableCellRenderer getCellRenderer() {
			return cellRenderer;
		}

		public int getPreferredWidth() {
			return preferredWidth;
		}
	}


	/**
	 * Gives the diff column a Comparable value so the sorter can order it, comparing, hashing and
	 * testing equality by button text. For example, "--" sorts before "?", "Diff" and "New" under
	 * String.compareTo. The text set in the constructor is replaced by createSortableButton.
	 */
	private static class SortableButton extends JButton implements Comparable<SortableButton> {
		SortableButton(AbstractAction abstractAction) {
			super(abstractAction);
			setText(Messages.get("ImportReviewTableModel.diff"));
		}

		public int hashCode() {
			return getText().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof SortableButton && TextUtils.equals(getText(), ((SortableButton) obj).getText());
		}

		@Override
		public int compareTo(SortableButton sortableButton) {
			return getText().compareTo(sortableButton.getText());
		}
	}

	private int newerVersionCount = 0;

	private final JLabel totalCountLabel;
	private final JLabel selectionCountLabel;
	private final JLabel unselectedCountLabel;
	/**
	 * Kept in step with the candidates' selected flags and used to derive the unselected count,
	 * which is the total minus this value.
	 */
	private int selectionCount;
	private ConfigFileImportCandidate[] configFileImportCandidates;
	private SortableButton[] diffButtons;
	private final JLabel newerVersionCountLabel;

	public ImportReviewTableModel(Window owner, boolean diffEnabled,
			JLabel totalCountLabel, JLabel selectionCountLabel, JLabel unselectedCountLabel, JLabel newerVersionCountLabel) {
		this.owner = owner;
		int numberOfColumns = Column.values().length;
		// For example, with 8 constants and diff disabled, 7 columns are reported and DIFF is
		// never requested by the table.
		this.columnCount = diffEnabled ? numberOfColumns : numberOfColumns - 1;
		this.totalCountLabel = totalCountLabel;
		this.unselectedCountLabel = unselectedCountLabel;
		this.selectionCountLabel = selectionCountLabel;
		this.newerVersionCountLabel = newerVersionCountLabel;
		// Starts with an empty array so the row count is 0 and the labels read 0 before real
		// candidates are loaded.
		setConfigFileImportCandidates(ConfigFileImportCandidate.clasz.emptyArray());
	}

	/**
	 * Stores the given array itself, so later edits and getConfigFileImportCandidates act on the
	 * caller's candidate objects. A null array fails at the length read.
	 */
	public void setConfigFileImportCandidates(ConfigFileImportCandidate[] configFileImportCandidates) {
		this.configFileImportCandidates = configFileImportCandidates;

		diffButtons = new SortableButton[configFileImportCandidates.length];
		selectionCount = 0;
		newerVersionCount = 0;
		for (int i = 0; i < configFileImportCandidates.length; i++) {
			ConfigFileImportCandidate configFileImportCandidate = this.configFileImportCandidates[i];

			if (configFileImportCandidate.newerVersionExists()) {
				this.newerVersionCount++;
			}

			// Each row's button text reflects that candidate's diff status. The button runs a
			// DiffAction bound to the same candidate and the owner window.
			switch (configFileImportCandidate.getDiffStatus()) {
				case NEW:		diffButtons[i] = (createSortableButton(configFileImportCandidate, "New")); break;
				case CHANGED:	diffButtons[i] = (createSortableButton(configFileImportCandidate, "Diff")); break;
				case UNCHANGED:	diffButtons[i] = (createSortableButton(configFileImportCandidate, "--")); break;
				case UNKNOWN:	diffButtons[i] = (createSortableButton(configFileImportCandidate, "?")); break;
			}
			
			if (configFileImportCandidate.isSelected()) {
				selectionCount++;
			}
		}

		totalCountLabel.setText(String.valueOf(this.configFileImportCandidates.length));
		newerVersionCountLabel.setText(String.valueOf(this.newerVersionCount));
		// Also fires a table-data-changed event, so the table redraws with the new rows.
		setSelectionCount(selectionCount);
	}
	
	private SortableButton createSortableButton(ConfigFileImportCandidate candidate,  final String text) {
		Insets insets = new Insets (1, 1, 1, 1);
		SortableButton button = new SortableButton(new DiffAction(owner, candidate));
		button.setMargin(insets);
		button.setText(text);
		return button;
	}

	public ConfigFileImportCandidate [] getConfigFileImportCandidates() {
		return configFileImportCandidates;
	}

	public Class<?> getColumnClass(int columnIndex) {
		return Column.values()[columnIndex].getColumnClass();
	}

	@Override
	public String getColumnName(int column) {
		return Column.values()[column].getTitle();
	}

	public TableCellRenderer getCellRenderer(int column) {
		return Column.values()[column].getCellRenderer();
	}

	public int getPreferredWidth(int column) {
		return Column.values()[column].getPreferredWidth();
	}

	public int getColumnCount() {
		return columnCount;
	}

	public int getRowCount() {
		return configFileImportCandidates.length;
	}

	/**
	 * Column index -1 returns the whole candidate rather than a cell value. Any other index is
	 * mapped through the enum order.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		ConfigFileImportCandidate candidate = this.configFileImportCandidates[rowIndex];
		switch (columnIndex) {
			case -1:	return candidate;
		}
		Column column = Column.values()[columnIndex];
		switch (column) {
			case DESCRIPTION:	return candidate.getDescription();
			case CONFIG_TYPE:	return candidate.getConfigType();
			case FILENAME:		return candidate.getImportFile().getName();
			// The lastModified long is boxed to Long, which matches the column's declared class
			// and the dialog's date tooltip.
			case MODIFICATION_DATE:		return candidate.getImportFile().lastModified();
			case SELECTION:		return candidate.isSelected();
			case STATUS_TYPE:	return candidate.getStatusMessage();
			case TABLENAME:		return candidate.getTableName();
			case DIFF:			return diffButtons[rowIndex];
			default:			throw new IndexOutOfBoundsException("Column index exceeds maximum number supported by this table model");
		}
	}

	public boolean isCellEditable(int row, int columnIndex) {
		final Column column = Column.values()[columnIndex];
		switch (column) {
			case DESCRIPTION:	return true;
			case SELECTION:		return true;
			case CONFIG_TYPE:	return false;
			case FILENAME:		return false;
			case MODIFICATION_DATE : return false;
			case STATUS_TYPE:	return false;
			case TABLENAME:		return false;
			case DIFF:			return false;
			default:			return false;
		}
	}

	/**
	 * Toggling selection moves the counter by one in the direction of the new value. Only the two
	 * count labels are updated here, with no table event fired. The other columns ignore the
	 * value.
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		Column column = Column.values()[columnIndex];
		switch (column) {
			case DESCRIPTION:	configFileImportCandidates[rowIndex].setDescription((String) value); break;
			case CONFIG_TYPE:	break;
			case FILENAME:		break;
			case MODIFICATION_DATE : break;
			case SELECTION : {
				boolean isSelected= (Boolean) value;
				configFileImportCandidates[rowIndex].setSelected(isSelected);
				if(isSelected) selectionCount++; else selectionCount--;

				selectionCountLabel.setText(String.valueOf(selectionCount));
				unselectedCountLabel.setText(String.valueOf(configFileImportCandidates.length - selectionCount));
				break ;
			}
			case STATUS_TYPE:	break;
			case TABLENAME:		break;
			case DIFF :			break;
            default:			throw new IllegalArgumentException("The column with index " + columnIndex + " is read-only.");
		}
	}

	/**
	 * Select all revisions for import.
	 */
	public void selectAll() {
		for (int i = 0; i < configFileImportCandidates.length; i++) {
			configFileImportCandidates[i].setSelected(true);
		}
		setSelectionCount(configFileImportCandidates.length);
	}

	/**
	 * Sets the counter and both labels, then fires a table-data-changed event so the checkboxes
	 * redraw. For example, with 10 candidates and count 3, the labels read 3 selected and 7
	 * unselected.
	 */
	private void setSelectionCount(int count) {
		selectionCount = count;
		selectionCountLabel.setText(String.valueOf(count));
		unselectedCountLabel.setText(String.valueOf(configFileImportCandidates.length - count));
		fireTableDataChanged();
	}

	/**
	 * Deselect all revisions for import.
	 */
	public void selectNone() {
		for (int i = 0; i < configFileImportCandidates.length; i++) {
			configFileImportCandidates[i].setSelected(false);
		}
		setSelectionCount(0);
	}
}
