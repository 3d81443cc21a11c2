/*
 * Shows a modal dialog for reviewing config file import candidates before they are imported. A
 * sortable table lists the candidates, and a second tab lists missing configs when a vector of
 * them is passed in. The constructor builds the models, initComponents lays out the widgets, and
 * then the data is loaded and formatImportTable sets the column renderers, widths and the
 * description editor. OK stores a description in each candidate returned by the table model and
 * records OK_OPTION; Cancel records CANCEL_OPTION. Both then dispose the dialog, after which
 * callers read getValue and the activation checkboxes.
 */
package nl.ixvodex.fews.configmanagement.fileimport;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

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
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.AbstractDocument;

import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.configmanagement.ConfigTableModel;
import nl.ixvodex.fews.configeditor.gui.TableSorter;
import nl.ixvodex.fews.configmanagement.revisionmanagement.DateTableCellRenderer;
import nl.ixvodex.fews.util.swing.JTableButtonMouseListener;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.swing.FixedSizeFilter;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ImportReviewDialog extends JDialog
{
   /**
    * Fallback description written on OK when neither the comment field nor a candidate supplies
    * any text.
    */
   private static final String NONE_DESCRIPTION = "None";
   
   /**
    * Character limit shared by the comment field and the description cell editor, which both use
    * the same FixedSizeFilter instance.
    */
   private final static int MAX_DESCRIPTION_SIZE = 64;
   
   private ImportReviewTableModel mTableModel;
   private ConfigTableModel missingTableModel;
   private TableSorter mTableSorter;
   /**
    * Stays -1 until OK or Cancel is pressed. Closing the window uses DISPOSE_ON_CLOSE without
    * calling setValue, so it leaves -1.
    */
   private int value = -1;
   private FixedSizeFilter fixedSizeFilter;
   /**
    * True exactly when missingConfigs is non-null. It decides whether tableMissing and the missing
    * tab are built and whether the deactivate checkbox is shown.
    */
   private boolean hasMissingTab;
   
   private Vector missingConfigs;
   
   private JButton buttonCancel;
   private JButton buttonOK;
   private JButton buttonSelectAll;
   private JButton buttonSelectNone;
   private JCheckBox checkBoxActivate;
   private JCheckBox checkBoxDeactivate;
   private JCheckBox checkBoxComment;
   private JTabbedPane jTabbedPane1;
   private JLabel numberOfSelectedFiles;
   private JLabel missingConfigLabel;
   private JPanel panelCandidates;
   private JPanel panelMissing;
   private JPanel panelOptions;
   private JScrollPane scrollPaneTableImport;
   private JScrollPane scrollPaneTableMissing;
   private JLabel selectionCount;
   private JTable tableImport;
   private JTable tableMissing;
   private JTextField textFieldComment;

   /**
    * Passes an empty candidate array and null missing configs, so this dialog has no missing tab
    * and hides the deactivate checkbox.
    */
   public ImportReviewDialog(Frame parent, boolean modal, boolean includeDiffColumn)
   {
      this(parent, modal, new ConfigFileImportCandidate[0], null, includeDiffColumn);
   }
	
	public ImportReviewDialog(Frame parent, boolean modal, ConfigFileImportCandidate[] candidates, Vector missingConfigs, boolean includeDiffColumn)
	{
		// The title comes from parent.getTitle(), so parent must not be null here.
		super(parent,  parent.getTitle(),  modal);
		
		this.missingConfigs = missingConfigs;
		
		if (missingConfigs == null)
		   hasMissingTab = false;
		else
			hasMissingTab = true;
		
		selectionCount = new JLabel();
		
		// The selection count label is created before the model because the model takes it as a
		// constructor argument.
		mTableModel = new ImportReviewTableModel(this, includeDiffColumn, selectionCount);
		mTableSorter = new TableSorter(mTableModel);
		
		// The missing-config model must exist before initComponents, because tableMissing is
		// constructed directly from it.
		if (hasMissingTab)
		{
		   missingTableModel = new ConfigTableModel();
		   missingTableModel.setTableHeader(0, "Type");
		}
		
		// initComponents installs mTableSorter as the import table model, so the sorter must
		// already exist.
		initComponents();

		mTableModel.setData(candidates);
		
		// This relies on tableMissing, which initComponents creates only when hasMissingTab is
		// true.
		if (hasMissingTab)
		   missingTableModel.populateAndDisplayTable(missingConfigs, tableMissing);
		
		// The comment text field accepts at most MAX_DESCRIPTION_SIZE characters.
		AbstractDocument doc = (AbstractDocument)textFieldComment.getDocument(); 
		fixedSizeFilter = new FixedSizeFilter(MAX_DESCRIPTION_SIZE);
		doc.setDocumentFilter(fixedSizeFilter);
		
		// Must run after fixedSizeFilter is created, because the description cell editor reuses
		// that filter.
		formatImportTable();
		
		// Pressing Enter in the dialog triggers OK.
		this.getRootPane().setDefaultButton(buttonOK);
		
		this.setLocationRelativeTo(parent);
	}
   
	private void initComponents() 
	{
		panelOptions = new JPanel();
		checkBoxActivate = new JCheckBox();
		
		checkBoxComment = new JCheckBox();
		textFieldComment = new JTextField();
		
		buttonCancel = new JButton();
		buttonOK = new JButton();
		jTabbedPane1 = new JTabbedPane();
		panelCandidates = new JPanel();
		scrollPaneTableImport = new JScrollPane();
		
		tableImport = new JTable() {
		   // Uses the hovered cell's own value as the tooltip. Strings are shown as they are,
		   // Integers through toString, and Longs as a date via DateUtils. Any other type gives no
		   // tooltip.
		   public String getToolTipText(MouseEvent e) {
		      String tip = null;
		      java.awt.Point p = e.getPoint();
		      int rowIndex = rowAtPoint(p);
		      int colIndex = columnAtPoint(p);
		      Object value = getValueAt(rowIndex, colIndex);
		      if (value instanceof String)
		         tip = (String)value;
		      else if (value instanceof Integer)
   		      tip = value.toString();
		      else if (value instanceof Long)
   		      tip = DateUtils.toString(((Long)value).longValue());
		      return tip;
		   }
   	};
		
		buttonSelectAll = new JButton();
		buttonSelectNone = new JButton();
		numberOfSelectedFiles = new JLabel();
		panelMissing = new JPanel();
		scrollPaneTableMissing = new JScrollPane();
		
		checkBoxDeactivate = new JCheckBox();
		checkBoxDeactivate.setText(ConfigManagementApplication.getLanguage().getString("ImportReviewDialog.deactivate"));
		
		// Without a missing tab, tableMissing stays null and the deactivate checkbox is hidden but
		// still exists. isDeactivationSelected then reports its default, unselected state.
		if (hasMissingTab)
		   tableMissing = new JTable(missingTableModel);
		else
		   checkBoxDeactivate.setVisible(false);

		missingConfigLabel = new JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Forces the dialog modal whatever modal flag was passed to the constructor.
		setModal(true);
		panelOptions.setBorder(BorderFactory.createTitledBorder(ConfigManagementApplication.getLanguage().getString("ImportReviewDialog.importOptions")));
		checkBoxActivate.setText(ConfigManagementApplication.getLanguage().getString("ImportReviewDialog.activate"));
		checkBoxActivate.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		checkBoxActivate.setMargin(new Insets(0, 0, 0, 0));
		// Activation is selected by default.
		checkBoxActivate.setSelected(true);
		
		checkBoxComment.setText(ConfigManagementApplication.getLanguage().getString("ImportReviewDialog.singleDescription"));
		checkBoxComment.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		checkBoxComment.setMargin(new Insets(0, 0, 0, 0));
		checkBoxComment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				checkBoxCommentActionPerformed(evt);
			}
		});
		
		// The comment field stays disabled until the single-description checkbox is ticked.
		textFieldComment.setEnabled(false);
		
      GroupLayout panelOptionsLayout = new GroupLayout(panelOptions);
      panelOptions.setLayout(panelOptionsLayout);
		// Puts activate and deactivate side by side on the first row. The comment checkbox and its
		// field go on the second row, with the field taking the extra width.
		panelOptionsLayout.setHorizontalGroup(
			panelOptionsLayout.createParallelGroup(GroupLayout.LEADING)
				.add(panelOptionsLayout.createSequentialGroup()
					.addContainerGap()
					.add(panelOptionsLayout.createParallelGroup(GroupLayout.LEADING)
						.add(panelOptionsLayout.createSequentialGroup()
							.add(checkBoxActivate)
							.add(18, 18, 18)
							.add(checkBoxDeactivate))
					.add(panelOptionsLayout.createSequentialGroup()
						.add(checkBoxComment)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(textFieldComment, GroupLayout.DEFAULT_SIZE, 454, Short.MAX_VALUE)))
					.addContainerGap())
		);
		panelOptionsLayout.setVerticalGroup(
			panelOptionsLayout.createParallelGroup(GroupLayout.LEADING)
				.add(panelOptionsLayout.createSequentialGroup()
					.addContainerGap()
					.add(panelOptionsLayout.createParallelGroup(GroupLayout.BASELINE)
						.add(checkBoxActivate)
						.add(checkBoxDeactivate))
					.addPreferredGap(LayoutStyle.RELATED)
					.add(panelOptionsLayout.createParallelGroup(GroupLayout.BASELINE)
						.add(checkBoxComment)
						.add(textFieldComment, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		buttonCancel.setText(ConfigManagementApplication.getLanguage().getString("Global.Cancel"));
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				buttonCancelActionPerformed(evt);
			}
		});

		buttonOK.setText(ConfigManagementApplication.getLanguage().getString("Global.OK"));
		buttonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				buttonOKActionPerformed(evt);
			}
		});

		// The table shows the sorter wrapping mTableModel, so the order of view rows can differ
		// from the model's order.
		tableImport.setModel(getTableSorter());
		scrollPaneTableImport.setViewportView(tableImport);

		buttonSelectAll.setForeground(Color.blue);
		buttonSelectAll.setText(ConfigManagementApplication.getLanguage().getString("Global.SelectAll"));
		buttonSelectAll.setBorderPainted(false);
		buttonSelectAll.setMargin(new Insets(0, 0, 0, 0));
		buttonSelectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				buttonSelectAllActionPerformed(evt);
			}
		});
		
		buttonSelectNone.setForeground(Color.blue);
		buttonSelectNone.setText(ConfigManagementApplication.getLanguage().getString("Global.selectNone"));
		buttonSelectNone.setBorderPainted(false);
		buttonSelectNone.setMargin(new Insets(0, 0, 0, 0));
		buttonSelectNone.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				buttonSelectNoneActionPerformed(evt);
			}
		});
		
		numberOfSelectedFiles.setText(ConfigManagementApplication.getLanguage().getString("ImportReviewDialog.NumberOfSelectedFiles"));

		GroupLayout panelCandidatesLayout = new GroupLayout(panelCandidates);
		panelCandidates.setLayout(panelCandidatesLayout);
		panelCandidatesLayout.setHorizontalGroup(
			panelCandidatesLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, panelCandidatesLayout.createSequentialGroup()
					.addContainerGap()
					.add(panelCandidatesLayout.createParallelGroup(GroupLayout.TRAILING)
						.add(GroupLayout.LEADING, scrollPaneTableImport, GroupLayout.DEFAULT_SIZE, 684, Short.MAX_VALUE)
						.add(panelCandidatesLayout.createSequentialGroup()
							.add(panelCandidatesLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(panelCandidatesLayout.createSequentialGroup()
									.add(numberOfSelectedFiles)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(selectionCount)
									.addPreferredGap(LayoutStyle.RELATED, 471, Short.MAX_VALUE))
								.add(panelCandidatesLayout.createSequentialGroup()
									.add(buttonSelectAll)
									.addPreferredGap(LayoutStyle.RELATED)))
									.add(buttonSelectNone)))
					.addContainerGap())
		);
		panelCandidatesLayout.setVerticalGroup(
			panelCandidatesLayout.createParallelGroup(GroupLayout.LEADING)
				.add(panelCandidatesLayout.createSequentialGroup()
					.add(panelCandidatesLayout.createParallelGroup(GroupLayout.BASELINE)
						.add(buttonSelectNone)
						.add(buttonSelectAll))
					.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(scrollPaneTableImport, GroupLayout.PREFERRED_SIZE, 316, GroupLayout.PREFERRED_SIZE)
        	.addPreferredGap(LayoutStyle.RELATED)
        	.add(panelCandidatesLayout.createParallelGroup(GroupLayout.BASELINE)
        		.add(numberOfSelectedFiles)
					.add(selectionCount))
					.addContainerGap())
		);

		// The candidates tab is always added first. The missing tab follows only when
		// hasMissingTab is true.
		jTabbedPane1.addTab(ConfigManagementApplication.getLanguage().getString("ImportReviewDialog.ImportCandidates"), panelCandidates);

		if (hasMissingTab)
		{
		   scrollPaneTableMissing.setViewportView(tableMissing);
		   missingConfigLabel.setText(ConfigManagementApplication.getLanguage().getString("ImportReviewDialog.MissingConfigsText"));

			GroupLayout panelMissingLayout = new GroupLayout(panelMissing);
			panelMissing.setLayout(panelMissingLayout);
			panelMissingLayout.setHorizontalGroup(
				panelMissingLayout.createParallelGroup(GroupLayout.LEADING)
					.add(panelMissingLayout.createSequentialGroup()
						.addContainerGap()
						.add(panelMissingLayout.createParallelGroup(GroupLayout.LEADING)
							.add(scrollPaneTableMissing, GroupLayout.DEFAULT_SIZE, 684, Short.MAX_VALUE)
							.add(missingConfigLabel))
						.addContainerGap())
			);
			
			panelMissingLayout.setVerticalGroup(
				panelMissingLayout.createParallelGroup(GroupLayout.LEADING)
					.add(GroupLayout.TRAILING, panelMissingLayout.createSequentialGroup()
						.add(missingConfigLabel, GroupLayout.DEFAULT_SIZE , 22, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(scrollPaneTableMissing, GroupLayout.PREFERRED_SIZE, 333, GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
			);

			jTabbedPane1.addTab(ConfigManagementApplication.getLanguage().getString("ImportReviewDialog.MissingConfigs"), panelMissing);
		}

      // Stacks the options panel on top, the tabs below it, and the OK and Cancel buttons at the
      // bottom right.
      GroupLayout layout = new GroupLayout(this.getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
					.addContainerGap()
					.add(layout.createParallelGroup(GroupLayout.LEADING)
						.add(GroupLayout.TRAILING, jTabbedPane1, GroupLayout.DEFAULT_SIZE, 709, Short.MAX_VALUE)
						.add(panelOptions, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(GroupLayout.TRAILING, layout.createSequentialGroup()
							.add(buttonOK)
							.addPreferredGap(LayoutStyle.UNRELATED)
							.add(buttonCancel)))
					.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
					.addContainerGap()
					.add(panelOptions, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(1, 1, 1)
					.add(jTabbedPane1)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(layout.createParallelGroup(GroupLayout.BASELINE)
						.add(buttonCancel)
						.add(buttonOK))
					.addContainerGap())
		);

		// Sizes the dialog from the preferred sizes given in the layouts, such as the table height
		// of 316.
		pack();
	}

	/**
	 * Candidates are left unchanged, and the result is recorded as CANCEL_OPTION.
	 */
	private void buttonCancelActionPerformed(ActionEvent evt) 
	{
		setValue(JOptionPane.CANCEL_OPTION);
		dispose();
	}

	/**
	 * Writes the final descriptions into the candidates before recording OK_OPTION, so callers
	 * reading the candidates after getValue see the result.
	 */
	private void buttonOKActionPerformed(ActionEvent evt) 
	{
		// Store description for all candidates
		ConfigFileImportCandidate[] someCandidates = mTableModel.getData();
		
		// The text can be at most 64 characters because of the document filter. Empty text becomes
		// the "None" fallback.
		String defaultDescription = textFieldComment.getText();
		if ((defaultDescription == null) || (defaultDescription.length() == 0))
			defaultDescription = NONE_DESCRIPTION;
		
		// With the checkbox ticked, every candidate gets the shared text, for example "None" when
		// the field is empty. With it unticked, only candidates whose description is null or empty
		// become "None", and the others keep what was typed in the table.
		for (int i = 0; i < someCandidates.length; i++)
		{
			ConfigFileImportCandidate aCandidate = someCandidates[i];
			if (checkBoxComment.isSelected())
				aCandidate.setDescription(defaultDescription);
			else if ((aCandidate.getDescription() == null) || (aCandidate.getDescription().length() == 0))
				aCandidate.setDescription(NONE_DESCRIPTION);
		}
		
		setValue(JOptionPane.OK_OPTION);
		dispose();
	}

	/**
	 * Ties the comment field's enabled state to the checkbox on every toggle.
	 */
	private void checkBoxCommentActionPerformed(ActionEvent evt) {
		textFieldComment.setEnabled(checkBoxComment.isSelected());
	}
    
	/**
	 * The table model clears the selection for every candidate row.
	 */
	private void buttonSelectNoneActionPerformed(ActionEvent evt) {
	   mTableModel.selectNone();
	}
	
	/**
	 * The table model marks every candidate row as selected.
	 */
	private void buttonSelectAllActionPerformed(ActionEvent evt) {
		mTableModel.selectAll();
	}
	
	private TableSorter getTableSorter()
	{
		return mTableSorter;
	}

	/**
	 * Sets the import table's editing, sorting, selection, column rendering and widths, and the
	 * description cell editor.
	 */
	private void formatImportTable()
	{
		// Ends an in-progress cell edit when the table loses focus. Without this, a description
		// still being typed when OK is clicked would not reach the model.
		tableImport.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		
		// Connects the header to the sorter so that clicking a column header sorts the rows.
		mTableSorter.setTableHeader(tableImport.getTableHeader());
		
		// Only one row can be selected at a time.
		tableImport.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableImport.addMouseListener(new JTableButtonMouseListener(tableImport));
		
		// Set column widths
		final int[] widths = {200, 90, 90, 100, 200, 100, 80, 50, 80};
		
		// Set column renders
		final TableCellRenderer[] renders = {null, new DateTableCellRenderer(), null, null, null, null, null, null, new ComponentTableCellRenderer()};

		// The loop indexes the nine-entry widths and renders arrays by column position, so it
		// assumes the table has at most nine columns. Column 1 gets the date renderer and column 8
		// the component renderer.
		TableColumnModel model = tableImport.getColumnModel();
		
		for(int i = 0; i < model.getColumnCount(); i++)
		{
			TableColumn col = model.getColumn(i);
			if(renders[i] != null) col.setCellRenderer(renders[i]);
			col.setPreferredWidth(widths[i]);
		}		 

		// Description column editor limited to the same size as the comment field
		JTextField descriptionCellTextField = new JTextField();
		AbstractDocument doc = (AbstractDocument)descriptionCellTextField.getDocument();
		doc.setDocumentFilter(fixedSizeFilter);
		// Column 5 is edited with a text field that shares the same 64-character filter, so
		// descriptions typed in the table obey the same limit as the comment field.
		model.getColumn(5).setCellEditor(new DefaultCellEditor(descriptionCellTextField));
	}

	private void setValue( int theValue )
	{
		value = theValue;
	}    	

	/**
	 * Returns JOptionPane.OK_OPTION, JOptionPane.CANCEL_OPTION, or -1 if the dialog was closed
	 * without pressing either button.
	 */
	public int getValue()
	{
		return value;
	}
	
	/**
	 * Reads the live checkbox state, which is selected by default.
	 */
	public boolean isActivationSelected()
	{
		return checkBoxActivate.isSelected();
	}
	
	/**
	 * When there is no missing tab, the checkbox is hidden and this returns false unless the
	 * checkbox was changed in code.
	 */
	public boolean isDeactivationSelected()
	{
	   return checkBoxDeactivate.isSelected();
	}		
}
