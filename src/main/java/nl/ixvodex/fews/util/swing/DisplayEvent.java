/*
 * Passes an integer event key and a payload object to DisplayEventListener. The cancel flag is
 * false by default and stays mutable, so a listener can mark the event cancelled for its sender to
 * check.
 */
package nl.ixvodex.fews.util.swing;

public class DisplayEvent{
    private final int eventKey;
    private final Object eventObject;
    private boolean cancelEvent;

    public DisplayEvent(final int eventKey,final Object o){
        this.eventKey = eventKey;
        eventObject = o;
    }

    public boolean isCancelEvent(){
        return cancelEvent;
    }

    public int getEventKey(){
        return eventKey;
    }

    public Object getEventObject(){
        return eventObject;
    }

    public void setCancelEvent(final boolean cancelEvent){
        this.cancelEvent = cancelEvent;
    }
}
