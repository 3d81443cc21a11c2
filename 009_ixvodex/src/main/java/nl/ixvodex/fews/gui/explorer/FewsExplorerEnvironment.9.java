/*
 * Holds the explorer's session state: archive connection checks, the spatial modifier mode, a few
 * flags and the status bar states. Most archive queries forward to a FewsExplorer reference that
 * starts as null; some methods guard against that and some do not. Entering or leaving spatial
 * modifier mode replaces all five modifier fields together, then notifies each display that
 * implements SpatialModifierModeListener, so listeners read the new values through the getters.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Color;
import java.awt.Component;
import java.util.Collections;
import java.util.Map;
import nl.ixvodex.fews.common.colors.FewsPredefinedColor;
import nl.ixvodex.fews.common.http.DefaultHttpHeadersProvider;
import nl.ixvodex.fews.common.http.HttpHeadersProvider;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.coverage.Geometry;

public final class FewsExplorerEnvironment implements FewsEnvironment {
	private final Synchronizer synchronizer;
	private volatile RegionConfig regionConfig;
	private final DataStore dataStore;

	/**
	 * These five fields are set together by enterSpatialModifierMode and reset by
	 * exitSpatialModifierMode; a non-null modifierGridPlotId alone marks the mode as active.
	 */
	private String modifierGridPlotId = null;
	private String modifierGridPlotName = null;
	private ParameterGroup modifierParameterGroup = null;
	private Geometry modifierPasteGeometry = null;
	/**
	 * An empty map rather than null outside the mode lets callers iterate the result without a
	 * null check.
	 */
	private Map<String, TimeSeriesSets> spatialModifiableTimeSeriesSets = Collections.emptyMap();

	/**
	 * A canceled archive login makes the catalogue count as disconnected even if the explorer
	 * reports it running; without an explorer it is also disconnected.
	 */
	public boolean isCatalogueConnected() {
		if (isArchiveOpenIdConnectLoginCanceled())
			return false;
		
		if (fewsExplorer != null)
			return fewsExplorer.isArchiveCatalogueRunning();
		else
			return false;		
	}

	/**
	 * Only a DefaultHttpHeadersProvider can report a canceled login; any other provider type, or
	 * none, gives false.
	 */
	public boolean isArchiveOpenIdConnectLoginCanceled() {
		HttpHeadersProvider httpHeadersProvider = getHttpHeadersProvider();
		if (httpHeadersProvider == null)
			return false;
		
		if (httpHeadersProvider instanceof DefaultHttpHeadersProvider)
			return ((DefaultHttpHeadersProvider) httpHeadersProvider).isLoginCanceled();
		else
			return false;
	}

	@Override
	public String getArchiveVersion() {
		return fewsExplorer.getArchiveVersion();
	}

	public String getArchiveName() {
		return fewsExplorer.getArchiveName();
	}

	/**
	 * Stores the arguments as given, so the caller's map itself is kept, and only afterwards fires
	 * the listeners so they see the complete new state.
	 */
	@Override
	public void enterSpatialModifierMode(String modifierGridPlotId, String modifierGridPlotName, ParameterGroup modifierParameterGroup,
										Geometry modifierPasteGeometry, Map<String, TimeSeriesSets> spatialModifiableTimeSeriesSets ) {
		this.modifierGridPlotId = modifierGridPlotId;
		this.modifierGridPlotName = modifierGridPlotName;
		this.modifierParameterGroup = modifierParameterGroup;
		this.modifierPasteGeometry = modifierPasteGeometry;
		this.spatialModifiableTimeSeriesSets = spatialModifiableTimeSeriesSets;
		fireSpatialModifierModeListeners();
	}

	@Override
	public void exitSpatialModifierMode() {
		this.modifierGridPlotId = null;
		this.modifierGridPlotName = null;
		this.modifierParameterGroup = null;
		this.modifierPasteGeometry = null;
		this.spatialModifiableTimeSeriesSets = Collections.emptyMap();
		fireSpatialModifierModeListeners();
	}

	/**
	 * The assertion only runs when assertions are enabled. Before dockingDisplays is set there is
	 * nothing to notify, so the method returns without calling any listener.
	 */
	private void fireSpatialModifierModeListeners() {
		assert ThreadUtils.isEventDispatchThread();

		if (dockingDisplays == null)
			return;

		// Listeners are found by type checking each display component, so a display takes part
		// only by implementing SpatialModifierModeListener.
		for (Component component : getAllDisplays()) {
			if (component instanceof SpatialModifierModeListener)
				((SpatialModifierModeListener)component).spatialModifierModeChanged();
		}

	}

	@Override
	public boolean isInSpatialModifierMode() {
		return modifierGridPlotId != null;
	}

	public Map<String, TimeSeriesSets> getSpatialModifiableTimeSeriesSets() {
		return spatialModifiableTimeSeriesSets;
	}

	@Override
	public String getModifierGridPlotId() {
		return modifierGridPlotId;
	}

	@Override
	public String getModifierGridPlotName() {
		return modifierGridPlotName;
	}

	@Override
	public ParameterGroup getModifierParameterGroup() {
		return modifierParameterGroup;
	}

	@Override
	public Geometry getModifierPasteGeometry() {
		return modifierPasteGeometry;
	}

    /**
     * Does nothing when no explorer is attached.
     */
    public void deleteDashboard(int dashboardIndex) {
		if (fewsExplorer != null)
			fewsExplorer.deleteDashboard(dashboardIndex);
    }

	@Override
	public void unhideSegmentSelectionMenuItems() {
		fewsExplorer.unhideSegmentSelectionMenuItems();
	}

	/**
	 * False while no explorer is attached.
	 */
	public boolean isLoadingTimeSeriesInfos() {
		return fewsExplorer != null && fewsExplorer.isLoadingTimeSeriesInfos();
	}

	/**
	 * Stays Long.MAX_VALUE unless assigned elsewhere.
	 */
	long getShowWarningWhenTaskSuspendsWithinMillis() {
		return showWarningWhenTaskSuspendsWithinMillis;
	}

	public boolean isIfdIconLoaderRunning() {
		return ifdIconLoaderRunning;
	}

	public void setIfdIconLoaderRunning(boolean ifdIconLoaderRunning) {
		this.ifdIconLoaderRunning = ifdIconLoaderRunning;
	}

	@Override
	public boolean isUserDashboardAllowed() {
		return fewsExplorer.isUserDashboardAllowed();
	}

	/**
	 * False when there is no data source; otherwise the data source decides.
	 */
	public boolean isReconnecting() {
		ExtendedDataSource dataSource = this.dataSource;
		return dataSource != null && dataSource.isReconnecting();
	}

	@Override
	public HttpHeadersProvider getHttpHeadersProvider() {
		return FewsInstance.getHttpHeadersProvider();
	}

	/**
	 * Each state carries a fixed status bar text, a tooltip and a background color; STAND_ALONE
	 * has no color.
	 */
	public enum StatusBarState {
		STAND_ALONE("Stand alone", Messages.get("FewsExplorer.StandAlone"), null),
		ROLLING_BARREL(Messages.get("FewsExplorer.RollingBarrel"), Messages.get("FewsExplorer.RollingBarrel"), FewsPredefinedColor.STATUS_BAR_ROLLING_BARREL.getColor()),
		CONNECTING("Connecting", Messages.get("FewsExplorer.Connecting"), FewsPredefinedColor.STATUS_BAR_CONNECTING.getColor()),
		SYNCHRONISING(null, Messages.get("FewsExplorer.Synchronizing"), FewsPredefinedColor.STATUS_BAR_SYNCHRONISING.getColor()),
		LOGGED_ON(null, Messages.get("FewsExplorer.LoggedOn"), FewsPredefinedColor.STATUS_BAR_LOGGED_ON.getColor()),
		INDEXING(Messages.get("FewsExplorer.Indexing"), Messages.get("FewsExplorer.Indexing"), FewsPredefinedColor.STATUS_BAR_INDEXING_BACKGROUND.getColor()),
		FAILOVER(null, Messages.get("FewsExplorer.Failover"), FewsPredefinedColor.STATUS_BAR_FAILOVER.getColor()),
		DOWN(null, Messages.get("FewsExplorer.Down"), FewsPredefinedColor.STATUS_BAR_DOWN.getColor()),
		;
		StatusBarState(String text, String toolTip, Color color) {
			this.text = text;
			this.toolTip = toolTip;
			this.color = color;
		}

		private final String text;
		private final String toolTip;
		private final Color color;

		/**
		 * States built with null text, such as SYNCHRONISING, return the caller's defaultText
		 * instead.
		 */
		public String getText(String defaultText) {
			return text == null ? defaultText : text;
		}

		/**
		 * With tooltipText "Server A", LOGGED_ON yields "Server A: " followed by its own tooltip;
		 * null or the literal "none" yields only the state's tooltip.
		 */
		public String getToolTip(String tooltipText) {
			return tooltipText == null || tooltipText.equals("none") ? toolTip : tooltipText + ": " + toolTip;
		}

		public Color getColor() {
			return color;
		}
	}

	/**
	 * Volatile so a value set on one thread is seen by readers on others, such as the event
	 * dispatch thread.
	 */
	private volatile FewsExplorer fewsExplorer = null;
	private Displays dockingDisplays = null;
	/**
	 * Volatile because it may be set and read from different threads.
	 */
	private volatile boolean ifdIconLoaderRunning = false;
	private long showWarningWhenTaskSuspendsWithinMillis = Long.MAX_VALUE;
	private final ExtendedDataSource dataSource;
}
