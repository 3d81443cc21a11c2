/*
 * Edits the time series held by spatial profile modifiers in a table, a chart and an optional
 * descriptive statistics panel, laid out as two nested horizontal split panes under a toolbar.
 * setModifier, or createNewModifier for a fresh modifier, loads the working arrays and sets up the
 * statistics panel; run then builds the chart, table and toolbar from those arrays, so a loader
 * and setEnvironment must come before run. isEdited and getEditorResult compare the working arrays
 * with the duplicates taken in setModifier. Toolbar buttons toggle each view, while
 * saveDividerLocations and setDividerLocations keep the divider positions between toggles.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

import nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsGroup;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.EnvironmentConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.TimeSeriesEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.TimeSeriesEditorResults;
import nl.ixvodex.fews.gui.plugin.timeseries.DescriptiveStatisticsPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.ColumnType;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TableOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBeanContextMenu;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.DisplayTimeSeriesModifierSummary;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.SpatialProfileModifierType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.ConfiguredDescriptiveStatisticalFunction;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.timeseries.SpatialProfileModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

public class SpatialProfileModifierEditorPanel extends TimeSeriesEditor implements EnvironmentConsumer {

	private static final Color TIME_SERIES_COLOR = Color.GREEN;

	/**
	 * Working arrays, one per time series modifier of the display modifier and in the same order;
	 * the chart and table are built from this object.
	 */
	private TimeSeriesArrays modifierTimeSeriesArrays = null;
	/**
	 * Duplicates made by setModifier, used as the baseline by isEdited and getEditorResult;
	 * createNewModifier does not set them.
	 */
	private TimeSeriesArrays originalModifierTimeSeriesArrays = null;
	private DisplayTimeSeriesModifier displayModifier = null;
	private FewsEnvironment environment = null;
	/**
	 * Modifier type whose statistics configuration was last applied; updateStatisticsPanel
	 * compares against it by identity to skip rebuilding the panel.
	 */
	private SpatialProfileModifierType lastModifierType = null;

	private JSplitPane tableAndSplitPaneSplitPane = null;
	private JSplitPane statsAndChartSplitPane = null;
	private TimeSeriesChartBean chartBean = null;
	private DescriptiveStatisticsPanel statisticsPanel = null;
	private TimeSeriesTableBean tableBean = null;
	private JToggleButton statisticsButton = null;

	/**
	 * Divider positions recorded by saveDividerLocations; they stay -1 until a divider has been
	 * recorded while it separated two visible views.
	 */
	private int leftDividerLocation = -1;
	private int rightDividerLocation = -1;

	/**
	 * Summary provider that lets other code describe a spatial profile modifier without creating
	 * this panel.
	 */
	public static final DisplayTimeSeriesModifierSummary SUMMARY = SpatialProfileModifierEditorPanel::getSummary;

	public SpatialProfileModifierEditorPanel() {
		setLayout(new BorderLayout());
	}

	@SuppressWarnings("UnusedParameters")
	private static String getSummary(TimeSeriesModifier timeSeriesModifier, final ModifierType modifierType) {
		assert timeSeriesModifier instanceof SpatialProfileModifier;
		return ((SpatialProfileModifier)timeSeriesModifier).getSummary();
	}

	@Override
	public void setModifier(final DisplayTimeSeriesModifier displayModifier) {
		this.displayModifier = displayModifier;
		final TimeSeriesModifier[] timeSeriesModifiers = displayModifier.getTimeSeriesModifiers();
		// Collects one array per modifier, keeping the modifiers' order, which getEditorResult
		// relies on when it matches arrays back to modifiers by index.
		TimeSeriesArray[] arrays = TimeSeriesArray.clasz.newArrayFromMapped(timeSeriesModifiers,
				modifier -> ((SpatialProfileModifier)modifier).getTimeSeriesArray());
		modifierTimeSeriesArrays = new TimeSeriesArrays(arrays);
		TimeSeriesArray[] originalArrays = TimeSeriesArray.clasz.newArrayFromMapped(arrays,
				TimeSeriesArray::duplicate);
		originalModifierTimeSeriesArrays = new TimeSeriesArrays(originalArrays);
		updateStatisticsPanel((SpatialProfileModifierType)this.displayModifier.getModifierEditorType());
	}

	public void createNewModifier(SpatialProfileModifierType modifierEditorType, FewsTimeSeriesHeader header, Period activeDisplayPeriod) {
		// Builds a single scalar array with the header's time step, extends it over the active
		// display period and fills every value with zero, giving a flat profile to start editing
		// from.
		TimeSeriesArray array = new TimeSeriesArray(TimeSeriesArray.Type.SCALAR, header, header.getTimeStep());
		array.ensurePeriod(activeDisplayPeriod);
		for(int i = 0; i < array.size(); i++)
			array.setValue(i, 0.0F);
		modifierTimeSeriesArrays = new TimeSeriesArrays(new TimeSeriesArray[] { array.duplicate() });
		updateStatisticsPanel(modifierEditorType);
		// The beans are null until run has been called; if run already happened, the existing
		// views are pointed at the new arrays, otherwise run builds them from these arrays later.
		if (tableBean != null)
			tableBean.updateTimeSeriesArrays(modifierTimeSeriesArrays, modifierTimeSeriesArrays.getPeriod());
		if (statisticsPanel != null)
			statisticsPanel.calculateAllDescriptiveStatisticsFunctions(modifierTimeSeriesArrays.get(0), Long.MIN_VALUE);
		if (chartBean != null) {
			chartBean.setZoomedPeriod(activeDisplayPeriod);
			chartBean.init(modifierTimeSeriesArrays);
		}
	}

	private void updateStatisticsPanel(SpatialProfileModifierType modifierType) {
		// Same type instance as last time, so the existing panel, or its absence, is kept and the
		// panel's computed statistics are not lost.
		if (modifierType == lastModifierType)
			return;
		DescriptiveStatisticalFunctionGroupsGroup functionGroups = modifierType.getDescriptiveFunctionGroups();
		// No statistics configured for this type: divider positions are saved while the panel
		// still counts as visible, then the panel is dropped, its slot in the split pane is
		// emptied and its toolbar button hidden.
		if (functionGroups == null) {
			if (statisticsPanel != null)
				saveDividerLocations();
			statisticsPanel = null;
			if (statsAndChartSplitPane != null)
				statsAndChartSplitPane.setLeftComponent(null);
			if (statisticsButton != null)
				statisticsButton.setVisible(false);
		} else {
			List<ConfiguredDescriptiveStatisticalFunction> functions = ConfiguredDescriptiveStatisticalFunction
					.createFunctionsFromCastor(functionGroups, ConfigFile.NONE);

			// A new panel is built each time the type changes, and its button is selected so the
			// panel starts out shown.
			statisticsPanel = new DescriptiveStatisticsPanel(functions, true);
			if (statsAndChartSplitPane != null)
				statsAndChartSplitPane.setLeftComponent(statisticsPanel);
			if (statisticsButton != null) {
				statisticsButton.setVisible(true);
				statisticsButton.setSelected(true);
			}
		}
		// Both beans exist only after run, so before that the divider layout is left to
		// initChartAndTable.
		if (tableBean != null && chartBean != null)
			setDividerLocations();
		lastModifierType = modifierType;
	}

	@Override
	public void setOriginalTimeSeriesArrays(final TimeSeriesArrays selectedTimeSeriesArrays,
			TimeSeriesArrays originalTimeSeriesArrays) {
		// dummy
	}

	@Override
	public void updateOriginalTimeSeriesArrays(TimeSeriesArrays selectedTimeSeriesArrays, final TimeSeriesArrays updatedTimeSeriesArrays) {
		// dummy
	}

	@Override
	public void setDefaultValueTimeSeriesArrays(TimeSeriesArrays defaultValueTimeSeriesArrays) {
		// dummy
	}

	@Override
	public void setReferenceTimeSeriesArrays(TimeSeriesArrays referenceTimeSeriesArrays) {
	}

	@Override
	public boolean isEdited() {
		// Comparison uses TimeSeriesArrays equality on the whole set, so any changed value in any
		// array counts as an edit.
		return !originalModifierTimeSeriesArrays.equals(modifierTimeSeriesArrays);
	}

	@Override
	public EditorResults getEditorResult() {
		TimeSeriesModifier[] oldModifiers = displayModifier.getTimeSeriesModifiers();
		TimeSeriesModifier[] newModifiers = new TimeSeriesModifier[oldModifiers.length];
		// Pairs working and original arrays by index; an unchanged array keeps the old modifier
		// instance, a changed one gets a new modifier carrying the edited array and the old
		// modifier's polygons.
		for (int i = 0; i < oldModifiers.length; i++) {
			TimeSeriesArray newArray = modifierTimeSeriesArrays.get(i);
			if (newArray.equals(originalModifierTimeSeriesArrays.get(i)))
				newModifiers[i] = oldModifiers[i];
			else {
				SpatialProfileModifier oldModifier = (SpatialProfileModifier)oldModifiers[i];
				newModifiers[i] = new SpatialProfileModifier(newArray, oldModifier.getPolygons());
			}
		}
		return new TimeSeriesEditorResults(displayModifier.getModifierEditorType(), newModifiers, displayModifier.getTimeSeriesSets());
	}

	@Override
	public void run() {
		// initChartAndTable adds the split panes in the centre and initToolBar adds the toolbar at
		// the top of the border layout.
		initChartAndTable();
		initToolBar();
	}

	private void initChartAndTable() {
		// Every column gets the same caption and colour, two decimals, and is editable over any
		// time.
		TableOptions tableOptions = new TableOptions() {
			@Override
			public String getColumnCaption(final TimeSeriesArray array) {
				return Messages.get("SpatialProfile.ArrayCaption");
			}

			@Override
			public Color getColumnHeaderColor(final TimeSeriesArray array) {
				return TIME_SERIES_COLOR;
			}

			@Override
			public int getPrecision(final TimeSeriesArray array) {
				return 2;
			}

			@Override
			public Period getColumnEditablePeriod(TimeSeriesArray array, ColumnType columnType, int columnIndex) {
				return Period.ANY_TIME;
			}
		};
		// Every series uses a size-5 square marker and the same colour, and all share one plot
		// key, so they are drawn on a single plot.
		DefaultChartOptions chartOptions = new DefaultChartOptions() {
			@Override
			public Shape getSeriesShape(TimeSeriesArray array) {
				return SeriesShapes.getShape("square", 5);
			}

			@Override
			public String getSeriesCaption(TimeSeriesArray array) {
				return Messages.get("SpatialProfile.ArrayCaption");
			}

			@Override
			public Color getSeriesColor(TimeSeriesArray array) {
				return TIME_SERIES_COLOR;
			}

			@Override
			public Color getPreferredSeriesColor(TimeSeriesArray array) {
				return TIME_SERIES_COLOR;
			}

			@Override
			public Object getPlotKey(TimeSeriesArray array) {
				return "singlePlot";
			}

			@Override
			public String getAxisCaption(Object plotData) {
				// The axis is captioned from the parameter of the first array's header when that
				// header is a FewsTimeSeriesHeader, else with the generic array caption.
				TimeSeriesHeader header = modifierTimeSeriesArrays.get(0).getHeader();
				if (header instanceof FewsTimeSeriesHeader)
					return getAxisCaption(((FewsTimeSeriesHeader)header).getParameter());
				return Messages.get("SpatialProfile.ArrayCaption");
			}
		};
		final Period period = modifierTimeSeriesArrays.getPeriod();
		chartBean = new TimeSeriesChartBean(period, environment.getDateFormat(), "local", "global", chartOptions);
		chartBean.setEditingMode(true);
		chartBean.init(modifierTimeSeriesArrays);
		// Zooming is switched off and the zoomed period is pinned to the full period, so the whole
		// profile stays in view while editing.
		chartBean.setAllowHorizontalZoom(false);
		chartBean.setAllowVerticalZoom(false);
		chartBean.setZoomedPeriod(period);
		if(statisticsPanel != null)
			statisticsPanel.calculateAllDescriptiveStatisticsFunctions(modifierTimeSeriesArrays.get(0), Long.MIN_VALUE);

		// Average spacing between values: for example a period lasting ten days holding ten values
		// gives one day per value, which getLargerUnit turns into the tick unit with HOUR as the
		// second argument.
		TimeUnit largerUnit = TimeUnit.getLargerUnit(period.getDuration() / modifierTimeSeriesArrays.get(0).size(), TimeUnit.HOUR);
		chartBean.setDateTickUnit(largerUnit, 1);
		TimeSeriesTableBeanContextMenu menu = new TimeSeriesTableBeanContextMenu(
				TimeSeriesTableBeanContextMenu.Type.UNIT_HYDRO_GRAPH, new AutoOff());
		tableBean = new TimeSeriesTableBean(period.getStartTime(), environment.getDateFormat(), tableOptions);
		tableBean.setCustomContextMenu(menu);
		// After each table edit the chart is rebuilt and, when a statistics panel exists, the
		// statistics are recalculated from the first array.
		tableBean.addChangeListener(modifiedArray -> {
			chartBean.rebuild();
			if (statisticsPanel != null)
				statisticsPanel.calculateAllDescriptiveStatisticsFunctions(modifierTimeSeriesArrays.get(0), Long.MIN_VALUE);
		});
		tableBean.updateTimeSeriesArrays(modifierTimeSeriesArrays, period);

		// Left side holds the statistics panel, which may be null, and the right side the chart;
		// the outer pane puts the table left of both, with the table starting at a third of the
		// width and the rest split in half.
		statsAndChartSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, statisticsPanel, chartBean);
		tableAndSplitPaneSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tableBean, statsAndChartSplitPane);
		tableAndSplitPaneSplitPane.setDividerLocation(0.33);
		statsAndChartSplitPane.setDividerLocation(0.5);
		add(tableAndSplitPaneSplitPane, BorderLayout.CENTER);
	}

	private void initToolBar() {
		final JToolBarPlus toolBar = new JToolBarPlus();
		toolBar.setFloatable(false);
		toolBar.setIconResource(TimeSeriesDialog.class, "icons");
		toolBar.add("table.png", nl.ixvodex.fews.gui.plugin.timeseries.Messages.get("Global.Table"), KeyStrokes.F7,
				this::tableButtonActionListener, true, "table");
		statisticsButton = toolBar.add("statistics.gif",
				nl.ixvodex.fews.gui.plugin.timeseries.Messages.get("DescriptiveStatistics.Tooltip"), KeyStrokes.F10,
				this::statisticsButtonActionListener, true, "statistics");
		// The statistics button is shown only when a statistics panel was configured by the time
		// run is called.
		statisticsButton.setVisible(statisticsPanel != null);
		toolBar.add("chart.png", nl.ixvodex.fews.gui.plugin.timeseries.Messages.get("Global.Chart"), KeyStrokes.F8,
				this::chartButtonActionListener, true, "chart");
		add(toolBar, BorderLayout.NORTH);
	}

	private void tableButtonActionListener(@SuppressWarnings("UnusedParameters") ActionEvent e) {
		// Positions are saved before the toggle so the layout that was open keeps its sizes, then
		// the dividers are recomputed for the new set of visible views.
		saveDividerLocations();
		tableBean.setVisible(!tableBean.isVisible());
		setDividerLocations();
	}

	private void statisticsButtonActionListener(@SuppressWarnings("UnusedParameters") ActionEvent e) {
		// Without a statistics panel there is nothing to toggle, and saving or relaying the
		// dividers is skipped too.
		if (statisticsPanel == null)
			return;
		saveDividerLocations();
		statisticsPanel.setVisible(!statisticsPanel.isVisible());
		setDividerLocations();
	}

	private void chartButtonActionListener(@SuppressWarnings("UnusedParameters") ActionEvent e) {
		saveDividerLocations();
		chartBean.setVisible(!chartBean.isVisible());
		setDividerLocations();
	}

	private void saveDividerLocations() {
		// A divider is recorded only while it separates two visible views, so the collapsed 0.0
		// and 1.0 positions set for hidden views never overwrite the remembered ones.
		if (tableBean.isVisible() && (chartBean.isVisible() || isStatisticsVisible()))
			leftDividerLocation = tableAndSplitPaneSplitPane.getDividerLocation();
		if (isStatisticsVisible() && chartBean.isVisible())
			rightDividerLocation = statsAndChartSplitPane.getDividerLocation();
	}

	private void setDividerLocations() {
		// Four layouts: all three visible restores both saved dividers; table plus one other
		// restores the left divider and collapses the right pane onto whichever of statistics or
		// chart is shown; table alone pushes the outer divider to the far right; no table pushes
		// it left and either restores the right divider or collapses onto the single remaining
		// view. Collapsed dividers get size zero so they cannot be dragged.
		if (tableBean.isVisible() && isStatisticsVisible() && chartBean.isVisible()) {
			tableAndSplitPaneSplitPane.setDividerLocation(leftDividerLocation);
			tableAndSplitPaneSplitPane.setDividerSize(UIManager.getInt("SplitPane.dividerSize"));
			statsAndChartSplitPane.setDividerLocation(rightDividerLocation);
			statsAndChartSplitPane.setDividerSize(UIManager.getInt("SplitPane.dividerSize"));
		} else if (tableBean.isVisible() && (isStatisticsVisible() || chartBean.isVisible())) {
			tableAndSplitPaneSplitPane.setDividerLocation(leftDividerLocation);
			tableAndSplitPaneSplitPane.setDividerSize(UIManager.getInt("SplitPane.dividerSize"));
			statsAndChartSplitPane.setDividerLocation(isStatisticsVisible() ? 1.0 : 0.0);
			statsAndChartSplitPane.setDividerSize(0);
		} else if (tableBean.isVisible()) {
			tableAndSplitPaneSplitPane.setDividerLocation(1.0);
			tableAndSplitPaneSplitPane.setDividerSize(0);
			statsAndChartSplitPane.setDividerSize(0);
		} else {
			tableAndSplitPaneSplitPane.setDividerLocation(0.0);
			tableAndSplitPaneSplitPane.setDividerSize(0);
			if (isStatisticsVisible() && chartBean.isVisible()) {
				statsAndChartSplitPane.setDividerLocation(rightDividerLocation);
				statsAndChartSplitPane.setDividerSize(UIManager.getInt("SplitPane.dividerSize"));
			} else {
				statsAndChartSplitPane.setDividerLocation(chartBean.isVisible() ? 0.0 : 1.0);
				statsAndChartSplitPane.setDividerSize(0);
			}
		}
	}

	private boolean isStatisticsVisible() {
		// With a panel, its own visibility decides; without one, the button's visible and selected
		// state is used, and with neither the answer is false.
		if (statisticsPanel != null)
			return statisticsPanel.isVisible();
		if (statisticsButton != null)
			return statisticsButton.isVisible() && statisticsButton.isSelected();
		return false;
	}

	/**
	 * Result of createNewModifier, which always stores exactly one array.
	 */
	public TimeSeriesArray getCreatedModifierArray() {
		assert modifierTimeSeriesArrays.size() == 1;
		return modifierTimeSeriesArrays.get(0);
	}

	@Override
	public void setEnvironment(FewsEnvironment environment) {
		this.environment = environment;
	}

}
