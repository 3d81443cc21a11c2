/*
 * Shows modifiers in a sortable, filterable JTable and turns user actions on its rows into
 * modifier operations on the data store. One constructor builds a table whose copy column and
 * context menu restore deleted modifiers; the other builds the full table with delete, copy,
 * active and optional what-if columns, plus a context menu for copying, filtering and column
 * layout. Selection changes go through the selection listener to mergeModifiersAndUpdateModel,
 * which may widen the selection to all mergeable location-attribute modifiers of one type and
 * hands the single resulting modifier to the ModifiersMainPanel. The disableEvent flag mutes that
 * listener while the panel changes the selection itself, and waitForTableUpdate blocks new click
 * actions until setModifiers delivers the refreshed list. The full table reads its column order
 * and hidden columns from user settings when built, and dispose writes the current layout back.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.table;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Point;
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
import java.util.concurrent.atomic.AtomicBoolean;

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
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Messages;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersMainPanel;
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
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.log.AuditLoggingUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * A panel with a table for modifiers (each with its own columns). Either read
 * only to see the modifiers used in the forecast, or editable, to be able to
 * change modifiers (mostly enabling and disabling). Plus a separate panel to
 * edit modifiers in detail later, but only for the selected modifier.
 */
public class ModifiersTablePanel extends JPanel implements ModifiersPanelViewer, Disposable {
	private final JTable table;
	private final JPopupMenuPlus contextMenu = new JPopupMenuPlus();
	/**
	 * Each constructor assigns an anonymous subclass with its own isCellEditable rule; the second
	 * constructor's column list also decides which model indices exist.
	 */
	private ModifiersTableModel tableModel;
	private final ModifiersMainPanel model;
	/**
	 * Holds the modifier last handed to the main panel; it is set only when the selection resolves
	 * to exactly one modifier, and emptyTabel clears it.
	 */
	private Modifier lastSelectedModifier = null;
	private final DataStore dataStore;
	private FewsEnvironment environment;
	/**
	 * True while the panel itself changes the table selection (in setModifiers and inside the
	 * listener's own merge), so the selection listener ignores the events those changes raise.
	 */
	private volatile boolean disableEvent = false;
	/**
	 * Set by a click on the delete, copy or active column and cleared only at the end of
	 * setModifiers; while it is true, further action clicks are dropped, so a second click cannot
	 * start an operation on rows that are about to be replaced.
	 */
	private final AtomicBoolean waitForTableUpdate = new AtomicBoolean(false);
	/**
	 * Passed to ModifiersUtil.deleteModifiers by the delete action; it stays true for the first
	 * constructor and takes removeEnabled in the second, while the activation toggle always passes
	 * false.
	 */
	private boolean rollbackAfterDelete = true;
	private ModifiersTableCellRenderer tableCellRenderer;
	/**
	 * Row filter shared by the sorter and the cell renderer; double clicks and the
	 * location/parameter dialog change it, and setModifiersNode clears it.
	 */
	private ModifiersTableRowFilter filter;
	/**
	 * External switch; while false, selection changes do not reach the main panel at all.
	 */
	private boolean selectionListenerEnabled = true;

	/**
	 * These ModifiersPanelViewer callbacks have no effect on the table.
	 */
	@Override
	public void setPeriod(Period period) {
	}
	
	@Override
	public void setSelectedModifiersType(TimeSeriesModifierType timeSeriesModifierType) {
	}

	@Override
	public void setValidTime(long validTime) {
	}

	@Override
	public void setExternalForecastTime(long externalForecastTime) {
	}

	public void setSelectionListenerEnabled(boolean selectionListenerEnabled) {
		this.selectionListenerEnabled = selectionListenerEnabled;
	}

	public boolean isEmpty() {
		// Counts view rows, so rows hidden by the row filter do not count: a model full of
		// modifiers that are all filtered out still reports empty.
		return this.table.getRowCount()==0;
	}

    /**
     * Skips events while disabled, while the panel is changing the selection itself, and while the
     * user is still dragging, so the merge runs once per finished selection.
     */
    private final ListSelectionListener selectionListener = event -> {
        if (!selectionListenerEnabled) {
            return;
        }
        if ((disableEvent)) {
            return;
        }
        if (event.getValueIsAdjusting()) {
            return;
        }
        if (disableEvent) {
            return;
        }

        // The merge below can add rows to the selection through setSelectedModifiers; keeping the
        // flag set stops those new events from re-entering this listener.
        this.disableEvent = true;
        mergeModifiersAndUpdateModel();
        this.disableEvent = false;
    };

	/**
	 * Resolves the current selection into at most one modifier for the main panel; with no
	 * selection it returns without touching the panel.
	 */
	private void mergeModifiersAndUpdateModel() {
		Modifier[] selectedModifiers = getSelectedModifiers();
		if (selectedModifiers == null) {
			return;
		}
		// Example: one of three mergeable location-attribute modifiers of the same type is
		// selected; all three rows become selected, the merged result replaces the array, and its
		// length of 1 sends it to the panel.
		MergeableModifier modifier = selectAdditionalLocationAttributeModifiers(selectedModifiers, environment.getRegionConfig().getModifierTypes());
		if (modifier != null) {
			selectedModifiers = new Modifier[]{(Modifier) modifier};
		}
		// Nothing or too many managed modifiers selected, we have an empty modifiers panel.
		if (selectedModifiers.length != 1) {
			this.model.emptyModifierPanel();
		} else {
			lastSelectedModifier = selectedModifiers[0];
			if (this.model != null) {
				this.model.setSelectedModifier(lastSelectedModifier);
			}
		}
	}

