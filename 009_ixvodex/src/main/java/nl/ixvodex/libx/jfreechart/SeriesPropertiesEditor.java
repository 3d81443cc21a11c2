/*
 * Provides a Swing panel that edits how each time series in a JFreeChart is labelled and drawn,
 * and writes those edits back into the chart's renderers. Construction builds sample strokes and
 * shapes, reads the chart's legend items once to fill a combo box of series keyed by
 * TimeSeriesHeader, and lays out label, line and area tabs. The widgets show one series at a time.
 * Changing the selection saves the widgets into that header's SeriesProperties in propertiesCache,
 * then loads the new header from the cache or, if it has no entry, from its cached LegendItem.
 * updateSeriesProperties saves the shown series and pushes every cached SeriesProperties into the
 * subplot renderers of a CombinedDomainXYPlot.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.AliasableXYSeriesLabelGenerator;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBeanModel;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.labels.XYSeriesLabelGenerator;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.PaintSample;
import org.jfree.ui.StrokeSample;

/**
 * Edits only the series found in the legend at construction. Index n of seriesSelection,
 * headers[n] and that header's legendItemCache entry all describe the same series.
 */
public final class SeriesPropertiesEditor extends JPanel
{
	private static final Logger log = LogManager.getLogger();
	/**
	 * Style names passed to SeriesShapes.getShape to build the marker style samples; their order
	 * is the order offered by the shape style chooser.
	 */
	private static final String[] markerStyles = new String[] {"square", "diamond", "triangleup", "triangledown",
			"circle",
			"x", "+", "rectangle"};
	/**
	 * Style names passed to SeriesShapes.getStroke to build the line style samples, used by both
	 * the line and the outline style choosers.
	 */
	private static final String[] lineStyles = new String[] {"solid", "dashed", "dotted", "dashdot"};
	/**
	 * Filled by loadStrokeExamples before init, because getStrokePanel and getOutlinePanel hand
	 * these arrays to their chooser panels. Style samples share one width and width samples share
	 * one style, so each chooser varies only one aspect.
	 */
	private StrokeSample[] availableLineStyles;
	private StrokeSample[] availableLineWidths;
	/**
	 * Filled by loadMarkerExamples before init, for the shape style and shape size choosers built
	 * in getShapePanel.
	 */
	private ShapeSample[] availableMakers;
	private ShapeSample[] availableMarkerSizes;
	private final JFreeChart chart;
	private JComboBox<String> seriesSelection;
	/**
	 * Headers of the listed series in combo box order, so a selected index maps straight to its
	 * header.
	 */
	private TimeSeriesHeader[] headers;
	/**
	 * Legend item per header as read at construction. It gives the first widget values for series
	 * not yet edited, and the dataset, series index and series key used when edits are applied.
	 */
	private final HashMap<TimeSeriesHeader, LegendItem> legendItemCache = new HashMap<>();
	/**
	 * Edited settings per header. A header gets an entry only when saveOldSelection saves it or
	 * restoreDefaultLabels relabels it. Only headers with an entry are applied to the chart.
	 */
	private final HashMap<TimeSeriesHeader, SeriesProperties> propertiesCache = new HashMap<>();

	private JTextField labelTextField;

	private StrokeChooserPanelPlus strokeStylePanel;

	private JCheckBox strokeVisibleCheckBox;
	private PaintSample strokeColor;
	private StrokeChooserPanelPlus strokeWidthPanel;

	private JCheckBox shapeVisibleCheckBox;
	private ShapeChooserPanel shapeStylePanel;
	private ShapeChooserPanel shapeSizePanel;

	private JCheckBox outlineVisibleCheckBox;
	private StrokeChooserPanelPlus outlineStylePanel;
	private PaintSample outlineColor;
	private StrokeChooserPanelPlus outlineWidthPanel;

	private JCheckBox fillVisibleCheckBox;
	private PaintSample fillColor;
	private JTabbedPane tabbedPane;
	/**
	 * Header whose values the widgets show. It stays null until loadNewSelection first runs, and
	 * saveOldSelection does nothing while it is null.
	 */
	private TimeSeriesHeader currentSelection;
	/**
	 * Read only through isRestoreDefaultProperties; this class takes no action on it.
	 */
	private JCheckBox returnToDefaultsCheckBox;

	/**
	 * The order is required: init builds the chooser panels from the sample arrays, so both
	 * loaders must run first.
	 */
	public SeriesPropertiesEditor(JFreeChart chart)
	{
		if (chart == null) throw new IllegalArgumentException("chart==null");
		this.chart = chart;
		loadStrokeExamples();
		loadMarkerExamples();
		init();
	}

