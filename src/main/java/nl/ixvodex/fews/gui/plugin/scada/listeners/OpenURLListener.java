/*
 * Opens a fixed URL in the browser when a DOM mouse event on an element matches the required
 * button and click count. The constructor only requires the URL string to be non-null. The string
 * is parsed on each matching click. Any failure in parsing, converting to a URI or browsing is
 * logged instead of being thrown into the event dispatch.
 */
package nl.ixvodex.fews.gui.plugin.scada.listeners;

import java.net.URL;

import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MouseEvent;

public final class OpenURLListener implements EventListener {
    private static final Logger log = LogManager.getLogger();

    private final String url;
    private final short requiredMouseButton;
    private final int requiredClickCount;

    public OpenURLListener(String url, short requiredMouseButton, int requiredClickCount) {
        if (url == null)
            throw new IllegalArgumentException("url is null.");
        this.url = url;
        this.requiredMouseButton = requiredMouseButton;
        this.requiredClickCount = requiredClickCount;
    }

    @SuppressWarnings("CatchGeneralClass")
    private void openURL() {
        try {
            // Parsing happens here rather than in the constructor, so a malformed URL shows up as
            // a logged error only when it is clicked.
            SwingUtils.browse(new URL(url).toURI());
        } catch (Exception e) {
            log.error("Could not open url " + url, e);
        }
    }

    @Override
    public void handleEvent(Event event) {
        if (event == null || !(event instanceof MouseEvent)) return;

        EventTarget eventTarget = event.getTarget();
        if (eventTarget == null || !(eventTarget instanceof Element)) return;

        short mouseButton = ((MouseEvent) event).getButton();
        int clickCount = ((MouseEvent) event).getDetail();

        // Uses the same exact-match rule as the other listeners, with detail holding the click
        // count.
        if (mouseButton != requiredMouseButton || clickCount != requiredClickCount) return;
        openURL();
    }
}
