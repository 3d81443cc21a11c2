/*
 * Extends JFreeChart so a column of titles, one per subplot, can be drawn to the right of the
 * chart, each lined up with the top of its subplot's plot area. When such titles are set, draw
 * measures the widest one, draws the chart in the remaining width and then paints the titles using
 * the subplot areas recorded by that draw. Clicks and double-clicks are passed on to any
 * LegendTitlePlus among these titles, or among the chart's own subtitles when none are set.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.ixvodex.util.swing.SwingUtils;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.block.LengthConstraintType;
import org.jfree.chart.block.RectangleConstraint;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.Title;
import org.jfree.data.Range;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.Size2D;
import org.jfree.ui.VerticalAlignment;

public class JFreeChartPlus extends JFreeChart
{
    /**
     * Titles in subplot order; setSubPlotTitles stores the list object it is given.
     */
    private List subPlotTitles = new ArrayList();

    public JFreeChartPlus( final Plot plot )
    {
        super( plot );
    }

    public JFreeChartPlus( final String title, final Plot plot )
    {
        super( title, plot );
    }

    public JFreeChartPlus( final String title, final Font titleFont, final Plot plot, final boolean createLegend )
    {
        super( title, titleFont, plot, createLegend );
    }

    public void draw( final Graphics2D g2,
                      final Rectangle2D chartArea,
                      Point2D anchor,
                      ChartRenderingInfo info )
    {
        // Applied on every draw, before either branch.
        SwingUtils.setDefaultTextRenderingHints( g2 );
        
        if ( subPlotTitles.isEmpty() )
        {
            super.draw( g2, chartArea, anchor, info );
            return;
        }

        // Make sure that info is not null
        if ( info == null )
        {
            // super.draw records the subplot areas in info, and the title loop reads them
            // afterwards, so a fresh instance is used when the caller passes none.
            info = new ChartRenderingInfo();
        }

        // Calculate width of sub plot titles
        double width = getSubPlotTitleWidth( g2, chartArea );

        // Draw the default JFreeChart
        Rectangle2D reducedChartArea = new Rectangle2D.Double();
        // Example: an 800-wide chart with 120-wide titles is drawn 680 wide and the titles start
        // at x + 680; titles wider than the chart leave it at full width.
        double w = chartArea.getWidth() - width;
        if ( w < 0 ) w = chartArea.getWidth();
        reducedChartArea.setRect( chartArea.getX(), chartArea.getY(),
                                 w,
                                 chartArea.getHeight() );
        // Clears each subplot's fixed range axis space, without change events, before super.draw
        // lays out the plot.
        applyWorkaroundForCalculateAxisSpaceInCombinedXYPlot();
        super.draw( g2, reducedChartArea, anchor, info );

        // Draw the sub plot titles
        if ( subPlotTitles.size() != info.getPlotInfo().getSubplotCount() )
        {
            throw new IllegalStateException(
                "Number sub plot titles should be the same as the number of sub plots" );
        }
        Rectangle2D area = new Rectangle2D.Double();
        double x = chartArea.getX() + chartArea.getWidth() - width;
        area.setRect( x, chartArea.getY(), width, chartArea.getHeight() );

        // A null background paint leaves the title column unfilled.
        if ( getBackgroundPaint() != null )
        {
            g2.setPaint( getBackgroundPaint() );
            g2.fill( area );
        }
        Iterator iterator = subPlotTitles.iterator();
        int i = 0;
        while ( iterator.hasNext() )
        {
            Title currentTitle = (Title) iterator.next();
            // i stays in step with the iterator, so a subplot without a plot area skips its title
            // but keeps later titles matched to their subplots.
            Rectangle2D plotArea = info.getPlotInfo().getSubplotInfo( i ).getPlotArea();
            if ( plotArea == null )
            {
                i++;
                continue;
            }
            // Each title starts at its subplot's top but never above the column top; the area
            // keeps the full chart height from there.
            double y = Math.max( plotArea.getY(), area.getY() );
            area.setRect( x, y, width, chartArea.getHeight() );
            drawTitle( currentTitle, g2, area, true );
            i++;
        }
    }

    private void applyWorkaroundForCalculateAxisSpaceInCombinedXYPlot()
    {
        Plot plot = getPlot();
        if ( !( plot instanceof CombinedDomainXYPlot ) )
        {
            return;
        }
        CombinedDomainXYPlot combinedDomainXYPlot = (CombinedDomainXYPlot) plot;
        List subplots = combinedDomainXYPlot.getSubplots();
        int n = subplots.size();
        for ( int i = 0; i < n; i++ )
        {
            XYPlot xyPlot = (XYPlot) subplots.get( i );
            xyPlot.setFixedRangeAxisSpace( null, false );
        }
    }

    /**
     * Returns the width of the widest title when each is arranged within the whole chart area, or
     * 0 when there are none.
     */
    private double getSubPlotTitleWidth( final Graphics2D g2, final Rectangle2D area )
    {
        double res = 0.0;
        Iterator iterator = subPlotTitles.iterator();
        double ww = area.getWidth();
        double hh = area.getHeight();
        RectangleConstraint constraint =
            new RectangleConstraint( ww, new Range( 0.0, ww ), LengthConstraintType.RANGE,
                                     hh, new Range( 0.0, hh ), LengthConstraintType.RANGE );
        while ( iterator.hasNext() )
        {
            Title currentTitle = (Title) iterator.next();
            Size2D size = currentTitle.arrange( g2, constraint );
            if ( size.getWidth() > res )
            {
                res = size.getWidth();
            }
        }
        return res;
    }

    /**
     * Each title must sit on the left edge and be left and top aligned, otherwise
     * IllegalArgumentException is thrown and the current titles stay; a null list throws
     * NullPointerException.
     */
    public void setSubPlotTitles( final List subPlotTitles )
    {
        if ( subPlotTitles == null )
        {
            throw new NullPointerException( "Null 'subtitles' argument." );
        }
        Iterator iterator = subPlotTitles.iterator();
        while ( iterator.hasNext() )
        {
            Title t = (Title) iterator.next();
            if ( t.getPosition() != RectangleEdge.LEFT )
            {
                throw new IllegalArgumentException(
                    "title.getPosition() != RectangleEdge.LEFT" );
            }
            if ( t.getHorizontalAlignment() != HorizontalAlignment.LEFT )
            {
                throw new IllegalArgumentException(
                    "title.getHorizontalAlignment() != HorizontalAlignment.LEFT" );
            }
            if ( t.getVerticalAlignment() != VerticalAlignment.TOP )
            {
                throw new IllegalArgumentException(
                    "title.getVerticalAlignment() != VerticalAlignment.TOP" );
            }
        }
        this.subPlotTitles = subPlotTitles;
        fireChartChanged();
    }

    /**
     * Detaches this chart from each title's change events before replacing the list with an empty
     * one, which makes draw fall back to the plain chart.
     */
    public void clearSubPlotTitles()
    {
        Iterator iterator = subPlotTitles.iterator();
        while ( iterator.hasNext() )
        {
            Title t = (Title) iterator.next();
            t.removeChangeListener( this );
        }
        subPlotTitles = new ArrayList();
        fireChartChanged();
    }

    /**
     * Runs the default click handling first, then passes the point and the expandSelection choice
     * to each LegendTitlePlus found.
     */
    public void handleClick( final int x, final int y, final ChartRenderingInfo info, boolean expandSelection )
    {
        super.handleClick( x, y, info );
        
        List titles = subPlotTitles.size() > 0 ? subPlotTitles : getSubtitles();
        for ( Object subPlotTitle : titles )
        {
            if ( subPlotTitle instanceof LegendTitlePlus )
            {
                ( (LegendTitlePlus) subPlotTitle ).handleClick( x, y, expandSelection );
            }
        }
    }

    /**
     * Unlike handleClick, no default handling runs; only LegendTitlePlus titles receive the point.
     */
    public void handleDoubleClick( final int x, final int y, final ChartRenderingInfo info )
    {
        List titles = subPlotTitles.size() > 0 ? subPlotTitles : getSubtitles();
        for ( Object subPlotTitle : titles )
        {
            if ( subPlotTitle instanceof LegendTitlePlus )
            {
                ( (LegendTitlePlus) subPlotTitle ).handleDoubleClick( x, y );
            }
        }
    }
}
