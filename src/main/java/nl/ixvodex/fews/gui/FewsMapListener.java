/*
 * Callback interface whose single method receives a FewsMapEvent.
 */
package nl.ixvodex.fews.gui;

import java.util.EventListener;

public interface FewsMapListener extends EventListener
{
	public void fewsMapEventFired( FewsMapEvent linkEvt );
}
