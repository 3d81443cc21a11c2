package nl.ixvodex.util;

import java.awt.Desktop;
import java.awt.Window;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Help in a compiled HTML help file (.chm), shown with the Windows HTML help viewer (hh.exe), or
 * in an HTML file, shown in the desktop browser. A topic of a .chm file is opened by its text id
 * as page name (id.htm); HTML files only show their start page.
 */
public class HtmlWinHelp implements Help {
    private static final Logger log = Logger.getLogger(HtmlWinHelp.class);

    private final File file;

    public HtmlWinHelp(File file) {
        Arguments.require.notNull(file);
        this.file = file;
    }

    public void showTopic(Window window, int topicIntId, String topicStringId) {
        if (topicStringId == null || !isChm()) {
            showTableOfContents(window);
            return;
        }
        launch(window, file.getPath() + "::/" + topicStringId + ".htm");
    }

    public void showTableOfContents(Window window) {
        if (isChm()) {
            launch(window, file.getPath());
            return;
        }
        try {
            Desktop.getDesktop().browse(file.toURI());
        } catch (IOException | UnsupportedOperationException e) {
            log.error("Can not show help file " + file, e);
            JOptionPane.showMessageDialog(window, "Can not show help file " + file, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private boolean isChm() {
        return "chm".equalsIgnoreCase(FileUtils.getFileExt(file));
    }

    private void launch(Window window, String location) {
        if (!SystemUtils.IS_MS_WINDOWS) {
            JOptionPane.showMessageDialog(window, "Compiled HTML help can only be shown on Windows", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            new ProcessBuilder("hh.exe", location).start();
        } catch (IOException e) {
            log.error("Can not launch the HTML help viewer for " + location, e);
            JOptionPane.showMessageDialog(window, "Can not launch the HTML help viewer", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
