/*
 * Provides an explorer plugin panel that shows a web page for the selected segment inside a
 * WebBrowserPanel. run must be called first: it reads the default display configuration, builds
 * the browser options (download directory, origin whitelist, extensions to open externally) and
 * shows the URL of the currently selected segment. Later segment selections load the segment's URL
 * into the existing panel, or create the panel if none exists yet. A window state change rebuilds
 * the panel at its current URL, and dispose tears it down and marks the plugin as no longer alive.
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

public class WebBrowserDisplay extends JPanel 
		implements FewsExplorerPlugin, ConfigFileConsumer, SegmentSelectionConsumer, WindowStateListener {

	/**
	 * Volatile because isAlive may be polled from a thread other than the one that calls dispose.
	 */
	private volatile boolean alive = true;
	private ConfigFile configFile = null;
	private WebBrowserDisplayComplexType config = null;
	private WebBrowserPanel webBrowserPanel = null;
	private WebBrowserOptions webBrowserOptions;
	private FewsEnvironment environment;

	@Override
	public void run(FewsEnvironment environment, String viewGroupName) throws Exception {
		this.environment = environment;
		
		configFile = environment.getDataStore().getConfig().getDisplayConfigFiles().getDefaults().get("WebBrowserDisplay");
		// Without a default configuration file, config stays null, so no download directory and no
		// origin whitelist are set.
		if (configFile != null) config = configFile.unmarshal(WebBrowserDisplayComplexType.class);
		
		webBrowserOptions = new WebBrowserOptions();
		webBrowserOptions.setBackButtonEnabled(true);
		webBrowserOptions.setAddressBarEnabled(true);
		webBrowserOptions.setAddressBarEditable(true);		
		webBrowserOptions.setPrintButtonEnabled(true);
		webBrowserOptions.setStatusBarEnabled(false);
		if (config != null) webBrowserOptions.setDownloadDir(config.getDownloadDir());

		Set<WebBrowserOptions.Extensions> directOpenExt = new HashSet<>();
		directOpenExt.add(WebBrowserOptions.Extensions.PDF);
		directOpenExt.add(WebBrowserOptions.Extensions.DOC);
		directOpenExt.add(WebBrowserOptions.Extensions.XML);
		// These extensions replace the default NONE entry in the options, so links to such
		// documents fail allowAccessDocumentType.
		webBrowserOptions.setOpenLinkInSystemBrowserExtensions(directOpenExt);

		if (config != null)	{
			List<String> allowedOrigins = new ArrayList<>();
			DomainAccessComplexType[] domains = config.getDomainWhiteList().getAccess();
			// Origins are lowercased here, and allowAccessOrigin lowercases both sides again
			// before comparing.
			for (DomainAccessComplexType domain : domains) allowedOrigins.add(domain.getOrigin().toLowerCase());
			webBrowserOptions.setAllowedOrigins(allowedOrigins);
		}
		
		SegmentNode segmentNode = environment.getSegmentSelection().getSelectedSegment();
		Node regionNode = segmentNode != null ? segmentNode.getNode() : null;
		// The URL is null when no segment is selected or the segment has no node, and the panel is
		// then created with a null URL.
		String url = regionNode != null ? regionNode.getUrl() : null;
		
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
		if (webBrowserPanel != null){
			remove(webBrowserPanel);
			webBrowserPanel.dispose();
		}
	}

	@Override
	public void windowStateChanged(WindowEvent e) {
		if (webBrowserPanel == null) return;
		// The panel is recreated rather than kept, carrying only its current URL across; browsing
		// history in the old panel is lost.
		String url = webBrowserPanel.getUrlString();
		remove(webBrowserPanel);
		webBrowserPanel.dispose();
		webBrowserPanel = new WebBrowserPanel(url, webBrowserOptions, environment);
		add(webBrowserPanel);
	}
	
	@Override
	public void setSegment(SegmentNode segmentNode) {
		// Segments without a node or without a URL are ignored, so the current page stays shown.
		if (segmentNode==null) return;
		Node regionNode = segmentNode.getNode();
		if (regionNode==null) return;
		if (regionNode.getUrl() == null) return;
		if (webBrowserPanel == null) {
			webBrowserPanel = new WebBrowserPanel(regionNode.getUrl(), webBrowserOptions, environment);
			add(webBrowserPanel);
		} else {
			webBrowserPanel.loadURL(regionNode.getUrl(), true, false);
		}
	}
	
	@Override
	public void setConfigFile(ConfigFile configFile) {
		// The file is only stored. The options built in run are not rebuilt from it.
		this.configFile = configFile;
	}
}