	/**
	 * Should merge the selected modifiers and if this returns a new modifier,
	 * then it select all mergeable modifiers of this type in the table but not
	 * the other modifiers.
	 *
	 * @param selectedModifiers  The selected modifiers.
	 * @param modifierTypes      The modifiers types.
	 * @return The merged modifier or null
	 */
	private MergeableModifier selectAdditionalLocationAttributeModifiers(Modifier[] selectedModifiers, ModifierTypes modifierTypes) {
		if (selectedModifiers == null) {
			return null;
		}
		// All selected modifiers must share one editor type, compared by reference; a mix returns
		// null before any selection change. An empty array leaves modifierType null, which no row
		// can match below, so it also yields null.
		ModifierType modifierType = null;
		for (Modifier selectedModifier : selectedModifiers) {
			if (modifierType == null) {
				modifierType = selectedModifier.getModifierEditorType();

			}
			if (modifierType != selectedModifier.getModifierEditorType()) {
				return null;
			}
		}
		List<MergeableModifier> mergeableModifiers = new ArrayList<>();
		List<ModifierDescriptor> descriptors = new ArrayList<>();
		// Only view rows are scanned, so a modifier of the same type hidden by the row filter is
		// neither selected nor merged.
		for (int i = 0; i < table.getRowCount(); i++) {
			int index = table.convertRowIndexToModel(i);
			Modifier modifier = tableModel.getModifier(index);
			// The type must be a location-attribute type and not a what-if type; the modifier must
			// also be mergeable and have exactly the shared type.
			boolean mergeablePlusLocationAttribute = modifier instanceof MergeableModifier
					&& modifier.getModifierEditorType() == modifierType
					&& modifier.getModifierEditorType() instanceof LocationAttributeModifierType
					&&  !modifierTypes.isWhatIfModifierType(modifierType);
			if (mergeablePlusLocationAttribute) {
				mergeableModifiers.add((MergeableModifier) modifier);
				descriptors.add(modifier.getDescriptor());
			}
		}
		if (mergeableModifiers.isEmpty()) {
			return null;
		}
		// temporary set the all of the mergeableModifiers selected
		setSelectedModifiers(descriptors.toArray(new ModifierDescriptor[descriptors.size()]));
		// take the first mergeableModifiers and merge the next ones
		MergeableModifier[] additionalModifiers = mergeableModifiers.toArray(new MergeableModifier[mergeableModifiers.size()]);
		// produce the common MergeModifier
		return mergeableModifiers.get(0).merge(additionalModifiers);
	}

	@Override
	public void setModifiersNode(SegmentNode node) {
		tableCellRenderer.setModifiersNode(node);
		filter.removeFilters();
	}

	/**
	 * Builds the ten-column table in which the copy column restores deleted modifiers; the
	 * editable flag decides editability for every cell.
	 */
	public ModifiersTablePanel(ModifiersMainPanel model, FewsEnvironment environment, boolean editable) {
		this.environment = environment;
		setLayout(new BorderLayout());
		this.model = model;
		this.dataStore = environment.getDataStore();

		ModifiersTableModel.Builder builder = new ModifiersTableModel.Builder(this.dataStore, environment.getRegionConfig())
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

		// In this builder, index 9 is COPY (MOD_TYPE 0 through CREATIONTIME 8), so the copy column
		// carries the restore header text.
		tableModel = new ModifiersTableModel(builder, environment.getDataStore(), environment.getRegionConfig()) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return editable;
			}

