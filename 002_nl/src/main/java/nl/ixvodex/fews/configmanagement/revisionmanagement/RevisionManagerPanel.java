/*
 * Swing panel that lists the stored config revisions in a sortable table and shows, below it, how
 * the selected revision's configuration compares with another revision picked in a combo box.
 * resetRevisionData fills both the table and the combo from revision storage, appending
 * SELECT_ENTRY as the last combo entry. Selecting a table row loads that revision's configuration
 * into configData and moves the combo to the entry after it. The combo listener then runs the
 * comparison on a background thread and hands the results to the details model on the event
 * thread. Restore and comparison run off the event thread, and comparisons lock on
 * databaseRevisionManager.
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

import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.fews.configmanagement.DefaultConfigFileData;
import nl.ixvodex.fews.configmanagement.TableSorter;
import nl.ixvodex.fews.configmanagement.view.DateTableCellRenderer;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.log4j.Logger;

public class RevisionManagerPanel extends JPanel {

	private static final Logger log = Logger.getLogger(RevisionManagerPanel.class);

	/**
	 * Extra combo entry that is not a revision; when it is selected the comparison listener passes
	 * a null revision id.
	 */
	private static final String SELECT_ENTRY = ConfigManagementApplication.getLanguage().getString("RevisionManagerPanel.selectRevision");
	private final RevisionsTableModel revisionsTableModel = new RevisionsTableModel();
	/**
	 * Sorters wrap the models, so table row numbers are view indexes that must go through
	 * modelIndex before indexing the model's data.
	 */
	private final TableSorter revisionsTableSorter = new TableSorter(revisionsTableModel);
	private final RevisionDetailsTableModel revisionDetailsTableModel = new RevisionDetailsTableModel();
	private final TableSorter revisionDetailsTableSorter = new TableSorter(revisionDetailsTableModel);
	private final JButton buttonRestore;
	private final ExportConfigRevisionAction exportAction;
	private final MigrateConfigRevisionSetsAction migrateRevisionStoreAction;
	private final ConfigurationManagementGui configManagementGui;
	private final DataStore dataStore;
	private final DatabaseRevisionManager databaseRevisionManager;

	/**
	 * Holds the revisions from resetRevisionData plus SELECT_ENTRY; any selection change starts a
	 * comparison unless resettingComparison is set.
	 */
	private final JComboBox<Object> compareRevisionComboBox;
	private final JPanel panelConfigRevisionDetails = new JPanel();
	private final JTable tableRevisionDetails = new JTable(revisionDetailsTableSorter);
	private final JTable tableRevisionsOverview = new JTable(revisionsTableSorter);
	/**
	 * Default configuration of the revision selected in the table. It is written on the event
	 * thread and read by the comparison thread, and stays null until the first row selection loads
	 * it.
	 */
	private Map<String, Set<DefaultConfigFileData>> configData;
	/**
	 * This is set on the event thread while the comparison combo is reset, so its listener starts
	 * no comparison.
	 */
	private boolean resettingComparison;

	/**
	 * Grows a button's preferred size to at least 90 by 27 pixels without shrinking it; for
	 * example 70 by 22 becomes 90 by 27, while 120 by 30 is kept.
	 */
	private static void setPreferredSize(JButton button) {
		Dimension d = button.getPreferredSize();
		d = new Dimension(Math.max(d.width, 90), Math.max(d.height, 27));
		button.setPreferredSize(d);
	}

	/**
	 * Builds the widgets and wires their listeners but loads no data; resetRevisionData must be
	 * called to fill the revisions table and the comparison combo. enableReset only decides
	 * whether the reset button starts enabled.
	 */
	public RevisionManagerPanel(ConfigurationManagementGui configManagementGui, DataStore dataStore, boolean enableReset, DatabaseRevisionManager databaseRevisionManager) {
		this.configManagementGui = configManagementGui;
		this.dataStore = dataStore;
		this.databaseRevisionManager = databaseRevisionManager;
		Messages language = ConfigManagementApplication.getLanguage();

		buttonRestore = new JButton();
		buttonRestore.setToolTipText(language.getString("RevisionManagerPanel.restoreToolTip"));
		buttonRestore.setAction(new AbstractAction(language.getString("RevisionManagerPanel.restore")) {
			public void actionPerformed(ActionEvent e) {
				handleRestore();
			}
		});
		buttonRestore.setMnemonic(language.getMnemonic("RevisionManagerPanel.restore"));
		JButton buttonExport = new JButton(language.getString("RevisionManagerPanel.export"));
		buttonExport.setToolTipText(language.getString("RevisionManagerPanel.exportToolTip"));
		buttonExport.setMnemonic(language.getMnemonic("RevisionManagerPanel.export"));
		exportAction = new ExportConfigRevisionAction(configManagementGui, language.getString("RevisionManagerPanel.export"), this, databaseRevisionManager);
		exportAction.putValue(Action.SHORT_DESCRIPTION, language.getString("RevisionManagerPanel.exportToolTip"));
		buttonExport.setAction(exportAction);
		JButton buttonMigrateRevisionStore = new JButton(language.getString("RevisionManagerPanel.migrateRevisions"));
		buttonMigrateRevisionStore.setToolTipText(language.getString("RevisionManagerPanel.migrateRevisionsToolTip"));
		migrateRevisionStoreAction = new MigrateConfigRevisionSetsAction(this.configManagementGui, language.getString("RevisionManagerPanel.migrateRevisionStore"), this, this.dataStore, databaseRevisionManager);
		migrateRevisionStoreAction.putValue(Action.SHORT_DESCRIPTION, language.getString("RevisionManagerPanel.migrateRevisionStoreToolTip"));
		// The migrate action is enabled, and its button shown, only while
		// isImproved201101ConfigRevisionSetsStorage() returns false.
		migrateRevisionStoreAction.setEnabled(!RevisionStorageTables.isImproved201101ConfigRevisionSetsStorage());
		buttonMigrateRevisionStore.setVisible(!RevisionStorageTables.isImproved201101ConfigRevisionSetsStorage());
		buttonMigrateRevisionStore.setAction(migrateRevisionStoreAction);
		buttonMigrateRevisionStore.setMnemonic(language.getMnemonic("RevisionManagerPanel.migrateRevisionStore"));

		JButton revisionsResetButton = new JButton();
		revisionsResetButton.setToolTipText(language.getString("RevisionManagerPanel.ResetToolTip"));
		revisionsResetButton.setMnemonic(language.getMnemonic("RevisionManagerPanel.Reset"));
		// Deletes every inactive revision after a yes answer, then refreshes the GUI and reloads
		// the revisions. A failed GUI refresh is only logged, so the table is still reloaded and
		// the count shown; any other failure is logged and no message appears.
		revisionsResetButton.setAction(new AbstractAction(language.getString("RevisionManagerPanel.Reset")) {
			public void actionPerformed(ActionEvent e) {
				try {
					int resultOption = JOptionPane.showOptionDialog(
							RevisionManagerPanel.this,
							"Are you sure you wish to delete all inactive config revisions?\nThis can not be undone.",
							App.getProduct(), JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE, null, null, null);
					// YES_OPTION and OK_OPTION share the value 0, so the Yes button passes; No or
					// closing the dialog returns.
					if (resultOption != JOptionPane.OK_OPTION)
						return;
					int count = RevisionManagerPanel.this.databaseRevisionManager.removeAllInactiveConfigRevisions();
					try {
						configManagementGui.refresh();
					} catch (Exception ex) {
						log.error("Failed to refresh datastore", ex);
					}
					// Reloading replaces both the table data and the combo model, which may still
					// list the deleted revisions.
					resetRevisionData();
					String message = "Successfully deleted " + count + " inactive revisions.";
					log.info(message);
					JOptionPane.showMessageDialog(RevisionManagerPanel.this, message);
				} catch (Exception ex) {
					log.error("Failure during deletion of inactive config revisions due to " + ex.getMessage(), ex);
				}
			}
		});
		if (!enableReset)
			revisionsResetButton.setEnabled(false);
		setPreferredSize(revisionsResetButton);
		JLabel compareLabel = new JLabel(language.getString("RevisionManagerPanel.compareToRevision"));
		final JCheckBox checkboxFilterModification = new JCheckBox(language.getString("RevisionManagerPanel.filterModification"));
		checkboxFilterModification.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		checkboxFilterModification.setMargin(new Insets(0, 0, 0, 0));
		checkboxFilterModification.setMnemonic(language.getMnemonic("RevisionManagerPanel.filterModification"));
		// Toggling the box only changes the details model's filter; the comparison is not rerun.
		checkboxFilterModification.addActionListener(e -> revisionDetailsTableModel.setFilterModification(checkboxFilterModification.isSelected()));

		JScrollPane paneRevisionDetails = new JScrollPane();
		paneRevisionDetails.setViewportView(tableRevisionDetails);

		JPanel panelRevisionsOverview = new JPanel();
		panelRevisionsOverview.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panelRevisionsOverview.add(revisionsResetButton);
		setPreferredSize(buttonExport);
		panelRevisionsOverview.add(buttonExport);
		setPreferredSize(buttonRestore);
		panelRevisionsOverview.add(buttonRestore);
		panelRevisionsOverview.add(buttonMigrateRevisionStore);
		setPreferredSize(buttonMigrateRevisionStore);

		JPanel panelRevisionOverview = new JPanel();
		panelRevisionOverview.setBorder(BorderFactory.createTitledBorder(language.getString("RevisionManagerPanel.revisions")));
		panelRevisionOverview.setLayout(new BorderLayout());
		panelRevisionOverview.add(panelRevisionsOverview, BorderLayout.SOUTH);
		panelRevisionOverview.add(new JScrollPane(tableRevisionsOverview), BorderLayout.CENTER);

		JSplitPane splitPane = new JSplitPane();
		splitPane.setDividerLocation(400);
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setLastDividerLocation(400);
		splitPane.setTopComponent(panelRevisionOverview);
		panelConfigRevisionDetails.setBorder(BorderFactory.createTitledBorder(language.getString("RevisionManagerPanel.configuration")));

		compareRevisionComboBox = new JComboBox<>();
		// These four strings fill the combo until resetRevisionData installs the revision list;
		// none is a ConfigRevisionData, so choosing one would compare against a null revision id.
		compareRevisionComboBox.setModel(new DefaultComboBoxModel<>(new Object[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
		// Reads the chosen entry on the event thread, then compares configData with it on a new
		// thread. A non-revision entry such as SELECT_ENTRY yields a null id.
		compareRevisionComboBox.addActionListener(e -> {
			if (resettingComparison)
				return;
			final String selectedRevisionId;
			Object revision = compareRevisionComboBox.getSelectedItem();
			if (revision instanceof ConfigRevisionData) {
				ConfigRevisionData selectedRevision = (ConfigRevisionData) revision;
				selectedRevisionId = selectedRevision.getRevisionId();
			} else {
				selectedRevisionId = null;
			}
			new Thread(() -> {
				// Locking on the shared manager lets only one comparison run at a time; a quick
				// second selection waits for the first, and results are applied in the order the
				// threads get the lock.
				synchronized (RevisionManagerPanel.this.databaseRevisionManager) {
					try {
						RevisionComparisonResult[] compareResults = RevisionManagerPanel.this.databaseRevisionManager
								.compareToRevision(configData, selectedRevisionId);
						// The finally block's task is queued after this one, so the filter list is
						// rebuilt from the new results before the table is told its data changed.
						SwingUtilities.invokeLater(() -> revisionDetailsTableModel.setRevisionComparisonResults(compareResults));
					} catch (Exception ex) {
						log.warn("Could not complete revision comparison", ex);
						// On failure the details are emptied and the combo reset without starting
						// another comparison.
						SwingUtilities.invokeLater(() -> clearRevisionDetailsTable("Could not complete revision comparison"));
					} finally {
						SwingUtilities.invokeLater(() -> {
							revisionDetailsTableModel.updateFilterList();
							revisionDetailsTableModel.fireTableDataChanged();
						});
					}
				}

			}, "_revision manager panel").start();
		});

		JPanel panelComparison = new JPanel();
		panelComparison.add(compareLabel);
		panelComparison.add(compareRevisionComboBox);
		panelComparison.add(checkboxFilterModification);
		panelComparison.setLayout(new FlowLayout(FlowLayout.LEFT));

		panelConfigRevisionDetails.setLayout(new BorderLayout());
		panelConfigRevisionDetails.add(paneRevisionDetails, BorderLayout.CENTER);
		panelConfigRevisionDetails.add(panelComparison, BorderLayout.NORTH);
		splitPane.setBottomComponent(panelConfigRevisionDetails);

		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);

		// Column setup indexes fixed width arrays by column, so it runs after both tables are
		// built on their sorters.
		formatRevisionsTable();
		formatRevisionDetailsTable();

		// The renderer asks the table for its selection on every paint, so the italic entry
		// follows the current row without rebuilding the combo.
		compareRevisionComboBox.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean
					isSelected, boolean cellHasFocus) {
				Component component =
						super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				Font currentFont = component.getFont();
				// the revision selected in the overview table is shown in italics
				boolean italic = value instanceof ConfigRevisionData && value.equals(getSelectedRevision());
				component.setFont(new Font(currentFont.getName(), italic ? Font.ITALIC : Font.PLAIN, currentFont.getSize()));
				return component;
			}
		});
	}

	/**
	 * Replaces the current configuration with the files of the selected revision. Unsaved changes
	 * are confirmed on the event thread. Fetching, the missing-file check and the replacement run
	 * on a new thread, while a progress monitor moves through 30, 60, 70 and 99 percent.
	 */
	private void handleRestore() {
		final ConfigRevisionData selectedRevision = getSelectedRevision();
		if (selectedRevision == null) {
			return;
		}

		int modifiedFileCount = databaseRevisionManager.getChangedRevisionFilesCount();
		final String selectedRevisionId = selectedRevision.getRevisionId();

		// Zero changed files skips the question; any positive count needs a yes answer.
		if (modifiedFileCount > 0) {
			int resultOption =
					JOptionPane.showOptionDialog(this,
							modifiedFileCount + " config changes detected that will be lost " +
									"when restoring an older revision. " +
									"Are you sure you want to restore revision " +
									selectedRevisionId + " without saving all?",
							App.getProduct(), JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE, null, null, null);
			if (resultOption != JOptionPane.OK_OPTION)
				return;
		}

		final ProgressMonitorPlus progressMonitor =
				ConfigurationManagementGui.getProgressMonitor("Restoring revision " + selectedRevisionId);
		new Thread(() -> {
			try {
				progressMonitor.setNote("Retrieving configuration files content of revision " + selectedRevisionId);
				Map<CompoundKey, ConfigFile> configurationFilesContent =
						databaseRevisionManager.getConfigurationFilesContent(selectedRevisionId);
				progressMonitor.setProgress(30);
				progressMonitor.setNote("Looking for missing configuration files.");
				Map<CompoundKey, String> missingConfigs =
						databaseRevisionManager.getMissingConfigs(configurationFilesContent);
				progressMonitor.setProgress(60);

				// After confirmation the missing files are taken out of the content map, so
				// replaceCurrentRevision receives only the files that were retrieved.
				if (!missingConfigs.isEmpty()) {
					int resultOption =
							JOptionPane.showOptionDialog(this,
									"Are you sure you want to restore revision " +
											selectedRevisionId + "\n" + missingConfigs.size() +
											" config files could not be restored from database. See log for the list of files and versions, they will be removed from a new revision on 'save all'",
									App.getProduct(), JOptionPane.YES_NO_OPTION,
									JOptionPane.QUESTION_MESSAGE, null, null, null);
					// Returning here still runs the finally block, so the GUI is refreshed and the
					// monitor closed even when the restore is declined.
					if (resultOption != JOptionPane.OK_OPTION)
						return;

					missingConfigs.forEach((k, v) -> configurationFilesContent.remove(k));
				}
				progressMonitor.setNote("Replacing current revision");
				progressMonitor.setProgress(70);
				databaseRevisionManager.replaceCurrentRevision(configurationFilesContent);
				progressMonitor.setProgress(99);

				progressMonitor.setNote("Config revision " + selectedRevisionId + " restored. Refreshing.");
				log.info("Config revision " + selectedRevisionId + " restored.");
			} catch (Exception ex) {
				log.error("Failed restoring revision " + selectedRevisionId + " due to " + ex.getMessage(), ex);
			} finally {
				// Runs on success, failure or a declined dialog, so the monitor never stays open.
				configManagementGui.refreshAfterConfigUpdate();
				progressMonitor.close();
			}
		}).start();
	}

	/**
	 * Lets the sorter react to header clicks, limits the table to one selected row, and applies
	 * renderers and widths per column.
	 */
	private void formatRevisionsTable() {
		revisionsTableSorter.setTableHeader(tableRevisionsOverview.getTableHeader());
		tableRevisionsOverview.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// An empty selection disables restore and export and clears the details. Any other
		// selection loads that row's revision and starts a comparison; with single selection the
		// minimum index is the only selected row, still a view index. Events still adjusting are
		// skipped, so each change is handled once.
		tableRevisionsOverview.getSelectionModel().addListSelectionListener(e -> {
			if (e.getValueIsAdjusting())
				return;
			ListSelectionModel lsm = (ListSelectionModel) e.getSource();
			buttonRestore.setEnabled(!lsm.isSelectionEmpty());
			exportAction.setEnabled(!lsm.isSelectionEmpty());
			if (lsm.isSelectionEmpty())
				clearRevisionDetailsTable("No revision selected");
			else
				handleRevisionsTableSelectionChange(lsm.getMinSelectionIndex());
		});
		// Both arrays are indexed by column and need at least as many entries as the table model
		// has columns; column 1 gets the date renderer and the others keep the default.
		int[] preferredColumnWidths = {80, 90, 90, 100, 30};
		TableCellRenderer[] cellRenderers =
				new TableCellRenderer[]{null, new DateTableCellRenderer(), null, null, null};
		TableColumnModel tableColumnModel = tableRevisionsOverview.getColumnModel();
		for (int column = 0, c = tableColumnModel.getColumnCount(); column < c; column++) {
			TableColumn tableColumn = tableColumnModel.getColumn(column);
			if (cellRenderers[column] != null) tableColumn.setCellRenderer(cellRenderers[column]);
			tableColumn.setPreferredWidth(preferredColumnWidths[column]);
		}
	}

	private void formatRevisionDetailsTable() {
		revisionDetailsTableSorter.setTableHeader(tableRevisionDetails.getTableHeader());
		// The widths array is indexed by column and must cover every column of the details model.
		int[] preferredColumnWidths = {40, 80, 90, 90};
		TableColumnModel tableColumnModel = tableRevisionDetails.getColumnModel();
		for (int column = 0, c = tableColumnModel.getColumnCount(); column < c; column++) {
			TableColumn tableColumn = tableColumnModel.getColumn(column);
			tableColumn.setPreferredWidth(preferredColumnWidths[column]);
		}
	}

	/**
	 * Shows the revision id in the details title, loads that revision's default configuration into
	 * configData, then selects the comparison revision. Any failure while loading is logged and
	 * the details are cleared instead.
	 */
	private void handleRevisionsTableSelectionChange(int selectedRow) {
		final ConfigRevisionData selectedRevisionData = getSelectedRevisionData(selectedRow);

		((TitledBorder) panelConfigRevisionDetails.getBorder()).setTitle("Active configuration for revision "
				+ selectedRevisionData.getRevisionId());
		panelConfigRevisionDetails.repaint();
		try {
			RevisionStorageTables revisionStorageTables = new RevisionStorageTables(dataStore.getDataSource());
			configData =
					revisionStorageTables.getConfigRevisionStoreStorage().getDefaultConfigForRevision(
							selectedRevisionData.getRevisionId());
			compareToPreviousRevision(selectedRevisionData);
		} catch (Exception e) {
			log.error("Cannot populate revision details table.", e);
			clearRevisionDetailsTable("Error populating revision configuration");
		}
	}

	/**
	 * Selects the combo entry just after the given revision, which fires the combo listener and so
	 * starts the comparison. The combo lists revisions in getRevisions order followed by
	 * SELECT_ENTRY. With revisions A, B and C, selecting B gives index 1, plus one selects C;
	 * selecting C lands on SELECT_ENTRY and compares against a null id. A revision absent from the
	 * combo gives -1, which becomes 0.
	 */
	private void compareToPreviousRevision(ConfigRevisionData selectedRevisionData) {
		DefaultComboBoxModel<Object> comboModel = (DefaultComboBoxModel<Object>) compareRevisionComboBox.getModel();
		int selectedRevisionIndex = comboModel.getIndexOf(selectedRevisionData);
		compareRevisionComboBox.setSelectedIndex(++selectedRevisionIndex);
		compareRevisionComboBox.setEnabled(selectedRevisionData != null);
	}

	/**
	 * Maps the table's selected view row to its revision, or returns null when no row is selected.
	 */
	public ConfigRevisionData getSelectedRevision() {
		int selectedRow = tableRevisionsOverview.getSelectedRow();
		if (selectedRow < 0)
			return null;
		return getSelectedRevisionData(selectedRow);
	}

	private ConfigRevisionData getSelectedRevisionData(int selectedRow) {
		// The sorter may reorder rows, so view row 0 of a sorted table can be any model row;
		// modelIndex converts it before the data array is indexed.
		int modelRowIndex = revisionsTableSorter.modelIndex(selectedRow);
		return revisionsTableModel.getData()[modelRowIndex];
	}

	private void compareToRevision(ConfigRevisionData selectedRevisionData) {
		// A null revision resets the combo to SELECT_ENTRY and disables it. The listener fires,
		// but starts no comparison while resettingComparison is set.
		compareRevisionComboBox.setSelectedItem(selectedRevisionData != null ? selectedRevisionData : SELECT_ENTRY);
		compareRevisionComboBox.setEnabled(selectedRevisionData != null);
	}

	/**
	 * Reloads all revisions from storage into the table and builds a new combo model from the same
	 * array, with SELECT_ENTRY appended and selected. The combo stays disabled until a row
	 * selection enables it. If loading fails the table is emptied and the combo keeps its previous
	 * model.
	 */
	public void resetRevisionData() {
		try {
			RevisionStorageTables configRevisionStorageTables = new RevisionStorageTables(dataStore.getDataSource());
			ConfigRevisionData[] configRevisions = configRevisionStorageTables.getConfigRevisionsStorage().getRevisions();
			revisionsTableModel.setData(configRevisions);
			DefaultComboBoxModel<Object> comboModel = new DefaultComboBoxModel<>(configRevisions);
			comboModel.addElement(SELECT_ENTRY);
			comboModel.setSelectedItem(SELECT_ENTRY);
			compareRevisionComboBox.setModel(comboModel);
			compareRevisionComboBox.setEnabled(false);
		} catch (Exception e) {
			log.error("Cannot populate revision table.", e);
			revisionsTableModel.setData(new ConfigRevisionData[0]);
		}
	}

	/**
	 * Shows the message as the details title, empties the comparison results and resets the combo
	 * to SELECT_ENTRY.
	 */
	private void clearRevisionDetailsTable(String message) {
		((TitledBorder) panelConfigRevisionDetails.getBorder()).setTitle(message);
		panelConfigRevisionDetails.repaint();
		revisionDetailsTableModel.setRevisionComparisonResults(new RevisionComparisonResult[0]);
		// Clearing the flag in finally keeps a thrown exception from leaving it set, which would
		// make the listener skip every later comparison.
		resettingComparison = true;
		try {
			compareToRevision(null);
		} finally {
			resettingComparison = false;
		}
	}

	/**
	 * Answers from the details model, so the list reflects the last comparison results applied to
	 * it.
	 */
	public List<String> getChangedOrNewFileIds() {
		return revisionDetailsTableModel.getChangedOrNewFileIds();
	}

	/**
	 * Puts the wait cursor on the window's glass pane and shows the pane. The component must
	 * already have a top-level ancestor that is a RootPaneContainer, such as a JFrame, or the cast
	 * or call fails.
	 */
	private static void startWaitCursor(JComponent component) {
		RootPaneContainer root = (RootPaneContainer) component.getTopLevelAncestor();
		root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		root.getGlassPane().setVisible(true);
	}

	/**
	 * Undoes startWaitCursor by restoring the default cursor and hiding the glass pane, with the
	 * same window requirement.
	 */
	private static void stopWaitCursor(JComponent component) {
		RootPaneContainer root = (RootPaneContainer) component.getTopLevelAncestor();
		root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		root.getGlassPane().setVisible(false);
	}
}
