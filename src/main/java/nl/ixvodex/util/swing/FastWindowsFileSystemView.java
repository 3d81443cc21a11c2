/*
 * Wraps another FileSystemView and returns as roots both its roots and those of the NIO default
 * file system. New folders get a base name taken from the look and feel.
 */
package nl.ixvodex.util.swing;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;

import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.FileUtils;

/**
 * Replacement for the standard Windows {@link FileSystemView}.
 * Uses NIO for querying filesystem roots info.
 */
public class FastWindowsFileSystemView extends FileSystemView {
    private final FileSystemView originalFileSystemView;
    private final String newFolderString = UIManager.getString("FileChooser.other.newFolder");

    FastWindowsFileSystemView(FileSystemView originalFileSystemView) {
        this.originalFileSystemView = originalFileSystemView;
    }

    /**
     * Tries the base name, then the base name followed by 2, 3 and so on, until no file of that
     * name exists: if the base name and base name2 both exist, base name3 is created.
     */
    @Override
    public File createNewFolder(File containingDir) throws IOException {
        Arguments.require.notNull(containingDir);
        File newFolder = new File(containingDir, newFolderString);
        int i = 2;
        while (newFolder.exists()) {
            newFolder = new File(containingDir, newFolderString + i);
            i++;
        }
        FileUtils.ensureDirExists(newFolder);
        return newFolder;
    }

    /**
     * The result holds the wrapped view's roots followed by every NIO root directory; entries
     * found by both are not merged.
     */
    @Override
    public File[] getRoots() {
        final ArrayBuilder<File> builder = Clasz.files.newArrayBuilder();

        builder.addAll(originalFileSystemView.getRoots());
        CollectionUtils.forEach(FileSystems.getDefault().getRootDirectories(), rootDir -> builder.add(rootDir.toFile()));

        return builder.build();
    }
}
