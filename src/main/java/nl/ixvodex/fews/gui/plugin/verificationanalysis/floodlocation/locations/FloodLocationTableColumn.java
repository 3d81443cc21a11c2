/*
 * Describes one flood location table column: value class, width, icon, editable flag and numeric
 * id, plus an array helper.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.locations;

import javax.swing.ImageIcon;

import nl.ixvodex.util.Clasz;

interface FloodLocationTableColumn
{
    Clasz<FloodLocationTableColumn> clasz = Clasz.get(FloodLocationTableColumn.class);
    boolean isEditable();
    Class getClazz();
    int getWidth();
    ImageIcon getIcon();
    int getIntId();
}
