/*
 * Opens a configured PDF file at a bookmark in a PdfViewer when a DOM mouse event on an element
 * matches the required button and click count. The file is checked once at construction. If it is
 * missing or unreadable, only a warning is logged and the listener is still created. Each matching
 * click builds a new PdfViewer.
 */
package nl.ixvodex.fews.gui.plugin.scada.listeners;

import java.awt.Window;
import java.io.File;

import nl.ixvodex.libx.pdf.PdfViewer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MouseEvent;

public final class OpenPdfFileListener implements EventListener {
    private static final Logger log = LogManager.getLogger();

    private final short requiredMouseButton;
    private final int requiredClickCount;
    private final Window window;
    private final File file;
    private final String bookmark;

    public OpenPdfFileListener(Window window, String filePath, String bookmark, short requiredMouseButton, int requiredClickCount) {
        this.window = window;
        this.bookmark = bookmark;
        // filePath goes straight into File, so a null path makes this constructor throw.
        this.file = new File(filePath);
        if (!file.exists() || !file.canRead())
            log.warn("File " + file.getAbsolutePath() + " is not accessible");
        this.requiredMouseButton = requiredMouseButton;
        this.requiredClickCount = requiredClickCount;
    }

    @Override
    public void handleEvent(Event event) {
        if (event == null || !(event instanceof MouseEvent)) return;

        EventTarget eventTarget = event.getTarget();
        // Ignores events whose target is not a DOM element.
        if (eventTarget == null || !(eventTarget instanceof Element)) return;

        short mouseButton = ((MouseEvent) event).getButton();
        int clickCount = ((MouseEvent) event).getDetail();

        // Requires an exact match on button and click count, where detail holds the click count.
        if (mouseButton != requiredMouseButton || clickCount != requiredClickCount) return;
        // Creates a new viewer for each matching click and passes the window given at
        // construction.
        new PdfViewer(file).showTopic(window, 0, bookmark);
    }
}
