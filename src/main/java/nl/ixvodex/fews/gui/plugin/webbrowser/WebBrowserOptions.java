/*
 * Holds the settings of one embedded browser and answers two checks on URLs.
 * allowAccessDocumentType tests the file extension against the set of extensions for the system
 * browser. allowAccessOrigin tests the scheme and authority against the list of allowed origins.
 * Both collections are final and are refilled in place by their setters, which copy the given
 * elements. The shared NONE instance is recognised by identity in isNone.
 */
package nl.ixvodex.fews.gui.plugin.webbrowser;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.util.None;
import nl.ixvodex.util.WildcardPattern;

import org.apache.commons.io.FilenameUtils;

public class WebBrowserOptions implements None {
    /**
     * Starts with a mutable set holding only NONE, for which allowAccessDocumentType accepts every
     * non-null URL.
     */
    public WebBrowserOptions() {
        openLinkInSystemBrowserExtensions = EnumSet.of(Extensions.NONE);
    }

    public enum Extensions {
        NONE, ALL, PDF, HTML, HTM, TXT, XML, DOC
    }

    /**
     * isNone is true only for this instance, not for another instance holding the same values.
     */
    public final static WebBrowserOptions NONE = new WebBrowserOptions();
    private boolean addressBarEnabled = false;
    private boolean backButtonEnabled = false;
    private boolean statusBarEnabled = false;
    /**
     * Printing is the only toolbar option enabled by default.
     */
    private boolean printButtonEnabled = true;
    private boolean addressBarEditable = false;
    private String downloadDir = null;
    private String jcefBinDir = null;

    /**
     * NONE alone and ALL alone are handled as special cases by allowAccessDocumentType; any other
     * content is matched by name.
     */
    private final Set<Extensions> openLinkInSystemBrowserExtensions;
    /**
     * An empty list makes allowAccessOrigin reject every URL.
     */
    private final List<String> allowedOrigins = new ArrayList<>();

    /**
     * A read-only view backed by the live set, so later setter calls show through it.
     */
    public Set<Extensions> getOpenLinkInSystemBrowserExtensions() {
        return Collections.unmodifiableSet(openLinkInSystemBrowserExtensions);
    }

    public void setOpenLinkInSystemBrowserExtensions(Set<Extensions> extensions) {
        openLinkInSystemBrowserExtensions.clear();
        openLinkInSystemBrowserExtensions.addAll(extensions);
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

    public void setAddressBarEditable(boolean addressBarEditable) {
        this.addressBarEditable = addressBarEditable;
    }

    public boolean isAddressBarEditable() {
        return addressBarEditable;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public void setJcefBinDir(String jcefBinDir) {
        this.jcefBinDir = jcefBinDir;
    }

    public String getJcefBinDir() {
        return jcefBinDir;
    }

    /**
     * Returns false for a null URL and for a URL whose extension matches the set, true otherwise;
     * NONE alone accepts and ALL alone rejects every non-null URL. The extension is the text after
     * the last dot, uppercased and matched by substring. With PDF in the set, report.pdf gives
     * false, and with HTM in the set, page.html also gives false because HTML contains HTM. An
     * empty set accepts every URL.
     */
    public boolean allowAccessDocumentType(String urlStr) {
        if (urlStr == null) {
            return false;
        }
        if (openLinkInSystemBrowserExtensions.size() == 1 && openLinkInSystemBrowserExtensions.contains(Extensions.NONE))
            return true;
        if (openLinkInSystemBrowserExtensions.size() == 1 && openLinkInSystemBrowserExtensions.contains(Extensions.ALL))
            return false;
        String extension = FilenameUtils.getExtension(urlStr).toUpperCase(); //NON-NLS
        for (Extensions e : openLinkInSystemBrowserExtensions) {
            if (extension.contains(e.toString())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The lowercased URL must have a scheme and an authority, the host plus any port. It is
     * accepted when an allowed origin matches. Any parse error, such as an unknown protocol or a
     * malformed allowed origin, returns false even if a later origin would have matched.
     */
    public boolean allowAccessOrigin(String urlStr) {
        try {
            if (urlStr == null || urlStr.trim().isEmpty())
                return false;
            final URL url = new URL(urlStr.toLowerCase());
            final String scheme = url.getProtocol();
            final String authority = url.getAuthority();
            if (scheme == null || authority == null)
                return false; // not allowed origin
            for (String allowedOrigin : allowedOrigins) {
                if (originatesFrom(allowedOrigin, scheme, authority)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false; // not allowed origin
        }
    }

    private static boolean originatesFrom(String allowedOrigin, String urlScheme, String urlAuthority)
            throws URISyntaxException {
        URI uri = new URI(allowedOrigin.toLowerCase());
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("http")) { //NON-NLS
            if (!urlScheme.equals("http") && !urlScheme.equals("https")) //NON-NLS
                return false;
        } else if (!urlScheme.equals(scheme))
            return false;
        String authority = scheme != null ? uri.getAuthority() : uri.toString();
        return authority != null && new WildcardPattern(authority).matches(urlAuthority);
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
