/*
 * Lifecycle contract implemented by MCThreader for start, stop and status queries.
 */
package nl.ixvodex.fews.master.common.root;

public interface StartStoppable {
   void start() throws MCException;
   void stop() throws MCException;
   boolean isStarted();
   boolean isRunning();
}
