/*
 * Sets the canvas tooltip to the text mapped to the SVG element under a mouse event. The map is
 * shared with its owner and read each time an event is handled, so later changes to it take
 * effect. The lookup runs on the canvas update manager's queue.
 */
package nl.ixvodex.fews.gui.plugin.scada.listeners;

import java.util.Map;

import org.apache.batik.swing.JSVGCanvas;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MouseEvent;

public final class SetToolTipTextEventListener implements EventListener {
    /**
     * Held by reference as passed in, so entries added or removed by the owner are seen here.
     */
    private final Map<Element, String> currentToolTipTextMap;
    private final JSVGCanvas jsvgCanvas;

    public SetToolTipTextEventListener(Map<Element, String> currentToolTipTextMap, JSVGCanvas jsvgCanvas) {
        if (currentToolTipTextMap == null)
            throw new IllegalArgumentException("currentToolTipTextMap is null.");
        if (jsvgCanvas == null)
            throw new IllegalArgumentException("svgCanvas is null.");
        this.currentToolTipTextMap = currentToolTipTextMap;
        this.jsvgCanvas = jsvgCanvas;
    }

    @Override
    public void handleEvent(Event event) {
        // Every mouse event type is handled; there is no button or click-count filter.
        if (event == null || !(event instanceof MouseEvent)) return;

        final EventTarget eventTarget = event.getTarget();
        if (eventTarget == null || !(eventTarget instanceof Element)) return;

        // Queued on Batik's update runnable queue; getUpdateManager is dereferenced, so the canvas
        // must already have one.
        jsvgCanvas.getUpdateManager().getUpdateRunnableQueue().invokeLater(() -> {
            Element svgElement = (Element) eventTarget;
            String toolTip = currentToolTipTextMap.get(svgElement);
            // Elements without an entry leave the previous tooltip in place rather than clearing
            // it.
            if (toolTip != null)
                jsvgCanvas.setToolTipText(toolTip);
        });
    }
}
