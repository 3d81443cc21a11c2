/*
 * Tree table node used for both attribute header rows and location rows.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestabledisplay;

public class TreeTableChildNode extends TreeTableNode
{

   public TreeTableChildNode(Object[] data)
   {
      super(data);
   }
}
