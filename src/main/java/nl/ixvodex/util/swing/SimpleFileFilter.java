package nl.ixvodex.util.swing;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter on file extensions, compared without case. Directories are always accepted so
 * the user can browse. An empty extension matches files without an extension.
 */
public class SimpleFileFilter extends FileFilter implements java.io.FileFilter {
    private final String[] extensions;
    private final String description;

    public SimpleFileFilter(String extension) {
        this(new String[]{extension}, null);
    }

    public SimpleFileFilter(String[] extensions, String description) {
        if (extensions == null) throw new IllegalArgumentException("extensions == null");
        this.extensions = new String[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            String extension = extensions[i] == null ? "" : extensions[i];
            // A leading dot ("*.xml" or ".xml") is not part of the extension.
            int dot = extension.lastIndexOf('.');
            if (dot != -1) extension = extension.substring(dot + 1);
            this.extensions[i] = extension.toLowerCase(Locale.ROOT);
        }
        this.description = description;
    }

    public String[] getExtensions() {
        return extensions.clone();
    }

    @Override
    public boolean accept(File file) {
        if (file == null) return false;
        if (file.isDirectory()) return true;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot == -1 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String e : extensions) {
            if (e.equals(extension)) return true;
        }
        return false;
    }

    /** The given description, or the extensions as "*.ext" patterns. */
    @Override
    public String getDescription() {
        if (description != null) return description;
        StringBuilder builder = new StringBuilder();
        for (String extension : extensions) {
            if (builder.length() > 0) builder.append(", ");
            builder.append(extension.isEmpty() ? "*" : "*." + extension);
        }
        return builder.toString();
    }
}
