/*
 * Builds a Swing panel that lets a user pick one time series from a chart's legend, edit its line,
 * marker, outline and fill appearance, and then pushes those edits into the chart's renderers. The
 * constructor builds the sample arrays, then the series combo box and the two tabs, then loads the
 * selected series into the widgets from its legend item. Edits stay in the widgets until
 * saveOldSelection copies them into a SeriesProperties object cached per header; this happens on
 * each combo change and at the start of updateSeriesProperties. updateSeriesProperties walks the
 * headers that have cached properties across the combined plot's subplots and sets that series'
 * renderer attributes.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBeanModel;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.general.Dataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.PaintSample;
import org.jfree.ui.StrokeSample;

public class SeriesPropertiesEditor extends JPanel {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Style names handed to SeriesShapes.getShape; their order is the order of the choices in the
	 * marker style chooser.
	 */
	private static String[] markerStyles = new String[] {
			"square", "diamond", "triangleup", "triangledown", "circle", "x",
			"+", "rectangle"};

	/**
	 * Stroke style names handed to SeriesShapes.getStroke; their order is the order of the choices
	 * in both the line and the outline style choosers.
	 */
	private static String[] lineStyles = new String[] {"solid", "dashed",
			"dotted", "dashdot"};

	/**
	 * Sample arrays filled by loadStrokeExamples and loadMarkerExamples; the chooser panels are
	 * built from them, so they must exist before init runs.
	 */
	private StrokeSample[] availableLineStyles;
	private StrokeSample[] availableLineWidths;
	private ShapeSample[] availableMakers;
	private ShapeSample[] availableMarkerSizes;

	private final JFreeChart chart;

	private JComboBox seriesSelection;
	private TimeSeriesHeader[] headers;
	/**
	 * Filled once in initSeriesSelectionPanel; gives the widget defaults for a series not yet
	 * edited, and the dataset and series index that updateSeriesProperties uses to find its
	 * renderer.
	 */
	private HashMap<TimeSeriesHeader, LegendItem> legendItemCach = new HashMap<TimeSeriesHeader, LegendItem>();
	/**
	 * Holds an entry only for headers that were shown and then saved; updateSeriesProperties
	 * leaves series without an entry unchanged.
	 */
	private HashMap<TimeSeriesHeader, SeriesProperties> propertiesCach = new HashMap<TimeSeriesHeader, SeriesProperties>();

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
	 * Header whose values the widgets show; saveOldSelection writes into this header's entry, so
	 * it must still name the old series when saving.
	 */
	private TimeSeriesHeader currentSelection;
	private JCheckBox returnToDefaultsCheckBox;

	/**
	 * Samples are loaded before init because init builds the chooser panels from those arrays.
	 */
	public SeriesPropertiesEditor(JFreeChart chart) {
		if (chart == null)
			throw new IllegalArgumentException("chart==null");
		this.chart = chart;
		loadStrokeExamples();
		loadMarkerExamples();
		init();
	}

	private void loadMarkerExamples() {
		// Eight marker styles, each drawn at size 10, so the style chooser compares shapes at one
		// fixed size.
		availableMakers = new ShapeSample[markerStyles.length];
		for (int i = 0; i < markerStyles.length; i++)
			availableMakers[i] = new ShapeSample(SeriesShapes.getShape(markerStyles[i], 10));
		// Ten circle samples of sizes i + 5, so index 0 is size 5 and index 9 is size 14.
		availableMarkerSizes = new ShapeSample[10];
		for (int i = 0; i < availableMarkerSizes.length; i++)
			availableMarkerSizes[i] = new ShapeSample(SeriesShapes.getShape("circle", i + 5));
	}

	private void loadStrokeExamples() {
		// Each style sample has width 1, and each width sample is a solid line of width i + 1 (1
		// to 5); loadNewSelection builds strokes the same way so the choosers can match them.
		availableLineStyles = new StrokeSample[lineStyles.length];
		for (int i = 0; i < lineStyles.length; i++)
			availableLineStyles[i] = new StrokeSamplePlus(SeriesShapes.getStroke(lineStyles[i], 1));
		availableLineWidths = new StrokeSample[5];
		for (int i = 0; i < availableLineWidths.length; i++)
			availableLineWidths[i] = new StrokeSamplePlus(SeriesShapes.getStroke("solid", i + 1));
	}

	/**
	 * Applies every cached SeriesProperties to the renderers of the given chart; it works only on
	 * a CombinedDomainXYPlot and returns before saving the widgets for any other plot type.
	 */
	public void updateSeriesProperties(JFreeChart chart) {
		XYPlot xyPlot = chart.getXYPlot();
		if (!CombinedDomainXYPlot.class.isInstance(xyPlot))
			return;

		// Save edits for current selection
		saveOldSelection();

		@SuppressWarnings("unchecked")
		List<XYPlot> subplots = ((CombinedDomainXYPlot) xyPlot).getSubplots();
		for (TimeSeriesHeader header : headers) {
			SeriesProperties properties = propertiesCach.get(header);
			// A header absent from the cache was never saved, so its renderer settings stay as
			// they are.
			if (properties == null)
				continue;

			LegendItem item = legendItemCach.get(header);
			assert item != null;

			// A dataset may belong to only some subplots; where getRendererForDataset gives null,
			// the subplot does not hold it and is skipped.
			for (Object o : subplots) {
				if (!XYPlot.class.isInstance(o))
					continue;

				XYItemRenderer rendererForDataset = ((XYPlot) o).getRendererForDataset((XYDataset) item.getDataset());
				if (rendererForDataset == null)
					continue;

				int seriesIndex = item.getSeriesIndex();

				// An overrulable renderer may hand this series to a different renderer, and that
				// renderer is the one configured.
				if (OverrulableStandardXYRenderer.class.isInstance(rendererForDataset))
					rendererForDataset = ((OverrulableStandardXYRenderer) rendererForDataset).getOverrulingRenderer(seriesIndex);
				if ((rendererForDataset instanceof XYStepRenderer) && properties.isShapeVisible())
					log.warn("Markers not available for time series with parameterDisplayOption step set to true");

				// Stays STROKE_NONE for renderers that are neither line/shape nor bar renderers,
				// so their series get no line stroke.
				Stroke stroke = SeriesShapes.STROKE_NONE;
				if (XYLineAndShapeRenderer.class.isInstance(rendererForDataset)) {
					XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) rendererForDataset;
					// The fill and outline flags are set on the whole renderer, not per series, so
					// when several cached series share one renderer the last one visited decides
					// them.
					renderer.setUseFillPaint(properties.isFillVisible());
					renderer.setUseOutlinePaint(properties.isOutlineVisible());
					renderer.setSeriesLinesVisible(seriesIndex, properties.isStrokeVisible());
					renderer.setSeriesShapesVisible(seriesIndex, properties.isShapeVisible());
					renderer.setSeriesShapesFilled(seriesIndex, properties.isFillVisible());
					stroke = SeriesShapes.getStroke(properties.getStrokeStyle(), properties.getStrokeWidth());
					renderer.setSeriesPaint(seriesIndex, properties.getStrokeColor());
				} else if (XYBarRenderer.class.isInstance(rendererForDataset)) {
					XYBarRenderer renderer = (XYBarRenderer) rendererForDataset;
					renderer.setDrawBarOutline(properties.isOutlineVisible());
					// With fill on, the bar takes the fill color and uses the Y interval; with
					// fill off, the bar paint is a color with alpha 0, which leaves the bar
					// invisible.
					if (properties.isFillVisible()) {
						renderer.setSeriesPaint(seriesIndex, properties.getFillColor());
						renderer.setUseYInterval(true);
					} else {
						renderer.setSeriesPaint(seriesIndex, new Color(0, 0, 0, 0));
						renderer.setUseYInterval(false);
					}
					stroke = SeriesShapes.STROKE_BAR;
				}
				// Settings that apply to both renderer kinds; shape, outline stroke, fill and
				// outline paint are set per series whatever the visibility flags.
				AbstractXYItemRenderer renderer = (AbstractXYItemRenderer) rendererForDataset;
				renderer.setSeriesShape(seriesIndex, SeriesShapes.getShape(properties.getShapeStyle(), properties.getShapeSize()));
				renderer.setSeriesStroke(seriesIndex, stroke);
				renderer.setSeriesOutlineStroke(seriesIndex, SeriesShapes.getStroke(properties.getOutlineStyle(), properties.getOutlineWidth()));
				renderer.setSeriesFillPaint(seriesIndex, properties.getFillColor());
				renderer.setSeriesOutlinePaint(seriesIndex, properties.getOutlineColor());
			}
		}

	}

	/**
	 * Layout order: the selection combo goes NORTH and the tabs CENTER; loadNewSelection needs
	 * both the combo and every widget built before it runs.
	 */
	private void init() {

		setLayout(new BorderLayout());
		
		setBorder(BorderFactory.createTitledBorder(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.SeriesLabel") + ":"));

		initSeriesSelectionPanel();
		initTabbedPanel();

		loadNewSelection();

		LegendItem selectedLegendItem = getSelectedLegendItem();
		// Opens the line tab (index 0) when the legend item draws a line, otherwise the area tab
		// (index 1).
		tabbedPane.setSelectedIndex(selectedLegendItem.isLineVisible() ? 0 : 1);
	}

	private void initTabbedPanel() {
		tabbedPane = new JTabbedPane();

		JPanel mainLinePanel = getMainLinePanel();
		MnemonicUtils.addTab(tabbedPane, nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.LineTabTitle"), mainLinePanel);

		JPanel mainAreaPanel = getMainAreaPanel();
		MnemonicUtils.addTab(tabbedPane, nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.AreaTabTitle"), mainAreaPanel);

		add(tabbedPane, BorderLayout.CENTER);
	}

	@SuppressWarnings("unchecked")
	private void initSeriesSelectionPanel() {
		JPanel panel = new JPanel(new BorderLayout(5, 5));

		LegendItemCollection c = chart.getPlot().getLegendItems();
		ArrayList<TimeSeriesHeader> headerList = new ArrayList<TimeSeriesHeader>();
		ArrayList<String> labelList = new ArrayList<String>();
		JFreeChartPlus plus = null;
		if (chart instanceof JFreeChartPlus)
			plus = (JFreeChartPlus) chart;
		// Stays 0 unless a JFreeChartPlus reports a selected legend item; if several are selected,
		// the last one wins.
		int selectedIndex = 0;
		for (int i = 0; i < c.getItemCount(); i++) {
			LegendItem item = c.get(i);
			Dataset dataset = item.getDataset();
			if (!TimeSeriesChartBeanModel.class.isInstance(dataset))
				continue;
			TimeSeriesArray series = (TimeSeriesArray) ((TimeSeriesChartBeanModel) dataset).getSeries(item.getSeriesIndex());
			// Two items with the same header both get a combo entry, but the map keeps only the
			// later item.
			legendItemCach.put(series.getHeader(), item);
			headerList.add(series.getHeader());
			labelList.add(determineUniqueLabel(labelList, item.getLabel()));
			// index in the combo box, which only lists time series items
			if (plus != null && plus.isLegendItemSelected(item))
				selectedIndex = headerList.size() - 1;
		}

		headers = new TimeSeriesHeader[headerList.size()];
		headers = (TimeSeriesHeader[]) headerList.toArray(headers);

		seriesSelection = new JComboBox(labelList.toArray());
		// This index is set before the listener is attached, so no action event fires during
		// construction; the chart needs at least one time series legend item for index 0 to exist.
		seriesSelection.setSelectedIndex(selectedIndex);
		panel.add(seriesSelection, BorderLayout.CENTER);
		add(panel, BorderLayout.NORTH);
		seriesSelection.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				seriesSelection_ActionPerformed(e);
			}
		});

		returnToDefaultsCheckBox = MnemonicUtils.createCheckBox(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.ReturnToDefaults"));
		panel.add(returnToDefaultsCheckBox, BorderLayout.SOUTH);
	}

	/**
	 * Appends "(2)", "(3)" and so on until the label is unused; e.g. with "Q" and "Q(2)" already
	 * listed, "Q" is tried, then "Q(2)", and "Q(3)" is returned.
	 */
	private static String determineUniqueLabel(
			ArrayList<String> labelList, String label) {
		String l = label;
		int i = 2;
		while (labelList.contains(l)) {
			l = label + "(" + i + ")";
			i++;
		}
		return l;
	}

	// --------------------------------------- STROKE PANEL

	private JPanel getStrokePanel() {
		// Grid rows are: 0 visible check box, 1 style chooser, 2 color sample plus select button,
		// 3 width chooser; the one GridBagConstraints is reused, so gridx, gridwidth and weightx
		// are reset before each cell.
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.LineBorderTitle")));

		JPanel contentPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.ipadx = 5;
		gbc.ipady = 5;
		gbc.insets = new Insets(5, 5, 5, 5);

		strokeVisibleCheckBox = MnemonicUtils.createCheckBox(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.Visible"));
		contentPanel.add(strokeVisibleCheckBox, gbc);

		gbc.gridy = 1;
		gbc.weightx = 0;
		contentPanel.add(MnemonicUtils.createLabel(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.Style") + ":"), gbc);
		gbc.gridx = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		strokeStylePanel = new StrokeChooserPanelPlus(null, availableLineStyles);
		contentPanel.add(strokeStylePanel, gbc);

		gbc.gridy = 2;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		contentPanel.add(MnemonicUtils.createLabel(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.Color") + ":"), gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		strokeColor = new PaintSample(Color.BLUE);
		contentPanel.add(strokeColor, gbc);
		gbc.gridx = 2;
		gbc.weightx = 0;
		JButton button = MnemonicUtils.createButton(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.Select"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog starts from the sample's current paint, which is cast to Color; a
				// cancelled dialog returns null and leaves the sample unchanged.
				Color color = JColorChooser.showDialog(SeriesPropertiesEditor.this, nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.Color"), (Color) strokeColor.getPaint());
				if (color != null)
					strokeColor.setPaint(new EditableColor(color));
			}
		});
		contentPanel.add(button, gbc);

		gbc.gridy = 3;
		gbc.gridx = 0;
		gbc.weightx = 0;
		contentPanel.add(MnemonicUtils.createLabel(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.Size") + ":"), gbc);
		gbc.gridx = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		strokeWidthPanel = new StrokeChooserPanelPlus(null, availableLineWidths);
		contentPanel.add(strokeWidthPanel, gbc);

		panel.add(contentPanel, BorderLayout.NORTH);
		return panel;
	}

	// --------------------------------------- SHAPE PANEL

	private JPanel getShapePanel() {
		// Same grid as the line panel without the color row: row 0 visible, row 1 marker style,
		// row 2 marker size.
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.MarkerBorderTitle")));

		JPanel contentPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.ipadx = 5;
		gbc.ipady = 5;
		gbc.insets = new Insets(5, 5, 5, 5);

		shapeVisibleCheckBox = MnemonicUtils.createCheckBox(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.Visible"));
		contentPanel.add(shapeVisibleCheckBox, gbc);

		gbc.gridy = 1;
		gbc.weightx = 0;
		contentPanel.add(MnemonicUtils.createLabel(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.Style") + ":"), gbc);
		gbc.gridx = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		shapeStylePanel = new ShapeChooserPanel(null, availableMakers);
		contentPanel.add(shapeStylePanel, gbc);

		gbc.gridy = 2;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		contentPanel.add(MnemonicUtils.createLabel(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.Size") + ":"), gbc);
		gbc.gridx = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		shapeSizePanel = new ShapeChooserPanel(null, availableMarkerSizes);
		contentPanel.add(shapeSizePanel, gbc);

		panel.add(contentPanel, BorderLayout.NORTH);
		return panel;
	}

	/**
	 * Saving must come before loading, since loadNewSelection moves currentSelection to the new
	 * header and rewrites every widget.
	 */
	private void seriesSelection_ActionPerformed(ActionEvent e) {
		// save current selection
		saveOldSelection();
		// load the next selection
		loadNewSelection();
		LegendItem selectedLegendItem = getSelectedLegendItem();
		tabbedPane.setSelectedIndex(selectedLegendItem.isLineVisible() ? 0 : 1);
	}

	/**
	 * Fills the widgets from the cached properties if the header has them, otherwise from its
	 * legend item.
	 */
	private void loadNewSelection() {
		currentSelection = getSelectedHeader();
		SeriesProperties properties = propertiesCach.get(currentSelection);
		if (properties == null) {
			LegendItem selectedLegendItem = getSelectedLegendItem();

			strokeVisibleCheckBox.setSelected(selectedLegendItem.isLineVisible());
			strokeColor.setPaint(selectedLegendItem.getLinePaint());
			// The style and width choosers get the same legend stroke; each one picks its own
			// matching sample from it.
			strokeStylePanel.setSelectedStroke(selectedLegendItem.getLineStroke());
			strokeWidthPanel.setSelectedStroke(selectedLegendItem.getLineStroke());

			shapeVisibleCheckBox.setSelected(selectedLegendItem.isShapeVisible());
			shapeStylePanel.setSelectedShape(selectedLegendItem.getShape());
			shapeSizePanel.setSelectedShape(selectedLegendItem.getShape());

			outlineVisibleCheckBox.setSelected(selectedLegendItem.isShapeOutlineVisible());
			outlineColor.setPaint(selectedLegendItem.getOutlinePaint());
			outlineStylePanel.setSelectedStroke(selectedLegendItem.getOutlineStroke());
			outlineWidthPanel.setSelectedStroke(selectedLegendItem.getOutlineStroke());

			// Fill counts as visible when the legend fill paint, cast to Color, has a non-zero
			// alpha.
			fillVisibleCheckBox.setSelected(((Color) selectedLegendItem.getFillPaint()).getAlpha() != 0);
			fillColor.setPaint(selectedLegendItem.getFillPaint());
		} else {
			strokeVisibleCheckBox.setSelected(properties.isStrokeVisible());
			strokeColor.setPaint(properties.getStrokeColor());
			// Rebuilds strokes as the samples were built: the style at width 1 and the width as a
			// solid line, e.g. style "dashed" width 3 selects the dashed sample and the width-3
			// sample.
			strokeStylePanel.setSelectedStroke(SeriesShapes.getStroke(properties.getStrokeStyle(), 1));
			strokeWidthPanel.setSelectedStroke(SeriesShapes.getStroke("solid", properties.getStrokeWidth()));

			shapeVisibleCheckBox.setSelected(properties.isShapeVisible());
			// Markers are rebuilt as the samples were: the style at size 10 and the size as a
			// circle.
			shapeStylePanel.setSelectedShape(SeriesShapes.getShape(properties.getShapeStyle(), 10));
			shapeSizePanel.setSelectedShape(SeriesShapes.getShape("circle", properties.getShapeSize()));

			outlineVisibleCheckBox.setSelected(properties.isOutlineVisible());
			outlineColor.setPaint(properties.getOutlineColor());
			outlineStylePanel.setSelectedStroke(SeriesShapes.getStroke(properties.getOutlineStyle(), 1));
			outlineWidthPanel.setSelectedStroke(SeriesShapes.getStroke("solid", properties.getOutlineWidth()));

			fillVisibleCheckBox.setSelected(properties.isFillVisible());
			fillColor.setPaint(properties.getFillColor());
		}
	}

	/**
	 * Copies every widget into the cache entry of currentSelection; it does nothing before the
	 * first selection has been loaded.
	 */
	private void saveOldSelection() {
		if (currentSelection == null)
			return;

		SeriesProperties properties = propertiesCach.get(currentSelection);
		// The entry is created on the first save, so a series that was merely shown and then left
		// also gets an entry and is applied by updateSeriesProperties.
		if (properties == null) {
			properties = new SeriesProperties();
			propertiesCach.put(currentSelection, properties);
		}
		properties.setStrokeVisible(strokeVisibleCheckBox.isSelected());
		// Chooser strokes and shapes are turned back into style names and sizes by SeriesShapes,
		// which is what SeriesProperties stores.
		properties.setStrokeStyle(SeriesShapes.getStrokeStyle(strokeStylePanel.getSelectedStroke()));
		properties.setStrokeWidth(SeriesShapes.getStrokeWidth(strokeWidthPanel.getSelectedStroke()));
		properties.setStrokeColor((Color) strokeColor.getPaint());

		properties.setShapeVisible(shapeVisibleCheckBox.isSelected());
		properties.setShapeStyle(SeriesShapes.getShapeStyle(shapeStylePanel.getSelectedShape()));
		properties.setShapeSize(SeriesShapes.getShapeSize(shapeSizePanel.getSelectedShape()));

		properties.setOutlineVisible(outlineVisibleCheckBox.isSelected());
		properties.setOutlineStyle(SeriesShapes.getStrokeStyle(outlineStylePanel.getSelectedStroke()));
		properties.setOutlineWidth(SeriesShapes.getStrokeWidth(outlineWidthPanel.getSelectedStroke()));
		properties.setOutlineColor((Color) outlineColor.getPaint());

		properties.setFillVisible(fillVisibleCheckBox.isSelected());
		properties.setFillColor((Color) fillColor.getPaint());
	}

	protected TimeSeriesHeader getSelectedHeader() {
		// An index of -1 means nothing is selected and gives null; otherwise the index goes
		// straight into headers, which follows the combo order.
		int index = seriesSelection.getSelectedIndex();
		if (index < 0)
			return null;
		return headers[index];
	}

	protected LegendItem getSelectedLegendItem() {
		// With no selection the header is null and the lookup returns null.
		return legendItemCach.get(getSelectedHeader());
	}


	private JPanel getMainLinePanel() {
		// Line tab content: the stroke panel on top and the marker panel below it.
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(getStrokePanel(), BorderLayout.NORTH);
		panel.add(getShapePanel(), BorderLayout.CENTER);
		return panel;
	}

	private JPanel getMainAreaPanel() {
		// Area tab content: the outline panel on top and the fill panel below it.
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(getOutlinePanel(), BorderLayout.NORTH);
		panel.add(getAreaPanel(), BorderLayout.CENTER);
		return panel;
	}

	private JPanel getOutlinePanel() {
		// Same grid as the line panel: row 0 visible, row 1 style, row 2 color with select button,
		// row 3 width.
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.OutlineBorderTitle")));

		JPanel contentPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.ipadx = 5;
		gbc.ipady = 5;
		gbc.insets = new Insets(5, 5, 5, 5);

		outlineVisibleCheckBox = MnemonicUtils.createCheckBox(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.Visible"));
		contentPanel.add(outlineVisibleCheckBox, gbc);

		gbc.gridy = 1;
		gbc.weightx = 0;
		contentPanel.add(MnemonicUtils.createLabel(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.Style") + ":"), gbc);
		gbc.gridx = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		outlineStylePanel = new StrokeChooserPanelPlus(null, availableLineStyles);
		contentPanel.add(outlineStylePanel, gbc);

		gbc.gridy = 2;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		contentPanel.add(MnemonicUtils.createLabel(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.Color") + ":"), gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		outlineColor = new PaintSample(Color.BLUE);
		contentPanel.add(outlineColor, gbc);
		gbc.gridx = 2;
		gbc.weightx = 0;
		JButton button = MnemonicUtils.createButton(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.Select"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(SeriesPropertiesEditor.this, nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.Color"), (Color) outlineColor.getPaint());
				if (color != null)
					outlineColor.setPaint(color);
			}
		});
		contentPanel.add(button, gbc);

		gbc.gridy = 3;
		gbc.gridx = 0;
		gbc.weightx = 0;
		contentPanel.add(MnemonicUtils.createLabel(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.Size") + ":"), gbc);
		gbc.gridx = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		outlineWidthPanel = new StrokeChooserPanelPlus(null, availableLineWidths);
		contentPanel.add(outlineWidthPanel, gbc);

		panel.add(contentPanel, BorderLayout.NORTH);
		return panel;
	}

	// --------------------------------------- Area PANEL

	private JPanel getAreaPanel() {
		// Rows: 0 visible check box, 1 fill color sample with select button.
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.AreaBorderTitle")));

		JPanel contentPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.ipadx = 5;
		gbc.ipady = 5;
		gbc.insets = new Insets(5, 5, 5, 5);

		fillVisibleCheckBox = MnemonicUtils.createCheckBox(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.Visible"));
		contentPanel.add(fillVisibleCheckBox, gbc);

		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		contentPanel.add(MnemonicUtils.createLabel(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.Color") + ":"), gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		fillColor = new PaintSample(Color.BLUE);
		contentPanel.add(fillColor, gbc);
		gbc.gridx = 2;
		gbc.weightx = 0;
		JButton button = MnemonicUtils.createButton(nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.Select"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(SeriesPropertiesEditor.this, nl.ixvodex.libx.jfreechart.Messages.get("SeriesPropertiesEditor.Color"), (Color) fillColor.getPaint());
				if (color != null)
					fillColor.setPaint(color);
			}
		});
		contentPanel.add(button, gbc);

		panel.add(contentPanel, BorderLayout.NORTH);
		return panel;
	}

	/**
	 * Only reports the check box state; this class does not act on it itself.
	 */
	public boolean isRestoreDefaultProperties() {
		return returnToDefaultsCheckBox.isSelected();
	}

	

}
