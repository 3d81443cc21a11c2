/*
 * Shows the tabular and dbf config files linked to the current explorer selection, segment or
 * shape layer, and the rows of the chosen file that match the selected locations. Selection
 * callbacks only store the new locations, parameters, qualifiers or shape layer and raise a dirty
 * flag. A background thread polls those flags every 200 ms. It rebuilds the file list on the Swing
 * event thread and loads the selected file into the viewer panel on its own thread. The lock
 * toggle freezes the current content by making the selection callbacks and the file list rebuild
 * return early.
 */
package nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.ShapeLayerSelectionConsumer;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.geomap.ShapeResourceLayer;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.dbase.DBaseResultSet;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.MnemonicUtils;

public class TabularConfigFilesDisplay extends JPanel implements FewsExplorerPlugin, ConfigFileConsumer,
		TitleProvider, FewsExplorerSelectionConsumer, SegmentSelectionConsumer, ShapeLayerSelectionConsumer {

	private final TabularConfigFilesViewerPanel resultSetViewerPanel = new TabularConfigFilesViewerPanel();
	private ConfigFile configFile = ConfigFile.NONE;
	private JToggleButton lockButton = null;
	private boolean lockedForChange = false;
	/**
	 * Cleared by dispose to end the polling loop; volatile because the polling thread reads it.
	 */
	private volatile boolean alive = true;
	/**
	 * The dirty flags are set by Swing callbacks and consumed with getAndSet(false) by the polling
	 * thread, so several changes within one 200 ms tick cause only one update.
	 */
	private final AtomicBoolean resultSetViewDirty = new AtomicBoolean(false);
	private final AtomicBoolean fileListDirty = new AtomicBoolean(false);
	/**
	 * Set by setSegment so that the explorer selection event that follows a segment change is
	 * ignored once and does not overwrite the segment's locations.
	 */
	private final AtomicBoolean segmentUpdated = new AtomicBoolean(false);
	/**
	 * Stays false until the first highlight check after setShapeLayer, which is then skipped.
	 */
	private final AtomicBoolean shapeLayerHighLightRequired = new AtomicBoolean(false);
	private FewsEnvironment environment = null;
	private final DefaultListModel<ConfigFile> configFileNamesModel = new DefaultListModel<>();
	/**
	 * Mirrors configFileNamesModel in the same order, so a JList index is also an index into this
	 * set's iteration order; both are guarded by synchronizing on configFileNamesModel.
	 */
	private final Set<ConfigFile> configFileList = new LinkedHashSet<>();
	private JList<ConfigFile> fileNameList = null;
	private Locations locations = Location.NONE;
	private Parameters parameters = Parameter.NONE;
	private Qualifiers qualifiers = Qualifier.NONE;
	/**
	 * Integer.MIN_VALUE means no shape row is selected; RowSelector treats the same value as
	 * having no initial row.
	 */
	private int shapeIndex = Integer.MIN_VALUE;
	private ShapeResourceLayer shapeResourceLayer = null;
	private boolean showModifiedValues = false;

	// threads
	private Thread updateFileListDisplayThread = ThreadUtils.DEAD_THREAD;

	/**
	 * A finished change of the selected file only marks the result set dirty; the polling thread
	 * does the loading.
	 */
	private final ListSelectionListener fileListSelectionListener = e -> {
		if (e.getValueIsAdjusting()) {
			return;
		}
		resultSetViewDirty.set(true);
	};

	public TabularConfigFilesDisplay() {
	}

	@Override
	public void run(final FewsEnvironment environment, final String args) throws Exception {
		// Stored before configureGui, because the listeners and panels created there rely on the
		// environment.
		this.environment = environment;
		configureGui(environment);
		// threads
		updateFileListDisplayThread = ThreadUtils.newThread(this::updateFileListDisplayRunnable, "_TabularConfigFilesDisplay.updateFileListDisplay");
		updateFileListDisplayThread.start();
	}

	private void configureGui(final FewsEnvironment environment) {
		setLayout(new BorderLayout());
		resultSetViewerPanel.addListSelectionListener(new TabularConfigFileListSelectionListener(resultSetViewerPanel.getTable(),this, environment));
		resultSetViewerPanel.setUserSettingsSubjectPrefix(getTitle());
		final JScrollPane scrollPane = getFileNameListScrollPane();
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		resultSetViewerPanel.setBorder(BorderFactory.createEmptyBorder());
		final JSplitPane jSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollPane, resultSetViewerPanel);
		add(jSplitPane, BorderLayout.CENTER);
		final JPanel bottomPanel = configureBottomPanel();
		add(bottomPanel, BorderLayout.SOUTH);
		// start with an empty result set
		resultSetViewerPanel.setResultSet(null, ExtendedResultSet.NONE, environment.getDateFormat(), System.nanoTime());
		// Seeds the display from the explorer's current selection and marks the file list dirty,
		// so the first poll fills it.
		final FewsExplorerSelection selection = environment.getSelection();
		locations = selection.getLocations();
		parameters = selection.getParameters();
		qualifiers = selection.getQualifiers();
		fileListDirty.set(true);
	}

	private JPanel configureBottomPanel() {
		final JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());
		final JCheckBox showModifierValuesCheckBox = MnemonicUtils.createCheckBox(Messages.get("Modifiers.ShowModifiedValues"), false);
		final JButton exportToCsvButton = MnemonicUtils.createButton(Messages.get("Modifiers.ExportToCsv"));
		exportToCsvButton.setVisible(false);

		// The export button is shown only while modified values are shown; the result set is
		// marked dirty so the table is rebuilt in the new mode.
		showModifierValuesCheckBox.addActionListener(e -> {
			boolean isModifierValuesChecked = ((JCheckBox)e.getSource()).isSelected();
			if (isModifierValuesChecked) {
				exportToCsvButton.setVisible(true);
				showModifiedValues = true;
			} else {
				exportToCsvButton.setVisible(false);
				showModifiedValues = false;
			}
			resultSetViewDirty.set(true);
		});

		exportToCsvButton.addActionListener(e -> {
			// The selected file's original name is offered as the default, falling back to
			// export.csv when nothing is selected.
			final String defaultFileName = getSelectedConfigFile() == null ? "export.csv" : getSelectedConfigFile().getOriginalFileName();
			try {
				TabularConfigFilesCsvExport.exportTabularConfigFilesCsvFromGui(this, resultSetViewerPanel.getDisplayedTableModel(), defaultFileName);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});

		final JToolBarPlus bar = new JToolBarPlus();
		bar.setRootPane(this);
		bar.setIconResource(getClass(), "icons");
		lockButton = bar.add("lock.png", "lock_open.png", Messages.get("Global.Lock"), null, this::lockButtonActionListener, lockedForChange, "lock");

		final JPanel topPanel = new JPanel();
		topPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		topPanel.add(bar);
		topPanel.add(showModifierValuesCheckBox);
		topPanel.add(exportToCsvButton);
		return topPanel;
	}

	/**
	 * When the toggle is selected, the selection callbacks and updateFileList return early,
	 * keeping the current list and table.
	 */
	private void lockButtonActionListener(final ActionEvent ignored) {
		lockedForChange = lockButton != null && lockButton.isSelected();
	}

	private JScrollPane getFileNameListScrollPane() {
		fileNameList = new JList<>(configFileNamesModel);
		fileNameList.addListSelectionListener(fileListSelectionListener);
		final JScrollPane scrollPane = new JScrollPane(fileNameList);
		// A preferred and maximum height of 80 pixels keeps the file list short above the result
		// table in the split pane.
		scrollPane.setPreferredSize(new Dimension(-1, 80));
		scrollPane.setMaximumSize(new Dimension(-1, 80));
		scrollPane.revalidate();
		scrollPane.setAutoscrolls(false);
		return scrollPane;
	}

	private void updateFileListDisplayRunnable() {
		while (alive) {
			try {
				// An Interruption while sleeping or updating is expected after dispose, which
				// clears alive first, so the loop then ends; otherwise polling continues.
				ThreadUtils.sleep(200);
				// the file list is updated before the result set
				if (fileListDirty.getAndSet(false)) {
					// The file list is changed on the event thread, while the result set is loaded
					// here off the event thread so reading a file does not block the GUI.
					SwingUtilities.invokeLater(this::updateFileList);
				}
				if (resultSetViewDirty.getAndSet(false)) {
					updateResultSet(showModifiedValues);
				}
			} catch (Interruption i) {
				if (!alive) {
					return;
				}
			} catch (IllegalStateException e) {
				final Thread current = Thread.currentThread();
				current.getUncaughtExceptionHandler().uncaughtException(current, e);
			}
		}
	}

	private void updateResultSet(final boolean showModifiedValues) {
		final int selectIndex;
		final List<ConfigFile> files;
		// The selected index and a copy of the file set are taken together under the lock, so the
		// index refers to the same list that updateFileList built on the event thread.
		synchronized (configFileNamesModel) {
			selectIndex = fileNameList.getSelectedIndex();
			files = List.copyOf(configFileList);
		}
		if (files.isEmpty()) {
			resultSetViewerPanel.setResultSet(null, ExtendedResultSet.NONE, environment.getDateFormat(), System.nanoTime());
			return;
		}
		ConfigFile currentSelectedFile = null;
		// An index outside the copy, such as -1 when nothing is selected, leaves the selection
		// null.
		if (selectIndex > -1 && selectIndex < files.size()) {
			currentSelectedFile = files.get(selectIndex);
		}

		// Without a selected file, or with neither locations nor a shape row to match, an empty
		// table is shown rather than the whole file.
		if (currentSelectedFile == null || (locations.isEmpty() && shapeIndex == Integer.MIN_VALUE)) {
			resultSetViewerPanel.setResultSet(null, ExtendedResultSet.NONE, environment.getDateFormat(), System.nanoTime());
		} else {
			setResultSetViewPanelWithResult(currentSelectedFile, showModifiedValues);
		}
	}

	private void setResultSetViewPanelWithResult(final ConfigFile currentSelectedFile, final boolean showModifiedValues) {
		try {
			if (currentSelectedFile != null) {
				final Set<String> locationIdSet = new HashSet<>();
				// The file's location id column is the column that RowSelector compares against
				// the selected location ids.
				final String tabularConfigFileLocationIdColumnName = environment.getRegionConfig().getTabularConfigFileInfos().getTabularConfigFileLocationIdColumnName(currentSelectedFile);
				// only the location ids are searched for
				for (int i = 0; i < locations.size(); i++) {
					locationIdSet.add(locations.get(i).getId());
				}
				assert currentSelectedFile.getLastUsedCharset() != null;
				// The dbf file is read with its last used charset and GMT dates;
				// try-with-resources closes the reader once the rows have been put into the memory
				// result set and handed to the panel.
				try(ExtendedResultSet columnResultSet1 = new DBaseResultSet(currentSelectedFile.createDBaseFileReader(currentSelectedFile.getLastUsedCharset(), TimeZoneUtils.GMT))) {
					final MemoryResultSet dbzToMemoryResultSet = new MemoryResultSet(columnResultSet1, "dbzToResultset");
					final RowSelector rowSelector = new RowSelector();
					// The shape index is added as a matched row on top of any rows that match the
					// location ids.
					rowSelector.calculateMatchingRows(dbzToMemoryResultSet, locationIdSet, shapeIndex, tabularConfigFileLocationIdColumnName);
					resultSetViewerPanel.setResultSet(currentSelectedFile.getBareName(), dbzToMemoryResultSet, environment.getDateFormat(), System.nanoTime(), rowSelector, environment, currentSelectedFile, showModifiedValues);
				}
			} else {
				// show an empty result set
				resultSetViewerPanel.setResultSet(null, ExtendedResultSet.NONE, environment.getDateFormat(), System.nanoTime());
			}
		} catch (SQLException | IOException e) {
			// Rethrown unchecked. The polling loop reports it and keeps polling.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The map layer file is looked up under the shape layer's file name with its extension
	 * replaced by dbf, and ConfigFile.NONE is returned when no entry exists.
	 */
	private ConfigFile getShapeLayerConfigFile() {
		ConfigFile configFile = environment.getDataStore().getConfig().getMapLayerResources().getMapLayerFiles().get(FileUtils.getPathWithOtherExtension(shapeResourceLayer.getFileName(), "dbf"));
		return configFile == null ? ConfigFile.NONE : configFile;
	}

	/**
	 * Rebuilds the list from the files of the locations, then the parameters, then the qualifiers,
	 * then the shape layer, keeping the earlier selection where that file is still listed.
	 */
	private void updateFileList () {
		if (lockedForChange) {
			return;
		}

		ConfigFile selectedFile = getSelectedConfigFile();

		synchronized (configFileNamesModel) {
			configFileNamesModel.clear();
			configFileList.clear();

			for (int i = 0; i < locations.size(); i++) {
				addConfigFiles(locations.get(i).getConfigFiles());
			}
			for (int i = 0; i < parameters.size(); i++) {
				addConfigFiles(parameters.get(i).getConfigFiles());
			}
			for (int i = 0; i < qualifiers.size(); i++) {
				addConfigFiles(qualifiers.get(i).getConfigFiles());
			}
			if (shapeResourceLayer != null) {
				// With a shape layer, its dbf file becomes the selection, replacing the previously
				// selected file.
				selectedFile = getShapeLayerConfigFile();
				addConfigFiles(new ConfigFile[]{selectedFile});
			}
		}
		setSelectedConfigFile(selectedFile);
	}

	private ConfigFile getSelectedConfigFile() {
		final int index = fileNameList.getSelectedIndex();
		// The list index is valid for the copy because the model and the set are filled in the
		// same order.
		return index == -1 ? null : List.copyOf(configFileList).get(index);
	}

	private void setSelectedConfigFile(final ConfigFile selectedFile) {
		final int index = (selectedFile == null) ? -1 : List.copyOf(configFileList).indexOf(selectedFile);
		// A missing or null file falls back to the first entry, so a rebuilt, non-empty list
		// always has a selection.
		fileNameList.setSelectedIndex(index == -1 ? 0 : index);
	}

	private void addConfigFiles(final ConfigFile[] configFiles) {
		for (ConfigFile configFile : configFiles) {
			// add only tabular or dbf files, each once
			if (!configFileList.contains(configFile) && (configFile.isTabularFile() || "dbf".equalsIgnoreCase(configFile.getExtension()))) {
				configFileList.add(configFile);
				configFileNamesModel.addElement(configFile);
			}
		}
	}

	@Override
	public void setFewsExplorerSelection(final FewsExplorerSelection selection) {
		if (lockedForChange) {
			return;
		}
		// A segment change has just set the locations, so this selection event is consumed and
		// ignored once.
		if (segmentUpdated.getAndSet(false)) {
			return;
		}
		// A plain explorer selection clears any shape layer state, so shape rows no longer drive
		// matching.
		shapeIndex = Integer.MIN_VALUE;
		shapeResourceLayer = null;
		locations = selection.getLocations();
		updateRelatedLocations();
		parameters = selection.getParameters();
		qualifiers = selection.getQualifiers();
		fileListDirty.set(true);
	}

	private void updateRelatedLocations() {
		// With more than one location, the selection is narrowed to a single location that has
		// children and whose parent is absent or not selected. When several locations qualify, the
		// last one wins. For example, parent P with children A and B, all selected: A and B have
		// no children of their own, and P's parent is not selected, so the locations become P
		// alone.
		if (locations != null && locations.size() > 1) {
			Location childLocationWithLeastSimilarParentLocation = null;
			for (int i = 0; i < locations.size(); i++) {
				if (!locations.get(i).getChildLocations().isEmpty()) {
					Location parentLocation = locations.get(i).getParentLocation();
					if (parentLocation == Location.NONE
							|| !locations.contains(parentLocation)) {
						childLocationWithLeastSimilarParentLocation = locations.get(i);
					}
				}
			}
			if (childLocationWithLeastSimilarParentLocation != null) {
				locations = childLocationWithLeastSimilarParentLocation;
			}
		}
	}

	@Override public void dispose() {
		// The flag is cleared before the thread is stopped, so the polling loop treats the
		// interruption as a request to stop.
		alive = false;
		fileNameList.removeListSelectionListener(fileListSelectionListener);
		environment.getDataStore().removeListeners(this);
		// threads
		ThreadUtils.stop(updateFileListDisplayThread);
	}

	@Override public String getTitle() {
		return "Tabular Config Files";
	}

	@Override public void setConfigFile(final ConfigFile configFile) {
		this.configFile = configFile;
	}

	@Override public void toFront() {
		setVisible(true);
	}

	@Override public boolean isAlive() {
		return alive;
	}

	@Override public void setSegment(final SegmentNode segmentNode) {
		if ( lockedForChange ) {
			return;
		}
		shapeResourceLayer = null;
		shapeIndex = Integer.MIN_VALUE;
		segmentUpdated.set(true);
		// The segment's own locations are collected in order into a set, then extended through
		// TabularConfigFilesDisplayGroupsUtils, and duplicates are dropped.
		locations = segmentNode.getLocations();
		final Set<Location> locationSet = new LinkedHashSet<>();
		if (locations != null) {
			for (int i = 0; i < locations.size(); i++) {
				locationSet.add(locations.get(i));
			}
		}
		TabularConfigFilesDisplayGroupsUtils.getLocationsForSegmentNode(segmentNode, locationSet, environment);
		locations = LocationUtils.asList(locationSet);
		fileListDirty.set(true);
	}

	@Override public void setShapeLayer(ShapeResourceLayer shapeResourceLayer, final int shapeIndex) {
		if (lockedForChange) {
			return;
		}
		// A shape layer selection replaces all location, parameter and qualifier filters, so only
		// the layer's dbf file and its shape row are used.
		locations = Location.NONE;
		parameters = Parameter.NONE;
		qualifiers = Qualifier.NONE;
		this.shapeIndex = Integer.MIN_VALUE;
		this.shapeResourceLayer = shapeResourceLayer;
		this.shapeIndex = shapeIndex;
		fileListDirty.set(true);
		// Re-arms the skip, so the highlight check that follows the new shape selection is
		// skipped.
		shapeLayerHighLightRequired.set(false);
	}

	public ShapeResourceLayer getShapeResourceLayer() {
		return shapeResourceLayer;
	}

	public boolean isShapeLayerHighlightRequired() {
		// The first call after setShapeLayer flips the flag and returns false; later calls return
		// true until setShapeLayer is called again.
		if (!shapeLayerHighLightRequired.getAndSet(true)) {
			return false; // the first highlight after a shape layer selection is skipped
		}
		return shapeLayerHighLightRequired.get();
	}
}
