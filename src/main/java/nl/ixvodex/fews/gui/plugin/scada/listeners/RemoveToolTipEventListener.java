/*
 * DOM event listener that clears a Batik SVG canvas's tooltip whenever a mouse event reaches it.
 */
package nl.ixvodex.fews.gui.plugin.scada.listeners;

import org.apache.batik.swing.JSVGCanvas;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;

public final class RemoveToolTipEventListener implements EventListener {

    private final JSVGCanvas jsvgCanvas;

    public RemoveToolTipEventListener(final JSVGCanvas jsvgCanvas) {
        // A null canvas is rejected here, so handleEvent can use the field without checking.
        if (jsvgCanvas == null) {
            throw new IllegalArgumentException("component is null.");
        }
        this.jsvgCanvas = jsvgCanvas;
    }

    public void handleEvent(Event event) {
        // A null event or any non-mouse event returns without queuing anything.
        if (event == null || !(event instanceof MouseEvent)) {
            return;
        }

        // clear the tooltip text on Batik's update queue.
        jsvgCanvas.getUpdateManager().getUpdateRunnableQueue().invokeLater(() -> {
            jsvgCanvas.setToolTipText(null); // remove tooltip text on component
        });

    }

}
