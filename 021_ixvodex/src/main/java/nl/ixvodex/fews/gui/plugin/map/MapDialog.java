/*
 * Shows a separate map window of explorer locations whose icons reflect the time series available
 * for the current system time. The constructor calls copy() or clone() on the explorer's filters,
 * locations and task runs and keeps the results. It picks the parameters to show and builds a
 * layered map bean from the explorer's map. Each refresh runs getTimeSeriesInfos, then
 * updateLocationIcons, updateMapIcons and updateMapLabels, all sharing the locations list. A
 * refresh runs once at construction and again whenever a TIME_SERIES_INFO_REFRESHED event arrives.
 * Read failures and closing are reported as events to the listener given to the constructor, and
 * mouse movement over a symbol shows that location's tooltip.
 */
package nl.ixvodex.fews.gui.plugin.map;

import com.bbn.openmap.Layer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.FewsMapEvent;
import nl.ixvodex.fews.gui.FewsMapListener;
import nl.ixvodex.fews.gui.explorer.ExplorerFilters;
import nl.ixvodex.fews.gui.explorer.ExplorerLocation;
import nl.ixvodex.fews.gui.explorer.ExplorerLocations;
import nl.ixvodex.fews.gui.explorer.ExplorerParameters;
import nl.ixvodex.fews.gui.explorer.ExplorerTaskRuns;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerGuiEnvironment;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.LocationLabelLayer;
import nl.ixvodex.libx.openmap.MapExtentLayer;
import nl.ixvodex.libx.openmap.NorthArrowLayer;
import nl.ixvodex.libx.openmap.PolygonLayer;
import nl.ixvodex.libx.openmap.ScaleBarLayer;
import nl.ixvodex.libx.openmap.SymbolLayer;
import nl.ixvodex.util.RelativePeriod;

import org.apache.log4j.Logger;

public class MapDialog extends FewsDialog implements FewsMapListener
{
    private static final Logger log = Logger.getLogger(MapDialog.class);

    private JPanel contentPanel = new JPanel();
    private JScrollPane mapScrollPane = new JScrollPane();
    private BufferedMapBeanx mapBean = new BufferedMapBeanx();
    private SymbolLayer symbolLayer;
    private LocationLabelLayer labelLayer;
    private FewsEnvironment environment;
    /**
     * Receives MAP_STOPPED and MAP_CLOSED events from this dialog; it is distinct from the
     * registration with guiEnvironment, which makes this dialog a listener itself.
     */
    FewsMapListener fewsMapListener;
    private DataStore dataStore;
    private ExplorerFilters filters;
    private ExplorerLocations locations;
    private ExplorerTaskRuns taskRuns;
    private Parameters parameters;
    /**
     * Loaded lazily by getLanguage; static so the title can be looked up before the superclass
     * constructor runs.
     */
    private static Messages messages = null;

