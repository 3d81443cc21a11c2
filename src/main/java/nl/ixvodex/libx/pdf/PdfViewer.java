/*
 * Opens a PDF help file in the platform's PDF viewer at the page whose bookmark title matches a
 * help topic. The constructor reads the whole bookmark tree once into a map from title to open
 * action. showTopic looks the topic id up in parentheses first and then bare, and launch starts
 * the viewer with that action, ending any viewer this object started earlier. The viewer
 * executable is looked up once per class load from the file associations: by the .pdf extension on
 * Windows, and elsewhere by the GNOME MIME type.
 */
package nl.ixvodex.libx.pdf;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import nl.ixvodex.util.App;
import nl.ixvodex.util.Help;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;
import org.jdesktop.jdic.filetypes.Action;
import org.jdesktop.jdic.filetypes.internal.AppAssociationReader;
import org.jdesktop.jdic.filetypes.internal.GnomeAppAssociationReader;
import org.jdesktop.jdic.filetypes.internal.WinAppAssociationReader;

public class PdfViewer implements Help {
    private static final Logger log = Logger.getLogger(PdfViewer.class);
    /**
     * Resolved once for all viewers; null when no Open action is registered, in which case launch
     * shows an error dialog.
     */
    private static File acrobatReaderExe = getAcrobatReaderExe();
    private final File file;
    private Process process = null;
    private Map<String, String> bookmarks = new HashMap<String, String>();

    public PdfViewer(File file) {
        // Stored with forward slashes; the bookmarks are still read through the unchanged path
        // passed in.
        this.file = new File(file.getAbsolutePath().replace('\\', '/'));
        try {
            PdfReader reader = new PdfReader(file.getPath());
            try {
                scanBookmarks(reader, SimpleBookmark.getBookmark(reader));
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // Any failure only logs, so the map may be empty or partial, and showTopic then falls
            // back to the table of contents.
            log.error("Can not read pdf bookmarks from " + file, e);
        }
    }

    /**
     * Walks the bookmark tree depth-first, descending into each entry's "Kids" list.
     */
    private void scanBookmarks(PdfReader reader, List list) {
        int n = list.size();
        for (int i = 0; i < n; i++) {
            Map bookmark = (Map) list.get(i);
            addPageLocation(bookmark, reader);
            List kids = (List) bookmark.get("Kids");
            if (kids != null)
                scanBookmarks(reader, kids);
        }
    }

    private void addPageLocation(Map bookmark, PdfReader reader) {
        String title = (String) bookmark.get("Title");
        if (title == null)
            return;
        String pageLocation = getPageLocation(bookmark, reader);
        if (pageLocation == null)
            return;
        // For a duplicate title the later bookmark replaces the earlier one, and the duplicate is
        // logged.
        String existing = bookmarks.put(title, pageLocation);
        if (existing == null)
            return;
        log.error("Config.Error: Duplicate bookmark  \"" + title + "\" in help file");
    }

    /**
     * Builds an open action for the bookmark's page: the first part of the
     * page text is the page number, the optional fourth part the top margin.
     */
    private static String getPageLocation(final Map bookmark, final PdfReader reader) {
        String pageText = (String) bookmark.get("Page");
        if (pageText == null) {
            return null;
        }
        // Splits the page text on spaces, with a double quote given as the quote character.
        String[] pars = TextUtils.split(pageText, ' ', '"');
        int page;
        try {
            // A page text that does not start with a number gives no location, so that bookmark is
            // skipped.
            page = Integer.parseInt(pars[0]);
        } catch (NumberFormatException e) {
            return null;
        }
        float height = reader.getPageSize(page).getHeight();
        float margin = pars.length >= 4 ? TextUtils.parseFloat(pars[3]) : 0;
        // With a page height of 842 and a fourth part of 806, y = 36 * 1.5 = 54, giving
        // "page=3&zoom=100,0,54" for page 3.
        float y = (height - margin) * 1.5f;
        return "page=" + page + "&" + "zoom=100,0," + y;
    }

    @Override
    public void showTopic(final Window window, final int topicIntId, final String topicStringId) {
        // The parenthesised form is tried first, so a title tagged with "(id)" wins over titles
        // that only contain the id text.
        String pageLocation = findPageLocation('(' + topicStringId + ')');
        if (pageLocation == null) {
            pageLocation = findPageLocation(topicStringId);
        }
        if (pageLocation == null) {
            log.info("None of the bookmark titles contains the topic id \"" + topicStringId + "\"\n" + file);
            showTableOfContents(window);
        } else {
            launch(pageLocation);
        }
    }

    private String findPageLocation(String topicStringId) {
        String res = null;
        for (Map.Entry<String, String> entry : bookmarks.entrySet()) {
            // Matching is a case-insensitive substring test against each title.
            if (!TextUtils.containsIgnoreCase(entry.getKey(), topicStringId)) {
                continue;
            }
            if (res != null) {
                log.info("More than the bookmark title contains the topic id \"" + topicStringId + "\"\n" + file);
                // On a second match, the first match found is returned; that is the first in
                // HashMap iteration order, not document order.
                return res;
            }
            res = entry.getValue();
        }
        return res;
    }

    @Override
    public void showTableOfContents(final Window window) {
        // An empty location opens the document without a jump.
        launch("");
    }

    public void launch(final String pageLocation) {
        if (acrobatReaderExe == null) {
            JOptionPane.showMessageDialog(App.getMainWindow(), "Acrobat Reader not installed", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        String acropath = acrobatReaderExe.getPath();

        // Acrobat accepts the page location as an open action through /A
        String[] cmdarray;
        if (acropath.toLowerCase().contains("acro")) {
            // For example, "page=3&zoom=100,0,54" becomes the argument
            // "page=3&zoom=100,0,54=OpenActions"; viewers whose path lacks "acro" get only the
            // file.
            cmdarray = new String[]{acropath, "/A", pageLocation + "=OpenActions", "/N", file.getPath()};
        } else {
            cmdarray = new String[]{acropath, file.getPath()};
        }
        if (process != null) {
            // Only one viewer per PdfViewer: the earlier process is ended before a new one starts.
            process.destroy();
        }
        try {
            process = Runtime.getRuntime().exec(cmdarray);
        } catch (IOException e) {
            // On failure, process still refers to the process that was just destroyed.
            JOptionPane.showMessageDialog(App.getMainWindow(), "Can not launch acrobat reader", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private static File getAcrobatReaderExe() {
        List<Action> actions;
        if (SystemUtils.IS_MS_WINDOWS) {
            AppAssociationReader appAssociationReader = new WinAppAssociationReader();
            actions = appAssociationReader.getActionListByFileExt(".pdf");
        } else {
            AppAssociationReader appAssociationReader = new GnomeAppAssociationReader();
            actions = appAssociationReader.getActionListByMimeType("application/pdf");
        }
        Action res = getOpenAction(actions);
        if (res == null) {
            return null;
        }
        String command = res.getCommand();
        // The registered command may carry arguments; only the first part, split on spaces with a
        // double quote as the quote character, is kept as the executable.
        String[] strings = TextUtils.split(command, ' ', '"');
        return new File(strings[0]);
    }

    private static Action getOpenAction(List<Action> actions) {
        for (Action action : actions) {
            // Picks the first action whose verb is Open, ignoring case; other verbs such as print
            // are skipped.
            if (action.getVerb().equalsIgnoreCase("Open")) {
                return action;
            }
        }
        return null;
    }
}
