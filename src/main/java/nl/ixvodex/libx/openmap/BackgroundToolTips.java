/*
 * Declares whether tool-tip queries are run in the background.
 */
package nl.ixvodex.libx.openmap;

public interface BackgroundToolTips {
  boolean isQueryToolTipInBackground();
}
