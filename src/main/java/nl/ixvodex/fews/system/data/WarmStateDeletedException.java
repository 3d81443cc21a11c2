/*
 * Checked exception that carries only a message and no cause.
 */
package nl.ixvodex.fews.system.data;

public final class WarmStateDeletedException extends Exception {
	public WarmStateDeletedException(String message) {
		super(message);
	}
}
