/*
 * Provides a Swing editor that shows the arrays of spatial profile modifiers in an editable table,
 * a chart and an optional descriptive statistics panel, all working on the shared
 * modifierTimeSeriesArrays. Either setModifier or createNewModifier must fill those arrays before
 * run builds the chart, table and toolbar, and setEnvironment must come before run because run
 * reads the environment's date format. setModifier also keeps duplicated copies, which isEdited
 * and getEditorResult compare against to find edited arrays. Table edits trigger a chart rebuild
 * and a statistics recalculation, and the toolbar buttons toggle the three views while saving and
 * restoring the split pane divider positions.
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
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.timeseries.SpatialProfileModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

/**
 * Time series editor for plug-in modifiers based on SpatialProfileModifier.
 * 
 */
public class SpatialProfileModifierEditorPanel extends TimeSeriesEditor implements EnvironmentConsumer {
	/**
	 * Message bundle named "messages", looked up in this class's package.
	 */
	private static final Messages MESSAGES = Messages.initLanguage(SpatialProfileModifierEditorPanel.class.getPackage().getName(), "messages");

	private static final Color TIME_SERIES_COLOR = Color.GREEN;
	/**
	 * Arrays shown and edited by the table and chart; index i belongs to the modifier at index i
	 * of displayModifier.
	 */
	private TimeSeriesArrays modifierTimeSeriesArrays = null;
	/**
	 * Duplicates of the arrays as loaded, set only by setModifier, used as the unedited baseline.
	 */
	private TimeSeriesArrays originalModifierTimeSeriesArrays = null;
	private DisplayTimeSeriesModifier displayModifier = null;
	private FewsEnvironment environment = null;
	/**
	 * Lets updateStatisticsPanel skip rebuilding when the same type object arrives again;
	 * comparison is by reference.
	 */
	private SpatialProfileModifierType lastModifierType = null;

	private JSplitPane tableAndSplitPaneSplitPane = null;
	private JSplitPane statsAndChartSplitPane = null;
	private TimeSeriesChartBean chartBean = null;
	private DescriptiveStatisticsPanel statisticsPanel = null;
	private TimeSeriesTableBean tableBean = null;
	private JToggleButton statisticsButton = null;
	/**
	 * Pixel divider positions, -1 until saveDividerLocations records one; setDividerLocations
	 * restores them when a view is shown again.
	 */
	private int leftDividerLocation = -1;
	private int rightDividerLocation = -1;

	/**
	 * Summary text comes straight from the modifier; the assertion and the cast both require a
	 * SpatialProfileModifier.
	 */
	public static final DisplayTimeSeriesModifierSummary SUMMARY = new DisplayTimeSeriesModifierSummary() {
		public String getSummary(TimeSeriesModifier modifier, ModifierType modifierType) {
			assert modifier instanceof SpatialProfileModifier;
			return ((SpatialProfileModifier)modifier).getSummary();
		}
	};

	public SpatialProfileModifierEditorPanel() {
		setLayout(new BorderLayout());
	}

	/**
	 * Maps each modifier to its array in the same order, so index i of the arrays matches modifier
	 * i in getEditorResult. Duplicates are stored as originals so edits to the live arrays do not
	 * change the baseline.
	 */
	public void setModifier(DisplayTimeSeriesModifier displayModifier) {
		this.displayModifier = displayModifier;
		TimeSeriesModifier[] timeSeriesModifiers = displayModifier.getTimeSeriesModifiers();
		TimeSeriesArray[] arrays = (TimeSeriesArray[]) TimeSeriesArray.clasz.newArrayFromMapped(timeSeriesModifiers,
				modifier -> ((SpatialProfileModifier)modifier).getTimeSeriesArray());
		modifierTimeSeriesArrays = new TimeSeriesArrays(arrays);
		TimeSeriesArray[] originalArrays = (TimeSeriesArray[]) TimeSeriesArray.clasz.newArrayFromMapped(arrays,
				timeSeriesArray -> ((TimeSeriesArray)timeSeriesArray).duplicate());
		originalModifierTimeSeriesArrays = new TimeSeriesArrays(originalArrays);

		// Runs before run, so the statistics panel already exists when the split panes are built.
		updateStatisticsPanel((SpatialProfileModifierType)this.displayModifier.getModifierEditorType());
	}