			@Override
			public String getColumnName(int column) {
				if (column == 9) {
					return Messages.get("ColumName.Restore");
				}
				return super.getColumnName(column);
			}
		};

		// Lets the row filter look up the modifier behind a model row index.
		Function<Integer, Modifier> modGetter = integer -> tableModel.getModifier(integer);

		filter = new ModifiersTableRowFilter(tableModel.getColumnCount(), modGetter);

		table = new JTable(tableModel);

		// Only a click on an existing cell in the COPY column acts; clicks outside any column or
		// row return early.
		MouseAdapter tableMouseAdapter = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Point p = e.getPoint();
				ModifierTableColumn column = getColumn(table.columnAtPoint(p));
				if (column == null) {
					return;
				}
				int row = table.rowAtPoint(p);
				if (row == -1) {
					return;
				}

				if (column == TableColumnType.COPY) {
					int modelIndex = table.convertRowIndexToModel(row);
					// Restore needs both the model's permission for that row and a yes in the
					// confirmation dialog; closing the dialog also cancels it.
					if (!tableModel.isRestoreAllowed(modelIndex)) {
						return;
					}
					Modifier modifier = tableModel.getModifier(modelIndex);
					if (JOptionPane.showConfirmDialog(ModifiersTablePanel.this, Messages.get("Confirm.RestoreModifier"), "", JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
						return;
					}
					ModifiersUtil.restoreDeletedModifiers(new Modifier[]{modifier}, environment);
				}
			}
		};
		table.addMouseListener(tableMouseAdapter);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		scrollPane.setAutoscrolls(true);
		scrollPane.getViewport().add(table);
		scrollPane.setColumnHeaderView(table.getTableHeader());
		add(scrollPane, BorderLayout.CENTER);

		initTable();
		// The cast relies on initTable having installed a ModifiersTableCellRenderer for
		// Object.class, so this line must follow initTable.
		ModifiersTableCellRenderer cellRenderer = (ModifiersTableCellRenderer) table.getDefaultRenderer(Object.class);
		cellRenderer.setOnlyCopyInvisibleMods(true);
		// This variant's context menu offers only restore.
		initContextMenuForecastPanel();
	}

	/**
	 * Builds the full table; both arguments are required and rejected with
	 * IllegalArgumentException when null.
	 */
	public ModifiersTablePanel(boolean removeEnabled, final ModifiersMainPanel model, FewsEnvironment environment) {
		if (model == null) {
			throw new IllegalArgumentException("controller == null");
		}
		if (environment == null) {
			throw new IllegalArgumentException("segmentSelection == null");
		}

		rollbackAfterDelete = removeEnabled;
		this.model = model;

		this.dataStore = environment.getDataStore();
		this.environment = environment;
		setLayout(new BorderLayout());

		JScrollPane scrollPane = new JScrollPane();

		ModifiersTableModel.Builder builder = new ModifiersTableModel.Builder(this.dataStore, environment.getRegionConfig())
				.addColumn(TableColumnType.MOD_TYPE)
				.addColumn(TableColumnType.NAME)
				.addColumn(TableColumnType.SUMMARY)
				;
		builder.addColumn(TableColumnType.LOCATIONS)
				.addColumn(TableColumnType.START)
				.addColumn(TableColumnType.END)
				.addColumn(TableColumnType.VALID)
				.addColumn(TableColumnType.USERID)
				.addColumn(TableColumnType.CREATORUSERID)
				.addColumn(TableColumnType.CREATIONTIME)
				.addColumn(TableColumnType.ACTIVE)
				.addColumn(TableColumnType.PRIORITY)
				.addColumn(TableColumnType.DELETE)
				.addColumn(TableColumnType.COPY);

		// The what-if column is added only when what-if templates are configured; user-defined
		// description columns come after all fixed columns.
		if (!environment.getRegionConfig().getWhatIfTemplates().isNone()) {
			builder = builder.addColumn(TableColumnType.WHAT_IF);
		}

		builder.addUserDefinedColumns(environment.getRegionConfig().getModifierTypes().getUserDefinedDescriptions());

		// Cells are editable only in forecasting mode, and even then only where the base model
		// allows it.
		tableModel = new ModifiersTableModel(builder, this.dataStore, environment.getRegionConfig()) {
			@Override
			public boolean isCellEditable(int row, int column) {
				if (!environment.getSegmentSelection().isInForecastingMode()) {
					return false;
				}

				return super.isCellEditable(row, column);
			}
		};

		Function<Integer, Modifier> modGetter = integer -> tableModel.getModifier(integer);
		filter = new ModifiersTableRowFilter(tableModel.getColumnCount(), modGetter);
		// The filter must already exist here; the four action columns are passed to
		// disableFilteringForColumn by their model indices, and absent columns are skipped.
		disableFilteringForColumns(new TableColumnType[]{TableColumnType.ACTIVE, TableColumnType.PRIORITY, TableColumnType.DELETE, TableColumnType.COPY});

		table = new JTable(tableModel);

		// A saved layout needs the JTable's columns to exist, so it is applied after the table is
		// created; without one, user-defined columns start hidden.
		if (UserSettings.variableExistsAndNotEmpty("Modifiers", "tableColumns")) {
			readColumnLayoutFromUserSettings();
		} else {
			hideUserDefinedColumns();
		}

		MouseAdapter tableMouseAdapter = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Point p = e.getPoint();
				int column = table.columnAtPoint(p);
				ModifierTableColumn tableColumn = getColumn(column);
				if (tableColumn == null) {
					return;
				}
				int row = table.rowAtPoint(p);
				if (row == -1) {
					return;
				}

				// A double click toggles the clicked cell's value in the filter for that model
				// column, and fireTableDataChanged makes the sorter re-run the filter; it never
				// runs a row action.
				boolean doubleClick = e.getClickCount() == 2;
				if (doubleClick) {
					int modelIndex = table.convertRowIndexToModel(row);
					int modelColumn = table.convertColumnIndexToModel(column);
					filter.toggleValue(modelColumn, tableModel.getValueAt(modelIndex, modelColumn));
					tableModel.fireTableDataChanged();
					return;
				}

				// Only the left button triggers row actions; the context menu serves other
				// buttons.
				boolean leftMouseButton = e.getButton() == MouseEvent.BUTTON1;
				if (!leftMouseButton) {
					return;
				}

				// Row actions need forecasting mode, matching the editability rule of the model.
				if (!environment.getSegmentSelection().isInForecastingMode()) {
					return;
				}

				//waiting for table update before make new concurrent operations
				if (waitForTableUpdate.get()) {
					return;
				}

				// Each action raises the guard before it starts; the column holds one type, so at
				// most one branch runs, and it acts on the clicked row rather than on the whole
				// selection.
				if (tableColumn == TableColumnType.DELETE) {
					waitForTableUpdate.set(true);
					deleteSelectedModifiers(new int[]{row});
				}

				if (tableColumn == TableColumnType.COPY) {
					waitForTableUpdate.set(true);
					copySelectedModifiers(new int[]{row});
				}

				if (tableColumn == TableColumnType.ACTIVE) {
					waitForTableUpdate.set(true);
					toggleSelectedModifier(row);
				}
			}
		};
		table.addMouseListener(tableMouseAdapter);
		initContextMenu();

		scrollPane.setBorder(null);
		scrollPane.setAutoscrolls(true);
		scrollPane.getViewport().add(table);
		scrollPane.setColumnHeaderView(table.getTableHeader());
		add(scrollPane, BorderLayout.CENTER);

		initTable();
	}

	/**
	 * Hides the saved invisible columns first, then moves each saved id to the next view slot.
	 * Example: "NAME;MOD_TYPE" puts NAME at 0 and MOD_TYPE at 1, with the other columns following
	 * in their current order. Unknown or hidden ids are skipped without using a slot.
	 */
	private void readColumnLayoutFromUserSettings() {
		String invisibles = UserSettings.getString("Modifiers", "invisibleTableColumns", "");
		hideColumns(TextUtils.split(invisibles, ';'));

		String ordered = UserSettings.getString("Modifiers", "tableColumns", "");
		String[] columnIds = TextUtils.split(ordered, ';');

		TableColumnModel columnModel = table.getColumnModel();

		int newColumnIndex = 0;
		for (String id : columnIds) {
			int modelIndex = tableModel.getColumnIndex(id);
			if (modelIndex == -1) {
				continue;
			}
			int viewIndex = table.convertColumnIndexToView(modelIndex);
			if (viewIndex == -1) {
				continue;
			}
			columnModel.moveColumn(viewIndex, newColumnIndex);
			newColumnIndex += 1;
		}
	}

	/**
	 * Each id is tried as a column id and then as a column name through findColumn, because
	 * writeVisibleColumnsToUserSettings stores hidden columns by name.
	 */
	private void hideColumns(String[] ids) {
		for (String id : ids) {
			int modelIndex = tableModel.getColumnIndex(id);
			if (modelIndex == -1) {
				modelIndex = tableModel.findColumn(id);
			}

			if (modelIndex != -1) {
				hideColumn(modelIndex);
			}
		}
	}

	/**
	 * Used when no saved layout exists and when the default layout is restored.
	 */
	private void hideUserDefinedColumns() {
		for (int i = 0; i < tableModel.getColumnCount(); i++) {
			if (!tableModel.isUserDefinedDescriptionColumn(i)) {
				continue;
			}
			hideColumn(i);
		}
	}

	/**
	 * Setup shared by both constructors; it must run after the filter and the table exist, because
	 * the renderer and the sorter use both.
	 */
	private void initTable() {
		DataTipManager.get().register(table);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		table.setShowGrid(true);
		table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		table.getSelectionModel().addListSelectionListener(selectionListener);

		tableCellRenderer = new ModifiersTableCellRenderer(table, filter, environment.getDateFormat(), environment);
		table.setDefaultRenderer(Object.class, tableCellRenderer);
		table.setDefaultRenderer(Date.class, tableCellRenderer);

		TableColumnModel columnModel = table.getColumnModel();
		// Goes over view columns, so hidden columns get no width; each width comes from the
		// column's type.
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			ModifierTableColumn column = tableModel.getTableColumnType(columnModel.getColumn(i).getModelIndex());
			int width = column.getWidth();
			columnModel.getColumn(i).setPreferredWidth(width);
		}

		// Make sorting possible
		TableRowSorter<TableModel> sorter = new TableRowSorter<>(table.getModel());
		table.setRowSorter(sorter);
		List<RowSorter.SortKey> sortKeys = new ArrayList<>();
		int columnIndex = tableModel.getColumnIndex(TableColumnType.CREATIONTIME.toString());
		if (columnIndex != -1) {
			sortKeys.add(new RowSorter.SortKey(columnIndex, SortOrder.DESCENDING));
		}
		columnIndex = tableModel.getColumnIndex(TableColumnType.LOCATIONS.toString());
		if (columnIndex != -1) {
			sortKeys.add(new RowSorter.SortKey(columnIndex, SortOrder.ASCENDING));
		}
		columnIndex = tableModel.getColumnIndex(TableColumnType.NAME.toString());
		if (columnIndex != -1) {
			sortKeys.add(new RowSorter.SortKey(columnIndex, SortOrder.ASCENDING));
		}

		sorter.setSortKeys(sortKeys);
		sorter.sort();

		// The filter is attached after the initial sort, and later filter changes take effect
		// through fireTableDataChanged.
		sorter.setRowFilter(filter);
	}

	private void initContextMenu() {
		contextMenu.setTextPrefixedWithNumber(false);
		contextMenu.setInvoker(this.table);
		contextMenu.registerAsContextMenu();
		// Delete works on the whole selection, while a click in the delete column works on one row
		// only.
		contextMenu.add(Messages.get("ContextMenu.Delete"), KeyStrokes.CTRL_D, event -> deleteSelectedModifiers(table.getSelectedRows()));
		contextMenu.add(Messages.get("ContextMenu.Copy"), KeyStrokes.CTRL_C, event -> copySelectedModifiers());
		// The copy-to-another-time-series entry appears only when a copy pattern is configured.
		if (!environment.getRegionConfig().getModifierTypes().getCopyTimeSeriesModifiersPattern().isEmpty()) {
			contextMenu.add(Messages.get("ContextMenu.CopyToAnotherTimeSeries"), KeyStrokes.CTRL_E, event -> copyToAnotherModifierActionListener());
		}
		contextMenu.add(Messages.get("ContextMenu.FilterParameterAndLocation"), KeyStrokes.CTRL_SHIFT_E, event -> filterByParameterAndLocationActionListener());
		contextMenu.add(Messages.get("ContextMenu.SelectColumns"), KeyStrokes.CTRL_SHIFT_S, this::showColumnSelectionActionListener);
		contextMenu.add(Messages.get("ContextMenu.RestoreColumns"), KeyStrokes.CTRL_SHIFT_R, this::restoreDefaultColumnsActionListener);
	}

	private void initContextMenuForecastPanel() {
		contextMenu.setTextPrefixedWithNumber(false);
		contextMenu.setInvoker(this.table);
		contextMenu.registerAsContextMenu();
		// In this variant CTRL_C restores the selected rows and asks for no confirmation, unlike
		// the restore column click.
		contextMenu.add(Messages.get("ContextMenu.Restore"), KeyStrokes.CTRL_C, event -> restoreSelectedModifiers());
	}

	/**
	 * Delete flow: permission check for every modifier, confirmation, deletion, a change event
	 * with the deleted descriptors, commit, upload and an audit entry, in that order. An empty row
	 * array does nothing.
	 */
	private void deleteSelectedModifiers(int[] selectedVisibleRows) {
		if (selectedVisibleRows.length == 0) {
			return;
		}
		// Sorting and filtering make view and model order differ, so rows are converted before the
		// modifiers are looked up.
		int[] selectedModelRows = convertRowIndicesViewToModel(selectedVisibleRows);
		Modifier[] selectedModifiers = tableModel.getModifiers(selectedModelRows);
		if (!ModifiersUtil.modifyingIsAllowedForAllMods(environment.getSegmentSelection().getSelectedSegment(), selectedModifiers)) {
			return;
		}

		if (JOptionPane.showConfirmDialog(this, Messages.get("Confirm.DeleteModifier"), "", JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
			return;
		}
		deleteModifiers(selectedModifiers, rollbackAfterDelete);

		ModifierDescriptor[] modifierDescriptors = new ModifierDescriptor[selectedModifiers.length];
		for (int i = 0; i < modifierDescriptors.length; i++) {
			ModifierDescriptor descriptor = selectedModifiers[i].getDescriptor();
			modifierDescriptors[i] = descriptor;
		}

		dataStore.getRuns().getModifierDescriptors().fireChangeEvent(modifierDescriptors);
		InteractiveForecastingUtil.commitModifiers(environment, environment.getSegmentSelection().getSelectedSegment(), true);
		ModifiersUtil.uploadModifiers(environment, true);

		StringBuilder modifierNames = getModifierAuditLogMessage(selectedModifiers);
		AuditLoggingUtils.logAuditMessage(environment, "SYSLOG.OC.DeleteLocalModifier", AuditLoggingUtils.getEventCodeLogMessage("Deleted modifiers: " + modifierNames));
	}

	/**
	 * Builds a list such as "'A', 'B'" for audit messages; the comma is added only once text is
	 * present.
	 */
	private static StringBuilder getModifierAuditLogMessage(Modifier[] selectedModifiers) {
		StringBuilder modifierNames = new StringBuilder("");
		for (Modifier modifier : selectedModifiers) {
			if (!modifierNames.toString().isEmpty()) {
				modifierNames.append(", ");
			}
			modifierNames.append("'" + modifier.getName() + "'");

		}
		return modifierNames;
	}

	private void deleteModifiers(Modifier[] selectedModifiers, boolean rollbackAfterDelete) {
		ModifiersUtil.deleteModifiers(dataStore, environment.getRegionConfig(), selectedModifiers, rollbackAfterDelete);
		// Empties the detail panel, since it may show a modifier that no longer exists.
		this.model.emptyModifierPanel();
	}

	/**
	 * Maps each view row to its model row one by one, keeping the caller's order.
	 */
	private int[] convertRowIndicesViewToModel(int[] selectedVisibleRows) {
		int[] selectedModelRows = new int[selectedVisibleRows.length];
		for (int i = 0; i < selectedModelRows.length; i++) {
			selectedModelRows[i] = table.convertRowIndexToModel(selectedVisibleRows[i]);
		}
		return selectedModelRows;
	}

	private void restoreSelectedModifiers() {
		int[] modelRows = convertRowIndicesViewToModel(table.getSelectedRows());
		Modifier[] modifiers = tableModel.getModifiers(modelRows);
		ModifiersUtil.restoreDeletedModifiers(modifiers, environment);
	}

	/**
	 * Collects parameters and locations from every model row, including rows now filtered out, so
	 * the dialog can offer values that are hidden; the TreeSets sort them and drop duplicates.
	 */
	private void filterByParameterAndLocationActionListener() {
		TreeSet<Parameter> parameters = new TreeSet<>();
		TreeSet<Location> locations = new TreeSet<>();
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			Modifier modifier = tableModel.getModifier(i);
			collectParametersAndLocationsFromMod(parameters, locations, modifier);
		}
		LocationParameterFilterPanel panel = null;
		try {
			// The dialog starts from the current filter state, and the filter is replaced only
			// when the dialog is not canceled; the dialog is disposed in every case.
			panel = new LocationParameterFilterPanel(WindowUtils.getParentFrame(this), locations, parameters, filter.getSelectedLocations(), filter.getSelectedParameters(), filter.isShowModifiersWithoutLocations());
			panel.setVisible(true);
			if (!panel.isCanceled()) {
				Set<Location> selectedLocations = panel.getSelectedLocations();
				Set<Parameter> selectedParameters = panel.getSelectedParameters();
				filter.setLocationsAndParameterFilter(selectedLocations, selectedParameters, panel.showModifiersWithoutLocations());
				tableModel.fireTableDataChanged();
			}
		} finally {
			panel.dispose();
		}
	}

	/**
	 * A modifier can add to both sets; time-series modifiers give each set's parameter and its
	 * locations for any time, and location-attribute modifiers give only locations.
	 */
	private static void collectParametersAndLocationsFromMod(SortedSet<Parameter> parameters, SortedSet<Location> locations, Modifier modifier) {
		if (modifier instanceof DisplayTimeSeriesModifier) {
			TimeSeriesSets timeSeriesSets = ((DisplayTimeSeriesModifier) modifier).getTimeSeriesSets();
			for (int i = 0; i < timeSeriesSets.size(); i++) {
				parameters.add(timeSeriesSets.get(i).getParameter());
				Locations timeSeriesSetsLocations = timeSeriesSets.get(i).getLocations(Period.ANY_TIME);
				for (int j = 0; j < timeSeriesSetsLocations.size(); j++) {
					locations.add(timeSeriesSetsLocations.get(j));
				}
			}
		}
		if (modifier instanceof DisplayLocationAttributeModifier) {
			Locations locationsWithAttributes = ((DisplayLocationAttributeModifier) modifier).getLocations();
			for (int i = 0; i < locationsWithAttributes.size(); i++) {
				locations.add(locationsWithAttributes.get(i));
			}
		}
	}

	/**
	 * Copies the selected time-series modifiers to other module instances: other modifier kinds
	 * are dropped, every module instance must match a configured pattern, and the user picks a
	 * target base in ModifiersCopyPanel.
	 */
	private void copyToAnotherModifierActionListener() {
		int[] selectedVisibleRows = table.getSelectedRows();
		if (selectedVisibleRows.length == 0) {
			return;
		}
		int[] selectedModelRows = convertRowIndicesViewToModel(selectedVisibleRows);
		Modifier[] selectedModifiers = tableModel.getModifiers(selectedModelRows);
		if (selectedModifiers == null) {
			return;
		}
		ArrayList<DisplayTimeSeriesModifier> selectedTimeSeriesModifiers = getTimeSeriesModifiers(selectedModifiers);
		if (selectedTimeSeriesModifiers.isEmpty()) {
			JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), Messages.get("ModifiersCopyPanel.NoTimeSeriesModsSelected"), "", JOptionPane.ERROR_MESSAGE);
			return;
		}

		Set<ModuleInstanceDescriptor> moduleInstanceDescriptors = ModifiersUtil.getModuleInstanceDescriptors(selectedTimeSeriesModifiers);

		Map<String, String> pattern = environment.getRegionConfig().getModifierTypes().getCopyTimeSeriesModifiersPattern();
		boolean allPatternsMatch = ModifiersUtil.moduleInstanceDescriptorsMatchWithAnyPattern(pattern, moduleInstanceDescriptors);
		if (!allPatternsMatch) {
			JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), Messages.get("ModifiersCopyPanel.NoPatternMatch"), "", JOptionPane.ERROR_MESSAGE);
			return;
		}
		ModifiersCopyPanel modifiersCopyPanel = new ModifiersCopyPanel(WindowUtils.findTopWindow(), pattern);
		if (modifiersCopyPanel.getOption() == JOptionPane.YES_OPTION) {
			String newModuleInstanceBase = modifiersCopyPanel.getSelectedPattern();
			if (newModuleInstanceBase == null) {
				return;
			}
			for (DisplayTimeSeriesModifier timeSeriesModifier : selectedTimeSeriesModifiers) {
				// A derived module instance id that the region config does not know is skipped
				// silently, so a partial copy is possible.
				String newModuleInstanceId = ModifiersUtil.getNewModuleInstanceId(timeSeriesModifier, pattern, newModuleInstanceBase);

				ModuleInstanceDescriptor newModuleInstanceDescriptor = environment.getRegionConfig().getModuleInstanceDescriptors().get(newModuleInstanceId);
				if ((newModuleInstanceDescriptor == null)) {
					continue;
				}
				ModifiersUtil.createCopyNewModuleInstanceId(timeSeriesModifier, dataStore, environment.getRegionConfig(), true, newModuleInstanceDescriptor, environment.getSession());
			}
		}
	}

	private static ArrayList<DisplayTimeSeriesModifier> getTimeSeriesModifiers(Modifier[] selectedModifiers) {
		ArrayList<DisplayTimeSeriesModifier> selectedTimeSeriesModifiers = new ArrayList<>();
		for (Modifier selectedModifier : selectedModifiers) {
			if (selectedModifier instanceof DisplayTimeSeriesModifier) {
				selectedTimeSeriesModifiers.add((DisplayTimeSeriesModifier) selectedModifier);
			}
		}
		return selectedTimeSeriesModifiers;
	}

	/**
	 * Context-menu entry; with no selection it does nothing.
	 */
	private void copySelectedModifiers() {
		int[] selectedVisibleRows = table.getSelectedRows();
		if (selectedVisibleRows.length == 0) {
			return;
		}
		copySelectedModifiers(selectedVisibleRows);
	}

	private void copySelectedModifiers(int[] selectedVisibleRows) {
		int[] selectedModelRows = convertRowIndicesViewToModel(selectedVisibleRows);
		Modifier[] selectedModifiers = tableModel.getModifiers(selectedModelRows);
		if (selectedModifiers == null) {
			return;
		}
		// The flag is false here, so mergeable modifiers are skipped and only the others are
		// copied, committed and uploaded.
		copyModifiers(selectedModifiers, false);
		InteractiveForecastingUtil.commitModifiers(environment, environment.getSegmentSelection().getSelectedSegment(), true);
		ModifiersUtil.uploadModifiers(environment, true);

		StringBuilder modifierNames = getModifierAuditLogMessage(selectedModifiers);
		AuditLoggingUtils.logAuditMessage(environment, "SYSLOG.OC.CopyLocalModifier", AuditLoggingUtils.getEventCodeLogMessage("Copied modifiers: " + modifierNames));

	}

	/**
	 * Returns the descriptors of the new copies. If any modifier may not be changed, nothing is
	 * copied and an empty set is returned.
	 */
	private Set<ModifierDescriptor> copyModifiers(Modifier[] selectedModifiers, boolean newCopyOfMergable) {
		if (!ModifiersUtil.modifyingIsAllowedForAllMods(environment.getSegmentSelection().getSelectedSegment(), selectedModifiers)) {
			return Collections.emptySet();
		}
		Set<ModifierDescriptor> modifierDescriptorSet = new HashSet<>();
		for (Modifier modifier : selectedModifiers) {
			if ((modifier instanceof MergeableModifier) && !newCopyOfMergable) {
				continue;
			}
            ModifierDescriptor newModifier = ModifiersUtil.copyModifier(modifier, newCopyOfMergable, dataStore,
                    environment.getRegionConfig(), environment.getSession(), environment.isDisplayUnitsUsed());
            modifierDescriptorSet.add(newModifier);
            // Updated on each pass, so the main panel ends up holding the last copy made.
            this.model.setLastCreatedModifier(newModifier);
            // When the source has an earlier committed version, the new copy is linked to it as
            // its previous modifier.
            ModifierDescriptor originalModifier = ModifiersUtil
                    .getDescriptorOriginalCommittedModifier(modifier.isNewModifier(), modifier.getDescriptor());
            if (originalModifier != null) {
                ModifierDescriptor.savePreviousModifier(newModifier, originalModifier);
            }
            ModifierDescriptor[] toBeCommited = new ModifierDescriptor[1];
            toBeCommited[0] = newModifier;
            // Each copy is committed on its own, before the next one is made.
            ModifiersUtil.commitModifiers(toBeCommited,
                    environment.getDataStore(), environment.getRegionConfig(), true);
		}
		ModifiersUtil.uploadModifiers(environment, true);
		try {
			// Any DataStoreException from flushing is rethrown unchecked, after the copies are
			// committed and uploaded.
			environment.getDataStore().getRuns().flush();
		} catch (DataStoreException e1) {
			throw new RuntimeException(e1);
		}
		return modifierDescriptorSet;
	}

	/**
	 * Delete and copy with newCopyOfMergable true replace the clicked modifier by a new copy,
	 * which the audit entry records as activated or deactivated; a row of -1 or a modifier that
	 * may not be changed is ignored.
	 */
	private void toggleSelectedModifier(int selectedVisibleRow) {
		if (selectedVisibleRow == -1) {
			return;
		}
		int selectedModelRow = table.convertRowIndexToModel(selectedVisibleRow);
		Modifier modifier = tableModel.getModifier(selectedModelRow);
		if (!ModifiersUtil.modifyingIsAllowed(environment.getSegmentSelection().getSelectedSegment(), modifier)) {
			return;
		}
		// Loading is switched off between the delete and the copy, and switched on again before
		// commit and upload.
		model.enableLoadingModifiers(false);
		deleteModifiers(new Modifier[] {modifier}, false);
		Set<ModifierDescriptor> modifierDescriptors = copyModifiers(new Modifier[] {modifier}, true);
		model.enableLoadingModifiers(true);
		InteractiveForecastingUtil.commitModifiers(environment, environment.getSegmentSelection().getSelectedSegment(), true);
		ModifiersUtil.uploadModifiers(environment, true);

		// Names come from the new descriptors and null entries are skipped; if copying was
		// refused, the set is empty and the audit text lists no names.
		final StringBuilder modifierNames = new StringBuilder("");
		modifierDescriptors.forEach(modifierDescriptor -> {
			if (modifierDescriptor != null) {
				if (!modifierNames.toString().isEmpty()) {
					modifierNames.append(", ");
				}
				modifierNames.append("'" + modifierDescriptor.getName() + "'");
			}
		});
		AuditLoggingUtils.logAuditMessage(environment, "SYSLOG.OC.ActivateLocalModifier", AuditLoggingUtils.getEventCodeLogMessage("Modifiers Activated/Deactivated: " + modifierNames));

		dataStore.getRuns().getModifierDescriptors().fireChangeEvent(modifierDescriptors.toArray(new ModifierDescriptor[modifierDescriptors.size()]));
	}

	/**
	 * Replaces the table contents and then rebuilds the selection. The old selection is captured
	 * first, so it can be found again by descriptor in the new rows.
	 */
	public void setModifiers(Modifier[] modifiers, ModifierDescriptor modifierDescriptor, ModifierType modifierType) {
		Modifier[] selectedModifiers = getSelectedModifiers();

		this.disableEvent = true;
	
		this.tableModel.setModifiers(modifiers);

		// Selection priority: an explicit descriptor wins, then the previous selection, then every
		// mergeable location-attribute modifier of the given type.
		if ((modifierDescriptor != null) && (modifierDescriptor != ModifierDescriptor.NONE)) {
			ModifierDescriptor[] selectedDescriptors = getModifierDescriptorsByType(modifiers, environment.getRegionConfig().getModifierTypes().getModifierType(modifierDescriptor.getModType()),
					environment.getRegionConfig().getModifierTypes());
			// If the descriptor's type has no mergeable location-attribute modifiers in the list,
			// only that descriptor is selected.
			if (selectedDescriptors.length == 0) {
				setSelectedModifiers(new ModifierDescriptor[]{modifierDescriptor});
			} else {
				setSelectedModifiers(selectedDescriptors);
			}
		} else if (selectedModifiers != null) {
			ModifierDescriptor[] selectedDescriptors = new ModifierDescriptor[selectedModifiers.length];
			for(int i=0; i < selectedDescriptors.length; i++ ) {
				selectedDescriptors[i] = selectedModifiers[i].getDescriptor();
			}
			setSelectedModifiers(selectedDescriptors);
		} else if ((modifierType != null) && (modifierType != ModifierEditorType.NONE)) {
			ModifierDescriptor[] selectedDescriptors = getModifierDescriptorsByType(modifiers, modifierType, environment.getRegionConfig().getModifierTypes());
			setSelectedModifiers((ModifierDescriptor.clasz ).removeNull(selectedDescriptors));
		}
		// The listener is muted, so the merge runs here once, directly, on the rebuilt selection.
		mergeModifiersAndUpdateModel();
		// Add event listener again.
		disableEvent = false;
		// The refreshed list has arrived, so action clicks are allowed again.
		waitForTableUpdate.set(false);
	}

	/**
	 * Fills a slot only for a matching modifier and passes the array through removeNull. Example:
	 * three modifiers where only the second matches give [null, d2, null] before that call.
	 */
	private static ModifierDescriptor[] getModifierDescriptorsByType(Modifier[] modifiers, ModifierType modifierType, ModifierTypes modifierTypes) {
		ModifierDescriptor[] descriptors = new ModifierDescriptor[modifiers.length];

		for(int i=0;i<modifiers.length;i++)  {
			Modifier mod = modifiers[i];
			boolean mergeablePlusLocationAttribute = mod.getModifierEditorType() == modifierType
					&& mod instanceof MergeableModifier
					&& !modifierTypes.isWhatIfModifierType(modifierType)
					&& mod.getModifierEditorType() instanceof LocationAttributeModifierType;
			if(mergeablePlusLocationAttribute)  {
				descriptors[i] = mod.getDescriptor();
			}
		}
		return (ModifierDescriptor.clasz ).removeNull(descriptors);
	}

	/**
	 * Unselect currently selected modifier of table to be able to reselect it later (to refresh the displayed TimeSeriesSets).
	 */
	public void unselectModifier() {
		this.table.clearSelection();
	}

	/**
	 * This method tries to get the {@link MergeableModifier} of the given
	 * {@link ModifierType}. If it succeeds then it merges all of the
	 * {@link MergeableModifier} which have the same {@link ModifierType} to a new
	 * {@link MergeableModifier}.
	 *
	 * @param selectedMergedType Find a MergeableModifier with this {@link ModifierType}.
	 * @return Return a --new-- {@link MergeableModifier}
	 */
	public MergeableModifier tryToGetaMergedModifier(ModifierType selectedMergedType) {
		// The first mergeable modifier of the type starts the merge, and that call also selects
		// its visible siblings in the table.
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			Modifier modifier = tableModel.getModifier(i);
			if ((modifier instanceof MergeableModifier) && (selectedMergedType == modifier.getModifierEditorType())) {
				return selectAdditionalLocationAttributeModifiers(new Modifier[]{modifier}, environment.getRegionConfig().getModifierTypes());
			}
		}
		return null;
	}

	/**
	 * This method tries to get the {@link Modifier} of the given
	 * {@link ModifierType} and selects its row.
	 *
	 * @param selectedMergedType Find a Modifier with this {@link ModifierType}.
	 * @return Return an existing {@link Modifier}
	 */
	public Modifier getModifier(ModifierType selectedMergedType) {
		// Returns the first match in model order; its row is selected, replacing the current
		// selection, only when it is visible, yet the modifier is returned either way.
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			Modifier modifier = tableModel.getModifier(i);
			if (selectedMergedType == modifier.getModifierEditorType()) {
				int viewIndex = table.convertRowIndexToView(i);
				if (viewIndex != -1) {
					table.setRowSelectionInterval(viewIndex, viewIndex);
				}
				return modifier;
			}
		}
		return null;
	}

	/**
	 * Matches by fastEquals against every model row; the first match sets the selection when
	 * nothing is selected and later matches add to it. Descriptors without a row, or whose row is
	 * filtered out, are ignored.
	 */
	public void setSelectedModifiers(ModifierDescriptor[] modifiers) {
		if (modifiers == null) {
			return;
		}
		for (ModifierDescriptor modifier : modifiers) {
			for (int i = 0; i < tableModel.getRowCount(); i++) {
				Modifier selectedModifier = tableModel.getModifier(i);
				if (selectedModifier.getDescriptor().fastEquals(modifier)) {
					int viewIndex = table.convertRowIndexToView(i);
					if (viewIndex != -1) {
						if (table.getSelectedRowCount() == 0) {
							table.setRowSelectionInterval(viewIndex, viewIndex);
						} else {
							table.addRowSelectionInterval(viewIndex, viewIndex);
						}
					}
				}
			}
		}
		repaint();
	}

	public void emptyTabel() {
		// Clears the remembered modifier and calls removeAll on the table component; the table
		// model is not touched.
		this.lastSelectedModifier = null;
		this.table.removeAll();
	}

	/**
	 * Return the (first) modifier that is selected.
	 *
	 * @return The selected modifier or null.
	 */
	public Modifier getSelectedModifier() {
		Modifier[] modifiers = getSelectedModifiers();
		if (modifiers != null && modifiers.length > 0) {
			return modifiers[0];
		}
		return null;
	}

	/**
	 * Return an array of all selected modifiers.
	 *
	 * @return An array of selected modifiers or null.
	 */
	public Modifier[] getSelectedModifiers() {
		// Returns null, not an empty array, when nothing is selected; callers check for null. The
		// order follows the view.
		int[] selectedVisibleRowIndices = table.getSelectedRows();
		if (selectedVisibleRowIndices.length == 0) {
			return null;
		}
		Modifier[] modifiers = new Modifier[selectedVisibleRowIndices.length];
		for (int i = 0; i < modifiers.length; i++) {
			int selectedModelRowIndex = table.convertRowIndexToModel(selectedVisibleRowIndices[i]);
			modifiers[i] = tableModel.getModifier(selectedModelRowIndex);
		}
		return modifiers;
	}

	/**
	 * Turns a view column index into its column type; -1, as columnAtPoint gives outside any
	 * column, yields null.
	 */
	private ModifierTableColumn getColumn(int viewIndex) {
		if (viewIndex == -1) {
			return null;
		}
		int modelIndex = table.convertColumnIndexToModel(viewIndex);
		return tableModel.getTableColumnType(modelIndex);
	}

	/**
	 * Removes only the view's TableColumn, while the model column stays; an already hidden column
	 * is left alone, and fireTableStructureChanged brings it back.
	 */
	private void hideColumn(int modelIndex) {
		int viewIndex = table.convertColumnIndexToView(modelIndex);
		if (viewIndex == -1) {
			return;
		}
		TableColumnModel tableColumnModel = table.getColumnModel();
		TableColumn tableColumn = tableColumnModel.getColumn(viewIndex);
		tableColumnModel.removeColumn(tableColumn);
	}

	/**
	 * Applies the dialog's choice by rebuilding all columns, hiding those marked invisible and
	 * restoring the previous view order.
	 */
	private void showColumnSelectionActionListener(ActionEvent actionEvent) {
		ModifiersTableColumnSelectionPanel columnSelectionPanel = new ModifiersTableColumnSelectionPanel(WindowUtils.findTopWindow(), table);
		columnSelectionPanel.setVisible(true);

		if (columnSelectionPanel.getOption() == JOptionPane.YES_OPTION) {
			TableColumnModel columnModel = table.getColumnModel();
			// Indexed by view position and holding the model index shown there, so the current
			// order survives the rebuild.
			int[] modelToView = new int[columnModel.getColumnCount()];
			for (int i = 0; i < columnModel.getColumnCount(); i++) {
				modelToView[i] = table.convertColumnIndexToModel(i);
			}

			// The structure change recreates every column in model order, which brings back
			// columns hidden earlier.
			tableModel.fireTableStructureChanged();

			List<Integer> invisibleColumns = columnSelectionPanel.getInvisibleColumns();
			for (int invisibleColumn : invisibleColumns) {
				hideColumn(invisibleColumn);
			}

			int newViewIndex = 0;
			// Example: saved model order [3, 1, 0] moves model 3 to view 0, 1 to view 1 and 0 to
			// view 2; columns made visible in the dialog keep their places after these.
			for (int modelIndex : modelToView) {
				int viewIndex = table.convertColumnIndexToView(modelIndex);
				if (viewIndex == -1) {
					continue;
				}
				columnModel.moveColumn(viewIndex, newViewIndex);
				newViewIndex += 1;
			}
		}
	}

	/**
	 * Visible columns are saved by id in view order, and hidden ones by column name; hideColumns
	 * accepts both forms when reading.
	 */
	private void writeVisibleColumnsToUserSettings() {
		TableColumnModel tableColumnModel = table.getColumnModel();
		String[] columnIds = new String[tableColumnModel.getColumnCount()];
		for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
			int viewIndex = i;
			int modelIndex = table.convertColumnIndexToModel(viewIndex);
			columnIds[i] = tableModel.getColumnId(modelIndex);
		}

		String visibleColumnIds = TextUtils.join(columnIds, ';');
		UserSettings.setString("Modifiers", "tableColumns", visibleColumnIds);

		// The capacity is the number of hidden columns: model columns minus view columns.
		List<String> invisibleColumns = new ArrayList<>(tableModel.getColumnCount() - tableColumnModel.getColumnCount());
		for (int i = 0; i < tableModel.getColumnCount(); i++) {
			if (table.convertColumnIndexToView(i) == -1) {
				invisibleColumns.add(tableModel.getColumnName(i));
			}
		}
		String invisibleColumnIds = TextUtils.join(invisibleColumns, ';');
		UserSettings.setString("Modifiers", "invisibleTableColumns", invisibleColumnIds);
	}

	/**
	 * Restores model order with user-defined columns hidden and deletes the saved layout, so the
	 * next full table also starts from this default.
	 */
	private void restoreDefaultColumnsActionListener(ActionEvent actionEvent) {
		tableModel.fireTableStructureChanged();
		hideUserDefinedColumns();
		UserSettings.deleteValue("Modifiers", "tableColumns");
		UserSettings.deleteValue("Modifiers", "invisibleTableColumns");
	}

	/**
	 * Column types absent from this table are skipped.
	 */
	private void disableFilteringForColumns(TableColumnType[] columns) {
		for (TableColumnType column : columns) {
			int columnIndex = tableModel.getColumnIndex(column.toString());
			if (columnIndex == -1) {
				continue;
			}
			filter.disableFilteringForColumn(columnIndex);
		}
	}

	/**
	 * Saves the current layout for either constructor, although only the full-table constructor
	 * reads it back.
	 */
	@Override public void dispose() {
		writeVisibleColumnsToUserSettings();
	}
}
