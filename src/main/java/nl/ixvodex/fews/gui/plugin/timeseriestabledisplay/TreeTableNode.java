/*
 * Tree table node whose user object is an array of cells: the column count is the array's length,
 * and each column reads the element at its index.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestabledisplay;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

public class TreeTableNode extends AbstractMutableTreeTableNode
{
   public TreeTableNode(Object[] data)
   {
      super(data);
   }

   @Override
   public int getColumnCount()
   {
      return getData().length;
   }

   @Override
   public Object getValueAt(int column)
   {
      return getData()[column];
   }

   public Object[] getData()
   {
      return (Object[]) getUserObject();
   }
}
