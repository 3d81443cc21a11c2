/*
 * Swing panel that shows configured grid plots as coverage layers, with a tree of plot groups, a
 * class-break selector and a time navigator. loadTimeSeriesInfos reads time series info for each
 * plot, visible plots before the rest, and combines each run of plots into the info of every
 * ancestor Group. The tree, the plot list and the selection are shared with a separate load
 * thread, which breakLoadingTimeSeries can stop through a volatile flag. Pending UI work is
 * signalled through atomic dirty flags. Class-break changes rebuild the coverage layers, corner
 * label layers show time and comment text, and tree-selection helpers decide which area
 * calculations the selected data allows.
 */
package nl.ixvodex.fews.gui.plugin.grid;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.WindowStateListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import nl.ixvodex.fews.castor.GridPlotComplexType;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoStatistics;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.CornerLabelLayer;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.timeseries.TimeStep;
import org.exolab.castor.xml.ValidationException;

public class GridDisplay extends JPanel implements FewsExplorerPlugin, WindowStateListener, TitleProvider, FewsExplorerSelectionConsumer, ConfigFileConsumer, TimeZoneConsumer {
	static final Messages MESSAGES = GridDisplayUtils.MESSAGES;

	/**
	 * Volatile so that a selection written on one thread is seen by whichever thread builds the
	 * next TimeSeriesView in loadTimeSeriesInfos.
	 */
	private volatile TaskRunDescriptorSelection selectedTaskRunDescriptors = TaskRunDescriptorSelection.NONE;
	/**
	 * Updated only when a full loadTimeSeriesInfos pass ends without
	 * loadTimeSeriesThreadInterrupted being set.
	 */
	private long loadTimeSeriesInfoFinishedTime = System.currentTimeMillis();
	/**
	 * Stays null until the tree is built; getTreeSelectionCoverageData dereferences it without a
	 * check, so the tree must exist before that method is called.
	 */
	private JTree tree = null;
	private final JComboBox<ClassBreaks> classBreaksComboBox = new JComboBox<>();
	private final TimeNavigatorToolbar timeNavigatorToolbar = new TimeNavigatorToolbar();
	/**
	 * While set, classBreaksComboBoxActionListener returns at once, so programmatic combo box
	 * changes do not count as user choices.
	 */
	private final AutoOff disableEvents = new AutoOff();
	private ClassBreaks classBreaks = null;
	/**
	 * The class breaks last picked in the combo box; backToOriginalClassBreakLowerValues rebuilds
	 * from these.
	 */
	private ClassBreaks originalClassBreaks = null;
	/**
	 * Follows classBreaks on a combo box change only when both referred to the same object before
	 * the change.
	 */
	private ClassBreaks arrowClassBreaks = null;
	private final ClassBreaks defaultQualityFlagsClassBreaks = ClassBreaksUtils.createDefaultQualityFlagsClassBreaks();
	private final ClassBreaks defaultModifierFlagsClassBreaks = ClassBreaksUtils.createDefaultModifierFlagsClassBreaks();
	private ClassBreaks defaultThresholdClassBreaks = null;
	private String classBreaksUserSettingsKey = null;
	/**
	 * When non-null, getSelectedTimeText shows an interval ending at the selected time instead of
	 * a single time.
	 */
	private TimeStep currentAggregationTimeStep = null;
    private final GridDisplayTimeSelection selectedTimeStepTime = new GridDisplayTimeSelection();
	/**
	 * Set by breakLoadingTimeSeries and cleared only by resumeLoadingTimeSeries.
	 */
	private volatile boolean loadTimeSeriesThreadInterrupted = false;
	private CoverageLayer[] coverageLayers = CoverageLayer.clasz.emptyArray();
	private CoverageLayerTimeSeries[] coverageLayerTimeSeries = CoverageLayerTimeSeries.clasz.emptyArray();
	private RegionConfig regionConfig = null;
	private Box<Long, TaskRunDescriptor> selectedForecast = null;
	private FewsEnvironment environment = null;
	/**
	 * The three dirty flags start true, so the first consumer does a full refresh; code here only
	 * ever sets them to true.
	 */
	private final AtomicBoolean timeSeriesDirty = new AtomicBoolean(true);
	private final AtomicBoolean uiSpatialThumbnailsDirty = new AtomicBoolean(true);
	private final AtomicBoolean uiIconsDirty = new AtomicBoolean(true);
	/**
	 * When true during a full load pass, that pass first reruns the visible-only pass, so newly
	 * shown plots get their info before hidden ones.
	 */
	private volatile boolean treeNodeVisibilityChanged = false;
	/**
	 * This initializer creates the thread but does not start it.
	 */
	private final Thread loadTimeSeriesThread = new Thread(GridDisplay.this::loadTimeSeriesRunnable, "_GridDisplay.LoadTimeSeriesThread");

