/*
 * Places the map on the left of a split pane and a legend panel on the right. Showing or hiding
 * the legend changes its visibility, the divider width and the divider position together.
 * dividerLocationRatio keeps the divider position as a fraction of the pane width, for callers to
 * read back.
 */
package nl.ixvodex.libx.openmap;

import java.awt.Component;

import javax.swing.JSplitPane;

public class MapBeanAndLegendSplitPane extends JSplitPane {
    private boolean legendVisible = false;
    private double dividerLocationRatio = 1.0;

    public boolean isLegendVisible() {
        return legendVisible;
    }

    public double getDividerLocationRatio() {
        return dividerLocationRatio;
    }

    public MapBeanAndLegendSplitPane(Component component, LayerPanel legendPanel, boolean legendVisible) {
        setLeftComponent(component);
        setRightComponent(legendPanel);
        setLegendVisible(legendVisible);
    }

    private void showLegend() {
        rightComponent.setVisible(true);
        setDividerSize(5);
        setDividerLocation(0.8);
        dividerLocationRatio = 0.8;
    }

    private void hideLegend() {
        rightComponent.setVisible(false);
        setDividerSize(0);
        setDividerLocation(1.0);
        dividerLocationRatio = 1.0;
    }

    private void setLegendVisible(boolean legendVisible) {
        this.legendVisible = legendVisible;
        if (legendVisible)
            showLegend();
        else
            hideLegend();
    }

    /**
     * Every pixel position set here also updates the ratio, for example 640 in an 800-wide pane
     * gives 0.8. Before layout the width is 0, so the ratio is left unchanged to avoid a division
     * by zero.
     */
    @Override
    public void setDividerLocation(int value) {
        super.setDividerLocation(value);
        if (getWidth() != 0) {
            dividerLocationRatio = (double) value / getWidth();
        }
    }

    public void toggleLegend() {
        setLegendVisible(!legendVisible);
    }
}
