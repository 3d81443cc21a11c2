/*
 * Arranges five caller-supplied components (a display tree, a table, statistics, a chart and an
 * optional scroller) into nested Swing split panes, and keeps each divider's position across
 * rebuilds and orientation changes. init stores the components and calls updateSplitPanes, which
 * must not run before init because buildSplitPane would then meet null components. Each rebuild
 * first records the current divider locations in a map keyed by split pane and orientation. It
 * then nests the panes: table beside statistics, that pair beside the chart (or chart over
 * scroller), and the tree beside all of it. Finally it reapplies the recorded locations, and the
 * root divider falls back to a value from UserSettings.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.CompoundKey;

public class TSDTripleSplitPane extends JPanel {
    /**
     * Divider location in pixels per (split pane, orientation) pair, so one pane can hold separate
     * remembered positions for its horizontal and vertical layouts.
     */
    private final Map<CompoundKey<JSplitPane, Integer>, Integer>
            splitPaneOrientationLocations = new HashMap<CompoundKey<JSplitPane, Integer>, Integer>();

    private JComponent displayTree = null;
    private JComponent table = null;
    private JComponent statistics = null;
    private JComponent chart = null;
    private JComponent scroller = null;

    /**
     * The no-argument JSplitPane constructor gives a horizontal split, so the tree sits to the
     * left of everything else.
     */
    private JSplitPane rootSplitPane = new JSplitPane();
    private JSplitPane tableChartSplitPane = new JSplitPane();
    private JSplitPane tableChartStatisticsSplitPane = new JSplitPane();
    /**
     * Vertical split, so the chart is placed above the scroller.
     */
    private JSplitPane chartSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

    /**
     * Read only by updateSplitPanes, so after changing it the caller must call updateSplitPanes
     * again for the layout to follow.
     */
    private boolean showScroller = false;

    public TSDTripleSplitPane() {
    }

    public void setShowScroller(boolean showScroller) {
           this.showScroller = showScroller;
    }

    /**
     * All five components are required. A null argument throws IllegalArgumentException before any
     * field or layout is touched.
     */
    public void init(JComponent displayTree, JComponent table, JComponent statistics, JComponent chart, JComponent scroller) {
        if (table == null) throw new IllegalArgumentException("table == null");
        if (chart == null) throw new IllegalArgumentException("chart == null");
        if (statistics == null) throw new IllegalArgumentException("statistics == null");
        if (displayTree == null) throw new IllegalArgumentException("tree == null");
        if (scroller == null) throw new IllegalArgumentException("scroller == null");
        setLayout(new BorderLayout());
        this.displayTree = displayTree;
        this.table = table;
        this.statistics = statistics;
        this.chart = chart;
        this.scroller = scroller;

        tableChartSplitPane.setBorder(null);

        updateSplitPanes();
    }

    /**
     * Persists the root divider position; updateSplitPanes reads the same settings key as its
     * fallback for the root pane.
     */
    public void cacheSplitterLocation() {
        UserSettings.setInt("splitterLocations" ,"shortcutSplitterLocation" ,rootSplitPane.getDividerLocation());
    }

    public void updateSplitPanes() {
        // Locations are captured before the components are reassigned, so the restore calls at the
        // end can put the dividers back where they were.
        storeSplitPaneLocation(tableChartStatisticsSplitPane);
        storeSplitPaneLocation(tableChartSplitPane);
        storeSplitPaneLocation(rootSplitPane);
        storeSplitPaneLocation(chartSplitPane);

        // If table or statistics is invisible, the other component is returned on its own and this
        // split pane is not used.
        final Component tableAndStatisticsComponent = buildSplitPane(tableChartStatisticsSplitPane, table, statistics);

        Component scrollerAndChartComponent;
        if(showScroller) {
            chartSplitPane.setTopComponent(chart);
            chartSplitPane.setBottomComponent(scroller);
            // This fixed 550 is applied on every rebuild, but the restore of chartSplitPane below
            // replaces it whenever a positive location was stored for its current orientation.
            chartSplitPane.setDividerLocation(550);
            scrollerAndChartComponent = chartSplitPane;
        }
        else {
            scrollerAndChartComponent = chart;
        }

        Component tableStatisticsAndChartComponent = buildSplitPane(tableChartSplitPane, tableAndStatisticsComponent, scrollerAndChartComponent);

        final Component combinedPanesComponent = buildSplitPane(rootSplitPane, displayTree , tableStatisticsAndChartComponent);

        // The previous top-level component is removed so that CENTER holds only the freshly built
        // hierarchy.
        removeAll();
        add(combinedPanesComponent, BorderLayout.CENTER);

        // Passing -1 means no fallback: if nothing positive was stored, the divider stays where
        // the rebuild left it.
        restoreSplitPaneLocation(tableChartStatisticsSplitPane, -1);
        restoreSplitPaneLocation(tableChartSplitPane, -1);
        // The root is the only pane with a fallback. The settings value is used if it exists,
        // otherwise 300, and either one applies only when no positive location is remembered for
        // the root.
        int cachedLocation = UserSettings.variableExists("splitterLocations" ,"shortcutSplitterLocation") ? UserSettings.getInt("splitterLocations" ,"shortcutSplitterLocation") : 300;
        restoreSplitPaneLocation(rootSplitPane, cachedLocation);
        restoreSplitPaneLocation(chartSplitPane, -1);
        updateUI();
    }

    /**
     * Unlike rotateTableChartSplitter, this does not store or restore divider locations around the
     * change.
     */
    public void setTableChartSplitOrientation(final int orientation) {
        tableChartSplitPane.setOrientation(orientation);
    }

    public void setTableChartDividerLocation(final int location) {
        tableChartSplitPane.setDividerLocation(location);
        // The map entry for the current orientation is set to 400, not to location, so the next
        // restore in this orientation applies 400.
        splitPaneOrientationLocations.put(new CompoundKey<JSplitPane, Integer>(tableChartSplitPane, tableChartSplitPane.getOrientation()), 400);
    }

    /**
     * Toggles the orientation while keeping a separate position for each one. For example, a
     * horizontal divider at 350 is stored under HORIZONTAL_SPLIT; after the flip the
     * VERTICAL_SPLIT entry is applied if it is positive, otherwise the divider is left unchanged.
     */
    public void rotateTableChartSplitter() {
        storeSplitPaneLocation(tableChartSplitPane);
        final int orientation = tableChartSplitPane.getOrientation();
        final int newOrientation = orientation == JSplitPane.HORIZONTAL_SPLIT ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT;
        tableChartSplitPane.setOrientation(newOrientation);
        restoreSplitPaneLocation(tableChartSplitPane, -1);
    }

    private void storeSplitPaneLocation(final JSplitPane splitPane) {
        // Remember the divider location per split pane and orientation
        if (!splitPane.isVisible()
                || splitPane.getDividerLocation() < 0
                || splitPane.getLeftComponent() instanceof JButton)
            return;
        final CompoundKey<JSplitPane, Integer> key = new CompoundKey<JSplitPane, Integer>(splitPane, splitPane.getOrientation());
        // The first store for a horizontal pane records the left component's preferred width, not
        // the divider. For example, a table preferred at 420 px gives 420 even if the divider sits
        // at 200. Later stores, and all vertical ones, record the actual divider.
        if (!splitPaneOrientationLocations.containsKey(key) && splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
            splitPaneOrientationLocations.put(key, splitPane.getLeftComponent().getPreferredSize().width);
        else
            splitPaneOrientationLocations.put(key, splitPane.getDividerLocation());
    }

    private void restoreSplitPaneLocation(final JSplitPane splitPane, int cachedLocation) {
        // Hidden panes are skipped, so a location stored for them is not applied until they are
        // visible again.
        if (!splitPane.isVisible()) return;
        final Integer previousLocation = splitPaneOrientationLocations.get(new CompoundKey<JSplitPane, Integer>(splitPane, splitPane.getOrientation()));
        // A stored value of zero or less counts as missing and falls through to cachedLocation.
        if (previousLocation != null && previousLocation > 0)
            splitPane.setDividerLocation(previousLocation);

        else if(cachedLocation != -1)
            splitPane.setDividerLocation(cachedLocation);

        splitPane.validate();
    }

    /**
     * The right side is checked first, so when both components are invisible the left one is
     * returned. The split pane is only filled and made visible when both sides are shown.
     */
    private static Component buildSplitPane(final JSplitPane splitPane, final Component leftComponent, final Component rightComponent) {
        if (!rightComponent.isVisible()) return leftComponent;
        if (!leftComponent.isVisible()) return rightComponent;
        splitPane.setLeftComponent(leftComponent);
        splitPane.setRightComponent(rightComponent);
        splitPane.setVisible(true);
        return splitPane;
    }
}
