/*
 * Opens a PDF help file in the system's PDF viewer, optionally at the page of a bookmark that
 * matches a topic id. When the class loads, it loads the native jdic library and looks up the
 * program registered to open PDFs. The constructor walks the bookmark tree once and maps each
 * bookmark title to a "page=N" location. showTopic matches a topic id against those titles and
 * passes the location to launch. launch starts the viewer, or falls back to the desktop's default
 * opener.
 */
package nl.ixvodex.libx.pdf;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;

import java.awt.Desktop;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import nl.ixvodex.util.App;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.jdic.filetypes.Action;
import org.jdesktop.jdic.filetypes.internal.GnomeAppAssociationReader;
import org.jdesktop.jdic.filetypes.internal.WinAppAssociationReader;

public class PdfViewer {
    private static final Logger log = LogManager.getLogger();
    /**
     * Resolved once in the static block and shared by all instances; null when no "Open"
     * association was found, which makes launch use Desktop instead.
     */
    private static File acrobatReaderExe;
    private final File file;
    /**
     * The last viewer process started, destroyed before the next launch so only one is kept
     * running.
     */
    private Process process = null;
    /**
     * Bookmark title to location such as "page=3"; stays empty when the file has no bookmarks or
     * cannot be read.
     */
    private Map<String, String> bookmarks = new HashMap<String, String>();

    static {
        if (SystemUtils.IS_MS_WINDOWS)
            SystemUtils.loadLibrary(PdfViewer.class.getClassLoader(), "jdic_x64");
        else
            SystemUtils.loadLibrary(PdfViewer.class.getClassLoader(), "jdic");
        // Must run after the native library is loaded, since the association readers used by
        // getAcrobatReaderExe depend on it.
        acrobatReaderExe = getAcrobatReaderExe();
    }

    public PdfViewer(File file) {
        // The stored path uses forward slashes, but the bookmarks are read from the path as given.
        this.file = new File(file.getAbsolutePath().replace('\\', '/'));

        try {
            PdfReader reader = new PdfReader(file.getPath());
            try {
                List bookmarkList = SimpleBookmark.getBookmark(reader);
                if (bookmarkList == null || bookmarkList.isEmpty()) {
                    log.info("Pdf help does not contain bookmarks. Help will not be context sensitive");
                } else {
                    scanBookmarks(reader, bookmarkList);
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            log.error("Can not read pdf bookmarks from {} {}", file, e);
        }
    }

    /**
     * Depth-first walk: each bookmark is added before its "Kids" list is visited, at any depth.
     */
    private void scanBookmarks(PdfReader reader, List bookmarkList) {
        for (int i = 0, n = bookmarkList.size(); i < n; i++) {
            Map bookmark = (Map) bookmarkList.get(i);
            addPageLocation(bookmark, reader);
            List kids = (List) bookmark.get("Kids");
            if (kids != null)
                scanBookmarks(reader, kids);
        }
    }

    private void addPageLocation(Map bookmark, PdfReader reader) {
        String key = (String) bookmark.get("Title");
        if (key == null)
            return;
        String location = getPageLocation(bookmark, reader);
        if (location == null)
            return;
        // On a duplicate title the later bookmark in the walk replaces the earlier one, and the
        // duplicate is logged.
        String replaced = bookmarks.put(key, location);
        if (replaced == null)
            return;
        log.error("Config.Error: Duplicate bookmark  \"" + key + "\" in help file");
    }

    private static String getPageLocation(Map bm, PdfReader reader) {
        String page = (String) bm.get("Page");
        if (page == null)
            return null;
        // For a Page value such as "3 XYZ 0 792 0", the first token gives 3 and the result is
        // "page=3"; a non-numeric first token yields null and the bookmark is skipped.
        String[] split = TextUtils.split(page, ' ', '"');
        int pageNumber;
        try {
            pageNumber = Integer.parseInt(split[0]);
        } catch (NumberFormatException e) {
            return null;
        }
        String location = "page=" + pageNumber;
        return location;
    }

    public void showTopic(Window window, int helpIcon, String topicId) {
        if (bookmarks.isEmpty()) {
            showTableOfContents(window);
            return;
        }

        // try and find "(topicId)"
        String location = findPageLocation("(" + topicId + ")");

        if (location == null && topicId != null) {
            location = findPageLocation(topicId);
        }
        if (location == null) {
            if (topicId != null) {
                if (log.isInfoEnabled()) {
                    log.info("None of the bookmark titles contains the topic id \"" + topicId + "\"\n" +
                            this.file);
                }
            }

            showTableOfContents(window);
            return;
        }

        launch(location);
    }

    /**
     * Case-insensitive substring match. On a second match it logs and returns the first match
     * found, which depends on HashMap iteration order.
     */
    private String findPageLocation(String topicId) {
        String location = null;
        for (Map.Entry<String, String> entry : bookmarks.entrySet()) {
            String bookmark = entry.getKey();
            if (TextUtils.containsIgnoreCase(bookmark, topicId)) {
                if (location != null) {
                    if (log.isInfoEnabled())
                        log.info("More than one bookmark title contains the topic id \"" + topicId + "\"\n" + this.file);
                    return location;
                }
                location = entry.getValue();
            }
        }
        return location;
    }

    public void showTableOfContents(Window window) {
        // An empty page makes launch pass "=OpenActions" with no page, so the viewer opens at its
        // default position.
        launch("");
    }

    public void launch(String page) {
        if (acrobatReaderExe == null) {
            try {
                Desktop.getDesktop().open(file);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(App.getMainWindow(), "Acrobat Reader not installed", "Error",
                        JOptionPane.ERROR_MESSAGE);
            }

            return;

        }
        String exe = acrobatReaderExe.getPath();
        String[] commands;
        // Only an executable whose path contains "acro" gets the page-opening arguments; for
        // "page=3" the argument becomes "page=3=OpenActions". Other viewers just receive the file.
        if (exe.toLowerCase().contains("acro")) {
            commands = new String[] {exe, "/A", page + "=OpenActions", "/N", file.getPath()};
       } else {
            commands = new String[] {exe, file.getPath()};
        }
        if (process != null)
            process.destroy();
        try {
            process = Runtime.getRuntime().exec(commands);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(App.getMainWindow(), "Can not launch acrobat reader", "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private static File getAcrobatReaderExe() {
        List<Action> actions;
        if (SystemUtils.IS_MS_WINDOWS)
            actions = new WinAppAssociationReader().getActionListByFileExt(".pdf");
        else
            actions = new GnomeAppAssociationReader().getActionListByMimeType("application/pdf");
        if (actions == null)
            return null;
        Action openAction = getOpenAction(actions);
        if (openAction == null)
            return null;
        // The command is split on spaces, with quotes grouping words, so a quoted path containing
        // spaces stays one token and becomes the executable.
        String[] split = TextUtils.split(openAction.getCommand(), ' ', '"');
        return new File(split[0]);
    }

    private static Action getOpenAction(List<Action> actions) {
        for (Action action : actions) {
            if (action.getVerb().equalsIgnoreCase("Open")) {
                return action;
            }
        }
        return null;
    }
}
