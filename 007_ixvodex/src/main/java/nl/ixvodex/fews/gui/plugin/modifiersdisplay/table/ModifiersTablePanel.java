/*
 * Shows a list of modifiers in a sortable, filterable JTable and passes the user's selection on to
 * ModifiersMainPanel, which edits the selected modifier. One constructor builds a read-only or
 * editable table with a restore column. The other builds a table with active, delete and copy
 * columns whose actions run only in forecasting mode, and whose column layout is read from and
 * written to user settings. Each selection change goes through the selection listener to
 * mergeModifiersAndUpdateModel, which may widen the selection to all visible location attribute
 * modifiers of one editor type and hand them over as one merged modifier. The disableEvent flag
 * silences that listener while the selection is changed from code, so setModifiers can restore a
 * selection first and then update the main panel once.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.table;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersMainPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.MergeableModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels.ModifiersCopyPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels.ModifiersPanelViewer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.gui.plugin.selection.InteractiveForecastingUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierType;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierEditorType;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.swing.JOptionPanePlus;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * Table of modifiers that drives the selected modifier in ModifiersMainPanel. A selection of
 * location attribute modifiers is widened to all visible ones of the same editor type and shown as
 * one merged modifier. The column layout of the editable variant is written to user settings on dispose.
 */
public class ModifiersTablePanel extends JPanel implements ModifiersPanelViewer, Disposable {

    /**
     * The message bundle is looked up by the package of ModifiersPanel, not of this class, so the
     * keys used here come from that package's messages.
     */
    private static final Messages MESSAGES = Messages.initLanguage(ModifiersPanel.class.getPackage().getName(), "messages");
    private final JTable table;
    private final JPopupMenuPlus contextMenu = new JPopupMenuPlus();
    /**
     * Holds all loaded modifiers; each constructor installs its own anonymous subclass to decide
     * which cells are editable.
     */
    private ModifiersTableModel tableModel;
    /**
     * Receives the selected or merged modifier, and is emptied when a selection can't be shown as
     * one modifier.
     */
    private final ModifiersMainPanel model;
    /**
     * The modifier last passed to the main panel by mergeModifiersAndUpdateModel; emptyTabel
     * clears it.
     */
    private Modifier lastSelectedModifier = null;
    private final DataStore dataStore;
    private FewsEnvironment environment;
    /**
     * Set while the selection is changed from code, so the selection listener ignores those
     * changes and doesn't re-enter mergeModifiersAndUpdateModel.
     */
    private volatile boolean disableEvent = false;
    /**
     * Passed to the delete call for user deletes; the toggle action deletes without rollback
     * regardless of this value.
     */
    private boolean rollbackAfterDelete = true;
    /**
     * Renderer shared by Object and Date cells; it is created in initTable, so it is null until a
     * constructor has called that method.
     */
    private ModifiersTableCellRenderer tableCellRenderer;
    /**
     * Row filter installed on the sorter and also handed to the renderer; filter changes take
     * effect when the model fires tableDataChanged.
     */
    private ModifiersTableRowFilter filter ;
    /**
     * True only for the second constructor, which makes dispose save the visible column order.
     */
    private boolean writesColumnLayout = false;

    public void setPeriod(Period period) {
    }

    public void setSelectedModifiersType(TimeSeriesModifierType type) {
    }

    public void setValidTime(long validTime) {
    }

    public void setExternalForecastTime(long forecastingTime) {
    }

    /**
     * Counts view rows, so a model whose rows are all filtered out also counts as empty.
     */
    public boolean isEmpty() {
        return table.getRowCount() == 0;
    }

    /**
     * Reacts only to the final event of a selection change; the isAdjusting events of a mouse drag
     * are skipped, so the main panel is updated once per gesture.
     */
    private final ListSelectionListener selectionListener = event -> {
        if (disableEvent) return;
        if (event.getValueIsAdjusting()) return;
        if (disableEvent) return;
        // The flag stays set during the merge because the merge itself changes the selection
        // through setSelectedModifiers.
        disableEvent = true;
        mergeModifiersAndUpdateModel();
        disableEvent = false;
    };
    

    /**
     * With nothing selected, the main panel is left as it is. A single row is passed on unchanged.
     * Several rows are merged into one modifier when possible; otherwise the main panel is
     * emptied.
     */
    private void mergeModifiersAndUpdateModel() {
        Modifier[] modifiers = getSelectedModifiers();
        if (modifiers == null) return;
        MergeableModifier merged = selectAdditionalLocationAttributeModifiers(modifiers);
        // Example: selecting one of three visible location attribute modifiers of one editor type
        // selects all three and passes their merge on as a single modifier.
        if (merged != null) modifiers = new Modifier[]{(Modifier) merged};
        // Reached when several rows are selected that have mixed editor types or a type that can't
        // be merged.
        if (modifiers.length != 1) {
            model.emptyModifierPanel();
            return;
        }
        lastSelectedModifier = modifiers[0];
        if (model != null) {
            model.setSelectedModifier(lastSelectedModifier);
        }
    }


