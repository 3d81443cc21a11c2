/*
 * Hosts an embedded browser behind an optional address bar, back and print buttons, and a status
 * bar with a progress bar. The constructor normalizes the start URL, builds the layout with the
 * browser last, then derives the base origin. Every navigation the browser attempts goes through
 * acceptUrl: URLs on the base origin pass, and others must pass the option checks. loadURL updates
 * urlString, loadedUrl and baseUrl together, so later same-origin links are accepted. The goBack
 * flag is set by goBack() and consumed by the next acceptUrl call.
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
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.util.swing.KeyStrokes;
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
    private final Icon printIcon = IconUtils.getIcon(WebBrowserPanel.class, "icons", "print.png");
    private final Icon backIcon = IconUtils.getIcon(WebBrowserPanel.class, "icons", "previous.png");
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JLabel lblStatus = new JLabel();
    private final JPanel statusBar = new JPanel(new BorderLayout(5, 0));
    private final JButton backButton = new JButton("");
    private final JButton printButton = new JButton("");
    private final JTextField txtURL = new JTextField();
    private final JProgressBar progressBar = new JProgressBar();
    private final WebBrowserOptions webBrowserOptions;
    private final FewsEnvironment environment;

    private String urlString;
    /**
     * Last URL handed to browser.loadUrl by loadURL; a repeat of it is skipped only when forceLoad
     * is false.
     */
    private String loadedUrl = null;
    private String baseUrl = null;
    /**
     * Set by goBack() and cleared by the next acceptUrl call with a non-null URL, so only that one
     * navigation updates the address field as a back step.
     */
    private boolean goBack = false;
    /**
     * Replaced by loadCefBrowser and set to null by dispose, after which loadURL creates a new
     * one.
     */
    private CefBrowserInterface cefBrowser = null;
    private JPanel topBar;

    public WebBrowserPanel(String url, WebBrowserOptions webBrowserOptions, FewsEnvironment environment) {
        log.debug("WebBrowserPanel loading %s", url);

        this.environment = environment;
        // toURL yields null for a malformed URL, so urlString may be null; it must be set before
        // initComponents, which loads it and shows it in the address field.
        this.urlString = toURL(url);
        this.webBrowserOptions = webBrowserOptions;

        initComponents();

        // Until this runs baseUrl is null, so any navigation checked before it goes straight to
        // the option checks in acceptUrl.
        setBaseUrl(urlString);
    }

    private void initComponents() {
        setLayout(new BorderLayout());

        setBackground(UIManager.getColor("TextField.background"));
        printButton.setIcon(printIcon);
        printButton.setToolTipText(Messages.get("Toolbar.print"));
        backButton.setIcon(backIcon);
        backButton.setToolTipText(Messages.get("Toolbar.back"));

        // F5 clears cached configuration and force-reloads the current URL while bypassing the
        // cache.
        registerKeyboardAction(e -> handleRefresh(), KeyStrokes.F5.getKeyStroke(), JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        panel.registerKeyboardAction(e -> handleRefresh(), KeyStrokes.F5.getKeyStroke(), JComponent.WHEN_IN_FOCUSED_WINDOW);

        ActionListener events = e -> print();
        ActionListener backEvent = e -> goBack();
        ActionListener addressEvent = e -> editURL(txtURL.getText());
        printButton.addActionListener(events);
        backButton.addActionListener(backEvent);
        txtURL.addActionListener(addressEvent);
        txtURL.addMouseListener(new MouseClickedAdapter(e -> txtURLMouseClickedListener(e)));

        topBar = new JPanel(new BorderLayout(5, 0));
        topBar.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));

        // When the address bar is off, txtURL is never added, yet its text is still updated on
        // navigation.
        if (webBrowserOptions.isAddressBarEnabled()) {
            topBar.add(txtURL, BorderLayout.CENTER);
            txtURL.setEditable(webBrowserOptions.isAddressBarEditable());
        }

        if (webBrowserOptions.isPrintButtonEnabled() || webBrowserOptions.isBackButtonEnabled()) {
            JPanel buttonBar = new JPanel(new BorderLayout(5, 0));
            if (webBrowserOptions.isBackButtonEnabled()) buttonBar.add(backButton, BorderLayout.CENTER);
            if (webBrowserOptions.isPrintButtonEnabled()) buttonBar.add(printButton, BorderLayout.EAST);
            topBar.add(buttonBar, BorderLayout.EAST);
        }

        if (webBrowserOptions.isStatusBarEnabled()) {
            progressBar.setPreferredSize(new Dimension(150, 18));
            progressBar.setStringPainted(true);
            statusBar.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
            statusBar.add(lblStatus, BorderLayout.CENTER);
            statusBar.add(progressBar, BorderLayout.EAST);
        }

        panel.add(topBar, BorderLayout.NORTH);
        // Added even when the status bar option is off, in which case it stays empty.
        panel.add(statusBar, BorderLayout.SOUTH);
        loadCefBrowser(urlString);
        add(panel);
    }

    /**
     * Clears the current keyboard focus owner and then hands focus to the address field, so a
     * click there moves focus to it.
     */
    private void txtURLMouseClickedListener(MouseEvent e) {
        if (e.getSource() == txtURL) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
            txtURL.requestFocus(true);
        }

    }
    
    /**
     * Any earlier browser is removed and disposed first, so only one is ever in the panel; the new
     * one uses acceptUrl as its navigation filter and reports progress to the progress bar.
     */
    private void loadCefBrowser(String url) {
        if (cefBrowser != null) {
            panel.remove(cefBrowser.getComponent());
            cefBrowser.dispose();
        }

        cefBrowser = new CefBrowserPanel((urlArg, browseArg) -> acceptUrl(urlArg, browseArg), this::progressListener,
                url, webBrowserOptions, environment);

        if (cefBrowser.getComponent() != null) {
            panel.add(cefBrowser.getComponent(), BorderLayout.CENTER);
            // Shows urlString rather than the url argument.
            txtURL.setText(urlString);
        }
    }

    /**
     * Rejects null. Any URL on the current base URL's origin is accepted without further checks.
     * Other URLs must pass both the origin and the document-type checks. When `browse` is set, a
     * rejected URL is opened in the system browser instead.
     */
    private boolean acceptUrl(String url, Boolean browse) {
        if (url == null) return false;
        boolean accept = (baseUrl != null && hasOriginPrefix(url, baseUrl));
        if (!accept) {
            try {
                // Starts as accepted, and each failed option check turns it off.
                accept = true;
                if (!webBrowserOptions.allowAccessOrigin(url)) {
                    accept = false;
                    log.debug("The origin (protocol://domain:port) of the following url needs to be whitelisted in WebBrowserDisplay.xml for access by the embedded web browser : %s", url);
                } else if (!webBrowserOptions.allowAccessDocumentType(url)) {
                    accept = false;
                    log.debug("Document type not allowed, opening the following url in a new browser window: %s", url);
                }
                if (!accept && browse) {
                    // A parse or browse failure here ends in the catch below, which rejects the
                    // URL.
                    SwingUtils.browse(new URL(url).toURI());
                }
            } catch (Exception e) {
                accept = false;
                log.warn(MSG_INVALID, url);
            }
        }
        // The address field follows only user-entered (browse) and back navigations, and the
        // update is posted to the Swing event thread.
        if (accept && (browse || goBack)) {
            SwingUtilities.invokeLater(() -> txtURL.setText(url));
        }
        goBack = false;

        return accept;
    }

    private static boolean hasOriginPrefix(String url, String origin) {
        // A prefix match alone is not enough: the next character must end the origin, unless the
        // origin already ends in '/' or the URLs are equal.
        if (!url.startsWith(origin)) return false;
        if (origin.endsWith("/") || url.length() == origin.length()) return true;
        char next = url.charAt(origin.length());
        return next == '/' || next == '?' || next == '#';
    }

    private void progressListener(int progress) {
        // JProgressBar defaults to a 0..100 range.
        progressBar.setValue(progress);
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
     * Any exception is logged, and state changed before it (such as urlString) remains.
     */
    public void loadURL(String url, boolean forceLoad, boolean reload) {
        if (url == null) return;

        try {
            String fixedUrl = toURL(url);
            urlString = fixedUrl;
            // A browser removed by dispose is created again here.
            if (cefBrowser == null) {
                loadCefBrowser(fixedUrl);
            }
            // Equal to the last loaded URL and not forced: nothing is reloaded.
            if (fixedUrl != null && fixedUrl.equals(loadedUrl) && !forceLoad) {
                return;
            }
            CefBrowserInterface browser = this.cefBrowser;
            browser.loadUrl(fixedUrl);
            if (reload) {
                browser.reloadIgnoreCache();
            }
            loadedUrl = fixedUrl;
            // Moving the base origin makes later links on the new site pass acceptUrl directly.
            setBaseUrl(fixedUrl);
            // The address field shows the raw argument, not the normalized form.
            SwingUtilities.invokeLater(() -> txtURL.setText(url));
            SwingUtilities.invokeLater(() -> progressBar.setValue(0));
        } catch (Exception e) {
            log.warn(MSG_INVALID, url);
        }
    }

    /**
     * Runs when Enter is pressed in the address field.
     */
    private void editURL(String url) {
        if (url == null) return;
        if (!url.contains("://")) url = "https://" + url;
        try {
            String protocol = new URL(url).getProtocol();
            //attempt to use https even if url was passed as http
            if ("http".equals(protocol)) {
                url = TextUtils.replaceIgnoreCase(url,"http://","https://", 1);
            }
        } catch (Exception e) {
            log.warn(MSG_INVALID, url);
            return;
        }
        // With browse true, a rejected URL opens in the system browser and is not loaded here.
        if (acceptUrl(url, true)) loadURL(url);
    }

    private static String toURL(String url) {
        try {
            // Normalizes through java.net.URL; a malformed URL gives null rather than an
            // exception.
            return new URL(url).toExternalForm();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public void print() {
        if (cefBrowser != null) {
            cefBrowser.print();
        }
    }

    private void goBack() {
        // Set before navigating, so acceptUrl sees it for the resulting page.
        goBack = true;
        if (cefBrowser != null) {
            cefBrowser.goBack();
        }
    }
    
    private void setBaseUrl(String url) {
        // Cleared first, so a null or unparsable URL leaves no stale origin.
        baseUrl = null;
        if (url == null) return;
        try {
            URL parsedUrl = new URL(url);
            if (parsedUrl.getAuthority() != null) {
                baseUrl = parsedUrl.getProtocol() + "://" + parsedUrl.getAuthority();
            } else {
                baseUrl = parsedUrl.getProtocol()+":/";
            }
        } catch (Exception e) {
            log.debug("Invalid URL: %s", url);
        }
    }

    @Override
    public void dispose() {
        // Nothing is released when the browser has no component.
        if (cefBrowser != null) {
            if (cefBrowser.getComponent() != null) {
                panel.remove(cefBrowser.getComponent());
                cefBrowser.dispose();
                cefBrowser = null;
            }
        }
    }

    /**
     * Removes the address/button bar and returns it so it can be placed elsewhere;
     * attachTopToolbar puts it back at the top.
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
