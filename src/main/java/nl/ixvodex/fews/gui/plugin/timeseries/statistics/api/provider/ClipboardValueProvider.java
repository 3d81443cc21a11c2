/*
 * Supplies one float value that is meant for the clipboard.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider;

public interface ClipboardValueProvider {

    public float getClipBoardValue();
}
