package nl.ixvodex.util.swing;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * A file chooser that opens quickly: it lists the plain file system instead of going through
 * the platform shell folders (which on Windows loads icons and links of every entry).
 */
public class FastFileChooser extends JFileChooser {

    public FastFileChooser() {
        this((File) null);
    }

    /**
     * A null directory starts in the user's default directory.
     */
    public FastFileChooser(File currentDirectory) {
        super(currentDirectory);
        putClientProperty("FileChooser.useShellFolder", Boolean.FALSE);
    }

    public FastFileChooser(String currentDirectoryPath) {
        this(currentDirectoryPath == null ? null : new File(currentDirectoryPath));
    }
}
