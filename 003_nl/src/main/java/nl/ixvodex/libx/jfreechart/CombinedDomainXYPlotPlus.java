/*
 * Lays out the subplots of a combined plot that shares one domain axis. Each subplot gets a share
 * of the space by its weight, and a weighted gap comes before every subplot after the first. draw
 * first calls calculateAxisSpace, which fills subplotAreas with one rectangle per subplot and
 * flags subplots whose preceding gap is narrower than the current font size. draw then draws the
 * domain axis once and draws each subplot into its rectangle.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PlotState;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

public class CombinedDomainXYPlotPlus extends CombinedDomainXYPlot {
    /**
     * Holds one rectangle per subplot, in subplot order. Each calculateAxisSpace call rebuilds it
     * and draw reads it, so it is null until the first layout.
     */
    private Rectangle2D[] subplotAreas = null;

    public CombinedDomainXYPlotPlus() {
    }

    public CombinedDomainXYPlotPlus(ValueAxis domainAxis) {
        super(domainAxis);
    }

    /**
     * Rejects other plot types because calculateAxisSpace casts every subplot to XYPlotPlus to
     * read its weights.
     */
    public void add(XYPlot plot) {
        if (!(plot instanceof XYPlotPlus)) {
            throw new IllegalArgumentException("Only XYPlotPlus subplots can be added to CombinedDomainXYPlotPlus");
        }

        super.add(plot);
    }

    public void add(XYPlot plot, int weight) {
        if (!(plot instanceof XYPlotPlus)) {
            throw new IllegalArgumentException("Only XYPlotPlus subplots can be added to CombinedDomainXYPlotPlus");
        }

        super.add(plot, weight);
    }

    public void draw(Graphics2D g2, Rectangle2D area, Point2D anchor, PlotState parentState, PlotRenderingInfo info) {
        if (info != null) {
            info.setPlotArea(area);
        }

        // adjust for insets...
        RectangleInsets insets = getInsets();
        // trim shrinks the given rectangle in place, so all later steps work inside the insets.
        insets.trim(area);

        // This must run before the subplot loop: besides returning the axis space, it recomputes
        // subplotAreas for this area and the current subplot list.
        AxisSpace space = calculateAxisSpace(g2, area);
        Rectangle2D dataArea = space.shrink(area, null);
        setFixedRangeAxisSpaceForSubplots(space);

        ValueAxis axis = getDomainAxis();
        RectangleEdge domainEdge = getDomainAxisEdge();
        AxisState domainAxisState = axis.draw(g2, RectangleEdge.coordinate(dataArea, domainEdge), area, dataArea, domainEdge, info);

        if (parentState == null) {
            parentState = new PlotState();
        }

        // Stores the drawn domain axis state so that subplots drawing with this parent state can
        // look up the shared domain axis.
        parentState.getSharedAxisStates().put(axis, domainAxisState);

        List subplots = getSubplots();
        for (int i = 0; i < subplots.size(); i++) {
            XYPlot plot = (XYPlot) subplots.get(i);
            PlotRenderingInfo subplotInfo = null;

            if (info != null) {
                subplotInfo = new PlotRenderingInfo(info.getOwner());
                info.addSubplotInfo(subplotInfo);
            }

            plot.draw(g2, subplotAreas[i], anchor, parentState, subplotInfo);
        }

        if (info != null) {
            info.setDataArea(dataArea);
        }
    }

    protected AxisSpace calculateAxisSpace(Graphics2D g2, Rectangle2D plotArea) {
        AxisSpace space = super.calculateAxisSpace(g2, plotArea);

        // The layout below always reserves domain axis space from the axis itself and ignores any
        // fixed domain axis space.
        assert getFixedDomainAxisSpace() == null;

        AxisSpace domainAxisSpace = new AxisSpace();
        PlotOrientation orientation = getOrientation();
        ValueAxis axis = getDomainAxis();
        RectangleEdge edge = Plot.resolveDomainAxisLocation(getDomainAxisLocation(), orientation);

        if (axis != null) {
            domainAxisSpace = axis.reserveSpace(g2, this, plotArea, edge, domainAxisSpace);
        }

        Rectangle2D remainingArea = domainAxisSpace.shrink(plotArea, null);

        List subplots = getSubplots();

        int subplotCount = subplots.size();

        subplotAreas = new Rectangle2D[subplotCount];
        int[] subplotWeights = new int[subplotCount];
        double[] whitespaceWeights = new double[subplotCount];
        double totalWeight = 0.0D;
        double totalWhitespaceWeight = 0.0D;

        // totalWeight sums the subplot weights and the separator weights. A separator weight is
        // read from every subplot but the first and stored at the index of the subplot before it,
        // so whitespaceWeights[i] is the gap after subplot i and the last entry stays 0.
        for (int i = 0; i < subplots.size(); i++) {
            XYPlotPlus subplot = (XYPlotPlus) subplots.get(i);
            subplotWeights[i] = subplot.getWeight();
            totalWeight = totalWeight + subplotWeights[i];

            if (i > 0) {
                whitespaceWeights[i - 1] = subplot.getSeparatorWeight();
                totalWeight = totalWeight + whitespaceWeights[i - 1];
                totalWhitespaceWeight = totalWhitespaceWeight + whitespaceWeights[i - 1];
            }
        }

        double x = remainingArea.getX();
        double y = remainingArea.getY();
        double whitespace = 0.0D;

        if (orientation == PlotOrientation.HORIZONTAL) {
            // Example: vertical orientation, remaining height 300, two subplots of weight 1,
            // second separator weight 1. totalWeight is 3 and totalWhitespaceWeight is 1, so
            // whitespace is 300 - 1/3 ≈ 299.67.
            whitespace = totalWeight == 0.0D
                    ? remainingArea.getWidth()
                    : remainingArea.getWidth() - totalWhitespaceWeight / totalWeight;
        } else if (orientation == PlotOrientation.VERTICAL) {
            whitespace = totalWeight == 0.0D
                    ? remainingArea.getHeight()
                    : remainingArea.getHeight() - totalWhitespaceWeight / totalWeight;
        }

        for (int i = 0; i < subplotCount; i++) {
            double width = totalWeight == 0.0D
                    ? g2.getFont().getSize()
                    : whitespace * whitespaceWeights[i] / totalWeight;

            // The gap after subplot i sets the flag on subplot i + 1: a gap below the font size
            // sets it true, any other gap sets it false. No flag is set when i is the last index.
            if (i < subplotCount - 1 && width < g2.getFont().getSize()) {
                ((XYPlotPlus) subplots.get(i + 1)).setNoWhiteSpace(true);
            } else if (i < subplotCount - 1) {
                ((XYPlotPlus) subplots.get(i + 1)).setNoWhiteSpace(false);
            }

            if (orientation == PlotOrientation.HORIZONTAL) {
                // Continuing the example, subplot 0 gets 299.67 / 3 ≈ 99.9 and is followed by a
                // gap of about 99.9. Subplot 1 therefore starts about 199.8 below the top and gets
                // another 99.9 with no gap after it.
                double wi = whitespace * subplotWeights[i] / totalWeight;
                subplotAreas[i] = new Rectangle2D.Double(x, y, wi, remainingArea.getHeight());
                x = x + wi + width;
            } else if (orientation == PlotOrientation.VERTICAL) {
                double hi = whitespace * subplotWeights[i] / totalWeight;
                subplotAreas[i] = new Rectangle2D.Double(x, y, remainingArea.getWidth(), hi);
                y = y + hi + width;
            }
        }

        return space;
    }
}
