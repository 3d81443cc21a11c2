/*
 * Shows the stored configuration revisions in a sortable table and, for the selected revision, its
 * active configuration files compared against a second revision picked in a combo box.
 * resetRevisionData loads the revisions into both the table model and a new combo box model, with
 * SELECT_ENTRY appended last. Selecting a table row loads configData for that revision and selects
 * the next combo box entry, whose action listener starts the comparison on a background thread.
 * Comparisons are serialized by compareLock and numbered by compareGeneration, and their results
 * reach the details table model only through SwingUtilities.invokeLater on the event thread.
 * Restore, export and reset actions are bound to the buttons after initComponents has created
 * them.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.configmanagement.ConfigConnection;
import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.fews.configeditor.gui.TableSorter;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.tables.DefaultConfigFileData;
import nl.ixvodex.fews.system.data.tables.configrevision.ConfigRevisionData;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/** GUI to view available configuration revisions. */
public class RevisionManagerPanel extends JPanel {
    private static final Logger log = Logger.getLogger(RevisionManagerPanel.class);
    private RevisionsTableModel revisionsTableModel;
    private RevisionDetailsTableModel revisionDetailsTableModel;
    private TableSorter revisionsTableSorter;
    private TableSorter revisionDetailsTableSorter;
    private RestoreConfigRevisionAction restoreAction;
    private ExportConfigRevisionAction exportAction;
    private ResetConfigRevisionsAction resetAction;
    private ConfigurationManagementGui configManagementGui;
    private DataStore dataStore;
    /**
     * Stays null when its constructor throws DataStoreException; comparisons then compute nothing,
     * but the details table is still refreshed.
     */
    private DatabaseRevisionManager databaseRevisionManager;
    /**
     * Default config files of the revision selected in the table, keyed by string; replaced on
     * each table selection and read by a comparison only through the local copy taken when that
     * comparison starts.
     */
    private Map<String, Set<DefaultConfigFileData>> configData;
    /** Set on the event thread while the comparison combo box is reset, so its listener starts no comparison. */
    private boolean resettingComparison;
    /** Lock of the comparison threads; the manager itself may be null. */
    private final Object compareLock = new Object();
    /** Raised on the event thread for each comparison started; an older comparison is not shown. */
    private volatile int compareGeneration;
    /**
     * Extra entry appended after the revisions in the combo box model; selecting it makes the
     * comparison run with a null revision id.
     */
    static final String SELECT_ENTRY = ConfigManagementApplication.getLanguage().getString("RevisionManagerPanel.selectRevision");

    /**
     * Builds the panel with no GUI owner and no data store, both passed on as null to the actions
     * and the revision manager.
     */
    public RevisionManagerPanel() {
        this(null, null);
    }

    /** Creates new form RevisionManager */
    public RevisionManagerPanel(ConfigurationManagementGui theConfigurationManagementGui, DataStore dataStore) {
        configManagementGui = theConfigurationManagementGui;
        revisionsTableModel = new RevisionsTableModel();
        revisionsTableSorter = new TableSorter(revisionsTableModel);
        revisionDetailsTableModel = new RevisionDetailsTableModel();
        revisionDetailsTableSorter = new TableSorter(revisionDetailsTableModel);
        this.dataStore = dataStore;
        // A failing manager is only logged, so the panel can still be built and shown.
        try {
            databaseRevisionManager = new DatabaseRevisionManager(dataStore);
        } catch (DataStoreException e) {
            log.error("Cannot instantiate revisionManager", e);
        }
        // initComponents must run before the format methods and the setAction calls, because they
        // all use the components it creates.
        initComponents();
        formatRevisionsTable();
        formatRevisionDetailsTable();
        formatCompareRevisionComboBox();
        restoreAction = new RestoreConfigRevisionAction(ConfigManagementApplication.getLanguage().getString("RevisionManagerPanel.restore"), this, configManagementGui, this.dataStore);
        restoreAction.putValue(Action.SHORT_DESCRIPTION, ConfigManagementApplication.getLanguage().getString("RevisionManagerPanel.restoreToolTip"));
        // setAction takes the button's text from the action's name and its tooltip from
        // SHORT_DESCRIPTION, replacing the values set in initComponents.
        buttonRestore.setAction(restoreAction);
        exportAction = new ExportConfigRevisionAction(ConfigManagementApplication.getLanguage().getString("RevisionManagerPanel.export"), this, configManagementGui, this.dataStore);
        exportAction.putValue(Action.SHORT_DESCRIPTION, ConfigManagementApplication.getLanguage().getString("RevisionManagerPanel.exportToolTip"));
        buttonExport.setAction(exportAction);
        resetAction = new ResetConfigRevisionsAction(ConfigManagementApplication.getLanguage().getString("RevisionManagerPanel.Reset"), this, configManagementGui, this.dataStore);
        resetAction.putValue(Action.SHORT_DESCRIPTION, ConfigManagementApplication.getLanguage().getString("RevisionManagerPanel.ResetToolTip"));
        buttonReset.setAction(resetAction);
        // Reset stays disabled until setResetEnabled(true) is called.
        buttonReset.setEnabled(false);
    }