	/**
	 * Style samples all use size 10. Size samples all use the circle style, with index i giving
	 * size i + 5, so the sizes run 5 to 14. loadNewSelection builds its shapes the same way so
	 * that the choosers can match them.
	 */
	private void loadMarkerExamples()
	{
		availableMakers = new ShapeSample[markerStyles.length];
		for (int i = 0; i < markerStyles.length; i++)
		{
			availableMakers[i] = new ShapeSample(SeriesShapes.getShape(markerStyles[i], 10));
		}
		availableMarkerSizes = new ShapeSample[10];
		for (int i = 0; i < availableMarkerSizes.length; i++)
		{
			availableMarkerSizes[i] = new ShapeSample(SeriesShapes.getShape("circle", i + 5));
		}
	}

	/**
	 * Style samples all use width 1. Width samples all use the solid style, with index i giving
	 * width i + 1, so the widths run 1 to 5.
	 */
	private void loadStrokeExamples()
	{
		availableLineStyles = new StrokeSample[lineStyles.length];
		for (int i = 0; i < lineStyles.length; i++)
		{
			availableLineStyles[i] = new StrokeSamplePlus(SeriesShapes.getStroke(lineStyles[i], 1));
		}
		availableLineWidths = new StrokeSample[5];
		for (int i = 0; i < availableLineWidths.length; i++)
		{
			availableLineWidths[i] = new StrokeSamplePlus(SeriesShapes.getStroke("solid", i + 1));
		}
	}

	/**
	 * Saves the widgets first so the shown series' latest edits are in propertiesCache, then
	 * applies every cached series. If the chart's XY plot is not a CombinedDomainXYPlot it returns
	 * at once, and then not even the save happens.
	 */
	void updateSeriesProperties(JFreeChart chart)
	{
		Object plot = chart.getXYPlot();

		if (!(plot instanceof CombinedDomainXYPlot)) return;

		saveOldSelection();
		updateSubPlotsForAllHeaders((CombinedDomainXYPlot) plot);
	}

	/**
	 * Walks the headers in combo order. A header without a SeriesProperties entry has never been
	 * edited, and its rendering is left as it is.
	 */
	private void updateSubPlotsForAllHeaders(CombinedDomainXYPlot plot)
	{
		List<?> subplots = plot.getSubplots();

		for (TimeSeriesHeader header : headers)
		{

			SeriesProperties properties = propertiesCache.get(header);
			if (properties == null)
			{
				continue;
			}

			LegendItem item = legendItemCache.get(header);
			// headers and legendItemCache are filled together in initSeriesSelectionPanel, so
			// every header has an item here.
			assert item != null;

			updateSubplots(subplots, header, properties, item);
		}
	}

	/**
	 * Sets each series label to its series key, made unique in the same way as the combo entries,
	 * and stores it in propertiesCache, creating an entry where needed. It then shows the selected
	 * series' label in the text field and reapplies every cached series. It does not save the
	 * widgets first.
	 */
	void restoreDefaultLabels()
	{
		Object plot = chart.getXYPlot();
		if (!(plot instanceof CombinedDomainXYPlot))
		{
			return;
		}
		LegendItemCollection legendItems = chart.getPlot().getLegendItems();
		JFreeChartPlus plus = null;
		if (chart instanceof JFreeChartPlus)
		{
			plus = (JFreeChartPlus) chart;
		}

		// Position of the selected series in legendSeries; it stays 0 when the chart is not a
		// JFreeChartPlus or no item is selected.
		int i = 0;

		ArrayList<String> legendSeries = new ArrayList<>();

		for (int legendIndex = 0; legendIndex < legendItems.getItemCount(); legendIndex++)
		{
			LegendItem item = legendItems.get(legendIndex);

			// The same filter as initSeriesSelectionPanel, so positions in legendSeries line up
			// with the combo box entries.
			if (!(item.getDataset() instanceof TimeSeriesChartBeanModel))
			{
				continue;
			}

			TimeSeriesChartBeanModel dataset = (TimeSeriesChartBeanModel) item.getDataset();
			TimeSeriesHeader header = ((TimeSeriesArray) dataset.getSeries(item.getSeriesIndex())).getHeader();

			// The label comes from the series key here, while initSeriesSelectionPanel uses
			// item.getLabel().
			String s = determineUniqueLabel(legendSeries, item.getSeriesKey().toString());
			legendSeries.add(s);

			// A header met for the first time gets a new SeriesProperties, and the put at the end
			// stores it.
			SeriesProperties properties = propertiesCache.getOrDefault(header, new SeriesProperties());
			properties.setLabelText(s);
			propertiesCache.put(header, properties);

			// If several legend items are selected, the last one wins.
			if (plus != null && plus.isLegendItemSelected(item))
			{
				i = legendSeries.size() - 1;
			}
		}
		// If the legend has no time series items, legendSeries is empty and get throws
		// IndexOutOfBoundsException.
		labelTextField.setText(legendSeries.get(i));

		updateSubPlotsForAllHeaders((CombinedDomainXYPlot) plot);
	}

