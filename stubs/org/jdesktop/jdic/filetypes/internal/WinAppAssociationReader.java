// Stand-in for JDIC (org.jdesktop.jdic.filetypes.internal): Windows associations, read with the "assoc" and "ftype" commands of cmd.exe.
package org.jdesktop.jdic.filetypes.internal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.jdesktop.jdic.filetypes.Action;

public class WinAppAssociationReader implements AppAssociationReader {

    public List<Action> getActionListByFileExt(String fileExt) {
        List<Action> actions = new ArrayList<Action>();
        if (fileExt == null) return actions;
        String ext = fileExt.startsWith(".") ? fileExt : "." + fileExt;
        // "assoc .pdf" prints ".pdf=AcroExch.Document", "ftype AcroExch.Document" prints the open command.
        String fileType = valueOf(run("assoc " + ext));
        if (fileType == null) return actions;
        String command = valueOf(run("ftype " + fileType));
        if (command != null) actions.add(new Action("open", command));
        return actions;
    }

    public List<Action> getActionListByMimeType(String mimeType) {
        // Windows keys its associations by extension; the MIME type is not looked up.
        return new ArrayList<Action>();
    }

    private static String valueOf(String line) {
        if (line == null) return null;
        int index = line.indexOf('=');
        return index == -1 || index == line.length() - 1 ? null : line.substring(index + 1).trim();
    }

    /**
     * In this stub only the first output line counts, and any system other than Windows gives
     * null, so every lookup there comes back empty. JDIC reads these associations from the Windows
     * registry instead.
     */
    private static String run(String command) {
        if (!System.getProperty("os.name", "").toLowerCase().startsWith("windows")) return null;
        try {
            Process process = new ProcessBuilder("cmd.exe", "/c", command).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line = reader.readLine();
                process.waitFor();
                return process.exitValue() == 0 ? line : null;
            }
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
