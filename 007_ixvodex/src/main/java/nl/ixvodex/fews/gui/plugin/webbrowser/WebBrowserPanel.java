/*
 * A Swing panel that combines an optional address bar, back and print buttons and a status bar
 * with one embedded browser created through CefBrowserPanel. Every navigation the browser attempts
 * comes back through acceptUrl. acceptUrl admits URLs on the same protocol and authority as the
 * current page and otherwise applies the origin and document-type rules of WebBrowserOptions,
 * opening refused user-clicked links in the desktop browser. loadURL keeps urlString, loadedUrl
 * and baseUrl in step with what the browser shows, and dispose releases the browser so a later
 * load builds a new one.
 */
package nl.ixvodex.fews.gui.plugin.webbrowser;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebBrowserPanel extends JPanel implements Disposable  {

    private static final Logger log = LogManager.getLogger();
    private static final String MSG_INVALID = "Invalid Url: ";
    private static final ImageIcon PRINT_ICON = IconUtils.getIcon(WebBrowserPanel.class, "icons", "print.png");
    private static final ImageIcon BACK_ICON = IconUtils.getIcon(WebBrowserPanel.class, "icons", "previous.png");

	public static final Messages MESSAGES = Messages.initLanguage(WebBrowserPanel.class.getPackage().getName(), "messages");
	
	private final JPanel panel = new JPanel(new BorderLayout());
	private final JLabel lblStatus = new JLabel();
	private final JPanel statusBar = new JPanel(new BorderLayout(5, 0));

	private final JButton backButton = new JButton("");
	private final JButton printButton = new JButton("");
	private final JTextField txtURL = new JTextField();
	private final JProgressBar progressBar = new JProgressBar();
	private final WebBrowserOptions webBrowserOptions;
	/**
	 * Normalised form of the last requested URL, or null when it was malformed; refresh and the
	 * display's rebuild read it.
	 */
	private String urlString;
	/**
	 * Last URL sent to the browser, used to skip an unforced load of the same URL.
	 */
	private String loadedUrl = null;
	/**
	 * Protocol plus authority of the current page; URLs under it are accepted without the
	 * whitelist.
	 */
	private String baseUrl = null;
	private CefBrowserInterface cefBrowser = null;


	public WebBrowserPanel(String urlString, WebBrowserOptions webBrowserOptions) {
		this.urlString = toURL(urlString);
		this.webBrowserOptions = webBrowserOptions;

		// initComponents runs after the options are stored because it reads them; with a null
		// urlString it creates no browser.
		initComponents();
		setBaseUrl(this.urlString);
	}

	private void initComponents() {
		// panel
		setLayout(new BorderLayout());
		setBackground(UIManager.getColor("TextField.background"));

		// buttons
		printButton.setIcon(PRINT_ICON);
		printButton.setToolTipText(MESSAGES.getString("Toolbar.print"));

		backButton.setIcon(BACK_ICON);
		backButton.setToolTipText(MESSAGES.getString("Toolbar.back"));

		// F5 anywhere in the focused window reloads the current URL, bypassing the cache.
		registerKeyboardAction(event -> handleRefresh(),
				KeyStroke.getKeyStroke("F5"),
				WHEN_IN_FOCUSED_WINDOW );

		// listeners
		ActionListener l1 = event -> print();
		ActionListener l2 = event -> goBack();
		// Enter in the address bar goes through editURL, which normalises and filters the typed
		// text.
		ActionListener l3 = event -> editURL(txtURL.getText());

		printButton.addActionListener(l1);
		backButton.addActionListener(l2);
		txtURL.addActionListener(l3);
		txtURL.addMouseListener(new MouseClickedAdapter(e -> txtURLMouseClickedListener((MouseEvent) e)));

		// panels
		JPanel toolBar = new JPanel(new BorderLayout(5, 0));
		toolBar.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));

		// add components to toolbar
		if(webBrowserOptions.isAddressBarEnabled()) {
			toolBar.add(txtURL, BorderLayout.CENTER);
			txtURL.setEditable(webBrowserOptions.isAddressBarEditable());
		}

		if(webBrowserOptions.isPrintButtonEnabled() || webBrowserOptions.isBackButtonEnabled()) {
			JPanel pnlToolButtons = new JPanel(new BorderLayout(5, 0));

			if(webBrowserOptions.isBackButtonEnabled())
				pnlToolButtons.add(backButton, BorderLayout.CENTER);

			if(webBrowserOptions.isPrintButtonEnabled())
				pnlToolButtons.add(printButton, BorderLayout.EAST);

			toolBar.add(pnlToolButtons, BorderLayout.EAST);
		}

		// When the status bar is disabled, the browser still updates the progress bar, which is
		// simply not shown; the empty statusBar panel is added either way.
		if(webBrowserOptions.isStatusBarEnabled()) {
			progressBar.setPreferredSize(new Dimension(150, 18));
			progressBar.setStringPainted(true);
			statusBar.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
			statusBar.add(lblStatus, BorderLayout.CENTER);
			statusBar.add(progressBar, BorderLayout.EAST);
		}

		// add panels
		panel.add(toolBar, BorderLayout.NORTH);
		panel.add(statusBar, BorderLayout.SOUTH);

		if(urlString != null) loadCefBrowser(urlString);

		add(panel);		
	}

	private void txtURLMouseClickedListener(MouseEvent evt) {
		if(evt.getSource() == txtURL) {
			// Clearing the global focus owner before requesting focus lets the field take keyboard
			// focus even if another component currently holds it.
			KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
			txtURL.requestFocus(true);
		}
	}

			
	private void loadCefBrowser(String url) {
		// Only one browser exists at a time: the old one is removed and disposed first.
		if (cefBrowser != null) {
			panel.remove(cefBrowser.getComponent());
			cefBrowser.dispose();
		}
		// embedded web browser
		cefBrowser = new CefBrowserPanel((u, g) -> acceptUrl(u, g), this::progressListener, url);
		// A null component means CEF failed to start, so nothing is added and the address bar is
		// left as is. The bar shows urlString, the normalised URL, not the raw argument.
		if (cefBrowser.getComponent() != null) {
			panel.add(cefBrowser.getComponent(), BorderLayout.CENTER);
			txtURL.setText(urlString);
		}
	}

	/**
	 * Called by the browser for every navigation and resource. geckoGesture is true for
	 * user-initiated navigations and for addresses typed in the bar.
	 */
	private boolean acceptUrl(String urlString, Boolean geckoGesture) {
		boolean accepted = false;
		if(urlString == null) return false;

		// filter qualified internal url
		if(isUnderBaseUrl(urlString)) {
			accepted = true;
		}

		// other urls need a whitelisted origin and an allowed document type
		if(!accepted) {
			try {
				accepted = true;
				if(!webBrowserOptions.allowAccessOrigin(urlString)) {
					accepted = false;
					log.debug("The origin (protocol://domain:port) of the following url needs to be whitelisted in WebBrowserDisplay.xml for access by the embedded web browser : " + urlString);
				}
				else if(!webBrowserOptions.allowAccessDocumentType(urlString)) {
					accepted = false;
					log.debug("Document type not allowed, opening the following url in a new browser window: " + urlString);
				}

				// A refused URL opened by a user gesture is handed to the desktop's default
				// browser. For example, with PDF in the extension set, a clicked whitelisted link
				// to a .pdf file opens outside while the embedded page stays put. Failures here
				// are logged and the URL stays refused.
				if(!accepted && geckoGesture) {
					Desktop.getDesktop().browse(new URL(urlString).toURI());
				}
			} catch(Exception e) {
				log.warn(MSG_INVALID + urlString);
			}
		}

		if(accepted && geckoGesture) {
			final String url = urlString;
			// Accepted user navigations update the address bar, queued on the Swing event thread.
			SwingUtilities.invokeLater(() -> txtURL.setText(url));			
		}

		return accepted;
	}

	
	private boolean isUnderBaseUrl(String url) {
		if (baseUrl == null || !url.startsWith(baseUrl)) return false;
		if (url.length() == baseUrl.length() || baseUrl.endsWith("/")) return true;
		char next = url.charAt(baseUrl.length());
		return next == '/' || next == '?' || next == '#';
	}

	private void progressListener(int percentComplete) {
		progressBar.setValue(percentComplete);
	}


    /**
     * Forces a reload of urlString and bypasses the cache; does nothing when urlString is null.
     */
    public void handleRefresh() {
		loadURL(urlString, true, true);
    }

    public String getUrlString() {
    	return urlString;
    }

    /**
     * Always forces the load, so an identical URL is loaded again.
     */
    public void loadURL(String urlString) {
    	loadURL(urlString, true, false);
    }

	public void loadURL(String url, boolean forceLoad, boolean clearCache) {
		if (url == null) return;

		try {
			String externalUrl = toURL(url);
			urlString = externalUrl;

			// A missing browser is created with the raw URL, which starts loading it, and the
			// loadUrl call below sends the URL again.
			if(cefBrowser == null)
				loadCefBrowser(url);

			// An unforced request for the URL already loaded stops here.
			if(externalUrl != null && externalUrl.equals(loadedUrl) && !forceLoad) return;

			// load url
			cefBrowser.loadUrl(externalUrl);
			if (clearCache) cefBrowser.reloadIgnoreCache();
			// loadedUrl and the base URL then follow the new page, so its same-site links are
			// accepted. The address bar shows the URL as passed in, and progress restarts at 0.
			loadedUrl = externalUrl;

			// set base url
			setBaseUrl(externalUrl);
			// set location text box
			SwingUtilities.invokeLater(() -> txtURL.setText(url));
			SwingUtilities.invokeLater(() -> progressBar.setValue(0));
		} catch (Exception e) {
			log.warn(MSG_INVALID + url);
		}
    }

	private void editURL(String value) {
		if (value == null) return;

		String urlString = value;
		if (!urlString.contains("://")) {
			urlString = "https://" + urlString;
		}

		try {
			String protocol = new URL(urlString).getProtocol();
			if ("http".equals(protocol)) {
				urlString = "https" + urlString.substring(protocol.length());
			}
		} catch (Exception e) {
			log.warn(MSG_INVALID + urlString);
			return;
		}

		if(acceptUrl(urlString, true)) {
			loadURL(urlString);
		}
	}

    /**
     * Returns the normalised external form, or null when the string cannot be parsed as a URL.
     */
    private static String toURL(String url) {
		try {
			return new URL(url).toExternalForm();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public void print() {
		if (cefBrowser != null) cefBrowser.print();
	}

    private void goBack() {
		if (cefBrowser != null) cefBrowser.goBack();
    }

    private void setBaseUrl(String url) {
		baseUrl = null;
		if (url == null) return;

		try {
			URL parsedUrl = new URL(url);
			if (parsedUrl.getAuthority() != null) {
				baseUrl = parsedUrl.getProtocol() + "://" + parsedUrl.getAuthority();
			} else {
				baseUrl = parsedUrl.getProtocol() + ":/";
			}
		} catch (Exception e) {
			log.debug("Invalid URL: " + url);
		}
    }


	@Override
	public void dispose() {
		// Nothing is released when CEF failed to start and there is no component. Clearing
		// cefBrowser makes a later loadURL build a new browser.
		if (cefBrowser != null && cefBrowser.getComponent() != null) {
			panel.remove(cefBrowser.getComponent());
			cefBrowser.dispose();
			cefBrowser = null;
		}
	}

}