	/**
	 * Applies one series to every subplot that has a renderer for the legend item's dataset.
	 * Subplots without such a renderer are skipped, so only plots that show the series are
	 * changed.
	 */
	private void updateSubplots(List<?> subplots, TimeSeriesHeader header, SeriesProperties properties,
			LegendItem item)
	{
		for (Object subplot : subplots)
		{
			if (subplot instanceof XYPlot)
			{
				XYPlot xyPlot = (XYPlot) subplot;
				XYItemRenderer renderer = xyPlot.getRendererForDataset((XYDataset) item.getDataset());

				if (renderer == null)
				{
					continue;
				}

				// Adjust label generator to display new label
				aliasLabelGenerator(header, properties, renderer);
				// The label is aliased on the outer renderer and on each overruling renderer, so
				// the legend shows the edited label whichever of them draws the series.
				aliasOverrulableRenderersLabelGenerator(header, properties, renderer);

				int seriesIndex = item.getSeriesIndex();

				// For an OverrulableStandardXYRenderer, the styling below goes to the renderer it
				// returns for this series index, not to the wrapper.
				if (renderer instanceof OverrulableStandardXYRenderer)
				{
					renderer = ((OverrulableStandardXYRenderer) renderer).getOverrulingRenderer(seriesIndex);
				}

				// Only a warning is logged; the shape settings below are still written to the
				// renderer.
				if (renderer instanceof XYStepRenderer && properties.isShapeVisible())
				{
					log.warn(
							"Markers not available for time series with parameterDisplayOption step set to true");
				}

				// The stroke depends on the renderer type, and that call also sets the
				// type-specific options.
				Stroke stroke = determineStrokeAndUpdateLineAndBarRenderer(properties, renderer, seriesIndex);

				// The cast throws ClassCastException for a renderer that is not an
				// AbstractXYItemRenderer.
				AbstractXYItemRenderer abstractRenderer = (AbstractXYItemRenderer) renderer;
				abstractRenderer.setSeriesShape(seriesIndex,
						SeriesShapes.getShape(properties.getShapeStyle(), properties.getShapeSize()));
				abstractRenderer.setSeriesStroke(seriesIndex, stroke);
				abstractRenderer.setSeriesOutlineStroke(seriesIndex,
						SeriesShapes.getStroke(properties.getOutlineStyle(), properties.getOutlineWidth()));
				abstractRenderer.setSeriesFillPaint(seriesIndex, properties.getFillColor());
				abstractRenderer.setSeriesOutlinePaint(seriesIndex, properties.getOutlineColor());
			}
		}
	}

	/**
	 * Maps the series key of the cached legend item to the edited label. Label generators that are
	 * not AliasableXYSeriesLabelGenerator are left unchanged, so they keep showing their old
	 * label.
	 */
	private void aliasLabelGenerator(TimeSeriesHeader header, SeriesProperties properties, XYItemRenderer renderer)
	{
		XYSeriesLabelGenerator legendItemLabelGenerator = renderer.getLegendItemLabelGenerator();
		if (legendItemLabelGenerator instanceof AliasableXYSeriesLabelGenerator)
		{
			((AliasableXYSeriesLabelGenerator) legendItemLabelGenerator).aliasLabel(
					legendItemCache.get(header).getSeriesKey(), properties.getLabelText());
		}
	}

	/**
	 * Does the same aliasing for every overruling renderer, indexed 0 up to
	 * getOverrulingRenderersSize() - 1; any other renderer type is left alone.
	 */
	private void aliasOverrulableRenderersLabelGenerator(TimeSeriesHeader header, SeriesProperties properties,
			XYItemRenderer renderer)
	{
		if (renderer instanceof OverrulableStandardXYRenderer)
		{
			OverrulableStandardXYRenderer overrulableRenderer = (OverrulableStandardXYRenderer) renderer;
			for (int i = 0; i < overrulableRenderer.getOverrulingRenderersSize(); i++)
			{
				Object labelGenerator = overrulableRenderer.getOverrulingRenderer(i).getLegendItemLabelGenerator();
				if (labelGenerator instanceof AliasableXYSeriesLabelGenerator)
				{
					AliasableXYSeriesLabelGenerator generator = (AliasableXYSeriesLabelGenerator) labelGenerator;
					generator.aliasLabel(legendItemCache.get(header).getSeriesKey(), properties.getLabelText());
				}
			}
		}
	}

