/*
 * Declares the single method for objects that supply their own tooltip text.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

public interface ToolTipProvider
{
    public String getToolTipText();
}
