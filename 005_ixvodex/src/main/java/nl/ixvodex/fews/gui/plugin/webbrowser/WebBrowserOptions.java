/*
 * Holds the settings for the embedded browser: which controls are shown, where downloads go, which
 * document extensions are not shown in-browser, and which origins may be visited.
 * allowAccessDocumentType decides from the file extension, and allowAccessOrigin matches an
 * origin's protocol and authority against the allowed-origin wildcard patterns. The shared NONE
 * instance is identified by reference through isNone.
 */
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
 * Options for the embedded web browser.
 *
 * Note: allowedOrigins are not validated when they are set.
 */
public class WebBrowserOptions implements None {

    public WebBrowserOptions() {
        this.openLinkInSystemBrowserExtensions = new HashSet<>();
        // A set holding only NONE makes allowAccessDocumentType accept every file name.
        this.openLinkInSystemBrowserExtensions.add(Extensions.NONE); // default: do not open other documents
    }

    /**
     * Shared instance compared by identity in isNone. Its setters are public, so changing it
     * changes it for every holder.
     */
    public static final WebBrowserOptions NONE = new WebBrowserOptions();

    private boolean addressBarEnabled = false;

    private boolean backButtonEnabled = false;

    private  boolean statusBarEnabled = false;

    private boolean printButtonEnabled = true;

    private boolean addressBarEditable = false;

    private String downloadDir = null;

    private final Set<Extensions> openLinkInSystemBrowserExtensions;

    private final List<String> allowedOrigins = new ArrayList<>();

    public Set<Extensions> getOpenLinkInSystemBrowserExtensions() {
        return openLinkInSystemBrowserExtensions;
    }

    public void setOpenLinkInSystemBrowserExtensions(Set<Extensions> openLinkInSystemBrowserExtensions) {
        // Copies the given elements into the owned set, replacing the NONE default rather than
        // adding to it.
        this.openLinkInSystemBrowserExtensions.clear();
        this.openLinkInSystemBrowserExtensions.addAll(openLinkInSystemBrowserExtensions);
    }

    public void setAllowedOrigins(List<String> allowedOrigins) {
        // Replaces the list's contents in place. The allowedOrigins field itself never changes.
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
        return this.statusBarEnabled;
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

   public boolean allowAccessDocumentType(String fileName) {
        if (fileName==null) return false;

        // These two shortcuts apply only when the set holds exactly one element. Once NONE is
        // mixed with other entries, the loop below also tests the text "NONE" against the
        // extension.
        if (openLinkInSystemBrowserExtensions.size()==1 && openLinkInSystemBrowserExtensions.contains(Extensions.NONE)) return true;
        if (openLinkInSystemBrowserExtensions.size()==1 && openLinkInSystemBrowserExtensions.contains(Extensions.ALL)) return false;

        // The extension is uppercased and compared by substring, not equality. For example,
        // "report.docx" gives "DOCX", which contains "DOC" and is therefore refused when DOC is
        // listed. A name without an extension gives "" and is accepted.
        String ext = FilenameUtils.getExtension(fileName).toUpperCase();

        for (Extensions extensions : openLinkInSystemBrowserExtensions) {
            if (ext.contains(extensions.toString())) return false;
        }
         return true;
    }

    /**
    * Checks the protocol and authority of the origin against the allowed origins.
    * An allowed origin without scheme or with scheme "http" accepts http and https origins,
    * any other scheme must match the protocol exactly. The authority (or the whole entry when
    * it has no scheme) is used as a wildcard pattern for the origin authority.
    * @param origin to be compared with rules in allowed origins
    * @return true if origin is allowed
    */
    public boolean allowAccessOrigin(String origin) {
        try {
                if (origin == null || origin.trim().isEmpty()) return false;
                // A string that is not a valid URL throws here and is answered false by the catch
                // block below.
                final URL originUrl = new URL(origin.toLowerCase());
                final String originProtocol = originUrl.getProtocol();
                final String originAuthority = originUrl.getAuthority();

                if (originProtocol==null || originAuthority==null) return false;

                for (String allowedOrigin : allowedOrigins) {

                    // Any allowed entry that fails to parse as a URI throws, which ends the whole
                    // check with false instead of skipping that entry.
                    URI allowedOriginUri = new URI(allowedOrigin.toLowerCase());

                    String allowedScheme = allowedOriginUri.getScheme();

                    String allowedOriginPattern = null;
                    if ((allowedScheme==null) || allowedScheme.equals("http")) {
                        if ((originProtocol.equals("http") || originProtocol.equals("https"))) {
                            allowedOriginPattern = (allowedScheme == null) ? allowedOriginUri.toString() : allowedOriginUri.getAuthority();
                        }
                    } else {
                        if (originProtocol.equals(allowedScheme)) {
                            allowedOriginPattern = (allowedScheme == null) ? allowedOriginUri.toString() : allowedOriginUri.getAuthority();
                        }
                    }

                    // The authority includes any port, so "host:8080" matches only a pattern that
                    // also allows the port.
                    if (allowedOriginPattern != null && new WildcardPattern(allowedOriginPattern).matches(originAuthority)) {
                        return true;
                    }
                }

               return false;

        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
