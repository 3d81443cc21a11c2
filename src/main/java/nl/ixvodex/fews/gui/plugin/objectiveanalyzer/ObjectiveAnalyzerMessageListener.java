package nl.ixvodex.fews.gui.plugin.objectiveanalyzer;

/**
 * Listener for objective analyzer messages.
 */
public interface ObjectiveAnalyzerMessageListener
{
    /**
     * A default no-op ObjectiveAnalyzerMessageListener
     */
    ObjectiveAnalyzerMessageListener NONE = new ObjectiveAnalyzerMessageListener()
    {
        // Ignores every message. Use it instead of null so callers can call fire without checking.
        public void fire( String message )
        {
        }
    };

    /**
     * A method which fires when an event occurs.
     * @param message the event message.
     */
    void fire( String message );
}
