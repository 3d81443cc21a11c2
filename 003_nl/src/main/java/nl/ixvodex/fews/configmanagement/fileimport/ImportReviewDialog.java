/*
 * Shows a modal Swing dialog where the user reviews import candidates in a sortable table,
 * optionally sees a second tab of missing configurations, and sets batch options. The constructor
 * builds the table model, hands it the count labels it must keep current, lays out the panels,
 * loads the candidates, and installs renderers, column widths and a length-limited description
 * editor. OK writes final descriptions into the candidate objects and records OK_OPTION, while
 * Cancel records CANCEL_OPTION. Callers read getValue and isDeactivationSelected after the dialog
 * is disposed.
 */
package nl.ixvodex.fews.configmanagement.fileimport;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.AbstractDocument;

import nl.ixvodex.fews.configmanagement.ConfigTableModel;
import nl.ixvodex.fews.configmanagement.Messages;
import nl.ixvodex.fews.configmanagement.TableSorter;
import nl.ixvodex.fews.util.swing.JTableButtonMouseListener;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.swing.DescriptionFixedSizeFilter;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SpringUtilities;

/**
 * Review table and options dialog for import. This dialog does not add or remove configurations from the import
 * table.
 */
public final class ImportReviewDialog extends JDisposableDialog {
	private final JCheckBox checkBoxDeactivate = new JCheckBox();  // checkbox for deactivate

	private final JCheckBox checkBoxComment = new JCheckBox(); // checkbox for setting a comment for the whole batch of files
	private final JTextField textFieldComment = new JTextField(60); // textfield for comment

	/**
	 * The tooltip repeats the hovered cell's content. Values are read through the JTable, so they
	 * come via the sorter, and the Long modification date is shown formatted by DateUtils. Boolean
	 * selection cells and diff buttons fall through to null, so they show no tooltip.
	 */
	private final JTable tableImport = new JTable() {
		private static final long serialVersionUID = 1L;

		@Override
		public String getToolTipText(MouseEvent e) {
			Point p = e.getPoint();
			final Object value = getValueAt(rowAtPoint(p), columnAtPoint(p));
			if (value instanceof String)
				return (String)value;
			else if (value instanceof Integer)
				return value.toString();
			else if (value instanceof Long)
				return DateUtils.toString((Long)value);
			else
				return null;
		}
	};
	private final ImportReviewTableModel importReviewTableModel;

	/**
	 * Both limits are passed to one DescriptionFixedSizeFilter, which is shared by the batch
	 * comment field and the per-row description editor.
	 */
	private static final int MAX_DESCRIPTION_SIZE = 64;
	private static final int MAX_DESCRIPTION_ROWS = 1;

	/**
	 * Stays -1 until OK or Cancel is pressed. Closing the window only disposes the dialog, so
	 * callers then read -1.
	 */
	private int value = -1;

