/*
 * A Swing panel that shows gridded time series as map coverage layers, with a time navigator and
 * controls for datum, units, flags, decimals and thumbnails. Most listeners follow one pattern:
 * they return at once while disableEvents is set, change a state field and keep the related
 * buttons and menu items in step, then either mark uiDirty for a display-only refresh or break the
 * loader, set timeSeriesDirty and resume it so data is loaded again. A dedicated loader thread
 * runs loadTimeSeriesRunnable. dispose saves user settings, stops that thread and releases every
 * owned component. Node and GridPlot are the entries of the plot tree.
 */
package nl.ixvodex.fews.gui.plugin.grid;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.WindowStateListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.Timer;
import nl.ixvodex.fews.castor.GridPlotComplexType;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesStatusBar;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.ExternalDataSource;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.libx.openmap.LabelPaintUtils;
import nl.ixvodex.libx.openmap.LayerPanel;
import nl.ixvodex.libx.openmap.LayerUtils;
import nl.ixvodex.libx.openmap.MapBeanToolBar;
import nl.ixvodex.libx.openmap.TileServerLayer;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.LeftAndRightIcons;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.swing.ButtonUtils;
import nl.ixvodex.util.swing.JToolBarPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class GridDisplay extends JPanel implements FewsExplorerPlugin, WindowStateListener, TitleProvider, FewsExplorerSelectionConsumer, ConfigFileConsumer, TimeZoneConsumer
{
	private static final Logger log = LogManager.getLogger();
	/**
	 * Holds the per-set decimal adjustments and the view period; the decimal buttons and the time
	 * dialog read and change it.
	 */
	private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;

	private JToolBarPlus toolBar = null;
	private ExternalDataSource externalDataSource;
	private JTree tree = null;

	private final BufferedMapBeanx mapBean = new BufferedMapBeanx();

	private SpatialThumbnailsPanel spatialThumbnailsPanel = null;

	private final JCheckBox ignoreMissingsCheckBox = new JCheckBox(MESSAGES.getString("GridDisplay.ignoreMissings"));
	private LayerPanel layerPanel = null;

	private final TimeNavigatorToolbar timeNavigatorToolbar = new TimeNavigatorToolbar();

	private MapBeanToolBar mapBeanToolBar = null;
	private TimeSeriesStatusBar statusBar = null;

	/**
	 * While set, every guarded listener returns immediately, so state changes made by code do not
	 * start reloads.
	 */
	private final AutoOff disableEvents = new AutoOff();

	private ClassBreaks classBreaks = null;
	private ClassBreaks arrowClassBreaks = null;

	/**
	 * Built once and passed unchanged to each initCoverageLayers call, unlike the class breaks
	 * that are rebuilt per plot.
	 */
	private final ClassBreaks defaultQualityFlagsClassBreaks = ClassBreaksUtils.createDefaultQualityFlagsClassBreaks();
	private final ClassBreaks defaultModifierFlagsClassBreaks = ClassBreaksUtils.createDefaultModifierFlagsClassBreaks();
	private ClassBreaks defaultThresholdClassBreaks = null;

	private final GridDisplayTimeSelection selectedTimeStepTime = new GridDisplayTimeSelection();
	/**
	 * Volatile so that a write on the event thread is visible to any other thread that reads it.
	 */
	private volatile int currentTimeStepIndex = 0;

	private Timer updateLocationVisibilityTimer = null;

	/**
	 * Starts true; updateDatumToggleButton changes the controls only when the current parameter
	 * group's hasDatum differs from this value.
	 */
	private boolean allowDatumGlobal = true;
	/**
	 * The user's own datum choice; it is kept even while only local datum is allowed, so it comes
	 * back once global datum is allowed again.
	 */
	private boolean localDatum = true;
	private boolean displayUnitsUsed = false;

	private TileServerLayer[] animatedWmsLayers = TileServerLayer.clasz.emptyArray();
	private CoverageLayer[] coverageLayers = CoverageLayer.clasz.emptyArray();
	private CoverageLayerTimeSeries[] coverageLayerTimeSeries = CoverageLayerTimeSeries.clasz.emptyArray();

	private RegionConfig regionConfig = null;
	private ParameterGroup currentParameterGroup = null;
	private FewsEnvironment environment = null;
	/**
	 * Both flags start true. timeSeriesDirty asks for a data reload and uiDirty asks only for a
	 * display refresh.
	 */
	private final AtomicBoolean timeSeriesDirty = new AtomicBoolean(true);
	private final AtomicBoolean uiDirty = new AtomicBoolean(true);
	private GridPlot displayedGridPlot = null;
	private final List<FewsExplorerPluginFrame> timeSeriesDialogs = new ArrayList<FewsExplorerPluginFrame>();
	/**
	 * The map repaint version seen at the last handled time step. -1 matches no real version, so
	 * the first step is never skipped.
	 */
	private int lastRepaintVersion = -1;
	/**
	 * Remembered so that the flags toggle button can switch back to the last chosen flag kind
	 * after it has been switched off.
	 */
	private CoverageLayerTimeSeries.FlagsType lastSelectedFlagsType = CoverageLayerTimeSeries.FlagsType.QUALITY;
	private SetTimesDialog timeDialog = null;
	/**
	 * When non-null, dispose deletes the temporary runs that were stored under this descriptor.
	 */
	private SystemActivityDescriptor aggregationSystemActivityDescriptor = null;
	/**
	 * Read once from the global properties, with true as the default; the menu-item listeners
	 * assert it.
	 */
	private final boolean docking = GlobalProperties.getBoolean("docking", true);

	private JButton timeButton = null;
	private JToggleButton toggleDatumButton = null;
	private JMenuItem localDatumMenuItem = null;
	private JMenuItem globalDatumMenuItem = null;
	private JMenuItem displayUnitsMenuItem = null;
	private JMenuItem noFlagsMenuItem = null;
	private JMenuItem systemUnitsMenuItem = null;
	private JMenuItem valueLabelMenuItem = null;
	private JMenuItem unitLabelMenuItem = null;

	/**
	 * Created here but not started; dispose both interrupts it and passes it to ThreadUtils.stop.
	 */
	private final Thread loadTimeSeriesThread = new Thread(this::loadTimeSeriesRunnable, "_GridDisplay.LoadTimeSeriesThread");

	private Timer updateUiTimer = null;

	private boolean alive = true;

	/**
	 * User settings are written first, while the toolbar, checkbox and tree still hold their
	 * state. The loader is interrupted early, so it can react while the other components are
	 * released, and ThreadUtils.stop is called near the end.
	 */
	@Override
	public void dispose()
	{
		alive = false;
		if (toolBar != null)
		{
			// Button names are joined with ';' into one setting string for the selected buttons
			// and one for the deselected buttons.
			UserSettings.setString("SpatialDisplay", "selectedButtons", TextUtils.join(toolBar.getSelectedButtonNames(), ';'));
			UserSettings.setString("SpatialDisplay", "deselectedButtons", TextUtils.join(toolBar.getDeselectedButtonNames(), ';'));
		}
		UserSettings.setBoolean("SpatialDisplay", "ignoreMissings", ignoreMissingsCheckBox.isSelected());
		if (tree != null)
		{
			Node selectedNode = GridDisplayUtils.getSelectedNode(tree);
			// Only a plot selection is saved, as its group name plus its plot name. A selected
			// group saves nothing.
			if (selectedNode instanceof GridPlot)
			{
				UserSettings.setString("SpatialDisplay", "groupName", selectedNode.getParent().getName());
				UserSettings.setString("SpatialDisplay", "plotName", selectedNode.getName());
			}
		}
		loadTimeSeriesThread.interrupt();
		mapBean.dispose();
		timeNavigatorToolbar.dispose();
		if (aggregationSystemActivityDescriptor != null)
		{
			try
			{
				// A failure is only logged, so the rest of the components are still released.
				environment.getDataStore().getRuns().getTimeSeriesBlobs().deleteTemporaryRuns(aggregationSystemActivityDescriptor);
			}
			catch (DataStoreException e)
			{
				log.error(e.getMessage(), e);
			}
		}
		if (layerPanel != null)
		{
			layerPanel.dispose();
		}
		if (updateLocationVisibilityTimer != null)
		{
			updateLocationVisibilityTimer.stop();
		}
		if (updateUiTimer != null)
		{
			updateUiTimer.stop();
		}
		if (statusBar != null)
		{
			statusBar.dispose();
		}
		if (mapBeanToolBar != null)
		{
			mapBeanToolBar.dispose();
		}
		if (spatialThumbnailsPanel != null)
		{
			spatialThumbnailsPanel.dispose();
		}
		if (timeDialog != null)
		{
			timeDialog.dispose();
		}
		if (externalDataSource != null)
		{
			externalDataSource.dispose();
		}
		ThreadUtils.stop(new Thread[]{loadTimeSeriesThread});
		removeChangeListeners();
		GridDisplayUtils.disposeTimeSeriesDialogs(timeSeriesDialogs);
	}

	/**
	 * Handles a time step change from the navigator. The new index and time are stored first, then
	 * the grids, open series dialogs, time labels and comments are updated, and then the map is
	 * repainted.
	 */
	private void timeNavigatorChangeListener(TimeNavigatorToolbar source)
	{
		if (disableEvents.isSet())
		{
			return;
		}
		try
		{
			// The layer check is inside the try block, so an exception is logged and the step is
			// still handled normally.
			boolean loadOrUpdateRequired =
					LayerUtils.isUpdateCacheOrLoadRequired(coverageLayers) ||
					LayerUtils.isUpdateCacheOrLoadRequired(animatedWmsLayers);
			// While animating, the step is postponed if the map has not repainted since the last
			// step (same version) or if a layer still needs loading or a cache update. Refiring
			// the event keeps the animation from running ahead of the rendering.
			if (timeNavigatorToolbar.isAnimating() && (mapBean.getRepaintVersion() == lastRepaintVersion || loadOrUpdateRequired))
			{
				timeNavigatorToolbar.refireAnimationEvent(); // skip repainting and buffered updating, give it time to finish
				return;
			}
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
		// Nothing is loaded while the data store is being repaired or defragmented.
		if (environment.isRepairAndDefragRunning())
		{
			return;
		}
		currentTimeStepIndex = timeNavigatorToolbar.getIndex();
		selectedTimeStepTime.setTime(timeNavigatorToolbar.getSelectedTime());
		loadCurrentTimeStep();
		updateTimeSeriesDialogTimes();
		updateTimeLabelsLayer();
		updateCommentLayer();
		// If the repaint raises the version, say from 5 to 6, the next animation event sees 6,
		// which differs from the stored 5, and moves on to the next step.
		lastRepaintVersion = mapBean.getRepaintVersion(); // before repaint!
		TileServerLayer.setAnimationRunning(animatedWmsLayers, timeNavigatorToolbar.isAnimating());
		// Repainting is held back until loads or caches are ready only when WMS layers are
		// animated.
		mapBean.setRepaintDisabledIfLoadOrCacheRequired(
				animatedWmsLayers.length > 0 && timeNavigatorToolbar.isAnimating());
		mapBean.repaint();
	}

	/**
	 * Must run on the event thread.
	 */
	private void updateDatumToggleButton()
	{
		assert EventQueue.isDispatchThread();
		if (allowDatumGlobal == currentParameterGroup.hasDatum())
		{
			return;
		}
		allowDatumGlobal = currentParameterGroup.hasDatum();
		// This local variable hides the field, so the controls show local datum when global datum
		// is not allowed, without changing the user's stored choice.
		boolean localDatum = allowDatumGlobal ? this.localDatum : true;

		// With display unit conversions configured, the datum is shown by two menu items, which
		// get enabled or disabled; otherwise only the toggle button is enabled or disabled.
		if (regionConfig.getParameters().getDisplayUnitConversions() != null)
		{
			ButtonUtils.setSelected(localDatumMenuItem, localDatum);
			ButtonUtils.setSelected(globalDatumMenuItem, !localDatum);
		}
		ButtonUtils.setSelected(toggleDatumButton, !localDatum);
		String datumText = TimeSeriesStatusBar.getDatumText(environment, localDatum);
		ButtonUtils.setToolTipText(toggleDatumButton, datumText);
		if (regionConfig.getParameters().getDisplayUnitConversions() != null)
		{
			ButtonUtils.setEnabled(localDatumMenuItem, allowDatumGlobal);
			ButtonUtils.setEnabled(globalDatumMenuItem, allowDatumGlobal);
		}
		else
		{
			ButtonUtils.setEnabled(toggleDatumButton, allowDatumGlobal);
		}
	}

	private void toggleDatumActionListener(ActionEvent event)
	{
		if (disableEvents.isSet())
		{
			return;
		}
		if (!allowDatumGlobal)
		{ // undo the toggle, only local datum is allowed
			assert regionConfig.getParameters().getDisplayUnitConversions() != null;
			// Clicking the button has already flipped it, so toggling it again puts it back.
			ButtonUtils.toggle(toggleDatumButton);
			return;
		}
		localDatum = !localDatum;
		if (regionConfig.getParameters().getDisplayUnitConversions() != null)
		{
			ButtonUtils.setSelected(localDatumMenuItem, localDatum);
			ButtonUtils.setSelected(globalDatumMenuItem, !localDatum);
		}
		String datumText = TimeSeriesStatusBar.getDatumText(environment, localDatum);
		ButtonUtils.setToolTipText(toggleDatumButton, datumText);
		// Stop the current load, mark the data dirty and resume, so the loader fetches the series
		// again with the new datum.
		breakLoadingTimeSeries();
		timeSeriesDirty.set(true);
		resumeLoadingTimeSeries();
	}

	private void localDatumActionListener(ActionEvent event)
	{
		if (disableEvents.isSet())
		{
			return;
		}
		assert docking;
		assert allowDatumGlobal;

		// The menu item's new selection becomes the datum state. The toggle button is selected for
		// global datum, so it gets the inverse.
		localDatum = ButtonUtils.isSelected(localDatumMenuItem);
		ButtonUtils.setSelected(toggleDatumButton, !localDatum);
		String datumText = TimeSeriesStatusBar.getDatumText(environment, localDatum);
		ButtonUtils.setToolTipText(toggleDatumButton, datumText);
		breakLoadingTimeSeries();
		timeSeriesDirty.set(true);
		resumeLoadingTimeSeries();
	}

	private void globalDatumActionListener(ActionEvent event)
	{
		if (disableEvents.isSet())
		{
			return;
		}
		assert docking;
		assert allowDatumGlobal;

		// The global item being selected means local datum is off.
		localDatum = !ButtonUtils.isSelected(globalDatumMenuItem);
		ButtonUtils.setSelected(toggleDatumButton, !localDatum);
		String datumText = TimeSeriesStatusBar.getDatumText(environment, localDatum);
		ButtonUtils.setToolTipText(toggleDatumButton, datumText);
		breakLoadingTimeSeries();
		timeSeriesDirty.set(true);
		resumeLoadingTimeSeries();
	}

	private void systemUnitsActionListener(ActionEvent event)
	{
		if (disableEvents.isSet())
		{
			return;
		}
		assert docking;
		// Display units are used exactly when the system-units item is not selected.
		displayUnitsUsed = !ButtonUtils.isSelected(systemUnitsMenuItem);
		// Class breaks are rebuilt before the reload starts.
		updateClassBreaks();
		breakLoadingTimeSeries();
		timeSeriesDirty.set(true);
		resumeLoadingTimeSeries();
	}

	private void displayUnitsActionListener(ActionEvent event)
	{
		if (disableEvents.isSet())
		{
			return;
		}
		assert docking;
		displayUnitsUsed = ButtonUtils.isSelected(displayUnitsMenuItem);
		updateClassBreaks();
		breakLoadingTimeSeries();
		timeSeriesDirty.set(true);
		resumeLoadingTimeSeries();
	}

	private void valueLabelButtonActionListener(ActionEvent event)
	{
		// The unit label option is offered only while value labels are on. Only the display
		// changes, so no reload is needed.
		unitLabelMenuItem.setVisible(ButtonUtils.isSelected(valueLabelMenuItem));
		uiDirty.set(true);
	}

	private void addDecimalButtonActionListener(ActionEvent event)
	{
		// Each set goes up by one decimal unless it already shows its maximum. For example, a
		// parameter configured with 2 digits that currently shows 2 stays at 2.
		forEachTimeSeriesSet((set) ->
		{
			int maxFractionDigitCount = getMaxDecimalCount(set);
			int currentFractionDigitCount = getCurrentDecimalCount(set);
			if (currentFractionDigitCount < maxFractionDigitCount)
			{
				displayOptions.setValueFieldDecimalAdjustment(set, displayOptions.getValueFieldDecimalAdjustment(set) + 1);
			}
		});
		uiDirty.set(true);
	}

	private void removeDecimalButtonActionListener(ActionEvent event)
	{
		// A set that shows 0 decimals is left alone, so the count never goes below zero.
		forEachTimeSeriesSet((set) ->
		{
			int currentDecimalCount = getCurrentDecimalCount(set);
			if (currentDecimalCount > 0)
			{
				displayOptions.setValueFieldDecimalAdjustment(set, displayOptions.getValueFieldDecimalAdjustment(set) - 1);
			}
		});
		uiDirty.set(true);
	}

	/**
	 * Integer.MAX_VALUE is passed as the default and acts as a marker for a parameter with no
	 * configured digit count. In that case the limit is the maximum fraction digits of a new
	 * DecimalFormat for the default locale.
	 */
	private static int getMaxDecimalCount(TimeSeriesSet set)
	{
		int displayFractionDigitCount = set.getParameter().getDisplayFractionDigitCount(Integer.MAX_VALUE);
		if (displayFractionDigitCount == Integer.MAX_VALUE)
		{
			return new DecimalFormat().getMaximumFractionDigits();
		}
		return displayFractionDigitCount;
	}

	private int getCurrentDecimalCount(TimeSeriesSet set)
	{
		// Integer.MIN_VALUE is treated as no known count and is replaced by the same DecimalFormat
		// default that getMaxDecimalCount uses, so the add and remove limits stay consistent.
		int decimalCount = LabelPaintUtils.getDecimalCount(set, displayOptions, true);
		if (decimalCount == Integer.MIN_VALUE)
		{
			return new DecimalFormat().getMaximumFractionDigits();
		}
		return decimalCount;
	}

	private void updateClassBreaks()
	{
		try
		{
			initClassBreaks(displayedGridPlot);
			updateClassBreaksInLegend();
			CoverageLayerTimeSeries.initCoverageLayers(
					coverageLayerTimeSeries,
					coverageLayers,
					classBreaks,
					arrowClassBreaks,
					defaultQualityFlagsClassBreaks,
					defaultModifierFlagsClassBreaks,
					defaultThresholdClassBreaks);
		}
		catch (ValidationException e)
		{
			// Here an invalid class break configuration is raised as an unchecked exception, while
			// updateFlagClassBreaks ignores the same exception.
			throw new RuntimeException(e);
		}
	}

	private void flagsButtonActionListener(ActionEvent event)
	{
		// Switches between no flags and the last chosen kind. If the current type is NONE and the
		// last kind was MODIFIER, modifier flags are selected; any other current type turns flags
		// off.
		CoverageLayerTimeSeries.FlagsType type = getSelectedFlagsType() == CoverageLayerTimeSeries.FlagsType.NONE ? lastSelectedFlagsType : CoverageLayerTimeSeries.FlagsType.NONE;
		ButtonUtils.setSelected(noFlagsMenuItem, type == CoverageLayerTimeSeries.FlagsType.NONE);
		ButtonUtils.setSelected(qualityFlagsMenuItem, type == CoverageLayerTimeSeries.FlagsType.QUALITY);
		ButtonUtils.setSelected(modifierFlagsMenuItem, type == CoverageLayerTimeSeries.FlagsType.MODIFIER);
		ButtonUtils.setSelected(thresholdsMenuItem, type == CoverageLayerTimeSeries.FlagsType.THRESHOLDS);
		flagsDropDownToggleButton.repaint();
		updateFlagClassBreaks();
	}

	private void noFlagsButtonListener(ActionEvent event)
	{
		ButtonUtils.setSelected(flagsDropDownToggleButton, false);
		updateFlagClassBreaks();
	}

	private void qualityFlagsButtonListener(ActionEvent event)
	{
		ButtonUtils.setSelected(flagsDropDownToggleButton, true);
		// Only the left icon is replaced, with the icon of the chosen item, and the right icon is
		// kept. The cast expects the button to already carry a LeftAndRightIcons.
		flagsDropDownToggleButton.setIcon(new LeftAndRightIcons(
				qualityFlagsMenuItem.getIcon(),
				((LeftAndRightIcons)flagsDropDownToggleButton.getIcon()).getRightIcon()));
		lastSelectedFlagsType = CoverageLayerTimeSeries.FlagsType.QUALITY;
		updateFlagClassBreaks();
	}

	private void modifierFlagsButtonListener(ActionEvent event)
	{
		ButtonUtils.setSelected(flagsDropDownToggleButton, true);
		flagsDropDownToggleButton.setIcon(new LeftAndRightIcons(
				modifierFlagsMenuItem.getIcon(),
				((LeftAndRightIcons)flagsDropDownToggleButton.getIcon()).getRightIcon()));
		lastSelectedFlagsType = CoverageLayerTimeSeries.FlagsType.MODIFIER;
		updateFlagClassBreaks();
	}

	private void thresholdsButtonListener(ActionEvent event)
	{
		ButtonUtils.setSelected(flagsDropDownToggleButton, true);
		flagsDropDownToggleButton.setIcon(new LeftAndRightIcons(
				thresholdsMenuItem.getIcon(),
				((LeftAndRightIcons)flagsDropDownToggleButton.getIcon()).getRightIcon()));
		lastSelectedFlagsType = CoverageLayerTimeSeries.FlagsType.THRESHOLDS;
		updateFlagClassBreaks();
	}

	private void updateFlagClassBreaks()
	{
		// Flag information from the earlier flags type is cleared before the new type is applied
		// to every coverage series.
		availableFlags.clear();
		CoverageLayerTimeSeries.setFlagsType(coverageLayerTimeSeries, getSelectedFlagsType());
		try
		{
			updateAggregation(displayedGridPlot);
			initClassBreaks(displayedGridPlot);
		}
		catch (ValidationException e)
		{
			// invalid class breaks are ignored here, the coverage layers are initialized anyway
		}
		// This runs even if building the class breaks failed, so the layers always pick up the new
		// flags type.
		CoverageLayerTimeSeries.initCoverageLayers(
				coverageLayerTimeSeries,
				coverageLayers,
				classBreaks,
				arrowClassBreaks,
				defaultQualityFlagsClassBreaks,
				defaultModifierFlagsClassBreaks,
				defaultThresholdClassBreaks);
		updateClassBreaksInLegend();
		updateVerticalSplitPaneDividerLocation();
		// A reload is marked dirty but not resumed here.
		timeSeriesDirty.set(true);
	}

	private void spatialThumbnailsToggleButtonListener(ActionEvent event)
	{
		if (spatialThumbnailsToggleButton.isSelected())
		{
			// With more than one recent forecast, turning thumbnails on needs a data reload;
			// otherwise a refresh of the thumbnails and the display is enough.
			if (numberOfRecentForecasts > 1)
			{
				timeSeriesDirty.set(true);
			}
			else
			{
				uiSpatialThumbnailsDirty.set(true);
				uiDirty.set(true);
			}
		}
		else
		{
			uiSpatialThumbnailsDirty.set(true);
			uiDirty.set(true);
		}
	}

	private void timeDialogApplyListener(ActionEvent event)
	{
		breakLoadingTimeSeries();
		// The display time and the relative period are worked out again against the current system
		// time before they are given to the selection, the status bar and the button tooltip.
		timeDialog.updateDisplayTime(environment.getSystemTime());
		timeDialog.updateRelativePeriod(displayOptions.getViewPeriod());
		selectedTimeStepTime.setTime(timeDialog.getDisplayTime());
		statusBar.setDisplayTime(timeDialog.getDisplayTime());
		timeButton.setToolTipText(getToolTipDisplayTimeButton());
		timeSeriesDirty.set(true);
		// Both the data and the time series icons are marked dirty before loading resumes.
		timeSeriesIconsDirty.set(true);
		resumeLoadingTimeSeries();
	}

	/**
	 * Two nodes are equal when they are of the same class, have equal names and have equal parent
	 * chains. visible and timeSeriesInfo are volatile so that values written by one thread are
	 * seen by the others.
	 */
	static abstract class Node
	{
		Group parent = null;
		boolean bold = false;
		volatile boolean visible = false;
		volatile TimeSeriesInfo timeSeriesInfo = null;
		boolean timeInfoAppliedToParents = false;
		boolean containsOnlyWmsLayers = true;

		public abstract String getName();
		public Group getParent() {return parent;}
		@Override public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			final Node node = (Node)o;
			if (!TextUtils.equals(getName(), node.getName())) return false;
			// Compares the parents the same way, up to the root; two roots are equal only when
			// both parents are null.
			return parent != null ? parent.equals(node.parent) : node.parent == null;
		}
	}

	/**
	 * A plot entry made from its configuration object; its name falls back to the id when no name
	 * is configured.
	 */
	class GridPlot extends Node
	{
		GridPlotComplexType castor = null;
		Set parentPlotGroupIds = null;
		TimeSeriesSets timeSeriesSets = null;

		public String getId() {return castor.getId();}
		@Override public String getName() {return castor.getName() != null ? castor.getName() : castor.getId();}
		@Override public String toString() {return environment.getIdNameDescription(castor.getId(), getName(), null);}
		/**
		 * The group comes from the first time series set only; a plot without sets gets
		 * ParameterGroup.NONE.
		 */
		public ParameterGroup getParameterGroup() {return timeSeriesSets.isEmpty() ? ParameterGroup.NONE : timeSeriesSets.get(0).getParameter().getGroup();}
	}

}