	/**
	 * Sets the renderer options that depend on its type and returns the series stroke. Line
	 * renderers use the user's stroke style and width; bars, areas and other types use the fixed
	 * SeriesShapes strokes. setUseFillPaint, setUseOutlinePaint, setDrawBarOutline and
	 * setUseYInterval act on the whole renderer, so the last series applied decides them for every
	 * series that renderer draws.
	 */
	private static Stroke determineStrokeAndUpdateLineAndBarRenderer(SeriesProperties properties,
			XYItemRenderer renderer,
			int i)
	{
		Stroke stroke;

		// In JFreeChart XYStepRenderer extends XYLineAndShapeRenderer, so step renderers also take
		// this branch.
		if (renderer instanceof XYLineAndShapeRenderer)
		{
			XYLineAndShapeRenderer lineRenderer = (XYLineAndShapeRenderer) renderer;
			lineRenderer.setUseFillPaint(properties.isFillVisible());
			lineRenderer.setUseOutlinePaint(properties.isOutlineVisible());
			lineRenderer.setSeriesLinesVisible(i, properties.isStrokeVisible());
			lineRenderer.setSeriesShapesVisible(i, properties.isShapeVisible());
			lineRenderer.setSeriesShapesFilled(i, properties.isFillVisible());

			stroke = SeriesShapes.getStroke(properties.getStrokeStyle(), properties.getStrokeWidth());
			lineRenderer.setSeriesPaint(i, properties.getStrokeColor());
		}
		else if (renderer instanceof XYBarRenderer)
		{
			XYBarRenderer barRenderer = (XYBarRenderer) renderer;
			barRenderer.setDrawBarOutline(properties.isOutlineVisible());
			// When fill is on, the bars are painted with the fill colour, not the stroke colour.
			if (properties.isFillVisible())
			{
				barRenderer.setSeriesPaint(i, properties.getFillColor());
				barRenderer.setUseYInterval(true);
			}
			else
			{
				// Alpha 0 makes the bar body invisible, and the outline can still be drawn.
				// loadNewSelection reads an alpha of 0 back as fill not visible.
				barRenderer.setSeriesPaint(i, new Color(0, 0, 0, 0));
				barRenderer.setUseYInterval(false);
			}

			stroke = SeriesShapes.STROKE_BAR;
		}
		else if (renderer instanceof XYAreaRendererPlus)
		{
			XYAreaRendererPlus areaRenderer = (XYAreaRendererPlus) renderer;
			areaRenderer.setSeriesPaint(i, properties.getFillColor());

			stroke = SeriesShapes.STROKE_AREA;
		}
		else
		{
			stroke = SeriesShapes.STROKE_NONE;
		}
		return stroke;
	}

	/**
	 * The selection panel has to come first: it creates labelTextField, which getLabelPanel places
	 * in the label tab. loadNewSelection runs last because it sets widgets made in both steps.
	 */
	private void init()
	{
		setLayout(new BorderLayout());

		setBorder(BorderFactory.createTitledBorder(Messages.get("SeriesPropertiesEditor.SeriesLabel") + ":"));

		initSeriesSelectionPanel();
		initTabbedPanel();
		loadNewSelection();

		// The legend item of the first selected series picks the tab that opens: the line tab if
		// its line is visible, otherwise the area tab.
		LegendItem selectedLegendItem = getSelectedLegendItem();
		// Tab 0 is the label tab, tab 1 the line tab and tab 2 the area tab, in the order added in
		// initTabbedPanel.
		tabbedPane.setSelectedIndex(selectedLegendItem.isLineVisible() ? 1 : 2);
	}

