/*
 * Opens local files with the program the desktop associates with them. openFile first checks
 * through Commons VFS that the URL names an existing regular file. AVI files go to openAviFile,
 * which finds the "Open" command for the extension in the Windows or GNOME associations and runs
 * that program; all other files go to java.awt.Desktop. createAnchorText turns plain text into
 * HTML with escaped characters, line breaks and clickable links.
 */
package nl.ixvodex.libx.desktop;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.impl.StandardFileSystemManager;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.jdic.filetypes.Action;
import org.jdesktop.jdic.filetypes.internal.AppAssociationReader;
import org.jdesktop.jdic.filetypes.internal.GnomeAppAssociationReader;
import org.jdesktop.jdic.filetypes.internal.WinAppAssociationReader;

public class DesktopUtils {

    private static final Logger log = LogManager.getLogger();

    private DesktopUtils() {
    }

    public static void openFile(URL fileLoc) {
        // Locations that don't exist or aren't regular files are skipped, apart from the log entry
        // written in isFile.
        if (!DesktopUtils.isFile(fileLoc.toString()))
            return;
        if (FileUtils.getFileExt(fileLoc.toString()).equalsIgnoreCase("AVI")) {
            try {
                // new File(URI) accepts only absolute file: URIs; any other URI throws
                // IllegalArgumentException, which propagates to the caller.
                openAviFile(new File(fileLoc.toURI()).getPath());
            } catch (URISyntaxException e) {
                log.error("Cannot create URI from URL " + fileLoc.toString() + "  Message: " + e.getMessage());
            }
            return;
        }
        // Desktop.getDesktop throws UnsupportedOperationException on platforms without desktop
        // support.
        Desktop  desktop = Desktop.getDesktop();
        try {
            desktop.open(new File(fileLoc.toURI()));
        } catch (URISyntaxException e) {
            log.error("Cannot create URI from URL " + fileLoc.toString() + "  Message: " + e.getMessage());
        } catch (IOException e) {
            log.error("Cannot open " + fileLoc.toString() + "  Message: " + e.getMessage());
        }
    }

    public static void openAviFile(String aviFName) {
        final File file = new File(aviFName);
        // Null when the extension has no association or no Open action.
        final String aviBrowser = DesktopUtils.getBrowser("AVI");
        if (aviBrowser == null) {
            log.error("No suitable browser found for " + file.getAbsolutePath());
            return;
        }
        final File browserPath = new File(aviBrowser);
        try {
            // The file path is passed to the program as its single argument.
            SystemUtils.exec(browserPath, new String[]{ file.getPath() }, null, null);
        } catch (IOException e) {
            log.error("Cannot execute command line  " + browserPath.getAbsolutePath() + " " + file.getPath() + "  Message: " + e.getMessage());
        }
    }

    public static boolean isFile(String aFileName)
    {
        // Starts true and is cleared when the target is missing or has any type other than FILE,
        // such as a folder.
        boolean xResult = true;
        // A new manager is created for each call and closed in finally, so no VFS state outlives
        // the check.
        StandardFileSystemManager fsManager = new StandardFileSystemManager();
        try {
            fsManager.init();
            FileObject fileObject = fsManager.resolveFile(aFileName);
            // IMAGINARY means the name resolves but nothing exists there. The next test also
            // yields false for it.
            if (fileObject.getType() == FileType.IMAGINARY) {
                log.error(fileObject.getURL() + " DOES NOT EXIST !");
                xResult = false;
            }
            if (fileObject.getType() != FileType.FILE)
                xResult = false;
        } catch (FileSystemException e) {
            log.error(aFileName + " IS NOT A VALID FILE NAME ! Message: " + e.getMessage());
            return false;
        } finally {
            fsManager.close();
        }
        return xResult;
    }

