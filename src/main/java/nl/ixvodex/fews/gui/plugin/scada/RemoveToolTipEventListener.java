/*
 * Clears the tooltip text of the given SVG canvas whenever it receives a DOM mouse event, whatever
 * the button or click count.
 */
package nl.ixvodex.fews.gui.plugin.scada;

import org.apache.batik.swing.JSVGCanvas;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;

public class RemoveToolTipEventListener implements EventListener
{
	private final JSVGCanvas svgCanvas;

	public RemoveToolTipEventListener(JSVGCanvas svgCanvas)
	{
		if (svgCanvas == null)
			throw new IllegalArgumentException("svgCanvas is null.");
		this.svgCanvas = svgCanvas;
	}

	/**
	 * The event type is not checked, so which mouse events clear the tooltip depends only on the
	 * event types this listener is registered for.
	 */
	public void handleEvent(Event e)
	{
		// Check if the event satisfies all conditions
		if (e != null && e instanceof MouseEvent)
			svgCanvas.setToolTipText(null);
	}

}
