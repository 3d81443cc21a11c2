/*
 * Creates JFreeChart's default chart editor for a chart and wraps it in an ExtendedChartEditor,
 * which may add a series properties tab.
 */
package nl.ixvodex.libx.jfreechart;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.editor.ChartEditor;
import org.jfree.chart.editor.ChartEditorFactory;
import org.jfree.chart.editor.DefaultChartEditorFactory;

public class ExtendedChartEditorFactory implements ChartEditorFactory {

    public ChartEditor createEditor(JFreeChart chart) {
        ChartEditor editor = new DefaultChartEditorFactory().createEditor(chart);

        return new ExtendedChartEditor(editor, chart);
    }
}
