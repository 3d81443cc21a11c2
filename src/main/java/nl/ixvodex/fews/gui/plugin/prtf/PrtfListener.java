/*
 * Callback that receives a single string value.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import java.util.EventListener;

public interface PrtfListener extends EventListener
{
	public void actionPerformed(String value) ;
}