	/**
	 * The tabs are added in a fixed order, and init relies on that order when it chooses the
	 * opening tab by index.
	 */
	private void initTabbedPanel()
	{
		tabbedPane = new JTabbedPane();

		JPanel mainLabelPanel = getMainLabelPanel();
		MnemonicUtils.addTab(tabbedPane, Messages.get("SeriesPropertiesEditor.LabelTabTitle"),
				mainLabelPanel);

		JPanel mainLinePanel = getMainLinePanel();
		MnemonicUtils.addTab(tabbedPane, Messages.get("SeriesPropertiesEditor.LineTabTitle"),
				mainLinePanel);

		JPanel mainAreaPanel = getMainAreaPanel();
		MnemonicUtils.addTab(tabbedPane, Messages.get("SeriesPropertiesEditor.AreaTabTitle"),
				mainAreaPanel);

		add(tabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Reads the legend once and fills headers, legendItemCache and the combo box from the same
	 * filtered list, so each index means the same series everywhere. Only legend items whose
	 * dataset is a TimeSeriesChartBeanModel are listed.
	 */
	private void initSeriesSelectionPanel()
	{
		JPanel panel = new JPanel(new BorderLayout(5, 5));

		LegendItemCollection legendItems = chart.getPlot().getLegendItems();
		JFreeChartPlus plus = null;
		if (chart instanceof JFreeChartPlus)
		{
			plus = (JFreeChartPlus) chart;
		}

		int i = 0;

		ArrayList<TimeSeriesHeader> legendHeaders = new ArrayList<>();
		ArrayList<String> legendSeries = new ArrayList<>();

		for (int legendIndex = 0; legendIndex < legendItems.getItemCount(); legendIndex++)
		{
			LegendItem item = legendItems.get(legendIndex);

			if (!(item.getDataset() instanceof TimeSeriesChartBeanModel))
			{
				continue;
			}

			TimeSeriesChartBeanModel dataset = (TimeSeriesChartBeanModel) item.getDataset();
			TimeSeriesArray series = (TimeSeriesArray) dataset.getSeries(item.getSeriesIndex());

			// If two legend items share a header, the later one replaces the earlier in the cache
			// while headers lists the header twice.
			legendItemCache.put(series.getHeader(), item);

			legendHeaders.add(series.getHeader());
			// Duplicate labels are numbered, so every combo entry can be told apart.
			legendSeries.add(determineUniqueLabel(legendSeries, item.getLabel()));

			if (plus != null && plus.isLegendItemSelected(item))
			{
				i = legendSeries.size() - 1;
			}
		}

		headers = TimeSeriesHeader.clasz.newArrayFrom(legendHeaders);
		seriesSelection = new JComboBox<>(Clasz.strings.clasz().newArrayFrom(legendSeries));

		// The selection is set before the action listener is added, so nothing is saved or loaded
		// here; init calls loadNewSelection itself.
		seriesSelection.setSelectedIndex(i);

		labelTextField = new JTextField();
		// If no time series legend item was found, the list is empty and get throws
		// IndexOutOfBoundsException.
		labelTextField.setText(legendSeries.get(i));
		// Pressing Enter in the label field applies all cached edits to the chart, not just the
		// label.
		labelTextField.addActionListener(this::labelUpdatedActionListener);

		panel.add(seriesSelection, BorderLayout.CENTER);
		add(panel, BorderLayout.NORTH);

		seriesSelection.addActionListener(this::seriesSelection_ActionPerformed);

		// Only read later through isRestoreDefaultProperties.
		returnToDefaultsCheckBox = MnemonicUtils.createCheckBox(
				Messages.get("SeriesPropertiesEditor.ReturnToDefaults"));

		panel.add(returnToDefaultsCheckBox, BorderLayout.SOUTH);
	}

	private void labelUpdatedActionListener(ActionEvent actionEvent)
	{
		updateSeriesProperties(chart);
	}

	/**
	 * Adds a counter from 2 until the label is not yet in the list. With "Q" and "Q(2)" already
	 * listed, "Q" first becomes "Q(2)", which is taken, then "Q(3)", which is returned.
	 */
	private static String determineUniqueLabel(ArrayList<String> legendSeries, String label)
	{
		String uniqueLabel = label;
		int i = 2;
		while (legendSeries.contains(uniqueLabel))
		{
			uniqueLabel = label + "(" + (i++) + ")";
		}
		return uniqueLabel;
	}

	/**
	 * Needs labelTextField to exist already; it is placed in the second grid row, below its
	 * caption.
	 */
	private JPanel getLabelPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Messages.get("SeriesPropertiesEditor.LabelBorderTitle")));

		JPanel controlPanel = new JPanel(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.ipadx = 5;
		constraints.ipady = 5;
		constraints.insets = new Insets(5, 5, 5, 5);

		controlPanel.add(MnemonicUtils.createLabel(Messages.get("SeriesPropertiesEditor.Label") + ":"), constraints);

		constraints.gridy = 1;
		constraints.weightx = 0;
		controlPanel.add(labelTextField, constraints);

		panel.add(controlPanel, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * The constraints object is reused, so a field keeps its value for later rows until it is
	 * changed. The rows are: the visible check box, style, colour with its select button, and
	 * width. The choosers span two columns to line up with the colour row.
	 */
	private JPanel getStrokePanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Messages.get("SeriesPropertiesEditor.LineBorderTitle")));

