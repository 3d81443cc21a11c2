/*
 * Estimates a simulated model value from observed time series with a principal-component
 * regression, then shows the best results as a scatter chart above a results table.
 * calculateStatistics drops completely missing series and calls init again whenever the input set
 * or the system time changes. init sorts the series by parameter into simulated and observed
 * groups and sets the initialized flag. calculateStatistics then runs a ModelResultEstimator,
 * keeps its best results and builds five chart series per result, caching them all.
 * provideChartComponent reads those caches to draw the chart and table, and a legend click stores
 * the selection and asks the host through the action listener to redraw.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.table.DefaultTableModel;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.TimeSeriesStatisticalFunctionFactory;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.DataSetBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ActionListenerConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.DateFormatConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.MaxValueConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.ClipboardValueProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.InputValidationProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.framework.ChartFactory;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression.ModelResultEstimator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression.PCAResult;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression.PCAUtils;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.OverrulableStandardXYRenderer;
import nl.ixvodex.libx.jfreechart.event.LegendChangeListener;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.commons.math.stat.StatUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.CombinedRangeXYPlot;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.general.Dataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.VerticalAlignment;

public class PrincipalComponentAnalaysisFunction extends TimeSeriesStatisticalFunction
		implements InputValidationProvider, UserInputComponentProvider, ActionListenerConsumer, DateFormatConsumer,
		DataSetBasedStatisticalFunction, ClipboardValueProvider, MaxValueConsumer {

	/**
	 * Empty selection. showData treats it as "show every result", and init resets the selection to
	 * it.
	 */
	public static final LegendItem[] LEGEND_ITEMS = new LegendItem[0];
	/**
	 * Empty result array used as the reset value when the inputs change. createTable builds a
	 * table with zero rows for it.
	 */
	public static final PCAResult[] PCA_RESULTS = new PCAResult[0];

	// For caching purposes
	private TimeSeriesArrays cachedArrays = null;
	/**
	 * Estimate from the first result whose estimate is not NaN. getClipBoardValue returns it, and
	 * it stays NaN until calculateStatistics reaches its result loop.
	 */
	private double adviseValue = Double.NaN;
	private Parameters observedParameters = null;
	private Parameters simulatedParameters = null;
	private TimeSeriesArray historicalSimulated = null;
	private PCAResult bestPcaResult = null;
	private DateFormat dateFormat = null;
	private Color[] preDefinedColors = null;
	private ActionListener actionListener = null;
	/**
	 * Legend items the user last selected, set by legendListener and read by createScatterPlot to
	 * choose which results and confidence bands to draw.
	 */
	private LegendItem[] selectedItems = LEGEND_ITEMS;
	private boolean initialized = false;
	/**
	 * Stays NaN until setMaxValue is called, and is passed as given to the ModelResultEstimator.
	 */
	private float maxValue = Float.NaN;
	/**
	 * init fills this field and currentObserved from the same observed series list, so both hold
	 * the same arrays.
	 */
	private TimeSeriesArray[] historicalObserved = null;
	private TimeSeriesArray[] currentObserved = null;
	private TimeSeriesArray currentSimulated = null;
	private PCAResult[] cachedPcaResults = PCA_RESULTS;
	/**
	 * Non-null only after a full successful run. Later calls with unchanged inputs return it
	 * without running the estimator again.
	 */
	private IntervalXYDataset cachedIntervalXYDataset = null;
	/**
	 * System time at the last successful init. calculateStatistics compares it with the current
	 * system time, so a change in system time forces a new analysis.
	 */
	private long analysedDate = Long.MIN_VALUE;
	/**
	 * One legend key per result in rank order. showData matches legend selections against these
	 * keys and getColumnCaption looks up ranks in them, so with duplicate keys only the first
	 * match counts.
	 */
	private final ArrayList<String> keys = new ArrayList<String>();
	/**
	 * System time used for the last estimate. createTable and getChartTitle read it, so they show
	 * the moment the cached results were computed.
	 */
	private long systemTime = Long.MIN_VALUE;
	private JSplitPane splitPane = null;
	/**
	 * When selected, the divider opens to reveal the table. When not selected, the divider sits at
	 * 0 and the table is hidden.
	 */
	private final JToggleButton detailedInfoButton = new JToggleButton();
	/**
	 * Maps (chart series index, x, y) to the year of that scatter point. The series index is rank
	 * times 5 because each result takes five series in the chart dataset, so the second result's
	 * points are keyed under series 5.
	 */
	private final Map<TripleKey<Integer, Float, Float>, Integer> yearMap = new HashMap<TripleKey<Integer, Float, Float>, Integer>();
	private final static NumberFormat numberFormat = new DecimalFormat("##.###");
	private ModelResultEstimator.RmseCalculationMethod rmseCalculationMethod = null;
	private final static int RESULT_COUNT = 5;
	/**
	 * Reapplies the divider position each time the info button toggles.
	 */
	private final ActionListener infoButtonActionListener = event -> setSplitterLocation();
	// The list will contain for each PCA result the following lines:
	//    - (index)+0 : scatter plot
	//    - (index)+1 : current estimate and simulated value
	//    - (index)+2 : the regression line
	//    - (index)+3 : confidence band
	//    - (index)+4 : confidence band
	private ArrayList<XYSeries> list = null;

	/**
	 * Stores the new legend selection and fires the host listener with a null event to request a
	 * redraw. This expects setActionListener to have been called first.
	 */
	private final LegendChangeListener legendListener = event -> {
		selectedItems = event.getLegendItems();
		actionListener.actionPerformed(null);
	};
	private final StandardXYToolTipGenerator xyToolTipGenerator = new StandardXYToolTipGenerator() {
		@Override
		public String generateToolTip(XYDataset dataset, int series, int item) {
			// Looks up the year by series index and by the point's float coordinates, the same
			// float values stored in yearMap. Points on regression lines or bands have no entry,
			// so they show no tooltip.
			TripleKey<Integer, Float, Float> key = new TripleKey<Integer, Float, Float>(series,
					(float) dataset.getXValue(series, item), (float) dataset.getYValue(series, item));
			Integer year = yearMap.get(key);
			if (year == null)
				return null;
			return Integer.toString(year);
		}
	};

	/**
	 * Colors are chosen once per instance, so each result rank keeps the same color across
	 * redraws.
	 */
	public PrincipalComponentAnalaysisFunction(FunctionType type, Parameters simulatedParameters,
			Parameters observedParameters, ModelResultEstimator.RmseCalculationMethod rmseCalculationMethod) {
		super(type, 0L, false);
		this.simulatedParameters = simulatedParameters;
		this.observedParameters = observedParameters;
		this.rmseCalculationMethod = rmseCalculationMethod;
		this.preDefinedColors = getUniqueColors();
	}

	/**
	 * A new releaser supplies RESULT_COUNT distinct colors, one per rank. createScatterPlot
	 * indexes them by the result's position in keys.
	 */
	private static Color[] getUniqueColors() {
		UniqueColorReleaser colorReleaser = new UniqueColorReleaser();
		Color[] result = new Color[RESULT_COUNT];
		for (int p = 0; p < RESULT_COUNT; p++)
			result[p] = colorReleaser.getUniqueColor();
		return result;
	}

	@Override
	public void setConfiguredDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	/**
	 * Builds one read-only row per cached result: rank, current simulated value, PCA estimate,
	 * RMSE, period of record, equation, the max, min and mean of the regression target column, and
	 * the calculation method.
	 */
	private JPanel createTable() {

		DecimalFormat format = new DecimalFormat("##.##");

		PCAResult[] pcaResults = cachedPcaResults;

		if (pcaResults == null) {
			return new JPanel();
		}

		Object[][] data = new Object[pcaResults.length][];
		// Reads the simulated value at the system time of the last calculation. Every row shows
		// this same value.
		int currentSimulatedIndex = currentSimulated.indexOfTime(systemTime);
		float currentValue = currentSimulated.getValue(currentSimulatedIndex);

		for (int i = 0; i < pcaResults.length; i++) {
			PCAResult result = pcaResults[i];
			Object[] resultData = new Object[11];
			resultData[0] = "  ";
			resultData[1] = i + 1;
			resultData[2] = format.format(currentValue);
			resultData[3] = format.format(result.getEstimatedPcaValue());
			resultData[4] = result.getRmse();
			resultData[5] = PCAUtils.buildPeriodOfRecordInfo(result.getCalculationInput().getYears());
			resultData[6] = PCAUtils.getEquation(result.getDelta(), "Y", result.getCalculationInput().getTimeSeriesIds(),
					true, result.getCoefficients(), 1);
			// Column 0 of the input matrix holds the values plotted on the y axis of the scatter
			// chart. Its statistics fill the Max, Min and Mean columns.
			double[] possibleOutliersSuggestionList = PCAUtils.getColumn(result.getCalculationInput().getMatrix(), 0);
			double max = StatUtils.max(possibleOutliersSuggestionList);
			double min = StatUtils.min(possibleOutliersSuggestionList);
			double mean = StatUtils.mean(possibleOutliersSuggestionList);
			resultData[7] = format.format(max);
			resultData[8] = format.format(min);
			resultData[9] = format.format(mean);
			resultData[10] = result.getCalculationMethod();
			data[i] = resultData;
		}

		final String rankStr = MESSAGES.getString("PRINCIPALCOMPONENTANALYSIS.Tableheader.Rank");
		final String simStr = MESSAGES.getString("PRINCIPALCOMPONENTANALYSIS.Tableheader.Simulated");
		final String obsStr = MESSAGES.getString("PRINCIPALCOMPONENTANALYSIS.Tableheader.Pca");

		String rmseStr = MESSAGES.getString("PRINCIPALCOMPONENTANALYSIS.Tableheader.Rmse");

		// The RMSE header gets a suffix only for the jackknife calculation method.
		if (rmseCalculationMethod == ModelResultEstimator.RmseCalculationMethod.JACKKNIFE) {
			rmseStr += " jackknife";
		}

		final String periodStr = MESSAGES.getString("PRINCIPALCOMPONENTANALYSIS.Tableheader.Period");
		final String equationStr = MESSAGES.getString("PRINCIPALCOMPONENTANALYSIS.Tableheader.Equation");
		final String maxStr = MESSAGES.getString("PRINCIPALCOMPONENTANALYSIS.Tableheader.Max");
		final String minStr = MESSAGES.getString("PRINCIPALCOMPONENTANALYSIS.Tableheader.Min");
		final String meanStr = MESSAGES.getString("PRINCIPALCOMPONENTANALYSIS.Tableheader.Mean");
		final String methodStr = MESSAGES.getString("PRINCIPALCOMPONENTANALYSIS.Tableheader.Method");

		String[] columnNames = { "", rankStr, simStr, obsStr, rmseStr, periodStr, equationStr, maxStr, minStr,
				meanStr, methodStr };

		DefaultTableModel model = new DefaultTableModel(data, columnNames);
		// The anonymous subclass makes every cell read-only.
		final JTablePlus tablePlus = new JTablePlus() {

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		tablePlus.setModel(model);

		tablePlus.getColumnModel().getColumn(0).setMaxWidth(10);
		tablePlus.getColumnModel().getColumn(1).setMaxWidth(40);
		tablePlus.getColumnModel().getColumn(2).setMaxWidth(100);
		tablePlus.getColumnModel().getColumn(3).setMaxWidth(100);
		tablePlus.getColumnModel().getColumn(4).setMaxWidth(60);
		tablePlus.getColumnModel().getColumn(5).setMaxWidth(300);
		tablePlus.getColumnModel().getColumn(6).setMaxWidth(1400);
		tablePlus.getColumnModel().getColumn(7).setMaxWidth(50);
		tablePlus.getColumnModel().getColumn(8).setMaxWidth(50);
		tablePlus.getColumnModel().getColumn(9).setMaxWidth(50);
		tablePlus.getColumnModel().getColumn(10).setMaxWidth(90);

		JScrollPane scrollPane = new JScrollPane(tablePlus);
		final JTextArea textArea = new JTextArea();
		textArea.setEditable(false);

		// The bottom text area is added empty and read-only.
		final JSplitPane innerSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		innerSplitPane.add(scrollPane, "top");
		innerSplitPane.add(textArea, "bottom");

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(innerSplitPane, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * A new split pane is created on every call, so setSplitterLocation always acts on the
	 * component most recently returned.
	 */
	public JComponent provideChartComponent(Dataset input, Map<Comparable, Color> colorsMap, int chartStyle) {

		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

		// Shows an empty placeholder chart until init has succeeded and results exist.
		if (!initialized || cachedPcaResults == null)
			return ChartFactory.createChartPanel(ChartFactory.createDummyChart());
		else {
			JComponent chartPanel = createScatterPlot(getChartTitle(cachedArrays), getXAxisCaption(), getYAxisCaption(),
					xyToolTipGenerator);
			JPanel table = createTable();
			// In this vertical split the "left" constraint places the table on top and "right"
			// places the chart below it.
			splitPane.add(table, "left");
			splitPane.add(chartPanel, "right");
			// Applies the info button's current state so a rebuilt panel keeps the table shown or
			// hidden as before.
			setSplitterLocation();
			return splitPane;
		}
	}

	/**
	 * Draws five series per result on one plot with a CombinedRangeXYPlot. Points are drawn at
	 * estimate (x) against observed target (y), with a horizontal marker at the current simulated
	 * value.
	 */
	private JComponent createScatterPlot(String chartTitle, String domainAxisCaption, String rangeAxisCaption,
			XYToolTipGenerator toolTipGenerator) {

		CombinedRangeXYPlot plots = new CombinedRangeXYPlot();

		JFreeChartPlus chart = new JFreeChartPlus(chartTitle, JFreeChart.DEFAULT_TITLE_FONT, plots, false);
		// Nothing is drawn until calculateStatistics has filled list. Until then the chart keeps
		// only its title.
		boolean chartReady = initialized && list != null;

		if (chartReady) {

			NumberAxis xAxis = new NumberAxis(domainAxisCaption);
			xAxis.setAutoRangeIncludesZero(false);
			NumberAxis yAxis = new NumberAxis(rangeAxisCaption);
			yAxis.setAutoRangeIncludesZero(false);

			Shape defaultShape = SeriesShapes.getShape("square", 5);

			// Draws shapes only, with no connecting lines, for the scatter series and the
			// current-result point.
			final XYItemRenderer scatterPlotRenderer = new XYLineAndShapeRenderer(false, true) {
				@Override
				public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea,
						PlotRenderingInfo info, XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis,
						XYDataset dataset, int series, int item, CrosshairState crosshairState, int pass) {
					Paint paint = this.getItemPaint(series, item);

					// Before normal drawing, an item whose paint is dark gray gets its shape
					// filled yellow at the item's screen position. The translate and
					// translate-back pair keeps the Graphics2D origin unchanged for
					// super.drawItem.
					if (Color.DARK_GRAY.equals(paint)) {
						// fill the item shape in yellow before the regular drawing
						Paint fillPaint = Color.YELLOW;
						g2.setPaint(fillPaint);
						double x = dataset.getXValue(series, item);
						double y = dataset.getYValue(series, item);
						double xx = domainAxis.valueToJava2D(x, dataArea, plot.getDomainAxisEdge());
						double yy = rangeAxis.valueToJava2D(y, dataArea, plot.getRangeAxisEdge());
						g2.translate(xx, yy);
						g2.fill(getItemShape(series, item));
						g2.translate(-xx, -yy);
					}
					super.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
				}
			};

			// Both renderers draw lines without shapes. The regression line at offset 2 uses the
			// solid one and the bands at offsets 3 and 4 use the dashed one.
			final XYItemRenderer currentModelResultRenderer = new XYLineAndShapeRenderer(true, false);
			final XYItemRenderer regressionLineRenderer = new XYLineAndShapeRenderer(true, false);
			regressionLineRenderer.setBaseStroke(SeriesShapes.getStroke("dashed", 1.0F));

			final OverrulableStandardXYRenderer rangeRenderer = new OverrulableStandardXYRenderer(3, list.size());
			rangeRenderer.setBaseToolTipGenerator(toolTipGenerator);

			scatterPlotRenderer.setBaseToolTipGenerator(toolTipGenerator);
			scatterPlotRenderer.setURLGenerator(null);

			XYSeriesCollection scatterPlotSeries = new XYSeriesCollection();

			// Every result always adds exactly five series, padded with empty ones when needed.
			// This keeps series index i*5+k aligned with the renderer overrides, the colors and
			// the yearMap keys.
			for (int i = 0; i < keys.size(); i++) {
				String key = keys.get(i);
				boolean visible = showData(selectedItems, key);
				Color color = this.preDefinedColors[i];

				if (visible) {
					scatterPlotSeries.addSeries(list.get(i * 5 + 0));
					scatterPlotSeries.addSeries(list.get(i * 5 + 1));
					scatterPlotSeries.addSeries(list.get(i * 5 + 2));
					// add confidence bands only when a single result is selected
					if (selectedItems.length == 1) {
						scatterPlotSeries.addSeries(list.get(i * 5 + 3));
						scatterPlotSeries.addSeries(list.get(i * 5 + 4));
					}
					else {

						// empty series keep five series per pca result
						XYSeries empty = new XYSeries("dummy");
						XYSeries empty2 = new XYSeries("dummy");
						scatterPlotSeries.addSeries(empty);
						scatterPlotSeries.addSeries(empty2);
					}
				} else {
					// A hidden result still adds an empty series under its own key, so its legend
					// item stays available for re-selection.
					scatterPlotSeries.addSeries(new XYSeries(key));

					// to ensure the pca result consists of 5 series
					XYSeries empty = new XYSeries("dummy");
					XYSeries empty2 = new XYSeries("dummy");
					XYSeries empty3 = new XYSeries("dummy");
					XYSeries empty4 = new XYSeries("dummy");
					scatterPlotSeries.addSeries(empty);
					scatterPlotSeries.addSeries(empty2);
					scatterPlotSeries.addSeries(empty3);
					scatterPlotSeries.addSeries(empty4);
				}

				//noinspection PointlessArithmeticExpression
				rangeRenderer.setOverrulingRenderer(i * 5 + 0, scatterPlotRenderer);
				// Offsets 0 and 1 use the shape renderer, offset 2 the solid line, and offsets 3
				// and 4 the dashed line.
				rangeRenderer.setOverrulingRenderer(i * 5 + 1, scatterPlotRenderer);
				rangeRenderer.setOverrulingRenderer(i * 5 + 2, currentModelResultRenderer);
				rangeRenderer.setOverrulingRenderer(i * 5 + 3, regressionLineRenderer);
				rangeRenderer.setOverrulingRenderer(i * 5 + 4, regressionLineRenderer);

				// Only offset 0 appears in the legend, so there is one legend item per result,
				// keyed by that result's key.
				rangeRenderer.setSeriesVisibleInLegend(i * 5 + 1, false);
				rangeRenderer.setSeriesVisibleInLegend(i * 5 + 2, false);
				rangeRenderer.setSeriesVisibleInLegend(i * 5 + 3, false);
				rangeRenderer.setSeriesVisibleInLegend(i * 5 + 4, false);

				// All five series of one result share that result's color in each of the three
				// renderers.
				for (int p = 0; p < 5; p++) {
					scatterPlotRenderer.setSeriesPaint(i * 5 + p, color);
					currentModelResultRenderer.setSeriesPaint(i * 5 + p, color);
					regressionLineRenderer.setSeriesPaint(i * 5 + p, color);
				}

				scatterPlotRenderer.setSeriesShape(i * 5 + 1, defaultShape);
				scatterPlotRenderer.setSeriesShape(i * 5 + 0, defaultShape);
			}

			// The null renderer is replaced by rangeRenderer further down, once the current value
			// is known.
			XYPlot scatterPlot = new XYPlot(scatterPlotSeries, xAxis, yAxis, null);
			plots.add(scatterPlot);
			scatterPlot.getRangeAxis().setLabel(rangeAxisCaption);

			// Uses the live system time, not the systemTime field, to find the current simulated
			// value.
			int currentIndex = currentSimulated.indexOfTime(FewsInstance.getEnvironment().getSystemTime());

			// With no simulated value at the system time, the chart is returned without marker,
			// overriding renderer or legend.
			if (currentIndex == -1)
				return ChartFactory.createChartPanel(chart);

			float currentValue = currentSimulated.getValue(currentIndex);

			// A horizontal line marks the current simulated value on the range axis.
			ValueMarker valueMarker = new ValueMarker(currentValue, PredefinedColor.PCA_VALUE_MARKER.getColor(),
					SeriesShapes.STROKE_BAR);
			scatterPlot.addRangeMarker(valueMarker);

			scatterPlot.setRenderer(rangeRenderer);

			scatterPlot.setOrientation(PlotOrientation.VERTICAL);

			// The legend reports selection changes to legendListener and starts with the stored
			// selection applied, so a redraw keeps what the user picked.
			LegendTitlePlus legend = new LegendTitlePlus(plots);
			legend.addLegendChangeListener(legendListener);
			legend.setPosition(RectangleEdge.BOTTOM);
			legend.setHorizontalAlignment(HorizontalAlignment.RIGHT);
			legend.setVerticalAlignment(VerticalAlignment.TOP);

			if (this.selectedItems != null) {
				legend.setLegendItemsSelected(selectedItems);
			}

			chart.addSubtitle(legend);

			ChartPanelPlus panel = ChartFactory.createChartPanel(chart);
			// Double-click restores auto bounds, and fireChartChanged repaints with the reset
			// axes.
			panel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent mouseEvent) {
					// Double click resets the zoom
					if (mouseEvent.getClickCount() == 2) {
						panel.restoreAutoBounds();
						chart.fireChartChanged();
					}
				}
			});
			return panel;

		} else {
			return ChartFactory.createChartPanel(chart);
		}
	}

	/**
	 * Returns adviseValue narrowed to float. It is NaN when no estimate is available.
	 */
	@Override
	public float getClipBoardValue() {
		return (float) adviseValue;
	}

	/**
	 * Checks whether data with given <tt>currentSeriesKey</tt> should be shown in current result selected.
	 *
	 * @param selectedItems     selected legend items.
	 * @param currentSeriesKey  key of the series data with which to check.
	 * @return true if given series data should be shown, false otherwise.
	 */
	private static boolean showData(LegendItem[] selectedItems, String currentSeriesKey) {

		// When zero items are selected, all data is shown
		if (selectedItems.length == 0)
			return true;
		else {
			// Compares each selected item's series key with the key of result offset 0. Any match
			// shows the result.
			for (LegendItem item : selectedItems) {
				if (item.getSeriesKey().equals(currentSeriesKey))
					return true;
			}
			return false;
		}
	}

	/**
	 * Returns a dataset with two series per result (the scatter points and the current estimate
	 * point). The full five-series list for the chart is built alongside it as a side effect.
	 */
	@Override
	public IntervalXYDataset calculateStatistics(TimeSeriesArrays timeSeriesArrays, String method) throws Exception {
		// Completely missing series are dropped first, so they count neither for the change check
		// nor for init.
		TimeSeriesArrays nonEmptyTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 0);

		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			if (!timeSeriesArrays.get(i).isCompletelyMissing()) {
				nonEmptyTimeSeriesArrays.add(timeSeriesArrays.get(i));
			}
		}

		// With && binding tighter than ||, a size change only counts once a cache exists. A change
		// in system time or in the header set always triggers init again, and so does the first
		// call, because analysedDate starts at Long.MIN_VALUE.
		if (cachedArrays != null && cachedArrays.size() != nonEmptyTimeSeriesArrays.size() || analysedDate != FewsInstance.getEnvironment().getSystemTime() || !DataSetUtils.headersEqualsIgnoreOrder(nonEmptyTimeSeriesArrays, cachedArrays)) {
			// Lets retrigger the readiness to determine the inputs
			initialized = false;
			cachedPcaResults = PCA_RESULTS;
			cachedIntervalXYDataset = null;
			init(nonEmptyTimeSeriesArrays);
		}

		// The filtered set is cached even when init failed. Because analysedDate then stays
		// unchanged, the next call runs init again.
		cachedArrays = nonEmptyTimeSeriesArrays;

		boolean uninitialized = !initialized;

		if (uninitialized) {
			return createDummyDataset();
		}

		// On a cache hit, keys, list and adviseValue keep the values from the run that built the
		// cached dataset.
		if (cachedIntervalXYDataset != null)
			return cachedIntervalXYDataset;

		// keys and list are rebuilt together so that key index i and list block i*5 always refer
		// to the same result.
		keys.clear();
		list = new ArrayList<XYSeries>();

		try {
			systemTime = FewsInstance.getEnvironment().getSystemTime();
			// The same current simulated series serves as both historical and current simulation,
			// as chosen in init.
			ModelResultEstimator ependaEstimator = new ModelResultEstimator(true, systemTime, historicalObserved,
					currentObserved, historicalSimulated, currentSimulated, rmseCalculationMethod, maxValue);

			// A NaN overall estimate returns a placeholder before any results are cached.
			if (Double.isNaN(ependaEstimator.getEstimate())) {
				return createDummyDataset();
			}

			// bestPcaResult is the top-ranked result. getChartTitle only checks that it is
			// non-null.
			cachedPcaResults = ependaEstimator.getBestResults(RESULT_COUNT);
			bestPcaResult = cachedPcaResults[0];

			int currentIndex = currentSimulated.indexOfTime(systemTime);

			if (currentIndex == -1)
				return createDummyDataset();

			// Cleared here so it takes the estimate of the first result that gives a non-NaN
			// value.
			adviseValue = Double.NaN;

			XYSeriesCollection dataset = new XYSeriesCollection();

			for (int i = 0; i < cachedPcaResults.length; i++) {

				PCAResult result = cachedPcaResults[i];

				String seriesKey = createSeriesKey(result, systemTime, currentObserved);

				keys.add(seriesKey);
				// autoSort and allowDuplicates are both true, so points are sorted by x and
				// repeated x values are kept.
				XYSeries xySeries = new XYSeries(seriesKey, true, true);

				if (Double.isNaN(adviseValue))
					adviseValue = PCAUtils.estimateModelResult(currentObserved, systemTime, result.getCalculationInput().getTimeSeriesIds(),
							result.getDelta(), result.getCoefficients());

				// x holds the model estimates per year and y holds the first matrix column. Both
				// are indexed by the same year position.
				double[] x = result.getEstimates();
				double[] y = PCAUtils.getColumn(result.getCalculationInput().getMatrix(), 0);

				float[] tX = new float[x.length];
				float[] tY = new float[y.length];
				int[] tIndex = new int[x.length];

				// Filtering out series points containing NaN values
				int lengthWithoutNaN = 0;
				// Keeps only pairs where both values are numbers and records each source index.
				// For example, x=[1,NaN,3] and y=[2,5,4] give tX=[1,3], tY=[2,4] and tIndex=[0,2].
				for (int o = 0; o < x.length; o++) {
					if (Double.isNaN(x[o]) || Double.isNaN(y[o])) {
						continue;
					} else {
						tX[lengthWithoutNaN] = (float) x[o];
						tY[lengthWithoutNaN] = (float) y[o];
						tIndex[lengthWithoutNaN] = o;
						lengthWithoutNaN++;
					}
				}

				// Copying into array of new size (length without NaN)
				tX = Arrays.copyOfRange(tX, 0, lengthWithoutNaN);
				// Trims the buffers to the kept count so the regression line is fitted only to
				// valid pairs.
				tY = Arrays.copyOfRange(tY, 0, lengthWithoutNaN);

				for (int j = 0; j < tX.length; j++) {
					xySeries.add(tX[j], tY[j]);
					// Uses the series index i*5 that this result's scatter series will have in the
					// chart dataset, and maps each point back to its year through tIndex.
					TripleKey<Integer, Float, Float> key = new TripleKey<Integer, Float, Float>(i * 5, tX[j], tY[j]);
					yearMap.put(key, result.getCalculationInput().getYears()[tIndex[j]]);
				}

				// The result loop returns a placeholder without caching if the simulated series
				// has no value at the system time.
				int index = currentSimulated.indexOfTime(systemTime);

				if (index == -1) {
					return createDummyDataset();
				}

				float simulatedValue = currentSimulated.getValue(index);
				XYSeries currentModelResult = new XYSeries("estimate", true, true);

				// The current-result point is (estimate from the current observations, simulated
				// value), and it is added only when the simulated value is a number.
				if (!Float.isNaN(simulatedValue)) {
					currentModelResult.add(PCAUtils.estimateModelResult(currentObserved, systemTime, result.getCalculationInput().getTimeSeriesIds(),
							result.getDelta(), result.getCoefficients()), simulatedValue);
				}

				// Offsets 0 to 2 are added here, and createConfidenceBand is expected to append
				// offsets 3 and 4 to the same list.
				list.add(xySeries);
				list.add(currentModelResult);

				XYSeries line = PCAUtils.createRegressionLine(i, tX, tY);

				list.add(line);

				// The band width comes from this result's RMSE.
				PCAUtils.createConfidenceBand(line, list, result.getRmse());

				dataset.addSeries(xySeries);
				dataset.addSeries(currentModelResult);
			}

			cachedIntervalXYDataset = dataset;
			return dataset;

		} catch (WorkflowPluginException w) {
			// An estimator workflow error is logged and gives a placeholder. Any other exception
			// propagates to the caller.
			log.info("Error while calculating trying to start the pca", w);
			return createDummyDataset();
		}
	}

	/**
	 * Builds the legend key from the current estimate, RMSE, number of years in the record and the
	 * observed weights. Results with identical text would share a key.
	 */
	private static String createSeriesKey(PCAResult result, long systemTime, TimeSeriesArray[] currentObserved) throws Exception {
		double currentValue = PCAUtils.estimateModelResult(currentObserved, systemTime,
				result.getCalculationInput().getTimeSeriesIds(), result.getDelta(),
				result.getCoefficients());
		String weightString = PCAUtils.buildWeightsInfo(currentObserved, systemTime,
				result.getCalculationInput().getTimeSeriesIds(), result.getCoefficients());
		String period = " " + TimeUnit.YEAR.getLocaleName();
		return "estimate=" + numberFormat.format(currentValue) + "; rmse=" + result.getRmse() + "; "
				+ result.getCalculationInput().getYears().length + " " + period + "; " + weightString;
	}

	/**
	 * Logs every observed series and only the first simulated series of each group.
	 */
	private static void logDebugInfoAboutInput(TimeSeriesArray[] historicalObserved, TimeSeriesArray[] currentObserved,
			TimeSeriesArray[] historicalSimulated, TimeSeriesArray[] currentSimulated) {
		log.debug("The following timeseries are identified as historical observed timeseries arrays");

		for (TimeSeriesArray timeSeriesArray : historicalObserved) {
			log.debug(timeSeriesArray);
		}

		log.debug("The following timeseries are identified as current observed timeseries arrays");

		for (TimeSeriesArray timeSeriesArray : currentObserved) {
			log.debug(timeSeriesArray);
		}

		log.debug("The following timeseries is identified as the historical simulated timeseries array");
		log.debug(historicalSimulated[0]);

		log.debug("The following timeseries is identified as the current simulated timeseries array");
		log.debug(currentSimulated[0]);
	}

	/**
	 * Sorts usable series into the two lists. Series that are empty or whose values are all
	 * unreliable are skipped, and parameters in neither set are logged and ignored.
	 */
	private void splitSimulatedAndObserved(TimeSeriesArrays inputData, ArrayList<TimeSeriesArray> simulatedSeries,
			ArrayList<TimeSeriesArray> observedSeries) {
		int size = inputData.size();

		for (int i = 0; i < size; i++) {
			TimeSeriesArray currentArray = inputData.get(i);

			if (currentArray.isEmpty() || currentArray.isEveryValueUnreliable())
				continue;

			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) currentArray.getHeader();

			// The simulated parameter set is checked first, so a parameter listed in both sets
			// counts as simulated.
			if (simulatedParameters.contains(header.getParameter())) {
				simulatedSeries.add(currentArray);
			} else if (observedParameters.contains(header.getParameter())) {
				observedSeries.add(currentArray);
			} else {
				log.info("Parameter:" + header.getParameterName() + " is not expected in the PCA analysis");
			}
		}
	}

	/**
	 * Placeholder with a single empty series, returned whenever no estimate can be produced.
	 */
	private static IntervalXYDataset createDummyDataset() {
		XYSeries lhs = new XYSeries("current simulation");
		XYSeriesCollection collection = new XYSeriesCollection();
		collection.addSeries(lhs);
		return collection;
	}

	/**
	 * Returns early, leaving initialized false, unless there is at least one observed series, one
	 * or two simulated series, and a non-NaN simulated value at the system time. With two
	 * simulated series only the first is used.
	 */
	@Override
	public void init(TimeSeriesArrays timeSeriesArrays) {

		ArrayList<TimeSeriesArray> simulatedSeries = new ArrayList<TimeSeriesArray>();
		ArrayList<TimeSeriesArray> observedSeries = new ArrayList<TimeSeriesArray>();

		splitSimulatedAndObserved(timeSeriesArrays, simulatedSeries, observedSeries);

		if (simulatedSeries.isEmpty()) {
			log.info("No simulated timeseries found, calculation will not start");
			return;
		}

		if (observedSeries.isEmpty()) {
			log.info("No observed timeseries found, calculation will not start");
			return;
		}

		// Fresh arrays from the same lists, so the historical and current groups contain the same
		// series objects.
		this.historicalObserved = observedSeries.toArray(new TimeSeriesArray[observedSeries.size()]);
		this.currentObserved = observedSeries.toArray(new TimeSeriesArray[observedSeries.size()]);
		TimeSeriesArray[] historicalSimulatedArray = simulatedSeries.toArray(new TimeSeriesArray[simulatedSeries.size()]);
		TimeSeriesArray[] currentSimulatedArray = simulatedSeries.toArray(new TimeSeriesArray[simulatedSeries.size()]);

		// Three or more usable simulated series stop the analysis.
		if (currentSimulatedArray.length > 2 || historicalSimulatedArray.length > 2) {
			log.info("Too many simulated timeseries found, calculation will not start");
			return;
		}

		if (currentSimulatedArray.length == 0 || historicalSimulatedArray.length == 0) {
			log.info("No simulated timeseries found, calculation will not start");
			return;
		}

		logDebugInfoAboutInput(historicalObserved, currentObserved, historicalSimulatedArray, currentSimulatedArray);

		historicalSimulated = historicalSimulatedArray[0];
		currentSimulated = currentSimulatedArray[0];

		long systemTime = FewsInstance.getEnvironment().getSystemTime();
		int index = currentSimulated.indexOfTime(systemTime);

		if (index == -1) {
			log.info("No current simulated data found, calculation will not start");
			return;
		}

		// A missing value at the system time is logged as an error here. A missing time step,
		// handled above, is only logged as info.
		if (Float.isNaN(currentSimulated.getValue(index))) {
			log.error("No current simulated data found, calculation will not start");
			return;
		}

		// Recording the analysis time and resetting the legend selection only on success means a
		// failed init is tried again on the next calculateStatistics call.
		analysedDate = FewsInstance.getEnvironment().getSystemTime();
		selectedItems = LEGEND_ITEMS;
		initialized = true;
	}

	/**
	 * Needs setConfiguredDateFormat to have been called once results exist. Before that the title
	 * is empty.
	 */
	@Override
	public String getChartTitle(TimeSeriesArrays timeSeriesArrays) {
		if (historicalSimulated != null && bestPcaResult != null) {
			String sysTimeStr = dateFormat.format(new Date(systemTime));
			String title = MESSAGES.getString("PRINCIPALCOMPONENTANALYSIS.Title");
			StringBuilder sb = new StringBuilder(title + " " + sysTimeStr + "\n");
			sb.append(" " + historicalSimulated.getHeader().getLocationName());
			return sb.toString();
		} else
			return "";
	}

	private String getYAxisCaption() {
		if (historicalSimulated == null)
			return "";

		return historicalSimulated.getHeader().getParameterName();
	}

	private String getXAxisCaption() {
		if (historicalSimulated == null)
			return "";

		return "estimated " + historicalSimulated.getHeader().getParameterName();
	}

	/**
	 * Captions use "\r" to break header lines. Result series get a rank from their position in
	 * keys, and the rank is 0 when the key is not found.
	 */
	@Override
	public String getColumnCaption(Comparable seriesKey, TimeSeriesHeader timeSeriesHeader) {
		if (historicalSimulated == null)
			return "";

		String parameterName = historicalSimulated.getHeader().getParameterName();

		if (seriesKey.equals("X Value") && cachedArrays != null) {
			return MESSAGES.getString("PRINCIPALCOMPONENTANALYSIS.Tableheader.Pca") + "\r" + parameterName;
		} else if (seriesKey.equals("estimate"))
			return MESSAGES.getString("PRINCIPALCOMPONENTANALYSIS.Tableheader.CurrentModelResult") + "\r" + parameterName;
		else {
			String preString = MESSAGES.getString("PRINCIPALCOMPONENTANALYSIS.Tableheader.HistoricalModelResult");
			int rank = 0;

			for (int i = 0; i < keys.size(); i++) {
				String key = keys.get(i);

				if (key.equals(seriesKey.toString())) {
					rank = i + 1;
					break;
				}
			}

			preString += "\r" + parameterName + "\r" + "rank " + rank;

			return preString;
		}
	}

	@Override
	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * Clears the single stored listener whatever argument is passed.
	 */
	@Override
	public void removeActionListener(ActionListener actionListener) {
		this.actionListener = null;
	}

	/**
	 * Does nothing before the first chart panel exists.
	 */
	private void setSplitterLocation() {
		if (splitPane == null)
			return;

		if (detailedInfoButton.isSelected())
			splitPane.setDividerLocation(130);
		else
			splitPane.setDividerLocation(0);
	}

	/**
	 * Passes when at least one series matches each parameter set. Unlike
	 * splitSimulatedAndObserved, empty or unreliable series also count here.
	 */
	@Override
	public boolean validateInputTimeSeries(TimeSeriesArrays parameters) {
		boolean observedFound = false;
		boolean simulatedFound = false;

		for (int i = 0; i < parameters.size(); i++) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) parameters.get(i).getHeader();

			if (observedParameters.contains(header.getParameter()))
				observedFound = true;

			if (simulatedParameters.contains(header.getParameter()))
				simulatedFound = true;
		}

		return simulatedFound && observedFound;
	}

	/**
	 * Before a successful init it returns an empty panel instead of the info toggle.
	 */
	@Override
	public JComponent provideUserInputComponent(TimeSeriesArrays inputTimeSeries) {
		if (!initialized)
			return new JPanel();

		detailedInfoButton.setIcon(IconUtils.getIcon(TimeSeriesStatisticalFunctionFactory.class, "icons", "info.gif"));
		detailedInfoButton.setPreferredSize(new Dimension(25, 25));
		// Adds the toggle handler on each call where the button is returned.
		detailedInfoButton.addActionListener(infoButtonActionListener);
		return detailedInfoButton;
	}

	@Override
	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}
}