    public MapDialog(Frame owner, boolean modal, FewsEnvironment environment,
                     FewsExplorerGuiEnvironment guiEnvironment, FewsMapListener fewsMapListener)
    {
        // The title comes from the static getLanguage because nothing instance-related may run
        // before super; the null checks therefore only happen after the superclass is built.
        super((JFrame) owner, getLanguage().getString("MapDialog.6"), FewsDialog.CloseAction.DONOTHING, modal);  // NON-NLS
        if (environment == null) throw new IllegalArgumentException("environment == null");
        if (guiEnvironment == null) throw new IllegalArgumentException("guiEnvironment == null");
        if (fewsMapListener == null) throw new IllegalArgumentException("fewsMapListener == null");
        this.environment = environment;
        this.fewsMapListener = fewsMapListener;
        this.dataStore = environment.getDataStore();
        this.filters = guiEnvironment.getExplorerFilters().copy();

        try
        {
            // clone declares the checked CloneNotSupportedException, so it is rethrown unchecked
            // and the dialog is not constructed.
            this.locations = (ExplorerLocations) guiEnvironment.getExplorerLocations().clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new RuntimeException(e);
        }

        this.taskRuns = guiEnvironment.getExplorerTaskRuns().copy();

        ExplorerParameters expParameters = guiEnvironment.getExploreParameters().copy();
        // When at least one parameter is selected, only the selection is mapped; with zero
        // selected, every visible parameter is used instead.
        if (expParameters.getSelectedCount() > 0)
            parameters = expParameters.getSelection().getParameters();
            else
            parameters = expParameters.getVisibleItems().getParameters();

        mapBean.setDoubleBuffered(true);
        mapBean.setOpaque(true);
        // Every mouse move is forwarded to the tooltip lookup, so the tooltip follows whichever
        // symbol is under the pointer.
        mapBean.addMouseMotionListener(
                new MouseMotionAdapter()
                {

                    public void mouseMoved(MouseEvent e)
                    {
                        super.mouseMoved(e);
                        bufferedMapBeanMouseMoved(e);
                    }
                });
        guiEnvironment.getExplorerOptions();


// read view from explorer
        guiEnvironment.getExplorerMapBean().copyTo(mapBean);
        // Layers are added at positions 1 to 6 after the explorer's view is copied in; only the
        // map extent layer starts visible here.
        mapBean.add(initLayer(new MapExtentLayer(guiEnvironment.getExplorerMapBean()), "mapExtent", "map extent", true), 1); // NON-NLS
        mapBean.add(initLayer(new NorthArrowLayer(), "northArrow", "North Arrow", false), 2); // NON-NLS
        mapBean.add(initLayer(new ScaleBarLayer(), "scaleBar", "Scale Bar", false), 3);    // NON-NLS
        mapBean.add(initLayer(new SymbolLayer(), "locations", "Locations", false), 4); // NON-NLS
        mapBean.add(initLayer(new LocationLabelLayer(), "labels", "Labels", false), 5);
        mapBean.add(initLayer(new PolygonLayer(), "polygons", "Polygons", false), 6); // NON-NLS


        mapScrollPane.getViewport().add(mapBean);

        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(mapScrollPane, BorderLayout.CENTER);

        // The symbol and label layers are fetched back by class and made visible, so these lookups
        // must follow the adds above or the fields stay null.
        symbolLayer = (SymbolLayer)mapBean.getLayer(SymbolLayer.class);
        symbolLayer.setVisible(true);
        labelLayer = (LocationLabelLayer)mapBean.getLayer(LocationLabelLayer.class);
        labelLayer.setVisible(true);
        // Must follow the layer lookup: refreshTimeSeriesInfosActionPerformed does nothing while
        // symbolLayer is null.
        refreshTimeSeriesInfosActionPerformed();
        // From here on, refresh events from the explorer also refresh this dialog's map.
        guiEnvironment.addFewsMapListener(this);
    }

    /**
     * Gives the layer a display name under the property key "<id>.prettyName", e.g. id "scaleBar"
     * yields scaleBar.prettyName = "Scale Bar", and sets its initial visibility.
     */
    private static Layer initLayer(Layer layer, String id, String name, boolean visible)
    {
        Properties props = new Properties();
        props.setProperty(id + ".prettyName", name);      // NON-NLS
        layer.setProperties(id, props);
        layer.setVisible(visible);
        return layer;
    }

