/*
 * Shows tool tip text as HTML in a scrollable, non-editable text pane and opens activated links
 * through SwingUtils.browse. setTipText builds a fresh HTML document for each text and forces one
 * font and the tool tip foreground onto it. It then measures the result and caps the tool tip at
 * 500 by 500 pixels, so longer text scrolls. Null or blank text starts a one-shot 2-second timer
 * that then clears the text on the owning component, and non-empty text arriving before then stops
 * that timer; dispose also stops it.
 */
package nl.ixvodex.util.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.LookAndFeel;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.plaf.ToolTipUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.HtmlUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * HTML formatted tooltip that can be scrolled and contains clickable hyperlinks
 * that open the browser.
 */
public class HyperlinkToolTip extends JToolTip implements Disposable {

    private static final Logger log = LogManager.getLogger();
    private final JTextPane textPane;
    private final JScrollPane scrollPane;
    private final Timer hideToolTipTimer;
    /**
     * Holds the last text passed to setTipText and is returned by getTipText; it becomes null once
     * the hide timer fires.
     */
    private String hyperTipText = null;

    /**
     * Timer callback that forgets the text and clears the owning component's tool tip text;
     * without an attached component, only the field is cleared.
     */
    private void hideToolTipActionListener(ActionEvent e) {
        this.hyperTipText = null;
        final JComponent component = getComponent();
        if (component == null) return;
        component.setToolTipText(null);
    }

    /**
     * Only ACTIVATED events open a link. Other hyperlink events and links without a URL are
     * ignored, and URLs that cannot become a URI are logged.
     */
    private void hyperlinkListener(final HyperlinkEvent e) {
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
        final URL url = e.getURL();
        if (url == null) return;
        try {
            SwingUtils.browse(url.toURI());
        } catch (URISyntaxException e1) {
            log.error("Invalid URI " + url + ", see http://en.wikipedia.org/wiki/File_URI_scheme");
        }
    }

    public HyperlinkToolTip() {
        setLayout(new BorderLayout());

        // Make the contents on the scrollpane clickable
        textPane = new JTextPane();
        textPane.setEditorKit(new HtmlEditorToolKitPlus());
        textPane.setContentType("text/html");
        textPane.setEditable(false);

        // The timer does not repeat, so each start fires the callback once.
        hideToolTipTimer = new Timer(2000, this::hideToolTipActionListener);
        hideToolTipTimer.setRepeats(false);

        textPane.setFont(UIManager.getFont("ToolTip.font"));
        textPane.setBackground(UIManager.getColor("ToolTip.background"));
        textPane.setForeground(UIManager.getColor("ToolTip.foreground"));
        textPane.addHyperlinkListener(this::hyperlinkListener);
        textPane.setBorder(BorderFactory.createCompoundBorder(textPane.getBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2)));

        scrollPane = new JScrollPane(textPane);
        // Once the text pane is inside the scroll pane its own border is dropped, and the scroll
        // pane gets the look-and-feel ToolTip.border instead.
        textPane.setBorder(null);
        LookAndFeel.installBorder(scrollPane, "ToolTip.border");
        add(scrollPane);
    }

    /**
     * A running timer is not restarted, so repeated calls still hide 2 seconds after the first
     * one.
     */
    public void hideToolTipSoon() {
        if (hideToolTipTimer.isRunning()) return;
        hideToolTipTimer.start();
    }

    @Override
    public void setTipText(String hyperTipText) {
        this.hyperTipText = hyperTipText;

        if (hyperTipText == null || hyperTipText.trim().isEmpty()) {
            hideToolTipSoon();
            return;
        }
        hideToolTipTimer.stop();
        // Text that already starts with <html>, in any case, is used as is; plain text is
        // converted by HtmlUtils.getMultiLineHtmlText.
        final String html = TextUtils.startsWithIgnoreCase(hyperTipText, "<html>") ?
                hyperTipText :
                HtmlUtils.getMultiLineHtmlText(hyperTipText);

        // Chinese text gets the scaled default font; any other text gets getScaledFont(10f).
        final Font font = TextUtils.isChinese(hyperTipText) ? SwingUtils.getScaledDefaultFont() : SwingUtils.getScaledFont(10f);

        // Overriding getFont makes every run in the document use that one font, whatever the HTML
        // says.
        final HTMLDocument document = new HTMLDocument(new StyleSheet()) {
            @Override
            public Font getFont(AttributeSet attributeSet) {
                return font;
            }
        };

        textPane.setDocument(document);
        textPane.setText(html);
        textPane.setCaretPosition(0);

        // Set the foreground of all texts to the foreground color of the text pane
        final AttributeSet attributes = StyleContext.getDefaultStyleContext().addAttribute(SimpleAttributeSet.EMPTY,
                StyleConstants.Foreground, textPane.getForeground());
        document.setCharacterAttributes(0, html.length(), attributes, false);

        // Layout tool tip text. Put the viewport to null for a bit
        scrollPane.setViewportView(null);
        // With the pane out of the viewport, sizing it to 1000 by 1000 lets getPreferredSize
        // report the text laid out at that width.
        textPane.setSize(1000, 1000);
        final Dimension preferredSize = textPane.getPreferredSize();

        // Restore viewport, install wrapped text pane
        scrollPane.setViewportView(textPane);

        // Each side is capped at 500 pixels: a preferred size of 300 by 800 becomes 300 by 500,
        // and the rest scrolls.
        final Dimension dimension = new Dimension(Math.min(500, preferredSize.width), Math.min(500, preferredSize.height));
        setPreferredSize(dimension);
    }

    @Override
    public String getTipText() {
        return hyperTipText;
    }

    /**
     * No UI delegate is installed, and getUI reports none, so the tool tip shows only its child
     * scroll pane.
     */
    @Override
    public void updateUI() {
        setUI(null);
    }

    @Override
    public ToolTipUI getUI() {
        return null;
    }

    @Override
    public void dispose() {
        hideToolTipTimer.stop();
    }

    /**
     * True when either scroll bar is showing or the stored text starts with <html>.
     */
    public boolean isScrollBarVisibleOrContainsHtml() {
        return scrollPane.getVerticalScrollBar().isVisible() || scrollPane.getHorizontalScrollBar().isVisible() ||
                hyperTipText != null && TextUtils.startsWithIgnoreCase(hyperTipText, "<html>");
    }

}
