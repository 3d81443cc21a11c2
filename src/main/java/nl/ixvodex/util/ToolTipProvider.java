/*
 * Declares one method through which an implementing object supplies its tool tip string.
 */
package nl.ixvodex.util;

public interface ToolTipProvider {
    String getToolTip();
}
