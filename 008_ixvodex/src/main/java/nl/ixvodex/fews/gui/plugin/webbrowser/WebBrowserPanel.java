/*
 * Swing wrapper around a CefBrowserPanel that adds an address field, back and print buttons, and
 * an optional status bar with progress. Every navigation the browser attempts goes through
 * acceptUrl. Pages on the origin of the last loaded URL pass, other pages need a whitelisted
 * origin and an allowed document type in WebBrowserOptions, and a refused link the user clicked
 * opens in the desktop browser instead. urlString, loadedUrl and baseUrl track the requested page,
 * the last page sent to the browser and its origin, and loadURL keeps them in step. The native
 * browser is created on the first non-null URL and replaced whole whenever loadCefBrowser runs
 * again.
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
import javax.swing.JComponent;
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
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebBrowserPanel extends JPanel implements Disposable {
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
     * Normalized form of the requested URL, or null when the given text is not a valid URL.
     */
    private String urlString;

    private String loadedUrl = null;
    private String baseUrl = null;
    /**
     * Set by the back button so the next acceptUrl call updates the address field even though the
     * navigation has no user gesture. Every acceptUrl call clears it.
     */
    private boolean goBack = false;

    private CefBrowserInterface cefBrowser = null;

    private JPanel topBar;

    public WebBrowserPanel(String url, WebBrowserOptions webBrowserOptions) {
        log.debug("WebBrowserPanel loading " + url);
        // The fields are set in this order because initComponents reads both urlString and
        // webBrowserOptions. The base URL is then taken from the normalized value.
        this.urlString = toURL(url);
        this.webBrowserOptions = webBrowserOptions;
        initComponents();
        setBaseUrl(this.urlString);
    }

    private void initComponents() {
        this.setLayout(new BorderLayout());
        this.setBackground(UIManager.getColor("TextField.background"));

        printButton.setIcon(PRINT_ICON);
        printButton.setToolTipText(MESSAGES.getString("Toolbar.print"));
        backButton.setIcon(BACK_ICON);
        backButton.setToolTipText(MESSAGES.getString("Toolbar.back"));

        registerKeyboardAction(event -> handleRefresh(), KeyStroke.getKeyStroke("F5"), WHEN_IN_FOCUSED_WINDOW);
        ActionListener onPrint = event -> print();
        ActionListener onBack = event -> goBack();
        ActionListener onURL = event -> editURL(txtURL.getText());
        printButton.addActionListener(onPrint);
        backButton.addActionListener(onBack);
        txtURL.addActionListener(onURL);
        txtURL.addMouseListener(new MouseClickedAdapter(event -> txtURLMouseClickedListener(event)));

        topBar = new JPanel(new BorderLayout(5, 0));
        topBar.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));

        if (webBrowserOptions.isAddressBarEnabled()) {
            topBar.add(txtURL, BorderLayout.CENTER);
            txtURL.setEditable(webBrowserOptions.isAddressBarEditable());
        }
        if (webBrowserOptions.isPrintButtonEnabled() || webBrowserOptions.isBackButtonEnabled()) {
            // Separate holder for the buttons that shadows the field of the same name.
            JPanel panel = new JPanel(new BorderLayout(5, 0));
            if (webBrowserOptions.isBackButtonEnabled()) {
                panel.add(backButton, BorderLayout.CENTER);
            }
            if (webBrowserOptions.isPrintButtonEnabled()) {
                panel.add(printButton, BorderLayout.EAST);
            }
            topBar.add(panel, BorderLayout.EAST);
        }

        if (webBrowserOptions.isStatusBarEnabled()) {
            progressBar.setPreferredSize(new Dimension(150, 18));
            progressBar.setStringPainted(true);

            statusBar.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
            statusBar.add(lblStatus, BorderLayout.CENTER);
            statusBar.add(progressBar, BorderLayout.EAST);
        }

        // The status bar is added even when disabled and then stays empty; detachBottomToolbar
        // still returns it.
        panel.add(topBar, BorderLayout.NORTH);
        panel.add(statusBar, BorderLayout.SOUTH);
        // A null URL builds only the toolbars, and the native browser waits for loadURL.
        if (urlString != null) {
            loadCefBrowser(urlString);
        }

        this.add(panel);
    }

    private void txtURLMouseClickedListener(MouseEvent e) {
        if(e.getSource() == txtURL) {
            //Clear the current focus owner, then request focus for the address field with the temporary flag set.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
            txtURL.requestFocus(true);
        }

    }

    private void loadCefBrowser(String url) {
        // Any existing browser is removed and disposed first, so only one native browser lives in
        // this panel.
        if (cefBrowser != null) {
            panel.remove(cefBrowser.getComponent());
            cefBrowser.dispose();
        }
        cefBrowser = new CefBrowserPanel((String u, Boolean b) -> acceptUrl(u, b), this::progressListener, url);
        // The component is null when CefBrowserPanel failed to start, so nothing is added and the
        // address field keeps its text.
        if (cefBrowser.getComponent() != null) {
            panel.add(cefBrowser.getComponent(), BorderLayout.CENTER);
            txtURL.setText(urlString);
        }
    }

    private boolean acceptUrl(String url, Boolean canNavigate) {
        if (url == null) {
            return false;
        }
        boolean isAccepted = false;
        if (baseUrl != null && (hasOriginPrefix(url, baseUrl) || hasOriginPrefix(url, baseUrl.replace("http://", "https://")))) {
            isAccepted = true;
        }
        if (!isAccepted) {
            try {
                isAccepted = true;
                if (!webBrowserOptions.allowAccessOrigin(url)) {
                    isAccepted = false;
                    log.debug("The origin (protocol://domain:port) of the following url needs to be whitelisted in WebBrowserDisplay.xml for access by the embedded web browser : " + url);
                } else if (!webBrowserOptions.allowAccessDocumentType(url)) {
                    isAccepted = false;
                    log.debug("Document type not allowed, opening the following url in a new browser window: " + url);
                }
                if (!isAccepted && canNavigate) {
                    Desktop.getDesktop().browse(new URL(url).toURI());
                }
            } catch (Exception e) {
                // A failure while checking, or while handing the URL to the desktop browser, is
                // only logged, and the decision reached before the failure is returned.
                log.warn(MSG_INVALID + url);
            }
        }
        if (isAccepted) {
            if (canNavigate || goBack) {
                // The address field follows only gesture-driven or back navigations. The update is
                // queued with invokeLater so the field is changed on the Swing event thread.
                SwingUtilities.invokeLater(() -> txtURL.setText(url));
            }
        }
        goBack = false;
        return isAccepted;
    }

    private static boolean hasOriginPrefix(String url, String origin) {
        if (!url.startsWith(origin)) {
            return false;
        }
        if (origin.endsWith("/") || url.length() == origin.length()) {
            return true;
        }
        char next = url.charAt(origin.length());
        return next == '/' || next == '?' || next == '#';
    }

    private void progressListener(int progress) {
        progressBar.setValue(progress);
    }

    public void handleRefresh() {
        // Bound to F5; reloads the current URL and also bypasses the cache.
        loadURL(urlString, true, true);
    }

    public String getUrlString() {
        return urlString;
    }

    public void loadURL(String url) {
        loadURL(url, true, false);
    }

    /**
     * Loads only when the URL differs from loadedUrl, or when withAcceptUrl is true; both public
     * callers here pass true, so they always load. After loading, baseUrl moves to the new origin
     * so same-origin links pass acceptUrl. The address field then shows the text as given, and the
     * progress bar restarts at 0.
     */
    public void loadURL(String url, boolean withAcceptUrl, boolean reloadIgnoreCache) {
        if (url == null) {
            return;
        }
        try {
            String validUrl = toURL(url);
            urlString = validUrl;
            if (cefBrowser == null) {
                loadCefBrowser(validUrl);
            }
            if (validUrl == null || !validUrl.equals(loadedUrl) || withAcceptUrl) {
                cefBrowser.loadUrl(validUrl);
                if (reloadIgnoreCache) {
                    cefBrowser.reloadIgnoreCache();
                }
                loadedUrl = validUrl;
                setBaseUrl(validUrl);
                SwingUtilities.invokeLater(() -> txtURL.setText(url));
                SwingUtilities.invokeLater(() -> progressBar.setValue(0));
            }
        } catch (Exception ex) {
            log.warn(MSG_INVALID + url);
        }
    }

    private void editURL(String value) {
        if (value == null) {
            return;
        }
        if (!value.contains("://")) {
            value = "https://" + value;
        }
        try {
            final String protocol = new URL(value).getProtocol();
            if ("http".equals(protocol)) {
                value = TextUtils.replaceIgnoreCase(value, "http://", "https://", 1);
            }
        } catch (Exception ex) {
            log.warn(MSG_INVALID + value);
            return;
        }
        if (acceptUrl(value, true)) {
            loadURL(value);
        }
    }

    /**
     * Normalizes through java.net.URL; malformed text returns null instead of throwing.
     */
    private static String toURL(String url) {
        try {
            return new URL(url).toExternalForm();
        } catch (MalformedURLException ex) {
            return null;
        }
    }

    //Prints the browser content
    public void print() {
        if (cefBrowser != null) {
            cefBrowser.print();
        }
    }

    private void goBack() {
        goBack = true;
        if (cefBrowser != null) {
            cefBrowser.goBack();
        }
    }

    private void setBaseUrl(String url) {
        baseUrl = null;
        if (url == null) {
            return;
        }
        try {
            URL u = new URL(url);
            if (u.getAuthority() != null) {
                baseUrl = u.getProtocol() + "://" + u.getAuthority();
            } else {
                baseUrl = u.getProtocol() + ":/";
            }
        } catch (Exception ex) {
            log.debug("Invalid URL: " + url);
        }
    }

    @Override
    public void dispose() {
        if (cefBrowser != null && cefBrowser.getComponent() != null) {
            panel.remove(cefBrowser.getComponent());
            cefBrowser.dispose();
            // Nulling the field lets a later loadURL create a new browser and turns print and
            // goBack into no-ops meanwhile.
            cefBrowser = null;
        }
    }

    public JComponent detachTopToolbar() {
        // Removed from this panel so the caller can place it elsewhere, since a Swing component
        // has only one parent.
        panel.remove(topBar);
        return topBar;
    }

    public JComponent detachBottomToolbar() {
        panel.remove(statusBar);
        return statusBar;
    }

}
