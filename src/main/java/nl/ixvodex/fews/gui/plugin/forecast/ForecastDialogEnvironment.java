/*
 * Callback through which a host receives button actions by name.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

public interface ForecastDialogEnvironment
{
    public void buttonActionPerform(String name);
}
