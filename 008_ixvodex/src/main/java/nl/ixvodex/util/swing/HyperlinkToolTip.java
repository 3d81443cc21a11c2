/*
 * Shows tool tip text as read-only HTML in a text pane inside a scroll pane, and opens clicked
 * links in the desktop browser. setTipText builds a fresh HTMLDocument for each text, with a
 * scaled font and the tool-tip foreground color, and caps the preferred size at 500x500 so longer
 * text scrolls. Null or blank text starts a one-shot 2-second timer that clears the text on this
 * tip and on its owning component; new non-empty text stops that timer. No look-and-feel UI is
 * installed, so the child text pane draws everything, and dispose stops the timer.
 */
package nl.ixvodex.util.swing;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.IOException;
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

import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.HtmlUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("serial")
public class HyperlinkToolTip extends JToolTip implements Disposable {
    private static final Logger log = LogManager.getLogger();

    private final JScrollPane scrollPane;
    private final JTextPane textPane;
    private final Timer hideToolTipTimer;
    private String tipText = null;

    /**
     * Runs once when the timer fires, 2000 ms after hideToolTipSoon started it. It clears the
     * stored text and, if the tip is attached, the component's own tool tip text as well.
     */
    private void hideToolTipActionListener(ActionEvent e) {
        tipText = null;
        final JComponent component = getComponent();
        if (component == null)
            return;
        component.setToolTipText(null);
    }

    /**
     * Only ACTIVATED events, which are link clicks, are handled; hover enter and exit events are
     * ignored. Browse failures and URLs that cannot be turned into a URI are logged and not
     * rethrown.
     */
    private void hyperlinkListener(HyperlinkEvent e) {
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
            return;

        final URL url = e.getURL();
        if (url == null)
            return;

        try {
            Desktop.getDesktop().browse(url.toURI());
        } catch (IOException exception) {
            log.error(exception.getMessage(), exception);
        } catch (URISyntaxException exception) {
            log.error("Invalid URI " + url + ", see http://en.wikipedia.org/wiki/File_URI_scheme");
        }
    }

    public HyperlinkToolTip() {
        setLayout(new BorderLayout());
        textPane = new JTextPane();
        textPane.setEditorKit(new HtmlEditorToolKitPlus());
        textPane.setContentType("text/html");
        textPane.setEditable(false);
        // Non-repeating, so each start clears the text at most once.
        hideToolTipTimer = new Timer(2000, this::hideToolTipActionListener);
        hideToolTipTimer.setRepeats(false);

        //note that the scrollPanes.border/foreground/background are set by the look and feel
        textPane.setFont(UIManager.getFont("ToolTip.font"));
        textPane.setBackground(UIManager.getColor("ToolTip.background"));
        textPane.setForeground(UIManager.getColor("ToolTip.foreground"));
        textPane.addHyperlinkListener(this::hyperlinkListener);
        textPane.setBorder(BorderFactory.createCompoundBorder(textPane.getBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2)));

        scrollPane = new JScrollPane(textPane);
        textPane.setBorder(null); //remove inner border and get it from the scrollpane (so the scrollbar is within the border)
        LookAndFeel.installBorder(scrollPane, "ToolTip.border");

        add(scrollPane);
    }

    /**
     * A running timer is not restarted, so repeated calls within the 2 s window keep the first
     * deadline rather than extending it.
     */
    public void hideToolTipSoon() {
        if (hideToolTipTimer.isRunning())
            return;
        hideToolTipTimer.start();
    }

    @Override
    public void setTipText(String tipText) {
        // Stored before the blank check, so getTipText returns, for example, "  " until the timer
        // resets it to null.
        this.tipText = tipText;

        if (tipText == null || tipText.trim().isEmpty()) {
            hideToolTipSoon();
            return;
        }
        // Stops a pending hide from an earlier blank text, so the timer cannot wipe this new text.
        hideToolTipTimer.stop();

        final String html;
        // Text that already starts with "<html>", in any case, is used as is; plain text is
        // wrapped by HtmlUtils.getMultiLineHtmlText.
        if (TextUtils.startsWithIgnoreCase(tipText, "<html>"))
            html = tipText;
        else
            html = HtmlUtils.getMultiLineHtmlText(tipText);

        //scale the font used in the html document
        final Font font = TextUtils.isChinese(tipText) ? SwingUtils.getScaledDefaultFont() : SwingUtils.getScaledFont(SwingUtils.DEFAULT_FONT.deriveFont(10f));

        // getFont keeps only the style (bold, italic) that the HTML asks for and takes family and
        // size from the chosen font, so sizes set in the HTML are replaced.
        final HTMLDocument document = new HTMLDocument() {
            @Override
            public Font getFont(AttributeSet attr) {
                final Font f = super.getFont(attr);
                return font.deriveFont(f.getStyle());
            }
        };
        textPane.setDocument(document);
        textPane.setText(html);
        textPane.setCaretPosition(0);

        //set text color for normal text and not for new added links (which keep their foreground color)
        final AttributeSet foreground = StyleContext.getDefaultStyleContext().addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, textPane.getForeground());
        // With false, the color is merged into the existing attributes instead of replacing them,
        // so bold, italic and link attributes from the HTML remain.
        document.setCharacterAttributes(0, html.length(), foreground, false);

        //limit the size of the tool tip; larger text gets a scrollbar within the tool tip
        final Dimension preferredSize = scrollPane.getPreferredSize();
        // Example: a scroll pane preferring 800x120 gives a tip of 500x120, and the extra width is
        // reached through the scrollbar.
        setPreferredSize(new Dimension(Math.min(500, preferredSize.width), Math.min(500, preferredSize.height)));
    }

    @Override
    public String getTipText() {
        return tipText;
    }

    @Override
    public void updateUI() {
        // Passing null means a look-and-feel change never installs a ToolTipUI, matching getUI.
        setUI(null);
    }

    @Override
    public ToolTipUI getUI() {
        return null; //textPane is responsible for all UI related to the tool tip
    }

    @Override
    public void dispose() {
        // Stops any pending hide so that it cannot fire after disposal.
        hideToolTipTimer.stop();
    }

    /**
     * @return false only if no horizontal or vertical scrolling is necessary and no html is used.
     */
    public boolean isScrollBarVisibleOrContainsHtml() {
        // Scrollbar visibility reflects the most recent layout, so this is only meaningful after
        // the tip has been laid out.
        return scrollPane.getVerticalScrollBar().isVisible() || scrollPane.getHorizontalScrollBar().isVisible() || (tipText != null && TextUtils.startsWithIgnoreCase(tipText, "<html>"));
    }

}
