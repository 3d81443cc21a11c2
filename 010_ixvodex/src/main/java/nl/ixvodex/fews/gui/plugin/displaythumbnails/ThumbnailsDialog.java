/*
 * Shows a scrolling, wrapping grid of small time series charts, one for each plot of the display
 * groups of the selected segment, and lets the user step through them to drive the main time
 * series display. run() builds the chart options and the Swing layout, then starts a background
 * thread. That thread waits for the initial run refresh, builds a time series view and then loops,
 * asking every thumbnail to load and repainting when any changed. setSegment() and
 * updateThumbnails() pause that loop through a shared flag while they replace thumbnails or
 * settings. dispose() clears the alive flag so the loop ends.
 */
package nl.ixvodex.fews.gui.plugin.displaythumbnails;

import java.awt.BorderLayout;
import java.awt.Component;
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
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelectionDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TSDChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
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

import org.branofen.xing.mydoggy.plaf.ui.cmp.ContentPanel;

public class ThumbnailsDialog extends JPanel implements FewsExplorerPlugin, SegmentSelectionConsumer, TimeZoneConsumer {
    /**
     * Typed helper used only to give the thumbnail array a typed empty value before any segment is
     * set.
     */
    public static final Clasz<TSDThumbnail> clasz = Clasz.get(TSDThumbnail.class);
    public static final Messages MESSAGES = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
    /**
     * Zero-size font set on the axis, tick and threshold labels so the small charts draw without
     * text.
     */
    private static final Font ZERO_FONT = SwingUtils.getScaledDefaultFont().deriveFont(0.0f);

    private JScrollPane scrollPane = null;
    private FewsEnvironment environment = null;
    private TSDChartOptions chartOptions = null;
    private TimeSeriesView timeSeriesView = null;
    private DisplayGroups displayGroups = null;
    private TimeSeriesDisplayOptions displayOptions = null;
    /**
     * Starting size only; the resize listener in init() replaces it with a size computed from the
     * visible width.
     */
    private Dimension buttonDimension = new Dimension(100, 100);
    /**
     * Index into thumbnails of the highlighted plot; setSegment() resets it to 0 for each new
     * segment.
     */
    private int selectedIndex = 0;
    /**
     * Equals thumbnails.length after setSegment() and bounds all navigation; 0 disables first,
     * last and next.
     */
    private int plotNodesSize = 0;
    /**
     * One cache shared by every thumbnail, since it is passed to each constructor; dispose()
     * releases it.
     */
    private final Cache<Integer,BufferedImage> thumbnailImageCache = new Cache<Integer,BufferedImage>();

    /**
     * Empty at start, so update passes and resize handling before the first setSegment() do
     * nothing.
     */
    private TSDThumbnail[] thumbnails = clasz.emptyArray();

    /**
     * Set by run() before the thread starts and cleared by dispose(); the Interruption handlers in
     * runUpdateGui() return only when it is false.
     */
    private boolean alive = false;
    /**
     * While true the update loop skips loading, so thumbnails are not read while setSegment() or
     * updateThumbnails() change them.
     */
    private boolean updateGuiThreadInterrupted = false;

    private TimeSeriesChartBean timeSeriesChartBean = null;
    private JPanel thumbnailPanel = null;
    /**
     * Starts with no permits, so the loop waits out its timeout unless markDirty() releases a
     * permit and wakes it early.
     */
    private final Semaphore sleepSemaphore = new Semaphore(0);

