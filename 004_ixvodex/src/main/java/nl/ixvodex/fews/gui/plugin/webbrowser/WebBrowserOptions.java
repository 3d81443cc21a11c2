package nl.ixvodex.fews.gui.plugin.webbrowser;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.util.None;
import nl.ixvodex.util.WildcardPattern;

import org.apache.commons.io.FilenameUtils;

/**
 * Display and access settings for the web browser. NONE is one shared instance and isNone compares
 * by identity, so a new instance with equal settings is not None.
 */
public class WebBrowserOptions implements None {
    
    public WebBrowserOptions () {    	
    	this.openLinkInSystemBrowserExtensions = new HashSet<>();
        // The default set holds only NONE, so every document type may open inside the browser.
        this.openLinkInSystemBrowserExtensions.add(Extensions.NONE);
    }

    public static final WebBrowserOptions NONE = new WebBrowserOptions();

    private boolean addressBarEnabled = false;
    private boolean backButtonEnabled = false;
    private boolean statusBarEnabled = false;
    private boolean printButtonEnabled = true;
    private boolean addressBarEditable = false;
    private String downloadDir = null;
    private final Set<Extensions> openLinkInSystemBrowserExtensions;
    private final List<String> allowedOrigins = new ArrayList<>();

    // File type extensions
    public Set<Extensions> getOpenLinkInSystemBrowserExtensions() {
        // Returns the live set, so changes made through it affect this options object.
        return this.openLinkInSystemBrowserExtensions;
    }

    public void setOpenLinkInSystemBrowserExtensions(Set<Extensions> extensions) {
        this.openLinkInSystemBrowserExtensions.clear();
        this.openLinkInSystemBrowserExtensions.addAll(extensions);
    }
    
    // Allowed origins
    public void setAllowedOrigins(List<String> origins) {
        this.allowedOrigins.clear();
        this.allowedOrigins.addAll(origins);
    }

    // Address bar
    public boolean isAddressBarEnabled() {
        return this.addressBarEnabled;
    }

    public void setAddressBarEnabled(boolean wpAddressBarEnabled) {
        this.addressBarEnabled = wpAddressBarEnabled;
    }


    public boolean isBackButtonEnabled() {
        return this.backButtonEnabled;
    }

    public void setBackButtonEnabled(boolean wpBackButtonEnabled) {
        this.backButtonEnabled = wpBackButtonEnabled;
    }

    // Status bar
    public boolean isStatusBarEnabled() {
        return this.statusBarEnabled;
    }

    public void setStatusBarEnabled(boolean addressBarEnabled) {
        this.statusBarEnabled = addressBarEnabled;
    }

    // Print button
    public boolean isPrintButtonEnabled() {
        return this.printButtonEnabled;
    }

    public void setPrintButtonEnabled(boolean printButtonEnabled) {
        this.printButtonEnabled = printButtonEnabled;
    }

    // Address bar
    public void setAddressBarEditable(boolean addressBarEditable) {
        this.addressBarEditable = addressBarEditable;
    }

    public boolean isAddressBarEditable() {
        return this.addressBarEditable;
    }

    // File download
    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

	public String getDownloadDir() {
		return downloadDir;
	}

    // check if a document can be accessed inside the web browser
	// if the file name is null or the document type matches one of the defined "open link in system browser" extensions,
	// exclude access and open the document in the system browser!
	// note: #NONE will give access to all extension types 
	// note: #ALL will prevent access for all extension types!
	public boolean allowAccessDocumentType(String fileName) {
		if (fileName == null)
			return false;
		// NONE and ALL act as switches only when they are the sole entry. In a mixed set every
		// entry, these included, is tested as a substring.
		if (openLinkInSystemBrowserExtensions.size() == 1 && openLinkInSystemBrowserExtensions.contains(Extensions.NONE))
			return true;
		if (openLinkInSystemBrowserExtensions.size() == 1 && openLinkInSystemBrowserExtensions.contains(Extensions.ALL))
			return false;
		String ext = FilenameUtils.getExtension(fileName).toUpperCase();
		for (Extensions ignoreExtension : openLinkInSystemBrowserExtensions) {
			// This is a substring test on the upper-cased extension. An entry whose text is "XLS"
			// also blocks "report.xlsx", whose extension is "XLSX".
			if (ext.contains(ignoreExtension.toString()))
				return false;
		}
		return true;
	}

    // check if an origin is allowed
    public boolean allowAccessOrigin(String urlString) {

        try {
            // Validate URL and parse values
            if (urlString == null || urlString.trim().isEmpty())
                return false;
            // The URL is lower-cased before parsing, as are the allowed origins, so matching
            // ignores case. An unknown protocol makes URL throw, and the result is false.
            URL url = new URL(urlString.toLowerCase());
            String protocol = url.getProtocol();
            // The authority keeps the port and user info, so "host:8080" must match a pattern that
            // includes the port.
            String authority = url.getAuthority();
            if (protocol == null || authority == null)
                return false;

            // Match with allowed origins
            for (String allowedOrigin : allowedOrigins) {

                // Parse values
                URI allowedUri = new URI(allowedOrigin.toLowerCase());
                String allowedScheme = allowedUri.getScheme();
                // Check scheme, no scheme or http allows both http and https.
                if (allowedScheme == null || allowedScheme.equals("http")) {
                    if (!protocol.equals("http") && !protocol.equals("https"))
                        continue;
                } else {
                    // Other schemes must match exactly.
                    if (!protocol.equals(allowedScheme))
                        continue;
                }

                String allowedAuthority;

                if (allowedScheme != null) {
                    allowedAuthority = allowedUri.getAuthority();
                } else {
                    // Without a scheme the whole entry is the pattern, e.g. "*.example.org", and
                    // only http or https URLs can match. An entry like "host:8080" parses "host"
                    // as a scheme and has no authority, so it never matches.
                    allowedAuthority = allowedUri.toString(); // For allowed authority by prefix. E.g. *
                }

                if (allowedAuthority == null)
                    continue;

                // Compare against wildcard pattern
                WildcardPattern allowedAuthorityPattern = new WildcardPattern(allowedAuthority);
                if (allowedAuthorityPattern.matches(authority))
                    return true;
            }
        } catch (Exception e) {
            // Do nothing on purpose
        }
        // No entries, a null or blank URL, or any parse error all deny access.
        return false;
    }

	@Override
	public boolean isNone() {
		return this == WebBrowserOptions.NONE;
	}
}
