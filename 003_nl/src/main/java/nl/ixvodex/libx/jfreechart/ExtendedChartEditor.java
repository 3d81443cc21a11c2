/*
 * Wraps a standard chart editor panel. When the chart shows series from a TimeSeriesChartBeanModel
 * dataset, it adds a series properties tab as the first tab of that editor's tabbed pane.
 * updateChart applies the series tab's changes first and then passes the chart on to the wrapped
 * editor.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBeanModel;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.editor.ChartEditor;
import org.jfree.data.general.Dataset;

public class ExtendedChartEditor extends JPanel implements ChartEditor {

    private ChartEditor rootEditor;
    private SeriesPropertiesEditor seriesEditor;

    /**
     * The wrapped editor must be a JPanel holding a JTabbedPane, either directly or inside nested
     * JPanels. Otherwise construction fails before anything is added.
     */
    public ExtendedChartEditor(ChartEditor rootEditor, JFreeChart chart) {
        if (rootEditor == null) {
            throw new IllegalArgumentException("rootEditor == null");
        } else if (!JPanel.class.isInstance(rootEditor)) {
            throw new IllegalArgumentException("rootEditor does not extend JPanel");
        }

        JTabbedPane tabPane = getTabbedPane((JPanel) rootEditor);

        if (tabPane == null) {
            throw new IllegalArgumentException("rootEditor does not contain JTabbedPane component");
        }

        extendEditorComponent(tabPane, chart);

        this.rootEditor = rootEditor;
        add((Component) rootEditor);
    }

    public void updateChart(JFreeChart chart) {
        // The series properties are applied first, and then the wrapped editor applies its own
        // changes to the same chart.
        if (seriesEditor != null) {
            seriesEditor.updateSeriesProperties(chart);
        }

        rootEditor.updateChart(chart);
    }

    /**
     * Searches depth first through nested JPanels and returns the first JTabbedPane it finds.
     * Components of other types are not searched.
     */
    private JTabbedPane getTabbedPane(JPanel editor) {
        for (Component component : editor.getComponents()) {
            JTabbedPane tabPane = null;

            if (JTabbedPane.class.isInstance(component)) {
                tabPane = (JTabbedPane) component;
            }

            if (JPanel.class.isInstance(component)) {
                tabPane = getTabbedPane((JPanel) component);
            }

            if (tabPane != null) {
                return tabPane;
            }
        }

        return null;
    }

    private void extendEditorComponent(JTabbedPane tabPane, JFreeChart chart) {
        if (containsSeries(chart)) {
            seriesEditor = new SeriesPropertiesEditor(chart);
            seriesEditor.setName(Messages.get("ExtendedChartEditor.SeriesEditorTitle"));

            tabPane.add(seriesEditor, 0);
        }

        // The first tab is selected whether or not the series tab was inserted.
        tabPane.setSelectedIndex(0);
    }

    private boolean containsSeries(JFreeChart chart) {
        LegendItemCollection items = chart.getPlot().getLegendItems();

        for (int i = 0; i < items.getItemCount(); i++) {
            Dataset dataset = items.get(i).getDataset();

            if (TimeSeriesChartBeanModel.class.isInstance(dataset)) {
                return true;
            }
        }

        return false;
    }

    public boolean isRestoreDefaultProperties() {
        // Without a series tab there are no series defaults to restore.
        if (seriesEditor == null) {
            return false;
        }

        return seriesEditor.isRestoreDefaultProperties();
    }
}
