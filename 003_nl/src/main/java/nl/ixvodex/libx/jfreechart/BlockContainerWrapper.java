/*
 * Wraps a JFreeChart block container so that, after drawing, the block drawn under a point can be
 * found. draw delegates to the wrapped container, then records each child's bounds shifted by the
 * draw area's origin. getBlock and getRectangle search only that record, so they see the blocks of
 * the latest draw and return null before any draw.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;

import org.jfree.chart.block.Block;
import org.jfree.chart.block.BlockContainer;
import org.jfree.chart.block.RectangleConstraint;
import org.jfree.ui.Size2D;

public class BlockContainerWrapper extends BlockContainer {

    /**
     * draw and arrange delegate all layout and painting to this container.
     */
    private BlockContainer wrappedBlock;

    public BlockContainerWrapper( BlockContainer aContainer ) {
        this.wrappedBlock = aContainer;
    }

    /**
     * Keys are the shifted rectangles, values the blocks drawn in them.
     */
    private final HashMap<Rectangle2D,Block > storedBounds = new HashMap<Rectangle2D, Block>();

    @Override
    public Object draw( Graphics2D g2,Rectangle2D area, Object params ) {
        Object ret = wrappedBlock.draw( g2, area, params );
        // Cleared after each draw so that bounds from an earlier layout can no longer match.
        storedBounds.clear();
        for ( Block b : (List<Block>) (List) wrappedBlock.getBlocks() ) {
            final Rectangle2D bounds = b.getBounds();
            Rectangle2D.Double b1 = new Rectangle2D.Double();
            // For example, a child at (5, 10) in an area starting at (100, 200) is stored at (105,
            // 210), with its width and height kept.
            b1.setRect( bounds.getX() + area.getX(), bounds.getY() + area.getY(), bounds.getWidth(), bounds.getHeight() );
            storedBounds.put(b1,b);
        }
        return ret;
    }

    @Override
    public Size2D arrange( Graphics2D g2,RectangleConstraint constraint ) {
        return wrappedBlock.arrange( g2, constraint );
    }

    public Block getBlock( Point2D.Double aPoint ) {
        final Rectangle2D r = getRectangle( aPoint );
        if ( r == null ) return null;
        return storedBounds.get( r );
    }

    public Rectangle2D getRectangle( Point2D.Double aPoint ) {
        // HashMap order is unspecified, so if stored rectangles overlap, which of them matches the
        // point is not defined.
        for ( Rectangle2D  r : storedBounds.keySet() ) {
            if ( !r.contains( aPoint ) )
                continue;
            return r;
        }
        return null;
    }
}
