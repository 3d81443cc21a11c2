// Stand-in for JDIC (org.jdesktop.jdic.filetypes.internal): freedesktop associations, read from the
// mimeapps.list default and the application's .desktop file.
package org.jdesktop.jdic.filetypes.internal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jdesktop.jdic.filetypes.Action;

public class GnomeAppAssociationReader implements AppAssociationReader {

    public List<Action> getActionListByFileExt(String fileExt) {
        // Associations are kept by MIME type here; the extension is not mapped.
        return new ArrayList<Action>();
    }

    /**
     * In this stub the result holds at most one "open" action. It comes from the first
     * mimeapps.list whose default for the type names a .desktop file with an Exec line. JDIC
     * instead asks GNOME VFS through its native library.
     */
    public List<Action> getActionListByMimeType(String mimeType) {
        List<Action> actions = new ArrayList<Action>();
        if (mimeType == null) return actions;
        String home = System.getProperty("user.home", "");
        String[] lists = {home + "/.config/mimeapps.list", home + "/.local/share/applications/mimeapps.list",
                "/etc/xdg/mimeapps.list", "/usr/share/applications/mimeapps.list", "/usr/share/applications/defaults.list"};
        for (String list : lists) {
            String desktopFile = defaultApplication(new File(list), mimeType);
            if (desktopFile == null) continue;
            String command = execCommand(desktopFile, home);
            if (command != null) {
                actions.add(new Action("open", command));
                return actions;
            }
        }
        return actions;
    }

    private static String defaultApplication(File list, String mimeType) {
        if (!list.isFile()) return null;
        try {
            for (String line : Files.readAllLines(list.toPath())) {
                if (!line.startsWith(mimeType + "=")) continue;
                String value = line.substring(mimeType.length() + 1).trim();
                int end = value.indexOf(';');
                return end == -1 ? value : value.substring(0, end);
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /** The Exec line of the .desktop file without its field codes (%f, %U ..). */
    private static String execCommand(String desktopFile, String home) {
        for (String dir : new String[]{home + "/.local/share/applications", "/usr/local/share/applications", "/usr/share/applications"}) {
            File file = new File(dir, desktopFile);
            if (!file.isFile()) continue;
            try {
                for (String line : Files.readAllLines(file.toPath())) {
                    if (line.startsWith("Exec=")) return line.substring(5).replaceAll("%[a-zA-Z]", "").trim();
                }
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }
}