		JPanel controlPanel = new JPanel(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.ipadx = 5;
		constraints.ipady = 5;
		constraints.insets = new Insets(5, 5, 5, 5);

		strokeVisibleCheckBox = MnemonicUtils.createCheckBox(Messages.get("SeriesPropertiesEditor.Visible"));

		controlPanel.add(strokeVisibleCheckBox, constraints);

		constraints.gridy = 1;
		constraints.weightx = 0;
		controlPanel.add(MnemonicUtils.createLabel(Messages.get("SeriesPropertiesEditor.Style") + ":"), constraints);

		constraints.gridx = 1;
		constraints.gridwidth = 2;
		constraints.weightx = 1;
		strokeStylePanel = new StrokeChooserPanelPlus(null, availableLineStyles);
		controlPanel.add(strokeStylePanel, constraints);

		constraints.gridy = 2;
		constraints.gridx = 0;
		constraints.gridwidth = 1;
		constraints.weightx = 0;
		controlPanel.add(MnemonicUtils.createLabel(Messages.get("SeriesPropertiesEditor.Color") + ":"), constraints);

		constraints.gridx = 1;
		constraints.weightx = 1;
		strokeColor = new PaintSample(Color.BLUE);
		controlPanel.add(strokeColor, constraints);

		constraints.gridx = 2;
		constraints.weightx = 0;
		JButton button = MnemonicUtils.createButton(Messages.get("SeriesPropertiesEditor.Select"));
		// If the chooser is cancelled it returns null and the colour is kept. The cast to Color
		// assumes the sample holds a Color paint.
		button.addActionListener(event -> {
			Color newColor = JColorChooser.showDialog(SeriesPropertiesEditor.this,
					Messages.get("SeriesPropertiesEditor.Color"),
					(Color) strokeColor.getPaint());
			if (newColor != null)
				strokeColor.setPaint(new EditableColor(newColor));
		});
		controlPanel.add(button, constraints);

		constraints.gridy = 3;
		constraints.gridx = 0;
		constraints.weightx = 0;
		controlPanel.add(MnemonicUtils.createLabel(Messages.get("SeriesPropertiesEditor.Size") + ":"), constraints);

		constraints.gridx = 1;
		constraints.gridwidth = 2;
		constraints.weightx = 1;
		strokeWidthPanel = new StrokeChooserPanelPlus(null, availableLineWidths);
		controlPanel.add(strokeWidthPanel, constraints);

		panel.add(controlPanel, BorderLayout.NORTH);
		return panel;
	}

