/*
 * Shows modifiers in a sortable, filterable JTable and turns table gestures into modifier edits
 * through ModifiersUtil. One constructor builds a restore view, where clicking the restore column
 * or using the context menu brings back deleted modifiers. The other builds an editing view with
 * active, delete and copy columns, double-click value filtering and a delete/copy context menu.
 * Selection changes flow from selectionListener into mergeModifiersAndUpdateModel. That method may
 * widen the selection to every visible mergeable modifier of one editor type and hands a single,
 * possibly merged, modifier to the ModifiersMainPanel. The shared disableEvent flag mutes that
 * listener while code changes the selection itself.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.table;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersMainPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.MergeableModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels.ModifiersPanelViewer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.gui.plugin.selection.InteractiveForecastingUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModifierEditorType;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JOptionPanePlus;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;

import org.apache.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class ModifiersTablePanel extends JPanel implements ModifiersPanelViewer{
    /**
     * The bundle is loaded from the package of ModifiersPanel, not from this class's package, so
     * every key read here must exist in that bundle.
     */
    private static final Messages MESSAGES = Messages.initLanguage(ModifiersPanel.class.getPackage().getName(), "messages");
    private static final Logger log = Logger.getLogger(ModifiersTablePanel.class.getName());
    private final JTable table;
    private final JPopupMenuPlus contextMenu = new JPopupMenuPlus();
    private ModifiersTableModel tableModel;
    /**
     * The main panel receives the single selected or merged modifier, is emptied after deletions,
     * and is told about each newly created copy.
     */
    private final ModifiersMainPanel model;
    /**
     * Set only when exactly one modifier, possibly a merged one, ends up selected; emptyTabel
     * resets it to null.
     */
    private Modifier lastSelectedModifier = null;
    private final DataStore dataStore;

    private FewsEnvironment environment;

    /**
     * While true, selectionListener ignores events. setModifiers and the listener set it so that
     * selection changes they make themselves, including those made inside
     * selectAdditionalLocationAttributeModifiers, do not start the merge logic again.
     */
    private volatile boolean disableEvent = false;
    /**
     * Passed to ModifiersUtil.deleteModifiers for deletions started from the table; only the
     * editing constructor changes it, and toggling always deletes without rollback.
     */
    private boolean rollbackAfterDelete = true;
    private ModifiersTableCellRenderer tableCellRenderer;
    /**
     * Built in each constructor before initTable, which hands it to the cell renderer and installs
     * it as the sorter's row filter.
     */
    private ModifiersTableRowFilter filter;

    /**
     * Acts on all selected view rows; deleteSelectedModifiers returns at once when the selection
     * is empty.
     */
    private final ActionListener deleteModifiersActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            ModifiersTablePanel.this.deleteSelectedModifiers(table.getSelectedRows());

        }
    };

    private final ActionListener copyModifiersActionListener = e -> copySelectedModifiers();
    private final ActionListener restoreModifiersActionListener = e -> restoreSelectedModifiers();
    /**
     * Builds one visibility flag per configured user-defined description by comparing its key0
     * with the id of each visible user-defined column. For example, descriptions a, b, c with only
     * column c visible give the flags false, false, true. These flags preset the selection dialog.
     */
    private final ActionListener showUserDefinedDescriptionsActionListener = e -> {
        List userDefinedDescriptions = environment.getRegionConfig().getModifierTypes().getUserDefinedDescriptions();
        boolean[] visibilityUserDefinedColumns=new boolean[userDefinedDescriptions.size()];
        ArrayList visibleUserDefinedTableColumns=tableModel.getVisibleUserDefinedTableColumns();
        for (int i = 0; i < visibilityUserDefinedColumns.length; i++) {
            for (int j = 0; j < visibleUserDefinedTableColumns.size(); j++) {
                if(TextUtils.equals((String)((CompoundKey)userDefinedDescriptions.get(i)).getKey0(),((UserDefinedDescriptionTableColumn)visibleUserDefinedTableColumns.get(j)).getUserDefinedColumnId())){
                    visibilityUserDefinedColumns[i]=true;
                }
            }
        }
        UserDefinedColumnSelectionPanel userDefinedColumnSelectionPanel = new UserDefinedColumnSelectionPanel(WindowUtils.findTopWindow(), userDefinedDescriptions, visibilityUserDefinedColumns);
        userDefinedColumnSelectionPanel.setVisible(true);
        if (userDefinedColumnSelectionPanel.getOption() == JOptionPane.OK_OPTION) {
            tableModel.setUserDefinedColumns(userDefinedColumnSelectionPanel.getUserDefinedDescriptions());
            // The filter's column count is brought in line with the new model column count before
            // the structure change makes the table rebuild its columns.
            filter.setColumnCount(tableModel.getColumnCount());
            tableModel.fireTableStructureChanged();
        }
    };

    @Override
    public void setPeriod(Period period) {
        //Do nothing
    }

    /**
     * Counts view rows, so a table whose rows are all hidden by the filter also reports empty.
     */
    public boolean isEmpty() {
        return table.getRowCount() == 0;
    }

    private final ListSelectionListener selectionListener = new ListSelectionListener() {
        @Override
        public void valueChanged(ListSelectionEvent listSelectionEvent) {
            if (disableEvent) return;
            // Waits for the final event of a drag selection so merging runs once per finished
            // selection.
            if (listSelectionEvent.getValueIsAdjusting()) return; //Only update when the selection is done
            if (disableEvent) return;
            // The flag is raised around the call because the merge can add rows to the selection,
            // which would fire this listener again.
            disableEvent = true;
            mergeModifiersAndUpdateModel();
            disableEvent = false;
        }
    };

    /**
     * Returns without change when nothing is selected. When the merge succeeds, the merged
     * modifier replaces the selection. Otherwise any selection of more than one row empties the
     * editor panel. For example, two rows of one editor type with visible mergeable rows yield one
     * merged modifier; two rows of different editor types yield an empty panel.
     */
    private void mergeModifiersAndUpdateModel() {
        Modifier[] selectedModifiers = getSelectedModifiers();
        if (selectedModifiers == null) return;
        final MergeableModifier merged = selectAdditionalLocationAttributeModifiers(selectedModifiers);
        if (merged != null) selectedModifiers = new Modifier[]{(Modifier) merged};

        if (selectedModifiers.length != 1) {
            model.emptyModifierPanel();
            return;
        }
        lastSelectedModifier = selectedModifiers[0];

        if (model != null) model.setSelectedModifier(lastSelectedModifier);
    }

    @Override
    public void setSelectedModifiersType(TimeSeriesModifierType modifiersType) {
        //Do nothing
    }

    @Override
    public void setValidTime(long validTime) {
        //Do nothing
    }

    @Override
    public void setExternalForecastTime(long externalForecastTime) {
        //Do nothing
    }

    /**
     * Returns null for null input or when the modifiers differ in editor type, compared by
     * reference. Otherwise it collects every visible MergeableModifier of that type in view order,
     * selects all of them, and merges them with the first as receiver. The selected modifiers need
     * not be mergeable themselves. For example, visible rows A (mergeable, type T), B (plain, T)
     * and C (mergeable, T): selecting B also selects A and C and returns A.merge([A, C]).
     */
    private MergeableModifier selectAdditionalLocationAttributeModifiers(Modifier[] modifiers) {
        if (modifiers == null) return null;
        ModifierType first = null;
        for (Modifier modifier : modifiers) {
            if (first == null) first = modifier.getModifierEditorType();
            if (first != modifier.getModifierEditorType()) return null; //Not all of the same editor type.
        }

        final java.util.List<MergeableModifier> mergeable = new java.util.ArrayList<>();
        final java.util.List<ModifierDescriptor> descriptors = new ArrayList<>();
        // Walks view rows, not model rows, so rows hidden by the filter are never merged or
        // selected.
        for (int i = 0; i < table.getRowCount(); i++) {
            final int modelIndex = table.convertRowIndexToModel(i);
            final Modifier modifier = tableModel.getModifier(modelIndex);
            if (modifier instanceof MergeableModifier && modifier.getModifierEditorType() == first) {
                mergeable.add((MergeableModifier)modifier);
                descriptors.add(modifier.getDescriptor());
            }
        }
        // Null when no visible mergeable row of that editor type exists, leaving the selection
        // unchanged.
        if (mergeable.isEmpty()) return null;
        // This selection change fires selectionListener; in the listener path and in setModifiers,
        // disableEvent is already set, so the event is ignored there.
        setSelectedModifiers(descriptors.toArray(new ModifierDescriptor[descriptors.size()]));
        MergeableModifier[] mergeableModifiers = mergeable.toArray(new MergeableModifier[mergeable.size()]);
        return mergeable.get(0).merge(mergeableModifiers);
    }

    @Override
    public void setModifiersNode(SegmentNode node) {
        // A new node also drops every value filter set by double-clicking.
        tableCellRenderer.setModifiersNode(node);
        filter.removeFilters();
    }

    /**
     * Creates a new instance with a restore column, from which deleted modifiers can be restored.
     */
    public ModifiersTablePanel(ModifiersMainPanel model, final FewsEnvironment environment, boolean fewsEnabled) {
        // The environment is stored first, because initTable and the context menu read it.
        this.environment=environment;
        setLayout(new BorderLayout());
        this.model = model;
        this.dataStore = environment.getDataStore();
        // Adds ten columns, which the model indexes in builder order: COPY is model column 9, and
        // 8, 3 and 1 are CREATIONTIME, LOCATIONS and NAME, which initTable sorts on.
        final ModifiersTableModel.Builder builder = new ModifiersTableModel.Builder(dataStore, environment.getRegionConfig())
                .addColumn(TableColumnType.MOD_TYPE)
                .addColumn(TableColumnType.NAME)
                .addColumn(TableColumnType.SUMMARY)
                .addColumn(TableColumnType.LOCATIONS)
                .addColumn(TableColumnType.START)
                .addColumn(TableColumnType.END)
                .addColumn(TableColumnType.VALID)
                .addColumn(TableColumnType.USERID)
                .addColumn(TableColumnType.CREATIONTIME)
                .addColumn(TableColumnType.COPY);
        // Editability depends only on fewsEnabled, for every cell. Column 9, the COPY column, gets
        // the restore header text instead.
        tableModel = new ModifiersTableModel(builder, environment.getDataStore(), environment.getRegionConfig()) {
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return fewsEnabled;
            }
            @Override
            public String getColumnName(int columnIndex){
                return columnIndex==9? MESSAGES.getString("ColumName.Restore"):super.getColumnName(columnIndex);
            }
        };
        this.filter = new ModifiersTableRowFilter(tableModel.getColumnCount());
        table = new JTable(tableModel);
        JTableUtils.initRowHeight(table);
        // Reacts to a click of any button and any click count, but only in the restore column and
        // only on a row the model allows restoring. The user must confirm before the modifier is
        // restored.
        MouseAdapter mouseAdapter = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                Point p = event.getPoint();
                ModifierTableColumn columnType = getColumn(table.columnAtPoint(p));
                if (columnType == null) return;

                int rowViewIndex = table.rowAtPoint(p);
                if (rowViewIndex == -1) return;

                if (columnType == TableColumnType.COPY) {
                    int rowIndex = table.convertRowIndexToModel(rowViewIndex);
                    if (!tableModel.isRestoreAllowed(rowIndex)) return;
                    Modifier restoredModifier=tableModel.getModifier(rowIndex);
                    int answer = JOptionPanePlus.showConfirmDialog(WindowUtils.getContainingWindow(WindowUtils.findTopWindow()), MESSAGES.getString("Confirm.RestoreModifier"), "", JOptionPane.YES_NO_OPTION);
                    if (answer != JOptionPane.YES_OPTION) return; //Cancelled
                    ModifiersUtil.restoreDeletedModifiers(new Modifier[]{restoredModifier},environment);
                }
            }
        };
        table.addMouseListener(mouseAdapter);

        final JScrollPane tableTable = new JScrollPane();
        tableTable.setBorder(null);
        tableTable.setAutoscrolls(true);
        tableTable.getViewport().add(table);
        tableTable.setColumnHeaderView(table.getTableHeader());
        add(tableTable, BorderLayout.CENTER);

        // initTable must run after the table, model and filter exist. It installs a
        // ModifiersTableCellRenderer as the Object renderer, which the following cast relies on.
        initTable();
        ((ModifiersTableCellRenderer)table.getDefaultRenderer(Object.class)).setOnlyCopyInvisibleMods(true);
        // This view gets only the restore entry in its context menu.
        initContextMenuForecastPanel();
    }

    public ModifiersTablePanel(boolean rollbackAfterDelete, final ModifiersMainPanel model, final FewsEnvironment environment) {
        if (model == null) throw new IllegalArgumentException("controller == null");
        if (environment == null) throw new IllegalArgumentException("segmentSelection == null");
        // All fields are assigned before initTable runs, because it reads environment and filter.
        this.rollbackAfterDelete = rollbackAfterDelete;
        this.model = model;
        this.dataStore = environment.getDataStore();
        this.environment=environment;
        this.setLayout(new BorderLayout());
        final JScrollPane tableTable = new JScrollPane();

        // In builder order the model has twelve columns. ACTIVE, DELETE and COPY become model
        // columns 9, 10 and 11.
        ModifiersTableModel.Builder builder = new ModifiersTableModel.Builder(dataStore, environment.getRegionConfig())
                .addColumn(TableColumnType.MOD_TYPE)
                .addColumn(TableColumnType.NAME)
                .addColumn(TableColumnType.SUMMARY);
        builder.addColumn(TableColumnType.LOCATIONS)
                .addColumn(TableColumnType.START)
                .addColumn(TableColumnType.END)
                .addColumn(TableColumnType.VALID)
                .addColumn(TableColumnType.USERID)
                .addColumn(TableColumnType.CREATIONTIME)
                .addColumn(TableColumnType.ACTIVE)
                .addColumn(TableColumnType.DELETE)
                .addColumn(TableColumnType.COPY);
        // Nothing is editable outside forecasting mode; inside it, the base model decides per
        // cell.
        tableModel = new ModifiersTableModel(builder, dataStore, environment.getRegionConfig()) {
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                if(!environment.getSegmentSelection().isInForecastingMode()) return false;
                return super.isCellEditable(rowIndex, columnIndex);
            }
        };
        filter = new ModifiersTableRowFilter(tableModel.getColumnCount());
        // The three action columns are excluded from double-click value filtering.
        filter.disableFilteringForColumn(9);
        filter.disableFilteringForColumn(10);
        filter.disableFilteringForColumn(11);
        table = new JTable(tableModel);
        JTableUtils.initRowHeight(table);

        // A double click toggles a value filter. A single left click in forecasting mode on an
        // action column deletes, copies or toggles the clicked row alone, whatever the current
        // selection.
        MouseAdapter mouseAdapter = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {

                Point p = event.getPoint();
                int columnViewIndex = table.columnAtPoint(p);
                ModifierTableColumn columnType = getColumn(columnViewIndex);
                if (columnType == null) return;

                int rowViewIndex = table.rowAtPoint(p);
                if (rowViewIndex == -1) return;

                // A double click adds or removes the clicked cell value as a filter. The column
                // view index is converted to the model column for getValueAt and toggleValue.
                if (event.getClickCount() == 2) {
                    // double click: toggle filtering on the clicked value
                    int rowIndex = table.convertRowIndexToModel(rowViewIndex);
                    // The column index is converted because the user can reorder columns, so a
                    // view index need not match the model index.
                    int columnIndex = table.convertColumnIndexToModel(columnViewIndex);
                    filter.toggleValue(columnIndex, tableModel.getValueAt(rowIndex, columnIndex));
                    // A data-changed event makes the row sorter apply the changed filter again.
                    tableModel.fireTableDataChanged();
                    return;
                }

                if (event.getButton() != MouseEvent.BUTTON1) return;
                if(!environment.getSegmentSelection().isInForecastingMode()) return;
                // Only the clicked row is passed, so a delete click does not delete other selected
                // rows.
                if (columnType == TableColumnType.DELETE) deleteSelectedModifiers(new int[]{rowViewIndex});
                if (columnType == TableColumnType.COPY) copySelectedModifiers(new int[]{rowViewIndex});
                if (columnType == TableColumnType.ACTIVE) toggleSelectedModifier(rowViewIndex);
            }
        };
        table.addMouseListener(mouseAdapter);
        initContextMenu();

        tableTable.setBorder(null);
        tableTable.setAutoscrolls(true);
        tableTable.getViewport().add(table);
        tableTable.setColumnHeaderView(table.getTableHeader());
        add(tableTable, BorderLayout.CENTER);
        initTable();
    }

    private void initTable() {
        com.xduke.xswing.DataTipManager.get().register(table);
        // Multiple-interval selection allows the widened, merged selections made by
        // selectAdditionalLocationAttributeModifiers.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setShowGrid(true);
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));// Incremental search when the user types in the table.
        table.getSelectionModel().addListSelectionListener(selectionListener);
        tableCellRenderer = new ModifiersTableCellRenderer(table, filter, environment.getDateFormat(), environment);
        // One renderer instance serves plain and Date cells and shares the filter, alongside the
        // table.
        table.setDefaultRenderer(Object.class, tableCellRenderer);
        table.setDefaultRenderer(Date.class, tableCellRenderer);

        TableColumnModel columnModel = table.getColumnModel();
        // View and model column indexes still coincide here because no column can have been moved
        // yet.
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            int width = tableModel.getTableColumnType(i).getWidth();
            TableColumn tableColumn = columnModel.getColumn(i);
            tableColumn.setPreferredWidth(width);
        }

        // set how the table sorts by default.
        TableRowSorter sorter = new TableRowSorter<>(table.getModel());
        table.setRowSorter(sorter);
        List sortKeys = new ArrayList();
        sortKeys.add(new RowSorter.SortKey(8, SortOrder.DESCENDING));
        sortKeys.add(new RowSorter.SortKey(3, SortOrder.ASCENDING));
        sortKeys.add(new RowSorter.SortKey(1, SortOrder.ASCENDING));
        sorter.setSortKeys(sortKeys);
        sorter.sort();
        // The filter is installed after the first sort, so rows are then both sorted and filtered.
        sorter.setRowFilter(filter);
    }

    /**
     * The editing view gets delete and copy entries. The user-defined column entry appears only
     * when the region config defines such descriptions.
     */
    private void initContextMenu() {
        contextMenu.setTextPrefixedWithNumber(false);
        contextMenu.setInvoker(table);
        contextMenu.registerAsContextMenu();
        contextMenu.add(MESSAGES.getString("ContextMenu.Delete"), "ctrl D", deleteModifiersActionListener);
        contextMenu.add(MESSAGES.getString("ContextMenu.Copy"), "ctrl C", copyModifiersActionListener);
        if (environment.getRegionConfig().getModifierTypes().userDefinedDescriptionsAreDefined()) {
            contextMenu.add(MESSAGES.getString("ContextMenu.ShowUserDefinedColumns"), "ctrl shift S", showUserDefinedDescriptionsActionListener);
        }
    }

    private void initContextMenuForecastPanel() {
        contextMenu.setTextPrefixedWithNumber(false);
        contextMenu.setInvoker(table);
        contextMenu.registerAsContextMenu();
        contextMenu.add(MESSAGES.getString("ContextMenu.Restore"), "ctrl C", restoreModifiersActionListener);
    }

    /**
     * Returns null when the point lies outside every column (index -1); otherwise returns the type
     * of the model column behind the view column.
     */
    private ModifierTableColumn getColumn(int columnViewIndex) {
        if (columnViewIndex == -1) return null;

        final int columnIndex = table.convertColumnIndexToModel(columnViewIndex);
        return tableModel.getTableColumnType(columnIndex);
    }

    /**
     * Converts view rows to model modifiers and stops if any of them may not be changed in the
     * selected segment or the user declines. After deleting, it fires a change event with their
     * descriptors, then commits and uploads the segment's modifiers.
     */
    private void deleteSelectedModifiers(int[] rowViewIndexes){
        if(rowViewIndexes.length==0)
            return;
        final int[] rows = convertRowIndicesViewToModel(rowViewIndexes);
        final Modifier[] modifiers = tableModel.getModifiers(rows);
        if(!ModifiersUtil.modifyingIsAllowedForAllMods(environment.getSegmentSelection().getSelectedSegment(),modifiers)) return;
        int answer = JOptionPanePlus.showConfirmDialog(WindowUtils.getContainingWindow(ModifiersTablePanel.this), MESSAGES.getString("Confirm.DeleteModifier"), "", JOptionPane.YES_NO_OPTION);
        if (answer != JOptionPane.YES_OPTION) return; //Cancelled

        // Deleting also empties the editor panel through deleteModifiers.
        deleteModifiers(modifiers, rollbackAfterDelete);
        // The descriptors are read from the Modifier objects still held after deletion, so the
        // change event names exactly the deleted modifiers.
        ModifierDescriptor[] descriptors= new ModifierDescriptor[modifiers.length];
        for (int i = 0; i < descriptors.length; i++) {
            descriptors[i]=modifiers[i].getDescriptor();
        }
        dataStore.getRuns().getModifierDescriptors().fireChangeEvent(descriptors);
        InteractiveForecastingUtil.commitModifiers(environment, environment.getSegmentSelection().getSelectedSegment(), true);
        ModifiersUtil.uploadModifiers(environment, true);
    }

    private void deleteModifiers(Modifier[] modifiers, boolean rollbackAfterDelete) {
        ModifiersUtil.deleteModifiers(dataStore, modifiers, rollbackAfterDelete);
        model.emptyModifierPanel();
    }

    /**
     * Needed because sorting and filtering reorder rows. For example, view row 0 may be model row
     * 5 when the newest modifier sorts first.
     */
    private int[] convertRowIndicesViewToModel(int[] rowViewIndexes) {
        final int[] rows = new int[rowViewIndexes.length];
        for (int i = 0; i < rows.length; i++) rows[i] = table.convertRowIndexToModel(rowViewIndexes[i]);
        return rows;
    }

    /**
     * Unlike the restore-column click, this path asks for no confirmation and acts on every
     * selected row.
     */
    private void restoreSelectedModifiers(){
        final int[]  rows= convertRowIndicesViewToModel(table.getSelectedRows());

        ModifiersUtil.restoreDeletedModifiers(tableModel.getModifiers(rows),environment);
    }

    private void copySelectedModifiers() {
        int[] rowViewIndexes = table.getSelectedRows();
        // An empty selection does nothing, so no commit or upload runs.
        if (rowViewIndexes.length == 0) return;
        copySelectedModifiers(rowViewIndexes);
    }

    private void copySelectedModifiers(int[] rowViewIndexes) {
        final int[] rows = convertRowIndicesViewToModel(rowViewIndexes);
        final Modifier[] modifiers = tableModel.getModifiers(rows);
        if (modifiers == null) return;
        // Copies without forcing, so mergeable modifiers are skipped here.
        copyModifiers(modifiers, false);
        InteractiveForecastingUtil.commitModifiers(environment, environment.getSegmentSelection().getSelectedSegment(), true);
        ModifiersUtil.uploadModifiers(environment, true);
    }

    /**
     * Returns an empty set and does nothing when any modifier may not be changed. Otherwise it
     * copies each modifier that is not mergeable, or every one when forced. Each copy is recorded
     * as the last created modifier, linked to its original descriptor and committed on its own. It
     * then uploads and flushes the runs store, wrapping a DataStoreException in an unchecked
     * exception. For example, [mergeable M, plain P] unforced yields only P's copy.
     */
    private Set<ModifierDescriptor> copyModifiers(Modifier[] modifiers, boolean forceCombineIntoExisting) {
        if(!ModifiersUtil.modifyingIsAllowedForAllMods(environment.getSegmentSelection().getSelectedSegment(),modifiers)) return Collections.emptySet();
        final Set<ModifierDescriptor> result = new HashSet<ModifierDescriptor>();
        for (Modifier modifier : modifiers) {
            if (modifier instanceof MergeableModifier == false || forceCombineIntoExisting) {
                final ModifierDescriptor descriptor = ModifiersUtil.copyModifier(modifier, forceCombineIntoExisting, dataStore, environment.getRegionConfig(), environment.getSession(), environment.isDisplayUnitsUsed());
                result.add(descriptor);
                model.setLastCreatedModifier(descriptor);
                ModifiersUtil.saveOriginalDescriptor(modifier.isNewModifier(), descriptor, modifier.getDescriptor());
                ModifiersUtil.commitModifiers(new ModifierDescriptor[]{descriptor}, environment.getDataStore(), environment.getRegionConfig(), true);
            }
        }
        ModifiersUtil.uploadModifiers(environment, true);
        try {
            // Flushing writes the committed copies to the runs store before their descriptors are
            // returned.
            environment.getDataStore().getRuns().flush();
            return result;
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Ignores -1 and stops if the modifier may not be changed. The delete-then-copy pair runs with
     * loading turned off in the main panel and turned on again before committing. The change event
     * then names only the new descriptors.
     */
    private void toggleSelectedModifier(int rowViewIndex) {
        if (rowViewIndex == -1) return;
        int rowIndex = table.convertRowIndexToModel(rowViewIndex);
        final Modifier selectedModifier=tableModel.getModifier(rowIndex);

        //Delete the modifier without rollback and create a copy of it with the toggled state
        if(!ModifiersUtil.modifyingIsAllowed(environment.getSegmentSelection().getSelectedSegment(),selectedModifier)) return;
        model.enableLoadingModifiers(false);
        deleteModifiers(new Modifier[]{selectedModifier}, false);
        // Forced, so a mergeable modifier is copied too; plain copying would skip it.
        Set<ModifierDescriptor> copiedModifiers = copyModifiers(new Modifier[]{selectedModifier}, true);
        model.enableLoadingModifiers(true);
        InteractiveForecastingUtil.commitModifiers(environment, environment.getSegmentSelection().getSelectedSegment(), true);
        ModifiersUtil.uploadModifiers(environment, true);
        dataStore.getRuns().getModifierDescriptors().fireChangeEvent(copiedModifiers.toArray(new ModifierDescriptor[copiedModifiers.size()]));
    }

    /**
     * Captures the selection before the rows are replaced. It then restores a selection in
     * priority order: for a given descriptor, all mergeable rows of its mod type, or just that
     * descriptor if there are none; otherwise the previous selection by descriptor; otherwise all
     * mergeable modifiers of the requested type unless it is NONE. Finally it merges once.
     */
    public void setModifiers(Modifier[] modifiers, ModifierDescriptor selectedDescriptor, ModifierType selectedModifierType) {
        Modifier[] selectedModifiers = getSelectedModifiers();

        disableEvent = true; //Block event firing until all is done
        tableModel.setModifiers(modifiers);
        if (selectedDescriptor != null) {
            ModifierDescriptor[] modifierDescriptors = getModifierDescriptorsByType(modifiers, environment.getRegionConfig().getModifierTypes().getModifierType(selectedDescriptor.getModType()));
            if (modifierDescriptors.length == 0) {
                setSelectedModifiers(new ModifierDescriptor[]{selectedDescriptor});
            } else {
                setSelectedModifiers(modifierDescriptors);
            }
        } else if (selectedModifiers != null) {
            ModifierDescriptor[] selection = new ModifierDescriptor[selectedModifiers.length];
            for (int i = 0; i < selection.length; i++) selection[i] = selectedModifiers[i].getDescriptor();
            setSelectedModifiers(selection);
        } else if (selectedModifierType != null && selectedModifierType != ModifierEditorType.NONE) {
            ModifierDescriptor[] modifierDescriptors = getModifierDescriptorsByType(modifiers, selectedModifierType);
            // The descriptors are already compacted by getModifierDescriptorsByType; removeNull is
            // applied again to that result.
            setSelectedModifiers(ModifierDescriptor.clasz.removeNull(modifierDescriptors));
        }

        mergeModifiersAndUpdateModel();
        disableEvent = false;
    }

    /**
     * Slots for non-matching modifiers stay null and are then removed. For example, types [T, U,
     * T] with mergeable entries 0 and 2 give [d0, null, d2], compacted to [d0, d2].
     */
    private static ModifierDescriptor[] getModifierDescriptorsByType(Modifier[] modifiers, ModifierType type) {
        ModifierDescriptor[] modifierDescriptors=new ModifierDescriptor[modifiers.length];
        for (int i=0; i< modifiers.length; i++){
            if(modifiers[i].getModifierEditorType()==type && modifiers[i] instanceof MergeableModifier)
                modifierDescriptors[i]=modifiers[i].getDescriptor();
        }
        return ModifierDescriptor.clasz.removeNull(modifierDescriptors);
    }

    /**
     * Clearing fires selectionListener; with nothing selected, mergeModifiersAndUpdateModel
     * returns without touching the main panel.
     */
    public void unselectModifier() {
        table.clearSelection();
    }

    /**
     * Finds the first mergeable modifier of the type in model order, then merges and selects every
     * visible one of that type. Returns null when none exists, or when all such rows are filtered
     * out.
     */
    public MergeableModifier tryToGetaMergedModifier(ModifierType type) {
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            final Modifier modifier = tableModel.getModifier(i);
            if (modifier instanceof MergeableModifier && type == modifier.getModifierEditorType())
                return selectAdditionalLocationAttributeModifiers(new Modifier[]{modifier});
        }
        return null;
    }

    /**
     * Returns the first modifier of the type in model order, mergeable or not. It selects the row
     * only when visible, but returns the modifier even when filtered out.
     */
    public Modifier getModifier(ModifierType type) {
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            final Modifier modifier = tableModel.getModifier(i);
            if(type == modifier.getModifierEditorType()){
                int rowIndex = table.convertRowIndexToView(i);
                if (rowIndex != -1) table.setRowSelectionInterval(rowIndex,rowIndex);
                return modifier;
            }
        }
        return null;
    }

    /**
     * Adds matching rows to any existing selection, using set only for the first row when nothing
     * is selected. Rows hidden by the filter are skipped, and a null array does nothing. Each
     * descriptor scans every model row with equals.
     */
    public void setSelectedModifiers(ModifierDescriptor[] descriptors) {
        if (descriptors == null) return;
        for (ModifierDescriptor descriptor : descriptors) {
            for (int rowModelIndex = 0; rowModelIndex < tableModel.getRowCount(); rowModelIndex++) {
                if (tableModel.getModifier(rowModelIndex).getDescriptor().equals(descriptor)) {
                    int rowViewIndex = table.convertRowIndexToView(rowModelIndex);
                    if (rowViewIndex == -1) continue;
                    if (table.getSelectedRowCount() == 0) table.setRowSelectionInterval(rowViewIndex, rowViewIndex);
                    else table.addRowSelectionInterval(rowViewIndex, rowViewIndex);
                }
            }
        }
        repaint();
    }

    public void emptyTabel() {
        lastSelectedModifier = null;
        // removeAll drops child components only; the rows are cleared through the model on the
        // next line.
        table.removeAll();
        tableModel.setModifiers(new Modifier[0]);
    }

    /**
     * Returns the first entry of getSelectedModifiers, which follows ascending view order, or null
     * when nothing is selected.
     */
    public Modifier getSelectedModifier() {
        Modifier[] modifiers = getSelectedModifiers();
        if (modifiers == null || modifiers.length <= 0) return null;

        return modifiers[0];
    }

    public Modifier[] getSelectedModifiers() {
        int[] rows = table.getSelectedRows();
        // Returns null rather than an empty array when nothing is selected; callers test for null.
        if (rows.length == 0) return null;

        Modifier[] modifiers = new Modifier[rows.length];
        for (int i = 0; i < modifiers.length; i++) {
            int modelIndex = table.convertRowIndexToModel(rows[i]);
            modifiers[i] = tableModel.getModifier(modelIndex);
        }
        return modifiers;
    }
}