    private final KeyAdapter keyAdapter = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
            // Plain Down goes to the next plot and plain Up to the previous one; a Shift-modified
            // arrow is ignored here.
            if (KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false).getKeyCode() == e.getKeyCode() && !e.isShiftDown())
                goToNext();
            if (KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false).getKeyCode() == e.getKeyCode() && !e.isShiftDown())
                goToPrevious();
        }
    };

    /**
     * Flags every thumbnail for reload and wakes the update loop so the reload starts without
     * waiting for the timeout.
     */
    private void markDirty() {
        for (TSDThumbnail thumbnail : thumbnails) thumbnail.markDirty();
        sleepSemaphore.release();
    }

    /**
     * Started once by run(); lowered priority and stopped by dispose().
     */
    private final Thread updateGuiThread = new Thread(this::runUpdateGui, "_UpdateThumbnailsPanelGUI");

    private void runUpdateGui() {
        Runs runs = environment.getDataStore().getRuns();
        // Loops until the initial refresh of runs is finished; an Interruption during the wait is
        // retried unless the panel was disposed.
        while (!runs.isInitialRefreshFinished()) {
            try {
                runs.waitForInitialRefresh();
            }
            catch (Interruption e) {
                if (!alive) return;
            }
        }
        try {
            // Built on this thread only after the refresh; thumbnails made by setSegment() receive
            // this field as it is at that moment.
            timeSeriesView = environment.createTimeSeriesView();
            timeSeriesView.setMissingSimulatedForecastVisible(false);
            timeSeriesView.setMissingSimulatedHistoricalVisible(false);
            timeSeriesView.setOverruleViewPeriodAlways(true);
            timeSeriesView.setThresholdsVisible(true);
            timeSeriesView.setExtremeValuesValidationLimitsVisible(true);
            timeSeriesView.setSelectedThresholdGroups(environment.getRegionConfig().getThresholdGroups());
            while (alive) {
                try {
                    // Waits for a markDirty() permit or the timeout of 100, whichever comes first.
                    ThreadUtils.tryAcquire(sleepSemaphore, 100);
                    // Loading is skipped while the panel is not on screen, while repair and
                    // defragmentation run, or while paused.
                    if (isShowing() && !FewsInstance.getEnvironment().isRepairAndDefragRunning() && !updateGuiThreadInterrupted) {
                        boolean repaintNeeded = false;
                        for (TSDThumbnail thumbnail : thumbnails)
                            repaintNeeded |= thumbnail.load();
                        if (repaintNeeded) repaint();
                    }
                }
                catch (Interruption i) {
                    // breakUpdatingGui() interrupts to cancel the current pass; the loop keeps
                    // running unless dispose() cleared alive.
                    if (!alive) return;
                }
            }
        }
        catch (DataStoreException e) {
            // A data store failure is rethrown unchecked, which ends the update thread.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private void breakUpdatingGui() {
        // The flag is set before the interrupt so the loop, once woken, sees the pause and does
        // not start a new pass.
        updateGuiThreadInterrupted = true;
        updateGuiThread.interrupt();
    }

    private void resumeUpdatingGui() {
        // Only clears the flag; loading restarts on the loop's next wake, by timeout or
        // markDirty().
        updateGuiThreadInterrupted = false;
    }

    /**
     * Must run on the event thread, since init() asserts it; options are built before init()
     * because init() reads displayOptions, chartOptions and environment.
     */
    public void run(final FewsEnvironment environment, String arg) throws Exception {
        this.environment = environment;
        DataStore dataStore = environment.getDataStore();
        RegionConfig regionConfig = environment.getRegionConfig();
        displayGroups = DisplayGroups.getInstance(dataStore, regionConfig, environment.getSystemTime(), environment.isShowLocationsOutsideVisibilityPeriod());
        displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);
        chartOptions = new TSDChartOptions();
        chartOptions.setEnvironment(environment);
        chartOptions.setRegionConfig(regionConfig);
        chartOptions.setDisplayOptions(TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig));
        chartOptions.setDisplaySeriesShapes(false);
        init();
        // Below normal so thumbnail loading yields to other threads.
        updateGuiThread.setPriority(Thread.NORM_PRIORITY - 1);
        // Set before start; dispose clears it so the update thread returns from its Interruption
        // handler.
        alive = true;
        updateGuiThread.start();
    }

    public boolean isAlive() {
        return alive;
    }

    public void toFront() {
        setVisible(true);
    }

    public void setSegment(SegmentNode segment) {
        assert EventQueue.isDispatchThread();
        // Ignored before run() and after dispose().
        if (!alive) return;
        breakUpdatingGui();
        selectedIndex = 0;
        // Plots of all groups are flattened in group order, so a thumbnail's index is its plot
        // position passed on to the launcher.
        DisplayGroups.GroupNode[] groups = displayGroups.getDisplayGroups(segment);
        List<DisplayGroups.PlotNode> plots = new ArrayList<DisplayGroups.PlotNode>();
        for (DisplayGroups.GroupNode group : groups) {
            for (int j = 0, groupPlotCount = displayGroups.getPlotCount(group); j < groupPlotCount; j++) {
                plots.add(displayGroups.getPlotNode(group, j));
            }
        }
            thumbnailPanel.removeAll();
            plotNodesSize = plots.size();
            // The new array replaces the old one; the update loop is paused meanwhile by
            // breakUpdatingGui().
            thumbnails = new TSDThumbnail[plotNodesSize];
            Dimension buttonDimension = getButtonDimension();
            for (int i = 0; i < plotNodesSize; i++) {
                final DisplayGroups.PlotNode plot = plots.get(i);
                final TSDThumbnail thumbnail = new TSDThumbnail(timeSeriesChartBean,chartOptions,timeSeriesView, plot, thumbnailImageCache, i);
                thumbnail.setPreferredSize(buttonDimension);
                // Per-thumbnail copy captured by the listener; it shadows the field, hence the
                // qualified assignment below.
                final int selectedIndex = i;
                thumbnail.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent e) {
                        ThumbnailsDialog.this.selectedIndex = selectedIndex;
                        showComponent(selectedIndex);
                        updateSelection();
                    }
                });
                thumbnailPanel.add(thumbnail);
                thumbnails[i] = thumbnail;
            }
            // Revalidate so the wrapping layout places the newly added thumbnails.
            revalidate();
            repaint();
        resumeUpdatingGui();
    }

    /**
     * Clears all highlights, highlights the current thumbnail, scrolls it into view and takes
     * focus so the arrow keys reach keyAdapter.
     */
    private void updateSelection(){
        ObjectArrayUtils.forEach(thumbnails, thumbnail -> thumbnail.setSelected(false));
        TSDThumbnail sel = this.thumbnails[selectedIndex];
        sel.setSelected(true);
        Rectangle bounds = sel.getBounds();
        // The rectangle is shifted up by one thumbnail height per index; for index 2, height 80
        // and y 170 it starts at y 10.
        sel.scrollRectToVisible(new Rectangle(bounds.x, bounds.y - (bounds.height * selectedIndex), bounds.width, bounds.height));
        requestFocus();
    }

    /**
     * Tells the launcher's plot consumers which plot of the current segment to show, and brings up
     * the primary time series display unless an unlocked one is already visible.
     */
    private void showComponent(int index){
        selectedIndex = index;

        SegmentNode segment = environment.getSegmentSelection().getSelectedSegment();
        FewsInstance.getLauncher().updateSelectedPlotConsumers(segment, index);
        Displays dockingDisplays = environment.getDockingDisplays();
        if(!FewsGuiUtil.isAnyUnlockedTimeSeriesDialogVisible(dockingDisplays)) dockingDisplays.showComponent(FewsInstance.getLauncher().getPrimaryTimeSeriesDialog());
    }

    /**
     * Toolbar on top, scrolling thumbnail grid in the centre; one chart bean is configured here
     * and shared by all thumbnails.
     */
    private void init() {
        assert EventQueue.isDispatchThread();
        setLayout(new BorderLayout());
        JToolBar toolbar = new JToolBar();
        toolbar.setLayout(new WrappingLayout(1, 1, 1));
        toolbar.setRollover(true);
        toolbar.setFloatable(false);
        for(Component comp : getCommands()){
            toolbar.add(comp);
        }
        add(toolbar, BorderLayout.NORTH);
        thumbnailPanel = new JPanel();
        thumbnailPanel.setLayout(new WrappingLayout(0, 0, 0));
        scrollPane = new JScrollPane(thumbnailPanel);
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        scrollPane.setBorder(null);
        scrollPane.setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        add(scrollPane,BorderLayout.CENTER);
        // On resize every thumbnail gets the new size so the grid keeps following the visible
        // width.
        addComponentListener(new ComponentResizedAdapter(e -> {
            buttonDimension = getButtonDimension();
            ObjectArrayUtils.forEach(thumbnails, thumbnail -> thumbnail.setPreferredSize(buttonDimension));
            thumbnailPanel.doLayout();
        }));
        addKeyListener(keyAdapter);

        // Resolved against the system time once, when the panel is built.
        Period viewPeriod = displayOptions.getViewPeriod().toPeriod(environment.getSystemTime());
        timeSeriesChartBean = new TimeSeriesChartBean(
            viewPeriod, environment.getDateFormat(), MESSAGES.getString("Global.LocalDatum"), environment.getGlobalDatum(),
            MESSAGES.getString("Global.OriginBarToolTip"),
            MESSAGES.getString("Global.QualityBarToolTip"),
            MESSAGES.getString("Global.CommentBarToolTip"),
            chartOptions, false
        );
        timeSeriesChartBean.setLegendVisible(false);
        timeSeriesChartBean.setAxisTitleFont(ZERO_FONT);
        timeSeriesChartBean.setBottomTitleFont(ZERO_FONT);
        timeSeriesChartBean.setTickLabelFont(ZERO_FONT);
        timeSeriesChartBean.setTitleFont(SwingUtils.getScaledDefaultFont().deriveFont(Font.BOLD, 12f));
        timeSeriesChartBean.setThresholdLabelFont(ZERO_FONT);
        // At most one upper and one lower threshold per small chart.
        timeSeriesChartBean.setMaxUpperThresholdsIncluded(1);
        timeSeriesChartBean.setMaxLowerThresholdsIncluded(1);
        timeSeriesChartBean.putTimeMarker("displayTime", environment.getSystemTime());
    }

    /**
     * Four buttons in order first, previous, next, last; the previous and next tooltips also show
     * their Shift+F3 and Shift+F4 shortcuts.
     */
    public List<Component> getCommands() {
        List<Component> list = new ArrayList<Component>();
        ImageIcon firsticon = IconUtils.getIcon(ThumbnailsDialog.class,"icons", "first.png");
        list.add(createButton(Messages.getGlobal().getString("FewsMenuBar.FirstGraph") , firsticon, e -> gotoFirst()));
        ImageIcon previousIcon = IconUtils.getIcon(SegmentSelectionDialog.class,"icons", "previousSegment.png");
        list.add(createButton(Messages.getGlobal().getString("FewsMenuBar.PreviousGraph") + " (Shift+F3)", previousIcon, e -> goToPrevious()));
        ImageIcon nextIcon = IconUtils.getIcon(SegmentSelectionDialog.class,"icons", "nextSegment.png");
        list.add(createButton(Messages.getGlobal().getString("FewsMenuBar.NextGraph") +" (Shift+F4)" , nextIcon, e -> goToNext()));
        ImageIcon lastIcon = IconUtils.getIcon(ThumbnailsDialog.class,"icons", "last.png");
        list.add(createButton(Messages.getGlobal().getString("FewsMenuBar.LastGraph") , lastIcon, e -> gotoLast()));
        return list;
    }

    private static Component createButton(String tooltip, ImageIcon icon, ActionListener listener) {
        JButton button = new JButton();
        button.setToolTipText(tooltip);
        button.setIcon(icon);
        button.addActionListener(listener);
        return button;
    }

    private Dimension getButtonDimension() {
        int buttonWidth = getButtonWidth();
        // Height is 0.8 of width; a width of 300 gives 240.
        return new Dimension(buttonWidth, (int) (buttonWidth*0.8));
    }

    private int getButtonWidth() {
        // Visible width minus the scrollbar and a 12 pixel margin; with 400 visible and a 16 wide
        // scrollbar this is 372.
        int width = scrollPane.getVisibleRect().width - scrollPane.getVerticalScrollBar().getWidth() - 12;
        // Inside a ContentPanel three levels up, one thumbnail fills a row; otherwise the width is
        // divided by three, 372 giving 124, for three per row.
        if(getParent().getParent().getParent() instanceof ContentPanel) return width;
        return width / 3;
    }

    public void goToNext(){
        // Navigation is abandoned when an open editor refuses to stop editing.
        if (!environment.stopEditingInAllPanels()) return;
        if(plotNodesSize == 0) return;
        int i = selectedIndex +1;
        // At the last plot nothing happens; there is no wrap-around.
        if(i >= plotNodesSize) return; //do nothing
        showComponent(i);
        updateSelection();
    }

    private void gotoLast() {
        if (!environment.stopEditingInAllPanels()) return;
        if(plotNodesSize == 0) return;
        showComponent(plotNodesSize-1);
        updateSelection();
    }

    private void gotoFirst() {
        if (!environment.stopEditingInAllPanels()) return;
        if(plotNodesSize == 0) return;
        showComponent(0);
        updateSelection();
    }
    public void goToPrevious(){
        if (!environment.stopEditingInAllPanels()) return;
        int i = selectedIndex;
        // At index 0 nothing happens, which also covers an empty segment because setSegment()
        // resets the index to 0.
        if(i == -1) return;
        if(i == 0 ) return;
        if(i > plotNodesSize) return;
        showComponent(i-1);
        updateSelection();
    }

    public int getIndexSelectedComponent(){
        return selectedIndex;
    }

    public void dispose() {
        // alive is cleared first so the thread's Interruption handlers return; the cache is
        // released only after the thread is stopped.
        alive = false;
        ThreadUtils.stop(updateGuiThread);
        thumbnailImageCache.dispose();
    }

    public void setTimeZone(TimeZone timeZone) {
        // Only repaints, so the thumbnails are drawn again.
        repaint();
    }

    public void updateThumbnails(Period viewPeriod, boolean plotPerEnsemble, boolean stackPlots) {
        // Pauses the loop, marks every thumbnail dirty and applies the new period and chart
        // settings; resuming last lets the next pass reload every thumbnail with them.
        breakUpdatingGui();
        markDirty();
        ObjectArrayUtils.forEach(thumbnails, thumbnail -> thumbnail.setPeriod(viewPeriod));
        chartOptions.setPlotPerEnsemble(plotPerEnsemble);
        timeSeriesChartBean.setStackPlotMenuItemSelected(stackPlots);
        resumeUpdatingGui();
    }
}
