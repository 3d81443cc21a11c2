/*
 * Pairs a help document file with the key shown in the selection list, normally its path relative
 * to the help directory, and turns a key-to-file map into a key-sorted array for the list.
 */
package nl.ixvodex.fews.gui.plugin.information;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import nl.ixvodex.util.Clasz;

public class ForecasterHelperFile {

    public static final Clasz<ForecasterHelperFile> clasz = Clasz.get(ForecasterHelperFile.class);

    private File file;
    private String key;

    /**
     * A null key falls back to the file's own name.
     */
    public ForecasterHelperFile(String key, File file) {
        this.file = file;
        if (key == null)
            this.key = file.getName();
        else
            this.key = key;
    }

    public static ForecasterHelperFile[] toForecasterHelperFileArray(HashMap<String, File> files) {
        String[] keys = files.keySet().toArray(new String[files.size()]);
        List<String> keyList = Arrays.asList(keys);
        // Natural String order is case-sensitive, so B.pdf sorts before a.pdf.
        Collections.sort(keyList);
        ForecasterHelperFile[] helperFiles = new ForecasterHelperFile[files.size()];
        for (int i = 0; i < files.size(); i++) {
            String key = keyList.get(i);
            File file = files.get(key);
            helperFiles[i] = new ForecasterHelperFile(key, file);
        }
        return helperFiles;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ForecasterHelperFile forecasterHelperFile = (ForecasterHelperFile) o;
        return file.equals(forecasterHelperFile.file) && key.equals(forecasterHelperFile.key);
    }

    /**
     * Hashes only the file, which stays consistent with equals because equal objects share the
     * same file.
     */
    public int hashCode() {
        return (file != null ? file.hashCode() : 0);
    }

    public String toString() {
        return key;
    }
}
