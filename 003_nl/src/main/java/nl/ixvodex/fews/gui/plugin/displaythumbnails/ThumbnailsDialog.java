/*
 * Shows every plot of the selected segment as a grid of small chart thumbnails, lets the user pick
 * one to drive the other plot consumers, and keeps the thumbnails' images loaded in the
 * background. run builds the chart options and the widgets through init, then starts a worker
 * thread that polls every 100 ms, or sooner when sleepSemaphore is released, and loads the
 * thumbnails through a shared TimeSeriesView. setSegment runs on the event thread: it pauses that
 * worker, rebuilds the thumbnails for the new segment and resumes the worker. Selection moves by
 * mouse, arrow keys or toolbar buttons, and each move goes through showComponent and then
 * updateSelection. Thumbnail size is either fitted to the panel width (auto-resize) or set by
 * dragging the first thumbnail's corner, and that size and the toggle state persist in
 * UserSettings.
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

import javax.swing.ImageIcon;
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
import nl.ixvodex.fews.gui.plugin.timeseries.DisplayGroupsTreePanel;
import nl.ixvodex.fews.gui.plugin.timeseries.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.TSDChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.swing.ComponentResizedAdapter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WrappingLayout;

public class ThumbnailsDialog extends JPanel implements FewsExplorerPlugin, SegmentSelectionConsumer, TimeZoneConsumer {
    /**
     * Used to get the typed empty array that thumbnails starts with, before any segment is set.
     */
    public static final Clasz<TSDThumbnail> clasz = Clasz.get(TSDThumbnail.class);

    /**
     * Zero-size font given to the shared chart bean's axis, tick and threshold labels so they take
     * no room in the small thumbnails.
     */
    private static final Font ZERO_FONT = SwingUtils.getFont(0.0F);
    /**
     * Image cache shared by all thumbnails of every segment and disposed in dispose.
     */
    private final Cache<Integer, BufferedImage> thumbnailImageCache = new Cache<>();
    private JScrollPane scrollPane = null;
    private DisplayGroups displayGroups = null;
    private TSDChartOptions chartOptions = null;
    private TimeSeriesView timeSeriesView = null;
    private FewsEnvironment environment = null;
    private boolean alive = false;
    private TimeSeriesDisplayOptions displayOptions = null;
    /**
     * Index into thumbnails across all display groups of the current segment, not within one
     * group.
     */
    private int selectedIndex = 0;
    /**
     * Index that was selected at the last focused selection; updateSelection scrolls only when
     * selectedIndex differs from it.
     */
    private int previousSelectedIndex = -1;
    /**
     * Parameters, locations and ensemble members of the last selected plot, kept so
     * determineSelectedIndex can find the matching plot in the next segment.
     */
    private Locations selectedLocations = Location.NONE;
    private Parameters selectedParameters = Parameter.NONE;
    private EnsembleSelection selectedEnsembleMembers = EnsembleSelection.NONE;
    /**
     * Equals thumbnails.length after setSegment; the navigation methods do nothing while it is
     * zero.
     */
    private int plotNodesSize = 0;
    private TSDThumbnail[] thumbnails = clasz.emptyArray();
    /**
     * While true the worker skips loading; set by breakUpdatingGui and cleared by
     * resumeUpdatingGui.
     */
    private boolean updateGuiThreadInterrupted = false;
    private TimeSeriesChartBean timeSeriesChartBean = null;
    private JPanel thumbnailPanel = null;
    /**
     * Starts with no permits, so the worker's timed acquire acts as a 100 ms sleep that a release
     * ends early.
     */
    private final Semaphore sleepSemaphore = new Semaphore(0);
    /**
     * Cell size of the manual grid, replaced with a new Dimension object on each change;
     * loadThumbnails detects a resize by comparing this reference.
     */
    private Dimension resizedThumbnailDimension = null;

    /**
     * Down and Up arrows without Shift move to the next or previous visible thumbnail; the
     * listener is added to this panel in init.
     */
    private final KeyAdapter keyAdapter = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
            if (KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false).getKeyCode() == e.getKeyCode() && !e.isShiftDown()) {
                goToNext();
            }
            if (KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false).getKeyCode() == e.getKeyCode() && !e.isShiftDown()) {
                goToPrevious();
            }
        }
    };

    /**
     * Worker thread running updateGuiRunnable; started once at the end of run and stopped in
     * dispose.
     */
    private final Thread updateGuiThread = ThreadUtils.newThread(this::updateGuiRunnable, "_UpdateThumbnailsPanelGUI");
    /**
     * Set by the worker once the view exists; setSegment ignores calls until then, because the
     * thumbnails are loaded through that view.
     */
    private boolean timeSeriesViewInitialized = false;
    private JToggleButton autoResizeButton = null;
    private boolean manuallyResizing = false;
    private Runs runs = null;
    private DataStore dataStore = null;
    private boolean displayUnitsUsed = false;
    /**
     * Period.NEVER means no manual period; the value is passed to every thumbnail that setSegment
     * creates, so a manual period survives a segment change.
     */
    private Period manualPeriod = Period.NEVER;

    /**
     * Waits for the runs' first refresh, creates and configures the shared view, then loads
     * thumbnails until alive is false. An interrupt while waiting ends the thread only if the
     * dialog has been disposed; otherwise it waits again.
     */
    private void updateGuiRunnable() {
        assert Thread.currentThread() == updateGuiThread;
        Runs runs = environment.getDataStore().getRuns();
        while (!runs.isInitialRefreshFinished()) {
            try {
                runs.waitForInitialRefresh();
            } catch (Interruption e) {
                if (!alive) {
                    return;
                }
            }
        }
        try {
            SystemActivityDescriptor systemActivityDescriptor = environment.getSelection().getSystemActivityDescriptor();
            timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, environment.getRegionConfig(), environment.getSystemTime());
            timeSeriesView.setMissingSimulatedForecastVisible(false);
            timeSeriesView.setMissingSimulatedHistoricalVisible(false);
            timeSeriesView.setOverruleViewPeriodAlways(true);
            timeSeriesView.setThresholdsVisible(true);
            timeSeriesView.setExtremeValuesValidationLimitsVisible(true);
            timeSeriesView.setSelectedThresholdGroups(environment.getRegionConfig().getThresholdGroups());
            // Applies the display-unit choice that updateThumbnails may have stored before this
            // view existed.
            timeSeriesView.setDisplayUnitsUsed(displayUnitsUsed);
            timeSeriesViewInitialized = true;
            while (alive) {
                try {
                    // Returns after 100 ms or as soon as markDirty or resizeConsumer release a
                    // permit.
                    ThreadUtils.tryAcquire(sleepSemaphore, Timeout.start(100L));
                    // Skips the pass while the panel is hidden, while repair and defrag run, or
                    // while the event thread has paused updating.
                    if (!isShowing()) continue;
                    if (FewsInstance.getEnvironment().isRepairAndDefragRunning()) continue;
                    if (updateGuiThreadInterrupted) continue;
                    loadThumbnails();
                } catch (Interruption e) {
                    // An interrupt from breakUpdatingGui only abandons the current pass; the loop
                    // goes on while alive.
                    if (!alive) return;
                }
            }
        } catch (DataStoreException e) {
            // A failure to create the view is rethrown unchecked, which ends the worker thread.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Loads each thumbnail in order, ORing each load result into updated, and repaints once at the
     * end if any loaded. The size is read once into a local so a drag that replaces
     * resizedThumbnailDimension mid-pass can be spotted.
     */
    private void loadThumbnails() {
        assert Thread.currentThread() == updateGuiThread;
        Dimension resizedThumbnailDimension = this.resizedThumbnailDimension;
        boolean updated = false;
        for (TSDThumbnail thumbnail : thumbnails) {
            if(updated) {
                // After at least one thumbnail has loaded, a new size abandons the pass without a
                // repaint and releases a permit so the next pass starts at once at the new size.
                if(resizedThumbnailDimension!=this.resizedThumbnailDimension) {
                    sleepSemaphore.release();
                    return;
                }
            }
            updated |= thumbnail.load(timeSeriesView);
            // Checks for an interrupt between thumbnails, so breakUpdatingGui can end a long pass
            // early.
            ThreadUtils.checkInterrupted();
        }
        if(updated) {
            repaint();
        }
    }

    /**
     * Marks every current thumbnail for reloading and wakes the worker so the reload starts
     * without waiting for the 100 ms timeout.
     */
    private void markDirty() {
        for (TSDThumbnail thumbnail : thumbnails) {
            thumbnail.markDirty();
        }
        sleepSemaphore.release();
    }

    /**
     * The flag keeps the worker idle after it wakes; the interrupt cuts short an acquire or a load
     * pass already running.
     */
    private void breakUpdatingGui() {
        updateGuiThreadInterrupted = true;
        ThreadUtils.interrupt(updateGuiThread);
    }

    private void resumeUpdatingGui() {
        updateGuiThreadInterrupted = false;
    }

    public ThumbnailsDialog() {
        getThumbnailDimensionFromUserSettings();
    }

    /**
     * Reads the stored manual thumbnail size, 100 by 100 when nothing is stored, as a new
     * Dimension object.
     */
    private void getThumbnailDimensionFromUserSettings() {
        int width = UserSettings.getInt("TSDThumbnails", "ThumbnailWidth", 100);
        int height = UserSettings.getInt("TSDThumbnails", "ThumbnailHeight", 100);
        resizedThumbnailDimension = new Dimension(width, height);
    }

    private void getAutoResizeButtonSelectionFromUserSettings() {
        boolean isSelected = UserSettings.getBoolean("autoResizeThumbnailsEnables", "isSelected", Boolean.TRUE);
        autoResizeButton.setSelected(isSelected);
    }

    /**
     * Must run on the event thread, since init asserts it. The options and displayGroups are set
     * first because init and setSegment use them, and alive is set before the worker starts
     * because the worker's loop ends once alive is false.
     */
    @Override
    public void run(FewsEnvironment environment, String parameters) throws Exception {
        this.environment = environment;
        this.dataStore = environment.getDataStore();
        this.runs = dataStore.getRuns();
        RegionConfig regionConfig = environment.getRegionConfig();
        long systemTime = environment.getSystemTime();
        displayGroups = DisplayGroups.getInstance(dataStore, regionConfig, systemTime, environment.isShowLocationsOutsideVisibilityPeriod());
        displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);
        chartOptions = new TSDChartOptions();
        chartOptions.setEnvironment(environment);
        chartOptions.setRegionConfig(regionConfig);
        chartOptions.setDisplayOptions(displayOptions);
        chartOptions.setDisplaySeriesShapes(false);
        init();
        alive = true;
        updateGuiThread.start();
    }

    @Override public boolean isAlive() { return alive; }

    @Override public void toFront() { setVisible(true); }

    @Override
    public void setSegment(SegmentNode segmentNode) {
        assert EventQueue.isDispatchThread();
        if (!alive) return;
        if (!timeSeriesViewInitialized) return;
        breakUpdatingGui();
        previousSelectedIndex = selectedIndex;
        // Picks the new index from the previous plot's parameters and locations, before those
        // fields are overwritten below.
        selectedIndex = determineSelectedIndex(segmentNode);
        DisplayGroups.GroupNode[] newGroupNodes = displayGroups.getDisplayGroups(segmentNode);
        DisplayGroups.PlotNode selectedPlotNode = displayGroups.getPlotNode(newGroupNodes, selectedIndex);
        if (selectedPlotNode != null) {
            TimeSeriesSets timeSeriesSets = selectedPlotNode.getTimeSeriesSets();
            selectedParameters = timeSeriesSets.getParameters();
            selectedLocations = timeSeriesSets.getLocations(Period.ANY_TIME);
            selectedEnsembleMembers = timeSeriesSets.getFirstEnsembleSelection();
        }
        List<DisplayGroups.PlotNode> plotNodes = new ArrayList<>();
        for (DisplayGroups.GroupNode newGroupNode : newGroupNodes) {
            int plotCount = displayGroups.getPlotCount(newGroupNode);
            // plotNodes.size() is the running index across all groups, so groups with 2 and 3
            // plots give indices 0 to 4.
            for(int plotIndex=0; plotIndex < plotCount; plotIndex++) {
                plotNodes.add(displayGroups.getPlotNode(newGroupNodes, plotNodes.size()));
            }
        }
        thumbnailPanel.removeAll();
        // Removes this panel's data store listeners while the old thumbnails are dropped.
        dataStore.removeListeners(this);
        plotNodesSize = plotNodes.size();
        thumbnails = new TSDThumbnail[plotNodesSize];
        Dimension buttonSize = getButtonDimension();
        for (int i = 0; i < plotNodesSize; ++i) {
            DisplayGroups.PlotNode plotNode = plotNodes.get(i);
            TSDThumbnail tsdThumbnail = new TSDThumbnail(timeSeriesChartBean, chartOptions, plotNode, thumbnailImageCache, i, environment, runs, manualPeriod, this);
            tsdThumbnail.setPreferredSize(buttonSize);
            // Plots the user has no view permission for stay in the grid hidden; the navigation
            // methods skip hidden thumbnails.
            tsdThumbnail.setVisible(DisplayGroupsTreePanel.hasViewPermission(plotNode));
            int plotIndex = i;
            tsdThumbnail.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    int maxLocation = tsdThumbnail.getWidth();
                    int maxOrientation = tsdThumbnail.getHeight();
                    int xlocation = e.getX();
                    int orientation = e.getY();
                    // Any click selects the plot, except a press inside the bottom-right corner
                    // (20 wide, 10 high) of the first thumbnail when auto-resize is off, which is
                    // left to the manual resize listener.
                    if (autoResizeButton.isSelected() || plotIndex != 0) {
                        selectedIndex = plotIndex;
                        showComponent(selectedIndex, true);
                        updateSelection(true);
                    } else if (!autoResizeButton.isSelected() && (xlocation > maxLocation - 20 && orientation > maxOrientation - 10)){
                        return;
                    } else {
                        selectedIndex = 0;
                        showComponent(selectedIndex, true);
                        updateSelection(true);
                    }
                }
            });
            // Only the first thumbnail carries the manual resize handle.
            if (i == 0){
                addManualResizeMouseListeners(tsdThumbnail);
            }
            thumbnailPanel.add(tsdThumbnail);
            thumbnails[i] = tsdThumbnail;
        }
        layoutTSDThumbnails(thumbnailPanel);
        // The index from determineSelectedIndex can exceed the new plot count; then nothing is
        // selected.
        if (selectedIndex < plotNodesSize) {
            showComponent(selectedIndex, false);
            updateSelection(false);
        }
        revalidate();
        repaint();
        resumeUpdatingGui();
    }

    /**
     * Returns 0 when the topology asks for the first plot on each change; otherwise finds the plot
     * matching the previous selection, with a negative result becoming 0.
     */
    private int determineSelectedIndex(SegmentNode segmentNode) {
        if (environment.getRegionConfig().getTopology().isSelectFirstPlotOnSelectionChange()) {
            return 0;
        } else {
            return Math.max(displayGroups.getPlotIndex(segmentNode, selectedParameters, selectedLocations, selectedEnsembleMembers, selectedIndex), 0);
        }
    }

    /**
     * Lets the user drag the bottom-right 20 by 20 pixel corner of the first thumbnail to set the
     * size of every thumbnail in the manual grid.
     */
    private void addManualResizeMouseListeners(TSDThumbnail tsdThumbnail) {
        MouseAdapter tsdThumbnailListener = new MouseAdapter() {

            @Override
            public void mouseDragged(MouseEvent e) {
                if (!manuallyResizing) return;
                int xlocation = e.getX();
                int orientation = e.getY();
                // The new size is the pointer position inside the thumbnail, at least 10 each way;
                // a drag to (150, 5) gives 150 by 10.
                int contentPanelWidth = Math.max(xlocation, 10);
                int contentPanelHeight = Math.max(orientation, 10);
                Dimension newDimension = new Dimension(contentPanelWidth, contentPanelHeight);
                resizeConsumer(newDimension);
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                int maxLocation = tsdThumbnail.getWidth();
                int maxOrientation = tsdThumbnail.getHeight();
                int xlocation = e.getX();
                int orientation = e.getY();
                // The resize cursor shows only when auto-resize is off, since layoutTSDThumbnails
                // ignores the size while it is on.
                if (xlocation > maxLocation - 20 && orientation > maxOrientation - 20 && !autoResizeButton.isSelected()) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
                } else {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                int maxLocation = tsdThumbnail.getWidth();
                int maxOrientation = tsdThumbnail.getHeight();
                int xlocation = e.getX();
                int orientation = e.getY();
                // resizing starts only when pressed within the bottom-right 20x20 pixel corner
                if (xlocation > maxLocation - 20 && orientation > maxOrientation - 20) {
                    manuallyResizing = true;
                    // Pauses background loading for the whole drag; mouseReleased resumes it.
                    breakUpdatingGui();
                } else {
                    manuallyResizing = false;
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                manuallyResizing = false;
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                resumeUpdatingGui();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        };
        tsdThumbnail.addMouseMotionListener(tsdThumbnailListener);
        tsdThumbnail.addMouseListener(tsdThumbnailListener);
    }

    /**
     * Stores the dragged size, lays the grid out again and wakes the worker so the thumbnails
     * reload at the new size.
     */
    private void resizeConsumer(Dimension newDimension) {
        resizedThumbnailDimension = newDimension;
        layoutTSDThumbnails(thumbnailPanel);
        sleepSemaphore.release();
    }

    /**
     * Places the thumbnails in a fixed grid of resizedThumbnailDimension cells when auto-resize is
     * off. With a 450 px wide panel, 100 by 100 cells and 10 thumbnails: 4 columns, 2 full rows
     * plus 1 for the remainder, a 400 by 300 preferred size, and index 5 at (100, 100).
     */
    private void layoutTSDThumbnails(JPanel thumbnailPanel) {
        if (autoResizeButton.isSelected()) return;
        int columnMaxCount = Math.max(1, getWidth() / resizedThumbnailDimension.width);
        int rowMaxCount = thumbnailPanel.getComponentCount() / columnMaxCount;
        if (thumbnailPanel.getComponentCount() % columnMaxCount != 0) rowMaxCount += 1;
        thumbnailPanel.setPreferredSize(new Dimension(columnMaxCount * resizedThumbnailDimension.width, rowMaxCount * resizedThumbnailDimension.height));
        // Lays out the parent again so it picks up the new preferred size before the thumbnails
        // are positioned.
        thumbnailPanel.getParent().doLayout();
        for (TSDThumbnail thumbnail : thumbnails) {
            // Slots stay null while setSegment is still filling the new array.
            if (thumbnail == null) continue;
            thumbnail.setPreferredSize(resizedThumbnailDimension);
            thumbnail.setSize(resizedThumbnailDimension);
            int i = thumbnail.getIndex();
            int xindex = i % columnMaxCount;
            int yindex = i / columnMaxCount;
            thumbnail.setLocation(xindex * resizedThumbnailDimension.width, yindex * resizedThumbnailDimension.height);
        }
    }

    /**
     * Highlights only the thumbnail at selectedIndex, which must be in range.
     * previousSelectedIndex moves only on focused selections, so the one made in setSegment still
     * scrolls on the next click.
     */
    private void updateSelection(boolean requestFocus) {
        ObjectArrayUtils.forEach(thumbnails, thumbnail -> thumbnail.setSelected(false));
        TSDThumbnail selectedThumbnail = thumbnails[selectedIndex];
        selectedThumbnail.setSelected(true);
        if (previousSelectedIndex != selectedIndex) {
            selectedThumbnail.scrollRectToVisible(getThumbnailRectangle(selectedThumbnail));
        }
        if (requestFocus) {
            previousSelectedIndex = selectedIndex;
            requestFocusInWindow();
        }
    }

    private Rectangle getThumbnailRectangle(TSDThumbnail thumbnail) {
        Rectangle bounds = thumbnail.getBounds();
        if (selectedIndex > previousSelectedIndex) {
            return new Rectangle(bounds.x, bounds.height * selectedIndex);
        } else {
            return new Rectangle(bounds.x, -(bounds.height * selectedIndex));
        }
    }

    /**
     * Makes the index current, tells the launcher's plot consumers about it with the selected
     * segment, and records the plot's parameters, locations and ensemble members for the next
     * segment change.
     */
    private void showComponent(int selectedIndex, boolean showTimeSeriesDialog) {
        this.selectedIndex = selectedIndex;
        SegmentNode segmentNode = environment.getSegmentSelection().getSelectedSegment();
        FewsInstance.getLauncher().updateSelectedPlotConsumers(segmentNode, selectedIndex);
        DisplayGroups.GroupNode[] newGroupNodes = displayGroups.getDisplayGroups(segmentNode);
        DisplayGroups.PlotNode selectedPlotNode = displayGroups.getPlotNode(newGroupNodes, this.selectedIndex);
        if (selectedPlotNode != null) {
            TimeSeriesSets timeSeriesSets = selectedPlotNode.getTimeSeriesSets();
            selectedParameters = timeSeriesSets.getParameters();
            selectedLocations = timeSeriesSets.getLocations(Period.ANY_TIME);
            selectedEnsembleMembers = timeSeriesSets.getFirstEnsembleSelection();
        }
        Displays dockingDisplays = environment.getDockingDisplays();
        // Opens the primary or first time series dialog only when asked to and no unlocked time
        // series dialog is visible yet.
        if (!FewsGuiUtil.isAnyUnlockedTimeSeriesDialogVisible(dockingDisplays) && showTimeSeriesDialog) {
            dockingDisplays.showComponent(FewsInstance.getLauncher().getPrimaryOrFirstTimeSeriesDialog());
        }
    }

    /**
     * Returns the first visible index after selectedIndex, or selectedIndex itself when it is the
     * last or nothing after it is visible. Called with -1 it finds the first visible thumbnail.
     */
    private int nextVisiblePlotIndex(int selectedIndex) {
        if(selectedIndex==plotNodesSize-1) return plotNodesSize-1;
        for(int i=selectedIndex+1; i<plotNodesSize; i++) {
            if(thumbnails[i].isVisible()) return i;
        }
        return selectedIndex;
    }

    /**
     * Returns the nearest visible index before selectedIndex, or selectedIndex itself when it is 0
     * or nothing before it is visible. Called with plotNodesSize it finds the last visible
     * thumbnail.
     */
    private int previousVisiblePlotIndex(int selectedIndex) {
        if(selectedIndex==0) return 0;
        for(int i=selectedIndex-1; i>=0; i--) {
            if(thumbnails[i].isVisible()) return i;
        }
        return selectedIndex;
    }

    /**
     * Builds the toolbar and the scrollable thumbnail panel, then the one chart bean that every
     * thumbnail draws with. getCommands creates autoResizeButton here, before any resize or layout
     * code reads it.
     */
    private void init() {
        assert EventQueue.isDispatchThread();
        setLayout(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        toolBar.setLayout(new WrappingLayout(1, 1, 1));
        toolBar.setRollover(true);
        toolBar.setFloatable(false);
        for (Component component : getCommands()) toolBar.add(component);
        add(toolBar, BorderLayout.NORTH);
        thumbnailPanel = new JPanel();
        thumbnailPanel.setLayout(new ThumbnailsWrappingLayout(0, 0, 0));
        scrollPane = new JScrollPane(thumbnailPanel);
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        scrollPane.setBorder(null);
        scrollPane.setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        add(scrollPane, BorderLayout.CENTER);
        this.addComponentListener(new ComponentResizedAdapter(componentEvent -> autoResizeButtons()));
        addKeyListener(keyAdapter);
        Period period = displayOptions.getViewPeriod().toPeriod(environment.getSystemTime());
        // Uses the environment's local datum when it is non-empty, else the localized default
        // label.
        String localDatum = ((environment.getLocalDatum() != null) && !environment.getLocalDatum().isEmpty()) ? environment.getLocalDatum() : Messages.get("Global.LocalDatum");
        timeSeriesChartBean = new TimeSeriesChartBean(period, environment.getDateFormat(), localDatum, environment.getGlobalDatum(), Messages.get("Global.OriginBarToolTip"), Messages.get("Global.QualityBarToolTip"), Messages.get("Global.CommentBarToolTip"), chartOptions, false);
        timeSeriesChartBean.setLegendVisible(false);
        timeSeriesChartBean.setAxisTitleFont(ZERO_FONT);
        timeSeriesChartBean.setBottomTitleFont(ZERO_FONT);
        timeSeriesChartBean.setTickLabelFont(ZERO_FONT);
        timeSeriesChartBean.setTitleFont(SwingUtils.getFont(Font.BOLD, 12.0F));
        timeSeriesChartBean.setThresholdLabelFont(ZERO_FONT);
        // Each thumbnail shows at most one threshold above and one below; updateThumbnails can
        // change these limits.
        timeSeriesChartBean.setMaxUpperThresholdsIncluded(1);
        timeSeriesChartBean.setMaxLowerThresholdsIncluded(1);
        // Marks the system time on every thumbnail chart.
        timeSeriesChartBean.putTimeMarker("displayTime", environment.getSystemTime());
    }

    /**
     * Runs on panel resize and on toggling. With auto-resize off it reloads the stored manual size
     * and lays out the grid; with it on it saves the current manual size, sizes every thumbnail to
     * the panel width and clears the panel's preferred size so its layout manager decides it. The
     * tooltip names what a click would do next.
     */
    private void autoResizeButtons() {
        if (!autoResizeButton.isSelected()) {
            getThumbnailDimensionFromUserSettings();
            layoutTSDThumbnails(thumbnailPanel);
            autoResizeButton.setToolTipText(nl.ixvodex.fews.gui.Messages.get("FewsMenuBar.AutoResize"));
            return;
        }
        autoResizeButton.setToolTipText(nl.ixvodex.fews.gui.Messages.get("FewsMenuBar.AutoResizeOff"));
        storeManuallyResizedThumbnailDimensionInUserSettings();
        Dimension buttonSize = getButtonDimension();
        ObjectArrayUtils.forEach(thumbnails, thumbnail -> thumbnail.setPreferredSize(buttonSize));
        thumbnailPanel.setPreferredSize(null);
        thumbnailPanel.getParent().doLayout();
        thumbnailPanel.revalidate();
        thumbnailPanel.repaint();
    }

    /**
     * Returns the first, previous, next and last buttons and the auto-resize toggle, whose state
     * comes from UserSettings.
     */
    public java.util.List<Component> getCommands() {
        List<Component> commands = new ArrayList<>();
        ImageIcon firstButtonIcon = IconUtils.getIcon(ThumbnailsDialog.class, "icons", "first.png");
        commands.add(createButton(nl.ixvodex.fews.gui.Messages.get("FewsMenuBar.FirstGraph"), firstButtonIcon, actionEvent -> gotoFirst()));
        ImageIcon previousSegmentButtonIcon = IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "previousSegment.png");
        commands.add(createButton(nl.ixvodex.fews.gui.Messages.get("FewsMenuBar.PreviousGraph") + " (Shift+F3)", previousSegmentButtonIcon, actionEvent -> goToPrevious()));
        ImageIcon nextSegmentButtonIcon = IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "nextSegment.png");
        commands.add(createButton(nl.ixvodex.fews.gui.Messages.get("FewsMenuBar.NextGraph") + " (Shift+F4)", nextSegmentButtonIcon, actionEvent -> goToNext()));
        ImageIcon lastButtonIcon = IconUtils.getIcon(ThumbnailsDialog.class, "icons", "last.png");
        commands.add(createButton(nl.ixvodex.fews.gui.Messages.get("FewsMenuBar.LastGraph"), lastButtonIcon, actionEvent -> gotoLast()));
        ImageIcon icon = IconUtils.getIcon(ThumbnailsDialog.class, "icons", "autoResize.png");
        autoResizeButton = new JToggleButton();
        autoResizeButton.setToolTipText(nl.ixvodex.fews.gui.Messages.get("FewsMenuBar.AutoResize"));
        autoResizeButton.setIcon(icon);
        getAutoResizeButtonSelectionFromUserSettings();
        autoResizeButton.addActionListener(actionEvent -> autoResizeButtons());
        commands.add(autoResizeButton);
        return commands;
    }

    private static Component createButton(String toolTipText, ImageIcon buttonIcon, ActionListener actionListener) {
        JButton button = new JButton();
        button.setToolTipText(toolTipText);
        button.setIcon(buttonIcon);
        button.addActionListener(actionListener);
        return button;
    }

    /**
     * Fills the visible width minus the scroll bar and a 12 px margin, at a 0.8 aspect ratio: a
     * 300 px view with a 15 px bar gives 273 by 218.
     */
    private Dimension getButtonDimension() {
        int width = scrollPane.getVisibleRect().width - scrollPane.getVerticalScrollBar().getWidth() - 12;
        int height = (int) (width * 0.8);
        return new Dimension(width, height);
    }

    public void goToNext() {
        // Does nothing if some panel refuses to stop editing, or if the segment has no plots.
        if (!environment.stopEditingInAllPanels()) return;
        if(plotNodesSize==0) return;
        showComponent(nextVisiblePlotIndex(selectedIndex), false);
        updateSelection(true);
    }

    private void gotoLast() {
        if (!environment.stopEditingInAllPanels()) return;
        if(plotNodesSize==0) return;
        int lastIndex = previousVisiblePlotIndex(plotNodesSize);
        // True only when no thumbnail is visible, since previousVisiblePlotIndex then returns
        // plotNodesSize unchanged.
        if(lastIndex>=plotNodesSize) return;
        showComponent(lastIndex, false);
        updateSelection(true);
    }

    private void gotoFirst() {
        if (!environment.stopEditingInAllPanels()) return;
        if(plotNodesSize==0) return;
        int firstIndex = nextVisiblePlotIndex(-1);
        // True only when no thumbnail is visible, since nextVisiblePlotIndex then returns -1
        // unchanged.
        if(firstIndex<0) return;
        showComponent(firstIndex, false);
        updateSelection(true);
    }

    public void goToPrevious() {
        if (!environment.stopEditingInAllPanels()) return;
        if(plotNodesSize==0) return;
        showComponent(previousVisiblePlotIndex(selectedIndex), false);
        updateSelection(true);
    }

    public int getIndexSelectedComponent() { return selectedIndex; }

    @Override
    public void dispose() {
        storeManuallyResizedThumbnailDimensionInUserSettings();
        UserSettings.setBoolean("autoResizeThumbnailsEnables", "isSelected", autoResizeButton.isSelected());
        alive = false;
        ThreadUtils.stop(new Thread[]{updateGuiThread});
        thumbnailImageCache.dispose();
        dataStore.removeListeners(this);
    }

    private void storeManuallyResizedThumbnailDimensionInUserSettings() {
        if (resizedThumbnailDimension == null) return;
        UserSettings.setInt("TSDThumbnails", "ThumbnailWidth", resizedThumbnailDimension.width);
        UserSettings.setInt("TSDThumbnails", "ThumbnailHeight", resizedThumbnailDimension.height);
    }

    @Override
    public void setTimeZone(final TimeZone timeZone) { repaint(); }

    /**
     * Applies new chart options to all thumbnails: pauses the worker, marks every thumbnail dirty,
     * sets or clears the manual period and the chart and threshold options, then resumes so the
     * next pass reloads them all.
     */
    public void updateThumbnails(Period manualShowPeriod, boolean plotPerEnsemble, boolean stackPlot, boolean manualShowPeriodEnabled, int maxThresholds, boolean displayUnitsUsed) {
        breakUpdatingGui();
        markDirty();
        if(manualShowPeriodEnabled) {
            manualPeriod = manualShowPeriod;
            ObjectArrayUtils.forEach(thumbnails, thumbnail -> thumbnail.setPeriod(manualShowPeriod));
        } else {
            manualPeriod = Period.NEVER;
            ObjectArrayUtils.forEach(thumbnails, TSDThumbnail::resetPeriod);
        }
        chartOptions.setPlotPerEnsemble(plotPerEnsemble);
        timeSeriesChartBean.setStackPlotMenuItemSelected(stackPlot);
        chartOptions.setDisplayUnitsUsed(displayUnitsUsed);
        // Stored so the worker applies it if it creates the view after this call.
        this.displayUnitsUsed = displayUnitsUsed;
        if(timeSeriesView!=null ) {
            timeSeriesView.setDisplayUnitsUsed(displayUnitsUsed);
        }

        timeSeriesChartBean.setMaxLowerThresholdsIncluded(maxThresholds);
        timeSeriesChartBean.setMaxUpperThresholdsIncluded(maxThresholds);
        resumeUpdatingGui();
    }

}