	/**
	 * Builds one scalar array from the header and its time step, stretched to cover
	 * setWithinPeriod and filled with zeros. Views are refreshed only if run has already created
	 * them; otherwise run picks the new arrays up.
	 */
	public void createNewModifier(SpatialProfileModifierType type, FewsTimeSeriesHeader header,
			Period setWithinPeriod) {
		TimeSeriesArray array = new TimeSeriesArray(TimeSeriesArray.Type.SCALAR, header,
				header.getTimeStep());
		array.ensurePeriod(setWithinPeriod);
		for (int i = 0; i < array.size(); i++)
			array.setValue(i, 0);
		modifierTimeSeriesArrays = new TimeSeriesArrays(new TimeSeriesArray[]{array.duplicate()});

		updateStatisticsPanel(type);

		if(tableBean != null)
			tableBean.updateTimeSeriesArrays(modifierTimeSeriesArrays, modifierTimeSeriesArrays.getPeriod());
		if(statisticsPanel != null)
			statisticsPanel.calculateAllDescriptiveStatisticsFunctions(modifierTimeSeriesArrays.get(0), Long.MIN_VALUE);
		if(chartBean != null) {
			chartBean.setZoomedPeriod(setWithinPeriod);
			chartBean.init(modifierTimeSeriesArrays);
		}
	}

	/**
	 * Rebuilds the statistics panel only when the type changes. A type without descriptive
	 * function groups removes the panel and hides its button; otherwise a new panel is created
	 * from the configured functions, put into the split pane and its button shown as selected.
	 */
	private void updateStatisticsPanel(SpatialProfileModifierType modifierType) {
		if(modifierType == lastModifierType)
			return;

		DescriptiveStatisticalFunctionGroupsGroup descriptiveFunctionGroups = modifierType.getDescriptiveFunctionGroups();
		if(descriptiveFunctionGroups == null) {
			// Dividers are saved while the old panel still counts as visible, so the chart divider
			// can be restored later.
			if(statisticsPanel != null)
				saveDividerLocations();
			statisticsPanel = null;
			if(statsAndChartSplitPane != null)
				statsAndChartSplitPane.setLeftComponent(null);
			if(statisticsButton != null)
				statisticsButton.setVisible(false);
		}
		else {
			List functions = ConfiguredDescriptiveStatisticalFunction.createFunctionsFromCastor(
					descriptiveFunctionGroups, ConfigFile.NONE);
			statisticsPanel = new DescriptiveStatisticsPanel(functions, true);
			if(statsAndChartSplitPane != null)
				statsAndChartSplitPane.setLeftComponent(statisticsPanel);
			if(statisticsButton != null) {
				statisticsButton.setVisible(true);
				statisticsButton.setSelected(true);
			}
		}

		// Both beans exist only after run, so before that the layout is left to initChartAndTable.
		if(tableBean != null && chartBean != null)
			setDividerLocations();


		lastModifierType = modifierType;
	}

	/**
	 * This editor takes its baseline from setModifier, so the framework's original, reference and
	 * default arrays in these four methods are not used.
	 */
	public void setOriginalTimeSeriesArrays(TimeSeriesArrays originalTimeSeriesArrays,
			TimeSeriesArrays referenceTimeSeriesArrays) {
	}

	public void updateOriginalTimeSeriesArrays(TimeSeriesArrays updatedOriginalTimeSeriesArrays,
			TimeSeriesArrays updatedReferenceTimeSeriesArrays) {
	}

