/*
 * Callback through which a component receives a start time value.
 */
package nl.ixvodex.fews.gui.plugin.event.consumers;

public interface StartTimeConsumer {
	void setStartTime(long startTime);
}
