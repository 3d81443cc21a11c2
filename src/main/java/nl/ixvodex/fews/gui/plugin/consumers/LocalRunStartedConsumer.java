/*
 * Declares a single no-argument callback, localRunStarted, for implementers to receive.
 */
package nl.ixvodex.fews.gui.plugin.consumers;

public interface LocalRunStartedConsumer {
    void localRunStarted();
}
