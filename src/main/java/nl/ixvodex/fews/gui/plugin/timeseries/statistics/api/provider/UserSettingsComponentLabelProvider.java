/*
 * Supplies the label text for a user settings component.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider;

public interface UserSettingsComponentLabelProvider {

    public String provideUserSettingsComponentLabel();
}
