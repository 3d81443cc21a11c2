package nl.ixvodex.fews.gui.plugin.consumers;

public interface StopEditingConsumer {
    /**
     * Ends the edits in progress (the implementer may offer to save them). Returns false when the
     * user cancels, so the caller keeps the current state.
     */
    boolean stopEditing();
}
