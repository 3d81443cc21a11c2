/*
 * Keeps change listeners in order of addition and notifies each of them when fireChangeEvent is
 * called.
 */
package nl.ixvodex.fews.system.data;

import java.util.ArrayList;
import java.util.List;

/**
 * ChangeListener list 
 */
public class ChangeListeners
{
    private List<ChangeListener> list = new ArrayList<ChangeListener>();

    
    public void add( ChangeListener value )
    //====================================
    {
        this.list.add( value );
    }

    public void remove( ChangeListener value )
    //=======================================
    {
        // List.remove drops only the first matching entry, so a listener added twice stays
        // registered once.
        this.list.remove( value );
    }

    private ChangeListener get(int index)
    //=================================
    {
        return this.list.get( index );
    }

    public void fireChangeEvent()
    //===========================
    {
        // The size is re-read on every pass, so a listener added during notification is also
        // called in this same pass.
        for (int i = 0; i < this.list.size(); i++)
        {
            get( i ).changed();
        }
    }
}
