/*
 * Root node holding a single cell with the given text.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestabledisplay;

public class TreeTableRootNode extends TreeTableNode
{
   public TreeTableRootNode(String text)
   {
      super(new Object[]{text});
   }
}
