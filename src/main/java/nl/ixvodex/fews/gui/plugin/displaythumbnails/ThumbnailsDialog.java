/*
 * Shows one small chart per plot of the selected segment's display groups, in a scrollable grid
 * with a toolbar. run wires up the chart options and the shared chart bean on the event thread and
 * starts a background thread. That thread waits for the runs' initial refresh, builds the time
 * series view, then keeps loading dirty thumbnails and repainting while the panel is showing.
 * setSegment rebuilds the thumbnails from the display groups, but only after run has started and
 * the view exists. Navigation buttons, arrow keys and clicks select a thumbnail and pass its plot
 * index to the launcher's plot consumers. Thumbnails either fit the scroll width (auto-resize) or
 * take a size dragged from the first thumbnail's corner, which is kept in user settings.
 */
package nl.ixvodex.fews.gui.plugin.displaythumbnails;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelectionDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TSDChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.swing.ComponentResizedAdapter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WrappingLayout;

public class ThumbnailsDialog extends JPanel implements FewsExplorerPlugin, SegmentSelectionConsumer, TimeZoneConsumer {
    /**
     * Gives the typed empty array that thumbnails starts as.
     */
    public static final Clasz<TSDThumbnail> clasz = Clasz.get(TSDThumbnail.class);
    public static final Messages MESSAGES = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
    /**
     * Size-zero font, set on the chart bean's axis, tick, bottom-title and threshold labels so
     * only the bold title shows at readable size.
     */
    private static final Font ZERO_FONT = SwingUtils.getScaledDefaultFont().deriveFont(0f);

    /**
     * Image cache shared by every thumbnail of every segment; dispose releases it.
     */
    private final Cache<Integer, BufferedImage> thumbnailImageCache = new Cache<>();

    private JScrollPane scrollPane = null;
    private DisplayGroups displayGroups = null;
    /**
     * The time series display's chart listener: the chart bean asks it for the plot, axis and
     * styling of each series of the thumbnail whose plot settings were applied last.
     */
    private TSDChartBeanListener chartOptions = null;
    private TimeSeriesView timeSeriesView = null;
    private FewsEnvironment environment = null;
    private boolean alive = false;
    private TimeSeriesDisplayOptions displayOptions = null;
    /**
     * Index into thumbnails of the highlighted plot; setSegment resets it to 0.
     */
    private int selectedIndex = 0;
    /**
     * Equals thumbnails.length after setSegment; the navigation methods bound themselves with it.
     */
    private int plotNodesSize = 0;
    /**
     * Starts empty so the update loop and the forEach calls do nothing before the first segment is
     * set.
     */
    private TSDThumbnail[] thumbnails = clasz.emptyArray();

    /**
     * While true, the update loop wakes but loads nothing; it is set while thumbnails are rebuilt,
     * resized or reconfigured.
     */
    private boolean updateGuiThreadInterrupted = false;

    private TimeSeriesChartBean timeSeriesChartBean = null; //Used to create thumbnail images
    private JPanel thumbnailPanel = null;