	/**
	 * Uses the same reused-constraints grid as getStrokePanel: the visible check box, then the
	 * style and size choosers, each spanning two columns.
	 */
	private JPanel getShapePanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Messages.get("SeriesPropertiesEditor.MarkerBorderTitle")));

		JPanel controlPanel = new JPanel(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.ipadx = 5;
		constraints.ipady = 5;
		constraints.insets = new Insets(5, 5, 5, 5);

		shapeVisibleCheckBox = MnemonicUtils.createCheckBox(Messages.get("SeriesPropertiesEditor.Visible"));
		controlPanel.add(shapeVisibleCheckBox, constraints);

		constraints.gridy = 1;
		constraints.weightx = 0;
		controlPanel.add(MnemonicUtils.createLabel(Messages.get("SeriesPropertiesEditor.Style") + ":"), constraints);

		constraints.gridx = 1;
		constraints.gridwidth = 2;
		constraints.weightx = 1;
		shapeStylePanel = new ShapeChooserPanel(null, availableMakers);
		controlPanel.add(shapeStylePanel, constraints);

		constraints.gridy = 2;
		constraints.gridx = 0;
		constraints.gridwidth = 1;
		constraints.weightx = 0;
		controlPanel.add(MnemonicUtils.createLabel(Messages.get("SeriesPropertiesEditor.Size") + ":"), constraints);

		constraints.gridx = 1;
		constraints.gridwidth = 2;
		constraints.weightx = 1;
		shapeSizePanel = new ShapeChooserPanel(null, availableMarkerSizes);
		controlPanel.add(shapeSizePanel, constraints);

		panel.add(controlPanel, BorderLayout.NORTH);
		return panel;
	}

	/**
	 * The save must come first: currentSelection still points at the previous header until
	 * loadNewSelection changes it.
	 */
	private void seriesSelection_ActionPerformed(ActionEvent e)
	{
		saveOldSelection();
		loadNewSelection();
	}

	/**
	 * Without a cache entry, the widgets take the values of the series' original legend item.
	 * Otherwise they take the saved SeriesProperties.
	 */
	private void loadNewSelection()
	{
		currentSelection = getSelectedHeader();

		SeriesProperties properties = propertiesCache.get(currentSelection);

		if (properties == null)
		{
			LegendItem selectedLegendItem = getSelectedLegendItem();

			strokeVisibleCheckBox.setSelected(selectedLegendItem.isLineVisible());
			strokeColor.setPaint(selectedLegendItem.getLinePaint());
			strokeStylePanel.setSelectedStroke(selectedLegendItem.getLineStroke());
			strokeWidthPanel.setSelectedStrokeWidth(selectedLegendItem.getLineStroke());

			shapeVisibleCheckBox.setSelected(selectedLegendItem.isShapeVisible());
			shapeStylePanel.setSelectedShape(selectedLegendItem.getShape());
			shapeSizePanel.setSelectedShape(selectedLegendItem.getShape());

			outlineVisibleCheckBox.setSelected(selectedLegendItem.isShapeOutlineVisible());
			outlineColor.setPaint(selectedLegendItem.getOutlinePaint());
			outlineStylePanel.setSelectedStroke(selectedLegendItem.getOutlineStroke());
			outlineWidthPanel.setSelectedStrokeWidth(selectedLegendItem.getOutlineStroke());

			// The cast requires a Color fill paint, and fill counts as visible when its alpha is
			// not 0.
			fillVisibleCheckBox.setSelected(((Color) selectedLegendItem.getFillPaint()).getAlpha() != 0);
			fillColor.setPaint(selectedLegendItem.getFillPaint());

			labelTextField.setText(selectedLegendItem.getLabel());
		}
		else
		{
			strokeVisibleCheckBox.setSelected(properties.isStrokeVisible());
			strokeColor.setPaint(properties.getStrokeColor());
			// Samples are rebuilt in the same form as loadStrokeExamples made them, the style at
			// width 1 and the width in the solid style, so the choosers can match them.
			strokeStylePanel.setSelectedStroke(SeriesShapes.getStroke(properties.getStrokeStyle(), 1));
			strokeWidthPanel.setSelectedStroke(SeriesShapes.getStroke("solid", properties.getStrokeWidth()));

			shapeVisibleCheckBox.setSelected(properties.isShapeVisible());
			// Built the same way as in loadMarkerExamples: the style at size 10 and the size as a
			// circle.
			shapeStylePanel.setSelectedShape(SeriesShapes.getShape(properties.getShapeStyle(), 10));
			shapeSizePanel.setSelectedShape(SeriesShapes.getShape("circle", properties.getShapeSize()));

			outlineVisibleCheckBox.setSelected(properties.isOutlineVisible());
			outlineColor.setPaint(properties.getOutlineColor());
			outlineStylePanel.setSelectedStroke(SeriesShapes.getStroke(properties.getOutlineStyle(), 1));
			outlineWidthPanel.setSelectedStroke(SeriesShapes.getStroke("solid", properties.getOutlineWidth()));

			fillVisibleCheckBox.setSelected(properties.isFillVisible());
			fillColor.setPaint(properties.getFillColor());
			labelTextField.setText(properties.getLabelText());
		}
	}

	/**
	 * Copies every widget into the SeriesProperties for currentSelection, creating one on the
	 * first save. Styles and sizes are read back from the chosen samples through SeriesShapes, the
	 * reverse of how loadNewSelection builds them.
	 */
	private void saveOldSelection()
	{
		if (currentSelection == null)
		{
			return;
		}

		SeriesProperties properties = propertiesCache.computeIfAbsent(currentSelection,
				k -> new SeriesProperties());

		properties.setStrokeVisible(strokeVisibleCheckBox.isSelected());
		properties.setStrokeStyle(SeriesShapes.getStrokeStyle(strokeStylePanel.getSelectedStroke()));
		properties.setStrokeWidth(SeriesShapes.getStrokeWidth(strokeWidthPanel.getSelectedStroke()));
		// Each of these casts requires the sample's paint to be a Color.
		properties.setStrokeColor(((Color) strokeColor.getPaint()));

		properties.setShapeVisible(shapeVisibleCheckBox.isSelected());
		properties.setShapeStyle(SeriesShapes.getShapeStyle(shapeStylePanel.getSelectedShape()));
		properties.setShapeSize(SeriesShapes.getShapeSize(shapeSizePanel.getSelectedShape()));

		properties.setOutlineVisible(outlineVisibleCheckBox.isSelected());
		properties.setOutlineStyle(SeriesShapes.getStrokeStyle(outlineStylePanel.getSelectedStroke()));
		properties.setOutlineWidth(SeriesShapes.getStrokeWidth(outlineWidthPanel.getSelectedStroke()));
		properties.setOutlineColor(((Color) outlineColor.getPaint()));

		properties.setFillVisible(fillVisibleCheckBox.isSelected());
		properties.setFillColor(((Color) fillColor.getPaint()));

		properties.setLabelText(labelTextField.getText());
	}

	/**
	 * headers follows combo order, so the selected index picks the header directly.
	 */
	private TimeSeriesHeader getSelectedHeader()
	{
		int selectedIndex = seriesSelection.getSelectedIndex();
		if (selectedIndex < 0)
		{
			return null; // nothing selected
		}

		return headers[selectedIndex];
	}

	/**
	 * When no series is selected the header is null and this returns null, unless null was stored
	 * as a key.
	 */
	private LegendItem getSelectedLegendItem()
	{
		return legendItemCache.get(getSelectedHeader());
	}

	private JPanel getMainLabelPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(getLabelPanel(), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * The line tab shows the stroke settings above the marker settings.
	 */
	private JPanel getMainLinePanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(getStrokePanel(), BorderLayout.NORTH);
		panel.add(getShapePanel(), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * The area tab shows the outline settings above the fill settings.
	 */
	private JPanel getMainAreaPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(getOutlinePanel(), BorderLayout.NORTH);
		panel.add(getAreaPanel(), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Has the same layout as getStrokePanel and shares its style and width samples, so outline
	 * strokes come from the same choices as lines.
	 */
	private JPanel getOutlinePanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Messages.get("SeriesPropertiesEditor.OutlineBorderTitle")));

		JPanel controlPanel = new JPanel(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.ipadx = 5;
		constraints.ipady = 5;
		constraints.insets = new Insets(5, 5, 5, 5);

		outlineVisibleCheckBox = MnemonicUtils.createCheckBox(Messages.get("SeriesPropertiesEditor.Visible"));
		controlPanel.add(outlineVisibleCheckBox, constraints);

		constraints.gridy = 1;
		constraints.weightx = 0;
		controlPanel.add(MnemonicUtils.createLabel(Messages.get("SeriesPropertiesEditor.Style") + ":"), constraints);

		constraints.gridx = 1;
		constraints.gridwidth = 2;
		constraints.weightx = 1;
		outlineStylePanel = new StrokeChooserPanelPlus(null, availableLineStyles);
		controlPanel.add(outlineStylePanel, constraints);

		constraints.gridy = 2;
		constraints.gridx = 0;
		constraints.gridwidth = 1;
		constraints.weightx = 0;
		controlPanel.add(MnemonicUtils.createLabel(Messages.get("SeriesPropertiesEditor.Color") + ":"), constraints);

		constraints.gridx = 1;
		constraints.weightx = 1;
		outlineColor = new PaintSample(Color.BLUE);
		controlPanel.add(outlineColor, constraints);

		constraints.gridx = 2;
		constraints.weightx = 0;
		JButton button = MnemonicUtils.createButton(Messages.get("SeriesPropertiesEditor.Select"));
		button.addActionListener(event -> {
			Color newColor = JColorChooser.showDialog(SeriesPropertiesEditor.this,
					Messages.get("SeriesPropertiesEditor.Color"),
					(Color) outlineColor.getPaint());
			if (newColor != null)
				outlineColor.setPaint(new EditableColor(newColor));
		});
		controlPanel.add(button, constraints);

		constraints.gridy = 3;
		constraints.gridx = 0;
		constraints.weightx = 0;
		controlPanel.add(MnemonicUtils.createLabel(Messages.get("SeriesPropertiesEditor.Size") + ":"), constraints);

		constraints.gridx = 1;
		constraints.gridwidth = 2;
		constraints.weightx = 1;
		outlineWidthPanel = new StrokeChooserPanelPlus(null, availableLineWidths);
		controlPanel.add(outlineWidthPanel, constraints);

		panel.add(controlPanel, BorderLayout.NORTH);
		return panel;
	}

	/**
	 * Has only the visible check box and a colour row; the fill has no style or size.
	 */
	private JPanel getAreaPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Messages.get("SeriesPropertiesEditor.AreaBorderTitle")));

		JPanel controlPanel = new JPanel(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.ipadx = 5;
		constraints.ipady = 5;
		constraints.insets = new Insets(5, 5, 5, 5);

		fillVisibleCheckBox = MnemonicUtils.createCheckBox(Messages.get("SeriesPropertiesEditor.Visible"));
		controlPanel.add(fillVisibleCheckBox, constraints);

		constraints.gridy = 1;
		constraints.weightx = 0;
		constraints.gridx = 0;
		constraints.gridwidth = 1;
		controlPanel.add(MnemonicUtils.createLabel(Messages.get("SeriesPropertiesEditor.Color") + ":"), constraints);

		constraints.gridx = 1;
		constraints.weightx = 1;
		fillColor = new PaintSample(Color.BLUE);
		controlPanel.add(fillColor, constraints);

		constraints.gridx = 2;
		constraints.weightx = 0;
		JButton button = MnemonicUtils.createButton(Messages.get("SeriesPropertiesEditor.Select"));
		button.addActionListener(event -> {
			Color newColor = JColorChooser.showDialog(SeriesPropertiesEditor.this,
					Messages.get("SeriesPropertiesEditor.Color"),
					(Color) fillColor.getPaint());
			if (newColor != null)
				fillColor.setPaint(new EditableColor(newColor));
		});
		controlPanel.add(button, constraints);

		panel.add(controlPanel, BorderLayout.NORTH);
		return panel;
	}

	/**
	 * Reports the return-to-defaults check box; acting on it is up to the caller.
	 */
	boolean isRestoreDefaultProperties()
	{
		return returnToDefaultsCheckBox.isSelected();
	}
}
