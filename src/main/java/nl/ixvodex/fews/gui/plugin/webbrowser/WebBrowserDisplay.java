/*
 * Hosts the embedded browser as an explorer plugin panel. run reads the display configuration and
 * builds WebBrowserOptions from fixed toolbar settings plus the download folder, JCEF folder and
 * allowed origins. It then opens a WebBrowserPanel on the URL of the selected segment's node.
 * Later segment selections load their node's URL into that panel, and each window state change
 * replaces the panel with a new one on its current URL. The options and environment set in run are
 * reused by every panel built afterwards.
 */
package nl.ixvodex.fews.gui.plugin.webbrowser;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.swing.JPanel;

import nl.ixvodex.fews.castor.DomainAccessComplexType;
import nl.ixvodex.fews.castor.WebBrowserDisplayComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.Node;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;

public class WebBrowserDisplay extends JPanel
        implements FewsExplorerPlugin, ConfigFileConsumer, SegmentSelectionConsumer, WindowStateListener {
    /**
     * volatile, so isAlive called on another thread sees the false written by dispose.
     */
    private volatile boolean alive = true;
    private ConfigFile configFile = null;
    private WebBrowserDisplayComplexType config = null;
    private WebBrowserPanel webBrowserPanel = null;
    private WebBrowserOptions webBrowserOptions = null;
    private FewsEnvironment environment = null;

    /**
     * A config file given through setConfigFile before run takes precedence over the default
     * WebBrowserDisplay file. When neither exists, the download and JCEF folders stay null and no
     * origin is allowed.
     */
    @Override
    public void run(FewsEnvironment environment, String argument) {
        this.environment = environment;
        if (configFile == null)
            configFile = environment.getDataStore().getConfig().getDisplayConfigFiles().getDefaults().get("WebBrowserDisplay");
        if (configFile != null) {
            try {
                config = configFile.unmarshal(WebBrowserDisplayComplexType.class);
            } catch (DataStoreException e) {
                // An unmarshalling failure ends run with an unchecked exception that keeps the
                // cause.
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        webBrowserOptions = new WebBrowserOptions();
        webBrowserOptions.setBackButtonEnabled(true);
        webBrowserOptions.setAddressBarEnabled(true);
        webBrowserOptions.setAddressBarEditable(true);
        webBrowserOptions.setPrintButtonEnabled(true);
        webBrowserOptions.setStatusBarEnabled(false);
        if (config != null) {
            webBrowserOptions.setDownloadDir(config.getDownloadDir());
            webBrowserOptions.setJcefBinDir(config.getJcefBinDir());
        }
        // Links to PDF, DOC and XML documents are marked for the system browser, as tested by
        // allowAccessDocumentType.
        EnumSet<WebBrowserOptions.Extensions> acceptedExtensions = EnumSet
                .of(WebBrowserOptions.Extensions.PDF, WebBrowserOptions.Extensions.DOC, WebBrowserOptions.Extensions.XML);
        webBrowserOptions.setOpenLinkInSystemBrowserExtensions(acceptedExtensions);
        if (config != null) {
            final List<String> allowedOrigins = new ArrayList<>();
            // Each origin is lowercased, matching originatesFrom, which lowercases both the origin
            // and the URL it checks.
            for (DomainAccessComplexType access : config.getDomainWhiteList().getAccess())
                allowedOrigins.add(access.getOrigin().toLowerCase());
            webBrowserOptions.setAllowedOrigins(allowedOrigins);
        }
        // A missing segment or node leaves url null for the panel.
        SegmentNode currentSegment = environment.getSegmentSelection().getSelectedSegment();
        Node node = currentSegment != null ? currentSegment.getNode() : null;
        String url = node != null ? node.getUrl() : null;

        setLayout(new BorderLayout());
        webBrowserPanel = new WebBrowserPanel(url, webBrowserOptions, environment);
        add(webBrowserPanel);
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    @Override
    public void toFront() {
        setVisible(true);
    }

    @Override
    public void dispose() {
        alive = false;
        if (webBrowserPanel != null) {
            this.remove(webBrowserPanel);
            webBrowserPanel.dispose();
        }
    }

    /**
     * Rebuilds the panel on the URL it currently shows at every window state change, such as
     * maximizing or iconifying.
     */
    @Override
    public void windowStateChanged(WindowEvent e) {
        if(webBrowserPanel == null)
            return;
        String urlString = webBrowserPanel.getUrlString();
        this.remove(webBrowserPanel);
        webBrowserPanel.dispose();
        webBrowserPanel = new WebBrowserPanel(urlString, webBrowserOptions, environment);
        add(webBrowserPanel);
    }

    /**
     * A segment without a node or URL leaves the current page as it is; the first segment with a
     * URL creates the panel if none exists yet.
     */
    @Override
    public void setSegment(SegmentNode segmentNode) {
        if (segmentNode == null)
            return;
        Node node = segmentNode.getNode();
        if (node == null)
            return;
        if (node.getUrl() == null)
            return;
        if (webBrowserPanel == null) {
            webBrowserPanel = new WebBrowserPanel(node.getUrl(), webBrowserOptions, environment);
            add(webBrowserPanel);
            return;
        }
        webBrowserPanel.loadURL(node.getUrl(), true, false);
    }

    @Override
    public void setConfigFile(ConfigFile configFile) {
        this.configFile = configFile;
    }
}
