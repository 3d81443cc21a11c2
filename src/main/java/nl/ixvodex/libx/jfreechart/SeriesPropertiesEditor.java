/*
 * Provides a Swing panel for editing how each legend series of a JFreeChart is drawn: line,
 * marker, outline and fill. The constructor builds sample stroke and shape arrays, then lays out a
 * series combo box above two tabs of chooser widgets. Each combo change copies the widget values
 * into a SeriesProperties cached under the previous LegendItem, then loads the newly chosen one.
 * updateSeriesProperies then writes every cached entry onto the matching renderers of a
 * CombinedDomainXYPlot. All widget fields must exist before the first load, so the tabs are built
 * before the initial selection is processed.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.util.Utf8EncodedPropertiesResourceLoader;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.PaintSample;
import org.jfree.ui.StrokeSample;

public class SeriesPropertiesEditor extends JPanel {
    /**
     * Marker style names handed to SeriesShapes.getShape; their order is the order of the choices
     * in the marker style chooser.
     */
    private static String[] markerStyles = {"square", "diamond", "triangleup", "triangledown", "circle", "x", "+", "rectangle"};
    /**
     * Line style names handed to SeriesShapes.getStroke; their order is the order of the choices
     * in both the line and the outline style choosers.
     */
    private static String[] lineStyles = {"solid", "dashed", "dotted", "dashdot"};
    /**
     * Loaded under ChartPanelPlus's class name, so this editor reads its labels from that class's
     * bundle, through a loader that reads the properties files as UTF-8.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(ChartPanelPlus.class.getName(), Locale.getDefault(), Utf8EncodedPropertiesResourceLoader.INSTANCE);
    /**
     * One StrokeSamplePlus per lineStyles entry, each at width 1; shared by the line and outline
     * style choosers.
     */
    private StrokeSample[] availableLineStyles;
    /**
     * Solid strokes of widths 1 to 5; shared by the line and outline width choosers.
     */
    private StrokeSample[] availableLineWidths;
    /**
     * One sample per markerStyles entry, each at size 10, so only the style differs between them.
     */
    private ShapeSample[] availableMakers;
    /**
     * Circles of sizes 5 to 14, so only the size differs between them.
     */
    private ShapeSample[] availableMarkerSizes;
    private final JFreeChart chart;
    /**
     * Its item at index i is the label of legendItems[i]; getSelectedLegendItem relies on that
     * pairing.
     */
    private JComboBox seriesSelection;
    private LegendItem[] legendItems;

    /**
     * Holds one entry for each legend item that has been selected at least once; the entry is
     * created on first selection, so series never selected have none and updateSeriesProperies
     * leaves them alone.
     */
    private HashMap<LegendItem, SeriesProperties> propertiesCach = new HashMap<LegendItem, SeriesProperties>();
    /**
     * The legend item whose values the widgets currently show; null before the first load or when
     * the legend is empty.
     */
    private LegendItem currentSelection;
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
     * The sample arrays must be built before init, because the chooser panels created in init are
     * constructed from them.
     */
    public SeriesPropertiesEditor(JFreeChart chart) {
        if (chart == null) throw new IllegalArgumentException("chart==null");
        this.chart = chart;

        loadStrokeExamples();
        loadMarkerExamples();

        init();
    }

    private void loadMarkerExamples() {
        // Each marker sample is drawn at size 10, so the style chooser compares shapes of equal
        // size.
        availableMakers = new ShapeSample[markerStyles.length];
        for (int i = 0; i < markerStyles.length; i++) {
            availableMakers[i] = new ShapeSample(SeriesShapes.getShape(markerStyles[i], 10));
        }

        // Sample i is a circle of size i + 5, giving sizes 5 to 14.
        availableMarkerSizes = new ShapeSample[10];
        for (int i = 0; i < availableMarkerSizes.length; i++) {
            availableMarkerSizes[i] = new ShapeSample(SeriesShapes.getShape("circle", i + 5));
        }
    }

    private void loadStrokeExamples() {
        availableLineStyles = new StrokeSample[lineStyles.length];
        for (int i = 0; i < lineStyles.length; i++) {
            // Each style is built at width 1; loadCurrentSelection rebuilds a saved style the same
            // way before selecting it.
            availableLineStyles[i] = new StrokeSamplePlus(SeriesShapes.getStroke(lineStyles[i], 1f));
        }

        availableLineWidths = new StrokeSample[5];
        for (int i = 0; i < availableLineWidths.length; i++) {
            // Sample i is a solid stroke of width i + 1, giving widths 1 to 5.
            availableLineWidths[i] = new StrokeSamplePlus(SeriesShapes.getStroke("solid", i + 1));
        }
    }

    /**
     * Applies the cached properties to the chart's renderers. It works only when the chart's XY
     * plot is a CombinedDomainXYPlot and otherwise returns before saving anything. The current
     * widget values are saved first, so edits to the shown series are included. Every subplot is
     * searched for each series, because the legend item does not say which subplot draws its
     * dataset.
     */
    public void updateSeriesProperies(JFreeChart chart) {
        XYPlot plot = chart.getXYPlot();
        if (!CombinedDomainXYPlot.class.isInstance(plot)) return;
        saveCurrentSelection();
        CombinedDomainXYPlot combinedPlot = (CombinedDomainXYPlot) plot;
        List subplots = combinedPlot.getSubplots();
        for (LegendItem legendItem : legendItems) {
            SeriesProperties properties = propertiesCach.get(legendItem);
            // Series that were never selected have no entry and keep their renderer settings.
            if (properties == null) continue;
            for (Object subplot : subplots) {
                if (!XYPlot.class.isInstance(subplot)) continue;
                XYPlot xySubPlot = (XYPlot) subplot;
                // A null renderer means this subplot does not draw the legend item's dataset, so
                // the next subplot is tried.
                XYItemRenderer renderer = xySubPlot.getRendererForDataset((XYDataset) legendItem.getDataset());
                if (renderer == null) continue;
                int index = legendItem.getSeriesIndex();
                // An overrulable renderer hands each series index its own renderer, so the
                // settings are written to that per-series renderer instead.
                if (OverrulableStandardXYRenderer.class.isInstance(renderer)) {
                    OverrulableStandardXYRenderer overrulableRenderer = (OverrulableStandardXYRenderer) renderer;
                    renderer = overrulableRenderer.getOverrulingRenderer(index);
                }
                if (XYLineAndShapeRenderer.class.isInstance(renderer)) {
                    // The saved style name and width are turned back into a Stroke, e.g. "dashed"
                    // with width 3 gives the dashed stroke of width 3.
                    Stroke stroke = SeriesShapes.getStroke(properties.getStrokeStyle(), properties.getStrokeWidth());
                    XYLineAndShapeRenderer lineShapeRenderer = (XYLineAndShapeRenderer) renderer;
                    lineShapeRenderer.setSeriesLinesVisible(index, properties.isStrokeVisible());
                    lineShapeRenderer.setSeriesStroke(index, stroke);
                    // Both flags make the renderer use the per-series fill and outline paints set
                    // below for the markers.
                    lineShapeRenderer.setUseFillPaint(true);
                    lineShapeRenderer.setUseOutlinePaint(true);

                    Shape shape = SeriesShapes.getShape(properties.getShapeStyle(), properties.getShapeSize());
                    lineShapeRenderer.setSeriesShapesVisible(index, properties.isShapeVisible());
                    lineShapeRenderer.setSeriesShape(index, shape);
                    // A hidden fill, outline or line is painted in the chart background paint, so
                    // it blends into the background while the flag itself still controls drawing
                    // of lines and shapes.
                    lineShapeRenderer.setSeriesFillPaint(index, properties.isFillVisible() ? properties.getFillColor() : chart.getBackgroundPaint());
                    lineShapeRenderer.setSeriesOutlinePaint(index, properties.isOutlineVisible() ? properties.getOutlineColor() : chart.getBackgroundPaint());
                    lineShapeRenderer.setSeriesPaint(index, properties.isStrokeVisible() ? properties.getStrokeColor() : chart.getBackgroundPaint());
                } else if (XYBarRenderer.class.isInstance(renderer)) {
                    Stroke stroke = SeriesShapes.getStroke(properties.getOutlineStyle(), properties.getOutlineWidth());
                    XYBarRenderer barRenderer = (XYBarRenderer) renderer;
                    // setDrawBarOutline applies to the whole renderer, so when several series
                    // share one bar renderer the value from the last legend item processed stays.
                    barRenderer.setDrawBarOutline(properties.isOutlineVisible());
                    barRenderer.setSeriesOutlinePaint(index, properties.getOutlineColor());
                    barRenderer.setSeriesOutlineStroke(index, stroke);
                    // A bar with its fill turned off is painted in the chart background paint.
                    barRenderer.setSeriesPaint(index, properties.isFillVisible() ? properties.getFillColor() : chart.getBackgroundPaint());
                }
            }
        }
    }

    private void init() {
        setLayout(new BorderLayout());
        // Adds the titled border around the whole editor; the series combo goes to the north and
        // the tabs to the center.
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), BUNDLE.getString("SeriesPropertiesEditor.SeriesLabel") + ":"));
        initSeriesSelectionPanel();
        initTabbedPanel();
        // Processes the combo's initial selection by hand, because filling a JComboBox at
        // construction fires no action event. With at least one legend item the first item is
        // selected and loaded; with none the selected index is -1 and nothing is loaded.
        seriesSelection_ActionPerformed(null);
    }

    /**
     * The line tab gets index 0 and the area tab index 1; seriesSelection_ActionPerformed picks a
     * tab by these indices.
     */
    private void initTabbedPanel() {
        tabbedPane = new JTabbedPane();
        JPanel linePanel = getMainLinePanel();
        tabbedPane.add(BUNDLE.getString("SeriesPropertiesEditor.LineTabTitle"), linePanel);
        JPanel areaPanel = getMainAreaPanel();
        tabbedPane.add(BUNDLE.getString("SeriesPropertiesEditor.AreaTabTitle"), areaPanel);
        add(tabbedPane, BorderLayout.CENTER);
    }

    private void initSeriesSelectionPanel() {
        JPanel seriesPanel = new JPanel(new BorderLayout(5, 5));
        // The legend items come from the chart's top-level plot, and their labels become the combo
        // entries in the same order.
        LegendItemCollection collection = chart.getPlot().getLegendItems();

        // create items
        String[] items = new String[collection.getItemCount()];
        legendItems = new LegendItem[collection.getItemCount()];
        for (int i = 0; i < collection.getItemCount(); i++) {
            legendItems[i] = collection.get(i);
            items[i] = legendItems[i].getLabel();
        }

        seriesSelection = new JComboBox(items);
        seriesPanel.add(seriesSelection, BorderLayout.CENTER);
        add(seriesPanel, BorderLayout.NORTH);
        // The listener is added after the combo is filled, so filling it does not trigger a load
        // before the tabs and widgets exist.
        seriesSelection.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                seriesSelection_ActionPerformed(e);
            }
        });
    }

    /**
     * Creates the stroke sample panel.
     *
     * @return The stroke sample panel.
     */
    private JPanel getStrokePanel() {
        JPanel main = new JPanel(new BorderLayout());
        main.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("SeriesPropertiesEditor.LineBorderTitle")));
        JPanel interior = new JPanel(new GridBagLayout());
        // A single constraints object is mutated and reused for each row, so every field a row
        // needs must be set again before its add call.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.ipadx = 5;
        constraints.ipady = 5;
        constraints.insets = new Insets(5, 5, 5, 5);

        strokeVisibleCheckBox = new JCheckBox(BUNDLE.getString("SeriesPropertiesEditor.Visible"));
        // Row 0 holds the visibility check box alone, placed with the default constraint values.
        interior.add(strokeVisibleCheckBox, constraints);

        // add the stroke style combox
        constraints.gridy = 1;
        constraints.weightx = 0;
        interior.add(new JLabel(BUNDLE.getString("SeriesPropertiesEditor.Style") + ":"), constraints);
        constraints.gridx = 1;
        // The chooser spans columns 1 and 2, so it lines up with the color sample plus its Select
        // button on the next row.
        constraints.gridwidth = 2;
        constraints.weightx = 1.0;
        strokeStylePanel = new StrokeChooserPanelPlus(null, availableLineStyles);
        interior.add(strokeStylePanel, constraints);

        // add the line color selection
        constraints.gridy = 2;
        constraints.gridx = 0;
        // gridwidth is set back to 1 because the previous row left it at 2.
        constraints.gridwidth = 1;
        constraints.weightx = 0;
        interior.add(new JLabel(BUNDLE.getString("SeriesPropertiesEditor.Color") + ":"), constraints);
        constraints.gridx = 1;
        constraints.weightx = 1.0;
        // The cast to Color in the Select button and in saveCurrentSelection requires this sample
        // to hold a Color, so any paint loaded into it must be a Color.
        strokeColor = new PaintSample(Color.BLUE);
        interior.add(strokeColor, constraints);
        constraints.gridx = 2;
        constraints.weightx = 0;
        JButton colorButton = new JButton(BUNDLE.getString("SeriesPropertiesEditor.Select"));
        colorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color c = JColorChooser.showDialog(SeriesPropertiesEditor.this, BUNDLE.getString("SeriesPropertiesEditor.Color"), (Color) SeriesPropertiesEditor.this.strokeColor.getPaint());
                // showDialog returns null when the dialog is cancelled, and the current color is
                // then kept.
                if (c != null) {
                    SeriesPropertiesEditor.this.strokeColor.setPaint(c);
                }
            }
        });
        interior.add(colorButton, constraints);

        // add the line width panel
        constraints.gridy = 3;
        constraints.gridx = 0;
        constraints.weightx = 0;
        interior.add(new JLabel(BUNDLE.getString("SeriesPropertiesEditor.Size") + ":"), constraints);
        constraints.gridx = 1;
        // The width chooser again spans two columns, like the style chooser.
        constraints.gridwidth = 2;
        constraints.weightx = 1.0;
        strokeWidthPanel = new StrokeChooserPanelPlus(null, availableLineWidths);
        interior.add(strokeWidthPanel, constraints);

        main.add(interior, BorderLayout.NORTH);
        return main;
    }

    /**
     * Builds the marker box with three rows: visibility, style and size; the constraints object is
     * reused row by row as in getStrokePanel.
     */
    private JPanel getShapePanel() {
        JPanel main = new JPanel(new BorderLayout());
        main.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("SeriesPropertiesEditor.MarkerBorderTitle")));
        JPanel interior = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.ipadx = 5;
        constraints.ipady = 5;
        constraints.insets = new Insets(5, 5, 5, 5);

        shapeVisibleCheckBox = new JCheckBox(BUNDLE.getString("SeriesPropertiesEditor.Visible"));
        interior.add(shapeVisibleCheckBox, constraints);

        // add the shape style combox
        constraints.gridy = 1;
        constraints.weightx = 0;
        interior.add(new JLabel(BUNDLE.getString("SeriesPropertiesEditor.Style") + ":"), constraints);
        constraints.gridx = 1;
        constraints.gridwidth = 2;
        constraints.weightx = 1.0;
        shapeStylePanel = new ShapeChooserPanel(null, availableMakers);
        interior.add(shapeStylePanel, constraints);

        // add the shape size panel
        constraints.gridy = 2;
        constraints.gridx = 0;
        // gridwidth goes back to 1 for the label after the style row set it to 2.
        constraints.gridwidth = 1;
        constraints.weightx = 0;
        interior.add(new JLabel(BUNDLE.getString("SeriesPropertiesEditor.Size") + ":"), constraints);
        constraints.gridx = 1;
        constraints.gridwidth = 2;
        constraints.weightx = 1.0;

        shapeSizePanel = new ShapeChooserPanel(null, availableMarkerSizes);
        interior.add(shapeSizePanel, constraints);

        main.add(interior, BorderLayout.NORTH);
        return main;
    }


    /**
     * The old selection must be saved before currentSelection is replaced; otherwise the widget
     * values would be stored under the newly chosen series.
     */
    private void seriesSelection_ActionPerformed(ActionEvent e) {
        // store current selection info
        saveCurrentSelection();

        // update to new selection
        currentSelection = getSelectedLegendItem();
        loadCurrentSelection();

        // show the correct panel
        if (currentSelection != null) {
            // A series whose line is visible opens on the line tab (index 0), any other series on
            // the area tab (index 1).
            tabbedPane.setSelectedIndex(currentSelection.isLineVisible() ? 0 : 1);
        }
    }

    /**
     * On the first visit to a series it creates an empty cache entry and fills the widgets from
     * the legend item itself. That entry stays at its default values until the next
     * saveCurrentSelection copies the widgets into it. Later visits fill the widgets from the
     * entry instead.
     */
    private void loadCurrentSelection() {
        if (currentSelection == null) return;
        SeriesProperties properties = propertiesCach.get(currentSelection);

        if (properties == null) {
            // create new one
            propertiesCach.put(currentSelection, new SeriesProperties());

            // update properties panel stroke
            strokeVisibleCheckBox.setSelected(currentSelection.isLineVisible());
            strokeColor.setPaint(currentSelection.getLinePaint());
            // The legend's line stroke is handed to both the style and the width chooser.
            strokeStylePanel.setSelectedStroke(currentSelection.getLineStroke());
            strokeWidthPanel.setSelectedStroke(currentSelection.getLineStroke());

            // update properties panel shape
            shapeVisibleCheckBox.setSelected(currentSelection.isShapeVisible());
            // The legend's shape is handed to both the style and the size chooser.
            shapeStylePanel.setSelectedShape(currentSelection.getShape());
            shapeSizePanel.setSelectedShape(currentSelection.getShape());

            // update outline
            outlineVisibleCheckBox.setSelected(currentSelection.isShapeOutlineVisible());
            outlineColor.setPaint(currentSelection.getOutlinePaint());
            outlineStylePanel.setSelectedStroke(currentSelection.getOutlineStroke());
            outlineWidthPanel.setSelectedStroke(currentSelection.getOutlineStroke());

            // update fill
            fillVisibleCheckBox.setSelected(currentSelection.isShapeFilled());
            fillColor.setPaint(currentSelection.getFillPaint());
        } else {
            // update properties panel stroke
            strokeVisibleCheckBox.setSelected(properties.isStrokeVisible());
            strokeColor.setPaint(properties.getStrokeColor());
            // Strokes are rebuilt the way loadStrokeExamples builds its samples: the style at
            // width 1, and a solid stroke at the saved width, e.g. width 3 gives the solid width-3
            // stroke.
            strokeStylePanel.setSelectedStroke(SeriesShapes.getStroke(properties.getStrokeStyle(), 1f));
            strokeWidthPanel.setSelectedStroke(SeriesShapes.getStroke("solid", properties.getStrokeWidth()));

            // update properties panel shape
            shapeVisibleCheckBox.setSelected(properties.isShapeVisible());
            // Shapes are rebuilt the way loadMarkerExamples builds its samples: the style at size
            // 10, and a circle at the saved size.
            shapeStylePanel.setSelectedShape(SeriesShapes.getShape(properties.getShapeStyle(), 10));
            shapeSizePanel.setSelectedShape(SeriesShapes.getShape("circle", properties.getShapeSize()));

            // update outline
            outlineVisibleCheckBox.setSelected(properties.isOutlineVisible());
            outlineColor.setPaint(properties.getOutlineColor());
            outlineStylePanel.setSelectedStroke(SeriesShapes.getStroke(properties.getOutlineStyle(), 1f));
            outlineWidthPanel.setSelectedStroke(SeriesShapes.getStroke("solid", properties.getOutlineWidth()));

            // update fill
            fillVisibleCheckBox.setSelected(properties.isFillVisible());
            fillColor.setPaint(properties.getFillColor());
        }
    }

    /**
     * Copies every widget value into the current series' cache entry. It does nothing when
     * currentSelection is null or has no entry, which is the case before the first load. Selected
     * sample strokes and shapes are turned back into style names and sizes through SeriesShapes,
     * so the entry stores names and numbers rather than Stroke or Shape objects.
     */
    private void saveCurrentSelection() {
        SeriesProperties properties = propertiesCach.get(currentSelection);
        if (properties != null) {
            properties.setStrokeVisible(strokeVisibleCheckBox.isSelected());
            properties.setStrokeStyle(SeriesShapes.getStrokeStyle(strokeStylePanel.getSelectedStroke()));
            properties.setStrokeWidth(SeriesShapes.getStrokeWidth(strokeWidthPanel.getSelectedStroke()));
            // The casts require each color sample to hold a Color.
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
    }

    /**
     * Returns the currently selected series.
     *
     * @return The currently selected series.
     */
    protected LegendItem getSelectedLegendItem() {
        // A negative index means nothing is selected, which happens when the legend has no items.
        int selectedIndex = seriesSelection.getSelectedIndex();
        if (selectedIndex < 0)
            return null;
        return legendItems[selectedIndex];
    }

    /**
     * Creates the main line panel.
     *
     * @return The panel with the stroke and shape panels.
     */
    private JPanel getMainLinePanel() {
        JPanel main = new JPanel(new BorderLayout());
        // The stroke box sits at the top, with the marker box filling the space below it.
        main.add(getStrokePanel(), BorderLayout.NORTH);
        main.add(getShapePanel(), BorderLayout.CENTER);
        return main;
    }

    /**
     * Creates the main area panel.
     *
     * @return The panel with the outline and area panels.
     */
    private JPanel getMainAreaPanel() {
        JPanel main = new JPanel(new BorderLayout());
        // The outline box sits at the top, with the fill box filling the space below it.
        main.add(getOutlinePanel(), BorderLayout.NORTH);
        main.add(getAreaPanel(), BorderLayout.CENTER);
        return main;
    }

    /**
     * Creates the outline panel.
     *
     * @return The outline panel.
     */
    private JPanel getOutlinePanel() {
        JPanel main = new JPanel(new BorderLayout());
        main.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("SeriesPropertiesEditor.OutlineBorderTitle")));
        JPanel interior = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.ipadx = 5;
        constraints.ipady = 5;
        constraints.insets = new Insets(5, 5, 5, 5);

        outlineVisibleCheckBox = new JCheckBox(BUNDLE.getString("SeriesPropertiesEditor.Visible"));
        interior.add(outlineVisibleCheckBox, constraints);

        // add the outline style combox
        constraints.gridy = 1;
        constraints.weightx = 0;
        interior.add(new JLabel(BUNDLE.getString("SeriesPropertiesEditor.Style") + ":"), constraints);
        constraints.gridx = 1;
        constraints.gridwidth = 2;
        constraints.weightx = 1.0;
        // The outline choosers reuse the same style and width sample arrays as the line choosers.
        outlineStylePanel = new StrokeChooserPanelPlus(null, availableLineStyles);
        interior.add(outlineStylePanel, constraints);

        // add the outline color selection
        constraints.gridy = 2;
        constraints.gridx = 0;
        constraints.gridwidth = 1;
        constraints.weightx = 0;
        interior.add(new JLabel(BUNDLE.getString("SeriesPropertiesEditor.Color") + ":"), constraints);
        constraints.gridx = 1;
        constraints.weightx = 1.0;
        outlineColor = new PaintSample(Color.BLUE);
        interior.add(outlineColor, constraints);
        constraints.gridx = 2;
        constraints.weightx = 0;
        JButton colorButton = new JButton(BUNDLE.getString("SeriesPropertiesEditor.Select"));
        colorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color c = JColorChooser.showDialog(SeriesPropertiesEditor.this, BUNDLE.getString("SeriesPropertiesEditor.Color"), (Color) SeriesPropertiesEditor.this.outlineColor.getPaint());
                if (c != null) {
                    SeriesPropertiesEditor.this.outlineColor.setPaint(c);
                }
            }
        });
        interior.add(colorButton, constraints);

        // This row builds the outline width chooser; gridwidth is still 1 from the color row until
        // it is set to 2 below.
        constraints.gridy = 3;
        constraints.gridx = 0;
        constraints.weightx = 0;
        interior.add(new JLabel(BUNDLE.getString("SeriesPropertiesEditor.Size") + ":"), constraints);
        constraints.gridx = 1;
        constraints.gridwidth = 2;
        constraints.weightx = 1.0;
        outlineWidthPanel = new StrokeChooserPanelPlus(null, availableLineWidths);
        interior.add(outlineWidthPanel, constraints);

        main.add(interior, BorderLayout.NORTH);
        return main;
    }

    /**
     * Creates the area fill panel.
     *
     * @return The area fill panel.
     */
    private JPanel getAreaPanel() {
        JPanel main = new JPanel(new BorderLayout());
        main.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("SeriesPropertiesEditor.AreaBorderTitle")));
        JPanel interior = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.ipadx = 5;
        constraints.ipady = 5;
        constraints.insets = new Insets(5, 5, 5, 5);

        // The fill box has only a visibility check box and a color, with no style or size
        // choosers.
        fillVisibleCheckBox = new JCheckBox(BUNDLE.getString("SeriesPropertiesEditor.Visible"));
        interior.add(fillVisibleCheckBox, constraints);

        // add the fill color selection
        constraints.gridy = 1;
        constraints.weightx = 0;
        constraints.gridx = 0;
        // gridx and gridwidth are set explicitly because this label is the first cell placed in
        // column 0 on this row.
        constraints.gridwidth = 1;
        interior.add(new JLabel(BUNDLE.getString("SeriesPropertiesEditor.Color") + ":"), constraints);
        constraints.gridx = 1;
        constraints.weightx = 1.0;
        fillColor = new PaintSample(Color.BLUE);
        interior.add(fillColor, constraints);
        constraints.gridx = 2;
        constraints.weightx = 0;
        JButton colorButton = new JButton(BUNDLE.getString("SeriesPropertiesEditor.Select"));
        colorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color c = JColorChooser.showDialog(SeriesPropertiesEditor.this, BUNDLE.getString("SeriesPropertiesEditor.Color"), (Color) SeriesPropertiesEditor.this.fillColor.getPaint());
                if (c != null) {
                    SeriesPropertiesEditor.this.fillColor.setPaint(c);
                }
            }
        });
        interior.add(colorButton, constraints);

        main.add(interior, BorderLayout.NORTH);
        return main;
    }

    /**
     * Holds one series' chosen settings as style names, sizes and colors. A new instance has null
     * styles and colors, zero widths and size, and false flags until saveCurrentSelection fills it
     * from the widgets.
     */
    private class SeriesProperties {
        /**
         * A name from lineStyles, as returned by SeriesShapes.getStrokeStyle.
         */
        private String strokeStyle;
        /**
         * The width passed to SeriesShapes.getStroke together with strokeStyle.
         */
        private float strokeWidth;
        private Color strokeColor;
        private boolean strokeVisible;
        /**
         * A name from markerStyles, as returned by SeriesShapes.getShapeStyle.
         */
        private String shapeStyle;
        /**
         * The size passed to SeriesShapes.getShape together with shapeStyle.
         */
        private int shapeSize;
        private Color shapeColor;
        private boolean shapeVisible;
        private String outlineStyle;
        private float outlineWidth;
        private Color outlineColor;
        /**
         * When false, updateSeriesProperies paints the outline in the chart background paint for
         * line renderers and turns bar outlines off.
         */
        private boolean outlineVisible;
        private Color fillColor;
        /**
         * When false, the fill is painted in the chart background paint by updateSeriesProperies.
         */
        private boolean fillVisible;

        public String getStrokeStyle() {
            return strokeStyle;
        }

        public void setStrokeStyle(String lineStyle) {
            this.strokeStyle = lineStyle;
        }

        public float getStrokeWidth() {
            return strokeWidth;
        }

        public void setStrokeWidth(float lineWidth) {
            this.strokeWidth = lineWidth;
        }

        /**
         * Returned as Paint so it can be passed straight to setSeriesPaint.
         */
        public Paint getStrokeColor() {
            return strokeColor;
        }

        public void setStrokeColor(Color lineColor) {
            this.strokeColor = lineColor;
        }

        public boolean isStrokeVisible() {
            return strokeVisible;
        }

        public void setStrokeVisible(boolean lineVisible) {
            this.strokeVisible = lineVisible;
        }

        public String getShapeStyle() {
            return shapeStyle;
        }

        public void setShapeStyle(String markerStyle) {
            this.shapeStyle = markerStyle;
        }

        public int getShapeSize() {
            return shapeSize;
        }

        public void setShapeSize(int markerSize) {
            this.shapeSize = markerSize;
        }

        public boolean isShapeVisible() {
            return shapeVisible;
        }

        public void setShapeVisible(boolean markerVisible) {
            this.shapeVisible = markerVisible;
        }

        public String getOutlineStyle() {
            return outlineStyle;
        }

        public void setOutlineStyle(String outlineStyle) {
            this.outlineStyle = outlineStyle;
        }

        public float getOutlineWidth() {
            return outlineWidth;
        }

        public void setOutlineWidth(float outlineWidth) {
            this.outlineWidth = outlineWidth;
        }

        public Color getOutlineColor() {
            return outlineColor;
        }

        public void setOutlineColor(Color outlineColor) {
            this.outlineColor = outlineColor;
        }

        public boolean isOutlineVisible() {
            return outlineVisible;
        }

        public void setOutlineVisible(boolean outlineVisible) {
            this.outlineVisible = outlineVisible;
        }

        public Color getFillColor() {
            return fillColor;
        }

        public void setFillColor(Color fillColor) {
            this.fillColor = fillColor;
        }

        public boolean isFillVisible() {
            return fillVisible;
        }

        public void setFillVisible(boolean fillVisible) {
            this.fillVisible = fillVisible;
        }
    }
}
