/*
 * Shows the tabular config files (dBase or GeoJSON tables) linked to the current explorer
 * selection. A list of matching files sits on top and the selected file's rows appear in a table
 * viewer below, with a toolbar to filter, edit, revert, commit and export. The explorer, segment
 * and shape-layer callbacks update the locations, parameters and qualifiers fields, rebuild the
 * file list and set the resultSetViewDirty flag. A background thread polls that flag, saves
 * pending edits, reads the selected file into a MemoryResultSet with derived columns added, and
 * hands it to the viewer on the event dispatch thread. setConfigFile, if used, must come before
 * run, and run must come before the other callbacks because it creates the viewer and the toolbar
 * buttons they read.
 */
package nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;

import nl.ixvodex.fews.castor.TabularConfigFilesDisplayComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.ShapeLayerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TabularConfigFileColumnInfo;
import nl.ixvodex.fews.system.data.config.region.TabularConfigFileInfo;
import nl.ixvodex.fews.system.data.config.region.TabularConfigFileInfos;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.geomap.ShapeResourceLayer;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.Names;
import nl.ixvodex.sql.dbase.DBaseResultSet;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposables;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.function.IntPredicate;
import nl.ixvodex.util.function.TriFunction;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.SwingUtils;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.ListFindAction;

/**
 * State is shared between the event dispatch thread and the loader thread only through the two
 * atomic flags and the volatile selectedTabularFile; the other fields are read by the loader
 * without synchronization.
 */
