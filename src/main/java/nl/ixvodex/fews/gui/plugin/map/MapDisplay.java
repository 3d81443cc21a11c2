/*
 * Shows the explorer's locations as a map whose icons reflect the time series data available for
 * them. setFewsExplorerGuiEnvironment must be called before run(). run() stores copies of the
 * explorer's filters, locations, task runs and parameters, builds a layered map from the explorer
 * map bean, and starts a repeating timer. Every 500 ms the timer checks whether the environment's
 * TimeSeriesInfos object or its version has changed. When either has, it recomputes each
 * location's icon and importance level and redraws the symbol layer. Labels are built only once,
 * in run(), and dispose() stops the polling.
 */
package nl.ixvodex.fews.gui.plugin.map;

import com.bbn.openmap.Layer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.ExplorerFilters;
import nl.ixvodex.fews.gui.explorer.ExplorerLocation;
import nl.ixvodex.fews.gui.explorer.ExplorerLocations;
import nl.ixvodex.fews.gui.explorer.ExplorerParameters;
import nl.ixvodex.fews.gui.explorer.ExplorerTaskRuns;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerGuiEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerGuiEnvironmentConsumer;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.LocationLabelLayer;
import nl.ixvodex.libx.openmap.MapExtentLayer;
import nl.ixvodex.libx.openmap.NorthArrowLayer;
import nl.ixvodex.libx.openmap.PolygonLayer;
import nl.ixvodex.libx.openmap.ScaleBarLayer;
import nl.ixvodex.libx.openmap.SymbolLayer;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;

public class MapDisplay  extends JPanel implements FewsExplorerPlugin, FewsExplorerGuiEnvironmentConsumer, TitleProvider {
	private JScrollPane mapScrollPane = new JScrollPane();
	private BufferedMapBeanx mapBean = new BufferedMapBeanx();
	private SymbolLayer symbolLayer;
	private LocationLabelLayer labelLayer;
	private ExplorerFilters filters;
	private ExplorerLocations locations;
	private ExplorerTaskRuns taskRuns;
	private Parameters parameters;
    private Timer updateIconsTimer;
    /**
     * An update happens only when the infos object or its version differs from the stored one.
     * Example: same object at version 3 with 3 stored returns at once, and version 4 triggers an
     * update. The NONE and 0 starting values make the first tick update in most cases.
     */
    private ActionListener updateIconsTimerActionListener = new ActionListener() {
       public void actionPerformed(ActionEvent e) {
            TimeSeriesInfos newInfos = guiEnvironment.getExplorerFiltersTimeSeriesInfos();
            if (newInfos == timeSeriesInfos && timeSeriesInfos.getVersion() == timeSeriesInfosVersion)
                return;
            timeSeriesInfos = newInfos;
            timeSeriesInfosVersion = newInfos.getVersion();
            // The icons must be recomputed before updateMapIcons, because it reads the icons and
            // importance levels that updateLocationIcons sets.
            updateLocationIcons();
            updateMapIcons();
        }
    };
    /**
     * Set to true only at the end of run() and back to false by dispose().
     */
    private boolean alive = false;
	/**
	 * Loaded on first use by getLanguage(); the title field's initializer already triggers this
	 * while an instance is being built.
	 */
	private static Messages messages = null;
	private TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
	private int timeSeriesInfosVersion = 0;
	private FewsExplorerGuiEnvironment guiEnvironment;
	/**
	 * The title text is looked up once at construction and never refreshed.
	 */
	private String title = getLanguage().getString("MapDialog.6");

	public void setFewsExplorerGuiEnvironment(FewsExplorerGuiEnvironment guiEnvironment) {
		if(guiEnvironment == null)
			throw new IllegalArgumentException("guiEnvironment == null");
		this.guiEnvironment = guiEnvironment;
	}

