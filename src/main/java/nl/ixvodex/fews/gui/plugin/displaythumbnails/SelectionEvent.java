package nl.ixvodex.fews.gui.plugin.displaythumbnails;

import java.util.EventObject;

/**
 * Carries the old and new selection, either of which may be null. source must not be null, because
 * EventObject rejects it.
 */
public class SelectionEvent extends EventObject
{

    private final Object oldSelection;
    private final Object newSelection;

    /**
     * Constructs a prototypical Event.
     *
     * @param newSelection The new selection
     * @param oldSelection The old selection
     * @param source       The object on which the Event initially occurred.
     * @throws IllegalArgumentException if source is null.
     */
    public SelectionEvent(Object newSelection, Object oldSelection, Object source)
    {
        // Arguments are ordered new selection, then old selection, then source; callers can easily
        // swap the first two.
        super(source);
        this.newSelection = newSelection;
        this.oldSelection = oldSelection;
        this.source = source;
    }

    /**
     * @return the new selection
     */
    public Object getNewSelection()
    {
        return newSelection;
    }

    /**
     * @return the old selection
     */
    public Object getOldSelection()
    {
        return oldSelection;
    }
}
