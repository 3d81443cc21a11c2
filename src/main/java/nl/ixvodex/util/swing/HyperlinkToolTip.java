package nl.ixvodex.util.swing;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.LookAndFeel;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.ToolTipUI;
import javax.swing.plaf.basic.BasicToolTipUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTMLDocument;

import nl.ixvodex.util.HtmlUtils;
import nl.ixvodex.util.TextUtils;

/**
 * HyperlinkToolTip is a JComponent type:jToolTip. It is an extension of tooltips which can render html and open links in these texts
 */
public class HyperlinkToolTip extends JToolTip {
	/** the pane which evaluates the html */
	private JTextPane textPane;

	/** Timer for hiding of tooltip */
	private Timer hideToolTipTimer;

	/** Text stored in this tooltip */
	private String tipText = null;

	/** The disabled ui */
	private ToolTipUI toolTipUI = new BasicToolTipUI() {
		// The tooltip itself paints nothing; the child text pane draws all content.
		@Override
		public void paint(Graphics g, JComponent c) {
		}
	};

	/** ActionListener that will hide the tip text */
	private final ActionListener hideToolTipActionListener = new ActionListener() {
		// Clearing the component's tooltip text is what actually hides the tip.
		public void actionPerformed(ActionEvent e) {
			tipText = null;
			getComponent().setToolTipText(null);
		}
	};

	/** private HyperlinkListener */
	private HyperlinkListener hyperlinkListener = new HyperlinkListener() {
		public void hyperlinkUpdate(HyperlinkEvent e) {
			// Only link clicks are handled, not hovering.
			if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
				return;
			URL url = e.getURL();
			if (url == null)
				return;
			// File links open in the system's default application, but only if the file exists;
			// missing files are ignored.
			if (url.getProtocol().equals("file")) {
				try {
					String path = url.toURI().getPath();
					File file = new File(path);
					if (file.exists()) {
						try {
							Desktop.getDesktop().open(file);
						} catch (IOException openException) {
							// The listener interface cannot throw checked exceptions, so open
							// failures are rethrown unchecked.
							throw new RuntimeException(openException);
						}
					}
				} catch (URISyntaxException uriException) {
					// ignore invalid links
				}
			} else {
				try {
					// All other protocols go to the default browser through a URI built from the
					// URL string.
					Desktop.getDesktop().browse(new URI(url.toString()));
				} catch (IOException browseException) {
					throw new RuntimeException(browseException);
				} catch (URISyntaxException uriException) {
					// ignore invalid links
				}
			}
		}
	};

	/**
	 * Constructor
	 */
	public HyperlinkToolTip() {
		setLayout(new BorderLayout());
		textPane = new JTextPane();
		textPane.setEditorKit(new HtmlEditorToolKitPlus());
		LookAndFeel.installBorder(textPane, "ToolTip.border");
		textPane.setContentType("text/html");
		textPane.setEditable(false);
		// Fires once, 2 seconds after it is started.
		hideToolTipTimer = new Timer(2000, hideToolTipActionListener); // wait 2 sec.
		hideToolTipTimer.setRepeats(false);

		LookAndFeel.installColorsAndFont(textPane, "ToolTip.background", "ToolTip.foreground", "ToolTip.font");

		textPane.addHyperlinkListener(hyperlinkListener);
		// Adds 2 pixels of padding inside the look-and-feel border.
		textPane.setBorder(BorderFactory.createCompoundBorder(textPane.getBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		add(textPane);
	}

	/**
	 * Method to set the hyperlink listener
	 * 
	 * @param hyperlinkListener
	 */
	public void setHyperlinkListener(HyperlinkListener hyperlinkListener) {
		// Replaces the current listener, including the built-in one that opens links.
		textPane.removeHyperlinkListener(this.hyperlinkListener);
		textPane.addHyperlinkListener(hyperlinkListener);
		this.hyperlinkListener = hyperlinkListener;
	}

	/**
	 * Method to trigger hiding of tip
	 */
	public void hideToolTipSoon() {
		// A running timer is not restarted, so repeated calls do not postpone hiding.
		if (hideToolTipTimer.isRunning())
			return;
		hideToolTipTimer.start();
	}

	/**
	 * Sets the tip string
	 */
	public void setTipText(String tipText) {
		this.tipText = tipText;
		// Blank or null text schedules hiding instead of rendering, though it is still stored.
		if (tipText == null || tipText.trim().length() == 0) {
			hideToolTipSoon();
			return;
		}
		hideToolTipTimer.stop();
		final String htmlText;
		// Text starting with <html>, in any case, is used as is; plain text is converted to
		// multi-line HTML.
		if (TextUtils.startsWithIgnoreCase(tipText, ("<html>")))
			htmlText = tipText;
		else
			htmlText = HtmlUtils.getMultiLineHtmlText(tipText);

		// derive font
		final Font font = TextUtils.isChinese(tipText) ? SwingUtils.DEFAULT_FONT : SwingUtils.DEFAULT_FONT.deriveFont(10f);

		// A fresh document per call replaces the old content. Its fonts take family and size from
		// the chosen font and only the style from the HTML.
		HTMLDocument htmlDocument = new HTMLDocument() {

			public Font getFont(AttributeSet attr) {
				Font font1 = super.getFont(attr);
				return font.deriveFont(font1.getStyle());
			}
		};
		textPane.setDocument(htmlDocument);

		textPane.setText(htmlText);
		textPane.doLayout();
	}

	/**
	 * Method to retrieve the tip string
	 * 
	 * @return
	 */
	public String getTipText() {
		return tipText;
	}

	/**
	 * set a nice UI for this component
	 */
	public void updateUI() {
		// Reinstalls the painting-free UI, so a look-and-feel change cannot replace it.
		setUI(toolTipUI);
	}

	/**
	 * Method to get the ToolTipUI
	 */
	public javax.swing.plaf.ToolTipUI getUI() {
		return toolTipUI;
	}

}
