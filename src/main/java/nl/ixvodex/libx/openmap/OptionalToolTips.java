/*
 * Reports whether an optional tool tip is available from the implementer.
 */
package nl.ixvodex.libx.openmap;

public interface OptionalToolTips {
    public boolean isToolTipAvailable();
}