public final class TabularConfigFilesDisplay extends JPanel implements
	FewsExplorerPlugin, ConfigFileConsumer, TitleProvider, FewsExplorerSelectionConsumer, SegmentSelectionConsumer, ShapeLayerSelectionConsumer
{
	/**
	 * Owns the loader thread; isAlive reports true until this has been disposed.
	 */
	private final Disposables disposables = new Disposables();
	private final JToolBarPlus toolBar = new JToolBarPlus();
	private TabularConfigFilesViewerPanel resultSetViewerPanel;
	/**
	 * Set while updateFileList rebuilds the list model, so the selection events that clearing and
	 * refilling the list fire are ignored by both list listeners instead of triggering reloads.
	 */
	private final AutoOff disableEvents = new AutoOff();
	/**
	 * Display configuration; while it is NONE, run leaves castor null and initToolBar then treats
	 * the user as an editor unless the config is used from a database.
	 */
	private ConfigFile configFile = ConfigFile.NONE;
	private JToggleButton lockButton = null;
	private JToggleButton listAllFilesButton = null;
	private JToggleButton modifiersVisibleButton = null;
	private JToggleButton editModeButton = null;
	private JToggleButton showOriginalsButton = null;
	private JToggleButton showAutomaticColumnsButton = null;
	private JToggleButton onlyShowEditsButton = null;
	private JToggleButton onlyShowErrorsButton = null;
	/**
	 * Raised on the event thread and consumed by the loader with getAndSet(false), so several
	 * requests made between two polls collapse into a single reload.
	 */
	private final AtomicBoolean resultSetViewDirty = new AtomicBoolean(false);
	/**
	 * Raised by setSegment so that the next setFewsExplorerSelection call is skipped once and does
	 * not overwrite the segment's tabular locations with the plain explorer locations.
	 */
	private final AtomicBoolean segmentUpdated = new AtomicBoolean(false);

	private FewsEnvironment environment = null;
	private TabularConfigFilesDisplayComplexType castor = null;

	private final DefaultListModel<ConfigFile> configFileNamesModel = new DefaultListModel<>();
	private JList<ConfigFile> fileNameList = null;
	/**
	 * Written on the event thread and read once per load cycle by the loader thread, hence
	 * volatile.
	 */
	private volatile ConfigFile selectedTabularFile = ConfigFile.NONE;
	/**
	 * Together with parameters and qualifiers, these supply the ids that decide which files are
	 * listed and which table rows get selected after a load.
	 */
	private Locations locations = Location.NONE;
	private Parameters parameters = Parameter.NONE;
	private Qualifiers qualifiers = Qualifier.NONE;
	/**
	 * -1 means no map shape is selected; otherwise a 0-based table row chosen on the map that
	 * replaces the id-based row selection in the next load.
	 */
	private int shapeIndex = -1;
	private ShapeResourceLayer shapeResourceLayer = null;

	/**
	 * Runs loadResultSetRunnable repeatedly; registered with disposables and started only at the
	 * end of run, once the viewer and buttons exist.
	 */
	private final ExtendedThread loadResultSetThread = disposables.add(ThreadUtils.newThread(
		this::loadResultSetRunnable, "_TabularConfigFilesDisplay.loadResultSet"));

	/**
	 * Ignores intermediate drag events and events fired while the list is being rebuilt; otherwise
	 * remembers the chosen file and marks the view dirty for the loader.
	 */
	private void fileListSelectionListener(ListSelectionEvent e)
	{
		if (e.getValueIsAdjusting())
			return;
		if (disableEvents.isSet())
			return;

		// store currently selected location
		selectedTabularFile = ObjectUtils.defaultIfNull(fileNameList.getSelectedValue(), ConfigFile.NONE);
		// Narrows locations to the row currently selected in the old table, so the newly chosen
		// file opens with that location's rows selected.
		storeSelectedLocation();

		resultSetViewDirty.set(true);
	}

	/**
	 * Replaces locations by the single location whose id is selected in the table; with no
	 * selection or an id unknown to the region config, locations stays as it was.
	 */
	private void storeSelectedLocation()
	{
		String selectedId = resultSetViewerPanel.getSelectedId();
		if (selectedId == null)
			return;
		Location location = environment.getRegionConfig().getLocations().get(selectedId);
		if (location != null)
			locations = location;
	}

	/**
	 * Order matters: the viewer must exist before configureGui registers listeners on it, castor
	 * must be unmarshalled before initToolBar computes edit rights, and edit marks are loaded
	 * before the list first renders bold entries.
	 */
	@Override
	public void run(FewsEnvironment environment, String locationKey)
		throws Exception
	{
		this.environment = environment;
		resultSetViewerPanel = new TabularConfigFilesViewerPanel(this::firstEditActionPerformed, environment.getDateFormat());
		castor = configFile.isNone() ? null : (TabularConfigFilesDisplayComplexType)configFile.unmarshal(TabularConfigFilesDisplayComplexType.class);

		DataStore dataStore = environment.getDataStore();
		RegionConfig regionConfig = environment.getRegionConfig();
		// A failure to load the edit marks is only logged, so the display still opens without
		// them.
		ExceptionUtils.logOnError(() -> regionConfig.getTabularConfigFileInfos().loadEditMarks(dataStore.getEditConfigDir(), dataStore.getConfig().getMapLayerFiles()));

		configureGui(environment);
		loadResultSetThread.start();
	}

	private void configureGui(FewsEnvironment e)
	{
		// Swing components are built here, so this must run on the event dispatch thread.
		assert ThreadUtils.isEventDispatchThread();
		setLayout(new BorderLayout());

		initToolBar();

		TabularConfigFileListSelectionListener selectionListener = new TabularConfigFileListSelectionListener(
			resultSetViewerPanel.getTable(), this, e);
		// A row picked in the table clears shapeIndex, so the next reload selects rows by id
		// rather than by the map shape.
		resultSetViewerPanel.addListSelectionListener((ListSelectionEvent inE) ->
		{
			if (disableEvents.isSet())
				return;
			shapeIndex = -1;
			selectionListener.valueChanged(inE);
		});
		resultSetViewerPanel.setUserSettingsSubjectPrefix("Tabular Config Files");

		JScrollPane fileNameListScrollPane;

		fileNameListScrollPane = getFileNameListScrollPane();
		fileNameListScrollPane.setBorder(BorderFactory.createEmptyBorder());
		resultSetViewerPanel.setBorder(BorderFactory.createEmptyBorder());
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, fileNameListScrollPane, resultSetViewerPanel);
		splitPane.setOneTouchExpandable(true);
		add(splitPane, BorderLayout.CENTER);

		// Initially show an empty table.
		resultSetViewerPanel.setResultSet(null, MemoryResultSet.NONE, e, Clasz.ints.emptyArray(), ConfigFile.NONE,
			modifiersVisibleButton.isSelected(), onlyShowErrorsButton.isSelected(), onlyShowEditsButton.isSelected());

		// update file list to show relevant files
		FewsExplorerSelection selection = e.getSelection();
		// A selected segment's tabular locations take precedence when present and not NONE;
		// otherwise the explorer selection's locations are used.
		Locations tabularLocations = getTabularLocations(e);
		if (tabularLocations != null && !Location.NONE.equals(tabularLocations))
			locations = tabularLocations;
		else
			locations = selection.getLocations();
		parameters = selection.getParameters();
		qualifiers = selection.getQualifiers();
		updateFileList();
	}

	/**
	 * Returns null when no segment is selected or the selection has no segment node, which the
	 * caller treats like an empty result.
	 */
	private static Locations getTabularLocations(FewsEnvironment environment)
	{
		SegmentSelection segmentSelection = environment.getSegmentSelection();
		if (SegmentSelection.NONE.equals(segmentSelection))
			return null;

		SegmentNode selectedSegment = segmentSelection.getSelectedSegment();
		if (selectedSegment == null)
			return null;

		return selectedSegment.getTabularLocations();
	}

	private JScrollPane getFileNameListScrollPane()
	{
		assert ThreadUtils.isEventDispatchThread();
		// The list shares configFileNamesModel, which updateFileList clears and refills.
		fileNameList = new JList<>(configFileNamesModel);

		// add listeners
		fileNameList.addKeyListener(new IncrementalSearchKeyListener(new ListFindAction(true)));
		fileNameList.addListSelectionListener(this::fileListSelectionListener);

		// change the display to bold when save is pending.
		fileNameList.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				ConfigFile configFile = (ConfigFile)value;
				// A file shows bold once it carries edits, or while it is selected and the viewer
				// still holds unsaved changes; validation errors additionally turn it red.
				if (configFile.isEdited() || (isSelected && resultSetViewerPanel.isSavePending()))
					component.setFont(component.getFont().deriveFont(Font.BOLD));
				if (configFile.isTabularValidationError())
					component.setForeground(Color.RED);
				return component;
			}
		});

		JScrollPane scrollPane = new JScrollPane(fileNameList);
		// The height is scaled for screen resolution and used as both preferred and maximum
		// height, so the split pane gives the remaining space to the table.
		int height = SwingUtils.scale(80); // limit the height
		scrollPane.setPreferredSize(new Dimension(-1, height));
		scrollPane.setMaximumSize(new Dimension(-1, height));
		scrollPane.revalidate();
		scrollPane.setAutoscrolls(false);
		return scrollPane;
	}

	/**
	 * Each cycle sleeps 200 ms before checking the flag, so a change is picked up within about
	 * that time.
	 */
	private void loadResultSetRunnable()
		throws Exception
	{
		// Repeatedly executed by the load thread. When the view has been marked
		// dirty, pending edits are saved and the selected tabular file is
		// reloaded into the resultSetViewerPanel.

		assert Thread.currentThread() == loadResultSetThread;

		// Check the status after the interval sleep.
		loadResultSetThread.setRepeatSleepMillis(200L);
		// Claims the pending request; a dirty flag set again while this load runs leads to one
		// more cycle afterwards.
		if (!resultSetViewDirty.getAndSet(false))
			return;

		// If the results are dirty then save them.
		resultSetViewerPanel.saveWhenEdited();

		// Read once into a local so that a selection change on the event thread cannot mix two
		// files within a single load.
		ConfigFile selectedTabularFile = this.selectedTabularFile;

		// Exit if there is no selected file.
		if (selectedTabularFile.isNone())
		{
			// clear resultSetViewerPanel
			EventQueue.invokeLater(() -> resultSetViewerPanel.setResultSet(null, MemoryResultSet.NONE,
				environment, Clasz.ints.emptyArray(), ConfigFile.NONE, false, false, false));
			return;
		}

		// construct ids set
		HashSet<Object> ids = new HashSet<>();
		// A file without registered info falls back to NONE, whose missing id column makes the
		// load select no rows.
		TabularConfigFileInfo tabularConfigFileInfo = ObjectUtils.defaultIfNull(
			environment.getRegionConfig().getTabularConfigFileInfos().get(selectedTabularFile), TabularConfigFileInfo.NONE);
		String idColumnName = tabularConfigFileInfo.getIdColumnName();
		// Ids are taken only from the kinds of object the file contains, e.g. a file holding
		// locations only ignores selected parameters and qualifiers.
		if (tabularConfigFileInfo.containsLocations())
			locations.forEach(l -> ids.add(l.getId()));
		if (tabularConfigFileInfo.containsParameters())
			parameters.forEach(p -> ids.add(p.getId()));
		if (tabularConfigFileInfo.containsQualifiers())
			qualifiers.forEach(q -> ids.add(q.getId()));

		// determine the selected rows to display
		boolean isGeoJsonSupport = "geojson".equalsIgnoreCase(selectedTabularFile.getExtension());

		// Collects the positions, within the allowed ids, of the ids found in the file, so
		// copyMissingRows can add rows for the rest.
		IntSet matchedIndexes = new IntSet();
		boolean isEdited = selectedTabularFile.isEdited();
		// With Show originals on, the edited flag is cleared for the duration of the read and
		// restored in the finally block, so the file is read as if it had no edits.
		if (showOriginalsButton.isSelected())
			selectedTabularFile.setEdited(false);
		// GeoJSON is read with the last used shape type; dBase files with the last used charset,
		// or ISO-8859-1 when none was recorded.
		try (DBaseResultSet dbaseResultSet = new DBaseResultSet(isGeoJsonSupport
			? selectedTabularFile.createGeoJsonDBaseFileReader(selectedTabularFile.getLastUsedShapeType(), selectedTabularFile.getLastUsedTimeZone())
			: selectedTabularFile.createDBaseFileReader(ObjectUtils.defaultIfNull(selectedTabularFile.getLastUsedCharset(), StandardCharsets.ISO_8859_1), selectedTabularFile.getLastUsedTimeZone())))
		{
			// The target layout is the file's columns plus any derived columns, so derived values
			// can be written next to the copied data.
			MemoryResultSetMetaData metaData = getDecoratedMemoryResultSet(dbaseResultSet.getMetaData(), tabularConfigFileInfo);
			Names names = new Names(metaData, Clasz.strings.emptyArray(), "");
			MemoryResultSet memoryResultSet = ObjectUtils.ignoreCloseable(new MemoryResultSet(metaData, names));
			// Each source row is copied into the memory result set; checked exceptions from the
			// lambda are passed on unwrapped through sneakyThrow and leave through the
			// try-with-resources.
			dbaseResultSet.forEach(() ->
			{
				try
				{
					copyExistingRow(tabularConfigFileInfo, dbaseResultSet, memoryResultSet, matchedIndexes);
				}
				catch (Throwable t)
				{
					throw sneakyThrow(t);
				}
			});
			copyMissingRows(tabularConfigFileInfo, memoryResultSet, matchedIndexes);

			// findRows returns 1-based result set rows and the table counts from 0, e.g. matches
			// {1, 4} become table rows {0, 3}.
			int[] rows = idColumnName == null ? Clasz.ints.emptyArray() : memoryResultSet.findRows(idColumnName, ids);
			IntArrayUtils.increment(rows, -1); // resultSet {1}, table {0}
			// A shape picked on the map overrides the id matches and selects exactly that table
			// row.
			if (shapeIndex != -1)
				rows = new int[] { shapeIndex };

			// Button states are read here on the loader thread and passed by value into the
			// event-thread task.
			boolean onlyShowErrors = onlyShowErrorsButton.isSelected();
			boolean onlyShowEdits = onlyShowEditsButton.isSelected();
			boolean modifiersVisible = modifiersVisibleButton.isSelected();
			final int[] selectedRows = rows;
			EventQueue.invokeLater(() -> resultSetViewerPanel.setResultSet(selectedTabularFile.getBareName(), memoryResultSet, environment,
				selectedRows, selectedTabularFile, modifiersVisible, onlyShowErrors, onlyShowEdits));
		}
		finally
		{
			// Restores the edited flag whether the read succeeded or threw.
			selectedTabularFile.setEdited(isEdited);
		}
	}

	/**
	 * Appends one row and fills the derived columns. The id comes from the id column, falling back
	 * to the referenced id column; when neither exists or the column has a dBase expression, it is
	 * evaluated as an expression for this 0-based source row.
	 */
	private void copyExistingRow(TabularConfigFileInfo tabularConfigFileInfo, ExtendedResultSet sourceResultSet, MemoryResultSet targetResultSet, IntSet matchedIndexes) throws SQLException
	{
		targetResultSet.moveToInsertRow();
		targetResultSet.copyRowFrom(sourceResultSet);

		// determine id for setting missing values or validation
		TabularConfigFileColumnInfo tabularConfigFileColumnInfo = ObjectUtils.defaultIfNullNullable(
			tabularConfigFileInfo.getIdColumnInfo(), tabularConfigFileInfo.getReferencedIdColumnInfo());
		String id = tabularConfigFileColumnInfo == null || !tabularConfigFileColumnInfo.getDBaseExpression().isEmpty()
			? tabularConfigFileInfo.getExpressionId(sourceResultSet.getRow() - 1)
			: sourceResultSet.getString(tabularConfigFileColumnInfo.getColumnName());
		Location location = id == null ? null : environment.getRegionConfig().getLocations().get(id);

		// determine name for setting missing values or validation
		UnmodifiableSet allowedIds = tabularConfigFileInfo.getAllowedIds();
		// Looks the id up in the allowed ids by its hash and a text comparison; -1 means no
		// allowed ids are configured, the id is null, or it is not in the set.
		int index  = allowedIds == null || id == null ?
			-1 : allowedIds.indexOf(id.hashCode(), id, (o1, o2) -> TextUtils.equals((String)o1, (String)o2));

		if (index != -1) // remembered for rows required by the allowed ids
			matchedIndexes.add(index);

		// The allowed name is preferred; a location's own name is used only when no allowed name
		// was found.
		String name = index == -1 ? null : tabularConfigFileInfo.getAllowedName(index);
		if (name == null && location != null) // not matched
			name = location.getName();

		// for validation and setting values
		tabularConfigFileColumnInfo = tabularConfigFileInfo.getParentLocationIdColumnInfo();
		// The parent id is read from its column only when there is no expression-based parent
		// column and a plain column is configured; otherwise it is evaluated as an expression for
		// this row.
		String parentId = tabularConfigFileInfo.getExpressionParentLocationIdColumnInfo() == null && tabularConfigFileColumnInfo != null
			? sourceResultSet.getString(tabularConfigFileColumnInfo.getColumnName())
			: tabularConfigFileInfo.getExpressionParentLocationId(sourceResultSet.getRow() - 1);

		// set the values
		updateString(targetResultSet, tabularConfigFileInfo.getExpressionIdColumnInfo(), id);
		updateString(targetResultSet, tabularConfigFileInfo.getReferencedNameColumnInfo(), name);
		updateString(targetResultSet, tabularConfigFileInfo.getExpressionNameColumnInfo(), name);
		updateString(targetResultSet, tabularConfigFileInfo.getExpressionParentLocationIdColumnInfo(), parentId);
		// The parent name is looked up from the parent id, and stays null when the id is null or
		// unknown.
		Location parentLocation = parentId == null ? null : environment.getRegionConfig().getLocations().get(parentId);
		String parentName = parentLocation == null ? null : parentLocation.getName();
		updateString(targetResultSet, tabularConfigFileInfo.getParentLocationNameColumnInfo(), parentName);

		// Each appended row is filled on the insert row and then left with moveToCurrentRow, the
		// same way copyMissingRows adds its rows.
		targetResultSet.moveToCurrentRow();
	}

	/**
	 * Only for files that require all allowed ids: appends a row, with every other column null,
	 * for each allowed id not seen in the file. With allowed ids {A, B, C} and a file holding A
	 * and C, matched is {0, 2} and one row is added for B.
	 */
	private static void copyMissingRows(TabularConfigFileInfo tabularConfigFileInfo, MemoryResultSet targetResultSet, IntSet matchedIndexes) throws SQLException
	{
		if (!tabularConfigFileInfo.isRequireAllAllowedIds())
			return;
		UnmodifiableSet allowedIds = tabularConfigFileInfo.getAllowedIds();
		if (allowedIds == null)
			return;
		final int count = allowedIds.size();
		for (int i = 0; i < count; i++)
			if (!matchedIndexes.contains(i))
			{
				String id = (String)allowedIds.get(i);
				String name = tabularConfigFileInfo.getAllowedName(i);
				targetResultSet.moveToInsertRow();
				// Every column is first set to null so the new row carries no values except the id
				// and name written below.
				targetResultSet.getMetaData().forEachColumn(targetResultSet::updateNull);
				updateString(targetResultSet, tabularConfigFileInfo.getIdColumnInfo(), id);
				updateString(targetResultSet, tabularConfigFileInfo.getExpressionIdColumnInfo(), id);
				updateString(targetResultSet, tabularConfigFileInfo.getReferencedNameColumnInfo(), name);
				targetResultSet.moveToCurrentRow();
			}
	}

	/**
	 * Writes a string into the named column, first converting a non-VARCHAR column, e.g. a numeric
	 * id column, to VARCHAR so the text value can be stored; a null column info means nothing to
	 * write.
	 */
	private static void updateString(MemoryResultSet targetResultSet, TabularConfigFileColumnInfo tabularConfigFileColumnInfo, String value) throws SQLException
	{
		if (tabularConfigFileColumnInfo == null)
			return;
		int index = targetResultSet.findColumn(tabularConfigFileColumnInfo.getColumnName());
		if (targetResultSet.getColumnType(index) != Types.VARCHAR)
			targetResultSet.convertColumnToVarChar(index);
		targetResultSet.updateString(index, value);
	}

	private MemoryResultSetMetaData getDecoratedMemoryResultSet(MemoryResultSetMetaData metaData, TabularConfigFileInfo tabularConfigFileInfo)
	{
		// Derived id, name and parent columns are placed before the file's columns and the
		// last-edit columns after them; removeNull drops entries that getVirtualColumn did not
		// create.
		return ExceptionUtils.uncheck(() -> new MemoryResultSetMetaData(MemoryResultSetMetaData.clasz.removeNull(new MemoryResultSetMetaData[] {
			getVirtualColumn(metaData, tabularConfigFileInfo.getExpressionIdColumnInfo()),
			getVirtualColumn(metaData, tabularConfigFileInfo.getReferencedNameColumnInfo()),
			getVirtualColumn(metaData, tabularConfigFileInfo.getExpressionNameColumnInfo()),
			getVirtualColumn(metaData, tabularConfigFileInfo.getExpressionParentLocationIdColumnInfo()),
			getVirtualColumn(metaData, tabularConfigFileInfo.getParentLocationNameColumnInfo()),
			metaData,
			getVirtualColumn(metaData, tabularConfigFileInfo.getLastEditUserColumnInfo()),
			getVirtualColumn(metaData, tabularConfigFileInfo.getLastEditTimeColumnInfo())
		}), IntPredicate.all(), "", TriFunction.alwaysNull()));
	}

	/**
	 * Returns null when the column is not configured or already exists in the file, and hides the
	 * last-edit user and time columns unless edit mode is on.
	 */
	private MemoryResultSetMetaData getVirtualColumn(MemoryResultSetMetaData metaData, TabularConfigFileColumnInfo columnInfo)
	{
		if (columnInfo == null)
			return null;
		if (metaData.containsColumn(columnInfo.getColumnName()))
			return null;
		if (columnInfo.getAttributeDef() == AttributeDef.Predefined.LAST_EDIT_TIME && !editModeButton.isSelected())
			return null;
		if (columnInfo.getAttributeDef() == AttributeDef.Predefined.LAST_EDIT_USER && !editModeButton.isSelected())
			return null;
		return new MemoryResultSetMetaData(columnInfo.getColumnName(), Types.VARCHAR, "VARCHAR");
	}

	private ConfigFile getShapeLayerConfigFile()
	{
		if (shapeResourceLayer == null)
			return ConfigFile.NONE;
		// The map layer file is found by the layer's file name with its extension replaced by dbf;
		// an unknown name gives NONE.
		ConfigFile configFile = environment.getDataStore().getConfig().getMapLayerResources().getMapLayerFiles().get(FileUtils.getPathWithOtherExtension(shapeResourceLayer.getFileName(), "dbf"));
		return configFile == null ? ConfigFile.NONE : configFile;
	}

	/**
	 * Rebuilds the list from getVisibleConfigFiles while events are disabled. The previous file
	 * stays selected if it is still listed; otherwise the first file, or NONE for an empty list,
	 * is chosen and the view is marked dirty.
	 */
	private void updateFileList()
	{
		boolean resetSelection = false;
		//CHECKSTYLE.OFF: MultipleVariableDeclarations
		try (AutoOff set = disableEvents.set())
		{
			ConfigFile selectedFile = this.selectedTabularFile;
			ConfigFile[] fileNames = getVisibleConfigFiles();

			// find old selected index if file name exists.
			if (selectedFile.isNone() || !ObjectArrayUtils.containsReference(fileNames, selectedFile))
			{
				resetSelection = true;
				selectedFile = fileNames.length == 0 ? ConfigFile.NONE : fileNames[0];
			}

			// fill jlist with filenames found.
			configFileNamesModel.clear();
			// Refilled from scratch so the list order follows getVisibleConfigFiles.
			ObjectArrayUtils.forEach(fileNames, configFileNamesModel::addElement);

			// restore selected filename if possible
			fileNameList.setSelectedValue(selectedFile, true);
			this.selectedTabularFile = selectedFile;
		}
		//CHECKSTYLE.ON: MultipleVariableDeclarations

		if (resetSelection)
			resultSetViewDirty.set(true);
	}

	/**
	 * Decides which files to list. List all files shows every default map layer file that passes
	 * isIncluded; else a selected shape layer's file is returned alone; else the files linked to
	 * the current locations, parameters and qualifiers are used.
	 */
	private ConfigFile[] getVisibleConfigFiles()
	{
		// select result based on set visibility (remove duplicates)
		Set<ConfigFile> fileNames = new TreeSet<>();

		// add tabular files from config to list
		TabularConfigFileInfos tabularConfigFileInfos = environment.getRegionConfig().getTabularConfigFileInfos();
		if (listAllFilesButton.isSelected())
		{
			// list all mapLayerFiles
			environment.getDataStore().getConfig().getMapLayerFiles().getDefaults().forEachWhere(this::isIncluded, fileNames::add);
			return ConfigFile.clasz.newArrayFrom(fileNames);
		}

		// collect all configFiles related to this shape layer selection
		ConfigFile shapeLayerConfigFile = getShapeLayerConfigFile();
		if (!shapeLayerConfigFile.isNone())
			return new ConfigFile[] { shapeLayerConfigFile };

		// scan location links
		locations.forEach(location -> ObjectArrayUtils.forEachWhere(tabularConfigFileInfos.getConfigFiles(location), this::isIncluded, fileNames::add));

		//scan parameter links
		parameters.forEach(parameter -> ObjectArrayUtils.forEachWhere(tabularConfigFileInfos.getConfigFiles(parameter), this::isIncluded, fileNames::add));

		//scan qualifier links
		qualifiers.forEach(qualifier -> ObjectArrayUtils.forEachWhere(tabularConfigFileInfos.getConfigFiles(qualifier), this::isIncluded, fileNames::add));

		return ConfigFile.clasz.newArrayFrom(fileNames);
	}

	/**
	 * Only tabular files pass, and the errors and edits toggles each further require the matching
	 * flag on the file.
	 */
	private boolean isIncluded(ConfigFile configFile)
	{
		if (!configFile.isTabularFile())
			return false;
		if (onlyShowErrorsButton.isSelected() && !configFile.isTabularValidationError())
			return false;
		if (onlyShowEditsButton.isSelected() && !configFile.isEdited())
			return false;
		return true;
	}

	@Override
	public void setFewsExplorerSelection(FewsExplorerSelection selection)
	{
		// A locked display ignores selection changes; segment and shape-layer updates check the
		// same button.
		if (lockButton.isSelected())
			return;
		// Skipped once right after setSegment, so that its segment-based locations are kept.
		if (segmentUpdated.getAndSet(false))
			return;

		// store the new selection properties
		shapeIndex = -1;
		shapeResourceLayer = null;
		this.locations = selection.getLocations();
		this.parameters = selection.getParameters();
		this.qualifiers = selection.getQualifiers();

		// update the file list and reload the result set.
		updateFileList();
		// Set even when the selected file did not change, because the rows to select depend on the
		// new ids.
		resultSetViewDirty.set(true);
	}

	/**
	 * Edit marks are saved before the loader thread and other disposables are released; a save
	 * failure is only logged.
	 */
	public void dispose()
	{
		DataStore dataStore = environment.getDataStore();
		RegionConfig regionConfig = environment.getRegionConfig();
		ExceptionUtils.logOnError(() -> regionConfig.getTabularConfigFileInfos().saveEditMarks(dataStore.getEditConfigDir()));
		disposables.dispose();
	}

	public String getTitle()
	{
		return "Tabular Config Files";
	}

	public void setConfigFile(ConfigFile configFile)
	{
		this.configFile = configFile;
	}

	public void toFront()
	{
		setVisible(true);
	}

	public boolean isAlive()
	{
		return !disposables.isDisposed();
	}

	/**
	 * Sets locations from the segment and keeps parameters and qualifiers. It does not mark the
	 * view dirty itself; updateFileList does so only when the selected file changes.
	 */
	public void setSegment(SegmentNode segmentNode)
	{
		if (lockButton.isSelected())
			return;
		shapeResourceLayer = null;
		shapeIndex = -1;
		locations = segmentNode.getTabularLocations();
		segmentUpdated.set(true);
		updateFileList();
	}

	/**
	 * Clears all ids and selects the layer's own file, so the list shows only that file and the
	 * reload selects row index of the chosen shape.
	 */
	public void setShapeLayer(ShapeResourceLayer shapeResourceLayer, int index)
	{
		if (lockButton.isSelected())
			return;
		locations = Location.NONE;
		parameters = Parameter.NONE;
		qualifiers = Qualifier.NONE;
		this.shapeResourceLayer = shapeResourceLayer;
		this.shapeIndex = index;
		this.selectedTabularFile = getShapeLayerConfigFile();
		updateFileList();
		resultSetViewDirty.set(true);
	}

	public ShapeResourceLayer getShapeResourceLayer()
	{
		return shapeResourceLayer;
	}

	// to make sure the edits are saved before it is saved from the explorer
	public void saveWhenEdited()
	{
		resultSetViewerPanel.saveWhenEdited();
	}

	/**
	 * Edit controls appear only for editors: with no display config, or with its edit permission,
	 * and only when the config is not used from a database.
	 */
	private void initToolBar()
	{
		toolBar.setRootPane(this);
		toolBar.setIconResource(getClass(), "icons");

		// Lock
		lockButton = toolBar.add("lock.svg", "lock_open.svg", Messages.get("Global.Lock"),
			null, e -> { }, false, "lock");

		// download
		boolean isEditor = (castor == null || Permissions.getInstance().hasPermission(castor.getEditPermission()))
			&& !environment.getDataStore().getConfig().isUsedFromDatabase();

		toolBar.add("download.svg", "Download Latest External Tabular Files", null)
			.setVisible(isEditor);

		// Display all files
		listAllFilesButton = toolBar.add("listAllFiles.svg", "List All Files",
			null, e -> updateFileList(), false, "showAllConfigFiles");

		// Display only files with errors
		onlyShowErrorsButton = toolBar.add("filterErrors.svg", "Only show errors",
			null, (ActionEvent event) ->
			{
				updateFileList();
				resultSetViewDirty.set(true);
			}, false, "onlyShowErrors");

		// The error filter is also shown to non-editors when at least one default map layer file
		// has a validation error.
		onlyShowErrorsButton.setVisible(isEditor || environment.getDataStore().getConfig().getMapLayerFiles().getDefaults().anyMatch(f -> ((ConfigFile)f ).isTabularValidationError()));

		// Display only edited
		onlyShowEditsButton = toolBar.add("filterEdits.svg", "Only show edits",
			null, (ActionEvent e) ->
			{
				updateFileList();
				resultSetViewDirty.set(true);
			}, false, "onlyShowEdits");

		// Display modifierAdded columns.
		modifiersVisibleButton = toolBar.add("modifiersVisible.svg", Messages.get("Modifiers.ModifiersVisible"), null,
			(ActionEvent inE) -> resultSetViewDirty.set(true),
			false, "showAppliedModifiers");

		// Display virtual columns.
		showAutomaticColumnsButton = toolBar.add("virtual.svg", "Show automatic columns", this::automaticColumns, UserSettings.getBoolean("Tabular Config Files", "showAutomaticColumns", true), "showAutomaticColumns");

		// Set after the edits button's creation together with the other edit-only controls.
		onlyShowEditsButton.setVisible(isEditor);

		// Edit Mode
		editModeButton = toolBar.add("editMode.svg", "Edit mode",
			null, this::editModeActionPerformed, false, "editMode");
		// Edit mode takes effect only while Show originals is off, as editModeActionPerformed and
		// showOriginalsActionPerformed both require.
		editModeButton.setVisible(isEditor);

		showOriginalsButton = toolBar.add("showOriginals.svg", "Show originals",
			null, this::showOriginalsActionPerformed, false, "showOriginals");
		// Visible to editors only, like the other edit controls.
		showOriginalsButton.setVisible(isEditor);

		toolBar.add("revert.svg", "Revert", this::revertAllChangesActionPerformed)
			.setVisible(isEditor);

		toolBar.add("refreshConfig.svg", "Refresh Config",
			e -> environment.refreshConfig())
			.setVisible(isEditor);

		toolBar.add("deleteRow.svg", "Delete Row",
			e -> resultSetViewerPanel.deleteSelectedRow())
			.setVisible(isEditor);

		toolBar.add("insertRow.svg", "Add Row", e -> resultSetViewerPanel.addRow())
			.setVisible(isEditor);

		// Runs the standard Swing copy action with the table as the event source, so the table's
		// transfer handler copies its selected cells.
		toolBar.add("copy.svg", "Copy", (ActionEvent e) -> TransferHandler.getCopyAction().actionPerformed(
			new ActionEvent(resultSetViewerPanel.getTable(), e.getID(), e.getActionCommand())));

		toolBar.add("cut.svg", "Cut", (ActionEvent e) -> environment.refreshConfig())
			.setVisible(isEditor);

		toolBar.add("paste.svg", "Paste", resultSetViewerPanel::onPaste)
			.setVisible(isEditor);

		toolBar.add("commit.svg", "Commit changes to config dir", this::commitChanges)
			.setVisible(isEditor);

		// Export To CSV.
		toolBar.add("exportToCsv.svg", Messages.get("Modifiers.ExportToCsv"),
			this::exportToCsvActionPerformed);

		// Add to display.
		add(toolBar, BorderLayout.NORTH);
	}

	/**
	 * Keeps the selected location for the reload and turns editing off while originals are shown,
	 * since the originals are read with the edit flag cleared.
	 */
	private void showOriginalsActionPerformed(ActionEvent e)
	{
		storeSelectedLocation();
		resultSetViewDirty.set(true);
		resultSetViewerPanel.setEditMode(editModeButton.isSelected() && ! showOriginalsButton.isSelected());
	}

	/**
	 * The toolbar can be moved into a host container and later put back with attachTopToolbar.
	 */
	public JComponent detachTopToolbar()
	{
		remove(toolBar);
		return toolBar;
	}

	public JComponent attachTopToolbar()
	{
		toolBar.setRootPane(this);
		add(toolBar, BorderLayout.NORTH);
		return toolBar;
	}

	/**
	 * Exports the table model as currently displayed, so filters applied in the viewer carry over;
	 * the CSV is given the selected file's original file name. Failures are rethrown unchecked.
	 */
	private void exportToCsvActionPerformed(ActionEvent e)
	{
		ConfigFile configFile = fileNameList.getSelectedValue();
		if (configFile == null)
			return;
		// maintain same filename for CSV file
		String originalFileName = configFile.getOriginalFileName();

		// Export to CSV.
		try
		{
			TabularConfigFilesCsvExport.exportTabularConfigFilesCsvFromGui(this, resultSetViewerPanel.getDisplayedTableModel(), originalFileName);
		}
		catch (Exception e1)
		{
			throw new RuntimeException(e1);
		}
	}

	/**
	 * The choice is stored in user settings, so the next run starts the button in the same state.
	 */
	private void automaticColumns(ActionEvent e)
	{
		resultSetViewerPanel.setAutomaticColumnsVisible(showAutomaticColumnsButton.isSelected());
		UserSettings.setBoolean("Tabular Config Files", "showAutomaticColumns", showAutomaticColumnsButton.isSelected());
	}
	/**
	 * Offers three scopes; a cancelled dialog returns null and changes nothing. Pending edits are
	 * saved first so the revert acts on the stored state.
	 */
	private void revertAllChangesActionPerformed(ActionEvent e)
	{
		Object[] options = { "Selected Row", "Selected Files", "All Files" };
		Object selection = JOptionPane.showInputDialog(null, "Revert", "Selection",
			JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		if (selection == null)
			return;
		resultSetViewerPanel.saveWhenEdited();

		// Selected files are read from the list itself; for All Files this list is not used.
		List<ConfigFile> selectedFiles = fileNameList.getSelectedValuesList();
		boolean allFiles = "All Files".equals(selection);
		boolean selectedFile = "Selected Files".equals(selection);
		if (allFiles || selectedFile)
		{
			// revert the edited files
			ExceptionUtils.logOnError(() -> environment.getDataStore().getConfig().getMapLayerFiles().forEachWhere(
				f -> allFiles || selectedFiles.contains(f), f -> f.revert()));
			// Reverting all files also deletes the whole edit config directory; errors there are
			// only logged.
			if (allFiles)
				ExceptionUtils.logOnError(() -> FileUtils.delete(environment.getDataStore().getEditConfigDir()));
			// Edit marks are cleared for the same scope of files as the revert above.
			environment.getRegionConfig().getTabularConfigFileInfos().forEachWhere(
				f -> allFiles || selectedFiles.contains(f.getTabularConfigFile()),
				TabularConfigFileInfo::clearEditMarks);
			updateFileList();
			resultSetViewDirty.set(true);
		}
		else
		{
			// Row revert reads the file again with the edited flag cleared, giving the unedited
			// data the viewer restores the selected row from, and then puts the flag back.
			if (selectedTabularFile.isNone())
				return;
			boolean isEdited = selectedTabularFile.isEdited();
			selectedTabularFile.setEdited(false);
			Charset charset = ObjectUtils.defaultIfNull(selectedTabularFile.getLastUsedCharset(), StandardCharsets.ISO_8859_1);
			try (DBaseFileReader dbaseFileReader = selectedTabularFile.createDBaseFileReader(charset, selectedTabularFile.getLastUsedTimeZone());
				MemoryResultSet memoryResultSet = new MemoryResultSet(new DBaseResultSet(dbaseFileReader)))
			{
				resultSetViewerPanel.revertSelectedRow(memoryResultSet);
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
			finally
			{
				selectedTabularFile.setEdited(isEdited);
			}
			resultSetViewerPanel.requestFocus(); // focus stolen by MessageBox
		}
	}

	/**
	 * Saves pending edits, commits each map layer file's edits, deletes the edit directory and
	 * clears all edit marks; the repaints drop the bold markers. File errors are logged, not
	 * shown.
	 */
	private void commitChanges(ActionEvent actionEvent)
	{
		resultSetViewerPanel.saveWhenEdited();
		ExceptionUtils.logOnError(() -> environment.getDataStore().getConfig().getMapLayerFiles().forEach(ConfigFile::commitEdited));
		ExceptionUtils.logOnError(() -> FileUtils.delete(environment.getDataStore().getEditConfigDir()));
		environment.getRegionConfig().getTabularConfigFileInfos().forEach(TabularConfigFileInfo::clearEditMarks);
		fileNameList.repaint();
		resultSetViewerPanel.repaint();
	}

	/**
	 * Changing edit mode reloads the table, because the last-edit columns are added only in edit
	 * mode.
	 */
	private void editModeActionPerformed(ActionEvent e)
	{
		resultSetViewerPanel.setEditMode(editModeButton.isSelected() && ! showOriginalsButton.isSelected());
		resultSetViewDirty.set(true);
	}

	/**
	 * Called by the viewer on the first edit, so the list repaints and the file turns bold at
	 * once.
	 */
	private void firstEditActionPerformed(ActionEvent e)
	{
		fileNameList.repaint();
	}

	// rethrows a checked exception from a lambda without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// At the call site T is inferred as RuntimeException, so the compiler asks for no catch or
		// throws clause while the original checked exception is thrown unchanged.
		throw (T)thrown;
	}
}
