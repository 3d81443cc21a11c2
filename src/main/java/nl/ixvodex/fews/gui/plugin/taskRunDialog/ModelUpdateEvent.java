/*
 * Event object that carries nothing but the source that raised it.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog;

import java.util.EventObject;

public class ModelUpdateEvent extends EventObject{
	public ModelUpdateEvent(final Object source) {
		super(source);
	}
}
