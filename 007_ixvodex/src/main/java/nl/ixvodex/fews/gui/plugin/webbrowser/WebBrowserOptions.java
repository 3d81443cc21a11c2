/*
 * Holds the toolbar settings and two access rules that the embedded browser applies to URLs
 * outside the current site. allowAccessOrigin matches a URL's protocol and authority against the
 * allowed-origin list. allowAccessDocumentType decides by file extension whether a link stays in
 * the embedded browser or goes to the system browser. Both collections are final and filled by
 * copying in the setters, so the set and list objects keep their identity.
 */
package nl.ixvodex.fews.gui.plugin.webbrowser;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.util.WildcardPattern;

import org.apache.commons.io.FilenameUtils;

/**
 * Options for the embedded web browser
 * 
 */
public class WebBrowserOptions {

    /**
     * NONE and ALL only take effect when they are the sole entry; in a mixed set, each name is
     * matched as a substring of the URL's extension.
     */
    public enum Extensions {
        NONE, ALL, PDF, HTML, HTM, TXT, XML, DOC
    };

    /**
     * Instance with the constructor defaults: an empty origin list and the extension set {NONE}.
     */
    public static final WebBrowserOptions NONE = new WebBrowserOptions();

    private final Set<Extensions> openLinkInSystemBrowserExtensions;
    private final List<String> allowedOrigins;
    private boolean addressBarEnabled = false;
    private boolean backButtonEnabled = false;
    private boolean statusBarEnabled = false;
    private boolean printButtonEnabled = true;
    private boolean addressBarEditable = false;

    /**
     * The default set {NONE} sends no document type to the system browser, and the empty origin
     * list refuses every origin.
     */
    public WebBrowserOptions() {
        allowedOrigins = new ArrayList<String>();
    	openLinkInSystemBrowserExtensions = new HashSet<Extensions>();
    	openLinkInSystemBrowserExtensions.add(Extensions.NONE);
    }

    public Set<Extensions> getOpenLinkInSystemBrowserExtensions() {
        // Returns the live field, not a copy.
        return openLinkInSystemBrowserExtensions;
    }

    public void setOpenLinkInSystemBrowserExtensions(Set<Extensions> extensions) {
        // Copies the given elements into the existing set; a null argument throws
        // NullPointerException from addAll.
        this.openLinkInSystemBrowserExtensions.clear();
        this.openLinkInSystemBrowserExtensions.addAll(extensions);
    }

    public void setAllowedOrigins(List<String> allowedOrigins) {
    	this.allowedOrigins.clear();
    	this.allowedOrigins.addAll(allowedOrigins);
    }
    
    public boolean isAddressBarEnabled() {
        return addressBarEnabled;
    }

    public void setAddressBarEnabled(boolean addressBarEnabled) {
        this.addressBarEnabled = addressBarEnabled;
    }

    public boolean isBackButtonEnabled() {
        return backButtonEnabled;
    }

    public void setBackButtonEnabled(boolean backButtonEnabled) {
        this.backButtonEnabled = backButtonEnabled;
    }

    public boolean isStatusBarEnabled() {
        return statusBarEnabled;
    }

    public void setStatusBarEnabled(boolean statusBarEnabled) {
        this.statusBarEnabled = statusBarEnabled;
    }

    public boolean isPrintButtonEnabled() {
        return printButtonEnabled;
    }

    public void setPrintButtonEnabled(boolean printButtonEnabled) {
        this.printButtonEnabled = printButtonEnabled;
    }

    public void setAddressBarEditable(boolean editable) {
        this.addressBarEditable = editable;
    }

    public boolean isAddressBarEditable() {
        return this.addressBarEditable;
    }

    public boolean allowAccessDocumentType(String urlString) {
    	if (urlString == null) return false;
    	// Exactly {NONE} accepts every URL and exactly {ALL} refuses every URL, without looking at
    	// the extension.
    	if (openLinkInSystemBrowserExtensions.size() == 1 && openLinkInSystemBrowserExtensions.contains(Extensions.NONE)) return true;
    	if (openLinkInSystemBrowserExtensions.size() == 1 && openLinkInSystemBrowserExtensions.contains(Extensions.ALL)) return false;
    	
    	String extension = FilenameUtils.getExtension(urlString).toUpperCase();
    	
    	for (Extensions choice : openLinkInSystemBrowserExtensions) {
    		if (extension.contains(choice.toString())) return false;
    	}
    	return true;
    }

    /**
     * Returns true when the URL's protocol and authority match at least one allowed origin. A
     * null, blank or unparsable URL, a URL without protocol or authority, and an empty list all
     * give false. Any exception, including a syntax error in one allowed entry, makes the whole
     * result false.
     */
    public boolean allowAccessOrigin(String urlString) {

    	try {
	    	if (urlString == null || urlString.trim().isEmpty()) return false;
	    	
	    	URL someURL = new URL(urlString.toLowerCase());
	    	String protocol = someURL.getProtocol();
	    	String authority = someURL.getAuthority();
	    	if (protocol == null || authority == null) return false;

	    	for (String allowedOrigin : allowedOrigins) {
	    		URI allowedURI = new URI(allowedOrigin.toLowerCase());
	    		String scheme = allowedURI.getScheme();
	    		
	    		if (scheme == null || scheme.equals("http")) { // no scheme or http given: both http and https allowed
	    			if (!protocol.equals("http") && !protocol.equals("https")) continue;
		    	} else {
	    			if (!protocol.equals(scheme)) continue; // specified scheme
		    	}

	    		// allowed URI contains either a full origin (protocol://domain:port)
	    		// or only a domain/port pattern without scheme
    			String allowedAuthority = scheme == null ? allowedURI.toString() : allowedURI.getAuthority();
    			if (allowedAuthority == null) continue;
    			WildcardPattern pattern = new WildcardPattern(allowedAuthority);
	    		if (pattern.matches(authority)) { // only the authority is matched against the pattern
	    			return true;
	    		}
	    	}
	    	return false;
    	} catch (Exception e) {
    		return false;
    	}
    }

}
