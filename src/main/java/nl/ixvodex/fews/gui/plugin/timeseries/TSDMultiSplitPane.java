/*
 * Lays out nine externally owned panels as a tree of five nested split panes and rebuilds that
 * tree whenever the set of visible panels changes, leaving out any split whose side is hidden.
 * Divider positions are remembered per split-pane name and orientation in an in-memory map. That
 * map is loaded from user settings as one string and written back on dispose. init must run before
 * the update methods, since they read the component fields it sets. On each rebuild the current
 * positions are stored first, then restored for the new arrangement, with defaults as fallback.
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
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TSDMultiSplitPane extends JPanel implements Disposable {

	private static final Logger log = LogManager.getLogger();

	/**
	 * The key is split-pane name plus orientation, so a pane flipped between horizontal and
	 * vertical keeps a separate divider position for each.
	 */
	private final Map<CompoundKey<String, Integer>, Integer> splitPaneOrientationLocations = new HashMap<>();

	private JComponent displayTree = null;
	private JComponent table = null;
	private JComponent statistics = null;
	private JComponent plotStatistics = null;
	private JComponent ratingCurve = null;
	private JComponent validationRules;
	private JComponent chart = null;
	private JComponent scroller = null;
	private JComponent infos = null;
	/**
	 * Visibility bitmask from the last rebuild. -1 never equals a real mask, because bit 0 and the
	 * sign bit are never set, so the first update always rebuilds.
	 */
	private int oldVisibleMask = -1;

	private final JSplitPane rootVerticalSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	private final JSplitPane rootHorizontalSplitPane = new JSplitPane();
	private final JSplitPane tableChartSplitPane = new JSplitPane();
	private final JSplitPane tableStatisticsRatingCurveValidationRulesSplitPane = new JSplitPane();
	private final JSplitPane scrollerChartSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

	public void init(final JComponent displayTree,
					 final JComponent table,
					 final JComponent statistics,
					 final JComponent plotStatistics,
					 final JComponent ratingCurve,
					 final JComponent validationRules,
					 final JComponent chart,
					 final JComponent scroller,
					 final JComponent infos) {

		// infos is left out of this check, yet getVisibleMask and buildSplitPane dereference it
		// too.
		Arguments.require
				.notNull(table)
				.notNull(chart)
				.notNull(statistics)
				.notNull(plotStatistics)
				.notNull(validationRules)
				.notNull(ratingCurve)
				.notNull(displayTree)
				.notNull(scroller);

		// These names form the first part of every stored location key, so renaming one orphans
		// the positions saved under the old name.
		rootVerticalSplitPane.setName("E");
		rootHorizontalSplitPane.setName("A");
		tableChartSplitPane.setName("B");
		tableStatisticsRatingCurveValidationRulesSplitPane.setName("C");
		scrollerChartSplitPane.setName("D");

		setLayout(new BorderLayout());

		this.displayTree = displayTree;
		this.table = table;
		this.statistics = statistics;
		this.plotStatistics = plotStatistics;
		this.ratingCurve = ratingCurve;
		this.validationRules = validationRules;
		this.chart = chart;
		this.scroller = scroller;
		this.infos = infos;
		// we don't own these components so we don't need to dispose them

		tableChartSplitPane.setBorder(null);

		// Saved positions must be in the map before the first updateSplitPanes tries to restore
		// them.
		loadSplitPaneLocations();
		updateSplitPanes();
	}

	public void cacheSplitterLocation() {
		// Saved under its own settings key, apart from the TSD dividerLocations string.
		UserSettings.setInt("splitterLocations", "shortcutSplitterLocation", rootHorizontalSplitPane.getDividerLocation());
	}

	public void updateSplitPanes() {
		updateSplitPanes(false);
	}

	/**
	 * With keepLocations true the tree is rebuilt but no saved or default divider positions are
	 * applied.
	 */
	public void updateSplitPanes(final boolean keepLocations) {
		final int visibleMask = getVisibleMask();
		// Visibility is unchanged since the last rebuild, so the tree and dividers are left alone,
		// whatever keepLocations says.
		if (oldVisibleMask == visibleMask)
			return;
		oldVisibleMask = visibleMask;

		// Captures the current arrangement's positions before components move between panes.
		storeSplitPaneLocation(tableStatisticsRatingCurveValidationRulesSplitPane);
		storeSplitPaneLocation(tableChartSplitPane);
		storeSplitPaneLocation(rootHorizontalSplitPane);
		storeSplitPaneLocation(scrollerChartSplitPane);
		storeSplitPaneLocation(rootVerticalSplitPane);

		JComponent rightComponent;
		// Only one side panel shares the table's split: the first visible of rating curve,
		// statistics and validation rules. Otherwise plotStatistics is used even when hidden, and
		// buildSplitPane then returns the table alone.
		if (ratingCurve.isVisible())
			rightComponent = ratingCurve;

		else if (statistics.isVisible())
			rightComponent = statistics;

		else if (validationRules.isVisible())
			rightComponent = validationRules;

		else
			rightComponent = plotStatistics;

		// Built bottom-up: each call returns either its split pane or, when one side is hidden,
		// the visible side alone, which feeds the next level. With infos hidden, for example,
		// rootPane is simply rootHorizontalPane.
		final Component tableStatisticsPane = buildSplitPane(tableStatisticsRatingCurveValidationRulesSplitPane, table, rightComponent);
		final Component scrollerChartPane = buildSplitPane(scrollerChartSplitPane, chart, scroller);
		final Component tableChartPane = buildSplitPane(tableChartSplitPane, tableStatisticsPane, scrollerChartPane);
		final Component rootHorizontalPane = buildSplitPane(rootHorizontalSplitPane, displayTree, tableChartPane);
		final Component rootPane = buildSplitPane(rootVerticalSplitPane, rootHorizontalPane, infos);

		// Drops the previous root so only the new tree is shown.
		removeAll();
		add(rootPane, BorderLayout.CENTER);

		if (!keepLocations) {
			restoreSplitPaneLocation(rootVerticalSplitPane, 100);
			restoreSplitPaneLocation(rootHorizontalSplitPane, 100);
			restoreSplitPaneLocation(tableChartSplitPane, 100);
			restoreSplitPaneLocation(tableStatisticsRatingCurveValidationRulesSplitPane, 100);
			// The chart/scroller split defaults to 500 pixels and the others to 100.
			restoreSplitPaneLocation(scrollerChartSplitPane, 500);
		}
	}

	public void setTableChartDividerLocation(final int dividerLocation) {
		tableChartSplitPane.setDividerLocation(dividerLocation);
		// Records the position at once under the current orientation, so the next store/restore
		// cycle keeps it even before the pane is laid out.
		splitPaneOrientationLocations.put(new CompoundKey<>(tableChartSplitPane.getName(), tableChartSplitPane.getOrientation()), dividerLocation);
	}

	public void setTableChartSplitterOrientationVertical(final boolean verticalOrientation) {
		final int orientation = verticalOrientation ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT;
		if (tableChartSplitPane.getOrientation() == orientation)
			return;
		// Saves the position for the old orientation before flipping; the restore then reads the
		// entry for the new one.
		storeSplitPaneLocation(tableChartSplitPane);
		tableChartSplitPane.setOrientation(orientation);
		restoreSplitPaneLocation(tableChartSplitPane, 100);
	}


	private void storeSplitPaneLocation(final JSplitPane splitPane) {
		// Skips panes that are hidden, not yet placed (divider at 0 or below) or holding a JButton
		// as left component, so those states never overwrite a remembered position.
		if (!(splitPane.isVisible() && splitPane.getDividerLocation() > 0 && !(splitPane.getLeftComponent() instanceof JButton)))
			return;
		final CompoundKey<String, Integer> key = new CompoundKey<>(splitPane.getName(), splitPane.getOrientation());
		splitPaneOrientationLocations.put(key, splitPane.getDividerLocation());
	}

	private void restoreSplitPaneLocation(final JSplitPane splitPane, final int defaultLocation) {
		assert defaultLocation > 0;
		if (!splitPane.isVisible())
			return;
		final Integer loadedLocation = splitPaneOrientationLocations.get(new CompoundKey<>(splitPane.getName(), splitPane.getOrientation()));
		// Stored values of 100 or less count as unset. A saved 80 with default 500 gives 500; a
		// saved 250 is used as is.
		if (loadedLocation == null || loadedLocation <= 100) {
			splitPane.setDividerLocation(defaultLocation);
			return;
		}
		splitPane.setDividerLocation(loadedLocation);
	}

	private static Component buildSplitPane(final JSplitPane splitPane,
											final Component firstComponent,
											final Component secondComponent) {
		// A hidden side hides the split and returns the other side unwrapped; if both sides are
		// hidden, the first one is returned.
		if (!secondComponent.isVisible()) {
			splitPane.setVisible(false);
			return firstComponent;
		}
		if (!firstComponent.isVisible()) {
			splitPane.setVisible(false);
			return secondComponent;
		}
		// Top/bottom and left/right setters fill the same two slots; the branch just matches the
		// names to the orientation.
		if (splitPane.getOrientation() == (JSplitPane.VERTICAL_SPLIT)) {
			splitPane.setTopComponent(firstComponent);
			splitPane.setBottomComponent(secondComponent);
		} else {
			splitPane.setLeftComponent(firstComponent);
			splitPane.setRightComponent(secondComponent);
		}
		splitPane.setVisible(true);
		return splitPane;
	}

	@Override
	public void dispose() {
		storeSplitPaneLocation(tableStatisticsRatingCurveValidationRulesSplitPane);
		storeSplitPaneLocation(tableChartSplitPane);
		storeSplitPaneLocation(rootHorizontalSplitPane);
		storeSplitPaneLocation(rootVerticalSplitPane);
		storeSplitPaneLocation(scrollerChartSplitPane);
		// Serialized as space-separated name;orientation;location triples, for example "B;1;250
		// D;0;500", where 1 is horizontal and 0 is vertical.
		final StringBuilder sb = new StringBuilder(16); // <component name>;<orientation>;<location>
		for (final Map.Entry<CompoundKey<String, Integer>, Integer> entry : splitPaneOrientationLocations.entrySet()) {
			final CompoundKey<String, Integer> key = entry.getKey();
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(key.getKey0()).append(';').append(key.getKey1()).append(';').append(entry.getValue());
		}

		// Writes the whole map, including loaded entries for arrangements not used this session.
		UserSettings.setString("TSD", "dividerLocations", sb.toString());
	}

	private void loadSplitPaneLocations() {
		final String locations = UserSettings.getString("TSD", "dividerLocations", null);
		if (locations == null)
			return;
		try {
			// A malformed entry aborts parsing: entries read before it stay in the map, and the
			// rest are dropped with one warning.
			final String[] splitPaneOrientationLocations = TextUtils.split(locations, ' ');
			for (final String entry : splitPaneOrientationLocations) {
				final String[] entryFields = TextUtils.split(entry, ';');
				final CompoundKey<String, Integer> key = new CompoundKey<>(entryFields[0], Integer.parseInt(entryFields[1]));
				final int value = Integer.parseInt(entryFields[2]);
				this.splitPaneOrientationLocations.put(key, value);
			}
		} catch (Exception e) {
			// don't panic, just skip
			log.warn("Skip invalid entry in user settings TSD dividerLocations " + locations);
		}
	}

	private int getVisibleMask() {
		int result = 0;
		int bit = 1;

		// One bit per component in a fixed order, from bit 1 up to bit 9; bit 0 is never used.
		if (displayTree.isVisible())
			result |= 1 << bit;

		bit++;
		if (table.isVisible())
			result |= 1 << bit;

		bit++;
		if (statistics.isVisible())
			result |= 1 << bit;

		bit++;
		if (plotStatistics.isVisible())
			result |= 1 << bit;

		bit++;
		if (ratingCurve.isVisible())
			result |= 1 << bit;

		bit++;
		if (validationRules.isVisible()) result |= 1 << bit;

		bit++;
		if (chart.isVisible())
			result |= 1 << bit;

		bit++;
		if (scroller.isVisible())
			result |= 1 << bit;

		bit++;
		if (infos.isVisible())
			result |= 1 << bit;

		assert bit < 32;

		return result;
	}
}
