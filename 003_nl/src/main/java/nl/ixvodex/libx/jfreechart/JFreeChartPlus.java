/*
 * Extends JFreeChart so a combined plot can carry one title per subplot, drawn in a column beside
 * the plot, and so mouse clicks reach LegendTitlePlus legends. draw measures the widest title,
 * narrows the plot area by that width unless legendInside is set, lets JFreeChart draw into it,
 * then reads each subplot's plot area from the rendering info to place its title. setSubPlotTitles
 * must be given as many titles as the plot has subplots, or draw throws after drawing the chart.
 * The click handlers and isLegendItemSelected search the subplot titles when there are any, and
 * otherwise the chart's ordinary subtitles.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.swing.SwingUtils;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.block.LengthConstraintType;
import org.jfree.chart.block.RectangleConstraint;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.title.Title;
import org.jfree.data.Range;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.Size2D;
import org.jfree.ui.VerticalAlignment;

public class JFreeChartPlus extends JFreeChart {

    /**
     * Titles drawn next to the subplots, in subplot order; when empty, draw behaves exactly like
     * JFreeChart.
     */
    private List subPlotTitles = new ArrayList();
    /**
     * When true the plot keeps the full width and the titles are drawn over its right edge instead
     * of in a reserved column.
     */
    private boolean legendInside = false;

    public JFreeChartPlus(Plot plot) {
        super(plot);
    }

    public JFreeChartPlus(String s, Plot plot) {
        super(s, plot);
    }

    public JFreeChartPlus(String s, Font font, Plot plot, boolean b) {
        super(s, font, plot, b);
    }

    /**
     * Example: an 800 wide area whose widest title is 120 wide gives a 680 wide plot, and the
     * titles are placed at area x + 680.
     */
    public void draw(Graphics2D g2, Rectangle2D area, Point2D anchor, ChartRenderingInfo info) {
        SwingUtils.setDefaultTextRenderingHints(g2);

        if (subPlotTitles.isEmpty()) {
            super.draw(g2, area, anchor, info);
            return;
        }

        // A rendering info is always needed, because the subplot plot areas are read back from it
        // after the chart is drawn.
        if (info == null) info = new ChartRenderingInfo();
        final double subPlotTitleWidth = getSubPlotTitleWidth(g2, area);
        Rectangle2D plotDrawArea = new Rectangle2D.Double();
        double plotAreaWidth = legendInside ? area.getWidth() : area.getWidth() - subPlotTitleWidth;
        // If the titles are wider than the whole area, the width would go negative, so the plot
        // falls back to the full width.
        if(plotAreaWidth < 0){
            plotAreaWidth = area.getWidth();
        }
        plotDrawArea.setRect(area.getX(), area.getY(), plotAreaWidth, area.getHeight());
        // Must run before super.draw so that each subplot's range axis space is worked out again
        // during this draw.
        applyWorkaroundForCalculateAxisSpaceInCombinedXYPlot();
        super.draw(g2, plotDrawArea, anchor, info);

        // The check comes after drawing because the subplot count is only known from the rendering
        // info that draw fills in.
        if (subPlotTitles.size() != info.getPlotInfo().getSubplotCount())
            throw new IllegalStateException("Number sub plot titles should be the same as the number of sub plots");

        Rectangle2D subPlotTitleArea = new Rectangle2D.Double();
        // x is the left edge of the title column, flush with the right side of the full area.
        double x = (area.getX() + area.getWidth()) - subPlotTitleWidth;
        // With legendInside the rectangle stays empty here, so the background fill below paints
        // nothing.
        if (!legendInside) {
            subPlotTitleArea.setRect(x, area.getY(), subPlotTitleWidth, area.getHeight());
        }

        if (getBackgroundPaint() != null) {
            g2.setPaint(getBackgroundPaint());
            g2.fill(subPlotTitleArea);
        }

        Plot plot = getPlot();
        boolean horizontal = false;
        // Titles are stacked only for a combined domain plot laid out horizontally; every other
        // plot puts each title beside its own subplot.
        if (plot instanceof CombinedDomainXYPlot) {
            horizontal = ((XYPlot) plot).getOrientation() == PlotOrientation.HORIZONTAL;
        }

        double adjustedWidth = subPlotTitleArea.getWidth();
        double adjustedHeight = subPlotTitleArea.getHeight();
        // Used only in the horizontal case, to measure how far down the next stacked title must
        // start.
        RectangleConstraint rectangleConstraint = horizontal ?
                new RectangleConstraint(
                        adjustedWidth, new Range(0.0, adjustedWidth), LengthConstraintType.RANGE,
                        adjustedHeight, new Range(0.0, adjustedHeight), LengthConstraintType.RANGE)
                : null;

        int plotIndex = 0;

        Iterator iterator = subPlotTitles.iterator();

        // The caller's clip is saved so it can be restored after the per-subplot clipping in the
        // loop.
        Rectangle clipBoundsSaved = g2.getClipBounds();
        Shape clipSaved = g2.getClip();

        while (iterator.hasNext()) {
            Title t = (Title) iterator.next();
            Rectangle2D subPlotPlotArea = info.getPlotInfo()
                    .getSubplotInfo(plotIndex)
                    .getPlotArea();

            // A title is not drawn when the subplot at plotIndex has no recorded plot area.
            if (subPlotPlotArea == null) continue;

            // Vertical layout positions every title at its own subplot; horizontal layout
            // positions only the first, and the rest follow below it.
            if (plotIndex == 0 || !horizontal) {
                //for horizontal orientation the subtitle should be aligned to the top
                double y = Math.max(subPlotPlotArea.getY(), subPlotTitleArea.getY());

                subPlotTitleArea.setRect(x, y, subPlotTitleWidth, area.getHeight());
          
                // minimize paint area to visible portion of the subplot
                if (clipBoundsSaved != null) {
                    // Clipping to the subplot's height keeps a long title from painting into the
                    // next subplot's region. When there was no clip beforehand, the title is drawn
                    // unclipped.
                    g2.setClip( clipBoundsSaved.intersection(new Rectangle((int) x, (int) y, (int) subPlotTitleWidth, (int) subPlotPlotArea.getHeight())));
                }

            }

            drawTitle(t, g2, subPlotTitleArea, true);
            if (horizontal) {
                // Example: a title arranged 18 high moves the next title's top down by 18.
                Size2D size2D = t.arrange(g2, rectangleConstraint);
                subPlotTitleArea.setRect(x, subPlotTitleArea.getY() + size2D.getHeight(), subPlotTitleWidth, subPlotTitleArea.getHeight());
            }
            plotIndex++;
        }
        g2.setClip(clipSaved);
    }

    /**
     * Clears any fixed range axis space on each subplot of a combined domain plot, passing false
     * so that no change event fires during drawing. Other plot types are left untouched.
     */
    private void applyWorkaroundForCalculateAxisSpaceInCombinedXYPlot() {
        Plot plot = getPlot();
        if (!(plot instanceof CombinedDomainXYPlot)) return;
        CombinedDomainXYPlot combinedXYPlot = (CombinedDomainXYPlot) plot;
        List xySubplots = combinedXYPlot.getSubplots();
        for (int subPlotIndex = 0, nSubPlots = xySubplots.size(); subPlotIndex < nSubPlots; subPlotIndex++) {
            XYPlot xySubPlot = (XYPlot) xySubplots.get(subPlotIndex);
            xySubPlot.setFixedRangeAxisSpace(null, false);
        }
    }


    /**
     * Returns the largest arranged width among the subplot titles, each limited to the full area.
     * Returns 0 when there are no titles.
     */
    private double getSubPlotTitleWidth(Graphics2D g2, Rectangle2D area) {
        double width = 0;
        Iterator iterator = subPlotTitles.iterator();
        double adjustedWidth = area.getWidth();
        double adjustedHeight = area.getHeight();
        RectangleConstraint constraint = new RectangleConstraint(adjustedWidth, new Range(0.0D, adjustedWidth), LengthConstraintType.RANGE, adjustedHeight, new Range(0.0D, adjustedHeight), LengthConstraintType.RANGE);
        while (iterator.hasNext()) {
            Title t = (Title) iterator.next();
            Size2D size2D = t.arrange(g2, constraint);
            if (size2D.getWidth() > width) {
                width = size2D.getWidth();
            }
        }
        return width;
    }

    /**
     * Every title must sit on the LEFT edge with LEFT horizontal and TOP vertical alignment, or an
     * IllegalArgumentException is thrown before any state changes. fireChartChanged makes
     * listeners redraw with the new titles.
     */
    public void setSubPlotTitles(List subPlotTitles, boolean legendInside) {

        if (subPlotTitles == null)
            throw new NullPointerException("Null 'subtitles' argument.");
        for (Iterator iter = subPlotTitles.iterator(); iter.hasNext();) {
            Title item = (Title) iter.next();
            if (item.getPosition() != RectangleEdge.LEFT)
                throw new IllegalArgumentException("title.getPosition() != RectangleEdge.LEFT");
            if (item.getHorizontalAlignment() != HorizontalAlignment.LEFT)
                throw new IllegalArgumentException("title.getHorizontalAlignment() != HorizontalAlignment.LEFT");
            if (item.getVerticalAlignment() != VerticalAlignment.TOP)
                throw new IllegalArgumentException("title.getVerticalAlignment() != VerticalAlignment.TOP");
        }

        this.subPlotTitles = (List) ObjectUtils.unsafe(subPlotTitles);
        this.legendInside = legendInside;

        this.fireChartChanged();
    }

    /**
     * Detaches this chart as a change listener from each old title before dropping the list.
     * legendInside keeps its last value.
     */
    public void clearSubPlotTitles() {
        for (int i=0; i<subPlotTitles.size(); i++) {
            Title title = (Title) subPlotTitles.get(i);
            title.removeChangeListener(this);
        }
        subPlotTitles = new ArrayList();
        this.fireChartChanged();
    }

    /**
     * Legends are tried from last to first. The first one that consumes the click returns true and
     * skips JFreeChart's own click handling. Otherwise the click goes to JFreeChart.handleClick
     * and false is returned.
     */
    public boolean handleClick(int x, int y, ChartRenderingInfo info, boolean multiSelection) {
        List subTitles = subPlotTitles.size() > 0 ? subPlotTitles : this.getSubtitles();

        for (int i = subTitles.size() - 1; i >= 0; i--) {
            Object item = subTitles.get(i);
            if (item instanceof LegendTitlePlus) {
                boolean res = ((LegendTitlePlus) item).handleClick(x, y, multiSelection);
                if (res) {
                    return true;
                }
            }
        }
        super.handleClick(x, y, info);
        return false;
    }

    /**
     * Same search order as handleClick, but nothing further happens when no legend consumes the
     * double click.
     */
    public void handleDoubleClick(int x, int y, ChartRenderingInfo info) {
        List subTitles = subPlotTitles.size() > 0 ? subPlotTitles : this.getSubtitles();
        for (int i = subTitles.size() - 1; i >= 0; i--) {
            Object item = subTitles.get(i);
            if (item instanceof LegendTitlePlus) {
                boolean res = ((LegendTitlePlus) item).handleDoubleClick(x, y);
                if (res) {
                    return;
                }
            }
        }
    }

    /**
     * Sets the graphics paint before drawing. It uses the TextTitle's own paint, or the predefined
     * text colour when the title is not a TextTitle or has no paint.
     */
    protected EntityCollection drawTitle(Title t, Graphics2D g2, Rectangle2D area, boolean b) {
        Paint labelColor = null;
        if (t instanceof TextTitle) {
            labelColor = ((TextTitle) t).getPaint();
        }
        if (labelColor == null) {
            labelColor = PredefinedColor.TEXT.getColor();
		}
        g2.setPaint(labelColor);
        return super.drawTitle(t, g2, area, b);
    }

    /**
     * An item counts as selected when any LegendTitlePlus holds a selected item with the same
     * dataset index and series index. Object identity and series key are not compared.
     */
    public boolean isLegendItemSelected(LegendItem legendItem){
        List subTitles = subPlotTitles.size() > 0 ? subPlotTitles : this.getSubtitles();
        for (int i =0; i < subTitles.size(); i++) {
            Object item = subTitles.get(i);

            if (item instanceof LegendTitlePlus) {
                LegendItem[] legendItems =   ((LegendTitlePlus) item).getSelectedItems();
                for (LegendItem legendItem1 : legendItems) {
                    if(legendItem1.getDatasetIndex() == legendItem.getDatasetIndex() &&
                            legendItem1.getSeriesIndex() == legendItem.getSeriesIndex()){
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
