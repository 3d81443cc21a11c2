/*
 * An explorer plugin panel that shows the web page linked to the selected segment's node in an
 * embedded WebBrowserPanel. run reads the default WebBrowserDisplay configuration and builds one
 * WebBrowserOptions object: fixed toolbar choices, a fixed set of document types sent to the
 * system browser, and the lowercase origin whitelist from the config. run then creates the first
 * panel. setSegment later loads a new node URL into that panel, and windowStateChanged replaces
 * the panel with a fresh one for the same URL, reusing the same options object.
 */
package nl.ixvodex.fews.gui.plugin.webbrowser;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
     * Set to false by dispose and reported by isAlive; volatile so the change is visible to
     * threads other than the one calling dispose.
     */
    private volatile boolean alive = true;
    private ConfigFile configFile = null;
    private WebBrowserDisplayComplexType config = null;
    private WebBrowserPanel webBrowserPanel = null;
    private WebBrowserOptions webBrowserOptions;

	@Override
	public void run(FewsEnvironment environment, String arguments) throws Exception {
		// run replaces any file given earlier through setConfigFile with the default
		// WebBrowserDisplay file; when no default exists, config stays null.
		configFile = environment.getDataStore().getConfig().getDisplayConfigFiles().getDefaults().get("WebBrowserDisplay");
		if (configFile != null) 
			config = configFile.unmarshal(WebBrowserDisplayComplexType.class);

		// options
		webBrowserOptions = new WebBrowserOptions();
	    webBrowserOptions.setBackButtonEnabled(true);
	    webBrowserOptions.setAddressBarEnabled(true);
	    webBrowserOptions.setAddressBarEditable(true);
	    webBrowserOptions.setPrintButtonEnabled(true);
	    webBrowserOptions.setStatusBarEnabled(false);
	    
	    Set<WebBrowserOptions.Extensions> extensions = new HashSet<>();
	    extensions.add(WebBrowserOptions.Extensions.PDF);
	    extensions.add(WebBrowserOptions.Extensions.DOC);
	    extensions.add(WebBrowserOptions.Extensions.XML);
	    webBrowserOptions.setOpenLinkInSystemBrowserExtensions(extensions);
	    
	    // Without a config the allowed-origin list stays empty, so the panel accepts only URLs
	    // under the current page's base URL.
	    if (config != null) { // domain white list must be set in config to allow access to listed origins
	    	List<String> allowedOrigins = new ArrayList<>();
	    	DomainAccessComplexType[] origins = config.getDomainWhiteList().getAccess();
	    	for (DomainAccessComplexType origin : origins) {
	    		// Origins are lowercased to match allowAccessOrigin, which lowercases the URL
	    		// before comparing.
	    		allowedOrigins.add(origin.getOrigin().toLowerCase());
	    	}
	    	webBrowserOptions.setAllowedOrigins(allowedOrigins);
	    }

		// add web browser component
		SegmentNode selectedSegment = environment.getSegmentSelection().getSelectedSegment();
		// With no selected segment, node or node URL, the panel is built with a null URL and shows
		// no browser until setSegment supplies one.
		Node node = selectedSegment != null ? selectedSegment.getNode() : null;
		String url = node != null ? node.getUrl() : null;

		setLayout(new BorderLayout());
        webBrowserPanel = new WebBrowserPanel(url, webBrowserOptions);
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
        // alive is cleared before the panel is released, so isAlive reports false from here on
        // even if disposing the panel fails.
        alive = false;
        if (webBrowserPanel != null) {
        	remove(webBrowserPanel);
            webBrowserPanel.dispose();
        }
    }

	@Override
	public void windowStateChanged(WindowEvent evt) {
		if (webBrowserPanel == null) return;
		// Only a real state change, such as normal to maximized, rebuilds the panel. The current
		// URL string is carried over, and the old browser is disposed before the new panel is
		// added, so the new browser starts with an empty history.
		if (evt.getNewState() == evt.getOldState()) return;

		String url = webBrowserPanel.getUrlString();
		remove(webBrowserPanel);
        webBrowserPanel.dispose();
        webBrowserPanel = new WebBrowserPanel(url, webBrowserOptions);
        add(webBrowserPanel);
	}
	
	@Override
	public void setSegment(SegmentNode segment) {
		// Segments without a node or node URL are ignored, keeping the current page.
		if (segment == null) return;
		Node node = segment.getNode();
		if (node == null) return;		
		if (node.getUrl() == null) return;

		// If there is no panel yet, one is created for this URL. Otherwise loadURL with forceLoad
		// true reloads even an identical URL, without clearing the cache.
		if (webBrowserPanel == null) {
	        webBrowserPanel = new WebBrowserPanel(node.getUrl(), webBrowserOptions);
			add(webBrowserPanel);
			return;
		} 
		
		webBrowserPanel.loadURL(node.getUrl(), true, false);
	}

	@Override
	public void setConfigFile(ConfigFile configFile) {
		// Only stores the file; it is not parsed here, and run overwrites it with the default
		// config.
		this.configFile = configFile;
	}

}
