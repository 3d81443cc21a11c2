/*
 * Holds two settings for a flood period table: the list selection mode, which is single selection
 * unless changed, and the date format, which stays null until set.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis;

import javax.swing.ListSelectionModel;

import nl.ixvodex.util.FastDateFormat;

/**
 * Contains the dynamic settings of the FloodPeriod Table
 * 
 */
public class FloodPeriodTableConfiguration
{

    private int listSelectionModel = ListSelectionModel.SINGLE_SELECTION;
    private FastDateFormat dateFormat = null;
    
    /**
     * Only code in the same package can change the selection mode. Any int is stored without a
     * check.
     */
    void setListSelectionModel(int selectionModel) {
        this.listSelectionModel = selectionModel;
    }

    public int getListSelectionModel()
    {
        return listSelectionModel;
    }

    public FastDateFormat getDateFormat()
    {
        return dateFormat;
    }

    public void setDateFormat(FastDateFormat dateFormat)
    {
        this.dateFormat = dateFormat;
    }
    
}
