/*
 * Lets callers show or hide a chart legend and place it either below or to the right of the chart.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

public interface ChartComponent {
    void setLegendVisibility(boolean value);

    enum Alignment {
        BOTTOM,
        RIGHT,
    }

    void setLegendAlignment(Alignment alignment);
}
