/*
 * Shows a dialog for reviewing configuration files before import. A sortable table of import
 * candidates sits on the first tab, and an optional second tab lists missing configuration file
 * versions. Import options offer deactivation, which appears only when a missing-versions list is
 * given, and one shared description that can replace the per-file descriptions. OK writes
 * descriptions into the candidates, sets the result and disposes the dialog; Cancel only sets the
 * result. After the dialog closes, callers read getValue and isDeactivationSelected.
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
import javax.swing.JDialog;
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

import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.configmanagement.ConfigTableModel;
import nl.ixvodex.fews.configmanagement.TableSorter;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.JTableButtonMouseListener;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.swing.FixedSizeFilter;
import nl.ixvodex.util.swing.SpringUtilities;

public final class ImportReviewDialog extends JDialog
{
	private static final String NONE_DESCRIPTION = "None";
	private static final int MAX_DESCRIPTION_SIZE = 64;

	private final ImportReviewTableModel importReviewTableModel;

	private final JCheckBox checkBoxDeactivate = new JCheckBox();
	private final JCheckBox checkBoxComment = new JCheckBox();
	private final JTextField textFieldComment = new JTextField(60);

	/**
	 * The tooltip shows the value of the cell under the mouse: Strings as they are, Integers as
	 * text, and Longs formatted as a date and time by DateUtils. Any other value type gets no
	 * tooltip.
	 */
	private final JTable tableImport = new JTable()
	{
		private static final long serialVersionUID = 1L;

		@Override
		public String getToolTipText(MouseEvent e) {
			// Get data from event
			final Point p = e.getPoint();
			final int row = rowAtPoint(p);
			final int col = columnAtPoint(p);
			final Object value = getValueAt(row, col);
			String result = null;
			if (value instanceof String) {
				result = (String) value;
			} else if (value instanceof Integer) {
				result = value.toString();
			} else if (value instanceof Long) {
				result = DateUtils.toString(((Long) value).longValue());
			}
			return result;
		}
	};

	/**
	 * Holds the outcome read by getValue. It stays UNDEFINED_CONDITION when the window is closed
	 * without pressing OK or Cancel, because DISPOSE_ON_CLOSE does not change it.
	 */
	private int value = JOptionPane.UNDEFINED_CONDITION;

	public ImportReviewDialog(final Frame owner, final DateFormat dateFormat, boolean modal, ConfigFileImportCandidate[] candidates,
							  final List<Object[]> missingConfigFilesVersionList, boolean importFileNotFound)
	{
		super(owner, owner.getTitle(), modal);

		Messages language = ConfigManagementApplication.getLanguage();
		JLabel totalFilesNumberLabel = new JLabel();
		JLabel selectedFilesNumberLabel = new JLabel();
		JLabel unselectedFilesNumberLabel = new JLabel();
		JLabel newVersionFilesNumberLabel = new JLabel();

		// These four count labels are handed to the table model. The dialog only adds them to the
		// count panel and never sets their text itself.
		importReviewTableModel = new ImportReviewTableModel(this, importFileNotFound, totalFilesNumberLabel, selectedFilesNumberLabel, unselectedFilesNumberLabel, newVersionFilesNumberLabel);
		TableSorter tableSorter = new TableSorter(importReviewTableModel);
		// A null list means no missing-versions table, no second tab and a hidden deactivate
		// checkbox. An empty but non-null list still shows the tab.
		boolean missingConfigsExists = missingConfigFilesVersionList != null;

		ConfigTableModel configTableModel = null;
		JTable missingConfigsTable = null;
		if (missingConfigsExists)
		{
			configTableModel = new ConfigTableModel(dateFormat);
			configTableModel.setTableHeader(0, "Type");
			missingConfigsTable = new JTable(configTableModel);
		}
		else
		{
			checkBoxDeactivate.setVisible(false);
		}

		checkBoxDeactivate.setText(language.getString("ImportReviewDialog.deactivate"));
		checkBoxDeactivate.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		checkBoxDeactivate.setMargin(new Insets(0, 0, 0, 0));

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// This makes the dialog modal whatever the modal argument was, so setVisible(true) blocks
		// until the dialog is disposed.
		setModal(true);

		checkBoxComment.setText(language.getString("ImportReviewDialog.singleDescription"));
		checkBoxComment.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		checkBoxComment.setMargin(new Insets(0, 0, 0, 0));
		// The shared description field is usable only while its checkbox is ticked. It starts
		// disabled to match the unticked box.
		checkBoxComment.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				textFieldComment.setEnabled(checkBoxComment.isSelected());
			}
		});
		textFieldComment.setEnabled(false);

		JPanel panel1 = new JPanel();
		panel1.setBorder(BorderFactory.createTitledBorder(language.getString("ImportReviewDialog.importOptions")));
		panel1.setLayout(new GridLayout(0, 1));
		FlowLayout flowLayout6 = new FlowLayout();
		flowLayout6.setAlignment(FlowLayout.LEFT);

		JPanel panel2 = new JPanel(new SpringLayout());
		panel1.add(panel2);
		panel2.add(checkBoxDeactivate);
		panel2.add(new JLabel());
		panel2.add(checkBoxComment);
		panel2.add(textFieldComment);
		// Lays the four components out in 2 rows and 2 columns. The blank label fills the cell
		// next to the deactivate checkbox so the comment field lines up in the second column.
		SpringUtilities.makeCompactGrid(panel2, 2, 2, 10, 10, 10, 10);

		final JButton buttonCancel = new JButton();
		buttonCancel.setText(language.getString("Global.Cancel"));;
		buttonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				// Cancel leaves the candidates unchanged; only the result code differs from OK.
				value = JOptionPane.CANCEL_OPTION;
				dispose();
			}
		});

		final JButton buttonOK = new JButton();
		buttonOK.setText(language.getString("Global.OK"));;
		buttonOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				buttonOKActionPerformed();
			}
		});

		tableImport.setModel(tableSorter);
		final JScrollPane scrollPaneImport = new JScrollPane();
		scrollPaneImport.setViewportView(tableImport);

		JButton buttonSelectAll = new JButton();
		buttonSelectAll.setText(language.getString("Global.SelectAll"));
		buttonSelectAll.setMargin(new Insets(1, 1, 1, 1));
		buttonSelectAll.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				importReviewTableModel.selectAll();
			}
		});
		JButton buttonSelectNone = new JButton();
		buttonSelectNone.setText(language.getString("Global.selectNone"));
		buttonSelectNone.setMargin(new Insets(1, 1, 1, 1));
		buttonSelectNone.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				importReviewTableModel.selectNone();
			}
		});
		JLabel totalFilesNumberLabelText = new JLabel(language.getString("ImportReviewDialog.TotalNumberOfFiles"));
		JLabel selectedFileNumberLabelText = new JLabel(language.getString("ImportReviewDialog.NumberOfSelectedFiles"));
		JLabel unselectedFileNumberLabelText = new JLabel(language.getString("ImportReviewDialog.NumberOfUnselectedFiles"));
		JLabel newVersionNumberLabelText = new JLabel(language.getString("ImportReviewDialog.NumberOfFilesWithNewerVersion"));

		JPanel panelImportTable = new JPanel();
		FlowLayout flowLayout = new FlowLayout(FlowLayout.RIGHT);
		JPanel buttonPanel = new JPanel(flowLayout);
		buttonPanel.add(buttonSelectAll);
		buttonPanel.add(buttonSelectNone);

		panelImportTable.setLayout(new BorderLayout());
		panelImportTable.add(BorderLayout.NORTH, buttonPanel);
		panelImportTable.add(BorderLayout.CENTER, scrollPaneImport);

		JPanel countPanel = new JPanel();
		countPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
		GridLayout countLayout = new GridLayout(0, 2);
		countLayout.setHgap(3);
		countLayout.setVgap(3);
		countPanel.setLayout(countLayout);
		totalFilesNumberLabelText.setAlignmentX(10.0F);
		countPanel.add(totalFilesNumberLabelText);
		countPanel.add(totalFilesNumberLabel);
		countPanel.add(selectedFileNumberLabelText);
		countPanel.add(selectedFilesNumberLabel);
		countPanel.add(unselectedFileNumberLabelText);
		countPanel.add(unselectedFilesNumberLabel);
		countPanel.add(newVersionNumberLabelText);
		countPanel.add(newVersionFilesNumberLabel);

		panelImportTable.add(BorderLayout.SOUTH, countPanel);

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab(language.getString("ImportReviewDialog.ImportCandidates"), panelImportTable);
		JPanel missingConfigsPanel;
		if (missingConfigsExists)
		{
			JLabel textMissingConfigsTable = new JLabel();
			missingConfigsPanel = new JPanel();
			JScrollPane scrollPaneMissingConfigsTable = new JScrollPane();
			scrollPaneMissingConfigsTable.setViewportView(missingConfigsTable);

			textMissingConfigsTable.setText(language.getString("ImportReviewDialog.MissingConfigsText"));
			textMissingConfigsTable.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			missingConfigsPanel.setLayout(new BorderLayout());
			missingConfigsPanel.add(BorderLayout.NORTH, textMissingConfigsTable);
			missingConfigsPanel.add(BorderLayout.CENTER, scrollPaneMissingConfigsTable);
			tabbedPane.addTab(language.getString("ImportReviewDialog.MissingConfigs"), missingConfigsPanel);
		}
		final Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(BorderLayout.NORTH, panel1);
		contentPane.add(BorderLayout.CENTER, tabbedPane);
		final JPanel panel = new JPanel();
		contentPane.add(BorderLayout.SOUTH, panel);
		panel.add(buttonOK);
		panel.add(buttonCancel);

		// Candidates are loaded after the table and its count labels exist, so the model can fill
		// them straight away.
		importReviewTableModel.setConfigFileImportCandidates(candidates);
		if(configTableModel != null)
		{
			configTableModel.populateAndDisplayTable(missingConfigFilesVersionList, missingConfigsTable);
		}

		// The same FixedSizeFilter instance, built with MAX_DESCRIPTION_SIZE, is installed below
		// on both the shared field and the per-row description editor, so both get the same limit.
		AbstractDocument doc = (AbstractDocument)textFieldComment.getDocument();
		FixedSizeFilter filter = new FixedSizeFilter(MAX_DESCRIPTION_SIZE);

		doc.setDocumentFilter(filter);

		// Swing's client property stops a cell edit when the table loses focus. Without it, a
		// description still being typed when OK is clicked would not be stored in the model.
		tableImport.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		// Attaching the header lets the sorter respond to header clicks. The sorter, not the
		// model, is set as the table's model.
		tableSorter.setTableHeader(tableImport.getTableHeader());
		tableImport.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		tableImport.addMouseListener(new JTableButtonMouseListener(tableImport));

		TableColumnModel columnModel = tableImport.getColumnModel();

		// Renderers are replaced only where the model supplies one, while every column gets the
		// model's preferred width.
		for (int i = 0; i < columnModel.getColumnCount(); i++)
		{
			TableColumn column = columnModel.getColumn(i);
 	    	if(importReviewTableModel.getCellRenderer(i) != null)
 	    	{
 	    		column.setCellRenderer(importReviewTableModel.getCellRenderer(i));
 	    	}
			column.setPreferredWidth(importReviewTableModel.getPreferredWidth(i));
		}
		// The description column gets its own text field as editor so the length filter also
		// applies to in-table edits.
		JTextField  textFieldOldComment = new JTextField();
		AbstractDocument document = (AbstractDocument)textFieldOldComment.getDocument();
		document.setDocumentFilter(filter);
		TableColumn column = columnModel.getColumn(ImportReviewTableModel.Column.DESCRIPTION.ordinal());

		column.setCellEditor(new DefaultCellEditor(textFieldOldComment));

		// Enter triggers OK; pack sizes the dialog before it is centred on the owner.
		getRootPane().setDefaultButton(buttonOK);
		pack();


		// Center the dialog relative to the parent
		setLocationRelativeTo(owner);
	}

	/**
	 * Processes every candidate the model holds, including unselected rows. If the shared
	 * description is ticked, each candidate gets that text. Otherwise only candidates with a null
	 * or empty description get "None". For example, with the box unticked, descriptions "fix" and
	 * "" become "fix" and "None".
	 */
	private void buttonOKActionPerformed()
	{
		ConfigFileImportCandidate[] candidates = importReviewTableModel.getConfigFileImportCandidates();

		String sameComment = textFieldComment.getText();
		// The shared text is read even when its checkbox is unticked, but it is used only in the
		// ticked branch. An empty field becomes "None".
		sameComment = sameComment == null || sameComment.isEmpty() ? NONE_DESCRIPTION : sameComment;

		for (int i = 0; i < candidates.length; i++)
		{
			ConfigFileImportCandidate candidate = candidates[i];
 	        if (checkBoxComment.isSelected())
 	        {
 	        	candidate.setDescription(sameComment);
 	        }
 			else
 	        {
 	            String description = candidate.getDescription();
 				if (description == null || description.isEmpty())
 	            {
 	            	candidate.setDescription(NONE_DESCRIPTION);
 	            }
 	        }

		}
		// The result is set before dispose so that a caller blocked on the modal dialog sees
		// OK_OPTION when it resumes.
		value = JOptionPane.OK_OPTION;
		dispose();
	}

	/**
	 * Returns OK_OPTION, CANCEL_OPTION, or UNDEFINED_CONDITION when the window was closed another
	 * way.
	 */
	public int getValue()
	{
	int value = this.value;
	return value;
	}

	/**
	 * Always false when no missing-versions list was given, since the checkbox is then hidden and
	 * cannot be ticked.
	 */
	public boolean isDeactivationSelected()
	{
		return checkBoxDeactivate.isSelected();
	}
}