    /**
     * Returns null unless every selected modifier has the same editor type. It then gathers each
     * visible row whose modifier is mergeable and whose editor type is that same
     * LocationAttributeModifierType. It adds all of them to the selection and merges them,
     * starting from the first match in view order.
     */
    private MergeableModifier selectAdditionalLocationAttributeModifiers(Modifier[] modifiers) {
        if (modifiers == null) return null;
        ModifierType locationAttribute = null;
        for (Modifier modifier : modifiers) {
            if (locationAttribute == null)
                locationAttribute = modifier.getModifierEditorType();
            // A single differing editor type is enough to stop, so mixed selections are never
            // merged.
            if (locationAttribute != modifier.getModifierEditorType())
                return null;
        }
        List<MergeableModifier> allLocationAttributeModifiers = new ArrayList<>();
        List<ModifierDescriptor> descriptors = new ArrayList<>();
        // The table's getRowCount counts view rows, so rows hidden by the filter are left out of
        // the merge.
        for (int i = 0; i < table.getRowCount(); i++) {
            final int modelIndex = table.convertRowIndexToModel(i);
            final Modifier modifier = tableModel.getModifier(modelIndex);
            if (modifier instanceof MergeableModifier && modifier.getModifierEditorType() == locationAttribute && modifier.getModifierEditorType() instanceof LocationAttributeModifierType) {
                allLocationAttributeModifiers.add((MergeableModifier) modifier);
                descriptors.add(modifier.getDescriptor());
            }
        }
        // Nothing to merge; this also happens when the shared editor type is not a location
        // attribute type.
        if (allLocationAttributeModifiers.isEmpty()) return null;
        // Adds to the current selection. When called from mergeModifiersAndUpdateModel,
        // disableEvent is set, so the listener doesn't react to these changes.
        setSelectedModifiers(descriptors.toArray(new ModifierDescriptor[descriptors.size()]));
        MergeableModifier[] allModifiers = allLocationAttributeModifiers.toArray(new MergeableModifier[allLocationAttributeModifiers.size()]);
        // merge is called on the first match and given all matches, including that first one.
        return allLocationAttributeModifiers.get(0).merge(allModifiers);
    }

    /**
     * Hands the segment node to the renderer and calls removeFilters on the row filter, so a new
     * node starts without the previous filter settings.
     */
    public void setModifiersNode(SegmentNode node) {
        tableCellRenderer.setModifiersNode(node);
        filter.removeFilters();
    }


    /**
     * This version renders a table with a restore column;
     * cells are only editable when editable is set.
     */
    public ModifiersTablePanel(ModifiersMainPanel model, FewsEnvironment environment, boolean editable) {
        this.environment = environment;
        this.setLayout(new BorderLayout());
        this.model = model;

        dataStore = environment.getDataStore();

        // The restore variant lists ten columns ending with COPY at model index 9; it has no
        // active, delete or user defined columns.
        ModifiersTableModel.Builder builder = new ModifiersTableModel.Builder(dataStore, environment.getRegionConfig());
        builder.addColumn(TableColumnType.MOD_TYPE).addColumn(TableColumnType.NAME).addColumn(TableColumnType.SUMMARY);
        builder.addColumn(TableColumnType.LOCATIONS).addColumn(TableColumnType.START).addColumn(TableColumnType.END).addColumn(TableColumnType.VALID).addColumn(TableColumnType.USERID).addColumn(TableColumnType.CREATIONTIME).addColumn(TableColumnType.COPY);

        tableModel = new ModifiersTableModel(builder, environment.getDataStore(), environment.getRegionConfig()) {
            @Override
            public boolean isCellEditable(int i, int i1) {
                // Every cell takes the editable flag given to the constructor, whatever its row or
                // column.
                return editable;
            }

            @Override
            public String getColumnName(int index) {
                // Index 9 is the COPY column in this column list, so that column is headed with
                // the restore text.
                if (index == 9) // restore column
                    return MESSAGES.getString("ColumName.Restore");
                return super.getColumnName(index);
            }
        };
        // Lets the row filter map a model row index to its modifier.
        Function modifiersRowFilter = index -> tableModel.getModifier((Integer) index);
        // All columns stay filterable here; the second constructor excludes its action columns
        // from filtering.
        filter = new ModifiersTableRowFilter(tableModel.getColumnCount(), modifiersRowFilter);

        table = new JTable(tableModel);
        JTableUtils.initRowHeight(table);
        // Clicks outside any column or row are ignored. Only clicks in the COPY column, headed as
        // restore, do anything.
        MouseAdapter mouseAdapter = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                Point p = e.getPoint();
                final int viewIndex = table.columnAtPoint(p);
                ModifierTableColumn tableColumn = getColumn(viewIndex);
                if (tableColumn == null) return;
                int viewRowIndex = table.rowAtPoint(p);
                if (viewRowIndex == -1) return;
                // Restoring needs the clicked row to allow it and a confirmation. The modifier
                // passed on is the clicked one.
                if (tableColumn == TableColumnType.COPY) {
                    // The row index is converted because sorting and filtering make view and model
                    // row order differ.
                    int modelRowIndex = table.convertRowIndexToModel(viewRowIndex);
                    if (!tableModel.isRestoreAllowed(modelRowIndex)) return;
                    Modifier modifier = tableModel.getModifier(modelRowIndex);
                    if (JOptionPanePlus.showConfirmDialog(WindowUtils.getContainingWindow(WindowUtils.findTopWindow()),
                            MESSAGES.getString("Confirm.RestoreModifier"), "", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                        return;
                    }
                    ModifiersUtil.restoreDeletedModifiers(new Modifier[]{modifier}, environment);
                }
            }
        };
        table.addMouseListener(mouseAdapter);
        final JScrollPane tableScrollPane = new JScrollPane();
        tableScrollPane.setBorder(null);
        tableScrollPane.setAutoscrolls(true);
        tableScrollPane.getViewport().add(table);
        tableScrollPane.setColumnHeaderView(table.getTableHeader());

