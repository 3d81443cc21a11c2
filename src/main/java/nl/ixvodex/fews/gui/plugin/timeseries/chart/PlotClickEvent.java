package nl.ixvodex.fews.gui.plugin.timeseries.chart;

/**
 * Contains details about a click on a jfree chart Plot.
 */
public class PlotClickEvent {

    /**
     * Immutable; the constructor is package-private, so only this package creates events.
     * Coordinates may be NaN when the click has no value.
     */
    private final double xValue;
    private final double yValue;
    private final boolean ctrlKeyDown;
    private final boolean valueClicked;
    private final String toolTip;

    /**
     * Create new plot click event
     *
     * @param xValue       x-value where click occurred or {@link Double#NaN}
     * @param yValue       y-value where click occurred or {@link Double#NaN}
     * @param ctrlKeyDown  is user pressing the ctrl-key
     * @param valueClicked whether a value has been clicked
     * @param toolTip      tooltip that has been defined for the clicked value
     */
    PlotClickEvent(double xValue, double yValue, boolean ctrlKeyDown, boolean valueClicked, String toolTip) {
        this.xValue = xValue;
        this.yValue = yValue;
        this.ctrlKeyDown = ctrlKeyDown;
        this.valueClicked = valueClicked;
        this.toolTip = toolTip;
    }

    public double getXValue() {
        return xValue;
    }

    public double getYValue() {
        return yValue;
    }

    public boolean isValueClicked() {
        return valueClicked;
    }

    public String getToolTip() {
        return toolTip;
    }

    public boolean isCtrlKeyDown() {
        return ctrlKeyDown;
    }
}
