/*
 * Hosts an embedded browser, reached through CefBrowserInterface, in a Swing panel with an
 * optional address bar, back and print buttons, and a status bar with a progress bar. The
 * constructor normalises the start URL, builds the layout, creates the browser and derives the
 * base origin that later navigations are compared against. The browser asks acceptUrl about each
 * navigation and reports progress through progressListener. loadURL and editURL push new addresses
 * into it. A toolkit-wide mouse listener moves keyboard focus back to the address field, and
 * dispose must be called to release the browser and unregister that listener.
 */
package nl.ixvodex.fews.gui.plugin.webbrowser;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;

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
    private static final String MSG_INVALID = "Invalid Url: %s ";

    private final ImageIcon printIcon = IconUtils.getIcon(WebBrowserPanel.class, "icons", "print.png");
    private final ImageIcon backIcon = IconUtils.getIcon(WebBrowserPanel.class, "icons", "previous.png");
    public static final Messages MESSAGES = Messages.initLanguage(WebBrowserPanel.class.getPackage().getName(), "messages");

    private final JPanel panel = new JPanel(new BorderLayout());
    private final JPanel subPanel = new JPanel(new BorderLayout());
    private final JLabel lblStatus = new JLabel();
    private final JPanel statusBar = new JPanel(new BorderLayout(5, 0));
    private final JButton backButton = new JButton("");
    private final JButton printButton = new JButton("");
    private JPanel topBar;
    private final JTextField txtURL = new JTextField();
    private final JProgressBar progressBar = new JProgressBar();

    private final WebBrowserOptions webBrowserOptions;
    private final FewsEnvironment environment;

    /**
     * The normalised form of the current address, or null when the text was not a valid URL; F5
     * reloads this value.
     */
    private String urlString;
    /**
     * The last URL actually handed to the browser, so that a non-forced loadURL of the same
     * address does nothing.
     */
    private String loadedUrl = null;
    /**
     * Scheme plus authority of the loaded page; navigations starting with it pass without the
     * whitelist check.
     */
    private String baseUrl = null;
    /**
     * Set by the back button and cleared by the next acceptUrl call, so the address field follows
     * the page reached by going back.
     */
    private boolean goBack = false;
    private CefBrowserInterface cefBrowser = null;
    private AWTEventListener focusEventListener = null;

    public WebBrowserPanel(String url, WebBrowserOptions webBrowserOptions, FewsEnvironment environment) {
        log.debug("WebBrowserPanel loading %s", url);
        this.environment = environment;
        // toURL yields null for malformed input, and setBaseUrl then leaves baseUrl null.
        this.urlString = toURL(url);
        this.webBrowserOptions = webBrowserOptions;
        initComponents();
        setBaseUrl(urlString);
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        setBackground(UIManager.getColor("TextField.background"));
        printButton.setIcon(printIcon);
        printButton.setToolTipText(MESSAGES.getString("Toolbar.print"));
        backButton.setIcon(backIcon);
        backButton.setToolTipText(MESSAGES.getString("Toolbar.back"));
        this.registerKeyboardAction(event -> handleRefresh(), KeyStroke.getKeyStroke("F5"), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // F5 is bound on both this panel and the inner panel, so the refresh fires from either
        // component tree.
        this.panel.registerKeyboardAction(event -> handleRefresh(), KeyStroke.getKeyStroke("F5"), JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionListener actionListener = event -> print();
        ActionListener actionListener1 = event -> goBack();
        ActionListener actionListener2 = event -> editURL(txtURL.getText());

        printButton.addActionListener(actionListener);
        backButton.addActionListener(actionListener1);
        txtURL.addActionListener(actionListener2);
        // Clearing the global focus owner before requesting focus lets the field take keyboard
        // focus even while another component still owns it.
        txtURL.addMouseListener(new MouseClickedAdapter(event -> txtURLMouseClickedListener((MouseEvent) event)));
        topBar = new JPanel(new BorderLayout(5, 0));
        topBar.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
        if (webBrowserOptions.isAddressBarEnabled()) {
            topBar.add(txtURL, BorderLayout.CENTER);
            txtURL.setEditable(webBrowserOptions.isAddressBarEditable());
        }
        // Back and print share one sub-panel placed at the east of the top bar; back takes its
        // centre.
        if (webBrowserOptions.isPrintButtonEnabled() || webBrowserOptions.isBackButtonEnabled()) {
            JPanel panel = new JPanel(new BorderLayout(5, 0));

            if (webBrowserOptions.isBackButtonEnabled()) {
                panel.add(backButton, BorderLayout.CENTER);
            }
            if (webBrowserOptions.isPrintButtonEnabled()) {
                panel.add(printButton, BorderLayout.EAST);
            }
            topBar.add(panel, BorderLayout.EAST);
        }

        this.panel.add(topBar, BorderLayout.NORTH);
        this.panel.add(subPanel, BorderLayout.CENTER);

        if (webBrowserOptions.isStatusBarEnabled()) {
            progressBar.setPreferredSize(new Dimension(150, 18));
            progressBar.setStringPainted(true);
            statusBar.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
            statusBar.add(lblStatus, BorderLayout.CENTER);
            statusBar.add(progressBar, BorderLayout.EAST);
            this.panel.add(statusBar, BorderLayout.SOUTH);
        }

        // The browser is created before the panel is added, so its component is already in
        // subPanel when the panel becomes visible.
        loadCefBrowser(urlString);

        add(panel);
        focusEventListener = new FocusEventListener(subPanel);
        // Registered with the toolkit, this listener sees mouse events from every window, not just
        // this panel.
        Toolkit.getDefaultToolkit().addAWTEventListener(focusEventListener, AWTEvent.MOUSE_EVENT_MASK);
    }

    private void txtURLMouseClickedListener(MouseEvent evt) {
        if (evt.getSource() == txtURL) {
            KeyboardFocusManager m = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            m.clearGlobalFocusOwner();
            txtURL.requestFocus(true);
        }
    }

    /**
     * Any previous browser is removed and disposed before a new one replaces it. The address text
     * is set only when the new browser supplies a component.
     */
    private void loadCefBrowser(String url) {
        if (cefBrowser != null) {
            subPanel.remove(cefBrowser.getComponent());
            cefBrowser.dispose();
        }
        cefBrowser = new CefBrowserPanel(this::acceptUrl, this::progressListener, url, webBrowserOptions, environment);
        if (cefBrowser.getComponent() != null) {
            subPanel.add(cefBrowser.getComponent(), BorderLayout.CENTER);
            txtURL.setText(urlString);
        }
    }

    /**
     * Returns whether the browser may navigate to url. Addresses under baseUrl pass directly.
     * Others need a whitelisted origin and an allowed document type. A rejected user-initiated
     * address is handed to SwingUtils.browse instead. A parse failure rejects the address.
     */
    private boolean acceptUrl(final String url, final Boolean userInitiated) {
        if (url == null)
            return false;

        boolean accept = isWithinBaseUrl(url);
        if (!accept) {
            try {
                accept = true;
                if (!webBrowserOptions.allowAccessOrigin(url)) {
                    accept = false;
                    log.debug("The origin (protocol://domain:port) of the following url needs to be whitelisted in WebBrowserDisplay.xml for access by the embedded web browser : %s", url);
                } else if (!webBrowserOptions.allowAccessDocumentType(url)) {
                    accept = false;
                    log.debug("Document type not allowed, opening the following url in a new browser window: %s", url);
                }
                if (!accept && userInitiated)
                    SwingUtils.browse(new java.net.URL(url).toURI());
            } catch (Exception e) {
                accept = false;
                log.warn(MSG_INVALID, url);
            }
        }
        // The address field is updated only for navigations the user started or that follow a back
        // press, and never for rejected ones.
        if (accept && (userInitiated || goBack)) {
            SwingUtilities.invokeLater(() -> txtURL.setText(url));
        }
        this.goBack = false;
        return accept;
    }

    private boolean isWithinBaseUrl(String url) {
        String base = baseUrl;
        if (base == null || !url.startsWith(base))
            return false;
        // A base ending in "/", such as "file:/", accepts every URL that starts with it.
        if (url.length() == base.length() || base.endsWith("/"))
            return true;
        char next = url.charAt(base.length());
        return next == '/' || next == '?' || next == '#';
    }

    private void progressListener(int percentage) {
        progressBar.setValue(percentage);
    }

    private void handleRefresh() {
        environment.refreshConfig();
        loadURL(urlString, true, true);
    }

    public String getUrlString() {
        return urlString;
    }

    public void loadURL(String url) {
        loadURL(url, true, false);
    }

    /**
     * forceLoad false skips a reload of the already loaded address. bypassCache follows loadUrl
     * with reloadIgnoreCache. A disposed browser is recreated here. Any exception is logged as an
     * invalid URL.
     */
    public void loadURL(String url, boolean forceLoad, boolean bypassCache) {
        if (url == null)
            return;

        try {
            String newurl = toURL(url);
            this.urlString = newurl;

            if (cefBrowser == null)
                loadCefBrowser(newurl);

            if (newurl != null && newurl.equals(loadedUrl) && !forceLoad)
                return;

            CefBrowserInterface b = cefBrowser;
            b.loadUrl(newurl);
            if (bypassCache) {
                b.reloadIgnoreCache();
            }

            // loadedUrl and baseUrl are updated only after the browser accepted the load, so a
            // failure keeps the previous origin.
            this.loadedUrl = newurl;
            setBaseUrl(newurl);
            // The field shows the address exactly as passed in, not its normalised form.
            SwingUtilities.invokeLater(() -> txtURL.setText(url));
            SwingUtilities.invokeLater(() -> progressBar.setValue(0));
        } catch (Exception e) {
            log.warn(MSG_INVALID, url);
        }
    }

    private void editURL(String url) {
        if (url == null)
            return;
        if (!url.contains("://")) {
            url = "https://" + url;
        }
        try {
            java.net.URL u = new java.net.URL(url);
            if ("http".equals(u.getProtocol()))
                url = TextUtils.replaceIgnoreCase(url, "http://", "https://", 1);
        } catch (Exception e) {
            log.warn(MSG_INVALID, url);
            return;
        }

        if (acceptUrl(url, true))
            loadURL(url);
    }

    /**
     * Round-trips through java.net.URL to get the canonical external form. A malformed string maps
     * to null rather than throwing.
     */
    private static String toURL(String url) {
        try {
            return new java.net.URL(url).toExternalForm();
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
     * The flag is set before navigating so that the acceptUrl call it triggers updates the address
     * field.
     */
    private void goBack() {
        goBack = true;
        if (cefBrowser != null) {
            cefBrowser.goBack();
        }
    }

    private void setBaseUrl(String url) {
        baseUrl = null;
        if (url == null)
            return;
        try {
            java.net.URL u = new java.net.URL(url);
            if (u.getAuthority() != null) {
                baseUrl = u.getProtocol() + "://" + u.getAuthority();
            } else {
                baseUrl = u.getProtocol() + ":/";
            }
        } catch (Exception e) {
            log.debug("Invalid URL: %s", url);
        }
    }

    /**
     * After this, the panel holds no browser, and a later loadURL creates a new one. The global
     * mouse listener is removed here and nowhere else.
     */
    @Override
    public void dispose() {
        if (cefBrowser != null) {
            if (cefBrowser.getComponent() != null)
                subPanel.remove(cefBrowser.getComponent());
            cefBrowser.dispose();
            cefBrowser = null;
        }
        Toolkit.getDefaultToolkit().removeAWTEventListener(focusEventListener);
    }

    /**
     * Removes the top bar so the caller can place it elsewhere; attachTopToolbar puts it back at
     * the north edge.
     */
    public JComponent detachTopToolbar() {
        panel.remove(topBar);
        return topBar;
    }

    public JComponent attachTopToolbar() {
        panel.add(topBar, BorderLayout.NORTH);
        return topBar;
    }

    /**
     * Returns the status bar even when it was never added because the status bar option is off.
     */
    public JComponent detachBottomToolbar() {
        panel.remove(statusBar);
        return statusBar;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Inner classes

    private final class FocusEventListener implements AWTEventListener {
        /**
         * Set by a press inside the browser area and cleared once focus has been handed back on
         * the next mouse exit.
         */
        private boolean hasFocus = false;
        private final Component c;

        private FocusEventListener(Component c) {
            this.c = c;
        }

        public void eventDispatched(AWTEvent event) {
            if (event instanceof MouseEvent) {
                MouseEvent evt = (MouseEvent) event;
                // The point is converted into c's coordinates, and pointWithin converts it back to
                // the parent's frame to test it against c's bounds.
                if (evt.getID() == MouseEvent.MOUSE_PRESSED && pointWithin(SwingUtilities.convertPoint(evt.getComponent(), evt.getPoint(), c), c)) {
                    hasFocus = true;
                } else if (evt.getID() == MouseEvent.MOUSE_EXITED && hasFocus) {
                    KeyboardFocusManager m = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                    m.clearGlobalFocusOwner();
                    txtURL.requestFocus(true);
                    hasFocus = false;
                }
            }
        }

        /**
         * Also requires c to be showing, so presses over a hidden browser area are ignored.
         */
        private boolean pointWithin(Point p, Component c) {
            Point loc = SwingUtilities.convertPoint(c, p, c.getParent());
            return c.isShowing() && c.getBounds().contains(loc);
        }
    }
}
