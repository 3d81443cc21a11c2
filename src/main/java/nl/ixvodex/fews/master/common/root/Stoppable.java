/*
 * Stop contract whose method, unlike StartStoppable.stop, declares no checked exception.
 */
package nl.ixvodex.fews.master.common.root;

public interface Stoppable {
	public void stop();
}
