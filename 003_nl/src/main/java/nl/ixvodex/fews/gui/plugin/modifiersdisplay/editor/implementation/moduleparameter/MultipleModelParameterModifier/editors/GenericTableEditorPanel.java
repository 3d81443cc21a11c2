/*
 * A non-modal dialog for viewing and editing a one-column numeric table, shown both as a JTable
 * and as a line chart. initSwing reads column A of every row of the original and modified
 * GlobalTableComplexType into arrays. It wraps them in one GenericTableEditorDataModel, which the
 * table model and the XYPlot both read. The chart sits above the table in a split pane, with the
 * buttons below. Clicking the chart, unless the dialog is read-only, turns the click point into an
 * index and a value rounded to two decimals and hands them to the table model. OK writes the
 * model's values back into the modified table as strings, sets the edit flag if any value changed,
 * and stores the table through PiModuleParameters at the given row.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.editors;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.text.FieldPosition;
import java.text.NumberFormat;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.castor.pi.GlobalTableComplexType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.editors.userdefined.GenericTableCellRenderer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;
import nl.ixvodex.libx.jfreechart.NumberAxisPlus;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LabelNumberFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.SwingUtils;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.ui.RectangleEdge;

public class GenericTableEditorPanel extends JDisposableDialog {

    private final GlobalTableComplexType modifiedGlobalTableComplexType;
    private final GlobalTableComplexType originalGlobalTableComplexType;
    private final String[] columnNames;
    private final String labelFixedValueAxis;
    private final String labelTableAxis;
    private final String title;
    private final boolean switchAxis;
    /**
     * Starts false and is set only by the OK button, when at least one written value differs from
     * the stored text; Cancel, Close and closing the window leave it false.
     */
    private boolean edit = false;
    private final PiModuleParameters parameters;
    private final int row;
    private final boolean readOnly;

    public GenericTableEditorPanel(final Window owner,
                                   final String title,
                                   final GlobalTableComplexType originalGlobalTableComplexType,
                                   final GlobalTableComplexType modifiedGlobalTableComplexType,
                                   final String[] columnNames,
                                   final String labelFixedValueAxis,
                                   final String labelTableAxis,
                                   final boolean switchAxis,
                                   final PiModuleParameters parameters,
                                   final int row,
                                   final boolean readOnly) {
        super(owner, title);
        this.setModal(false);
        this.readOnly = readOnly;
        this.modifiedGlobalTableComplexType  = modifiedGlobalTableComplexType;
        this.originalGlobalTableComplexType  = originalGlobalTableComplexType;
        this.columnNames            = columnNames;
        this.labelFixedValueAxis    = labelFixedValueAxis;
        this.labelTableAxis         = labelTableAxis;
        this.title                  = title;
        this.switchAxis             = switchAxis;
        this.parameters             = parameters;
        this.row                    = row;

        initSwing();

        WindowUtils.centerToOwner(this);
    }

    /**
     * Callers can read this after the dialog is disposed to learn whether OK changed anything.
     */
    public boolean isEdit() {
        return edit;
    }

    private void initSwing() {
        // The row count of the modified table sizes all three arrays, so the original table must
        // have at least as many rows or getRow fails.
        int lengthTable = this.modifiedGlobalTableComplexType.getRowCount();
        double[] headerValues = new double[lengthTable];
        double[] originalTableValues = new double[lengthTable];
        double[] modifiedTableValues = new double[originalTableValues.length];
        for (int i=0; i<lengthTable; i++) {
            // Header values are just the indices 0..n-1, so the fixed-value axis runs over
            // positions, and the tick formatter in createAxis turns them into column names.
            headerValues[i] = i;
            // Original values use Double.parseDouble, which throws on text that is not a number,
            // while modified values go through TextUtils.parseDouble.
            originalTableValues[i] = Double.parseDouble(this.originalGlobalTableComplexType.getRow(i).getA());
            modifiedTableValues[i] = TextUtils.parseDouble(this.modifiedGlobalTableComplexType.getRow(i).getA());
        }
        final GenericTableEditorDataModel model = new GenericTableEditorDataModel(headerValues, originalTableValues, modifiedTableValues, switchAxis);

        JButtonPanel buttonPanel = createButtonPanel(model);

        GenericTableEditorTableModel tableModel = new GenericTableEditorTableModel(model, columnNames, readOnly);
        JTablePlus table = createTable(tableModel);
        JScrollPane scrollPane = new JScrollPane(table);

        final JSplitPane splitPane = new JSplitPane();

        final XYPlot plot = new XYPlot();
        plot.setDataset(model);

        final NumberAxisPlus tableValueAxis = new NumberAxisPlus(labelTableAxis);
        // The starting range comes from the data model, which clamps a positive minimum to 0 and
        // adds 10% to the maximum; values 3..10 give a range of 0 to 11.
        tableValueAxis.setRange(new Range(model.getMinTableValue(), model.getMaxTableValue()));

        final Font labelFont = SwingUtils.getFont(10.0f);
        tableValueAxis.setLabelFont(labelFont);
        // Auto-range is off, so only the range set here and in the change listener applies.
        tableValueAxis.setAutoRange(false);

        final Font axisFont = SwingUtils.getFont(9.0f);
        tableValueAxis.setTickLabelFont(axisFont);

        final NumberAxisPlus fixedValueAxis = createAxis();
        fixedValueAxis.setLabelFont(labelFont);
        fixedValueAxis.setTickLabelFont(axisFont);

        setAxis(plot, tableValueAxis, fixedValueAxis);

        // Lines and shapes are both on, so each of the two series is drawn as a connected line
        // with markers.
        plot.setRenderer(new XYLineAndShapeRenderer(true, true));

        final JFreeChartPlus chart = new JFreeChartPlus(title, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
        chart.setBackgroundPaint(PredefinedColor.CHART_BACKGROUND.getColor());

        ChartPanelPlus chartPanel = createChartPanel(tableModel, tableValueAxis, fixedValueAxis, chart);

        addPanelsToSplitPane(scrollPane, splitPane, chartPanel);

        setLayout(new BorderLayout());
        add(buttonPanel, BorderLayout.SOUTH);
        add(splitPane, BorderLayout.CENTER);


        setSize(new Dimension(700, 570));
        // With a 570 pixel high dialog, the chart on top gets about 400 pixels and the table gets
        // the rest.
        splitPane.setDividerLocation(400);

        // The data model keeps a single listener, so this replaces any listener registered earlier
        // through plot.setDataset. After a value change, this lambda recomputes the table axis
        // range and repaints the chart panel.
        model.addChangeListener(event -> {
            tableValueAxis.setRange(new Range(model.getMinTableValue(), model.getMaxTableValue()));
            chartPanel.repaint();
        });
    }

    private JButtonPanel createButtonPanel(final GenericTableEditorDataModel model) {
        JButtonPanel buttonPanel = new JButtonPanel(this.rootPane);
        if (readOnly){
            buttonPanel.addCloseButton(e -> dispose());
        } else {
            buttonPanel.addCancelButton(e -> dispose());
            buttonPanel.addOkButton(e -> {
                // For each index below the number of column names, the model value is turned into
                // text with String.valueOf and written back, whether or not it changed. Only a
                // difference found by TextUtils.equals sets the flag.
                for (int i=0; i<columnNames.length; i++) {
                    String originValue = this.modifiedGlobalTableComplexType.getRow(i).getA();
                    String modifiedValue = String.valueOf(model.getTableValue(i));
                    if (!TextUtils.equals(originValue,modifiedValue)){
                        edit = true;
                    }
                    this.modifiedGlobalTableComplexType.getRow(i).setA(modifiedValue);
                }
                // The updated table is stored for the dialog's row only after all values are
                // written, and the dialog then closes.
                parameters.setParameterValue(row, modifiedGlobalTableComplexType);
                dispose();
            });
        }
        return buttonPanel;
    }

    private NumberAxisPlus createAxis() {
        return new NumberAxisPlus(labelFixedValueAxis) {
            @Override
            public NumberTickUnit getTickUnit() {
                // A fixed unit of 1.0 puts one tick on each whole index, so each tick matches one
                // column name.
                return new NumberTickUnit(1.0);
            }

            // tick labels show the column names instead of the index
            @Override
            public NumberFormat getNumberFormatOverride() {
                return new LabelNumberFormat(Clasz.doubles.emptyArray(), Clasz.strings.emptyArray()) {
                    @Override
                    public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
                        // Ticks fall on whole numbers, so the int cast picks the exact index; the
                        // tick at 2.0 shows columnNames[2].
                        return new StringBuffer(columnNames[(int) number]);
                    }
                };
            }
        };
    }

    private ChartPanelPlus createChartPanel(final GenericTableEditorTableModel tableModel,
                                            final NumberAxisPlus tableValueAxis,
                                            final NumberAxisPlus fixedValueAxis,
                                            final JFreeChartPlus chart) {
        return new ChartPanelPlus(chart, false, false, false, false, false) {

            @Override
            public void mouseClicked(MouseEvent event) {
                // In read-only mode clicks are ignored, so the chart cannot change values.
                if (readOnly) return;
                Rectangle2D dataArea = this.getChartRenderingInfo().getPlotInfo().getDataArea();
                double tableValue;
                double fixedValue;
                // The axis a click reads depends on the layout from setAxis. With switchAxis,
                // table values lie along the bottom edge and indices along the left edge; without
                // it, the reverse.
                if (switchAxis) {
                    tableValue = tableValueAxis.java2DToValue(event.getX(), dataArea, RectangleEdge.BOTTOM);
                    fixedValue = fixedValueAxis.java2DToValue(event.getY(), dataArea, RectangleEdge.LEFT);
                } else {
                    tableValue = tableValueAxis.java2DToValue(event.getY(), dataArea, RectangleEdge.LEFT);
                    fixedValue = fixedValueAxis.java2DToValue(event.getX(), dataArea, RectangleEdge.BOTTOM);
                }
                // The click snaps to the nearest index, so a fixed-axis value of 2.6 selects index
                // 3.
                int index = (int) Math.round(fixedValue);
                // The value is rounded to two decimals: 4.567 becomes Math.round(456.7) = 457,
                // then 4.57.
                tableValue = Math.round(tableValue*100.0)/100.0;
                // The rounded value goes to the table model at row 1 and at the column of the
                // snapped index.
                tableModel.setValueAt(tableValue, 1, index);
            }
        };
    }

    private static void addPanelsToSplitPane(JScrollPane tableScrollPanel, JSplitPane splitPane, ChartPanelPlus chartPanel) {
        // A vertical split stacks its parts, so the chart ends up above and the table below.
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.add(tableScrollPanel, "bottom");
        splitPane.add(chartPanel, "top");
    }

    private void setAxis(XYPlot plot, final NumberAxisPlus tableValueAxis, final NumberAxisPlus fixedValueAxis) {
        // This layout must match the data model's switchAxis, whose getX and getY put table values
        // on the domain in switch mode and on the range otherwise.
        if (switchAxis) {
            plot.setDomainAxis(tableValueAxis);
            plot.setRangeAxis(fixedValueAxis);
        } else {
            plot.setDomainAxis(fixedValueAxis);
            plot.setRangeAxis(tableValueAxis);
        }
    }

    private static JTablePlus createTable(final GenericTableEditorTableModel tableModel) {
        final JTablePlus table = new JTablePlus();
        // The renderer gets the table header's background color. It is registered for
        // Object.class, so it covers every cell that has no more specific renderer.
        final TableCellRenderer cellRenderer = new GenericTableCellRenderer(table.getTableHeader().getBackground());
        table.setDefaultRenderer(Object.class, cellRenderer);
        table.setModel(tableModel);
        return table;
    }
}