	/**
	 * Needs the GUI environment already set. The explorer state is taken through copy() and
	 * clone() at this moment, and the timer only refreshes the time series infos.
	 */
	public void run(FewsEnvironment environment, String arguments) {
		if(guiEnvironment == null)
			throw new IllegalStateException("guiEnvironment is not initialized yet ! Use method setFewsExplorerGuiEnvironment first.");
		filters = guiEnvironment.getExplorerFilters().copy();
		try {
			locations = (ExplorerLocations) guiEnvironment.getExplorerLocations().clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		taskRuns = guiEnvironment.getExplorerTaskRuns().copy();
		ExplorerParameters expParameters = guiEnvironment.getExploreParameters().copy();
		// Uses the selected parameters when there are any, otherwise all visible ones; the choice
		// is fixed for the life of this display.
		if(expParameters.getSelectedCount() > 0)
			parameters = expParameters.getSelection().getParameters();
		else
			parameters = expParameters.getVisibleItems().getParameters();

		mapBean.setDoubleBuffered(true);
		mapBean.setOpaque(true);
		mapBean.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				super.mouseMoved(e);
				bufferedMapBeanMouseMoved(e);
			}
		});
		// The explorer's map settings are copied first, so zooming to the default extent applies
		// to the copied setup.
		guiEnvironment.getExplorerMapBean().copyTo(mapBean);
        mapBean.zoomToDefaultExtent();
		// Layers go in at indices 1 to 6. Only the map extent layer, which is given the explorer's
		// own map bean, starts visible; the symbol and label layers are switched on below.
		mapBean.add(initLayer(new MapExtentLayer(guiEnvironment.getExplorerMapBean()), "mapExtent", "map extent", true),1);
		mapBean.add(initLayer(new NorthArrowLayer(), "northArrow", "North Arrow", false),2);
		mapBean.add(initLayer(new ScaleBarLayer(), "scaleBar", "Scale Bar", false),3);
		mapBean.add(initLayer(new SymbolLayer(), "locations", "Locations", false),4);
		mapBean.add(initLayer(new LocationLabelLayer(), "labels", "Labels", false), 5);
		mapBean.add(initLayer(new PolygonLayer(), "polygons", "Polygons", false), 6);

		mapScrollPane.getViewport().add(mapBean);
		setLayout(new BorderLayout());
		setMinimumSize(new Dimension(100, 100));
        setPreferredSize(new Dimension(600, 600));
		add(mapScrollPane, BorderLayout.CENTER);

        // These lookups by class return the SymbolLayer and LocationLabelLayer just added, which
        // the update and tooltip methods use from here on.
        symbolLayer = (SymbolLayer)mapBean.getLayer(SymbolLayer.class);
		symbolLayer.setVisible(true);
		labelLayer = (LocationLabelLayer)mapBean.getLayer(LocationLabelLayer.class);
		labelLayer.setVisible(true);
        updateMapLabels();

        // A Swing Timer fires on the event dispatch thread, which satisfies the assertions in
        // updateMapIcons.
        updateIconsTimer = new Timer(500, updateIconsTimerActionListener);
		updateIconsTimer.setRepeats(true);
		updateIconsTimer.start();
        // set the maximum size equal to preferred size
        setMaximumSize(getPreferredSize());

		alive = true;
	}

	/**
	 * Gives the layer the property "<id>.prettyName" as its display name, for example
	 * "scaleBar.prettyName" = "Scale Bar", and sets its initial visibility.
	 */
	private static Layer initLayer(Layer layer, String id, String name, boolean visible) {
		Properties props = new Properties();
		props.setProperty(id + ".prettyName", name);
		layer.setProperties(id, props);
		layer.setVisible(visible);
		return layer;
	}

    /**
     * The map bean stays hidden while the panel is shown, and a one-shot 100 ms timer then zooms
     * to the default extent and reveals it, so the map appears only after that zoom.
     */
    public void show() {
        mapBean.setVisible(false);
        super.show();
        Timer timer = new Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mapBean.zoomToDefaultExtent();
                mapBean.setVisible(true);
            }

        });
        timer.setRepeats(false);
        timer.start();
        Thread.yield();
    }

    public JComponent getStatusBar() {
		return null;
	}

	public JToolBar getCommandRow() {
        return null;
	}

	public ActionListener createHelpTopicListener() {
		return FewsGuiUtil.createHelpTopicListener(WindowUtils.getParentFrame(this), 20, "Map Overview Display");
	}

	public JButton getDefaultButton() {
		return null;
	}

	/**
	 * The timer is null if run() was never called; it is stopped before the map bean is disposed
	 * so no tick works on a disposed bean.
	 */
	public void dispose() {
		if(updateIconsTimer != null)
            updateIconsTimer.stop();
        mapBean.dispose();
        alive = false;
	}

	public boolean isAlive() {
		return alive;
	}

	public void toFront() {
		setVisible(true);
	}

	private void updateMapLabels() {
		// Once the panel is visible, this must run on the event dispatch thread.
		assert !isVisible() || EventQueue.isDispatchThread();

		// The label layer is null until run() has created it.
		if(labelLayer == null)
            return;
		labelLayer.clear();
		int n = locations.getCount();
		for(int i = 0; i < n; i++) {
			ExplorerLocation item = locations.get(i);
			if(item.isMapLabelVisible()) {
				Icon icon = item.getMapIcon();
				// Selected locations pass the icon's own size and others add 6 px each way.
				// Example: a 16x16 icon gives 16x16 when selected and 22x22 otherwise.
				int w = (item.isSelected() ? icon.getIconWidth() : icon.getIconWidth()+6);
				int h =  (item.isSelected() ? icon.getIconHeight() : icon.getIconHeight()+6);
				labelLayer.addLabel(item.toString(), item.getLocation().getGeoPoint(), w, h);
			}
		}
	}

	private void updateMapIcons() {
		assert !isVisible() || EventQueue.isDispatchThread();
		mapBean.markShapeLocotionsDirty();

        symbolLayer.clear();
		// Symbols are added one importance level at a time, from the highest level down to 0, so
		// level 0 is added last. Each level scans all locations; a maximum of 2 means passes 2, 1,
		// 0.
		for(int i = locations.getMaxVisibleIconImportanceLevel(); i >= 0; i--)
			addMapIconsForImportanceLevel(i);
		mapBean.markDirty();
		mapBean.repaint();
	}


	private void addMapIconsForImportanceLevel(int level) {
		int n = locations.getCount();
		for(int i = 0; i < n; i++) {
			ExplorerLocation item = locations.get(i);
            if(item.getIconImportanceLevel() == level && item.isMapIconVisible()) {
				symbolLayer.addSymbol(item.getId(), item.getMapIcon(), item.getLocation().getGeoPoint());
				// A location gets a selection key when it or any of its children is selected.
				if(item.isThisOrAnyChildSelected())
                    symbolLayer.addSelectionKey(item.getId());
			}
		}
	}

	/**
	 * Narrows the infos to the time series sets of the selected filters and the chosen parameters,
	 * then, for each visible location, to the selected task runs at that location. A location is
	 * enabled only when that subset is non-empty, and its icon and importance level come from the
	 * subset's combined info.
	 */
	private void updateLocationIcons() {
		TimeSeriesSets timeSeriesSets = filters.getSelection().getFilters().getTimeSeriesSets(parameters).getSubTimeSeriesSets();
		TaskRunDescriptors taskRunDescriptors  = taskRuns.getSelection().getTaskRunDescriptors();
		// This local shadows the field, which keeps the unfiltered infos for the next version
		// check.
		TimeSeriesInfos timeSeriesInfos = this.timeSeriesInfos.subSet(timeSeriesSets);
		boolean validationVisible = filters.isValidationsIconsVisible();
		int n = locations.getCount();
		for(int i = 0; i < n; i++) {
			ExplorerLocation item = locations.get(i);
			if(item.isVisible()) {
				TimeSeriesInfos subSet = timeSeriesInfos.subSet(taskRunDescriptors, item.getLocation());
				TimeSeriesInfo info = subSet.combine();
				item.setEnabled(subSet.size() > 0);
				item.setMapIcon(FewsIcons.getTimeSeriesIcon(item.getLocation().getIcon(), item.isEnabled(), validationVisible, !validationVisible, validationVisible, info));
				item.setIconImportanceLevel(FewsIcons.getTimeSeriesIconImportanceLevel(info, item.isEnabled(), validationVisible, !validationVisible));
			}
		}
	}


	private void bufferedMapBeanMouseMoved(MouseEvent e) {
		assert  e != null;
		displayBufferedMapBeanToolTip(e.getX(), e.getY());
	}

	private void displayBufferedMapBeanToolTip(int pointX, int pointY) {
        // The symbol key found under the cursor is the location id passed to addSymbol, so it maps
        // back to the location for the tooltip text.
        String clickedShapeKey = symbolLayer.findClickedShapeKey(pointX, pointY);
		if(clickedShapeKey != null) {
			ExplorerLocation loc = locations.get(clickedShapeKey);
			mapBean.setToolTipText(getLanguage().getString("MapDialog.2")+loc.getLocation().getId()+"\n"+ getLanguage().getString("MapDialog.1")+ loc.getLocation().getName() + "\n" + getLanguage().getString("MapDialog.0") + loc.getLocation().getDescription());
		}
		else {
			mapBean.setToolTipText(null);
		}
	}
	private static void initLanguage() {
		messages = Messages.initLanguage(MapDisplay.class.getPackage().getName(), "messages");
	}

	/**
	 * Loads the message bundle on the first call and returns the same instance after that.
	 */
	public static Messages getLanguage() {
		if (messages == null)
			initLanguage();
		return messages;
	}


	public String getTitle() {
		return title;
	}
}