    public static String getBrowser(String fileExt) {
        List lcAppList;
        // Windows looks the program up by extension with a leading dot, for example ".AVI". Other
        // systems look it up by the MIME type "application/" plus the extension.
        if (SystemUtils.IS_MS_WINDOWS)
            lcAppList = ((AppAssociationReader) new WinAppAssociationReader()).getActionListByFileExt("." + fileExt);
        else
            lcAppList = ((AppAssociationReader) new GnomeAppAssociationReader()).getActionListByMimeType("application/" + fileExt);
        if (lcAppList == null)
            return null;
        Action lcAction = DesktopUtils.getOpenAction(lcAppList);
        if (lcAction == null)
            return null;
        // The first piece of the Open command is taken as the program path.
        return TextUtils.split(lcAction.getCommand(), ' ', '"')[0];
    }

    /**
     * Returns the first entry whose verb equals "Open", ignoring case, or null if there is none.
     */
    private static Action getOpenAction(List lcApps) {
        for (Object lcApp : lcApps) {
            Action lcApp1 = (Action) lcApp;
            if (lcApp1.getVerb().equalsIgnoreCase("Open"))
                return lcApp1;
        }
        return null;
    }

    public static String createAnchorText(String text)
    {
        final String ROWLINEEND = "\n";
        final String HTMLROWLINEEND = " <br> ";

        // Escaping runs first so that the "<br>" and anchor tags added later are not escaped
        // themselves.
        text = escapeHtml(text);
        text = TextUtils.replaceAll(text, ROWLINEEND, HTMLROWLINEEND);

        String[] words;
        boolean bCreateLinkName = false;

        // words in square brackets may carry a link name after a '|'
        if (text.indexOf('[') > -1 && text.indexOf(']') > -1)
        {
            // A '[' and a ']' anywhere in the text switch the split to splitToWords with "[]" and
            // enable the "link|name" form for every word.
            words = TextUtils.splitToWords(text, "[]");
            bCreateLinkName = true;
        }
        else
        {
            // Without brackets the text is split on the space character.
            words = TextUtils.split(text, ' ');
        }
        StringBuilder xStrBuilder = new StringBuilder(text.length());
        for (String lcWord : words) {
            String lcText, lcName;
            lcWord = lcWord.trim();
            lcName = null;
            if (bCreateLinkName)
            {
                int xInd = lcWord.indexOf('|');
                if (xInd > 0 && xInd < lcWord.length() - 1)
                {
                    lcName = lcWord.substring(xInd + 1);
                    lcWord = lcWord.substring(0, xInd);
                }
            }
            // Only words that start with one of these four schemes are tried as links.
            if (lcWord.startsWith("http:") || lcWord.startsWith("https:") || lcWord.startsWith("sftp:") || lcWord.startsWith("file:"))
            {
                try {
                    URL lcURL = new URL(lcWord);
                    if (lcName != null) {
                        lcText = "<a href=\"" + lcURL + "\">" + lcName + "</a> ";
                    } else {
                        lcText = "<a href=\"" + lcURL + "\">" + lcURL + "</a> ";
                    }
                    xStrBuilder.append(lcText);
                } catch (MalformedURLException e) {
                    // Words that the URL constructor rejects stay as plain text.
                    lcText = lcWord + " ";
                    xStrBuilder.append(lcText);
                }
            }
            else
            {
                lcText = lcWord + " ";
                xStrBuilder.append(lcText);
            }
        }
        // Each word is appended with one trailing space, and trim drops the final one.
        return xStrBuilder.toString().trim();
    }

    /**
     * Escapes the five characters special in HTML text and attributes, e.g. "a<b" becomes
     * "a&lt;b". Because this runs before URL parsing, an '&' in a link reaches the href as
     * "&amp;", which browsers read back as '&'.
     */
    private static String escapeHtml(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': builder.append("&amp;"); break;
                case '<': builder.append("&lt;"); break;
                case '>': builder.append("&gt;"); break;
                case '"': builder.append("&quot;"); break;
                case '\'': builder.append("&#39;"); break;
                default: builder.append(c);
            }
        }
        return builder.toString();
    }
}
