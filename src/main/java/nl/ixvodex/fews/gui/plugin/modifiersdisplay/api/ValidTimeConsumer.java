package nl.ixvodex.fews.gui.plugin.modifiersdisplay.api;

/**
 * Interface implemented by modifier editors that are interested in the valid time.
 */
public interface ValidTimeConsumer {
    /**
     * Receives the valid time, passed as a long, for editors that need it.
     */
    void setValidTime(long validTime);
}