    /**
     * Starts with no permits: the update loop waits on it with a timeout, and markDirty and
     * resizeConsumer release it to wake the loop early.
     */
    private final Semaphore sleepSemaphore = new Semaphore(0);
    /**
     * Down moves to the next plot and Up to the previous one, but only without Shift; the panel
     * gets these keys because updateSelection requests focus.
     */
    private final KeyAdapter keyAdapter = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent event) {
            if (KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false).getKeyCode() == event.getKeyCode() && !event.isShiftDown())
                goToNext();
            if (KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false).getKeyCode() == event.getKeyCode() && !event.isShiftDown())
                goToPrevious();
        }
    };
    /**
     * Started once, by run; dispose stops it.
     */
    private final Thread updateGuiThread = new Thread(this::runUpdateGui,"_UpdateThumbnailsPanelGUI");
    /**
     * Set by the update thread once the view exists; setSegment ignores segments until then,
     * because thumbnails need the view.
     */
    private boolean timeSeriesViewInitialized = false;

    private JToggleButton autoResizeButton;
    /**
     * Thumbnail size used when auto-resize is off; read from user settings, default 100 by 100.
     */
    private Dimension resizedThumbnailDimension;
    /**
     * True from a press in the first thumbnail's bottom-right corner until the mouse is released.
     */
    private boolean manuallyResizing;

    /**
     * Body of the update thread. It blocks until the runs' initial refresh is done, configures the
     * shared time series view, then polls until alive turns false.
     */
    private void runUpdateGui() {
        Runs runs = environment.getDataStore().getRuns();
        // An interruption here ends the thread only if the panel was disposed; otherwise it waits
        // again.
        while (!runs.isInitialRefreshFinished()) {
            try {
                runs.waitForInitialRefresh();
            } catch (Interruption interruption) {
                if (!alive) return;
            }
        }
        try {
            timeSeriesView = environment.createTimeSeriesView();
            timeSeriesView.setMissingSimulatedForecastVisible(false);
            timeSeriesView.setMissingSimulatedHistoricalVisible(false);
            timeSeriesView.setOverruleViewPeriodAlways(true);
            timeSeriesView.setThresholdsVisible(true);
            timeSeriesView.setExtremeValuesValidationLimitsVisible(true);
            // All threshold groups of the region are selected, so thresholds are shown.
            timeSeriesView.setSelectedThresholdGroups(environment.getRegionConfig().getThresholdGroups());
            timeSeriesViewInitialized = true;
            // The outer loop re-enters the polling loop after an interruption from
            // breakUpdatingGui while the panel is still alive.
            while (true) {
                try {
                    while (alive) {
                        // Returns after the timeout or as soon as a permit is released, so changes
                        // are picked up either way.
                        ThreadUtils.tryAcquire(sleepSemaphore, 100);
                        if (!isShowing()) continue; //only do something is visible
                        if (FewsInstance.getEnvironment().isRepairAndDefragRunning()) continue;
                        if (updateGuiThreadInterrupted) continue;
                        boolean changed = false;
                        // Every thumbnail is asked to load, and a single repaint covers them all
                        // if any load reports a change.
                        for (TSDThumbnail thumbnail : thumbnails) changed |= thumbnail.load();
                        if (changed) repaint();
                    }
                    return; //dispose
                } catch (Interruption interruption) {
                    if (!alive) return;
                    //alive, so carry on
                }
            }
        } catch (DataStoreException e) {
            // A failure while creating the view is rethrown unchecked, which ends the update
            // thread.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Marks every thumbnail for reloading and wakes the update loop.
     */
    private void markDirty() {
        for (TSDThumbnail thumbnail : thumbnails) thumbnail.markDirty();
        sleepSemaphore.release();
    }

    /**
     * Raises the skip flag first, then interrupts, so the loop leaves any blocking wait and skips
     * loading until resumeUpdatingGui.
     */
    private void breakUpdatingGui() {
        updateGuiThreadInterrupted = true;
        updateGuiThread.interrupt();
    }

    private void resumeUpdatingGui() {
        updateGuiThreadInterrupted = false;
    }

    /**
     * Only the stored size is read here; the rest of the setup waits for run.
     */
    public ThumbnailsDialog() {
        getThumbnailDimensionFromUserSettings();
    }

    private void getThumbnailDimensionFromUserSettings() {
        int width = UserSettings.getInt("TSDThumbnails", "ThumbnailWidth", 100);
        int height = UserSettings.getInt("TSDThumbnails", "ThumbnailHeight", 100);
        resizedThumbnailDimension = new Dimension(width, height);
    }

    /**
     * Needs autoResizeButton to exist, so getCommands calls it right after creating the button;
     * defaults to selected.
     */
    private void getAutoResizeButtonSelectionFromUserSettings() {
        boolean selected = UserSettings.getBoolean("autoResizeThumbnailsEnables", "isSelected", Boolean.TRUE);
        autoResizeButton.setSelected(selected);
    }

    /**
     * Must run on the event thread, since init asserts that. displayOptions and chartOptions are
     * set before init, because init reads the view period and registers chartOptions with the
     * chart bean.
     */
    public void run(FewsEnvironment environment, String menuItemName) {
        this.environment = environment;
        DataStore dataStore = environment.getDataStore();
        RegionConfig regionConfig = environment.getRegionConfig();
        // the display groups of the data store's (default) region at the system time
        displayGroups = DisplayGroups.getInstance(dataStore, environment.getSystemTime());

        displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);
        chartOptions = new TSDChartBeanListener();
        chartOptions.setEnvironment(environment);
        chartOptions.setRegionConfig(regionConfig);
        chartOptions.setDisplayOptions(TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig));
        chartOptions.setDisplaySeriesShapes(false);
        chartOptions.setDisplayTime(environment.getSystemTime());

        init();

        // One below normal priority, so background loading yields to the event thread.
        updateGuiThread.setPriority(Thread.NORM_PRIORITY - 1);
        // Until this is set, setSegment ignores segment changes. It is set before start, so the
        // update thread sees it.
        alive = true;
        updateGuiThread.start();
    }

    public boolean isAlive() {
        return alive;
    }

    public void toFront() {
        setVisible(true);
    }

    /**
     * Rebuilds the grid on the event thread. Before run, or before the view is ready, the call
     * does nothing.
     */
    public void setSegment(SegmentNode segmentNode) {
    	assert EventQueue.isDispatchThread();
    	if (!alive) return;
    	if (!timeSeriesViewInitialized) return;
    	// Loading is paused before thumbnails is replaced, so the update loop does not load while
    	// the grid is being rebuilt.
    	breakUpdatingGui();
        selectedIndex = 0;
        // Plots are flattened in group order: groups with 3 and 2 plots give thumbnails 0 to 4,
        // whose indices are the plot indices passed on in showComponent.
        DisplayGroups.GroupNode[] groups = displayGroups.getDisplayGroups(segmentNode);
        List<DisplayGroups.PlotNode> plotNodes = new ArrayList<>();
        for (DisplayGroups.GroupNode group : groups) {
            int nrPlots = displayGroups.getPlotCount(group);
            for (int i = 0; i < nrPlots; i++)
                plotNodes.add(displayGroups.getPlotNode(group, i));
        }

        thumbnailPanel.removeAll();
        plotNodesSize = plotNodes.size();
        thumbnails = new TSDThumbnail[plotNodesSize];
        // New thumbnails start at the auto size; layoutTSDThumbnails below applies the manual size
        // when auto-resize is off.
        Dimension dim = getButtonDimension();
        for (int i = 0; i < plotNodesSize; i++) {
            final DisplayGroups.PlotNode plotNode = plotNodes.get(i);
			// The index i also fixes the thumbnail's grid cell in layoutTSDThumbnails.
			TSDThumbnail thumbnail = new TSDThumbnail(timeSeriesChartBean, chartOptions, timeSeriesView, plotNode, thumbnailImageCache, i);
            thumbnail.setPreferredSize(dim);

            final int thumbnailIndex = i;
			thumbnail.addMouseListener(new MouseAdapter() {
				@Override public void mousePressed(MouseEvent event) {
					int panelWidth = thumbnail.getWidth(), panelHeigth = thumbnail.getHeight();
		            // Presses in the bottom-right 20 px corner of the thumbnail are ignored, as that
		            // corner is the resize handle.
		            if (event.getX() > (panelWidth - 20) && event.getY() > (panelHeigth - 20)) return;
						// A click selects the plot, shows it in a time series dialog and moves the
						// highlight to it.
						selectedIndex = thumbnailIndex;
						showComponent(thumbnailIndex);
						updateSelection();
				}
			});
            // Only the first thumbnail carries the resize handle; its dragged size is applied to
            // all of them.
            if(i == 0) addManualResizeMouseListeners(thumbnail);
            thumbnailPanel.add(thumbnail);
            thumbnails[i] = thumbnail;
        }
        // Only has an effect when auto-resize is off.
        layoutTSDThumbnails(thumbnailPanel);
        revalidate();
        repaint();
        resumeUpdatingGui();
    }

    /**
     * Dragging the first thumbnail's bottom-right 20 px corner sets a new size for all thumbnails;
     * the size is stored on release.
     */
    private void addManualResizeMouseListeners(final TSDThumbnail tsdThumbnail){
        MouseAdapter mouseMotionListener = new MouseAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                 if(!manuallyResizing) return;
                int x = e.getX();
                int y = e.getY();
                // Mouse coordinates are relative to the thumbnail's top-left corner, so they give
                // the new size, at least 10 px each way: a drag to (5, 80) gives 10 by 80.
                int width = Math.max(x, 10);
                int height = Math.max(y, 10);
                resizeConsumer( new Dimension(width, height));
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                int width = tsdThumbnail.getWidth();
                int height = tsdThumbnail.getHeight();
                int x = e.getX();
                int y = e.getY();

                // The resize cursor is shown only when auto-resize is off.
                if (x > width - 20 && y > height - 20 && !autoResizeButton.isSelected())
                    setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
                 else
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            @Override
            public void mousePressed(MouseEvent e) {
                int width = tsdThumbnail.getWidth();
                int height = tsdThumbnail.getHeight();
                int x = e.getX();
                int y = e.getY();
                // A press in the corner starts resizing and pauses loading until release; any
                // other press clears the flag.
                if (x > width - 20 && y > height - 20) {
                    manuallyResizing = true;
                    breakUpdatingGui();
                } else {
                    manuallyResizing = false;
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Size is stored only when a corner drag was in progress.
                if (manuallyResizing) storeManuallyResizedThumbnailDimensionInUserSettings();
                manuallyResizing = false;
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                // Loading resumes on every release, including after a press outside the corner.
                resumeUpdatingGui();
            }
            @Override
            public void mouseExited(MouseEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

        };
        tsdThumbnail.addMouseMotionListener(mouseMotionListener);
        tsdThumbnail.addMouseListener(mouseMotionListener);
    }

    /**
     * Applies a dragged size to the grid and wakes the update thread early.
     */
    private void resizeConsumer(Dimension resizedDimension) {
        resizedThumbnailDimension = resizedDimension;
        layoutTSDThumbnails(thumbnailPanel);
        sleepSemaphore.release();
    }

    /**
     * Manual grid layout, skipped when auto-resize is on. The column count comes from this panel's
     * width, at least 1. Rows are rounded up, and each thumbnail is placed from its index.
     * Example: width 450, size 100 by 80, 7 thumbnails give 4 columns and 2 rows, a 400 by 160
     * panel, and index 5 at column 1, row 1, location (100, 80).
     */
    private void layoutTSDThumbnails(JPanel thumbnailPanel) {
        if(autoResizeButton.isSelected()) {
            return;
        }
        int desiredColCount = Math.max(1, getWidth() / resizedThumbnailDimension.width);
        int rowCount = thumbnailPanel.getComponentCount() / desiredColCount ;
        if (thumbnailPanel.getComponentCount() % desiredColCount != 0) rowCount++;
        thumbnailPanel.setPreferredSize(new Dimension(desiredColCount * resizedThumbnailDimension.width, rowCount * resizedThumbnailDimension.height));
        // Lays the parent out again so it picks up the panel's new preferred size before the
        // thumbnails are placed.
        thumbnailPanel.getParent().doLayout();
        for (TSDThumbnail thumbnail : thumbnails) {
            if (thumbnail == null) continue;
            thumbnail.setPreferredSize(resizedThumbnailDimension);
            thumbnail.setSize(resizedThumbnailDimension);
            int index = thumbnail.getIndex();
            int colId = index % desiredColCount;
            int rowId = index / desiredColCount;
            thumbnail.setLocation(colId * resizedThumbnailDimension.width, rowId * resizedThumbnailDimension.height);
        }
    }

    /**
     * Highlights only the thumbnail at selectedIndex and scrolls to it. thumbnails must be
     * non-empty and the index in range.
     */
    private void updateSelection() {
        ObjectArrayUtils.forEach(thumbnails, thumbnail -> thumbnail.setSelected(false));
        TSDThumbnail thumbnail = thumbnails[selectedIndex];
        thumbnail.setSelected(true);
        Rectangle rectangle = thumbnail.getBounds();
        // In a single column, each thumbnail's y is its index times its height, so this gives y 0,
        // the thumbnail's own area: index 3, height 80 and y 240 give 0.
        Rectangle visibleRectangle = new Rectangle(rectangle.x, rectangle.y - rectangle.height * selectedIndex, rectangle.width, rectangle.height);
        thumbnail.scrollRectToVisible(visibleRectangle);
        // Focus returns to the panel so the arrow-key listener keeps working after a button or
        // thumbnail click.
        requestFocus();
    }

    /**
     * Passes the current segment and the plot index to the launcher's plot consumers.
     */
    private void showComponent(int thumbnailIndex) {
        selectedIndex = thumbnailIndex;
        SegmentNode segmentNode = environment.getSegmentSelection().getSelectedSegment();
        FewsInstance.getLauncher().updateSelectedPlotConsumers(segmentNode, thumbnailIndex);

        // If no unlocked TimeSeriesDialog is visible to update, show the primary dialog.
        Displays displays = environment.getDockingDisplays();
        if (!FewsGuiUtil.isAnyUnlockedTimeSeriesDialogVisible(displays))
            displays.showComponent(FewsInstance.getLauncher().getPrimaryTimeSeriesDialog());
    }

    /**
     * Builds the toolbar, the scrollable thumbnail panel and the shared chart bean. It needs
     * environment, displayOptions and chartOptions to be set already.
     */
    private void init() {
		assert EventQueue.isDispatchThread();
    	setLayout(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        toolBar.setLayout(new WrappingLayout(1, 1, 1));
        toolBar.setRollover(true);
        toolBar.setFloatable(false);

        for (Component command : getCommands())
            toolBar.add(command);

        add(toolBar, BorderLayout.NORTH);
		thumbnailPanel = new JPanel();
        thumbnailPanel.setLayout(new ThumbnailsWrappingLayout(0, 0, 0));

        scrollPane = new JScrollPane(thumbnailPanel);
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        scrollPane.setBorder(null);
        scrollPane.setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
        // The vertical bar is always shown, so the bar width that getButtonDimension subtracts is
        // really taken up.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        add(scrollPane, BorderLayout.CENTER);
        // Every resize of this panel re-runs the auto or manual sizing.
        addComponentListener(new ComponentResizedAdapter(event -> autoResizeButtons()));

        addKeyListener(keyAdapter);

        // Create bean
        Period viewPeriod = displayOptions.getViewPeriod().toPeriod(environment.getSystemTime());
        timeSeriesChartBean = new TimeSeriesChartBean(viewPeriod, environment.getDateFormat(), MESSAGES.getString("Global.LocalDatum"), environment.getGlobalDatum(),
                MESSAGES.getString("Global.OriginBarToolTip"), MESSAGES.getString("Global.QualityBarToolTip"), MESSAGES.getString("Global.CommentBarToolTip"));
        // Each thumbnail applies its plot settings to the listener before it draws (TSDThumbnail.load).
        timeSeriesChartBean.addListener(chartOptions);
        timeSeriesChartBean.setLegendVisible(false);
        timeSeriesChartBean.setAxisTitleFont(ZERO_FONT);
        timeSeriesChartBean.setBottomTitleFont(ZERO_FONT);
        timeSeriesChartBean.setTickLabelFont(ZERO_FONT);
        timeSeriesChartBean.setTitleFont(SwingUtils.getScaledDefaultFont().deriveFont(Font.BOLD, 12f));
        timeSeriesChartBean.setThresholdLabelFont(ZERO_FONT);
        // At most one upper and one lower threshold are drawn on each thumbnail.
        timeSeriesChartBean.setMaxUpperThresholdsIncluded(1);
        timeSeriesChartBean.setMaxLowerThresholdsIncluded(1);
        timeSeriesChartBean.putTimeMarker("displayTime", environment.getSystemTime());
    }

    /**
     * With auto-resize off, the stored manual size is reloaded and the grid laid out again. With
     * it on, the current manual size is stored first, then every thumbnail takes the width-fitting
     * size.
     */
    private void autoResizeButtons(){
        if(!autoResizeButton.isSelected()){
            getThumbnailDimensionFromUserSettings();
            layoutTSDThumbnails(thumbnailPanel);
            return;
        }
        storeManuallyResizedThumbnailDimensionInUserSettings();
        Dimension dimension = getButtonDimension();
        ObjectArrayUtils.forEach(thumbnails, v -> v.setPreferredSize(dimension));
        thumbnailPanel.doLayout();
    }

    /**
     * Besides building the buttons, this creates autoResizeButton and restores its state. The
     * layout methods dereference that field, so init must call this first. The Shift+F3 and
     * Shift+F4 text appears only in the tooltips.
     */
    public List<Component> getCommands() {
        ArrayList<Component> commands = new ArrayList<>();
        Icon firstIcon = IconUtils.getIcon(ThumbnailsDialog.class, "icons", "first.png");
        commands.add(createButton(Messages.getGlobal().getString("FewsMenuBar.FirstGraph"), firstIcon, ignored -> gotoFirst()));
        Icon prevIcon = IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "previousSegment.png");
        commands.add(createButton(Messages.getGlobal().getString("FewsMenuBar.PreviousGraph") + " (Shift+F3)", prevIcon, ignored -> goToPrevious()));
        Icon nextIcon = IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "nextSegment.png");
        commands.add(createButton(Messages.getGlobal().getString("FewsMenuBar.NextGraph") + " (Shift+F4)", nextIcon, ignored -> goToNext()));
        Icon lastIcon = IconUtils.getIcon(ThumbnailsDialog.class, "icons", "last.png");
        commands.add(createButton(Messages.getGlobal().getString("FewsMenuBar.LastGraph"), lastIcon, ignored -> gotoLast()));
        Icon autoResizeIcon = IconUtils.getIcon(ThumbnailsDialog.class, "icons", "autoResize.png");
        autoResizeButton = new JToggleButton();
        autoResizeButton.setToolTipText(Messages.getGlobal().getString("FewsMenuBar.AutoResize"));
        autoResizeButton.setIcon(autoResizeIcon);
        getAutoResizeButtonSelectionFromUserSettings();
        autoResizeButton.addActionListener(ignored -> autoResizeButtons());
        commands.add(autoResizeButton);
        return commands;
    }

    private static Component createButton(String toolTipText, Icon icon, ActionListener actionListener) {
        JButton button = new JButton();
        button.setToolTipText(toolTipText);
        button.setIcon(icon);
        button.addActionListener(actionListener);
        return button;
    }

    /**
     * The width fits the visible scroll area minus the scroll bar and 12 px, and the height is 80%
     * of it: visible width 512 with a 16 px bar gives 484 by 387.
     */
    private Dimension getButtonDimension() {
        int width = scrollPane.getVisibleRect().width - scrollPane.getVerticalScrollBar().getWidth() - 12;
        return new Dimension(width, (int) (0.8 * width));
    }

    /**
     * Does nothing if editing in some panel cannot be stopped or there are no plots; it stops at
     * the last plot and does not wrap.
     */
    public void goToNext() {
    	if (!environment.stopEditingInAllPanels()) return;
    	if (plotNodesSize==0) return;
        int newIndex = selectedIndex + 1;
        if (newIndex >= plotNodesSize) return;
        showComponent(newIndex);
        updateSelection();
    }

    /**
     * Same guards as goToNext, then jumps to the last plot.
     */
    private void gotoLast() {
        if (!environment.stopEditingInAllPanels()) return;
        if (plotNodesSize==0) return;
        showComponent(plotNodesSize - 1);
        updateSelection();
    }

    /**
     * Same guards as goToNext, then jumps to the first plot.
     */
    private void gotoFirst() {
        if (!environment.stopEditingInAllPanels()) return;
        if (plotNodesSize==0) return;
        showComponent(0);
        updateSelection();
    }

    /**
     * Stops at the first plot and does not wrap; it uses the same edit-stop guard as the others.
     */
    public void goToPrevious() {
        if (!environment.stopEditingInAllPanels()) return;
        int newIndex = selectedIndex;
    	if (newIndex == -1) return;
    	if (newIndex == 0) return;
    	if (newIndex > plotNodesSize) return;
    	showComponent(newIndex - 1);
        updateSelection();
    }

    public int getIndexSelectedComponent() {
        return selectedIndex;
    }

    /**
     * Saves the manual size and the auto-resize state, then clears alive before stopping the
     * thread. Its interruption handlers return once alive is false.
     */
    public void dispose() {
    	storeManuallyResizedThumbnailDimensionInUserSettings();
        UserSettings.setBoolean("autoResizeThumbnailsEnables", "isSelected", autoResizeButton.isSelected());
    	alive = false;
		ThreadUtils.stop(new Thread[]{updateGuiThread});
        thumbnailImageCache.dispose();
    }

    private void storeManuallyResizedThumbnailDimensionInUserSettings() {
        if(resizedThumbnailDimension == null) return;
        UserSettings.setInt("TSDThumbnails", "ThumbnailWidth", resizedThumbnailDimension.width);
        UserSettings.setInt("TSDThumbnails", "ThumbnailHeight", resizedThumbnailDimension.height);
    }

    public void setTimeZone(TimeZone timeZone) {
        repaint();
    }

    /**
     * Applies a new view period and chart options to all thumbnails with loading paused.
     * Everything is marked dirty first, so once loading resumes every thumbnail is reloaded with
     * the new settings.
     */
    public void updateThumbnails(Period viewPeriod, boolean plotEachEnsembleMember, boolean stackPlotSelected) {
        breakUpdatingGui();
        markDirty();
        ObjectArrayUtils.forEach(thumbnails, thumbnail -> thumbnail.setPeriod(viewPeriod));
        chartOptions.setPlotPerEnsemble(plotEachEnsembleMember);
        timeSeriesChartBean.setStackPlotMenuItemSelected(stackPlotSelected);
        resumeUpdatingGui();
    }
}