	public void setDefaultValueTimeSeriesArrays(TimeSeriesArrays defaultValueTimeSeriesArrays) {
	}

	public void setReferenceTimeSeriesArrays(TimeSeriesArrays referenceTimeSeriesArrays) {
	}

	/**
	 * Compares the whole array set against the duplicates made in setModifier.
	 */
	public boolean isEdited() {
		return !originalModifierTimeSeriesArrays.equals(modifierTimeSeriesArrays);
	}

	/**
	 * For each modifier keeps the original object when its array equals the baseline, otherwise
	 * builds a new SpatialProfileModifier from the edited array and the old polygons. With two
	 * modifiers where only the second was edited, the result holds the first unchanged and a new
	 * second one.
	 */
	public EditorResults getEditorResult() {
		TimeSeriesModifier[] timeSeriesModifiers = displayModifier.getTimeSeriesModifiers();
		TimeSeriesModifier[] modifiers = new TimeSeriesModifier[timeSeriesModifiers.length];
		for (int i = 0; i < timeSeriesModifiers.length; i++) {
			TimeSeriesArray array = modifierTimeSeriesArrays.get(i);
			if(array.equals(originalModifierTimeSeriesArrays.get(i)))
				modifiers[i] = timeSeriesModifiers[i];
			else {
				SpatialProfileModifier modifier = (SpatialProfileModifier)timeSeriesModifiers[i];
				modifiers[i] = new SpatialProfileModifier(array, modifier.getPolygons());
			}
		}
		return new TimeSeriesEditorResults(displayModifier.getModifierEditorType(), modifiers, displayModifier.getTimeSeriesSets());
	}

	/**
	 * The toolbar is built second because it reads statisticsPanel to decide whether the
	 * statistics button shows.
	 */
	public void run() {
		initChartAndTable();
		initToolBar();
	}