	/**
	 * Entry in the plot tree: either a Group or a GridPlot. Equality depends on the concrete
	 * class, the name and the whole chain of parents.
	 */
	abstract static class Node {
		Group parent = null;
		boolean bold = false;
		volatile boolean visible = false;
		volatile TimeSeriesInfo timeSeriesInfo = null;
		/**
		 * Cleared state means this plot's info has not yet been folded into its ancestors;
		 * updateParentsTimeSeriesInfo sets it.
		 */
		boolean timeInfoAppliedToParents = false;
		boolean containsOnlyWmsLayers = true;

		public abstract String getName();

		public Group getParent() {
			return parent;
		}

		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			Node node = (Node) o;
			if (!TextUtils.equals(getName(), node.getName())) return false;
			// Compares parents recursively up to the root, so two plots named A are equal only if
			// every ancestor pair also has equal names.
			return parent != null ? parent.equals(node.parent) : node.parent == null;
		}
	}

	static class Group extends Node {
		volatile String name = null;

		public String getName() {
			return name;
		}

		public String toString() {
			return name;
		}
	}

	/**
	 * Non-static because toString needs the enclosing display's environment.
	 */
	class GridPlot extends Node {
		GridPlotComplexType castor = null;
		Set parentPlotGroupIds = null;
		TimeSeriesSets timeSeriesSets = null;

		public String getId() {
			return castor.getId();
		}

		public String getName() {
			// Falls back to the configured id when the plot has no name.
			return castor.getName() != null ? castor.getName() : castor.getId();
		}

		public String toString() {
			return environment.getIdNameDescription(castor.getId(), getName(), null);
		}

		public ParameterGroup getParameterGroup() {
			// The group comes from the first time series set only; an empty set list yields
			// ParameterGroup.NONE.
			if (timeSeriesSets.isEmpty())
				return ParameterGroup.NONE;
			else
				return timeSeriesSets.get(0).getParameter().getGroup();
		}
	}

	/**
	 * Applies a newly chosen ClassBreaks to all coverage layers, marks the data and thumbnails for
	 * refresh, and stores the choice's description under classBreaksUserSettingsKey.
	 */
	private void classBreaksComboBoxActionListener(ActionEvent e) {

		if (disableEvents.isSet()) return;

		assert getSelectedFlagsType() == CoverageLayerTimeSeries.FlagsType.NONE;
		// Checked before classBreaks is replaced, because afterwards the identity comparison could
		// no longer tell whether the arrows shared the old breaks.
		boolean sameClassBreaks = classBreaks == arrowClassBreaks;
		classBreaks = (ClassBreaks) classBreaksComboBox.getSelectedItem();
		originalClassBreaks = classBreaks;
		if (sameClassBreaks) arrowClassBreaks = classBreaks;
		updateClassBreaksInLegend();

		// Rebuilds every layer's breaks together so that value, arrow, flag and threshold breaks
		// stay consistent with the new choice.
		CoverageLayerTimeSeries.initCoverageLayers(coverageLayerTimeSeries, coverageLayers, classBreaks, arrowClassBreaks, defaultQualityFlagsClassBreaks, defaultModifierFlagsClassBreaks, defaultThresholdClassBreaks);
		timeSeriesDirty.set(true);
		uiSpatialThumbnailsDirty.set(true);

		UserSettings.setString("classBreaks", classBreaksUserSettingsKey, classBreaks.getDescription());
	}

	/**
	 * Drops the stored min/max range and goes back to the boundary values of originalClassBreaks
	 * while keeping the colours currently shown.
	 */
	private void backToOriginalClassBreakLowerValues() {

		assert getSelectedFlagsType() == CoverageLayerTimeSeries.FlagsType.NONE;

		UserSettings.deleteValue("classBreak range for " + classBreaksUserSettingsKey, "min");
		UserSettings.deleteValue("classBreak range for " + classBreaksUserSettingsKey, "max");

		// Colours are read per index from the current breaks, so a colour the user edited survives
		// the reset.
		Color[] colors = new Color[classBreaks.size()];
		for (int i = 0; i < classBreaks.size(); i++) {
			colors[i] = classBreaks.getColor(i);
		}

		ClassBreaks newClassBreaks = originalClassBreaks.newColors(colors);

		// Only layers that hold the current classBreaks object, compared by identity, get the new
		// breaks; layers using flag or threshold breaks keep theirs.
		ObjectArrayUtils.forEachWhere(coverageLayers, coverageLayer -> coverageLayer.getClassBreaks() == classBreaks, coverageLayer -> coverageLayer.setClassBreaks(newClassBreaks));

		classBreaks = newClassBreaks;

		updateUIAfterClassBreakChange();
	}


	public void toFront() {
		setVisible(true);
	}

	/**
	 * Registers GridDisplay as listener owner, so removeChangeListeners can drop both listeners
	 * with one removeListeners call; environment must already be set.
	 */
	private void addChangeListeners() {
		DataStore dataStore = environment.getDataStore();
		dataStore.getRuns().getTimeSeriesBlobs().addChangeListener(GridDisplay.this, item -> timeSeriesChangeListener(item));
		dataStore.getRuns().getModuleRunDescriptors().addCurrentsChangeListener(GridDisplay.this, item -> dataStoreCurrentsChangeListener(item));
	}

	private void removeChangeListeners() {
		// Allows the call before an environment is assigned.
		if (environment == null) return;
		environment.getDataStore().removeListeners(GridDisplay.this);
	}

	private GridPlot displayedGridPlot = null;
	/**
	 * Only used when docking is off; with docking the launcher updates time consumers instead.
	 */
	private final List<FewsExplorerPluginFrame> timeSeriesDialogs = new ArrayList<>();
	private TimeSeriesViewMode viewMode = TimeSeriesViewMode.SELECTED_OR_CURRENT_RUNS;
	private SetTimesDialog timeDialog = null;
	private final boolean docking = GlobalProperties.getBoolean("docking", true);
	private ConfigFile displayConfigFile = null;
	/**
	 * Flat list walked in order by loadTimeSeriesInfos, which treats each Group entry as the end
	 * of the run of plots before it.
	 */
	private java.util.List<Node> nodes = new ArrayList<>();

	/**
	 * Reads infos for the displayed plot first, then runs four passes: visible plots in its group,
	 * visible plots anywhere, all plots in its group, and all plots. Infos already read are never
	 * read again, so each later pass only fills gaps.
	 */
	private void loadTimeSeriesInfos() throws DataStoreException, ValidationException {

		TimeSeriesView view = environment.createTimeSeriesView(timeDialog.getDisplayTime());
		view.setCalculatedStatistics(TimeSeriesInfoStatistics.FAST);
		// A manual relative period replaces the view period in every case and also caps the
		// maximum period.
		if (timeDialog.isRelativePeriodManual()) {
			Period period = timeDialog.getPeriod();
			view.setOverrulingViewPeriod(period);
			view.setOverruleViewPeriodAlways(true);
			view.setMaximumViewPeriod(period);
		}
		view.setTaskRunSelection(selectedTaskRunDescriptors);
		view.setViewMode(viewMode);

		// A local copy, so a concurrent change of the field cannot switch plots between the null
		// check and the reads.
		final GridPlot displayedGridPlot = this.displayedGridPlot;
		if (displayedGridPlot != null && displayedGridPlot.timeSeriesInfo == null) {
			displayedGridPlot.timeSeriesInfo = view.readInfos(displayedGridPlot.timeSeriesSets).combine();
			uiIconsDirty.set(true);
		}

		if (displayedGridPlot != null) loadTimeSeriesInfos(view, displayedGridPlot.parent, true);
		loadTimeSeriesInfos(view, null, true);
		if (displayedGridPlot != null) loadTimeSeriesInfos(view, displayedGridPlot.parent, false);
		loadTimeSeriesInfos(view, null, false);

		// An interrupted run leaves the finish time unchanged.
		if (loadTimeSeriesThreadInterrupted) return;

		loadTimeSeriesInfoFinishedTime = System.currentTimeMillis();
	}

	/**
	 * With group null every plot is considered; otherwise only plots whose parent is that exact
	 * Group. Plots are collected per run between Group entries, and only the unrestricted full
	 * pass folds each run into parents at the boundary. Other passes fold only the last run, and
	 * plots left unapplied stay flagged for the full pass.
	 */
	private void loadTimeSeriesInfos(TimeSeriesView view, Group group, boolean visibleOnly) throws ValidationException, DataStoreException {
		List<GridPlot> visibleInGroup = new ArrayList<>();
		boolean timeSeriesChanged = false;

		for (Node child : nodes) {
			if (child instanceof Group) {
				if (timeSeriesChanged && !visibleOnly && group == null) {
					updateParentsTimeSeriesInfo(visibleInGroup);
				}

				timeSeriesChanged = false;
				visibleInGroup.clear();

			} else {
				if (visibleOnly && !child.visible) continue;

				if (!visibleOnly && treeNodeVisibilityChanged) {
					// load the newly visible plots first
					treeNodeVisibilityChanged = false;
					loadTimeSeriesInfos(view, group, true);
				}

				GridPlot gridPlot = (GridPlot) child;
				if (group == null || gridPlot.parent == group) {
					visibleInGroup.add((GridPlot) child);
					// Cached: info is read only once per plot, until something resets
					// timeSeriesInfo to null.
					if (child.timeSeriesInfo == null)
						child.timeSeriesInfo = view.readInfos(((GridPlot) child).timeSeriesSets).combine();
					if (!((GridPlot) child).timeInfoAppliedToParents)
						timeSeriesChanged = true;
					if (child.visible) {
						uiIconsDirty.set(true);
					}
				}
			}
		}

		// Folds the final run, which has no closing Group entry.
		if (timeSeriesChanged) {
			updateParentsTimeSeriesInfo(visibleInGroup);
		}
	}

	/**
	 * Precondition: the list is non-empty and its plots share a parent, because only the first
	 * plot's parent chain is updated. Example: plot infos a, null, c give X = combine(a, c);
	 * parent P becomes combine(P.old, X), and grandparent G becomes combine(G.old, P's new info).
	 */
	private void updateParentsTimeSeriesInfo(List<GridPlot> visibleInGroup) {
		TimeSeriesInfo combinedInfo;
		{
			final TimeSeriesInfo[] infos = new TimeSeriesInfo[visibleInGroup.size()];
			for (int offset = 0, size = visibleInGroup.size(); offset < size; offset++) {
				GridPlot child = visibleInGroup.get(offset);
				child.timeInfoAppliedToParents = true;
				infos[offset] = child.timeSeriesInfo;
			}
			// Null infos from plots whose reads produced nothing are dropped before combining.
			combinedInfo = TimeSeriesInfo.combine(TimeSeriesInfo.clasz.removeNull(infos));
		}
		assert combinedInfo != null;

		GridPlot child = visibleInGroup.get(0);
		Group p = child.parent;
		while (p != null) {
			// The result is chained upward, so each ancestor also takes in what its child already
			// held.
			p.timeSeriesInfo = combinedInfo = TimeSeriesInfo.combine(p.timeSeriesInfo, combinedInfo);
			p = p.parent;
		}
	}

	private CornerLabelLayer timeLabelsLayer = null;

	private void updateTimeLabelsLayer() {
		if (timeLabelsLayer == null) return;
		// Puts the forecast line and the selected-time line on separate lines, leaving out either
		// one that is null.
		timeLabelsLayer.setLabel(TextUtils.join(Clasz.objects.removeNull(new Object[]{getForecastTimeText(), getSelectedTimeText()}), '\n', '\0'));
	}


	private CornerLabelLayer commentLayer = null;

	private String getForecastTimeText() {
		final long latestForecastTime = CoverageLayerTimeSeries.getTimeSeriesHeaders(coverageLayerTimeSeries, selectedForecast).getLatestForecastTime();
		// Long.MIN_VALUE means no forecast time is known, and the forecast line is then omitted.
		if (latestForecastTime == Long.MIN_VALUE) return null;

		final FastDateFormat dateFormat = environment.getDateFormat();
		// The zone name is computed for the forecast instant, so it reflects daylight saving at
		// that time.
		return MESSAGES.getString("GridDisplay.12") + ' ' + dateFormat.format(latestForecastTime) + ' ' + TimeZoneUtils.getShortDisplayName(dateFormat.getTimeZone(), latestForecastTime);
	}

	/**
	 * Builds the label text, with the time zone name last; null when no time is selected. With an
	 * aggregation step the text shows the result of previousTime, the word to, and the selected
	 * time.
	 */
	private String getSelectedTimeText() {
		final long selectedTime = timeNavigatorToolbar.getSelectedTime();
		if (selectedTime == Long.MIN_VALUE) return null;

		final FastDateFormat dateFormat = environment.getDateFormat();
		final List<String> parts = new ArrayList<>(5);
		parts.add(MESSAGES.getString("GridDisplay.13"));
		if (currentAggregationTimeStep != null) {
			parts.add(dateFormat.format(currentAggregationTimeStep.previousTime(selectedTime)));
			parts.add("to");
		}
		parts.add(dateFormat.format(selectedTime));
		parts.add(TimeZoneUtils.getShortDisplayName(dateFormat.getTimeZone(), selectedTime));
		return TextUtils.join(parts, ' ', '\0');
	}

	private void updateCommentLayer() {
		if (commentLayer == null) return;
		commentLayer.setLabel(getComment());
	}

	/**
	 * Returns the first comment found at the selected time across all displayed coverage time
	 * series, or null when no time is selected.
	 */
	private String getComment() {
		final long selectedTime = timeNavigatorToolbar.getSelectedTime();
		if (selectedTime == Long.MIN_VALUE) return null;

		return CoverageLayerTimeSeries.getCoverageTimeSeriesArrays(coverageLayerTimeSeries).getFirstCommentAtTime(selectedTime);
	}

	private void updateTimeSeriesDialogTimes() {
		// With docking the launcher passes the time on to every display-time consumer; otherwise
		// each undocked dialog is set directly, and its plugin panel is cast to TimeSeriesDialog.
		if (docking) {
			FewsInstance.getLauncher().updateDisplayTimeConsumers(selectedTimeStepTime.getTime());
		} else {
			for (int i = 0, size = timeSeriesDialogs.size(); i < size; i++) {
				((TimeSeriesDialog) timeSeriesDialogs.get(i).getPluginPanel()).setTime(selectedTimeStepTime.getTime());
			}
		}
	}

	/**
	 * The flag lets loading code see the request at its own checkpoints; the interrupt wakes the
	 * thread if it is blocked. The flag stays set until resumeLoadingTimeSeries.
	 */
	private void breakLoadingTimeSeries() {
		loadTimeSeriesThreadInterrupted = true;
		loadTimeSeriesThread.interrupt();
	}

	private void resumeLoadingTimeSeries() {
		loadTimeSeriesThreadInterrupted = false;
	}

	/**
	 * Only the first selected series decides the dimension; direction or u/v data, or an empty
	 * selection, rule summation out.
	 */
	private boolean isSelectedDataValidForAreaSummation() {
        final CoverageLayerTimeSeries[] selectedData = getTreeSelectionCoverageData(true);
		if (selectedData.length == 0) return false;
		if (CoverageLayerTimeSeries.containsDirection(selectedData)) return false;
		if (CoverageLayerTimeSeries.containsUV(selectedData)) return false;
		nl.ixvodex.fews.system.data.config.region.Dimension dimension = selectedData[0].getValueOrUTimeSeriesSets().get(0).getParameter().getGroup().getDimension();
		assert dimension != null;
		return dimension.equals(nl.ixvodex.fews.system.data.config.region.Dimension.DISCHARGE) || dimension.equals(nl.ixvodex.fews.system.data.config.region.Dimension.VOLUME) || dimension.equals(nl.ixvodex.fews.system.data.config.region.Dimension.AMOUNT_OF_SUBSTANCE);
	}

	private boolean isSelectedDataValidForAreaTimesAverage() {
        final CoverageLayerTimeSeries[] selectedData = getTreeSelectionCoverageData(true);
		if (selectedData.length == 0) return false;
		if (CoverageLayerTimeSeries.containsDirection(selectedData)) return false;
		if (CoverageLayerTimeSeries.containsUV(selectedData)) return false;
		nl.ixvodex.fews.system.data.config.region.Dimension dimension = selectedData[0].getValueOrUTimeSeriesSets().get(0).getParameter().getGroup().getDimension();
		assert dimension != null;
		return dimension.equals(nl.ixvodex.fews.system.data.config.region.Dimension.VELOCITY) || dimension.equals(nl.ixvodex.fews.system.data.config.region.Dimension.LENGTH);
	}

	/**
	 * Unlike the two checks above, the dimension comes from getTimeSeriesSets instead of
	 * getValueOrUTimeSeriesSets.
	 */
	private boolean isSelectedDataValidForAreaMassBalance() {
        final CoverageLayerTimeSeries[] TreeSelectionData = getTreeSelectionCoverageData(true);
		if (TreeSelectionData.length == 0) return false;
		if (CoverageLayerTimeSeries.containsDirection(TreeSelectionData)) return false;
		if (CoverageLayerTimeSeries.containsUV(TreeSelectionData)) return false;
		nl.ixvodex.fews.system.data.config.region.Dimension dimension = TreeSelectionData[0].getTimeSeriesSets().get(0).getParameter().getGroup().getDimension();
		assert dimension != null;
		return (dimension.equals(nl.ixvodex.fews.system.data.config.region.Dimension.DISCHARGE) || dimension.equals(nl.ixvodex.fews.system.data.config.region.Dimension.VELOCITY));
	}

	/**
	 * isSD selects spatial-display filtering, and false selects time-series-display filtering.
	 * With no selection, or a selected leaf in spatial mode, the currently loaded layer series are
	 * returned. Otherwise series are built from the plot configuration in GMT.
	 */
	private CoverageLayerTimeSeries[] getTreeSelectionCoverageData(boolean isSD) {
		TreePath selPath = tree.getSelectionPath();
		if (selPath == null)
			return coverageLayerTimeSeries;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
		if (node.isLeaf() && isSD)
			return coverageLayerTimeSeries;

		TimeSeriesView view;
		try {
			view = createTimeSeriesView();
		}
		catch (DataStoreException ex) {
			// A store failure yields an empty array, which the validity checks above treat as not
			// valid.
			return CoverageLayerTimeSeries.clasz.emptyArray();
		}

		if (node.isLeaf() && !isSD) {
            final GridPlot gridPlot = (GridPlot) node.getUserObject();
			try {
                final CoverageLayerTimeSeries[] layerTimeSeries = MapBeanCastorUtils.createCoverageLayerTimeSeries(gridPlot.castor, regionConfig, TimeZoneUtils.GMT, displayConfigFile);
				final CoverageLayerTimeSeries[] rLayerTimeSeries = CoverageLayerTimeSeries.remainCoverageLayerTimeSeriesVisibleInTSD(layerTimeSeries);
				CoverageLayerTimeSeries.clear(view,rLayerTimeSeries);
				return rLayerTimeSeries;
			} catch (Exception ex) {
				// fall through to the children of the node
			}
		}

		List<CoverageLayerTimeSeries[]> rawArrays = new ArrayList<>();
		for(int i = 0, iSize = node.getChildCount(); i < iSize; i++) {
			DefaultMutableTreeNode in = (DefaultMutableTreeNode) node.getChildAt(i);
			// Only direct leaf children are used; nested groups are skipped.
			if (in.isLeaf()) {
                final GridPlot gridPlot = (GridPlot) in.getUserObject();
				try {
					final CoverageLayerTimeSeries[] rawArray = MapBeanCastorUtils.createCoverageLayerTimeSeries(gridPlot.castor, regionConfig, TimeZoneUtils.GMT, displayConfigFile);
					final CoverageLayerTimeSeries[] rLayerTimeSeries = isSD ? CoverageLayerTimeSeries.remainCoverageLayerTimeSeriesVisibleInSD(rawArray) : CoverageLayerTimeSeries.remainCoverageLayerTimeSeriesVisibleInTSD(rawArray);
					CoverageLayerTimeSeries.clear(view, rLayerTimeSeries);
					rawArrays.add(rLayerTimeSeries);
				} catch (Exception ex) {
					// do nothing
				}
			}
		}
		return CoverageLayerTimeSeries.clasz.join(rawArrays.toArray(new CoverageLayerTimeSeries[rawArrays.size()][]));
	}

}