    /**
     * This event is called when GUI is fully initialized. Zooming to the map Extent must be
     * executed here. Otherwise extent will be not correctly applied.
     */
    public void show()
    {
        // The map is hidden while the window appears so it is not shown before the default extent
        // is applied.
        mapBean.setVisible(false);
        super.show();
        // One-shot Swing timer: after 100 ms it zooms to the default extent and reveals the map on
        // the event dispatch thread.
        Timer timer = new Timer(100, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                mapBean.zoomToDefaultExtent();
                mapBean.setVisible(true);
            }
        });

        timer.setRepeats(false);
        timer.start();
        Thread.yield();
    }

    public JComponent getUI()
    {
        // Fixes the preferred content size at 500 by 500 pixels each time the UI is requested.
        contentPanel.setPreferredSize(new Dimension(500, 500));
        return contentPanel;
    }

    public JComponent getStatusBar()
    {
        return null;
    }

    public JToolBar getCommandRow()
    {
        return null;
    }

    public void helpAction()
    {

    }

    public JButton getDefaultButton()
    {
        return null;
    }

    public void dispose()
    {
        // The map bean is released before the window itself is disposed.
        mapBean.dispose();
        super.dispose();
    }

    /**
     * Updates the map labels of the locations.
     * <p>
     * NOTE: this method must be called from within the EventQueue thread.
     */
    private void updateMapLabels()
    {
        //noinspection AssertWithSideEffects
        assert !isVisible() || EventQueue.isDispatchThread();

        // Guards against a label layer that was not found.
        if (labelLayer == null) return;
        labelLayer.clear();

        // The selection icon's width and height are passed with each label, the same icon
        // updateMapIcons draws over selected locations.
        ImageIcon selectedIcon = (ImageIcon) FewsIcons.getIcon(18);

        int n = locations.getCount();
        for (int i = 0; i < n; i++)
        {
            ExplorerLocation item = locations.get(i);
            // Only locations flagged for a map label get one; the layer was cleared above, so
            // hidden labels disappear.
            if (item.isMapLabelVisible())
            {
                labelLayer.addLabel(
                         item.toString(),
                        item.getLocation().getGeoPoint(),
                        selectedIcon.getIconWidth(),
                        selectedIcon.getIconHeight());
            }
        }
    }

    /**
     * Rebuilds the map icons. The symbol layer is cleared and the symbols are added again in
     * this order: selected locations, enabled on-top locations, other enabled locations,
     * disabled locations, followed by the selection markers of the selected locations.
     * <p>
     * NOTE: this method must be called from within the EventQueue thread.
     */
    private void updateMapIcons()
    {
        //noinspection AssertWithSideEffects
        assert !isVisible() || EventQueue.isDispatchThread();

        // The four passes below split the visible-icon locations into disjoint groups (selected;
        // enabled on-top; other enabled; disabled). Each location with a visible icon is therefore
        // added exactly once, and in the order the method comment describes.
        mapBean.markShapeLocotionsDirty();
        symbolLayer.clear();
        for (int i = 0, n = locations.getCount(); i < n; i++)
        {
            ExplorerLocation item = locations.get(i);
            if (item.isMapIconVisible() && item.isThisOrAnyChildSelected())
                symbolLayer.addSymbol(item.getId(), item.getMapIcon(), item.getLocation().getGeoPoint());
        }

        for (int i = 0, n = locations.getCount(); i < n; i++)
        {
            ExplorerLocation item = locations.get(i);
            if (item.isMapIconVisible() && item.isOnTopAtMap() && item.isEnabled() && !item.isThisOrAnyChildSelected())
                symbolLayer.addSymbol(item.getId(), item.getMapIcon(), item.getLocation().getGeoPoint());
        }
        for (int i = 0, n = locations.getCount(); i < n; i++)
        {
            ExplorerLocation item = locations.get(i);
            if (item.isMapIconVisible() && !item.isOnTopAtMap() && item.isEnabled() && !item.isThisOrAnyChildSelected())
                symbolLayer.addSymbol(item.getId(), item.getMapIcon(), item.getLocation().getGeoPoint());
        }
        for (int i = 0, n = locations.getCount(); i < n; i++)
        {
            ExplorerLocation item = locations.get(i);
            if (item.isMapIconVisible() && !item.isEnabled() && !item.isThisOrAnyChildSelected())
                symbolLayer.addSymbol(item.getId(), item.getMapIcon(), item.getLocation().getGeoPoint());
        }

        ImageIcon selectedIcon = (ImageIcon) FewsIcons.getIcon(18);
        // A fifth pass over the same set as the first adds a selection marker for each selected
        // location, after all ordinary symbols.
        for (int i = 0, n = locations.getCount(); i < n; i++)
        {
            ExplorerLocation item = locations.get(i);
            if (item.isMapIconVisible() && item.isThisOrAnyChildSelected())
                symbolLayer.addSelectionSymbol(selectedIcon, item.getMapIcon(), item.getLocation().getGeoPoint());
        }

        // After the rebuild the map is marked dirty and repainted so the new symbols show.
        mapBean.markDirty();
        mapBean.repaint();
    }

    /**
     * Reads all time series information from the environment and redraws the locations icons.
     */
    private void refreshTimeSeriesInfosActionPerformed()
    {
        // Skips the whole refresh while the symbol layer is unavailable, e.g. during construction
        // before the layer lookup.
        if (symbolLayer != null)
        {
            TimeSeriesInfos timeSeriesInfos = getTimeSeriesInfos();
            // Icons must be recomputed before the symbol and label layers are rebuilt, since those
            // read the enabled, on-top and icon values set here.
            updateLocationIcons(timeSeriesInfos);
            updateMapIcons();
            updateMapLabels();
        }
    }

    /**
     * Reads and returns all time series info from the environment, given the current time and current environment
     * time series descriptor.
     *
     * @return the list of time series information for the active time series sets and filters.
     */
    private TimeSeriesInfos getTimeSeriesInfos()
    {
        // The wait cursor is reset below on both paths because any exception is caught inside.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Returned unchanged when reading fails, so a failed read leaves the map with no time
        // series info.
        TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
        long currentSystemTime = environment.getSelection().getSystemTime();
        FewsSession session = environment.getSessionManager().getSession();
        // The view is created on behalf of the descriptor of the current session's task run; the
        // assert only checks this when assertions are enabled.
        SystemActivityDescriptor creator = dataStore.getRuns().getSystemActivityDescriptors().get(session.getSessionTaskRunId());
        assert creator != null;
        try
        {
            // The read covers all filters' time series sets and all task run descriptors;
            // updateLocationIcons narrows this to the current selections.
            TimeSeriesSets timeSeriesSets = filters.getFilters().getTimeSeriesSets();
            TaskRunDescriptors taskRunDescriptors = taskRuns.getTaskRunDescriptors();

            TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(creator, currentSystemTime, RelativePeriod.NEVER, false);
            timeSeriesView.setDisplayUnitsUsed(true);
            // Only the main ensemble member is read, with values in display units.
            timeSeriesInfos = timeSeriesView.readInfos(timeSeriesSets, taskRunDescriptors, Ensemble.ONLY_MAIN);
        }
        catch (Exception e)
        {
            log.error("Error while reading time series information " + e.getMessage(), e);
            // Listeners are told the map stopped; the method still returns normally with no time
            // series info.
            notifyFewsMapListener(FewsMapEvent.MAP_STOPPED);
        }
        setCursor(null);
        return timeSeriesInfos;
    }

    /**
     * Updates all map icons from the active task run descriptors and time series sets and the
     * given complete collection of time series information.
     *
     * @param inputTimeSeriesInfos the complete collection of time series information
     */
    private void updateLocationIcons(TimeSeriesInfos inputTimeSeriesInfos)
    {
        // Narrows the full info to the sub time series sets of the selected filters for the chosen
        // parameters, and to the selected task runs per location.
        TimeSeriesSets timeSeriesSets = filters.getSelection().getFilters().getTimeSeriesSets(parameters).getSubTimeSeriesSets();
        TaskRunDescriptors taskRunDescriptors = taskRuns.getSelection().getTaskRunDescriptors();
        TimeSeriesInfos timeSeriesInfos = inputTimeSeriesInfos.subSet(timeSeriesSets);

        boolean validationVisible = filters.isValidationsIconsVisible();
        for (int i = 0, n = locations.getCount(); i < n; i++)
        {
            ExplorerLocation item = locations.get(i);
            // Locations that are not visible keep their previous enabled state, icon and on-top
            // flag.
            if (item.isVisible())
            {
                // For each visible location the info is cut to the selected task runs and that
                // location, then merged into one info that drives the icon.
                TimeSeriesInfos subSet = timeSeriesInfos.subSet(taskRunDescriptors, item.getLocation());
                TimeSeriesInfo info = subSet.combine();
                // A location is enabled only when at least one series matches, e.g. zero matches
                // makes it disabled so updateMapIcons places it in the disabled pass.
                item.setEnabled(subSet.size() > 0);
                item.setMapIcon(FewsIcons.getTimeSeriesIcon(
                        item.getLocation().getIcon(),
                        item.isEnabled(),
                        validationVisible,
                        !validationVisible,
                        validationVisible,
                        info));
                // Locations whose combined info is marked special are drawn in the on-top pass of
                // updateMapIcons.
                item.setOnTopAtMap(info.isSomethingSpecial());
            }
        }
    }

    /**
     * The closedialog function will be called when user press 'Close'.
     * Here we inform listeners that we are closing.
     *
     */
    public void closeDialog()
    {
        // The listener is notified before the superclass closes the dialog.
        notifyFewsMapListener(FewsMapEvent.MAP_CLOSED);
        super.closeDialog();
    }

    /**
     * Informs the listener about an event in this class.
     *
     * @param message
     */
    private void notifyFewsMapListener(String message)
    {
        FewsMapEvent mapEvent = new FewsMapEvent(this, message);
        fewsMapListener.fewsMapEventFired(mapEvent);
    }

    /**
     * Implementation of the FewsMapListener-interface.
     * Refreshes the map when the time series information has been refreshed.
     *
     * @param fewsMapEvent
     */
    public void fewsMapEventFired(FewsMapEvent fewsMapEvent)
    {
        // Ignores null events and any message other than TIME_SERIES_INFO_REFRESHED, compared
        // case-insensitively.
        if ((fewsMapEvent == null) || (!fewsMapEvent.getMessage().equalsIgnoreCase(FewsMapEvent.TIME_SERIES_INFO_REFRESHED)))
            return;
        // Prints start and end markers around the refresh to standard output.
        System.out.println(getTitle() + getLanguage().getString("MapDialog.4"));
        refreshTimeSeriesInfosActionPerformed();
        System.out.println(getTitle() + getLanguage().getString("MapDialog.3"));
    }

    /**
     * Creates a tooltip for the spatial location under the current mouse location of the buffered
     * map bean.
     *
     * @param e the current mouse event.
     */
    private void bufferedMapBeanMouseMoved(MouseEvent e)
    {
        assert e != null;
        displayBufferedMapBeanToolTip(e.getX(), e.getY());
    }

    private void displayBufferedMapBeanToolTip(int pointX, int pointY)
    {
        // The key is the location id passed to addSymbol in updateMapIcons, so it looks the
        // matching location up directly.
        String clickedShapeKey = symbolLayer.findClickedShapeKey(pointX, pointY);
        if (clickedShapeKey != null)
        {
            ExplorerLocation loc = locations.get(clickedShapeKey);
            mapBean.setToolTipText(getLanguage().getString("MapDialog.2")+ loc.getLocation().getId() + "\n"+ // NON-NLS
            								getLanguage().getString("MapDialog.1") + loc.getLocation().getName() + "\n"+ 
                    			getLanguage().getString("MapDialog.0") + loc.getLocation().getDescription());
        }
        else
        {
            // Clearing the text hides the tooltip when no symbol is under the pointer.
            mapBean.setToolTipText(null);
        }
    }   
    
    private static void initLanguage()
	{
    	// Loads the "messages" resource of this class's package.
    	messages = Messages.initLanguage(MapDialog.class.getPackage().getName(), "messages");
	}
	
	public static Messages getLanguage()
	{
		// The messages are loaded on the first call and reused after that.
		if (messages == null)
			initLanguage();
		return messages;
	}

}
