/*
 * Shows stored configuration revisions in a sortable table with restore, export, delete and reset
 * buttons, and below it a details table that compares the selected revision's configuration with a
 * revision picked in a combo box. resetRevisionData must run first, because it fills both the
 * overview table model and the combo model from one revisions array. Selecting a row loads that
 * revision's config into configData and then selects the next combo entry. The combo's action
 * listener runs the comparison on a background thread and posts the results back to the Swing
 * thread. comparisonCount and clearingAfterFailedComparison are shared between that listener and
 * the posted tasks, so stale results are dropped and a failed comparison does not start another
 * one.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.common.configupload.ConfigDataAccess;
import nl.ixvodex.fews.common.configupload.ConfigRevisionData;
import nl.ixvodex.fews.common.configupload.ConfigRevisionSetsTable;
import nl.ixvodex.fews.common.configupload.DatabaseRevisionManager;
import nl.ixvodex.fews.common.configupload.DefaultConfigFileData;
import nl.ixvodex.fews.common.configupload.RevisionComparisonResult;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.fews.configmanagement.Messages;
import nl.ixvodex.fews.configmanagement.TableSorter;
import nl.ixvodex.fews.configmanagement.view.DateTableCellRenderer;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.util.App;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RevisionManagerPanel extends JPanel {
	private static final Logger log = LogManager.getLogger();
	
    /**
     * Appended as the last combo entry. Because it is a String and not a ConfigRevisionData,
     * choosing it makes the comparison run with a null revision id.
     */
    private static final String SELECT_ENTRY = Messages.get("RevisionManagerPanel.selectRevision");
    private final RevisionsTableModel revisionsTableModel = new RevisionsTableModel();
    /**
     * The sorters wrap the models, so view rows can differ from model rows;
     * getSelectedRevisionData converts between them through modelIndex.
     */
    private final TableSorter revisionsTableSorter = new TableSorter(revisionsTableModel);
    private final RevisionDetailsTableModel revisionDetailsTableModel = new RevisionDetailsTableModel();
    private final TableSorter revisionDetailsTableSorter = new TableSorter(revisionDetailsTableModel);
    private final JButton buttonRestore;
    private final ExportConfigRevisionAction exportAction;
    private final ExportConfigRevisionSetXmlAction exportXmlAction;
    private final ConfigurationManagementGui configManagementGui;
    private final DataStore dataStore;
	private final DatabaseRevisionManager databaseRevisionManager;
	private final JComboBox<Object> compareRevisionComboBox;
	private final JPanel panelConfigRevisionDetails = new JPanel();
	private final JTable tableRevisionDetails = new JTable(revisionDetailsTableSorter);
	private final JTable tableRevisionsOverview = new JTable(revisionsTableSorter);
	/**
	 * Config of the revision selected in the overview table. It is set by
	 * handleRevisionsTableSelectionChange and read by the combo listener, and stays null until a
	 * row has been selected.
	 */
	private Map<String, Set<DefaultConfigFileData>> configData;
	/**
	 * Incremented on the Swing thread for each comparison request. A background result is applied
	 * only if its number is still the latest, so a slow earlier comparison cannot overwrite a
	 * newer one.
	 */
	private int comparisonCount;
	/**
	 * True while a failed comparison clears the details table. That clearing selects SELECT_ENTRY
	 * in the combo, which fires the combo's action listener; the flag makes that listener return
	 * instead of starting another comparison.
	 */
	private boolean clearingAfterFailedComparison;

	/**
	 * Raises a button's preferred size to at least 90 by 27 pixels so the buttons line up. For
	 * example, a 70x25 button becomes 90x27 and a 120x30 button stays as it is.
	 */
	private static void setPreferredSize(JButton b) {
		Dimension d = b.getPreferredSize();
		b.setPreferredSize(new Dimension(Math.max(d.width, 90), Math.max(d.height, 27)));
	}

	public RevisionManagerPanel(final ConfigurationManagementGui configManagementGui, DataStore dataStore, boolean allowReset,
			DatabaseRevisionManager databaseRevisionManager, ConfigDataAccess configDataAccess) {
		this.configManagementGui = configManagementGui;
		this.dataStore = dataStore;
		this.databaseRevisionManager = databaseRevisionManager;

		buttonRestore = new JButton();
		buttonRestore.setToolTipText(Messages.get("RevisionManagerPanel.restoreToolTip"));
		buttonRestore.setAction(new AbstractAction(Messages.get("RevisionManagerPanel.restore")) {
			public void actionPerformed(ActionEvent e) {
				handleRestore();
			}
		});
		// Restore stays disabled for users without all permissions, and the selection listener
		// re-enables it only when those permissions are held.
		if (!configManagementGui.hasAllPermissions()) {
			buttonRestore.setEnabled(false);
		}

		final JButton buttonExport = new JButton();
		exportAction = new ExportConfigRevisionAction(configManagementGui, Messages.get("RevisionManagerPanel.export"), this, dataStore);
		exportAction.putValue(Action.SHORT_DESCRIPTION, Messages.get("RevisionManagerPanel.exportToolTip"));
		buttonExport.setAction(exportAction);

		final JButton buttonExportXml = new JButton();
		exportXmlAction = new ExportConfigRevisionSetXmlAction(configManagementGui, Messages.get("RevisionManagerPanel.exportXml"), this, databaseRevisionManager);
		exportXmlAction.putValue(Action.SHORT_DESCRIPTION, Messages.get("RevisionManagerPanel.exportXmlToolTip"));
		buttonExportXml.setAction(exportXmlAction);

		JButton buttonDeleteRevisions = new JButton();
		DeleteRevisionAction deleteRevisionAction = new DeleteRevisionAction(configManagementGui, this.databaseRevisionManager, Messages.get("RevisionManagerPanel.DeleteOneInactiveRevision"), this);
		deleteRevisionAction.putValue(Action.SHORT_DESCRIPTION, Messages.get("RevisionManagerPanel.DeleteOneInactiveRevisionToolTip"));
		buttonDeleteRevisions.setAction(deleteRevisionAction);

		JButton buttonDeleteConfigFiles = new JButton();
		DeleteConfigFilesWithNoRevisionAction deleteConfigFileAction = new DeleteConfigFilesWithNoRevisionAction(this.databaseRevisionManager, Messages.get("RevisionManagerPanel.cleanupConfigFiles"), this, dataStore, configDataAccess);
		deleteConfigFileAction.putValue(Action.SHORT_DESCRIPTION, Messages.get("RevisionManagerPanel.cleanupConfigFilesToolTip"));
		buttonDeleteConfigFiles.setAction(deleteConfigFileAction);

		JButton buttonReset = new JButton();
		ResetAction resetAction = new ResetAction(configManagementGui, this.databaseRevisionManager, Messages.get("RevisionManagerPanel.Reset"), this);
		resetAction.putValue(Action.SHORT_DESCRIPTION, Messages.get("RevisionManagerPanel.ResetToolTip"));
		buttonReset.setAction(resetAction);

		// Reset is enabled only when the allowReset argument is true and the user has all
		// permissions.
		if (!allowReset || !configManagementGui.hasAllPermissions()) {
			buttonReset.setEnabled(false);
		}
		setPreferredSize(buttonReset);

		JLabel labelCompareTo = MnemonicUtils.createLabel(Messages.get("RevisionManagerPanel.compareToRevision"));

		final JCheckBox filterCheck = MnemonicUtils.createCheckBox(Messages.get("RevisionManagerPanel.filterModification"));
		filterCheck.setSelected(true);
		// The checkbox starts selected, so the model's filter is set to match before any data
		// arrives.
		revisionDetailsTableModel.setFilterModification(true);
		filterCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		filterCheck.setMargin(new Insets(0, 0, 0, 0));
		filterCheck.addActionListener(e -> {
			revisionDetailsTableModel.setFilterModification(filterCheck.isSelected());
		});

		JScrollPane scrollPaneConfigRevisionDetails = new JScrollPane(tableRevisionDetails);
		JPanel panelButtons = new JPanel();
		panelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panelButtons.add(buttonReset);
		setPreferredSize(buttonDeleteConfigFiles);
		panelButtons.add(buttonDeleteConfigFiles);
		setPreferredSize(buttonDeleteRevisions);
		panelButtons.add(buttonDeleteRevisions);
		setPreferredSize(buttonExport);
		panelButtons.add(buttonExport);
		setPreferredSize(buttonExportXml);
		panelButtons.add(buttonExportXml);
		setPreferredSize(buttonRestore);
		panelButtons.add(buttonRestore);

		JPanel panelDbStoredConfigHistory = new JPanel();
		panelDbStoredConfigHistory.setBorder(BorderFactory.createTitledBorder(Messages.get("RevisionManagerPanel.revisions")));
		panelDbStoredConfigHistory.setLayout(new BorderLayout());
		panelDbStoredConfigHistory.add(panelButtons, BorderLayout.SOUTH);
		panelDbStoredConfigHistory.add(new JScrollPane(tableRevisionsOverview), BorderLayout.CENTER);

		JSplitPane splitRevisions = new JSplitPane();
		// The top pane with the revisions list gets 400 pixels, and the details panel takes the
		// rest.
		splitRevisions.setDividerLocation(400);
		splitRevisions.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitRevisions.setLastDividerLocation(400);
		splitRevisions.setTopComponent(panelDbStoredConfigHistory);
		
		panelConfigRevisionDetails.setBorder(BorderFactory.createTitledBorder(Messages.get("RevisionManagerPanel.configuration")));
		
		compareRevisionComboBox = new JComboBox<>();
		// Placeholder entries; resetRevisionData replaces them with the revision list.
		compareRevisionComboBox.setModel(new DefaultComboBoxModel<>(new Object[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
		compareRevisionComboBox.addActionListener(e -> {
			if (clearingAfterFailedComparison) {
				return;
			}
			Object selectedItem = compareRevisionComboBox.getSelectedItem();
			// Only a ConfigRevisionData yields a revision id; SELECT_ENTRY and the placeholder
			// strings give null.
			String compareWith = selectedItem instanceof ConfigRevisionData ? ((ConfigRevisionData) selectedItem).getRevisionId() : null;
			// Copied to a local so the thread compares the config as it was when the request was
			// made, even if another selection replaces configData meanwhile.
			Map<String, Set<DefaultConfigFileData>> comparedConfigData = configData;
			// Each request takes its own number here, on the Swing thread, before the background
			// thread starts.
			int comparison = ++comparisonCount;
			new Thread(() -> {
				// Locking on the manager makes the comparison threads run one at a time.
				synchronized (this.databaseRevisionManager) {
					try {
						RevisionComparisonResult[] details = this.databaseRevisionManager.compareToRevision(comparedConfigData, compareWith);
						SwingUtilities.invokeLater(() -> {
							// The result is dropped if a newer comparison was requested while this
							// one ran.
							if (comparison == comparisonCount) {
								revisionDetailsTableModel.setRevisionComparisonResults(details);
							}
						});
					} catch (Exception e1) {
						log.warn("Could not complete revision comparison %s", e1);
						SwingUtilities.invokeLater(() -> {
							// A failure from a comparison that is already stale leaves the table
							// to the newer request.
							if (comparison != comparisonCount) {
								return;
							}
							clearingAfterFailedComparison = true;
							try {
								clearRevisionDetailsTable("Could not complete revision comparison");
							} finally {
								clearingAfterFailedComparison = false;
							}
						});
					} finally {
						// Runs for every attempt, stale or not, so the filter list and the table
						// view are refreshed after each one.
						SwingUtilities.invokeLater(() -> {
							revisionDetailsTableModel.updateFilterList();
							revisionDetailsTableModel.fireTableDataChanged();
						});
					}
				}

			}, "_revision manager panel").start();
		});

		JPanel panelCompare = new JPanel();
		panelCompare.add(labelCompareTo);
		panelCompare.add(compareRevisionComboBox);
		panelCompare.add(filterCheck);
		panelCompare.setLayout(new FlowLayout(FlowLayout.LEFT));

		panelConfigRevisionDetails.setLayout(new BorderLayout());
		panelConfigRevisionDetails.add(scrollPaneConfigRevisionDetails, BorderLayout.CENTER);
		panelConfigRevisionDetails.add(panelCompare, BorderLayout.NORTH);
		splitRevisions.setBottomComponent(panelConfigRevisionDetails);
		setLayout(new BorderLayout());
		add(splitRevisions, BorderLayout.CENTER);
		formatRevisionsTable();
		formatRevisionDetailsTable();

		// the revision selected in the overview table is shown in italics
		compareRevisionComboBox.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				Font f = component.getFont();
				// Italic marks the combo entry equal to the revision selected in the overview
				// table, which getSelectedRevision reads through the sorter.
				boolean isCurrentRevision = value instanceof ConfigRevisionData && value.equals(getSelectedRevision());
				component.setFont(new Font(f.getName(), isCurrentRevision ? Font.ITALIC : Font.PLAIN, f.getSize()));
				return component;
			}
		});
	}

	/**
	 * Restores the selected revision as the current configuration. If the manager reports unsaved
	 * changes, the user must confirm first. The database work then runs on a new thread, and the
	 * progress monitor moves through 30, 60, 70 and 99 percent as it fetches the files, checks for
	 * missing ones and replaces the revision.
	 */
	private void handleRestore() {
		ConfigRevisionData selectedRevision = getSelectedRevision();
		if (selectedRevision == null) {
			return;
		}
		int changedConfigs = databaseRevisionManager.getChangedRevisionFilesCount();
		final String revisionId = selectedRevision.getRevisionId();
		if (changedConfigs > 0) {
			if (JOptionPane.showOptionDialog(this,
					changedConfigs + " config changes detected that will be lost when restoring an older revision. " +
					"Are you sure you want to restore revision " + revisionId + " without saving all?",
					App.getProduct(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null) != JOptionPane.YES_OPTION) {
				return;
			}
		}
		final ProgressMonitorPlus progressMonitor = ConfigurationManagementGui.getProgressMonitor("Restoring revision " + revisionId);
		new Thread(() -> {
			try {
				progressMonitor.setNote("Retrieving configuration files content of revision " + revisionId);
				// Filled in place by getRevisionConfigFilesMap, then passed to getMissingConfigs
				// and replaceCurrentRevision.
				Map configurationXmlContentMap = new HashMap<>();
				databaseRevisionManager.getRevisionConfigFilesMap(revisionId, configurationXmlContentMap);
				progressMonitor.setProgress(30);

				progressMonitor.setNote("Looking for missing configuration files.");
				Map missingConfigs = databaseRevisionManager.getMissingConfigs(configurationXmlContentMap);
				progressMonitor.setProgress(60);

				// Files of the revision that cannot be read from the database need a second
				// confirmation. Answering no returns early, but the finally block still refreshes
				// the GUI and closes the monitor.
				if (!missingConfigs.isEmpty()) {
					int selectedOption = JOptionPane.showOptionDialog(this,
							"Are you sure you want to restore revision " + revisionId + "\n" +
							missingConfigs.size() + " config files could not be restored from database. " +
							"See log for the list of files and versions, they will be removed from a new revision on 'save all'",
							App.getProduct(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
					if (selectedOption != JOptionPane.YES_OPTION) {
						return;
					}
				}

				progressMonitor.setNote("Replacing current revision");
				progressMonitor.setProgress(70);

				databaseRevisionManager.replaceCurrentRevision(configurationXmlContentMap);
				progressMonitor.setProgress(99);
				progressMonitor.setNote("Config revision " + revisionId + " restored. Refreshing.");
				log.info("Config revision " + revisionId + " restored.");
			} catch (Exception e) {
				log.error("Failed restoring revision " + revisionId + " due to %s", e);
				SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this,
						"Failed restoring revision " + revisionId + ". See log for details.",
						App.getProduct(), JOptionPane.ERROR_MESSAGE));
			} finally {
				// Runs after success, failure and cancellation alike.
				configManagementGui.refreshAfterConfigUpdate();
				progressMonitor.close();
			}
		}).start();
	}

	/**
	 * Hooks the sorter to the table header for click sorting and allows only one selected row. It
	 * also wires the selection to the buttons and to the details panel.
	 */
	private void formatRevisionsTable() {
		revisionsTableSorter.setTableHeader(tableRevisionsOverview.getTableHeader());
		tableRevisionsOverview.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ListSelectionModel selectionModel = tableRevisionsOverview.getSelectionModel();
		selectionModel.addListSelectionListener(e -> {
			// Intermediate events while the user drags are skipped, so the details load once for
			// each final selection.
			if (e.getValueIsAdjusting()) {
				return;
			}
			ListSelectionModel selectionModel1 = (ListSelectionModel) e.getSource();
			if (configManagementGui.hasAllPermissions()) {
				buttonRestore.setEnabled(!selectionModel1.isSelectionEmpty());
			}
			exportAction.setEnabled(!selectionModel1.isSelectionEmpty());
			if (selectionModel1.isSelectionEmpty()) {
				clearRevisionDetailsTable("No revision selected");
			} else {
				// With single selection, the minimum index is the selected view row.
				handleRevisionsTableSelectionChange(selectionModel1.getMinSelectionIndex());
			}
		});
		// One entry per RevisionsTableModel column, in that model's order; the DATE column at
		// index 1 gets the date renderer. The loop indexes these arrays by the column count, so
		// they need as many entries as the model has columns.
		int[] colWidth = new int[]{80, 90, 90, 100, 30};
		TableCellRenderer[] tableCellRenderers = new TableCellRenderer[]{null, new DateTableCellRenderer(), null, null, null};
		TableColumnModel columnModel = tableRevisionsOverview.getColumnModel();
		int columnCount = columnModel.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			TableColumn column = columnModel.getColumn(i);
			if (tableCellRenderers[i] != null) {
				column.setCellRenderer(tableCellRenderers[i]);
			}
			column.setPreferredWidth(colWidth[i]);
		}
	}

	private void formatRevisionDetailsTable() {
		revisionDetailsTableSorter.setTableHeader(tableRevisionDetails.getTableHeader());
		// Widths for the four detail columns, matched by position in the same way as in
		// formatRevisionsTable.
		int[] colWidth = new int[]{40, 80, 90, 90};
		TableColumnModel columnModel = tableRevisionDetails.getColumnModel();
		int columnCount = columnModel.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			columnModel.getColumn(i).setPreferredWidth(colWidth[i]);
		}
	}

	/**
	 * Titles the details panel with the revision id, loads that revision's config from the
	 * database and then selects the revision to compare with. Any failure clears the details panel
	 * under an error title.
	 */
	private void handleRevisionsTableSelectionChange(int minSelectionIndex) {
		ConfigRevisionData selectedRow = getSelectedRevisionData(minSelectionIndex);
		TitledBorder border = (TitledBorder) panelConfigRevisionDetails.getBorder();
		border.setTitle("Active configuration for revision " + selectedRow.getRevisionId());
		panelConfigRevisionDetails.repaint();
		try {
			ConfigRevisionSetsTable revisionTable = new ConfigRevisionSetsTable(dataStore.getDataSource());
			configData = revisionTable.getDefaultConfigForRevision(selectedRow.getRevisionId());
			compareToPreviousRevision(selectedRow);
		} catch (Exception ex) {
			log.error("Cannot populate revision details table. %s", ex);
			clearRevisionDetailsTable("Error populating revision configuration");
		}
	}

	/**
	 * Selects the combo entry just after the given revision, and the combo listener then runs the
	 * comparison. The combo lists revisions in the order of the overview data, so for the last
	 * revision this picks SELECT_ENTRY. For a revision not in the model, getIndexOf gives -1,
	 * which selects index 0.
	 */
	private void compareToPreviousRevision(ConfigRevisionData revisionData) {
		DefaultComboBoxModel<Object> model = (DefaultComboBoxModel<Object>) compareRevisionComboBox.getModel();
		int indexOfCurrent = model.getIndexOf(revisionData);
		compareRevisionComboBox.setSelectedIndex(indexOfCurrent + 1);
		compareRevisionComboBox.setEnabled(revisionData != null);
	}

	public ConfigRevisionData getSelectedRevision() {
		int selectedRow = tableRevisionsOverview.getSelectedRow();
		if (selectedRow < 0) {
			return null;
		}
		return getSelectedRevisionData(selectedRow);
	}

	/**
	 * Sorting reorders the view rows, so the view row is mapped to a model index before the data
	 * array is read. For example, view row 0 can be data index 4 after sorting by date.
	 */
	private ConfigRevisionData getSelectedRevisionData(int rowIndex) {
		int dataIndex = revisionsTableSorter.modelIndex(rowIndex);
		return revisionsTableModel.getData()[dataIndex];
	}

	/**
	 * Null selects SELECT_ENTRY and disables the combo, which blocks comparisons until a revision
	 * is selected again.
	 */
	private void compareToRevision(ConfigRevisionData compareWith) {
		compareRevisionComboBox.setSelectedItem(compareWith != null ? compareWith : SELECT_ENTRY);
		compareRevisionComboBox.setEnabled(compareWith != null);
	}

	/**
	 * Reloads all revisions from the database into the overview table and into a new combo model.
	 * SELECT_ENTRY is appended and selected, and the combo stays disabled until a row is picked.
	 * On failure only the table is emptied; the combo keeps its previous model.
	 */
	public void resetRevisionData() {
		try {
			ConfigRevisionSetsTable revisionTable = new ConfigRevisionSetsTable(dataStore.getDataSource());
			ConfigRevisionData[] latestConfigRevisions = revisionTable.getRevisions();

			revisionsTableModel.setData(latestConfigRevisions);

			DefaultComboBoxModel<Object> comboBoxModel = new DefaultComboBoxModel<>(latestConfigRevisions);
			comboBoxModel.addElement(SELECT_ENTRY);
			comboBoxModel.setSelectedItem(SELECT_ENTRY);
			compareRevisionComboBox.setModel(comboBoxModel);
			compareRevisionComboBox.setEnabled(false);
		} catch (Exception ex) {
			log.error("Cannot populate revision table. %s", ex);
			revisionsTableModel.setData(ConfigRevisionData.clasz.emptyArray());
		}
	}

	/**
	 * Shows titleText on the details panel, empties the results and resets the combo through
	 * compareToRevision(null).
	 */
	private void clearRevisionDetailsTable(String titleText) {
		TitledBorder border = (TitledBorder) panelConfigRevisionDetails.getBorder();
		border.setTitle(titleText);
		panelConfigRevisionDetails.repaint();
		revisionDetailsTableModel.setRevisionComparisonResults(RevisionComparisonResult.clasz.emptyArray());
		compareToRevision(null);
	}

	/**
	 * Reads from the details table model, so the result reflects the latest comparison applied
	 * there.
	 */
	public List<String> getChangedOrNewFileIds() {
		return revisionDetailsTableModel.getChangedOrNewFileIds();
	}

	/**
	 * Shows a wait cursor over the whole window by making the glass pane visible. The cast
	 * succeeds only if the top-level ancestor is a RootPaneContainer.
	 */
	private static void startWaitCursor(JComponent component) {
		RootPaneContainer root = (RootPaneContainer) component.getTopLevelAncestor();
		root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		root.getGlassPane().setVisible(true);
	}

	/**
	 * Undoes startWaitCursor by restoring the default cursor and hiding the glass pane.
	 */
	private static void stopWaitCursor(JComponent component) {
		RootPaneContainer root = (RootPaneContainer) component.getTopLevelAncestor();
		root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		root.getGlassPane().setVisible(false);
	}

}
