/*
 * Explorer plugin panel that hosts one WebBrowserPanel. run reads the display configuration,
 * either a file set earlier through setConfigFile or the default one. It builds fixed browser
 * options plus the configured allowed origins, and opens the URL of the currently selected
 * segment. Later segment selections load their URL into the same panel, and a window state change
 * rebuilds the panel at its current URL with the same options. The toolbar detach methods need run
 * or setSegment to have created the panel first.
 */
package nl.ixvodex.fews.gui.plugin.webbrowser;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

import nl.ixvodex.fews.castor.DomainAccessComplexType;
import nl.ixvodex.fews.castor.WebBrowserDisplayComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.Node;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;

public class WebBrowserDisplay extends JPanel implements
        FewsExplorerPlugin, ConfigFileConsumer, SegmentSelectionConsumer, WindowStateListener {
    /**
     * Volatile, so a dispose on one thread is seen by isAlive callers on other threads.
     */
    private volatile boolean alive = true;
    private ConfigFile configFile = null;
    private WebBrowserDisplayComplexType config = null;
    private WebBrowserPanel webBrowserPanel = null;
    private WebBrowserOptions webBrowserOptions;

    @Override
    public void run(FewsEnvironment environment, String arguments) throws Exception {
        //Get the default display config file, unless one was delivered already
        if (configFile == null) {
            configFile = environment.getDataStore().getConfig().getDisplayConfigFiles().getDefaults().get("WebBrowserDisplay");
        }
        if (configFile != null) {
            config = configFile.unmarshal(WebBrowserDisplayComplexType.class);
        }

        webBrowserOptions = new WebBrowserOptions();
        webBrowserOptions.setBackButtonEnabled(true);
        webBrowserOptions.setAddressBarEnabled(true);
        webBrowserOptions.setAddressBarEditable(true);
        webBrowserOptions.setPrintButtonEnabled(true);
        webBrowserOptions.setStatusBarEnabled(false);

        Set<String> extensions = new HashSet<>();
        extensions.add(WebBrowserOptions.Extensions.PDF);
        extensions.add(WebBrowserOptions.Extensions.DOC);
        extensions.add(WebBrowserOptions.Extensions.XML);
        webBrowserOptions.setOpenLinkInSystemBrowserExtensions(extensions);

        if (config != null) {
            List<String> origins = new ArrayList<>();
            final DomainAccessComplexType[] accessList = config.getDomainWhiteList().getAccess();
            for (DomainAccessComplexType domainAccess : accessList) {
                origins.add(domainAccess.getOrigin().toLowerCase());
            }
            webBrowserOptions.setAllowedOrigins(origins);
        }

        final SegmentNode selectedSegment = environment.getSegmentSelection().getSelectedSegment();
        final Node node = selectedSegment != null ? selectedSegment.getNode() : null;
        // Null when no segment is selected or its node has no URL. WebBrowserPanel then starts
        // without a native browser until a URL is loaded.
        final String url = node != null ? node.getUrl() : null;

        this.setLayout(new BorderLayout());
        webBrowserPanel = new WebBrowserPanel(url, webBrowserOptions);
        this.add(webBrowserPanel);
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
        // Marks the plugin dead before releasing the browser, so isAlive reports false even when
        // no panel was ever created.
        alive = false;
        if (webBrowserPanel != null) {
            this.remove(webBrowserPanel);
            webBrowserPanel.dispose();
        }
    }

    @Override
    public void windowStateChanged(WindowEvent event) {
        if (webBrowserPanel == null) {
            return;
        }
        // Keeps the current URL, disposes the old native browser and builds a fresh panel at that
        // URL with the shared options.
        String urlString = webBrowserPanel.getUrlString();
        this.remove(webBrowserPanel);
        webBrowserPanel.dispose();
        webBrowserPanel = new WebBrowserPanel(urlString, webBrowserOptions);
        this.add(webBrowserPanel);
    }

    @Override
    public void setSegment(SegmentNode node) {
        // Segments without a node or a URL are ignored and the current page stays. Without a
        // panel, one is created for the URL. Otherwise the URL is loaded with withAcceptUrl true,
        // which forces the load even when it equals the loaded page, and without bypassing the
        // cache.
        if (node == null) {
            return;
        }
        Node segmentDetails = node.getNode();
        if (segmentDetails == null) {
            return;
        }
        if (segmentDetails.getUrl() == null) {
            return;
        }
        if (webBrowserPanel == null) {
            webBrowserPanel = new WebBrowserPanel(segmentDetails.getUrl(), webBrowserOptions);
            this.add(webBrowserPanel);
        } else {
            webBrowserPanel.loadURL(segmentDetails.getUrl(), true, false);
        }
    }

    @Override
    public void setConfigFile(ConfigFile configFile) {
        // Takes effect only when set before run, which falls back to the default file only while
        // this field is null.
        this.configFile = configFile;
    }

    @Override
    public JComponent detachTopToolbar() {
        // Hands the panel's address bar and buttons to the host, which then places them outside
        // this panel.
        return webBrowserPanel.detachTopToolbar();
    }

    @Override
    public JComponent detachBottomToolbar() {
        return webBrowserPanel.detachBottomToolbar();
    }
}
