package nl.ixvodex.fews.system.data;

/**
 * Listener of a change
 */
public interface ChangeListener
{
    /**
     * Called once for each time a listener is registered, in registration order.
     */
    public void changed();
    
}
