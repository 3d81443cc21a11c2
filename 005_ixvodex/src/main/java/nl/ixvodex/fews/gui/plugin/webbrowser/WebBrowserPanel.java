/*
 * Wraps an embedded browser component in a Swing panel with an optional address bar, back and
 * print buttons, and a status bar with a progress bar. Every navigation the browser reports passes
 * through acceptUrl. It allows URLs under baseUrl, which is the scheme and authority of the last
 * loaded URL, and checks any other URL against the origin and document-type rules in the options.
 * A rejected URL can be opened in the system browser instead. loadURL normalizes the URL, creates
 * the browser when none exists, skips repeat loads unless forced, and resets the base. The fields
 * urlString, loadedUrl, baseUrl and the one-shot goBack flag carry state between these calls.
 */
package nl.ixvodex.fews.gui.plugin.webbrowser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebBrowserPanel extends JPanel implements Disposable {
    private static final Logger log = LogManager.getLogger();

    /**
     * Format pattern logged whenever a URL cannot be parsed or loaded.
     */
    private static final String MSG_INVALID = "Invalid Url: %s ";

    private final ImageIcon printIcon = IconUtils.getIcon(WebBrowserPanel.class, "icons", "print.png");
    private final ImageIcon backIcon = IconUtils.getIcon(WebBrowserPanel.class, "icons", "previous.png");
    public static final Messages MESSAGES = Messages.initLanguage(WebBrowserPanel.class.getPackage().getName(), "messages");

    private final JPanel panel = new JPanel(new BorderLayout());
    private final JLabel lblStatus = new JLabel();
    private final JPanel statusBar = new JPanel(new BorderLayout(5, 0));
    private final JButton backButton = new JButton("");
    private final JButton printButton = new JButton("");
    private final JTextField txtURL = new JTextField();
    private final JProgressBar progressBar = new JProgressBar();
    private final WebBrowserOptions webBrowserOptions;
    private FewsEnvironment environment;

    private String urlString;
    /**
     * Last URL actually sent to the browser; loadURL compares against it to skip unforced reloads
     * of the same page.
     */
    private String loadedUrl = null;
    /**
     * Scheme plus authority of the current page, or null when it could not be derived; null
     * disables the prefix match in acceptUrl.
     */
    private String baseUrl = null;
    /**
     * Set by goBack() and cleared by the next acceptUrl call, so only the first navigation after a
     * back press updates the address field.
     */
    private boolean goBack = false;

    private CefBrowserInterface cefBrowser = null;
    private JPanel topBar;

    public WebBrowserPanel(String url, WebBrowserOptions webBrowserOptions, FewsEnvironment environment) {
        log.debug("WebBrowserPanel loading %s", url);
        this.environment = environment;
        // toURL yields null for a malformed URL, so urlString may start out null.
        this.urlString = toURL(url);
        this.webBrowserOptions = webBrowserOptions;
        initComponents();
        setBaseUrl(urlString);
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        setBackground(javax.swing.UIManager.getColor("TextField.background"));

        printButton.setIcon(printIcon);
        printButton.setToolTipText(MESSAGES.getString("Toolbar.print"));
        backButton.setIcon(backIcon);
        backButton.setToolTipText(MESSAGES.getString("Toolbar.back"));

        // F5 is bound on both this panel and the inner panel with WHEN_IN_FOCUSED_WINDOW, so it
        // fires whenever the window has focus.
        registerKeyboardAction(event -> handleRefresh(), KeyStroke.getKeyStroke("F5"), WHEN_IN_FOCUSED_WINDOW);
        panel.registerKeyboardAction(event -> handleRefresh(), KeyStroke.getKeyStroke("F5"), WHEN_IN_FOCUSED_WINDOW);

        ActionListener actionListener = event -> print();
        ActionListener backListener = event -> goBack();
        ActionListener txtURLActionListener = event -> editURL(txtURL.getText());
        printButton.addActionListener(actionListener);
        backButton.addActionListener(backListener);
        txtURL.addActionListener(txtURLActionListener);
        txtURL.addMouseListener(new MouseClickedAdapter(event -> txtURLMouseClickedListener((MouseEvent) event)));

        topBar = new JPanel(new BorderLayout(5, 0));
        topBar.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
        // When the address bar is disabled, txtURL is never shown but still receives text updates.
        if (webBrowserOptions.isAddressBarEnabled()) {
            topBar.add(txtURL, BorderLayout.CENTER);
            txtURL.setEditable(webBrowserOptions.isAddressBarEditable());
        }
        if (webBrowserOptions.isPrintButtonEnabled() || webBrowserOptions.isBackButtonEnabled()) {
            JPanel buttonPanel = new JPanel(new BorderLayout(5, 0));
            if (webBrowserOptions.isBackButtonEnabled())
                buttonPanel.add(backButton, BorderLayout.CENTER);
            if (webBrowserOptions.isPrintButtonEnabled())
                buttonPanel.add(printButton, BorderLayout.EAST);
            topBar.add(buttonPanel, BorderLayout.EAST);
        }

        // The status bar panel is always added below; when disabled it stays empty.
        if (webBrowserOptions.isStatusBarEnabled()) {
            progressBar.setPreferredSize(new Dimension(150, 18));
            progressBar.setStringPainted(true);

            statusBar.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
            statusBar.add(lblStatus, BorderLayout.CENTER);
            statusBar.add(progressBar, BorderLayout.EAST);
        }

        panel.add(topBar, BorderLayout.NORTH);
        panel.add(statusBar, BorderLayout.SOUTH);

        loadCefBrowser(urlString);
        add(panel);
    }

    private void txtURLMouseClickedListener(MouseEvent event) {
        if (event.getSource() == txtURL) {
            // Clears whichever component holds keyboard focus, then requests focus for the address
            // field.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
            txtURL.requestFocus(true);
        }
    }

    /**
     * Replaces any existing browser: the old component is removed and disposed before the new one
     * is built, so only one is ever in the panel.
     */
    private void loadCefBrowser(String url) {
        if (cefBrowser != null) {
            panel.remove(cefBrowser.getComponent());
            cefBrowser.dispose();
        }
        cefBrowser = new CefBrowserPanel(this::acceptUrl, this::progressListener, url,
                webBrowserOptions, environment);
        // The browser may have no component, in which case nothing is added and the address text
        // is left unchanged.
        if (cefBrowser.getComponent() != null) {
            panel.add(cefBrowser.getComponent(), BorderLayout.CENTER);
            txtURL.setText(urlString);
        }
    }

    /**
     * Navigation callback given to the browser. URLs under baseUrl are accepted directly, and an
     * http base also matches its https form. Other URLs must pass the origin and document-type
     * checks. When openInBrowser is set, a rejected URL is handed to the system browser. An
     * exception leaves accepted at whatever value it held when thrown. A null URL returns false
     * without touching goBack.
     */
    private boolean acceptUrl(String url, Boolean openInBrowser) {
        if (url == null)
            return false;
        boolean accepted = false;
        if (baseUrl != null && (startsWithBase(url, this.baseUrl) || startsWithBase(url, this.baseUrl.replace("http://", "https://")))) {
            accepted = true;
        }
        if (!accepted) {
            try {
                accepted = true;
                if (!webBrowserOptions.allowAccessOrigin(url)) {
                    accepted = false;
                    log.debug("The origin (protocol://domain:port) of the following url needs to be whitelisted in WebBrowserDisplay.xml for access by the embedded web browser : %s", url);
                }
                else if (!webBrowserOptions.allowAccessDocumentType(url)) {
                    accepted = false;
                    log.debug("Document type not allowed, opening the following url in a new browser window: %s", url);
                }
                if (!accepted && openInBrowser) {
                    SwingUtils.browse(new URL(url).toURI());
                }
            } catch (Exception e) {
                log.warn(MSG_INVALID, url);
            }
        }
        // The address field follows only accepted navigations that were flagged openInBrowser or
        // that follow a back press, and it is updated on the event thread.
        if (accepted && (openInBrowser || goBack))
            SwingUtilities.invokeLater(() -> txtURL.setText(url));
        goBack = false;
        return accepted;
    }

    private static boolean startsWithBase(String url, String base) {
        if (!url.startsWith(base))
            return false;
        if (url.length() == base.length() || base.endsWith("/"))
            return true;
        char next = url.charAt(base.length());
        return next == '/' || next == '?' || next == '#';
    }

    private void progressListener(int progress) {
        progressBar.setValue(progress);
    }

    /**
     * Refreshes the environment config, then forces a reload of the current URL that bypasses the
     * cache.
     */
    private void handleRefresh() {
        environment.refreshConfig();
        loadURL(urlString, true, true);
    }

    public String getUrlString() {
        return urlString;
    }

    /**
     * Loads with force set, so calling with the current URL reloads it.
     */
    public void loadURL(String urlString) {
        loadURL(urlString, true, false);
    }

    /**
     * Normalizes the URL and creates the browser if none exists. Unless forced, it returns early
     * when the URL equals loadedUrl. It then loads the URL, optionally bypassing the cache,
     * records it and resets baseUrl. Any exception is logged and stops the remaining steps.
     */
    public void loadURL(String urlString, boolean force, boolean ignoreCache) {
        if (urlString == null)
            return;
        try {
            String url = toURL(urlString);
            // urlString is updated before the same-URL check, so a skipped load still changes what
            // getUrlString and refresh use.
            this.urlString = url;
            if (cefBrowser == null) {
                loadCefBrowser(url);
            }
            if (url != null && url.equals(this.loadedUrl) && !force) {
                return;
            }
            CefBrowserInterface cefBrowser = this.cefBrowser;
            cefBrowser.loadUrl(url);
            if (ignoreCache)
                cefBrowser.reloadIgnoreCache();
            this.loadedUrl = url;
            setBaseUrl(url);
            // Shows the string as passed in, not the normalized form.
            SwingUtilities.invokeLater(() -> txtURL.setText(urlString));
            SwingUtilities.invokeLater(() -> progressBar.setValue(0));
        } catch (Exception e) {
            log.warn(MSG_INVALID, urlString);
        }
    }

    private void editURL(String url) {
        if (url == null)
            return;
        if (!url.contains("://"))
            url = "https://" + url;
        try {
            if ("http".equals(new URL(url).getProtocol()))
                url = TextUtils.replaceIgnoreCase(url, "http://", "https://", 1);
        } catch (Exception e) {
            log.warn(MSG_INVALID, url);
            return;
        }
        // Passing openInBrowser=true means a rejected URL opens externally instead of loading
        // here.
        if (this.acceptUrl(url, true)) {
            loadURL(url);
        }
    }

    private static String toURL(String urlString) {
        try {
            URL url = new URL(urlString);
            return url.toExternalForm();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public void print() {
        if (cefBrowser != null) {
            cefBrowser.print();
        }
    }

    /**
     * The flag is set before the browser call so that the resulting acceptUrl callback updates the
     * address field.
     */
    private void goBack() {
        goBack = true;
        if (cefBrowser != null) {
            cefBrowser.goBack();
        }
    }

    private void setBaseUrl(String url) {
        this.baseUrl = null;
        if (url == null)
            return;
        try {
            URL url2 = new URL(url);
            if (url2.getAuthority() != null)
                this.baseUrl = url2.getProtocol() + "://" + url2.getAuthority();
            else
                this.baseUrl = url2.getProtocol() + ":/";
        } catch (Exception e) {
            log.debug("Invalid URL: " + url);
        }
    }

    /**
     * Disposes only a browser that has a component; after disposal, loadURL creates a new browser
     * on demand.
     */
    @Override
    public void dispose() {
        if (cefBrowser != null && cefBrowser.getComponent() != null) {
            panel.remove(cefBrowser.getComponent());
            cefBrowser.dispose();
            cefBrowser = null;
        }
    }

    /**
     * Lets a caller host the top toolbar elsewhere; attachTopToolbar puts it back at NORTH.
     */
    public JComponent detachTopToolbar() {
        panel.remove(topBar);
        return topBar;
    }

    public JComponent attachTopToolbar() {
        panel.add(topBar, BorderLayout.NORTH);
        return topBar;
    }

    public JComponent detachBottomToolbar() {
        panel.remove(statusBar);
        return statusBar;
    }
}
