/*
 * Contract for table columns: editability, value class, width, icon and integer id, which the
 * column type enum supplies for the forecasts table.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.forecasts;

import javax.swing.ImageIcon;

import nl.ixvodex.util.Clasz;

/**
 * The flood location column interface.
 */
interface FloodLocationForecastsTableColumn {
    Clasz<FloodLocationForecastsTableColumn> clasz =
            Clasz.get(FloodLocationForecastsTableColumn.class);

    public boolean isEditable();

    public Class getClazz();

    public int getWidth();

    public ImageIcon getIcon();

    public int getIntId();
}