	/**
	 * A null missingConfigs means there is no missing-configurations tab and the deactivate
	 * checkbox is hidden. The modal argument is overridden further down.
	 */
	public ImportReviewDialog(Frame parent, DateFormat dateFormat, boolean modal, ConfigFileImportCandidate[] configFileImportCandidates, List<Object[]> missingConfigs, boolean diffEnabled) {
		super(parent, parent.getTitle(), modal);

		JLabel totalCountLabel = new JLabel();
		JLabel selectionCountLabel = new JLabel();
		JLabel unselectedCountLabel = new JLabel();
		JLabel newerVersionCountLabel = new JLabel();

		// The model receives the four value labels and rewrites their text itself whenever the
		// candidates or the selection change. The dialog only places them in the layout.
		importReviewTableModel = new ImportReviewTableModel(this, diffEnabled, totalCountLabel, selectionCountLabel,
				unselectedCountLabel, newerVersionCountLabel);

		// The table shows the sorter, not the model directly. Sorting starts working once the
		// sorter is given the table header further down.
		TableSorter sorter = new TableSorter(importReviewTableModel);

		// for missing configs
		final boolean hasMissingConfigs = missingConfigs != null;
		ConfigTableModel missingConfigTableModel;
		JTable tableMissingConfigs;

		if (hasMissingConfigs) {
			missingConfigTableModel = new ConfigTableModel(dateFormat);
			missingConfigTableModel.setTableHeader(0, "Type");
			tableMissingConfigs = new JTable(missingConfigTableModel);
		} else {
			missingConfigTableModel = null;
			// Hiding the checkbox keeps isDeactivationSelected false, because nothing else selects
			// it.
			checkBoxDeactivate.setVisible(false);
			tableMissingConfigs = null;
		}

		MnemonicUtils.setTextAndMnemonic(checkBoxDeactivate,  Messages.get("ImportReviewDialog.deactivate"));
		checkBoxDeactivate.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		checkBoxDeactivate.setMargin(new Insets(0, 0, 0, 0));

		//set batch comment
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Makes the dialog modal whatever the constructor argument was, so showing it blocks until
		// OK, Cancel or close disposes it.
		setModal(true);
		MnemonicUtils.setTextAndMnemonic(checkBoxComment, Messages.get("ImportReviewDialog.singleDescription"));
		checkBoxComment.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		checkBoxComment.setMargin(new Insets(0, 0, 0, 0));
		// The comment field is enabled only while the batch-comment checkbox is ticked. It starts
		// disabled to match the unticked box.
		checkBoxComment.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				textFieldComment.setEnabled(checkBoxComment.isSelected());
			}
		});
		textFieldComment.setEnabled (false);

		JPanel importButtonsPanel = new JPanel();
		importButtonsPanel.setBorder(BorderFactory.createTitledBorder(Messages.get("ImportReviewDialog.importOptions")));
		importButtonsPanel.setLayout(new GridLayout(0, 1));

		FlowLayout flowLayout3 = new FlowLayout();
		flowLayout3.setAlignment(FlowLayout.LEFT);

		JPanel panelOptions = new JPanel(new SpringLayout());
		importButtonsPanel.add(panelOptions);

		panelOptions.add(checkBoxDeactivate);
		panelOptions.add(new JLabel());
		panelOptions.add(checkBoxComment);
		panelOptions.add(textFieldComment);
		// The grid has 2 rows and 2 columns: the deactivate checkbox with an empty placeholder
		// label, then the comment checkbox with its text field. The placeholder keeps the cell
		// count at four, as makeCompactGrid requires.
		SpringUtilities.makeCompactGrid(panelOptions, 2, 2, 10, 10, 10, 10);

		JButton buttonCancel = new JButton();
		// Records the cancel choice before disposing, so callers see CANCEL_OPTION and no
		// descriptions are altered.
		buttonCancel.addActionListener(e -> {
			ImportReviewDialog.this.value = JOptionPane.CANCEL_OPTION;
			dispose();
		});
		MnemonicUtils.setTextAndMnemonic(buttonCancel, Messages.get("Global.Cancel"));

		JButton buttonOK = new JButton();
		buttonOK.addActionListener(e -> buttonOKActionPerformed());
		MnemonicUtils.setTextAndMnemonic(buttonOK, Messages.get("Global.OK"));

		tableImport.setModel(sorter);

		JScrollPane importTableScrollPane = new JScrollPane();
		importTableScrollPane.setViewportView(tableImport);

		JButton buttonSelectAll = new JButton();
		MnemonicUtils.setTextAndMnemonic(buttonSelectAll, Messages.get("Global.SelectAll"));
		buttonSelectAll.setMargin(new Insets(1, 1, 1, 1));
		// selectAll and selectNone change every candidate and then refresh both count labels and
		// the table.
		buttonSelectAll.addActionListener(e -> importReviewTableModel.selectAll());

		JButton buttonSelectNone = new JButton();
		MnemonicUtils.setTextAndMnemonic(buttonSelectNone, Messages.get("Global.selectNone"));
		buttonSelectNone.setMargin(new Insets(1, 1, 1, 1));
		buttonSelectNone.addActionListener(e -> importReviewTableModel.selectNone());

		JLabel labelTotalCount = MnemonicUtils.createLabel(Messages.get("ImportReviewDialog.TotalNumberOfFiles"));
		JLabel labelSelectedCount =MnemonicUtils.createLabel(Messages.get("ImportReviewDialog.NumberOfSelectedFiles"));
		JLabel labelUnselectedCount =MnemonicUtils.createLabel(Messages.get("ImportReviewDialog.NumberOfUnselectedFiles"));
		JLabel labelNewerCount = MnemonicUtils.createLabel(Messages.get("ImportReviewDialog.NumberOfFilesWithNewerVersion"));

		JPanel panelImportCandidates = new JPanel();
		FlowLayout flowLayout2 = new FlowLayout (FlowLayout.RIGHT);
		JPanel buttonPanel = new JPanel(flowLayout2);
		buttonPanel.add(buttonSelectAll);
		buttonPanel.add(buttonSelectNone);

		panelImportCandidates.setLayout(new BorderLayout() );
		panelImportCandidates.add(BorderLayout.NORTH, buttonPanel);
		panelImportCandidates.add(BorderLayout.CENTER, importTableScrollPane);


		JPanel importCountPanel = new JPanel();
		importCountPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
		GridLayout layout = new GridLayout(0, 2);
		layout.setHgap(3);
		layout.setVgap(3);
		importCountPanel.setLayout(layout);

		labelTotalCount.setAlignmentX(10);

		importCountPanel.add(labelTotalCount);
		importCountPanel.add(totalCountLabel);
		importCountPanel.add(labelSelectedCount);
		importCountPanel.add(selectionCountLabel);
		importCountPanel.add(labelUnselectedCount);
		importCountPanel.add(unselectedCountLabel);
		importCountPanel.add(labelNewerCount);
		importCountPanel.add(newerVersionCountLabel);

		panelImportCandidates.add(BorderLayout.SOUTH, importCountPanel);

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab(Messages.get("ImportReviewDialog.ImportCandidates"), panelImportCandidates);

		if (hasMissingConfigs) {
			JLabel missingConfigsLabel = new JLabel();
			JPanel panelMissingConfigs = new JPanel();
			JScrollPane tableMissingConfigsScrollPane = new JScrollPane();
			tableMissingConfigsScrollPane.setViewportView(tableMissingConfigs);

			MnemonicUtils.setTextAndMnemonic(missingConfigsLabel, Messages.get("ImportReviewDialog.MissingConfigsText"));
			missingConfigsLabel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

			panelMissingConfigs.setLayout(new BorderLayout());
			panelMissingConfigs.add(BorderLayout.NORTH, missingConfigsLabel);
			panelMissingConfigs.add(BorderLayout.CENTER, tableMissingConfigsScrollPane);

			tabbedPane.addTab(Messages.get("ImportReviewDialog.MissingConfigs"), panelMissingConfigs);
		}

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(BorderLayout.NORTH, importButtonsPanel);
		contentPane.add(BorderLayout.CENTER, tabbedPane);

		JPanel southPanel = new JPanel();
		contentPane.add(BorderLayout.SOUTH, southPanel);
		southPanel.add(buttonOK);
		southPanel.add(buttonCancel);

		// Loaded only after the labels are in place, because loading writes the total, selected,
		// unselected and newer-version counts into them.
		importReviewTableModel.setConfigFileImportCandidates(configFileImportCandidates);

		if (missingConfigTableModel !=null)
			missingConfigTableModel.populateAndDisplayTable(missingConfigs, tableMissingConfigs);

		AbstractDocument document = (AbstractDocument) textFieldComment.getDocument();
		final DescriptionFixedSizeFilter descriptionFixedSizeFilter = new DescriptionFixedSizeFilter (MAX_DESCRIPTION_ROWS, MAX_DESCRIPTION_SIZE);
		document.setDocumentFilter (descriptionFixedSizeFilter);

		// Makes an open description edit stop when focus leaves the table, for example on a click
		// on OK, so the typed text reaches the candidate before buttonOKActionPerformed reads it.
		tableImport.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		sorter.setTableHeader(tableImport.getTableHeader());

		tableImport.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableImport.addMouseListener(new JTableButtonMouseListener(tableImport));

		TableColumnModel columnModel = tableImport.getColumnModel();
		// Iterates over the model's column count: 8 columns, or 7 when diff is disabled. SELECTION
		// has a null renderer and so keeps JTable's default checkbox rendering for Boolean.
		for (int columnIndex = 0; columnIndex < columnModel.getColumnCount(); columnIndex++) {
			TableColumn column = columnModel.getColumn(columnIndex);
			if (importReviewTableModel.getCellRenderer(columnIndex) != null)
				column.setCellRenderer(importReviewTableModel.getCellRenderer(columnIndex));
			column.setPreferredWidth(importReviewTableModel.getPreferredWidth(columnIndex));
		}
		JTextField textFieldDescription = new JTextField();
		document = (AbstractDocument) textFieldDescription.getDocument();
		document.setDocumentFilter (descriptionFixedSizeFilter);
		// The enum ordinal works as a column-model index because the columns were created in model
		// order and have not yet been moved.
		columnModel.getColumn(ImportReviewTableModel.Column.DESCRIPTION.ordinal()).setCellEditor(new DefaultCellEditor (textFieldDescription));

		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(buttonOK);

		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Runs over every candidate, selected or not. With the batch box ticked, each description is
	 * replaced by the field text, or by "None" when the field is empty. With it unticked, only
	 * null or empty descriptions become "None", so a row described "fix" keeps "fix". The
	 * candidates are edited in place through the model's array.
	 */
	private void buttonOKActionPerformed() {
		ConfigFileImportCandidate [] importCandidates = importReviewTableModel.getConfigFileImportCandidates();

		String description = this.textFieldComment.getText();
		if (description == null || description.isEmpty())
			description = "None";

		for (int i = 0; i < importCandidates.length; i++) {
			ConfigFileImportCandidate candidate = importCandidates[i];

			// Overrule individual comments with general comment
			if(this.checkBoxComment.isSelected()) {
				candidate.setDescription(description);
			} else {
				// Set the comment to None when empty
				String candidateDescription = candidate.getDescription();
				if (candidateDescription == null || candidateDescription.isEmpty())
					candidate.setDescription("None");
			}
		}
		this.value = JOptionPane.OK_OPTION;
		dispose();
	}

	/**
	 * Returns JOptionPane.OK_OPTION, JOptionPane.CANCEL_OPTION, or -1 if the window was closed
	 * some other way.
	 */
	public int getValue() {
		return value;
	}

	public boolean isDeactivationSelected(){
		return checkBoxDeactivate.isSelected();
	}


}
