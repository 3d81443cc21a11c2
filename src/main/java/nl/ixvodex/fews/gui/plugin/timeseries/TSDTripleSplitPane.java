/*
 * Lays out a tree, a table, a statistics panel and a chart as nested split panes, and rebuilds
 * that nesting whenever the table or statistics panel is shown or hidden. updateSplitPanes first
 * saves each visible split pane's divider location, keyed by pane and orientation. It then
 * rebuilds the nesting from the innermost pair outward and adjusts the saved locations for any
 * panel that appeared or disappeared, and only then restores the locations. The location map and
 * the previous-visibility flags carry state from one call to the next. init must run before
 * updateSplitPanes, because the component fields stay null until then.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import nl.ixvodex.util.CompoundKey;

public class TSDTripleSplitPane extends JPanel {

	/**
	 * Divider location per split pane and orientation, so rotating the table-chart splitter
	 * returns each orientation to its own last position.
	 */
	private final Map<CompoundKey<JSplitPane, Integer>, Integer> splitPaneOrientationLocations =
			new HashMap<CompoundKey<JSplitPane, Integer>, Integer>();
	/**
	 * Visibility of the table and statistics panel as of the previous updateSplitPanes call,
	 * compared with the current visibility to tell which of them just appeared or disappeared.
	 */
	private boolean previousTableVisible = false;
	private boolean previousStatisticsVisible = false;
	/**
	 * Set on the first update so the flags start equal to the current visibility; left at false
	 * they would read as both panels having just appeared.
	 */
	private boolean previousVisibilitiesInitialized = false;
    private JComponent displayTree = null;
	private JComponent table = null;
	private JComponent statistics = null;
	private JComponent chart = null;

	private JSplitPane rootSplitPane = new JSplitPane();
	private JSplitPane tableChartSplitPane = new JSplitPane();
	private JSplitPane tableChartStatisticsSplitPane = new JSplitPane();

	/**
	 * Fallback divider position when nothing positive is stored, and the width a newly shown table
	 * or statistics panel is given by moving the outer divider.
	 */
	private static final int INITIAL_SPLIT_PANE_DIVIDER_LOCATION = 400;

	/**
	 * All four components are required, and the panel is built at once; call updateSplitPanes
	 * again after changing the visibility of any of them.
	 */
	public void init(JComponent displayTree, JComponent table, JComponent statistics, JComponent chart) {
		if (table == null) throw new IllegalArgumentException("table == null");
		if (chart == null) throw new IllegalArgumentException("chart == null");
		if (statistics == null) throw new IllegalArgumentException("statistics == null");
		if (displayTree == null) throw new IllegalArgumentException("tree == null");

		setLayout(new BorderLayout());

        this.displayTree = displayTree;
		this.table = table;
		this.statistics = statistics;
		this.chart = chart;

		tableChartSplitPane.setBorder(null);
		updateSplitPanes();
	}

	public void updateSplitPanes() {
		if (!previousVisibilitiesInitialized) {
			previousTableVisible = table.isVisible();
			previousStatisticsVisible = statistics.isVisible();
			previousVisibilitiesInitialized = true;
		}

		// Locations are stored before rebuilding because buildSplitPane may hide a pane, and
		// storeSplitPaneLocation skips hidden panes.
		storeSplitPaneLocation(tableChartStatisticsSplitPane);
		storeSplitPaneLocation(tableChartSplitPane);
		storeSplitPaneLocation(rootSplitPane);

		// Built innermost first: table|statistics, then that|chart, then tree|that; a hidden
		// component drops out, so with statistics hidden the middle pane holds the table and chart
		// directly.
		@SuppressWarnings({"UnnecessaryLocalVariable"}) Component tableAndStatisticsComponent = buildSplitPane(tableChartStatisticsSplitPane, table, statistics);
		@SuppressWarnings({"UnnecessaryLocalVariable"}) Component tableStatisticsAndChartComponent = buildSplitPane(tableChartSplitPane, tableAndStatisticsComponent, chart);
		@SuppressWarnings({"UnnecessaryLocalVariable"}) Component combinedPanesComponent = buildSplitPane(rootSplitPane, displayTree, tableStatisticsAndChartComponent);
		// The previous root may be a split pane or a bare component left after panes collapsed, so
		// everything is removed before the new root is added.
		removeAll();
		add(combinedPanesComponent, BorderLayout.CENTER);

		// Side by side: a newly shown table or statistics panel takes the outer divider's current
		// position as its inner split, and the outer divider is stored 400 further right, e.g. a
		// divider at 500 gives inner 500 and outer 900.
		if (tableChartStatisticsSplitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT && tableChartSplitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
			if (tableChartSplitPane.isVisible() && table.isVisible() && statistics.isVisible()) {
				if (!previousTableVisible) {
					changeStoredSplitPaneDividerLocation(tableChartStatisticsSplitPane, JSplitPane.HORIZONTAL_SPLIT, tableChartSplitPane.getDividerLocation());
					changeStoredSplitPaneDividerLocation(tableChartSplitPane, JSplitPane.HORIZONTAL_SPLIT, tableChartSplitPane.getDividerLocation() + INITIAL_SPLIT_PANE_DIVIDER_LOCATION);
				}
				if (!previousStatisticsVisible) {
					changeStoredSplitPaneDividerLocation(tableChartStatisticsSplitPane, JSplitPane.HORIZONTAL_SPLIT, tableChartSplitPane.getDividerLocation());
					changeStoredSplitPaneDividerLocation(tableChartSplitPane, JSplitPane.HORIZONTAL_SPLIT, tableChartSplitPane.getDividerLocation() + INITIAL_SPLIT_PANE_DIVIDER_LOCATION);
				}
			}
			// When both were visible last time and one is now hidden, the outer divider is stored
			// left by that panel's last laid-out width, e.g. 900 with a 400-wide table gives 500.
			if (previousTableVisible && previousStatisticsVisible && tableChartSplitPane.isVisible()) {
				if (previousTableVisible && !table.isVisible()) {
					changeStoredSplitPaneDividerLocation(tableChartSplitPane, JSplitPane.HORIZONTAL_SPLIT, tableChartSplitPane.getDividerLocation() - table.getWidth());
				}
				if (previousStatisticsVisible && !statistics.isVisible()) {
					changeStoredSplitPaneDividerLocation(tableChartSplitPane, JSplitPane.HORIZONTAL_SPLIT, tableChartSplitPane.getDividerLocation() - statistics.getWidth());
				}
			}
		} else {
			// Any other orientation: on a visibility change the horizontal key gets 800 when both
			// panels show and 400 when one shows; nothing is stored when neither shows.
			if (tableChartSplitPane.isVisible() && (table.isVisible() != previousTableVisible || statistics.isVisible() != previousStatisticsVisible)) {
				if (table.isVisible() && statistics.isVisible()) {
					changeStoredSplitPaneDividerLocation(tableChartSplitPane, JSplitPane.HORIZONTAL_SPLIT, 2 * INITIAL_SPLIT_PANE_DIVIDER_LOCATION);
				} else if (table.isVisible() || statistics.isVisible()) {
					changeStoredSplitPaneDividerLocation(tableChartSplitPane, JSplitPane.HORIZONTAL_SPLIT, INITIAL_SPLIT_PANE_DIVIDER_LOCATION);
				}
			}
		}

		// Applies the stored or adjusted locations to the panes that are visible after the
		// rebuild.
		restoreSplitPaneLocation(tableChartStatisticsSplitPane);
		restoreSplitPaneLocation(tableChartSplitPane);
		restoreSplitPaneLocation(rootSplitPane);

		// Recorded last so the next call compares against the state this call laid out.
		previousTableVisible = table.isVisible();
		previousStatisticsVisible = statistics.isVisible();
	}

	public void setTableChartSplitOrientation(int orientation) {
		tableChartSplitPane.setOrientation(orientation);
	}

	/**
	 * Also stored for the current orientation, so a later update or rotation restores this value
	 * instead of an older one.
	 */
	public void setTableChartDividerLocation(int location) {
		tableChartSplitPane.setDividerLocation(location);
		splitPaneOrientationLocations.put(new CompoundKey<JSplitPane, Integer>(tableChartSplitPane, tableChartSplitPane.getOrientation()),
				location);
	}

	/**
	 * Saves the location under the old orientation, flips it, then restores whatever was saved for
	 * the new one, falling back to 400.
	 */
	public void rotateTableChartSplitter() {
		storeSplitPaneLocation(tableChartSplitPane);
		final int orientation = tableChartSplitPane.getOrientation();
		final int newOrientation = orientation == JSplitPane.HORIZONTAL_SPLIT ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT;
		tableChartSplitPane.setOrientation(newOrientation);
		restoreSplitPaneLocation(tableChartSplitPane);
	}

	private void storeSplitPaneLocation(JSplitPane splitPane) {
		// Hidden panes and negative locations, as before layout, are not stored, so they never
		// overwrite a useful value.
		if (!splitPane.isVisible() || splitPane.getDividerLocation() < 0) return;
		splitPaneOrientationLocations.put(new CompoundKey<JSplitPane, Integer>(splitPane, splitPane.getOrientation()), splitPane.getDividerLocation());
	}

	private void restoreSplitPaneLocation(JSplitPane splitPane) {
		if (!splitPane.isVisible()) return;

		final Integer previousLocation = splitPaneOrientationLocations.get(new CompoundKey<JSplitPane, Integer>(splitPane, splitPane.getOrientation()));
		// Zero or negative stored values are treated as missing and replaced by the default.
		if (previousLocation != null && previousLocation > 0) splitPane.setDividerLocation(previousLocation);
		else splitPane.setDividerLocation(INITIAL_SPLIT_PANE_DIVIDER_LOCATION);
		splitPane.validate();
	}

	private void changeStoredSplitPaneDividerLocation(JSplitPane splitPane, int orientation, int dividerLocation) {
		// Writes the map only; the pane moves at the next restore.
		splitPaneOrientationLocations.put(new CompoundKey<JSplitPane, Integer>(splitPane, orientation), dividerLocation);
	}

	/**
	 * If either side is invisible, the other side is returned as is, the split pane is hidden and
	 * its children are left untouched.
	 */
	private static Component buildSplitPane(JSplitPane splitPane, Component leftComponent, Component rightComponent) {
		if (!rightComponent.isVisible()) {
			splitPane.setVisible(false);
			return leftComponent;
		}
		if (!leftComponent.isVisible()) {
			splitPane.setVisible(false);
			return rightComponent;
		}
		splitPane.setLeftComponent(leftComponent);
		splitPane.setRightComponent(rightComponent);
		splitPane.setVisible(true);
		return splitPane;
	}
}
