/*
 * Wraps a block container: drawing and arranging are handed to the wrapped one, and each draw
 * records where every child block landed, so a point such as a mouse position can be mapped back
 * to the block under it. getBlock finds nothing until the first draw has run.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

import org.jfree.chart.block.Block;
import org.jfree.chart.block.BlockContainer;
import org.jfree.chart.block.RectangleConstraint;
import org.jfree.ui.Size2D;

/**
 * Sub class wrapper of {@link BlockContainer}
 *
 */

public class BlockContainerWrapper extends BlockContainer {

   private BlockContainer container;
   /**
    * Keys are child bounds shifted into drawing coordinates; every draw clears and rebuilds the
    * map.
    */
   private final HashMap<Rectangle2D, Block> storedBounds = new HashMap<Rectangle2D, Block>();

   public BlockContainerWrapper(BlockContainer items) {
      container = items;
   }

   @Override
   public Object draw(Graphics2D g2, Rectangle2D area, Object params) {
      final Object ret = container.draw(g2, area, params);
      storedBounds.clear();
      for (Object o : container.getBlocks()) {
         Block block = (Block) o;
         Rectangle2D bounds  = block.getBounds();
         // Offsets the block's bounds by the area origin: a block at (10, 5) drawn in an area at
         // (100, 200) is stored at (110, 205).
         Rectangle2D drawArea  = new Rectangle2D.Double(bounds.getX()+ area.getX(),bounds.getY()+ area.getY(),bounds.getWidth(),bounds.getHeight());
         storedBounds.put(drawArea, block);
      }
      return ret;
   }

   @Override
   public Size2D arrange(Graphics2D g2, RectangleConstraint constraint) {
      return container.arrange(g2, constraint);
   }

   public Block getBlock(Point2D.Double point) {
   	// Where rectangles overlap, the hash map's iteration order decides which block is returned; no
   	// match gives null.
   	for (Rectangle2D rectangle2D : storedBounds.keySet()) {
         if(rectangle2D.contains(point)){
            return storedBounds.get(rectangle2D);
         }
      }
   	return null;
   }
}