        this.add(tableScrollPane, BorderLayout.CENTER);
        // initTable installs the renderer and the sorter; the cast that follows relies on that
        // renderer already being the default for Object.
        initTable();
        ((ModifiersTableCellRenderer) table.getDefaultRenderer(Object.class)).setOnlyCopyInvisibleMods(true);
        // This variant offers only restore in its context menu.
        initContextMenuForecastPanel();

    }

    /**
     * This version renders a table with active, delete and copy columns and user defined columns;
     * cells are only editable in forecasting mode.
     */
    public ModifiersTablePanel(boolean rollbackAfterDelete, ModifiersMainPanel model, FewsEnvironment environment) {
        if (model == null)
            throw new IllegalArgumentException("controller == null");
        if (environment == null)
            throw new IllegalArgumentException("segmentSelection == null");
        // Kept for user deletes. writesColumnLayout makes dispose save this variant's column
        // order.
        this.rollbackAfterDelete = rollbackAfterDelete;
        this.writesColumnLayout = true;
        this.model = model;
        this.dataStore = environment.getDataStore();
        this.environment = environment;
        this.setLayout(new BorderLayout());
        final JScrollPane tableScrollPane = new JScrollPane();

        ModifiersTableModel.Builder builder = new ModifiersTableModel.Builder(dataStore, environment.getRegionConfig());
        builder.addColumn(TableColumnType.MOD_TYPE).addColumn(TableColumnType.NAME).addColumn(TableColumnType.SUMMARY);
        // Model indices 0 to 8 hold the same columns as in the restore variant, followed by ACTIVE
        // at 9, DELETE at 10 and COPY at 11; the user defined descriptions are then passed to the
        // builder.
        builder.addColumn(TableColumnType.LOCATIONS).addColumn(TableColumnType.START).addColumn(TableColumnType.END).addColumn(TableColumnType.VALID).addColumn(TableColumnType.USERID).addColumn(TableColumnType.CREATIONTIME).addColumn(TableColumnType.ACTIVE).addColumn(TableColumnType.DELETE).addColumn(TableColumnType.COPY);
        builder.addUserDefinedColumns(environment.getRegionConfig().getModifierTypes().getUserDefinedDescriptions());

        tableModel = new ModifiersTableModel(builder, dataStore, environment.getRegionConfig()) {
            @Override
            public boolean isCellEditable(int i, int i1) {
                // Outside forecasting mode nothing is editable; inside it, the model's own
                // per-cell rule decides.
                if (!environment.getSegmentSelection().isInForecastingMode())
                    return false;
                return super.isCellEditable(i, i1);
            }
        };
        Function modifiersRowFilter = integer -> tableModel.getModifier((Integer) integer);
        this.filter = new ModifiersTableRowFilter(tableModel.getColumnCount(), modifiersRowFilter);
        // active, delete and copy columns
        filter.disableFilteringForColumn(9);
        filter.disableFilteringForColumn(10);
        filter.disableFilteringForColumn(11);
        table = new JTable(tableModel);
        JTableUtils.initRowHeight(table);
        // A saved layout decides column order and visibility. Without one, all columns show in
        // model order except the user defined ones. This runs before initTable, so preferred
        // widths are set on the final layout.
        if (UserSettings.variableExists("Modifiers", "tableColumns"))
            readColumnLayoutFromUserSettings();
        else
            hideUserDefinedColumns();

        // Clicks are handled in this order: double-clicks change the filter, then only left clicks
        // in forecasting mode reach the action columns.
        MouseAdapter mouseAdapter = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                Point p = e.getPoint();
                int viewIndex = table.columnAtPoint(p);
                ModifierTableColumn tableColumn = getColumn(viewIndex);
                if (tableColumn == null) return;
                int viewRowIndex = table.rowAtPoint(p);
                if (viewRowIndex == -1) return;
                // A double-click toggles a filter on the clicked cell's value, using model row and
                // column so moved or hidden columns don't matter, then fires a data change so the
                // sorter applies it. The first click of a double-click arrives with a count of 1
                // and is handled by the branches below.
                if (e.getClickCount() == 2) {
                    int modelRowIndex = table.convertRowIndexToModel(viewRowIndex);
                    int modelColumnIndex = table.convertColumnIndexToModel(viewIndex);
                    filter.toggleValue(modelColumnIndex, tableModel.getValueAt(modelRowIndex, modelColumnIndex));
                    tableModel.fireTableDataChanged();
                    return;
                }
                // The actions need the left button and forecasting mode.
                if (e.getButton() != MouseEvent.BUTTON1) return;
                if (!environment.getSegmentSelection().isInForecastingMode()) return;
                // Each column action works on the clicked row only, not on the whole selection.
                if (tableColumn == TableColumnType.DELETE) {
                    deleteSelectedModifiers(new int[]{viewRowIndex});
                }
                 if (tableColumn == TableColumnType.COPY) {
                    copySelectedModifiers(new int[]{viewRowIndex});
                }
                if (tableColumn == TableColumnType.ACTIVE) {
                    toggleSelectedModifier(viewRowIndex);
                }
            }
        };
        table.addMouseListener(mouseAdapter);

        // Context menu actions work on the whole selection, unlike the column clicks.
        initContextMenu();

        tableScrollPane.setBorder(null);
        tableScrollPane.setAutoscrolls(true);
        tableScrollPane.getViewport().add(table);
        tableScrollPane.setColumnHeaderView(table.getTableHeader());

        this.add(tableScrollPane, BorderLayout.CENTER);

        initTable();
    }

    /**
     * The saved value is a ';' separated list of column ids in view order, as written by
     * writeVisibleColumnsToUserSettings. Example: for a saved list of two ids, the first is moved
     * to view position 0 and the second to 1, and all remaining columns are removed.
     */
    private void readColumnLayoutFromUserSettings() {
        String[] savedColumnIds = TextUtils.split(UserSettings.getString("Modifiers", "tableColumns"), ';');
        // Dropping ids the model no longer knows keeps the target positions in step with the
        // columns that are actually moved.
        savedColumnIds = removeUnknownColumns(savedColumnIds);
        TableColumnModel columnModel = table.getColumnModel();
        for (int i = 0; i < savedColumnIds.length; i++) {
            String savedColumnId = savedColumnIds[i];
            int modelIndex = tableModel.getColumnIndex(savedColumnId);
            if (modelIndex == -1) continue;
            // moveColumn takes view indices, so the model index is converted on each pass, because
            // earlier moves shift positions.
            int viewIndex = table.convertColumnIndexToView(modelIndex);
            columnModel.moveColumn(viewIndex, i);
        }
        // Runs from the end, so removing a column doesn't shift the indices still to be visited.
        for (int i = columnModel.getColumnCount() - 1; i >= savedColumnIds.length; i--) {
            columnModel.removeColumn(columnModel.getColumn(i));
        }
    }

    /**
     * Keeps the saved order and skips ids for which the model returns -1.
     */
    private String[] removeUnknownColumns(String[] columnIds) {
        ArrayList<String> knownColumns = new ArrayList<String>(columnIds.length);
        for (String columnId : columnIds) {
            if (tableModel.getColumnIndex(columnId) == -1) continue;
            knownColumns.add(columnId);
        }
        return Clasz.strings.newArrayFrom(knownColumns);
    }

    /**
     * Builds the default layout. hideColumn takes model indices, so removing a column doesn't
     * disturb this loop's index.
     */
    private void hideUserDefinedColumns() {
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            if (!tableModel.isUserDefinedDescriptionColumn(i)) continue;
            hideColumn(i);
        }
    }

    /**
     * Shared by both constructors. It must run after the table, filter and column layout exist,
     * because it installs the renderer, preferred widths, sorter and row filter.
     */
    private void initTable() {

        DataTipManager.get().register(table);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setShowGrid(true);
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));

        table.getSelectionModel().addListSelectionListener(selectionListener);
        tableCellRenderer = new ModifiersTableCellRenderer(table, filter, environment.getDateFormat(), environment);
        table.setDefaultRenderer(Object.class, tableCellRenderer);
        table.setDefaultRenderer(Date.class, tableCellRenderer);

        TableColumnModel columnModel = table.getColumnModel();
        // Each width comes from the column's type, looked up by model index, so it fits columns
        // moved or removed by a saved layout.
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            ModifierTableColumn tableColumn = tableModel.getTableColumnType(table.convertColumnIndexToModel(i));
            int width = tableColumn.getWidth();
            final TableColumn column = columnModel.getColumn(i);
            column.setPreferredWidth(width);
        }

        // The sorter works on model columns, so the sort keys below are model indices, and keys on
        // hidden columns still order the rows.
        TableRowSorter sorter = new TableRowSorter(table.getModel());
        table.setRowSorter(sorter);

        // newest creation time first, then by locations and name
        List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
        sortKeys.add(new RowSorter.SortKey(8, SortOrder.DESCENDING));
        sortKeys.add(new RowSorter.SortKey(3, SortOrder.ASCENDING));
        sortKeys.add(new RowSorter.SortKey(1, SortOrder.ASCENDING));
        sorter.setSortKeys(sortKeys);
        sorter.sort();
        // The row filter is set after sorting; later filter changes take effect when the model
        // fires tableDataChanged.
        sorter.setRowFilter(filter);
    }

    private void initContextMenu() {

        contextMenu.setTextPrefixedWithNumber(false);
        contextMenu.setInvoker(table);
        contextMenu.registerAsContextMenu();
        // Passes the selected view rows; deleteSelectedModifiers converts them to model rows.
        contextMenu.add(MESSAGES.getString("ContextMenu.Delete"), "ctrl D", event -> deleteSelectedModifiers(table.getSelectedRows()));
        contextMenu.add(MESSAGES.getString("ContextMenu.Copy"), "ctrl C", event -> copySelectedModifiers());
        // Copying to another time series is offered only when copy patterns are configured.
        if (!environment.getRegionConfig().getModifierTypes().getCopyTimeSeriesModifiersPattern().isEmpty())
                contextMenu.add(MESSAGES.getString("ContextMenu.CopyToAnotherTimeSeries"), "ctrl E", event -> copyToAnotherModifierActionListener());
        contextMenu.add(MESSAGES.getString("ContextMenu.FilterParameterAndLocation"), "ctrl shift E", event -> filterByParameterAndLocationActionListener());
        contextMenu.add(MESSAGES.getString("ContextMenu.SelectColumns"), "ctrl shift S", this::showColumnSelectionActionListener);
        contextMenu.add(MESSAGES.getString("ContextMenu.RestoreColumns"), "ctrl shift R", this::restoreDefaultColumnsActionListener);
    }

    /**
     * Used by the restore variant. Its restore action takes all selected rows and, unlike a click
     * in the restore column, asks for no confirmation.
     */
    private void initContextMenuForecastPanel() {

        contextMenu.setTextPrefixedWithNumber(false);
        contextMenu.setInvoker(table);
        contextMenu.registerAsContextMenu();
        contextMenu.add(MESSAGES.getString("ContextMenu.Restore"), "ctrl C", event -> restoreSelectedModifiers());
    }

    /**
     * Stops on an empty array, when any of the modifiers may not be modified in the selected
     * segment, or when the user declines. Otherwise it deletes them, fires a change event with
     * their descriptors, and then commits and uploads the modifiers of the selected segment.
     */
    private void deleteSelectedModifiers(int[] viewIndices) {
        if (viewIndices.length == 0) return;
        int[] modelIndices = convertRowIndicesViewToModel(viewIndices);
        Modifier[] modifiers = tableModel.getModifiers(modelIndices);

        if (!ModifiersUtil.modifyingIsAllowedForAllMods(environment.getSegmentSelection().getSelectedSegment(), modifiers))
            return;

        Window container = WindowUtils.getContainingWindow(this);
        if (JOptionPanePlus.showConfirmDialog(container, MESSAGES.getString("Confirm.DeleteModifier"), "", JOptionPane.YES_NO_OPTION)
                != JOptionPane.YES_OPTION) return;
        deleteModifiers(modifiers, rollbackAfterDelete);
        // The descriptors are read after the delete and are used only for the change event.
        ModifierDescriptor[] modifierDescriptors = new ModifierDescriptor[modifiers.length];
        for (int i = 0; i < modifierDescriptors.length; i++) {
            modifierDescriptors[i] = modifiers[i].getDescriptor();
        }
        dataStore.getRuns().getModifierDescriptors().fireChangeEvent(modifierDescriptors);
        InteractiveForecastingUtil.commitModifiers(environment, environment.getSegmentSelection().getSelectedSegment(), true);
        ModifiersUtil.uploadModifiers(environment, true);
    }

    /**
     * Empties the main panel, because the modifier it shows may be one of those just deleted.
     */
    private void deleteModifiers(Modifier[] modifiers, boolean rollbackAfterDelete) {
        ModifiersUtil.deleteModifiers(dataStore, environment.getRegionConfig(), modifiers, rollbackAfterDelete);
        model.emptyModifierPanel();
    }


    /**
     * Maps each view row to its model row and keeps the order of the input.
     */
    private int[] convertRowIndicesViewToModel(int[] viewIndices) {
        int[] modelIndices = new int[viewIndices.length];
        for (int i = 0; i < modelIndices.length; i++) {
            modelIndices[i] = table.convertRowIndexToModel(viewIndices[i]);
        }
        return modelIndices;
    }

    /**
     * An empty selection passes an empty array on.
     */
    private void restoreSelectedModifiers() {
        int[] selectedRows = table.getSelectedRows();
        int[] rows = convertRowIndicesViewToModel(selectedRows);
        Modifier[] modifiers = tableModel.getModifiers(rows);
        ModifiersUtil.restoreDeletedModifiers(modifiers, environment);
    }


    /**
     * The options come from every model row, so locations and parameters of rows hidden by the
     * current filter are still offered, and the dialog starts from the filter's current choices.
     * On confirmation the filter settings are replaced and the model fires a data change so the
     * sorter filters again.
     */
    private void filterByParameterAndLocationActionListener() {
        // The TreeSets give sorted lists of parameters and locations without duplicates.
        TreeSet<Parameter> parameters = new TreeSet<Parameter>();
        TreeSet<Location> allLocations = new TreeSet<Location>();

        for (int i = 0; i < tableModel.getRowCount(); i++) {
            Modifier mod = tableModel.getModifier(i);
            collectParametersAndLocationsFromMod(parameters, allLocations, mod);
        }
        LocationParameterFilterPanel locationParameterFilter = null ;
        try {
            locationParameterFilter = new LocationParameterFilterPanel(WindowUtils.getParentFrame(this), allLocations, parameters,
                    filter.getSelectedLocations(), filter.getSelectedParameters(), filter.isShowModifiersWithoutLocations());
            locationParameterFilter.setVisible(true);
            // A cancelled dialog leaves the filter unchanged.
            if (!locationParameterFilter.isCanceled()) {
                Set<Location> locations = locationParameterFilter.getSelectedLocations();
                Set<Parameter> parameters1 = locationParameterFilter.getSelectedParameters();
                filter.setLocationsAndParameterFilter(locations, parameters1, locationParameterFilter.showModifiersWithoutLocations());
                tableModel.fireTableDataChanged();
            }
        } finally {
            // The dialog is disposed whether or not it was confirmed.
            locationParameterFilter.dispose();
        }
    }

    /**
     * A time series modifier adds the parameter and the locations, taken over any time, of each of
     * its sets; a location attribute modifier adds only locations. The two checks are independent,
     * so a modifier of both kinds adds both.
     */
    private static void collectParametersAndLocationsFromMod(SortedSet<Parameter> parameters, SortedSet<Location> allLocations, Modifier mod) {
        if (mod instanceof DisplayTimeSeriesModifier) {
            TimeSeriesSets timeSeriesSets = ((DisplayTimeSeriesModifier) mod).getTimeSeriesSets();
            for (int j = 0; j < timeSeriesSets.size(); j++) {
                parameters.add(timeSeriesSets.get(j).getParameter());
                Locations locations = timeSeriesSets.get(j).getLocations(Period.ANY_TIME);
                for (int m = 0; m < locations.size(); m++) {
                    allLocations.add(locations.get(m));
                }
            }
        }
        if (mod instanceof DisplayLocationAttributeModifier) {
            Locations locations = ((DisplayLocationAttributeModifier) mod).getLocations();
            for (int i = 0; i < locations.size(); i++) {
                allLocations.add(locations.get(i));
            }
        }
    }

    /**
     * Works only on the time series modifiers in the selection, and only when their module
     * instances match one of the configured copy patterns. If either check fails, an error is
     * shown and nothing is copied.
     */
    private void copyToAnotherModifierActionListener() {
        int[] viewIndices = table.getSelectedRows();
        if (viewIndices.length == 0) return;
        int[] indices = convertRowIndicesViewToModel(viewIndices);
        Modifier[] modifiers = tableModel.getModifiers(indices);
        if (modifiers == null) return;
        ArrayList<DisplayTimeSeriesModifier> timeSeriesModifiers = getTimeSeriesModifiers(modifiers);
        if (timeSeriesModifiers.isEmpty()) {
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), MESSAGES.getString("ModifiersCopyPanel.NoTimeSeriesModsSelected"), "", JOptionPane.ERROR_MESSAGE);
            return;
        }
        Set<ModuleInstanceDescriptor> modIds = ModifiersUtil.getModuleInstanceDescriptors(timeSeriesModifiers);
        Map<String, String> patterns = environment.getRegionConfig().getModifierTypes().getCopyTimeSeriesModifiersPattern();
        if (!ModifiersUtil.moduleInstanceDescriptorsMatchWithAnyPattern(patterns, modIds)) {
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), MESSAGES.getString("ModifiersCopyPanel.NoPatternMatch"), "", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The copy panel's option is read right after construction; an OK with no pattern selected
        // does nothing.
        ModifiersCopyPanel copyPanel = new ModifiersCopyPanel(WindowUtils.findTopWindow(), patterns);
        if (copyPanel.getOption() == JOptionPane.OK_OPTION) {
            String selectedPattern = copyPanel.getSelectedPattern();
            if (selectedPattern == null) return;

            for (DisplayTimeSeriesModifier timeSeriesModifier : timeSeriesModifiers) {
                // Each modifier gets a new module instance id from the chosen pattern; ids without
                // a configured descriptor are skipped without notice.
                String newModuleInstanceId = ModifiersUtil.getNewModuleInstanceId(timeSeriesModifier, patterns, selectedPattern);
                ModuleInstanceDescriptor newModuleInstanceDescriptor = environment.getRegionConfig().getModuleInstanceDescriptors().get(newModuleInstanceId);
                if (newModuleInstanceDescriptor == null) continue;
                // Example: with three selected time series modifiers, one of which maps to an
                // unknown id, two copies are created.
                ModifiersUtil.createCopyNewModuleInstanceId(timeSeriesModifier, dataStore, environment.getRegionConfig(), true,
                        newModuleInstanceDescriptor, environment.getSession());
            }
        }
    }

    /**
     * Keeps the input order and drops every other kind of modifier.
     */
    private static ArrayList<DisplayTimeSeriesModifier> getTimeSeriesModifiers(Modifier[] modifiers) {
        ArrayList<DisplayTimeSeriesModifier> timeSeriesModifiers = new ArrayList<DisplayTimeSeriesModifier>();
        for (Modifier modifier : modifiers) {
            if (modifier instanceof DisplayTimeSeriesModifier) {
                timeSeriesModifiers.add((DisplayTimeSeriesModifier) modifier);
            }
        }
        return timeSeriesModifiers;
    }

    /**
     * Menu action on the selection; a column click calls the overload with just the clicked row.
     */
    private void copySelectedModifiers() {
        int[] indices = table.getSelectedRows();
        if (indices.length == 0) return;
        copySelectedModifiers(indices);
    }

    private void copySelectedModifiers(int[] viewIndices) {
        int[] modelIndices = convertRowIndicesViewToModel(viewIndices);
        Modifier[] modifiers = tableModel.getModifiers(modelIndices);
        if (modifiers == null) return;
        // Passing false skips mergeable modifiers, so this action doesn't copy location attribute
        // modifiers.
        copyModifiers(modifiers, false);
        // copyModifiers has already uploaded once; afterwards the segment's modifiers are
        // committed and uploaded here.
        InteractiveForecastingUtil.commitModifiers(environment, environment.getSegmentSelection().getSelectedSegment(), true);
        ModifiersUtil.uploadModifiers(environment, true);
    }

    /**
     * Returns an empty set without copying when any of the modifiers may not be modified in the
     * selected segment. Otherwise each copy is created, recorded as the main panel's last created
     * modifier, linked to the committed original when one exists, and committed on its own. The
     * upload and flush run once after the loop.
     */
    private Set<ModifierDescriptor> copyModifiers(Modifier[] modifiers, boolean copyLocationModsAsWell) {

        if (!ModifiersUtil.modifyingIsAllowedForAllMods(environment.getSegmentSelection().getSelectedSegment(), modifiers)) {
            return Collections.emptySet();
        }

        final Set<ModifierDescriptor> copiedDescriptors = new HashSet<ModifierDescriptor>();

        for (Modifier modifier : modifiers) {
            // Mergeable modifiers are copied only when location attribute modifiers are requested,
            // as the toggle action does.
            if (modifier instanceof MergeableModifier && !copyLocationModsAsWell) continue;
            ModifierDescriptor copiedModifierDescriptor = ModifiersUtil.copyModifier(modifier, copyLocationModsAsWell, dataStore,
                    environment.getRegionConfig(), environment.getSession(), environment.isDisplayUnitsUsed());
            copiedDescriptors.add(copiedModifierDescriptor);
            model.setLastCreatedModifier(copiedModifierDescriptor);
            // The previous modifier saved on the copy is the committed original found for the
            // source; when none is found, no link is saved.
            ModifierDescriptor originalHistorical = ModifiersUtil.getDescriptorOriginalCommittedModifier(modifier.isNewModifier(),
                    modifier.getDescriptor());
            if (originalHistorical != null)
                ModifierDescriptor.savePreviousModifier(copiedModifierDescriptor, originalHistorical);
            final ModifierDescriptor[] candidateModifiers = new ModifierDescriptor[]{copiedModifierDescriptor};
            ModifiersUtil.commitModifiers(candidateModifiers, environment.getDataStore(), environment.getRegionConfig(), true);
        }
        ModifiersUtil.uploadModifiers(environment, true);
        try {
            environment.getDataStore().getRuns().flush();
        } catch (DataStoreException e) {
            // A failed flush is rethrown unchecked; by then each copy has already been committed.
            throw new RuntimeException(e);
        }
        return copiedDescriptors;
    }


    /**
     * Replaces the modifier with a fresh copy: it deletes the modifier without rollback, then
     * copies it with location attribute modifiers included. Loading in the main panel is switched
     * off between these two steps and back on before the commit, the upload and the change event,
     * which lists the copy's descriptors rather than the old one's.
     */
    private void toggleSelectedModifier(int viewRowIndex) {
        if (viewRowIndex == -1) return;

        int modelRowIndex = table.convertRowIndexToModel(viewRowIndex);
        Modifier modifier = tableModel.getModifier(modelRowIndex);

        // Stops without any change when the modifier may not be modified in the selected segment.
        if (!ModifiersUtil.modifyingIsAllowed(environment.getSegmentSelection().getSelectedSegment(), modifier))
            return;

        model.enableLoadingModifiers(false);
        deleteModifiers(new Modifier[]{modifier}, false);
        Set<ModifierDescriptor> copiedModifiers = copyModifiers(new Modifier[]{modifier}, true);
        model.enableLoadingModifiers(true);
        InteractiveForecastingUtil.commitModifiers(environment, environment.getSegmentSelection().getSelectedSegment(), true);
        ModifiersUtil.uploadModifiers(environment, true);
        // The set is empty when copyModifiers refused the copy.
        dataStore.getRuns().getModifierDescriptors().fireChangeEvent(copiedModifiers.toArray(new ModifierDescriptor[copiedModifiers.size()]));
    }

    /**
     * Loads the modifiers into the table and restores a selection.
     * <p/>
     * If a selectedModifier is given, the mergeable modifiers of its type are selected, or the modifier itself.
     * Otherwise the previous selection is kept, or else the mergeable modifiers of mergedModifierTab are selected.
     *
     * @param modifiers         the modifiers to show in the table.
     * @param selectedModifier  The modifier that should be selected after the modifiers are loaded.
     * @param mergedModifierTab the modifier type whose mergeable modifiers are selected when nothing else is.
     */
    public void setModifiers(Modifier[] modifiers, ModifierDescriptor selectedModifier, ModifierType mergedModifierTab) {
        // The selection is read before the model is replaced, because it refers to rows of the old
        // content.
        Modifier[] oldSelection = getSelectedModifiers();
        // Keeps the listener quiet while the model is replaced and rows are reselected; the single
        // call to mergeModifiersAndUpdateModel at the end updates the main panel once.
        disableEvent = true;
        tableModel.setModifiers(modifiers);
        if (selectedModifier != null) {
            // The selected modifier's type is looked up from its mod type. If no loaded mergeable
            // location attribute modifier has that editor type, only the given modifier is
            // selected.
            final ModifierType modifierType = environment.getRegionConfig().getModifierTypes().getModifierType(selectedModifier.getModType());
            ModifierDescriptor[] selectableModifiers = getModifierDescriptorsByType(modifiers, modifierType);
            if (selectableModifiers.length == 0)
                setSelectedModifiers(new ModifierDescriptor[]{selectedModifier});
            else
                setSelectedModifiers(selectableModifiers);
        } else if (oldSelection != null) {
            // The old selection is restored by descriptor, so the same modifiers are found even
            // when their rows have moved.
            ModifierDescriptor[] selectableModifiers = new ModifierDescriptor[oldSelection.length];
            for (int i = 0; i < selectableModifiers.length; i++) {
                selectableModifiers[i] = oldSelection[i].getDescriptor();
            }
            setSelectedModifiers(selectableModifiers);
        } else if (mergedModifierTab != null && mergedModifierTab != ModifierEditorType.NONE) {
            ModifierDescriptor[] selectableModifiers = getModifierDescriptorsByType(modifiers, mergedModifierTab);
            selectableModifiers = ModifierDescriptor.clasz.removeNull(selectableModifiers);
            setSelectedModifiers(selectableModifiers);
        }
        mergeModifiersAndUpdateModel();
        disableEvent = false;
    }

    /**
     * Fills a slot for each input modifier, but only for mergeable modifiers whose editor type is
     * the given type and a LocationAttributeModifierType; removeNull then drops the empty slots.
     * Example: five modifiers with matches at positions 1 and 3 give an array of two descriptors.
     */
    private static ModifierDescriptor[] getModifierDescriptorsByType(Modifier[] modifiers, ModifierType modifierType) {
        ModifierDescriptor[] selectableModifiers;
        selectableModifiers = new ModifierDescriptor[modifiers.length];
        for (int i = 0; i < modifiers.length; i++) {
            if (modifiers[i].getModifierEditorType() == modifierType
                    && modifiers[i] instanceof MergeableModifier
                    && modifiers[i].getModifierEditorType() instanceof LocationAttributeModifierType)
                selectableModifiers[i] = modifiers[i].getDescriptor();
        }
        selectableModifiers = ModifierDescriptor.clasz.removeNull(selectableModifiers);
        return selectableModifiers;
    }

    /**
     * Clearing fires the selection listener, which returns early because nothing is selected.
     */
    public void unselectModifier() {
        table.clearSelection();
    }

    /**
     * Will do: mergedModifier.merge(allLocationModifiers)
     * if described criteria are matched
     *
     * @param mergedModifierTab the tab to merge
     * @return the merged modifier if it is possible
     */
    public MergeableModifier tryToGetaMergedModifier(ModifierType mergedModifierTab) {
        // Finds the first mergeable modifier of the tab's editor type in model order and merges
        // all visible ones of that type through selectAdditionalLocationAttributeModifiers, which
        // also selects them. disableEvent is not set here, so those selection changes reach the
        // listener. The result is null when the type is not a location attribute type or no row of
        // it is visible.
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            Modifier modifier = tableModel.getModifier(i);
            if (modifier instanceof MergeableModifier && mergedModifierTab == modifier.getModifierEditorType()) {
                return selectAdditionalLocationAttributeModifiers(new Modifier[]{modifier});
            }
        }
        return null;
    }

    /**
     * @param modifierEditorType the modifier type the caller would like to select in the modifiers table.
     * @return the first found modifier of this type, which is then selected
     */
    public Modifier getModifier(ModifierType modifierEditorType) {
        // Searches in model order and replaces the selection with the first visible match.
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            Modifier modifier = tableModel.getModifier(i);
            if (modifierEditorType == modifier.getModifierEditorType()) {
                final int viewIndex = table.convertRowIndexToView(i);
                if (viewIndex == -1) continue;
                table.setRowSelectionInterval(viewIndex, viewIndex);
                return modifier;
            }
        }
        return null;
    }

    /**
     * Each descriptor is matched by equals against all model rows, and rows hidden by the filter
     * are skipped. The first match replaces an empty selection and later matches are added, so an
     * existing selection is extended rather than replaced. A null array does nothing.
     */
    public void setSelectedModifiers(ModifierDescriptor[] modifiers) {
        if (modifiers == null) return;
        for (ModifierDescriptor modifier : modifiers) {
            for (int modelIndex = 0; modelIndex < tableModel.getRowCount(); modelIndex++) {
                Modifier mod = tableModel.getModifier(modelIndex);
                if (mod.getDescriptor().equals(modifier)) {
                    final int viewIndex = table.convertRowIndexToView(modelIndex);
                    if (viewIndex != -1)
                        if (table.getSelectedRowCount() == 0) {
                            table.setRowSelectionInterval(viewIndex, viewIndex);
                        } else {
                            table.addRowSelectionInterval(viewIndex, viewIndex);
                        }
                }
            }
        }
        repaint();
    }

    /**
     * Clears the remembered modifier and loads an empty modifier array into the model.
     */
    public void emptyTabel() {
        lastSelectedModifier = null;
        table.removeAll();
        tableModel.setModifiers(new Modifier[0]);
    }

    /**
     * Returns the first selected modifier in view order, or null when nothing is selected.
     */
    public Modifier getSelectedModifier() {
        Modifier[] modifiers = getSelectedModifiers();
        if (modifiers == null || modifiers.length <= 0) return null;
        return modifiers[0];
    }

    /**
     * Returns null, not an empty array, when no row is selected; the callers shown check for null.
     * The order follows the view rows.
     */
    public Modifier[] getSelectedModifiers() {
        final int[] viewIndices = table.getSelectedRows();
        if (viewIndices.length == 0) return null;
        Modifier[] modifiers = new Modifier[viewIndices.length];
        for (int i = 0; i < modifiers.length; i++) {
            int modelRowIndex = table.convertRowIndexToModel(viewIndices[i]);
            modifiers[i] = tableModel.getModifier(modelRowIndex);
        }
        return modifiers;
    }


    /**
     * Returns null for a point outside every column, which the click handlers treat as nothing to
     * do.
     */
    private ModifierTableColumn getColumn(int viewIndex) {
        if (viewIndex == -1) return null;
        return tableModel.getTableColumnType(table.convertColumnIndexToModel(viewIndex));
    }

    /**
     * Takes a model index. A column that is already hidden has no view index and is left alone.
     */
    private void hideColumn(int modelIndex) {
        int column = table.convertColumnIndexToView(modelIndex);
        if (column == -1) return;
        TableColumnModel colModel = table.getColumnModel();
        TableColumn tabColumn = colModel.getColumn(column);
        colModel.removeColumn(tabColumn);
    }

    /**
     * After OK, it records the model columns in their current view order, rebuilds all columns
     * from the model, hides those the panel marks invisible, and moves the remaining recorded ones
     * back into their old order; newly shown columns stay after them. Example: with view order
     * NAME, START and SUMMARY switched on, the rebuild gives NAME, SUMMARY, START, and the moves
     * make it NAME, START, SUMMARY.
     */
    private void showColumnSelectionActionListener(ActionEvent event) {
        ModifiersTableColumnSelectionPanel selectionPanel = new ModifiersTableColumnSelectionPanel(WindowUtils.findTopWindow(), table);
        selectionPanel.setVisible(true);
        if (selectionPanel.getOption() == JOptionPane.OK_OPTION) {
            TableColumnModel tableColumnModel = table.getColumnModel();

            int[] modelColumns = new int[tableColumnModel.getColumnCount()];
            for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
                modelColumns[i] = table.convertColumnIndexToModel(i);
            }

            // With the JTable default of creating columns from the model, this puts back every
            // column in model order, which is why the old order is recorded first.
            tableModel.fireTableStructureChanged();

            // The raw cast treats the panel's set of invisible columns as model indices.
            for (Integer invisibleColumn : (Set<Integer>) (Set) selectionPanel.getInvisibleColumns()) {
                hideColumn(invisibleColumn);
            }

            int nextValidColumnIndex = 0;
            for (int i = 0; i < modelColumns.length; i++) {
                int modelIndex = modelColumns[i];
                int viewIndex = table.convertColumnIndexToView(modelIndex);
                if (viewIndex == -1) continue;
                tableColumnModel.moveColumn(viewIndex, nextValidColumnIndex);
                nextValidColumnIndex++;
            }
        }
    }

    /**
     * Writes the ids of the visible columns in view order, ';' separated, in the format
     * readColumnLayoutFromUserSettings reads.
     */
    private void writeVisibleColumnsToUserSettings() {
        int columnCount = table.getColumnModel().getColumnCount();
        String[] columnIds = new String[columnCount];
        for (int i = 0; i < columnCount; i++) {
            int modelIndex = table.convertColumnIndexToModel(i);
            columnIds[i] = tableModel.getColumnId(modelIndex);
        }
        UserSettings.setString("Modifiers", "tableColumns", TextUtils.join(columnIds, ';'));
    }


    /**
     * Rebuilds all columns in model order, hides the user defined ones as the default layout does,
     * and deletes the saved layout so the next table also starts with the defaults.
     */
    private void restoreDefaultColumnsActionListener(ActionEvent event) {
        tableModel.fireTableStructureChanged();
        hideUserDefinedColumns();
        UserSettings.deleteValue("Modifiers", "tableColumns");
    }

    @Override
    public void dispose() {
        // Only the second constructor's table saves its layout; the restore variant leaves user
        // settings untouched.
        if (writesColumnLayout) writeVisibleColumnsToUserSettings();
    }
}
