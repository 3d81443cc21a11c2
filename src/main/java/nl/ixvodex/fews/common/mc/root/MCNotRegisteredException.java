/*
 * Checked, fatal failure type that carries only a message.
 */
package nl.ixvodex.fews.common.mc.root;

import nl.ixvodex.fews.master.common.root.McFatalException;

public final class MCNotRegisteredException extends McFatalException {

	public MCNotRegisteredException(String text) {
		super(text);
	}

}