	/**
	 * Every column is editable over any period and shows two decimals; table and chart share one
	 * caption and colour.
	 */
	private void initChartAndTable() {
		TableOptions tableOptions = new TableOptions() {
			public String getColumnCaption(TimeSeriesArray timeSeriesArray) {
				return MESSAGES.getString("SpatialProfile.ArrayCaption");
			}

			public Color getColumnHeaderColor(TimeSeriesArray timeSeriesArray) {
				return TIME_SERIES_COLOR;
			}

			public int getPrecision(TimeSeriesArray timeSeriesArray) {
				return 2;
			}

			public Period getColumnEditablePeriod(TimeSeriesArray timeSeriesArray, ColumnType type, int columnIndex) {
				return Period.ANY_TIME;
			}
		};

		DefaultChartOptions chartOptions = new DefaultChartOptions() {
			public Shape getSeriesShape(TimeSeriesArray timeSeriesArray) {
				return SeriesShapes.getShape("square", 5);
			}

			public String getSeriesCaption(TimeSeriesArray timeSeriesArray) {
				return MESSAGES.getString("SpatialProfile.ArrayCaption");
			}

			public Color getSeriesColor(TimeSeriesArray timeSeriesArray) {
				return TIME_SERIES_COLOR;
			}

			public Color getPreferredSeriesColor(TimeSeriesArray timeSeriesArray) {
				return TIME_SERIES_COLOR;
			}

			// One constant key for every array, so all series share a single plot.
			public Object getPlotKey(TimeSeriesArray timeSeriesArray) {
				return "singlePlot";
			}

			// Uses the first array's parameter for the caption when its header is a
			// FewsTimeSeriesHeader, else the generic caption.
			public String getAxisCaption(Object object) {
				TimeSeriesHeader timeSeriesHeader = modifierTimeSeriesArrays.get(0).getHeader();
				if(timeSeriesHeader instanceof FewsTimeSeriesHeader)
					return getAxisCaption(((FewsTimeSeriesHeader)timeSeriesHeader).getParameter());
				else
					return MESSAGES.getString("SpatialProfile.ArrayCaption");
			}

		};

		Period period = modifierTimeSeriesArrays.getPeriod();
		chartBean = new TimeSeriesChartBean(period, environment.getDateFormat(), "local", "global", chartOptions);
		chartBean.setEditingMode(true);
		chartBean.init(modifierTimeSeriesArrays);
		// Zooming is off and the zoomed period is fixed to the arrays' whole period.
		chartBean.setAllowHorizontalZoom(false);
		chartBean.setAllowVerticalZoom(false);
		chartBean.setZoomedPeriod(period);
		if(statisticsPanel != null)
			statisticsPanel.calculateAllDescriptiveStatisticsFunctions(modifierTimeSeriesArrays.get(0), Long.MIN_VALUE);

		// Average spacing is the period duration divided by the first array's value count; it is
		// passed with TimeUnit.HOUR to pick the tick unit, used at one unit per tick.
		TimeUnit largerUnit = TimeUnit.getLargerUnit(period.getDuration() / modifierTimeSeriesArrays.get(0).size(), TimeUnit.HOUR);
		chartBean.setDateTickUnit(largerUnit, 1);

		TimeSeriesTableBeanContextMenu menu = new TimeSeriesTableBeanContextMenu(TimeSeriesTableBeanContextMenu.Type.UNIT_HYDRO_GRAPH, new AutoOff());
		tableBean = new TimeSeriesTableBean(period.getStartTime(), environment.getDateFormat(), tableOptions);
		tableBean.setCustomContextMenu(menu);
		// Keeps the chart and statistics in step with every table edit.
		tableBean.addChangeListener(timeSeriesArray -> {
			chartBean.rebuild();
			if(statisticsPanel != null)
				statisticsPanel.calculateAllDescriptiveStatisticsFunctions(modifierTimeSeriesArrays.get(0), Long.MIN_VALUE);
		});
		tableBean.updateTimeSeriesArrays(modifierTimeSeriesArrays, period);
		// The statistics panel may be null, leaving the left side of the inner split pane empty.
		statsAndChartSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, statisticsPanel, chartBean);
		tableAndSplitPaneSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tableBean, statsAndChartSplitPane);
		// Table gets about a third of the width; the rest is split evenly between statistics and
		// chart.
		tableAndSplitPaneSplitPane.setDividerLocation(0.33);
		statsAndChartSplitPane.setDividerLocation(0.5);

		add(tableAndSplitPaneSplitPane, BorderLayout.CENTER);
	}

	private void initToolBar() {
		JToolBarPlus toolBar = new JToolBarPlus();
		toolBar.setFloatable(false);
		toolBar.setIconResource(TimeSeriesDialog.class, "icons");
		toolBar.add("table.png", TimeSeriesDialog.MESSAGES.getString("Global.Table"),
				"F7", this::tableButtonActionListener, true, "table");
		statisticsButton = toolBar.add("statistics.gif", TimeSeriesDialog.MESSAGES.getString("DescriptiveStatistics.Tooltip"),
				"F10", this::statisticsButtonActionListener, true, "statistics");

		statisticsButton.setVisible(statisticsPanel != null);
		toolBar.add("chart.png", TimeSeriesDialog.MESSAGES.getString("Global.Chart"),
				"F8", this::chartButtonActionListener, true, "chart");
		this.add(toolBar, BorderLayout.NORTH);
	}

	/**
	 * Each toggle saves divider positions before the visibility change and reapplies them after,
	 * so a hidden view reopens at its old size.
	 */
	private void tableButtonActionListener(ActionEvent event) {
		saveDividerLocations();
		tableBean.setVisible(!tableBean.isVisible());
		setDividerLocations();
	}

	/**
	 * Without a panel there is nothing to toggle.
	 */
	private void statisticsButtonActionListener(ActionEvent event) {
		if(statisticsPanel == null)
			return;
		saveDividerLocations();
		statisticsPanel.setVisible(!statisticsPanel.isVisible());
		setDividerLocations();
	}

	private void chartButtonActionListener(ActionEvent actionEvent) {
		saveDividerLocations();
		chartBean.setVisible(!chartBean.isVisible());
		setDividerLocations();
	}

	/**
	 * A divider is recorded only while views on both its sides are visible, so collapsed positions
	 * at the edges are never saved.
	 */
	private void saveDividerLocations() {
		if(tableBean.isVisible() && (chartBean.isVisible() || isStatisticsVisible()))
			leftDividerLocation = tableAndSplitPaneSplitPane.getDividerLocation();
		if(isStatisticsVisible() && chartBean.isVisible())
			rightDividerLocation = statsAndChartSplitPane.getDividerLocation();
	}

	/**
	 * Picks one of four layouts from which views are visible, hiding a divider (size 0) whenever
	 * one of its sides is empty. For example, with the table hidden and both statistics and chart
	 * visible, the outer divider goes to 0.0 and the inner one returns to its saved position.
	 */
	private void setDividerLocations() {
		if(tableBean.isVisible() && isStatisticsVisible() && chartBean.isVisible()) {
			tableAndSplitPaneSplitPane.setDividerLocation(leftDividerLocation);
			tableAndSplitPaneSplitPane.setDividerSize(UIManager.getInt("SplitPane.dividerSize"));
			statsAndChartSplitPane.setDividerLocation(rightDividerLocation);
			statsAndChartSplitPane.setDividerSize(UIManager.getInt("SplitPane.dividerSize"));
		}
		else if(tableBean.isVisible() && (isStatisticsVisible() || chartBean.isVisible())) {
			tableAndSplitPaneSplitPane.setDividerLocation(leftDividerLocation);
			tableAndSplitPaneSplitPane.setDividerSize(UIManager.getInt("SplitPane.dividerSize"));
			// Only one of statistics or chart shows: 1.0 gives the whole inner pane to statistics,
			// 0.0 to the chart.
			statsAndChartSplitPane.setDividerLocation(isStatisticsVisible() ? 1.0 : 0.0);
			statsAndChartSplitPane.setDividerSize(0);
		}
		else if(tableBean.isVisible()) {
			// Only the table shows, so it takes the whole outer pane.
			tableAndSplitPaneSplitPane.setDividerLocation(1.0);
			tableAndSplitPaneSplitPane.setDividerSize(0);
			statsAndChartSplitPane.setDividerSize(0);
		}
		else {
			tableAndSplitPaneSplitPane.setDividerLocation(0.0);
			tableAndSplitPaneSplitPane.setDividerSize(0);
			if(isStatisticsVisible() && chartBean.isVisible()) {
				statsAndChartSplitPane.setDividerLocation(rightDividerLocation);
				statsAndChartSplitPane.setDividerSize(UIManager.getInt("SplitPane.dividerSize"));
			}
			else {
				// 0.0 gives the inner pane to the chart, 1.0 to statistics.
				statsAndChartSplitPane.setDividerLocation(chartBean.isVisible() ? 0.0 : 1.0);
				statsAndChartSplitPane.setDividerSize(0);
			}
		}
	}

	/**
	 * Falls back to the button's visible and selected state when there is no panel; with neither
	 * present it reports false.
	 */
	private boolean isStatisticsVisible() {
		if(statisticsPanel != null)
			return statisticsPanel.isVisible();
		else if(statisticsButton != null)
			return statisticsButton.isVisible() && statisticsButton.isSelected();
		else
			return false;
	}

	/**
	 * Meant for use after createNewModifier, which creates exactly one array.
	 */
	public TimeSeriesArray getCreatedModifierArray() {
		assert modifierTimeSeriesArrays.size() == 1;
		return modifierTimeSeriesArrays.get(0);
	}

	/**
	 * Must be called before run, which reads the date format from this environment.
	 */
	public void setEnvironment(FewsEnvironment environment) {
		this.environment = environment;
	}
}
