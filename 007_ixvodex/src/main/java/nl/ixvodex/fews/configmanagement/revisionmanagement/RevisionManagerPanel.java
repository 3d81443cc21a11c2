/*
 * Builds a Swing panel that lists stored configuration revisions in an upper table and, in a lower
 * table, compares the configuration of the selected revision with another revision picked in a
 * combo box. Selecting a row loads that revision's default configuration into a shared field and
 * then picks the next combo entry. That combo selection starts a background comparison whose
 * results fill the details table. Restore runs on its own worker thread with a progress monitor
 * and confirmation dialogs. Button states follow the user's permissions, the current selection and
 * the revision storage format.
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
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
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
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RevisionManagerPanel extends JPanel
{

	private static final Logger log = LogManager.getLogger();
	/**
	 * Label of the extra combo entry that resetRevisionData appends after the revisions; choosing
	 * it passes a null revision id to the comparison.
	 */
	private static final String SELECT_ENTRY = ConfigManagementApplication.getLanguage().getString("RevisionManagerPanel.selectRevision");
	/**
	 * Grows a button to at least 90 by 27 pixels without shrinking it, so 70x22 becomes 90x27
	 * while 120x30 stays as it is.
	 */
	private static void setPreferredSize(JButton button)
	{
		Dimension size = button.getPreferredSize();
		int min = 90, minH = 27;
		size.width = Math.max(size.width,min);
		size.height = Math.max(size.height,minH);
		button.setPreferredSize(size);
	}
	private final RevisionsTableModel revisionsTableModel = new RevisionsTableModel();
	private final TableSorter revisionsTableSorter = new TableSorter(revisionsTableModel);
	private final RevisionDetailsTableModel revisionDetailsTableModel = new RevisionDetailsTableModel();
	private final TableSorter revisionDetailsTableSorter = new TableSorter(revisionDetailsTableModel);
	private final JButton buttonRestore;
	private final ExportConfigRevisionAction exportAction;
	private final MigrateConfigRevisionSetsAction migrateRevisionStoreAction;

	private final ConfigurationManagementGui configManagementGui;
	private final DataStore dataStore;
	private final DatabaseRevisionManager databaseRevisionManager;
	private final JComboBox<Object> compareRevisionComboBox;
	private final JPanel panelConfigRevisionDetails = new JPanel();
	private final JTable tableRevisionDetails = new JTable(revisionDetailsTableSorter);
	private final JTable tableRevisionsOverview = new JTable(revisionsTableSorter);

	/**
	 * Default configuration of the revision selected in the upper table, written on the event
	 * thread by handleRevisionsTableSelectionChange and read by comparison threads.
	 */
	private Map<String, Set<DefaultConfigFileData>> configData;

	/**
	 * Sequence number of the latest combo selection; a comparison thread runs only if its own
	 * number is still the current one when it gets the lock.
	 */
	private final AtomicInteger comparisonCount = new AtomicInteger();

	public RevisionManagerPanel(ConfigurationManagementGui configurationManagementGui, DataStore dataStore, boolean bClearRevisionsEnabled, DatabaseRevisionManager databaseRevisionManager)
	{
		super();
		configManagementGui = configurationManagementGui;
		this.dataStore = dataStore;
		this.databaseRevisionManager = databaseRevisionManager;

		Messages language = ConfigManagementApplication.getLanguage();

		buttonRestore = new JButton();
    buttonRestore.setToolTipText(language.getString("RevisionManagerPanel.restoreToolTip"));
		// The restore action only delegates to handleRestore, which does its own checks and
		// threading.
		buttonRestore.setAction(new RestoreConfigRevisionAction(language.getString("RevisionManagerPanel.restore"))
		{
			public void actionPerformed(ActionEvent e)
			{
					handleRestore();
			}
		});

		buttonRestore.setMnemonic(language.getMnemonic("RevisionManagerPanel.restore"));

		// Restore starts enabled only with full permissions; the selection listener later enables
		// it only under the same condition.
		if (!configurationManagementGui.hasAllPermissions())
			buttonRestore.setEnabled(false);

		JButton buttonExport = new JButton(language.getString("RevisionManagerPanel.export"));
		buttonExport.setToolTipText(language.getString("RevisionManagerPanel.exportToolTip"));
		buttonExport.setMnemonic(language.getMnemonic("RevisionManagerPanel.export"));
		exportAction = new ExportConfigRevisionAction(configManagementGui, language.getString("RevisionManagerPanel.export"), this, databaseRevisionManager);
		exportAction.putValue(Action.SHORT_DESCRIPTION, language.getString("RevisionManagerPanel.exportToolTip"));
    buttonExport.setAction(exportAction);

		JButton buttonMigrate = new JButton(language.getString("RevisionManagerPanel.migrateRevisions"));
		buttonMigrate.setToolTipText(language.getString("RevisionManagerPanel.migrateRevisionsToolTip"));
		migrateRevisionStoreAction = new MigrateConfigRevisionSetsAction(configManagementGui, language.getString("RevisionManagerPanel.migrateRevisionStore"), this, dataStore, databaseRevisionManager);
    migrateRevisionStoreAction.putValue(Action.SHORT_DESCRIPTION, language.getString("RevisionManagerPanel.migrateRevisionStoreToolTip"));
		// Migration is offered, both enabled and visible, only while the older revision set
		// storage is in use.
		migrateRevisionStoreAction.setEnabled(!RevisionStorageTables.isImproved201101ConfigRevisionSetsStorage());
		buttonMigrate.setVisible(!RevisionStorageTables.isImproved201101ConfigRevisionSetsStorage());
		buttonMigrate.setAction(migrateRevisionStoreAction);
		buttonMigrate.setMnemonic(language.getMnemonic("RevisionManagerPanel.migrateRevisionStore"));

		final JButton buttonReset = new JButton();
    buttonReset.setToolTipText(language.getString("RevisionManagerPanel.ResetToolTip"));
		buttonReset.setMnemonic(language.getMnemonic("RevisionManagerPanel.Reset"));
		buttonReset.setAction(new ClearRevisionsAction(language.getString("RevisionManagerPanel.Reset"), configurationManagementGui));

		// Reset needs both the caller's flag and full permissions; otherwise the button stays
		// disabled for good, since nothing here re-enables it.
		if (!bClearRevisionsEnabled || !configurationManagementGui.hasAllPermissions())
			buttonReset.setEnabled(false);

		setPreferredSize(buttonReset);

		JLabel revisionLabel = new JLabel(language.getString("RevisionManagerPanel.compareToRevision"));

		final JCheckBox filterModification = new JCheckBox(language.getString("RevisionManagerPanel.filterModification"));

		filterModification.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		filterModification.setMargin(new Insets(0,0,0,0));
		filterModification.setMnemonic(language.getMnemonic("RevisionManagerPanel.filterModification"));

		// Filtering to modifications is handed to the details model; the table refresh comes from
		// the model.
		filterModification.addActionListener((e) ->
		{
		  revisionDetailsTableModel.setFilterModification(filterModification.isSelected());
		});

		final JScrollPane jScrollPane1 = new JScrollPane(tableRevisionDetails);

		JPanel panelButtons = new JPanel();
		panelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panelButtons.add(buttonReset);
		setPreferredSize(buttonExport);
		panelButtons.add(buttonExport);
		setPreferredSize(buttonRestore);
		panelButtons.add(buttonRestore);
		panelButtons.add(buttonMigrate);
		setPreferredSize(buttonMigrate);

		JPanel panelRevisions = new JPanel();
		panelRevisions.setBorder(BorderFactory.createTitledBorder(language.getString("RevisionManagerPanel.revisions")));
		panelRevisions.setLayout(new BorderLayout());
		panelRevisions.add(panelButtons, BorderLayout.SOUTH);
		final JScrollPane jScrollPane2 = new JScrollPane(tableRevisionsOverview);
		panelRevisions.add(jScrollPane2, BorderLayout.CENTER);

		JSplitPane splitPane = new JSplitPane();
		splitPane.setDividerLocation(400);
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setLastDividerLocation(400);

		splitPane.setTopComponent(panelRevisions);

		panelConfigRevisionDetails.setBorder(BorderFactory.createTitledBorder(language.getString("RevisionManagerPanel.configuration")));

		compareRevisionComboBox = new JComboBox<>();
		// This initial model is replaced in resetRevisionData by the loaded revisions plus the
		// select entry.
		compareRevisionComboBox.setModel(new DefaultComboBoxModel<>(new Object[]{ "Item 1", "Item 2", "Item 3", "Item 4" }));
		// Fires on every selection change, including the programmatic ones from
		// compareToPreviousRevision and compareToRevision, so each row selection in the upper
		// table starts a comparison.
		compareRevisionComboBox.addActionListener(event ->
		{
			Object selectedItem = compareRevisionComboBox.getSelectedItem();
			final String revisionId;

			// Only a real revision yields an id; the select entry or any other item compares with
			// a null id.
			if (selectedItem instanceof ConfigRevisionData)
				revisionId = ((ConfigRevisionData)selectedItem).getRevisionId();
			else
				revisionId = null;

			// Example: selections 1, 2 and 3 in quick succession while comparison 1 holds the
			// lock; when thread 2 gets the lock the counter reads 3, so it returns and only thread
			// 3 runs.
			final int comparison = comparisonCount.incrementAndGet();
			new Thread(() ->
				{
					// Locking on the manager makes comparisons run one at a time; a later
					// selection waits for the running one, and superseded ones are skipped.
					synchronized (databaseRevisionManager)
					{
						if (comparison != comparisonCount.get()) return;
						try
						{
							// Uses whatever configData holds when the thread runs, which is the
							// revision selected just before the combo change.
							RevisionComparisonResult[] results = databaseRevisionManager.compareToRevision(configData, revisionId);
							revisionDetailsTableModel.setRevisionComparisonResults(results);
						}
						catch (Exception e)
						{
							log.warn("Could not complete revision comparison", e);
							// Clearing reselects the select entry, which fires this listener again
							// with a null id; clearing only for real revisions keeps a failing
							// comparison from restarting itself.
							if (revisionId != null)
								SwingUtilities.invokeLater(() -> clearRevisionDetailsTable("Could not complete revision comparison"));
						}
						finally
						{
							// Runs after success, failure and early skip alike, so the filter list
							// and table are refreshed on the event thread even when a comparison
							// was superseded.
							SwingUtilities.invokeLater(() ->
							{
								revisionDetailsTableModel.updateFilterList();
								revisionDetailsTableModel.fireTableDataChanged();
							});
						}
					}
				}
				,"_revision manager panel"
			).start();
		});

		// Panel containing the revision comparison controls
		JPanel panelCompareControls = new JPanel();
		panelCompareControls.add(revisionLabel);
		panelCompareControls.add(compareRevisionComboBox);
		panelCompareControls.add(filterModification);
		panelCompareControls.setLayout(new FlowLayout(FlowLayout.LEFT));

		panelConfigRevisionDetails.setLayout(new BorderLayout());
		panelConfigRevisionDetails.add(jScrollPane1, BorderLayout.CENTER);
		panelConfigRevisionDetails.add(panelCompareControls, BorderLayout.NORTH);

		splitPane.setBottomComponent(panelConfigRevisionDetails);


		setLayout(new BorderLayout());
		add(splitPane,BorderLayout.CENTER);

		formatRevisionsTable();
		formatRevisionDetailsTable();

		// The renderer sets the font on every call because the component is reused, so only the
		// revision currently selected in the upper table is drawn in italics and all other entries
		// go back to plain.
		final DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				final Font orgFont = c.getFont();
				final boolean bChosenRevision = value instanceof ConfigRevisionData && value.equals(getSelectedRevision());
				Font newFont = new Font(orgFont.getName(), bChosenRevision ? Font.ITALIC : Font.PLAIN, orgFont.getSize());
				c.setFont(newFont);
				return c;
			}
		};

		compareRevisionComboBox.setRenderer(defaultRenderer);
	}

	/**
	 * Restores the revision selected in the upper table as the current one, asking first if
	 * unsaved changes would be lost. Does nothing without a selection.
	 */
	private void handleRestore()
	{
		final ConfigRevisionData dataToRestore = getSelectedRevision();
		if (dataToRestore == null) return;

		// Any count above zero asks for confirmation, and any answer other than yes cancels before
		// the progress monitor appears.
		int numberOfChanges = databaseRevisionManager.getChangedRevisionFilesCount();
		final String revisionIdToRestore = dataToRestore.getRevisionId();

		if (numberOfChanges > 0)
		{
			if (JOptionPane.showOptionDialog(RevisionManagerPanel.this, numberOfChanges + " config changes detected that will be lost when restoring an older revision. Are you sure you want to restore revision " + revisionIdToRestore + " without saving all?", App.getProduct(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null) != JOptionPane.YES_OPTION)
			{
				return;
			}
		}

		final ProgressMonitorPlus progressMonitor = ConfigurationManagementGui.getProgressMonitor("Restoring revision " + revisionIdToRestore);

		// Fetching and replacing run off the event thread; dialogs are posted back to it.
		new Thread(() ->
		{
			try
			{
				progressMonitor.setNote("Retrieving configuration files content of revision " + revisionIdToRestore);
				Map<CompoundKey, String> configurationFilesContent = databaseRevisionManager.getConfigurationFilesContent(revisionIdToRestore);
				// Progress steps 30, 60, 70 and 99 mark fetching content, finding missing files,
				// replacing and done.
				progressMonitor.setProgress(30);
				progressMonitor.setNote("Looking for missing configuration files.");
				Map<CompoundKey, String> missingConfigs = databaseRevisionManager.getMissingConfigs(configurationFilesContent);
				progressMonitor.setProgress(60);
				if (!missingConfigs.isEmpty())
				{
					final int[] answer = new int[1];
					// invokeAndWait blocks this worker until the user answers, and the one-element
					// array carries the result out of the lambda.
					SwingUtilities.invokeAndWait(() -> answer[0] = JOptionPane.showOptionDialog(RevisionManagerPanel.this, "Are you sure you want to restore revision " + revisionIdToRestore + "\n" + missingConfigs.size() + " config files could not be restored from database. See log for the list of files and versions, they will be removed from a new revision on 'save all'",
							App.getProduct(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null));
					// Returning here still runs the finally block, so a cancelled restore also
					// refreshes the GUI and closes the monitor.
					if (answer[0] != JOptionPane.YES_OPTION)
						return;

					// Files that could not be read from the database are dropped, so the
					// replacement holds only the files that were found.
					missingConfigs.forEach((removedKey, removedVersion) -> configurationFilesContent.remove(removedKey));
				}

				progressMonitor.setNote("Replacing current revision");
				progressMonitor.setProgress(70);
				databaseRevisionManager.replaceCurrentRevision(configurationFilesContent);
				progressMonitor.setProgress(99);
				progressMonitor.setNote("Config revision " + revisionIdToRestore + " restored. Refreshing.");
        log.info("Config revision " + revisionIdToRestore + " restored.");
			}
			catch (Exception exception)
			{
				log.error("Failed restoring revision " + revisionIdToRestore + " due to " + exception.getMessage(), exception);
				SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(RevisionManagerPanel.this, "Failed restoring revision " + revisionIdToRestore + " due to " + exception.getMessage(), App.getProduct(), JOptionPane.ERROR_MESSAGE));
			}
			finally
			{
				// Always refreshes and closes the monitor, whether the restore succeeded, failed
				// or was cancelled.
				configManagementGui.refreshAfterConfigUpdate();
				progressMonitor.close();
			}
		}).start();

	}

	/**
	 * Wires header sorting, single selection and per-column renderers and widths for the revisions
	 * table.
	 */
	private void formatRevisionsTable()
	{
		revisionsTableSorter.setTableHeader(tableRevisionsOverview.getTableHeader());

		tableRevisionsOverview.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableRevisionsOverview.getSelectionModel().addListSelectionListener(event ->
		{
			// Waiting until the selection settles means one event per user change.
			if (event.getValueIsAdjusting()) return; // this event will fire twice

			ListSelectionModel selectionModel = (ListSelectionModel)event.getSource();
			// Restore follows the selection only with full permissions, while export follows it
			// for everyone.
			if (configManagementGui.hasAllPermissions())
				buttonRestore.setEnabled(!selectionModel.isSelectionEmpty());
			exportAction.setEnabled(!selectionModel.isSelectionEmpty());

			// An empty selection clears the details; otherwise the first selected view row is
			// loaded.
			if (selectionModel.isSelectionEmpty())
				clearRevisionDetailsTable("No revision selected");
			else
				handleRevisionsTableSelectionChange(selectionModel.getMinSelectionIndex());
		});

		// Both arrays are indexed by column position, so the table must have at most five columns;
		// column 1 gets the date renderer.
		final int[] columnWidths = { 80, 90, 90, 100, 30};
		final TableCellRenderer[] columnRenderers = {	null, new DateTableCellRenderer(), null, null, null };

		final TableColumnModel columnModel = tableRevisionsOverview.getColumnModel();
		final int count = columnModel.getColumnCount();
		for (int k = 0; k < count; k++)
		{
			TableColumn column = columnModel.getColumn(k);
			if (columnRenderers[k] != null) column.setCellRenderer(columnRenderers[k]);
			column.setPreferredWidth(columnWidths[k]);
		}
	}



	/**
	 * Links header sorting and sets preferred widths; the table must have at most four columns to
	 * fit the width array.
	 */
	private void formatRevisionDetailsTable()
	{
		revisionDetailsTableSorter.setTableHeader(tableRevisionDetails.getTableHeader());
		int[] columnWidths = {40, 80, 90, 90};

		final TableColumnModel columnModel = tableRevisionDetails.getColumnModel();
		final int count = columnModel.getColumnCount();
		for (int k = 0; k < count; k++)
		{
			TableColumn column = columnModel.getColumn(k);
			column.setPreferredWidth(columnWidths[k]);
		}
	}

	/**
	 * Takes a view row index, which getSelectedRevisionData maps to the model through the sorter
	 * before looking up the revision.
	 */
	private void handleRevisionsTableSelectionChange(int rowIndex)
	{
		ConfigRevisionData revisionData = getSelectedRevisionData(rowIndex);
		TitledBorder titledBorder = (TitledBorder)panelConfigRevisionDetails.getBorder();
		titledBorder.setTitle("Active configuration for revision " + revisionData.getRevisionId());
		panelConfigRevisionDetails.repaint();

		try
		{
			// Stores the loaded configuration in configData before the combo change, so the
			// comparison it starts sees this revision's data.
			configData = new RevisionStorageTables(dataStore.getDataSource()).getConfigRevisionStoreStorage().getDefaultConfigForRevision(revisionData.getRevisionId());
			compareToPreviousRevision(revisionData);
		}
		catch (Exception e)
		{
			log.error("Cannot populate revision details table.", e);
			clearRevisionDetailsTable("Error populating revision configuration");
		}
	}

	/**
	 * Selects the combo entry just after the given revision. Example: with revisions r5, r4, r3 at
	 * indexes 0 to 2 and the select entry at 3, choosing r4 selects r3, while choosing r3 selects
	 * the select entry. A revision missing from the model gives index -1 and so selects entry 0.
	 */
	private void compareToPreviousRevision(final ConfigRevisionData data)
	{
		ComboBoxModel<Object> model = compareRevisionComboBox.getModel();
		int idx = ((DefaultComboBoxModel)model).getIndexOf(data);
		compareRevisionComboBox.setSelectedIndex(++idx);
		compareRevisionComboBox.setEnabled(data != null);
	}

	/**
	 * Returns null when no row is selected, otherwise the revision for the selected view row.
	 */
	public ConfigRevisionData getSelectedRevision()
	{
		int row = tableRevisionsOverview.getSelectedRow();
		if (row < 0) return null;
		return getSelectedRevisionData(row);
	}

	/**
	 * Converts a sorted view row into a model row before indexing the model's data array.
	 */
	private ConfigRevisionData getSelectedRevisionData(int row)
	{
		final int index = revisionsTableSorter.modelIndex(row);
		return revisionsTableModel.getData()[index];
	}

	/**
	 * A null argument selects the select entry and disables the combo; a revision selects it and
	 * enables the combo.
	 */
	private void compareToRevision(final ConfigRevisionData data)
	{
		compareRevisionComboBox.setSelectedItem(data != null ? data : SELECT_ENTRY);
		compareRevisionComboBox.setEnabled(data != null);
	}

	/**
	 * Reloads all revisions into the table and rebuilds the combo from the same array with the
	 * select entry appended and selected. The combo stays disabled until a table row is chosen.
	 */
	public void resetRevisionData()
	{
		try
		{
			ConfigRevisionData[] revisions = new RevisionStorageTables(dataStore.getDataSource()).getConfigRevisionsStorage().getRevisions();
			revisionsTableModel.setData(revisions);
			DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<>(revisions);
			model.addElement(SELECT_ENTRY);
			model.setSelectedItem(SELECT_ENTRY);
			compareRevisionComboBox.setModel(model);
			compareRevisionComboBox.setEnabled(false);
		}
		catch (Exception e)
		{
			log.error("Cannot populate revision table.", e);
			revisionsTableModel.setData(new ConfigRevisionData[0]);
		}
	}

	/**
	 * Shows the note as the details title, empties the comparison results and resets the combo to
	 * the select entry, which fires one more comparison with a null id.
	 */
	private void clearRevisionDetailsTable(final String note)
	{
		TitledBorder titledBorder = (TitledBorder)panelConfigRevisionDetails.getBorder();
		titledBorder.setTitle(note);
		panelConfigRevisionDetails.repaint();
		revisionDetailsTableModel.setRevisionComparisonResults(new RevisionComparisonResult[0]);
		compareToRevision(null);
	}

	/**
	 * Reflects the most recent comparison results held by the details model.
	 */
	public List<String> getChangedOrNewFileIds()
	{
		return revisionDetailsTableModel.getChangedOrNewFileIds();
	}

	/**
	 * Shows a wait cursor over the whole window through the glass pane; the component must be
	 * inside a displayed RootPaneContainer or the cast fails.
	 */
	private static void startWaitCursor(JComponent component)
	{
		RootPaneContainer glassPane = (RootPaneContainer)component.getTopLevelAncestor();
		glassPane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		glassPane.getGlassPane().setVisible(true);
	}

	/**
	 * Reverses startWaitCursor, restoring the default cursor and hiding the glass pane.
	 */
	private static void stopWaitCursor(JComponent component)
	{
		RootPaneContainer glassPane = (RootPaneContainer)component.getTopLevelAncestor();
		glassPane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		glassPane.getGlassPane().setVisible(false);
	}
}