    /**
     * Format the compareRevisionComboBox
     */
    private void formatCompareRevisionComboBox() {
        // Renders the entry equal to the revision selected in the table in italics and every other
        // entry plain; a new Font is built on each call, so a reused renderer label does not keep
        // an earlier italic style.
        compareRevisionComboBox.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component rendererComponent = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                Font rendererFont = ((JLabel) rendererComponent).getFont();
                if (value instanceof ConfigRevisionData && value.equals(getSelectedRevision())) {
                    ((JLabel) rendererComponent).setFont(new Font(rendererFont.getName(), Font.ITALIC, rendererFont.getSize()));
                } else {
                    ((JLabel) rendererComponent).setFont(new Font(rendererFont.getName(), Font.PLAIN, rendererFont.getSize()));
                }
                return rendererComponent;
            }
        });
    }

    /**
     * Hooks the sorter to the header, allows one selected row, ties the restore and export actions
     * to having a selection, and sets column widths and the date renderer.
     */
    private void formatRevisionsTable() {
        // This will setup sorting:
        revisionsTableSorter.setTableHeader(tableRevisionsOverview.getTableHeader());

        tableRevisionsOverview.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ListSelectionModel rowSM = tableRevisionsOverview.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Ignore extra messages.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                // Both actions are enabled exactly when a row is selected, and disabled again when
                // the selection is cleared.
                restoreAction.setEnabled(!lsm.isSelectionEmpty());
                exportAction.setEnabled(!lsm.isSelectionEmpty());
                if (lsm.isSelectionEmpty()) {
                    clearRevisionDetailsTable("No revision selected");
                } else {
                    // With single selection the minimum index is the one selected view row; it is
                    // still a view index, mapped to the model later.
                    int selectedRow = lsm.getMinSelectionIndex();
                    handleRevisionsTableSelectionChange(selectedRow);
                }
            }
        });

        // One width and one renderer per column, indexed by column position; the arrays need an
        // entry for each of the five RevisionsTableModel columns, and only column 1, the creation
        // time, gets a custom renderer.
        int[] widths = {80, 90, 90, 100, 30};
        TableCellRenderer[] renders = {null, new DateTableCellRenderer(), null, null, null};

        TableColumnModel model = tableRevisionsOverview.getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn col = model.getColumn(i);
            if (renders[i] != null) {
                col.setCellRenderer(renders[i]);
            }
            col.setPreferredWidth(widths[i]);
        }
    }

    private void formatRevisionDetailsTable() {
        // This will setup sorting:
        revisionDetailsTableSorter.setTableHeader(tableRevisionDetails.getTableHeader());
        // Widths are indexed by column position, so the details model must have no more than four
        // columns, or widths[i] throws.
        int[] widths = {40, 80, 90, 90};
        TableColumnModel model = tableRevisionDetails.getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn col = model.getColumn(i);
            col.setPreferredWidth(widths[i]);
        }
    }

    /**
     * Retitles the details panel with the revision id, loads that revision's default config into
     * configData and then starts the comparison with the next revision.
     */
    private void handleRevisionsTableSelectionChange(int theSelectedRow) {
        // Obtain ConfigRevisionData for selected row:
        ConfigRevisionData configRevisionData = getSelectedRevisionData(theSelectedRow);
        ((TitledBorder) panelConfigRevisionDetails.getBorder()).setTitle("Active configuration for revision " + configRevisionData.getRevisionId());
        panelConfigRevisionDetails.repaint();
        try {
            // configData must be replaced before compareToPreviousRevision, because the combo box
            // selection made there fires the comparison, which copies configData at that moment.
            configData = ConfigConnection.getDataStore().getRunsStorage().getConfigRevisionStoreStorage().getDefaultConfigForRevision(configRevisionData.getRevisionId());
            compareToPreviousRevision(configRevisionData);
        } catch (DataStoreException e) {
            log.error("Cannot populate revision details tabel.", e);
            // On a load failure the details table is emptied and the combo box reset to
            // SELECT_ENTRY without starting a comparison.
            clearRevisionDetailsTable("Error populating revision configuration");
        }
    }

    private void compareToPreviousRevision(ConfigRevisionData configRevisionData) {
        // Select the combo box item just below the selected revision.
        DefaultComboBoxModel model = (DefaultComboBoxModel) compareRevisionComboBox.getModel();
        // The combo box holds the revisions in the order getRevisions returned them, whatever the
        // table sorting, followed by SELECT_ENTRY. Example: revisions r0, r1, r2 sit at indexes 0
        // to 2 and SELECT_ENTRY at 3; selecting r1 gives index 1, so r2 at index 2 is selected,
        // while selecting r2 selects SELECT_ENTRY. setSelectedIndex fires the action listener,
        // which starts the comparison.
        int index = model.getIndexOf(configRevisionData);
        compareRevisionComboBox.setSelectedIndex(++index);
        compareRevisionComboBox.setEnabled(configRevisionData != null);
    }

    /**
     * @return null when no selection
     */
    public ConfigRevisionData getSelectedRevision() {
        // getSelectedRow is a view index, or -1 when nothing is selected; getSelectedRevisionData
        // maps it to the model.
        int theSelectedRow = tableRevisionsOverview.getSelectedRow();
        if (theSelectedRow < 0) {
            return null;
        }
        return getSelectedRevisionData(theSelectedRow);
    }

    private ConfigRevisionData getSelectedRevisionData(int theSelectedRow) {
        // The sorter reorders rows only in the view, so the view row must be mapped to a model
        // index before indexing the model's array; with the table sorted in reverse, the top view
        // row can be the last array entry.
        int rowIndex = revisionsTableSorter.modelIndex(theSelectedRow);
        ConfigRevisionData configRevisionData = revisionsTableModel.getData()[rowIndex];
        return configRevisionData;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jSplitPane1 = new JSplitPane();
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        tableRevisionsOverview = new JTable();
        buttonRestore = new JButton();
        buttonExport = new JButton();
        buttonReset = new JButton();
        panelConfigRevisionDetails = new JPanel();
        jScrollPane2 = new JScrollPane();
        tableRevisionDetails = new JTable();
        labelCompare = new JLabel();
        compareRevisionComboBox = new JComboBox();
        filterCheckBox = new JCheckBox();

        // Revisions are placed above the divider and the configuration details below it, with the
        // divider starting at 400 pixels.
        jSplitPane1.setDividerLocation(400);
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane1.setLastDividerLocation(400);
        jPanel1.setBorder(BorderFactory.createTitledBorder(ConfigManagementApplication.getLanguage().getString("RevisionManagerPanel.revisions")));
        // Both tables are given the sorters rather than the raw models, so clicks on the header
        // re-sort the view.
        tableRevisionsOverview.setModel(getRevisoinsTableModel());
        jScrollPane1.setViewportView(tableRevisionsOverview);

        buttonRestore.setText(ConfigManagementApplication.getLanguage().getString("RevisionManagerPanel.restore"));
        buttonRestore.setToolTipText(ConfigManagementApplication.getLanguage().getString("RevisionManagerPanel.restoreToolTip"));

        buttonExport.setText(ConfigManagementApplication.getLanguage().getString("RevisionManagerPanel.export"));
        buttonExport.setToolTipText(ConfigManagementApplication.getLanguage().getString("RevisionManagerPanel.exportToolTip"));

        // This text is replaced once the constructor binds resetAction to the button.
        buttonReset.setText("Reset");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addContainerGap(616, Short.MAX_VALUE)
                        .add(buttonReset)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(buttonExport)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(buttonRestore)
                        .addContainerGap())
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 841, Short.MAX_VALUE)
        );

        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                        .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 333, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(buttonRestore)
                                .add(buttonExport)
                                .add(buttonReset))
                        .addContainerGap())
        );
        jSplitPane1.setTopComponent(jPanel1);

        panelConfigRevisionDetails.setBorder(BorderFactory.createTitledBorder(ConfigManagementApplication.getLanguage().getString("RevisionManagerPanel.configuration")));
        tableRevisionDetails.setModel(getRevisionDetailsTableModel());
        jScrollPane2.setViewportView(tableRevisionDetails);

        labelCompare.setText(ConfigManagementApplication.getLanguage().getString("RevisionManagerPanel.compareToRevision"));

        // These four strings remain in the combo box until resetRevisionData installs a model
        // built from the revisions.
        compareRevisionComboBox.setModel(new DefaultComboBoxModel(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        // Every selection change reaches compareRevisionComboBoxActionPerformed, including
        // selections made by code in compareToPreviousRevision and compareToRevision.
        compareRevisionComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                compareRevisionComboBoxActionPerformed(evt);
            }
        });

        filterCheckBox.setText(ConfigManagementApplication.getLanguage().getString("RevisionManagerPanel.filterModification"));
        filterCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        filterCheckBox.setMargin(new Insets(0, 0, 0, 0));
        filterCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                filterCheckBoxActionPerformed(evt);
            }
        });

        GroupLayout panelConfigRevisionDetailsLayout = new GroupLayout(panelConfigRevisionDetails);
        panelConfigRevisionDetails.setLayout(panelConfigRevisionDetailsLayout);
        panelConfigRevisionDetailsLayout.setHorizontalGroup(panelConfigRevisionDetailsLayout.createParallelGroup(GroupLayout.LEADING)
                .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 841, Short.MAX_VALUE)
                .add(panelConfigRevisionDetailsLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(labelCompare)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(compareRevisionComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(filterCheckBox)
                        .addContainerGap(511, Short.MAX_VALUE))
        );
        panelConfigRevisionDetailsLayout.setVerticalGroup(panelConfigRevisionDetailsLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, panelConfigRevisionDetailsLayout.createSequentialGroup()
                        .add(panelConfigRevisionDetailsLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(labelCompare)
                                .add(compareRevisionComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(filterCheckBox))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE))
        );
        jSplitPane1.setBottomComponent(panelConfigRevisionDetails);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, jSplitPane1, GroupLayout.DEFAULT_SIZE, 855, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(jSplitPane1, GroupLayout.DEFAULT_SIZE, 786, Short.MAX_VALUE)
        );
    }//GEN-END:initComponents

    /**
     * Selects the given revision, or SELECT_ENTRY for null; the combo box is left enabled only
     * when a revision is given.
     */
    private void compareToRevision(ConfigRevisionData configRevision) {
        if (configRevision != null) {
            compareRevisionComboBox.setSelectedItem(configRevision);
        } else {
            compareRevisionComboBox.setSelectedItem(SELECT_ENTRY);
        }
        compareRevisionComboBox.setEnabled(configRevision != null);
    }

    private void compareRevisionComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_compareRevisionComboBoxActionPerformed
        // While clearRevisionDetailsTable resets the combo box this returns at once, so the
        // emptied details table stays empty.
        if (resettingComparison) return;
        Object selectedItem = compareRevisionComboBox.getSelectedItem();
        final String revisionId;
        // SELECT_ENTRY, or any item that is not a revision, gives a null revisionId, which is
        // passed on to the manager's compareToRevision.
        if (selectedItem instanceof ConfigRevisionData) {
            revisionId = ((ConfigRevisionData) selectedItem).getRevisionId();
        } else {
            revisionId = null;
        }
        // The comparison runs off the event thread. The lock makes overlapping comparisons,
        // started by quick selection changes, run one after another; a comparison superseded by a
        // newer selection is skipped, and its result is not shown.
        final Map<String, Set<DefaultConfigFileData>> compareData = configData;
        // Example: two quick selections A and B give generations 1 and 2. If thread 1 already
        // holds the lock, thread 2 waits; thread 1's result is then dropped by the check inside
        // invokeLater, and thread 2 runs after it. A thread that is already superseded when it
        // enters the lock returns before the try, so its finally block does not run.
        final int generation = ++compareGeneration;
        new Thread(new Runnable() {
            public void run() {
                synchronized (compareLock) {
                    if (generation != compareGeneration) {
                        return;
                    }
                    try {
                        // With no manager nothing is compared and the table keeps its rows, but
                        // the finally block still refreshes the filter list and the table.
                        if (databaseRevisionManager != null) {
                            final AnnotatedDefaultConfigFileData[] annotatedData = databaseRevisionManager.compareToRevision(compareData, revisionId);
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    if (generation == compareGeneration) {
                                        // setData runs on the event thread and only if no newer
                                        // comparison has started meanwhile.
                                        revisionDetailsTableModel.setData(annotatedData);
                                    }
                                }
                            });
                        }
                    } catch (DataStoreException e) {
                        log.warn("Could not complete revision comparison", e);
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // The clearing is queued to the event thread because it changes
                                // Swing components and the details model.
                                clearRevisionDetailsTable("Could not complete revision comparison");
                            }
                        });
                    } finally {
                        // Queued after the setData or clear runnable, and invokeLater runs
                        // runnables in the order given, so the filter list is rebuilt from the
                        // newly set data.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                revisionDetailsTableModel.updateFilterList();
                                revisionDetailsTableModel.fireTableDataChanged();
                            }
                        });
                    }
                }

            }
        }).start();
    }//GEN-LAST:event_compareRevisionComboBoxActionPerformed

    private void filterCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_filterCheckBoxActionPerformed
        // The state is passed to the details model each time it changes; the panel keeps no copy
        // of it.
        revisionDetailsTableModel.setFilterModification(filterCheckBox.isSelected());
    }//GEN-LAST:event_filterCheckBoxActionPerformed


    /**
     * Reloads the revision list from the data store into the table and into a fresh combo box
     * model.
     */
    public void resetRevisionData() {
        try {
            ConfigRevisionData[] revisions = ConfigConnection.getDataStore().getRunsStorage().getConfigRevisionsStorage().getRevisions();
            revisionsTableModel.setData(revisions);
            // The new combo box model holds the same revisions in array order, with SELECT_ENTRY
            // added last and selected; compareToPreviousRevision relies on this order, so the last
            // revision is compared against SELECT_ENTRY.
            DefaultComboBoxModel defaultComboBoxModel = new DefaultComboBoxModel(revisions);
            defaultComboBoxModel.addElement(SELECT_ENTRY);
            defaultComboBoxModel.setSelectedItem(SELECT_ENTRY);
            compareRevisionComboBox.setModel(defaultComboBoxModel);
            // The combo box stays disabled until a table row is selected.
            compareRevisionComboBox.setEnabled(false);
        } catch (DataStoreException e) {
            log.error("Cannot populate revision tabel.", e);
            // On failure the table is emptied, while the combo box model is left as it was.
            revisionsTableModel.setData(new ConfigRevisionData[0]);
        }
    }

    /**
     * Returns the sorter that wraps the model, so the JTable reads rows in sorted order.
     */
    private TableModel getRevisoinsTableModel() {
        return revisionsTableSorter;
    }

    private TableModel getRevisionDetailsTableModel() {
        return revisionDetailsTableSorter;
    }

    /**
     * compareToRevision(null) selects SELECT_ENTRY and disables the combo box. Selecting it still
     * fires the combo box action listener, which starts no comparison while resettingComparison is set.
     */
    private void clearRevisionDetailsTable(String title) {
        ((TitledBorder) panelConfigRevisionDetails.getBorder()).setTitle(title);
        panelConfigRevisionDetails.repaint();
        revisionDetailsTableModel.setData(new AnnotatedDefaultConfigFileData[0]);
        // The try/finally clears the flag even if compareToRevision throws, so later combo box
        // changes start comparisons again.
        resettingComparison = true;
        try {
            compareToRevision(null);
        } finally {
            resettingComparison = false;
        }
    }

    /**
     * The constructor disables the reset button, so it becomes usable only through this method.
     */
    public void setResetEnabled(boolean value) {
        buttonReset.setEnabled(value);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton buttonExport;
    private javax.swing.JButton buttonRestore;
    private javax.swing.JButton buttonReset;
    private javax.swing.JComboBox compareRevisionComboBox;
    private javax.swing.JCheckBox filterCheckBox;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JLabel labelCompare;
    private javax.swing.JPanel panelConfigRevisionDetails;
    private javax.swing.JTable tableRevisionDetails;
    private javax.swing.JTable tableRevisionsOverview;
    // End of variables declaration//GEN-END:variables
}
